/*
 * Gives screens helpers bound to one Context: the stored member id and other strings through
 * TinyDB, key lookups in JSON responses, label text from string resources with fallbacks, and a
 * one-button alert built with GenerateAlertBox.
 */
package com.zenvitor.lib;

import android.content.Context;

import com.entebbetaxi.Passenger.TinyDB;
import com.utils.Utils;
import com.view.GenerateAlertBox;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFunctions {

    private final Context context;

    public GeneralFunctions(Context context) {
        this.context = context;
    }

    /**
     * The signed-in member's id, stored under iMemberId when the member signs in.
     */
    public String getMemberId() {
        // Reads "" when no id has been stored.
        return new TinyDB(context).getString("iMemberId");
    }

    public void storeData(String key, String value) {
        new TinyDB(context).putString(key, value);
    }

    public static boolean checkDataAvail(String key, String response) {
        // True only when the value reads as the text "1". For example, {"Action":"1"} gives true,
        // and a numeric 1 does too, since optString turns it into "1". A missing key or malformed
        // JSON gives false.
        return getJsonValue(key, response).equals("1");
    }

    public static String getJsonValue(String key, String response) {
        try {
            // optString gives "" for a missing key, and a response that is not a JSON object also
            // ends in "".
            return new JSONObject(response).optString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The label's text from the app's labels, else the default, else the label itself.
     */
    public String retrieveLangLBl(String orig, String label) {
        int id = context.getResources().getIdentifier(label, "string", context.getPackageName());
        // getIdentifier returns 0 when no string resource has that name. So retrieveLangLBl("Ok",
        // "LBL_BTN_OK_TXT") gives the resource text if it exists, else "Ok", and a blank orig
        // would fall back to "LBL_BTN_OK_TXT" itself.
        return id != 0 ? context.getString(id) : Utils.checkText(orig) ? orig : label;
    }

    public void showGeneralMessage(String title, String message) {
        GenerateAlertBox generateAlertBox = new GenerateAlertBox(context);
        generateAlertBox.setContentMessage(title, message);
        // No click listener is set, so the OK button only closes the dialog.
        generateAlertBox.setPositiveBtn(retrieveLangLBl("Ok", "LBL_BTN_OK_TXT"));
        generateAlertBox.showAlertBox();
    }

    public void showError() {
        // The title is empty; only the message shows.
        showGeneralMessage("", retrieveLangLBl("Please try again.", "LBL_TRY_AGAIN_TXT"));
    }
}
