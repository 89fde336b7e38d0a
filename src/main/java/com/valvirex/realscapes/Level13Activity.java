/*
 * Runs one level screen: a pass or fail button starts a timed animation sequence, changes the
 * shared coin, life and level counters, and then either shows an interstitial ad or leaves the
 * screen. The counters live in static fields on variables and are reloaded from an encrypted
 * preference store before most changes and written back after them, so the ad callbacks, timers
 * and lifecycle methods all read the same saved values. Two countdowns (coin and life refill) keep
 * their remaining time and end time in a second encrypted store across stops and resumes. On every
 * tenth level onStart preloads ads, and the end of a sequence tries the networks in a fixed order
 * before navigating.
 */
package com.valvirex.realscapes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the Facebook InterstitialAdListener so the Facebook interstitial reports to this
 * activity, whose onInterstitialDismissed routes to the next screen the same way the other
 * networks' close callbacks do.
 */
public class Level13Activity extends AppCompatActivity implements InterstitialAdListener {

    public static final String PREFS_NAME_TIME = "timepref";

    /**
     * AdMob interstitial; it is built in onCreate but only loaded in onStart on levels where
     * levelnumber is a multiple of ten, so isLoaded() is false on other levels.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Holds this activity as a Context for code inside anonymous CountDownTimer subclasses, where
     * "this" names the timer rather than the activity.
     */
    private final Context app;

    /**
     * Facebook interstitial, created by initFBIntAd only on tenth levels and destroyed and cleared
     * in onDestroy.
     */
    private InterstitialAd fbIntAd;

    private TextView mTextViewCountDown;
    private CountDownTimer mCountDownTimer;

    private TextView mTextViewCountDownLife;
    private CountDownTimer mCountDownTimerLife;

    /**
     * True while the matching countdown is live; onPause cancels the timers without clearing
     * these, so onStop saves true and onResume restarts from the saved end time.
     */
    private boolean mTimerRunning;
    private boolean mTimerRunningLife;

    /**
     * Milliseconds left on the coin countdown; onTick keeps it current and onStop saves it.
     */
    private long mTimeLeftInMillis;
    /**
     * 3599000 ms is 3599 s, that is 59 minutes 59 seconds, shown as "59:59" after a reset.
     */
    private static final long START_TIME_IN_MILLIS = 3599000;

    private long mTimeLeftInMillisLife;
    private static final long START_TIME_IN_MILLIS_LIFE = 3599000;

    /**
     * Wall-clock time in ms at which the countdown ends, set as now plus the time left; onResume
     * subtracts the current time from it to find how much of the wait passed while the screen was
     * away.
     */
    private long mEndTime;
    private long mEndTimeLife;



    /**
     * Shared level bookkeeping; a pass records this class as done in it, and it decides whether
     * any unplayed level remains.
     */
    final LevelManager levelManager;
    AnimationDrawable girlidleAnimation,enemyidleAnimation,ghostAnimation,donutAnimation,
            enemyattackAnimation,enemydeathAnimation,girldieAnimation,girlcelebrateAnimation;
    ImageView girlidleImage,enemyImage,ghostImage,donutImage,failimage,arrowImage;
    TextView coinbarText,lifesbarText;
    Button passButton,failButton;

    private final String APP_ID = "YOUR_ADCOLONY_APP_ID";

    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    /**
     * Filled AdColony interstitial, null until the first request is filled; onResume requests a
     * new one while it is null or expired.
     */
    private AdColonyInterstitial ad;
    private AdColonyInterstitialListener listener;

    private String unityGameID = "YOUR_UNITY_GAME_ID";
    /**
     * Passed to UnityAds.initialize as its test-mode flag.
     */
    private Boolean testMode = false;

    private String placementId = "video";
    private UnityAdsListener unityAdsListener;
    // The pass and fail sequences' timers, cancelled with the screen in onDestroy.
    private final List<CountDownTimer> sequenceTimers = new ArrayList<>();
    // Set by the first onStart, so a return to the screen counts no new level.
    private boolean levelCounted;

