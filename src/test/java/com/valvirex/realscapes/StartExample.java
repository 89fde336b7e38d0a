package com.valvirex.realscapes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import devicekeystore.AndroidKeyStoreProvider;

/**
 * Starts the program in its host, Robolectric, as a device would: the device keystore first, then
 * MainActivity as a launcher opens it. Prints the start screen, taps its leaderboard button and
 * prints the bars that the Leaderboard shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        AndroidKeyStoreProvider.install();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        System.out.println("Start screen:");
        print(main.findViewById(android.R.id.content));

        main.findViewById(R.id.leaderboardButton).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity board = Robolectric.buildActivity(Leaderboard.class, next).setup().get();
        System.out.println("Leaderboard: coins " + ((TextView) board.findViewById(R.id.coinbarText)).getText()
                + ", lives " + ((TextView) board.findViewById(R.id.lifesbarText)).getText());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
