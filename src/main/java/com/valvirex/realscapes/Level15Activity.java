/*
 * Runs one game level screen. A pass or fail tap updates the coin, life, level number and status
 * values, plays a short chain of frame and slide animations driven by nested one-shot timers, and
 * then opens PassedActivity or closes the screen. Those four values are static fields imported
 * from variables; most steps reload them from the "animations" encrypted preferences with
 * getencrypted before changing them and write them back with saveencrypted afterwards. On every
 * tenth level, the end of a sequence first tries interstitials from AdMob, Audience Network,
 * Chartboost and AdColony in that order, and each ad's close callback reads levelstatus to pick
 * the same destination. Two 59:59 reward timers, one for coins and one for lives, are restored
 * from the "images" preferences in onResume and saved in onStop.
 */
package com.valvirex.realscapes;

import static com.valvirex.realscapes.variables.*;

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
 * Implements InterstitialAdListener so that the Audience Network callbacks near the end of the
 * class come back to the activity itself; initFBIntAd registers this instance as the listener.
 */
public class Level15Activity extends AppCompatActivity implements InterstitialAdListener {

    /**
     * Both buttons are hidden as soon as either handler runs, and nothing here shows them again,
     * so each visit plays only one sequence.
     */
    Button passButton;
    Button failButton;

    public static final String PREFS_NAME_TIME = "timepref";

    /**
     * Shows the coin timer; it is made visible on each tick and hidden again when a reward is
     * granted.
     */
    private TextView mTextViewCountDown;
    /**
     * Null until startTimer first runs, which is why onStop checks it for null before cancelling.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Saved as "timerRunning". onPause cancels the timer but leaves this flag true, so onStop
     * stores the timer as running and onResume can restart it from mEndTime.
     */
    private boolean mTimerRunning;

    /**
     * Remaining time shown by updateCountDownText; reset to START_TIME_IN_MILLIS after each
     * reward.
     */
    private long mTimeLeftInMillis;
    /**
     * Wall-clock time in ms at which the coin timer ends. It is computed in startTimer and saved
     * as "endTime", so time that passes while the screen is away still counts.
     */
    private long mEndTime;

    /**
     * 3599000 ms is 3599 s, which updateCountDownText shows as 59:59 (3599 / 60 = 59 minutes, 3599
     * % 60 = 59 seconds).
     */
    private static final long START_TIME_IN_MILLIS = 3599000;

    /**
     * The fields from here to START_TIME_IN_MILLIS_LIFE mirror the five above for the life timer,
     * which adds one life instead of 50 coins and uses the preference keys with a "life" suffix.
     */
    private TextView mTextViewCountDownLife;
    private CountDownTimer mCountDownTimerLife;

    private boolean mTimerRunningLife;

    private long mTimeLeftInMillisLife;
    private long mEndTimeLife;

    /**
     * Also shown as 59:59, so both timers run the same length.
     */
    private static final long START_TIME_IN_MILLIS_LIFE = 3599000;

    /**
     * Show the current static coin and life values; textupgrade refreshes both.
     */
    TextView coinbarText;
    TextView lifesbarText;

    /**
     * girlidleImage is reused for the idle, celebrate and die animations by swapping its image
     * resource, and enemyImage is reused the same way.
     */
    ImageView girlidleImage;
    ImageView enemyImage;
    ImageView skateboardImage;
    ImageView arrowImage;
    ImageView failimage;
    ImageView scooterImage;

    /**
     * Each field holds the drawable currently set on an image. The cast from getDrawable must
     * follow every setImageResource, because the old AnimationDrawable no longer belongs to the
     * view.
     */
    AnimationDrawable girlidleAnimation;
    AnimationDrawable enemyidleAnimation;
    AnimationDrawable skateboardAnimation;
    AnimationDrawable enemyhurtAnimation;
    AnimationDrawable enemyjumpAnimation;
    AnimationDrawable enemyjumpshootAnimation;
    AnimationDrawable enemydeadAnimation;
    AnimationDrawable girlcelebrateAnimation;
    AnimationDrawable girldieAnimation;


