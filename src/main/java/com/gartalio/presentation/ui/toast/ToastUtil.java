/*
 * Shows a toast at once from plain text or a string resource id.
 */
package com.gartalio.presentation.ui.toast;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

public class ToastUtil {

    /**
     * duration is Toast's LENGTH_SHORT or LENGTH_LONG, as passed to makeText.
     */
    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void show(Context context, @StringRes int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

}
