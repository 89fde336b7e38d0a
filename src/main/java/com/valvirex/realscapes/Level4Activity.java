/*
 * Runs one level screen where the player taps one of three buttons. The pass button adds 50 coins
 * and plays a walk-off and celebration. Either fail button costs a life and 50 coins and plays a
 * shooting sequence. Coin, life, level number and outcome live in static fields of variables,
 * which are reloaded from and written back to an encrypted preference file around almost every
 * step, so the stored copy and the fields stay in step. Two 59:59 refill countdowns, one for coins
 * and one for lives, are kept as wall-clock deadlines in a second encrypted file; they are
 * cancelled on pause and stop and rebuilt on resume. On every tenth level the end of a sequence
 * tries interstitials from AdMob, Audience Network, Chartboost and AdColony in that order, and the
 * closing ad routes by levelstatus: 1 opens PassedActivity and 2 finishes the screen.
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
import androidx.constraintlayout.widget.ConstraintLayout;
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
 * The activity is its own Audience Network interstitial listener, so the Facebook ad built in
 * initFBIntAd reports its dismissal to onInterstitialDismissed below.
 */
public class Level4Activity extends AppCompatActivity implements InterstitialAdListener {

    /**
     * Obtained in the constructor with the activity itself as context, before onCreate has run;
     * level4pass uses it to record the pass and to ask for the next level.
     */
    final LevelManager levelManager;

    /**
     * Runs before onCreate, so the view fields stay null until onCreate fills them.
     */
    public Level4Activity() {
        this.app = this;
        levelManager = LevelManager.getInstance(this);

    }


    /**
     * AdColony identifiers passed to AdColony.configure; ZONE_ID also names the zone for each
     * interstitial request and re-request.
     */
    private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    private final Context app;
    /**
     * Created only by initFBIntAd, which onStart calls on tenth levels; onDestroy destroys it and
     * sets it back to null.
     */
    private InterstitialAd fbIntAd;
    /**
     * AdMob interstitial created in onCreate and loaded in onStart, only when levelnumber is a
     * multiple of 10.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    Button passButton, failButton, fail2Button;
    ImageView girlidleImage, idcardImage, moneyImage;
    ImageView enemylvl4idleImage, enemylvl4attackImage, enemylvl4walkImage;
    AnimationDrawable shotAnimation, girlidleAnimation, policeidleAnimation, idcardAnimation;
    TextView coinbarText, lifesbarText;
    ConstraintLayout constraintLayout;
    AnimationDrawable policewalkAnimation;
    AnimationDrawable policeattackAnimation;
    AnimationDrawable girlcelebrateAnimation;
    AnimationDrawable moneyAnimation;
    ImageView failimage, explosionImage, bulletproofImage, shotImage;
    AnimationDrawable explosionAnimation;
    AnimationDrawable girldieAnimation;
    AnimationDrawable girlattackAnimation;
    /**
     * 3599000 ms is 3599 s, which the countdown text shows as 59:59; this is the length of one
     * life-refill period.
     */
    private static final long START_TIME_IN_MILLIS_LIFE = 3599000;

    /**
     * Wall-clock deadline in epoch milliseconds, set by startTimerLife and stored by onStop, so
     * onResume can work out the time left after the screen was away.
     */
    private long mEndTimeLife;

    /**
     * Most recent AdColony interstitial handed over by onRequestFilled; null until the first fill,
     * and it is skipped once it reports itself expired.
     */
    private AdColonyInterstitial ad;
    private AdColonyInterstitialListener listener;
    /**
     * Kept in a field so that onDestroy can unregister the same instance it registered in
     * onCreate.
     */
    private UnityAdsListener unityAdsListener;
    // The pass and fail sequences' timers, cancelled with the screen in onDestroy.
    private final List<CountDownTimer> sequenceTimers = new ArrayList<>();
    // Set by the first onStart, so a return to the screen counts no new level.
    private boolean levelCounted;


    /**
     * True while the life countdown runs. onPause cancels the timer without clearing this flag, so
     * onStop still stores true and onResume restarts the countdown from the saved deadline.
     */
    private boolean mTimerRunningLife;

    private TextView mTextViewCountDownLife;
    private CountDownTimer mCountDownTimerLife;

    /**
     * Milliseconds left on the life countdown, refreshed on every tick and stored by onStop under
     * "millisLeftlife".
     */
    private long mTimeLeftInMillisLife;


