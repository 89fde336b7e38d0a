/*
 * Runs one level screen of a game: the player taps a pass or fail button, which changes coins,
 * lives and level status in the shared fields of variables, plays a short character animation
 * chain driven by countdown timers, then opens PassedActivity after a pass or closes the screen
 * after a fail. Those fields are reloaded from an encrypted preferences store before a change and
 * written back after it, so other screens see the same values. When onStart counts a level number
 * divisible by 10, interstitials from several ad networks are requested, and the end of the
 * animation shows the first one ready; its close callback reloads the status and navigates the
 * same way. Two 59:59 countdowns that grant 50 coins and one life are saved in onStop as end times
 * and rebuilt in onResume.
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
 * Also acts as the Audience Network interstitial listener: initFBIntAd passes this activity to the
 * load config, so onInterstitialDismissed below receives the close of that ad.
 */
public class Level9Activity extends AppCompatActivity implements InterstitialAdListener {
    public static final String PREFS_NAME_TIME = "timepref";
    private final Context app = this;
    private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    /**
     * The AdColony interstitial delivered by onRequestFilled; null until a request is filled, and
     * the level-end chains and onResume check both null and expiry before using it.
     */
    private AdColonyInterstitial ad;
    /**
     * Built in onCreate and passed to every AdColony request, from onResume and from onExpiring.
     */
    private AdColonyInterstitialListener listener;
    /**
     * Records the level result in saveLevelState and, through getRandomLevel, tells level9pass
     * whether any level remains.
     */
    final LevelManager levelManager = LevelManager.getInstance(this);
    /**
     * Created anew by initFBIntAd on each qualifying onStart; destroyed and cleared in onDestroy.
     */
    private InterstitialAd fbIntAd;
    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private Boolean testMode = false;
    private String placementId = "video";
    /**
     * Kept in a field so onDestroy can remove the same listener instance that onCreate registered.
     */
    private UnityAdsListener unityAdsListener;
    // The pass and fail sequences' timers, cancelled with the screen in onDestroy.
    private final List<CountDownTimer> sequenceTimers = new ArrayList<>();
    // Set by the first onStart, so a return to the screen counts no new level.
    private boolean levelCounted;
    TextView coinbarText;
    TextView lifesbarText;
    ImageView failimage;

    /**
     * The girl, enemy, rum and cigi images each hold one AnimationDrawable at a time; the
     * celebrate, die and attack fields get the drawable that replaces an idle one during the pass
     * or fail chain.
     */
    AnimationDrawable girlidleAnimation;
    AnimationDrawable girlcelebrateAnimation;
    AnimationDrawable girldieAnimation;

    AnimationDrawable enemyidleAnimation;
    AnimationDrawable enemyattackAnimation;
    AnimationDrawable enemydieAnimation;

    AnimationDrawable rumAnimation;
    AnimationDrawable cigiAnimation;

    ImageView girlidleImage;
    ImageView enemyidleImage;
    ImageView rumImage;
    ImageView cigiImage;

    /**
     * Both buttons are hidden as soon as either is tapped, so a level is scored once.
     */
    Button passButton;
    Button failButton;

    /**
     * 3599000 ms is 3599 s, which updateCountDownText shows as 59:59; both countdowns restart from
     * this after they finish.
     */
    private static final long START_TIME_IN_MILLIS = 3599000;
    private static final long START_TIME_IN_MILLIS_LIFE = 3599000;

    /**
     * The AdMob interstitial, created in onCreate but loaded only in onStart when the level number
     * is divisible by 10, so isLoaded stays false on other levels.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    private TextView mTextViewCountDown;
    private TextView mTextViewCountDownLife;

    /**
     * The coin and life countdowns; each is rebuilt by startTimer or startTimerLife, cancelled in
     * onPause and onStop, and restored from saved times in onResume.
     */
    private CountDownTimer mCountDownTimer;
    private CountDownTimer mCountDownTimerLife;

