/*
 * Tests how the start screen's play picks levels from LevelManager's stored progress, and how
 * scene levels behave on a tenth-level start. The pending set is written with
 * TestSetup.onlyPending before MainActivity is built. Scene-level tests loop over SCENE_LEVELS and
 * reset the device each iteration, since one test method covers every level. The last test
 * compares the Unity Ads listener count before and after, to check that a screen closed
 * mid-sequence starts nothing and leaves no listener behind.
 */
package com.valvirex.realscapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @Before
    public void setUp() throws Exception {
        TestSetup.freshDevice();
    }

    /**
     * Returns only the class name of what play started. Play does not mark a level passed, so
     * repeated taps draw from the same pending set.
     */
    private static String playOnce(MainActivity main) {
        main.findViewById(R.id.playButton).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void playOpensOnlyPendingLevels() {
        // Only levels 3 and 17 are pending, and 20 taps must each open one of them.
        TestSetup.onlyPending(RuntimeEnvironment.getApplication(), Level3Activity.class, Level17Activity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> pending = Arrays.asList(Level3Activity.class.getName(), Level17Activity.class.getName());

        for (int i = 0; i < 20; i++) {
            assertTrue(pending.contains(playOnce(main)));
        }
    }

    @Test
    public void playAfterEveryLevelResetsTheProgressAndOpensALevel() {
        // No argument marks all 26 levels passed, so getRandomLevel returns null and play must
        // reset before opening.
        TestSetup.onlyPending(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(playOnce(main).matches("com\\.valvirex\\.realscapes\\.Level\\d+Activity"));
        // The reset leaves the progress file empty.
        assertTrue(main.getSharedPreferences("app_name.LEVELS", 0).getAll().isEmpty());
    }

    /** The levels that play a scene of their own, with ads on every tenth level. */
    static final int[] SCENE_LEVELS = {2, 4, 6, 7, 8, 9, 12, 13, 15, 17, 18, 23, 24, 25, 26};

    /**
     * Loads a level class by its number, for example 7 gives Level7Activity.
     */
    @SuppressWarnings("unchecked")
    static Class<? extends Activity> level(int n) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName("com.valvirex.realscapes.Level" + n + "Activity");
    }

    /**
     * A stored levelnumber of 9 becomes 10 on opening, making it a tenth level. The pass must
     * still reach PassedActivity in this environment.
     */
    @Test
    public void passOnATenthLevelStartReachesPassedActivityWithNoAd() throws Exception {
        for (int n : SCENE_LEVELS) {
            TestSetup.freshDevice();
            TestSetup.balances(RuntimeEnvironment.getApplication()).edit().putInt("levelnumber", 9).commit();

            Activity screen = LevelTest.playOpens(level(n)).get();
            assertEquals(10, TestSetup.balances(screen).getInt("levelnumber", -1));
            screen.findViewById(R.id.passButton).performClick();
            LevelTest.playOut();

            LevelTest.assertPassedOn(screen);
        }
    }

    /** Back during a tenth level's pass or fail sequence: nothing runs on from the closed screen. */
    @Test
    public void leavingDuringASequenceStopsItAndReleasesTheAdListener() throws Exception {
        // Each scene level is tried once with the pass button and once with the fail button.
        for (int n : SCENE_LEVELS) {
            for (int button : new int[] {R.id.passButton, R.id.failButton}) {
                TestSetup.freshDevice();
                TestSetup.balances(RuntimeEnvironment.getApplication()).edit().putInt("levelnumber", 9).commit();
                // Baseline count taken before the level opens, so only the listeners this screen
                // adds are compared.
                int listeners = TestSetup.unityListeners();
                ActivityController<? extends Activity> screen = LevelTest.playOpens(level(n));

                screen.get().findViewById(button).performClick();
                // Back and destroy come straight after the tap, before any posted step runs.
                // playOut then runs the remaining time against the closed screen.
                screen.get().onBackPressed();
                screen.pause().stop().destroy();
                LevelTest.playOut();

                // Nothing may be started from the closed screen, and the listener count must be
                // back at the baseline.
                assertNull("Level" + n, shadowOf(screen.get()).getNextStartedActivity());
                assertEquals("Level" + n, listeners, TestSetup.unityListeners());
            }
        }
    }
}
