/*
 * Converts between Date and String with a pattern given per call, creating a new SimpleDateFormat
 * each time.
 */
package helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormat {
    public static String dateToString(Date date, String format)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    public static Date stringToDate(String dateString, String format)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date parsedDate = null;
        try {
            // An unparseable string is logged, and null is returned.
            parsedDate = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedDate;
    }

}
