/*
 * Runnable example plus helpers that PaymentTest imports. start stores the member id and launches
 * both screens. shows, alert and await poll the main looper until a screen has loaded a URL or
 * raised an alert.
 */
package com.entebbetaxi.Passenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.zenvitor.lib.GeneralFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * The example: does the host's part only. With the backend stand-in running, it launches the wallet
 * top-up screen with the amount -Damount (signed in as member -Dmember) and the card screen, and prints
 * what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        // member defaults to 1 and amount to 10 when the system properties are unset.
        new GeneralFunctions(context).storeData("iMemberId", System.getProperty("member", "1"));
        Intent intent = new Intent(context, paymentTypeOptionActivity.class).putExtra("amount", System.getProperty("amount", "10"));
        System.out.println("Wallet top-up shows: " + shows(Robolectric.buildActivity(paymentTypeOptionActivity.class, intent).setup().get()));
        System.out.println("Card registration shows: " + shows(Robolectric.buildActivity(CardPaymentActivity.class).setup().get()));
    }

    /**
     * Waits for the screen's answer: the URL its WebView loaded, or the text of the alert it showed (then closed).
     */
    static String shows(Activity activity) {
        WebView webView = activity.findViewById(R.id.webView);
        // Either outcome ends the wait; if neither comes in time, there is no alert and the last
        // loaded URL is still null, so null is returned.
        await(() -> shadowOf(webView).getLastLoadedUrl() != null || alert() != null);
        AlertDialog alert = alert();
        // An alert wins over a URL when a screen has both.
        if (alert == null) {
            return shadowOf(webView).getLastLoadedUrl();
        }
        // Dismissed so that a later shows or alert call in the same test does not take this alert
        // as still showing.
        alert.dismiss();
        return shadowOf(alert).getMessage().toString();
    }

    static AlertDialog alert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog keeps the last AlertDialog even after it closes, so isShowing
        // filters out old ones; the progress dialog is a plain Dialog and is never returned here.
        return alert != null && alert.isShowing() ? alert : null;
    }

    static void await(BooleanSupplier done) {
        // At most 250 rounds of 20 ms, about 5 seconds; after that it returns without failing, and
        // the caller's assertion reports the problem.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(20_000_000);
            // Idling runs what worker threads posted to the main looper; Robolectric's main looper
            // only runs those tasks when it is idled, so without this step callbacks such as the
            // response listener would never fire.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
