/*
 * Runs one level screen: the player taps pass or fail, a shark-and-girl animation plays on chained
 * CountDownTimers, and the screen then opens PassedActivity or closes. On levels whose number is
 * divisible by ten, it first tries an interstitial from Google, Audience Network, Chartboost or
 * AdColony, and that ad's close callback does the navigation. Coins, lives, level number and level
 * status live in the static fields of variables and are mirrored to the encrypted "animations"
 * preferences; most steps reload them with getencrypted, change them and write them back with
 * saveencrypted. Two hour-long reward countdowns, one adding 50 coins and one adding a life, keep
 * their remaining time, running flag and end time in the encrypted "images" preferences between
 * onStop and onResume.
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
 * Implements InterstitialAdListener itself, so fbIntAd reports to the activity's own Ad callbacks
 * near the end of the class.
 */
public class Level7Activity extends AppCompatActivity implements InterstitialAdListener {
    Button failButton, passButton;
    ImageView bomb2Image,sharkImage,failimage,girlidleImage,octopusImage;
    /**
     * The idle, celebrate and die animations all play in girlidleImage; each swap loads a new
     * drawable, which must be read back and cast to AnimationDrawable before it can start.
     */
    AnimationDrawable sharkswimAnimation,bomb2Animation,girlidleAnimation,girldieAnimation,girlcelebrateAnimation,octopusAnimation;
    public static final String PREFS_NAME_TIME = "timepref";
    /**
     * 3599000 ms is 3599 s, which updateCountDownText shows as 59:59; a finished coin countdown is
     * reset to this value.
     */
    private static final long START_TIME_IN_MILLIS = 3599000;
    private TextView mTextViewCountDown,mTextViewCountDownLife;
    /**
     * True while a countdown is meant to run; onStop stores these flags, and onResume resumes a
     * countdown only when its stored flag is true.
     */
    private boolean mTimerRunning,mTimerRunningLife;
    private CountDownTimer mCountDownTimer,mCountDownTimerLife;

    /**
     * Remaining time of each countdown, refreshed on every tick and saved in onStop under
     * millisLeft and millisLeftlife.
     */
    private long mTimeLeftInMillis,mTimeLeftInMillisLife;
    /**
     * Wall-clock moment, in System.currentTimeMillis terms, when the coin countdown ends; onResume
     * subtracts the current time from it, so time spent away from the screen still counts down.
     */
    private long mEndTime;
    private long mEndTimeLife;
    /**
     * Same full length as the coin countdown, shown as 59:59.
     */
    private static final long START_TIME_IN_MILLIS_LIFE = 3599000;
    TextView coinbarText,lifesbarText;

    /**
     * Passed to AdColony.configure in onCreate; ZONE_ID is also used for both interstitial
     * requests, in onExpiring and in onResume.
     */
    private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    /**
     * Passed with testMode to UnityAds.initialize in onCreate.
     */
    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private Boolean testMode = false;
    private String placementId = "video";
    /**
     * Created only by initFBIntAd, which onStart calls on levels divisible by ten; onDestroy
     * destroys it and sets it back to null.
     */
    private InterstitialAd fbIntAd;
    /**
     * Loaded in onStart on levels divisible by ten; the pass and fail sequences try it first, and
     * only if isLoaded reports true.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private final Context app = this;
    /**
     * Set by onRequestFilled in the AdColony listener; onResume requests a new one while this is
     * null or expired, and the sequences show it only when it is set and not expired.
     */
    private AdColonyInterstitial ad;
    private AdColonyInterstitialListener listener;
    private UnityAdsListener unityAdsListener;
    // The pass and fail sequences' timers, cancelled with the screen in onDestroy.
    private final List<CountDownTimer> sequenceTimers = new ArrayList<>();
    // Set by the first onStart, so a return to the screen counts no new level.
    private boolean levelCounted;
    /**
     * Built at construction with this activity as the context; level7pass records the pass through
     * it and uses getRandomLevel to pick the branch of the pass sequence.
     */
    final LevelManager levelManager = LevelManager.getInstance(this);

