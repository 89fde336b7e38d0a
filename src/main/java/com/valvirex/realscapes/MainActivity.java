package com.valvirex.realscapes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The start screen: play opens a random level not yet passed, and the Leaderboard opens from here.
 */
public class MainActivity extends AppCompatActivity {

    LevelManager levelManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Every level asks for the LevelManager while it is built, before it has a context of its
        // own, so the instance is made here first.
        levelManager = LevelManager.getInstance(this);

        super.onCreate(savedInstanceState);

        //full screen

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
    }

    /**
     * With every level done, the progress is reset and a level from the fresh list opens.
     */
    public void play(View view) {

        Class level = levelManager.getRandomLevel();

        if (level == null) {

            levelManager.reset();

            level = levelManager.getRandomLevel();

        }

        startActivity(new Intent(this, level));

    }

    public void openleaderboard(View view) {

        startActivity(new Intent(this, Leaderboard.class));

    }
}
