/*
 * Tower that fires minigun bullets, more of them in a fan as it is upgraded. onFire turns the
 * turret toward the target and hands bullets to the current GameWorld. Bullets come from a static
 * pool shared by every MinigunTower and refilled through disposeAttackAction, so actions are
 * reused instead of allocated each shot.
 */
package com.obnorel.hexdefense.model;

import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.model.actions.AttackAction;
import com.obnorel.hexdefense.model.actions.MinigunAttackAction;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class MinigunTower extends AbstractTower {
	private static final long serialVersionUID = 1L;
	public static final int COST = 15;
	/**
	 * Shared by all minigun towers; being static, it is never part of a serialized tower.
	 */
	private static transient ArrayList<MinigunAttackAction> actionPool = new ArrayList<MinigunAttackAction>();
	
	public double turretAngle;
	
	public MinigunTower()
	{
		super();
		attackRange = (float) getConstant("AttackRange");
		attackDelay = getConstant("AttackDelay");
		attack = (float) getConstant("Attack");
		cost = COST;
		upgradeCost = (int) getConstant("UpgradeCost");
		turretAngle = 0;
	}
	
	public void draw(GL10 gl, Grid grid)
	{
		if(selected)
			drawSelectionRing(gl, true);
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		grid.prepareForDrawCell(gl);
		int tex = GLManager.getInstance().textureIDForName("towerWhite");
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex);
		
		// Texture coordinates are picked per upgrade level, so upgradeLevel must be a valid index
		// into towerTexcoordsBuffer.
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, GLHelpers.towerTexcoordsBuffer[this.upgradeLevel]);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		// radians to degrees
		grid.applyTransformsForDrawingCell(gl, tile.x, tile.y, (float) (turretAngle * (180/Math.PI)));
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);		
		
		gl.glPopMatrix();
		
		if(this.isUpgrading())
			drawUpgradeProgressIndicator(gl);		
	}
	
	public void onAim(AbstractCreep target) { }
	public void onFire(AbstractCreep target) 
	{
		turretAngle = angleToCreep(target);
		
		GameWorld gw = GameWorld.currentWorld;
		// Level 0 fires one straight bullet, level 1 two bullets offset by 0.2 either way with the
		// second 120 ms late, levels 2 and 3 a centre bullet plus side bullets at 0.3 either way
		// delayed 120 ms; any other level fires nothing.
		switch(upgradeLevel)
		{
		case 0:
			gw.addAction(createAttackAction(target, 0, 0));
			break;
		case 1:
			gw.addAction(createAttackAction(target, 0.2D, 0));
			gw.addAction(createAttackAction(target, -0.2D, 120));
			break;
		case 2:
		case 3:
			gw.addAction(createAttackAction(target, 0D, 0));
			gw.addAction(createAttackAction(target, 0.3D, 120));
			gw.addAction(createAttackAction(target, -0.3D, 120));
			break;
		}
	}
	
	private AttackAction createAttackAction(AbstractCreep target, double angleToSpawnPoint, int millisecondsOfDelay)
	{
		MinigunAttackAction attackAction;
		if(actionPool.isEmpty())
		{
			attackAction = new MinigunAttackAction();
		}
		else
		{
			// Takes from the end of the list so removal shifts no elements.
			attackAction = actionPool.remove(actionPool.size() - 1);
		}
		
		attackAction.initialize(this, target, angleToSpawnPoint, millisecondsOfDelay);
		return attackAction;
	}
	
	public void disposeAttackAction(AttackAction action)
	{
		actionPool.add((MinigunAttackAction) action);
	}
	
	public void onUpgradeComplete() 
	{
		attackDelay *= getConstant("Upgr*AttackDelay");
		// Attack steps along the ladder 8.5, 11, 18, 30; any other value is left unchanged.
		if(this.attack == 8.5f)
			attack = 11;
		else if(attack == 11)
			attack = 18;
		else if(attack == 18)
			attack = 30;
		attackRange += getConstant("Upgr+AttackRange");
		// cost accumulates what has been paid, then the next upgrade price is scaled by a constant
		// factor.
		cost += upgradeCost;
		upgradeCost = (int) (upgradeCost * getConstant("Upgr*UpgradeCost"));
	}
}
