/*
 * DialogFragment base whose show overloads take only a manager or a transaction and always use one
 * fixed tag.
 */
package com.gartalio.presentation.ui.base;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Every subclass that keeps these overloads shows under this same tag.
     */
    public static final String TAG_DIALOG = "Dialog";

    public void show(FragmentManager manager) {
        show(manager, TAG_DIALOG);
    }

    public void show(FragmentTransaction transaction) {
        show(transaction, TAG_DIALOG);
    }
}
