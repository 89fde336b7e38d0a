/*
 * Shows the player's coin and life balances, runs two one-minute countdowns that award coins and
 * lives, and links to a Google Play Games leaderboard. The balances live in the static fields of
 * variables. They are reloaded from an encrypted preferences file in onStart, onRestart and
 * onResume, and written back after every award and when the screen closes. When a coin countdown
 * ends, it reloads the balances, adds 50 coins, resets to 01:00 and saves; the life countdown does
 * the same with one life. Each countdown's remaining time, running flag and wall-clock end time go
 * to a second encrypted file in onStop and leaderboardback. onResume reads them back to resume or
 * settle a countdown that expired while the screen was gone. Sign-in, showing the leaderboard and
 * posting the coin count as a score need a cached signed-in account, otherwise they open the
 * interactive sign-in.
 */
package com.valvirex.realscapes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Locale;

public class Leaderboard extends Activity {

    public static final String PREFS_NAME_MAIN = "mainpref";
    public static final String PREFS_NAME_TIME = "timepref";


    //google leaderboard

    // Request code used to invoke sign in user interactions.

    private static final int RC_SIGN_IN = 9001;

    // Request code used to show the leaderboard UI.

    private static final int RC_LEADERBOARD_UI = 9004;

    private final Context app = this;

    Button signinbutton;
    Button openleaderboard;
    Button postscore;

    /**
     * True when Google Sign-In has a cached account on this device; it does not check which scopes
     * that account granted.
     */
    public boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    Button leaderboardcloseButton;


    //bar

    ImageView lifesbarButton;
    ImageView coinbarButton;

    TextView coinbarText;
    TextView lifesbarText;

    //timer coins

    private CountDownTimer mCountDownTimer;



    //timer lifes

    private CountDownTimer mCountDownTimerLife;

    /**
     * True from startTimer until onFinish. onPause and onStop cancel the countdown without
     * clearing it, so the saved state still says running and onResume can pick the countdown up
     * again.
     */
    private boolean mTimerRunning;

    private boolean mTimerRunningLife;

    /**
     * Wall-clock millisecond time at which the coin countdown reaches zero, set in startTimer and
     * persisted. onResume subtracts the current time from it to find what is left.
     */
    private long mEndTime;

    private long mEndTimeLife;

    /**
     * Remaining coin countdown time, updated on every tick. After an award it goes back to
     * START_TIME_IN_MILLIS and stays there until the countdown is started again.
     */
    private long mTimeLeftInMillis;

    private long mTimeLeftInMillisLife;

    private TextView mTextViewCountDown;

    private TextView mTextViewCountDownLife;

    /**
     * 60000 ms, shown as 01:00.
     */
    private static final long START_TIME_IN_MILLIS = 60000;

    private static final long START_TIME_IN_MILLIS_LIFE = 60000;

