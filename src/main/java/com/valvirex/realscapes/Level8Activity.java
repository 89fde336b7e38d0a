/*
 * Runs one level screen in which two buttons settle the level as passed or failed. Each outcome
 * changes shared coin, life and level-status values, then plays a timed chain of frame and slide
 * animations. Those values live in static fields of variables and are mirrored to an encrypted
 * preferences file: getencrypted reloads them and saveencrypted writes them around most steps and
 * lifecycle callbacks. When the level number is a multiple of ten, onStart preloads interstitials
 * from several ad networks, and the end of a sequence shows the first one that is ready. Every ad
 * close callback then routes by levelstatus, opening PassedActivity for 1 or just finishing for 2.
 * Two 59:59 countdowns, one paying 50 coins and one adding a life, are stored with their
 * wall-clock end times in onStop and rebuilt in onResume.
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
 * Implements the Audience Network interstitial listener itself, so initFBIntAd passes this and
 * onInterstitialDismissed below handles that network's close.
 */
public class Level8Activity extends AppCompatActivity implements InterstitialAdListener {

    public static final String PREFS_NAME_TIME = "timepref";
    /**
     * 3599000 ms shows as 59:59 in updateCountDownText, because 3599 s is 59 minutes and 59
     * seconds; the coin countdown restarts from it after paying out.
     */
    private static final long START_TIME_IN_MILLIS = 3599000L;
    /**
     * The life countdown's restart value, equal to the coin one.
     */
    private static final long START_TIME_IN_MILLIS_LIFE = 3599000L;
    private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    /**
     * Filled by the AdColony listener's onRequestFilled; onResume requests again while it is null
     * or expired, and the ad chains show it only when it has not expired.
     */
    private AdColonyInterstitial ad;
    private AdColonyInterstitialListener listener;
    /**
     * Added to UnityAds in onCreate; it is removed when it sees an ad finish, or in onDestroy.
     */
    private UnityAdsListener unityAdsListener;
    // The pass and fail sequences' timers, cancelled with the screen in onDestroy.
    private final List<CountDownTimer> sequenceTimers = new ArrayList<>();
    // Set by the first onStart, so a return to the screen counts no new level.
    private boolean levelCounted;
    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private Boolean testMode = false;
    private String placementId = "video";
    private final Context app;
    final LevelManager levelManager;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Chartboost callbacks, built in the constructor and registered in onCreate; only
     * didCloseInterstitial acts, the rest just log.
     */
    public ChartboostDelegate delegate ;
    ImageView flameImage,girlidleImage,demonImage,crossImage,demonwalkImage,failimage,shieldImage;
    AnimationDrawable flameAnimation,girlidleAnimation,girlcelebrateAnimation,demonAnimation,demonattackAnimation,girldieAnimation,crossAnimation,girlidleGunAnimation,demonwalkAnimation;
    Button passButton,failButton;
    private TextView mTextViewCountDown;
    private TextView mTextViewCountDownLife;
    private CountDownTimer mCountDownTimer;
    private CountDownTimer mCountDownTimerLife;
    TextView coinbarText,lifesbarText;
    /**
     * Whether the coin countdown is counting; onStop stores it, and onResume restarts the
     * countdown only when the stored flag is true.
     */
    private boolean mTimerRunning;
    private long mTimeLeftInMillis;
    /**
     * Wall-clock time in ms at which the coin countdown ends, letting onResume work out the time
     * left after the screen was away.
     */
    private long mEndTime;
    private boolean mTimerRunningLife;
    private long mTimeLeftInMillisLife;
    private long mEndTimeLife;
    /**
     * Created only by initFBIntAd, which onStart calls on levels that are multiples of ten; the ad
     * chains read it only on those same levels.
     */
    private InterstitialAd fbIntAd;




