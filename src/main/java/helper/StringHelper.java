package helper;

public class StringHelper {

    /**
     * True for null and for the empty string; a string of spaces is not empty.
     */
    public static boolean isNullOrEmpty(String value)
    {
        return value == null || value.isEmpty();
    }
}