    /**
     * The back key is ignored, so the screen is left only through leaderboardback, which persists
     * timer state and balances before finishing.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //full screen

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_leaderboard);

        //bar

        coinbarText = findViewById(R.id.coinbarText);

        lifesbarText = findViewById(R.id.lifesbarText);

        //timers

        mTextViewCountDown = findViewById(R.id.text_view_countdown);

        mTextViewCountDownLife = findViewById(R.id.text_view_countdownlife);

        leaderboardcloseButton = findViewById(R.id.leaderboardcloseButton);

        //bar

        lifesbarButton = findViewById(R.id.lifesbarButton);

        coinbarButton = findViewById(R.id.coinbarButton);

        //leaderboard

        openleaderboard = findViewById(R.id.openleaderboard);

        postscore = findViewById(R.id.postscore);

        signinbutton = findViewById(R.id.signinbutton);


        //visibility for leaderboard buttons

        if (isSignedIn()) {

            openleaderboard.setVisibility(View.VISIBLE);

            postscore.setVisibility(View.VISIBLE);

            signinbutton.setVisibility(View.INVISIBLE);

        } else {

            // When not signed in, the leaderboard and post-score buttons keep the visibility the
            // layout gives them.
            signinbutton.setVisibility(View.VISIBLE);

        }

    }

    //timers



    private void startTimer() {

        // Recorded before the countdown starts so the persisted end time matches the countdown's
        // length. Example: 45000 ms left at 10:00:00 gives an end time of 10:00:45.
        mEndTime = System.currentTimeMillis() + mTimeLeftInMillis;

        // One-second ticks, so the label changes once per second.
        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {

            @Override

            public void onTick(long millisUntilFinished) {

                mTimeLeftInMillis = millisUntilFinished;

                mTextViewCountDown.setVisibility(View.VISIBLE);

                mTimerRunning = true;

                updateCountDownText();


            }

            @Override

            public void onFinish() {

                mTimerRunning = false;

                try {
                    // The stored balance is reloaded first so the 50 coins are added to what was
                    // last saved rather than to an older in-memory value.
                    getencrypted();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Example: a stored balance of 120 becomes 170.
                variables.coin = variables.coin + 50;

                coinbarText.setText("" + variables.coin);

                // Only resets the remaining time to 60000 and shows 01:00; no new countdown starts
                // until coinbarclick or onResume starts one.
                resetTimer();

                try {
                    // Persists running as false with the fresh 60000 ms, so a later onResume
                    // neither restarts nor awards this finished countdown again.
                    getEncryptedSharedPreferencesTime().edit().putLong("millisLeft", mTimeLeftInMillis)
                            .putBoolean("timerRunning", mTimerRunning)
                            .putLong("endTime", mEndTime)
                            .apply();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mTextViewCountDown.setVisibility(View.INVISIBLE);

                try {
                    // Writes the new balance to the balance file so the award survives the
                    // activity closing.
                    saveencrypted();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }.start();

        // Set at once, not just on the first tick, so a second tap on the coin icon cannot start
        // another countdown.
        mTimerRunning = true;

    }

    private void startTimerLife() {

        // Same scheme as startTimer, but for lives: the end time is stored so onResume can compute
        // what remains.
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

                mTimerRunningLife = false;

                try {
                    getencrypted();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // One life per finished countdown. Example: 5 becomes 6.
                variables.life = variables.life + 1;

                lifesbarText.setText("" + variables.life);

                resetTimerLife();

                try {
                    // Stored under the life keys with running false, so onResume treats this
                    // countdown as finished and already awarded.
                    getEncryptedSharedPreferencesTime().edit().putLong("millisLeftlife", mTimeLeftInMillisLife)
                            .putBoolean("timerRunninglife", mTimerRunningLife)
                            .putLong("endTimelife", mEndTimeLife)
                            .apply();
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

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

        // Set immediately so lifesbarclick will not start a second countdown.
        mTimerRunningLife = true;

    }

    private void resetTimer() {

        mTimeLeftInMillis = START_TIME_IN_MILLIS;

        updateCountDownText();


    }

    /**
     * Puts the life countdown back to 60000 ms and shows 01:00 without starting it.
     */
    private void resetTimerLife() {

        mTimeLeftInMillisLife = START_TIME_IN_MILLIS_LIFE;

        updateCountDownTextLife();

    }

    private void updateCountDownText() {

        // Integer division truncates. Example: 75500 ms gives 75 s, which is 1 minute and 15
        // seconds, shown as 01:15; 59999 ms shows as 00:59.
        int minutes = (int) (mTimeLeftInMillis / 1000) / 60;

        int seconds = (int) (mTimeLeftInMillis / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);

        mTextViewCountDown.setText(timeLeftFormatted);

    }

    private void updateCountDownTextLife() {

        // Same mm:ss arithmetic as updateCountDownText, applied to the life countdown.
        int minutes = (int) (mTimeLeftInMillisLife / 1000) / 60;

        int seconds = (int) (mTimeLeftInMillisLife / 1000) % 60;

        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);

