/*
 * Runs one level screen of a game: a pass or fail button starts a timed chain of sprite animations
 * that changes coins, lives and the level status, then either opens PassedActivity or finishes
 * back to the previous screen. On every tenth level it first shows an interstitial from one of
 * several ad libraries. The shared state lives in variables and is copied to and from an encrypted
 * preferences file by getencrypted and saveencrypted around nearly every step, so each handler
 * starts from the stored values. Two 59:59 countdowns, one paying 50 coins and one paying a life,
 * outlast the screen: onStop stores their end times in a second encrypted file and onResume
 * recomputes the time left. Every ad close callback reloads the state and routes on levelstatus, 1
 * for a pass and 2 for a fail.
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
 * Also acts as the Audience Network interstitial listener, so its dismiss callback near the end
 * routes the player the same way as the other libraries' close callbacks.
 */
public class Level25Activity extends AppCompatActivity implements InterstitialAdListener {

    /**
     * App and zone ids handed to AdColony.configure; ZONE_ID is also the zone used by both
     * interstitial requests, in onResume and in onExpiring.
     */
    private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    public static final String PREFS_NAME_TIME = "timepref";
    /**
     * Last AdColony interstitial filled through listener; it is null until the first fill, and a
     * sequence shows it only while it is non-null and not expired.
     */
    private AdColonyInterstitial ad;
    private AdColonyInterstitialListener listener;
    /**
     * Game id and test flag passed to UnityAds.initialize in onCreate.
     */
    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private Boolean testMode = false;
    private String placementId = "video";

    /**
     * Created and loaded by initFBIntAd only when onStart runs on a tenth level, and destroyed and
     * nulled in onDestroy.
     */
    private InterstitialAd fbIntAd;
    /**
     * AdMob interstitial built in onCreate and loaded in onStart on tenth levels; it is the first
     * choice when a sequence ends.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private UnityAdsListener unityAdsListener;
    // The pass and fail sequences' timers, cancelled with the screen in onDestroy.
    private final List<CountDownTimer> sequenceTimers = new ArrayList<>();
    // Set by the first onStart, so a return to the screen counts no new level.
    private boolean levelCounted;
    /**
     * 3599000 ms is 3599 s, which updateCountDownText shows as 59:59; each countdown goes back to
     * this value after it pays out.
     */
    private static final long START_TIME_IN_MILLIS = 3599000L;
    private static final long START_TIME_IN_MILLIS_LIFE = 3599000L;
    private CountDownTimer mCountDownTimer;
    private CountDownTimer mCountDownTimerLife;
    private TextView mTextViewCountDown;
    private TextView mTextViewCountDownLife;
    /**
     * Running flags, saved by onStop and read back in onResume to decide whether a countdown is
     * resumed.
     */
    private boolean mTimerRunning;
    private boolean mTimerRunningLife;
    /**
     * Time left in ms, refreshed on every tick, and the wall-clock ms at which each countdown
     * ends, set as now plus the time left when it starts.
     */
    private long mTimeLeftInMillis;
    private long mEndTime;
    private long mTimeLeftInMillisLife;
    private long mEndTimeLife;
    /**
     * View and drawable references filled in onCreate; the pass and fail sequences swap the
     * drawables as poses change.
     */
    ImageView failimage, explosionImage, molotowImage, enemyImage, girlidleImage;
    AnimationDrawable explosionAnimation, molotowAnimation, enemydieAnimation, enemyidleAnimation, enemyjumpAnimation,
            girlgunAnimation, girlidleAnimation, girlcelebrateAnimation, girlwalkanimation;
    Button passButton, failButton;
    TextView coinbarText, lifesbarText;

    private final Context app = this;
    /**
     * Receives this level's passed state and supplies the next level class; a null result makes
     * level25pass show the all-levels toast.
     */
    final LevelManager levelManager = LevelManager.getInstance(app);


