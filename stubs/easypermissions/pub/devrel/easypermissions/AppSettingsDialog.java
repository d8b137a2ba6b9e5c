/*
 * Stand-in for pub.devrel:easypermissions (see EasyPermissions): a dialog that sends the user to
 * this app's page of the system settings; the fragment hears of the return in onActivityResult
 * with DEFAULT_SETTINGS_REQ_CODE.
 */
package pub.devrel.easypermissions;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

public class AppSettingsDialog {

    public static final int DEFAULT_SETTINGS_REQ_CODE = 7301;

    private final Builder builder;

    private AppSettingsDialog(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        Fragment fragment = builder.fragment;
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(builder.title)
                .setMessage(builder.rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", fragment.getContext().getPackageName(), null));
                    fragment.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                })
                .show();
    }

    public static class Builder {
        private final Fragment fragment;
        private int title;
        private int rationale;

        public Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder setTitle(@StringRes int title) {
            this.title = title;
            return this;
        }

        public Builder setRationale(@StringRes int rationale) {
            this.rationale = rationale;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }

}
