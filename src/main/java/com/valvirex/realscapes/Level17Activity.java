/*
 * Runs one game level screen: the player taps a pass button or one of two fail buttons, and each
 * choice updates the coin, life and level counters kept in static fields of variables, plays a
 * timed chain of sprite animations, and then either closes the screen or opens PassedActivity. The
 * counters live in an encrypted preferences file, and nearly every handler reloads them with
 * getencrypted and writes them back with saveencrypted, so each step starts from the stored values
 * and leaves them stored. On every tenth level the screen preloads interstitials from AdMob,
 * Audience Network and Chartboost, and AdColony is requested on each resume. The end of a sequence
 * shows the first ready ad, and every ad-close callback then finishes the screen the same way,
 * keyed on levelstatus. Two countdowns of just under an hour, one granting coins and one granting
 * a life, are saved to a second encrypted file on stop and resumed from their wall-clock end
 * times.
 */
package com.valvirex.realscapes;

import android.animation.ValueAnimator;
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
import android.view.animation.LinearInterpolator;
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
 * Implements InterstitialAdListener so the Audience Network interstitial built in initFBIntAd
 * reports its events straight to this activity, and onInterstitialDismissed routes the player
 * exactly as the other networks' close callbacks do.
 */
public class Level17Activity extends AppCompatActivity implements InterstitialAdListener {

    /**
     * Passed together with ZONE_ID to AdColony.configure. ZONE_ID is also used for every
     * interstitial request, in onResume and in onExpiring.
     */
    private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    /**
     * Set in the constructor and used by level17pass to record the level as passed. Its
     * getRandomLevel result is checked for null to decide whether the "Completed all levels" toast
     * is shown.
     */
    final LevelManager levelManager;
    /**
     * The AdColony interstitial most recently filled by the listener. It stays null until the
     * first fill, so the show chains and onResume test it for null and for expiry before use.
     */
    private AdColonyInterstitial ad;
    /**
     * The AdMob interstitial, which comes first in every show chain. It is only loaded in onStart
     * on levels divisible by ten, so on other levels isLoaded is not expected to be true.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Built once in onCreate and reused for every AdColony request, so a refill after onExpiring
     * replaces ad through the same onRequestFilled.
     */
    private AdColonyInterstitialListener listener;
    /**
     * Registered with UnityAds in onCreate. It removes itself after an ad finishes, and onDestroy
     * removes it as well.
     */
    private UnityAdsListener unityAdsListener;
    // The pass and fail sequences' timers, cancelled with the screen in onDestroy.
    private final List<CountDownTimer> sequenceTimers = new ArrayList<>();
    // Set by the first onStart, so a return to the screen counts no new level.
    private boolean levelCounted;
    private String unityGameID = "YOUR_UNITY_GAME_ID";
    /**
     * Handed to UnityAds.initialize as the test-mode flag; false requests live ads.
     */
    private Boolean testMode = false;
    private String placementId = "video";
    /**
     * Shows the coin countdown as mm:ss. It is made visible on each tick and hidden when the
     * countdown ends.
     */
    private TextView mTextViewCountDown;
    private CountDownTimer mCountDownTimer;
    private InterstitialAd fbIntAd;
    /**
     * Shows the life countdown as mm:ss. It follows the same visibility rules as the coin
     * countdown text.
     */
    private TextView mTextViewCountDownLife;
    private CountDownTimer mCountDownTimerLife;

    /**
     * True while the coin countdown is counting. It is written on every tick, saved in onStop, and
     * read back in onResume to decide whether to rebuild the timer from its end time.
     */
    private boolean mTimerRunning;
    /**
     * The same flag for the life countdown, saved and restored under the "timerRunninglife" key.
     */
    private boolean mTimerRunningLife;

    /**
     * Milliseconds left on the coin countdown. Each tick refreshes it, and it is reset to
     * START_TIME_IN_MILLIS after the reward is granted.
     */
    private long mTimeLeftInMillis;
    public static final String PREFS_NAME_TIME = "timepref";
    /**
     * Wall-clock time in epoch milliseconds at which the coin countdown ends. onResume subtracts
     * the current time from it to learn how much time passed while the screen was away.
     */
    private long mEndTime;

    private long mTimeLeftInMillisLife;
    private long mEndTimeLife;

    /**
     * Full length of both countdowns: 3599000 ms is 3599 s, which is 59 minutes and 59 seconds and
     * shows as "59:59".
     */
    private static final long START_TIME_IN_MILLIS = 3599000;
    private static final long START_TIME_IN_MILLIS_LIFE = 3599000;