    /**
     * Created in onCreate, but loaded only when levelnumber % 10 == 0.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Null until initFBIntAd runs, which happens only on tenth levels; onDestroy destroys it and
     * sets it back to null.
     */
    private InterstitialAd fbIntAd;
    /**
     * Registered with Chartboost in onCreate. Only didCloseInterstitial acts; every other callback
     * just logs.
     */
    public ChartboostDelegate delegate;
    /**
     * Holds the latest AdColony fill. It is null until the first fill, so it is checked for null
     * and expiry before being shown and before onResume requests another.
     */
    private AdColonyInterstitial ad;
    /**
     * Built in onCreate and passed to AdColony.requestInterstitial from onResume.
     */
    private AdColonyInterstitialListener listener;
    /**
     * Added to UnityAds in onCreate; removed in onDestroy and after a finished ad.
     */
    private UnityAdsListener unityAdsListener;
    // The pass and fail sequences' timers, cancelled with the screen in onDestroy.
    private final List<CountDownTimer> sequenceTimers = new ArrayList<>();
    // Set by the first onStart, so a return to the screen counts no new level.
    private boolean levelCounted;
    /**
     * Passed to AdColony.configure; ZONE_ID is also used for every interstitial request.
     */
    private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    /**
     * unityGameID and testMode are passed to UnityAds.initialize in onCreate.
     */
    private String unityGameID="YOUR_UNITY_GAME_ID";
    private Boolean testMode = true;
    private String placementId = "video";
    /**
     * Set to the activity itself in the constructor.
     */
    private final Context app;
    /**
     * Obtained in the constructor with the activity as argument. It records passed levels in
     * level15pass and supplies getRandomLevel.
     */
    final LevelManager levelManager;



    /**
     * Runs before onCreate and only assigns fields. The Chartboost delegate built here is
     * registered with Chartboost in onCreate.
     */
    public Level15Activity() {
        app = this;
        levelManager = LevelManager.getInstance(this);
        delegate = new ChartboostDelegate() {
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

            // After a Chartboost ad closes, the stored values are reloaded and written back, then
            // levelstatus picks the exit: 1, set by a pass, opens PassedActivity and finishes; 2,
            // set by a fail, just finishes. Any other value leaves the screen open.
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
                if (levelstatus == 1) {
                    Intent intent = new Intent(Level15Activity.this, PassedActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (levelstatus == 2) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_level15);

        // AdColony is configured here, before the first interstitial request, which onResume makes
        // later in the lifecycle.
        AdColony.configure(this, new AdColonyAppOptions().setKeepScreenOn(true), APP_ID, ZONE_ID );
        listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                // Keeps only the most recent fill; the ad waterfall reads this field.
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
                // Requests a replacement with this same listener, so the new fill takes the
                // expiring ad's place in the field.
                AdColony.requestInterstitial( ZONE_ID, this );
                Log.d("Adcolony","onExpiring");
            }

            // Uses the same exit rule as the Chartboost close: reload, save, then PassedActivity
            // for levelstatus 1 or finish for 2.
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
                if(levelstatus==1) {
                    Intent intent = new Intent(Level15Activity.this, PassedActivity.class);
                    startActivity(intent);
                    finish();
                }
                if(levelstatus==2) {
                    finish();
                }
            }
        };

        // The listener is added before initialize, so it receives every Unity callback from the
        // start.
        unityAdsListener = new UnityAdsListener();
        UnityAds.addListener(unityAdsListener);
        UnityAds.initialize(this, unityGameID, testMode);

        // AudienceNetworkInitializeHelper builds its own init settings only when the SDK does not
        // yet report itself as initialized.
        AudienceNetworkAds.initialize(this);
        AudienceNetworkInitializeHelper.initialize(this);

        // Loads levelnumber for the tenth-level check below. This is the stored value before
        // onStart adds one: for a stored 20 the ads load here, and onStart then raises levelnumber
        // to 21.
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The AdMob interstitial must exist before the tenth-level check below calls loadAd on it.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");

        Chartboost.setDelegate(delegate);

        if (levelnumber % 10 == 0) {

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            mInterstitialAd.loadAd(adRequestBuilder.build());

            initFBIntAd(); }

