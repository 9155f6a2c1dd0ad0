/*
 * Runs the wallet top-up screen and also lends its setup to the card screen. startPayment finds
 * the payment views under a given root and makes the back view finish the activity. It then hands
 * PayViaFlutterWave these views, success and failure URLs, the request type, the amount and a
 * progress dialog that is already showing. The back key is passed on to
 * PayViaFlutterWave.retrieveInstance().
 */
package com.entebbetaxi.Passenger;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.zenvitor.files.PayViaFlutterWave;

public class paymentTypeOptionActivity extends Activity {

    public View backImgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_web);
        // The amount comes from the "amount" extra; if that extra is missing, null is passed on.
        backImgView = startPayment(this, getWindow().getDecorView(), "addMoneyUserWalletMobileMoneyUgandaFlutterWave", getIntent().getStringExtra("amount"));
    }

    /**
     * Wires the payment views of root and asks the backend for the payment page.
     */
    static View startPayment(Activity activity, View root, String requestType, String amount) {
        View backImgView = root.findViewById(R.id.backImgView);
        // The back view finishes the activity outright, without stepping back through the page's
        // history.
        backImgView.setOnClickListener(v -> activity.finish());
        String serverUrl = activity.getString(R.string.server_url);
        // The success and failure URLs are the server_url resource with "success" or "failure"
        // appended, so they share its host and port.
        PayViaFlutterWave.getInstance(true).init(activity, root.findViewById(R.id.webView), root.findViewById(R.id.loadingView),
                root.findViewById(R.id.webViewContainer), root.findViewById(R.id.animatedLayout),
                serverUrl + "success", serverUrl + "failure", requestType, amount, KProgressHUD.create(activity).show());
        return backImgView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key's result is whatever PayViaFlutterWave returns; every other key takes
            // the default path.
            return PayViaFlutterWave.retrieveInstance().onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the back view while a payment is processing so it cannot finish the screen;
     * closeProcessingMode shows it again.
     */
    public void setProcessingMode() {
        backImgView.setVisibility(View.INVISIBLE);
    }

    public void closeProcessingMode() {
        backImgView.setVisibility(View.VISIBLE);
    }
}
