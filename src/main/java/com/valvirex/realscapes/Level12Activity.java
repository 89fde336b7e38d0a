/*
 * Runs one level screen of the game. The player taps a pass or fail button, and the game state
 * (coins, lives, level count and pass or fail status in variables) is reloaded from an encrypted
 * preferences store and written back around each change. A timed animation sequence then plays.
 * When that sequence ends on a level count that is a multiple of 10, interstitials from AdMob,
 * Facebook Audience Network, Chartboost and AdColony are tried in that order, and each library's
 * close callback reads levelstatus to either open PassedActivity or just finish. Two 59:59
 * countdowns, one granting coins and one granting a life, keep their end times in a second
 * encrypted store in onStop and are re-derived from the wall clock in onResume.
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
 * Implements the Facebook interstitial listener itself, so fbIntAd reports its dismissal to
 * onInterstitialDismissed on this activity.
 */
public class Level12Activity extends AppCompatActivity implements InterstitialAdListener {


    /**
     * Records this level as passed and picks the next level in level12pass; assigned in the
     * instance initializer, so it exists before onCreate runs.
     */
    final LevelManager levelManager;
    private InterstitialAd fbIntAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * True while a countdown is live. onStop persists these flags and onResume reads them back to
     * decide whether to restart a countdown.
     */
    private boolean mTimerRunning,mTimerRunningLife;
    /**
     * Filled by the AdColony listener's onRequestFilled. It stays null until a request is filled,
     * which is why every show site checks it for null and expiry first.
     */
    private AdColonyInterstitial ad;
    public static final String PREFS_NAME_TIME = "timepref";
    TextView lifesBarText,coinBarText;
    Button failButton,passButton;
    /**
     * Kept in a field so onResume can pass the same listener to each new AdColony request.
     */
    private AdColonyInterstitialListener listener;
    private final String APP_ID = "YOUR_ADCOLONY_APP_ID"; // AdColony app id
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID"; // AdColony zone id
    private final Context app;
    /**
     * Wall-clock instants (System.currentTimeMillis based) at which the coin and life countdowns
     * end. Storing an end instant rather than the remaining time lets onResume count the time
     * spent away from the screen.
     */
    private long mEndTime,mEndTimeLife;
    ImageView flowerImage,girlidleImage,hogriderImage,bombslideImage,failimage;
    /**
     * Recreated on each startTimer or startTimerLife call. Both are null until the first start, so
     * onStop checks them for null before cancelling.
     */
    private CountDownTimer mCountDownTimer, mCountDownTimerLife;
    private TextView mTextViewCountDown,mTextViewCountDownLife;
    /**
     * 3599000 ms is 3599 seconds, which updateCountDownText shows as 59:59. A full wait earns 50
     * coins on the coin timer or one life on the life timer.
     */
    private static final long START_TIME_IN_MILLIS = 3599000;
    private static final long START_TIME_IN_MILLIS_LIFE = 3599000;
    /**
     * Remaining milliseconds. onTick updates them each second, and onResume recomputes them as end
     * time minus now.
     */
    private long mTimeLeftInMillis,mTimeLeftInMillisLife;



    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private Boolean testMode = false;
    private String placementId = "video";
    /**
     * Held in a field so onDestroy can remove the same instance that onCreate registered.
     */
    private UnityAdsListener unityAdsListener;
    // The pass and fail sequences' timers, cancelled with the screen in onDestroy.
    private final List<CountDownTimer> sequenceTimers = new ArrayList<>();
    // Set by the first onStart, so a return to the screen counts no new level.
    private boolean levelCounted;

    {
        app = this;
        // Runs at construction, before onCreate, so levelManager is ready for level12pass no
        // matter when it is tapped.
        levelManager = LevelManager.getInstance(this);
    }

    /**
     * Idle animations start in onCreate. The bomb and flower animations are prepared there but
     * only started by the fail or pass sequence, and the death and celebrate animations are
     * fetched when their drawables are swapped in.
     */
    AnimationDrawable hogrideridleAnimation, girlidleAnimation, hogriderdeathAnimation,girlcelebrateAnimation, bombslideAnimation,flowerattackAnimation;

