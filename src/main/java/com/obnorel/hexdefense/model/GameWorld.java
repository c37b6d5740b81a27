package com.obnorel.hexdefense.model;

import android.content.SharedPreferences;
import android.util.Log;

import com.obnorel.hexdefense.GameActivity;
import com.obnorel.hexdefense.R;
import com.obnorel.hexdefense.SoundManager;
import com.obnorel.hexdefense.graphics.GLPoint;
import com.obnorel.hexdefense.model.actions.AbstractAction;
import com.obnorel.hexdefense.model.actions.AchievementToastAction;
import com.obnorel.hexdefense.model.actions.DrawableAction;
import com.obnorel.hexdefense.model.actions.ExplosionAction;
import com.obnorel.hexdefense.model.actions.GameOverAction;
import com.obnorel.hexdefense.model.actions.TowerUpdateAction;
import com.obnorel.hexdefense.model.actions.WaveSpawnAction;
import com.obnorel.hexdefense.model.actions.WaveSpawnCountdownAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * GameWorld is essentially a Facade to hide the majority of the model
 *  classes from the controller. 
 * If anything outside the model needs to change anything in the model,
 *  the onX callback in GameWorld is the only way to do it. Ideally these
 *  callbacks would be from the GameUI in response to user interaction, or
 *  from the model itself when something important happens.
 * 
 * TODO: Order variables and methods into natural groups
 *
 */
public class GameWorld implements Serializable {
	public enum GraphicsLevel {
		LOW,
		HIGH
	}
	
	private static final long serialVersionUID = 1L;
	public static GameWorld currentWorld = null;
	
	//Public variables involving the state of the game and items in it.
	public long wealth;
	public Grid grid;
	public Level level;
	public AbstractTower draggingTower;
	public AbstractTower selectedTower;
	public boolean draggingSpotValid;
	public transient GraphicsLevel graphicsQuality; 
	public boolean scoreHUDHidden = false;
	public AchievementToastAction currentDisplayedAchievement;
	
	
	public ArrayList<DrawableAction> drawableActions;	//refactor this and actions into one list
	public ArrayList<AbstractCreep> creeps;
	public ArrayList<AbstractTower> towers;
	public int lives;
	public long score;
    public int worldSpeed;
    public int towerTypeCount;
    
    public int difficulty;
	
    public ArrayList<String> achievementsThisGame; 
	
	
	//Various land mark variables to keep track of the past.
	int wavesSinceWealthSpent = 0;
	int wavesSinceTowerSold = 0;
	int wavesSinceTowerDropped = 0;
	int wavesSinceCreepScore = 0;
	int creepsKilledSinceCreepScore = 0;
	int creepsKilledSinceStart = 0;
	int wealthSinceStart = 0;
	int towersSoldSinceStart = 0;
	int creepScoresThisWave = 0;
	
	private ArrayList<AbstractAction> actions;
	WaveSpawnAction waveSpawnAction;
	WaveSpawnCountdownAction waveCountdownAction;
	HashMap<Class<? extends Object>, ArrayList<Integer>> towersByType;
	
	transient GameActivity hostActivity;
	
	/**
	 * This private constructor must be called by either of the public constructors. It ensures that all of the neccesary variables
	 *  are initialized, and the rest of constructors do not have to worry about these particular variables being out of sync.
	 * @param activity
	 */
	private GameWorld(GameActivity activity) {
		this.hostActivity = activity;
		// The newest world becomes the static current one. Creeps and towers reach the world
		// through it.
		currentWorld = this;
		
		achievementsThisGame = new ArrayList<String>();
		
		actions = new ArrayList<AbstractAction>();
		drawableActions = new ArrayList<DrawableAction>();
		creeps = new ArrayList<AbstractCreep>();
		towers = new ArrayList<AbstractTower>();
		towersByType = new HashMap<Class<? extends Object>, ArrayList<Integer>>();
		
		towerTypeCount = 4; // TODO: make this depend on the number of unlocked tower types at the current level.
		lives = 10;
		wealth = 50;
		wealthSinceStart = 50;
		worldSpeed = 1;
		
		SharedPreferences settings = activity.getSharedPreferences("myPrefs", 0);
		graphicsQuality = GraphicsLevel.HIGH;
		// The "IntenseGraphics" setting defaults to true, so an unset preference gives HIGH.
		if (settings.getBoolean("IntenseGraphics", true) == false) {
			graphicsQuality = GraphicsLevel.LOW;
		}
	}
	
	/**
	 * Creates a fresh level with a blank w x h grid.
	 */
	public GameWorld(GameActivity activity, int w, int h) {
		this(activity);
		
		grid = new Grid(w, h);
		startWaveCountdown();
		
		// This must follow startWaveCountdown, which creates waveCountdownAction. The first wave
		// gets an extra 2000 ms.
		waveCountdownAction.addMilliseconds(2000);
	}
	