    /**
     * Sets app and levelManager once, before any lifecycle method runs, so both fields can be
     * final.
     */
    public Level13Activity() {
        app = this;
        levelManager = LevelManager.getInstance(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_level13);
        // Configures AdColony to keep the screen on while its ads play, with the app and zone ids
        // that the later interstitial requests reuse.
        AdColonyAppOptions appOptions = new AdColonyAppOptions().setKeepScreenOn(true);
        AdColony.configure(this, appOptions, APP_ID, ZONE_ID);
        // AdColony callbacks: a fill is stored in ad, an expiring ad triggers a new request, and
        // closing the ad moves on like the other networks.
        listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                ad = adColonyInterstitial;
                Log.d("Adcolony","onRequestFilled");
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                Log.d("Adcolony","onRequestNotFilled");
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                Log.d("Adcolony","onOpened");
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                // Requests a replacement with this same listener, so its fill overwrites the
                // expiring ad in the field.
                AdColony.requestInterstitial(ZONE_ID, this);
                Log.d("Adcolony","onExpiring");
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                Log.d("Adcolony","adClosed");
                try {
                    getencrypted();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    saveencrypted();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // levelstatus 1 (a pass) opens PassedActivity and closes this screen; 2 (a fail)
                // only closes it; any other value leaves the screen open.
                if (variables.levelstatus == 1) {
                    Intent intent = new Intent(Level13Activity.this, PassedActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (variables.levelstatus == 2) {
                    finish();
                }
            }

        };
        // The listener object is kept in a field so the same instance can be removed later.
        unityAdsListener = new UnityAdsListener();
        UnityAds.addListener(unityAdsListener);
        UnityAds.initialize(this, unityGameID, testMode);
        AudienceNetworkAds.initialize(this);
        // Runs the helper below, which starts a second initialization only while Audience Network
        // still reports itself uninitialized.
        AudienceNetworkInitializeHelper.initialize(this);
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The ad is created here but requested in onStart, which runs after onCreate and again on
        // each return to the screen.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        // Routes Chartboost callbacks to the delegate field, which is already built because field
        // initializers run before any method.
        Chartboost.setDelegate(delegate);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            // Same round trip and routing as the AdColony close callback: reload, save, then go to
            // PassedActivity on a pass or just finish on a fail.
            @Override
            public void onAdClosed() {
                try {
                    getencrypted();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    saveencrypted();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (variables.levelstatus == 1) {
                    Intent intent = new Intent(Level13Activity.this, PassedActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (variables.levelstatus == 2) {
                    finish();
                }

            }
        });
        // The view lookups require that activity_level13 has been set as the content view just
        // above.
        passButton = findViewById(R.id.passButton);
        failButton = findViewById(R.id.failButton);
        mTextViewCountDown = findViewById(R.id.text_view_countdown);
        mTextViewCountDownLife = findViewById(R.id.text_view_countdownlife);
        coinbarText = findViewById(R.id.coinbarText);
        lifesbarText = findViewById(R.id.lifesbarText);
        failimage = findViewById(R.id.failimage);
        girlidleImage = findViewById(R.id.girlidleImage);
        // The idle drawables are animation lists; each is cast to AnimationDrawable and started so
        // the two characters move from the start.
        girlidleImage.setImageResource(R.drawable.girl_idleanimation);
        girlidleAnimation = (AnimationDrawable) girlidleImage.getDrawable();
        girlidleAnimation.start();
        enemyImage = findViewById(R.id.enemyImage);
        enemyImage.setImageResource(R.drawable.skeletonidle_animation);
        enemyidleAnimation = (AnimationDrawable) enemyImage.getDrawable();
        enemyidleAnimation.start();
        arrowImage = findViewById(R.id.arrowImage);
        ghostImage = findViewById(R.id.ghostImage);
        // Ghost and donut animations are fetched now but only made visible and started by a pass
        // or a fail.
        ghostImage.setImageResource(R.drawable.ghost_animation);
        ghostAnimation = (AnimationDrawable) ghostImage.getDrawable();
        donutImage = findViewById(R.id.donutImage);
        donutImage.setImageResource(R.drawable.donut_animation);
        donutAnimation = (AnimationDrawable) donutImage.getDrawable();
        // Loads the saved counters again right before textupgrade so the coin and life bars show
        // the stored values.
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        textupgrade();

    }
    /**
     * Builds and loads a Facebook interstitial whose callbacks go to this activity; a later show
     * only happens once isAdLoaded() is true and the ad is not invalidated.
     */
    private void initFBIntAd() {
        fbIntAd = new InterstitialAd(this, "YOUR_FB_PLACEMENT_ID");
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fbIntAd.buildLoadAdConfig()
                .withAdListener(this)
                .build();
        fbIntAd.loadAd(loadAdConfig);
    }
    /**
     * Chartboost delegate: it allows every request and display, logs the others, and only the
     * close callback changes state or screens.
     */
    public ChartboostDelegate delegate = new ChartboostDelegate()
    {
        @Override
        public boolean shouldRequestInterstitial(String location)
        {
            Log.i("Chartboost", "Should request interstitial at ");
            return true;
        }

        @Override
        public boolean shouldDisplayInterstitial(String location)
        {
            Log.i("Chartboost", "Should display interstitial at ");
            return true;
        }

        @Override
        public void didCacheInterstitial(String location)
        {
            Log.i("Chartboost", "Interstitial cached at ");
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
        {
            Log.i("Chartboost", "Interstitial failed to load at ");
        }

        @Override
        public void willDisplayInterstitial(String location)
        {
            Log.i("Chartboost", "Will display interstitial at ");
        }

        @Override
        public void didDismissInterstitial(String location)
        {
            Log.i("Chartboost", "Interstitial dismissed at ");
        }

        @Override
        public void didCloseInterstitial(String location)
        {
            Log.i("Chartboost", "Interstitial closed at ");
            try {
                getencrypted();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                saveencrypted();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (variables.levelstatus == 1) {
                Intent intent = new Intent(Level13Activity.this, PassedActivity.class);
                startActivity(intent);
                finish();
            }
            if (variables.levelstatus == 2) {
                finish();
            }
        }

        @Override
        public void didClickInterstitial(String location)
        {
            Log.i("Chartboost", "Interstitial clicked at  ");
        }

        @Override
        public void didDisplayInterstitial(String location)
        {
            Log.i("Chartboost", "Interstitial displayed at ");
        }

        @Override
        public void didFailToRecordClick(String location, CBError.CBClickError error)
        {
            Log.i("Chartboost", "Failed to record click ");
        }

        @Override
        public void didInitialize() {
            Log.i("Chartboost", "Chartboost SDK is initialized and ready ");
        }

    };
    /**
     * Pass button handler: marks the level passed, pays 50 coins, plays the ghost attack and
     * skeleton death, and 2.5 s after the tap either shows an ad or opens PassedActivity.
     */
    public void level13pass(View view) throws GeneralSecurityException, IOException {
        try {
            // Reloads first, so the +50 below is added to the stored coin count rather than to a
            // stale in-memory one.
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Records this level as passed in LevelManager before getRandomLevel is asked whether any
        // level is left.
        levelManager.saveLevelState(Level13Activity.class, true);
        // levelstatus 1 is what the ad close callbacks read to send the player to PassedActivity.
        variables.levelstatus = 1;
        variables.coin += 50;
        try {
            // Saves right away so a callback that reloads the store later sees the new coin total
            // and status.
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        textupgrade();
        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both buttons are hidden so the sequence can only be started once per screen.
        failButton.setVisibility(View.INVISIBLE);
        passButton.setVisibility(View.INVISIBLE);
        // A null result means no level is left to pick; the only difference from the else branch
        // is this toast.
        if (levelManager.getRandomLevel() == null) {
            // Completed all levels
            Toast.makeText(this, "Completed all levels", Toast.LENGTH_LONG).show();
            ghostImage.setVisibility(View.VISIBLE);
            ghostAnimation.start();
            // The timer is a one-shot delay: its ticks are empty, and after 500 ms onFinish swaps
            // the enemy to its death animation and the girl to her celebration.
            sequenceTimers.add(new CountDownTimer(500, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    // Each idle animation is stopped before setImageResource replaces its
                    // drawable, and the new drawable is read back and cast so it can be started.
                    enemyImage.clearAnimation();
                    enemyidleAnimation.stop();
                    enemyImage.setImageResource(R.drawable.skeletondeath_animation);
                    enemydeathAnimation = (AnimationDrawable) enemyImage.getDrawable();
                    enemydeathAnimation.start();
                    girlidleImage.clearAnimation();
                    girlidleAnimation.stop();
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();
                    // A second delay of 2000 ms, chained from the first, so the ad or navigation
                    // decision comes 2.5 s after the tap.
                    sequenceTimers.add(new CountDownTimer(2000, 1000) {

                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            // Only on every tenth level, e.g. levelnumber 20 gives 20 % 10 == 0,
                            // are ads tried: AdMob first, then Facebook, then Chartboost, then
                            // AdMob's absent case falls through to AdColony, and PassedActivity
                            // opens directly only when none is ready. Level 13 gives 3 and goes
                            // straight to PassedActivity.
                            if (variables.levelnumber % 10 == 0) {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                } else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
                                    fbIntAd.show();
                                } else if (Chartboost.hasInterstitial("Level Complete")) {
                                    // The counters are saved before the Chartboost ad so its close
                                    // callback, which reloads them, sees the current values.
                                    try {
                                        saveencrypted();
                                    } catch (GeneralSecurityException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    Chartboost.showInterstitial("Level Complete");
                                } else if (ad != null && !ad.isExpired()) {
                                    ad.show();
                                } else {
                                    // Uses app, because inside this timer "this" is the
                                    // CountDownTimer, not a Context.
                                    Intent intent = new Intent(app, PassedActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Intent intent = new Intent(app, PassedActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }.start());
                }
            }.start());
        } else {
            // Same sequence and ad choice as the branch above, without the completion toast.
            ghostImage.setVisibility(View.VISIBLE);
            ghostAnimation.start();
            sequenceTimers.add(new CountDownTimer(500, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    enemyImage.clearAnimation();
                    enemyidleAnimation.stop();
                    enemyImage.setImageResource(R.drawable.skeletondeath_animation);
                    enemydeathAnimation = (AnimationDrawable) enemyImage.getDrawable();
                    enemydeathAnimation.start();
                    girlidleImage.clearAnimation();
                    girlidleAnimation.stop();
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();
                    sequenceTimers.add(new CountDownTimer(2000, 1000) {

                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            if (variables.levelnumber % 10 == 0) {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                } else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
                                    fbIntAd.show();
                                } else if (Chartboost.hasInterstitial("Level Complete")) {
                                    try {
                                        saveencrypted();
                                    } catch (GeneralSecurityException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    Chartboost.showInterstitial("Level Complete");
                                } else if (ad != null && !ad.isExpired()) {
                                    ad.show();
                                } else {
                                    Intent intent = new Intent(app, PassedActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Intent intent = new Intent(app, PassedActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }.start());
                }
            }.start());
        }
    }

    /**
     * Fail button handler: sets the fail status, takes one life and 50 coins, plays the donut,
     * skeleton shot, arrow and death animations, and about 6.5 s after the tap either shows an ad
     * or closes the screen.
     */
    public void level13fail(View view) throws GeneralSecurityException, IOException {

        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // levelstatus 2 makes the ad close callbacks only finish this screen, with no
        // PassedActivity.
        variables.levelstatus = 2;
        // Both counters change by a fixed amount and are saved at once; unlike a pass,
        // LevelManager is not told anything.
        variables.life -= 1;
        variables.coin -= 50;
        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        textupgrade();
        failButton.setVisibility(View.INVISIBLE);
        passButton.setVisibility(View.INVISIBLE);
        donutImage.setVisibility(View.VISIBLE);
        donutAnimation.start();

        // After 1500 ms the donut is hidden and the enemy switches to its shooting animation; the
        // three timers started inside run from that moment in parallel.
        sequenceTimers.add(new CountDownTimer(1500, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                donutAnimation.stop();
                donutImage.clearAnimation();
                donutImage.setVisibility(View.INVISIBLE);
                girlidleAnimation.stop();
                enemyImage.setImageResource(R.drawable.skeletonshoot_animation);
                enemyattackAnimation = (AnimationDrawable) enemyImage.getDrawable();
                enemyattackAnimation.start();
                // 100 ms after the shot starts the arrow appears and begins flying.
                sequenceTimers.add(new CountDownTimer(100, 1000) {

                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        arrowImage.setVisibility(View.VISIBLE);
                        // Moves the arrow from its place to 1.2 parent widths to the left over
                        // 1000 ms; setFillAfter keeps it at the end position instead of snapping
                        // back.
                        TranslateAnimation animation = new TranslateAnimation(
                                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
                                -1.2F,
                                Animation.RELATIVE_TO_PARENT,
                                0,
                                Animation.RELATIVE_TO_PARENT,
                                0);
                        animation.setDuration(1000);
                        animation.setFillAfter(true);
                        arrowImage.startAnimation(animation);
                    }
                }.start());
                // Started together with the 100 ms timer, this one fires 100 ms after the arrow
                // appears: it hides the arrow and switches the girl to her death animation.
                sequenceTimers.add(new CountDownTimer(200, 1000) {

                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        arrowImage.setVisibility(View.INVISIBLE);
                        girlidleImage.clearAnimation();
                        girlidleAnimation.stop();
                        girlidleImage.setImageResource(R.drawable.girl_dieanimation);
                        girldieAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                        girldieAnimation.start();
                    }
                }.start());

                // After 3000 ms (4.5 s after the tap) the fail image is shown, then 2000 ms more
                // pass before the ad decision.
                sequenceTimers.add(new CountDownTimer(3000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        failimage.setVisibility(View.VISIBLE);
                        sequenceTimers.add(new CountDownTimer(2000, 1000) {

                            public void onTick(long millisUntilFinished) {

                            }

                            public void onFinish() {
                                // Same ad order as a pass on every tenth level; with no ad ready,
                                // or on other levels, the screen just finishes and returns to
                                // whatever started it.
                                if (variables.levelnumber % 10 == 0) {
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                    } else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
                                        fbIntAd.show();
                                    } else if (Chartboost.hasInterstitial("Level Complete")) {
                                        try {
                                            saveencrypted();
                                        } catch (GeneralSecurityException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        Chartboost.showInterstitial("Level Complete");
                                    }
                                    else if (ad != null && !ad.isExpired()) {
                                        ad.show();
                                    }
                                    else {
                                        finish();
                                    }
                                }
                                else{
                                    finish();
                                }
                            }
                        }.start());
                    }
                }.start());
            }
        }.start());
    }

    /**
     * Starts the coin countdown from mTimeLeftInMillis and records its wall-clock end; in this
     * class it is only called from onResume when the saved state says the countdown was running.
     */
    private void startTimer() {
        mEndTime = System.currentTimeMillis() + mTimeLeftInMillis;

        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each second the remaining time is stored and shown, so onStop always has a
                // current value to save.
                mTimeLeftInMillis = millisUntilFinished;
                mTimerRunning = true;
                mTextViewCountDown.setVisibility(View.VISIBLE);
                updateCountDownText();
            }

            @Override
            public void onFinish() {
                // Reloads before adding the reward so the 50 coins go onto the stored total, then
                // saves it after the bar is updated.
                try {
                    getencrypted();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mTimerRunning = false;
                variables.coin += 50;
                coinbarText.setText(variables.coin + "");
                // Puts the time back to 59:59 for display; no new timer starts here.
                resetTimer();
                mTextViewCountDown.setVisibility(View.INVISIBLE);
                try {
                    saveencrypted();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }.start();

        // Set right after start so the flag is true even before the first tick arrives.
        mTimerRunning = true;
    }

    /**
     * Life countdown, built the same way as startTimer: when it ends one life is added and saved,
     * and the time resets to 59:59.
     */
    private void startTimerLife() {
        mEndTimeLife = System.currentTimeMillis() + mTimeLeftInMillisLife;

        mCountDownTimerLife = new CountDownTimer(mTimeLeftInMillisLife, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeLeftInMillisLife = millisUntilFinished;
                mTimerRunningLife = true;
                mTextViewCountDownLife.setVisibility(View.VISIBLE);
                updateCountDownTextLife();
            }

            @Override
            public void onFinish() {
                try {
                    getencrypted();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mTimerRunningLife = false;
                variables.life += 1;
                lifesbarText.setText(variables.life + "");
                resetTimerLife();
                mTextViewCountDownLife.setVisibility(View.INVISIBLE);
                try {
                    saveencrypted();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        mTimerRunningLife = true;
    }

    private void pauseTimer() {
        mCountDownTimer.cancel();
        mTimerRunning = false;
    }

    /**
     * Resets only the stored time and its text; the running flag and the timer itself are left as
     * they are.
     */
    private void resetTimer() {
        mTimeLeftInMillis = START_TIME_IN_MILLIS;
        updateCountDownText();
    }

    private void resetTimerLife() {
        mTimeLeftInMillisLife = START_TIME_IN_MILLIS_LIFE;
        updateCountDownTextLife();
    }

    /**
     * levelnumber goes up on the first onStart only: a return from the background plays no new
     * level. Any ad loading and the later show decision both depend on this value.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Reads the counters so the increment below works on the stored level number.
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!levelCounted) {
            levelCounted = true;
            variables.levelnumber += 1;
        }
        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Ads are only preloaded on levels whose number is a multiple of ten, the same test the
        // end of each sequence uses before trying to show one.
        if (variables.levelnumber % 10 == 0) {
            Chartboost.cacheInterstitial("Level Complete");
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest adRequest = builder.build();
            mInterstitialAd.loadAd(adRequest);
            initFBIntAd();
        }
        textupgrade();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            getEncryptedSharedPreferencesTime()
                    .edit()
                    .putLong("millisLeft", mTimeLeftInMillis)
                    .putBoolean("timerRunning", mTimerRunning)
                    .putLong("endTime", mEndTime)
                    .putLong("millisLeftlife", mTimeLeftInMillisLife)
                    .putBoolean("timerRunninglife", mTimerRunningLife)
                    .putLong("endTimelife", mEndTimeLife)
                    .apply();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The null checks are needed because the timers are only created once onResume has found a
        // running countdown.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mCountDownTimerLife != null) {
            mCountDownTimerLife.cancel();
        }
        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the time left into whole minutes and seconds, e.g. 3599000 ms is 3599 s, giving 59
     * minutes and 59 seconds, shown as "59:59"; leftover milliseconds are dropped.
     */
    private void updateCountDownText() {
        int minutes = (int) (mTimeLeftInMillis / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillis / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(),
                "%02d:%02d", minutes, seconds);

        mTextViewCountDown.setText(timeLeftFormatted);
    }

    /**
     * Same formatting as updateCountDownText, for the life countdown.
     */
    private void updateCountDownTextLife() {
        int minutes = (int) (mTimeLeftInMillisLife / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillisLife / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(),
                "%02d:%02d", minutes, seconds);

        mTextViewCountDownLife.setText(timeLeftFormatted);
    }

    /**
     * Timers are cancelled only when their flags say they are running, which also keeps cancel()
     * off a timer field that was never set.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mTimerRunning) {
            mCountDownTimer.cancel();
        }
        if (mTimerRunningLife) {
            mCountDownTimerLife.cancel();
        }
        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        // Restores both countdowns from the "images" store: the saved time left is shown first,
        // then a running countdown is recomputed from its wall-clock end time.
        super.onResume();
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        textupgrade();
        try {
            // With nothing saved yet the countdown shows the full 59:59 and is not running.
            mTimeLeftInMillis = getEncryptedSharedPreferencesTime().getLong("millisLeft", START_TIME_IN_MILLIS);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mTimerRunning = getEncryptedSharedPreferencesTime().getBoolean("timerRunning", false);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        updateCountDownText();
        if (mTimerRunning) {
            try {
                mEndTime = getEncryptedSharedPreferencesTime().getLong("endTime", 0);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Time still left is end time minus now, e.g. an end 120000 ms away restarts the timer
            // with 2:00 on it.
            mTimeLeftInMillis = mEndTime - System.currentTimeMillis();
            // A negative result means the wait ended while the screen was away, so the 50-coin
            // reward is granted here once and the timer is reset instead of restarted; exactly
            // zero goes to the restart branch.
            if (mTimeLeftInMillis < 0) {
                mTimeLeftInMillis = 0;
                mTimerRunning = false;
                updateCountDownText();
                variables.coin += 50;
                resetTimer();
                mTextViewCountDown.setVisibility(View.INVISIBLE);
            } else {
                mTextViewCountDown.setVisibility(View.VISIBLE);
                startTimer();
                updateCountDownText();
            }
        }

        try {
            mTimeLeftInMillisLife = getEncryptedSharedPreferencesTime().getLong("millisLeftlife", START_TIME_IN_MILLIS_LIFE);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            mTimerRunningLife = getEncryptedSharedPreferencesTime().getBoolean("timerRunninglife", false);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        updateCountDownTextLife();
        if (mTimerRunningLife) {
            try {
                mEndTimeLife = getEncryptedSharedPreferencesTime().getLong("endTimelife", 0);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mTimeLeftInMillisLife = mEndTimeLife - System.currentTimeMillis();
            // Same catch-up for the life countdown: an elapsed wait adds one life, otherwise the
            // timer restarts with what is left.
            if (mTimeLeftInMillisLife < 0) {
                mTimeLeftInMillisLife = 0;
                mTimerRunningLife = false;
                updateCountDownTextLife();
                variables.life += 1;
                resetTimerLife();
                mTextViewCountDownLife.setVisibility(View.INVISIBLE);
            } else {
                mTextViewCountDownLife.setVisibility(View.VISIBLE);
                startTimerLife();
                updateCountDownTextLife();
            }
        }
        // A reward granted above is saved at once, so the reload in a pass or fail before the
        // next pause keeps it.
        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        textupgrade();
        // Requests an AdColony interstitial only while none is held or the held one has expired,
        // so a valid fill is kept across resumes.
        if(ad == null || ad.isExpired())
            AdColony.requestInterstitial(ZONE_ID, listener);
    }

    @Override
    protected void onRestart() {
        // Refreshes the coin and life bars from the store when the screen comes back after being
        // stopped.
        super.onRestart();
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        textupgrade();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sequences and the Unity listener end with the screen, so nothing navigates from it
        // once it has been left.
        for (CountDownTimer timer : sequenceTimers) {
            timer.cancel();
        }
        UnityAds.removeListener(unityAdsListener);
        if (fbIntAd != null) {
            fbIntAd.destroy();
            fbIntAd = null;
        }
        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the current in-memory coin and life counts to the two bars; callers load the store
     * first when they need the saved values.
     */
    private void textupgrade(){
        coinbarText.setText(variables.coin + "");
        lifesbarText.setText(variables.life + "");
    }

    @Override
    public void onBackPressed() {
        if (Chartboost.onBackPressed())
            return;
        else
            super.onBackPressed();
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    /**
     * Unity Ads callbacks; only the finish callback acts, routing on levelstatus the same way the
     * other networks' close callbacks do.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String s) {

        }

        @Override
        public void onUnityAdsStart(String s) {

        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            try {
                getencrypted();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                saveencrypted();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Removes itself before routing, so a later Unity ad does not drive this screen again.
            UnityAds.removeListener(this);
            if (variables.levelstatus == 1) {
                Intent intent = new Intent(Level13Activity.this, PassedActivity.class);
                startActivity(intent);
                finish();
            }
            if (variables.levelstatus == 2) {
                finish();
            }

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        }
    }

    /**
     * Opens the "images" encrypted store that holds the countdown state; keys are encrypted with
     * AES-256-SIV, which gives the same ciphertext for the same key so lookups work, and values
     * with AES-256-GCM under a master key that is created on first use.
     */
    public SharedPreferences getEncryptedSharedPreferencesTime() throws GeneralSecurityException, IOException {
        String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
        return EncryptedSharedPreferences.create(
                "images",
                masterKeyAlias,
                this,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    /**
     * Same setup as getEncryptedSharedPreferencesTime but for the "animations" store, which holds
     * coin, life, level number and level status.
     */
    public SharedPreferences getEncryptedSharedPreferences() throws GeneralSecurityException, IOException {
        String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
        return EncryptedSharedPreferences.create(
                "animations",
                masterKeyAlias,
                this,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    /**
     * Writes all four shared counters in one edit; apply() commits to memory at once and writes to
     * disk in the background.
     */
    private void saveencrypted() throws GeneralSecurityException, IOException {
        getEncryptedSharedPreferences()
                .edit()
                .putInt("coin", variables.coin)
                .putInt("life", variables.life)
                .putInt("levelnumber", variables.levelnumber)
                .putInt("levelstatus",variables.levelstatus)
                .apply();
    }

    /**
     * Loads all four counters, opening the store once per key; with nothing saved the defaults are
     * 100 coins, 5 lives, level 1 and status 0, and status 0 makes the close callbacks neither
     * navigate nor finish.
     */
    private void getencrypted() throws GeneralSecurityException, IOException {
        variables.coin = getEncryptedSharedPreferences().getInt("coin",100);
        variables.life = getEncryptedSharedPreferences().getInt("life",5);
        variables.levelnumber = getEncryptedSharedPreferences().getInt("levelnumber",1);
        variables.levelstatus = getEncryptedSharedPreferences().getInt("levelstatus",0);
    }
    @Override
    public void onInterstitialDismissed(Ad ad) {
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (variables.levelstatus == 1) {
            Intent intent = new Intent(app, PassedActivity.class);
            startActivity(intent);
            finish();
        }
        if (variables.levelstatus == 2) {
            finish();
        }

    }
    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }
    @Override
    public void onAdClicked(Ad ad) {

    }
    /**
     * Starts Audience Network with an init listener when it is not yet initialized; the listener
     * passed is HealthStoreActivity's helper of the same name, while this class's onInitialized
     * only logs the result message.
     */
    public static class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {
        static void initialize(Context context) {
            if (!AudienceNetworkAds.isInitialized(context)) {
                AudienceNetworkAds.buildInitSettings(context)
                        .withInitListener(new HealthStoreActivity.AudienceNetworkInitializeHelper())
                        .initialize();
            }
        }
        @Override
        public void onInitialized(AudienceNetworkAds.InitResult result) {
            Log.d("FBAudienceNetwork", result.getMessage());
        }
    }
}