    /**
     * Sets up the ad SDKs, their listeners and the animated views; level counting and ad loading
     * wait for onStart, which the lifecycle runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_level7);

        // Configured here, before the first requestInterstitial in onResume.
        AdColony.configure(this,new AdColonyAppOptions().setKeepScreenOn(true),APP_ID,ZONE_ID);

        // One listener serves every AdColony request, including the re-request made from
        // onExpiring.
        listener =
                new AdColonyInterstitialListener() {
                    @Override
                    public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                        // Kept so a sequence can show it later; while it is live and unexpired,
                        // onResume makes no new request.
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
                        // An expiring ad is replaced by a fresh request with this same listener,
                        // so onRequestFilled overwrites the field again.
                        AdColony.requestInterstitial(ZONE_ID, this);
                        Log.d("Adcolony", "onExpiring");
                    }

                    @Override
                    public void onClosed(AdColonyInterstitial ad) {
                        Log.d("Adcolony", "adClosed");
                        // The stored values are reloaded and written back, so levelstatus is
                        // whatever level7pass or level7fail saved before the ad showed; 1 opens
                        // PassedActivity, 2 only closes the screen, and any other value leaves it
                        // open.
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
                            Intent intent = new Intent(Level7Activity.this, PassedActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        if (variables.levelstatus == 2) {
                            finish();
                        }
                    }
                };

        // Kept in a field so onDestroy can remove this same instance from UnityAds.
        unityAdsListener = new UnityAdsListener();
        UnityAds.addListener(unityAdsListener);
        UnityAds.initialize(this, unityGameID, testMode);

        // The SDK is initialised directly, then the helper starts it again with a logging listener
        // only if it still reports that it is not initialised.
        AudienceNetworkAds.initialize(this);
        AudienceNetworkInitializeHelper.initialize(this);

        // First load of the stored values into variables; the bars are filled later, after the
        // views are found.
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Created here with its unit id, but loaded only in onStart on levels divisible by ten.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Chartboost reports to the delegate field below, whose didCloseInterstitial continues the
        // level flow after a Chartboost ad.
        Chartboost.setDelegate(delegate);

        // onAdLoaded does nothing; the sequences check isLoaded when they end instead.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {
                // Same close handling as the AdColony listener: reload, write back, then route on
                // levelstatus.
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
                    Intent intent = new Intent(Level7Activity.this, PassedActivity.class);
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

        girlidleImage = findViewById(R.id.girlidleImage);
        // The idle girl and the shark start animating at once, while the bomb and the octopus get
        // their drawables now but only start in fail or pass.
        girlidleImage.setImageResource(R.drawable.girl_idleanimation);
        girlidleAnimation = (AnimationDrawable) girlidleImage.getDrawable();
        girlidleAnimation.start();

        sharkImage = findViewById(R.id.sharkImage);

        sharkImage.setImageResource(R.drawable.sharkswim_animation);
        sharkswimAnimation = (AnimationDrawable) sharkImage.getDrawable();
        sharkswimAnimation.start();

        bomb2Image = findViewById(R.id.bomb2Image);
        bomb2Image.setImageResource(R.drawable.bomb2_animation);
        bomb2Animation = (AnimationDrawable) bomb2Image.getDrawable();

        octopusImage = findViewById(R.id.octopusImage);
        octopusImage.setImageResource(R.drawable.octopus_animation);
        octopusAnimation = (AnimationDrawable) octopusImage.getDrawable();

        // Reloaded right before textupgrade so the coin and life bars show the stored numbers.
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
     * loading it; the sequences show it only when isAdLoaded is true and isAdInvalidated is false.
     */
    private void initFBIntAd() {
        fbIntAd = new InterstitialAd(this, "YOUR_PLACEMENT_ID");
// Create the ad request config.
        InterstitialAd.InterstitialLoadAdConfig adConfig =
                fbIntAd.buildLoadAdConfig().withAdListener(this).build();
// Request an ad
        fbIntAd.loadAd(adConfig);

    }

