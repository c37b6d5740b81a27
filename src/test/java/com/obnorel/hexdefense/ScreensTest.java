/*
 * Builds LevelCompleteActivity and LeaderboardChooserActivity directly from intents made here, not
 * through a game. levelComplete fills every extra LevelCompleteActivity reads, so each case
 * differs only in values. The tests press the screens' buttons and check the started or result
 * intent and whether the screen finishes.
 */
package com.obnorel.hexdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.obnorel.hexdefense.model.FileInputLevel;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Puts each extra under the key LevelCompleteActivity reads it by.
	 */
	private static Intent levelComplete(long score, int waveReached, boolean beat, int level, int difficulty) {
		Intent intent = new Intent();
		intent.putExtra("newest_score", score);
		intent.putExtra("newest_wave_reached", waveReached);
		intent.putExtra("beat_level", beat);
		intent.putExtra("brightness_adjustment_enabled", false);
		intent.putExtra("completed_level", level);
		intent.putExtra("difficulty", difficulty);
		return intent;
	}

	@Test
	public void levelCompleteShowsTheResultSendsTheScoreAndStartsTheNextLevel() {
		LevelCompleteActivity screen = Robolectric.buildActivity(LevelCompleteActivity.class,
				levelComplete(23456L, 22, true, 4, 1)).setup().get();

		// The labels are checked only for containing the numbers, so the surrounding text may
		// change.
		assertTrue(((TextView) screen.findViewById(R.id.LevelCompleteCurrentScoreLabel)).getText().toString().contains("23456"));
		assertTrue(((TextView) screen.findViewById(R.id.LevelCompleteCurrentWaveLabel)).getText().toString().contains("22"));
		// The first score the leaderboard manager got; its mode carries the level index 4.
		Score sent = ScoreloopManagerSingleton.get().getScores().get(0);
		assertEquals(4, sent.getMode().intValue());
		assertEquals(23456.0, sent.getResult(), 0);

		Button next = (Button) screen.findViewById(R.id.LevelCompleteNext);
		assertEquals(screen.getString(R.string.level_complete_next), next.getText().toString());
		next.performClick();
		Intent game = shadowOf(screen).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(game.getBooleanExtra("new_game", false));
		// Level 4 was beaten and a level 5 exists, so Next offers level + 1.
		assertEquals(5, game.getIntExtra("level", -1));
		assertEquals(1, game.getIntExtra("difficulty", -1));
		// Next finishes this screen as it starts the game.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void levelCompleteOffersARetryWhenNotBeatenOrOnTheLastLevel() {
		// Index of the last level: level + 1 is not below the level count, so there is no next.
		int last = FileInputLevel.getLevelNames().size() - 1;
		// Two ways to get Retry: a level not beaten, and the last level beaten.
		for (Intent intent : new Intent[] { levelComplete(10L, 3, false, 2, 0), levelComplete(10L, 25, true, last, 0) }) {
			LevelCompleteActivity screen = Robolectric.buildActivity(LevelCompleteActivity.class, intent).setup().get();
			Button next = (Button) screen.findViewById(R.id.LevelCompleteNext);
			assertEquals(screen.getString(R.string.level_complete_retry), next.getText().toString());
			next.performClick();
			// Retry starts the same level again.
			assertEquals(intent.getIntExtra("completed_level", -1), shadowOf(screen).getNextStartedActivity().getIntExtra("level", -1));
		}

		LevelCompleteActivity screen = Robolectric.buildActivity(LevelCompleteActivity.class,
				levelComplete(10L, 3, false, 2, 0)).setup().get();
		screen.findViewById(R.id.LevelCompleteMainMenu).performClick();
		assertTrue(screen.isFinishing());
		// Main menu only finishes; nothing is started.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void chooserBrowsesTheLevelsAndReturnsTheSelectedOne() {
		LeaderboardChooserActivity chooser = Robolectric.buildActivity(LeaderboardChooserActivity.class).setup().get();
		Button left = (Button) chooser.findViewById(R.id.ChooserLeftArrow);
		Button right = (Button) chooser.findViewById(R.id.ChooserRightArrow);
		TextView name = (TextView) chooser.findViewById(R.id.ChooserLevelName);

		// The chooser opens on the first level, with the left arrow off and an empty preview to
		// its left.
		assertEquals("1. Intestines", name.getText().toString());
		assertFalse(left.isEnabled());
		assertEquals(R.drawable.level_none, shadowOf(((android.widget.ImageView) chooser.findViewById(R.id.ChooserPrevScreen)).getDrawable()).getCreatedFromResId());

		right.performClick();
		assertEquals("2. Winding Road", name.getText().toString());
		assertTrue(left.isEnabled());
		// One step right: the previews show the levels on either side.
		assertEquals(R.drawable.level_1, shadowOf(((android.widget.ImageView) chooser.findViewById(R.id.ChooserPrevScreen)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.level_3, shadowOf(((android.widget.ImageView) chooser.findViewById(R.id.ChooserNextScreen)).getDrawable()).getCreatedFromResId());

		// More presses than levels; the display stops at the last one and turns the right arrow
		// off.
		for (int i = 0; i < 30; i++) {
			right.performClick();
		}
		assertEquals("20. Fortress", name.getText().toString());
		assertFalse(right.isEnabled());
		left.performClick();

		chooser.findViewById(R.id.viewleaderboard).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		// One step back from "20. Fortress" is the 19th level, returned as the 0-based index 18.
		assertEquals(18, shadowOf(chooser).getResultIntent().getIntExtra("selected_level", -1));
		assertTrue(chooser.isFinishing());

		LeaderboardChooserActivity closed = Robolectric.buildActivity(LeaderboardChooserActivity.class).setup().get();
		// The close button only finishes the chooser.
		closed.findViewById(R.id.sl_status_close_button).performClick();
		assertTrue(closed.isFinishing());
	}
}
