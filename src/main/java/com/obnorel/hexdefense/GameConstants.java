/*
 * Reads the raw "constants" resource into one key-to-number table per difficulty and answers
 * lookups from the table chosen by a static difficulty index. load must run before any lookup,
 * since the table list is null until then. Lookups fall back to 0 for a difficulty beyond the
 * loaded tables or an unknown key, and two helpers turn the constants into per-wave reward and
 * health curves.
 */
package com.obnorel.hexdefense;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class GameConstants {

	private static int difficulty = 0;
	private static ArrayList<HashMap<String, Number>> constants;
	
	/**
	 * Lines starting with "----" close the current table and open a new one; "key<TAB>value" lines
	 * add a double; other lines are skipped. A bad number ends parsing, keeping only tables closed
	 * by an earlier dashed line.
	 */
	public static void load(Context context) {
		BufferedReader bReader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.constants)));
		
		String curLine;
		HashMap<String, Number> current = null;
		try {
			constants = new ArrayList<HashMap<String, Number>>();
			while ((curLine = bReader.readLine()) != null)
			{
				if (curLine.length() == 0) {
					continue;
				} else if (curLine.startsWith("----")) {
					// a dashed line starts the constants of the next difficulty
					if (current != null) constants.add(current);
					current = new HashMap<String, Number>();
				} else if (curLine.contains("\t")) {
					String key = curLine.substring(0, curLine.indexOf("\t"));
					String value = curLine.substring(curLine.indexOf("\t")+1);
					current.put(key, Double.valueOf(value.trim()));
				}
			}
			if (current != null) constants.add(current);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try { bReader.close(); } catch (IOException e) { }
		}
	}
	
	public static int getDifficulty() {
		return difficulty;
	}
	
	public static void setDifficulty(int newDifficulty) {
		difficulty = newDifficulty;
	}
	
	public static Number numberForKey(String key)
	{
		Number toReturn;
		// difficulty is used as a list index: with three tables, difficulty 3 yields 0.
		if (constants.size() <= difficulty)
			toReturn = 0;
		else 
		{
			HashMap<String, Number> hm = constants.get(difficulty);

			if (hm == null)
				toReturn = 0;
			else if (hm.containsKey(key))
				toReturn = hm.get(key);
			else {
				Log.d("TowerDefense", "No key exists" + key);
				toReturn = 0;
			}
		}
		return toReturn;
	}

	public static float floatForKey(String key)
	{
		return numberForKey(key).floatValue();
	}
	
	public static double doubleForKey(String key)
	{
		return numberForKey(key).doubleValue();
	}
	
	public static int intForKey(String key)
	{
		return numberForKey(key).intValue();
	}
	
	/**
	 * Quadratic in wave+1, rounded up: with A=1, B=2, C=3 and wave 1, ceil(1·4 + 2·2 + 3) = 11.
	 */
	public static long wealthRewardForWave(int wave) {
		return (long) Math.ceil(GameConstants.doubleForKey("WealthRewardConstA")*Math.pow(wave+1, 2) + GameConstants.doubleForKey("WealthRewardConstB")*(wave+1) + GameConstants.doubleForKey("WealthRewardConstC"));
	}
	
	/**
	 * Cubic in wave+2 divided by 120: with a=1 and b=c=d=0, wave 0 gives 8/120 ≈ 0.067.
	 */
	public static double healthMultiplierForWave(int wave) {
		double a = doubleForKey("HealthFunctionConstA");
		double b = doubleForKey("HealthFunctionConstB");
		double c = doubleForKey("HealthFunctionConstC");
		double d = doubleForKey("HealthFunctionConstD");
		return (a*Math.pow(wave+2, 3) + b*Math.pow(wave+2, 2) + c*(wave+2) + d)/120.0f;
	}
	
}
