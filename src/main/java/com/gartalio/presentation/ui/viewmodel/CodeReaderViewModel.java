/*
 * Shared state for the code reading screen: fragments and dialogs submit codes through parseCode
 * and observe the LiveData streams exposed here. parseCode starts a ParseCodeInteractor and sets
 * the loading flag. The interactor's callback then publishes either the result or an error toast,
 * clears loading, and, on error, fires an event that lets the scanner resume its preview. The
 * context must first be set through getInstance, because the generic error message is read from
 * it.
 */
package com.gartalio.presentation.ui.viewmodel;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.gartalio.AndroidApp;
import com.gartalio.R;
import com.gartalio.domain.data.Code;
import com.gartalio.domain.data.CodeResult;
import com.gartalio.domain.exception.ErrorTextException;
import com.gartalio.domain.executor.SchedulerProvider;
import com.gartalio.domain.interactor.ParseCodeInteractor;
import com.gartalio.domain.repository.CodeRepository;
import com.gartalio.presentation.ui.viewmodel.data.SingleLiveEvent;

public class CodeReaderViewModel extends ViewModel {
    private static String TAG = "CodeReaderViewModel";

    /**
     * Holds the application context rather than the activity, and uses it only for the generic
     * error string.
     */
    @SuppressLint("StaticFieldLeak")
    private Context context;

    private MutableLiveData<String> observableToast = new MutableLiveData<>();

    private MutableLiveData<Boolean> observableCameraRunning = new MutableLiveData<>();

    private MutableLiveData<Boolean> observableLoading = new MutableLiveData<>();

    private SingleLiveEvent<CodeResult> observableParseCodeResult = new SingleLiveEvent<>();

    private SingleLiveEvent<Void> observableResumeCameraPreviewEvent = new SingleLiveEvent<>();

    private final SchedulerProvider schedulerProvider;

    private final CodeRepository codeRepository;

    /**
     * ViewModelProviders returns the same instance for the same activity, so every caller that
     * passes that activity shares it. The context is set again on each call, for example after a
     * rotation.
     */
    public static CodeReaderViewModel getInstance(FragmentActivity owner) {
        CodeReaderViewModel model = ViewModelProviders.of(owner).get(CodeReaderViewModel.class);
        model.setContext(owner);
        return model;
    }

    public CodeReaderViewModel() {
        // Dependencies come from static AndroidApp accessors because ViewModelProviders builds
        // this class through its no-argument constructor.
        this.codeRepository = AndroidApp.getCodeRepository();
        this.schedulerProvider = AndroidApp.getSchedulerProvider();
    }

    private void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void parseCode(Code code) {
        // Each call starts a new interactor; nothing here cancels an earlier one that is still
        // running.
        new ParseCodeInteractor(parseCodeCallback, schedulerProvider, codeRepository, code).execute();
        observableLoading.setValue(true);
    }

    public LiveData<CodeResult> getObservableParseCodeResult() {
        return observableParseCodeResult;
    }

    public LiveData<String> getObservableToast() {
        return observableToast;
    }

    public LiveData<Boolean> getObservableCameraRunning() {
        return observableCameraRunning;
    }

    public void setCameraPreviewOn(boolean isOn) {
        // LiveData.setValue must be called on the main thread; the code entry dialog calls this
        // from its lifecycle methods.
        observableCameraRunning.setValue(isOn);
    }

    public LiveData<Void> getObservableResumeCameraPreviewEvent() {
        return observableResumeCameraPreviewEvent;
    }

    public LiveData<Boolean> getObservableLoading() {
        return observableLoading;
    }

    private final ParseCodeInteractor.Callback parseCodeCallback = new ParseCodeInteractor.Callback() {
        @Override
        public void onParseResult(CodeResult codeResult) {
            // setValue requires the main thread, so the interactor must deliver these callbacks
            // there.
            observableParseCodeResult.setValue(codeResult);
            observableLoading.setValue(false);
        }

        @Override
        public void onError(Throwable e) {
            String toastMsg;
            // An ErrorTextException's message is shown as-is; any other failure shows the generic
            // network error text.
            if (e instanceof ErrorTextException) {
                toastMsg = e.getMessage();
            } else {
                toastMsg = context.getString(R.string.codereader_error_network);
            }
            observableToast.setValue(toastMsg);
            observableLoading.setValue(false);
            // Lets the scanner resume its preview so a new code can be scanned; the success path
            // doesn't fire this event.
            observableResumeCameraPreviewEvent.call();
        }
    };
}
