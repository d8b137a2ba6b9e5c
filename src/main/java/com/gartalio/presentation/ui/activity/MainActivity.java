/*
 * Hosts the shop's mobile site in a WebView and wraps it with app controls. onCreate builds the
 * WebView first, which fixes DEFAULT_URL, then the floating menu, whose buttons appear only after
 * onResume's settings fetch delivers AppSettings to the observer. The scan button starts
 * CodeReaderActivity for a result and onActivityResult loads the returned URL; the home button
 * reloads homeUrl, the URL chosen at startup. Phone, message, mail, Messenger, LINE and WhatsApp
 * links are handed to other apps through intents, and page script can call two bridges, one for
 * alert dialogs and one for reporting the path the back key uses.
 */
package com.gartalio.presentation.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.gartalio.R;
import com.gartalio.presentation.ui.base.BaseActivity;
import com.gartalio.presentation.ui.view.FloatingActionMenuUtil;
import com.gartalio.presentation.ui.viewmodel.MainViewModel;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.net.URISyntaxException;
import java.util.HashMap;

public class MainActivity extends BaseActivity {


    /**
     * Request code that ties the scanner's result to onActivityResult.
     */
    private final static int REQUEST_SCAN_CODE = 1;
    /**
     * Time in ms of the last back press that showed the exit toast; starting at 0 makes the first
     * press at the history root always show the toast.
     */
    private long exitTime = 0;
    private View mLoadView;
    private WebView mWebView;
    private MainViewModel viewModel;
    /**
     * Static and assigned in setupWebView; isShopUrl parses it, so it must be set before any URL
     * is checked, which onCreate ensures by calling setupWebView first.
     */
    private static String DEFAULT_URL;
    /**
     * Startup URL including any token, reloaded by the home button.
     */
    private String homeUrl = null;
    FloatingActionMenu menu;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan changes the page; a cancelled reader leaves it as it is.
        if (requestCode == REQUEST_SCAN_CODE && resultCode == Activity.RESULT_OK) {
            String url = CodeReaderActivity.getResultUrl(data);
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        setupWebView();
        setupFloatingActionMenu();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent can only move the page to a URL on the shop's own scheme and host; a
        // missing or foreign url extra is ignored.
        String url = intent.getStringExtra("url");
        if (isShopUrl(url)) {
            mWebView.loadUrl(url);
        }
    }

