/*
 * Drives the Leaderboard as it is reached from the start screen: the balances it shows and saves
 * on close, the sign-in flow and the two leaderboard buttons. openFromStart keeps the
 * ActivityController in a field so that signIn can move the same screen through the lifecycle a
 * real sign-in screen would cause. Sign-in results are fed back through receiveResult. Requests
 * are recognised by their action and request code: 9001 for sign-in and 9004 for the shown
 * leaderboard.
 */
package com.valvirex.realscapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    /**
     * Set by openFromStart and used by signIn, so signIn must come after it.
     */
    private ActivityController<Leaderboard> controller;

    @Before
    public void setUp() throws Exception {
        TestSetup.freshDevice();
    }

    /** Opens the Leaderboard as the start screen's button does. */
    private Leaderboard openFromStart() {
        // The Intent the start screen's button starts is captured and used to build the
        // Leaderboard, so the test covers that wiring too.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.leaderboardButton).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Leaderboard.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(Leaderboard.class, next).setup();
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps sign-in and answers the sign-in screen with data, then returns to the Leaderboard. */
    private void signIn(Leaderboard board, Intent data) {
        board.findViewById(R.id.signinbutton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, request.intent.getAction());
        // The sign-in screen covers the Leaderboard, so it is paused and stopped first. The result
        // then arrives before restart and resume, in the order a device uses. Null data stands for
        // a backed-out sign-in and is sent as RESULT_CANCELED.
        controller.pause().stop();
        shadowOf(board).receiveResult(request.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        controller.restart().resume();
    }

    @Test
    public void startOpensLeaderboardShowingStoredBalances() throws Exception {
        // Only created, so its lifecycle does not overwrite the values. It writes 120 coins and 3
        // lives into the shared encrypted file, which the next Leaderboard must show.
        Leaderboard earlier = Robolectric.buildActivity(Leaderboard.class).create().get();
        earlier.getEncryptedSharedPreferences().edit().putInt("coin", 120).putInt("life", 3).commit();

        Leaderboard board = openFromStart();

        assertEquals("120", text(board, R.id.coinbarText));
        assertEquals("3", text(board, R.id.lifesbarText));
    }

    /**
     * A fresh device shows the defaults of 100 coins and 5 lives, and close must write exactly
     * those back.
     */
    @Test
    public void closeSavesShownBalancesAndFinishes() throws Exception {
        Leaderboard board = openFromStart();
        assertEquals("100", text(board, R.id.coinbarText));
        assertEquals("5", text(board, R.id.lifesbarText));

        board.findViewById(R.id.leaderboardcloseButton).performClick();

        assertTrue(board.isFinishing());
        SharedPreferences saved = board.getEncryptedSharedPreferences();
        assertEquals(100, saved.getInt("coin", -1));
        assertEquals(5, saved.getInt("life", -1));
    }

    /**
     * A cancelled sign-in shows the fallback message, and the screen stays signed out: the sign-in
     * button is visible and posting is hidden.
     */
    @Test
    public void signInBackedOutShowsTheFallbackMessage() {
        Leaderboard board = openFromStart();

        signIn(board, null);

        assertEquals(board.getString(R.string.signin_other_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, board.findViewById(R.id.signinbutton).getVisibility());
        assertEquals(View.INVISIBLE, board.findViewById(R.id.postscore).getVisibility());
    }

    /**
     * A result carrying an account name swaps the sign-in button for both leaderboard buttons.
     */
    @Test
    public void signInWithAnAccountShowsTheLeaderboardButtons() {
        Leaderboard board = openFromStart();

        signIn(board, new Intent().putExtra(GoogleSignInClient.EXTRA_ACCOUNT_NAME, "player@example.com"));

        assertEquals(View.VISIBLE, board.findViewById(R.id.openleaderboard).getVisibility());
        assertEquals(View.VISIBLE, board.findViewById(R.id.postscore).getVisibility());
        assertEquals(View.INVISIBLE, board.findViewById(R.id.signinbutton).getVisibility());
    }

    /**
     * Posts the shown 100 coins, then opens the leaderboard. Idling lets the pending callbacks run
     * before the started Intent is read, and the Intent must carry the configured leaderboard id
     * and a score of 100.
     */
    @Test
    public void postedCoinsShowOnTheOpenedLeaderboard() {
        Leaderboard board = openFromStart();
        signIn(board, new Intent().putExtra(GoogleSignInClient.EXTRA_ACCOUNT_NAME, "player@example.com"));

        board.findViewById(R.id.postscore).performClick();
        board.findViewById(R.id.openleaderboard).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult shown = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(9004, shown.requestCode);
        assertEquals(board.getString(R.string.leaderboard_leaderboard),
                shown.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        assertEquals(100L, shown.intent.getLongExtra(LeaderboardsClient.EXTRA_SCORE, -1));
    }

    /**
     * Signed out, both buttons start sign-in instead. The open button's request uses code 9001.
     */
    @Test
    public void signedOutPostAndOpenStartSignInInstead() {
        Leaderboard board = openFromStart();

        board.findViewById(R.id.postscore).performClick();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, shadowOf(board).getNextStartedActivityForResult().intent.getAction());

        board.findViewById(R.id.openleaderboard).performClick();
        ShadowActivity.IntentForResult request = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(9001, request.requestCode);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, request.intent.getAction());
    }
}