        // The listener is set after loadAd. Its close handler applies the same levelstatus exit
        // rule as the other networks.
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
                if(levelstatus==1) {
                    Intent intent = new Intent(Level15Activity.this, PassedActivity.class);
                    startActivity(intent);
                    finish();
                }
                if(levelstatus==2) {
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

        girlidleImage = findViewById(R.id.girlidleImage);
        // The girl's idle animation starts as soon as the screen is built; a pass or fail later
        // replaces the drawable.
        girlidleImage.setImageResource(R.drawable.girl_idleanimation);
        girlidleAnimation = (AnimationDrawable) girlidleImage.getDrawable();
        girlidleAnimation.start();

        enemyImage = findViewById(R.id.enemyImage);
        enemyImage.setImageResource(R.drawable.indiangirl_idle_animation);
        enemyidleAnimation = (AnimationDrawable) enemyImage.getDrawable();
        enemyidleAnimation.start();

        skateboardImage = findViewById(R.id.skateboardImage);
        skateboardImage.setImageResource(R.drawable.skateboard_animation);
        // The skateboard animation is prepared here but started only by a fail.
        skateboardAnimation = (AnimationDrawable) skateboardImage.getDrawable();

        arrowImage = findViewById(R.id.arrowImage);

        scooterImage = findViewById(R.id.scooterImage);

        // Reloads the stored values once more right before textupgrade displays them.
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
     * Each call creates a new Audience Network interstitial, replacing any earlier one in fbIntAd,
     * and starts loading it with this activity as listener. Both onCreate and onStart call it on
     * tenth levels.
     */
    private void initFBIntAd() {
        fbIntAd = new InterstitialAd(this, "YOUR_FB_PLACEMENT_ID");
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fbIntAd.buildLoadAdConfig().withAdListener(this).build();
        fbIntAd.loadAd(loadAdConfig);
    }

    /**
     * Takes the tapped View, as an onClick handler does. Each checked exception is caught inside,
     * so none reaches the caller. It reloads, marks the level passed, sets status 1 and adds 50
     * coins before saving: a stored 100 coins becomes 150.
     */
    public void level15pass(View view) throws GeneralSecurityException, IOException {

        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Records this class as passed with the LevelManager before the status and coins change.
        levelManager.saveLevelState(Level15Activity.class,true);
        levelstatus = 1;
        coin = coin + 50;

        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Shows the new values; the second save below writes the same four values again.
        textupgrade();

        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        failButton.setVisibility(View.INVISIBLE);

        passButton.setVisibility(View.INVISIBLE);

        // The null and non-null results of getRandomLevel lead to the same animation and
        // navigation steps.
        if(levelManager.getRandomLevel()==null) {

            scooterImage.setVisibility(View.VISIBLE);

            // Relative to the parent, the scooter slides from x = 0 to one full parent width to the
            // right over 1.6 s. setFillAfter keeps it at the end position.
            TranslateAnimation animate2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 1f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f);
            animate2.setDuration(1600);
            animate2.setFillAfter(true);
            scooterImage.startAnimation(animate2);

            // The first timer runs once, 600 ms after the tap. Its 1000 ms interval exceeds its
            // length and onTick is empty, so it serves as a one-shot delay. It is added to
            // sequenceTimers so onDestroy can cancel it.
            sequenceTimers.add(new CountDownTimer(600, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {

                    // The girl switches to the celebrate animation and the enemy to the dead
                    // animation; each new drawable is fetched after its setImageResource.
                    girlidleAnimation.stop();
                    girlidleImage.clearAnimation();
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();

                    enemyidleAnimation.start();
                    enemyImage.clearAnimation();
                    enemyImage.setImageResource(R.drawable.indiangirl_dead_animation);
                    enemydeadAnimation = (AnimationDrawable) enemyImage.getDrawable();
                    enemydeadAnimation.start();

                    // The second timer fires 2 s later, 2.6 s after the tap, once the 1.6 s
                    // scooter slide has ended.
                    sequenceTimers.add(new CountDownTimer(2000, 1000) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            // On every tenth level the first ready network is shown, and its close
                            // callback opens PassedActivity because levelstatus is 1. For example,
                            // at level 30 with AdMob not loaded but Audience Network loaded,
                            // onInterstitialDismissed does the navigation. If no ad is ready,
                            // PassedActivity opens here directly.
                            if (levelnumber % 10 == 0) {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                } else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
                                    fbIntAd.show();
                                } else if (Chartboost.hasInterstitial("Level Complete")) {
                                    // The values are saved before the Chartboost ad shows, so the
                                    // reload in didCloseInterstitial reads them.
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
                                    Intent intent = new Intent(Level15Activity.this, PassedActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                                // Returns so the direct navigation below does not also run while
                                // an ad is on screen.
                                return;
                            }
                            // Any other level goes straight to PassedActivity and closes this
                            // screen.
                            Intent intent = new Intent(Level15Activity.this, PassedActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }.start());
                }
            }.start());

        }
        else {

            scooterImage.setVisibility(View.VISIBLE);

            TranslateAnimation animate2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 1f,
                    Animation.RELATIVE_TO_PARENT, 0f,
                    Animation.RELATIVE_TO_PARENT, 0f);
            animate2.setDuration(1600);
            animate2.setFillAfter(true);
            scooterImage.startAnimation(animate2);

            // Same 600 ms celebrate and dead-enemy step as the branch above.
            sequenceTimers.add(new CountDownTimer(600, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {

                    girlidleAnimation.stop();
                    girlidleImage.clearAnimation();
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();

                    enemyidleAnimation.start();
                    enemyImage.clearAnimation();
                    enemyImage.setImageResource(R.drawable.indiangirl_dead_animation);
                    enemydeadAnimation = (AnimationDrawable) enemyImage.getDrawable();
                    enemydeadAnimation.start();

                    // Same 2 s step and ad order as the branch above, ending at PassedActivity.
                    sequenceTimers.add(new CountDownTimer(2000, 1000) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            if (levelnumber % 10 == 0) {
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
                                    Intent intent = new Intent(Level15Activity.this, PassedActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                                return;
                            }
                            Intent intent = new Intent(Level15Activity.this, PassedActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }.start());
                }
            }.start());

        }

    }



