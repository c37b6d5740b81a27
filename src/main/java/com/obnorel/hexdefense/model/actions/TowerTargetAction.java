/*
 * Drives a tower's single-target attack. The target is the in-range creep standing on the tile
 * with the lowest path priority. It is re-chosen at start, whenever none is held, and otherwise
 * every 250 ms. Each tick the tower aims at the target, and it fires once attackDelay has passed
 * since the last shot. The action ends when the tower is marked destroyed.
 */
package com.obnorel.hexdefense.model.actions;

import com.obnorel.hexdefense.graphics.GLPoint;
import com.obnorel.hexdefense.graphics.GLRect;
import com.obnorel.hexdefense.model.AbstractCreep;
import com.obnorel.hexdefense.model.AbstractTower;
import com.obnorel.hexdefense.model.GameWorld;

public class TowerTargetAction extends AbstractAction {
	
	
	private static final long serialVersionUID = 1L;
	AbstractTower tower;
	AbstractCreep target;
	/**
	 * Both timers are ints, so adding a double tick truncates: from 16, a 16.7 ms tick gives 32,
	 * losing up to 1 ms per tick.
	 */
	int millisecondsSinceTargetSelection;
	int millisecondsSinceFire;
	final int targetingIntervalMilliseconds = 250;
	
	public TowerTargetAction(AbstractTower t)
	{
		tower = t;
	}
	
	@Override
	protected void onStart() {
		
		selectTarget();

		
	}

	@Override
	protected void onFinish() {
		
	}

	@Override
	protected boolean evaluateFinishCondition() {
		
		return tower.destroyed;
		
	}

	@Override
	protected void performAction(double milliseconds) {
		millisecondsSinceTargetSelection += milliseconds;
		millisecondsSinceFire += milliseconds;
		
		if (this.millisecondsSinceTargetSelection > targetingIntervalMilliseconds || target == null)
		{
			this.selectTarget();
		}
		
		if (this.target != null)
		{
			if (this.millisecondsSinceFire > tower.attackDelay )
			{
				this.millisecondsSinceFire = 0;
				tower.onAim(target);
				tower.onFire(target);
			}
			else tower.onAim(target);
		}
		
	}
	
	protected void selectTarget(){
		
		GLPoint towerPoint = tower.getGLPoint();
		float towerRange = tower.attackRange;
		
		// Range is tested only against this square of side 2*attackRange, so creeps in its
		// corners, outside the circle, can still be chosen.
		GLRect towerRect = new GLRect(towerPoint.x-towerRange, towerPoint.y-towerRange, towerRange*2, towerRange*2);
		
		// A creep whose tile priority is 10000 or more is never picked; with none in range the
		// target becomes null and is searched for again on the next tick.
		int nearestPathScore = 10000;
		AbstractCreep nearestCreepToGoal = null;
		GameWorld gw = GameWorld.currentWorld;
		for (int ii = 0; ii < gw.creeps.size(); ii++)
		{
			AbstractCreep c = gw.creeps.get(ii);
			GLPoint creepPoint = c.getGLPoint();
			//check if creep is within the range of this tower
			if (towerRect.containsPoint(creepPoint))
			{
				//check if distance between the Tile at which the creep is standing and the Goal is lowest so far
				if (c.tile.pathPriority < nearestPathScore)
				{
					nearestCreepToGoal = c;
					nearestPathScore = c.tile.pathPriority;
				}
			}
		}
		
		millisecondsSinceTargetSelection = 0;
		target = nearestCreepToGoal;
		
	}

}