    /**
     * Sets up the full-screen layout, the ad libraries with their close callbacks, and the idle
     * sprites. Explosion and molotow drawables are fetched but not started; only the sequences
     * start them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the level fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_level25);

        AdColonyAppOptions appOptions = new AdColonyAppOptions()
                .setKeepScreenOn(true);
        AdColony.configure(this, appOptions, APP_ID, ZONE_ID);
        // Stores each filled ad in ad for later. onClosed reloads and saves the state, then opens
        // PassedActivity for status 1 or finishes for status 2; any other status, such as the
        // default 0, leaves the screen open.
        listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                // Store this ad object to show the ad later
                ad = adColonyInterstitial;
                Log.d("Adcolony", "onRequestFilled");
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                // Ad request was not filled
                Log.d("Adcolony", "onRequestNotFilled");
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                Log.d("Adcolony", "onOpened");
            }

            // An expiring ad is replaced by a new request with this same listener, so
            // onRequestFilled refills ad.
            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                // Request a new ad if ad is expiring
                AdColony.requestInterstitial(ZONE_ID, this);
                Log.d("Adcolony", "onExpiring");

            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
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
                // Routing reads levelstatus as just reloaded from storage, the value that
                // level25pass or level25fail saved before the ad was shown.
                if(variables.levelstatus == 1) {
                    Intent intent = new Intent(Level25Activity.this, PassedActivity.class);
                    startActivity(intent);
                    finish();
                }
                if(variables.levelstatus == 2) {
                    finish();
                }

            }
        };

        // The listener added here removes itself after a finished ad; onDestroy removes it as
        // well.
        unityAdsListener = new UnityAdsListener();
        UnityAds.addListener(unityAdsListener);
        UnityAds.initialize(this, unityGameID, testMode);

        // Audience Network is initialized directly and then through the helper, which skips its
        // call when the library reports that it is already initialized.
        AudienceNetworkAds.initialize(this);
        AudienceNetworkInitializeHelper.initialize(this);

        // Loads the stored coins, lives, level number and status into variables before any view
        // shows them.
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Created without loading; onStart loads it only on tenth levels.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");

        // Chartboost events go to delegate, whose close callback routes like the other ad
        // callbacks.
        Chartboost.setDelegate(delegate);

        // The AdMob close callback follows the same reload, save and route steps as the AdColony
        // one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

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
                if(variables.levelstatus == 1) {
                    Intent intent = new Intent(Level25Activity.this, PassedActivity.class);
                    startActivity(intent);
                    finish();
                }
                if(variables.levelstatus == 2) {
                    finish();
                }
            }
        });

        passButton = findViewById(R.id.passButton);
        failButton = findViewById(R.id.failButton);

        mTextViewCountDown = findViewById(R.id.text_view_countdown);
        mTextViewCountDownLife = findViewById(R.id.text_view_countdownlife);
        coinbarText = findViewById(R.id.coinbarText);
        lifesbarText = findViewById(R.id.lifesbarText);

        // Each AnimationDrawable is read back from its ImageView after setImageResource; the cast
        // works only because these resources are animation lists.
        failimage = findViewById(R.id.failimage);
        girlidleImage = findViewById(R.id.girlidleImage);
        girlidleImage.setImageResource(R.drawable.girl_idleanimation);
        girlidleAnimation = (AnimationDrawable) girlidleImage.getDrawable();
        girlidleAnimation.start();
        enemyImage = findViewById(R.id.enemyImage);
        enemyImage.setImageResource(R.drawable.police25idle_animation);
        enemyidleAnimation = (AnimationDrawable) enemyImage.getDrawable();
        enemyidleAnimation.start();
        // Explosion and molotow are prepared but not started here; the fail and pass sequences
        // start them.
        explosionImage = findViewById(R.id.explosionImage);
        explosionImage.setImageResource(R.drawable.explosionanimation);
        explosionAnimation = (AnimationDrawable) explosionImage.getDrawable();
        molotowImage = findViewById(R.id.molotowImage);
        molotowImage.setImageResource(R.drawable.molotow_animation);
        molotowAnimation = (AnimationDrawable) molotowImage.getDrawable();

        // Read again right before textupgrade fills the coin and life bars.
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
     * Builds a new Audience Network interstitial with this activity as its listener and starts
     * loading it; onStart calls this on each start while the level number is a multiple of 10.
     */
    private void initFBIntAd() {
        fbIntAd = new InterstitialAd(this, "YOUR_FB_PLACEMENT_ID");

        InterstitialAd.InterstitialLoadAdConfig loadAdConfig =
                fbIntAd.buildLoadAdConfig()
                        .withAdListener(this)
                        .build();

        fbIntAd.loadAd(loadAdConfig);
    }

