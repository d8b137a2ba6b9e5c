/*
 * Stand-in for pub.devrel:easypermissions (see EasyPermissions): a permission request of a
 * fragment, with the rationale to show before asking again.
 */
package pub.devrel.easypermissions;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

public class PermissionRequest {

    final Fragment fragment;
    final int requestCode;
    final String[] perms;
    final int rationale;

    private PermissionRequest(Builder builder) {
        fragment = builder.fragment;
        requestCode = builder.requestCode;
        perms = builder.perms;
        rationale = builder.rationale;
    }

    public static class Builder {
        private final Fragment fragment;
        private final int requestCode;
        private final String[] perms;
        private int rationale;

        public Builder(Fragment fragment, int requestCode, String... perms) {
            this.fragment = fragment;
            this.requestCode = requestCode;
            this.perms = perms;
        }

        public Builder setRationale(@StringRes int rationale) {
            this.rationale = rationale;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }

}
