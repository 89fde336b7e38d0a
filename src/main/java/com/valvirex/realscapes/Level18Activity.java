/*
 * Runs one level screen: the pass and fail buttons change the stored coins, lives and level
 * status, play a timed chain of frame animations, then leave the screen, first trying one
 * interstitial from several ad libraries in a fixed order when levelnumber is a multiple of 10.
 * Shared values live in static fields of variables; getencrypted reloads them from an encrypted
 * preference file and saveencrypted writes them back around nearly every change. Each ad's close
 * callback reads levelstatus to choose between opening PassedActivity and only finishing. Two
 * countdowns grant coins and lives, and their end times are stored in a second encrypted file so
 * they survive pauses.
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
 * Implements InterstitialAdListener so initFBIntAd can pass this activity as the Audience Network
 * listener, which makes onInterstitialDismissed take part in the level-end routing.
 */
public class Level18Activity extends AppCompatActivity implements InterstitialAdListener {
    /**
     * Assigned only in initFBIntAd, which onStart calls when levelnumber is a multiple of 10; the
     * level-end sequences read it only under that same test, and onDestroy releases it.
     */
    private InterstitialAd fbIntAd;
    /**
     * Obtained with this activity while the object is constructed, before onCreate runs;
     * level18pass uses it to record the pass and to learn whether any level is left.
     */
    final LevelManager levelManager = LevelManager.getInstance(this);
    private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    /**
     * Created in onCreate and requested in onStart on tenth levels; it is the first source tried
     * at the end of a level.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Null until a request fills; onRequestFilled sets it, the level end shows it only when it is
     * non-null and not expired, and onResume requests again in either of those cases.
     */
    private AdColonyInterstitial ad;
    /**
     * Built in onCreate, so it exists before onResume passes it to requestInterstitial.
     */
    private AdColonyInterstitialListener listener;
    private UnityAdsListener unityAdsListener;
    // The pass and fail sequences' timers, cancelled with the screen in onDestroy.
    private final List<CountDownTimer> sequenceTimers = new ArrayList<>();
    // Set by the first onStart, so a return to the screen counts no new level.
    private boolean levelCounted;
    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private Boolean testMode = false;
    private String placementId = "video";
    private final Context app = this;
    /**
     * Registered through Chartboost.setDelegate in onCreate. Both should callbacks return true, so
     * requests and displays at any location are allowed. Only didCloseInterstitial acts; the
     * others just log.
     */
    public ChartboostDelegate delegate = new ChartboostDelegate() {
        @Override
        public boolean shouldRequestInterstitial(String location) {
            Log.i("Chartboost", "Should request interstitial at ");
            return true;
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            Log.i("Chartboost", "Should display interstitial at ");
            return true;
        }

        @Override
        public void didCacheInterstitial(String location) {
            Log.i("Chartboost", "Interstitial cached at ");
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Log.i("Chartboost", "Interstitial failed to load at ");
        }

        @Override
        public void willDisplayInterstitial(String location) {
            Log.i("Chartboost", "Will display interstitial at ");
        }

        @Override
        public void didDismissInterstitial(String location) {
            Log.i("Chartboost", "Interstitial dismissed at ");
        }

        @Override
        public void didCloseInterstitial(String location) {
            Log.i("Chartboost", "Interstitial closed at ");
            try {
                // levelstatus was saved by level18pass or level18fail before the ad appeared, so
                // this reload picks it up; the save that follows writes back the values just read.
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
            // Routing shared by every close callback: 1 means the level was passed and
            // PassedActivity opens, 2 means it failed and the screen only finishes, and 0 leaves
            // the screen open.
            if (variables.levelstatus == 1) {
                Intent intent = new Intent(Level18Activity.this, PassedActivity.class);
                startActivity(intent);
                finish();
            }
            if (variables.levelstatus == 2) {
                finish();
            }
        }

        @Override
        public void didClickInterstitial(String location) {
            Log.i("Chartboost", "Interstitial clicked at  ");
        }

        @Override
        public void didDisplayInterstitial(String location) {
            Log.i("Chartboost", "Interstitial displayed at ");
        }

        @Override
        public void didFailToRecordClick(String uri, CBError.CBClickError error) {
            Log.i("Chartboost", "Failed to record click ");
        }

        @Override
        public void didInitialize() {
            Log.i("Chartboost", "Chartboost SDK is initialized and ready ");
        }
    };
    AnimationDrawable waterAnimation;
    AnimationDrawable botidleAnimation;
    AnimationDrawable girlidleAnimation;
    AnimationDrawable botdieAnimation;
    AnimationDrawable girlcelebrateAnimation;
    AnimationDrawable botshootAnimation;
    AnimationDrawable girldieAnimation;
    AnimationDrawable batteryAnimation;
    ImageView failimage;
    /**
     * 3599000 ms is 3599 s, which updateCountDownText shows as 59:59; this is the full length of
     * the coin countdown.
     */
    private static final long START_TIME_IN_MILLIS = 3599000;
    /**
     * Same full length, used by the life countdown.
     */
    private static final long START_TIME_IN_MILLIS_LIFE = 3599000;
    private TextView mTextViewCountDown;
    private TextView mTextViewCountDownLife;
    /**
     * Created only by startTimer, which onResume calls when the time file says the countdown was
     * running.
     */
    private CountDownTimer mCountDownTimer;
    private CountDownTimer mCountDownTimerLife;
    /**
     * onPause cancels the timer but leaves this flag true, so onStop stores the countdown as
     * running and onResume can continue it from the stored end time.
     */
    private boolean mTimerRunning;
    private boolean mTimerRunningLife;
    /**
     * Remaining coin time in ms, stored as millisLeft; onResume falls back to START_TIME_IN_MILLIS
     * when nothing is stored.
     */
    private long mTimeLeftInMillis;
    private long mTimeLeftInMillisLife;
    /**
     * Wall-clock end of the coin countdown, from System.currentTimeMillis; it lets onResume count
     * time spent away, e.g. an end 90000 ms after now leaves 01:30.
     */
    private long mEndTime;
    private long mEndTimeLife;
    TextView coinbarText;
    TextView lifesbarText;
    ImageView girlidleImage;
    ImageView botImage;
    ImageView waterImage;
    ImageView batteryImage;
    ImageView botbulletImage;
    public static final String PREFS_NAME_TIME = "timepref";
    Button passButton;
    Button failButton;

    /**
     * Sets up the ad libraries and their close callbacks first, then finds the views, starts both
     * idle animations and shows the stored coins and lives. The battery frames are attached here,
     * but only level18fail starts them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //enable full screen
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_level18);
        // Configuration has to come before the requestInterstitial call that onResume makes after
        // onCreate.
        AdColony.configure(this, new AdColonyAppOptions().setKeepScreenOn(true), APP_ID, ZONE_ID);
        listener = new AdColonyInterstitialListener() {
            // Keeps the filled ad in the field, where the level-end checks look for it.
            public void onRequestFilled(AdColonyInterstitial adcolonyinterstitial)
            {
                ad = adcolonyinterstitial;
                Log.d("Adcolony", "onRequestFilled");
            }
            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                // Ad request was not filled
                Log.d("Adcolony", "onRequestNotFilled");
            }
            @Override
            public void onOpened(AdColonyInterstitial ad) {
                // Ad opened
                Log.d("Adcolony", "onOpened");
            }
            // The replacement is requested with this same listener, so the new ad also reaches the
            // field through onRequestFilled.
            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                // Request a new ad if ad is expiring
                AdColony.requestInterstitial(ZONE_ID, this);
                Log.d("Adcolony", "onExpiring");
            }
            // Same reload, save and levelstatus routing as the other close callbacks.
            @Override
            public void onClosed(AdColonyInterstitial ad) {
                // Ad closed.
                Log.d("Adcolony", "adClosed");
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
                    Intent intent = new Intent(Level18Activity.this, PassedActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (variables.levelstatus == 2) {
                    finish();
                }
            }
        };

        // Added before initialize; removed again in onDestroy, and also by the listener itself in
        // onUnityAdsFinish.
        unityAdsListener = new UnityAdsListener();
        UnityAds.addListener(unityAdsListener);
        UnityAds.initialize(this, unityGameID, testMode);

        AudienceNetworkAds.initialize(this);
        // The helper starts setup only when the SDK reports it is not initialized yet.
        AudienceNetworkInitializeHelper.initialize(Level18Activity.this);
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Created here, but requested only in onStart, and only when levelnumber is a multiple of
        // 10.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        Chartboost.setDelegate(delegate);
        // Runs when the interstitial closes and uses the same routing as the other close
        // callbacks.
        mInterstitialAd.setAdListener(new AdListener() {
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
                    Intent intent = new Intent(Level18Activity.this, PassedActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (variables.levelstatus == 2) {
                    finish();
                }
            }
            // Nothing happens on load; the level-end check of isLoaded decides whether the ad is
            // shown.
            @Override
            public void onAdLoaded() {
            }
        });

        passButton = findViewById(R.id.passButton); //аойни батырманы инстанциялаймыз
        failButton = findViewById(R.id.failButton); //аойни батырманы инстанциялаймыз
        mTextViewCountDown = findViewById(R.id.text_view_countdown);
        mTextViewCountDownLife = findViewById(R.id.text_view_countdownlife);
        coinbarText = findViewById(R.id.coinbarText);
        lifesbarText = findViewById(R.id.lifesbarText);
        failimage = findViewById(R.id.failimage);

        girlidleImage = findViewById(R.id.girlidleImage);
        // The cast on the next line relies on this resource being a frame animation, so
        // getDrawable returns an AnimationDrawable.
        girlidleImage.setImageResource(R.drawable.girl_idleanimation);
        girlidleAnimation = (AnimationDrawable) girlidleImage.getDrawable();
        girlidleAnimation.start();

        botImage = findViewById(R.id.botImage);
        botImage.setImageResource(R.drawable.botidle_animation);
        botidleAnimation = (AnimationDrawable) botImage.getDrawable();
        botidleAnimation.start();
        waterImage = findViewById(R.id.waterImage);
        batteryImage = findViewById(R.id.batteryImage);
        // The drawable is kept ready but not started; level18fail starts it when the fail sequence
        // begins.
        batteryImage.setImageResource(R.drawable.battery_animation);
        batteryAnimation = (AnimationDrawable) batteryImage.getDrawable();
        botbulletImage = findViewById(R.id.botbulletImage);
        // Loads the stored values so textupgrade shows them; on a first run the defaults are 100
        // coins and 5 lives.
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
     * Creates a new Audience Network interstitial and starts loading it, with this activity as the
     * listener. onStart calls this only on tenth levels, so fbIntAd stays null on other levels.
     */
    private void initFBIntAd() {
        fbIntAd = new InterstitialAd(this, "YOUR_FB_PLACEMENT_ID");
        // Set a listener to get notified on changes or when the user interact with the ad.
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fbIntAd.buildLoadAdConfig().withAdListener(this).build();
        fbIntAd.loadAd(loadAdConfig);
    }

    /**
     * Handles the pass button: reloads the stored values, records the pass, sets levelstatus to 1,
     * adds 50 coins and saves. It then hides both buttons and plays the win sequence, which opens
     * PassedActivity after about 5600 ms, or shows an ad first on tenth levels.
     */
    public void level18pass(View v) throws GeneralSecurityException, IOException {
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        levelManager.saveLevelState(Level18Activity.class,true);
        // Saved status 1 tells whichever ad close callback runs later to open PassedActivity.
        variables.levelstatus = 1;
        // For example, 100 coins become 150, and the save below stores the new count.
        variables.coin = variables.coin + 50;
        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        textupgrade();
        // если все пройдено, то выводим надпись "все пройдено"
        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Invisible views get no clicks, so neither pass nor fail can run again while the sequence
        // plays.
        failButton.setVisibility(View.INVISIBLE);
        passButton.setVisibility(View.INVISIBLE);
        // A null next level means none are left. Only this branch shows the toast; the animation
        // sequence is the same in both branches.
        if (levelManager.getRandomLevel() == null) {
            Toast.makeText(this, "Completed all levels", Toast.LENGTH_LONG).show();
            waterImage.setVisibility(View.VISIBLE);
            waterImage.setImageResource(R.drawable.water_animation);
            waterAnimation = (AnimationDrawable) waterImage.getDrawable();
            waterAnimation.start();
            // onTick is empty, so the timer only delays onFinish by 600 ms.
            CountDownTimer mycountdowntimer = new CountDownTimer(600, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    // At 600 ms the water goes away, the bot switches to its death frames and the
                    // girl to her celebration. Each idle animation is stopped before its view gets
                    // a new resource.
                    waterImage.clearAnimation();
                    waterAnimation.stop();
                    waterImage.setVisibility(View.INVISIBLE);
                    botImage.clearAnimation();
                    botidleAnimation.stop();
                    botImage.setImageResource(R.drawable.botdie_animation);
                    botdieAnimation = (AnimationDrawable) botImage.getDrawable();
                    botdieAnimation.start();
                    girlidleImage.clearAnimation();
                    girlidleAnimation.stop();
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();
                    // Second delay of 5000 ms, so the exit choice comes about 5600 ms after the
                    // press.
                    CountDownTimer mycountdowntimer = new CountDownTimer(5000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }
                        @Override
                        public void onFinish() {
                            // When levelnumber is a multiple of 10, for example 20 (20 % 10 == 0),
                            // the first ready ad is shown in this order: AdMob, Audience Network,
                            // Chartboost at "Level Complete", then AdColony. Its close callback
                            // opens PassedActivity because levelstatus is 1. At 21 the screen goes
                            // straight to PassedActivity.
                            if ((variables.levelnumber%10)==0) {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                }  else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()){
                                    fbIntAd.show();
                                }  else if (Chartboost.hasInterstitial("Level Complete")) {
                                    // Values are saved before the Chartboost ad is shown, so its
                                    // close callback reloads the current status.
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
                                    // No source was ready, so PassedActivity opens directly.
                                    Intent intent = new Intent(Level18Activity.this, PassedActivity.class);
                                    startActivity(intent);
                                    finish();
                                }

                            } else
                            {Intent intent = new Intent(Level18Activity.this, PassedActivity.class);
                                startActivity(intent);
                                finish();}

                        }
                    }.start();
                    // Registered so that onDestroy cancels it if the screen ends before it fires.
                    sequenceTimers.add(mycountdowntimer);
                }
            }.start();
            sequenceTimers.add(mycountdowntimer);
        } else {          //показываем анимацию прохождения уровня
            // Same 600 ms and 5000 ms sequence as the branch above, without the completion toast.
            waterImage.setVisibility(View.VISIBLE);
            waterImage.setImageResource(R.drawable.water_animation);
            waterAnimation = (AnimationDrawable) waterImage.getDrawable();
            waterAnimation.start();
            CountDownTimer mycountdowntimer = new CountDownTimer(600, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    waterImage.clearAnimation();
                    waterAnimation.stop();
                    waterImage.setVisibility(View.INVISIBLE);
                    botImage.clearAnimation();
                    botidleAnimation.stop();
                    botImage.setImageResource(R.drawable.botdie_animation);
                    botdieAnimation = (AnimationDrawable) botImage.getDrawable();
                    botdieAnimation.start();
                    girlidleImage.clearAnimation();
                    girlidleAnimation.stop();
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();
                    CountDownTimer mycountdowntimer = new CountDownTimer(5000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }
                        @Override
                        public void onFinish() {
                            // Same ad order and fallback as in the completed-all-levels branch.
                            if ((variables.levelnumber%10)==0) {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                }  else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()){
                                    fbIntAd.show();
                                }   else if (Chartboost.hasInterstitial("Level Complete")) {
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
                                    Intent intent = new Intent(Level18Activity.this, PassedActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else
                            {Intent intent = new Intent(Level18Activity.this, PassedActivity.class);
                                startActivity(intent);
                                finish();}
                        }
                    }.start();
                    sequenceTimers.add(mycountdowntimer);
                }
            }.start();
            sequenceTimers.add(mycountdowntimer);
        }
    }

    /**
     * Handles the fail button: reloads the stored values, sets levelstatus to 2, takes one life
     * and 50 coins, saves, hides both buttons and plays the fail sequence. Unlike the pass, the
     * sequence ends by finishing the screen, after an ad on tenth levels, and never opens
     * PassedActivity.
     */
    public void level18fail(View v) throws GeneralSecurityException, IOException {
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Saved status 2 makes each ad close callback only finish the screen.
        variables.levelstatus = 2;
        // For example, 5 lives and 100 coins become 4 lives and 50 coins before the save below.
        variables.life--;
        variables.coin = variables.coin - 50;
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
        batteryImage.setVisibility(View.VISIBLE);
        batteryImage.setImageResource(R.drawable.battery_animation);
        batteryAnimation = (AnimationDrawable) batteryImage.getDrawable();
        batteryAnimation.start();
        // First stage: at 500 ms the battery hides and the bot starts its shooting frames.
        CountDownTimer mycountdowntimer = new CountDownTimer(500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                batteryAnimation.stop();
                batteryImage.clearAnimation();
                batteryImage.setVisibility(View.INVISIBLE);
                botImage.clearAnimation();
                botidleAnimation.stop();
                botImage.setImageResource(R.drawable.botshoot_animation);
                botshootAnimation = (AnimationDrawable) botImage.getDrawable();
                botshootAnimation.start();
            }
        }.start();
        sequenceTimers.add(mycountdowntimer);
        // Started together with the timer above, so the shot follows 200 ms after the bot starts shooting
        CountDownTimer mycountdowntimer2 = new CountDownTimer(700, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                // At 700 ms the bullet appears and moves left by one parent width over 1600 ms;
                // setFillAfter keeps it at the end position.
                botbulletImage.setVisibility(View.VISIBLE);
                TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
                        0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -1f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
                animation.setDuration(1600);
                animation.setFillAfter(true);
                botbulletImage.startAnimation(animation);
                // The girl's death frames start 500 ms after the shot, about 1200 ms after the
                // press.
                CountDownTimer mycountdowntimer = new CountDownTimer(500, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                    @Override
                    public void onFinish() {
                        girlidleImage.clearAnimation();
                        girlidleAnimation.stop();
                        girlidleImage.setImageResource(R.drawable.girl_dieanimation);
                        girldieAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                        girldieAnimation.start();
                    }
                }.start();
                sequenceTimers.add(mycountdowntimer);
                // The fail image appears 2300 ms after the shot, which is 3000 ms after the press.
                CountDownTimer mycountdowntimer2 = new CountDownTimer(2300, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                    @Override
                    public void onFinish() {
                        failimage.setVisibility(View.VISIBLE);
                        // The exit comes 2000 ms later, 5000 ms after the press.
                        CountDownTimer mycountdowntimer = new CountDownTimer(2000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }
                            @Override
                            public void onFinish() {
                                // On tenth levels the first ready ad is shown, in the same order
                                // as for a pass. Its close callback then finishes the screen
                                // because levelstatus is 2.
                                if ((variables.levelnumber%10)==0) {
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                    }  else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()){
                                        fbIntAd.show();
                                    }  else if (Chartboost.hasInterstitial("Level Complete")) {
                                        try {
                                            saveencrypted();
                                        } catch (GeneralSecurityException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        Chartboost.showInterstitial("Level Complete");
                                    } else if (ad != null && !ad.isExpired()){
                                        ad.show();
                                    }  else {
                                        // No ad was ready, or levelnumber is not a multiple of 10,
                                        // so the screen just finishes.
                                        finish(); } }else {
                                    finish(); }}
                        }.start();
                        sequenceTimers.add(mycountdowntimer);}
                }.start();
                sequenceTimers.add(mycountdowntimer2);}}.start();
        sequenceTimers.add(mycountdowntimer2);}


    /**
     * Starts the coin countdown from mTimeLeftInMillis and first records its wall-clock end for
     * onStop; e.g. 120000 ms left at time T gives mEndTime T + 120000. Each tick stores the
     * remaining time and redraws it. On finish it adds 50 coins, resets the remaining time and
     * saves, but starts no new countdown, so mTimerRunning stays false.
     */
    private void startTimer() {
        mEndTime = System.currentTimeMillis() + mTimeLeftInMillis;

        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeLeftInMillis = millisUntilFinished;
                mTimerRunning = true;
                mTextViewCountDown.setVisibility(View.VISIBLE);
                updateCountDownText();
            }

            @Override
            public void onFinish() {
                // The reload comes first so that the 50 coins are added to the stored count and
                // not to fields that may be out of date.
                try {
                    getencrypted();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mTimerRunning = false;
                variables.coin = variables.coin + 50;
                coinbarText.setText(""+variables.coin);
                // resetTimer puts the full 59:59 back before the text is hidden.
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

        mTimerRunning = true;
    }
    /**
     * Works like startTimer for the life countdown, but its finish adds one life instead of 50
     * coins.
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
                variables.life++;
                lifesbarText.setText(""+variables.life);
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
     * Restores the full duration and redraws it without starting a timer; with 3599000 ms the text
     * reads 59:59.
     */
    private void resetTimer() {
        mTimeLeftInMillis = START_TIME_IN_MILLIS;
        updateCountDownText(); }

    private void resetTimerLife() {
        mTimeLeftInMillisLife = START_TIME_IN_MILLIS_LIFE;
        updateCountDownTextLife(); }

    /**
     * Runs on every start, including when returning to this screen, but only the first run adds 1
     * to the stored level number: a return to the screen plays no new level.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!levelCounted) {
            levelCounted = true;
            variables.levelnumber++;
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
        // When levelnumber is a multiple of 10, e.g. 30 since 30 % 10 == 0, the Chartboost, AdMob
        // and Audience Network interstitials are requested here so they may be ready when the
        // level ends. AdColony is requested in onResume on every level.
        if ((variables.levelnumber%10)==0) {
            Chartboost.cacheInterstitial("Level Complete");
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
            initFBIntAd();
        }
        textupgrade();
    }

    /**
     * Saves both countdowns to the time file, then cancels their timers. The stored flags and end
     * times let onResume continue the countdowns.
     */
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
            // The running flags written here are still true after onPause cancelled the timers,
            // because cancelling does not clear them.
            getEncryptedSharedPreferencesTime().edit().putLong("millisLeft", mTimeLeftInMillis)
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
     * Whole seconds are split into minutes and seconds and leftover milliseconds are dropped. For
     * example, 3599000 ms is 3599 s, which gives 59 minutes and 59 seconds, shown as 59:59.
     * Minutes do not wrap at 60, so 7200000 ms would read 120:00.
     */
    private void updateCountDownText() {
        int minutes = (int) (mTimeLeftInMillis / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillis / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(),
                "%02d:%02d", minutes, seconds);

        mTextViewCountDown.setText(timeLeftFormatted);
    }
    /**
     * Same formatting, applied to the life countdown.
     */
    private void updateCountDownTextLife() {
        int minutes = (int) (mTimeLeftInMillisLife / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillisLife / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(),
                "%02d:%02d", minutes, seconds);

        mTextViewCountDownLife.setText(timeLeftFormatted);
    }
    /**
     * Cancels the running countdowns but keeps their flags and times, and saves the shared values;
     * the countdown state itself is written in onStop.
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
    /**
     * Reloads the shared values, then rebuilds each countdown from the time file. A running
     * countdown's remaining time is its stored end minus now, so time spent away still counts. If
     * the end has passed, the reward is granted once and the countdown is reset; otherwise the
     * countdown restarts. Then it saves, redraws, and asks AdColony for an ad when none is usable.
     */
    @Override
    protected void onResume() {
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
            // With nothing stored, the full time and a stopped countdown are used, so the text
            // reads 59:59 and no timer starts.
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
            // Example: an end at T + 90000 read at T + 30000 leaves 60000 ms, and the countdown
            // restarts at 01:00. Read at T + 100000 it gives -10000, so the reward branch runs.
            mTimeLeftInMillis = mEndTime - System.currentTimeMillis();
            // Exactly 0 goes to the else branch, where a timer of 0 ms finishes at once and grants
            // the coins through its own onFinish.
            if (mTimeLeftInMillis < 0) {
                mTimeLeftInMillis = 0;
                mTimerRunning = false;
                updateCountDownText();
                // Added to the value loaded at the top of onResume and saved below.
                variables.coin+=50;
                resetTimer();
                mTextViewCountDown.setVisibility(View.INVISIBLE); } else {
                mTextViewCountDown.setVisibility(View.VISIBLE);
                startTimer();
                updateCountDownText(); }}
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
            // Same end-time arithmetic as for coins, here for lives.
            mTimeLeftInMillisLife = mEndTimeLife - System.currentTimeMillis();
            if (mTimeLeftInMillisLife < 0) {
                mTimeLeftInMillisLife = 0;
                mTimerRunningLife = false;
                updateCountDownTextLife();
                variables.life++;
                resetTimerLife();
                mTextViewCountDownLife.setVisibility(View.INVISIBLE); } else {
                mTextViewCountDownLife.setVisibility(View.VISIBLE);
                startTimerLife();
                updateCountDownTextLife(); }}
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
        // A new AdColony request is made only when no usable ad is held; onRequestFilled stores
        // the result.
        if(ad == null || ad.isExpired()) {
            AdColony.requestInterstitial(ZONE_ID, listener);
        }
    }


    /**
     * Reloads and redraws before the onStart that follows a restart.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        textupgrade(); }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sequences and the Unity listener end with the screen, so nothing navigates from it
        // once it has been left.
        for (CountDownTimer timer : sequenceTimers) {
            timer.cancel();
        }
        UnityAds.removeListener(unityAdsListener);
        // fbIntAd exists only if onStart ran on a tenth level, hence the null check before
        // destroy.
        if (fbIntAd != null) {
            fbIntAd.destroy();
            fbIntAd = null; }
        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies coin and life from variables to the two bars. It does not reload them, so callers
     * that need the stored values call getencrypted first.
     */
    private void textupgrade (){
        coinbarText.setText(""+variables.coin);
        lifesbarText.setText(""+variables.life);
    }

    @Override
    public void onBackPressed() {
        // If an interstitial is on screen, close it.
        if (Chartboost.onBackPressed())
            return;
        else
        {
            // Else handle the back button event as normal.
            super.onBackPressed();
        }
    }


    /**
     * initialize starts Audience Network setup only when isInitialized reports false, so repeated
     * calls from onCreate skip it. onInitialized logs the result message.
     */
    public static class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {

        static void initialize(Context context) {
            if (!AudienceNetworkAds.isInitialized(context)) {
                AudienceNetworkAds
                        .buildInitSettings(context)
                        .withInitListener(new HealthStoreActivity.AudienceNetworkInitializeHelper())
                        .initialize();
            }
        }

        @Override
        public void onInitialized(AudienceNetworkAds.InitResult result) {
            Log.d("FBAudienceNetwork", result.getMessage());
        }
    }

    /**
     * Opens the encrypted file that holds the countdown state, building a new instance on each
     * call. MasterKeys.getOrCreate returns the alias of an AES-256-GCM key in the Android Keystore
     * and creates the key on first use. Preference names are encrypted with deterministic
     * AES-256-SIV so the same name finds the same entry; values use AES-256-GCM.
     */
    public SharedPreferences getEncryptedSharedPreferencesTime() throws GeneralSecurityException, IOException {
        String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
        return EncryptedSharedPreferences.create(
                "images", masterKeyAlias, this,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }
    /**
     * Opens the encrypted file for coin, life, levelnumber and levelstatus. It is a separate file
     * from the countdowns but uses the same master key.
     */
    public SharedPreferences getEncryptedSharedPreferences() throws GeneralSecurityException, IOException {
        String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
        return EncryptedSharedPreferences.create(
                "animations", masterKeyAlias, this,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }
    /**
     * Writes all four shared fields in one edit. apply updates the in-memory preferences at once
     * and writes to disk in the background, so a getencrypted that follows sees the new values.
     */
    private void saveencrypted() throws GeneralSecurityException, IOException {
        getEncryptedSharedPreferences().edit().putInt("coin", variables.coin)
                .putInt("life", variables.life)
                .putInt("levelnumber", variables.levelnumber)
                .putInt("levelstatus", variables.levelstatus)
                .apply();

    }
    /**
     * Overwrites all four fields from the file, so any change to variables not yet saved is lost.
     * First-run defaults are coin 100, life 5, levelnumber 1 and levelstatus 0. The file is opened
     * once for each key.
     */
    private void getencrypted() throws GeneralSecurityException, IOException {
        variables.coin = getEncryptedSharedPreferences().getInt("coin",100);
        variables.life = getEncryptedSharedPreferences().getInt("life",5);
        variables.levelnumber = getEncryptedSharedPreferences().getInt("levelnumber",1);
        variables.levelstatus = getEncryptedSharedPreferences().getInt("levelstatus",0);
    }



    /**
     * Audience Network close callback; it uses the same reload, save and levelstatus routing as
     * the other ad libraries.
     */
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
            Intent intent = new Intent(Level18Activity.this, PassedActivity.class);
            startActivity(intent);
            finish();
        }
        if (variables.levelstatus == 2) {
            finish();
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // Interstitial ad displayed callback
    }

    /**
     * Errors are ignored; at the level end isAdLoaded stays false, so the next source is tried.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        // Ad error callback
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Interstitial ad is loaded and ready to be displayed
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Ad clicked callback
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Ad impression logged callback
    }

    /**
     * Only onUnityAdsFinish acts. It reloads and saves, then removes this listener so it gets no
     * further callbacks, and routes by levelstatus like the other close callbacks.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String placementId) {
        }
        @Override
        public void onUnityAdsStart(String placementId) {
        }
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        }
        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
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
                UnityAds.removeListener(this);
            if (variables.levelstatus == 1) {
                Intent intent = new Intent(Level18Activity.this, PassedActivity.class);
                startActivity(intent);
                finish();
            }
            if (variables.levelstatus == 2) {
                finish();
            }
        }

    }
}
