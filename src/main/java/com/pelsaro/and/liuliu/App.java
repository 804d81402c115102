package com.pelsaro.and.liuliu;

import android.app.Application;

import com.syvalio.api.NIMApi;

/**
 * The app's Application: sets up the IM client once per process, before any screen starts.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        NIMApi.getInstance(this).init();
    }
}
