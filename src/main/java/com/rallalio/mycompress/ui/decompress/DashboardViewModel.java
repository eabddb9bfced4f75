/*
 * Holds one fixed placeholder string in a MutableLiveData, set once in the constructor and exposed
 * read-only as LiveData for observers.
 */
package com.rallalio.mycompress.ui.decompress;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DashboardViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public DashboardViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is dashboard fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
