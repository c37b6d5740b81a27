package com.obnorel.hexdefense;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obnorel.hexdefense.model.FileInputLevel;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

/**
 * The screen a game ends on, opened by GameActivity.launchLevelComplete. It shows the score and
 * the wave reached and sends the score to the level's leaderboard.
 */
public class LevelCompleteActivity extends Activity {

	Button next;
	Button mainMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.levelcomplete);

		final Bundle extras = getIntent().getExtras();
		long score = extras.getLong("newest_score");
		final int level = extras.getInt("completed_level");
		// The next level is offered only for a beaten level that has one; otherwise the same level
		// is played again.
		final boolean offerNextLevel = extras.getBoolean("beat_level") && level + 1 < FileInputLevel.getLevelNames().size();

		((TextView)findViewById(R.id.LevelCompleteCurrentScoreLabel)).setText(getString(R.string.level_complete_your_score, score));
		((TextView)findViewById(R.id.LevelCompleteCurrentWaveLabel)).setText(String.format("Wave %d", extras.getInt("newest_wave_reached")));

		// The level index is the score's mode, so it lands on that level's leaderboard.
		Score s = new Score((double)score, null);
		s.setMode(level);
		ScoreloopManagerSingleton.get().onGamePlayEnded(s, true);

		next = (Button)findViewById(R.id.LevelCompleteNext);
		mainMenu = (Button)findViewById(R.id.LevelCompleteMainMenu);

		next.setText(offerNextLevel ? R.string.level_complete_next : R.string.level_complete_retry);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent gameActivity = new Intent(LevelCompleteActivity.this, GameActivity.class);
				gameActivity.putExtra("new_game", true);
				gameActivity.putExtra("level", offerNextLevel ? level + 1 : level);
				gameActivity.putExtra("difficulty", extras.getInt("difficulty"));
				gameActivity.putExtra("brightness_adjustment_enabled", extras.getBoolean("brightness_adjustment_enabled"));
				startActivity(gameActivity);
				finish();
			}
		});

		mainMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