    /**
     * Goes from 0 to -1 and is multiplied by the image width in the update listener, so one cycle
     * moves the backgrounds left by exactly one width.
     */
    final ValueAnimator backgroundanimator = ValueAnimator.ofFloat(0, -1);
    ImageView backgroundOne;
    ImageView backgroundTwo;

    TextView coinbarText;
    TextView lifesbarText;

    Button passButton;

    Button failButton;

    Button fail2button;

    ImageView failimage;

    ImageView girlidleImage;
    AnimationDrawable girlidleAnimation;

    ImageView bearImage;
    AnimationDrawable bearidleAnimation;
    AnimationDrawable bearwalkAnimation;
    AnimationDrawable bearattackAnimation;
    AnimationDrawable beardieAnimation;

    ImageView beetreeImage;
    AnimationDrawable beetreeAnimation;

    ImageView beeImage;
    AnimationDrawable beeAnimation;

    AnimationDrawable girlrunAnimation;
    AnimationDrawable girldieAnimation;

    ImageView chickenImage;

    ImageView greensmokeImage;
    AnimationDrawable greensmokeAnimation;

    AnimationDrawable girlsprayAnimation;
    AnimationDrawable girlcelebrateAnimation;

    /**
     * Chartboost callbacks. Only didCloseInterstitial changes game flow; the other methods log
     * and, where asked, allow the request or display to go ahead.
     */
    public ChartboostDelegate delegate = new ChartboostDelegate() {
        /**
         * Called before requesting an interstitial via the Chartboost API server.
         * @param location The location for the Chartboost impression type.
         * @return true if you'd like to continue with the request
         */
        @Override
        public boolean shouldRequestInterstitial(String location) {
            Log.i("Chartboost", "Should request interstitial at ");
            // Returning true lets the Chartboost SDK go ahead with the interstitial request that
            // cacheInterstitial in onStart asks for.
            return true;
        }

        /**
         * Called before an interstitial will be displayed on the screen.
         * @param location The location for the Chartboost impression type.
         * @return true if you'd like to continue with the display
         */
        @Override
        public boolean shouldDisplayInterstitial(String location) {
            Log.i("Chartboost", "Should display interstitial at ");
            // Returning true lets Chartboost.showInterstitial in the show chains actually put the
            // ad on screen.
            return true;
        }

        /**
         * Called after an interstitial has been loaded from the Chartboost API server and
         * cached locally.
         * @param location The location for the Chartboost impression type.
         */
        @Override
        public void didCacheInterstitial(String location) {
            Log.i("Chartboost", "Interstitial cached at ");
        }

        /**
         * Called after an interstitial has attempted to load from the Chartboost API server but failed.
         * @param location The location for the Chartboost impression type.
         * @param error The reason for the error defined via a {@link CBError.CBImpressionError}
         */
        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Log.i("Chartboost", "Interstitial failed to load at " );
        }

        /**
         * Called just before the fullscreen interstitial view is displayed.
         * @param location The location for the Chartboost impression type.
         */
        @Override
        public void willDisplayInterstitial(String location) {
            Log.i("Chartboost", "Will display interstitial at ");
        }

        /**
         * Called after the interstitial has been dismissed.
         * @param location The location for the Chartboost impression type.
         */
        @Override
        public void didDismissInterstitial(String location) {
            Log.i("Chartboost", "Interstitial dismissed at ");
        }

        /**
         * Called after the interstitial has been closed.
         * @param location The location for the Chartboost impression type.
         */
        @Override
        public void didCloseInterstitial(String location) {
            // Runs when the Chartboost ad closes. The stored counters are reloaded and saved so
            // the levelstatus check below sees the value the pass or fail handler stored.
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
            // A status of 1, set by level17pass, sends the player to PassedActivity. A status of
            // 2, set by both fail handlers, only closes this screen. Any other value, such as the
            // default of 0, leaves the screen open.
            if (variables.levelstatus == 1) {
                Intent intent = new Intent(Level17Activity.this, PassedActivity.class);
                startActivity(intent);
                finish();
            }
            if (variables.levelstatus == 2) {
                finish();
            }
        }

        /**
         * Called after an interstitial has been clicked.
         * @param location The location for the Chartboost impression type.
         */
        @Override
        public void didClickInterstitial(String location) {
            Log.i("Chartboost", "Interstitial clicked at  ");
        }

        /**
         * Called after an interstitial has been displayed on the screen.
         * @param location The location for the Chartboost impression type.
         */
        @Override
        public void didDisplayInterstitial(String location) {
            Log.i("Chartboost", "Interstitial displayed at " );
        }

