/*
 * Loads levels from raw Android resources. Level names and resource IDs come from reflecting over
 * R.raw fields that start with "lvl_", and each instance reads its file into a Grid of Tiles plus
 * a list of wave lines. getGrid and getNextWave return null until loadFromFile has been called.
 * Waves are produced in order, and past the last defined line they cycle back to the first while
 * the wave number keeps rising.
 */
package com.obnorel.hexdefense.model;

import android.app.Activity;
import android.util.Log;

import com.obnorel.hexdefense.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class FileInputLevel implements Level, Serializable
{
	private static final long serialVersionUID = 1L;

	private static String LEVEL_PREFIX = "lvl_";
	private static String LEVEL_PREFIX_LITE = "lite_lvl_";

	private static ArrayList<String> levelNames;
	private static ArrayList<Integer> levelResIds;
	/**
	 * Level indices are positions in these two parallel lists, which follow the order
	 * getDeclaredFields returns. A field "lvl_03_green_hills" becomes "Green Hills": the prefix is
	 * cut, the first word dropped and the rest capitalized.
	 */
	public static void populateLevelArrays()
	{
		R.raw r = new R.raw();
		final Field[] fields = R.raw.class.getDeclaredFields();
		levelNames = new ArrayList<String>();
		levelResIds = new ArrayList<Integer>();

		String litePrefix = LEVEL_PREFIX_LITE;
		String prefix = LEVEL_PREFIX;

		// generate the level name list and populate the database with identical
		// information
		String name;
		try
		{
			String[] words;
			for(int i=0; i<fields.length; i++)
			{
				Field f = fields[i];
				if(f.getName().startsWith(prefix))
				{
					words = f.getName().substring(prefix.length()).split("_");
					name = "";
					for(int ii=1; ii<words.length; ii++)
						name += words[ii].substring(0, 1).toUpperCase() + words[ii].substring(1) + " ";
					name = name.trim();
					levelNames.add(name);
					levelResIds.add(f.getInt(r));
				}
			}
		}
		catch(Exception e)
		{
			// A failure ends the scan, leaving the lists holding only the levels read so far.
			e.printStackTrace();
		}
	}
	public static ArrayList<String> getLevelNames()
	{
		if(levelNames == null)
		{
			populateLevelArrays();
		}
		return levelNames;
	}
	public static ArrayList<Integer> getLevelResIds()
	{
		if(levelResIds == null)
		{
			populateLevelArrays();
		}
		return levelResIds;
	}

	/**
	 * Not serialized, so after deserialization loadFromFile fails and returns false until
	 * setActivity supplies an activity again.
	 */
	private transient Activity hostActivity;
	private int levelIndex;
	private Grid grid;
	private String levelName;
	private ArrayList<String> creepWaveDefinitions = null;
	/**
	 * Starts at -1 so the first getNextWave yields wave 0.
	 */
	private int currentWaveNumber = -1;

	public FileInputLevel(Activity activity, int index)
	{
		levelIndex = index;
		hostActivity = activity;

		if(FileInputLevel.getLevelNames() == null)
			levelName = "Unknown";
		else
		{
			// The name lookup clamps the index: with five levels, 7 gives the last name and -2 the
			// first.
			if(index >= FileInputLevel.getLevelNames().size())
				index = FileInputLevel.getLevelNames().size() - 1;
			if(index < 0)
				index = 0;
			levelName = FileInputLevel.getLevelNames().get(index);
		}
	}

	public void setActivity(Activity activity)
	{
		hostActivity = activity;
	}

	public int getLevelNumber() { return levelIndex; }
	public String getLevelName() { return levelName != null ? levelName : "Untitled"; }
	public Grid getGrid() { return grid; }

	public boolean loadFromFile()
	{
		// read in level file, as it contains the creep definitions as well as the tile data
		creepWaveDefinitions = new ArrayList<String>();
		boolean result = false;
		BufferedReader file = null;
		try
		{
			int resId = FileInputLevel.getLevelResIds().get(levelIndex);
			file = new BufferedReader(new InputStreamReader(hostActivity.getResources().openRawResource(resId)));

			// file needs several pieces of information:
			//		grid width
			//		grid height
			//		grid tile types
			//		for each wave, a line with creep types included

			String line;
			// Counts only lines left non-empty after comment stripping, so blank and comment lines
			// don't shift the layout.
			int lineNumber = 1;
			int width = 0;
			int height = 0;
			Tile[][] tileGrid = null;

			String[] lineValues;

			while((line = file.readLine()) != null)
			{
				// trim whitespace and comments
				if(line.indexOf('#') != -1)
					line = line.substring(0, line.indexOf('#'));
				line = line.trim();

				// ignore blank lines
				if(line.equals(""))
					continue;

				if(lineNumber == 1)
				{
					width = Integer.parseInt(line);
				}
				else if(lineNumber == 2)
				{
					height = Integer.parseInt(line);
					tileGrid = new Tile[width][height];
					grid = new Grid(width, height);
				}
				else if(lineNumber <= height + 2)
				{
					// need to instantiate tiles, based on the true x, y coordinates.
					// this means that this first row has the largest y coordinate

					lineValues = line.split(" ");

					// Tokens come from splitting on single spaces, so a doubled space adds an
					// empty token that counts here and then fails parseInt.
					if(lineValues.length < width)
						throw new RuntimeException("Too few tiles in row " + (lineNumber - 3) + " [line=\"" + line + "\", width=" + width + ", # tiles=" + lineValues.length + "]");
					else if(lineValues.length > width)
						throw new RuntimeException("Too many tiles in row " + (lineNumber - 3) + " [line=\"" + line + "\", width=" + width + ", # tiles=" + lineValues.length + "]");

					// Rows are stored top-down: with height 4, the first row line (lineNumber 3)
					// gets j = 3 and the fourth (lineNumber 6) gets j = 0.
					int j = height - (lineNumber - 2);
					for(int i=0; i<width; i++)
					{
						tileGrid[i][j] = new Tile(grid, i, j, Integer.parseInt(lineValues[i]));
					}
				}
				else
				{
					// add a line w/ creep types
					creepWaveDefinitions.add(line);
				}

				lineNumber++;
			}
			// A file with fewer than two value lines leaves grid null here, and the resulting
			// exception is caught below, giving false.
			grid.setTileGrid(tileGrid);
			file.close();
			result = true;
		}
		catch (FileNotFoundException e)
		{
			Log.e("TowerDefense", "Could not read from level file: file not found");
			e.printStackTrace();
			result = false;
		}
		catch (NumberFormatException e)
		{
			// NumberFormatException is a subclass of RuntimeException, so its handler has to come
			// before the RuntimeException handler.
			Log.e("TowerDefense", "Could not read from level file: number format error");
			e.printStackTrace();
			result = false;
		}
		catch (IOException e)
		{
			Log.e("TowerDefense", "Could not read from level file: i/o exception");
			e.printStackTrace();
			result = false;
		}
		catch(RuntimeException e)
		{
			Log.e("TowerDefense", "Error reading from level file: " + e.getMessage());
			e.printStackTrace();
			result = false;
		}
		finally
		{
			try { if(file != null) file.close(); } catch (IOException e) { }
		}

		return result;
	}

	public int getCurrentWaveNumber() { return currentWaveNumber; }
	public ArrayList<AbstractCreep> getNextWave()
	{
		currentWaveNumber++;
		if(creepWaveDefinitions == null)
			return null;

		int w = currentWaveNumber % creepWaveDefinitions.size();
		String[] lineValues = creepWaveDefinitions.get(w).split(" ");
		ArrayList<AbstractCreep> wave = new ArrayList<AbstractCreep>();

		for(int i=0; i<lineValues.length; i++)
		{
			wave.add(CreepFactory.createCreep(Integer.parseInt(lineValues[i]), currentWaveNumber));
		}

		return wave;
	}
	public int getNumberOfWaves() { return creepWaveDefinitions == null ? 0 : creepWaveDefinitions.size(); }
	public boolean isInInfiniteOvertime()
	{
		// With 3 wave lines this turns true from wave 2 on; it reads the definitions list, so
		// loadFromFile must have been called first.
		return currentWaveNumber >= creepWaveDefinitions.size() - 1;
	}
}
