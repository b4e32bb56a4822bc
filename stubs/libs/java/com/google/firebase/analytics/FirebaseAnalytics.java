/*
 * Small stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics),
 * written from this app's calls to it; it is not the library and holds none of its code. It
 * sends nothing anywhere: it records in memory the screens and events it is given, so that a
 * test can read them back.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    /** One logged event: its name and a copy of its parameters (null when none were given). */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics sInstance;

    private final List<String> mScreens = new ArrayList<>();
    private final List<LoggedEvent> mEvents = new ArrayList<>();
    private String mCurrentScreenName;
    private String mCurrentScreenClass;

    private FirebaseAnalytics() {
    }

    /** The one instance of the process; the context is not kept (null is accepted). */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Records the screen now shown. A null screenClassOverride records the activity's class
     * name. A null screenName is recorded as the class name.
     */
    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        String screenClass = screenClassOverride;
        if (screenClass == null) {
            screenClass = activity != null ? activity.getClass().getSimpleName() : null;
        }
        mCurrentScreenClass = screenClass;
        mCurrentScreenName = screenName != null ? screenName : screenClass;
        mScreens.add(mCurrentScreenName);
    }

    /** Records an event with a copy of its parameters. */
    public synchronized void logEvent(String name, Bundle params) {
        mEvents.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
    }

    public synchronized String getCurrentScreenName() {
        return mCurrentScreenName;
    }

    public synchronized String getCurrentScreenClass() {
        return mCurrentScreenClass;
    }

    /** Every screen name recorded by setCurrentScreen, oldest first. */
    public synchronized List<String> getScreens() {
        return Collections.unmodifiableList(new ArrayList<>(mScreens));
    }

    /** Every event recorded by logEvent, oldest first. */
    public synchronized List<LoggedEvent> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(mEvents));
    }

    /** Forgets what was recorded (for tests). */
    public synchronized void clear() {
        mScreens.clear();
        mEvents.clear();
        mCurrentScreenName = null;
        mCurrentScreenClass = null;
    }
}
