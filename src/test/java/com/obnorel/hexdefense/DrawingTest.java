package com.obnorel.hexdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.model.AbstractCreep;
import com.obnorel.hexdefense.model.CreepFactory;
import com.obnorel.hexdefense.model.GameWorld;
import com.obnorel.hexdefense.model.actions.AchievementToastAction;
import com.obnorel.hexdefense.model.actions.GameOverAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

	private static final String[] TEXTURES = { "gridTexture", "bloomTexture", "bloomRingTexture",
			"bloomIrregularTexture", "darkCellTexture", "specialTile1", "specialTile2", "specialTile3",
			"specialTile4", "specialTile5", "specialTile6", "specialTile7", "specialTile8", "specialTile9",
			"specialTile10", "specialTile11", "specialTile12", "whiteCellTexture", "towerGreen", "towerRed",
			"towerWhite", "towerBlue", "button0", "button1", "button2", "button3", "text", "creepRed",
			"creepYellow", "creepPurple", "creepPurpleSplit", "creepRocketBoss", "creepLaserBoss",
			"creepShockwaveBoss", "rocket", "rocketBloom", "towerSell", "towerUpgrade", "playFF",
			"achievement_flash_highlight", "achievement_unlocked_background",
			"achievement_unlocked_foreground", "achievement_star" };

	@Test
	public void everyTextureLoadsUnderItsOwnNameAndFramesDraw() {
		GameTestSupport game = GameTestSupport.startNewGame(5, 0);

		Set<Integer> ids = new HashSet<Integer>();
		for (String name : TEXTURES) {
			int id = GLManager.getInstance().textureIDForName(name);
			assertNotEquals(name, 0, id);
			assertTrue(name, ids.add(id));
		}
		assertEquals(ids.size(), TEXTURES.length);

		// A new surface loads every texture again under the same names.
		int before = GLManager.getInstance().textureIDForName("gridTexture");
		game.renderer.onSurfaceCreated(game.gl, null);
		assertNotEquals(before, GLManager.getInstance().textureIDForName("gridTexture"));

		// Frames draw the board with every creep and tower type, their attacks, a selected tower,
		// an upgrade, a toast and the end sequence.
		GameWorld model = game.model;
		model.wealth = 1000;
		int[][] spots = { { 3, 6 }, { 6, 6 }, { 2, 4 }, { 7, 4 } };
		for (int button = 0; button < 4; button++) {
			game.dragTower(button, model.grid.tileGrid[spots[button][0]][spots[button][1]]);
		}
		assertEquals(4, model.towers.size());
		for (int type = 0; type <= 6; type++) {
			AbstractCreep creep = CreepFactory.createCreep(type, 0);
			creep.setTile(model.grid.tileGrid[4 + type % 2][7 - type / 2]);
			model.addCreep(creep);
		}
		game.play(40);
		model.onTowerTap(model.towers.get(1));
		model.onTowerUpgrade();
		model.addAction(new AchievementToastAction("off_to_a_good_start"));
		model.addAction(new GameOverAction());
		for (int i = 0; i < 250; i++) {
			game.play(40);
			game.renderer.onDrawFrame(game.gl);
		}
		assertTrue(game.renderer.timestampAtEndOfLastFrame > 0);
	}
}
