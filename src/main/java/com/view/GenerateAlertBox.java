/*
 * Wraps AlertDialog.Builder so callers can set a title, message, cancelability and one positive
 * button, then show the dialog. A click on that button reaches the HandleAlertBtnClick listener,
 * if one is set, as id 1.
 */
package com.view;

import android.app.AlertDialog;
import android.content.Context;

public class GenerateAlertBox {

    public interface HandleAlertBtnClick {
        void handleBtnClick(int btn_id);
    }

    private final AlertDialog.Builder builder;
    /**
     * Read when the button is clicked, not when the button is set, so setBtnClickList may be
     * called before or after setPositiveBtn.
     */
    private HandleAlertBtnClick btnClickList;

    public GenerateAlertBox(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public void setContentMessage(String title, String message) {
        builder.setTitle(title).setMessage(message);
    }

    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    /**
     * The positive button: the click listener gets button id 1.
     */
    public void setPositiveBtn(String text) {
        builder.setPositiveButton(text, (dialog, which) -> {
            if (btnClickList != null) {
                btnClickList.handleBtnClick(1);
            }
        });
    }

    public void setBtnClickList(HandleAlertBtnClick btnClickList) {
        this.btnClickList = btnClickList;
    }

    public void showAlertBox() {
        // Each call builds and shows a new dialog from the same builder.
        builder.show();
    }
}
