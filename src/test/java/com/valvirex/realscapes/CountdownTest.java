/*
 * Drives the Leaderboard's coin and life countdowns on Robolectric's clock and checks each payment
 * against both the bar text and the encrypted balances file. A countdown runs 60 seconds, so the
 * waits of 61 seconds or more cross its end. Several tests close the screen or open a level
 * mid-count, to check that a countdown ended while away pays exactly once and that a later write
 * of the other balance keeps it. The timer state lives in a second encrypted file, read here
 * through getEncryptedSharedPreferencesTime.
 */
package com.valvirex.realscapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The coin and life countdowns that a tap on the Leaderboard's bar icons starts. The app's classes
 * are instrumented so that their wall clock is Robolectric's, which the tests move on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valvirex.realscapes")
public class CountdownTest {

    /**
     * Resets the statics and the LevelManager instance that Robolectric would otherwise carry over
     * between tests.
     */
    @Before
    public void setUp() throws Exception {
        TestSetup.freshDevice();
    }

    /**
     * Advances the main looper by the given time, which runs every callback posted in that span,
     * including countdown ticks.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the Leaderboard through its whole start lifecycle, as a fresh open would.
     */
    private static Leaderboard open() {
        return Robolectric.buildActivity(Leaderboard.class).setup().get();
    }

    /**
     * The second tap comes while the countdown runs and must not restart it. If it did, the
     * 61-second wait would end before the payment. On a fresh device the payment turns 100 coins
     * into 150 and 5 lives into 6.
     */
    private void assertCountdownPays(int icon, int countdown, int bar, String key, int paid) throws Exception {
        Leaderboard board = open();

        board.findViewById(icon).performClick();
        wait(1);
        assertEquals(View.VISIBLE, board.findViewById(countdown).getVisibility());
        board.findViewById(icon).performClick();
        wait(61);

        assertEquals(String.valueOf(paid), text(board, bar));
        assertEquals(paid, TestSetup.balances(board).getInt(key, -1));
        // After paying, the countdown text is back at its full minute and hidden.
        assertEquals("01:00", text(board, countdown));
        assertEquals(View.INVISIBLE, board.findViewById(countdown).getVisibility());
        SharedPreferences timers = board.getEncryptedSharedPreferencesTime();
        // The flag's name depends on the countdown. The default true makes a missing flag fail the
        // check, so it must be stored as false.
        assertFalse(timers.getBoolean(key.equals("coin") ? "timerRunning" : "timerRunninglife", true));
    }

    @Test
    public void coinIconStartsOneCountdownThatPays50Coins() throws Exception {
        assertCountdownPays(R.id.coinbarButton, R.id.text_view_countdown, R.id.coinbarText, "coin", 150);
    }

    @Test
    public void lifeIconStartsOneCountdownThatPaysALife() throws Exception {
        assertCountdownPays(R.id.lifesbarButton, R.id.text_view_countdownlife, R.id.lifesbarText, "life", 6);
    }

    /**
     * The coin countdown is started and the screen is closed at once. Reopening after 120 seconds
     * must pay 150. Closing, waiting another 120 seconds and reopening must still show 150, not a
     * second payment.
     */
    @Test
    public void countdownEndedWhileAwayPaysOnceOnReturn() throws Exception {
        Leaderboard board = open();
        board.findViewById(R.id.coinbarButton).performClick();
        board.findViewById(R.id.leaderboardcloseButton).performClick();

        wait(120);
        ActivityController<Leaderboard> back = Robolectric.buildActivity(Leaderboard.class).setup();
        assertEquals("150", text(back.get(), R.id.coinbarText));
        back.get().findViewById(R.id.leaderboardcloseButton).performClick();
        back.pause().stop().destroy();

        wait(120);
        assertEquals("150", text(open(), R.id.coinbarText));
    }

    /**
     * After 10 seconds of the coin countdown, a level opened by play shows the same countdown. The
     * remaining 51 seconds pass the 60-second mark on the level screen, which must pay there.
     */
    @Test
    public void countdownRunningWhenALevelOpensPaysThere() throws Exception {
        Leaderboard board = open();
        board.findViewById(R.id.coinbarButton).performClick();
        wait(10);
        board.findViewById(R.id.leaderboardcloseButton).performClick();

        Activity level = LevelTest.playOpens(Level2Activity.class).get();
        assertEquals(View.VISIBLE, level.findViewById(R.id.text_view_countdown).getVisibility());
        wait(51);

        assertEquals("150", text(level, R.id.coinbarText));
        assertEquals(150, TestSetup.balances(level).getInt("coin", -1));
    }

    /**
     * Coins start at 0 seconds and lives at 30 seconds. The return at 70 seconds pays the ended
     * coin countdown, and the wait to 91 seconds ends the life countdown. Writing the life must
     * keep the coins already paid: 150 coins and 6 lives.
     */
    @Test
    public void coinsPaidOnReturnAreKeptWhenTheLifeCountdownEnds() throws Exception {
        Leaderboard board = open();
        board.findViewById(R.id.coinbarButton).performClick();
        wait(30);
        board.findViewById(R.id.lifesbarButton).performClick();
        board.findViewById(R.id.leaderboardcloseButton).performClick();

        wait(40);
        Leaderboard back = open();
        wait(21);

        assertEquals("150", text(back, R.id.coinbarText));
        assertEquals(150, TestSetup.balances(back).getInt("coin", -1));
        assertEquals(6, TestSetup.balances(back).getInt("life", -1));
    }

    /**
     * For each scene level, the coin countdown ends while no screen is open. The level's opening
     * then pays the 50 coins and its pass adds 50 more, so coin + 100 is expected.
     */
    @Test
    public void coinsPaidOnALevelsOpeningAreKeptByItsPass() throws Exception {
        for (int n : PlayTest.SCENE_LEVELS) {
            TestSetup.freshDevice();
            // Within one test the timer file survives freshDevice, so the previous iteration's
            // countdown state is cleared here.
            open().getEncryptedSharedPreferencesTime().edit().clear().commit();
            Leaderboard board = open();
            board.findViewById(R.id.coinbarButton).performClick();
            board.findViewById(R.id.leaderboardcloseButton).performClick();
            // Read after the close, so this value includes any balances left by earlier
            // iterations.
            int coin = TestSetup.balances(board).getInt("coin", -1);
            wait(61);

            ActivityController<? extends Activity> level = LevelTest.playOpens(PlayTest.level(n));
            level.get().findViewById(R.id.passButton).performClick();
            LevelTest.playOut();

            assertEquals("Level" + n, coin + 100, TestSetup.balances(board).getInt("coin", -1));
            level.pause().stop().destroy();
        }
    }
}
