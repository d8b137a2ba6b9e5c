/*
 * Drives CodeReaderActivity under Robolectric, reaching into the scanner view by reflection to
 * hand it decoded codes and to see whether the camera is on. Permission answers are delivered by
 * hand, and outcomes are read from the result intent, toasts and dialog fragments. Server answers
 * are queued through AppTestCase in the order the test's requests take them. Helpers act first,
 * then let the main looper run, then inspect, since callbacks from the io thread only land on the
 * main thread when the looper idles.
 */
package com.gartalio.presentation.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.gartalio.AppTestCase;
import com.gartalio.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CodeReaderActivityTest extends AppTestCase {

    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * Body of a refusal; its message field is the text the activity is expected to toast.
     */
    private static final String REFUSED = "{\"message\":\"No product has the code 12.\"}";

    /**
     * Kept so tests can pause and resume the same activity after open.
     */
    private ActivityController<CodeReaderActivity> controller;

    /**
     * The grant is given before setup, so the activity finds the permission already held while it
     * starts; with false it has to ask for it.
     */
    private CodeReaderActivity open(boolean cameraAllowed) {
        if (cameraAllowed) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        controller = Robolectric.buildActivity(CodeReaderActivity.class).setup();
        return controller.get();
    }

    /**
     * owner must be the class that declares the field, since getDeclaredField does not search
     * superclasses; hence BarcodeScannerView for mCameraWrapper. With clear set, the field is
     * nulled after it is read.
     */
    private static Object scannerField(Activity activity, Class<?> owner, String name, boolean clear)
            throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        ZXingScannerView view = activity.findViewById(R.id.scannerview_codescanner);
        Object value = field.get(view);
        // Nulling the handler lets a later non-null read show that the activity registered it
        // again.
        if (clear) field.set(view, null);
        return value;
    }

    /** Hands a code to the scanner's result handler, as the view does once it decodes one. */
    private static void scan(Activity activity, String text) throws ReflectiveOperationException {
        ZXingScannerView.ResultHandler handler = (ZXingScannerView.ResultHandler)
                scannerField(activity, ZXingScannerView.class, "mResultHandler", true);
        handler.handleResult(new Result(text, null, null, BarcodeFormat.EAN_13));
    }

    /**
     * The camera counts as on while the scanner view holds a camera wrapper; reflection errors
     * become assertion failures so this can run inside a waitFor lambda, which cannot throw
     * checked exceptions.
     */
    private static boolean cameraOn(Activity activity) {
        try {
            return scannerField(activity, BarcodeScannerView.class, "mCameraWrapper", false) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Pending transactions are run first because a DialogFragment's show only commits its
     * transaction; the result is null when no fragment has the tag.
     */
    private static DialogFragment dialog(CodeReaderActivity activity, String tag) {
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.executePendingTransactions();
        return (DialogFragment) fragments.findFragmentByTag(tag);
    }

    /**
     * Runs the looper once after the click so the dialog fragment exists before it is looked up
     * under the tag Dialog.
     */
    private DialogFragment openEnterCodeDialog(CodeReaderActivity activity) {
        activity.findViewById(R.id.button_codereader_entercode).performClick();
        idleFor(0);
        return dialog(activity, "Dialog");
    }

    /**
     * Waits until the activity finishes, then checks it ended with RESULT_OK and an intent whose
     * url, read back through getResultUrl, is the expected one.
     */
    private void assertReturned(CodeReaderActivity activity, String url) {
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(url, CodeReaderActivity.getResultUrl(shadowOf(activity).getResultIntent()));
    }

    /**
     * Answers the activity's last request with its own request code, so the activity matches the
     * answer to the request it made; the looper then runs what the answer posted.
     */
    private int deliverPermissionResult(CodeReaderActivity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(CAMERA, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, new String[]{CAMERA}, new int[]{result});
        idleFor(0);
        return request.requestCode;
    }

    /** A result that arrives while paused leaves the camera off; the resume after it starts it. */
    private void assertCameraStartsOnResumeOnly(CodeReaderActivity activity) {
        // The 200 ms idle gives a camera start time to happen, so seeing it off here shows the
        // paused activity did not start it.
        idleFor(200);
        assertFalse(cameraOn(activity));

        // Resuming is what turns the camera on, and the reader stays open.
        controller.resume();
        waitFor(() -> cameraOn(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void scannedCodeReturnsItsShopPage() throws Exception {
        // The redirect is relative, so the expected result is the same path on the test server.
        enqueue(200, "{\"redirect_url\":\"/mobile/product?id=1\"}");
        CodeReaderActivity activity = open(true);

        scan(activity, "4006381333931");

        // The loading dialog is found before the looper runs, so it is shown as soon as the scan
        // comes in.
        assertNotNull(dialog(activity, "loadingDialog"));
        assertReturned(activity, server.url("/mobile/product?id=1").toString());
        // The scanned text goes to the server unchanged as the code parameter.
        assertEquals("/api/parse_code?code=4006381333931", server.takeRequest().getPath());
    }

    @Test
    public void refusedCodeToastsServerTextAndOtherFailuresNetworkError() throws Exception {
        // One answer for each of the two scans: a refusal with a message, then a 503 with a
        // plain-text body.
        enqueue(404, REFUSED);
        enqueue(503, "Service Unavailable");
        CodeReaderActivity activity = open(true);

        scan(activity, "12");
        // The first scan toasts the server's own text, closes the loading dialog and sets the
        // result handler again, so the scanner takes codes again.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("No product has the code 12.", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(activity, "loadingDialog"));
        assertNotNull(scannerField(activity, ZXingScannerView.class, "mResultHandler", false));

        scan(activity, "13");
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // A 503 without a JSON message falls back to the generic network error text, and the
        // reader stays open for another scan.
        assertEquals(activity.getString(R.string.codereader_error_network),
                ShadowToast.getTextOfLatestToast());
        assertNotNull(scannerField(activity, ZXingScannerView.class, "mResultHandler", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void typedCodeReturnsItsShopPage() throws Exception {
        enqueue(200, "{\"redirect_url\":\"https://shop.example/mobile/product?id=2\"}");
        CodeReaderActivity activity = open(true);
        // The camera must be on first, so the check after the dialog opens shows that opening it
        // turns the camera off.
        waitFor(() -> cameraOn(activity));

        DialogFragment enterCode = openEnterCodeDialog(activity);
        assertTrue(enterCode.getDialog().isShowing());
        assertFalse(cameraOn(activity));
        ((EditText) enterCode.getView().findViewById(R.id.edit_entercode_code)).setText("5901234123457");
        // Search sends the typed code; the answer is absolute, so it comes back unchanged.
        enterCode.getView().findViewById(R.id.button_entercode_search).performClick();

        assertReturned(activity, "https://shop.example/mobile/product?id=2");
        assertEquals("/api/parse_code?code=5901234123457", server.takeRequest().getPath());
    }

    @Test
    public void keyboardSearchSendsEmptyCodeAndDismissTurnsCameraBackOn() throws Exception {
        // The server refuses the empty code with its own message, which becomes the toast.
        enqueue(400, "{\"message\":\"Enter a code.\"}");
        CodeReaderActivity activity = open(true);
        DialogFragment enterCode = openEnterCodeDialog(activity);
        EditText editText = enterCode.getView().findViewById(R.id.edit_entercode_code);

        // The keyboard's search action sends the field as it is, even when empty, giving a query
        // of code= with no value.
        editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> "Enter a code.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("/api/parse_code?code=", server.takeRequest().getPath());
        // The dialog stays open after the refusal, and with it the camera stays off.
        assertFalse(cameraOn(activity));

        // Dismissing removes the dialog fragment and brings the camera back.
        enterCode.getView().findViewById(R.id.imageview_entercode_dismiss).performClick();
        assertNull(dialog(activity, "Dialog"));
        waitFor(() -> cameraOn(activity));
    }

    @Test
    public void grantedCameraPermissionStartsCamera() {
        // Opened without the permission, so the activity asks for it; pausing before the answer
        // shows the camera only starts on the next resume.
        CodeReaderActivity activity = open(false);
        controller.pause();
        assertFalse(cameraOn(activity));

        // The grant is recorded before the answer arrives, so a permission check made while
        // handling it finds the permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        deliverPermissionResult(activity, PackageManager.PERMISSION_GRANTED);
        assertCameraStartsOnResumeOnly(activity);
    }

    @Test
    public void deniedCameraPermissionToastsAndClosesReader() {
        CodeReaderActivity activity = open(false);
        // With the rationale flag set, a denial ends in a toast and a finished reader; the next
        // test, without the flag, gets the settings dialog instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);

        deliverPermissionResult(activity, PackageManager.PERMISSION_DENIED);

        assertEquals(activity.getString(R.string.error_permission_denied_camera),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraDeniedForGoodOpensAppSettingsThenStartsCameraIfGranted() {
        CodeReaderActivity activity = open(false);
        // Without the rationale flag, the denial is taken as denied for good, and a dialog asks
        // the user to grant the permission in the app's settings.
        deliverPermissionResult(activity, PackageManager.PERMISSION_DENIED);

        AlertDialog settingsDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_title_permission_required),
                shadowOf(settingsDialog).getTitle());
        settingsDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        // The positive button starts the system's app details screen for this package, expecting a
        // result.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.gartalio", settings.intent.getDataString());

        // Pausing mirrors leaving for the settings screen; with the permission granted there, even
        // a canceled result leads to a camera start on resume.
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertCameraStartsOnResumeOnly(activity);
    }

    @Test
    public void testActivityStartsCodeReader() {
        // TestActivity starts the code reader as soon as it is set up.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CodeReaderActivity.class.getName(), started.getComponent().getClassName());
    }

}