    /**
     * Stay true after onPause cancels a timer, so onStop saves the countdown as running and
     * onResume rebuilds it from the saved end time.
     */
    private boolean mTimerRunning;
    private boolean mTimerRunningLife;

    /**
     * Remaining coin countdown, updated every tick; mEndTime is the wall-clock millisecond when it
     * reaches zero, computed in startTimer.
     */
    private long mTimeLeftInMillis;
    private long mEndTime;

    /**
     * Same pair for the life countdown, saved and restored under the keys ending in life.
     */
    private long mTimeLeftInMillisLife;
    private long mEndTimeLife;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole game screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_level9);


        // Keeps the screen on while an AdColony ad plays; configure must run before any
        // requestInterstitial in onResume.
        AdColonyAppOptions appOptions = new AdColonyAppOptions().setKeepScreenOn(true);
        AdColony.configure(this, appOptions, APP_ID, ZONE_ID);

        /*
         * ADCOLONY LISTENER
         */

        listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                // Stores the filled ad; it is shown only at the end of a level chain, not here.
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

            // An expiring ad is replaced by requesting a new one with this same listener, so a
            // later onRequestFilled swaps ad for the fresh one.
            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                // Request a new ad if ad is expiring
                AdColony.requestInterstitial(ZONE_ID, this);
                Log.d("Adcolony", "onExpiring");
            }

            // After the ad closes, the stored state is reloaded and resaved, then levelstatus
            // picks the navigation: 1 (set by level9pass) opens PassedActivity and finishes, 2
            // (set by level9fail) only finishes, and any other value leaves the screen open.
            @Override
            public void onClosed(AdColonyInterstitial adColonyInterstitial) {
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
                    Intent myIntent = new Intent(Level9Activity.this, PassedActivity.class);
                    Level9Activity.this.startActivity(myIntent);
                    finish();
                }
                if (variables.levelstatus == 2) {
                    finish();
                }
            }
        };

        /*
         * UNITY
         */

        unityAdsListener = new UnityAdsListener();
        // The listener is added before initialize so it is in place for any Unity event; onDestroy
        // and onUnityAdsFinish remove it.
        UnityAds.addListener(unityAdsListener);
        UnityAds.initialize(this, unityGameID, testMode);

        AudienceNetworkAds.initialize(this);
        // Runs a second, guarded initialization that only builds settings when the network is not
        // yet initialized.
        AudienceNetworkInitializeHelper.initialize(this);

        // Loads coins, lives, level number and status into variables before any view reads them.
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);

        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        // Sets the delegate whose didCloseInterstitial navigates after a Chartboost ad; it must be
        // set before onStart caches one.
        Chartboost.setDelegate(delegate);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            // Mirrors the AdColony onClosed handler: reload, resave, then navigate by levelstatus
            // 1 or 2.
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
                    Intent myIntent = new Intent(Level9Activity.this, PassedActivity.class);
                    Level9Activity.this.startActivity(myIntent);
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


        // Only the idle animations start here; the rum and cigi drawables are prepared but stay
        // stopped until a pass or fail begins.
        girlidleImage = findViewById(R.id.girlidleImage);
        girlidleImage.setImageResource(R.drawable.girl_idleanimation);
        girlidleAnimation = (AnimationDrawable) girlidleImage.getDrawable();
        girlidleAnimation.start();

        enemyidleImage = findViewById(R.id.enemyidleImage);
        enemyidleImage.setImageResource(R.drawable.lvl9_enemy_idleanimation);
        enemyidleAnimation = (AnimationDrawable) enemyidleImage.getDrawable();
        enemyidleAnimation.start();

        rumImage = findViewById(R.id.rumImage);
        rumImage.setImageResource(R.drawable.rum_animation);
        rumAnimation = (AnimationDrawable) rumImage.getDrawable();

        cigiImage = findViewById(R.id.cigiImage);
        cigiImage.setImageResource(R.drawable.cigi_animation);
        cigiAnimation = (AnimationDrawable) cigiImage.getDrawable();


        // Reloads once more just before textupgrade, so the coin and life bars show the stored
        // values.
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
     * loading it; onStart calls it only on level numbers divisible by 10.
     */
    private void initFBIntAd() {
        fbIntAd = new InterstitialAd(this, "YOUR_FB_PLACEMENT_ID");

        // Build the load config with this activity as the listener
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fbIntAd.buildLoadAdConfig().withAdListener(this).build();

        fbIntAd.loadAd(loadAdConfig);
    }

    /**
     * Pass button handler: reload state, mark this level passed in levelManager, set status 1, add
     * 50 coins, save, update the bars, then start the timed celebration chain that ends in an ad
     * or in PassedActivity.
     */
    public void level9pass(View view) throws GeneralSecurityException, IOException {
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Recorded before getRandomLevel is asked, so this level counts as passed when the
        // remaining levels are checked.
        levelManager.saveLevelState(Level9Activity.class, true);
        // Status 1 is read back after any ad closes to decide to open PassedActivity.
        variables.levelstatus=1;
        variables.coin+=50;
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

        // Hiding both buttons stops a second tap from scoring the level twice while the chain
        // runs.
        failButton.setVisibility(View.INVISIBLE);
        passButton.setVisibility(View.INVISIBLE);

        // A null from getRandomLevel adds the "Completed all levels" toast; otherwise both
        // branches run the same animation and ad chain.
        if (levelManager.getRandomLevel() == null) {
            Toast.makeText(this, "Completed all levels", Toast.LENGTH_LONG).show();
            rumImage.setVisibility(View.VISIBLE);
            rumAnimation.start();
            // Timers here are used only as delays: onTick is empty and onFinish runs after 1.6 s;
            // each timer goes into sequenceTimers so onDestroy can stop the chain.
            sequenceTimers.add(new CountDownTimer(1600L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Each idle drawable is stopped before its image gets a new resource, and the
                    // new AnimationDrawable is read back from the image so it can be started.
                    girlidleAnimation.stop();
                    girlidleImage.clearAnimation();
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();

                    enemyidleAnimation.stop();
                    enemyidleImage.clearAnimation();
                    enemyidleImage.setImageResource(R.drawable.lvl9_enemy_dieanimation);
                    enemydieAnimation = (AnimationDrawable) enemyidleImage.getDrawable();
                    enemydieAnimation.start();

                    // The rum prop is hidden once its 1.6 s animation has played.
                    rumAnimation.stop();
                    rumImage.clearAnimation();
                    rumImage.setVisibility(View.INVISIBLE);

                    // Waits 2 s so the celebrate and die animations play before any ad or
                    // navigation.
                    sequenceTimers.add(new CountDownTimer(2000L, 1000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            // Ads are tried only when the counted level number is divisible by 10,
                            // the same test onStart used to preload them; for example level 20
                            // tries them, level 21 goes straight to PassedActivity. The order is
                            // AdMob, Audience Network, Chartboost, AdColony; the first ready ad is
                            // shown and its close callback navigates.
                            if (variables.levelnumber % 10 == 0) {
                                if (mInterstitialAd.isLoaded()){
                                    mInterstitialAd.show();
                                } else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()){
                                    fbIntAd.show();
                                } else if(Chartboost.hasInterstitial("Level Complete")){
                                    // Saves before the Chartboost ad, so didCloseInterstitial
                                    // reloads status 1 and opens PassedActivity.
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
                                    // No ad was ready, so the screen navigates itself as a close
                                    // callback would have.
                                    Intent myIntent = new Intent(Level9Activity.this, PassedActivity.class);
                                    Level9Activity.this.startActivity(myIntent);
                                    finish();
                                }
                            } else {
                                // Levels not divisible by 10 skip ads and go straight to
                                // PassedActivity.
                                Intent myIntent = new Intent(Level9Activity.this, PassedActivity.class);
                                Level9Activity.this.startActivity(myIntent);
                                finish();
                            }
                        }
                    }.start());

                }
            }.start());
        } else {

            // Same chain as above without the completion toast.
            rumImage.setVisibility(View.VISIBLE);
            rumAnimation.start();
            sequenceTimers.add(new CountDownTimer(1600L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    girlidleAnimation.stop();
                    girlidleImage.clearAnimation();
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();

                    enemyidleAnimation.stop();
                    enemyidleImage.clearAnimation();
                    enemyidleImage.setImageResource(R.drawable.lvl9_enemy_dieanimation);
                    enemydieAnimation = (AnimationDrawable) enemyidleImage.getDrawable();
                    enemydieAnimation.start();

                    rumAnimation.stop();
                    rumImage.clearAnimation();
                    rumImage.setVisibility(View.INVISIBLE);

                    sequenceTimers.add(new CountDownTimer(2000L, 1000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            // Same ad order and fallback as the branch above.
                            if (variables.levelnumber % 10 == 0) {
                                if (mInterstitialAd.isLoaded()){
                                    mInterstitialAd.show();
                                } else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()){
                                    fbIntAd.show();
                                } else if(Chartboost.hasInterstitial("Level Complete")){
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
                                    Intent myIntent = new Intent(Level9Activity.this, PassedActivity.class);
                                    Level9Activity.this.startActivity(myIntent);
                                    finish();
                                }
                            } else {
                                Intent myIntent = new Intent(Level9Activity.this, PassedActivity.class);
                                Level9Activity.this.startActivity(myIntent);
                                finish();
                            }
                        }
                    }.start());

                }
            }.start());
        }
    }

    /**
     * Fail button handler: reload state, set status 2, take one life and 50 coins, save, update
     * the bars, then play the cigi, attack and die animations and show the fail image before an ad
     * or finish.
     */
    public void level9fail(View view) throws GeneralSecurityException, IOException {
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Status 2 makes every ad close callback only finish this screen, returning to whatever
        // launched it.
        variables.levelstatus=2;
        // Neither value is bounded here: with 0 lives or fewer than 50 coins the result goes below
        // zero.
        variables.life--;
        variables.coin-=50;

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

        // The cigi prop plays for 1.7 s before the enemy attacks.
        cigiImage.setVisibility(View.VISIBLE);
        cigiAnimation.start();
        sequenceTimers.add(new CountDownTimer(1700L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                cigiAnimation.stop();
                cigiImage.clearAnimation();
                cigiImage.setVisibility(View.INVISIBLE);

                // The enemy's idle drawable is replaced by its attack animation and the girl's by
                // her die animation.
                enemyidleAnimation.stop();
                enemyidleImage.clearAnimation();
                enemyidleImage.setImageResource(R.drawable.lvl9_enemy_attackanimation);
                enemyattackAnimation = (AnimationDrawable) enemyidleImage.getDrawable();
                enemyattackAnimation.start();

                girlidleAnimation.stop();
                girlidleImage.clearAnimation();
                girlidleImage.setImageResource(R.drawable.girl_dieanimation);
                girldieAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                girldieAnimation.start();

                // After 1.3 s of the attack the fail image appears, then 2 s more pass before the
                // ad step.
                sequenceTimers.add(new CountDownTimer(1300L, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        failimage.setVisibility(View.VISIBLE);
                        sequenceTimers.add(new CountDownTimer(2000L, 1000L) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                // Same ad order as after a pass, but the fallback and the
                                // non-tenth case only finish, since a failed level opens no
                                // PassedActivity.
                                if (variables.levelnumber % 10 == 0) {
                                    if (mInterstitialAd.isLoaded()){
                                        mInterstitialAd.show();
                                    } else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()){
                                        fbIntAd.show();
                                    } else if(Chartboost.hasInterstitial("Level Complete")){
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
     * Chartboost callbacks: the should methods allow caching and display, most others only log,
     * and didCloseInterstitial does the level navigation.
     */
    public ChartboostDelegate delegate = new ChartboostDelegate() {

        // Returning true lets the Chartboost.cacheInterstitial call in onStart proceed.
        @Override
        public boolean shouldRequestInterstitial(String location) {
            Log.i("Chartboost", "Should request interstitial at " );
            return true;
        }

        // Returning true lets showInterstitial in the level chains actually display the cached ad.
        @Override
        public boolean shouldDisplayInterstitial(String location) {
            Log.i("Chartboost", "Should display interstitial at " );
            return true;
        }

        @Override
        public void didCacheInterstitial(String location) {
            Log.i("Chartboost", "Interstitial cached at " );
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Log.i("Chartboost", "Interstitial failed to load at " );
        }

        @Override
        public void willDisplayInterstitial(String location) {
            Log.i("Chartboost", "Will display interstitial at " );
        }

        @Override
        public void didDismissInterstitial(String location) {
            Log.i("Chartboost", "Interstitial dismissed at " );
        }

        // Reloads and resaves state, then navigates by levelstatus like the other ad close
        // handlers; the status was saved just before showInterstitial.
        @Override
        public void didCloseInterstitial(String location) {
            Log.i("Chartboost", "Interstitial closed at " );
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
            if (variables.levelstatus == 1){
                Intent myIntent = new Intent(Level9Activity.this, PassedActivity.class);
                Level9Activity.this.startActivity(myIntent);
                finish();
            }
            if (variables.levelstatus == 2){
                finish();
            }
        }

        @Override
        public void didClickInterstitial(String location) {
            Log.i("Chartboost", "Interstitial clicked at  " );
        }

        @Override
        public void didDisplayInterstitial(String location) {
            Log.i("Chartboost", "Interstitial displayed at " );
        }

        @Override
        public void didFailToRecordClick(String location, CBError.CBClickError error) {
            Log.i("Chartboost", "Failed to record click " );
        }

        @Override
        public void didInitialize() {
            Log.i("Chartboost", "Chartboost SDK is initialized and ready " );
        }
    };

    /**
     * Listens for Unity ad events; only onUnityAdsFinish acts, the others are empty.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String s) {
            // Ad is ready to be played
        }

        @Override
        public void onUnityAdsStart(String s) {
            // Video started
        }

        /**
         * Reloads and resaves state, removes itself, then navigates by levelstatus: 1 opens
         * PassedActivity and finishes, 2 finishes.
         */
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

                // Removed before navigating, so a later Unity ad finishing elsewhere doesn't run
                // this screen's navigation.
                UnityAds.removeListener(this);
                if (variables.levelstatus == 1){
                    Intent myIntent = new Intent(Level9Activity.this, PassedActivity.class);
                    Level9Activity.this.startActivity(myIntent);
                    finish();
                }
                if (variables.levelstatus == 2){
                    finish();
                }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            // An error occurred
        }
    }

    /**
     * Starts the coin countdown from mTimeLeftInMillis and records when it will end in wall-clock
     * time, so onStop can save it and onResume can work out the time left.
     */
    private void startTimer() {
        mEndTime = System.currentTimeMillis() + mTimeLeftInMillis;

        // Ticks once a second; the one-second interval is what lets updateCountDownText show whole
        // seconds.
        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeLeftInMillis = millisUntilFinished;
                // Also shows the countdown text, which the finish step hides.
                mTimerRunning = true;
                mTextViewCountDown.setVisibility(View.VISIBLE);
                updateCountDownText();
            }

            // On finish, the stored state is reloaded first so the 50-coin reward is added to the
            // stored count, then saved; the countdown is reset to 59:59 but not restarted here.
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
                variables.coin+=50;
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

        // Set after start so the state saved in onStop marks the countdown as running.
        mTimerRunning = true;
    }
    /**
     * Life countdown, built the same way as startTimer; its finish adds one life instead of coins.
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
                // Adds one life to the count just reloaded above; like the coin reward, nothing
                // caps it.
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
     * Cancels the coin countdown and clears its running flag; it expects mCountDownTimer to be
     * set.
     */
    private void pauseTimer() {
        mCountDownTimer.cancel();
        mTimerRunning = false;
    }
    /**
     * Puts the coin countdown back to 59:59 and refreshes its text without starting it.
     */
    private void resetTimer() {
        mTimeLeftInMillis = START_TIME_IN_MILLIS;
        updateCountDownText();
    }
    /**
     * Life version of resetTimer.
     */
    private void resetTimerLife() {
        mTimeLeftInMillisLife = START_TIME_IN_MILLIS_LIFE;
        updateCountDownTextLife();
    }
    /**
     * Runs on every start of this screen, including returns from the background or from an ad.
     * Only the first start counts as one more level in levelnumber: a return to the screen
     * plays no new level.
     */
    @Override
    protected void onStart(){
        super.onStart();
        // Reload before counting, so the increment below is applied to the stored level number.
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
        // The new level number is saved before ads are preloaded, so the check in the level chains
        // sees the same number.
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
        // Preloads ads only on level numbers divisible by 10: stored 9 becomes 10 here and all
        // three load; stored 10 becomes 11 and none load.
        if (variables.levelnumber % 10 == 0){
            Chartboost.cacheInterstitial("Level Complete");
            AdRequest.Builder builder = new AdRequest.Builder();
            mInterstitialAd.loadAd(builder.build());
            initFBIntAd();
        }
        textupgrade();
    }

    @Override
    protected void onStop() {
        // Saves both countdowns to the time preferences, then cancels them; onPause has already
        // cancelled them without clearing the running flags, so they are stored as running.
        super.onStop();
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stores the remaining time, running flag and wall-clock end time of each countdown;
        // onResume uses the end time when the flag is true.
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

        // The null checks cover a stop before any countdown was built, since onResume builds them
        // only when a saved countdown was running.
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
     * Turns whole seconds into minutes and seconds; for example 125000 ms gives 125 s, shown as
     * 02:05, and 3599000 ms shows as 59:59.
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
     * Cancels running countdowns and saves state; the running flags stay true so onStop records
     * both countdowns as still running.
     */
    @Override
    protected void onPause(){
        super.onPause();
        if (mTimerRunning)
            mCountDownTimer.cancel();
        if (mTimerRunningLife)
            mCountDownTimerLife.cancel();
        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads state and rebuilds both countdowns from the time preferences: a running countdown
     * resumes from its saved end time, and one that ended while away pays its reward at once.
     */
    @Override
    protected void onResume(){
        super.onResume();
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        textupgrade();

        // Defaults to a full 59:59 when nothing has been saved yet.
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

        // A saved running countdown is rebuilt from its end time, not from the stored remaining
        // time, so time spent away counts.
        if (mTimerRunning) {
            try {
                mEndTime = getEncryptedSharedPreferencesTime().getLong("endTime", 0);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // For example, an end time saved 10 minutes ahead and a return 4 minutes later leaves
            // 360000 ms, shown as 06:00 and restarted.
            mTimeLeftInMillis = mEndTime - System.currentTimeMillis();
            // A negative value means the countdown ended while away: the reward is granted once
            // and the countdown is reset to 59:59 but not restarted.
            if (mTimeLeftInMillis < 0) {
                mTimeLeftInMillis = 0;
                mTimerRunning = false;
                updateCountDownText();
                // Added in memory here and saved once both countdowns are restored, below, so a
                // later getencrypted keeps it.
                variables.coin+=50;
                resetTimer();
                mTextViewCountDown.setVisibility(View.INVISIBLE);
            }  else {
                // Restarts the countdown with the time left; startTimer recomputes mEndTime from
                // it.
                mTextViewCountDown.setVisibility(View.VISIBLE);
                startTimer();
                updateCountDownText();
            }
        }
        // Same restore for the life countdown, under its own keys and default.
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
            // Example: 90000 ms left gives 01:30 and a restart; a negative value grants one life
            // instead.
            mTimeLeftInMillisLife = mEndTimeLife - System.currentTimeMillis();
            if (mTimeLeftInMillisLife < 0) {
                mTimeLeftInMillisLife = 0;
                mTimerRunningLife = false;
                updateCountDownTextLife();
                // Added in memory and saved by the saveencrypted call below.
                variables.life++;
                resetTimerLife();
                mTextViewCountDownLife.setVisibility(View.INVISIBLE);
            }  else {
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


        // Requests a new AdColony ad when none is held or the held one has expired, so one may be
        // ready when a level chain ends.
        if (ad == null || ad.isExpired()) {
            AdColony.requestInterstitial(ZONE_ID, listener);
        }
    }

    /**
     * Refreshes the coin and life bars from storage when the screen comes back from being stopped.
     */
    @Override
    protected void onRestart(){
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
    protected void onDestroy(){
        super.onDestroy();
        // The sequences and the Unity listener end with the screen, so nothing navigates from it
        // once it has been left.
        for (CountDownTimer timer : sequenceTimers) {
            timer.cancel();
        }
        // Removes the listener that onCreate added.
        UnityAds.removeListener(unityAdsListener);
        // Releases the Audience Network ad and clears the field, so nothing uses it after the
        // screen is gone.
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
     * Copies the current coin and life counts from variables into the two bar texts.
     */
    private void textupgrade(){
        coinbarText.setText("" + variables.coin);
        lifesbarText.setText("" + variables.life);
    }

    /**
     * When Chartboost consumes the back press, the screen stays; otherwise the normal back
     * handling runs.
     */
    @Override
    public void onBackPressed() {
        if (Chartboost.onBackPressed()){
            return;
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the encrypted file named "images", which holds the two countdowns; its keys and values
     * are encrypted with the master key from the Android keystore.
     */
    public  SharedPreferences getEncryptedSharedPreferencesTime() throws GeneralSecurityException, IOException {
        return EncryptedSharedPreferences.create(
                "images",
                MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                this,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    /**
     * Opens the encrypted file named "animations", which holds coin, life, levelnumber and
     * levelstatus; each call builds a new instance over the same file.
     */
    public  SharedPreferences getEncryptedSharedPreferences() throws GeneralSecurityException, IOException {
        return EncryptedSharedPreferences.create(
                "animations",
                MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                this,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    /**
     * Writes all four shared fields of variables; apply updates the in-memory preferences at once
     * and writes the file in the background, so the reloads that follow see the new values.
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
     * Overwrites all four shared fields of variables from storage, defaulting to 100 coins, 5
     * lives, level 1 and status 0; any unsaved change in memory is lost.
     */
    private void getencrypted() throws GeneralSecurityException, IOException {
        variables.coin = getEncryptedSharedPreferences()
                .getInt("coin", 100);
        variables.life = getEncryptedSharedPreferences()
                .getInt("life", 5);
        variables.levelnumber = getEncryptedSharedPreferences()
                .getInt("levelnumber", 1);
        variables.levelstatus = getEncryptedSharedPreferences()
                .getInt("levelstatus", 0);
    }

    /**
     * Audience Network interstitial closed: reload and resave state, then navigate by levelstatus
     * like the other ad close handlers.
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
            Intent myIntent = new Intent(Level9Activity.this, PassedActivity.class);
            Level9Activity.this.startActivity(myIntent);
            finish();
        }
        if (variables.levelstatus == 2){
            finish();
        }    }

    /**
     * The remaining Audience Network callbacks take no action.
     */
    @Override
    public void onInterstitialDisplayed(Ad ad) {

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
     * Starts the Audience Network SDK with an init listener that logs the result.
     */
    public static class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {
        /**
         * Builds init settings only when the network is not initialized yet, so later calls do
         * nothing.
         */
        static void initialize(Context context) {
            if (!AudienceNetworkAds.isInitialized(context)) {
                AudienceNetworkAds
                        .buildInitSettings(context)
                        .withInitListener(new HealthStoreActivity.AudienceNetworkInitializeHelper())
                        .initialize();
            }
        }

        /**
         * Logs the message from the initialization result.
         */
        @Override
        public void onInitialized(AudienceNetworkAds.InitResult result) {
            Log.d("FBAudienceNetwork", result.getMessage());
        }
    }


}