	/**
	 * Constructor to create a new instance of GameWorld based on a level.
	 * @param activity
	 * @param level The level supplying the grid and the waves.
	 */
	public GameWorld(GameActivity activity, Level level) {
		this(activity);
		
		this.grid = level.getGrid();
		this.level = level;
		startWaveCountdown();
		
		waveCountdownAction.addMilliseconds(2000);		
	}
	
	/**
	 * This needs to get called when the GameActivity is *restarted* -- not just resumed.
	 * @param activity
	 */
	public void refresh(GameActivity activity) {
		// hostActivity and graphicsQuality are transient, so they are null after deserialization
		// until set here.
		this.hostActivity = activity;
		currentWorld = this;
		
		grid.refreshTransientMembers();
		level.setActivity(activity);
		
		   //Deserialized world objects may lack this structure.
		if (towersByType == null) {
			towersByType = new HashMap<Class<? extends Object>, ArrayList<Integer>>();
		}
		
		SharedPreferences settings = activity.getSharedPreferences("myPrefs", 0);
		graphicsQuality = GraphicsLevel.HIGH;
		if (settings.getBoolean("IntenseGraphics", true) == false)
			graphicsQuality = GraphicsLevel.LOW;
	}

	/**
	 * A utility method that determines if the user has lost because they have no more lives left.
	 * @return True iff a user has now lost.
	 */
	public boolean userHasLost() {
		return (lives <= 0);
	}
	
	/**
	 * Returns true if the user has completed all of the levels waves, but still has creeps left and must continue past normal level completion.
	 * TODO: clean up edge cases here
	 * @return True iff the level is in infinite overtime.
	 */
	public boolean userHasReachedOvertime() {
		return level.isInInfiniteOvertime();
	}
	
	/**
	 * Performs actions necessary to initialize a countdown to the next wave.
	 */
	public void startWaveCountdown() {
		waveCountdownAction = new WaveSpawnCountdownAction();
		addAction(waveCountdownAction);
	}
	
	public boolean currentlySpawning() {
		// This is false before the first wave, while waveSpawnAction is still null.
		return (!(waveSpawnAction == null || waveSpawnAction.isFinished()));
	}
	
	/**
	 * Starts the next wave, assuming the initial WaveSpawnCountdownAction is already finished
	 */
	public void startWave() {
		waveSpawnAction = new WaveSpawnAction(level.getNextWave(), 1000);   //TODO: Set the last number waitPeriodMilliseconds wisely depending on level/wave
		addAction(waveSpawnAction);
		wavesSinceWealthSpent++;
		wavesSinceTowerSold++;
		wavesSinceTowerDropped++;
		wavesSinceCreepScore++;
		creepScoresThisWave = 0;
		
		// This is read after getNextWave, so it gives the number of the wave just taken.
		if (level.getCurrentWaveNumber() == 1) {
			UserRecordManager.onLevelStarted(level.getLevelNumber());
		}
		
		UserRecordManager.evaluateAchievementConditions(this);
	}
	
	/**
	 * upgradeLevel must be within 0 to UPGRADE_LEVEL_COUNT - 1 when the type is present. Unknown
	 * types count as 0.
	 */
	public int towerCount(Class<? extends Object> type, int upgradeLevel) {
		return (towersByType.containsKey(type)) ? towersByType.get(type).get(upgradeLevel) : 0;
	}
	
	public int towerCount(Class<? extends Object> type) {
		if (towersByType.containsKey(type)) {
			int total = 0;
			for (int ul = 0; ul < AbstractTower.UPGRADE_LEVEL_COUNT; ul++) {
				total += towersByType.get(type).get(ul).intValue();
			}
			return total;
		} else {
			return 0;
		}
	}
	
	/**
	 * For the current world, returns the number of towers of any type at exactly the specified upgrade level.
	 * @param upgradeLevel
	 * @return The number of towers of any type at the upgradeLevel
	 */
	public int towerCount(int upgradeLevel) {
		int total = 0;
		for (ArrayList<Integer> x : towersByType.values()) {
			total += x.get(upgradeLevel);
		}
		return total;
	}
	
	/**
	 * Increase or decrease the count by the specified amount
	 * @param delta
	 */
	private void towerCountModify(Class<? extends Object> c, int upgradeLevel, int delta) {
		if (!towersByType.containsKey(c)) {
			ArrayList<Integer> list = new ArrayList<Integer>();
			for (int x = 0; x < AbstractTower.UPGRADE_LEVEL_COUNT; x++)
				list.add(0);
			towersByType.put(c, list);
			// The new list is zero-filled, so this second call takes the else branch and applies
			// the delta. For example, the first drop of a new type at level 0 leaves the counts as
			// [1, 0, 0, 0] when there are four upgrade levels.
			towerCountModify(c, upgradeLevel, delta);
		} else {
			towersByType.get(c).set(upgradeLevel, towerCount(c,upgradeLevel) + delta);
		}
	}
	
