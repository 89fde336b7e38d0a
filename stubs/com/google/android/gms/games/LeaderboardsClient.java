// Stand-in for the Play Games service: leaderboards, keeping the latest submitted score of each leaderboard (process-wide, in memory).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Scores are kept per leaderboard id for the whole process, shared by every client and account; a
 * new submission replaces the previous one even when it is lower. getLeaderboardIntent gives an
 * Intent with action {@link #ACTION_VIEW_LEADERBOARD}, the id under {@link #EXTRA_LEADERBOARD_ID}
 * and, once a score was submitted for that id, the score (a long) under {@link #EXTRA_SCORE}.
 */
public class LeaderboardsClient {

    /** Action of the Intent showing one leaderboard. */
    public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";

    /** String extra: the leaderboard id. */
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    /** Long extra: the latest score submitted to the leaderboard; absent if none was. */
    public static final String EXTRA_SCORE = "com.google.android.gms.games.SCORE";

    private static final Map<String, Long> SCORES = new HashMap<>();

    LeaderboardsClient() {
    }

    /** Completes at once with the Intent showing leaderboardId and its submitted score. */
    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        Intent intent = new Intent(ACTION_VIEW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        Long score;
        synchronized (SCORES) {
            score = SCORES.get(leaderboardId);
        }
        if (score != null) {
            intent.putExtra(EXTRA_SCORE, score.longValue());
        }
        return Tasks.forResult(intent);
    }

    /** Records score as the leaderboard's score, replacing any earlier one. */
    public void submitScore(String leaderboardId, long score) {
        synchronized (SCORES) {
            SCORES.put(leaderboardId, score);
        }
    }
}
