/*
 * Runs one game level screen with a scrolling background, a running girl and enemy, a pass button,
 * a fail button, and coin and life refill countdowns. Coin, life, level number and level status
 * are static fields of variables; they are reloaded from and saved to an encrypted preferences
 * file around most steps, so every ad close callback can reload them and route by status. A pass
 * or a fail plays a chain of one-shot CountDownTimer delays. On every tenth level it then tries
 * AdMob, Facebook, Chartboost and AdColony interstitials in that order; otherwise a pass opens
 * PassedActivity and a fail just finishes. Countdown state goes to a second encrypted file in
 * onStop and is rebuilt from the saved end time in onResume.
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
 * Implements Facebook's InterstitialAdListener itself, so initFBIntAd passes this as the listener
 * and onInterstitialDismissed below drives navigation after a Facebook ad.
 */
public class Level23Activity extends AppCompatActivity implements InterstitialAdListener {

    private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    /**
     * Last filled AdColony interstitial, set by the listener's onRequestFilled and tried last in
     * the ad chain; null until a request is filled.
     */
    private AdColonyInterstitial ad;
    /**
     * Built in onCreate and reused by onExpiring and onResume for every AdColony request.
     */
    private AdColonyInterstitialListener listener;
    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private Boolean testMode = false;
    private String placementId = "video";
    Button passButton;
    Button failButton;
    ImageView failimage;
    TextView coinbarText;
    TextView lifesbarText;
    ImageView backgroundOne;
    ImageView backgroundTwo;
    ImageView girlidleImage;
    AnimationDrawable girlrunAnimation;
    AnimationDrawable girlcelebrateAnimation;
    AnimationDrawable girldieAnimation;
    ImageView enemyImage;
    AnimationDrawable enemyrunAnimation;
    AnimationDrawable enemyhitAnimation;
    AnimationDrawable enemydieAnimation;
    AnimationDrawable snakeAnimation;
    AnimationDrawable flyAnimation;
    ImageView redmushroomImage;
    ImageView brownmushroomImage;
    private final Context app = this;
    /**
     * A pass saves state true for this class here, and getRandomLevel returning null is taken to
     * mean no level is left.
     */
    final LevelManager levelManager = LevelManager.getInstance(this);
    /**
     * 3599000 ms is one second short of an hour, so each refill countdown starts just under 60
     * minutes.
     */
    private static final long START_TIME_IN_MILLIS = 3599000;
    private static final long START_TIME_IN_MILLIS_LIFE = 3599000;
    private TextView mTextViewCountDown;
    private TextView mTextViewCountDownLife;
    private CountDownTimer mCountDownTimer;
    private CountDownTimer mCountDownTimerLife;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private InterstitialAd fbIntAd;
    private UnityAdsListener unityAdsListener;
    // The pass and fail sequences' timers, cancelled with the screen in onDestroy.
    private final List<CountDownTimer> sequenceTimers = new ArrayList<>();
    // Set by the first onStart, so a return to the screen counts no new level.
    private boolean levelCounted;
    /**
     * True while the coin countdown is live. onPause cancels the timer but leaves this true, so
     * onStop saves it as running and onResume resumes the countdown from mEndTime.
     */
    private boolean mTimerRunning;
    private boolean mTimerRunningLife;
    private long mTimeLeftInMillis;
    private long mTimeLeftInMillisLife;
    /**
     * Wall-clock time in ms at which the coin countdown ends, based on System.currentTimeMillis,
     * so it still holds after the app has been away.
     */
    private long mEndTime;
    private long mEndTimeLife;

    public static final String PREFS_NAME_TIME = "timepref";

    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        // Fullscreen is set before setContentView so the layout is laid out without the status
        // bar.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_level23);



        // AdColony keeps the screen on while its ads play; configure must run before any
        // requestInterstitial, the first of which comes from onResume.
        AdColonyAppOptions appOptions = new AdColonyAppOptions().setKeepScreenOn(true);
        AdColony.configure(this, appOptions,APP_ID,ZONE_ID);