    /**
     * Handles a pass. It reloads the state, marks this level passed, sets status 1 and adds 50
     * coins, saves, then plays the win sequence and leaves for PassedActivity, with an
     * interstitial first on tenth levels. Example: 100 stored coins become 150 before the
     * animation starts. The View parameter gives it the form Android requires for a handler named
     * in a layout's onClick attribute.
     */
    public void level25pass(View view) throws GeneralSecurityException, IOException {

        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        levelManager.saveLevelState(Level25Activity.class, true);

        // Status 1 is what each ad close callback in this class reads before it opens
        // PassedActivity.
        variables.levelstatus = 1;
        variables.coin += 50;

        // Saved before any ad or navigation, because each close callback reloads the stored status
        // instead of using memory.
        try {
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

        // Hiding both buttons keeps a second tap from starting another sequence and changing the
        // coins again.
        failButton.setVisibility(View.INVISIBLE);
        passButton.setVisibility(View.INVISIBLE);

        // A null next level only adds the toast; both branches then play the same sequence and end
        // the same way.
        Class<?> nextLevel = levelManager.getRandomLevel();
        if(nextLevel == null) {
            Toast.makeText(this, "Completed all levels", Toast.LENGTH_LONG).show();

            girlidleAnimation.stop();
            girlidleImage.setImageResource(R.drawable.girl_walkanimation);
            girlwalkanimation = (AnimationDrawable) girlidleImage.getDrawable();
            girlwalkanimation.start();
            // Walks the girl right by 60% of the parent width over 1600 ms, then back by 3200 ms
            // through one reversed repeat; fillAfter keeps the final position.
            TranslateAnimation animate = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT,  0,
                    Animation.RELATIVE_TO_PARENT,  0.6f,
                    Animation.RELATIVE_TO_PARENT,  0,
                    Animation.RELATIVE_TO_PARENT,  0);
            animate.setDuration(1600);
            animate.setRepeatCount(1);
            animate.setRepeatMode(Animation.REVERSE);
            animate.setFillAfter(true);
            girlidleImage.startAnimation(animate);
            // At 2500 ms the idle pose returns and the mirror flip is undone; the celebrate pose
            // replaces it again at 2600 ms.
            sequenceTimers.add(new CountDownTimer(2500, 1000) {
                public void onTick(long millisUntilFinished) {

                }
                public void onFinish() {

                    girlidleImage.setRotationY(0);
                    girlidleImage.clearAnimation();
                    girlwalkanimation.stop();
                    girlidleImage.setImageResource(R.drawable.girl_idleanimation);
                    girlidleAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlidleAnimation.start();
                }

            }.start());
            // At 1600 ms, when the translation turns around, the molotow appears and the girl is
            // mirrored to face her way back.
            sequenceTimers.add(new CountDownTimer(1600, 1000) {
                public void onTick(long millisUntilFinished) {

                }
                public void onFinish() {
                    molotowImage.setVisibility(View.VISIBLE);
                    molotowAnimation.start();
                    girlidleImage.setRotationY(180);

                    // One second later, at 2600 ms, the molotow frames become an explosion, the
                    // enemy plays its death and the girl celebrates.
                    sequenceTimers.add(new CountDownTimer(1000, 1000) {
                        public void onTick(long millisUntilFinished) {

                        }
                        public void onFinish() {
                            molotowAnimation.stop();
                            molotowImage.clearAnimation();
                            molotowImage.setImageResource(R.drawable.bomb_explosion_animation);
                            molotowAnimation = (AnimationDrawable) molotowImage.getDrawable();
                            molotowAnimation.start();

                            enemyImage.clearAnimation();
                            enemyidleAnimation.stop();
                            enemyImage.setImageResource(R.drawable.police25die_animation);
                            enemydieAnimation = (AnimationDrawable) enemyImage.getDrawable();
                            enemydieAnimation.start();

                            girlidleImage.clearAnimation();
                            girlidleAnimation.stop();
                            girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                            girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                            girlcelebrateAnimation.start();

                            // At 5100 ms the screen ends. On levels divisible by 10, such as 20
                            // but not 21, the first ready interstitial is shown in the order
                            // AdMob, Audience Network, Chartboost, AdColony, and its close
                            // callback navigates. When none is ready, or on any other level,
                            // PassedActivity opens at once.
                            sequenceTimers.add(new CountDownTimer(2500, 1000) {
                                public void onTick(long millisUntilFinished) {

                                }
                                public void onFinish() {
                                    if (variables.levelnumber % 10 == 0) {
                                        if (mInterstitialAd.isLoaded()) {
                                            mInterstitialAd.show();
                                        } else if (fbIntAd.isAdLoaded()  && !fbIntAd.isAdInvalidated()) {
                                            fbIntAd.show();
                                        } else if (Chartboost.hasInterstitial("Level Complete")) {
                                            // Saves again right before the Chartboost
                                            // interstitial, whose close callback reloads the state
                                            // and routes on the stored status.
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
                                            Intent intent = new Intent(Level25Activity.this, PassedActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } else {
                                        Intent intent = new Intent(Level25Activity.this, PassedActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }

                            }.start());

                        }

                    }.start());
                }
            }.start());

        } else {
        // Same sequence and timings as the branch above, without the toast.
        girlidleAnimation.stop();
        girlidleImage.setImageResource(R.drawable.girl_walkanimation);
        girlwalkanimation = (AnimationDrawable) girlidleImage.getDrawable();
        girlwalkanimation.start();
        TranslateAnimation animate = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  0,
                Animation.RELATIVE_TO_PARENT,  0.6f,
                Animation.RELATIVE_TO_PARENT,  0,
                Animation.RELATIVE_TO_PARENT,  0);
        animate.setDuration(1600);
        animate.setRepeatCount(1);
        animate.setRepeatMode(Animation.REVERSE);
        animate.setFillAfter(true);
        girlidleImage.startAnimation(animate);
        sequenceTimers.add(new CountDownTimer(2500, 1000) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {

                girlidleImage.setRotationY(0);
                girlidleImage.clearAnimation();
                girlwalkanimation.stop();
                girlidleImage.setImageResource(R.drawable.girl_idleanimation);
                girlidleAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                girlidleAnimation.start();
            }

        }.start());
        sequenceTimers.add(new CountDownTimer(1600, 1000) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                molotowImage.setVisibility(View.VISIBLE);
                molotowAnimation.start();
                girlidleImage.setRotationY(180);

                sequenceTimers.add(new CountDownTimer(1000, 1000) {
                    public void onTick(long millisUntilFinished) {

                    }
                    public void onFinish() {
                        molotowAnimation.stop();
                        molotowImage.clearAnimation();
                        molotowImage.setImageResource(R.drawable.bomb_explosion_animation);
                        molotowAnimation = (AnimationDrawable) molotowImage.getDrawable();
                        molotowAnimation.start();

                        enemyImage.clearAnimation();
                        enemyidleAnimation.stop();
                        enemyImage.setImageResource(R.drawable.police25die_animation);
                        enemydieAnimation = (AnimationDrawable) enemyImage.getDrawable();
                        enemydieAnimation.start();

                        girlidleImage.clearAnimation();
                        girlidleAnimation.stop();
                        girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                        girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                        girlcelebrateAnimation.start();

                        sequenceTimers.add(new CountDownTimer(2500, 1000) {
                            public void onTick(long millisUntilFinished) {

                            }
                            public void onFinish() {
                                if (variables.levelnumber % 10 == 0) {
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                    } else if (fbIntAd.isAdLoaded()  && !fbIntAd.isAdInvalidated()) {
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
                                        Intent intent = new Intent(Level25Activity.this, PassedActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    Intent intent = new Intent(Level25Activity.this, PassedActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }

                        }.start());

                    }

                }.start());
            }
        }.start());
        }
    }

    /**
     * Handles a fail. It reloads the state, sets status 2, takes one life and 50 coins, saves,
     * then plays the loss sequence and finishes back to the previous screen, after an interstitial
     * on tenth levels. Example: 5 lives and 100 coins become 4 and 50.
     */
    public void level25fail(View view) throws GeneralSecurityException, IOException {

        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Status 2 makes each ad close callback simply finish this screen.
        variables.levelstatus = 2;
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
        girlidleImage.clearAnimation();
        girlidleAnimation.stop();
        girlidleImage.setImageResource(R.drawable.girlgun20_animation);
        girlgunAnimation = (AnimationDrawable) girlidleImage.getDrawable();
        girlgunAnimation.start();
        // The explosion slides right by 90% of the parent width over one second and stays there
        // because of fillAfter.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  0,
                Animation.RELATIVE_TO_PARENT,  0.9f,
                Animation.RELATIVE_TO_PARENT,  0,
                Animation.RELATIVE_TO_PARENT,  0);
        anim.setDuration(1000);
        anim.setFillAfter(true);
        explosionImage.startAnimation(anim);
        explosionImage.setVisibility(View.VISIBLE);
        explosionAnimation.start();

        // Timeline: the enemy jumps at 100 ms, the fail image appears at 1100 ms, and the screen
        // ends at 5100 ms, the same end time as the pass sequence.
        sequenceTimers.add(new CountDownTimer(100, 1000) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                enemyImage.clearAnimation();
                enemyidleAnimation.stop();
                enemyImage.setImageResource(R.drawable.police25jump_animation);
                enemyjumpAnimation = (AnimationDrawable) enemyImage.getDrawable();
                enemyjumpAnimation.start();

                sequenceTimers.add(new CountDownTimer(1000, 1000) {
                    public void onTick(long millisUntilFinished) {

                    }
                    public void onFinish() {

                        failimage.setVisibility(View.VISIBLE);

                        sequenceTimers.add(new CountDownTimer(4000, 1000) {
                            public void onTick(long millisUntilFinished) {

                            }
                            public void onFinish() {
                                // Same ad order as the pass sequence, but every fallback here only
                                // finishes, with no PassedActivity.
                                if (variables.levelnumber % 10 == 0){
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                    } else if (fbIntAd.isAdLoaded()  && !fbIntAd.isAdInvalidated()) {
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
                                        finish();
                                    }
                                } else {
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
     * Starts the coin countdown from mTimeLeftInMillis with one tick per second, and records its
     * wall-clock end for onStop to store. When it finishes it reloads the stored coins, adds 50,
     * saves, and resets the display to 59:59.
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
                // Reloaded first so the 50 coins are added to the stored count rather than to a
                // possibly stale one in memory.
                try {
                    getencrypted();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mTimerRunning = false;
                variables.coin += 50;
                coinbarText.setText(""+variables.coin);
                // resetTimer only resets the value and the text; it does not start a new
                // countdown.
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
     * Same as startTimer for the life countdown, which adds one life when it finishes.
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

    /**
     * Unlike onPause, this clears the running flag, so a later onStop would store the coin
     * countdown as stopped.
     */
    private void pauseTimer() {
        mCountDownTimer.cancel();
        mTimerRunning = false;
    }
    /**
     * Puts the coin countdown back to 3599000 ms and shows 59:59.
     */
    private void resetTimer() {
        mTimeLeftInMillis = START_TIME_IN_MILLIS;
        updateCountDownText();
    }

    /**
     * Puts the life countdown back to 3599000 ms and shows 59:59.
     */
    private void resetTimerLife() {
        mTimeLeftInMillisLife = START_TIME_IN_MILLIS_LIFE;
        updateCountDownTextLife();
    }

    /**
     * Reloads the state, counts the level once, saves and reloads again. On tenth levels it starts
     * loading the AdMob and Audience Network interstitials so they can be ready when a sequence
     * ends. Example: stored level 9 becomes 10 here, 10 % 10 is 0, and both loads start.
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
        // onStart also runs when the activity comes back into view, for example after an
        // interstitial activity closes, but only the first start adds one to levelnumber.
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
        if (variables.levelnumber % 10 == 0){
            AdRequest.Builder builder = new AdRequest.Builder();
            mInterstitialAd.loadAd(builder.build());
            initFBIntAd();
        }
        textupgrade();
    }

    /**
     * Stores each countdown's time left, running flag and end time in the "images" file, cancels
     * the live timers, and saves the game state. Keys ending in life belong to the life countdown;
     * onResume reads these same keys.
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
            getEncryptedSharedPreferencesTime().edit()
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

        // The null checks cover a stop before either countdown has ever been created, since only
        // startTimer and startTimerLife create them.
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
     * Formats the time left as two-digit minutes and seconds and drops partial seconds: 3599000 ms
     * is 3599 s, that is 59 min 59 s, so "59:59"; 61500 ms gives "01:01".
     */
    private void updateCountDownText() {
        int minutes = (int) (mTimeLeftInMillis / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillis / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(),
                "%02d:%02d", minutes, seconds);

        mTextViewCountDown.setText(timeLeftFormatted);
    }

    /**
     * Same format for the life countdown's time left.
     */
    private void updateCountDownTextLife() {
        int minutes = (int) (mTimeLeftInMillisLife / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillisLife / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(),
                "%02d:%02d", minutes, seconds);

        mTextViewCountDownLife.setText(timeLeftFormatted);
    }

    /**
     * Cancels the running countdowns but leaves their flags set, so the onStop that follows stores
     * them as running and onResume can resume them from the saved end time.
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
     * Restores each countdown from the "images" file; with nothing stored, 59:59 is shown and
     * nothing runs. A running countdown's time left is its stored end time minus now: past the end
     * it pays out and resets, otherwise it restarts with what is left. It then saves, refreshes
     * the bars, and requests an AdColony interstitial when none is usable.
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

            // Example: stopped with 30 min left and back 10 min later gives 20 min and a restart;
            // back 40 min later gives -10 min and a payout. Exactly 0 takes the restart branch,
            // where a zero-length timer finishes at once and pays through onFinish. A missing
            // endTime defaults to 0, which makes the result negative.
            mTimeLeftInMillis = mEndTime - System.currentTimeMillis();

            // One reward is granted here however many 59:59 periods passed while away.
            if (mTimeLeftInMillis < 0) {
                mTimeLeftInMillis = 0;
                mTimerRunning = false;
                updateCountDownText();
                // The 50 coins for a timer that ran out while away are added in memory here and
                // saved after both restore blocks below.
                variables.coin += 50;
                resetTimer();
                mTextViewCountDown.setVisibility(View.INVISIBLE);

            } else {
                mTextViewCountDown.setVisibility(View.VISIBLE);
                startTimer();
                updateCountDownText();
            }
        }
        //life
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

            // Same computation for the life countdown; an expired one adds one life.
            mTimeLeftInMillisLife = mEndTimeLife - System.currentTimeMillis();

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

        // Requests only when no ad is held or the held one has expired; listener stores the result
        // in ad.
        if(ad == null || ad.isExpired()){
            AdColony.requestInterstitial(ZONE_ID, listener);
        }

    }

    /**
     * Refreshes the bars from the stored state when a stopped screen comes back, before onStart
     * and onResume run.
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
        // The Audience Network ad exists only if an onStart on a tenth level created it, hence the
        // null check; nulling it drops the destroyed object.
        if (fbIntAd != null) {
            fbIntAd.destroy();
            fbIntAd = null;
        }
        // Last save of the game state as the screen goes away.
        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies coins and lives from variables into the two bar labels; callers reload from storage
     * first when the stored values must be shown.
     */
    private void textupgrade() {
        coinbarText.setText(""+ variables.coin);
        lifesbarText.setText("" + variables.life);
    }

    /**
     * Reacts to Unity ad events, of which only a finished ad does anything: whatever its finish
     * state, it reloads and saves the state, unregisters itself, and routes on levelstatus like
     * the other close callbacks.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placement) {
        }

        @Override
        public void onUnityAdsStart(String placement) {
        }

        @Override
        public void onUnityAdsFinish(String placement, UnityAds.FinishState state) {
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
            // Removed before routing, so a later finish event cannot navigate from this screen a
            // second time.
            UnityAds.removeListener(this);
            if(variables.levelstatus == 1) {
                Intent intent = new Intent(Level25Activity.this, PassedActivity.class);
                startActivity(intent);
                finish();
            }
            if(variables.levelstatus == 2) {
                finish();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        }
    }
    /**
     * Approves every interstitial request and display by returning true and logs each event. On
     * close it reloads and saves the state, then routes on levelstatus.
     */
    public ChartboostDelegate delegate = new ChartboostDelegate() {
        @Override
        public boolean shouldRequestInterstitial(String location) {
            Log.i("Chartboost", "Should request interstitial at " );
            return true;
        }
        @Override
        public boolean shouldDisplayInterstitial(String location) {
            Log.i("Chartboost", "Should display interstitial at " );
            return true;
        }
        @Override
        public void didCacheInterstitial(String location) {
            Log.i("Chartboost", "Interstitial cached at ");
        }
        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Log.i("Chartboost", "Interstitial failed to load at " );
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
            if(variables.levelstatus == 1) {
                Intent intent = new Intent(Level25Activity.this, PassedActivity.class);
                startActivity(intent);
                finish();
            }
            if(variables.levelstatus == 2) {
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
        public void didFailToRecordClick(String location, CBError.CBClickError error) {
            Log.i("Chartboost", "Failed to record click " );
        }
        @Override
        public void didInitialize() {
            Log.i("Chartboost", "Chartboost SDK is initialized and ready ");
        }
    };

    /**
     * Starts Audience Network only when isInitialized reports it has not started yet;
     * onInitialized logs the result message.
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
     * Gives Chartboost the back press first; the default handling, which finishes this screen,
     * runs only when Chartboost.onBackPressed returns false.
     */
    @Override
    public void onBackPressed() {
        if(!Chartboost.onBackPressed())
            super.onBackPressed();
    }
    /**
     * Opens the encrypted "images" file that holds the countdown state. MasterKeys.getOrCreate
     * reuses the keystore key under its alias; names are encrypted with AES256-SIV, which is
     * deterministic so a key name always maps to the same entry, and values with AES256-GCM. A new
     * wrapper is built on every call, and keystore or file failures come out as the declared
     * exceptions, which callers print before going on.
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
     * Same setup for the "animations" file, which holds the game state that saveencrypted writes
     * and getencrypted reads.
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
     * Writes coin, life, levelnumber and levelstatus in a single edit; apply updates the
     * preferences in memory at once and writes them to disk in the background.
     */
    private void saveencrypted() throws GeneralSecurityException, IOException {
        getEncryptedSharedPreferences().edit()
                .putInt("coin", variables.coin)
                .putInt("life", variables.life)
                .putInt("levelnumber", variables.levelnumber)
                .putInt("levelstatus", variables.levelstatus)
                .apply();
    }
    /**
     * Overwrites the four values in variables with the stored ones and opens the file once per
     * value. A fresh install gets 100 coins, 5 lives, level 1 and status 0, and status 0 matches
     * neither routing case in the close callbacks. If opening fails partway, values read before
     * the failure are kept and the others keep their in-memory values.
     */
    private void getencrypted() throws GeneralSecurityException, IOException {
        variables.coin = getEncryptedSharedPreferences().getInt("coin", 100);
        variables.life = getEncryptedSharedPreferences().getInt("life", 5);
        variables.levelnumber = getEncryptedSharedPreferences().getInt("levelnumber", 1);
        variables.levelstatus = getEncryptedSharedPreferences().getInt("levelstatus", 0);
    }
    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    /**
     * Audience Network close: reloads and saves the state, then opens PassedActivity for status 1
     * or finishes for status 2.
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
        if(variables.levelstatus == 1) {
            Intent intent = new Intent(Level25Activity.this, PassedActivity.class);
            startActivity(intent);
            finish();
        }
        if(variables.levelstatus == 2) {
            finish();
        }
    }

    /**
     * Load errors are ignored; at the end of a sequence isAdLoaded then returns false and the next
     * library is tried.
     */
    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
