/*
 * Runs one puzzle screen where the player taps one of four choices: one pass handler and three
 * fail handlers each change the stored coin, life and level status, then play a chain of
 * animations timed by CountDownTimer. When the chain ends on a tenth level, the screen tries
 * interstitial ads from AdMob, Audience Network, Chartboost and AdColony in that order. Each of
 * those ads' close callbacks routes the same way as the no-ad path: to PassedActivity after a
 * pass, or only finishing after a fail. The game counters live in the static fields of variables
 * and are kept in an encrypted preferences file; most steps reload them with getencrypted before
 * changing them and write them back with saveencrypted. Two 59:59 countdowns, one granting coins
 * and one granting a life, are saved to a second encrypted file in onStop and resumed from their
 * stored end times in onResume.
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
 * Implements InterstitialAdListener itself, so the Audience Network interstitial built in
 * initFBIntAd reports to the callbacks near the end of the class, of which only
 * onInterstitialDismissed acts.
 */
public class Level6Activity extends AppCompatActivity implements InterstitialAdListener {

    /**
     * Passed to AdColony.configure in onCreate; ZONE_ID is also the zone requested in onResume and
     * again when a held ad is about to expire.
     */
    private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";

    public static final String PREFS_NAME_TIME = "timepref";

    private InterstitialAd fbIntAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Used only by UnityAds.initialize in onCreate, together with testMode; false there asks for
     * live ads rather than test ads.
     */
    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private Boolean testMode = false;
    private String placementId = "video";

    /**
     * Holds the last filled AdColony interstitial; onRequestFilled sets it, and a null or expired
     * value makes onResume request another.
     */
    private AdColonyInterstitial ad;
    /**
     * Built in onCreate, which runs before onResume passes it to requestInterstitial.
     */
    private AdColonyInterstitialListener listener;
    /**
     * Kept in a field so onDestroy can remove the same instance that onCreate registered.
     */
    private UnityAdsListener unityAdsListener;
    // The pass and fail sequences' timers, cancelled with the screen in onDestroy.
    private final List<CountDownTimer> sequenceTimers = new ArrayList<>();
    // Set by the first onStart, so a return to the screen counts no new level.
    private boolean levelCounted;

    ConstraintLayout constraintLayout;
    TextView coinbarText;
    TextView lifesbarText;
    ImageView failimage;
    ImageView girlidleImage;
    /**
     * Each AnimationDrawable is taken from its ImageView right after setImageResource, so it is
     * the frame list that view is showing; the idle, celebrate and electricity animations replace
     * one another in the same girl view.
     */
    AnimationDrawable girlidleAnimation;
    AnimationDrawable girlcelebrateAnimation;
    AnimationDrawable girlelectricityAnimation;
    ImageView electricityImage;
    AnimationDrawable electricityAnimation;
    ImageView fireextwaterImage;
    AnimationDrawable fireextwaterAnimation;
    ImageView screwImage;
    AnimationDrawable screwAnimation;
    ImageView waterImage;
    AnimationDrawable waterAnimation;

    /**
     * One pass button and three fail buttons; whichever handler runs hides all four.
     */
    Button passButton;
    Button failButton;
    Button fail2Button;
    Button fail3Button;

    /**
     * Coin countdown state: mTimeLeftInMillis is the last known remainder, mEndTime the wall-clock
     * time it ends, and mTimerRunning whether it should go on after a return to the screen.
     */
    private CountDownTimer mCountDownTimer;
    private boolean mTimerRunning;
    private long mTimeLeftInMillis;
    private long mEndTime;
    private TextView mTextViewCountDown;

    /**
     * 3599000 ms is 3599 seconds, which updateCountDownText shows as 59:59.
     */
    private static final long START_TIME_IN_MILLIS = 3599000;
    /**
     * Life countdown state, laid out like the coin countdown above and stored under the keys that
     * end in life.
     */
    private CountDownTimer mCountDownTimerLife;
    private boolean mTimerRunningLife;
    private long mTimeLeftInMillisLife;
    private long mEndTimeLife;
    private TextView mTextViewCountDownLife;
    private static final long START_TIME_IN_MILLIS_LIFE = 3599000;

