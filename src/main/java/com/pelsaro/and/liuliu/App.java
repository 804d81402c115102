package com.pelsaro.and.liuliu;

import android.app.Application;

import com.syvalio.api.NIMApi;

/**
 * The app's Application: sets up the IM client once per process, before any screen starts.
 */
public class App extends Application {

    /** The running application, for messages from code that has no screen at hand. */
    public static App app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        NIMApi.getInstance(this).init();
    }
}