    /**
     * Reloads, sets status 2, removes one life and 50 coins, then saves: stored values of 5 lives
     * and 100 coins become 4 and 50.
     */
    public void level15fail(View view) throws GeneralSecurityException, IOException {

        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        levelstatus = 2;
        life = life - 1;
        coin = coin - 50;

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

        // The skateboard becomes visible, its frames start, and it slides one parent width to the
        // right over 1.6 s.
        skateboardImage.setVisibility(View.VISIBLE);
        skateboardAnimation.start();

        TranslateAnimation animate1 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        animate1.setDuration(1600);
        animate1.setFillAfter(true);
        skateboardImage.startAnimation(animate1);

        // 250 ms after the tap, the enemy switches to the jump-shoot animation.
        sequenceTimers.add(new CountDownTimer(250, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                enemyidleAnimation.stop();
                enemyImage.clearAnimation();
                enemyImage.setImageResource(R.drawable.indiangirl_jump_shoot_animation);
                enemyjumpshootAnimation = (AnimationDrawable) enemyImage.getDrawable();
                enemyjumpshootAnimation.start();

                // 500 ms later, 750 ms after the tap, the arrow flies 1.2 parent widths to the
                // left over 1 s. The enemy goes back to idle, and enemyidleAnimation now refers to
                // the new drawable.
                sequenceTimers.add(new CountDownTimer(500, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        arrowImage.setVisibility(View.VISIBLE);
                        TranslateAnimation animate2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
                                Animation.RELATIVE_TO_PARENT, -1.2f,
                                Animation.RELATIVE_TO_PARENT, 0f,
                                Animation.RELATIVE_TO_PARENT, 0f);
                        animate2.setDuration(1000);
                        animate2.setFillAfter(true);
                        arrowImage.startAnimation(animate2);
                        enemyjumpshootAnimation.stop();
                        enemyImage.clearAnimation();
                        enemyImage.setImageResource(R.drawable.indiangirl_idle_animation);
                        enemyidleAnimation = (AnimationDrawable) enemyImage.getDrawable();
                        enemyidleAnimation.start();
                        // Another 500 ms later, 1.25 s after the tap, the girl plays the die
                        // animation.
                        sequenceTimers.add(new CountDownTimer(500, 1000) {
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
                    }
                }.start());

                // Started in the same callback as the 500 ms timer, so it counts from the 250 ms
                // mark: the fail image appears 4.45 s after the tap.
                sequenceTimers.add(new CountDownTimer(4200, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                        public void onFinish() {

                            failimage.setVisibility(View.VISIBLE);

                            // 2 s later, 6.45 s after the tap, a tenth level tries the same ad
                            // order. Any ad's close callback then only finishes the screen,
                            // because levelstatus is 2.
                            sequenceTimers.add(new CountDownTimer(2000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                }

                                public void onFinish() {
                                    if (levelnumber % 10 == 0) {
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
                                            // No ad is ready, so the screen closes without opening
                                            // PassedActivity.
                                            finish();
                                        }
                                        return;
                                    }
                                    finish();
                                }
                            }.start());
                        }
                }.start());
            }
        }.start());


    }

    /**
     * Within this class this is reached only from onResume, when the stored flag says the coin
     * timer was running. mEndTime is set from the current clock: 90,000 ms left at time T gives T
     * + 90,000. Each tick stores the remaining time and redraws it, roughly once per second.
     */
    private void startTimer() {
        mEndTime = System.currentTimeMillis() + mTimeLeftInMillis;

        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeLeftInMillis = millisUntilFinished;
                mTimerRunning = true;
                mTextViewCountDown.setVisibility(View.VISIBLE);
                updateCountDownText();
            }

            @Override
            public void onFinish() {

                // Reloads first so the 50 coins are added to the stored value rather than a stale
                // field.
                try {
                    getencrypted();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mTimerRunning = false;
                coin = coin + 50;
                coinbarText.setText(""+coin);
                // resetTimer shows 59:59 again but starts no new countdown; with the flag false,
                // onStop stores the timer as stopped.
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

        // Set right after start, so an onPause before the first tick still cancels this timer.
        mTimerRunning = true;
    }

    /**
     * Works like startTimer, but its finish adds one life instead of 50 coins.
     */
    private void startTimerLife() {

        mEndTimeLife = System.currentTimeMillis() + mTimeLeftInMillisLife;

        mCountDownTimerLife = new CountDownTimer(mTimeLeftInMillisLife,1000) {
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
                life = life + 1;
                lifesbarText.setText(""+life);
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
     * Restores the full duration and redraws the text; it does not start a countdown.
     */
    private void resetTimer() {
        mTimeLeftInMillis = START_TIME_IN_MILLIS;
        updateCountDownText();
    }

    /**
     * The life version of resetTimer.
     */
    private void resetTimerLife() {
        mTimeLeftInMillisLife = START_TIME_IN_MILLIS_LIFE;
        updateCountDownTextLife();
    }

    /**
     * onStart also runs each time the activity comes back from the background, but only the first
     * run advances levelnumber by one before the every-tenth-level ad check: a return to the
     * screen plays no new level.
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
            levelnumber = levelnumber + 1;
        }

        // Saved at once, so later reloads keep the increment.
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

        // A stored 9 becomes 10 above, so 10 % 10 == 0 and both the AdMob and Audience Network ads
        // load here.
        if (levelnumber % 10 == 0) {

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

            mInterstitialAd.loadAd(adRequestBuilder.build());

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

        // Stores both timers under six keys in the "images" file. After the cancels below, only
        // the saved end times carry the countdowns while the screen is away.
        try {
            getEncryptedSharedPreferencesTime().edit().putLong("millisLeft", mTimeLeftInMillis)
                    .putBoolean("timerRunning", mTimerRunning)
                    .putLong("endTime", mEndTime)
                    .putLong("millisLeftlife", mTimeLeftInMillisLife)
                    .putBoolean("timerRunninglife", mTimerRunningLife)
                    .putLong("endTimelife", mEndTimeLife).apply();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The timers exist only after startTimer or startTimerLife has run, hence the null checks.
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
     * Integer division turns ms into whole seconds, then into minutes and leftover seconds,
     * zero-padded to two digits: 125,400 ms gives 125 s, shown as "02:05".
     */
    private void updateCountDownText() {
        int minutes = (int) (mTimeLeftInMillis / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillis / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(),
                "%02d:%02d", minutes, seconds);

        mTextViewCountDown.setText(timeLeftFormatted);
    }

    /**
     * Same formatting for the life timer's remaining time.
     */
    private void updateCountDownTextLife() {

        int minutes = (int) (mTimeLeftInMillisLife / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillisLife / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(),
                "%02d:%02d", minutes, seconds);

        mTextViewCountDownLife.setText(timeLeftFormatted);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only running timers are cancelled. The flags keep their values, so onStop saves them as
        // running.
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
        super.onResume();
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        textupgrade();

        // Falls back to the full 59:59 when no coin timer has been saved yet.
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

        // A running timer restarts from its stored end time. An end time 40,000 ms ahead leaves 40
        // s, so the countdown restarts showing 00:40.
        if (mTimerRunning) {

            try {
                mEndTime = getEncryptedSharedPreferencesTime().getLong("endTime", 0);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            mTimeLeftInMillis = mEndTime - System.currentTimeMillis();
            // A negative result means the timer ended while the screen was away, so the 50-coin
            // reward that onFinish would have given is granted here once. Exactly 0 goes to the
            // else branch, where a zero-length timer's onFinish grants it instead.
            if (mTimeLeftInMillis < 0) {
                mTimeLeftInMillis = 0;
                mTimerRunning = false;
                updateCountDownText();
                // Uses the coin value loaded at the top of onResume; the save below keeps it.
                coin = coin + 50;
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

        // The life timer follows the same restore steps, adding one life when it ended while away.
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
                life = life + 1;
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

        // Requests an AdColony ad only when none is held or the held one has expired, so a valid
        // fill is not replaced.
        if (ad == null || ad.isExpired()) {
            AdColony.requestInterstitial(ZONE_ID, listener);
        }


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Picks up values another screen may have saved while this one was stopped.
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

        // The Audience Network ad is destroyed and the field cleared; the four values are then
        // saved one last time.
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
     * Concatenating with "" turns each int into its decimal text.
     */
    private void textupgrade() {

        coinbarText.setText(""+coin);
        lifesbarText.setText(""+life);

    }

    /**
     * Initializes Audience Network only when it does not yet report itself as initialized. The
     * init listener passed is an instance of HealthStoreActivity.AudienceNetworkInitializeHelper.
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
            // Logs the SDK's init result message.
            Log.d("FBAudienceNetwork", result.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Chartboost handles the back press first; when it returns true, the press is not passed
        // on and the activity stays open.
        if (!Chartboost.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Opens the "images" file that holds timer state. MasterKeys.getOrCreate fetches or creates
     * the AES256-GCM master key in the Android Keystore; preference names are encrypted with
     * deterministic AES256-SIV so lookups by name work, and values with AES256-GCM. Each call
     * builds a new instance, and keystore or file failures surface as the declared exceptions.
     */
    public SharedPreferences getEncryptedSharedPreferencesTime() throws GeneralSecurityException, IOException {
        return EncryptedSharedPreferences
                .create(
                        "images",
                        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                        this,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                );
    }

    /**
     * Opens the "animations" file holding coin, life, levelnumber and levelstatus, with the same
     * master key and schemes as the timer file.
     */
    public SharedPreferences getEncryptedSharedPreferences() throws GeneralSecurityException, IOException {
        return EncryptedSharedPreferences
                .create(
                        "animations",
                        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                        this,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                );
    }

    /**
     * Writes the four static values; apply returns before the write reaches disk.
     */
    private void saveencrypted() throws GeneralSecurityException, IOException {

        getEncryptedSharedPreferences().edit()
                .putInt("coin", coin)
                .putInt("life", life)
                .putInt("levelnumber", levelnumber)
                .putInt("levelstatus", levelstatus).apply();
    }

    /**
     * Overwrites the four static fields from storage, so any change not yet passed to
     * saveencrypted is lost. On first run the defaults are 100 coins, 5 lives, level 1 and status
     * 0. Each read opens the preferences anew.
     */
    private void getencrypted() throws GeneralSecurityException, IOException {

        coin = getEncryptedSharedPreferences().getInt("coin", 100);
        life = getEncryptedSharedPreferences().getInt("life", 5);
        levelnumber = getEncryptedSharedPreferences().getInt("levelnumber", 1);
        levelstatus = getEncryptedSharedPreferences().getInt("levelstatus", 0);
    }

    /**
     * Only the finish callback acts; the others are empty.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        //Implement the IUnityAdsListener interface methods:
        @Override
        public void onUnityAdsReady(String placementId) {
        }

        @Override
        public void onUnityAdsStart(String placementId) {
        }

        /**
         * Whatever the FinishState, it reloads and saves the values, detaches, then uses the same
         * levelstatus exit rule as the other networks.
         */
        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {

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

            // Detaches first, so a later Unity finish cannot navigate again; onDestroy also
            // removes it.
            UnityAds.removeListener(this);
            if(levelstatus==1) {
                Intent intent = new Intent(Level15Activity.this, PassedActivity.class);
                startActivity(intent);
                finish();
            }
            if(levelstatus==2) {
                finish();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

        }

    }

    /**
     * Of the Audience Network callbacks, only onInterstitialDismissed acts.
     */
    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    /**
     * Same exit rule as the other networks: reload, save, then PassedActivity for levelstatus 1 or
     * finish for 2.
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
        if(levelstatus==1) {
            Intent intent = new Intent(Level15Activity.this, PassedActivity.class);
            startActivity(intent);
            finish();
        }
        if(levelstatus==2) {
            finish();
        }
    }

    /**
     * A failed load is not acted on here; the waterfall shows this ad only when isAdLoaded is true
     * and it is not invalidated.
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
