/*
 * Checks a runtime permission and, when it is missing, asks the user for it, first showing an
 * explanation dialog when the system recommends one. The result of the request arrives later at
 * the activity, tagged with the given request code. A false return therefore only means the
 * request is pending.
 */
package helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixbenor.app.ixbenor.R;

public class PermissionHelper {
    /**
     * Distinct request codes let the permission result callback tell the requests apart.
     */
    public static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 456;
    public static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 742;
    public static final int PERMISSION_REQUEST_CAMERA = 888;
    public static final int PERMISSION_REQUEST_LOCATION = 658;
    public static final int PERMISSION_REQUEST_POST_NOTIFICATIONS = 234;

    public static Boolean checkPermission(final Context context, final String permission, String permissionText, final int requestCode)
    {
        // Before API 23, permissions are granted at install time, so true is returned without
        // checking.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                // context must be an Activity, because it is cast both for the rationale check and
                // for the request.
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(true);
                    builder.setTitle(context.getResources().getString(R.string.permissionTitle));
                    builder.setMessage(permissionText + context.getResources().getString(R.string.permissionMessage));
                    builder.setPositiveButton(context.getResources().getString(R.string.permissionAllow), new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);}});
                    builder.create().show();
                } else
                    ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
                return false;
            } else
                return true;
        }
        return true;
    }

}
