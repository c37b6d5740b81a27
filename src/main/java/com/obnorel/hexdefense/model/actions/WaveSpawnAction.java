/*
 * Releases a wave's creeps one at a time at the spawn tile. Each creep is preceded by an implosion
 * effect, and the creep is taken from the head of the list 400 ms later. The action finishes when
 * the list is empty.
 */
package com.obnorel.hexdefense.model.actions;

import com.obnorel.hexdefense.R;
import com.obnorel.hexdefense.SoundManager;
import com.obnorel.hexdefense.model.AbstractCreep;
import com.obnorel.hexdefense.model.GameWorld;
import com.obnorel.hexdefense.model.Tile;

import java.util.ArrayList;

public class WaveSpawnAction extends AbstractAction{
	
	private static final long serialVersionUID = 1L;

	public WaveSpawnAction(ArrayList<AbstractCreep> creepArray, int creepSpacingInMilliseconds){
	
		this._creeps = creepArray;
		this._creepSpacing = creepSpacingInMilliseconds;
		
	}
	
	private ArrayList<AbstractCreep>_creeps;
	private int _creepSpacing;
	private boolean _implosionStarted;
	
	private double _millisecondsSinceSpawn;
	
	@Override
	protected void onStart() {
		
		_implosionStarted = false;
		SoundManager.playSound(R.raw.sf_spawn_start, 1.0f, GameWorld.currentWorld.grid.spawnPoint.getAudioBalance());
		// Starts the timer 1700 ms short of the spacing, so the first implosion comes after 1700
		// ms and the first creep after 2100 ms; later creeps follow every spacing plus 400 ms,
		// e.g. 1400 ms for a spacing of 1000.
		this._millisecondsSinceSpawn = this._creepSpacing-1700;
		
	}

	@Override
	protected void onFinish() {
		
	}

	@Override
	protected boolean evaluateFinishCondition() {
		return this._creeps.size() == 0;
	}

	@Override
	protected void performAction(double milliseconds) {
		GameWorld gw = GameWorld.currentWorld;
		if (gw.lives <=0) //once we're dead, don't spawn anything else
			this._millisecondsSinceSpawn += milliseconds;
		else
		{
			if (this._millisecondsSinceSpawn > this._creepSpacing && !_implosionStarted)
			{
				Tile p = gw.grid.spawnPoint;
				ImplosionAction ia = new ImplosionAction(p, gw.grid.glPointForTile(p, true));
				gw.addAction(ia);
				_implosionStarted = true;
			}
			if (this._millisecondsSinceSpawn > this._creepSpacing + 400)
			{
				AbstractCreep creep = _creeps.get(0);
				creep.setTile(gw.grid.spawnPoint);
				gw.addCreep(creep);
				_creeps.remove(0);
				_millisecondsSinceSpawn = 0;
				_implosionStarted = false;
			}
			this._millisecondsSinceSpawn += milliseconds;
		}
	}

}
