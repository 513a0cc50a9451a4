/*
 * Forwards the application's attach, create, low-memory and terminate callbacks to one
 * MainApplicationWrapper, each after the platform's own handling.
 */
package com.misarel.happyfish;

import android.app.Application;
import android.content.Context;

import com.misarel.happyfish.jira.MainApplicationWrapper;

/**
 * The manifest's application: hands each lifecycle call to MainApplicationWrapper.
 */
public class MainApplication extends Application {
    /**
     * Built with this application during field initialisation, before attachBaseContext, so the
     * wrapper exists for every callback.
     */
    private final MainApplicationWrapper wrapper = new MainApplicationWrapper(this);

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The base context is attached to the application first, so the wrapper can already use
        // it.
        wrapper.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        wrapper.onCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        wrapper.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        wrapper.onTerminate();
    }
}
