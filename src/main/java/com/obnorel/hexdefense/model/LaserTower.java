/*
 * Models a laser tower. Its constructor reads its stats from getConstant, dropping it registers a
 * LaserTowerTargetAction with the current world, and each shot turns the turret toward the creep
 * and adds a LaserAttackAction whose beam count and spread depend on upgrade level. Actions passed
 * to disposeAttackAction go into a static pool that createAttackAction draws from before
 * allocating.
 */
package com.obnorel.hexdefense.model;

import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.model.actions.AttackAction;
import com.obnorel.hexdefense.model.actions.ExplosionAction;
import com.obnorel.hexdefense.model.actions.LaserAttackAction;
import com.obnorel.hexdefense.model.actions.LaserTowerTargetAction;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class LaserTower extends AbstractTower {
	public static final int COST = 25;
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every laser tower. Removing from the end and appending in disposeAttackAction
	 * makes it behave as a stack.
	 */
	private static transient ArrayList<LaserAttackAction> actionPool = new ArrayList<LaserAttackAction>();
	
	public double turretAngle;
	
	public LaserTower() {
		this.attackRange = (float)getConstant("AttackRange");
		this.attackDelay = getConstant("AttackDelay");
		this.attack = (float)getConstant("Attack");
		this.upgradeCost = (int) getConstant("UpgradeCost");
		this.cost = COST;
		this.turretAngle = 0;
	}

	@Override
	public void draw(GL10 gl, Grid grid) {
		//TODO: Draw the antenna / cannon GL actions here
		
		if (selected) {
			drawSelectionRing(gl, true);
		}
		
		//TODO: We need to get rid of hardcoded texture names like towerGreen
		
		gl.glEnable(GL10.GL_TEXTURE_2D);			
		grid.prepareForDrawCell(gl);
		
		int tex = GLManager.getInstance().textureIDForName("towerGreen");
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, GLHelpers.towerTexcoordsBuffer[upgradeLevel]);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			
		// turretAngle is in radians and is converted to degrees here, e.g. π/2 becomes 90.
		grid.applyTransformsForDrawingCell(gl, tile.x, tile.y, (float)(turretAngle * (180/Math.PI)));
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		gl.glPopMatrix();
		
		if (isUpgrading())
			drawUpgradeProgressIndicator(gl);
	}
	
	@Override
	public void onAim(AbstractCreep creep) {
	}
	
	@Override
	public void onDropped() {
		attackHandler = new LaserTowerTargetAction(this);
		GameWorld.currentWorld.addAction(attackHandler);
	}

	@Override
	public void onFire(AbstractCreep creep) {
		turretAngle = angleToCreep(creep);
		GameWorld.currentWorld.addAction(createAttackAction(creep));
		
		//Add little green explosions at the tower to look neat
		//TODO: May not want this at low graphics levels
		if (upgradeLevel == 3) {
			GameWorld.currentWorld.addAction(new ExplosionAction(tile, getGLPoint(), 0.18f, 0.7f, 2.0f, 0.7f, null, 0));
		}
	}
	
	private AttackAction createAttackAction(AbstractCreep target) {
		int bCount = 1;
		double bSpread = 0;
		
		// Level 2, for example, fires 3 beams at spread 0.15. Any level outside 0 to 3 keeps the
		// defaults of 1 beam and 0 spread.
		switch (upgradeLevel) {
			case 0:
				bCount = 1;	bSpread = 0.0; break;
			case 1:
				bCount = 2;	bSpread = 0.25; break;
			case 2:
				bCount = 3;	bSpread = 0.15; break;
			case 3:
				bCount = 6;	bSpread = 0.04; break;
			default: break;
		}
		LaserAttackAction attackAction;
		if (actionPool.isEmpty()) {
			attackAction = new LaserAttackAction();
		} else {
			attackAction = actionPool.remove(actionPool.size()-1);
		}
		// Reused actions still hold state from their last shot, so this call must reset every
		// field before the action is returned.
		attackAction.initialize(this, target, bCount, bSpread);
		return attackAction;
	}

	@Override
	public void onUpgradeComplete() {
		attack *= getConstant("Upgr*Attack");
		attackDelay += getConstant("Upgr+AttackDelay");
		// Cost is raised by the old upgrade price before that price is rescaled, so it adds up the
		// total actually spent.
		cost += upgradeCost;
		upgradeCost *= getConstant("Upgr*UpgradeCost"); 
	}

	@Override
	public void disposeAttackAction(AttackAction a) {
		actionPool.add((LaserAttackAction)a);
	}
}