	/**
	 * Used by World to progress all of the time-based elements of the world based on the passage of the specified amount of time.
	 * @param milliseconds How much time has passed.
	 */
	public void update(double milliseconds) {
		//TODO: Optimize. Maybe have actions turn themselves off? Need to remove them if they've been run, and actions get added mid cycle...
		for (int i = actions.size() - 1; i >= 0; i--) {						//Removing elements from arraylist while iterating over it, need to iterate backwards
			AbstractAction action = actions.get(i);							//TODO: check for a possible infinite loop bug if we finish another concurrent action each iteration.
			if (action.isFinished()) {
				actions.remove(action);
				action.dispose();
			} else {
				action.doActionStep(milliseconds);
			}
		}
		for (int i = drawableActions.size() - 1; i >= 0; i--) {				//Removing elements from arraylist while iterating over it, need to iterate backwards
			AbstractAction action = drawableActions.get(i);
			if (action.isFinished()) {
				drawableActions.remove(action);
				action.dispose();
			} else {
				action.doActionStep(milliseconds);
			}
		}
		for (int i = 0; i < this.creeps.size(); i++) {
			creeps.get(i).update(milliseconds);
		}
	}
	
	////////////////////////////////////////////////////
	//                ON* callbacks                   //
	////////////////////////////////////////////////////
	
	/**
	 * Called when the logical view has a tower coming loose and ready to be dropped on a tile or won't be dropped on anything.
	 * Called from the view to alert the controller that the user released their finger. The controller then decides what to do
	 *  based on the player's drop location.
	 */
	public void onTowerDrop(Tile t) {
		//TODO: add a touch-cancel event on the GLSurfaceView and have it call this method in the model -- then we won't have
		//       to check for superfluous towers.
		if (t.isValid() && !t.hasTower()) {					//Place it on the board
			draggingTower.setTile(t);
			towers.add(draggingTower);
			t.setTower(draggingTower);
			draggingTower.onDropped();
			// The path is recomputed after the tile holds the tower, so creeps route around it.
			// The cost is deducted here whatever the current wealth.
			grid.updatePathMapping();
			wealth -= draggingTower.cost;
			Class<? extends Object> c = draggingTower.getClass();
			wavesSinceTowerDropped = 0;
			wavesSinceWealthSpent = 0;
			towerCountModify(c, 0, 1);
			
			UserRecordManager.evaluateAchievementConditions(this);
			
			draggingTower = null;
			SoundManager.playSound(R.raw.sf_tower_place, 0.5f);
		} else {	//The tile is invalid or already holds a tower.
			Log.e("TowerDefense","ERROR: Placing tower at illegal spot on board!");
		}
	}
	
	public void onCreepDeath(AbstractCreep creep) {
		if (difficulty == 0) {
			// At difficulty 1 a reward of 4 adds 88 to the score. Any other difficulty adds no
			// score but still pays wealth.
			score += creep.wealthReward * 15L;
		} else if (difficulty == 1) {
			score += creep.wealthReward * 22L;
		}
		wealth += creep.wealthReward;
		wealthSinceStart += creep.wealthReward;
		creeps.remove(creep);
		creep.onDeath();
		
		creepsKilledSinceStart++;
		creepsKilledSinceCreepScore++;
		
		UserRecordManager.evaluateAchievementConditions(this);
		
		double r = Math.random();
		if (r < 0.33f) {
			SoundManager.playSound(R.raw.sf_creep_die_0, 0.8f);
		} else if (r < 0.66f) {
			SoundManager.playSound(R.raw.sf_creep_die_1, 0.8f);
		} else {
			SoundManager.playSound(R.raw.sf_creep_die_2, 0.8f);
		}
		
		//This is for the special case where all the creeps are killed before the next wave has started (during the countdown phase)
		if (creeps.size() == 0 && !currentlySpawning() && waveCountdownAction.isFinished()) {
			currentWorld.startWaveCountdown();
		}
	}
	
	public void onCreepScore(AbstractCreep creep) {
		lives--;
		creepsKilledSinceCreepScore = 0;
		wavesSinceCreepScore = 0;
		creepScoresThisWave++;
		
		// Health is marked below zero so the creep reads as gone once it is removed.
		creep.health = -1;
		creeps.remove(creep);
		
		if (lives > 0) {
			GLPoint explosionGLPoint = grid.glPointForTile(grid.endPoint, true);
			addAction(new ExplosionAction(grid.endPoint, explosionGLPoint, 2.0f, 1.0f, 0.0f, 0.0f));
			SoundManager.playSound(R.raw.sf_creep_score, 1.0f);
			
			//This is for the special case where all the creeps are killed before the next wave has started (during the countdown phase)
			if (creeps.size() == 0 && !currentlySpawning() && waveCountdownAction.isFinished()) {
				currentWorld.startWaveCountdown();
			}
		} else if (lives == 0) {
			GameOverAction gameOver = new GameOverAction();
			addAction(gameOver);
		}
		
		UserRecordManager.evaluateAchievementConditions(this);
	}
	
