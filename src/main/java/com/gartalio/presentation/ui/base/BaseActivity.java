/*
 * Empty AppCompatActivity subclass; anything added here reaches every activity that extends it.
 */
package com.gartalio.presentation.ui.base;

import android.annotation.SuppressLint;
import android.support.v7.app.AppCompatActivity;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
}
