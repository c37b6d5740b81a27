/*
 * Tracks each level's play history in a static list, stored with Java serialization in the
 * app-private file "stats", and checks game state for achievements. load must run before the other
 * methods, because they all read the list it fills. When no list can be loaded, it builds a fresh
 * one and copies old high scores and completion flags from SharedPreferences. Achievement checks
 * go through onAchievementReached, which fires each achievement at most once per game and hands
 * the award and its toast to the UI thread through Scoreloop.
 */
package com.obnorel.hexdefense.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.obnorel.hexdefense.GameActivity;
import com.obnorel.hexdefense.R;
import com.obnorel.hexdefense.model.actions.AchievementToastAction;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class UserRecordManager
{
	/**
	 * One entry per level, indexed by level number, and serialized as part of the whole list.
	 */
	public static class LevelPlayHistory implements Serializable
	{
		private static final long serialVersionUID = 1L;
	
		public int numberOfAttempts;		
		public boolean completedEasy;
		public boolean completedHard;
	}
	
	private static final long serialVersionUID = 1L;	
	
	/**
	 * Stays null until load runs; callers index it directly by level number.
	 */
	private static ArrayList<LevelPlayHistory> levels;
	
	@SuppressWarnings("unchecked")
	public static void load(GameActivity activity)
	{
		boolean firstTimeSetup = false;
		try
		{
			// A missing file on first run, or an unreadable one, is only printed; levels then
			// keeps its old value and may still be null.
			ObjectInputStream in = new ObjectInputStream(activity.openFileInput("stats"));				
			levels = (ArrayList<LevelPlayHistory>) in.readObject();
			in.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		// A null list after the read is the signal for first-time setup and migration.
		if(levels == null)
		{
			levels = new ArrayList<LevelPlayHistory>();
			firstTimeSetup = true;
		}
		
		ArrayList<String> levelNames = FileInputLevel.getLevelNames();
		// Pads the list so that every known level has an entry, without ever trimming it; for
		// example, 10 saved entries and 12 level names gives two new empty entries.
		if(levels.size() < levelNames.size())
		{
			for(int ii = levels.size(); ii < levelNames.size(); ii++) {
				levels.add(new LevelPlayHistory());
			}
		}
		
		// Migration only happens when no list was loaded, so an existing file is never overwritten
		// from preferences.
		if(firstTimeSetup) {
			populateFromSharedPreferences(activity);
		}
	}
	
	public static void save()
	{
		// Needs the current world's host activity to open the file; with no current world, nothing
		// is written.
		if(GameWorld.currentWorld != null)
		{
			GameActivity activity = GameWorld.currentWorld.hostActivity;
			try
			{		
				FileOutputStream fOut = activity.openFileOutput("stats", Context.MODE_PRIVATE);			
				ObjectOutputStream out = new ObjectOutputStream(fOut);
				out.writeObject(levels);
				out.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			Log.d("TowerDefense", "Stats state saved succesfully!");
		}
	}
	
	/**
	 * For each level index, reads the old preference keys: a positive score goes to Scoreloop with
	 * the index as its mode, and the easy and hard flags are copied into the list.
	 */
	private static void populateFromSharedPreferences(final GameActivity activity)
	{
	    SharedPreferences myPreferences = activity.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
		int highscoresMigrated = 0;
		
		for(int ii = 0; ii < levels.size(); ii++)
		{
			long currentHighScore = myPreferences.getLong("scoreForLevelIndex" + ii, 0);
			boolean beatEasy = myPreferences.getBoolean("beatForLevelIndexEasy" + ii, false);
			boolean beatHard = myPreferences.getBoolean("beatForLevelIndex" + ii, false);
			
			if(currentHighScore > 0)
			{
				//convert to new high score system
				Score s = new Score((double)currentHighScore, null);
				s.setMode(ii);
			    ScoreloopManagerSingleton.get().onGamePlayEnded(s, true);
			    highscoresMigrated += 1;
			}
			
			if(beatEasy)
			{
				levels.get(ii).completedEasy = true;
			}
			if(beatHard)
			{
				levels.get(ii).completedHard = true;
			}
		}
		
		if(highscoresMigrated > 0)
		{
			final int highscoresMigratedFinal = highscoresMigrated;
			// The toast runs after the local scores are submitted and replaces "%d" with the
			// count; migrating 3 scores shows "3" in the message.
			ScoreloopManagerSingleton.get().submitLocalScores(new Runnable() 
			{
				@Override
				public void run() 
				{
					CharSequence s = activity.getApplicationContext().getResources().getText(R.string.high_score_migration);
					s = s.toString().replace("%d", String.valueOf(highscoresMigratedFinal));
					
		            Toast.makeText(activity.getApplicationContext(), s, Toast.LENGTH_SHORT).show();
				}
			});			
		}
		
		// Once the file is written, later loads find a list and skip this migration.
		save();
    }
	
	/**
	 * Most checks use exact equality, so an achievement fires only when its counter hits that
	 * value, not after it passes it.
	 */
	public static void evaluateAchievementConditions(GameWorld world)
	{
		// Overall totals for games played and levels completed are only checked when a game is
		// lost.
		if(world.userHasLost())
		{
			if(world.score == 0)
			{
				onAchievementReached("empty_handed", true);	
			}
			if(UserRecordManager.numberOfTotalGamesPlayed() == 200) {
				onAchievementReached("practice_practice", false);
			}			
			if(UserRecordManager.numberOfLevelsCompletedEasy() == FileInputLevel.getLevelNames().size()) {				
				onAchievementReached("hexdefense_veteran", false);
			}
			if(UserRecordManager.numberOfLevelsCompletedHard() == FileInputLevel.getLevelNames().size()) {
				onAchievementReached("hexdefense_champion", false);
			}
		}
		if(world.level.getCurrentWaveNumber() == 40)
		{
			onAchievementReached("knows_no_bounds", true);
		}		
		if(world.towerCount(RocketTower.class, 3) == 3)
		{
			onAchievementReached("rocket_apprentice", true);
		}
		if(world.towerCount(3) == 1)
		{
			onAchievementReached("armed_and_dangerous", true);
		}
		if(world.towerCount(RocketTower.class, 3) == 10)
		{
			onAchievementReached("rocket_master", true);
		}
		if(world.towerCount(MinigunTower.class) == 30)
		{
			onAchievementReached("bullet_crazy", true);
		}
		if(world.towerCount(ShockwaveTower.class) == 10)
		{
			onAchievementReached("shake_the_earth", true);
		}
		if(world.towerCount(LaserTower.class, 3) == 10)
		{
			onAchievementReached("laser_land", true);
		}
		if(world.level.getCurrentWaveNumber() == 16 && world.towerCount(0) == world.towers.size())
		{
			onAchievementReached("impressive_i_guess", true);
		}
		if(world.creepScoresThisWave == 9 && world.lives == 1 && world.creeps.size() == 0)
		{
			onAchievementReached("just_a_scratch", true);
		}
		if(world.creepsKilledSinceCreepScore == 100)
		{
			onAchievementReached("killing_machine", true);
		}
		if(world.towersSoldSinceStart == 25)
		{
			onAchievementReached("remodeling_the_maze", true);
		}
		if(world.wavesSinceWealthSpent == 8)
		{
			onAchievementReached("stockpiler", true);
		}
		if(world.level.getCurrentWaveNumber() == 5 && world.lives == 10)
		{
			onAchievementReached("off_to_a_good_start", true);
		}
	}
	
	/**
	 * achievementsThisGame stops the same achievement from being reported twice in one game; the
	 * Scoreloop lookups and the toast run on the UI thread.
	 */
	public static void onAchievementReached(final String achievement, final boolean canAchieveRepeatedly)
	{		
		if(!GameWorld.currentWorld.achievementsThisGame.contains(achievement))
		{
			GameWorld.currentWorld.achievementsThisGame.add(achievement);
			
			Runnable run = new Runnable() {
				@Override
				public void run()
				{
					ScoreloopManagerSingleton.get().loadAchievements(null);
					Achievement _achievement = ScoreloopManagerSingleton.get().getAchievement(achievement);
				
					// Repeatable achievements show the toast and submit again even when Scoreloop
					// already records the award.
					if(!ScoreloopManagerSingleton.get().isAwardAchieved(achievement) || canAchieveRepeatedly)
					{
						AchievementToastAction at = new AchievementToastAction(achievement);
						GameWorld.currentWorld.addAction(at);
					
						ScoreloopManagerSingleton.get().achieveAward(_achievement.getAward().getIdentifier(), false, true);
					}
				}
			};	
			GameWorld.currentWorld.hostActivity.runOnUiThread(run);
		}
	}
	
	/**
	 * levelNumber must be a valid index, so load must have padded the list first; the attempt is
	 * counted and saved as soon as the level starts.
	 */
	public static void onLevelStarted(int levelNumber)
	{
		levels.get(levelNumber).numberOfAttempts++;
		save();
	}
	
	/**
	 * Saves only: the attempt was counted when the level started.
	 */
	public static void onLevelFinished(int levelNumber)
	{
		save();
	}
	
	/**
	 * Difficulty 0 marks easy and any other value marks hard; the change stays in memory until the
	 * next save().
	 */
	public static void onLevelCompleted(int levelNumber, int difficulty)
	{
		if(difficulty == 0) {
			levels.get(levelNumber).completedEasy = true;
		}
		else {
			levels.get(levelNumber).completedHard = true;
		}
	}
	
	public static int numberOfLevelsCompletedEasy()
	{
		int c = 0;
		for(int ii = 0; ii < levels.size(); ii++) {
			if(levels.get(ii).completedEasy) {
				c+= 1;
			}
		}
		return c;
	}
	
	public static int numberOfLevelsCompletedHard()
	{
		int c = 0;
		for(int ii = 0; ii < levels.size(); ii++) {
			if(levels.get(ii).completedHard) {
				c+= 1;
			}
		}
		return c;
	}
	
	/**
	 * Sums attempts over all levels; the "practice_practice" check compares this total with 200.
	 */
	public static int numberOfTotalGamesPlayed()
	{
		int c = 0;
		for(int ii = 0; ii < levels.size(); ii++) {
			c += levels.get(ii).numberOfAttempts;
		}
		return c;
	}
	
}
