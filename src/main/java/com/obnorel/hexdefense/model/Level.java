package com.obnorel.hexdefense.model;

import android.app.Activity;

import java.util.ArrayList;

/**
 * An interface to define the requirements of a Level object.
 * 
 */
public interface Level {
	public Grid getGrid();
	public boolean loadFromFile();
	public ArrayList<AbstractCreep> getNextWave();
	public int getNumberOfWaves();
	/**
	 * GameWorld treats wave 1 as the start of the level and any wave number above 20 as a win.
	 */
	public int getCurrentWaveNumber();
	
	/**
	 * When true, the game continues past the normal max wave number.
	 * @return
	 */
	public boolean isInInfiniteOvertime();
	
	public void setActivity(Activity activity);
	
	public int getLevelNumber();

	/**
	 * Returns the name of the level.
	 * @return
	 */
	public String getLevelName();
}
