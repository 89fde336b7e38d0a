/*
 * Runs the same three checks on each of the 26 levels, opening each through the start screen's
 * play with only that level pending. The parameter list gives every level its failButton and adds
 * the extra fail buttons that levels 4, 6 and 17 have. Each test reads the encrypted balances file
 * to check coins, lives and the level count. playOpens, playOut and assertPassedOn are shared with
 * CountdownTest and PlayTest.
 */
package com.valvirex.realscapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Every level, opened by play as the only pending level: the pass and each fail button.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LevelTest {

    /**
     * Level 6 ends up with three fail buttons, levels 4 and 17 with two, and every other level
     * with one.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> levels() throws ClassNotFoundException {
        List<Object[]> levels = new ArrayList<>();
        for (int n = 1; n <= 26; n++) {
            List<Integer> fails = new ArrayList<>(Arrays.asList(R.id.failButton));
            if (n == 4 || n == 6 || n == 17) {
                fails.add(R.id.fail2Button);
            }
            if (n == 6) {
                fails.add(R.id.fail3Button);
            }
            // The first element is the name shown for each run, from "{0}", and is also used to
            // load the class.
            levels.add(new Object[] {"Level" + n + "Activity", fails});
        }
        return levels;
    }

    private final Class<? extends Activity> level;

    private final List<Integer> failButtons;

    @SuppressWarnings("unchecked")
    public LevelTest(String name, List<Integer> failButtons) throws ClassNotFoundException {
        // The class is loaded by name, so a level with no such class fails at construction.
        this.level = (Class<? extends Activity>) Class.forName("com.valvirex.realscapes." + name);
        this.failButtons = failButtons;
    }

    @Before
    public void setUp() throws Exception {
        TestSetup.freshDevice();
    }

    /** Taps play on the start screen, with this level the only one pending, and opens what it starts. */
    static ActivityController<? extends Activity> playOpens(Class<? extends Activity> level) {
        TestSetup.onlyPending(RuntimeEnvironment.getApplication(), level);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.playButton).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(level.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(level, next).setup();
    }

    /** Lets every sequence of the screen play out. */
    static void playOut() {
        // Sixty seconds of looper time covers the posted steps of any pass or fail sequence.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    }

    static void assertPassedOn(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PassedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void passWinsCoinsAndLeadsToPassedActivity() throws Exception {
        Activity screen = playOpens(level).get();

        screen.findViewById(R.id.passButton).performClick();
        playOut();

        assertPassedOn(screen);
        // The default 100 coins plus 50 for the pass.
        assertEquals(150, TestSetup.balances(screen).getInt("coin", -1));
        // This was the only pending level, so after the pass none is left.
        assertNull(LevelManager.getInstance(screen).getRandomLevel());
    }

    @Test
    public void eachFailCostsALifeAndCoinsAndEndsTheLevel() throws Exception {
        // A fail leaves the level pending, so play can reopen it for each button. Balances are
        // read per iteration. For example, 100 coins and 5 lives fall to 50 and 4, then to 0 and
        // 3.
        for (int failButton : failButtons) {
            Activity screen = playOpens(level).get();
            SharedPreferences balances = TestSetup.balances(screen);
            int coin = balances.getInt("coin", -1);
            int life = balances.getInt("life", -1);

            screen.findViewById(failButton).performClick();
            playOut();

            assertEquals(coin - 50, balances.getInt("coin", -1));
            assertEquals(life - 1, balances.getInt("life", -1));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.failimage).getVisibility());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void aReturnToTheScreenCountsNoNewLevel() throws Exception {
        ActivityController<? extends Activity> screen = playOpens(level);
        SharedPreferences balances = TestSetup.balances(screen.get());
        // The default levelnumber 1 is counted once on opening.
        assertEquals(2, balances.getInt("levelnumber", -1));

        // A full trip back through onStart must not count the level again.
        screen.pause().stop().restart().start().resume();

        assertEquals(2, balances.getInt("levelnumber", -1));
    }
}
