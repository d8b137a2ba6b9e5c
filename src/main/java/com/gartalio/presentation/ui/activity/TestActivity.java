/*
 * Opens CodeReaderActivity as soon as it is created, using plain startActivity, so the scanned URL
 * is not delivered back here and this activity stays beneath the reader.
 */
package com.gartalio.presentation.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.gartalio.presentation.ui.base.BaseActivity;

/**
 * A simple activity which starts {@link CodeReaderActivity} when launched.
 *
 */
public class TestActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, CodeReaderActivity.class);
        startActivity(intent);
    }

}
