/*
 * Shows a loading layout in a dialog that can't be cancelled, with a transparent window
 * background. It has no controls, so it closes only when its owner calls dismiss. Its show
 * overloads use their own tag in place of the base class's shared one.
 */
package com.gartalio.presentation.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartalio.R;
import com.gartalio.presentation.ui.base.BaseDialogFragment;

public class LoadingDialog extends BaseDialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user can't close it with back, so it stays visible until the caller ends the loading
        // state.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clears the window's default frame so only the layout's own drawing is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void show(FragmentManager manager) {
        // A separate tag keeps this dialog apart from dialogs shown under the base tag.
        show(manager, "loadingDialog");
    }

    @Override
    public void show(FragmentTransaction transaction) {
        show(transaction, "loadingDialog");
    }
}