    /**
     * The coin-refill period, also 3599000 ms, shown as 59:59.
     */
    private static final long START_TIME_IN_MILLIS = 3599000;
    private boolean mTimerRunning;
    /**
     * Wall-clock deadline for the coin countdown, handled the same way as mEndTimeLife.
     */
    private long mEndTime;
    private long mTimeLeftInMillis;
    private TextView mTextViewCountDown;
    private CountDownTimer mCountDownTimer;
    public static final String PREFS_NAME_TIME = "timepref";
    /**
     * Passed to UnityAds.initialize; false requests ads outside test mode.
     */
    private Boolean testMode = false;
    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private String placementId = "video";

    /**
     * Both should-methods return true, so Chartboost may fetch and show interstitials at any
     * location. Only didCloseInterstitial changes game state; the other callbacks only log.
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

        // After the player closes a Chartboost ad, this handler finishes the level the same way
        // the AdMob, AdColony, Unity and Audience Network close handlers do.
        @Override
        public void didCloseInterstitial(String location) {
            Log.i("Chartboost", "Interstitial closed at ");
            // The reload restores the fields from the copy that the pass or fail handler stored
            // before the ad was shown, and the save writes that copy back, so levelstatus below
            // reflects the finished level.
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
            // levelstatus 1 is set by level4pass and leads to PassedActivity; 2 is set by both
            // fail handlers and only closes this screen. Any other value, such as the stored
            // default 0, leaves the screen open.
            if (variables.levelstatus == 1) {
                Intent intent = new Intent(Level4Activity.this, PassedActivity.class);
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

    /**
     * Sets up the screen in this order: ad SDKs and their close handlers first, then the state
     * load, then the views and their frame animations, and finally the coin and life bars.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the level fills the display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_level4);
        // AdColony keeps the screen awake while its ads play.
        final AdColonyAppOptions options = new AdColonyAppOptions().setKeepScreenOn(true);
        // Configure AdColony
        AdColony.configure(this, options, APP_ID, ZONE_ID);
        // AdColony reports a loaded interstitial through onRequestFilled. The ad is shown only
        // from the tenth-level branch of a finished sequence, and onClosed then applies the same
        // levelstatus routing as the other networks.
        listener = new AdColonyInterstitialListener() {

            @Override
            public void onRequestFilled(final AdColonyInterstitial ad) {
                // Stores the fill in the activity field, where the sequence end and onResume check
                // it for null and expiry.
                Level4Activity.this.ad = ad;
                Log.d("Adcolony", "onRequestFilled");
            }


            @Override
            public void onRequestNotFilled(final AdColonyZone zone) {
                // Request could not be filled
                Log.d("Adcolony", "onRequestNotFilled");
            }

            @Override
            public void onOpened(final AdColonyInterstitial ad) {
                Log.d("Adcolony", "onOpened");
            }

            // An expiring ad triggers a new request with this same listener, so onRequestFilled
            // soon replaces the field with a fresh ad.
            @Override
            public void onExpiring(final AdColonyInterstitial ad) {
                AdColony.requestInterstitial(ZONE_ID, this);
                Log.d("Adcolony", "onExpiring");
            }

            // Runs when the player closes an AdColony interstitial; it reloads and resaves state,
            // then routes on levelstatus.
            @Override
            public void onClosed(final AdColonyInterstitial ad) {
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
                    Intent intent = new Intent(Level4Activity.this, PassedActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (variables.levelstatus == 2) {
                    finish();
                }
            }

        };

        // The listener is removed again either in its own onUnityAdsFinish or in onDestroy,
        // whichever comes first.
        unityAdsListener = new UnityAdsListener();
        UnityAds.addListener(unityAdsListener);
        UnityAds.initialize(this, unityGameID, testMode);
        AudienceNetworkAds.initialize(this);
        // Initializes Audience Network only when it is not initialized yet, and logs the result
        // message when done.
        AudienceNetworkInitializeHelper.initialize(this);
        // First load of coin, life, level number and status from the encrypted store; if it fails,
        // the trace is printed and the static fields keep whatever values they already held.
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only created and given its close handler here; onStart loads it on tenth levels, and
        // isLoaded stays false on other levels.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        // Registers the delegate above, so Chartboost close events reach this activity's routing
        // logic.
        Chartboost.setDelegate(delegate);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }


            // AdMob close handler, with the same reload, save and levelstatus routing as the
            // Chartboost one.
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
                    Intent intent = new Intent(Level4Activity.this, PassedActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (variables.levelstatus == 2) {
                    finish();
                }

            }
        });


        // Each button's click method is not wired here, so the pass and fail methods below are
        // presumably bound from the layout; each takes the View argument that such a binding
        // requires.
        passButton = findViewById(R.id.passButton);
        failButton = findViewById(R.id.failButton);
        fail2Button = findViewById(R.id.fail2Button);
        mTextViewCountDown = findViewById(R.id.text_view_countdown);
        mTextViewCountDownLife = findViewById(R.id.text_view_countdownlife);
        coinbarText = findViewById(R.id.coinbarText);
        lifesbarText = findViewById(R.id.lifesbarText);
        failimage = findViewById(R.id.failimage);
        girlidleImage = findViewById(R.id.girlidleImage);
        // Each image gets an animation-list resource and its drawable is cast to
        // AnimationDrawable; the cast throws ClassCastException if the resource is any other
        // drawable type.
        girlidleImage.setImageResource(R.drawable.girl_idleanimation);
        girlidleAnimation = (AnimationDrawable) girlidleImage.getDrawable();
        // Only the two idle loops start at once; the attack, walk, explosion, money, ID-card and
        // shot animations are prepared here and started by the pass or fail sequences.
        girlidleAnimation.start();
        enemylvl4idleImage = findViewById(R.id.enemylvl4idleImage);
        enemylvl4idleImage.setImageResource(R.drawable.lvl4_enemy_idleanimation);
        policeidleAnimation = (AnimationDrawable) enemylvl4idleImage.getDrawable();
        policeidleAnimation.start();
        enemylvl4attackImage = findViewById(R.id.enemylvl4attackImage);
        enemylvl4attackImage.setImageResource(R.drawable.lvl4_enemy_attackanimation);
        policeattackAnimation = (AnimationDrawable) enemylvl4attackImage.getDrawable();
        enemylvl4walkImage = findViewById(R.id.enemylvl4walkImage);
        enemylvl4walkImage.setImageResource(R.drawable.lvl4_enemy_walkanimation);
        policewalkAnimation = (AnimationDrawable) enemylvl4walkImage.getDrawable();
        bulletproofImage = findViewById(R.id.bulletproofImage);
        explosionImage = findViewById(R.id.explosionImage);
        explosionImage.setImageResource(R.drawable.explosionanimation);
        explosionAnimation = (AnimationDrawable) explosionImage.getDrawable();
        moneyImage = findViewById(R.id.moneyImage);
        moneyImage.setImageResource(R.drawable.money_animation);
        moneyAnimation = (AnimationDrawable) moneyImage.getDrawable();
        idcardImage = findViewById(R.id.idcardImage);
        idcardImage.setImageResource(R.drawable.idcard_animation);
        idcardAnimation = (AnimationDrawable) idcardImage.getDrawable();
        shotImage = findViewById(R.id.shotImage);
        shotImage.setImageResource(R.drawable.lvl4shot_animation);
        shotAnimation = (AnimationDrawable) shotImage.getDrawable();
        // Second load of the stored state, made just before the coin and life bars are drawn.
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
     * Builds a new Audience Network interstitial each time it is called and starts loading it with
     * this activity as listener; onStart calls it only on tenth levels, so fbIntAd is set whenever
     * the tenth-level ad chain reaches it.
     */
    private void initFBIntAd() {
        fbIntAd = new InterstitialAd(this, "YOUR_FB_PLACEMENT_ID");
        final InterstitialAd.InterstitialLoadAdConfig loadAdConfig =
                fbIntAd.buildLoadAdConfig()
                        .withAdListener(this)
                        .build();
        fbIntAd.loadAd(loadAdConfig);
    }

