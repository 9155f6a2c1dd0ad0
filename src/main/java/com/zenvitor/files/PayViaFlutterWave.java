/*
 * Runs a payment or card-registration flow inside a WebView for one of two host activities. init
 * stores the views, URLs and amount, records which host launched it, and posts a server request; a
 * successful reply configures the WebView and loads the URL found in the reply's message field.
 * MyWebClient checks every page start for the success or failure URL, stops loading and shows an
 * alert, refreshing the stored user profile on success; MyWebChromeClient hosts pop-up windows in
 * a new WebView inside the container. One static instance is shared, and init must run before any
 * other instance method because the activity, views and generalFunctions are set only there.
 */
package com.zenvitor.files;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.entebbetaxi.Passenger.CardPaymentActivity;
import com.entebbetaxi.Passenger.R;
import com.entebbetaxi.Passenger.paymentTypeOptionActivity;
import com.zenvitor.lib.GeneralFunctions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.utils.Logger;
import com.utils.Utils;
import com.view.GenerateAlertBox;

import java.util.HashMap;

public class PayViaFlutterWave {


    /**
     * Shared instance: getInstance() creates it once and reuses it, getInstance(true) always
     * replaces it, and retrieveInstance() returns whatever is held, which may be null.
     */
    private static PayViaFlutterWave instance;
    Activity activity;
    GeneralFunctions generalFunctions;
    /**
     * init sets at most one of these two, chosen by the activity's runtime type; the alert and
     * redirect branches test them to decide which host to act on.
     */
    public CardPaymentActivity cardPaymentAct = null;
    public paymentTypeOptionActivity paymentTypeOptionAct = null;
    WebView webView;
    boolean pageLoading = true;
    boolean redirectPending = false;
    private final int webMode = 1;
    /**
     * Observer for events coming from the iframe JavaScript interface
     */
    IframeAppObserver iframeObserver = new IframeAppObserver();
    /**
     * Chrome client that opens pop-up windows in a new WebView.
     */
    private MyWebChromeClient chromeClient = null;

    /**
     * Set to 1 by onPageStarted; onPageFinished hides loadingView only once a page has started.
     */
    private int pageState;
    View loadingView;
    String requestType = "", amount = "", failureUrl = "", successUrl = "";
    RelativeLayout webViewContainer, animatedLayout;

    private KProgressHUD progressHud;
    Context context;

    /**
     * Stores only the context; all working state comes from init.
     */
    public PayViaFlutterWave(Context mContext) {
        this.context = mContext;
    }

    /**
     * Built from MyApp's current activity on first use; later calls return the same object even if
     * the current activity has changed.
     */
    public static PayViaFlutterWave getInstance() {
        if (instance == null) {
            instance = new PayViaFlutterWave(MyApp.getInstance().getCurrentAct());
        }

        return instance;
    }

    /**
     * isRemove is never read: any call runs Utils.runGC on the old instance, if there is one, and
     * builds a fresh instance, dropping earlier host references and flags.
     */
    public static PayViaFlutterWave getInstance(boolean isRemove) {
        if (instance != null) {
            instance.runGarbageCollection();
        }
        instance = new PayViaFlutterWave(MyApp.getInstance().getCurrentAct());

        return instance;
    }

    public static PayViaFlutterWave retrieveInstance() {
        return instance;
    }

    /**
     * Removes every cookie so the payment page starts with no earlier session. From API 22
     * removeAllCookies plus flush persists the removal; older versions wrap the removal in
     * CookieSyncManager start, stop and sync for the same effect.
     */
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.d("Api", "Using clearCookies code for API >=" + Build.VERSION_CODES.LOLLIPOP_MR1);
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            Log.d("Api", "Using clearCookies code for API <" + Build.VERSION_CODES.LOLLIPOP_MR1);
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Entry point: stores the views, URLs, amount and progress HUD, creates GeneralFunctions, and
     * sends the server request straight away.
     */
    public void init(Activity activity, WebView webView, View loadingView, RelativeLayout webViewContainer, RelativeLayout animatedLayout, String successUrl, String failureUrl, String requestType, String amount, KProgressHUD progressHUD) {
        this.activity = activity;
        this.webView = webView;
        this.loadingView = loadingView;
        this.webViewContainer = webViewContainer;
        this.animatedLayout = animatedLayout;
        this.successUrl = successUrl;
        this.failureUrl = failureUrl;
        this.requestType = requestType;
        this.amount = amount;
        this.progressHud = progressHUD;
        this.generalFunctions = new GeneralFunctions(activity);

        if (activity instanceof paymentTypeOptionActivity) {
            this.paymentTypeOptionAct = (paymentTypeOptionActivity) activity;
        } else if (activity instanceof CardPaymentActivity) {
            this.cardPaymentAct = (CardPaymentActivity) activity;
        }
        executeWalletRequest();
    }

