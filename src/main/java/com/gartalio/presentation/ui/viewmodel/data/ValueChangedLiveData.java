package com.gartalio.presentation.ui.viewmodel.data;

import android.arch.lifecycle.MutableLiveData;

/**
 * Passes a value on only when it differs from the one it holds.
 */
public class ValueChangedLiveData<T> extends MutableLiveData<T> {

    @Override
    public void setValue(T value) {
        T current = getValue();
        if (current == null ? value != null : !current.equals(value)) {
            super.setValue(value);
        }
    }

}
