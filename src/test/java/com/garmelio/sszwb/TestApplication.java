package com.garmelio.sszwb;

import android.app.Application;

import com.facebook.soloader.SoLoader;

/** Test-only application: the JVM has no native library folder, so Fresco's SoLoader runs in test mode. */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Set at application start, before anything can load a native library through SoLoader.
        SoLoader.setInTestMode();
    }
}
