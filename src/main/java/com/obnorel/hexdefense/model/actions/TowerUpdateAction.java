/*
 * Runs a timed tower upgrade: attacks pause on start and progress grows linearly with time. On
 * reaching 1, the level rises, attacks resume, the tower's upgrade link is cleared and the world
 * is notified.
 */
package com.obnorel.hexdefense.model.actions;

import com.obnorel.hexdefense.model.AbstractTower;
import com.obnorel.hexdefense.model.GameWorld;

public class TowerUpdateAction extends AbstractAction {

	private static final long serialVersionUID = 1L;
	public AbstractTower tower;
	public float progress;
	private final float step;
	
	public TowerUpdateAction(AbstractTower t, int secondsToUpgrade){
		tower = t;
		tower.upgradeHandler = this;
		progress = 0;
		// Fraction per millisecond; 5 seconds gives 0.0002, reaching 1 after 5000 ms.
		step = 1f/(secondsToUpgrade*1000);
	}
	
	@Override
	protected void onStart() {
		tower.attackHandler.setPaused(true);
	}

	@Override
	protected boolean evaluateFinishCondition() {
		return progress >= 1;
	}

	@Override
	protected void onFinish() {
		tower.upgradeLevel++;
		tower.onUpgradeComplete();
		tower.attackHandler.setPaused(false);
		tower.upgradeHandler = null;
		GameWorld.currentWorld.onTowerUpgradeComplete(this);
	}

	@Override
	protected void performAction(double milliseconds) {
		progress += this.step*milliseconds;
	}

}