    /**
     * Parameters depend on requestType: "GenerateCustomer" adds iUserId, the wallet top-up type
     * adds iMemberId and fAmount, and any other type sends only type and UserType.
     */
    private void executeWalletRequest() {


        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("type", requestType);
        parameters.put("UserType", Utils.app_type);

        if (requestType.equalsIgnoreCase("GenerateCustomer")) {
            parameters.put("iUserId", generalFunctions.getMemberId());

        } else if (requestType.equalsIgnoreCase("addMoneyUserWalletMobileMoneyUgandaFlutterWave")) {
            parameters.put("iMemberId", generalFunctions.getMemberId());
            parameters.put("fAmount", amount);

        }

        ExecuteWebServerUrl exeWebServer = new ExecuteWebServerUrl(activity, parameters);
        exeWebServer.setLoaderConfig(activity, true, generalFunctions);
        exeWebServer.setDataResponseListener(responseString -> {
            // The HUD is dismissed first, whatever the outcome.
            if (progressHud != null) {
                progressHud.dismiss();
            }

            if (responseString != null && !responseString.equals("")) {

                // The action field decides success; on success the message field holds the URL the
                // WebView loads.
                boolean isDataAvail = GeneralFunctions.checkDataAvail(Utils.action_str, responseString);

                if (isDataAvail) {

                    // Clients and JavaScript settings must be in place before loadUrl so they
                    // apply to the first page.
                    configureWebView();

                    webView.loadUrl(generalFunctions.getJsonValue(Utils.message_str, responseString));
                } else {
                    // The payment-option host gets an alert whose OK presses back; other hosts get
                    // a general message.
                    if (this.paymentTypeOptionAct != null) {
                        showAlert(generalFunctions.retrieveLangLBl("", generalFunctions.getJsonValue(Utils.message_str, responseString)), false, false);
                    } else {
                        generalFunctions.showGeneralMessage("", generalFunctions.retrieveLangLBl("", generalFunctions.getJsonValue(Utils.message_str, responseString)));
                    }
                }
            } else {
                // A null or empty response is treated as a failed request.
                if (this.paymentTypeOptionAct != null) {
                    showAlert(generalFunctions.retrieveLangLBl("Please try again.", "LBL_TRY_AGAIN_TXT"), false, false);
                } else {
                    generalFunctions.showError();
                }
            }
        });

        exeWebServer.execute();
    }

