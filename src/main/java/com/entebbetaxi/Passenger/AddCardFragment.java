/*
 * Fills the card screen with the payment layout and starts a GenerateCustomer payment through
 * paymentTypeOptionActivity.startPayment with an empty amount. The back view that call returns is
 * stored on the host activity, and the two processing-mode methods hide and show it.
 */
package com.entebbetaxi.Passenger;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AddCardFragment extends Fragment {

    CardPaymentActivity cardPaymentAct;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_web, container, false);
        // The host must be a CardPaymentActivity, or this cast throws.
        cardPaymentAct = (CardPaymentActivity) getActivity();
        cardPaymentAct.backImgView = paymentTypeOptionActivity.startPayment(cardPaymentAct, view, "GenerateCustomer", "");
        return view;
    }

    public void setProcessingMode() {
        cardPaymentAct.backImgView.setVisibility(View.INVISIBLE);
    }

    public void closeProcessingMode() {
        cardPaymentAct.backImgView.setVisibility(View.VISIBLE);
    }
}
