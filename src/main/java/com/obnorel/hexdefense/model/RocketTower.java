/*
 * A rocket-firing tower whose constructor loads its stats through getConstant. onAim eases the
 * turret toward a creep on each call, and onFire queues one to three RocketAttackActions on the
 * current GameWorld depending on upgradeLevel. draw rotates the tower sprite by the turret angle.
 * Rockets are recycled through a pool shared by every RocketTower: createAttackAction takes from
 * it, and disposeAttackAction puts spent ones back.
 */
package com.obnorel.hexdefense.model;

import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.model.actions.AttackAction;
import com.obnorel.hexdefense.model.actions.RocketAttackAction;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class RocketTower extends AbstractTower
{
	public static final int COST = 30;

	private final static long serialVersionUID = 1;

	/**
	 * Static, so all rocket towers share one pool; it grows only through disposeAttackAction.
	 */
	private static transient ArrayList<RocketAttackAction> actionPool = new ArrayList<RocketAttackAction>();

	/**
	 * In radians, the angle of the turret.
	 */
	public double turretAngle;

	public RocketTower()
	{
		super();
		attackRange = (float) getConstant("AttackRange");
		attackDelay = getConstant("AttackDelay");
		attack = (float) getConstant("Attack");
		cost = COST;
		upgradeCost = (int)getConstant("UpgradeCost");

		turretAngle = 0;
	}

	@Override
	public void draw(GL10 gl, Grid grid)
	{
		if(selected)
			drawSelectionRing(gl, true);

		//draw the base
		gl.glEnable(GL11.GL_TEXTURE_2D);
		grid.prepareForDrawCell(gl);

		//bind the tower texture and set the texcoord buffer
		int tex = GLManager.getInstance().textureIDForName("towerRed");
		gl.glBindTexture(GL11.GL_TEXTURE_2D, tex);
		gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, GLHelpers.towerTexcoordsBuffer[upgradeLevel]);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

		// The turret angle is stored in radians but passed in degrees, so π/2 becomes 90.
		grid.applyTransformsForDrawingCell(gl, tile.x, tile.y, (float)(turretAngle*(180.0/Math.PI)));

		//draw!
		gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);

		//pop model matrix
		gl.glPopMatrix();

		if(isUpgrading())
			drawUpgradeProgressIndicator(gl);
	}

	@Override
	public void onFire(AbstractCreep target)
	{
		GameWorld gw = GameWorld.currentWorld;

		// Levels 1 and 2 fire a pair at ±π/8. Level 3 adds a centre rocket to offsets of ±4.5π/3,
		// that is ±1.5π. Any other level fires nothing.
		switch(upgradeLevel)
		{
		case 0:
			gw.addAction(createAttackAction(target, 0));
			break;
		case 1:
		case 2:
			gw.addAction(createAttackAction(target, Math.PI/8));
			gw.addAction(createAttackAction(target, -Math.PI/8));
			break;
		case 3:
			gw.addAction(createAttackAction(target, 0));
			gw.addAction(createAttackAction(target, 4.5*Math.PI/3));
			gw.addAction(createAttackAction(target, -4.5*Math.PI/3));
			break;
		}
	}

	/**
	 * Takes a rocket from the pool (or makes a new one) and aims it at the target.
	 */
	private AttackAction createAttackAction(AbstractCreep target,
		double launchAngle)
	{
		RocketAttackAction a;
		// Taking the last entry avoids shifting the list, and initialize overwrites the reused
		// rocket's owner, target and angle.
		if(actionPool.isEmpty())
			a = new RocketAttackAction();
		else
			a = actionPool.remove(actionPool.size()-1);

		a.initialize(this, target, launchAngle);

		return a;
	}

	@Override
	public void disposeAttackAction(AttackAction a)
	{
		actionPool.add((RocketAttackAction) a);
	}

	@Override
	public void onAim(AbstractCreep creep)
	{
		//turn turret
		double desiredTurretAngle = angleToCreep(creep);

		//turn the shorter way around
		if(Math.abs(turretAngle - desiredTurretAngle) > Math.PI)
		{
			if(turretAngle > desiredTurretAngle)
				desiredTurretAngle += 2*Math.PI;
			else
				desiredTurretAngle -= 2*Math.PI;
		}

		// Each call closes 11% of the remaining gap, and the checks below wrap the result back
		// into [−π, π].
		turretAngle = 0.89*turretAngle + 0.11*desiredTurretAngle;
		if(turretAngle > Math.PI)
			turretAngle -= 2*Math.PI;
		if(turretAngle < -Math.PI)
			turretAngle += 2*Math.PI;
	}

	@Override
	public void onUpgradeComplete()
	{
		attackDelay *= getConstant("Upgr*AttackDelay");
		attackRange = (float) (attackRange + getConstant("Upgr+AttackRange"));

		// cost adds the upgrade just paid for before upgradeCost changes. Attack steps
		// 150→200→290→440, with next costs of 70, 100 and 150. The match uses exact float
		// equality.
		cost += upgradeCost;
		if(attack == 150)
		{
			attack = 200;
			upgradeCost = 70;
		}
		else if(attack == 200)
		{
			attack = 290;
			upgradeCost = 100;
		}
		else if(attack == 290)
		{
			attack = 440;
			upgradeCost = 150;
		}
	}
}
