/*
 * Hosts AddCardFragment as its whole content and holds what the payment flow hands back: the back
 * view and, once changeUserProfileJson is called, the member's profile JSON, which the tests read.
 */
package com.entebbetaxi.Passenger;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class CardPaymentActivity extends Activity {

    public View backImgView;
    public AddCardFragment addCardFrag;
    public String userProfileJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addCardFrag = new AddCardFragment();
        // commitNow attaches the fragment at once, so its view and backImgView exist when onCreate
        // returns.
        getFragmentManager().beginTransaction().add(android.R.id.content, addCardFrag).commitNow();
    }

    public void changeUserProfileJson(String userProfileJson) {
        this.userProfileJson = userProfileJson;
    }
}