    private final Context app = this;

    /**
     * Built during field initialisation with this activity as context. The pass handler records
     * completion through it and treats a null from getRandomLevel as all levels done.
     */
    final LevelManager levelManager = LevelManager.getInstance(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Sets the window to fullscreen before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_level6);
        // setKeepScreenOn(true) asks AdColony to keep the display awake while its ads play.
        AdColonyAppOptions appOptions = new AdColonyAppOptions()
                .setKeepScreenOn(true);
        AdColony.configure(this, appOptions, APP_ID, ZONE_ID);
        // A filled request stores the ad for the end-of-level chain, an ad about to expire
        // triggers a new request with this same listener, and closing an ad routes the screen like
        // the other networks do.
        listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                ad = adColonyInterstitial;
                Log.d("Adcolony", "onRequestFilled");
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                // An unfilled request leaves ad as it was, so the end-of-level chain skips
                // AdColony unless an earlier ad is still valid.
                Log.d("Adcolony", "onRequestNotFilled");
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                Log.d("Adcolony", "onOpened");
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                // Requests a replacement before the held ad expires; the end-of-level chain also
                // checks isExpired, so an expired ad is skipped rather than shown.
                AdColony.requestInterstitial(ZONE_ID, this);
                Log.d("Adcolony", "onExpiring");
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                Log.d("Adcolony", "adClosed");
                // Reloads, then saves the values just read, so the stored counters and the static
                // fields agree before levelstatus is tested.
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

                // levelstatus is 1 after a pass and 2 after a fail; the first-run default 0
                // matches neither test, so the screen then stays open. Example: a pass saves 1, so
                // this reads 1 and opens PassedActivity before finishing.
                if (variables.levelstatus == 1) {
                    Intent intent = new Intent(Level6Activity.this, PassedActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (variables.levelstatus == 2) {
                    finish();
                }
            }
        };

        // The listener is added before initialize, so it is in place for any event that follows;
        // onDestroy removes it.
        unityAdsListener = new UnityAdsListener();
        UnityAds.addListener(unityAdsListener);
        UnityAds.initialize(this, unityGameID, testMode);

        // AudienceNetworkAds.initialize runs first; the helper then calls isInitialized and only
        // builds its own init settings if the SDK reports it is not yet initialized.
        AudienceNetworkAds.initialize(this);
        AudienceNetworkInitializeHelper.initialize(this);

