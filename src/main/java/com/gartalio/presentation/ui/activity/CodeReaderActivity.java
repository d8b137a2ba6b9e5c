/*
 * Lets the user scan or type a code and hands the resolved URL back to the caller. onCreate sets
 * up the layout, the ViewModel, the manual entry button and an observer on the parse result, then
 * adds the scanner fragment. When the ViewModel publishes a result, the observer puts its url in a
 * result intent, sets RESULT_OK and finishes, and the caller reads the URL with getResultUrl.
 */
package com.gartalio.presentation.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.gartalio.R;
import com.gartalio.presentation.ui.base.BaseActivity;
import com.gartalio.presentation.ui.dialog.EnterCodeDialog;
import com.gartalio.presentation.ui.fragment.CodeScannerFragment;
import com.gartalio.presentation.ui.viewmodel.CodeReaderViewModel;

/**
 * Barcode scanner page.
 *
 */
public class CodeReaderActivity extends BaseActivity {
    private CodeReaderViewModel viewModel;
    /**
     * Key written by observeParseCodeResult and read by getResultUrl, so both sides must use this
     * constant.
     */
    private static final String ARG_RESULT_URL = "Url";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_codereader);
        viewModel = getViewModel();
        setupEnterCodeButton();
        observeParseCodeResult();

        // The scanner is added only on first creation; after recreation the fragment manager
        // restores the existing fragment, and adding again would stack a second scanner.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.framelayout_codereader_scannercontainer, new CodeScannerFragment())
                    .commit();
        }
    }

    /**
     * Get the result URL from intent.
     *
     * @param intent returned.
     * @return Result URL.
     */
    public static String getResultUrl(Intent intent) {
        // Returns null when the intent carries no URL extra.
        return intent.getStringExtra(ARG_RESULT_URL);
    }

    /**
     * Observe when {@link CodeReaderViewModel#getObservableParseCodeResult()} changes.
     */
    private void observeParseCodeResult() {
        viewModel.getObservableParseCodeResult().observe(this, codeResult -> {
            // A null result throws and ends the activity with a crash instead of returning an
            // empty URL.
            if (codeResult == null) throw new RuntimeException("codeResult must not be null");
            String url = codeResult.url;
            Intent intent = new Intent();
            intent.putExtra(ARG_RESULT_URL, url);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }

    /**
     * Set up the enter code button.
     */
    private void setupEnterCodeButton() {
        findViewById(R.id.button_codereader_entercode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Manual entry opens a dialog in this activity's fragment manager; its result
                // arrives through the same ViewModel observer as a scan.
                EnterCodeDialog enterCodeDialog = new EnterCodeDialog();
                enterCodeDialog.show(getSupportFragmentManager());
            }
        });
    }

    /**
     * Get this activity's ViewModel.
     *
     * @return this activity's ViewModel
     */
    public CodeReaderViewModel getViewModel() {
        return CodeReaderViewModel.getInstance(this);
    }

}
