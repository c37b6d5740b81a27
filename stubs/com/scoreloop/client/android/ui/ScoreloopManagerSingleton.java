// Stand-in for the leaderboard service's client: an in-memory leaderboard and award list in place of
// the game's leaderboard server, which is not reachable here.
package com.scoreloop.client.android.ui;

import android.content.Context;

import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Award;
import com.scoreloop.client.android.core.model.Score;

import java.util.ArrayList;
import java.util.List;

public class ScoreloopManagerSingleton {

	private static ScoreloopManagerSingleton instance;

	private final List<Score> scores = new ArrayList<Score>();
	private final List<String> achievedAwards = new ArrayList<String>();

	public static void init(Context context, String gameSecret) {
		instance = new ScoreloopManagerSingleton();
	}

	public static void destroy() {
		instance = null;
	}

	public static ScoreloopManagerSingleton get() {
		return instance;
	}

	public void onGamePlayEnded(Score score, Boolean showToast) {
		scores.add(score);
	}

	/**
	 * Scores are kept as they end, so nothing is left to send and the continuation runs at once.
	 */
	public void submitLocalScores(Runnable continuation) {
		continuation.run();
	}

	/**
	 * The awards are known without loading; the game passes no continuation.
	 */
	public void loadAchievements(Runnable continuation) {
		if (continuation != null) {
			continuation.run();
		}
	}

	public Achievement getAchievement(String awardIdentifier) {
		return new Achievement(new Award(awardIdentifier));
	}

	public boolean isAwardAchieved(String awardIdentifier) {
		return achievedAwards.contains(awardIdentifier);
	}

	public void achieveAward(String awardIdentifier, boolean showToast, boolean submitNow) {
		if (!achievedAwards.contains(awardIdentifier)) {
			achievedAwards.add(awardIdentifier);
		}
	}

	/**
	 * The scores handed in so far, oldest first.
	 */
	public List<Score> getScores() {
		return scores;
	}
}
