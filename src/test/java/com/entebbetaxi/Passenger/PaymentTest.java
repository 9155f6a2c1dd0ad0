/*
 * Robolectric tests that drive the wallet top-up and card screens against the local Backend HTTP
 * server. The server starts on server_url's port before each test and stops after it, and member
 * id 7 is stored before each test. StartApp's shows and alert wait for what a screen ends on: a
 * loaded URL or alert text. reach fakes the WebView arriving at a URL so the screen's success or
 * failure handling runs. pressOk reads the alert text, then clicks OK.
 */
package com.entebbetaxi.Passenger;

import static com.entebbetaxi.Passenger.StartApp.alert;
import static com.entebbetaxi.Passenger.StartApp.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.zenvitor.files.IframeAppInterface;
import com.zenvitor.files.StoreAndGetFromPrefs;
import com.zenvitor.lib.GeneralFunctions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String serverUrl = context.getString(R.string.server_url);
    private HttpServer backend;

    @Before
    public void startBackend() throws IOException {
        // Uri.getPort takes the port from server_url, so the app's requests reach this server; if
        // server_url had no port, getPort would give -1.
        backend = Backend.start(Uri.parse(serverUrl).getPort());
        // Stored before each test because the screens send this id; 7 is what the later page-URL
        // and profile assertions expect.
        new GeneralFunctions(context).storeData("iMemberId", "7");
    }

    @After
    public void stopBackend() {
        backend.stop(0);
    }

    private paymentTypeOptionActivity wallet(String amount) {
        Intent intent = new Intent(context, paymentTypeOptionActivity.class).putExtra("amount", amount);
        // setup() runs create, start, postCreate, resume and visible, so startPayment has already
        // fired its request when this returns.
        return Robolectric.buildActivity(paymentTypeOptionActivity.class, intent).setup().get();
    }

    private CardPaymentActivity card() {
        return Robolectric.buildActivity(CardPaymentActivity.class).setup().get();
    }

    /** The page reaching url, as the WebView tells its client. */
    private static void reach(Activity activity, String url) {
        WebView webView = activity.findViewById(R.id.webView);
        // Calls the installed client's onPageStarted directly, so the screen reacts as if the page
        // had navigated to url, without loading anything.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }

    private static String pressOk() {
        // The message is read before the click, since the click dismisses the dialog; idling the
        // main looper then runs what the click posted.
        String message = shadowOf(alert()).getMessage().toString();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void queueStateIsKeptInPreferences() {
        StoreAndGetFromPrefs prefs = new StoreAndGetFromPrefs(context);
        // A fresh store is expected to give "--" and false before anything is set.
        assertEquals("--", prefs.getPositionInQueue());
        assertFalse(prefs.isInQueue());
        prefs.setPositionInQueue("3");
        prefs.setInQueue(true);
        // A second instance reads the same value, which shows the state lives in preferences, not
        // in the object.
        assertEquals("3", new StoreAndGetFromPrefs(context).getPositionInQueue());
        assertTrue(prefs.isInQueue());
    }

    @Test
    public void walletTopUpStoresTheProfileAndReturnsTheAmount() {
        paymentTypeOptionActivity activity = wallet("50");
        // Backend answers a top-up with its pay URL plus "?member=" and the posted member id, here
        // 7.
        assertEquals(serverUrl + "pay?member=7", shows(activity));
        WebView webView = activity.findViewById(R.id.webView);
        // shouldOverrideUrlLoading returns true and the link then shows up as the last loaded URL,
        // so followed links load in the screen's own WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, serverUrl + "pay?step=2"));
        assertEquals(serverUrl + "pay?step=2", shadowOf(webView).getLastLoadedUrl());
        // The success URL carries status and message query parameters; the alert later shows the
        // decoded message "Money added".
        reach(activity, serverUrl + "success?status=paid&message=Money%20added");
        // The alert may come only after work off the main thread, so the test polls for it.
        StartApp.await(() -> alert() != null);
        // The top-up POST stored fAmount=50 for member 7, and getDetail echoes every stored field,
        // so the profile saved under User_Profile contains "fAmount":"50".
        assertTrue(new TinyDB(context).getString("User_Profile").contains("\"fAmount\":\"50\""));
        assertEquals("Money added", pressOk());
        // OK returns RESULT_OK with the amount under rechargeAmount and finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("50", shadowOf(activity).getResultIntent().getStringExtra("rechargeAmount"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cardRegistrationHandsOnTheProfile() {
        CardPaymentActivity activity = card();
        // The card screen posts GenerateCustomer and gets a page URL of the same form as the
        // top-up.
        assertEquals(serverUrl + "pay?member=7", shows(activity));
        reach(activity, serverUrl + "success?status=ok");
        // Card success shows a fixed resource label, not a message taken from the URL.
        assertEquals(context.getString(R.string.LBL_SUCESS_ADD_BRAINTREE_TXT), pressOk());
        // The profile may reach the activity only after the alert closes, so the test waits for
        // it.
        StartApp.await(() -> activity.userProfileJson != null);
        // Backend keys a member by iMemberId, else iUserId, and echoes all stored fields, so this
        // field came from a form the app posted for member 7.
        assertTrue(activity.userProfileJson.contains("\"iUserId\":\"7\""));
        // The JSON handed to the activity is the same text that is stored under User_Profile.
        assertEquals(activity.userProfileJson, new TinyDB(context).getString("User_Profile"));
    }

    @Test
    public void failureShowsItsMessageAndOkCloses() throws IOException {
        paymentTypeOptionActivity activity = wallet("50");
        // getResponseCode connects and follows the page's 302 redirect, so getURL afterwards is
        // the failure URL with status=unpaid and message "Payment not received".
        HttpURLConnection page = (HttpURLConnection) new URL(shows(activity)).openConnection();
        page.getResponseCode();
        reach(activity, page.getURL().toString());
        // On failure the wallet screen shows the message from the URL, and OK finishes the screen.
        assertEquals("Payment not received", pressOk());
        assertTrue(activity.isFinishing());

        CardPaymentActivity card = card();
        shows(card);
        // A bare failure URL with no message; the card screen shows its fixed
        // LBL_REQUEST_FAILED_PROCESS label either way.
        reach(card, serverUrl + "failure");
        assertEquals(context.getString(R.string.LBL_REQUEST_FAILED_PROCESS), pressOk());
        assertTrue(card.isFinishing());
    }

    @Test
    public void refusalShowsTheBackendMessage() {
        // Amount 0 fails Backend's positive-number check, so the refusal message (Action 0) is
        // what the screen shows as an alert.
        assertEquals("Amount must be a positive number.", shows(wallet("0")));
        // An empty member id is refused before the request type is looked at.
        new GeneralFunctions(context).storeData("iMemberId", "");
        assertEquals("Member id is missing.", shows(card()));
    }

    @Test
    public void noAnswerAsksToTryAgain() {
        // With the server stopped the request gets no answer, and both screens show the same text
        // as showError's fallback.
        backend.stop(0);
        assertEquals("Please try again.", shows(wallet("50")));
        assertEquals("Please try again.", shows(card()));
    }

    @Test
    public void popUpOpensInTheContainerUntilItsPageFinishes() {
        for (Activity activity : new Activity[]{wallet("50"), card()}) {
            WebView webView = activity.findViewById(R.id.webView);
            shows(activity);
            // A Message whose obj is a WebViewTransport, as WebView passes for a pop-up request;
            // onCreateWindow is then expected to put a new WebView into webViewContainer.
            Message resultMsg = Message.obtain(new Handler(Looper.getMainLooper()));
            resultMsg.obj = webView.new WebViewTransport();
            shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, resultMsg);
            View loadingView = activity.findViewById(R.id.loadingView);
            View backImgView = activity.findViewById(R.id.backImgView);
            // The pop-up is taken as the container's first child.
            WebView popUp = (WebView) ((ViewGroup) activity.findViewById(R.id.webViewContainer)).getChildAt(0);
            // While the pop-up loads, the loading view and animated layout are visible with an
            // animation set, and the back view is hidden.
            assertEquals(View.VISIBLE, loadingView.getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.animatedLayout).getVisibility());
            assertNotNull(activity.findViewById(R.id.animatedLayout).getAnimation());
            assertEquals(View.INVISIBLE, backImgView.getVisibility());
            // When the pop-up's page finishes, the loading view is gone (GONE) and the back view
            // is visible again.
            shadowOf(popUp).getWebViewClient().onPageFinished(popUp, serverUrl + "pay");
            assertEquals(View.GONE, loadingView.getVisibility());
            assertEquals(View.VISIBLE, backImgView.getVisibility());
        }
    }

    @Test
    public void backKeyGoesBackInThePageElseCloses() {
        paymentTypeOptionActivity activity = wallet("50");
        WebView webView = activity.findViewById(R.id.webView);
        shows(activity);
        // Two history entries let the first back press go back one page while the screen stays
        // open; with one entry left, the second press finds no history and the screen finishes.
        shadowOf(webView).pushEntryToHistory(serverUrl + "pay?member=7");
        shadowOf(webView).pushEntryToHistory(serverUrl + "pay?step=2");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageEventsAreLogged() {
        paymentTypeOptionActivity activity = wallet("50");
        shows(activity);
        WebView webView = activity.findViewById(R.id.webView);
        ((IframeAppInterface) shadowOf(webView).getJavascriptInterface("IframeVideoPlayerApp")).postMessage("ad started");
        // The message is logged with Log.d under tag PayMentUrl, prefixed "onVastEvent  >>> " with
        // two spaces; on the test's main thread runOnUiThread runs it at once.
        assertTrue(ShadowLog.getLogsForTag("PayMentUrl").stream().anyMatch(log -> log.msg.equals("onVastEvent  >>> ad started")));
    }
}
