/*
 * Camera screen that decodes barcodes with ZXingScannerView and sends each decoded text, wrapped
 * in a Code, to the view model shared with CodeReaderActivity. It watches that view model for four
 * things: loading, which shows or hides a LoadingDialog; toast messages; camera on and off
 * switches; and a resume-preview event sent after a failed parse. The camera runs only while the
 * fragment is resumed: onResume starts it and onPause stops it. If camera permission is missing
 * when the view is created, EasyPermissions requests it. A permanent denial opens the app settings
 * dialog, and any other denial, or a return from settings still without permission, finishes the
 * activity with a toast.
 */
package com.gartalio.presentation.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gartalio.R;
import com.gartalio.domain.data.Code;
import com.gartalio.presentation.ui.activity.CodeReaderActivity;
import com.gartalio.presentation.ui.base.BaseFragment;
import com.gartalio.presentation.ui.dialog.LoadingDialog;
import com.gartalio.presentation.ui.toast.ToastUtil;
import com.gartalio.presentation.ui.viewmodel.CodeReaderViewModel;
import com.google.zxing.Result;

import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class CodeScannerFragment extends BaseFragment
        implements EasyPermissions.PermissionCallbacks {
    private static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    /**
     * Request code sent with the permission request; the grant and denial handlers below don't
     * check it.
     */
    private static final int REQUEST_PERMISSIONS = 1;

    private CodeReaderViewModel viewModel;
    private ZXingScannerView scannerView;
    private LoadingDialog loadingDialog = null;
    /**
     * A single handler instance is set on the scanner view and passed again each time the preview
     * resumes after an error.
     */
    private final ResultHandler scanResultHandler = new ResultHandler() {
        @Override
        public void handleResult(Result rawResult) {
            Code code = new Code(rawResult.getText());
            viewModel.parseCode(code);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is a CodeReaderActivity.
        viewModel = ((CodeReaderActivity)getActivity()).getViewModel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_codescanner, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // scannerView is looked up first because the camera and resume-preview observers call into
        // it.
        setupScannerView();
        setupLoading();
        setupToast();
        observeCameraRunning();
        observeResumeCameraPreviewEvent();
        // Permission is requested only when missing; if it is already granted, onResume starts the
        // camera with no prompt.
        if (!hasCameraPermission()) {
            requestPermission();
        }
    }

    private void observeResumeCameraPreviewEvent() {
        // This event fires after a failed parse. The preview resumes only while the fragment is
        // resumed, because at other times the camera is stopped and onResume restarts it.
        viewModel.getObservableResumeCameraPreviewEvent().observe(this, (data) -> {
            if (isResumed()) {
                scannerView.resumeCameraPreview(scanResultHandler);
            }
        });
    }

    private void observeCameraRunning() {
        // Driven by setCameraPreviewOn, which the code entry dialog sets to false while it is
        // open; the start path still goes through the resumed check in startCamera.
        viewModel.getObservableCameraRunning().observe(this, (isOn) -> {
            if (isOn) {
                startCamera();
            } else {
                scannerView.stopCamera();
            }
        });
    }

    private void setupToast() {
        viewModel.getObservableToast().observe(this, (toast) -> {
            ToastUtil.show(getContext(), toast, Toast.LENGTH_LONG);
        });
    }

    private void setupLoading() {
        viewModel.getObservableLoading().observe(this, (isLoading) -> {
            // The null checks keep at most one dialog: repeated true values don't stack dialogs,
            // and a false value with no dialog open does nothing.
            if (isLoading && loadingDialog == null) {
                loadingDialog = new LoadingDialog();
                loadingDialog.show(getFragmentManager());
            } else if (!isLoading && loadingDialog != null){
                loadingDialog.dismiss();
                // Cleared so that the next true value creates a new dialog.
                loadingDialog = null;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        startCamera();
    }

    private void startCamera() {
        // Only while resumed: a permission or settings result arrives before onResume, which then
        // starts the camera itself; a second start would open it twice.
        if (isResumed()) {
            scannerView.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the fragment leaves the foreground; this pairs with the
        // start in onResume.
        scannerView.stopCamera();
    }

    private void setupScannerView() {
        scannerView = getView().findViewById(R.id.scannerview_codescanner);
        scannerView.setResultHandler(scanResultHandler);
    }

    private boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(getContext(), PERMISSION_CAMERA);
    }

    private void requestPermission() {
        PermissionRequest.Builder builder =
                new PermissionRequest.Builder(this, REQUEST_PERMISSIONS, PERMISSION_CAMERA);
        // Explanation text that EasyPermissions can show to the user when asking for the camera.
        builder.setRationale(R.string.permission_rationale_camera);
        EasyPermissions.requestPermissions(builder.build());
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Reuses onResume to start the camera once the permission is granted; while not yet resumed,
        // the coming onResume starts it.
        onResume();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A permanent denial means the system won't prompt again, so the user is sent to app
        // settings. That screen's result returns through onActivityResult with the default
        // settings request code.
        if (EasyPermissions.permissionPermanentlyDenied(this, PERMISSION_CAMERA)) {
            AppSettingsDialog.Builder builder = new AppSettingsDialog.Builder(this);
            builder.setTitle(R.string.dialog_title_permission_required);
            builder.setRationale(R.string.permission_rationale_camera);
            builder.build().show();
        } else {
            closePageAndToast();
        }
    }

    private void closePageAndToast() {
        ToastUtil.show(getContext(), R.string.error_permission_denied_camera, Toast.LENGTH_SHORT);
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the raw result so that EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings screen's result is handled. Permission is checked again because the
        // user may have come back without granting it.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (hasCameraPermission()) {
                startCamera();
            } else {
                closePageAndToast();
            }
        }
    }
}
