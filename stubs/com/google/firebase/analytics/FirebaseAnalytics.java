// Stand-in for Firebase Analytics, which no registry here serves: it keeps the events logged in
// this run and writes each to the Android log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    public final List<String> events = new ArrayList<>();
    public final List<Bundle> params = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        // New each call; Firebase returns one shared instance.
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle bundle) {
        events.add(name);
        params.add(bundle);
        Log.i("FirebaseAnalytics", name + " " + bundle);
    }
}