        /**
         * Called after a click has attempted to been recorded with Chartboost but failed.
         * @param location The location for the Chartboost impression type.
         * @param error The reason for the error defined via a {@link CBError.CBClickError}
         */
        @Override
        public void didFailToRecordClick(String location, CBError.CBClickError error) {
            Log.i("Chartboost", "Failed to record click " );
        }

        /**
         * Called when the Chartboost SDK has been initialized.
         */
        @Override
        public void didInitialize() {
            Log.i("Chartboost", "Chartboost SDK is initialized and ready ");
        }


    };

    /**
     * Calls LevelManager.getInstance with this activity while the activity is still being
     * constructed, before onCreate has run.
     */
    public Level17Activity() {
        levelManager = LevelManager.getInstance(this);
    }

    private final Context app = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView, so the level layout is laid out
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_level17);
        // setKeepScreenOn(true) asks AdColony to keep the display awake while its ads play.
        AdColonyAppOptions appOptions = new AdColonyAppOptions().setKeepScreenOn(true);
        AdColony.configure(this, appOptions, APP_ID, ZONE_ID);
        // The AdColony listener is assigned before onResume issues its first requestInterstitial,
        // which passes this same object.
        listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                // Kept for the show chains, which check it for null and expiry.
                ad = adColonyInterstitial;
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
                // When the held ad is about to expire, a new one is requested through the same
                // listener, so onRequestFilled replaces ad and the show chains do not use a stale
                // one.
                AdColony.requestInterstitial(ZONE_ID, this);
                Log.d("Adcolony", "onExpiring");
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                // Reloads and saves the counters, then routes on levelstatus exactly as the
                // Chartboost, AdMob, Audience Network and Unity close callbacks do.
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
                    Intent intent = new Intent(Level17Activity.this, PassedActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (variables.levelstatus == 2) {
                    finish();
                }
            }
        };
        // The listener is registered before UnityAds.initialize, so no finish event from this
        // session can arrive before the listener is in place.
        unityAdsListener = new UnityAdsListener();
        UnityAds.addListener(unityAdsListener);
        UnityAds.initialize(this, unityGameID, testMode);
        AudienceNetworkAds.initialize(this);
        // Uses the helper, which starts Audience Network initialisation only when
        // AudienceNetworkAds reports it is not yet initialised.
        AudienceNetworkInitializeHelper.initialize(this);
        try {
            // Loads the persisted coin, life, level and status values into variables before the
            // views and counters are shown.
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only the ad unit is set here; loadAd runs in onStart on every tenth level.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        Chartboost.setDelegate(delegate);
        // When the AdMob interstitial closes, control takes the same reload, save and levelstatus
        // route used by the other networks.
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
                    Intent intent = new Intent(Level17Activity.this, PassedActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (variables.levelstatus == 2) {
                    finish();
                }
            }

            @Override
            public void onAdLoaded() {

            }
        });
        passButton = findViewById(R.id.passButton);
        failButton = findViewById(R.id.failButton);
        fail2button = findViewById(R.id.fail2Button);
        backgroundOne = findViewById(R.id.background_one);
        backgroundTwo = findViewById(R.id.background_two);
        mTextViewCountDown = findViewById(R.id.text_view_countdown);
        mTextViewCountDownLife = findViewById(R.id.text_view_countdownlife);
        coinbarText = findViewById(R.id.coinbarText);
        lifesbarText = findViewById(R.id.lifesbarText);
        failimage = findViewById(R.id.failimage);
        girlidleImage = findViewById(R.id.girlidleImage);
        // The character starts in its running animation even though the view is named for idle.
        // The drawable must be an AnimationDrawable, or the cast on the next line fails.
        girlidleImage.setImageResource(R.drawable.girl_run_animation);
        girlrunAnimation = (AnimationDrawable) girlidleImage.getDrawable();
        girlrunAnimation.start();
        bearImage = findViewById(R.id.bearImage);
        // The bear walks from the start, and the pass and fail sequences stop this animation
        // before swapping in others.
        bearImage.setImageResource(R.drawable.bearwalk_animation);
        bearwalkAnimation = (AnimationDrawable) bearImage.getDrawable();
        bearwalkAnimation.start();
        beetreeImage = findViewById(R.id.beetreeImage);
        // The bee tree and bee animations are loaded here but only started in level17fail, after
        // their views are made visible.
        beetreeImage.setImageResource(R.drawable.beetree_animation);
        beetreeAnimation = (AnimationDrawable) beetreeImage.getDrawable();
        beeImage = findViewById(R.id.beeImage);
        beeImage.setImageResource(R.drawable.bee_animation);
        beeAnimation = (AnimationDrawable) beeImage.getDrawable();
        chickenImage = findViewById(R.id.chickenImage);
        greensmokeImage = findViewById(R.id.greensmokeImage);
        // The green smoke animation is prepared here and started only by the pass sequence.
        greensmokeImage.setImageResource(R.drawable.greensmoke_animation);
        greensmokeAnimation = (AnimationDrawable) greensmokeImage.getDrawable();
        // An infinite, linear repeat with a 2000 ms cycle gives a constant scroll of one
        // background width every two seconds.
        backgroundanimator.setRepeatCount(ValueAnimator.INFINITE);
        backgroundanimator.setInterpolator(new LinearInterpolator());
        backgroundanimator.setDuration(2000);
        // Scrolls the two background images side by side to form an endless loop
        backgroundanimator.addUpdateListener(animation -> {
            // Example: with a width of 1080 px and progress -0.5, image one sits at -540 and image
            // two at 540. At -1 they reach -1080 and 0, so the second image covers exactly where
            // the first began when the cycle restarts at 0.
            final float progress = (float) animation.getAnimatedValue();
            final float width = backgroundOne.getWidth();
            final float translationX = width * progress;
            backgroundOne.setTranslationX(translationX);
            backgroundTwo.setTranslationX(translationX + width);
        });
        backgroundanimator.start();
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Puts the freshly loaded coin and life counts into the top bar.
        textupgrade();
    }

    /**
     * Builds a new Audience Network interstitial on each call and starts loading it, with this
     * activity as listener. It is called from onStart only on levels divisible by ten, the same
     * levels whose show chains read fbIntAd.
     */
    private void initFBIntAd() {
        fbIntAd = new InterstitialAd(this, "YOUR_FB_PLACEMENT_ID");

        InterstitialAd.InterstitialLoadAdConfig config = fbIntAd.buildLoadAdConfig()
                .withAdListener(this)
                .build();
        fbIntAd.loadAd(config);
    }

    /**
     * Receives the Audience Network initialisation result and logs its message.
     */
    public static class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {

        static void initialize(Context context) {
            // Skips a second initialisation when the SDK already reports that it is initialised,
            // since onCreate also calls AudienceNetworkAds.initialize directly.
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

    /**
     * Handles the pass button. It reloads the counters, marks the level passed, sets levelstatus
     * to 1, adds 50 coins and saves, so 100 coins become 150. It then plays a spray and celebrate
     * sequence and after about 2.5 s leaves through an ad or PassedActivity.
     */
    public void level17pass(View view) throws GeneralSecurityException, IOException {
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Records this level class as passed with LevelManager before the getRandomLevel check
        // below.
        levelManager.saveLevelState(Level17Activity.class, true);
        // A status of 1 is what every ad-close callback reads to open PassedActivity rather than
        // just closing.
        variables.levelstatus = 1;
        variables.coin += 50;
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
        // Hides all three choice buttons, so no further pass or fail can start during the
        // sequence.
        failButton.setVisibility(View.INVISIBLE);
        passButton.setVisibility(View.INVISIBLE);
        fail2button.setVisibility(View.INVISIBLE);
        // A null result from getRandomLevel is shown as "Completed all levels". Both branches then
        // run the same sequence and routing; only the toast differs.
        if (levelManager.getRandomLevel() == null) {
            Toast.makeText(this, "Completed all levels", Toast.LENGTH_LONG).show();
            // Stops the scrolling background, flips the character to face the other way and
            // switches it from running to spraying.
            backgroundanimator.cancel();
            girlidleImage.setRotationY(180);
            girlidleImage.clearAnimation();
            girlrunAnimation.stop();
            girlidleImage.setImageResource(R.drawable.girlspray_animation);
            girlsprayAnimation = (AnimationDrawable) girlidleImage.getDrawable();
            girlsprayAnimation.start();
            greensmokeImage.setVisibility(View.VISIBLE);
            greensmokeAnimation.start();
            // Moves the smoke from its own position left by one full parent width over 1600 ms,
            // with no vertical motion. setFillAfter keeps it at the end point instead of snapping
            // back.
            TranslateAnimation greensmoke = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            greensmoke.setDuration(1600);
            greensmoke.setFillAfter(true);
            greensmokeImage.startAnimation(greensmoke);
            // Used as a 500 ms one-shot delay: the tick interval is longer than the duration and
            // onTick is empty, so only onFinish matters. Adding the timer to sequenceTimers lets
            // onDestroy cancel it.
            sequenceTimers.add(new CountDownTimer(500, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                // At 500 ms the character switches to celebrating and the bear to its death
                // animation.
                public void onFinish() {
                    girlidleImage.clearAnimation();
                    girlsprayAnimation.stop();
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();
                    bearwalkAnimation.stop();
                    bearImage.clearAnimation();
                    bearImage.setImageResource(R.drawable.beardead_animation);
                    beardieAnimation = (AnimationDrawable) bearImage.getDrawable();
                    beardieAnimation.start();
                    // A further 2000 ms delay, so routing happens about 2.5 s after the tap.
                    sequenceTimers.add(new CountDownTimer(2000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            // Only levels divisible by ten try an ad: AdMob, then Audience
                            // Network, then Chartboost, then AdColony, with the first ready one
                            // shown. Example: level 20 runs the chain, while level 17 goes
                            // straight to PassedActivity.
                            if (variables.levelnumber % 10 == 0) {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                } else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
                                    fbIntAd.show();
                                } else if (Chartboost.hasInterstitial("Level Complete")) {
                                    // The counters are saved before the Chartboost ad opens, and
                                    // its didCloseInterstitial reloads them to decide the route.
                                    try {
                                        saveencrypted();
                                    } catch (GeneralSecurityException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // The location name must match the one cached in onStart, or
                                    // hasInterstitial above stays false.
                                    Chartboost.showInterstitial("Level Complete");
                                } else if (ad != null && !ad.isExpired()) {
                                    // Once this ad closes, its onClosed callback in listener does
                                    // the routing.
                                    ad.show();
                                } else {
                                    // When no network has an ad ready, the player goes on without
                                    // one.
                                    Intent intent = new Intent(Level17Activity.this, PassedActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Intent intent = new Intent(Level17Activity.this, PassedActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }.start());
                }
            }.start());
        } else {
            // Same sequence as the all-levels branch above, without the toast.
            backgroundanimator.cancel();
            girlidleImage.setRotationY(180);
            girlidleImage.clearAnimation();
            girlrunAnimation.stop();
            girlidleImage.setImageResource(R.drawable.girlspray_animation);
            girlsprayAnimation = (AnimationDrawable) girlidleImage.getDrawable();
            girlsprayAnimation.start();
            greensmokeImage.setVisibility(View.VISIBLE);
            greensmokeAnimation.start();
            TranslateAnimation greensmoke = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            greensmoke.setDuration(1600);
            greensmoke.setFillAfter(true);
            greensmokeImage.startAnimation(greensmoke);
            sequenceTimers.add(new CountDownTimer(500, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    girlidleImage.clearAnimation();
                    girlsprayAnimation.stop();
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();
                    bearwalkAnimation.stop();
                    bearImage.clearAnimation();
                    bearImage.setImageResource(R.drawable.beardead_animation);
                    beardieAnimation = (AnimationDrawable) bearImage.getDrawable();
                    beardieAnimation.start();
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
                                    Intent intent = new Intent(Level17Activity.this, PassedActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Intent intent = new Intent(Level17Activity.this, PassedActivity.class);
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
     * Handles the first fail button. It reloads the counters, sets levelstatus to 2, takes one
     * life and 50 coins, and saves: 5 lives and 100 coins become 4 and 50. The bear then attacks,
     * bees appear and the character dies, and after about 5.5 s the screen closes, through an ad
     * on tenth levels.
     */
    public void level17fail(View view) throws GeneralSecurityException, IOException {
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A status of 2 makes every ad-close callback only finish this screen, with no move to
        // PassedActivity.
        variables.levelstatus = 2;
        variables.life--;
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
        fail2button.setVisibility(View.INVISIBLE);
        // Freezes the scene: the background stops, the bear goes idle, the bee tree appears and
        // the character turns and stands idle.
        backgroundanimator.cancel();
        bearwalkAnimation.stop();
        bearImage.clearAnimation();
        bearImage.setImageResource(R.drawable.bearidle_animation);
        bearidleAnimation = (AnimationDrawable) bearImage.getDrawable();
        bearidleAnimation.start();
        beetreeImage.setVisibility(View.VISIBLE);
        beetreeAnimation.start();
        girlidleImage.clearAnimation();
        girlrunAnimation.stop();
        girlidleImage.setRotationY(180);
        girlidleImage.setImageResource(R.drawable.girl_idleanimation);
        girlidleAnimation = (AnimationDrawable) girlidleImage.getDrawable();
        girlidleAnimation.start();
        // Timeline from the tap: the bear attacks at 1.0 s, the bees appear at 1.5 s, the
        // character dies at 2.8 s, the fail image shows at 3.5 s and routing happens at 5.5 s. The
        // later delays are all measured from the 1.0 s mark.
        sequenceTimers.add(new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                bearImage.clearAnimation();
                bearidleAnimation.stop();
                bearImage.setImageResource(R.drawable.bearattack_animation);
                bearattackAnimation = (AnimationDrawable) bearImage.getDrawable();
                bearattackAnimation.start();
                // After 500 ms of attack the bear returns to idle and the bees start.
                sequenceTimers.add(new CountDownTimer(500, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        bearImage.clearAnimation();
                        bearattackAnimation.stop();
                        bearImage.setImageResource(R.drawable.bearidle_animation);
                        bearidleAnimation = (AnimationDrawable) bearImage.getDrawable();
                        bearidleAnimation.start();
                        beeImage.setVisibility(View.VISIBLE);
                        beeAnimation.start();
                    }
                }.start());
                // Started at the same moment as the 500 ms timer, so the death animation begins
                // 1800 ms after the attack.
                sequenceTimers.add(new CountDownTimer(1800, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        girlidleImage.clearAnimation();
                        girlidleAnimation.stop();
                        girlidleImage.setImageResource(R.drawable.girl_dieanimation);
                        girldieAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                        girldieAnimation.start();
                    }
                }.start());
                sequenceTimers.add(new CountDownTimer(2500, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        // The fail image is shown 2500 ms after the attack, and a final 2000 ms
                        // delay follows before leaving.
                        failimage.setVisibility(View.VISIBLE);
                        sequenceTimers.add(new CountDownTimer(2000, 1000) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                // On a tenth level the same ad chain as the pass path runs.
                                // Otherwise, or when no ad is ready, the screen only finishes,
                                // returning to whatever screen started it.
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
                        }.start());
                    }
                }.start());
            }
        }.start());
    }

    /**
     * Handles the second fail button with the same counter changes as level17fail. A chicken runs
     * across the screen, the bear attacks it, and the screen closes after about 3.4 s, through an
     * ad on tenth levels. Unlike level17fail, the background keeps scrolling and the character
     * keeps running.
     */
    public void level17fail2(View view) throws GeneralSecurityException, IOException {
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        variables.levelstatus = 2;
        variables.life--;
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
        fail2button.setVisibility(View.INVISIBLE);
        chickenImage.setVisibility(View.VISIBLE);
        // Moves the chicken one parent width to the left over 1600 ms, and setFillAfter holds it
        // at the end.
        TranslateAnimation chicken = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        chicken.setDuration(1600);
        chicken.setFillAfter(true);
        chickenImage.startAnimation(chicken);
        // A 100 ms delay before the bear switches from walking to attacking.
        sequenceTimers.add(new CountDownTimer(100, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                bearwalkAnimation.stop();
                bearImage.clearAnimation();
                bearImage.setImageResource(R.drawable.bearattack_animation);
                bearattackAnimation = (AnimationDrawable) bearImage.getDrawable();
                bearattackAnimation.start();
                sequenceTimers.add(new CountDownTimer(500, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    // At 600 ms from the tap the chicken is hidden and the bear walks again.
                    // bearwalkAnimation is reassigned to the new drawable, so a later stop affects
                    // the one now running.
                    public void onFinish() {
                        chickenImage.setVisibility(View.INVISIBLE);
                        bearattackAnimation.stop();
                        bearImage.clearAnimation();
                        bearImage.setImageResource(R.drawable.bearwalk_animation);
                        bearwalkAnimation = (AnimationDrawable) bearImage.getDrawable();
                        bearwalkAnimation.start();
                    }
                }.start());
                // Started beside the 500 ms timer, so the fail image appears at 1.4 s and routing
                // follows at 3.4 s.
                sequenceTimers.add(new CountDownTimer(1300, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        failimage.setVisibility(View.VISIBLE);
                        sequenceTimers.add(new CountDownTimer(2000, 1000) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                // Same ad chain and close-only fallback as in level17fail.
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
                        }.start());
                    }
                }.start());
            }
        }.start());
    }

    /**
     * Stores the wall-clock end time before starting, so onStop can persist it and onResume can
     * work out the time left. Example: 600000 ms left at time T gives an end of T + 600000.
     */
    private void startTimer() {
        mEndTime = System.currentTimeMillis() + mTimeLeftInMillis;
        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick saves the remaining time, so onStop persists an up-to-date millisLeft.
                mTimeLeftInMillis = millisUntilFinished;
                mTimerRunning = true;
                mTextViewCountDown.setVisibility(View.VISIBLE);
                updateCountDownText();
            }

            @Override
            public void onFinish() {
                // When the countdown reaches zero, the counters are reloaded, 50 coins are added
                // and shown, and the result is saved, so a change made elsewhere is not
                // overwritten with an older value.
                try {
                    getencrypted();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mTimerRunning = false;
                variables.coin += 50;
                coinbarText.setText("" + variables.coin);
                // Restores the full 59:59 but does not start a new countdown; startTimer must be
                // called again for that.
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
        // The flag is set right after start, so an onPause or onStop before the first tick still
        // sees the timer as running.
        mTimerRunning = true;
    }

    /**
     * Works like startTimer, but its end grants one life instead of coins and it uses the separate
     * life fields.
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
                // Adds one life, reloaded first and saved afterwards in the same way as the coin
                // reward.
                variables.life++;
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
     * Needs mCountDownTimer to have been created by startTimer, since it is cancelled without a
     * null check.
     */
    private void pauseTimer() {
        mCountDownTimer.cancel();
        mTimerRunning = false;
    }

    /**
     * Returns the coin countdown to its full length and refreshes the text. It does not touch the
     * running flag or the end time.
     */
    private void resetTimer() {
        mTimeLeftInMillis = START_TIME_IN_MILLIS;
        updateCountDownText();
    }

    private void resetTimerLife() {
        mTimeLeftInMillisLife = START_TIME_IN_MILLIS_LIFE;
        updateCountDownTextLife();
    }

    @Override
    protected void onStart() {
        // The level number is only persisted here, so the ad check below reads the count this
        // start produced.
        super.onStart();
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This runs on every start, including a return from the background through onRestart, but
        // only the first start advances the level count: a return to the screen plays no new
        // level. The stored count is read first so the increment builds on it. Example: a stored
        // 19 becomes 20, and the check below then preloads ads.
        if (!levelCounted) {
            levelCounted = true;
            variables.levelnumber = variables.levelnumber + 1;
        }
        try {
            // Saving and then reloading means the ad check below reads the stored level number.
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
        // Ads are only preloaded on every tenth level
        if (variables.levelnumber % 10 == 0) {
            // Caches a Chartboost ad under "Level Complete", the location that the show chains
            // check and show.
            Chartboost.cacheInterstitial("Level Complete");
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            mInterstitialAd.loadAd(adBuilder.build());
            // Creates fbIntAd on the same tenth levels whose show chains call fbIntAd.isAdLoaded.
            initFBIntAd();
        }
        textupgrade();
    }

    /**
     * Saves both countdowns to the "images" file and cancels their timers. onResume later restarts
     * them from the saved end times, so time keeps counting while the screen is away.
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
            // These six keys must match the ones onResume reads. They hold the remaining time,
            // running flag and end time for both countdowns.
            getEncryptedSharedPreferencesTime().edit().putLong("millisLeft", mTimeLeftInMillis).putBoolean("timerRunning", mTimerRunning).putLong("endTime", mEndTime).putLong("millisLeftlife", mTimeLeftInMillisLife).putBoolean("timerRunninglife", mTimerRunningLife).putLong("endTimelife", mEndTimeLife).apply();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The timers only exist once startTimer or startTimerLife has run, hence the null checks.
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
     * Example: 125000 ms is 125 s, which gives 2 minutes and 5 seconds and shows as "02:05". The
     * full 3599000 ms shows as "59:59".
     */
    private void updateCountDownText() {
        int minutes = (int) (mTimeLeftInMillis / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillis / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);

        mTextViewCountDown.setText(timeLeftFormatted);
    }

    /**
     * Same mm:ss formatting as updateCountDownText, applied to the life countdown.
     */
    private void updateCountDownTextLife() {
        int minutes = (int) (mTimeLeftInMillisLife / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillisLife / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes,
                seconds);

        mTextViewCountDownLife.setText(timeLeftFormatted);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels only when the running flag is set, since the timer objects exist only after a
        // start. Their state is written to storage in onStop, not here.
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
     * Reloads the counters, then restores each countdown. A saved running timer either restarts
     * with the time left until its stored end, or, if the end has passed, grants its reward once
     * and resets. Finally, an AdColony ad is requested if none is held.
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
            // Without a saved value the countdown starts at its full length and counts as not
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
        updateCountDownText();
        if (mTimerRunning) {
            try {
                mEndTime = getEncryptedSharedPreferencesTime().getLong("endTime", 0);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Example: stopped with 120000 ms left and resumed 50000 ms later, this gives 70000 ms
            // and the timer restarts. If resumed after more than 120000 ms, the result is negative
            // and the reward branch runs instead.
            mTimeLeftInMillis = mEndTime - System.currentTimeMillis();
            if (mTimeLeftInMillis < 0) {
                mTimeLeftInMillis = 0;
                mTimerRunning = false;
                updateCountDownText();
                // The coin reward for a countdown that ended while the screen was away. It is
                // saved just below.
                variables.coin += 50;
                resetTimer();
                mTextViewCountDown.setVisibility(View.INVISIBLE);
            } else {
                mTextViewCountDown.setVisibility(View.VISIBLE);
                // startTimer recomputes mEndTime from the now-shorter remaining time, so the end
                // moment stays the same.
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
            // Same end-time arithmetic as the coin countdown. A negative result grants one life.
            mTimeLeftInMillisLife = mEndTimeLife - System.currentTimeMillis();
            if (mTimeLeftInMillisLife < 0) {
                mTimeLeftInMillisLife = 0;
                mTimerRunningLife = false;
                updateCountDownTextLife();
                variables.life++;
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
        // Asks AdColony for an interstitial only when none is held or the held one has expired, so
        // one already filled is not replaced.
        if (ad == null || ad.isExpired()) {
            AdColony.requestInterstitial(ZONE_ID, listener);
        }
    }

    /**
     * Reloads the counters and refreshes the top bar when the screen comes back from being
     * stopped. onStart and onResume run after this and reload again.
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
        // The sequences, the scrolling background and the Unity listener end with the screen, so
        // nothing runs or navigates from it once it has been left.
        for (CountDownTimer timer : sequenceTimers) {
            timer.cancel();
        }
        UnityAds.removeListener(unityAdsListener);
        backgroundanimator.cancel();
        // Releases the Audience Network ad, if one was built, and clears the reference.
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
     * Shows the current static coin and life counts. Callers reload them first where stored values
     * matter.
     */
    private void textupgrade() {
        coinbarText.setText("" + variables.coin);
        lifesbarText.setText("" + variables.life);
    }

    @Override
    public void onBackPressed() {
        // Chartboost.onBackPressed returns true when it has used the back press for its own open
        // ad. Only when it returns false does the default back handling close this screen.
        if (!Chartboost.onBackPressed())
            super.onBackPressed();
    }

    /**
     * Opens the "images" encrypted preferences file that holds countdown state. Each call gets or
     * creates the AES-256-GCM master key in the Android Keystore and builds a new wrapper. Key
     * names use deterministic AES-256-SIV, so lookups by name match, while values use AES-256-GCM.
     * Both security exceptions reach the caller.
     */
    public SharedPreferences getEncryptedSharedPreferencesTime() throws GeneralSecurityException, IOException {
        String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);

        return EncryptedSharedPreferences.create(
                "images",
                masterKeyAlias,
                this,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }

    /**
     * Opens the "animations" encrypted file that holds the coin, life, level number and level
     * status counters, with the same key and encryption schemes as the countdown file.
     */
    public SharedPreferences getEncryptedSharedPreferences() throws GeneralSecurityException, IOException {
        String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);

        return EncryptedSharedPreferences.create(
                "animations",
                masterKeyAlias,
                this,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }

    /**
     * Writes the four counters in a single edit. apply updates the in-memory values at once and
     * writes to disk in the background, so a following getencrypted reads the new values.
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
     * Copies the four stored counters into variables. On a first run, with nothing stored, they
     * are 100 coins, 5 lives, level 1 and status 0. Each read opens the preferences again through
     * getEncryptedSharedPreferences.
     */
    private void getencrypted() throws GeneralSecurityException, IOException {
        variables.coin = getEncryptedSharedPreferences().getInt("coin", 100);
        variables.life = getEncryptedSharedPreferences().getInt("life", 5);
        variables.levelnumber = getEncryptedSharedPreferences().getInt("levelnumber", 1);
        variables.levelstatus = getEncryptedSharedPreferences().getInt("levelstatus", 0);
    }

    /**
     * The loaded state is read later through isAdLoaded in the show chains, so nothing is needed
     * here.
     */
    @Override
    public void onAdLoaded(Ad ad) {

    }

    /**
     * A failed load is ignored; isAdLoaded then stays false and the show chains move on to
     * Chartboost.
     */
    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * Handles Unity Ads events. Only the finish event changes game flow.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState state) {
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
                Intent intent = new Intent(Level17Activity.this, PassedActivity.class);
                startActivity(intent);
                finish();
            }
            if (variables.levelstatus == 2) {
                finish();
            }
        }

        @Override
        public void onUnityAdsReady(String placementId) {

        }

        @Override
        public void onUnityAdsStart(String placementId) {

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

        }
    }

    /**
     * Closing the Audience Network interstitial reloads and saves the counters, then opens
     * PassedActivity for status 1 or just finishes for status 2.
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
            Intent intent = new Intent(this, PassedActivity.class);
            startActivity(intent);
            finish();
        }
        if (variables.levelstatus == 2) {
            finish();
        }
    }



}
