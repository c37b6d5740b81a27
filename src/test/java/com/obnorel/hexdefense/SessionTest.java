/*
 * Tests here share process-wide state: SoundManager's static pool and switches,
 * UserRecordManager's play history, GameWorld.currentWorld and the leaderboard manager. Where a
 * test needs a fresh process it clears a static through ReflectionHelpers, and where it turns a
 * switch off it turns it back on, so later tests start as the app would. Saved games go to the
 * files dir as "save_game" and the play history as "stats"; settings go to the "myPrefs" shared
 * preferences.
 */
package com.obnorel.hexdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.view.MenuItem;

import com.obnorel.hexdefense.model.AbstractTower;
import com.obnorel.hexdefense.model.GameWorld;
import com.obnorel.hexdefense.model.UserRecordManager;
import com.obnorel.hexdefense.model.actions.AchievementToastAction;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * What lies around a game: start, menu, save and continue, achievements, play history and sound.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	/**
	 * SoundManager keeps its SoundPool in a private static; shadowOf on it tells which raw
	 * resources were played.
	 */
	private static SoundPool pool() {
		return ReflectionHelpers.getStaticField(SoundManager.class, "pool");
	}

	@Test
	public void appStartSetsUpTheLeaderboardAndLoadsEverySound() {
		assertNotNull(RuntimeEnvironment.getApplication());
		assertNotNull(ScoreloopManagerSingleton.get());
		HashMap<Integer, Integer> loaded = ReflectionHelpers.getStaticField(SoundManager.class, "loadedSounds");
		// Sounds are keyed by raw resource id; 18 are loaded, the spawn sound among them.
		assertEquals(18, loaded.size());
		assertTrue(loaded.containsKey(R.raw.sf_spawn_start));
	}

	@Test
	public void gameEventsPlayTheirSoundsAndTheSettingsSwitchThemOff() {
		GameTestSupport game = GameTestSupport.startNewGame(3, 0);
		// The first wave's spawn sound (played with a balance) and a tower being placed.
		game.play(10040);
		assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.sf_spawn_start));
		game.dragTower(0, game.model.grid.tileGrid[4][5]);
		assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.sf_tower_place));

		SoundManager.setSoundEffectsEnabled(false);
		// Clears the record so only sounds played from here on count.
		shadowOf(pool()).clearPlayed();
		game.dragTower(0, game.model.grid.tileGrid[8][5]);
		assertFalse(shadowOf(pool()).wasResourcePlayed(R.raw.sf_tower_place));
		SoundManager.setMusicEnabled(false);
		// Each switch is stored in "myPrefs" under "Sound" and "Music".
		SharedPreferences prefs = game.activity.getSharedPreferences("myPrefs", 0);
		assertFalse(prefs.getBoolean("Sound", true));
		assertFalse(prefs.getBoolean("Music", true));
		// Switched back on because SoundManager keeps these in statics that later tests would see.
		SoundManager.setSoundEffectsEnabled(true);
		SoundManager.setMusicEnabled(true);

		// A sound that is not in the pool plays nothing, with a balance too.
		SoundManager.playSound(R.raw.bg_music, 1f, 0.5f);
		// Cleaning up with no music player yet (a fresh process) still releases the pool.
		ReflectionHelpers.setStaticField(SoundManager.class, "backgroundMusicPlayer", null);
		SoundManager.cleanup();
		// The pool reference is nulled once released.
		assertNull(pool());
	}

	@Test
	public void theMenuPausesChangesSettingsRestartsAndLeaves() {
		GameTestSupport game = GameTestSupport.startNewGame(2, 1);
		GameActivity activity = game.activity;
		RoboMenu menu = new RoboMenu(activity);
		// The options menu is built by hand on a RoboMenu: item 0 pauses, 1 holds the settings, 2
		// restarts and 3 leaves.
		activity.onCreateOptionsMenu(menu);

		MenuItem pause = menu.getItem(0);
		activity.onOptionsItemSelected(pause);
		assertTrue(activity.isPaused());
		// While paused the item reads Resume.
		assertEquals(activity.getString(R.string.resume_button), pause.getTitle().toString());
		activity.onOptionsItemSelected(pause);
		assertFalse(activity.isPaused());

		MenuItem settings = menu.getItem(1);
		// The settings submenu toggles music, sound effects and graphics quality, in that order,
		// each saved to "myPrefs".
		activity.onOptionsItemSelected(settings.getSubMenu().getItem(0));
		assertFalse(SoundManager.getMusicEnabled());
		activity.onOptionsItemSelected(settings.getSubMenu().getItem(1));
		assertFalse(SoundManager.getSoundEffectsEnabled());
		activity.onOptionsItemSelected(settings.getSubMenu().getItem(2));
		assertEquals(GameWorld.GraphicsLevel.LOW, game.model.graphicsQuality);
		SharedPreferences prefs = activity.getSharedPreferences("myPrefs", 0);
		assertFalse(prefs.getBoolean("Music", true));
		assertFalse(prefs.getBoolean("Sound", true));
		assertFalse(prefs.getBoolean("IntenseGraphics", true));
		SoundManager.setSoundEffectsEnabled(true);
		SoundManager.setMusicEnabled(true);

		// Restart starts a new game with the same level and difficulty and finishes this one.
		activity.onOptionsItemSelected(menu.getItem(2));
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(restart.getBooleanExtra("new_game", false));
		assertEquals(2, restart.getIntExtra("level", -1));
		assertEquals(1, restart.getIntExtra("difficulty", -1));
		assertTrue(activity.isFinishing());

		GameTestSupport other = GameTestSupport.startNewGame(2, 0);
		RoboMenu otherMenu = new RoboMenu(other.activity);
		other.activity.onCreateOptionsMenu(otherMenu);
		// Leaving finishes with game_complete set to false.
		other.activity.onOptionsItemSelected(otherMenu.getItem(3));
		assertTrue(other.activity.isFinishing());
		assertTrue(shadowOf(other.activity).getResultIntent().hasExtra("game_complete"));
		assertFalse(shadowOf(other.activity).getResultIntent().getBooleanExtra("game_complete", true));
	}

	@Test
	public void leavingSavesTheGameAndContinuingRestoresIt() {
		GameTestSupport game = GameTestSupport.startNewGame(3, 1);
		// 500 covers the rocket tower from button 2.
		game.model.wealth = 500;
		game.dragTower(2, game.model.grid.tileGrid[4][5]);
		// 13 s start the first wave, so creeps are on the board when the game is saved.
		game.play(13000);
		int wave = game.model.level.getCurrentWaveNumber();
		long wealth = game.model.wealth;
		int creeps = game.model.creeps.size();
		assertTrue(creeps > 0);
		// Pausing a running game saves it and finishes the activity.
		game.controller.pause();
		assertTrue(game.activity.isFinishing());

		Intent resume = new Intent();
		// new_game false makes GameActivity continue the saved game instead of building one.
		resume.putExtra("new_game", false);
		resume.putExtra("brightness_adjustment_enabled", false);
		GameTestSupport restored = new GameTestSupport(resume);
		GameWorld model = restored.model;
		assertNotNull(model);
		assertEquals(wave, model.level.getCurrentWaveNumber());
		assertEquals(wealth, model.wealth);
		assertEquals(creeps, model.creeps.size());
		assertEquals(1, model.difficulty);
		// The restored tower is on its tile and in the world's tower list as the same object.
		AbstractTower tower = model.grid.tileGrid[4][5].getTower();
		assertNotNull(tower);
		assertTrue(model.towers.contains(tower));

		// The restored game plays on: its creeps walk and its rocket tower fires.
		restored.play(15000);
		restored.renderer.onDrawFrame(restored.gl);
		// Either outcome shows the world moved on after loading.
		assertTrue(model.lives < 10 || model.score > 0);
	}

	@Test
	public void aLostGameDeletesItsSave() {
		GameTestSupport game = GameTestSupport.startNewGame(3, 0);
		// Pausing a game with lives left writes save_game.
		game.controller.pause();
		assertTrue(game.activity.getFileStreamPath("save_game").exists());

		GameTestSupport lost = GameTestSupport.startNewGame(3, 0);
		lost.model.lives = 0;
		// With no lives left the pause leaves no save behind.
		lost.controller.pause();
		assertFalse(lost.activity.getFileStreamPath("save_game").exists());
	}

	/**
	 * A failed load leaves model null; the dialog's message begins with the given string, possibly
	 * with more after it, and its positive button finishes with game_complete true.
	 */
	private static void assertErrorDialogFinishesTheGame(GameTestSupport game, int message) {
		assertNull(game.model);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(game.activity.getString(message)));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(game.activity.isFinishing());
		assertTrue(shadowOf(game.activity).getResultIntent().getBooleanExtra("game_complete", false));
	}

	@Test
	public void aMissingOrBrokenSaveOrAnUnreadableLevelShowsTheErrorDialog() throws Exception {
		// A fresh process: no world from an earlier test.
		GameWorld.currentWorld = null;
		// No current world and no save_game file: continuing has nothing to load.
		Intent resume = new Intent();
		resume.putExtra("new_game", false);
		assertErrorDialogFinishesTheGame(new GameTestSupport(resume), R.string.error_save_file);

		// Bytes that are not a saved game make the load fail the same way.
		FileOutputStream broken = RuntimeEnvironment.getApplication().openFileOutput("save_game", Context.MODE_PRIVATE);
		broken.write("not a saved game".getBytes());
		broken.close();
		assertErrorDialogFinishesTheGame(new GameTestSupport(resume), R.string.error_save_file);

		// Level 99 has no level file, which brings the level error instead.
		assertErrorDialogFinishesTheGame(GameTestSupport.startNewGame(99, 0), R.string.error_level_file);
	}

	@Test
	public void anAchievementIsAwardedOnceAGameWithItsToast() {
		GameTestSupport game = GameTestSupport.startNewGame(3, 0);
		GameWorld model = game.model;
		model.wealth = 1000;
		game.dragTower(0, model.grid.tileGrid[4][5]);
		AbstractTower tower = model.towers.get(0);
		model.onTowerTap(tower);
		// Three upgrades, each given 5040 ms to finish, bring the tower to upgrade level 3.
		for (int level = 1; level <= 3; level++) {
			model.onTowerUpgrade();
			game.play(5040);
		}
		assertEquals(3, tower.upgradeLevel);
		// The award reaches the leaderboard manager and the game's own list, and one toast is
		// queued; the score HUD hides while it shows.
		assertTrue(ScoreloopManagerSingleton.get().isAwardAchieved("armed_and_dangerous"));
		assertTrue(model.achievementsThisGame.contains("armed_and_dangerous"));
		assertEquals(1, countToasts(model));
		assertTrue(model.scoreHUDHidden);

		// Reached again in the same game, it is not handled again.
		UserRecordManager.onAchievementReached("armed_and_dangerous", true);
		assertEquals(1, countToasts(model));

		// 7 s later the toast is over, the HUD is back and the woosh sound has played.
		game.play(7000);
		assertFalse(model.scoreHUDHidden);
		assertTrue(shadowOf(pool()).wasResourcePlayed(R.raw.sf_woosh));
	}

	/**
	 * Counts AchievementToastAction entries among the world's drawable actions.
	 */
	private static int countToasts(GameWorld model) {
		int toasts = 0;
		for (Object action : model.drawableActions) {
			if (action instanceof AchievementToastAction) {
				toasts++;
			}
		}
		return toasts;
	}

	@Test
	public void aFirstRunMigratesTheOldPreferencesIntoThePlayHistory() {
		// The play history lives on in a static from earlier tests, as it would in one process.
		ReflectionHelpers.setStaticField(UserRecordManager.class, "levels", null);
		SharedPreferences.Editor old = RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", 0).edit();
		// Old per-level keys: a best score for level index 2, an easy win on level 3, and a win on
		// level 4 under the key without Easy, which counts as hard.
		old.putLong("scoreForLevelIndex2", 5000L);
		old.putBoolean("beatForLevelIndexEasy3", true);
		old.putBoolean("beatForLevelIndex4", true);
		old.commit();

		GameTestSupport game = GameTestSupport.startNewGame(0, 0);
		// The old best score is sent as a leaderboard score with the level index as its mode.
		Score migrated = ScoreloopManagerSingleton.get().getScores().get(0);
		assertEquals(2, migrated.getMode().intValue());
		assertEquals(5000.0, migrated.getResult(), 0);
		// The toast puts the migrated count, 1, in place of the string's %d.
		assertEquals(game.activity.getString(R.string.high_score_migration).replace("%d", "1"), ShadowToast.getTextOfLatestToast());
		assertEquals(1, UserRecordManager.numberOfLevelsCompletedEasy());
		assertEquals(1, UserRecordManager.numberOfLevelsCompletedHard());

		// An attempt is counted, and the history saved, when the second wave starts.
		game.play(40);
		// The first tap skips the countdown; 9 s on, the second starts wave 1.
		game.tap(game.model.grid.spawnPoint);
		game.play(9000);
		game.tap(game.model.grid.spawnPoint);
		assertEquals(1, game.model.level.getCurrentWaveNumber());
		assertEquals(1, UserRecordManager.numberOfTotalGamesPlayed());
		assertTrue(game.activity.getFileStreamPath("stats").exists());

		// The next run reads the stats file and migrates nothing again.
		game.controller.pause();
		// Clearing the static again makes the next start read the history from the stats file.
		ReflectionHelpers.setStaticField(UserRecordManager.class, "levels", null);
		GameTestSupport.startNewGame(0, 0);
		// Still one score: nothing was migrated a second time.
		assertEquals(1, ScoreloopManagerSingleton.get().getScores().size());
		assertEquals(1, UserRecordManager.numberOfTotalGamesPlayed());
		assertEquals(1, UserRecordManager.numberOfLevelsCompletedEasy());
	}
}
