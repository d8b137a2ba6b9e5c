/*
 * Full-screen dialog where the user types a code and submits it to the view model that the hosting
 * CodeReaderActivity shares with its scanner. The dialog turns the camera preview flag off when it
 * is created and back on when it is destroyed, so the scanner behind it pauses while the dialog is
 * open. Once laid out, the text field takes focus and opens the soft keyboard. The keyboard's
 * search action and the search button both wrap the text in a Code and call parseCode. The dismiss
 * button only closes the dialog.
 */
package com.gartalio.presentation.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.gartalio.R;
import com.gartalio.domain.data.Code;
import com.gartalio.presentation.ui.activity.CodeReaderActivity;
import com.gartalio.presentation.ui.base.BaseDialogFragment;
import com.gartalio.presentation.ui.viewmodel.CodeReaderViewModel;

public class EnterCodeDialog extends BaseDialogFragment {

    private CodeReaderViewModel viewModel;
    private EditText editText;
    private InputMethodManager inputMethodManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is a CodeReaderActivity; any other host throws
        // ClassCastException.
        viewModel = ((CodeReaderActivity)getActivity()).getViewModel();
        // Back press and outside touches can't close it, so the dismiss button is the only way out
        // besides the host finishing.
        setCancelable(false);
        viewModel.setCameraPreviewOn(false);
        Context appContext = getContext().getApplicationContext();
        inputMethodManager = (InputMethodManager)appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_searchproduct, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set transparent background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // These setups run here because each one uses getView(), which is non-null only after
        // onCreateView has returned.
        setupCodeEditText();
        setupSearchButton();
        setupDismissButton();
    }

    private Code getCode() {
        // The text is passed unchanged, so an empty field submits a Code built from an empty
        // string.
        return new Code(editText.getText().toString());
    }

    private void setupCodeEditText() {
        editText = getView().findViewById(R.id.edit_entercode_code);
        // Posted so that focus and the keyboard request run after the field is attached to the
        // shown window.
        editText.post(() -> {
                editText.requestFocus();
                inputMethodManager.showSoftInput(editText, 0);
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // Only the search action submits the code; returning false for other actions leaves
            // them to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                viewModel.parseCode(getCode());
                return true;
            }
            return false;
        });
    }

    private void setupDismissButton() {
        View dismissButton = getView().findViewById(R.id.imageview_entercode_dismiss);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing removes the fragment, and its onDestroy then turns the camera preview
                // back on.
                dismiss();
            }
        });
    }

    private void setupSearchButton() {
        View searchButton = getView().findViewById(R.id.button_entercode_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting does not close the dialog; it stays open while the view model reports
                // loading and the result.
                viewModel.parseCode(getCode());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is set in onStart because the dialog's window exists by then; together with the
        // transparent background, the layout fills the whole screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every exit path, including destruction on a configuration change; a recreated
        // dialog turns the flag off again in onCreate.
        viewModel.setCameraPreviewOn(true);
    }
}
