/*
 * Damages every creep inside a circle around a shockwave tower each tick, in proportion to elapsed
 * time, and while any creep is in range emits a shockwave effect and sound at most once per attack
 * delay. onStart caches the tower point and then calls computeRange, which needs that point, to
 * build the square that performAction uses as a cheap filter before the exact squared-distance
 * test.
 */
package com.obnorel.hexdefense.model.actions;

import com.obnorel.hexdefense.R;
import com.obnorel.hexdefense.SoundManager;
import com.obnorel.hexdefense.graphics.GLPoint;
import com.obnorel.hexdefense.graphics.GLRect;
import com.obnorel.hexdefense.model.AbstractCreep;
import com.obnorel.hexdefense.model.GameWorld;
import com.obnorel.hexdefense.model.ShockwaveTower;

public class ShockwaveTowerTargetAction extends TowerTargetAction {

	
	private static final long serialVersionUID = 1L;

	public ShockwaveTowerTargetAction(ShockwaveTower t) {
		super(t);
		tower = t;
	}
	
	double millisecondsSinceBurst = 0;
	ShockwaveTower tower;
	GLPoint towerPoint;
	GLRect towerRect;
	/**
	 * Replaces the parent's start, so no single target is selected, and this class's performAction
	 * never reads target.
	 */
	@Override
	protected void onStart() {
		towerPoint = tower.getGLPoint();
		computeRange();
	}

	
	@Override
	protected void performAction(double milliseconds) {
		
		boolean creepInRange = false;
		
		float attackRangeSquared = tower.attackRange*tower.attackRange;
		GameWorld gw = GameWorld.currentWorld;
		for (int ii = 0; ii < gw.creeps.size(); ii++)
		{
			AbstractCreep c = gw.creeps.get(ii);
			GLPoint creepPoint = c.getGLPoint();
			if (this.towerRect.containsPoint(creepPoint))
			{
				// Squared distance, compared with the squared range so no square root is taken;
				// e.g. a creep 3 across and 4 up gives 25, inside a range of 6 (36).
				double distance = (Math.pow(creepPoint.x - this.towerPoint.x, 2) + Math.pow(creepPoint.y - this.towerPoint.y, 2)); 
				if (distance < attackRangeSquared)
				{
					// continuous damage proportional to elapsed time
					c.onDamagedBy(tower, (float)(1/30f*milliseconds));
					creepInRange = true;
				}
			}
		}
		// Resetting the timer high while idle makes the first creep to enter range trigger a burst
		// on that same tick.
		if (!creepInRange)
			millisecondsSinceBurst = 100000;
		
		millisecondsSinceBurst += milliseconds;
		if (millisecondsSinceBurst >= tower.attackDelay && creepInRange)
		{
			millisecondsSinceBurst = 0;
			//enqueue a shockwave action
			ShockwaveAction a = new ShockwaveAction(tower.getTile(), tower.getGLPoint(), tower.attackRange*12f, 0.05f, 0.0f, 0.6f, 1.0f);
			gw.addAction(a);
			SoundManager.playSound(R.raw.sf_shockwave_burst, 0.4f, tower.tile.getAudioBalance());
		}
		
		
	}
	
	
	
	/**
	 * Must run again if attackRange changes, since performAction only checks creeps inside this
	 * square.
	 */
	public void computeRange(){
		float towerRange = tower.attackRange;
		this.towerRect = new GLRect(towerPoint.x-towerRange, towerPoint.y-towerRange, towerRange*2, towerRange*2);
	}

}
