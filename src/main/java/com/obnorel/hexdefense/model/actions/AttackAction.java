/*
 * Base for tower attacks, holding the attacking tower and its target creep. Pausing drops the
 * target, and dispose returns the action to its tower.
 */
package com.obnorel.hexdefense.model.actions;

import com.obnorel.hexdefense.model.AbstractCreep;
import com.obnorel.hexdefense.model.AbstractTower;

public abstract class AttackAction extends DrawableAction
{
	private static final long serialVersionUID = 1L;

	protected AbstractCreep target;
	protected AbstractTower tower;

	@Override
	public void setPaused(boolean value) {
		super.setPaused(value);
		// The target is cleared on both pause and resume, so the attack must pick a target again.
		target = null;
	}

	public AbstractCreep getTarget() {
		return target;
	}

	public AbstractTower getTower() {
		return tower;
	}

	@Override
	public void dispose() {
		// Must run before reset(), because reset only clears started and finished once the action
		// is marked disposed.
		super.dispose();
		reset();
		// tower must be set by this point.
		tower.disposeAttackAction(this);
	}
}
