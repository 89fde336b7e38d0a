/*
 * Runs one level screen of the game: the player taps pass or fail, a timed chain of
 * CountDownTimers plays the girl and enemy animations, and the chain ends by showing an
 * interstitial on every tenth level or by leaving the screen. Coins, lives, level number and level
 * status live in static fields of variables and are copied to and from an encrypted preferences
 * file by saveencrypted and getencrypted, which the lifecycle and ad callbacks call around their
 * changes. Two one-hour countdowns, one granting 50 coins and one granting a life, keep their
 * state in a second encrypted file written in onStop and restored with wall-clock catch-up in
 * onResume. Each ad network's close or finish callback reloads the state and branches on
 * levelstatus: 1 opens PassedActivity, 2 just finishes.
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
 * Also serves as the Audience Network interstitial listener: initFBIntAd registers this activity,
 * so onInterstitialDismissed below runs when that ad closes.
 */
public class Level26Activity extends AppCompatActivity implements InterstitialAdListener{
    public static final String PREFS_NAME_TIME = "timepref";

    /**
     * Obtained in the constructor, before onCreate runs, with this activity passed in; level26pass
     * uses it to record the level as passed and to ask whether any level is left.
     */
    final LevelManager levelManager;

    /**
     * Frame animations taken from the ImageViews after setImageResource; each is stopped before
     * its view's image is swapped, and the girl fields are reassigned every time the girl's
     * drawable changes.
     */
    AnimationDrawable girlidleAnimation, girlcelebrateAnimation,girlwalkanimation,enemyidleAnimation,enemyattackAnimation,explosionAnimation,enemydieAnimation,bluesmokeAnimation;

    public Level26Activity() {
        // app is final, so it must be assigned here; it holds this activity as a plain Context.
        this.app = this;
        this.levelManager = LevelManager.getInstance(this);
    }

    Button passButton,failButton;
    /**
     * Google Mobile Ads interstitial, created in onCreate and loaded in onStart only on levels
     * whose number is a multiple of 10; it is the first network tried at the end of a pass or
     * fail.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;




    //stamina countdown
    private CountDownTimer mCountDownTimer, mCountDownTimerLife;


    /**
     * Show the remaining coin and life countdowns as mm:ss; each is made visible while its timer
     * ticks and hidden when it runs out.
     */
    private TextView mTextViewCountDown,mTextViewCountDownLife;





    //countdown timer #1 stamina
    private static final long START_TIME_IN_MILLIS = 3599000;
    /**
     * True while the coin countdown is live; written to the time file in onStop and read back in
     * onResume to decide whether to resume it.
     */
    private boolean mTimerRunning;
    /**
     * Remaining coin countdown in ms, starting from 3599000 (59:59) and updated on every tick.
     */
    private long mTimeLeftInMillis;
    /**
     * Wall-clock ms at which the coin countdown ends, set to now plus the time left when it
     * starts; onResume subtracts the current time from it to find what is left after the screen
     * was away.
     */
    private long mEndTime;

    //countdown timer #1 life
    private static final long START_TIME_IN_MILLIS_LIFE = 3599000;
    /**
     * The life countdown keeps the same three values as the coin countdown, stored under keys
     * ending in life.
     */
    private boolean mTimerRunningLife;
    private long mTimeLeftInMillisLife;
    private long mEndTimeLife;

    /**
     * redsmokepillImage appears in the fail sequence, bluesmokepillImage and bluesmokeImage in the
     * pass sequence, and failimage at the end of the fail sequence; all are shown and hidden
     * through visibility changes.
     */
    ImageView girlidleImage,bluesmokeImage,failimage, enemyImage,redsmokepillImage,bluesmokepillImage;