        // Every AdColony callback goes through this one listener, including the new request made
        // when an ad expires.
        listener = new AdColonyInterstitialListener() {

            // Ad closed: reload progress and continue according to the level status
            @Override
            public void onClosed(AdColonyInterstitial ad) {
                Log.d("Adcolony", "adClosed");
                try {
                    // Reloading and then saving straight back leaves the stored values unchanged
                    // and copies them into variables; the status read next is the one saved by
                    // level23pass or level23fail before the ad was shown.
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

                // Status 1 is a pass and 2 a fail; with status 0, the stored default, the screen
                // stays open.
                if(variables.levelstatus==1) {
                    Intent i = new Intent(Level23Activity.this, PassedActivity.class);
                    startActivity(i);
                    finish();
                }
                if(variables.levelstatus==2) {
                    finish();
                }

            }


            // Ad opened
            @Override
            public void onOpened(AdColonyInterstitial ad) {
                Log.d("Adcolony", "onOpened");
            }

            // Request a new ad when the current one expires
            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                // Passes this same listener, so the new fill also lands in onRequestFilled.
                AdColony.requestInterstitial(ZONE_ID, this);
                Log.d("Adcolony", "onExpiring");
            }


            // Save a reference and show when ready
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                Level23Activity.this.ad = ad;
                Log.d("Adcolony", "onRequestFilled");
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                Log.d("Adcolony", "onRequestNotFilled");
            }

        };

        // The listener is added before initialize so no Unity callback is missed; onDestroy
        // removes it.
        unityAdsListener = new UnityAdsListener();
        UnityAds.addListener(unityAdsListener);
        UnityAds.initialize(this, unityGameID, testMode);



        AudienceNetworkAds.initialize(this);
        // The helper starts a second initialization with an init listener only when the SDK does
        // not yet report itself initialized.
        AudienceNetworkInitializeHelper.initialize(this);

        try {
            // Loads the stored progress into variables before anything reads it.
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //interstitial

        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
        // delegate is a field initializer, so it already exists when onCreate runs.
        Chartboost.setDelegate(delegate);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                // Same reload, save and routing by status as the AdColony onClosed callback.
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

                if(variables.levelstatus==1) {
                    Intent i = new Intent(Level23Activity.this, PassedActivity.class);
                    startActivity(i);
                    finish();
                }
                if(variables.levelstatus==2) {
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
        // The cast to AnimationDrawable needs an animation-list drawable; any other drawable type
        // throws ClassCastException.
        girlidleImage.setImageResource(R.drawable.girl_run_animation);
        girlrunAnimation = (AnimationDrawable) girlidleImage.getDrawable();
        girlrunAnimation.start();
        enemyImage = findViewById(R.id.enemyImage);
        enemyImage.setImageResource(R.drawable.pigrun_animation);
        enemyrunAnimation = (AnimationDrawable) enemyImage.getDrawable();
        enemyrunAnimation.start();
        backgroundOne = findViewById(R.id.background_one);
        backgroundTwo = findViewById(R.id.background_two);
        brownmushroomImage = findViewById(R.id.brownmushroomImage);
        redmushroomImage = findViewById(R.id.redmushroomImage);

        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // textupgrade needs both bar views, which are found above, and shows the values just
        // loaded.
        textupgrade();



        // Loops forever at a constant speed, taking 2500 ms per background width, until a pass
        // sequence or onDestroy cancels it.
        backgroundanimator.setRepeatCount(ValueAnimator.INFINITE);
        backgroundanimator.setInterpolator(new LinearInterpolator());
        backgroundanimator.setDuration(2500L);
        backgroundanimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float progress = (float) animation.getAnimatedValue();
                // Width is read on each frame because it is 0 before layout, and then both images
                // stay put. Example: width 1080 and progress -0.5 put image one at -540 and image
                // two at 540, so the second fills the gap the first leaves.
                final float width = backgroundOne.getWidth();
                final float translationX = width * progress;
                backgroundOne.setTranslationX(translationX);
                backgroundTwo.setTranslationX(translationX + width);
            }
        });
        backgroundanimator.start();
    }

    /**
     * Audience Network initializer. Its init listener only logs the result message it gets.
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
     * Makes a new Facebook interstitial on each call and starts loading it with this activity as
     * listener; onStart calls it only on every tenth level, which is when the chain can show it.
     */
    private void initFBIntAd() {
        fbIntAd = new InterstitialAd(this, "YOUR_FB_PLACEMENT_ID");
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fbIntAd.buildLoadAdConfig()
                .withAdListener(this)
                .build();
        fbIntAd.loadAd(loadAdConfig);
    }

    // scrolls from 0 to -1 background widths, repeating
    final ValueAnimator backgroundanimator = ValueAnimator.ofFloat(0.0f, -1.0f);

    /**
     * Pass button handler. It reloads progress, saves the level as cleared, sets status 1, adds 50
     * coins and saves before any ad can open, so an ad close callback reads status 1. Example: 100
     * coins become 150. Both checked exceptions are caught inside.
     */
    public void level23pass(View v) throws GeneralSecurityException, IOException {

        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        levelManager.saveLevelState(Level23Activity.class, true);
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
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Hiding both buttons keeps a second tap from adding coins again or starting a second
        // sequence.
        failButton.setVisibility(View.INVISIBLE);
        passButton.setVisibility(View.INVISIBLE);

        // Both branches play the same sequence; only this one shows the completion toast.
        if (levelManager.getRandomLevel() == null) {
            Toast.makeText(Level23Activity.this, "Completed all levels", Toast.LENGTH_LONG).show();

            //red mushroom animation
            redmushroomImage.setVisibility(View.VISIBLE);
            // The mushroom slides one parent width left over 2000 ms and stays there because
            // fillAfter is set.
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.00f, Animation.RELATIVE_TO_PARENT, -1.00f, Animation.RELATIVE_TO_PARENT, 0.00f, Animation.RELATIVE_TO_PARENT, 0.00f);
            animation.setDuration(2000);
            animation.setFillAfter(true);
            redmushroomImage.startAnimation(animation);

            // A 1000 ms one-shot delay with an empty onTick; it is kept in sequenceTimers so
            // onDestroy can cancel it.
            sequenceTimers.add(new CountDownTimer(1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Stops the scroll and swaps the enemy to its die animation and the girl to
                    // her celebration; each new drawable has to be read back and started.
                    backgroundanimator.cancel();
                    enemyImage.clearAnimation();
                    enemyrunAnimation.stop();
                    enemyImage.setImageResource(R.drawable.pigdie_animation);
                    enemydieAnimation = (AnimationDrawable) enemyImage.getDrawable();
                    enemydieAnimation.start();
                    girlidleImage.clearAnimation();
                    girlrunAnimation.stop();
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();
                    // The celebration plays for 2500 ms before the ad chain or the next screen.
                    sequenceTimers.add(new CountDownTimer(2500, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            // levelnumber is counted in onStart. Example: level 20 runs the ad
                            // chain, while level 23 goes straight to PassedActivity.
                            if (variables.levelnumber % 10 == 0) {
                                // The first ad that is ready is shown. Its close callback then
                                // does the navigation, so this branch neither starts a screen nor
                                // finishes.
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                }
                                else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
                                    fbIntAd.show();
                                } else if (Chartboost.hasInterstitial("Level Complete")) {

                                        try {
                                            // Saves again just before Chartboost shows, so
                                            // didCloseInterstitial reloads status 1.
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
                                }  else {
                                    // No network has an ad ready, so the screen moves on at once.
                                    Intent i = new Intent(Level23Activity.this, PassedActivity.class);
                                    startActivity(i);
                                    finish();

                                }
                            }
                            else {
                                Intent i = new Intent(Level23Activity.this, PassedActivity.class);
                                startActivity(i);
                                finish();
                            }

                        }
                    }.start());

                }

            }.start());

        } else {
            //red mushroom animation
            redmushroomImage.setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.00f, Animation.RELATIVE_TO_PARENT, -1.00f, Animation.RELATIVE_TO_PARENT, 0.00f, Animation.RELATIVE_TO_PARENT, 0.00f);
            animation.setDuration(2000);
            animation.setFillAfter(true);
            redmushroomImage.startAnimation(animation);
            sequenceTimers.add(new CountDownTimer(1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    backgroundanimator.cancel();
                    enemyImage.clearAnimation();
                    enemyrunAnimation.stop();
                    enemyImage.setImageResource(R.drawable.pigdie_animation);
                    enemydieAnimation = (AnimationDrawable) enemyImage.getDrawable();
                    enemydieAnimation.start();
                    girlidleImage.clearAnimation();
                    girlrunAnimation.stop();
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();
                    sequenceTimers.add(new CountDownTimer(2500, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            // Same ad chain and routing as the completion branch above.
                            if (variables.levelnumber % 10 == 0) {
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                }
                                else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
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
                                } else {
                                    Intent i = new Intent(Level23Activity.this, PassedActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            }
                            else {
                                Intent i = new Intent(Level23Activity.this, PassedActivity.class);
                                startActivity(i);
                                finish();

                            }

                        }
                    }.start());

                }

            }.start());
        }

    }

    /**
     * Both should methods return true, so Chartboost may request and display at any location; only
     * didCloseInterstitial changes game flow.
     */
    public ChartboostDelegate delegate = new ChartboostDelegate() {

        @Override
        public boolean shouldRequestInterstitial(String location) {
            Log.i("Chartboost","Should request interstitial at ");
            return true;
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            Log.i("Chartboost","Should display interstitial at ");
            return true;
        }

        @Override
        public void didCacheInterstitial(String location) {
            Log.i("Chartboost","Interstitial cached at " );
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Log.i("Chartboost","Interstitial failed to load at " );
        }

        @Override
        public void willDisplayInterstitial(String location) {
            Log.i("Chartboost","Will display interstitial at " );
        }

        @Override
        public void didDismissInterstitial(String location) {
            Log.i("Chartboost","Interstitial dismissed at " );
        }

        @Override
        public void didCloseInterstitial(String location) {
            Log.i("Chartboost","Interstitial closed at " );

            // Same reload, save and routing by status as the other ad close callbacks.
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

            if(variables.levelstatus==1) {
                Intent i = new Intent(Level23Activity.this, PassedActivity.class);
                startActivity(i);
                finish();
            }
            if(variables.levelstatus==2) {
                finish();
            }


        }

        @Override
        public void didClickInterstitial(String location) {
            Log.i("Chartboost","Interstitial clicked at  "  );
        }

        @Override
        public void didDisplayInterstitial(String location) {
            Log.i("Chartboost","Interstitial displayed at " );
        }

        @Override
        public void didFailToRecordClick(String location, CBError.CBClickError error) {
            Log.i("Chartboost","Failed to record click "  );
        }

        @Override
        public void didInitialize() {
            Log.i("Chartboost","Chartboost SDK is initialized and ready "  );
        }
    };

    /**
     * Fail button handler. It sets status 2 and takes one life and 50 coins, then saves before the
     * sequence. Example: 3 lives and 120 coins become 2 and 70.
     */
    public void level23fail(View v) throws GeneralSecurityException, IOException {

        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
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

        //brown mushroom animation
        textupgrade();
        failButton.setVisibility(View.INVISIBLE);
        passButton.setVisibility(View.INVISIBLE);
        brownmushroomImage.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.00f, Animation.RELATIVE_TO_PARENT, -1.00f, Animation.RELATIVE_TO_PARENT, 0.00f, Animation.RELATIVE_TO_PARENT, 0.00f);
        animation.setDuration(2000);
        animation.setFillAfter(true);
        brownmushroomImage.startAnimation(animation);

        // The interval is longer than the 500 ms length, so this only works as a delay before the
        // enemy attacks.
        sequenceTimers.add(new CountDownTimer(500, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {

                //enemy attk
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.00f, Animation.RELATIVE_TO_PARENT, 0.00f, Animation.RELATIVE_TO_PARENT, 0.00f, Animation.RELATIVE_TO_PARENT, -0.40f);
                animation.setRepeatCount(1);                 // animation repeat count
                animation.setRepeatMode(Animation.REVERSE);  // animation repeat mode
                animation.setDuration(700);                // animation duration
                animation.setFillAfter(true);

                enemyImage.startAnimation(animation);
                // The fail image appears 1000 ms after the jump starts, while the enemy is still
                // coming back down.
                sequenceTimers.add(new CountDownTimer(1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {

                        failimage.setVisibility(View.VISIBLE);
                        // The fail image stays up for 4000 ms before the ad chain or finish.
                        sequenceTimers.add(new CountDownTimer(4000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {

                                // Same ad order as a pass; with no ad, or off a tenth level, the
                                // screen only finishes and opens nothing.
                                if (variables.levelnumber % 10 == 0) {
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                    }
                                    else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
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
                                    }  else {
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
     * Starts the coin countdown from mTimeLeftInMillis. Example: now at 1,000,000 ms with 10,000
     * left gives an mEndTime of 1,010,000. Each one-second tick stores the remaining time and
     * redraws the text.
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
                try {
                    // Reloads first so the 50 coins are added to the latest stored total, not to a
                    // stale value.
                    getencrypted();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mTimerRunning = false;
                variables.coin = variables.coin + 50;

                coinbarText.setText("" + variables.coin);

                // Sets the full time again but starts no new countdown; one only begins after a
                // later restore in onResume.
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
     * Life refill countdown, built like startTimer; finishing adds one life instead of coins.
     */
    private void startTimerLife() {
        mEndTimeLife = System.currentTimeMillis() + mTimeLeftInMillisLife;
        mCountDownTimerLife = new CountDownTimer(mTimeLeftInMillisLife, 1000) {
            @Override
            public void onTick(long millisUntilFinishedLife) {
                mTimeLeftInMillisLife = millisUntilFinishedLife;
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
     * Unlike onPause, this clears the running flag, so a later save would not resume the
     * countdown. It needs startTimer to have run first, since mCountDownTimer is null until then.
     */
    private void pauseTimer() {
        mCountDownTimer.cancel();
        mTimerRunning = false;
    }

    /**
     * Sets the coin countdown to its full length and redraws the text without starting it.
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
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // onStart runs on every return to the foreground, but levelnumber grows by one only on the
        // first start: a return to the screen plays no new level.
        if (!levelCounted) {
            levelCounted = true;
            variables.levelnumber = variables.levelnumber + 1;
        }
        try {
            // Saves the new level number at once, then reloads so variables match storage.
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

        // Example: stored level 9 becomes 10 here, so the AdMob and Facebook ads start loading now
        // and may be ready when the pass or fail sequence ends.
        if (variables.levelnumber % 10 == 0) {
            AdRequest.Builder builder = new AdRequest.Builder();
            mInterstitialAd.loadAd(builder.build());
            initFBIntAd();
        }

        textupgrade();

    }


    /**
     * Writes both countdowns' remaining time, running flags and end times to the time file, then
     * cancels the timers so nothing ticks while stopped.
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
            // The keys written here are the ones onResume reads back, each with its own default.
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

        // Null checks are needed because a timer exists only after startTimer or startTimerLife
        // has run.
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


    private void updateCountDownText() {

        // Whole minutes and leftover seconds. For example, 3599000 ms gives 3599 s, then 59 and 59,
        // shown as "59:59".
        int minutes = (int) (mTimeLeftInMillis / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillis / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(),
                "%02d:%02d", minutes, seconds);

        mTextViewCountDown.setText(timeLeftFormatted);
    }

    /**
     * Example: 61,500 ms is 61 whole seconds, which gives 1 minute and 1 second, shown as "01:01".
     */
    private void updateCountDownTextLife() {

        int minutes = (int) (mTimeLeftInMillisLife / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillisLife / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(),
                "%02d:%02d", minutes, seconds);

        mTextViewCountDownLife.setText(timeLeftFormatted);
    }


    /**
     * Cancels running timers but keeps their flags true, so the onStop that follows saves them as
     * running.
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
     * Rebuilds both countdowns from the time file, grants any refill that ran out while away,
     * saves, and asks AdColony for an ad if none is usable.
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
            // With nothing saved, the countdown is full length and not running.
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
            // Example: mEndTime 1,010,000 with now at 1,004,000 leaves 6000 ms, so the countdown
            // restarts; with now at 1,020,000 the result is -10,000, so the coin refill is
            // granted.
            mTimeLeftInMillis = mEndTime - System.currentTimeMillis();

            // Exactly 0 goes to the else branch, where a zero-length timer finishes at once and
            // grants the coins through onFinish.
            if (mTimeLeftInMillis < 0) {
                mTimeLeftInMillis = 0;
                mTimerRunning = false;
                updateCountDownText();

                // Saved after both restore blocks below, before any pass or fail reload.
                variables.coin = variables.coin + 50;

                // After the reward the countdown is back at full length and hidden, and it is not
                // restarted.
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
            // Same restore as the coin countdown; an end time already past adds one life instead.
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
        textupgrade();
        // Requests a new AdColony ad only when none is held or the one held has expired, so a
        // filled ad is not replaced.
        if(ad== null || ad.isExpired()) {
            AdColony.requestInterstitial(ZONE_ID, listener);
        }

    }

    @Override
    protected void onRestart() {
        // Reloads progress and redraws the bars when the screen comes back from being stopped.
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

        // Releases the Facebook ad and drops the reference with the screen.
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
     * Only copies the values in variables into the bars; it reads no storage, so callers reload
     * first when they need stored values.
     */
    private void textupgrade() {
        coinbarText.setText("" + variables.coin);
        lifesbarText.setText("" + variables.life);

    }

    //for back press
    @Override
    public void onBackPressed() {
        // Chartboost gets the back press first; when it reports it handled it, the activity stays
        // open.
        if (!Chartboost.onBackPressed())
            super.onBackPressed();
        else
            return;
    }


    /**
     * Opens the encrypted file that holds countdown state, with the master key made or found in
     * the Android Keystore. Keys use deterministic AES256-SIV, so the same key name always maps to
     * the same entry, and values use AES256-GCM.
     */
    public SharedPreferences getEncryptedSharedPreferencesTime() throws GeneralSecurityException, IOException {
        String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);

// encrypted shared prefs
        return EncryptedSharedPreferences.create(
                "images",
                masterKeyAlias,
                this,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );

    }

    /**
     * Opens the encrypted file that holds coin, life, level number and level status, with the same
     * key setup as the time file.
     */
    public SharedPreferences getEncryptedSharedPreferences() throws GeneralSecurityException, IOException {
        String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);

// encrypted shared prefs
        return EncryptedSharedPreferences.create(
                "animations",
                masterKeyAlias,
                this,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );

    }

    /**
     * apply updates the in-memory copy at once and writes to disk later, so a reload straight
     * after sees the new values.
     */
    private void saveencrypted() throws GeneralSecurityException, IOException {

        getEncryptedSharedPreferences().edit().putInt("coin", variables.coin).putInt("life", variables.life).putInt("levelnumber", variables.levelnumber).putInt("levelstatus", variables.levelstatus).apply();

    }

    /**
     * Defaults are 100 coins, 5 lives, level 1 and status 0 when nothing is stored. If opening the
     * file throws, variables keeps its earlier values and the caller only prints the trace.
     */
    private void getencrypted() throws GeneralSecurityException, IOException {

        variables.coin = getEncryptedSharedPreferences().getInt("coin", 100);
        variables.life = getEncryptedSharedPreferences().getInt("life", 5);
        variables.levelnumber = getEncryptedSharedPreferences().getInt("levelnumber", 1);
        variables.levelstatus = getEncryptedSharedPreferences().getInt("levelstatus", 0);

    }


    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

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
     * Facebook's close callback; same reload, save and routing by status as the other networks.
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
            startActivity(new Intent(Level23Activity.this, PassedActivity.class));
            finish();
        }
        if (variables.levelstatus == 2) {
            finish();
        }

    }

    /**
     * Only onUnityAdsFinish acts; the other callbacks do nothing.
     */
    private class UnityAdsListener implements IUnityAdsListener {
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

            // The listener removes itself before navigating, so it handles one finished Unity ad
            // at most.
            UnityAds.removeListener(this);
            if (variables.levelstatus == 1) {
                Intent i = new Intent(Level23Activity.this, PassedActivity.class);
                startActivity(i);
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