        mTextViewCountDownLife.setText(timeLeftFormatted);

    }

    /**
     * Close-button handler. It stores both countdowns' state, stops them so no award fires after
     * the screen goes, saves the balances, then finishes.
     */
    public void leaderboardback(View view) throws GeneralSecurityException, IOException {


        // Both countdowns are written in one edit, so each running flag is always saved next to
        // its end time.
        getEncryptedSharedPreferencesTime().edit().putLong("millisLeft", mTimeLeftInMillis)
                .putBoolean("timerRunning", mTimerRunning)
                .putLong("endTime", mEndTime)
                .putLong("millisLeftlife", mTimeLeftInMillisLife)
                .putBoolean("timerRunninglife", mTimerRunningLife)
                .putLong("endTimelife", mEndTimeLife)
                .apply();

        if (mCountDownTimer != null) {

            mCountDownTimer.cancel();

        }

        if (mTimerRunning) {

            mCountDownTimer.cancel();

        }

        if (mCountDownTimerLife != null) {

            mCountDownTimerLife.cancel();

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


        // onStop still runs after finish and writes the same state and balances again.
        finish();

    }

    /**
     * Reloads the balances on every start so changes saved by other screens show up here.
     */
    @Override
    protected void onStart() {

        super.onStart();

        //visibility for leaderboard buttons

        if (isSignedIn()) {

            openleaderboard.setVisibility(View.VISIBLE);

            postscore.setVisibility(View.VISIBLE);

            signinbutton.setVisibility(View.INVISIBLE);

        } else {

            signinbutton.setVisibility(View.VISIBLE);

        }

        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        textupgrade();

        //coin

        coinbarText.setText("" + variables.coin);

        //lifes

        lifesbarText.setText("" + variables.life);

    }

    /**
     * Refreshes the buttons and balances, then restores each countdown from the timer file, either
     * restarting it with the time left or settling it when it expired while away.
     */
    @Override
    protected void onResume() {

        super.onResume();

        //visibility for leaderboard buttons

        if (isSignedIn()) {

            openleaderboard.setVisibility(View.VISIBLE);

            postscore.setVisibility(View.VISIBLE);

            signinbutton.setVisibility(View.INVISIBLE);

        } else {

            signinbutton.setVisibility(View.VISIBLE);

        }

        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        textupgrade();

        //timer

        try {
            // 60000 ms when no state was ever stored, such as on the first visit.
            mTimeLeftInMillis = getEncryptedSharedPreferencesTime().getLong("millisLeft", START_TIME_IN_MILLIS);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Defaults to not running, so a first visit starts no countdown.
            mTimerRunning = getEncryptedSharedPreferencesTime().getBoolean("timerRunning", false);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        updateCountDownText();

        if (mTimerRunning) {

            try {
                // endTime is written in the same edit as the running flag, so a stored true comes
                // with a stored end time.
                mEndTime = getEncryptedSharedPreferencesTime().getLong("endTime", 0);
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Remaining time from the wall clock. Example: end time 10:00:30 and now 10:00:10
            // leave 20000 ms, and the countdown resumes at 00:20.
            mTimeLeftInMillis = mEndTime - System.currentTimeMillis();

            // The countdown expired while away. One 50-coin award is granted however long the
            // screen was gone, and the timer goes back to 01:00 without restarting. The new
            // balance is saved below, before a countdown's onFinish can reload it.
            if (mTimeLeftInMillis < 0) {

                mTimeLeftInMillis = 0;

                mTimerRunning = false;

                updateCountDownText();

                variables.coin = variables.coin + 50;

                resetTimer();

                mTextViewCountDown.setVisibility(View.INVISIBLE);


            } else {

                mTextViewCountDown.setVisibility(View.VISIBLE);

                // Restarts from the computed remaining time; startTimer recomputes mEndTime, which
                // lands at about the stored end time.
                startTimer();

            }
        }

        try {
            // Same restoration as for coins, using the life keys and a 60000 ms default.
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

            // Expired while away: one life is added, however long the screen was gone, and the
            // label is reset to 01:00 without starting a countdown.
            if (mTimeLeftInMillisLife < 0) {

                mTimeLeftInMillisLife = 0;

                mTimerRunningLife = false;

                updateCountDownTextLife();

                variables.life = variables.life + 1;

                resetTimerLife();

                mTextViewCountDownLife.setVisibility(View.INVISIBLE);


            } else {

                mTextViewCountDownLife.setVisibility(View.VISIBLE);

                // Continues the life countdown from the time left; startTimerLife stores a new end
                // time.
                startTimerLife();

            }
        }

        // An award granted above is saved at once, so the reload in the other countdown's onFinish
        // keeps it.
        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //coin

        coinbarText.setText("" + variables.coin);

        //lifes

        lifesbarText.setText("" + variables.life);

    }

    /**
     * Runs before onStart and onResume, which reload the balances again, so all three end on the
     * stored values.
     */
    @Override
    protected void onRestart() {

        super.onRestart();

        //visibility for leaderboard buttons

        if (isSignedIn()) {

            openleaderboard.setVisibility(View.VISIBLE);

            postscore.setVisibility(View.VISIBLE);

            signinbutton.setVisibility(View.INVISIBLE);

        } else {

            signinbutton.setVisibility(View.VISIBLE);

        }

        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        textupgrade();

        //coin

        coinbarText.setText("" + variables.coin);

        //lifes

        lifesbarText.setText("" + variables.life);

    }

    /**
     * Persists both countdowns and cancels them so no onFinish fires while stopped. onResume later
     * settles any time that passed using the stored end times.
     */
    @Override
    protected void onStop() {
        super.onStop();

        //time

        try {
            getEncryptedSharedPreferencesTime().edit().putLong("millisLeft", mTimeLeftInMillis)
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

        // Null check covers a stop before any countdown was ever created.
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
     * Stops the ticking countdowns but leaves the running flags true, so onStop persists them as
     * running and onResume resumes them from their end times.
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

    }

    //google


    private void signInSilently() {
        // Asks for the default games sign-in scopes and tries a sign-in with no UI only when the
        // cached account lacks them.
        GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;

        if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), signInOption.getScopeArray())) {

            GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOption);

            signInClient.silentSignIn().addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        // The signed in account is stored in the task's result.
                        GoogleSignInAccount signedInAccount = task.getResult();
                    }
                }
            });
        }
    }

    /**
     * Opens the interactive Google sign-in. Its outcome arrives in onActivityResult with
     * RC_SIGN_IN, and onResume then updates the buttons.
     */
    private void startSignInIntent() {

        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        Intent intent = signInClient.getSignInIntent();
        startActivityForResult(intent, RC_SIGN_IN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in request is handled; a result from the leaderboard screen falls through.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {
                // The signed in account is stored in the result.
                GoogleSignInAccount signedInAccount = result.getSignInAccount();
            } else {
                String message = result.getStatus().getStatusMessage();

                // Falls back to a string resource when the failure status carries no message.
                if (message == null || message.isEmpty()) {
                    message = getString(R.string.signin_other_error);
                }

                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        }
    }


    private void showLeaderboard() {
        // Requests the screen for the leaderboard whose id is in the string resources and opens it
        // once the intent arrives.
        Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                .getLeaderboardIntent(getString(R.string.leaderboard_leaderboard))
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_LEADERBOARD_UI);
                    }
                });
    }

    /**
     * A tap on the coin icon starts the coin countdown from the time left that onResume loaded,
     * unless it is already running.
     */
    public void coinbarclick (View view){

        if (!mTimerRunning) {

            startTimer();

        }

    }

    /**
     * Starts the life countdown from the time onResume loaded, unless it is already running.
     */
    public void lifesbarclick (View view){

        if (!mTimerRunningLife) {

            startTimerLife();

        }

    }

    /**
     * Always opens the interactive sign-in, whether or not an account is cached.
     */
    public void signinleaderboard (View view){

        startSignInIntent();

    }

    public void leaderboardopen (View view){
        // Without a cached account, sign-in is opened instead of the leaderboard.
        if (isSignedIn()) {

            showLeaderboard();
        } else {

            startSignInIntent();
        }
    }

    public void postscoreleaderboard (View view){
        if (isSignedIn()) {

            // Submits the in-memory coin balance, as last loaded or awarded, as the player's
            // score.
            Games.getLeaderboardsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                    .submitScore(getString(R.string.leaderboard_leaderboard), variables.coin);

        } else {

            startSignInIntent();

        }

    }

    /**
     * Copies the static balances into the bar labels.
     */
    private void textupgrade (){
        coinbarText.setText("" + variables.coin);

        lifesbarText.setText("" + variables.life);

    }

    //encrypted shared preferences for coins and lifes
    public SharedPreferences getEncryptedSharedPreferences() throws GeneralSecurityException, IOException {
        // Opens the "animations" encrypted file that holds coin and life. The master key comes
        // from MasterKeys.getOrCreate, which creates it in the Android Keystore on first use. Key
        // names are AES256-SIV encrypted and values AES256-GCM encrypted, and each call builds a
        // new instance.
        return EncryptedSharedPreferences.create(
                "animations",
                MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                this,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    private void saveencrypted() throws GeneralSecurityException, IOException {

        // apply writes asynchronously, but later reads through a new instance still see the new
        // values.
        getEncryptedSharedPreferences().edit()
                .putInt("coin", variables.coin)
                .putInt("life", variables.life)
                .apply();
    }

    private void getencrypted() throws GeneralSecurityException, IOException {

        // A fresh install starts with 100 coins and 5 lives.
        variables.coin = getEncryptedSharedPreferences().getInt("coin", 100);

        variables.life = getEncryptedSharedPreferences().getInt("life", 5);

    }

    public SharedPreferences getEncryptedSharedPreferencesTime() throws GeneralSecurityException, IOException {
        // Opens the "images" encrypted file, which holds both countdowns' remaining time, running
        // flag and end time, with the same key and schemes as the balance file.
        return EncryptedSharedPreferences.create(
                "images",
                MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                this,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    private void saveencryptedTime() throws GeneralSecurityException, IOException {

        // Writes the balances under the same keys as saveencrypted, but into the timer file.
        getEncryptedSharedPreferencesTime().edit()
                .putInt("coin", variables.coin)
                .putInt("life", variables.life)
                .apply();
    }

    private void getencryptedTime() throws GeneralSecurityException, IOException {

        // Reads balances from the timer file, with the same defaults of 100 coins and 5 lives.
        variables.coin = getEncryptedSharedPreferencesTime().getInt("coin", 100);

        variables.life = getEncryptedSharedPreferencesTime().getInt("life", 5);

    }


}