        constraintLayout = findViewById(R.id.background);
        try {
            // First load of the stored counters, before any view shows them.
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The AdMob interstitial is created here but loaded only in onStart, on levels where
        // levelnumber is a multiple of ten.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        // The delegate is a field built with the object, so it already exists when it is set here.
        Chartboost.setDelegate(delegate);

        // Only onAdClosed acts, routing by levelstatus like the other networks' close callbacks.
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
                if (variables.levelstatus == 1) {
                    Intent intent = new Intent(Level6Activity.this, PassedActivity.class);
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
        fail2Button = findViewById(R.id.fail2Button);
        fail3Button = findViewById(R.id.fail3Button);

        mTextViewCountDown = findViewById(R.id.text_view_countdown);
        mTextViewCountDownLife = findViewById(R.id.text_view_countdownlife);

        coinbarText = findViewById(R.id.coinbarText);
        lifesbarText = findViewById(R.id.lifesbarText);

        failimage = findViewById(R.id.failimage);

        girlidleImage = findViewById(R.id.girlidleImage);
        // The idle and electricity animations start at once; the other three frame lists are
        // loaded here but started only by a fail handler. Each cast assumes the drawable resource
        // is an animation list.
        girlidleImage.setImageResource(R.drawable.girl_idleanimation);
        girlidleAnimation = (AnimationDrawable) girlidleImage.getDrawable();
        girlidleAnimation.start();

        electricityImage = findViewById(R.id.electricityImage);
        electricityImage.setImageResource(R.drawable.electricity_animation);
        electricityAnimation = (AnimationDrawable) electricityImage.getDrawable();
        electricityAnimation.start();

        fireextwaterImage = findViewById(R.id.fireextwaterImage);
        fireextwaterImage.setImageResource(R.drawable.fireextwater_animation);
        fireextwaterAnimation = (AnimationDrawable) fireextwaterImage.getDrawable();

        waterImage = findViewById(R.id.waterImage);
        waterImage.setImageResource(R.drawable.water_animation);
        waterAnimation = (AnimationDrawable) waterImage.getDrawable();

        screwImage = findViewById(R.id.screwImage);
        screwImage.setImageResource(R.drawable.screw_animation);
        screwAnimation = (AnimationDrawable) screwImage.getDrawable();

        try {
            // Loads the counters again right before textupgrade writes them into the coin and life
            // bars.
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        textupgrade();

    }

    private void initFBIntAd() {

        // Creates a new Audience Network interstitial and starts loading it with this activity as
        // listener. onStart calls this only when levelnumber is a multiple of ten, the same test
        // the end-of-level chain uses before it reads fbIntAd.
        fbIntAd = new InterstitialAd(this, "YOUR_FB_PLACEMENT_ID");
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fbIntAd.buildLoadAdConfig().withAdListener(this).build();
        fbIntAd.loadAd(loadAdConfig);
    }

    /**
     * Handles the pass choice: records completion, adds 50 coins, hides the choices, then plays a
     * three-second sequence (1000 ms, then 2000 ms) before an ad or PassedActivity.
     */
    public void level6pass(View view) throws GeneralSecurityException, IOException {

        try {
            // Reloading first makes the changes below apply to the stored values, not to whatever
            // the static fields last held. Example: a stored coin of 100 becomes 150 here and is
            // written back at once.
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Marks this level done in LevelManager, then sets the status that the ad close callbacks
        // read later to choose PassedActivity.
        levelManager.saveLevelState(Level6Activity.class, true);
        variables.levelstatus = 1;
        variables.coin += 50;

        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The bars show the new totals at once, before any animation plays.
        textupgrade();
        try {
            saveencrypted();

        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Hiding all four choice buttons stops a second tap from running another outcome and
        // changing the counters again during the sequence.
        failButton.setVisibility(View.INVISIBLE);
        fail2Button.setVisibility(View.INVISIBLE);
        fail3Button.setVisibility(View.INVISIBLE);
        passButton.setVisibility(View.INVISIBLE);

        // A null from getRandomLevel is taken as no levels left; only the toast differs, and the
        // sequence that follows matches the else branch.
        if (levelManager.getRandomLevel() == null) {
            Toast.makeText(this, "Completed all levels", Toast.LENGTH_LONG).show();

            // The background switch happens now; the celebration waits on a CountDownTimer on the
            // main thread. onTick does nothing, so each timer only acts as a delay of its
            // duration.
            constraintLayout.setBackgroundResource(R.drawable.level6background_off);
            // Each timer is added to sequenceTimers when it starts, including the nested one, so
            // onDestroy can cancel whichever stage is pending.
            sequenceTimers.add(new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    electricityImage.setVisibility(View.INVISIBLE);
                    electricityAnimation.stop();
                    girlidleAnimation.stop();
                    girlidleImage.clearAnimation();
                    // The idle frames stop and the view's drawable is replaced by the celebration
                    // frame list, whose AnimationDrawable is fetched fresh from the view before it
                    // starts.
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();
                    sequenceTimers.add(new CountDownTimer(2000, 1000) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            // Ads are only tried when levelnumber is a multiple of ten, the same
                            // test onStart used to preload them. Example: levelnumber 30 gives 30
                            // % 10 == 0, so the ad chain runs; 31 goes straight to PassedActivity.
                            if (variables.levelnumber % 10 == 0) {
                                // The networks are tried in a fixed order and at most one is
                                // shown: AdMob, Audience Network, Chartboost, then AdColony;
                                // navigation then waits for that ad's close callback. If none is
                                // ready, PassedActivity opens now.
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
                                }
                                else {
                                    // No ad is ready, so the screen moves on without waiting.
                                    Intent intent = new Intent(Level6Activity.this, PassedActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                            else {
                                Intent intent = new Intent(Level6Activity.this, PassedActivity.class);
                                startActivity(intent);
                                finish();
                            }

                        }
                    }.start());
                }
            }.start());

        }

        else {
            // Same sequence as the branch above, without the completion toast.
            constraintLayout.setBackgroundResource(R.drawable.level6background_off);
            sequenceTimers.add(new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    electricityImage.setVisibility(View.INVISIBLE);
                    electricityAnimation.stop();
                    girlidleAnimation.stop();
                    girlidleImage.clearAnimation();
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();
                    sequenceTimers.add(new CountDownTimer(2000, 1000) {
                        @Override
                        public void onTick(long l) {
                        }
                        @Override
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
                                }
                                else {
                                    Intent intent = new Intent(Level6Activity.this, PassedActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                            else {
                                Intent intent = new Intent(Level6Activity.this, PassedActivity.class);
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
     * Handles the first fail choice: costs one life and 50 coins and sets levelstatus 2, then
     * plays the extinguisher effect for 1800 ms, the girl's electricity animation for 1300 ms and
     * the fail image for 2000 ms, 5.1 seconds in all, before an ad or finish.
     */
    public void level6fail(View view) throws GeneralSecurityException, IOException {

        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Example: a stored life of 5 and coin of 100 become 4 and 50 and are saved before any
        // animation runs, so leaving mid-sequence still keeps the penalty.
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
        fail2Button.setVisibility(View.INVISIBLE);
        fail3Button.setVisibility(View.INVISIBLE);
        passButton.setVisibility(View.INVISIBLE);

        // The effect is made visible and started here, then stopped and hidden again when the
        // first timer ends.
        fireextwaterImage.setVisibility(View.VISIBLE);
        fireextwaterAnimation.start();

        sequenceTimers.add(new CountDownTimer(1800, 1000) {
            public void onTick(long millisUntilFinished) {}

            public void onFinish() {
                fireextwaterAnimation.stop();
                fireextwaterImage.setVisibility(View.INVISIBLE);
                girlidleAnimation.stop();
                girlidleImage.clearAnimation();
                // Same swap as in the pass handler, but to the electricity frame list.
                girlidleImage.setImageResource(R.drawable.girl_electricityanimation);
                girlelectricityAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                girlelectricityAnimation.start();
                sequenceTimers.add(new CountDownTimer(1300, 1000) {
                    @Override
                    public void onTick(long l) {
                    }
                    @Override
                    public void onFinish() {
                        // The fail image stays up for the final 2000 ms stage.
                        failimage.setVisibility(View.VISIBLE);
                        sequenceTimers.add(new CountDownTimer(2000, 1000) {
                            @Override
                            public void onTick(long l) {
                            }
                            @Override
                            public void onFinish() {
                                // Same ad order as after a pass; with no ad, or off a tenth level,
                                // finish() alone closes the screen and PassedActivity is not
                                // opened.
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
                                    }
                                    else {
                                        finish();
                                    }
                                }
                                else {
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
     * Second fail choice: same penalties and ending as level6fail, with the water effect lasting
     * 600 ms, so the sequence takes 3.9 seconds (600 + 1300 + 2000).
     */
    public void level6fail2(View view) throws GeneralSecurityException, IOException {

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
        fail2Button.setVisibility(View.INVISIBLE);
        fail3Button.setVisibility(View.INVISIBLE);
        passButton.setVisibility(View.INVISIBLE);

        waterImage.setVisibility(View.VISIBLE);
        waterAnimation.start();

        // The 600 ms duration is shorter than the 1000 ms interval; since onTick is empty, only
        // the duration matters.
        sequenceTimers.add(new CountDownTimer(600, 1000) {
            public void onTick(long millisUntilFinished) {}

            public void onFinish() {
                waterAnimation.stop();
                waterImage.setVisibility(View.INVISIBLE);
                girlidleAnimation.stop();
                girlidleImage.clearAnimation();
                girlidleImage.setImageResource(R.drawable.girl_electricityanimation);
                girlelectricityAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                girlelectricityAnimation.start();
                sequenceTimers.add(new CountDownTimer(1300, 1000) {
                    @Override
                    public void onTick(long l) {
                    }
                    @Override
                    public void onFinish() {
                        failimage.setVisibility(View.VISIBLE);
                        sequenceTimers.add(new CountDownTimer(2000, 1000) {
                            @Override
                            public void onTick(long l) {
                            }
                            @Override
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
                                    }
                                    else {
                                        finish();
                                    }
                                }
                                else {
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
     * Third fail choice: same penalties and ending as level6fail, with the screw effect lasting
     * 1600 ms, so 4.9 seconds in all (1600 + 1300 + 2000).
     */
    public void level6fail3(View view) throws GeneralSecurityException, IOException {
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
        fail2Button.setVisibility(View.INVISIBLE);
        fail3Button.setVisibility(View.INVISIBLE);
        passButton.setVisibility(View.INVISIBLE);

        screwImage.setVisibility(View.VISIBLE);
        screwAnimation.start();

        sequenceTimers.add(new CountDownTimer(1600, 1000) {
            public void onTick(long millisUntilFinished) {}

            public void onFinish() {
                screwAnimation.stop();
                screwImage.setVisibility(View.INVISIBLE);
                girlidleAnimation.stop();
                girlidleImage.clearAnimation();
                girlidleImage.setImageResource(R.drawable.girl_electricityanimation);
                girlelectricityAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                girlelectricityAnimation.start();
                sequenceTimers.add(new CountDownTimer(1300, 1000) {
                    @Override
                    public void onTick(long l) {
                    }
                    @Override
                    public void onFinish() {
                        failimage.setVisibility(View.VISIBLE);
                        sequenceTimers.add(new CountDownTimer(2000, 1000) {
                            @Override
                            public void onTick(long l) {
                            }
                            @Override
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
                                    }
                                    else {
                                        finish();
                                    }
                                }
                                else {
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
     * Log tag for the Chartboost delegate below.
     */
    private static final String TAG = "Chartboost";
    /**
     * Set as Chartboost's delegate in onCreate. Both should callbacks return true, so caching and
     * showing are always allowed; only didCloseInterstitial changes state or navigates.
     */
    public ChartboostDelegate delegate = new ChartboostDelegate() {

        @Override
        public boolean shouldRequestInterstitial(String location) {
            Log.i(TAG, "Should request interstitial at "  );

            return true;
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            Log.i(TAG, "Should display interstitial at " );

            return true;
        }

        @Override
        public void didCacheInterstitial(String location) {
            Log.i(TAG, "Interstitial cached at " );

        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Log.i(TAG, "Interstitial failed to load at " );

        }

        @Override
        public void willDisplayInterstitial(String location) {
            Log.i(TAG, "Will display interstitial at ");

        }

        @Override
        public void didDismissInterstitial(String location) {
            Log.i(TAG, "Interstitial dismissed at " );
        }

        @Override
        public void didCloseInterstitial(String location) {
            Log.i(TAG, "Interstitial closed at " );
            // Reloads and saves before routing, so levelstatus is read as stored by the pass or
            // fail handler that led to this ad.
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
                Intent intent = new Intent(Level6Activity.this, PassedActivity.class);
                startActivity(intent);
                finish();
            }
            if (variables.levelstatus == 2) {
                finish();
            }
        }

        @Override
        public void didClickInterstitial(String location) {
            Log.i(TAG, "Interstitial clicked at  "  );
        }

        @Override
        public void didDisplayInterstitial(String location) {
            Log.i(TAG, "Interstitial displayed at " );
        }

        @Override
        public void didFailToRecordClick(String location, CBError.CBClickError error) {
            Log.i(TAG, "Failed to record click "  );

        }

        @Override
        public void didInitialize() {
            Log.i(TAG, "Chartboost SDK is initialized and ready " );

        }
    };

    /**
     * Starts the coin countdown from mTimeLeftInMillis and stores its wall-clock end, which onStop
     * saves so onResume can recompute the remainder. Example: 120000 ms left at time T gives
     * mEndTime T + 120000. In this class it is called only from onResume when the stored state
     * says running.
     */
    private void startTimer() {
        mEndTime = System.currentTimeMillis() + mTimeLeftInMillis;
        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick stores the remainder so onStop can save it, then redraws MM:SS.
                mTimeLeftInMillis = millisUntilFinished;
                mTimerRunning = true;
                mTextViewCountDown.setVisibility(View.VISIBLE);
                updateCountDownText();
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
                mTimerRunning = false;
                // When the countdown ends, the counters are reloaded, 50 coins added and saved,
                // and the countdown is reset to 59:59 but not restarted.
                variables.coin += 50;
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
        // Set right after start() so the flag is true even before the first tick.
        mTimerRunning = true;
    }

    /**
     * Same as startTimer, for the life countdown and its own fields.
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
                // One life is added when the life countdown ends; the countdown returns to full
                // length without restarting.
                variables.life += 1;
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
     * Unlike onPause, this clears mTimerRunning, so a later onStop would save the countdown as
     * stopped.
     */
    private void pauseTimer() {
        mCountDownTimer.cancel();
        mTimerRunning = false;
    }

    private void resetTimer() {
        // Only resets the remaining time and the display; whether a timer runs is left to the
        // caller.
        mTimeLeftInMillis = START_TIME_IN_MILLIS;
        updateCountDownText();
    }

    private void resetTimerLife() {
        mTimeLeftInMillisLife = START_TIME_IN_MILLIS_LIFE;
        updateCountDownTextLife();
    }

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
        // onStart runs every time the activity becomes visible again, not only after onCreate. Only
        // the first run adds one to levelnumber: a return from the background or from another
        // activity plays no new level. The value is saved and then reloaded so the ad test below
        // reads the stored count.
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
        // On a tenth level, Chartboost, AdMob and Audience Network interstitials start loading
        // here so the end-of-level chain can find one ready. Example: a stored levelnumber of 9
        // becomes 10 on the first onStart, and 10 % 10 == 0.
        if (variables.levelnumber % 10 == 0) {
            Chartboost.cacheInterstitial("Level Complete");
            AdRequest.Builder builder = new AdRequest.Builder();
            mInterstitialAd.loadAd(builder.build());
            initFBIntAd();

        }
        // Refreshes the bars with the reloaded counters.
        textupgrade();
    }

    /**
     * Reloads the counters, saves both countdowns to the time file, cancels their timers and saves
     * the counters.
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
            // mTimerRunning is still true here when onPause only cancelled the timer, so the
            // stored end time lets onResume resume by wall clock rather than from the last tick.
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
        // The null checks are needed because these timers exist only after onResume has resumed a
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
     * Formats milliseconds as MM:SS and drops any fraction of a second. Example: 61500 ms gives 61
     * s, shown as 01:01; 3599000 gives 59:59.
     */
    private void updateCountDownText() {
        int minutes = (int) (mTimeLeftInMillis / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillis / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(),
                "%02d:%02d", minutes, seconds);

        mTextViewCountDown.setText(timeLeftFormatted);
    }

    /**
     * Same formatting for the life countdown.
     */
    private void updateCountDownTextLife() {
        int minutes = (int) (mTimeLeftInMillisLife / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillisLife / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(),
                "%02d:%02d", minutes, seconds);

        mTextViewCountDownLife.setText(timeLeftFormatted);
    }

    /**
     * Cancels the timers but leaves the running flags true, so onStop stores them as running with
     * their end times and onResume picks them up.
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
     * Restores both countdowns from the time file. A running countdown's remainder is recomputed
     * from its saved end time, so time spent away still counts; if it has run out, the reward is
     * granted once and the countdown reset.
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
            // The default is the full 59:59, used when no value was stored.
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
                // The default of 0 is read only when the stored flag says running, and onStop
                // writes the flag and the end time in the same edit.
                mEndTime = getEncryptedSharedPreferencesTime().getLong("endTime", 0);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Example: an end time saved as T + 90000 and a resume at T + 30000 leave 60000 ms, so
            // the countdown restarts at 01:00; a resume at T + 100000 gives -10000, which is
            // clamped to 0 and pays the reward.
            mTimeLeftInMillis = mEndTime - System.currentTimeMillis();

            if (mTimeLeftInMillis < 0) {
                mTimeLeftInMillis = 0;
                mTimerRunning = false;
                updateCountDownText();
                // This reward is saved after the life restore below, so the reload in a pass or
                // fail, or in onStop, keeps the 50 coins.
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

            if (mTimeLeftInMillisLife < 0) {
                mTimeLeftInMillisLife = 0;
                mTimerRunningLife = false;
                updateCountDownTextLife();
                // Grants the life earned while the app was away, then resets the life timer to
                // full length without restarting it. Like the coin reward, it is saved just
                // below.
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

        // Requests a new AdColony interstitial only when none is held or the held one has expired;
        // onRequestFilled then stores it in ad.
        if(ad == null || ad.isExpired())
            AdColony.requestInterstitial(ZONE_ID, listener);
    }

    @Override
    protected void onRestart() {
        // Runs before onStart when the screen comes back from stopped; reloads the counters and
        // refreshes the bars.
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

        // Releases the Audience Network ad and nulls the field.
        if (fbIntAd != null) {
            fbIntAd.destroy();
            fbIntAd = null;
        }

        try {
            // Saves the counters as the screen is destroyed.
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Writes the static coin and life values into the bars; callers that need stored values reload
     * them first.
     */
    private void textupgrade() {
        coinbarText.setText(""+variables.coin);
        lifesbarText.setText(""+variables.life);
    }


    /**
     * The empty Audience Network callbacks leave fbIntAd unloaded after an error, so the
     * end-of-level chain moves on to the next network.
     */
    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    /**
     * The Audience Network close callback reloads, saves and routes by levelstatus like the other
     * networks.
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
            Intent intent = new Intent(Level6Activity.this, PassedActivity.class);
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

    @Override
    public void onLoggingImpression(Ad ad) {

    }


    /**
     * Initializes Audience Network only when isInitialized reports false.
     */
    public static class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {

        static void initialize(Context context) {
            if (!AudienceNetworkAds.isInitialized(context)) {
                // The listener passed is a new instance of HealthStoreActivity's nested helper, so
                // that class's onInitialized receives the result.
                AudienceNetworkAds
                        .buildInitSettings(context)
                        .withInitListener(new HealthStoreActivity.AudienceNetworkInitializeHelper())
                        .initialize();
            }
        }

        @Override
        public void onInitialized(AudienceNetworkAds.InitResult result) {
            // Logs the message carried by the init result.
            Log.d("FBAudienceNetwork", result.getMessage());
        }
    }


    /**
     * Unity Ads listener registered in onCreate; only the finish callback acts.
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
            // Removes itself before routing, so it receives no further Unity Ads events.
            UnityAds.removeListener(this);
            if (variables.levelstatus == 1) {
                Intent intent = new Intent(Level6Activity.this, PassedActivity.class);
                startActivity(intent);
                finish();
            }
            if (variables.levelstatus == 2) {
                finish();
            }

        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError,String s) {
        }

    }

    @Override
    public void onBackPressed() {
        // Chartboost gets the first chance at the back press; when it returns true the press is
        // consumed, otherwise the default handling runs and finishes this screen.
        if (Chartboost.onBackPressed())
            return;
        else
            super.onBackPressed();
    }


    /**
     * Opens the encrypted file holding both countdowns. MasterKeys.getOrCreate returns the alias
     * of an AES-256-GCM key in the Android Keystore, creating it on first use; key names are
     * encrypted with the deterministic AES-256-SIV, so a name always maps to the same entry, and
     * values with AES-256-GCM.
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
     * Same setup for the file that holds coin, life, levelnumber and levelstatus; a new wrapper is
     * built on each call.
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
     * Writes all four counters in one edit; apply updates the in-memory preferences at once and
     * writes to disk in the background, so a getencrypted right after sees the new values.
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
     * Reads the four counters with first-run defaults: coin 100, life 5, levelnumber 1 and
     * levelstatus 0. Each read opens the file again.
     */
    private void getencrypted() throws GeneralSecurityException, IOException {
        variables.coin = getEncryptedSharedPreferences().getInt("coin", 100);
        variables.life = getEncryptedSharedPreferences().getInt("life", 5);
        variables.levelnumber = getEncryptedSharedPreferences().getInt("levelnumber", 1);
        variables.levelstatus = getEncryptedSharedPreferences().getInt("levelstatus", 0);
    }
}
