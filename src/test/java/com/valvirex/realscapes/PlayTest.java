package com.valvirex.realscapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @Before
    public void setUp() throws Exception {
        TestSetup.freshDevice();
    }

    private static String playOnce(MainActivity main) {
        main.findViewById(R.id.playButton).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void playOpensOnlyPendingLevels() {
        TestSetup.onlyPending(RuntimeEnvironment.getApplication(), Level3Activity.class, Level17Activity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> pending = Arrays.asList(Level3Activity.class.getName(), Level17Activity.class.getName());

        for (int i = 0; i < 20; i++) {
            assertTrue(pending.contains(playOnce(main)));
        }
    }

    @Test
    public void playAfterEveryLevelResetsTheProgressAndOpensALevel() {
        TestSetup.onlyPending(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(playOnce(main).matches("com\\.valvirex\\.realscapes\\.Level\\d+Activity"));
        assertTrue(main.getSharedPreferences("app_name.LEVELS", 0).getAll().isEmpty());
    }

    @Test
    public void passOnATenthLevelStartReachesPassedActivityWithNoAd() throws Exception {
        for (int n : new int[] {2, 4, 6, 7, 8, 9, 12, 13, 15, 17, 18, 23, 24, 25, 26}) {
            TestSetup.freshDevice();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> level =
                    (Class<? extends Activity>) Class.forName("com.valvirex.realscapes.Level" + n + "Activity");
            TestSetup.balances(RuntimeEnvironment.getApplication()).edit().putInt("levelnumber", 9).commit();

            Activity screen = LevelTest.playOpens(level);
            assertEquals(10, TestSetup.balances(screen).getInt("levelnumber", -1));
            screen.findViewById(R.id.passButton).performClick();
            LevelTest.playOut();

            LevelTest.assertPassedOn(screen);
        }
    }
}
