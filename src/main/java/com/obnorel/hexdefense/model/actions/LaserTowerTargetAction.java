/*
 * Picks and fires at a target for a laser tower. Target selection runs again when the inherited
 * selection timer passes targetingIntervalMilliseconds or when no target is held. selectTarget
 * gathers creeps within 1.5 times the attack range. It then picks the in-range creep whose bearing
 * from the tower lines up with the most other nearby creeps, so one beam passes through as many as
 * possible. performAction calls tower.onAim on every tick that has a target, and calls onFire only
 * once attackDelay has elapsed since the last shot.
 */
package com.obnorel.hexdefense.model.actions;

import com.obnorel.hexdefense.graphics.GLPoint;
import com.obnorel.hexdefense.graphics.GLRect;
import com.obnorel.hexdefense.model.AbstractCreep;
import com.obnorel.hexdefense.model.AbstractTower;
import com.obnorel.hexdefense.model.GameWorld;

import java.util.ArrayList;

public class LaserTowerTargetAction extends TowerTargetAction {
	
	private static final long serialVersionUID = 1L;


	public LaserTowerTargetAction(AbstractTower tower) {
		super(tower);
	}

	protected void performAction(double milliseconds) {
		
		//Reselect the target periodically or when there is none
		millisecondsSinceTargetSelection += milliseconds;
		millisecondsSinceFire += milliseconds;
		// The null check means a tower with no creeps nearby runs a full scan on every tick.
		if(millisecondsSinceTargetSelection > targetingIntervalMilliseconds || target == null)
			selectTarget();
				
		if(target != null)
		{
			// The counter is reset to 0 rather than reduced by attackDelay, so leftover time is
			// dropped. With attackDelay 500 and 16 ms ticks, the tower fires after 32 ticks (512
			// ms).
			if(millisecondsSinceFire > this.tower.attackDelay)
			{
				millisecondsSinceFire = 0;
				tower.onAim(target);
				tower.onFire(target);
			}
			else
				tower.onAim(target);
		}
	}

	protected void selectTarget() {
		GLPoint towerPoint = tower.getGLPoint();
		// The scan radius is wider than the attack range, so creeps just out of range can still
		// count toward a line through an in-range target.
		float scanRange = tower.attackRange*1.5f; 
		
		// The square box is a cheap reject before the squared-distance test.
		GLRect scanRect = new GLRect(towerPoint.x-scanRange,towerPoint.y-scanRange,2f*scanRange,2f*scanRange);
		float scanRangeSquared = scanRange*scanRange;
		float attackRangeSquared = tower.attackRange*tower.attackRange;
		ArrayList<AbstractCreep> nearCreeps = new ArrayList<AbstractCreep>();
		ArrayList<Double> nearCreepAngles = new ArrayList<Double>();		
		
		GameWorld gw = GameWorld.currentWorld;
		//Get all near creeps
		for(int index = 0; index<gw.creeps.size(); index++) {
			AbstractCreep c = gw.creeps.get(index);
			GLPoint creepPoint = c.getGLPoint();
			if(scanRect.containsPoint(creepPoint)) {
				// Squared distance is compared with the squared radius, so no square root is
				// needed.
				double distance = Math.pow((creepPoint.x-towerPoint.x),2)+Math.pow((creepPoint.y-towerPoint.y), 2);
				if(distance < scanRangeSquared) {
					nearCreeps.add(c);
					nearCreepAngles.add(new Double(tower.angleToCreep(c)));
				}	
			}
		}
		
		//best number of creeps hit
		double bestNumberOfCreepsHit = 0;
		//our best final target
		AbstractCreep bestTarget = null;
		//try each near creep to find which creep is hit the most
		while(nearCreeps.size()>bestNumberOfCreepsHit) {
			int index = nearCreeps.size()-1;
			AbstractCreep c = nearCreeps.get(index);
			double angle = nearCreepAngles.get(index);
			int numberOfCreepsHit = 1;
			// The candidate is removed before counting, so it never counts itself twice.
			nearCreeps.remove(index);
			nearCreepAngles.remove(index);
			//make sure its in range
			GLPoint cp = c.getGLPoint();
			double distance = Math.pow((cp.x-towerPoint.x),2)+Math.pow((cp.y-towerPoint.y), 2);
			// Creeps outside attack range are dropped as candidates but have already been removed,
			// so they only ever count as companions of another candidate.
			if(distance > attackRangeSquared)
				continue;
			for(int x = nearCreeps.size()-1; x >= 0; x--) {
				// The tolerance is π/60 radians (3 degrees). Matching creeps are removed, so each
				// creep joins at most one group and is not counted again by a later candidate.
				if(Math.abs(nearCreepAngles.get(x)-angle) <= Math.PI/60) {
					numberOfCreepsHit++;
					nearCreepAngles.remove(x);
					nearCreeps.remove(x);
				}
			}
			// The comparison is strict, so on a tie the first group found wins. Candidates are
			// taken from the end of the list.
			if(numberOfCreepsHit > bestNumberOfCreepsHit) {
				bestNumberOfCreepsHit = numberOfCreepsHit;
				bestTarget = c;
			}
		}
		
		this.millisecondsSinceTargetSelection = 0;
		// The target is null when no near creep lies within attack range.
		this.target = bestTarget;
	}

	
}
