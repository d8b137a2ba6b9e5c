/*
 * Drives MainActivity, the screen that shows the shop in a web view, under Robolectric. The tests
 * check the web view's setup and the URLs it loads, the floating menu built from the settings
 * fetched from the test server, link handling by the WebViewClient, the back key, and the two
 * JavaScript bridges. Settings answers are queued one per fetch, and the tests show a fetch at
 * launch and on each resume. Extra threads play the page calling a bridge from its own thread, so
 * the main looper is idled afterwards before dialogs or loads are checked.
 */
package com.gartalio.presentation.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartalio.AppTestCase;
import com.gartalio.R;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    /**
     * Page loaded when the intent has no url or one on another host than the shop's.
     */
    private static final String DEFAULT_URL = "https://shop.example/mobile/home?shop_id=8855";
    /**
     * Settings with every flag on, for launches that need the full menu shown.
     */
    private static final String ALL_ON = "{\"enabled\":true,\"scan_enabled\":true,\"home_enabled\":true}";

    private ActivityController<MainActivity> controller;

    /**
     * Keeps the controller so tests can pause, resume or send new intents to the same activity.
     */
    private MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    private static ShadowWebView webView(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    private static FloatingActionMenu menu(Activity activity) {
        return activity.findViewById(R.id.menu_main);
    }

    /**
     * A button counts as present only if the menu view holds it, which is how the tests see
     * whether the settings removed it.
     */
    private static boolean inMenu(Activity activity, int buttonId) {
        return menu(activity).findViewById(buttonId) != null;
    }

    @Test
    public void launcherOpensShopWithSettingsMenu() {
        // The package's launcher intent resolves to MainActivity, so this is the screen the app
        // opens on.
        enqueue(200, ALL_ON);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = launch(launch);

        ShadowWebView webView = webView(activity);
        assertEquals(DEFAULT_URL, webView.getLastLoadedUrl());
        WebSettings settings = ((WebView) activity.findViewById(R.id.webview)).getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        // The user agent keeps the web view's own string and ends with the app's suffix.
        assertTrue(settings.getUserAgentString().endsWith(activity.getString(R.string.user_agent)));
        // Two bridges are registered: Android, the app's WebAppInterface, and jsinterface, through
        // which the page hands values such as back_path back to the app.
        assertTrue(webView.getJavascriptInterface("Android") instanceof MainActivity.WebAppInterface);
        assertNotNull(webView.getJavascriptInterface("jsinterface"));
        // Each slot starts opposite to the answer its prompt should give, so the asserts pass only
        // if the callbacks ran: the shop's origin gets geolocation, another origin is refused.
        boolean[] granted = {false, true};
        WebChromeClient chrome = webView.getWebChromeClient();
        chrome.onGeolocationPermissionsShowPrompt("https://shop.example/", (origin, allow, retain) -> granted[0] = allow);
        chrome.onGeolocationPermissionsShowPrompt("https://other.example/", (origin, allow, retain) -> granted[1] = allow);
        assertTrue(granted[0]);
        assertFalse(granted[1]);
        // The menu becomes visible once the fetched settings arrive.
        waitFor(() -> menu(activity).getVisibility() == View.VISIBLE);
    }

    @Test
    public void menuShowsButtonsAsSettingsSay() throws InterruptedException {
        // Menu enabled with scan on and home off.
        enqueue(200, "{\"enabled\":true,\"scan_enabled\":true,\"home_enabled\":false}");
        MainActivity activity = launch(null);
        waitFor(() -> menu(activity).getVisibility() == View.VISIBLE);

        // enabled shows the menu's main button, and home_enabled false takes the home button out
        // of the menu.
        assertFalse(menu(activity).isMenuButtonHidden());
        assertTrue(inMenu(activity, R.id.menuitem_main_scan));
        assertFalse(inMenu(activity, R.id.menuitem_main_home));
        // The fetch at launch is a single GET of the settings path.
        assertEquals("/api/app_settings", server.takeRequest().getPath());
    }

    @Test
    public void menuKeepsSettingsOnFailedOrSameFetch() {
        // Four answers for four fetches: launch, two resumes that must change nothing, and a
        // resume with different flags.
        enqueue(200, ALL_ON);
        enqueue(500, "");
        enqueue(200, ALL_ON);
        enqueue(200, "{\"enabled\":false,\"scan_enabled\":false,\"home_enabled\":true}");
        MainActivity activity = launch(null);
        waitFor(() -> menu(activity).getVisibility() == View.VISIBLE);
        // Hiding the menu by hand makes any later re-applying of settings show up as a switch back
        // to VISIBLE.
        menu(activity).setVisibility(View.INVISIBLE);

        // Fetch 2 gets a 500 and fetch 3 the same settings as before; neither a failed fetch nor
        // one returning equal settings touches the menu.
        for (int fetches = 2; fetches <= 3; fetches++) {
            controller.pause().resume();
            // Copied to a final local because the lambda cannot capture the changing loop
            // variable.
            int expected = fetches;
            waitFor(() -> server.getRequestCount() == expected);
            // The idle gives the answer time to reach the main thread before the menu is checked.
            idleFor(300);
            assertEquals(View.INVISIBLE, menu(activity).getVisibility());
            assertTrue(inMenu(activity, R.id.menuitem_main_scan));
        }

        // The fourth fetch differs, so it is applied: the menu shows again, its main button is
        // hidden because enabled is false, scan is removed and home kept.
        controller.pause().resume();
        waitFor(() -> menu(activity).getVisibility() == View.VISIBLE);
        assertTrue(menu(activity).isMenuButtonHidden());
        assertFalse(inMenu(activity, R.id.menuitem_main_scan));
        assertTrue(inMenu(activity, R.id.menuitem_main_home));
    }

    @Test
    public void homeButtonLoadsHomeUrlAgain() {
        // A home url on the shop's host, with a regid to send along.
        Intent intent = new Intent().putExtra("url", "https://shop.example/mobile/home?shop_id=1")
                .putExtra("regid", "abc");
        MainActivity activity = launch(intent);
        ((WebView) activity.findViewById(R.id.webview)).loadUrl("https://shop.example/cart");

        // After another page, home loads the intent's url again with the regid appended as the
        // token parameter.
        activity.findViewById(R.id.menuitem_main_home).performClick();

        assertEquals("https://shop.example/mobile/home?shop_id=1&token=abc",
                webView(activity).getLastLoadedUrl());

        // A url on another host is not used; the default page loads instead.
        MainActivity other = launch(new Intent().putExtra("url", "https://other.example/home"));
        assertEquals(DEFAULT_URL, webView(other).getLastLoadedUrl());
    }

    @Test
    public void scanButtonOpensReaderAndLoadsItsUrl() {
        MainActivity activity = launch(null);

        activity.findViewById(R.id.menuitem_main_scan).performClick();

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(CodeReaderActivity.class.getName(), started.intent.getComponent().getClassName());
        // The reader's result carries the page under the extra Url, and that page is loaded into
        // the web view.
        shadow.receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("Url", "https://shop.example/mobile/product?id=1"));
        assertEquals("https://shop.example/mobile/product?id=1", webView(activity).getLastLoadedUrl());
    }

    @Test
    public void linksStartAppsOrStayInWebView() {
        MainActivity activity = launch(null);
        WebView view = activity.findViewById(R.id.webview);
        WebViewClient client = webView(activity).getWebViewClient();
        ShadowActivity shadow = shadowOf(activity);

        // tel: goes to an ACTION_VIEW intent and is kept out of the web view.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:123"));
        Intent tel = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tel.getAction());
        assertEquals("tel:123", tel.getDataString());

        // mailto: becomes an ACTION_SEND with the address in EXTRA_EMAIL and the subject query
        // value in EXTRA_SUBJECT.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:shop@example.com?subject=Hi"));
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("shop@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        assertTrue(client.shouldOverrideUrlLoading(view, "https://m.me/shoppage"));
        assertEquals("fb://messaging/shoppage", shadow.getNextStartedActivity().getDataString());

        // An intent: URI becomes an intent that keeps its package and gets the BROWSABLE category.
        assertTrue(client.shouldOverrideUrlLoading(view,
                "intent://msg#Intent;scheme=line;package=jp.naver.line.android;end"));
        Intent line = shadow.getNextStartedActivity();
        assertEquals("jp.naver.line.android", line.getPackage());
        assertTrue(line.hasCategory(Intent.CATEGORY_BROWSABLE));

        // A shop page stays in the web view and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://shop.example/mobile/cart"));
        assertNull(shadow.getNextStartedActivity());

        // A load error swaps in the bundled offline page and hides the progress bar.
        client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://shop.example/");
        assertEquals("file:///android_asset/no_internet.html", webView(activity).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar_main).getVisibility());
    }

    @Test
    public void backKeyClosesMenuThenLoadsPagesBackPath() throws Exception {
        MainActivity activity = launch(null);
        // With the menu open, the first back press only closes it.
        menu(activity).open(false);
        activity.onBackPressed();
        assertFalse(menu(activity).isOpened());

        ShadowWebView webView = webView(activity);
        // canGoBack is true, so the final checks show the page's back path wins over going back in
        // history.
        webView.setCanGoBack(true);
        Object js = webView.getJavascriptInterface("jsinterface");
        // Looked up by reflection because the bridge's class is only known as Object here.
        Method set = js.getClass().getMethod("set", String.class, String.class);
        set.setAccessible(true);
        // The page answers get_back_path() from the JavaScript bridge's thread.
        Thread page = new Thread(() -> {
            try {
                // The thread waits until the activity asks the page for get_back_path(), then
                // answers as the page would.
                while (!"javascript: get_back_path();".equals(webView.getLastLoadedUrl())) {
                    Thread.sleep(5);
                }
                // The backslash in this answer comes out as a forward slash in the loaded URL,
                // appended to the home URL.
                set.invoke(js, "back_path", "&back=\\cart");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        page.start();
        // join makes sure the answer was sent before the loaded URL is checked.
        activity.onBackPressed();
        page.join();

        assertEquals(DEFAULT_URL + "&back=/cart", webView.getLastLoadedUrl());
        assertEquals(0, webView.getGoBackInvocations());
    }

    @Test
    public void backKeyGoesBackOrAsksToPressAgain() {
        MainActivity activity = launch(null);
        ShadowWebView webView = webView(activity);

        // With history, a back press goes back once in the web view.
        webView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());

        // Without history, a back press only toasts a confirmation and leaves the activity open.
        webView.setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.main_toast_exit_confirmation),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pageAlertShowsDialogWithAppName() throws InterruptedException {
        MainActivity activity = launch(null);

        // The page calls the bridge on the JavaScript bridge's thread.
        Thread page = new Thread(() -> ((MainActivity.WebAppInterface) webView(activity)
                .getJavascriptInterface("Android")).alert("Added to cart"));
        // join makes sure the bridge was called; idling the looper then lets its dialog appear.
        page.start();
        page.join();
        idleFor(0);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog is titled with the app's name and shows the page's text.
        assertEquals(activity.getString(R.string.app_name), shadowOf(dialog).getTitle());
        assertEquals("Added to cart", shadowOf(dialog).getMessage());
    }

    @Test
    public void newIntentLoadsItsUrl() {
        MainActivity activity = launch(null);

        // A new intent with a shop url loads it into the existing web view.
        controller.newIntent(new Intent().putExtra("url", "https://shop.example/mobile/sale"));

        assertEquals("https://shop.example/mobile/sale", webView(activity).getLastLoadedUrl());

        // A url on another host and an intent with no url both leave the loaded page as it was.
        controller.newIntent(new Intent().putExtra("url", "https://other.example/sale"));
        controller.newIntent(new Intent());
        assertEquals("https://shop.example/mobile/sale", webView(activity).getLastLoadedUrl());
    }

}
