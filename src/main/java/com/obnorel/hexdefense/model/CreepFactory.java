/*
 * Maps the integer creep codes found in level wave lines to new creep objects built for a given
 * wave number.
 */
package com.obnorel.hexdefense.model;

public class CreepFactory
{
	public static final int RED_SQUARE_CREEP = 0;
	public static final int BOSS_LASER = 1;
	public static final int BOSS_MINIGUN = 2;
	public static final int BOSS_ROCKET = 3;
	public static final int BOSS_SHOCKWAVE = 4;
	public static final int YELLOW_TRIANGLE_CREEP = 5;
	public static final int PURPLE_CELL_CREEP = 6;
	
	/**
	 * Each call builds a fresh creep, so every entry in a wave is a distinct object.
	 */
	public static AbstractCreep createCreep(int creepID, int waveNumber)
	{
		AbstractCreep creep;
		switch(creepID)
		{
			case RED_SQUARE_CREEP:
				creep = new RedSquareCreep(waveNumber);
				break;
			case YELLOW_TRIANGLE_CREEP:
				creep = new YellowTriangleCreep(waveNumber);
				break;
				
			case BOSS_LASER:
				creep = new LaserBossCreep(waveNumber);
				break;
				
			case BOSS_MINIGUN:
				creep = new MinigunBossCreep(waveNumber);
				break;
				
			case BOSS_ROCKET:
				creep = new RocketBossCreep(waveNumber);
				break;
			
			case BOSS_SHOCKWAVE:
				creep = new ShockwaveBossCreep(waveNumber);
				break;
							
			case PURPLE_CELL_CREEP:
				creep = new PurpleCellCreep(waveNumber);
				break;
				
			default:
				// Any code without a case, such as 7 or -1, throws an unchecked exception, which
				// getNextWave in FileInputLevel passes on to its caller.
				throw new RuntimeException("Error creating creep!");
		}
		
		return creep;
	}
}
