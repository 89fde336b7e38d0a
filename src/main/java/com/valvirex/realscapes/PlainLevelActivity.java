/*
 * Runs a level screen over the static balances in variables. Each lifecycle step and button first
 * reloads coin, life, levelnumber and levelstatus from the encrypted file, then changes them,
 * writes them back and repaints the two bars. onCreate inflates the subclass layout and finds the
 * views that the buttons and textupgrade use, so it must run before any tap. Progress is kept in
 * two places: LevelManager records which level classes are passed, and the encrypted file holds
 * the counters.
 */
package com.valvirex.realscapes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * What the levels whose scene is not known share: the coin and life bars, a pass and a fail
 * button. Each opening counts once in levelnumber; a pass marks the level done and opens PassedActivity,
 * a fail costs a life and 50 coins and ends the screen. Each subclass only names its layout.
 */
public abstract class PlainLevelActivity extends AppCompatActivity {

    /**
     * The LevelManager instance is shared with the start screen, so a pass recorded here changes
     * what play picks next.
     */
    final LevelManager levelManager = LevelManager.getInstance(this);

    /**
     * Layout resource id handed up by the subclass constructor and inflated in onCreate.
     */
    private final int layout;

    Button passButton, failButton;

    ImageView failimage;

    TextView coinbarText;

    TextView lifesbarText;

    // Set by the first onStart, so a return to the screen counts no new level.
    private boolean levelCounted;

    PlainLevelActivity(int layout) {
        this.layout = layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(layout);

        passButton = findViewById(R.id.passButton);
        failButton = findViewById(R.id.failButton);
        failimage = findViewById(R.id.failimage);
        coinbarText = findViewById(R.id.coinbarText);
        lifesbarText = findViewById(R.id.lifesbarText);

        // This shows whatever the statics hold at this moment. onStart reloads the file and
        // repaints before the screen is visible, which corrects any stale numbers.
        textupgrade();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The file is reloaded before the increment so that saves made by other screens are not
        // lost. With a fresh file the default 1 becomes 2, which LevelTest expects.
        getencrypted();

        if (!levelCounted) {
            levelCounted = true;
            variables.levelnumber++;
        }

        // Saved on every start, a return included, so the file matches what the bars show next.
        saveencrypted();

        textupgrade();
    }

    public void levelpass(View view) {

        getencrypted();

        // getClass() is the concrete level, for example Level3Activity. That entry is stored as
        // passed, and getRandomLevel stops offering it until a reset.
        levelManager.saveLevelState(getClass(), true);

        variables.levelstatus = 1;

        // With a fresh file the stored 100 coins become 150.
        variables.coin += 50;

        saveencrypted();

        textupgrade();

        // Hiding both buttons keeps a second tap from paying again before the screen closes.
        passButton.setVisibility(View.INVISIBLE);
        failButton.setVisibility(View.INVISIBLE);

        // Null here means no level is pending any more. The toast only informs; the next play on
        // the start screen resets the progress.
        if (levelManager.getRandomLevel() == null) {
            Toast.makeText(this, "Completed all levels", Toast.LENGTH_LONG).show();
        }

        // PassedActivity is started before finish so that it lands above the start screen. Its
        // button only finishes, which returns there.
        startActivity(new Intent(this, PassedActivity.class));
        finish();
    }

    public void levelfail(View view) {

        getencrypted();

        variables.levelstatus = 2;

        // With a fresh file, 5 lives and 100 coins become 4 and 50. The level is not marked in
        // LevelManager, so it stays pending and play can offer it again.
        variables.life = variables.life - 1;
        variables.coin = variables.coin - 50;

        saveencrypted();

        textupgrade();

        passButton.setVisibility(View.INVISIBLE);
        failButton.setVisibility(View.INVISIBLE);

        failimage.setVisibility(View.VISIBLE);

        // failimage is made visible in the same pass as finish, so the screen closes right after
        // the change.
        finish();
    }

    private void textupgrade() {
        coinbarText.setText("" + variables.coin);
        lifesbarText.setText("" + variables.life);
    }

    /**
     * The file name and key scheme must match every other screen and TestSetup.balances, or the
     * screens would read separate stores. The master key is created on first use and reused after
     * that.
     */
    private SharedPreferences getEncryptedSharedPreferences() throws GeneralSecurityException, IOException {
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
     * Errors are printed and the screen goes on, as in every level.
     */
    private void saveencrypted() {
        try {
            getEncryptedSharedPreferences().edit()
                    .putInt("coin", variables.coin)
                    .putInt("life", variables.life)
                    .putInt("levelnumber", variables.levelnumber)
                    .putInt("levelstatus", variables.levelstatus)
                    .apply();
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key yields the start values: 100 coins, 5 lives, levelnumber 1 and levelstatus 0.
     * If the store cannot be opened, the statics keep what they held.
     */
    private void getencrypted() {
        try {
            SharedPreferences balances = getEncryptedSharedPreferences();
            variables.coin = balances.getInt("coin", 100);
            variables.life = balances.getInt("life", 5);
            variables.levelnumber = balances.getInt("levelnumber", 1);
            variables.levelstatus = balances.getInt("levelstatus", 0);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
    }
}
