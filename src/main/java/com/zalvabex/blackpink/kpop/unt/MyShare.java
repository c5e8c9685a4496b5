/*
 * Reads the lock screen's settings from the private preferences file my_share; each getter gives
 * an empty string when nothing is saved under its key.
 */
package com.zalvabex.blackpink.kpop.unt;

import android.content.Context;
import android.content.SharedPreferences;

public class MyShare {
    private SharedPreferences sharedPreferences;

    public MyShare(Context context) {
        sharedPreferences = context.getSharedPreferences("my_share", Context.MODE_PRIVATE);
    }

    public String getBackground() {
        return sharedPreferences.getString("background", "");
    }

    /**
     * An empty passcode means that a swipe alone unlocks.
     */
    public String getPass() {
        return sharedPreferences.getString("pass", "");
    }
}