    /**
     * Initializes Audience Network once per process; later calls see it is initialized and do
     * nothing.
     */
    public static class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {

        static void initialize(Context context) {
            if (!AudienceNetworkAds.isInitialized(context)) {
                // The init listener registered here is HealthStoreActivity's helper of the same
                // name; its onInitialized logs the result message.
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
     * Only the finish callback acts: after any finish state it reloads and saves state,
     * unregisters itself and routes on levelstatus like the other close handlers.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placementId) {
        }

        @Override
        public void onUnityAdsStart(String s) {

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
            // Unregistering here stops a later Unity finish event from rerunning this routing;
            // onDestroy removes the listener again when the screen is gone.
            UnityAds.removeListener(this);
            if (variables.levelstatus == 1) {
                Intent intent = new Intent(Level4Activity.this, PassedActivity.class);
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


    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onError(Ad ad, AdError adError) {
    }

    /**
     * Audience Network close handler; it mirrors the other networks' close logic so that every ad
     * type ends the level in the same way.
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
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    /**
     * Pass handler. It stores the result at once and then plays a timed sequence: ID card for 1700
     * ms, then the enemy walks off for 2000 ms, then the celebration for 1400 ms, which is 5100 ms
     * before the ad or PassedActivity.
     */
    public void level4pass(View view) throws GeneralSecurityException, IOException {
        try {
            // Reloading first means the +50 below builds on the stored coin count rather than on a
            // stale static value.
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The level is recorded as passed before getRandomLevel is asked for the next level.
        levelManager.saveLevelState(Level4Activity.class, true);
        variables.levelstatus = 1;
        // Example: 100 stored coins become 150, and the save below stores 150 with levelstatus 1.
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
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Hiding all three buttons keeps a second tap from starting another outcome while this
        // sequence plays, since invisible views receive no clicks.
        failButton.setVisibility(Button.INVISIBLE);
        fail2Button.setVisibility(Button.INVISIBLE);
        passButton.setVisibility(Button.INVISIBLE);

        final Class nextLevel = levelManager.getRandomLevel();

        // A null next level only adds the "Completed all levels" toast; the animation sequence and
        // the ad and navigation logic that follow are the same in both branches.
        if (nextLevel == null) {
            Toast.makeText(this, "Completed all levels", Toast.LENGTH_LONG).show();
            idcardImage.setVisibility(View.VISIBLE);
            idcardAnimation.start();
            // Each step is a one-shot CountDownTimer whose onFinish starts the next step; every
            // timer is added to sequenceTimers so that onDestroy can cancel a sequence still in
            // progress.
            sequenceTimers.add(new CountDownTimer(1700, 1000) {

                public void onTick(long millisUntilFinished) {
                    // not used
                }

                public void onFinish() {
                    policeidleAnimation.stop();
                    enemylvl4idleImage.setVisibility(ImageView.INVISIBLE);
                    enemylvl4walkImage.setVisibility(ImageView.VISIBLE);
                    idcardImage.setVisibility(ImageView.INVISIBLE);
                    // Slides the walking enemy from its place by 90% of the parent's width along
                    // x, keeping y fixed; setFillAfter holds it at the end position, and the 2000
                    // ms matches the next timer.
                    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.90f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                    animation.setDuration(2000);  //2 seconds
                    animation.setFillAfter(true);
                    enemylvl4walkImage.startAnimation(animation);
                    policewalkAnimation.start();
                    sequenceTimers.add(new CountDownTimer(2000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            // not used
                        }

                        public void onFinish() {
                            // Swapping the image resource replaces the idle drawable, so the
                            // celebration animation must be fetched again from getDrawable before
                            // it is started.
                            girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                            girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                            girlcelebrateAnimation.start();
                            sequenceTimers.add(new CountDownTimer(1400, 1000) {

                                public void onTick(long millisUntilFinished) {
                                    // not used
                                }

                                public void onFinish() {

                                    // Ads are tried only when levelnumber is a multiple of 10; for
                                    // example level 20 shows one, while level 21 goes straight to
                                    // PassedActivity. onStart has already counted this visit into
                                    // levelnumber.
                                    if (variables.levelnumber % 10 == 0) {
                                        // Networks are tried in a fixed order: AdMob, Audience
                                        // Network, Chartboost, AdColony. The first one ready is
                                        // shown, and its close handler later does the navigation.
                                        if (mInterstitialAd.isLoaded()) {
                                            mInterstitialAd.show();
                                        } else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
                                            fbIntAd.show();
                                        } else if (Chartboost.hasInterstitial("Level Complete")){
                                            // Saved before the Chartboost ad appears, so that its
                                            // close handler reloads a store that already holds the
                                            // pass.
                                            try {
                                                saveencrypted();
                                            } catch (GeneralSecurityException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            Chartboost.showInterstitial("Level Complete");
                                        } else if(ad != null && !ad.isExpired()){
                                            ad.show();
                                        } else {
                                            Intent intent = new Intent(Level4Activity.this, PassedActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } else {
                                        Intent intent = new Intent(Level4Activity.this, PassedActivity.class);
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
            // Non-null branch: the same ID card, walk-off and celebration sequence as above,
            // without the completion toast.
            idcardImage.setVisibility(View.VISIBLE);
            idcardAnimation.start();
            // The 1700 ms ID-card step, tracked in sequenceTimers like the other steps.
            sequenceTimers.add(new CountDownTimer(1700, 1000) {

                public void onTick(long millisUntilFinished) {
                    // not used
                }

                public void onFinish() {
                    policeidleAnimation.stop();
                    enemylvl4idleImage.setVisibility(ImageView.INVISIBLE);
                    enemylvl4walkImage.setVisibility(ImageView.VISIBLE);
                    idcardImage.setVisibility(ImageView.INVISIBLE);
                    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.90f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
                    animation.setDuration(2000);  //2 seconds
                    animation.setFillAfter(true);
                    enemylvl4walkImage.startAnimation(animation);
                    policewalkAnimation.start();
                    sequenceTimers.add(new CountDownTimer(2000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            // not used
                        }

                        public void onFinish() {
                            girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                            girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                            girlcelebrateAnimation.start();
                            sequenceTimers.add(new CountDownTimer(1400, 1000) {

                                public void onTick(long millisUntilFinished) {
                                    // not used
                                }

                                public void onFinish() {

                                    // Same every-tenth-level ad chain as in the null branch, with
                                    // PassedActivity as the fallback when no ad is ready.
                                    if (variables.levelnumber % 10 == 0) {
                                        if (mInterstitialAd.isLoaded()) {
                                            mInterstitialAd.show();
                                        } else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
                                            fbIntAd.show();
                                        }else if (Chartboost.hasInterstitial("Level Complete")){
                                            try {
                                                saveencrypted();
                                            } catch (GeneralSecurityException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            Chartboost.showInterstitial("Level Complete");
                                        } else if(ad != null && !ad.isExpired()){
                                            ad.show();
                                        } else {
                                            Intent intent = new Intent(Level4Activity.this, PassedActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } else {
                                        Intent intent = new Intent(Level4Activity.this, PassedActivity.class);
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
     * First fail handler. It stores the loss at once and then plays explosion and bulletproof for
     * 1000 ms, enemy attack for 500 ms, shot for 500 ms and the death animation for 3000 ms, which
     * is 5000 ms before the fail image and the ad or finish.
     */
    public void level4fail(View view) throws GeneralSecurityException, IOException {
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // levelstatus 2 makes every ad close handler finish the screen instead of opening
        // PassedActivity.
        variables.levelstatus = 2;
        // No lower bound is applied to either value, so 1 life and 30 coins become 0 lives and -20
        // coins.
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
        failButton.setVisibility(Button.INVISIBLE);
        fail2Button.setVisibility(Button.INVISIBLE);
        passButton.setVisibility(Button.INVISIBLE);
        // Replaces the idle loop with the gun animation; the new drawable must be fetched again
        // before it can be started.
        girlidleImage.setImageResource(R.drawable.girl_idlegunanimation);
        girlattackAnimation = (AnimationDrawable) girlidleImage.getDrawable();
        girlattackAnimation.start();
        explosionImage.setVisibility(ImageView.VISIBLE);
        // The explosion travels 90% of the parent's width in 1000 ms, matching the first timer,
        // and stays at the end position afterwards.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.90f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(1000);
        animation.setFillAfter(true);
        explosionImage.startAnimation(animation);
        explosionAnimation.start();
        bulletproofImage.setVisibility(ImageView.VISIBLE);
        // Explosion step, 1000 ms; its onFinish swaps the idle enemy for the attacking one.
        sequenceTimers.add(new CountDownTimer(1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // not used
            }

            public void onFinish() {
                enemylvl4idleImage.setVisibility(ImageView.INVISIBLE);
                policeidleAnimation.stop();
                bulletproofImage.setVisibility(ImageView.INVISIBLE);
                enemylvl4attackImage.setVisibility(ImageView.VISIBLE);
                policeattackAnimation.start();
                // Attack step, 500 ms; it ends by showing the shot.
                sequenceTimers.add(new CountDownTimer(500, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // not used
                    }

                    public void onFinish() {
                        shotImage.setVisibility(ImageView.VISIBLE);
                        shotAnimation.start();
                        sequenceTimers.add(new CountDownTimer(500, 1000) {

                            public void onTick(long millisUntilFinished) {
                                // not used
                            }

                            public void onFinish() {
                                // Clears any view animation still set on the player image before
                                // the death frames start.
                                girlidleImage.clearAnimation();
                                girlidleImage.setImageResource(R.drawable.girl_dieanimation);
                                girldieAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                                girldieAnimation.start();
                                // The death animation plays for 3000 ms before the fail image
                                // appears.
                                sequenceTimers.add(new CountDownTimer(3000, 1000) {

                                    public void onTick(long millisUntilFinished) {
                                        // not used
                                    }

                                    public void onFinish() {
                                        failimage.setVisibility(ImageView.VISIBLE);

                                        // The same tenth-level ad chain as on a pass, but the
                                        // fallback only finishes the screen, because a fail never
                                        // opens PassedActivity.
                                        if (variables.levelnumber % 10 == 0) {
                                            if (mInterstitialAd.isLoaded()) {
                                                mInterstitialAd.show();
                                            } else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
                                                fbIntAd.show();
                                            } else if (Chartboost.hasInterstitial("Level Complete")){
                                                try {
                                                    saveencrypted();
                                                } catch (GeneralSecurityException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                Chartboost.showInterstitial("Level Complete");
                                            } else if(ad != null && !ad.isExpired()){
                                                ad.show();
                                            } else {

                                                // With no ad ready on a tenth level, the screen
                                                // closes at once.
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
        }.start());
    }

    /**
     * Second fail handler. It has the same state change as level4fail but a different scene: money
     * shown for 1000 ms, the enemy attacks, the money is removed and the shot plays for 500 ms,
     * the shot is hidden for the death animation, and the fail image appears after 3000 ms.
     */
    public void level4fail2(View view) throws GeneralSecurityException, IOException {
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Same stored loss as in level4fail: status 2, one life fewer and 50 coins fewer, written
        // before any animation starts.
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
        failButton.setVisibility(Button.INVISIBLE);
        fail2Button.setVisibility(Button.INVISIBLE);
        passButton.setVisibility(Button.INVISIBLE);
        moneyImage.setVisibility(ImageView.VISIBLE);
        moneyAnimation.start();
        sequenceTimers.add(new CountDownTimer(1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // not used
            }

            public void onFinish() {
                enemylvl4idleImage.setVisibility(ImageView.INVISIBLE);
                policeidleAnimation.stop();
                enemylvl4attackImage.setVisibility(ImageView.VISIBLE);
                policeattackAnimation.start();
                sequenceTimers.add(new CountDownTimer(500, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // not used
                    }

                    public void onFinish() {
                        // The money drawable is stopped and hidden when the shot appears, so the
                        // two never show together.
                        moneyImage.setVisibility(ImageView.INVISIBLE);
                        moneyAnimation.stop();
                        moneyImage.clearAnimation();
                        shotImage.setVisibility(ImageView.VISIBLE);
                        shotAnimation.start();
                        sequenceTimers.add(new CountDownTimer(500, 1000) {

                            public void onTick(long millisUntilFinished) {
                                // not used
                            }

                            public void onFinish() {
                                // The shot is hidden before the death animation; level4fail leaves
                                // its shot image visible instead.
                                shotImage.setVisibility(ImageView.INVISIBLE);
                                girlidleImage.clearAnimation();
                                girlidleImage.setImageResource(R.drawable.girl_dieanimation);
                                girldieAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                                girldieAnimation.start();
                                // The final 3000 ms step ends with the fail image and the ad
                                // chain.
                                sequenceTimers.add(new CountDownTimer(3000, 1000) {

                                    public void onTick(long millisUntilFinished) {
                                        // not used
                                    }

                                    public void onFinish() {
                                        failimage.setVisibility(ImageView.VISIBLE);

                                        // Ad chain for tenth levels, with finish as the fallback,
                                        // the same as in level4fail.
                                        if (variables.levelnumber % 10 == 0) {
                                            if (mInterstitialAd.isLoaded()) {
                                                mInterstitialAd.show();
                                            } else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
                                                fbIntAd.show();
                                            }else if (Chartboost.hasInterstitial("Level Complete")){
                                                try {
                                                    saveencrypted();
                                                } catch (GeneralSecurityException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                Chartboost.showInterstitial("Level Complete");
                                            } else if(ad != null && !ad.isExpired()){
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
        }.start());
    }

    /**
     * Starts the coin countdown from mTimeLeftInMillis and records the wall-clock deadline. In
     * this class it is reached only from onResume, when the stored flag shows a countdown was
     * running.
     */
    private void startTimer() {
        // Example: 600000 ms left at 12:00:00 gives a deadline of 12:10:00; onResume later
        // subtracts the current time from this deadline.
        mEndTime = System.currentTimeMillis() + mTimeLeftInMillis;

        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick stores the time left, so onStop can save the latest value.
                mTimeLeftInMillis = millisUntilFinished;
                mTimerRunning = true;
                mTextViewCountDown.setVisibility(View.VISIBLE);
                updateCountDownText();
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the coins are reloaded, 50 are added and saved, and the
                // display is reset to 59:59 but left hidden. No new countdown starts here.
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

        // Set right after start() as well as in onTick, so the flag reads true before the first
        // tick has run.
        mTimerRunning = true;

    }

    /**
     * Life version of startTimer: same deadline logic, but the end of the countdown adds one life
     * instead of 50 coins.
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
                // Example: 4 lives become 5; no upper limit is checked here.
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
     * Requires mCountDownTimer to have been created by startTimer, otherwise the cancel throws
     * NullPointerException.
     */
    private void pauseTimer() {
        mCountDownTimer.cancel();
        mTimerRunning = false;

    }

    /**
     * Resets only the stored time and its text; the flag and the timer object are left unchanged.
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
     * Runs on every return to the screen. It reloads state, counts the level on the first run
     * only, saves, and on tenth levels begins loading the Chartboost, AdMob and Audience Network
     * ads that a finished sequence may show.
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
        // onStart runs each time the activity becomes visible again, including after an ad's own
        // screen closes. Only the first run adds one to levelnumber and stores it: a return to the
        // screen plays no new level.
        if (!levelCounted) {
            levelCounted = true;
            variables.levelnumber = variables.levelnumber + 1;
        }
        // Saved straight away, so the getencrypted call at the start of a pass or fail handler
        // reads the updated level number.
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
        // Preloading at this point gives the ads the length of the level to load, since the ad
        // chain checks readiness only after a 5000 or 5100 ms sequence.
        if (variables.levelnumber % 10 == 0) {
            Chartboost.cacheInterstitial("Level Complete");
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            // Load ads into Interstitial Ad
            mInterstitialAd.loadAd(adRequestBuilder.build());
            initFBIntAd();

        }
        textupgrade();
    }

    /**
     * Stores both countdowns' remaining time, running flags and deadlines in the time file, then
     * cancels the timers so that no tick runs while the screen is not visible.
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
            // onPause has already cancelled the timers without clearing their flags, so the flags
            // saved here still show which countdowns were running and onResume can rebuild them.
            getEncryptedSharedPreferencesTime().edit().putLong("millisLeft", mTimeLeftInMillis).putBoolean("timerRunning", mTimerRunning)
                    .putLong("endTime", mEndTime).putLong("millisLeftlife", mTimeLeftInMillisLife).putBoolean("timerRunninglife", mTimerRunningLife)
                    .putLong("endTimelife", mEndTimeLife).apply();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The timers exist only after onResume has started them, hence the null checks.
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
     * Formats the remaining time as MM:SS with integer division: 3599000 ms gives 3599 s, which is
     * 59 min 59 s, so "59:59"; 61500 ms gives 61 s, so "01:01", with the 500 ms dropped.
     */
    private void updateCountDownText() {
        int minutes = (int) (mTimeLeftInMillis / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillis / 1000) % 60;
        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        mTextViewCountDown.setText(timeLeftFormatted);
    }

    private void updateCountDownTextLife() {
        int minutes = (int) (mTimeLeftInMillisLife / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillisLife / 1000) % 60;
        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        mTextViewCountDownLife.setText(timeLeftFormatted);
    }

    /**
     * Cancels only the timers whose flag is true; a timer is created only on a path that sets its
     * flag, so the cancel never reaches a null timer.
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
     * Reloads the game state, then restores each countdown from the time file. Stored defaults of
     * 3599000 ms and not running show 59:59 with no timer. A running countdown either pays its
     * reward or restarts from the saved deadline.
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
            // When nothing is stored, the key is missing and the default of 3599000 ms gives
            // "59:59".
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
            // Example: a deadline 600000 ms after leaving, and a return 200000 ms later, leaves
            // 400000 ms, which startTimer resumes and shows as "06:40".
            mTimeLeftInMillis = mEndTime - System.currentTimeMillis();

            // A deadline that has passed pays one reward of 50 coins, however long the gap was,
            // then resets to 59:59 with the flag false. Exactly 0 ms left falls to the else branch
            // instead.
            if (mTimeLeftInMillis < 0) {
                mTimeLeftInMillis = 0;
                mTimerRunning = false;
                updateCountDownText();

                variables.coin = variables.coin + 50;

                resetTimer();
                mTextViewCountDown.setVisibility(View.INVISIBLE);
            } else {

                mTextViewCountDown.setVisibility(View.VISIBLE);
                // The countdown restarts from the recomputed time left, and startTimer records a
                // new deadline based on the current time.
                startTimer();
                updateCountDownText();

            }
        }

        try {
            // The life countdown is restored by the same steps as the coin countdown, using the
            // "life" keys.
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

            if (mTimeLeftInMillisLife < 0) {
                mTimeLeftInMillisLife = 0;
                mTimerRunningLife = false;
                updateCountDownTextLife();

                // Example: with the deadline passed, 3 stored lives become 4; the save below
                // stores the new count.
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
        textupgrade();
        // A new AdColony request is made only when none is held or the held one has expired, and
        // onRequestFilled fills the field.
        if (ad == null || ad.isExpired()) {
            AdColony.requestInterstitial(ZONE_ID, listener);
        }

    }

    /**
     * Runs before onStart when the activity comes back from stopped, so the bars are refreshed
     * from the store right away.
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
     * Cancelling the sequence timers stops their onFinish from showing ads or starting
     * PassedActivity from a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sequences and the Unity listener end with the screen, so nothing navigates from it
        // once it has been left.
        for (CountDownTimer timer : sequenceTimers) {
            timer.cancel();
        }
        UnityAds.removeListener(unityAdsListener);

        // Releases the Audience Network ad and clears the field, so that no later code shows a
        // destroyed ad.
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
     * Redraws the coin and life bars from the static fields; callers reload or change those fields
     * first.
     */
    private void textupgrade() {
        coinbarText.setText("" + variables.coin);
        lifesbarText.setText("" + variables.life);
    }

    /**
     * Chartboost.onBackPressed returns true when it closed one of its own views, and in that case
     * the press does not also leave the level.
     */
    @Override
    public void onBackPressed() {
        if (Chartboost.onBackPressed())
            // If a Chartboost view exists, close it and return
            return;
        else
            super.onBackPressed();
    }


    /**
     * The "images" file holds only the two countdowns' state; the game state is kept in the
     * separate "animations" file.
     */
    public SharedPreferences getEncryptedSharedPreferencesTime() throws GeneralSecurityException, IOException {
        // Returns the alias of an AES-256 GCM key in the Android Keystore, creating the key on the
        // first call.
        String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
        // Pref names are encrypted with deterministic AES256-SIV, so the same name always maps to
        // the same stored entry; values use AES256-GCM. The file is reopened on every call.
        return EncryptedSharedPreferences.create(
                "images",
                masterKeyAlias,
                this,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }

    /**
     * Opens the "animations" file that holds coin, life, levelnumber and levelstatus, with the
     * same key and encryption schemes as the time file.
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
     * Writes all four shared fields in one edit. apply updates the in-memory copy at once and
     * writes to disk in the background, so a getencrypted call right after it reads the new
     * values.
     */
    private void saveencrypted() throws GeneralSecurityException, IOException {
        getEncryptedSharedPreferences().edit().putInt("coin", variables.coin).putInt("life", variables.life).putInt("levelnumber", variables.levelnumber).putInt("levelstatus", variables.levelstatus).apply();

    }

    /**
     * Overwrites the four shared fields from storage, using defaults of 100 coins, 5 lives, level
     * 1 and status 0 when nothing is stored. Each read opens the file again.
     */
    private void getencrypted() throws GeneralSecurityException, IOException {
        variables.coin = getEncryptedSharedPreferences().getInt("coin", 100);
        variables.life = getEncryptedSharedPreferences().getInt("life", 5);
        variables.levelnumber = getEncryptedSharedPreferences().getInt("levelnumber", 1);
        variables.levelstatus = getEncryptedSharedPreferences().getInt("levelstatus", 0);

    }


}