    /**
     * Button handler for a passed level: it reloads, marks the level passed, sets levelstatus to
     * 1, adds 50 coins, saves, then plays the pass sequence. For example, a stored 100 coins
     * becomes 150 and is written before any animation starts, so the reward stays stored even if
     * the screen is left mid-sequence.
     */
    public void level7pass(View view) throws GeneralSecurityException, IOException {
        // Reload first so the 50 coins are added to the stored count rather than to an older copy
        // held in variables.
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Recorded before getRandomLevel is asked below, which then decides which branch runs.
        levelManager.saveLevelState(Level7Activity.class, true);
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

        // Both buttons are hidden, so a second tap cannot start another sequence.
        failButton.setVisibility(View.INVISIBLE);
        passButton.setVisibility(View.INVISIBLE);

        // A null from getRandomLevel adds a toast reporting that all levels are done; apart from
        // that toast, both branches run the same animation and ad steps.
        if (levelManager.getRandomLevel() == null) {
            Toast.makeText(this, "Completed all levels", Toast.LENGTH_LONG).show();
            octopusImage.setVisibility(View.VISIBLE);
            octopusAnimation.start();
            // The shark is mirrored and slid one parent width to the right over 1600 ms, and
            // fillAfter keeps it at the end position.
            sharkImage.setRotationY(180);
            TranslateAnimation sharkanimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            sharkanimation.setDuration(1600);
            sharkanimation.setFillAfter(true);
            sharkImage.startAnimation(sharkanimation);

            // Kept in sequenceTimers so onDestroy can cancel it; its 1600 ms matches the shark
            // slide, and since the 1000 ms interval is longer, only onFinish carries any work.
            sequenceTimers.add(new CountDownTimer(1600, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    girlidleAnimation.stop();
                    girlidleImage.clearAnimation();
                    // The celebrate animation replaces the idle drawable in the same view, so the
                    // new drawable is read back before it is started.
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();
                    // The celebration runs 2000 ms, so the screen moves on about 3.6 s after the
                    // tap (1600 + 2000).
                    sequenceTimers.add(new CountDownTimer(2000, 1000) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            // Only on levels divisible by ten is an ad tried, in the order Google,
                            // Audience Network, Chartboost, AdColony; the first one ready is
                            // shown, and its close callback navigates. If none is ready, or the
                            // level number is not a multiple of ten, PassedActivity opens at once;
                            // for example, level 20 tries the ads and level 21 goes straight on.
                            if (variables.levelnumber % 10 == 0) {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                } else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
                                    fbIntAd.show();
                                } else if (Chartboost.hasInterstitial("Level Complete")) {
                                    // Saved before the Chartboost ad, so didCloseInterstitial
                                    // reads levelstatus 1 back.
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
                                    Intent intent = new Intent(Level7Activity.this, PassedActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Intent intent = new Intent(Level7Activity.this, PassedActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }.start());
                }
            }.start());
        } else {
            // Same sequence as the branch above, without the completion toast.
            octopusImage.setVisibility(View.VISIBLE);
            octopusAnimation.start();
            sharkImage.setRotationY(180);
            TranslateAnimation sharkanimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f);
            sharkanimation.setDuration(1600);
            sharkanimation.setFillAfter(true);
            sharkImage.startAnimation(sharkanimation);

            // Same 1600 ms step, also tracked for cancelling in onDestroy.
            sequenceTimers.add(new CountDownTimer(1600, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    girlidleAnimation.stop();
                    girlidleImage.clearAnimation();
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();
                    sequenceTimers.add(new CountDownTimer(2000, 1000) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            // Same ad order and fallback to PassedActivity as in the
                            // all-levels-completed branch.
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
                                    Intent intent = new Intent(Level7Activity.this, PassedActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Intent intent = new Intent(Level7Activity.this, PassedActivity.class);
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
     * Button handler for a failed level: it reloads, sets levelstatus to 2, takes one life and 50
     * coins, saves, then plays the fail sequence. For example, 5 lives and 100 coins become 4 and
     * 50; 1 life and 30 coins become 0 and -20, since no lower bound is checked here.
     */
    public void level7fail(View view) throws GeneralSecurityException, IOException {
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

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
        // The bomb appears and explodes while the shark slides away, the same way it does on a
        // pass.
        bomb2Image.setVisibility(View.VISIBLE);
        bomb2Animation.start();
        sharkImage.setRotationY(180);
        TranslateAnimation sharkanimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        sharkanimation.setDuration(1600);
        sharkanimation.setFillAfter(true);
        sharkImage.startAnimation(sharkanimation);

        // At 1500 ms the girl switches to the die animation, and from there two timers run side by
        // side: one hides the bomb 500 ms later (2000 ms after the tap), and one shows the fail
        // image 1300 ms later (2800 ms after the tap).
        sequenceTimers.add(new CountDownTimer(1500, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                girlidleAnimation.stop();
                girlidleImage.clearAnimation();
                girlidleImage.setImageResource(R.drawable.girl_dieanimation);
                girldieAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                girldieAnimation.start();

                sequenceTimers.add(new CountDownTimer(500, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        bomb2Animation.stop();
                        bomb2Image.setVisibility(View.INVISIBLE);
                    }
                }.start());

                sequenceTimers.add(new CountDownTimer(1300, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        failimage.setVisibility(View.VISIBLE);
                        // After 2000 more ms (4800 ms after the tap) the same ad order as a pass
                        // is tried; without an ad the screen simply finishes, and the ad close
                        // callbacks also only finish because levelstatus is 2.
                        sequenceTimers.add(new CountDownTimer(2000, 1000) {
                            public void onTick(long millisUntilFinished) {
                            }
                            public void onFinish() {
                                if (variables.levelnumber % 10 == 0) {
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                    }
                                    else if(fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()){
                                        fbIntAd.show();
                                    }
                                    else if (Chartboost.hasInterstitial("Level Complete")) {
                                        // Saved before the Chartboost ad, so its close callback
                                        // reads levelstatus 2.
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
                                    else{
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
     * Starts the coin countdown from mTimeLeftInMillis. Each tick stores the remaining time and
     * redraws the text; on finish it reloads, adds 50 coins, resets the time to 59:59 without
     * restarting, hides the text and saves.
     */
    private void startTimer() {
        // Set before the timer starts because onStop saves it and onResume derives the remaining
        // time from it.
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
                // Reload first so the 50 coins go onto the stored count.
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

        // Marks the countdown as running for onPause, for onStop and for the saved state.
        mTimerRunning = true;
    }

    /**
     * Mirrors startTimer for the life countdown; its finish adds one life instead of 50 coins.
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
     * Cancels the coin countdown and clears its flag; mCountDownTimer must already have been built
     * by startTimer.
     */
    private void pauseTimer() {
        mCountDownTimer.cancel();
        mTimerRunning = false;
    }

    /**
     * Puts the coin countdown back to its full 3599000 ms and redraws it, but does not start it.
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
        super.onStart();

        // Reloaded before the increment so the level number grows from the stored value.
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only the first onStart adds one: a return from a stopped state plays no new level, so
        // the stored level number does not grow per visit. A stored 9 becomes 10 here, which turns
        // on the ad caching below and the ad choice after pass or fail.
        if (!levelCounted) {
            levelCounted = true;
            variables.levelnumber += 1;
        }
        // Saved and then read back, so variables and the store agree before the ad check.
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

        // On levels divisible by ten, the Chartboost, Google and Audience Network ads start
        // loading here, giving them the few seconds of the sequence to become ready; AdColony is
        // requested separately in onResume.
        if (variables.levelnumber % 10 == 0){
            Chartboost.cacheInterstitial("Level Complete");
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest request = builder.build();
            mInterstitialAd.loadAd(request);
            initFBIntAd();
        }

        textupgrade();
    }

    /**
     * Saves both countdowns' state to the "images" store, then cancels the timers so neither ticks
     * while the screen is hidden.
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

        // Six keys, three per countdown: remaining ms, running flag and wall-clock end time;
        // onResume reads all six back.
        try {
            getEncryptedSharedPreferencesTime().edit().putLong("millisLeft", mTimeLeftInMillis).putBoolean("timerRunning", mTimerRunning).putLong("endTime", mEndTime)
                    .putLong("millisLeftlife", mTimeLeftInMillisLife).putBoolean("timerRunninglife", mTimerRunningLife).putLong("endTimelife", mEndTimeLife).apply();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The null checks are needed because each timer exists only after startTimer or
        // startTimerLife has run.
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
     * Splits the remaining milliseconds into whole minutes and seconds; for example, 3599000 ms is
     * 3599 s, shown as 59:59, and 61500 ms is 61 s, shown as 01:01.
     */
    private void updateCountDownText() {
        int minutes = (int) (mTimeLeftInMillis / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillis / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        mTextViewCountDown.setText(timeLeftFormatted);
    }

    /**
     * Same formatting for the life countdown.
     */
    private void updateCountDownTextLife() {
        int minutes = (int) (mTimeLeftInMillisLife / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillisLife / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        mTextViewCountDownLife.setText(timeLeftFormatted);
    }

    /**
     * Cancels the running countdowns and saves the shared values; the timer keys themselves are
     * written only in onStop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // In the shown code, mTimerRunning is left true only after startTimer has built
        // mCountDownTimer, so the cancel has a timer to act on.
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
     * Rebuilds both countdowns from the "images" store. A countdown stored as running resumes from
     * its saved end time, or, if that end time passed while the screen was away, its reward is
     * granted at once and it is reset. For example, an end time 10 minutes ahead resumes with
     * 600000 ms left, while one 5 s in the past grants 50 coins, or one life, and hides the text.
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
            // Defaults to 3599000 when nothing has been saved yet, so the first display reads
            // 59:59.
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

        // Only a countdown stored as running is resumed; a stopped one just shows its stored
        // remaining time.
        if (mTimerRunning) {
            try {
                mEndTime = getEncryptedSharedPreferencesTime().getLong("endTime", 0);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The remaining time comes from the wall clock rather than from millisLeft, so the
            // time spent away is subtracted.
            mTimeLeftInMillis = mEndTime - System.currentTimeMillis();

            // An end time already passed grants the 50 coins here instead of in onFinish, and
            // leaves the countdown stopped and reset.
            if (mTimeLeftInMillis < 0) {
                mTimeLeftInMillis = 0;
                mTimerRunning = false;
                updateCountDownText();
                variables.coin += 50;
                resetTimer();
                mTextViewCountDown.setVisibility(View.INVISIBLE);
            } else {
                mTextViewCountDown.setVisibility(View.VISIBLE);
                // startTimer recomputes mEndTime as now plus the corrected remaining time, which
                // comes back to the stored end time.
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

        // Same resume rule for the life countdown, granting one life when its end time has passed.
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

        // Redrawn after the save so any reward granted above shows on the bars.
        textupgrade();

        // An AdColony ad is requested on each resume while none is held or the held one has
        // expired; the result arrives in onRequestFilled.
        if (ad == null || ad.isExpired()) {
            AdColony.requestInterstitial(ZONE_ID, listener);
        }
    }

    /**
     * Refreshes the bars from the store when the screen returns from the stopped state; onStart
     * and onResume follow and reload again.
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
        // fbIntAd exists only if initFBIntAd ran, hence the check; clearing the field drops the
        // destroyed ad.
        if (fbIntAd != null) {
            fbIntAd.destroy();
            fbIntAd = null;
        }
        // Final write of the shared values as the screen goes away.
        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the in-memory coin and life counts to the bars; callers reload with getencrypted
     * first when the stored values matter.
     */
    private void textupgrade(){
        coinbarText.setText("" + variables.coin);
        lifesbarText.setText("" + variables.life);
    }

    /**
     * The default back handling runs only when Chartboost.onBackPressed returns false.
     */
    @Override
    public void onBackPressed() {
        if (!Chartboost.onBackPressed())
            super.onBackPressed();
    }

    /**
     * Both should-methods return true, letting every Chartboost request and display go ahead; only
     * didCloseInterstitial has logic, and the rest log.
     */
    public ChartboostDelegate delegate = new ChartboostDelegate() {

        @Override
        public boolean shouldRequestInterstitial(String s) {
            Log.i("Chartboost", "Should request interstitial at ");
            return true;
        }

        @Override
        public boolean shouldDisplayInterstitial(String s) {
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

        // Continues the level flow after a Chartboost ad in the same way as the other SDKs' close
        // callbacks, routing on the stored levelstatus.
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
            if (variables.levelstatus == 1) {
                Intent intent = new Intent(Level7Activity.this, PassedActivity.class);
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
     * Opens the "images" encrypted preferences that hold the countdown state; keys are encrypted
     * with AES256-SIV and values with AES256-GCM under the master key from MasterKeys.getOrCreate,
     * which is shared with the "animations" store.
     */
    public SharedPreferences getEncryptedSharedPreferencesTime() throws GeneralSecurityException, IOException {
        return EncryptedSharedPreferences.create(
                "images",
                MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                this,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    /**
     * Opens the "animations" encrypted preferences that hold coin, life, levelnumber and
     * levelstatus, with the same schemes and master key as the time store.
     */
    public SharedPreferences getEncryptedSharedPreferences() throws GeneralSecurityException, IOException {
        return EncryptedSharedPreferences.create(
                "animations",
                MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                this,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    /**
     * Writes all four shared values in one edit with apply; callers catch and print both checked
     * exceptions, so a failure leaves only the in-memory values changed.
     */
    private void saveencrypted() throws GeneralSecurityException, IOException {
        getEncryptedSharedPreferences().edit().putInt("coin", variables.coin).putInt("life", variables.life)
                .putInt("levelnumber", variables.levelnumber).putInt("levelstatus", variables.levelstatus).apply();
    }

    /**
     * Overwrites the four static values from the store. First-run defaults are 100 coins, 5 lives,
     * level 1 and status 0, and with status 0 the close callbacks neither navigate nor finish.
     */
    private void getencrypted() throws GeneralSecurityException, IOException {

        variables.coin = getEncryptedSharedPreferences().getInt("coin", 100);
        variables.life = getEncryptedSharedPreferences().getInt("life", 5);
        variables.levelnumber = getEncryptedSharedPreferences().getInt("levelnumber", 1);
        variables.levelstatus = getEncryptedSharedPreferences().getInt("levelstatus", 0);
    }

    /**
     * Starts Audience Network with a logging init listener, but only when isInitialized reports
     * false for the context.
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

        /**
         * Logs the message of the initialisation result, success or failure alike.
         */
        @Override
        public void onInitialized(AudienceNetworkAds.InitResult result) {
            Log.d("FBAudienceNetwork", result.getMessage());
        }
    }

    /**
     * Audience Network callbacks for fbIntAd, which is built with this activity as its listener;
     * of these, only onInterstitialDismissed acts.
     */
    @Override
    public void onError(Ad ad, AdError error) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    /**
     * Same close handling as the other SDKs: reload, write back, then route on levelstatus.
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
            Intent intent = new Intent(Level7Activity.this, PassedActivity.class);
            startActivity(intent);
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

    /**
     * Only onUnityAdsFinish acts: it reloads and saves, removes itself from UnityAds, then routes
     * on levelstatus like the other close callbacks.
     */
    private class UnityAdsListener implements IUnityAdsListener{
        @Override
        public void onUnityAdsReady(String placementId) {
        }

        @Override
        public void onUnityAdsStart(String placementId) {
        }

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
            // Once removed, later Unity ad events no longer reach this screen; onDestroy removes
            // the same instance again.
            UnityAds.removeListener(UnityAdsListener.this);
            if (variables.levelstatus == 1) {
                Intent intent = new Intent(Level7Activity.this, PassedActivity.class);
                startActivity(intent);
                finish();
            }
            if (variables.levelstatus == 2) {
                finish();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        }
    }

}
