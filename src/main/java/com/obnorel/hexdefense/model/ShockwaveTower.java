package com.obnorel.hexdefense.model;

import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.model.actions.AttackAction;
import com.obnorel.hexdefense.model.actions.ShockwaveTowerTargetAction;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Shockwave tower. Its attacks are handled by a ShockwaveTowerTargetAction
 * instead of per-creep attack actions.
 */
public class ShockwaveTower extends AbstractTower
{
	public static final int COST = 50;

	private final static long serialVersionUID = 1;

	public ShockwaveTower()
	{
		super();
		attackRange = (float) getConstant("AttackRange");
		attackDelay = getConstant("AttackDelay");
		attack = (float) getConstant("Attack");
		cost = COST;
		upgradeCost = (int)getConstant("UpgradeCost");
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
		int tex = GLManager.getInstance().textureIDForName("towerBlue");
		gl.glBindTexture(GL11.GL_TEXTURE_2D, tex);
		gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, GLHelpers.towerTexcoordsBuffer[upgradeLevel]);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

		grid.applyTransformsForDrawingCell(gl, tile.x, tile.y);

		//draw!
		gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);

		//pop model matrix
		gl.glPopMatrix();

		if(isUpgrading())
			drawUpgradeProgressIndicator(gl);
	}

	@Override
	/**
	 * Now that I exist on the map, add my attackHandler to the GameWorld's actions.
	 */
	public void onDropped()
	{
		// attackHandler exists only after the drop. onUpgradeComplete casts it and calls
		// computeRange, so it relies on this having run first.
		attackHandler = new ShockwaveTowerTargetAction(this);
		GameWorld.currentWorld.addAction(attackHandler);
	}

	@Override
	public void onAim(AbstractCreep target)
	{
		//A ShockwaveTowerTargetAction handles targeting for this tower.
	}

	/**
	 * Shockwave towers fire nothing themselves; the ShockwaveTowerTargetAction
	 * does the attacking.
	 */
	@Override
	public void onFire(AbstractCreep target)
	{
	}

	/**
	 * Range must be raised before computeRange at the end reads it.
	 */
	@Override
	public void onUpgradeComplete()
	{
		attackRange = (float) (attackRange + getConstant("Upgr+AttackRange"));
		attack *= getConstant("Upgr*Attack");

		cost += upgradeCost;
		// upgradeCost is an int. The compound assignment truncates the product, so 45 * 1.5 gives
		// 67.
		upgradeCost *= getConstant("Upgr*UpgradeCost");

		((ShockwaveTowerTargetAction) attackHandler).computeRange();
	}

	/**
	 * Shockwave towers don't use attack actions directly, instead working through
	 * ShockwaveTowerTargetAction.
	 */
	@Override
	public void disposeAttackAction(AttackAction a)
	{
		//no-op
	}
}
