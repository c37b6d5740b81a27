/*
 * Checks how level and constants files load. Each of the 20 shipped levels is read through a plain
 * Robolectric activity. Made-up files come from LevelText, whose activity returns the given text
 * for every raw resource. GameConstants keeps its tables and difficulty in static state, so the
 * tests that use them load the text and set a difficulty first.
 */
package com.obnorel.hexdefense.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obnorel.hexdefense.GameConstants;
import com.obnorel.hexdefense.graphics.GLPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The shipped levels and constants, and the rules of the files they are read from.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelDataTest {

	@Test
	public void everyShippedLevelLoadsFitsTheScreenAndLeadsFromSpawnToEnd() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(20, FileInputLevel.getLevelNames().size());
		for (int i = 0; i < 20; i++) {
			FileInputLevel level = new FileInputLevel(activity, i);
			assertTrue("level " + i, level.loadFromFile());
			assertTrue("level " + i, level.getNumberOfWaves() > 1);
			Grid grid = level.getGrid();
			assertTrue("level " + i, grid.width <= 12);
			// setDisplaySize is called before aspectRatio, cellScale and tile positions are read
			// below.
			grid.setDisplaySize(480, 800);
			// A spawn priority within width*height means a path leads to the end.
			assertTrue("level " + i, grid.spawnPoint.pathPriority <= grid.width * grid.height);

			// Between the tower bar (the bottom 13%) and the HUD row at the top.
			float top = grid.aspectRatio - 0.16f, bottom = -grid.aspectRatio + 0.26f * grid.aspectRatio;
			// The GL y range runs from -aspectRatio to aspectRatio, so the bottom 13% of the
			// screen is 0.26*aspectRatio high. Each tile's corner must sit above that bar, and its
			// top, the corner plus cellScale, must stay at least 0.16 below the top edge.
			for (Tile[] column : grid.tileGrid) {
				for (Tile tile : column) {
					GLPoint corner = grid.glPointForTile(tile, false);
					assertTrue("level " + i, corner.y >= bottom && corner.y + grid.cellScale <= top);
				}
			}
		}
	}

	@Test
	public void aRowOfTheWrongLengthFailsTheLoad() {
		// Both files have width 3 and height 2. The second row has 2 entries in one file and 4 in
		// the other. The third file gives only the width, and it fails too.
		String shortRow = "3\n2\n11 0 0\n0 12\n0\n";
		String longRow = "3\n2\n11 0 0\n0 12 0 0\n0\n";
		assertFalse(new FileInputLevel(LevelText.reading(shortRow), 0).loadFromFile());
		assertFalse(new FileInputLevel(LevelText.reading(longRow), 0).loadFromFile());
		assertFalse(new FileInputLevel(LevelText.reading("3\n"), 0).loadFromFile());
	}

	@Test
	public void waveLinesCycleWhileHealthAndRewardGrow() {
		GameConstants.load(LevelText.reading("----\nRedSquareCreepBaseHealth\t100\nYellowTriangleCreepBaseHealth\t50\n"
				+ "HealthFunctionConstD\t120\nHealthFunctionConstC\t10\nWealthRewardConstB\t1\n"));
		GameConstants.setDifficulty(0);
		// A # starts a comment, either on its own line or after a row. The last two lines are wave
		// lines: a red-square wave of two, then a wave led by a yellow triangle.
		FileInputLevel level = LevelText.load("# a comment line\n3\n2\n11 0 0 # the top row\n0 0 12\n0 0\n5\n");

		ArrayList<AbstractCreep> first = level.getNextWave();
		assertEquals(2, first.size());
		assertTrue(first.get(0) instanceof RedSquareCreep);
		assertFalse(level.isInInfiniteOvertime());
		assertTrue(level.getNextWave().get(0) instanceof YellowTriangleCreep);
		// Taking the last wave line puts the level into infinite overtime.
		assertTrue(level.isInInfiniteOvertime());

		ArrayList<AbstractCreep> third = level.getNextWave();
		// The third wave is numbered 2, counting from zero. It reuses the first line, with more
		// health and reward per creep.
		assertEquals(2, level.getCurrentWaveNumber());
		assertEquals(2, third.size());
		assertTrue(third.get(0).maxHealth > first.get(0).maxHealth);
		assertTrue(third.get(0).wealthReward > first.get(0).wealthReward);
	}

	@Test
	public void constantsHoldATablePerDifficultyAndABadNumberStopsReading() {
		// Each ---- line starts the table for the next difficulty, easy first. A key missing from
		// the table reads as 0.
		GameConstants.load(LevelText.reading("---- easy\nMinigunTowerAttack\t8.5\n\n---- hard\nMinigunTowerAttack\t7\n"));
		GameConstants.setDifficulty(0);
		assertEquals(8.5f, GameConstants.floatForKey("MinigunTowerAttack"), 0);
		assertEquals(0, GameConstants.intForKey("NoSuchKey"));
		GameConstants.setDifficulty(1);
		assertEquals(7, GameConstants.intForKey("MinigunTowerAttack"));

		// The non-number in the second table makes Beta read 0 at difficulty 1, which is still set
		// from the earlier call. The first table's Alpha still reads 1.
		GameConstants.load(LevelText.reading("---- easy\nAlpha\t1\n---- hard\nBeta\t2\nGamma\tnot a number\nDelta\t4\n"));
		assertEquals(0, GameConstants.intForKey("Beta"));
		GameConstants.setDifficulty(0);
		assertEquals(1, GameConstants.intForKey("Alpha"));
	}
}