    /**
     * Sets up the ad libraries and their close callbacks, loads the stored game state, and starts
     * the idle animations. Ad loading itself is left to onStart and onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide notification bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Inflates the layout. Every findViewById below depends on it, so it must come before
        // them.
        setContentView(R.layout.activity_level12);
        // AdColony must be configured here before onResume issues its first requestInterstitial.
        AdColony.configure(this,
                new AdColonyAppOptions().setKeepScreenOn(true),
                APP_ID, ZONE_ID
        );//Adcolony configure for before calling in onstart

        // AdColony CALLBACKS
        listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                // Stores the filled ad in the activity's field, where the pass and fail waterfalls
                // look for it as their last option.
                Level12Activity.this.ad = adColonyInterstitial;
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
            public void onExpiring(AdColonyInterstitial ad) // Request a new ad if ad is expiring
            {
                AdColony.requestInterstitial(ZONE_ID, this); // Important to request new ad
                Log.d("Adcolony", "onExpiring");
            }

            // Like the other libraries' close handlers, this reloads the stored state, writes it
            // back, and then routes on levelstatus: 1 (set by a pass) opens PassedActivity and
            // finishes, 2 (set by a fail) only finishes, and any other value leaves the screen
            // open.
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
                // levelstatus was saved by level12pass or level12fail before the ad was shown, so
                // the reload above returns the outcome of the tap that triggered this ad.
                if (variables.levelstatus == 1) {
                    Intent intent = new Intent(Level12Activity.this, PassedActivity.class);
                    startActivity(intent);
                    finish();
                }

                if (variables.levelstatus == 2) {
                    finish();
                }
            }
        };
        // The listener is added before initialize so it is registered before the library starts.
        // onUnityAdsFinish later routes with the same levelstatus rule as the other close
        // handlers.
        unityAdsListener = new UnityAdsListener();
        UnityAds.addListener(unityAdsListener);
        UnityAds.initialize(this, unityGameID, testMode);//Unity initialization

        // The helper call only builds init settings when the SDK reports that it is not yet
        // initialized.
        AudienceNetworkAds.initialize(this);//facebook initialization 1
        AudienceNetworkInitializeHelper.initialize(this);//facebook initialization 2
        // Loads coins, lives, level count and status into variables. If the store cannot be
        // opened, the exception is printed and the fields keep whatever values they held.
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //admob
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        // Only the ad unit is set here. Loading happens in onStart, and only on levels whose count
        // is a multiple of 10.
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
        // Registers the delegate below, whose didCloseInterstitial carries the routing after a
        // Chartboost interstitial.
        Chartboost.setDelegate(delegate);

        // AdMob close handling mirrors the other libraries: reload, save, then route on
        // levelstatus.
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
                    Intent intent = new Intent(Level12Activity.this, PassedActivity.class);
                    startActivity(intent);
                    finish();
                }

                if (variables.levelstatus == 2) {
                    finish();
                }
            }
        });


        // finding various elements from xml
        passButton = findViewById(R.id.passButton);
        // The buttons are hidden after the first tap in either handler, so a level cannot be
        // passed and failed in the same run.
        failButton = findViewById(R.id.failButton);
        mTextViewCountDown = findViewById(R.id.text_view_countdown);
        mTextViewCountDownLife = findViewById(R.id.text_view_countdownlife);

        coinBarText = findViewById(R.id.coinbarText);
        lifesBarText = findViewById(R.id.lifesbarText);
        failimage=findViewById(R.id.failimage);


        // The cast works only because these drawables are animation lists; a different drawable
        // type would throw ClassCastException here.
        girlidleImage = findViewById(R.id.girlidleImage);
        girlidleImage.setImageResource(R.drawable.girl_idleanimation);
        girlidleAnimation = (AnimationDrawable) girlidleImage.getDrawable();
        girlidleAnimation.start();

        hogriderImage = findViewById(R.id.hogriderImage);
        hogriderImage.setImageResource(R.drawable.hogrider_idle_animation);
        hogrideridleAnimation = (AnimationDrawable) hogriderImage.getDrawable();
        hogrideridleAnimation.start();


        bombslideImage = findViewById(R.id.bombslideImage);
        bombslideImage.setImageResource(R.drawable.bombslide_animation);
        bombslideAnimation = (AnimationDrawable) bombslideImage.getDrawable();



        flowerImage = findViewById(R.id.flowerImage);
        flowerImage.setImageResource(R.drawable.flower_animation);
        flowerattackAnimation = (AnimationDrawable) flowerImage.getDrawable();

        // A second reload just before textupgrade, so the coin and life labels show the stored
        // values on first display.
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
     * Creates the Facebook interstitial and starts loading it with this activity as listener.
     * onStart calls it only on multiple-of-10 levels, and the waterfalls read fbIntAd only under
     * that same test.
     */
    private void initFBIntAd() {
        fbIntAd = new InterstitialAd(
                this,"YOUR_FB_PLACEMENT_ID"
        );
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fbIntAd.buildLoadAdConfig().withAdListener(this).build();
        fbIntAd.loadAd(loadAdConfig);
    }

