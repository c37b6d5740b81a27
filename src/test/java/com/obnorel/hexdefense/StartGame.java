package com.obnorel.hexdefense;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.obnorel.hexdefense.model.GameWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start: opens GameActivity as its host does and plays the GL thread with the GL
 * stand-in, a frame about every 20 ms, printing what the HUD shows once a second. It makes no moves.
 * Run it with: mvn test -Dtest=StartGame -Dseconds=30 -Dlevel=0 -Ddifficulty=0
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void play() throws InterruptedException {
		int seconds = Integer.getInteger("seconds", 30);
		int level = Integer.getInteger("level", 0);
		int difficulty = Integer.getInteger("difficulty", 0);
		System.out.println("Starting level " + level + " at difficulty " + difficulty + " for " + seconds + " s");

		GameTestSupport game = GameTestSupport.startNewGame(level, difficulty);
		GameWorld model = game.model;
		if (model == null) {
			System.out.println("No game: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			return;
		}
		long start = System.currentTimeMillis();
		long nextReport = start;
		while (System.currentTimeMillis() - start < seconds * 1000L) {
			ShadowLooper.idleMainLooper();
			game.renderer.onDrawFrame(game.gl);
			if (System.currentTimeMillis() >= nextReport) {
				System.out.println(String.format("%3d s  wave %d  score %d  wealth $%d  lives %d  countdown %d%%  creeps on board %d",
						(nextReport - start) / 1000, model.level.getCurrentWaveNumber() + 1, model.score, model.wealth,
						model.lives, Math.round(model.grid.spawnFraction * 100), model.creeps.size()));
				nextReport += 1000;
			}
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog on screen: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}
		Intent started = shadowOf(game.activity).getNextStartedActivity();
		if (started != null) {
			System.out.println("Started: " + started);
		}
	}
}
