/*
 * Moves one minigun bullet in a straight line at 0.0024 units per ms, from a point on the turret
 * toward a creep, after an optional spawn delay. initialize places the bullet and registers the
 * targeting. onStart snapshots the target position and derives the velocity and flight time.
 * performAction advances the bullet until timeToTarget reaches zero. onFinish applies one damage,
 * unregisters, and for non-boss targets plays a sound and spawns an explosion.
 */
package com.obnorel.hexdefense.model.actions;

import com.obnorel.hexdefense.R;
import com.obnorel.hexdefense.SoundManager;
import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLPoint;
import com.obnorel.hexdefense.model.AbstractCreep;
import com.obnorel.hexdefense.model.GameWorld;
import com.obnorel.hexdefense.model.Grid;
import com.obnorel.hexdefense.model.MinigunBossCreep;
import com.obnorel.hexdefense.model.MinigunTower;

import javax.microedition.khronos.opengles.GL10;

public class MinigunAttackAction extends AttackAction {
	
	private static final long serialVersionUID = 1L;
	boolean willHitTarget;
	float bulletAngleDegrees;
	GLPoint bulletPosition;
	double bulletSpawnDelay;
	GLPoint bulletVelocity;
	GLPoint targetPosition;
	double timeToTarget;

	/**
	 * initialize must run before onStart. bulletPosition is created only when null and is
	 * otherwise overwritten, so a reused instance keeps its GLPoint.
	 */
	public void initialize(MinigunTower minigunTower, AbstractCreep targetCreep, double angleToSpawnPoint, int millisecondsOfDelay) {
		this.tower = minigunTower;
		this.target = targetCreep;
		this.target.onTargetedBy(this);
		
		double angle = minigunTower.turretAngle + angleToSpawnPoint;
		if(bulletPosition == null) bulletPosition = new GLPoint();
		// The spawn point is 0.09 units from the tower centre, at the turret angle plus the given
		// offset.
		bulletPosition.x = (float) (this.tower.getGLPoint().x + Math.cos(angle)*.09f);
		bulletPosition.y = (float) (this.tower.getGLPoint().y + Math.sin(angle)*.09f);
		bulletSpawnDelay = millisecondsOfDelay;
	}
	
	protected boolean evaluateFinishCondition() {return timeToTarget <= 0;}

	protected void onFinish() {
		// Damage applies in both cases. willHitTarget only decides whether the sound and explosion
		// happen.
		this.target.onDamagedBy(tower, 1);
		this.target.onUntargetedBy(this);

		//PLAY MINIGUN SOUND
		if(willHitTarget) {
			if(target != null && target.health > 0) SoundManager.playSound(R.raw.sf_minigun_soft, .5f, tower.tile.getAudioBalance());
			ExplosionAction ea = new ExplosionAction(this.target.getTile(), this.bulletPosition, .1f, 2, 2, 2, this.bulletVelocity);
			ea.intensityDecayConstant = .82f;
			GameWorld gw = GameWorld.currentWorld;
			gw.addAction(ea);
		}
		
	}

	protected void onStart() {
		// The target position is fixed here, so the bullet flies to where the creep was at start,
		// not to where it moves.
		this.targetPosition = target.getGLPoint();
		
		double dx = targetPosition.x-this.bulletPosition.x;
		// The atan2 arguments are swapped and y is negated. After adding 3π/2, cos(rad) equals
		// dx/dist and sin(rad) equals (target y − bullet y)/dist, so the velocity points at the
		// target.
		double dy = -(targetPosition.y-this.bulletPosition.y);
		double dist = Math.sqrt(dx*dx+dy*dy);
		double rad = Math.atan2(dx,dy)+3*Math.PI/2;
		
		if (target instanceof MinigunBossCreep) {
			//Overshoot targetPosition to make sure the bullet doesnt hit, and destroy the target.
			dist+=2;
			willHitTarget = false;
		}
		else
			willHitTarget = true;
			
		// A distance of 0.12 gives 50 ms. The floor drops the fraction. The boss overshoot of 2
		// units adds about 833 ms of flight.
		timeToTarget = (int) Math.floor(dist/0.0024);
		bulletVelocity = new GLPoint((float)(0.0024*Math.cos(rad)), (float)(0.0024*Math.sin(rad)));
		bulletAngleDegrees = (float) (rad*(180f/Math.PI));
	}

	protected void performAction(double milliseconds) {
		if(bulletSpawnDelay > 0) {
			bulletSpawnDelay-=milliseconds;
			if(bulletSpawnDelay>0) 
				return;
			else
				milliseconds=Math.abs(bulletSpawnDelay);
		}
		// Clamping stops the bullet exactly at the end point and brings timeToTarget to 0 rather
		// than below it.
		double millisToAdvance = Math.min(milliseconds, timeToTarget);
		bulletPosition.x += bulletVelocity.x*millisToAdvance;
		bulletPosition.y += bulletVelocity.y*millisToAdvance;
		timeToTarget -= millisToAdvance;
	}

	public void draw(GL10 gl, Grid grid) {
		// The bullet stays invisible until its spawn delay has passed.
		if(bulletSpawnDelay > 0) return;
		gl.glPushMatrix();
		
		gl.glTranslatef(bulletPosition.x, bulletPosition.y, 0f);
		gl.glScalef(0.02f, 0.02f, 1f);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glColor4f(1, 1, 1, 0.7f);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitHexagonVerticiesBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 10);
		
		GameWorld gw = GameWorld.currentWorld;
		if(gw.graphicsQuality == GameWorld.GraphicsLevel.HIGH) {
			gl.glColor4f(1, 1, 1, 0.2f);
			
			// At high quality, two fainter copies are stretched 2× and then 4× along the flight
			// direction to form a streak.
			gl.glRotatef(bulletAngleDegrees, 0, 0, 1);
			gl.glScalef(2, 1, 1);
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 10);
			
			gl.glScalef(2, 1, 1);
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 10);
		}
		
		
		gl.glPopMatrix();
	}

}
