/*
 * Runs one game level: the player taps pass or fail, the screen plays a short animation sequence,
 * adjusts the coins, lives and level status held in the shared variables fields, and then opens
 * the passed screen or closes. Those fields are reloaded from and written back to an encrypted
 * preferences file around almost every step, so each callback acts on the stored values rather
 * than on whatever another screen left in memory. On every tenth level an interstitial ad is
 * offered first, and the ad close callbacks do the same navigation, chosen by the stored level
 * status. Two 59:59 countdowns, one granting coins and one granting a life, keep running across
 * leaving the screen: onStop saves their deadlines in a second encrypted file and onResume
 * recomputes what is left.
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
 * Implements the Audience Network interstitial listener itself, so the callbacks near the end of
 * the class receive that network's ad events, including the dismiss that ends the level.
 */
public class Level24Activity extends AppCompatActivity implements InterstitialAdListener {
    public static final String PREFS_NAME_TIME = "timepref";
    private final String APP_ID = "ADCOLONY_APP_ID";
    /**
     * Passed to AdColony both when configuring in onCreate and with every interstitial request,
     * including the re-request when a loaded ad expires.
     */
    private final String ZONE_ID = "ADCOLONY_ZONE_ID";
    private final Context app;
    /**
     * Records this level as passed and picks the next one; a null pick means every level is
     * complete.
     */
    final LevelManager levelManager;
    TextView coinbarText;
    TextView lifesbarText;
    Button passButton;
    Button failButton;
    ImageView failimage;
    ImageView monsterImage;
    ImageView girlidleImage;
    ImageView enemyImage;
    ImageView snakeImage;
    AnimationDrawable girlidleAnimation;
    AnimationDrawable enemyidleAnimation;
    /**
     * These drawables are filled in only when a sequence swaps an image's resource and casts the
     * new drawable, so they stay null until their sequence runs.
     */
    AnimationDrawable enemydefenseAnimation;
    AnimationDrawable girlcelebrateAnimation;
    AnimationDrawable monsterattackAnimation;
    AnimationDrawable snakeAnimation;
    AnimationDrawable enemydieAnimation;
    private TextView mTextViewCountDown;
    private TextView mTextViewCountDownLife;
    private CountDownTimer mCountDownTimer;
    private CountDownTimer mCountDownTimerLife;
    /**
     * True from the first tick until the timer finishes or is paused; onStop persists it so
     * onResume knows whether to restart the countdown from the saved deadline.
     */
    private boolean mTimerRunning;
    private boolean mTimerRunningLife;
    /**
     * Remaining milliseconds, updated on each one-second tick and saved in onStop as the fallback
     * value when no timer is running.
     */
    private long mTimeLeftInMillis;
    private long mTimeLeftInMillisLife;
    /**
     * Wall-clock deadline (current time plus remaining time) set when a timer starts, so time
     * spent away from the screen still counts down.
     */
    private long mEndTime;
    private long mEndTimeLife;
    /**
     * 3599000 ms is 3599 s, which updateCountDownText shows as 59 minutes and 59 seconds, "59:59".
     */
    private static final long START_TIME_IN_MILLIS = 3599000;
    private static final long START_TIME_IN_MILLIS_LIFE = 3599000;
    private InterstitialAd fbIntAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Null until AdColony fills a request; the ad chains show it only when it is non-null and not
     * expired.
     */
    private AdColonyInterstitial ad;
    private AdColonyInterstitialListener listener;
    private String unityGameID = "UNITY_GAME_ID";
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
     * Assigned in an instance initializer, so the delegate exists before onCreate registers it
     * with Chartboost.
     */
    public ChartboostDelegate delegate;
    {
        delegate = new ChartboostDelegate() {
            @Override
            public boolean shouldRequestInterstitial(String s) {
                Log.i("Chartboost", "Should request interstitial at ");
                // Returning true lets Chartboost go ahead with each request and display; false
                // would block them.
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
                    // Reloads the stored fields and writes them back, so the status tested below
                    // is the one pass or fail saved before the ad was shown.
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
                // Status 1 is set by a pass and opens the passed screen; status 2 is set by a fail
                // and just closes, returning to the previous screen. Any other value leaves the
                // screen open.
                if (variables.levelstatus == 1) {
                    Intent intent = new Intent(Level24Activity.this, PassedActivity.class);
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
            public void didFailToRecordClick(String location, CBError.CBClickError error) {
                Log.i("Chartboost", "Failed to record click ");
            }

            @Override
            public void didInitialize() {
                Log.i("Chartboost", "Chartboost SDK is initialized and ready ");
            }
        };
    }
    {
        // The context alias and the level manager are set when the activity object is constructed,
        // before any lifecycle method runs.
        app = Level24Activity.this;
        levelManager = LevelManager.getInstance(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole level screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_level24);
        AdColonyAppOptions appOptions = new AdColonyAppOptions().setKeepScreenOn(true);
        // AdColony must be configured before the interstitial request that onResume makes.
        AdColony.configure(this, appOptions, APP_ID, ZONE_ID);
        listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                // Keeps the filled ad in the outer field so the end-of-level chains can show it
                // later.
                Level24Activity.this.ad = adColonyInterstitial;
                Log.d("Adcolony", "onRequestFilled");
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                Log.d("Adcolony", "onRequestNotFilled");
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                Log.d("Adcolony", "onOpened");
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                // Requests a replacement with this same listener so a fresh ad is ready before the
                // old one can no longer be shown.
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
                // Same navigation rule as the other ad close callbacks: pass opens the passed
                // screen, fail only closes.
                if (variables.levelstatus == 1) {
                    Intent intent = new Intent(Level24Activity.this, PassedActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (variables.levelstatus == 2) {
                    finish();
                }
            }

        };
        // The listener is added before initialization so no Unity event is missed; onDestroy
        // removes it again.
        unityAdsListener = new UnityAdsListener();
        UnityAds.addListener(unityAdsListener);
        UnityAds.initialize(this, unityGameID, testMode);
        AudienceNetworkAds.initialize(this);
        // Goes through the helper, which skips initialization when the network is already up.
        AudienceNetworkInitializeHelper.initialize(this);
        try {
            // Loads coins, lives, level number and status into the shared fields; defaults apply
            // on first run (100 coins, 5 lives, level 1, status 0).
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Created here but loaded only in onStart, and only on levels that are multiples of ten.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ADMOB_INTERSTITIAL_AD_UNIT_ID");
        Chartboost.setDelegate(delegate);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
                // Runs when the AdMob interstitial closes and applies the same stored-status
                // navigation as the other networks.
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
                    Intent intent = new Intent(Level24Activity.this, PassedActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (variables.levelstatus == 2) {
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
        failimage = findViewById(R.id.failimage);
        this.girlidleImage = findViewById(R.id.girlidleImage);
        // The girl and enemy idle loops start immediately; the snake and monster animations are
        // only prepared here and start when fail or pass makes their image visible.
        girlidleImage.setImageResource(R.drawable.girl_idleanimation);
        girlidleAnimation = (AnimationDrawable) girlidleImage.getDrawable();
        this.girlidleAnimation.start();
        this.enemyImage = findViewById(R.id.enemyImage);
        enemyImage.setImageResource(R.drawable.egyiptidle_animation);
        enemyidleAnimation = (AnimationDrawable) enemyImage.getDrawable();
        this.enemyidleAnimation.start();
        this.snakeImage = findViewById(R.id.snakeImage);
        this.snakeImage.setImageResource(R.drawable.snakeattack2_animation);
        this.snakeAnimation = (AnimationDrawable) snakeImage.getDrawable();
        this.monsterImage = findViewById(R.id.monsterImage);
        this.monsterImage.setImageResource(R.drawable.lvl24monster_animation);
        monsterattackAnimation = (AnimationDrawable) monsterImage.getDrawable();
        try {
            // Reloads the stored values again just before textupgrade, so the bars show what is
            // stored.
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        textupgrade();
    }
    /**
     * Builds and starts loading the Audience Network interstitial with this activity as its
     * listener; onStart calls it only on every tenth level, which is also the only time the ad
     * chains ask whether it is loaded.
     */
    private void initFBIntAd() {
        fbIntAd = new InterstitialAd(this, "FB_INTERSTITIAL_PLACEMENT_ID");
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fbIntAd.buildLoadAdConfig().withAdListener(this).build();
        fbIntAd.loadAd(loadAdConfig);
    }

    /**
     * Handles the pass button: reloads state, marks the level passed, sets status 1, adds 50
     * coins, saves, and starts the win sequence that ends on an ad or the passed screen.
     */
    public void level24pass(View view) throws GeneralSecurityException, IOException {
        try {
            // Reloading first makes the +50 apply to the stored coin count rather than a stale
            // in-memory value. Example: stored 120 becomes 170.
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        levelManager.saveLevelState(Level24Activity.class, true);
        // Status 1 is what every ad close callback reads to choose the passed screen.
        variables.levelstatus = 1;
        variables.coin = variables.coin + 50;
        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        textupgrade();
        try {
            // Writes the same values a second time; textupgrade between the two saves changes no
            // stored field.
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Hiding both buttons stops a second tap from applying the reward or penalty again while
        // the sequence runs.
        failButton.setVisibility(View.INVISIBLE);
        passButton.setVisibility(View.INVISIBLE);
        // A null result means no level is left; that branch adds a toast and otherwise runs the
        // same animation and ad chain as the other branch.
        Class clazz = levelManager.getRandomLevel();
        if (clazz == null) {
            Toast.makeText(this, "Completed all levels", Toast.LENGTH_LONG).show();
            this.monsterImage.setVisibility(View.VISIBLE);
            monsterattackAnimation.start();
            // Used as a one-shot delay: the interval is longer than the duration, so only onFinish
            // matters, about 600 ms after the monster attack starts.
            CountDownTimer passcounter = new CountDownTimer(600, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // Swaps the enemy to its death animation and the girl to her celebration,
                    // stopping the idle loops first so only the new frames play.
                    enemyImage.clearAnimation();
                    enemyidleAnimation.stop();
                    enemyImage.setImageResource(R.drawable.egyiptdie_animation);
                    enemydieAnimation = (AnimationDrawable) enemyImage.getDrawable();
                    enemydieAnimation.start();
                    girlidleImage.clearAnimation();
                    girlidleAnimation.stop();
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();
                    // Waits 2.5 s for the death and celebration animations before moving on.
                    CountDownTimer monstercounter = new CountDownTimer(2500, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            // Only levels that are multiples of ten try an ad. Example: level 30
                            // gives 30 % 10 == 0 and goes through the ad chain; level 31 goes
                            // straight to the passed screen.
                            if (variables.levelnumber % 10 == 0) {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                } else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
                                    fbIntAd.show();
                                } else if (Chartboost.hasInterstitial("Level Complete")) {
                                    // Saved just before Chartboost takes over so its close
                                    // callback reloads this level's final state.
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
                                    // With no ad ready the passed screen opens at once, since no
                                    // close callback would ever fire.
                                    Intent intent = new Intent(Level24Activity.this, PassedActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Intent intent = new Intent(Level24Activity.this, PassedActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }.start();
                    // Tracked so onDestroy can cancel it if the screen goes away mid-sequence.
                    sequenceTimers.add(monstercounter);
                }
            }.start();
            sequenceTimers.add(passcounter);
        } else {
            this.monsterImage.setVisibility(View.VISIBLE);
            monsterattackAnimation.start();
            // Same sequence as the completion branch, with a 700 ms delay before the death and
            // celebration animations.
            CountDownTimer enemycounter2 = new CountDownTimer(700, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    enemyImage.clearAnimation();
                    enemyidleAnimation.stop();
                    enemyImage.setImageResource(R.drawable.egyiptdie_animation);
                    enemydieAnimation = (AnimationDrawable) enemyImage.getDrawable();
                    enemydieAnimation.start();
                    girlidleImage.clearAnimation();
                    girlidleAnimation.stop();
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();
                    CountDownTimer monstercounter2 = new CountDownTimer(2500, 1000) {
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
                                    Intent intent = new Intent(Level24Activity.this, PassedActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Intent intent = new Intent(Level24Activity.this, PassedActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }.start();
                    sequenceTimers.add(monstercounter2);
                }
            }.start();
            sequenceTimers.add(enemycounter2);
        }
    }

    /**
     * Handles the fail button: status 2, one life and 50 coins taken, then the snake sequence
     * ending on an ad or on closing the screen. Nothing here keeps coins or lives from going below
     * zero.
     */
    public void level24fail(View view) throws GeneralSecurityException, IOException {
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Status 2 makes every ad close callback finish the screen instead of opening the passed
        // screen. Example: 5 lives and 100 coins become 4 and 50.
        variables.levelstatus = 2;
        variables.life = variables.life - 1;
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
        this.snakeImage.setVisibility(View.VISIBLE);
        snakeAnimation.start();
        // Three chained delays, 0.5 s for the snake attack, 1 s for the enemy defense, then 4 s
        // with the fail image shown, so the screen reacts about 5.5 s after the tap.
        CountDownTimer snakecounter = new CountDownTimer(500, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                enemyImage.clearAnimation();
                enemyidleAnimation.stop();
                enemyImage.setImageResource(R.drawable.egyiptdefense_animation);
                enemydefenseAnimation = (AnimationDrawable) enemyImage.getDrawable();
                enemydefenseAnimation.start();
                CountDownTimer snakecounter2 = new CountDownTimer(1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        failimage.setVisibility(View.VISIBLE);
                        CountDownTimer failcounter = new CountDownTimer(4000, 1000) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                // Same level-multiple-of-ten rule and network order as the pass
                                // path, but every fallback finishes the screen instead of opening
                                // the passed screen.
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
                                        finish();
                                    }
                                } else {
                                    finish();
                                }
                            }
                        }.start();
                        sequenceTimers.add(failcounter);
                    }
                }.start();
                sequenceTimers.add(snakecounter2);
            }
        }.start();
        sequenceTimers.add(snakecounter);

    }
    /**
     * Starts the coin countdown from mTimeLeftInMillis and records its wall-clock deadline first,
     * so onStop can save it.
     */
    private void startTimer() {
        mEndTime = System.currentTimeMillis() + mTimeLeftInMillis;
        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick stores what is left and redraws it, so a stop mid-countdown saves the
                // current remainder.
                mTimeLeftInMillis = millisUntilFinished;
                mTimerRunning = true;
                mTextViewCountDown.setVisibility(View.VISIBLE);
                updateCountDownText();
            }
            @Override
            public void onFinish() {
                // Reloads before adding the reward, so the +50 goes onto the stored coin count and
                // is saved right after.
                try {
                    getencrypted();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mTimerRunning = false;
                variables.coin = variables.coin + 50;
                coinbarText.setText("" + variables.coin);
                // Resets the remaining time to 59:59 and hides the label; the next countdown
                // begins only when startTimer runs again.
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
     * Life countdown, the same shape as startTimer but with its own fields, label and preference
     * keys; on finishing it grants one life.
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
                // One life per finished countdown, with no upper limit applied here.
                variables.life = variables.life + 1;
                lifesbarText.setText("" + variables.life);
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
     * Stops the coin countdown and clears its running flag while keeping the remaining time.
     */
    private void pauseTimer() {
        mCountDownTimer.cancel();
        mTimerRunning = false;
    }

    /**
     * Resets only the remaining time and label; mEndTime keeps its old value until the next start.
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
     * Loads state, counts the level once, saves, reloads, and, on levels that are multiples of
     * ten, starts loading the AdMob and Audience Network interstitials so they can be ready by the
     * end of the sequence.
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
        // Only the first onStart counts as a new play of this level: a return from the background
        // or from a full-screen ad plays no new level. Example: a stored 29 becomes 30, and
        // 30 % 10 == 0 triggers the ad loads below.
        if (!levelCounted) {
            levelCounted = true;
            variables.levelnumber = variables.levelnumber + 1;
        }
        // Saves the new level number at once, so the ad chains and later reloads see the
        // incremented value.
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
        // Ad loads happen on the same levels whose sequences try to show an ad, so the chains only
        // ask about ads that were requested.
        if (variables.levelnumber % 10 == 0) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
            initFBIntAd();
        }
        textupgrade();

    }

    /**
     * Saves both countdowns' remaining time, running flags and deadlines to the timer file, then
     * cancels the live timers so no ticks run while the screen is not visible.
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
            // Each call to the getter creates a fresh encrypted preferences object over the
            // "images" file.
            SharedPreferences prefs = getEncryptedSharedPreferencesTime();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("millisLeft", mTimeLeftInMillis);
            editor.putBoolean("timerRunning", mTimerRunning);
            editor.putLong("endTime", mEndTime);
            editor.putLong("millisLeftlife", mTimeLeftInMillisLife);
            editor.putBoolean("timerRunninglife", mTimerRunningLife);
            editor.putLong("endTimelife", mEndTimeLife);
            editor.apply();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null checks cover a stop before any countdown was ever started.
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
     * Converts the remaining milliseconds to mm:ss. Example: 400000 ms is 400 s, shown as 06:40.
     */
    private void updateCountDownText() {
        int minutes = (int)((mTimeLeftInMillis / 1000) / 60);
        int seconds = (int)((mTimeLeftInMillis / 1000) % 60);
        String timeLeftFormatted = String.format(Locale.getDefault(),"%02d:%02d", minutes, seconds);
        mTextViewCountDown.setText(timeLeftFormatted);
    }

    private void updateCountDownTextLife() {
        int minutes = (int)((mTimeLeftInMillisLife / 1000) / 60);
        int seconds = (int)((mTimeLeftInMillisLife / 1000) % 60);
        String timeLeftFormatted = String.format(Locale.getDefault(),"%02d:%02d", minutes, seconds);
        mTextViewCountDownLife.setText(timeLeftFormatted);
    }

    /**
     * Cancels only timers marked as running, then saves the game state; the timer state itself is
     * saved in onStop.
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
     * Restores both countdowns from the timer file. A running timer gets its remainder from the
     * saved deadline minus the current time: past the deadline the reward is granted at once and
     * the timer reset, otherwise a new timer runs for what is left.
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
            // With nothing saved, the remainder starts at 59:59 and the timer counts as not
            // running.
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
        // Drawn before the running check so a stopped timer still shows its saved remainder.
        updateCountDownText();
        if (mTimerRunning) {
            try {
                mEndTime = getEncryptedSharedPreferencesTime().getLong("endTime", 0);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Example: a deadline saved 600000 ms ahead and a resume 200000 ms later leave 400000
            // ms, shown as 06:40.
            mTimeLeftInMillis = mEndTime - System.currentTimeMillis();
            // A result of exactly 0 takes the else branch instead; there a zero-length timer
            // finishes at once and grants the reward through onFinish.
            if (mTimeLeftInMillis < 0) {
                mTimeLeftInMillis = 0;
                mTimerRunning = false;
                updateCountDownText();
                // Grants the reward missed while away; unlike onFinish it is stored by the save
                // further down rather than immediately.
                variables.coin = variables.coin + 50;
                resetTimer();
                mTextViewCountDown.setVisibility(View.INVISIBLE);
            } else {
                mTextViewCountDown.setVisibility(View.VISIBLE);
                // Restarts with only the remaining time, and startTimer sets a new deadline from
                // it.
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
            // Same deadline rule for the life timer. Example: a deadline 30000 ms in the past
            // gives a negative value, so one life is granted and the timer resets to 59:59.
            mTimeLeftInMillisLife = mEndTimeLife - System.currentTimeMillis();
            if (mTimeLeftInMillisLife < 0) {
                mTimeLeftInMillisLife = 0;
                mTimerRunningLife = false;
                updateCountDownTextLife();
                variables.life = variables.life + 1;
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
        // Drawn again so rewards granted above show in the coin and life bars.
        textupgrade();
        // Requests an AdColony interstitial only when none is held or the held one has expired, so
        // each resume does not replace a usable ad.
        if(ad == null || ad.isExpired() ) {
            AdColony.requestInterstitial(ZONE_ID, listener);
        }


    }

    /**
     * Reloads and redraws the bars when the screen comes back from being stopped.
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
    /**
     * Cancels every pending sequence timer, removes the Unity listener and destroys the Audience
     * Network ad before a final save.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The sequences and the Unity listener end with the screen, so nothing navigates from it
        // once it has been left.
        for (CountDownTimer timer : sequenceTimers) {
            timer.cancel();
        }
        UnityAds.removeListener(unityAdsListener);

        // fbIntAd is created only on levels that are multiples of ten, so it can be null here.
        if(fbIntAd != null) {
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
    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // Interstitial ad displayed callback
    }
    /**
     * Audience Network close callback, with the same reload, save and stored-status navigation as
     * the other ad networks.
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
            startActivity(new Intent(this, PassedActivity.class));
            finish();
        }
        if (variables.levelstatus == 2) {
            finish();
        }
    }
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
     * Draws the current coin and life counts into the bars; callers reload or change the fields
     * first.
     */
    private void textupgrade() {
        coinbarText.setText("" + variables.coin);
        lifesbarText.setText("" + variables.life);
    }

    /**
     * Starts Audience Network initialization with settings and an init listener, skipping the work
     * when it is already initialized.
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
        public void onInitialized(AudienceNetworkAds.InitResult initResult) {
            // Logs the message carried by the initialization result.
            Log.d("FBAudienceNetwork", initResult.getMessage());
        }
    }
    /**
     * Unity Ads events; only the finish callback acts, applying the same reload, save and
     * stored-status navigation.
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
            // Removes itself before navigating so a later Unity event cannot act on this screen
            // again.
            UnityAds.removeListener(this);
            if (variables.levelstatus == 1) {
                Intent intent = new Intent(Level24Activity.this, PassedActivity.class);
                startActivity(intent);
                finish();
            }
            if (variables.levelstatus == 2) {
                finish();
            }

        }
    }
    /**
     * Chartboost gets the back press first; only when it does not consume it does the normal back
     * handling run.
     */
    @Override
    public void onBackPressed() {
        if (!Chartboost.onBackPressed()) {
            super.onBackPressed();
        }
    }
    /**
     * Opens the "images" encrypted preferences, which hold only the two countdowns' saved state.
     */
    public SharedPreferences getEncryptedSharedPreferencesTime() throws GeneralSecurityException, IOException {

        // Returns the alias of an AES-256 GCM master key in the Android keystore, creating the key
        // on first use.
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
     * Opens the "animations" encrypted preferences, which hold coins, lives, level number and
     * level status.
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
     * Writes all four shared fields together, so a save always stores a consistent set.
     */
    private void saveencrypted() throws GeneralSecurityException, IOException {
        SharedPreferences encrypted = getEncryptedSharedPreferences();
        SharedPreferences.Editor editor = encrypted.edit();

        editor.putInt("coin", variables.coin);
        editor.putInt("life", variables.life);
        editor.putInt("levelnumber", variables.levelnumber);
        editor.putInt("levelstatus", variables.levelstatus);
        // apply() returns before the write reaches disk.
        editor.apply();
    }
    /**
     * Reads each field with its first-run default: 100 coins, 5 lives, level 1 and status 0, where
     * 0 is neither pass nor fail. It opens the preferences once per field.
     */
    private void getencrypted() throws GeneralSecurityException, IOException {
        variables.coin = getEncryptedSharedPreferences().getInt("coin",100);
        variables.life = getEncryptedSharedPreferences().getInt("life",5);
        variables.levelnumber = getEncryptedSharedPreferences().getInt("levelnumber",1);
        variables.levelstatus = getEncryptedSharedPreferences().getInt("levelstatus",0);
    }
}
