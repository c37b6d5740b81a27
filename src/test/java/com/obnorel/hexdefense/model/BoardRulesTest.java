/*
 * Checks the board's rules through the model's public methods. Path mapping and tower placement
 * run on small levels built from text by LevelText. Floor effects, boss immunity, kill scoring,
 * laser beams, splitting cells and upgrades run in level 3 at difficulty 0, started by
 * GameTestSupport. Tests reach into fields such as tileGrid, health and wealth to set up and check
 * state directly. As the assertions show, tiles are read as tileGrid[column][row], where row 0 is
 * the last grid line of the level text.
 */
package com.obnorel.hexdefense.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obnorel.hexdefense.GameTestSupport;
import com.obnorel.hexdefense.graphics.GLPoint;
import com.obnorel.hexdefense.model.actions.AbstractAction;
import com.obnorel.hexdefense.model.actions.LaserAttackAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The rules the board, creeps and towers follow: paths, tile effects, damage, score and upgrades.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {

	/**
	 * The level is width 5 and height 4, and its gap line leaves one open tile at column 2.
	 * Counting rows from the bottom that tile is tileGrid[2][2], so a tower there is refused,
	 * while the open tile [0][1] takes one.
	 */
	@Test
	public void aDropThatWouldCutSpawnFromEndIsRefused() {
		Grid grid = LevelText.load("5\n4\n0 0 11 0 0\n-1 -1 0 -1 -1\n0 0 0 0 0\n0 0 12 0 0\n0\n").getGrid();
		assertFalse(grid.isTowerPlacementValid(grid.tileGrid[2][2]));
		assertTrue(grid.isTowerPlacementValid(grid.tileGrid[0][1]));
		assertFalse(grid.isTowerPlacementValid(grid.spawnPoint));
		assertFalse(grid.isTowerPlacementValid(grid.endPoint));
		// Column 0 of the gap line is a -1 tile and takes no tower.
		assertFalse(grid.isTowerPlacementValid(grid.tileGrid[0][2]));
	}

	@Test
	public void thePathMapRoutesAroundTowersAndDirectionalTilesPointTheWay() {
		GameTestSupport.startNewGame(3, 0);
		FileInputLevel level = LevelText.load("3\n4\n0 11 0\n0 8 0\n0 0 5\n0 12 0\n0\n");
		Grid grid = level.getGrid();
		Tile south = grid.tileGrid[1][2];
		Tile below = grid.tileGrid[1][1];
		// Tile type 8 leads onto the tile below it, so its path priority is one more than that
		// tile's.
		assertEquals(below.pathPriority + 1, south.pathPriority);
		int before = grid.spawnPoint.pathPriority;

		below.setTower(new MinigunTower());
		grid.updatePathMapping();
		// A tower tile gets width*height+1, here 3*4+1 = 13. That is above the width*height limit
		// that the spawn point stays within while a way to the end exists.
		assertEquals(grid.width * grid.height + 1, below.pathPriority);
		// The south tile may only lead onto the tower's tile, so the way now goes round it.
		assertEquals(grid.width * grid.height + 1, south.pathPriority);
		// The detour makes the spawn point's route longer, but it stays within width*height, so
		// the end is still reachable.
		assertTrue(grid.spawnPoint.pathPriority > before);
		assertTrue(grid.spawnPoint.pathPriority <= grid.width * grid.height);

		// A creep on a directional tile follows it, even away from the end.
		Tile north = grid.tileGrid[2][1];
		// Type 5 at [2][1] points to [2][2], the tile above it. Twenty-five steps of 40 ms, one
		// second in all, carry the creep there even though the end lies below.
		RedSquareCreep creep = new RedSquareCreep(0);
		creep.setTile(north);
		for (int t = 0; t < 1000; t += 40) {
			creep.update(40);
		}
		assertSame(grid.tileGrid[2][2], creep.getTile());
	}

	/**
	 * Sets the tile's floor type, puts a fresh red square on it and adds that creep to the model,
	 * so the model's death handling and creep list apply to it.
	 */
	private static RedSquareCreep creepLeaving(GameWorld model, Tile tile, int type) {
		tile.tileType = type;
		RedSquareCreep creep = new RedSquareCreep(0);
		creep.setTile(tile);
		model.addCreep(creep);
		return creep;
	}

	@Test
	public void floorsHealDamageSpeedUpAndSlowDown() {
		GameTestSupport game = GameTestSupport.startNewGame(3, 0);
		GameWorld model = game.model;
		Tile[][] tiles = model.grid.tileGrid;

		RedSquareCreep damaged = creepLeaving(model, tiles[1][6], Tile.DAMAGING_TILE);
		damaged.update(40);
		// One 40 ms step on a damaging floor costs ceil(maxHealth / 140).
		assertEquals(damaged.maxHealth - Math.ceil(damaged.maxHealth / 140), damaged.health, 0);

		RedSquareCreep healed = creepLeaving(model, tiles[9][6], Tile.HEALING_TILE);
		healed.health = 10;
		healed.update(40);
		// Healing adds the same amount, and a creep already at full health ends within 1 of
		// maxHealth.
		assertEquals(10 + Math.ceil(healed.maxHealth / 140), healed.health, 0);
		healed.health = healed.maxHealth;
		healed.update(40);
		assertEquals(healed.maxHealth, healed.health, 1);

		RedSquareCreep fast = creepLeaving(model, tiles[1][3], Tile.FAST_TILE);
		RedSquareCreep slow = creepLeaving(model, tiles[9][3], Tile.SLOW_TILE);
		RedSquareCreep normal = creepLeaving(model, tiles[5][3], Tile.NORMAL_TILE);
		// The floor left behind counts for the first half of the step.
		for (int t = 0; t < 800; t += 40) {
			fast.update(40);
			slow.update(40);
			normal.update(40);
		}
		// After 800 ms only the creep on the fast floor has left its tile. After a further 400 ms
		// the normal one has gone, but the slow one is still there.
		assertTrue(fast.getTile() != tiles[1][3]);
		assertSame(tiles[9][3], slow.getTile());
		assertSame(tiles[5][3], normal.getTile());
		for (int t = 0; t < 400; t += 40) {
			slow.update(40);
			normal.update(40);
		}
		assertSame(tiles[9][3], slow.getTile());
		assertTrue(normal.getTile() != tiles[5][3]);

		// A damaging floor can kill.
		damaged.health = 1;
		// At 1 health one step on the damaging floor kills the creep, and it is taken out of the
		// model's creep list.
		damaged.update(40);
		assertFalse(model.creeps.contains(damaged));
	}

	@Test
	public void bossesShrugOffTheirOwnTowerTypeAndKillsScoreByDifficulty() {
		GameTestSupport game = GameTestSupport.startNewGame(3, 0);
		GameWorld model = game.model;
		Tile tile = model.grid.tileGrid[4][4];
		// Towers and bosses are paired by index. Each boss ignores hits from its own tower type
		// and takes damage from the next tower in the list, wrapping from shockwave to laser.
		AbstractTower[] towers = { new LaserTower(), new MinigunTower(), new RocketTower(), new ShockwaveTower() };
		AbstractCreep[] bosses = { new LaserBossCreep(0), new MinigunBossCreep(0), new RocketBossCreep(0), new ShockwaveBossCreep(0) };
		for (int i = 0; i < 4; i++) {
			towers[i].attack = 1;
		}
		for (int i = 0; i < 4; i++) {
			bosses[i].setTile(tile);
			model.addCreep(bosses[i]);
			bosses[i].onDamagedBy(towers[i], 1);
			assertEquals(bosses[i].maxHealth, bosses[i].health, 0);
			bosses[i].onDamagedBy(towers[(i + 1) % 4], 1);
			assertEquals(bosses[i].maxHealth - 1, bosses[i].health, 0);
		}
		// A boss pays seven times a red square's reward.
		assertEquals(7 * new RedSquareCreep(0).wealthReward, bosses[0].wealthReward);

		long wealth = model.wealth;
		model.onCreepDeath(bosses[0]);
		// Each kill adds reward times 15 to the score at difficulty 0, and reward times 22 at
		// difficulty 1. Wealth grows by the reward alone.
		assertEquals(bosses[0].wealthReward * 15, model.score);
		assertEquals(wealth + bosses[0].wealthReward, model.wealth);
		model.setDifficulty(1);
		model.onCreepDeath(bosses[1]);
		assertEquals(bosses[0].wealthReward * 15 + bosses[1].wealthReward * 22, model.score);
	}

	@Test
	public void aLaserBeamHitsTheCreepsOnBothSidesOfItsAim() {
		GameTestSupport game = GameTestSupport.startNewGame(3, 0);
		GameWorld model = game.model;
		// Button 1 drags a laser tower onto [4][5]. It is the first entry in model.towers.
		game.dragTower(1, model.grid.tileGrid[4][5]);
		LaserTower laser = (LaserTower) model.towers.get(0);
		GLPoint at = laser.getGLPoint();
		// Two creeps just left and right of straight up, where the tower's angles wrap round.
		RedSquareCreep[] creeps = { new RedSquareCreep(0), new RedSquareCreep(0) };
		for (int i = 0; i < 2; i++) {
			creeps[i].setTile(model.grid.tileGrid[4][6]);
			model.addCreep(creeps[i]);
			// Both creeps stand on [4][6], the tile above the tower. Their GL points are then
			// moved to 0.01 either side of the tower's x and 0.3 above it.
			creeps[i].getGLPoint().x = at.x + (i == 0 ? -0.01f : 0.01f);
			creeps[i].getGLPoint().y = at.y + 0.3f;
		}
		laser.onFire(creeps[0]);
		AbstractAction beam = model.drawableActions.get(model.drawableActions.size() - 1);
		assertTrue(beam instanceof LaserAttackAction);
		// One 40 ms step of the beam action hurts both creeps, though only creeps[0] was the
		// target.
		beam.doActionStep(40);
		for (RedSquareCreep creep : creeps) {
			assertTrue(creep.health < creep.maxHealth);
		}
	}

	@Test
	public void thePurpleCellSplitsInTwoOnce() {
		GameTestSupport game = GameTestSupport.startNewGame(3, 0);
		GameWorld model = game.model;
		PurpleCellCreep cell = new PurpleCellCreep(0);
		cell.setTile(model.grid.tileGrid[4][4]);
		model.addCreep(cell);

		// The first death puts two purple cells in place of the parent, on its tile, each worth
		// half its reward. Killing those adds none, so the list ends empty.
		model.onCreepDeath(cell);
		ArrayList<AbstractCreep> children = new ArrayList<AbstractCreep>(model.creeps);
		assertEquals(2, children.size());
		for (AbstractCreep child : children) {
			assertTrue(child instanceof PurpleCellCreep);
			assertSame(cell.getTile(), child.getTile());
			assertEquals(cell.wealthReward / 2, child.wealthReward);
			model.onCreepDeath(child);
		}
		assertTrue(model.creeps.isEmpty());
	}

	@Test
	public void upgradesStepUpToLevelThreeAndRaiseTheResaleValue() {
		GameTestSupport game = GameTestSupport.startNewGame(3, 0);
		GameWorld model = game.model;
		// This is enough wealth for four towers and three rounds of upgrades on each.
		model.wealth = 5000;
		int[][] spots = { { 2, 2 }, { 4, 5 }, { 8, 5 }, { 10, 2 } };
		for (int button = 0; button < 4; button++) {
			game.dragTower(button, model.grid.tileGrid[spots[button][0]][spots[button][1]]);
		}
		// After one 40 ms frame all four towers are in model.towers, in button order: minigun,
		// laser, rocket, shockwave.
		game.play(40);
		assertEquals(4, model.towers.size());
		AbstractTower minigun = model.towers.get(0), laser = model.towers.get(1), rocket = model.towers.get(2), shockwave = model.towers.get(3);
		// Before any upgrade, resale is 8 for the minigun and 25 for the shockwave.
		assertEquals(8, minigun.getResaleValue());
		assertEquals(25, shockwave.getResaleValue());

		float[] minigunSteps = { 11, 18, 30 };
		float[] rocketSteps = { 200, 290, 440 };
		int[] rocketUpgradeCosts = { 70, 100, 150 };
		// The rocket's cost grows by each upgrade paid: 30 plus 50 is 80, plus 70 is 150, plus 100
		// is 250. After each step, upgradeCost shows the next price: 70, then 100, then 150.
		int[] rocketCosts = { 30 + 50, 80 + 70, 150 + 100 };
		float laserAttack = laser.attack;
		for (int step = 0; step < 3; step++) {
			for (AbstractTower tower : model.towers) {
				// onTowerTap selects the tower that onTowerUpgrade then upgrades and charges for.
				model.onTowerTap(tower);
				model.onTowerUpgrade();
				// A second upgrade while one runs is refused.
				long wealth = model.wealth;
				model.onTowerUpgrade();
				assertEquals(wealth, model.wealth);
			}
			// 5040 ms of play lets every upgrade of the round finish before the checks.
			game.play(5040);
			assertEquals(minigunSteps[step], minigun.attack, 0);
			assertEquals(rocketSteps[step], rocket.attack, 0);
			assertEquals(rocketUpgradeCosts[step], rocket.upgradeCost);
			assertEquals(rocketCosts[step], rocket.cost);
			assertEquals(step + 1, shockwave.upgradeLevel);
			assertTrue(laser.attack > laserAttack);
			laserAttack = laser.attack;
			// Resale is half the cost rounded up: (80+1)/2 = 40, (150+1)/2 = 75 and (250+1)/2 =
			// 125.
			assertEquals((rocketCosts[step] + 1) / 2, rocket.getResaleValue());
		}
		long wealth = model.wealth;
		model.onTowerTap(minigun);
		// At level 3 a further upgrade is refused: no wealth is taken, the level stays 3 and no
		// upgrade is running.
		model.onTowerUpgrade();
		assertEquals(wealth, model.wealth);
		assertEquals(3, minigun.upgradeLevel);
		assertFalse(minigun.isUpgrading());
	}
}
