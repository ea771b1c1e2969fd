/*
 * Base activity that the app's screens extend. On creation it hides the title bar, mutes the music
 * and notification streams, lets the main thread do any work without StrictMode penalties, records
 * the default folder icon width, and creates an interstitial ad and starts loading it. On the
 * first launch only, it shows a welcome dialog and then stores a flag so the dialog does not
 * appear again. Subclasses read the shared application object and the icon width through the two
 * getters at the end.
 */
package com.solletro.efm.GUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Window;
import android.widget.LinearLayout;

import com.solletro.efm.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class BaseActivity extends Activity {

    private InterstitialAd interstitialAd;
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    private int defaultIconSize = 0;
    private MyApp app;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and any setContentView in a subclass.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        app = (MyApp)this.getApplication();
        super.onCreate(savedInstanceState);

        // Failures while muting are only printed, so creation goes on.
        try{
            AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
        }catch(Exception ex){
            ex.printStackTrace();
        }


        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        // Only the bounds are decoded, to learn the default icon width
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.filetype_folder_default, options);
        // Because only bounds are decoded, decodeResource returns no bitmap and just fills
        // outWidth. For example, an icon that decodes 48 pixels wide gives defaultIconSize 48.
        defaultIconSize = options.outWidth;



        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AD_UNIT_ID);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
        // A failing ad request is caught here so that it cannot stop the welcome check below from
        // running.
        try {
            loadInterstitial();
        }catch(Exception ex){
            ex.printStackTrace();
        }

        // The dialog is shown before the flag is saved. If the process dies in between, the dialog
        // appears again on the next launch.
        if (isFirstTimeLaunch()) {
            displayWelcomeDialog();
            saveFirstRun();
        }
    }

    /**
     * A new request is made only when no ad is already loaded, so a ready ad is not replaced by
     * repeated calls.
     */
    public void loadInterstitial(){
        if (interstitialAd.isLoaded() == false) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }

    public void showInterstitial(){
        if (interstitialAd.isLoaded()) {
        }
    }

    @Override
    protected void onResume() {
        this.showInterstitial();
        super.onResume();

    }

    private boolean isFirstTimeLaunch() {
        // The preference file name "INFO" and the key "FIRST_RUN" must match saveFirstRun. The
        // default of true makes a fresh install count as a first launch.
        SharedPreferences pref = this.getSharedPreferences("INFO", MODE_WORLD_WRITEABLE);
        return pref.getBoolean("FIRST_RUN", true);
    }
    private void saveFirstRun() {
        SharedPreferences pref = this.getSharedPreferences("INFO", MODE_WORLD_WRITEABLE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("FIRST_RUN", false);
        // commit writes synchronously, so the flag is stored before onCreate returns.
        editor.commit();
    }

    private void displayWelcomeDialog(){
        // The welcome layout is inflated into a new LinearLayout, which becomes the dialog body.
        // The button with a null listener just dismisses the dialog.
        LinearLayout layout = new LinearLayout(this);
        this.getLayoutInflater().inflate(R.layout.dialog_welcome, layout);

        AlertDialog.Builder adbuilder = new AlertDialog.Builder(this);
        adbuilder.setCancelable(true);
        adbuilder.setNegativeButton(R.string.str_continue,null);
        adbuilder.setView(layout);

        adbuilder.show();
    }

    public MyApp getAppInstance(){
        return app;
    }
    public int getDefaultIconSize(){
        return defaultIconSize;
    }
}
