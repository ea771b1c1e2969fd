/*
 * Application class that BaseActivity obtains by casting getApplication().
 */
package com.solletro.efm.GUI;

import android.app.Application;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