    /**
     * Show variables.coin and variables.life; textupgrade and the countdown finishes write them.
     */
    TextView coinbarText,lifesbarText;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window is made full screen before the layout is inflated.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_level26);

        // AdColony is configured with keep-screen-on; the listener built next is the one onResume
        // passes to requestInterstitial, and onCreate always runs before onResume, so it is set by
        // then.
        AdColonyAppOptions appOptions = new AdColonyAppOptions()
                .setKeepScreenOn(true);
        AdColony.configure(this, appOptions, APP_ID, ZONE_ID);


        listener = new AdColonyInterstitialListener() {
            // Ad passed back in the request filled callback, ad can now be shown

            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                // Keeps the filled ad; the end of a pass or fail shows it only if no earlier
                // network has an ad ready and it has not expired.
                ad = adColonyInterstitial;
                Log.d("Adcolony","onRequestFilled");

            }
            // Ad request was not filled

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                Log.d("Adcolony","onRequestNotFilled");
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                Log.d("Adcolony","onOpened");
            }
            // Request a new ad if ad is expiring
            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                // Requests a replacement with this same listener, so the new ad lands in ad
                // through onRequestFilled.
                AdColony.requestInterstitial(ZONE_ID, this);
                Log.d("Adcolony","onExpiring");
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                Log.d("Adcolony","adClosed");

                try {
                    // Reloads stored state so the levelstatus test below sees what level26pass (1)
                    // or level26fail (2) saved; the save that follows writes the loaded values
                    // back. A status of 0, the default, or any other value leaves the screen open.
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
                // Both tests run, but levelstatus holds one value, so at most one branch acts.
                if (variables.levelstatus == 1) {
                    Intent intent = new Intent (Level26Activity.this,PassedActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (variables.levelstatus == 2) {
                    finish();
                }
            }
        };

        //unity ad
        unityAdsListener = new UnityAdsListener();
        // The listener is removed in onDestroy, and by itself in onUnityAdsFinish.
        UnityAds.addListener(unityAdsListener);
        UnityAds.initialize( this, unityGameID, testMode);



        // Audience Network is initialized directly and again through the nested helper, which
        // skips its call when the SDK reports it is already initialized.
        AudienceNetworkAds.initialize(this);
        AudienceNetworkInitializeHelper.initialize(this);

        try {
            // Loads coins, lives, level number and status into variables before the views are
            // filled; with nothing stored they become 100 coins, 5 lives, level 1 and status 0.
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //mobile ad
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        // The unit id is set here, before loadAd runs in onStart.
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");

        //chartboost ad


       Chartboost.setDelegate(delegate);

        // Same close handling as the AdColony listener: reload, save, then open PassedActivity for
        // status 1 or finish for status 2.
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
                    Intent intent = new Intent (Level26Activity.this,PassedActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (variables.levelstatus == 2) {
                    finish();
                }
            }
        });




        // Each handler hides both buttons at once, so neither can be tapped again while its
        // sequence runs.
        passButton=findViewById(R.id.passButton);
        failButton=findViewById(R.id.failButton);

        mTextViewCountDown = findViewById(R.id.text_view_countdown);
        mTextViewCountDownLife = findViewById(R.id.text_view_countdownlife);





        coinbarText=findViewById(R.id.coinbarText);
        lifesbarText=findViewById(R.id.lifesbarText);



        failimage=findViewById(R.id.failimage);


        // setImageResource with an animation-list drawable makes getDrawable return an
        // AnimationDrawable, which the cast relies on; the idle loop starts at once.
        girlidleImage=findViewById(R.id.girlidleImage);
        girlidleImage.setImageResource(R.drawable.girl_idleanimation);
        girlidleAnimation=(AnimationDrawable)girlidleImage.getDrawable();
        girlidleAnimation.start();

        enemyImage=findViewById(R.id.enemyImage);
        enemyImage.setImageResource(R.drawable.lvl26monsteridle_animation);
        enemyidleAnimation=(AnimationDrawable)enemyImage.getDrawable();
        enemyidleAnimation.start();

        redsmokepillImage=findViewById(R.id.redsmokepillImage);
        bluesmokepillImage=findViewById(R.id.bluesmokepillImage);
        // The blue smoke animation is prepared here but started only in the pass sequence.
        bluesmokeImage=findViewById(R.id.bluesmokeImage);
        bluesmokeImage.setImageResource(R.drawable.bluesmoke_animation);
        bluesmokeAnimation=(AnimationDrawable)bluesmokeImage.getDrawable();

         try {
            // Reloads once more right before textupgrade draws the counters.
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }



        textupgrade();
    }






    /**
     * Created by initFBIntAd only when onStart sees a level number divisible by 10, and destroyed
     * and nulled in onDestroy.
     */
    private com.facebook.ads.InterstitialAd fbIntAd;
    private UnityAdsListener unityAdsListener;
    // The pass and fail sequences' timers, cancelled with the screen in onDestroy.
    private final List<CountDownTimer> sequenceTimers = new ArrayList<>();
    // Set by the first onStart, so a return to the screen counts no new level.
    private boolean levelCounted;

    /**
     * Builds a new Audience Network interstitial with this activity as its listener and starts
     * loading it; each call replaces the previous fbIntAd object.
     */
    private void initFBIntAd() {
        fbIntAd = new com.facebook.ads.InterstitialAd(this, "YOUR_FB_PLACEMENT_ID");
        com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig = fbIntAd.buildLoadAdConfig()

                .withAdListener(this)
                .build();
        fbIntAd.loadAd(loadAdConfig);
    }

    /**
     * Pass button handler: records the level as passed, sets status 1, adds 50 coins and saves,
     * then plays the win sequence. Both branches run the same timer chain, timed from the tap: the
     * girl walks 60% of the parent width over 1600 ms and back, the blue smoke appears at 1600 ms,
     * the enemy dies and the girl celebrates at 2600 ms, and at 5100 ms the screen shows an ad or
     * opens PassedActivity.
     */
    public void level26pass(View view) throws GeneralSecurityException, IOException {





        try {
            // Reload first, so the coin change applies to the stored count rather than to whatever
            // variables held.
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Records this activity's class as passed with LevelManager before the remaining-level
        // check below.
        levelManager.saveLevelState(Level26Activity.class,true);







        variables.levelstatus = 1;
        // Example: 100 stored coins become 150, saved at once so a close callback or later reload
        // sees the new total.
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
            // Saves again after the bars are redrawn; the values are the same as in the first
            // save.
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        failButton.setVisibility(View.INVISIBLE);
        passButton.setVisibility(View.INVISIBLE);
        // A null from getRandomLevel means no level is left; that case only adds a long toast, and
        // its animation chain matches the else branch.
        if(levelManager.getRandomLevel() == null) {
            Toast.makeText(this, "Completed all levels", Toast.LENGTH_LONG).show();

            // The idle loop is stopped before the walk frames replace it on the same view.
            girlidleAnimation.stop();
            girlidleImage.setImageResource(R.drawable.girl_walkanimation);
            girlwalkanimation = (AnimationDrawable) girlidleImage.getDrawable();
            girlwalkanimation.start();

            //animate
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.6f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            // X moves from 0 to 0.6 of the parent width in 1600 ms, then one reversed repeat
            // brings it back, 3200 ms in all; fill-after holds the end position until
            // clearAnimation.
            anim.setDuration(1600);
            anim.setRepeatCount(1);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setFillAfter(true);

            girlidleImage.startAnimation(anim);

            // At 2500 ms, while the walk back is still running, the girl is faced forward again,
            // the move is cleared and the idle loop restarts.
            CountDownTimer idleTimer = new CountDownTimer(2500, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {


                }

                @Override
                public void onFinish() {

                    girlidleImage.setRotationY(0);
                    girlidleImage.clearAnimation();
                    girlwalkanimation.stop();
                    girlidleImage.setImageResource(R.drawable.girl_idleanimation);
                    girlidleAnimation=(AnimationDrawable)girlidleImage.getDrawable();
                    girlidleAnimation.start();

                }
            }
                    .start();
            sequenceTimers.add(idleTimer);
            // At 1600 ms, when the walk turns back, the pill and smoke appear and the girl is
            // mirrored to face her return direction.
            CountDownTimer smokeTimer = new CountDownTimer(1600, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {


                }

                @Override
                public void onFinish() {

                    bluesmokepillImage.setVisibility(View.VISIBLE);

                    bluesmokeImage.setVisibility(View.VISIBLE);
                    bluesmokeAnimation.start();

                    girlidleImage.setRotationY(180);

                    // Starts 1000 ms after the smoke, 2600 ms from the tap, after idleTimer has
                    // restored the idle loop; that loop is then stopped for the celebrate frames.
                    CountDownTimer deathTimer = new CountDownTimer(1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {


                        }

                        @Override
                        public void onFinish() {

                            //death
                            enemyImage.clearAnimation();
                            // The enemy idle loop stops before the death frames replace its image.
                            enemyidleAnimation.stop();
                            enemyImage.setImageResource(R.drawable.lvl26monsterdeath_animation);
                            enemydieAnimation = (AnimationDrawable) enemyImage.getDrawable();
                            enemydieAnimation.start();



                            //girl

                            girlidleImage.clearAnimation();
                            girlidleAnimation.stop();
                            girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                            girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                            girlcelebrateAnimation.start();


                            //smoke
                            bluesmokepillImage.setVisibility(View.INVISIBLE);
                            // The smoke frames stop and both smoke views hide as the enemy dies.
                            bluesmokeAnimation.stop();
                            bluesmokeImage.clearAnimation();
                            bluesmokeImage.setVisibility(View.INVISIBLE);


                            // After another 2500 ms, 5100 ms from the tap, the screen leaves or
                            // shows an ad.
                            CountDownTimer exitTimer = new CountDownTimer(2500, 1000) {

                                @Override
                                public void onTick(long millisUntilFinished) {


                                }

                                @Override
                                public void onFinish() {
                                    // On a tenth level the networks are tried in order: Google,
                                    // Audience Network, Chartboost at location Level Complete,
                                    // then AdColony. The first with an ad ready shows it, and its
                                    // close callback navigates by levelstatus. With none ready, or
                                    // on any other level, PassedActivity opens directly. Example:
                                    // level 20 gives 20 % 10 == 0 and tries the ads; level 21
                                    // skips them.
                                    if (variables.levelnumber % 10 == 0) {


                                        if (mInterstitialAd.isLoaded()) {
                                            mInterstitialAd.show();
                                        } else if (fbIntAd.isAdLoaded() && !fbIntAd.isAdInvalidated()) {
                                            // fbIntAd is created by onStart under the same % 10
                                            // test that guards this branch.
                                            fbIntAd.show();
                                        } else if (Chartboost.hasInterstitial("Level Complete")) {
                                            // State is saved before the Chartboost ad, whose
                                            // didCloseInterstitial reloads it to choose the next
                                            // screen.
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
                                            // AdColony's onClosed navigates once this ad is
                                            // closed.
                                            ad.show();

                                        } else {

                                            Intent intent = new Intent(Level26Activity.this, PassedActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } else {

                                        Intent intent = new Intent(Level26Activity.this, PassedActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                }
                            }
                                    .start();
                            sequenceTimers.add(exitTimer);

                        }
                    }
                            .start();
                    sequenceTimers.add(deathTimer);

                }
            }
                    .start();
            sequenceTimers.add(smokeTimer);

        } else {


            // Same sequence as the all-levels-done branch, without the toast.
            girlidleAnimation.stop();
            girlidleImage.setImageResource(R.drawable.girl_walkanimation);
            girlwalkanimation = (AnimationDrawable) girlidleImage.getDrawable();
            girlwalkanimation.start();

            //animate
            TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.6f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            anim.setDuration(1600);
            anim.setRepeatCount(1);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setFillAfter(true);

            girlidleImage.startAnimation(anim);

            CountDownTimer idleTimer = new CountDownTimer(2500, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {


                }

                @Override
                public void onFinish() {

                    girlidleImage.setRotationY(0);
                    girlidleImage.clearAnimation();
                    girlwalkanimation.stop();
                    girlidleImage.setImageResource(R.drawable.girl_idleanimation);
                    girlidleAnimation=(AnimationDrawable)girlidleImage.getDrawable();
                    girlidleAnimation.start();

                }
            }
                    .start();
            sequenceTimers.add(idleTimer);
            // As in that branch, the smoke comes at 1600 ms, the enemy's death at 2600 ms and the
            // exit step at 5100 ms.
            CountDownTimer smokeTimer = new CountDownTimer(1600, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {


                }

                @Override
                public void onFinish() {

                    bluesmokepillImage.setVisibility(View.VISIBLE);

                    bluesmokeImage.setVisibility(View.VISIBLE);
                    bluesmokeAnimation.start();

                    girlidleImage.setRotationY(180);

                    CountDownTimer deathTimer = new CountDownTimer(1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {


                        }

                        @Override
                        public void onFinish() {

                            //death
                            enemyImage.clearAnimation();
                            enemyidleAnimation.stop();
                            enemyImage.setImageResource(R.drawable.lvl26monsterdeath_animation);
                            enemydieAnimation = (AnimationDrawable) enemyImage.getDrawable();
                            enemydieAnimation.start();



                            //girl

                            girlidleImage.clearAnimation();
                            girlidleAnimation.stop();
                            girlidleImage.setImageResource(R.drawable.girl_celebrateanim);
                            girlcelebrateAnimation = (AnimationDrawable) girlidleImage.getDrawable();
                            girlcelebrateAnimation.start();


                            //smoke
                            bluesmokepillImage.setVisibility(View.INVISIBLE);
                            bluesmokeAnimation.stop();
                            bluesmokeImage.clearAnimation();
                            bluesmokeImage.setVisibility(View.INVISIBLE);


                            CountDownTimer exitTimer = new CountDownTimer(2500, 1000) {

                                @Override
                                public void onTick(long millisUntilFinished) {


                                }

                                @Override
                                public void onFinish() {
                                    // Same ad order and fallback to PassedActivity as in the
                                    // branch above.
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

                                        }
                                        else if (ad != null && !ad.isExpired()) {
                                            ad.show();

                                        } else {

                                            Intent intent = new Intent(Level26Activity.this, PassedActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } else {

                                        Intent intent = new Intent(Level26Activity.this, PassedActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                }
                            }
                                    .start();
                            sequenceTimers.add(exitTimer);

                        }
                    }
                            .start();
                    sequenceTimers.add(deathTimer);

                }
            }
                    .start();
            sequenceTimers.add(smokeTimer);
        }


    }

    /**
     * Fail button handler: sets status 2, takes one life and 50 coins, saves, and plays the loss
     * sequence. Timed from the tap: walk out and back as in a pass, red pill at 1600 ms, enemy
     * attack at 2500 ms, fail image at 3500 ms, and at 7500 ms an ad on a tenth level or finish().
     * Unlike a pass, no level state is recorded and PassedActivity is not opened.
     */
    public void level26fail(View view) throws GeneralSecurityException, IOException {


        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }




        variables.levelstatus = 2;
        // No floor is applied here: 0 lives become -1, and 30 coins become -20.
        variables.life       = variables.life - 1;
        variables.coin = variables.coin - 50;





        // Saved before any timer runs, so an ad close callback later reloads status 2 and only
        // finishes.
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






        girlidleAnimation.stop();
        girlidleImage.setImageResource(R.drawable.girl_walkanimation);
        girlwalkanimation=(AnimationDrawable)girlidleImage.getDrawable();
        girlwalkanimation.start();

        //animate
        TranslateAnimation anim= new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.6f,Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT , 0.0f);
        anim.setDuration(1600);
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setFillAfter(true);

        girlidleImage.startAnimation(anim);

        // At 1600 ms, when the walk turns back, the red pill appears.
        CountDownTimer redpillTimer = new CountDownTimer(1600, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {


            }

            @Override
            public void onFinish() {

                redsmokepillImage.setVisibility(View.VISIBLE);

            }
        }.start();
        sequenceTimers.add(redpillTimer);

        // At 2500 ms the girl returns to idle and the enemy switches to its attack frames; each
        // view's running loop is stopped before its image changes.
        CountDownTimer attackTimer = new CountDownTimer(2500, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {


            }

            @Override
            public void onFinish() {

                //girl

                girlidleImage.setRotationY(0);
                girlidleImage.clearAnimation();
                girlwalkanimation.stop();
                girlidleImage.setImageResource(R.drawable.girl_idleanimation);
                girlidleAnimation=(AnimationDrawable)girlidleImage.getDrawable();
                girlidleAnimation.start();


                //enemy

                enemyImage.clearAnimation();
                enemyidleAnimation.stop();
                enemyImage.setImageResource(R.drawable.lvl26monsterattack_animation);
                enemyattackAnimation=(AnimationDrawable)enemyImage.getDrawable();
                enemyattackAnimation.start();


                //smoke
                redsmokepillImage.setVisibility(View.INVISIBLE);
                // 1000 ms after the attack, 3500 ms from the tap, the fail image shows; it stays
                // up through the 4000 ms exit wait.
                CountDownTimer failimageTimer = new CountDownTimer(1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {


                    }

                    @Override
                    public void onFinish() {

                        failimage.setVisibility(View.VISIBLE);
                        CountDownTimer exitTimer = new CountDownTimer(4000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {


                            }

                            @Override
                            public void onFinish() {
                                // Same ad order as a pass; with no ad ready, or on any other
                                // level, the screen just finishes instead of opening
                                // PassedActivity.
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

                                    }
                                    else if (ad != null && !ad.isExpired()) {
                                        ad.show();

                                    } else {

                                        finish();
                                    }
                                } else {

                                    finish();
                                }


                            }
                        }
                                .start();
                        sequenceTimers.add(exitTimer);

                    }
                }
                        .start();
                sequenceTimers.add(failimageTimer);


            }
        }.start();
        sequenceTimers.add(attackTimer);



    }







    /**
     * Starts the coin countdown from mTimeLeftInMillis, ticking each second. mEndTime is fixed
     * first, so the end time outlives the timer when onPause or onStop cancels it. In this class
     * it is called only from onResume, when the stored running flag is set and time remains.
     */
    private void startTimer() {
        mEndTime = System.currentTimeMillis() + mTimeLeftInMillis;
        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTimeLeftInMillis = millisUntilFinished;
                // Set on every tick as well as right after start.
                mTimerRunning = true;
                mTextViewCountDown.setVisibility(View.VISIBLE);

                updateCountDownText();
            }

            @Override
            public void onFinish() {
                try {
                    // Reloads before adding, so the 50 coins go onto the stored count.
                    getencrypted();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mTimerRunning = false;


                variables.coin=variables.coin+50;
                coinbarText.setText(variables.coin+"");
                // resetTimer puts 59:59 back but starts no new countdown, and mTimerRunning stays
                // false.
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
     * Life version of startTimer: same timing and end-time handling, but its finish adds one life.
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


                // Example: 3 stored lives become 4, shown at once and saved below.
                variables.life=variables.life+1;
                lifesbarText.setText(variables.life+"");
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
     * Cancels the coin countdown and clears its flag; it calls cancel directly, so mCountDownTimer
     * must already have been created by startTimer.
     */
    private void pauseTimer() {
        mCountDownTimer.cancel();
        mTimerRunning = false;
    }

    /**
     * Puts the full 3599000 ms back and redraws 59:59; it starts no timer.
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
     * Reloads state, counts the level once, saves, reloads, and starts the interstitial loads on
     * tenth levels before the counters are drawn.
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




        // levelnumber advances and is saved on the first onStart only: a return to the screen
        // plays no new level. The % 10 test below sees the new value, so a stored 9 becomes 10 and
        // triggers the ad loads.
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

        // Example: a stored 19 becomes 20 on the first onStart, so the Google and Audience Network
        // interstitials both start loading here.
        if (variables.levelnumber % 10 == 0) {
            AdRequest.Builder builder = new AdRequest.Builder();
            mInterstitialAd.loadAd(builder.build());
            initFBIntAd();


        }






        textupgrade();
    }


    /**
     * Writes both countdowns' state to the time file before cancelling them, so onResume can
     * rebuild them from the saved end times.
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

        //stamina

        try {
            // Each call builds a new EncryptedSharedPreferences over the file named images;
            // onResume reads back these six keys.
            SharedPreferences.Editor editor = getEncryptedSharedPreferencesTime().edit();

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
        //stamina
        if (mCountDownTimer != null) {
            // The null checks cover a stop before any countdown was started.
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
     * Formats the time left as minutes and seconds, truncating: 3599000 ms is 3599 s, that is 59
     * min 59 s, shown as 59:59; 61999 ms shows 01:01, and anything under 1000 ms shows 00:00.
     * Minutes are not capped at 59.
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
     * Cancels any live countdown by its flag, so it neither ticks nor grants rewards while paused;
     * the countdown state itself is written to the time file only in onStop.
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
     * Rebuilds both countdowns from the time file. A stored running flag with an end time still
     * ahead restarts the timer for the remaining ms; an end time already past grants the reward at
     * once and resets to 59:59. With nothing stored, the defaults are 3599000 ms and not running,
     * so no timer starts. Example: an end time 600000 ms ahead restarts at 10:00.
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


        //stamina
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

        if (mTimerRunning) {

            try {
                mEndTime = getEncryptedSharedPreferencesTime().getLong("endTime", 0);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Time left is recomputed from the wall clock rather than taken from millisLeft, so
            // time spent away counts; millisLeft only feeds the text drawn just before.
            mTimeLeftInMillis = mEndTime - System.currentTimeMillis();


            // Only a negative remainder takes the catch-up branch; exactly 0 starts a zero-length
            // timer whose onFinish grants the coins.
            if (mTimeLeftInMillis < 0) {
                mTimeLeftInMillis = 0;
                mTimerRunning = false;
                updateCountDownText();
                // One grant of 50 coins however long the screen was away: an end time two hours
                // past still adds only 50.
                variables.coin = variables.coin + 50;
                resetTimer();
                mTextViewCountDown.setVisibility(View.INVISIBLE);
            } else {
                mTextViewCountDown.setVisibility(View.VISIBLE);
                startTimer();
                updateCountDownText();
            }
        }

        //stamina life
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
                // The life counterpart of the coin catch-up above. Both changes are written by the
                // save after this block.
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


         // Requests an AdColony ad only when none is held or the held one has expired;
         // onRequestFilled stores the result in ad.
         if (ad == null || ad.isExpired()) {
                AdColony.requestInterstitial(ZONE_ID, listener);
            }







    }
    /**
     * Reloads and redraws the counters when the screen returns from stopped; onStart runs after
     * this.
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
        // The Audience Network ad exists only if onStart created it.
        if (fbIntAd != null) {
            fbIntAd.destroy();
            fbIntAd = null;
        }
        try {
            // Saves last, after every sequence timer is cancelled.
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the coin and life counts from variables into the two bar texts; it reads no storage,
     * so callers reload first when the stored values matter.
     */
    private void textupgrade() {
        coinbarText.setText(variables.coin+"");
        lifesbarText.setText(variables.life+"");
    }





    /**
     * Chartboost callbacks: both should methods return true, allowing every request and display.
     * didCloseInterstitial is the only one that acts, navigating like the other networks' close
     * handlers; the rest only log.
     */
    public ChartboostDelegate delegate = new ChartboostDelegate(){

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

        @Override
        public void didCloseInterstitial(String location) {


            Log.i("Chartboost", "Interstitial closed at ");


            try {
                // Reload, save, then navigate by levelstatus, as the other networks' close
                // handlers do.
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
                Intent intent = new Intent (Level26Activity.this,PassedActivity.class);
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


    public void onBackPressed() {
        // If an interstitial is on screen, close it. Otherwise continue as normal.
        if (!Chartboost.onBackPressed())
            super.onBackPressed();
    }

    //encrypt

    public SharedPreferences getEncryptedSharedPreferencesTime() throws GeneralSecurityException, IOException {
        // Opens the file named images, which this class uses for the countdown state. Key names
        // are encrypted with AES256-SIV and values with AES256-GCM, under a master key fetched
        // from or created in the Android Keystore. Each call builds a new instance.
        return EncryptedSharedPreferences.create("images", MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), this,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }

    public SharedPreferences getEncryptedSharedPreferences() throws GeneralSecurityException, IOException {
        // Same scheme over the file named animations, which this class uses for coin, life,
        // levelnumber and levelstatus.
        return EncryptedSharedPreferences.create("animations", MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), this,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    }

    /**
     * Writes the four counters from variables; apply() returns without waiting for the disk write.
     */
    private void saveencrypted() throws GeneralSecurityException, IOException {
        SharedPreferences.Editor editor = getEncryptedSharedPreferences().edit();
        editor.putInt("coin", variables.coin);
        editor.putInt("life", variables.life);
        editor.putInt("levelnumber",   variables.levelnumber);
        editor.putInt("levelstatus", variables.levelstatus);
        editor.apply();
    }
    /**
     * Overwrites all four counters in variables from storage, opening the file once per key, so
     * any change to variables not yet saved is lost; callers save right after changing them.
     * Defaults are 100 coins, 5 lives, level 1 and status 0.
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

    /**
     * Audience Network close: reload, save, then navigate by levelstatus as the other networks do.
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
            Intent intent = new Intent (this,PassedActivity.class);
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
     * Starts the Audience Network SDK and logs its init result.
     */
    public static class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {

        static void initialize(Context context) {

            // Initializes only when the SDK is not yet up; the listener registered is an instance
            // of HealthStoreActivity's helper of the same name, not this class.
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


    //adcolony

    private final Context app;
    private final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    /**
     * Last filled AdColony ad, or null until onRequestFilled runs; it is replaced on every fill.
     */
    private AdColonyInterstitial ad;
    private AdColonyInterstitialListener listener;
    //unity ad
    private String unityGameID = "YOUR_UNITY_GAME_ID";
    private Boolean testMode = false;
    private String placementId = "video";

    /**
     * Unity Ads listener; only the finish callback acts.
     */
    private class UnityAdsListener implements IUnityAdsListener {

        public void onUnityAdsReady( final String zoneId ) {

        }

        public void onUnityAdsStart( String zoneId ) { }

        public void onUnityAdsFinish( String zoneId, UnityAds.FinishState result ) {
            try {
                // Reload, save, then navigate by levelstatus, as the other networks' close
                // handlers do.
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

            // Removes itself before navigating, so it receives no further Unity events.
            UnityAds.removeListener(this);
            if (variables.levelstatus == 1) {
                Intent intent = new Intent (Level26Activity.this,PassedActivity.class);
                startActivity(intent);
                finish();
            }
            if (variables.levelstatus == 2) {
                finish();
            }
        }

        public void onUnityAdsError( UnityAds.UnityAdsError error, String message ) { }
    }

}
