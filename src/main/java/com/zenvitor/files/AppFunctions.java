/*
 * Static helpers for the installed app's version name and for cutting text after a separator.
 */
package com.zenvitor.files;

import android.content.pm.PackageManager;

public class AppFunctions {

    /**
     * Needs MyApp.onCreate to have run; before that, getInstance() is null and this call throws.
     */
    public static String getAppVersion() {
        MyApp app = MyApp.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String substringAfterLast(String text, String separator) {
        int index = text.lastIndexOf(separator);
        // For "a/b/c" and "/", lastIndexOf gives 3, so the result is "c". With no separator
        // present, the result is "" rather than the whole text.
        return index < 0 ? "" : text.substring(index + separator.length());
    }
}