	public void addCreep(AbstractCreep creep) {
		this.creeps.add(creep);
		creep.onSpawn();
	}
	
	/**
	 * Instructs the model to create a new action to run.
	 */
	public void addAction(AbstractAction action) {
		// Drawable actions are kept apart so they can be stepped and drawn on their own.
		if (action instanceof DrawableAction) {
			this.drawableActions.add((DrawableAction)action);	
		} else {
			this.actions.add(action);
		}
	}
	
	public void onTowerTap(AbstractTower tower) {
		if (this.selectedTower != null) {
			this.selectedTower.selected = false;
		}
		this.selectedTower = tower;
		// tower must not be null.
		this.selectedTower.selected = true;
		SoundManager.playSound(R.raw.sf_button_press, 0.6f);
	}
	
	public void onSpawnPointTap() {
		if (!currentlySpawning()) {
			ExplosionAction ea = new ExplosionAction(grid.spawnPoint, grid.glPointForTile(grid.spawnPoint, true), 0.22f, 2.0f, 2.0f, 2.0f);
			addAction(ea);
			
			if (!waveCountdownAction.isFinished()) {
				// Skipping the countdown early pays one point per 30 ms left. For example, 3000 ms
				// remaining adds 100.
				score += waveCountdownAction.milisecondsRemaining() / 30L;
				waveCountdownAction.overrideCountdown();
			} else {
				startWave();
			}
		}
	}
	
	public void onTowerDeselect() {
		if (this.selectedTower != null) {
			this.selectedTower.selected = false;
			this.selectedTower = null;
		}
	}
	
	public void onTowerSell() {
		ExplosionAction ea = new ExplosionAction(selectedTower.getTile(), selectedTower.getGLPoint(), 1.0f, 1.0f, 1.0f, 1.0f);
		addAction(ea);
		this.wealth += selectedTower.getResaleValue();
		wavesSinceTowerSold = 0;
		towersSoldSinceStart++;
		Class<? extends Object> c = selectedTower.getClass();
		towerCountModify(c, selectedTower.upgradeLevel, -1);
		this.selectedTower.getTile().setTower(null);
		this.towers.remove(selectedTower);
		selectedTower.destroyed = true;
		// This clears selectedTower, so every use of it must come before this call. The count
		// above uses the level before removal.
		this.onTowerDeselect();
		grid.updatePathMapping();		//TODO: make this more efficient
		
		UserRecordManager.evaluateAchievementConditions(this);
		
		SoundManager.playSound(R.raw.sf_button_press, 0.6f);
		SoundManager.playSound(R.raw.sf_creep_die_0, 0.6f);
	}
	
	public void onTowerUpgrade() {
		// Upgrades stop at level 3, so upgrade levels run from 0 to 3.
		if (this.selectedTower.upgradeLevel < 3
				&& wealth >= selectedTower.upgradeCost
				&& !selectedTower.isUpgrading()) {
			wealth -= selectedTower.upgradeCost;
			wavesSinceWealthSpent = 0;
			selectedTower.onUpgrade();
			SoundManager.playSound(R.raw.sf_button_press, 0.6f);
		}
	}
	
	public void onTowerUpgradeComplete(TowerUpdateAction action) {
		Class<? extends Object> c = action.tower.getClass();
		int u = action.tower.upgradeLevel;
		// This expects upgradeLevel to be already raised, so one tower moves from level u-1 to u.
		towerCountModify(c, u-1, -1);
		towerCountModify(c,u,1);
		
		UserRecordManager.evaluateAchievementConditions(this);
	}
	
	public void onFadeOutActionFinished() {
		boolean winner = false;
		// Only a wave number above 20 counts as a win. Otherwise the level is recorded as finished
		// but not completed.
		if (level.getCurrentWaveNumber() > 20) {
			winner = true;
		}
		
		UserRecordManager.onLevelFinished(level.getLevelNumber());
		if (winner)
			UserRecordManager.onLevelCompleted(level.getLevelNumber(), difficulty);
		
		// Math.max keeps a negative lives count from lowering the score. For example, 7 lives adds
		// 14000.
		score += Math.max(0, lives * 2000);
		hostActivity.launchLevelComplete(score, winner);
	}
	
	public int getDifficulty() {
		return difficulty;
	}
	
	public void setDifficulty(int d) {
		difficulty = d;
	}
}