    /** True for a page of the shop's own site: the only URL that an intent loads, and the only origin given the location. */
    private static boolean isShopUrl(String url) {
        Uri shop = Uri.parse(DEFAULT_URL);
        return url != null && url.startsWith(shop.getScheme() + "://" + shop.getAuthority() + "/");
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupFloatingActionMenu() {
        menu = findViewById(R.id.menu_main);
        // Hidden until the first AppSettings arrive at the observer below.
        menu.setVisibility(View.INVISIBLE);
        setupFloatingActionMenuIcon();
        setupFloatingActionMenuAnimation();
        menu.setClosedOnTouchOutside(true);

        final FloatingActionButton mainScan = menu.findViewById(R.id.menuitem_main_scan);
        final FloatingActionButton mainHome = menu.findViewById(R.id.menuitem_main_home);
        // Each listener calls super first, which closes the menu before the button's action runs.
        mainScan.setOnClickListener(new OnFloatingMenuButtonListener(menu) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                Intent intent = new Intent(MainActivity.this, CodeReaderActivity.class);
                startActivityForResult(intent, REQUEST_SCAN_CODE);
            }
        });
        mainHome.setOnClickListener(new OnFloatingMenuButtonListener(menu) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                mWebView.loadUrl(homeUrl);
            }
        });

        // Runs on every settings delivery, including the fetch on each onResume; all buttons are
        // removed first so repeated deliveries rebuild the menu from the enabled, scanEnabled and
        // homeEnabled flags instead of adding buttons twice.
        viewModel.getObservableAppSettings().observe(this, appSettings -> {
            menu.setVisibility(View.VISIBLE);
            menu.removeAllMenuButtons();
            FloatingActionMenuUtil.setButtonsVisible(menu, appSettings.enabled);
            FloatingActionMenuUtil.setButtonVisible(menu, mainScan, appSettings.scanEnabled);
            FloatingActionMenuUtil.setButtonVisible(menu, mainHome, appSettings.homeEnabled);
        });
    }

    private void setupFloatingActionMenuIcon() {
        // Chooses the close icon while the menu is open and the menu icon otherwise; called at
        // setup and again in the middle of each toggle animation.
        menu.getMenuIconView().setImageResource(menu.isOpened() ? R.drawable.main_menu_ic_close : R.drawable.main_menu_ic_menu);
    }

    private void setupFloatingActionMenuAnimation() {
        // Icon toggle animation: the icon shrinks to 20% in 50 ms, then grows back to full size
        // over 150 ms with overshoot, about 200 ms in all.
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(menu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        // The image is swapped as the grow phase starts, when the icon is at its smallest, so the
        // change is hard to see.
        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setupFloatingActionMenuIcon();
            }
        });

        set.play(scaleOutX).with(scaleOutY);
        // after(scaleOutX) makes the grow pair start only once the shrink has ended.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));

        menu.setIconToggleAnimatorSet(set);
    }

    @Override
    public void onBackPressed() {
        // Back key order: an open menu is closed first, then page navigation is tried, and only at
        // the start of the history does the double-press exit apply.
        if (menu.isOpened()) {
            menu.toggle(true);
        } else if (mWebView.canGoBack()) {
            // Asks the page to close its own menu before navigating.
            mWebView.loadUrl("javascript:close_menu();");
            String path = getBackPath();
            // A non-empty back path from the page wins over WebView history; it is appended to
            // DEFAULT_URL and backslashes become slashes, so a path "\a\b" loads DEFAULT_URL +
            // "/a/b".
            if (path.length() != 0) {
                String url = DEFAULT_URL.concat(path).replace("\\", "/");
                mWebView.loadUrl(url);
            } else {
                mWebView.goBack();
            }

        } else {
            // Two presses within 2000 ms exit: a press at 10000 ms with exitTime 0 shows the toast
            // and records 10000, and a press at 11500 ms is only 1500 ms later, so it finishes the
            // activity and ends the process.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), R.string.main_toast_exit_confirmation, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings are fetched on every resume, so changed flags reach the menu each time the user
        // returns to the app.
        viewModel.fetchAppSettings();
    }

    /**
     * Returns whatever the page has stored under back_path through the jsinterface bridge within
     * 200 ms; the key is reset to the empty string first so an earlier value is not reused, and an
     * empty result means plain history back.
     */
    private String getBackPath() {
        js.set("back_path", "");
        mWebView.loadUrl("javascript: get_back_path();");
        try {
            // Waits 200 ms on the calling thread so the page's script can call set before the
            // value is read.
            Thread.sleep(200);
        } catch (InterruptedException ex) {

        }
        return js.get("back_path");
    }

    GetBackPathJSInterface js;

    private static class GetBackPathJSInterface {
        private HashMap<String, String> data = new HashMap<>();

        @JavascriptInterface
        public synchronized String set(final String key, final String value) {
            data.put(key, value);
            return "";
        }

        public synchronized String get(String key) {
            return data.get(key);
        }
    }

    /**
     * Exposed to page script as "Android"; mContext is the activity passed in setupWebView and
     * serves as the dialog's context.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Show an alert dialog from the web page */
        @JavascriptInterface
        public void alert(String content){
            // Bridge methods run on a background thread; the dialog needs the main thread.
            runOnUiThread(() -> {
                DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setMessage(content);
                // The listener does nothing itself; clicking a neutral button dismisses the dialog
                // on its own.
                builder.setNeutralButton("OK", ok);
                builder.show();
            });
        }
    }

    private void setupWebView ()
    {
        // Must be assigned before isShopUrl checks the intent's URL below.
        DEFAULT_URL = "https://shop.example/mobile/home?shop_id=8855";
        mWebView = findViewById(R.id.webview);
        mLoadView = findViewById(R.id.progressbar_main);
        String url = DEFAULT_URL;
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null)
        {
            Bundle args = intent.getExtras();
            String tmpUrl = args.getString("url");
            // Only a url extra on the shop's own site replaces the default.
            if (isShopUrl(tmpUrl))
                url = tmpUrl;

            String token = args.getString("regid");
            // The token is appended with "&", so it joins the query string already present in the
            // URL, as in the default.
            if (token != null && token.isEmpty() == false)
                url += "&token=" + token;
        }

        homeUrl = url;
        Log.i("ShopApp", "Load url: " + url);

        this.mWebView.setHorizontalScrollBarEnabled(false);
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        this.mWebView.getSettings().setDomStorageEnabled(true);
        // The app's user_agent string resource is appended to the WebView's default agent.
        this.mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString() + getResources().getString(R.string.user_agent));

        //give access getCurrentPosition result.
        this.mWebView.getSettings().setGeolocationEnabled(true);

        // Two bridges are installed: "Android" for alert dialogs and "jsinterface" for the back
        // path; js is kept in a field so getBackPath reads the same instance the page writes to.
        this.mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

        this.js = new GetBackPathJSInterface();
        this.mWebView.addJavascriptInterface(js, "jsinterface");

        mWebView.loadUrl(url);

        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override public boolean onJsAlert(WebView view, String url, String message, JsResult result){
                return super.onJsAlert(view, url, message, result);
            }
            @Override public void onGeolocationPermissionsShowPrompt (String origin, GeolocationPermissions.Callback callback)
            {
                // Location is granted only to an origin isShopUrl accepts, and the false third
                // argument means the grant is not remembered, so the prompt comes again next time.
                callback.invoke(origin, isShopUrl(origin), false);
            }
        });

        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the app handled the link through an intent and the WebView
                // stays on its page; the false at the end lets the WebView load every other URL
                // itself.
                if (url.startsWith("tel:") ||
                    url.startsWith("sms:")||
                    url.startsWith("smsto:") ||
                    url.startsWith("mms:") ||
                    url.startsWith("mmsto:")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);

                } else if (url.startsWith("mailto:"))
                {
                    // The mailto parts become the recipient, body, subject and CC of a plain-text
                    // ACTION_SEND.
                    MailTo aMailTo = MailTo.parse(url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{aMailTo.getTo()});
                    i.putExtra(Intent.EXTRA_TEXT, aMailTo.getBody());
                    i.putExtra(Intent.EXTRA_SUBJECT, aMailTo.getSubject());
                    i.putExtra(Intent.EXTRA_CC, aMailTo.getCc());
                    i.setType("text/plain");
                    startActivity(i);
                }
                else if(url.contains("m.me") ||
                        url.contains("fb-messenger"))
                {
                    String[] arrURL = url.split("/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://messaging/" + arrURL[arrURL.length - 1]));
                    startActivity(intent);
                }
                else if(url.contains("jp.naver.line.android"))
                {
                    try {
                        // The link is parsed as an intent URI, then limited to browsable
                        // activities with component and selector cleared, so the link cannot name
                        // a target activity directly; a parse failure is only logged and the link
                        // still counts as handled.
                        Intent opennewurl = Intent.parseUri(url , 0);
                        opennewurl.addCategory(Intent.CATEGORY_BROWSABLE);
                        opennewurl.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            opennewurl.setSelector(null);
                        }
                        startActivity(opennewurl);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                }
                else if(url.startsWith("whatsapp")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);

                } else {
                    return false;
                }
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                // Hides the progress view and replaces the failed page with the bundled offline
                // page.
                if (null != mLoadView )
                    mLoadView.setVisibility(View.GONE);
                view.loadUrl("file:///android_asset/no_internet.html");
            }

        });
    }

    /**
     * Base click listener that toggles the menu closed with animation; the scan and home buttons
     * extend it and run their action after super.onClick.
     */
    private static abstract class OnFloatingMenuButtonListener implements View.OnClickListener {
        private final FloatingActionMenu menu;

        public OnFloatingMenuButtonListener(FloatingActionMenu menu) {
            this.menu = menu;
        }

        @Override
        public void onClick(View v) {
            menu.toggle(true);
        }
    }
}
