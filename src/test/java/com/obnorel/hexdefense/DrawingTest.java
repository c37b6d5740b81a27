package com.obnorel.hexdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.model.actions.AchievementToastAction;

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

		// Frames draw the board with creeps, towers, a dragged tower, a selected tower and a toast.
		game.dragTower(0, game.model.grid.tileGrid[0][0]);
		game.play(14000);
		assertTrue(game.model.creeps.size() > 0);
		game.model.onTowerTap(game.model.towers.get(0));
		game.model.addAction(new AchievementToastAction("off_to_a_good_start"));
		for (int i = 0; i < 3; i++) {
			game.renderer.onDrawFrame(game.gl);
		}
		assertTrue(game.renderer.timestampAtEndOfLastFrame > 0);
	}
}