    /**
     * Pass handler, bound to the pass button. It marks the level passed, adds 50 coins and saves.
     * It then plays the flower attack, after 700 ms the death and celebrate swap, and after 2000
     * ms more an interstitial or a jump to PassedActivity, for about 2.7 s in all.
     */
    public void level12pass(View view) throws GeneralSecurityException, IOException {
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Recorded through LevelManager before getRandomLevel is asked for the next level below.
        levelManager.saveLevelState(Level12Activity.class, true);
        variables.levelstatus = 1;
        // Status and reward are saved at once, so any ad close handler that reloads state later
        // sees levelstatus 1 and the new coin total.
        variables.coin += 50;
        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The labels refresh before the animation starts, so the 50-coin gain is visible straight
        // away; for example, 100 becomes 150.
        textupgrade();
        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Hiding both buttons blocks a second tap, which would otherwise add another 50 coins and
        // start a second sequence.
        failButton.setVisibility(View.INVISIBLE);
        passButton.setVisibility(View.INVISIBLE);
        // Here nextLevel only chooses whether the toast is shown. Both branches below then run the
        // same animation and ad sequence.
        Class nextLevel = levelManager.getRandomLevel();
        if(nextLevel == null) { // Completed all levels
            Toast.makeText(Level12Activity.this, "Completed all levels", Toast.LENGTH_LONG).show();
            // Toast when there's no next level
            flowerImage.setVisibility(View.VISIBLE);
            flowerattackAnimation.start();
            // Used as a one-shot 700 ms delay: onTick does nothing and only onFinish matters. Each
            // timer is added to sequenceTimers so onDestroy can cancel it.
            sequenceTimers.add(new CountDownTimer(700,1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }
                @Override
                public void onFinish() {
                    // The idle animation is stopped before its drawable is replaced, and the new
                    // drawable must be read again from the view before it is cast and started.
                    hogrideridleAnimation.stop();
                    hogriderImage.clearAnimation();
                    hogriderImage.setImageResource(R.drawable.hogrider_death_animation);
                    hogriderdeathAnimation = (AnimationDrawable) hogriderImage.getDrawable();
                    hogriderdeathAnimation.start();


                    girlidleAnimation.stop();
                    girlidleImage.clearAnimation();
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();

                    // Nested timers are created inside onFinish and added to the list from there.
                    // Both run on the main thread, so the list never changes while onDestroy walks
                    // it.
                    sequenceTimers.add(new CountDownTimer(2000,1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }
                        public void onFinish() {
                            // Only levels whose count is a multiple of 10 show an ad, for example
                            // 20 but not 21. The same test in onStart decided whether the ads were
                            // preloaded.
                            if(variables.levelnumber%10==0) {
                                // Waterfall order is AdMob, Facebook, Chartboost, AdColony. The
                                // first library with a ready ad shows it, and its close callback
                                // later opens PassedActivity, so this branch leaves the activity
                                // open.
                                if(mInterstitialAd.isLoaded()){
                                    mInterstitialAd.show();
                                }
                                else {
                                    // The Facebook ad must be both loaded and not invalidated;
                                    // otherwise the next library is tried.
                                    if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
                                        fbIntAd.show();
                                    }
                                    else {
                                        // State is saved before the Chartboost ad opens, so
                                        // didCloseInterstitial's reload returns the current
                                        // levelstatus.
                                        if(Chartboost.hasInterstitial("Level Complete")){
                                            try {
                                                saveencrypted();
                                            } catch (GeneralSecurityException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            Chartboost.showInterstitial("Level Complete");
                                        }
                                        else {
                                            // AdColony is the last option. When no library has an
                                            // ad ready, the player goes straight to
                                            // PassedActivity, just as on levels with no ad.
                                            if (ad != null && !ad.isExpired()) {
                                                ad.show();
                                            } else {
                                                Intent intent = new Intent(Level12Activity.this, PassedActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }

                                    }
                                }



                            }
                            else {
                                // On levels that are not a multiple of 10, no ad is tried and the
                                // pass screen opens at once.
                                Intent intent= new Intent(Level12Activity.this,PassedActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }.start());

                }
            }.start());

        }
        else {//there is next level
            // This branch plays exactly the same sequence as the one above, without the completion
            // toast.
            flowerImage.setVisibility(View.VISIBLE);
            flowerattackAnimation.start();
            // Same timeline as above: 700 ms to the death and celebrate swap, then 2000 ms to the
            // ad decision.
            sequenceTimers.add(new CountDownTimer(700,1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }
                @Override
                public void onFinish() {
                    hogrideridleAnimation.stop();
                    hogriderImage.clearAnimation();
                    hogriderImage.setImageResource(R.drawable.hogrider_death_animation);
                    hogriderdeathAnimation = (AnimationDrawable) hogriderImage.getDrawable();
                    hogriderdeathAnimation.start();


                    girlidleAnimation.stop();
                    girlidleImage.clearAnimation();
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();

                    sequenceTimers.add(new CountDownTimer(2000,1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }
                        public void onFinish() {
                            // Same multiple-of-10 test and waterfall as in the no-next-level
                            // branch; on a fallthrough it opens PassedActivity.
                            if(variables.levelnumber%10==0) {
                                if(mInterstitialAd.isLoaded()){
                                    mInterstitialAd.show();
                                }
                                else {
                                    if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
                                        fbIntAd.show();
                                    }
                                    else {
                                        if(Chartboost.hasInterstitial("Level Complete")){
                                            try {
                                                saveencrypted();
                                            } catch (GeneralSecurityException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            Chartboost.showInterstitial("Level Complete");
                                        }
                                        else {
                                            if (ad != null && !ad.isExpired()) {
                                                ad.show();
                                            } else {
                                                Intent intent = new Intent(Level12Activity.this, PassedActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }

                                    }
                                }

                            }
                            else {
                                Intent intent= new Intent(Level12Activity.this,PassedActivity.class);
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
     * Fail handler, bound to the fail button. It sets status 2, removes a life and 50 coins, and
     * saves. It then slides the bomb, makes the hog rider bounce at 200 ms, shows the fail image
     * at 5.2 s, and makes the ad or finish decision at 7.2 s.
     */
    public void level12fail(View view) throws GeneralSecurityException, IOException {
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Neither value is bounded here: 30 coins become -20, and 0 lives become -1.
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
        // Labels refresh right after the save, so the lost life and coins show while the animation
        // plays.
        textupgrade();
        failButton.setVisibility(View.INVISIBLE);
        passButton.setVisibility(View.INVISIBLE);
        bombslideImage.setVisibility(View.VISIBLE);
        bombslideAnimation.start();
         // Moves the bomb from its own position to one full width of itself to the right, with no
         // vertical movement.
         TranslateAnimation animate1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        // With fill-after set, the bomb stays at the end of the slide when the 3200 ms animation
        // finishes instead of jumping back.
        animate1.setDuration(3200);
        animate1.setFillAfter(true);
        bombslideImage.startAnimation(animate1);
        // After 200 ms, while the bomb is still sliding, the hog rider reaction starts.
        sequenceTimers.add(new CountDownTimer(200,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                // Moves the hog rider up by 40% of its own height. Repeat count 1 in reverse mode
                // plays the move up and then back down, each 1000 ms, for 2 s in all.
                TranslateAnimation animate2 = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.4f);
                animate2.setRepeatCount(1);
                animate2.setRepeatMode(Animation.REVERSE);
                animate2.setDuration(1000);
                animate2.setFillAfter(true);
                hogriderImage.startAnimation(animate2);

                sequenceTimers.add(new CountDownTimer(500,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                    @Override
                    public void onFinish() {

                    }
                }.start());
                // 5000 ms after the bounce starts, the fail image is shown, 5.2 s after the tap.
                sequenceTimers.add(new CountDownTimer(5000,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                    @Override
                    public void onFinish() {
                        failimage.setVisibility(View.VISIBLE);
                        sequenceTimers.add(new CountDownTimer(2000,1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }
                            public void onFinish() {
                                // Same multiple-of-10 ad waterfall as on pass. On a fail, each
                                // close handler only finishes the activity, because levelstatus is
                                // 2.
                                if(variables.levelnumber%10==0) {
                                    if (mInterstitialAd.isLoaded()) {
                                        mInterstitialAd.show();
                                    } else {
                                        if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
                                            fbIntAd.show();
                                        } else {
                                            if(Chartboost.hasInterstitial("Level Complete")){
                                                try {
                                                    saveencrypted();
                                                } catch (GeneralSecurityException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                Chartboost.showInterstitial("Level Complete");
                                            }


                                             else {
                                                if (ad != null && !ad.isExpired()) {
                                                    ad.show();
                                                } else {
                                                    // No library had an ad ready, so the screen closes
                                                    // without opening PassedActivity.
                                                    finish();
                                                }
                                            }
                                        }
                                    }
                                    }
                                    else {
                                    // On levels that are not a multiple of 10, a fail just closes
                                    // the screen after the fail image has shown for 2 s.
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
     * Starts the coin countdown from mTimeLeftInMillis. Its only caller is onResume, when the
     * stored state says the countdown was running and time is left.
     */
    private void startTimer() {
        // Stores the wall-clock end, for example now plus 120000 ms for two minutes, so onStop can
        // persist it and onResume can measure the time away.
        mEndTime = System.currentTimeMillis() + mTimeLeftInMillis;

        // Ticks each second; onFinish grants the reward when the countdown reaches zero.
        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Keeps the field current, so onStop persists the latest remaining time along with
                // the end instant.
                mTimeLeftInMillis = millisUntilFinished;
                mTimerRunning = true;
                mTextViewCountDown.setVisibility(View.VISIBLE);
                updateCountDownText();
            }

            // Reloads before adding the reward, so the 50 coins go onto the stored total rather
            // than onto stale in-memory values, and then saves.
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
                coinBarText.setText(""+variables.coin);
                // Puts the display back to 59:59 but does not start a new countdown; mTimerRunning
                // stays false.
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

        // Set here as well as in onTick, so the flag is true between start and the first tick.
        mTimerRunning = true;


    }

    /**
     * Life countdown, built the same way as startTimer but granting one life on finish. It is also
     * started only from onResume.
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
                // Life is added to the freshly reloaded total; for example, 2 lives become 3, and
                // the result is saved just below.
                variables.life++;
                lifesBarText.setText(""+variables.life);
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
     * Resets only the field and the text; the stopped countdown is not restarted here.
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
     * Counts the level once, saves the count, and preloads interstitials on multiple-of-10 levels.
     * onResume then requests AdColony separately.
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
        // Only the first start counts as one more level played: a return to the screen plays no
        // new level. Interstitials are preloaded only when the count is a multiple of 10, for
        // example at 20 but not at 21, which matches the check that later decides whether to show
        // one.
        if (!levelCounted) {
            levelCounted = true;
            variables.levelnumber++;
        }
        // The new count is saved before it is read back, so the reload that follows cannot undo
        // the increment.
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
        // Preloads Chartboost, AdMob and Facebook only when the count is a multiple of 10, which
        // is the same test the pass and fail sequences use before trying to show.
        if(variables.levelnumber%10==0) {
            Chartboost.cacheInterstitial("Level Complete");
            AdRequest.Builder builder = new AdRequest.Builder();
            mInterstitialAd.loadAd(builder.build());
            initFBIntAd();
            }
        textupgrade();
    }

    /**
     * Persists both countdowns to the time store and cancels their timers. onResume rebuilds them
     * from the stored end instants.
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
            // Timer state goes to the time store, separate from the game state store. A single
            // apply writes all six values together.
            getEncryptedSharedPreferencesTime().edit().putLong("millisLeft", mTimeLeftInMillis)
                    .putBoolean("timerRunning", mTimerRunning).putLong("endTime", mEndTime)
                    .putLong("millisLeftlife", mTimeLeftInMillisLife)
                    .putBoolean("timerRunninglife", mTimerRunningLife).putLong("endTimelife", mEndTimeLife)
                    .apply();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null checks cover a stop before any countdown was ever started in this instance.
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
     * Whole seconds split into minutes and seconds. For example, 3599000 ms is 3599 s, giving 59
     * minutes and 59 seconds, shown as 59:59.
     */
    private void updateCountDownText() {
        int minutes = (int) (mTimeLeftInMillis / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillis / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes,seconds);
        mTextViewCountDown.setText(timeLeftFormatted);

    }

    private void updateCountDownTextLife() {
        int minutes = (int) (mTimeLeftInMillisLife / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillisLife / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes,seconds);
        mTextViewCountDownLife.setText(timeLeftFormatted);
    }

    /**
     * Cancels running countdowns and saves game state. Timer state itself is written only in
     * onStop, and onResume reads what onStop last stored.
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
     * Restores the game state, then both countdowns from the time store, granting any reward that
     * came due while away. It then saves and requests an AdColony ad when none is usable.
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
            // Defaults to a full 59:59 when nothing has been stored yet.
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
        // Shows the stored remaining time first; when the countdown was running, it is recomputed
        // below from the end instant.
        updateCountDownText();

        if (mTimerRunning) {
            try {
                // A missing end time reads as 0, which makes the difference below negative and so
                // counts as an expired countdown.
                mEndTime = getEncryptedSharedPreferencesTime().getLong("endTime", 0);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Time left is the stored end minus now. For example, an end 120000 ms ahead leaves 2
            // minutes; an end already passed gives a negative value.
            mTimeLeftInMillis = mEndTime - System.currentTimeMillis();

            // Only a strictly negative value counts as expired here. Exactly 0 takes the else
            // branch, where a zero-length countdown finishes at once and grants the reward through
            // onFinish.
            if (mTimeLeftInMillis < 0) {
                mTimeLeftInMillis = 0;
                mTimerRunning = false;
                updateCountDownText();
                // The reward is added to the values just loaded, and the save further down stores
                // it.
                variables.coin+=50;
                resetTimer();
                mTextViewCountDown.setVisibility(View.INVISIBLE);
            } else {
                // Time is still left, so the countdown restarts with the remaining time and a new
                // end instant.
                mTextViewCountDown.setVisibility(View.VISIBLE);
                startTimer();
                updateCountDownText();
            }
        }

        try {
            // Life countdown restore, with the same steps and defaults as the coin countdown
            // above.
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
            // For example, an end 300000 ms ahead restarts a 5:00 countdown, while an end in the
            // past grants one life at once.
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
        // Requests a new AdColony ad only when none is held or the held one has expired, so a
        // valid filled ad is kept.
        if(ad==null||ad.isExpired()) {
            AdColony.requestInterstitial(ZONE_ID, listener);
        }
    }

    /**
     * Reloads and redraws the labels when the screen returns from being stopped.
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
     * Also releases the Facebook interstitial and clears the field, and saves the game state one
     * last time.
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
        // fbIntAd exists only if onStart ran initFBIntAd on a multiple-of-10 level.
        if(fbIntAd!=null)
        {
            fbIntAd.destroy();
            fbIntAd=null;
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
     * Copies coins and lives from variables into the two bar labels; it is called after each
     * reload or change.
     */
    private void textupgrade(){
        coinBarText.setText(""+variables.coin);
        lifesBarText.setText(""+variables.life);
    }

    /**
     * Builds the Audience Network init settings with a listener and initializes; the result
     * message is logged under the FBAudienceNetwork tag.
     */
    public static class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {
        static void initialize(Context context) {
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
     * Registered in onCreate. The two should methods return true, so Chartboost may both request
     * and display interstitials at any location.
     */
    public ChartboostDelegate delegate = new ChartboostDelegate()
    {

        public boolean shouldRequestInterstitial(String location)
        {
            Log.i("Chartboost", "Should request interstitial at ");
            return true;
        }

        public boolean shouldDisplayInterstitial(String location)
        {
            Log.i("Chartboost", "Should display interstitial at ");
            return true;
        }

        public void didCacheInterstitial(String location)
        {
            Log.i("Chartboost", "Interstitial cached at ");
        }

        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
        {
            Log.i("Chartboost", "Interstitial failed to load at ");
        }

        public void willDisplayInterstitial(String location)
        {
            Log.i("Chartboost", "Will display interstitial at ");
        }

        public void didDismissInterstitial(String location)
        {
            Log.i("Chartboost", "Interstitial dismissed at ");
        }

        // Uses the same reload, save and levelstatus routing as the other libraries' close
        // handlers.
        public void didCloseInterstitial(String location)
        {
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
            // 1 means the level was passed, so the pass screen opens; 2 means failed, so the
            // screen only closes.
            if (variables.levelstatus == 1) {
                Intent intent = new Intent(Level12Activity.this, PassedActivity.class);
                startActivity(intent);
                finish();
            }

            if (variables.levelstatus == 2) {
                finish();
            }
        }

        public void didClickInterstitial(String location)
        {
            Log.i("Chartboost", "Interstitial clicked at  ");
        }

        public void didDisplayInterstitial(String location)
        {
            Log.i("Chartboost", "Interstitial displayed at ");
        }

        public void didFailToRecordClick(String uri, CBError.CBClickError error)
        {
            Log.i("Chartboost", "Failed to record click ");
        }

        public void didInitialize()
        {
            Log.i("Chartboost", "Chartboost SDK is initialized and ready ");
        }
    };

    /**
     * When Chartboost reports that it handled the back press, the activity stays open; otherwise
     * normal back handling applies.
     */
    @Override
    public void onBackPressed () {
        // If chartboost view exists
        if(!Chartboost.onBackPressed())
            super.onBackPressed();
    }


    /**
     * Opens the encrypted store that holds countdown state. MasterKeys.getOrCreate makes the
     * AES-256-GCM master key in the Android Keystore on first use and reuses it after that.
     */
    public SharedPreferences getEncryptedSharedPreferencesTime() throws GeneralSecurityException, IOException {
        String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
        // Keys use AES256_SIV, which is deterministic, so the same key name always maps to the
        // same stored entry; values use AES256_GCM.
        return EncryptedSharedPreferences.create(
                "images",
                masterKeyAlias,
                this,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    /**
     * Opens the encrypted store for coins, lives, level count and level status, with the same
     * master key and schemes as the time store.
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
     * Writes all four game fields in one apply. The in-memory preferences update at once, so a
     * getencrypted straight after reads these values.
     */
    private void saveencrypted() throws GeneralSecurityException, IOException {
        getEncryptedSharedPreferences().edit().putInt("coin", variables.coin).putInt("life", variables.life)
                .putInt("levelnumber", variables.levelnumber).putInt("levelstatus", variables.levelstatus)
                .apply();
    }

    /**
     * Each read opens the store again through getEncryptedSharedPreferences. If an open throws
     * partway, fields read before the failure hold new values and the rest keep their old ones.
     */
    private void getencrypted() throws GeneralSecurityException, IOException {
        // Defaults for a first run are 100 coins, 5 lives, level count 1 and status 0. With status
        // 0, no close handler navigates anywhere.
        variables.coin = getEncryptedSharedPreferences().getInt("coin", 100);
        variables.life = getEncryptedSharedPreferences().getInt("life", 5);
        variables.levelnumber = getEncryptedSharedPreferences().getInt("levelnumber", 1);
        variables.levelstatus = getEncryptedSharedPreferences().getInt("levelstatus", 0);


    }

    /**
     * Facebook dismissal, routed like the other close handlers: 1 opens PassedActivity, 2 only
     * finishes.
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
            Intent intent = new Intent(Level12Activity.this, PassedActivity.class);
            startActivity(intent);
            finish();
        }

        if (variables.levelstatus == 2) {
            finish();
        }
    }

    /**
     * Load errors need no handling: the waterfall checks isAdLoaded and isAdInvalidated before any
     * show.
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

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    /**
     * Unity Ads listener. Only the finish callback acts; the ready, start and error callbacks are
     * left empty.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String s) {
        }

        @Override
        public void onUnityAdsStart(String s) {
        }

        /**
         * Reloads, saves, and routes on levelstatus like the other libraries.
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
            // Unregisters before navigating, so a later Unity event cannot route again. onDestroy
            // removes the same instance too.
            UnityAds.removeListener(this);
            if (variables.levelstatus == 1) {
                Intent intent = new Intent(Level12Activity.this, PassedActivity.class);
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
}