    /**
     * Runs before onCreate, so the Chartboost delegate and the LevelManager lookup exist before
     * any lifecycle callback; the activity passes itself as the Context.
     */
    public Level8Activity() {

        app = this;
        levelManager = LevelManager.getInstance(this);
        delegate = new ChartboostDelegate() {
            // This and shouldDisplayInterstitial return true, so Chartboost may request and show
            // at any location.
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
                Log.i("Chartboost", "Interstitial cached at "  );
            }
            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                Log.i("Chartboost", "Interstitial failed to load at "  );
            }
            @Override
            public void willDisplayInterstitial(String location) {
                Log.i("Chartboost", "Will display interstitial at " );
            }
            @Override
            public void didDismissInterstitial(String location) {
                Log.i("Chartboost", "Interstitial dismissed at "  );
            }
            @Override
            public void didCloseInterstitial(String location) {
                Log.i("Chartboost", "Interstitial closed at "  );
                // Reloads the stored values and writes them back, then routes by the status a pass
                // or fail set: 1 opens PassedActivity and closes this screen, 2 only closes it,
                // and any other status leaves the screen open.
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

                if (variables.levelstatus==1) {
                    Intent intent = new Intent(Level8Activity.this, PassedActivity.class);
                    startActivity(intent);
                    Level8Activity.this.finish();
                }
                if (variables.levelstatus==2) {

                    Level8Activity.this.finish();
                }
            }
            @Override
            public void didClickInterstitial(String location) {
                Log.i("Chartboost", "Interstitial clicked at  ");
            }
            @Override
            public void didDisplayInterstitial(String location) {
                Log.i("Chartboost", "Interstitial displayed at "  );
            }
            @Override
            public void didFailToRecordClick(String location, CBError.CBClickError error) {
                Log.i("Chartboost", "Failed to record click "  );
            }
            @Override
            public void didInitialize() {
                Log.i("Chartboost", "Chartboost SDK is initialized and ready " );

            }
        };

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The full-screen flag is set before setContentView so the layout is inflated into a
        // window with no status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_level8);

        AdColonyAppOptions appOptions = new AdColonyAppOptions().setKeepScreenOn(true);

        // Configures AdColony with the app and zone IDs; the actual interstitial request is made
        // in onResume.
        AdColony.configure(this, appOptions, APP_ID, ZONE_ID);
        // AdColony ad

        listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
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
                // Requests again in the same zone when the loaded ad is about to expire, so a
                // fresh one can fill ad.
                AdColony.requestInterstitial(ZONE_ID, this);
                Log.d("Adcolony","onExpiring");
            }
            @Override
            public void onClosed(AdColonyInterstitial ad) {
                Log.d("Adcolony","adClosed");
           // The same close handling as the other networks: reload, save, then route by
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
                if (variables.levelstatus==1) {
                    Intent intent = new Intent(Level8Activity.this, PassedActivity.class);
                    startActivity(intent);
                    Level8Activity.this.finish();
                }
                if (variables.levelstatus==2) {

                    Level8Activity.this.finish();
                }

            }

        };

        //unity ad
        unityAdsListener = new UnityAdsListener();
        UnityAds.addListener(unityAdsListener);
        UnityAds.initialize(this, unityGameID, testMode);

        // Audience Network is initialized directly and then through the helper, which acts only
        // when the SDK reports it is not yet initialized.
        AudienceNetworkAds.initialize(this);
        AudienceNetworkInitializeHelper.initialize(this);
        try {
            // Loads the stored coins, lives, level number and status into the shared fields before
            // anything reads them.
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The AdMob interstitial is only created here; onStart loads it, and only on levels that
        // are multiples of ten.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        Chartboost.setDelegate(delegate);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }


               @Override
               public void onAdClosed() {
                   // The AdMob close runs the same reload, save and levelstatus routing as the
                   // other networks.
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
                   if (variables.levelstatus==1) {
                       Intent intent = new Intent(Level8Activity.this, PassedActivity.class);
                       startActivity(intent);
                       Level8Activity.this.finish();
                   }
                   if (variables.levelstatus==2) {

                       Level8Activity.this.finish();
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
        shieldImage = findViewById(R.id.shieldImage);

        flameImage = findViewById(R.id.flameImage);
        // The flame drawable is set here, but its frame animation is taken and started only when
        // the fail sequence runs.
        flameImage.setImageResource(R.drawable.flame_animation);


        girlidleImage = findViewById(R.id.girlidleImage);
        girlidleImage.setImageResource(R.drawable.girl_idleanimation);
        // The cast holds because these drawables are frame animations; the idle and demon loops
        // start at once, while the cross and walk animations wait for the pass sequence.
        girlidleAnimation= (AnimationDrawable) girlidleImage.getDrawable();
        girlidleAnimation.start();


        demonImage = findViewById(R.id.demonImage);
        demonImage.setImageResource(R.drawable.demon_animation);
        demonAnimation=(AnimationDrawable) demonImage.getDrawable();
        demonAnimation.start();

        crossImage = findViewById(R.id.crossImage);
        crossImage.setImageResource(R.drawable.cross_animation);
        crossAnimation=(AnimationDrawable) crossImage.getDrawable();

        demonwalkImage = findViewById(R.id.demonwalkImage);
        demonwalkImage.setImageResource(R.drawable.demon_walk);
        demonwalkAnimation=(AnimationDrawable) demonwalkImage.getDrawable();



        try {
            // A second reload just before textupgrade, so the bars show the stored values.
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        textupgrade();


    }

    /**
     * Creates a fresh Audience Network interstitial with this activity as its listener and starts
     * loading it; the ad chains show it only if isAdLoaded is true and it is not invalidated.
     */
    private void initFBIntAd() {
        fbIntAd = new InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");

        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fbIntAd.buildLoadAdConfig()
                .withAdListener(this)
                .build();
        fbIntAd.loadAd(loadAdConfig);
    }

    /**
     * Pass button handler: reloads stored values, records the level as passed through
     * LevelManager, sets status 1 and adds 50 coins (100 becomes 150), then saves, refreshes the
     * bars and hides both buttons so the sequence cannot start twice.
     */
    public void level8pass(View view) throws GeneralSecurityException, IOException {
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        levelManager.saveLevelState(Level8Activity.class, true);
       // Status 1 is what every ad close callback reads to open PassedActivity.
       variables.levelstatus=1;
        variables.coin=variables.coin+50;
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
        failButton.setVisibility(View.INVISIBLE);
        passButton.setVisibility(View.INVISIBLE);

   //for checking for next level
        if (levelManager.getRandomLevel() == null) {
            //when all levels are completed and last level pass
            Toast.makeText(this, "Completed all levels", Toast.LENGTH_LONG).show();

            // Both branches play the same demon exit and celebration; this one differs only by the
            // toast and the order of the first steps.
            crossImage.setVisibility(View.VISIBLE);
            crossAnimation.start();

            demonImage.setVisibility(View.INVISIBLE);
            demonwalkImage.setVisibility(View.VISIBLE);

            // Mirrors the walk sprite on Y, and the slide moves it one full parent width to the
            // right over 1600 ms, holding the end position because of fill-after.
            demonwalkImage.setRotationY(180);
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.00f,  // X Axis
                    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);  // Y Axis
            anim.setDuration(1600);
            anim.setFillAfter(true);
            demonwalkImage.startAnimation(anim);

            // Ends with the 1600 ms walk, then swaps to the celebration frames and starts a 2000
            // ms wait, so the exit decision comes 3600 ms after the tap.
            CountDownTimer celebrateTimer = new CountDownTimer(1600, 1000){
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    girlidleAnimation.stop();
                    girlidleImage.clearAnimation();
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation= (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();
                    CountDownTimer leaveTimer = new CountDownTimer(2000, 1000){
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            // Ads are tried only when the level number divides by ten: 20 % 10 is
                            // 0, so level 20 enters the ad chain, while 21 goes straight to
                            // PassedActivity.
                            if (variables.levelnumber%10==0) {
                                //ads showing
                                if (mInterstitialAd.isLoaded()) {
                                    // Networks are tried in a fixed order: AdMob, Audience
                                    // Network, Chartboost, then AdColony. A shown ad leaves
                                    // navigation to its close callback, and when none is ready the
                                    // screen opens PassedActivity itself.
                                    mInterstitialAd.show();
                                } else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
                                    fbIntAd.show();
                                } else if (Chartboost.hasInterstitial("Level Complete")) {
                                    //for showing interstitial of cboost

                                    try {
                                        // Saved before Chartboost takes over, so its close
                                        // callback, which reloads first, sees the current values.
                                        saveencrypted();
                                    } catch (GeneralSecurityException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    Chartboost.showInterstitial("Level Complete");

                                } else if (ad != null && !ad.isExpired()) {
                                    // AdColony comes last and only when onRequestFilled supplied
                                    // an ad that has not expired.
                                    ad.show();

                                } else {

                                    Intent intent = new Intent(Level8Activity.this, PassedActivity.class);
                                    startActivity(intent);
                                    Level8Activity.this.finish();
                                }
                            }
                            else{Intent intent = new Intent(Level8Activity.this, PassedActivity.class);
                                startActivity(intent);
                                Level8Activity.this.finish();}

                        }
                    }.start();
                    sequenceTimers.add(leaveTimer);

                }
            }.start();
            sequenceTimers.add(celebrateTimer);
        } else {
            demonImage.setVisibility(View.INVISIBLE);
            demonwalkImage.setVisibility(View.VISIBLE);

            demonwalkImage.setRotationY(180);
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.00f,  // X Axis
                    Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);  // Y Axis
            anim.setDuration(1600);
            anim.setFillAfter(true);
            demonwalkImage.startAnimation(anim);

            crossImage.setVisibility(View.VISIBLE);
            crossAnimation.start();


            // The same timing as the branch above: a 1600 ms walk, the celebration, then 2000 ms
            // before the exit decision.
            CountDownTimer celebrateTimer = new CountDownTimer(1600, 1000){
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    girlidleAnimation.stop();
                    girlidleImage.clearAnimation();
                    girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                    girlcelebrateAnimation= (AnimationDrawable) girlidleImage.getDrawable();
                    girlcelebrateAnimation.start();
                    CountDownTimer leaveTimer = new CountDownTimer(2000, 1000){
                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            // The same ad order and PassedActivity fallback as the branch above.
                            if (variables.levelnumber%10==0) {

                                //ads showing
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                } else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
                                    fbIntAd.show();
                                } else if (Chartboost.hasInterstitial("Level Complete")) {
                                    //for showing interstitial of cboost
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
                                    Intent intent = new Intent(Level8Activity.this, PassedActivity.class);
                                    startActivity(intent);
                                    Level8Activity.this.finish();
                                }
                            }
                            else{
                                Intent intent = new Intent(Level8Activity.this, PassedActivity.class);
                                startActivity(intent);
                                Level8Activity.this.finish();}
                        }

                    }.start();
                    sequenceTimers.add(leaveTimer);
                }
            }.start();
            sequenceTimers.add(celebrateTimer);

        }

    }

    /**
     * Fail button handler: reloads, sets status 2, and takes one life and 50 coins (5 lives and
     * 100 coins become 4 and 50) with no bounds applied here; it then saves and refreshes the bars
     * before hiding the buttons.
     */
    public void level8fail(View view) throws GeneralSecurityException, IOException {
        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        variables.levelstatus=2;
        variables.life=variables.life-1;
        variables.coin=variables.coin-50;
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

        // The idle loop is stopped and cleared before the gun pose drawable is set, so only the
        // new frames run.
        girlidleAnimation.stop();
        girlidleImage.clearAnimation();
        girlidleImage.setImageResource(R.drawable.girl_idlegunanimation);
        girlidleGunAnimation= (AnimationDrawable) girlidleImage.getDrawable();
        girlidleGunAnimation.start();

        // The flame slides 35% of the parent width to the right over 1000 ms; flameTimer ends at the
        // same moment and hides it along with the shield.
        TranslateAnimation anm = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0.35f,  // X Axis
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);  // Y Axis
        anm.setDuration(1000);
        anm.setFillAfter(true);
        flameImage.startAnimation(anm);


        // Visibility and the frame animation start right after the slide begins, so the flame
        // flickers while it moves.
        flameImage.setVisibility(View.VISIBLE);
        flameAnimation=(AnimationDrawable) flameImage.getDrawable();
        flameAnimation.start();
        shieldImage.setVisibility(View.VISIBLE);

        CountDownTimer flameTimer = new CountDownTimer(1000, 1000){
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                flameImage.clearAnimation();
                flameAnimation.stop();
                flameImage.setVisibility(View.INVISIBLE);
                shieldImage.setVisibility(View.INVISIBLE);

                // 900 ms after the flame vanishes (1900 ms after the tap), the demon switches to
                // its attack frames and slides 45% of the parent width to the left over 2000 ms.
                CountDownTimer attackTimer = new CountDownTimer(900, 1000){
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        demonImage.setImageResource(R.drawable.demon_animation_attack);
                        demonattackAnimation=(AnimationDrawable) demonImage.getDrawable();
                        TranslateAnimation anm = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -0.45f,  // X Axis
                                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);  // Y Axis
                        anm.setDuration(2000);
                        anm.setFillAfter(true);
                        demonImage.startAnimation(anm);
                        demonattackAnimation.start();
                        // Its 3000 ms outlasts the 2000 ms slide, so the demon holds its end
                        // position for a second before the death frames replace the gun pose.
                        CountDownTimer dieTimer = new CountDownTimer(3000, 1000){
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                girlidleGunAnimation.stop();
                                girlidleImage.clearAnimation();
                                girlidleImage.setImageResource(R.drawable.girl_dieanimation);
                                girldieAnimation= (AnimationDrawable) girlidleImage.getDrawable();
                                girldieAnimation.start();


                            }
                        }.start();
                        sequenceTimers.add(dieTimer);
                    }
                }.start();
                sequenceTimers.add(attackTimer);

                // Started alongside attackTimer rather than after it, so the fail image appears 1000 +
                // 4500 = 5500 ms after the tap, after the death animation began at 4900 ms.
                CountDownTimer failimageTimer = new CountDownTimer(4500, 1000){
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {

                            failimage.setVisibility(View.VISIBLE);
                            // Waits 2000 ms after the fail image appears, so the exit decision
                            // comes 7500 ms after the tap.
                            CountDownTimer leaveTimer = new CountDownTimer(2000, 1000){
                                public void onTick(long millisUntilFinished) {
                                }

                                public void onFinish() {
                                    // The same ad order as a pass, but the fallback only finishes
                                    // this screen without opening PassedActivity; the close
                                    // callbacks see status 2 and also just finish.
                                    if (variables.levelnumber%10==0) {
                                        //ads showing
                                        if (mInterstitialAd.isLoaded()) {
                                            mInterstitialAd.show();
                                        } else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
                                            fbIntAd.show();
                                        } else if (Chartboost.hasInterstitial("Level Complete")) {
                                            //for showing interstitial of cboost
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

                                            Level8Activity.this.finish();
                                        }
                                    }
                                    else{
                                        Level8Activity.this.finish();
                                    }
                                }
                            }.start();
                            sequenceTimers.add(leaveTimer);


                    }
                }.start();
                sequenceTimers.add(failimageTimer);
            }
        }.start();
        sequenceTimers.add(flameTimer);

    }

    /**
     * Starts the coin countdown from mTimeLeftInMillis with one-second ticks and records the
     * wall-clock end so onResume can rebuild it; each tick stores the time left and redraws the
     * label.
     */
    private void startTimer() {
        mEndTime = System.currentTimeMillis() + mTimeLeftInMillis;
        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeLeftInMillis = millisUntilFinished;
                mTimerRunning = true;
                mTextViewCountDown.setVisibility(View.VISIBLE);
                //for countdown text
                updateCountDownText();
            }
            @Override
            public void onFinish() {
                // At zero it reloads, pays 50 coins, resets to 59:59, hides the label and saves;
                // it does not start counting again.
                try {
                    getencrypted();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mTimerRunning = false;

                variables.coin=variables.coin+50;
                // Only the coin bar is redrawn here, with the value just raised.
                coinbarText.setText(""+variables.coin);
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
     * Mirrors startTimer for lives: when it ends it adds one life instead of 50 coins and resets
     * the life countdown.
     */
    private void startTimerLife() {
        mEndTimeLife = System.currentTimeMillis() + mTimeLeftInMillisLife;
        mCountDownTimerLife = new CountDownTimer(mTimeLeftInMillisLife, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeLeftInMillisLife = millisUntilFinished;
                mTimerRunningLife = true;
                mTextViewCountDownLife.setVisibility(View.VISIBLE);
                //for countdown text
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
                variables.life=variables.life+1;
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
     * Cancels the coin countdown and clears its running flag, so onStop would store it as not
     * running.
     */
    private void pauseTimer() {
        mCountDownTimer.cancel();
        mTimerRunning = false;

    }

    /**
     * Puts the countdown back to 3599000 ms and redraws it as 59:59.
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
        // The stored value is read first so the increment applies to it rather than to an
        // in-memory copy; it is then saved and read back. Only the first start adds one: a return
        // to the screen plays no new level.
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

        // On levels divisible by ten, Chartboost, AdMob and Audience Network all begin loading
        // here so that an ad may be ready when a sequence ends; AdColony is requested in onResume
        // on every level.
        if (variables.levelnumber%10==0) {
            // Cache the Interstitial on Activity start.
            Chartboost.cacheInterstitial("Level Complete");

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            mInterstitialAd.loadAd(adRequestBuilder.build());

            initFBIntAd();


        }
        textupgrade();
    }

    @Override
    protected void onStop() {
        // Reloads the counters, writes each countdown's time left, running flag and end time to
        // the "images" file, cancels both timers and saves the counters; onResume reads those
        // countdown keys back.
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

        // Null checks are needed because the countdown objects exist only after onResume has
        // started them.
        if (mCountDownTimer != null) {mCountDownTimer.cancel();}
        if (mCountDownTimerLife != null) {mCountDownTimerLife.cancel();}


       try {
           saveencrypted();
       } catch (GeneralSecurityException e) {
           e.printStackTrace();
       } catch (IOException e) {
           e.printStackTrace();
       }
    }

    /**
     * Formats the time left as mm:ss: 3599000 ms is 3599 s, giving 59 minutes and 59 seconds,
     * shown as 59:59, and any part of a second is dropped.
     */
    private void updateCountDownText() {
        int minutes = (int) (mTimeLeftInMillis / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillis / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(),
                "%02d:%02d", minutes, seconds);

        mTextViewCountDown.setText(timeLeftFormatted);
    }
    /**
     * The same mm:ss formatting for the life countdown.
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

        // Only cancels the timers; the running flags stay true, so onStop saves them as running
        // and onResume restarts them.
        if (mTimerRunning) {
            mCountDownTimer.cancel();
        }        if (mTimerRunningLife) {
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
        try {
            // With no stored value, the coin countdown shows 59:59 and counts as not running.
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
            // The time left is the stored end minus now. An end 10,000 ms in the past gives
            // -10000, so the 50 coins are paid here and the countdown reset; a future end restarts
            // the timer with what remains.
            mTimeLeftInMillis = mEndTime - System.currentTimeMillis();
            if (mTimeLeftInMillis < 0) {
                mTimeLeftInMillis = 0;
                mTimerRunning = false;
                updateCountDownText();
                variables.coin=variables.coin+50;
                resetTimer();
                mTextViewCountDown.setVisibility(View.INVISIBLE);
            } else {mTextViewCountDown.setVisibility(View.VISIBLE);
                startTimer();
                updateCountDownText();
            }
        }

        //for life timers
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
            // The same catch-up for lives: an end already passed adds one life and resets the
            // countdown to 59:59.
            mTimeLeftInMillisLife = mEndTimeLife - System.currentTimeMillis();
            if (mTimeLeftInMillisLife < 0) {
                mTimeLeftInMillisLife = 0;
                mTimerRunningLife = false;
                updateCountDownTextLife();
                variables.life=variables.life+1;
                resetTimerLife();
                mTextViewCountDownLife.setVisibility(View.INVISIBLE);
            } else {mTextViewCountDownLife.setVisibility(View.VISIBLE);
                startTimerLife();
                updateCountDownTextLife();
            }
        }
        // A reward granted above is saved at once, so the reload in a pass or fail before the
        // next pause keeps it.
        try {
            // A reward granted above is written at once, so the next reload keeps it.
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        //for showing coin and life
        textupgrade();

        // Request a new ad if ad is null, or if the previous ad is expired.
        if (ad == null || ad.isExpired()) {
            AdColony.requestInterstitial(ZONE_ID, listener);
        }


    }

    /**
     * Called when the activity is restored after onStop().
     */
    @Override
    protected void onRestart() {
        // Runs before onStart when the screen comes back from being stopped, refreshing the bars
        // from storage.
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
     * Called when the Activity is being shut down.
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
        // Destroy the Audience Network interstitial
        if (fbIntAd!=null){fbIntAd.destroy();
            fbIntAd = null;}

        // A last save of the counters as the screen is destroyed.
        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Shows the shared coin and life counts in the two bars; callers reload from storage first
     * when the stored values matter.
     */
    private void textupgrade(){
        coinbarText.setText(""+variables.coin);
        lifesbarText.setText(""+variables.life);

    }




    /**
     * Lets Chartboost handle the back press first; falls back to the default behaviour otherwise.
     */
    @Override
    public void onBackPressed() {
        if (!Chartboost.onBackPressed()) {super.onBackPressed();}

    }
    /**
     * Opens the "images" file that holds countdown state. Keys use deterministic AES256-SIV, so
     * the same name always finds the same entry, and values use AES256-GCM, both under a master
     * key created in the Android keystore on first use.
     */
    public SharedPreferences getEncryptedSharedPreferencesTime()
            throws GeneralSecurityException, IOException {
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
     * Opens the "animations" file with the same scheme; it holds the coins, lives, level number
     * and status, apart from the countdown entries.
     */
    public SharedPreferences getEncryptedSharedPreferences()
            throws GeneralSecurityException, IOException {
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
     * Writes all four counters in one edit; apply() updates the in-memory values at once and
     * writes to disk in the background.
     */
    private void saveencrypted() throws GeneralSecurityException, IOException {
        getEncryptedSharedPreferences()
                .edit()
                .putInt("coin", variables.coin)
                .putInt("life", variables.life)
                .putInt("levelnumber", variables.levelnumber)
                .putInt("levelstatus", variables.levelstatus)
                .apply(); }

    /**
     * Replaces the four shared counters with stored values, opening the file once per key. A fresh
     * install gives 100 coins, 5 lives, level 1 and status 0, and status 0 makes every close
     * callback leave the screen open.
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
    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

        // The Audience Network close runs the same reload, save and levelstatus routing as the
        // other networks' close callbacks.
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
            Intent intent = new Intent(Level8Activity.this, PassedActivity.class);
            startActivity(intent);
            Level8Activity.this.finish();
        }
        if (variables.levelstatus == 2) {

            Level8Activity.this.finish();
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
     * Audience Network init listener; onInitialized only logs the SDK's result message.
     */
    public static class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {

        /**
         * Initializes the Audience Network SDK if it is not initialized yet.
         */
        static void initialize(Context context) {
            // Skips the build when the SDK already reports it is initialized, so a repeat call
            // does nothing more.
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
     * Unity Ads callbacks; only onUnityAdsFinish acts.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String s) {
        }

        @Override
        public void onUnityAdsStart(String s) {
        }

        @Override
        public  void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {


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
            // Removed before routing, so later Unity callbacks no longer reach this listener.
            UnityAds.removeListener(this);
            if (variables.levelstatus==1) {
                Intent intent = new Intent(Level8Activity.this, PassedActivity.class);
                startActivity(intent);
                Level8Activity.this.finish();
            }
            if (variables.levelstatus==2) {

                Level8Activity.this.finish();
            }



        }
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        }
    }

}
