/*
 * Empty support Fragment subclass that other fragments can extend.
 */
package com.gartalio.presentation.ui.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
