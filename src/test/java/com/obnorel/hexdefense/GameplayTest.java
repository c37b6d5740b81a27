/*
 * Each test starts a fresh game through GameTestSupport, moves game time with play in 40 ms world
 * updates and touches the board with tap or dragTower, then reads GameWorld fields directly.
 * Amounts such as the 50 starting wealth and the tower prices are the values these games start
 * with. Play history counters in UserRecordManager can carry over between tests, so those are
 * compared against a value read first.
 */
package com.obnorel.hexdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obnorel.hexdefense.model.AbstractCreep;
import com.obnorel.hexdefense.model.AbstractTower;
import com.obnorel.hexdefense.model.GameWorld;
import com.obnorel.hexdefense.model.Grid;
import com.obnorel.hexdefense.model.LaserTower;
import com.obnorel.hexdefense.model.MinigunTower;
import com.obnorel.hexdefense.model.Tile;
import com.obnorel.hexdefense.model.UserRecordManager;
import com.obnorel.hexdefense.model.actions.GameOverAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A running game, played through GameActivity, its board view and its renderer's world.
 */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest {

	@Test
	public void wavesCountDownSpawnWalkToTheEndAndCostLives() {
		GameTestSupport game = GameTestSupport.startNewGame(3, 0);
		GameWorld model = game.model;
		Grid grid = model.grid;

		// 8 s and 2 s more before the first wave, then the first creep about 2.1 s later.
		game.play(9960);
		// 9960 ms is one step short of the 10 s countdown, so no wave has started and the number
		// is still -1.
		assertEquals(-1, model.level.getCurrentWaveNumber());
		// 2200 ms more make 12160 in all, past the first creep's spawn at about 12.1 s.
		game.play(2200);
		assertEquals(0, model.level.getCurrentWaveNumber());
		assertEquals(1, model.creeps.size());
		AbstractCreep first = model.creeps.get(0);
		assertSame(grid.spawnPoint, first.tile);

		// Each step goes to a neighbour nearer the end until the creep reaches it and costs a life.
		int priority = first.tile.pathPriority;
		// Bounded at 30 s of game time and stopped as soon as a life is lost; each step checks
		// that the priority has not risen.
		for (int t = 0; t < 30000 && model.lives == 10; t += 40) {
			model.update(40);
			assertTrue(first.tile.pathPriority <= priority);
			priority = first.tile.pathPriority;
		}
		assertEquals(9, model.lives);
		assertFalse(model.creeps.contains(first));
	}

	@Test
	public void tappingTheSpawnTileSkipsTheCountdownForABonusOrStartsTheNextWave() {
		GameTestSupport game = GameTestSupport.startNewGame(3, 0);
		GameWorld model = game.model;

		game.play(1000);
		game.tap(model.grid.spawnPoint);
		// The bonus is the remaining countdown over 30: 10000 - 1000 = 9000 ms left gives 300.
		assertEquals((10000 - 1000) / 30, model.score);
		game.play(40);
		// The skip takes effect on the next update.
		assertEquals(0, model.level.getCurrentWaveNumber());

		// Once the wave has spawned, a tap starts the next one while its creeps still walk.
		game.play(13000);
		assertTrue(model.creeps.size() > 0);
		game.tap(model.grid.spawnPoint);
		assertEquals(1, model.level.getCurrentWaveNumber());
		// Starting the next wave early adds no score.
		assertEquals((10000 - 1000) / 30, model.score);
	}

	@Test
	public void draggingATowerOntoAValidTileBuildsIt() {
		GameTestSupport game = GameTestSupport.startNewGame(3, 0);
		GameWorld model = game.model;
		Tile tile = model.grid.tileGrid[4][5];

		game.dragTower(0, tile);
		assertTrue(tile.getTower() instanceof MinigunTower);
		// A minigun tower costs 15 of the 50 starting wealth.
		assertEquals(50 - 15, model.wealth);
		assertEquals(1, model.towers.size());
		assertNull(model.draggingTower);
		// The path map was remade: the tower's tile is no longer a step on it.
		assertEquals(model.grid.width * model.grid.height + 1, tile.pathPriority);

		// 35 left: a laser (25) can still be had, a shockwave tower (50) cannot.
		game.dragTower(3, model.grid.tileGrid[8][5]);
		assertEquals(1, model.towers.size());
		game.dragTower(1, model.grid.tileGrid[8][5]);
		assertTrue(model.grid.tileGrid[8][5].getTower() instanceof LaserTower);
		assertEquals(10, model.wealth);
	}

	@Test
	public void aDropThatCutsThePathShowsInvalidAndBuildsNothing() {
		GameTestSupport game = GameTestSupport.startNewGame(0, 0);
		GameWorld model = game.model;
		// Level 0's only way down passes this tile.
		Tile choke = model.grid.tileGrid[6][1];

		// x is the centre of bar button 0 as dragTower computes it: footer 104, offset (480 - 416)
		// / 2 = 32, so 32 + 52 = 84, the same as 240 - 156; y 780 is inside the bar.
		float[] bar = { 480 / 2f - 800 * 0.13f * 1.5f, 800 - 20 };
		game.view.touchBegan(GameTestSupport.event(android.view.MotionEvent.ACTION_DOWN, bar[0], bar[1]));
		assertTrue(model.draggingTower instanceof MinigunTower);
		float[] p = game.pointFor(choke, true);
		game.view.touchMoved(GameTestSupport.event(android.view.MotionEvent.ACTION_MOVE, p[0], p[1]));
		assertFalse(model.draggingSpotValid);
		// Draws one frame while the invalid spot is held, so the renderer's invalid-drag path
		// runs.
		game.renderer.onDrawFrame(game.gl);
		game.view.touchEnded(GameTestSupport.event(android.view.MotionEvent.ACTION_UP, p[0], p[1]));

		assertFalse(choke.hasTower());
		// Nothing was charged for the refused drop.
		assertEquals(50, model.wealth);
		assertTrue(model.towers.isEmpty());
	}

	@Test
	public void aTowerBesideThePathKillsCreepsForWealthAndScore() {
		GameTestSupport game = GameTestSupport.startNewGame(3, 0);
		GameWorld model = game.model;
		game.dragTower(0, model.grid.tileGrid[4][5]);

		game.play(25000);
		assertTrue(model.score > 0);
		// Each kill in wave 0 pays 3 and scores 15 times that at difficulty 0.
		assertEquals(0, model.score % 45);
		// Wealth grows by 3 for each 45 of score, so score / 15 is the kill pay: 4 kills give
		// score 180 and wealth 35 + 12 = 47.
		assertEquals(35 + model.score / 15, model.wealth);
	}

	@Test
	public void theTowerMenuSelectsSellsUpgradesAndDeselects() {
		GameTestSupport game = GameTestSupport.startNewGame(3, 0);
		GameWorld model = game.model;
		// 200 pays for the tower and its upgrade and leaves a known balance: 200 - 15 = 185.
		model.wealth = 200;
		game.dragTower(0, model.grid.tileGrid[4][5]);
		AbstractTower tower = model.towers.get(0);

		// A tap on an empty tile beside a tower selects that tower.
		game.tap(model.grid.tileGrid[4][6]);
		assertSame(tower, model.selectedTower);

		// y 780 lies in the bottom bar; along it, x 470 upgrades, x 200 clears the selection and x
		// 10 sells.
		float barY = 800 - 20;
		game.tap(470, barY);
		// The upgrade costs 20, charged when it starts.
		assertEquals(185 - 20, model.wealth);
		assertTrue(tower.isUpgrading());
		// 5040 ms lets the upgrade finish.
		game.play(5040);
		assertEquals(1, tower.upgradeLevel);
		assertEquals(11f, tower.attack, 0);
		// The tower's cost grows by the upgrade price, 15 + 20 = 35.
		assertEquals(15 + 20, tower.cost);

		game.tap(200, barY);
		assertNull(model.selectedTower);

		game.tap(model.grid.tileGrid[4][5]);
		assertSame(tower, model.selectedTower);
		game.tap(10, barY);
		// Selling refunds 18 onto 165, and the tower leaves both the list and its tile.
		assertEquals(165 + 18, model.wealth);
		assertTrue(model.towers.isEmpty());
		assertFalse(model.grid.tileGrid[4][5].hasTower());
		assertNull(model.selectedTower);
	}

	@Test
	public void aTapAtTheTopRightTogglesTheSpeed() {
		GameTestSupport game = GameTestSupport.startNewGame(3, 0);
		game.tap(470, 10);
		// Each tap toggles worldSpeed between 1 and 2.
		assertEquals(2, game.model.worldSpeed);
		game.tap(470, 10);
		assertEquals(1, game.model.worldSpeed);
	}

	@Test
	public void losingTheLastLifeEndsTheGameAndOpensLevelComplete() {
		GameTestSupport game = GameTestSupport.startNewGame(3, 1);
		GameWorld model = game.model;
		// The attempt is counted once, when the second wave starts; the end adds none.
		int attemptsBefore = UserRecordManager.numberOfTotalGamesPlayed();
		game.play(40);
		// The first tap skips the countdown; 13 s later the second tap starts wave 1.
		game.tap(model.grid.spawnPoint);
		game.play(13000);
		game.tap(model.grid.spawnPoint);
		assertEquals(attemptsBefore + 1, UserRecordManager.numberOfTotalGamesPlayed());
		// One life left, so the next creep to reach the end ends the game.
		model.lives = 1;

		game.play(25000);
		assertTrue(model.userHasLost());
		// 10 s more let the end sequence run until LevelCompleteActivity is started.
		game.play(10000);

		Intent next = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(LevelCompleteActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(model.score, next.getLongExtra("newest_score", -1));
		// Wave numbers start at 0, so the wave reached is one more than the current number.
		assertEquals(model.level.getCurrentWaveNumber() + 1, next.getIntExtra("newest_wave_reached", -1));
		assertFalse(next.getBooleanExtra("beat_level", true));
		assertEquals(3, next.getIntExtra("completed_level", -1));
		assertEquals(1, next.getIntExtra("difficulty", -1));
		assertEquals(attemptsBefore + 1, UserRecordManager.numberOfTotalGamesPlayed());
		assertTrue(new java.io.File(game.activity.getFilesDir(), "stats").exists());
	}

	@Test
	public void aGameOverPastWave20CompletesTheLevelAndAddsTheLives() {
		GameTestSupport game = GameTestSupport.startNewGame(4, 0);
		GameWorld model = game.model;
		// getNextWave is called directly 22 times, moving the level past wave 20 without playing.
		for (int i = 0; i < 22; i++) {
			model.level.getNextWave();
		}
		model.lives = 3;
		int easyBefore = UserRecordManager.numberOfLevelsCompletedEasy();
		model.addAction(new GameOverAction());
		// 10040 ms let the game-over sequence finish and open the result screen.
		game.play(10040);

		assertEquals(easyBefore + 1, UserRecordManager.numberOfLevelsCompletedEasy());
		// The score was 0 before, so all 6000 comes from ending a completed level with 3 lives
		// left at difficulty 0.
		assertEquals(6000, model.score);
		Intent next = shadowOf(game.activity).getNextStartedActivity();
		assertTrue(next.getBooleanExtra("beat_level", false));
		assertEquals(6000, next.getLongExtra("newest_score", -1));
		// The pause that the result screen brings does not save the ended level.
		game.controller.pause();
		assertFalse(game.activity.getFileStreamPath("save_game").exists());
	}
}
