/*
 * Stand-in for pub.devrel:easypermissions, written for this app: the library is served only in a
 * version built on AndroidX, whose builders take AndroidX Fragments, and the app's fragments are
 * the support library's. It holds only the members that the app calls.
 */
package pub.devrel.easypermissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {

    /** What a fragment hears of its permission request, through onRequestPermissionsResult. */
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, @NonNull List<String> perms);

        void onPermissionsDenied(int requestCode, @NonNull List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the request's permissions through its fragment, after showing the rationale where
     * the system says one should be shown.
     */
    public static void requestPermissions(PermissionRequest request) {
        Fragment fragment = request.fragment;
        for (String perm : request.perms) {
            if (fragment.shouldShowRequestPermissionRationale(perm)) {
                new AlertDialog.Builder(fragment.getContext())
                        .setMessage(request.rationale)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) ->
                                fragment.requestPermissions(request.perms, request.requestCode))
                        .show();
                return;
            }
        }
        fragment.requestPermissions(request.perms, request.requestCode);
    }

    /** After a denial: true when the system will no longer ask for the permission. */
    public static boolean permissionPermanentlyDenied(Fragment fragment, String perm) {
        return !fragment.shouldShowRequestPermissionRationale(perm);
    }

    /** Hands the granted and the denied permissions to each receiver that takes them. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            boolean isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            (isGranted ? granted : denied).add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (!(receiver instanceof PermissionCallbacks)) continue;
            PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
            if (!granted.isEmpty()) callbacks.onPermissionsGranted(requestCode, granted);
            if (!denied.isEmpty()) callbacks.onPermissionsDenied(requestCode, denied);
        }
    }

}
