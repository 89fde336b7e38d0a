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
 * button. Each start counts in levelnumber; a pass marks the level done and opens PassedActivity,
 * a fail costs a life and 50 coins and ends the screen. Each subclass only names its layout.
 */
public abstract class PlainLevelActivity extends AppCompatActivity {

    final LevelManager levelManager = LevelManager.getInstance(this);

    private final int layout;

    Button passButton, failButton;

    ImageView failimage;

    TextView coinbarText;

    TextView lifesbarText;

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

        textupgrade();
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

        variables.levelnumber++;

        try {
            saveencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        textupgrade();
    }

    public void levelpass(View view) {

        try {
            getencrypted();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        levelManager.saveLevelState(getClass(), true);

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

        passButton.setVisibility(View.INVISIBLE);
        failButton.setVisibility(View.INVISIBLE);

        if (levelManager.getRandomLevel() == null) {
            Toast.makeText(this, "Completed all levels", Toast.LENGTH_LONG).show();
        }

        startActivity(new Intent(this, PassedActivity.class));
        finish();
    }

    public void levelfail(View view) {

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

        textupgrade();

        passButton.setVisibility(View.INVISIBLE);
        failButton.setVisibility(View.INVISIBLE);

        failimage.setVisibility(View.VISIBLE);

        finish();
    }

    private void textupgrade() {
        coinbarText.setText("" + variables.coin);
        lifesbarText.setText("" + variables.life);
    }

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

    private void saveencrypted() throws GeneralSecurityException, IOException {
        SharedPreferences.Editor editor = getEncryptedSharedPreferences().edit();
        editor.putInt("coin", variables.coin);
        editor.putInt("life", variables.life);
        editor.putInt("levelnumber", variables.levelnumber);
        editor.putInt("levelstatus", variables.levelstatus);
        editor.apply();
    }

    private void getencrypted() throws GeneralSecurityException, IOException {
        variables.coin = getEncryptedSharedPreferences().getInt("coin", 100);
        variables.life = getEncryptedSharedPreferences().getInt("life", 5);
        variables.levelnumber = getEncryptedSharedPreferences().getInt("levelnumber", 1);
        variables.levelstatus = getEncryptedSharedPreferences().getInt("levelstatus", 0);
    }
}
