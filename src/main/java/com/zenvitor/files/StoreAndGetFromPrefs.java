/*
 * Stores and reads queue state, meaning whether the user is queued and their position, through
 * TinyDB. The constructor must run before any getter, because it assigns the static tinyDb; each
 * new instance replaces the context and TinyDB shared by all instances.
 */
package com.zenvitor.files;

import android.content.Context;

import com.entebbetaxi.Passenger.TinyDB;

public class StoreAndGetFromPrefs {


    private static Context context;

    public static TinyDB tinyDb;

    private boolean ready = false;

    /**
     * For Store and Get from Tinydb( It is use as a Alternative for Preference)
     */

    public StoreAndGetFromPrefs(Context ctx) {

        this.context = ctx;

        this.tinyDb = new TinyDB(context);

    }

    public boolean isInQueue() {
        return tinyDb.getBoolean("IsInQueue");
    }

    public void setInQueue(boolean isInQueue) {
        tinyDb.putBoolean("IsInQueue", isInQueue);
    }

    public String getPositionInQueue() {
        // An empty stored position is shown as "--"; the key is read twice.
        return tinyDb.getString("PositionInQueue").equals("") ? "--" : tinyDb.getString("PositionInQueue");
    }

    public void setPositionInQueue(String position) {
        tinyDb.putString("PositionInQueue", position);
    }
}