    /**
     * Non-cancelable alert with one button whose id is 1. The flags choose the OK action:
     * isRechargeSuccess returns the amount as "rechargeAmount" with RESULT_OK and finishes;
     * isFromGetWalletBalance refreshes the profile through getWalletBalDetails with the same msg;
     * otherwise the host's back image is clicked. isRechargeSuccess is checked first, so it wins
     * if both are true.
     */
    public void showAlert(String msg, boolean isRechargeSuccess, boolean isFromGetWalletBalance) {
        GenerateAlertBox generateAlertBox = new GenerateAlertBox(activity);
        generateAlertBox.setContentMessage("", msg);
        generateAlertBox.setCancelable(false);
        generateAlertBox.setPositiveBtn(generalFunctions.retrieveLangLBl("", "LBL_BTN_OK_TXT"));
        generateAlertBox.setBtnClickList(btn_id -> {
            if (btn_id == 1) {
                if (isRechargeSuccess == true) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("rechargeAmount", amount);
                    this.paymentTypeOptionAct.setResult(Activity.RESULT_OK, resultIntent);
                    activity.finish();

                } else if (isFromGetWalletBalance == true) {
                    getWalletBalDetails(msg);
                } else {
                    if (this.cardPaymentAct != null) {
                        this.cardPaymentAct.backImgView.performClick();
                    } else if (this.paymentTypeOptionAct != null) {
                        this.paymentTypeOptionAct.backImgView.performClick();
                    }
                }

            }

        });
        generateAlertBox.showAlertBox();
    }

    /**
     * Back goes through WebView history while there is any; when there is none the activity
     * finishes. Any other key code also reaches the else branch, and the event is always reported
     * as consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            activity.finish();
            return true;
        }
    }

    private void runGarbageCollection() {
        Utils.runGC();
    }

    private void configureWebView() {


        // Cookies are cleared through the application context of whichever host is set.
        if (this.paymentTypeOptionAct != null) {
            clearCookies(this.paymentTypeOptionAct.getApplication());
        } else if (this.cardPaymentAct != null) {
            clearCookies(this.cardPaymentAct.getApplication());
        }


        webView.setWebViewClient(new MyWebClient());

        // Chrome client that handles pop-up windows

        chromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(chromeClient);

        // Register the JavaScript interface "IframeVideoPlayerApp" and log events passed to the observer.
        iframeObserver.register(new IframeAppListener() {
            @Override
            public void onVastEvent(String message) {
                Logger.d("PayMentUrl", "onVastEvent  >>> " + message);

            }
        });
        webView.addJavascriptInterface(new IframeAppInterface(activity, iframeObserver), "IframeVideoPlayerApp");


        // Configure Web View
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        // Together with setSupportMultipleWindows below, this lets window.open reach
        // MyWebChromeClient.onCreateWindow.
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The plugin setting is applied only below KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webViewSettings.setPluginState(WebSettings.PluginState.ON);
        }
        webViewSettings.setSaveFormData(false);
        webViewSettings.setSupportZoom(true);

        // No cache, so every load goes to the network.
        webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setSupportMultipleWindows(true);
        webViewSettings.setMediaPlaybackRequiresUserGesture(false);
        webViewSettings.setAllowFileAccessFromFileURLs(false);
        webViewSettings.setAllowUniversalAccessFromFileURLs(false);
        webViewSettings.setJavaScriptEnabled(true);

    }

    /**
     * Requests account details ("getDetail") with a device token. On success the message field is
     * stored as "User_Profile"; the card host then gets changeUserProfileJson, otherwise a success
     * alert with isRechargeSuccess true returns the amount and finishes. A failed or empty
     * response shows no alert. Card host flow: success URL, then alert, then OK, then this call;
     * other hosts: success URL, then this call, then alert, then OK, then finish.
     */
    public void getWalletBalDetails(String msg) {

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("type", "getDetail");
        parameters.put("iUserId", generalFunctions.getMemberId());
        parameters.put("vDeviceType", "Android");
        parameters.put("UserType", Utils.app_type);
        parameters.put("AppVersion", AppFunctions.getAppVersion());

        ExecuteWebServerUrl exeWebServer = new ExecuteWebServerUrl(activity, parameters);
        exeWebServer.setLoaderConfig(activity, true, generalFunctions);
        exeWebServer.setIsDeviceTokenGenerate(true, "vDeviceToken", generalFunctions);
        exeWebServer.setDataResponseListener(responseString -> {

            if (responseString != null && !responseString.equals("")) {

                boolean isDataAvail = GeneralFunctions.checkDataAvail(Utils.action_str, responseString);
                String message = generalFunctions.getJsonValue(Utils.message_str, responseString);

                if (isDataAvail) {
                    generalFunctions.storeData("User_Profile", message);
                    if (this.cardPaymentAct != null) {
                        cardPaymentAct.changeUserProfileJson(message);
                    } else {
                        showAlert(msg, true, false);
                    }

                }
            }

        });

        exeWebServer.execute();
    }

    /**
     * Opens pop-up windows in a new WebView placed inside the container layout.
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            if (paymentTypeOptionAct != null) {
                paymentTypeOptionAct.setProcessingMode();
            } else if (cardPaymentAct != null) {
                if (cardPaymentAct.addCardFrag != null) {
                    cardPaymentAct.addCardFrag.setProcessingMode();
                }
            }
            loadingView.setVisibility(View.VISIBLE);
            // Removing existing views keeps one pop-up at a time; a later pop-up replaces the
            // earlier one.
            webViewContainer.removeAllViews();
            animatedLayout.setVisibility(View.VISIBLE);
            final WebView newWebView = new WebView(activity);
            WebSettings webSettings = newWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setUseWideViewPort(false);
            // The pop-up's client only hides loading and leaves processing mode; success and
            // failure URLs are not checked in the pop-up.
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    loadingView.setVisibility(View.GONE);
                    if (paymentTypeOptionAct != null) {
                        paymentTypeOptionAct.closeProcessingMode();
                    } else if (cardPaymentAct != null) {
                        if (cardPaymentAct.addCardFrag != null) {
                            cardPaymentAct.addCardFrag.closeProcessingMode();
                        }
                    }

                }
            });

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Sized in raw pixels to the whole display, e.g. 1080 x 1920 on such a screen.
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
            newWebView.setLayoutParams(layoutParams);
            webViewContainer.addView(newWebView);
            // resultMsg.obj carries the WebViewTransport; setWebView must come before sendToTarget
            // so the pop-up content loads into newWebView.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            Animation slideUpAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_up_anim);

            animatedLayout.startAnimation(slideUpAnim);
            return true;
        }
    }

    public class MyWebClient extends WebViewClient {


        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both overloads route through loadOverriddenUrl; this string form is the one called
            // before API 24.
            return loadOverriddenUrl(url, view);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return loadOverriddenUrl(request.getUrl().toString(), view);
        }

        // Shared by both shouldOverrideUrlLoading variants
        private boolean loadOverriddenUrl(String url, WebView view) {

            // Loads the URL in the same view and returns true, so the default navigation is
            // cancelled and every navigation stays in this WebView.
            view.loadUrl(url);
            Logger.d("PayMentUrl", "New overRided Url::" + url);
            return true;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onLoadResource(WebView view, String url) {

            Logger.d("PayMentUrl", "onLoadResource Url::" + url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Redirect detection runs at page start, so the success or failure URL is caught
            // before its content loads.
            pageLoading = false;
            Logger.d("PayMentUrl", "::" + url);
            super.onPageStarted(view, url, favicon);
            pageState = 1;
            loadingView.setVisibility(View.VISIBLE);
            if (pageLoading == false) {
                redirectPending = true;
            }
            redirectHandling(url, view);


            pageLoading = false;
        }

        // Handles redirects to the success and failure URLs
        public void redirectHandling(String url, WebView view) {

            if (url.contains(successUrl)) {


                if (paymentTypeOptionAct != null) {
                    paymentTypeOptionAct.closeProcessingMode();
                } else if (cardPaymentAct != null) {
                    if (cardPaymentAct.addCardFrag != null) {
                        cardPaymentAct.addCardFrag.closeProcessingMode();
                    }
                }


                view.stopLoading();
                loadingView.setVisibility(View.GONE);
                // Default text: a non-empty amount gives the wallet-credited label, otherwise the
                // card-registered label.
                String msg = Utils.checkText(amount) ? generalFunctions.retrieveLangLBl("Entered amount is successfully credited into your account.", "LBL_WALLET_MONEY_CREDITED") : generalFunctions.retrieveLangLBl("Your card detail register successfully.", "LBL_SUCESS_ADD_BRAINTREE_TXT");

                if (Utils.checkText(url)) {
                    if (url.contains("&message=")) {
                        String msgStr = AppFunctions.substringAfterLast(url, "&message=");
                        if (Utils.checkText(msgStr)) {
                            msg = msgStr.replaceAll("%20", " ");
                        }
                    }
                }

                // The card host shows the alert first and refreshes the profile after OK; other
                // hosts refresh first and show the alert afterwards.
                if (cardPaymentAct != null) {
                    showAlert(msg, false, true);
                } else {
                    getWalletBalDetails(msg);
                }


            } else if (url.contains(failureUrl)) {


                if (paymentTypeOptionAct != null) {
                    paymentTypeOptionAct.closeProcessingMode();
                } else if (cardPaymentAct != null) {
                    if (cardPaymentAct.addCardFrag != null) {
                        cardPaymentAct.addCardFrag.closeProcessingMode();
                    }
                }

                // The failure label is used unless the URL carries its own message; the alert's OK
                // then presses the host's back button.
                String msg = generalFunctions.retrieveLangLBl("", "LBL_REQUEST_FAILED_PROCESS");


                if (Utils.checkText(url)) {
                    if (url.contains("&message=")) {
                        String msgStr = AppFunctions.substringAfterLast(url, "&message=");

                        if (Utils.checkText(msgStr)) {
                            msg = msgStr.replaceAll("%20", " ");
                        }
                    }

                }
                view.stopLoading();

                loadingView.setVisibility(View.GONE);
                showAlert(msg, false, false);


            }
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Every error reported through this callback shows the general error and logs the
            // description, code and URL.
            generalFunctions.showError();
            Logger.d("PayMentUrl", "description" + description);
            Logger.d("PayMentUrl", "errorCode" + errorCode);
            Logger.d("PayMentUrl", "failingUrl" + failingUrl);

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            if (redirectPending == false) {
                pageLoading = true;
            }
            // Hides loading only once onPageStarted has run.
            if (pageState == 1) {
                loadingView.setVisibility(View.GONE);
            }
            if (pageLoading == false || redirectPending == true) {
                redirectPending = false;
            }
        }
    }
}
