/*
 * Small stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics),
 * written from this app's calls to it; it is not the library and holds none of its code. It
 * sends nothing anywhere: it records in memory the screens it is given.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private final List<String> mScreens = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    /** The one instance of the process; the context is not kept (null is accepted). */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /** Records the screen now shown: its name, or the activity's class name when none is given. */
    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        String screenClass = screenClassOverride != null ? screenClassOverride
                : activity != null ? activity.getClass().getSimpleName() : null;
        mScreens.add(screenName != null ? screenName : screenClass);
    }
}
