/*
 * Boss creep immune to rocket towers, wrapped in a cloud of particles that shies away from rocket
 * towers that have fired at it. Each targeting rocket is recorded along with its tower, and the
 * tower's discovery time is refreshed on every new rocket. update forgets towers unseen for 2500
 * ms, pushes particles in the sectors facing the remaining towers, and changes the age of any
 * known rocket that comes too close. Particles are drawn relative to the creep's cell, while
 * repulsion measures them against cachedGLPoint.
 */
package com.obnorel.hexdefense.model;

import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.graphics.GLPoint;
import com.obnorel.hexdefense.model.actions.AttackAction;
import com.obnorel.hexdefense.model.actions.ExplosionAction;
import com.obnorel.hexdefense.model.actions.RocketAttackAction;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class RocketBossCreep extends AbstractCreep {
	private static final long serialVersionUID = 1L;
	/**
	 * Fixed size of all three particle arrays.
	 */
	private static int PARTICLE_COUNT = 40;

	public float[] particlesX1Y1;
	/**
	 * Rest positions on a ring of radius 0.3 times lmod, with lmod from 0.8 to just under 1.4;
	 * particles are pulled back toward these every update.
	 */
	public float[] particleRootsX1Y1;
	/**
	 * Root angle of each particle, used both to judge whether it faces a tower and as the
	 * direction it is pushed.
	 */
	public double[] particleRootsR;
	/**
	 * Milliseconds accumulated by update; discovery times are compared against it.
	 */
	private long currentTime;
	
	private ArrayList<RocketAttackAction> knownRockets;
	private ArrayList<RocketTower> knownTowers;
	private HashMap<RocketTower, Long> knownTowersDiscoveryTime;

	public RocketBossCreep(int waveNumber) {
		super(waveNumber);
		particlesX1Y1 = new float[2 * PARTICLE_COUNT];
		particleRootsX1Y1 = new float[2 * PARTICLE_COUNT];
		particleRootsR = new double[PARTICLE_COUNT];
		millisecondsPerTile = 2500;
		currentTime = 0;
		wealthReward *= 7;

		knownRockets = new ArrayList<RocketAttackAction>();
		knownTowers = new ArrayList<RocketTower>();
		knownTowersDiscoveryTime = new HashMap<RocketTower, Long>();

		double ar = 0.0;
		double dr = (Math.PI * 2f) / (float) PARTICLE_COUNT;
		for (int ii = 0; ii < PARTICLE_COUNT; ii++) {
			double rand = ((Math.random() * 10000) % 100);
			double lmod = (0.8 + (0.006f * rand));
			particleRootsX1Y1[ii * 2] = (float) (Math.cos(ar) * 0.3f * lmod);
			particleRootsX1Y1[ii * 2 + 1] = (float) (Math.sin(ar) * 0.3f * lmod);

			particlesX1Y1[ii * 2] = particleRootsX1Y1[ii * 2];
			particlesX1Y1[ii * 2 + 1] = particleRootsX1Y1[ii * 2 + 1];
			
			particleRootsR[ii] = ar;
			ar += dr + (rand * 0.0008f);
		}
	}

	public void updateGLPoint() {
		super.updateGLPoint();
	}
	
	public void onSpawn() { }
	
	public void onDeath()
	{
		GameWorld.currentWorld.addAction(new ExplosionAction(this.tile, this.getGLPoint(), 0.7f, 1, 0.2f, 0.2f));
	}
	
	public void onTargetedBy(AttackAction action) {
		if (action instanceof RocketAttackAction) {
			RocketAttackAction rocket = (RocketAttackAction) action;
			// Every rocket action reaching this branch must report a RocketTower, or the cast
			// throws ClassCastException.
			RocketTower t = (RocketTower) action.getTower();
			
			knownRockets.add(rocket);
			if(!knownTowers.contains(t))
				knownTowers.add(t);
			// Overwriting the time restarts the 2500 ms window each time that tower fires again.
			knownTowersDiscoveryTime.put(t, currentTime);
		}
	}

	public void onUntargetedBy(AttackAction action) {
		// Removes whatever action it is given; one not in the list leaves it unchanged.
		knownRockets.remove(action);
	}

	public void onDamagedBy(AbstractTower tower, float damageFraction) {
		if (!(tower instanceof RocketTower))
			super.onDamagedBy(tower, damageFraction);
	}

	public void update(double milliseconds) {
		float frames = (float)milliseconds / 40f;
		super.update(milliseconds);

		currentTime += milliseconds;

		// centroid of particles should stay approximately the same
		float z = frames * 0.02f;
		for (int ii = 0; ii < PARTICLE_COUNT; ii++) {
			this.particlesX1Y1[ii * 2] = this.particlesX1Y1[ii * 2]
					* ((1f - z)) + z * particleRootsX1Y1[ii * 2] + (float) Math.random() * 0.05f - 0.025f;
			this.particlesX1Y1[ii * 2 + 1] = this.particlesX1Y1[ii * 2 + 1]
					* ((1f - z)) + z * particleRootsX1Y1[ii * 2 + 1] + (float) Math.random() * 0.05f - 0.025f;
		}

		// repulse particles away from recently seen rocket towers
		for (int x = knownTowers.size() - 1; x >= 0; x--) {
			RocketTower t = knownTowers.get(x);
			GLPoint ap = t.getGLPoint();

			// Towers unseen for over 2500 ms are dropped from both collections; the loop runs
			// backwards so removing index x does not skip an entry.
			if (currentTime - knownTowersDiscoveryTime.get(t) > 2500) {
				knownTowers.remove(x);
				knownTowersDiscoveryTime.remove(t);
			} else {
				double angleToProjectile = Math.atan2(ap.y - cachedGLPoint.y, ap.x - cachedGLPoint.x);

				for (int ii = 0; ii < PARTICLE_COUNT; ii++) {
					float px = cachedGLPoint.x + particlesX1Y1[ii * 2];
					float py = cachedGLPoint.y + particlesX1Y1[ii * 2 + 1];
					// Squared distance, so the 1.5 cut-off below is a radius of about 1.22 units.
					double distToProjectile = (Math.pow(px - ap.x, 2) + Math.pow(py - ap.y, 2));
					double angle = particleRootsR[ii];

					// scale between 0 & 1 where particles are facing the projectile
					double angularDifference;
					for (angularDifference = (angleToProjectile - angle); angularDifference < -Math.PI; angularDifference += 2 * Math.PI);
					for (; angularDifference > Math.PI; angularDifference -= 2 * Math.PI);

					// 1 when the root angle points from the creep at the tower, 0 when opposite.
					// For example, a difference of π/2 gives 0.5.
					double angularInfluence = 1.0 - Math.abs(angularDifference / Math.PI);
					// Falls linearly from 1 at the tower to 0 at squared distance 1.5; a particle
					// facing the tower (angular influence 1) at squared distance 0.75 gets
					// influence 0.5 and moves 0.05 per frame.
					double directionalInfluence = Math.max(0, (1.5 - distToProjectile) / (1.5));
					double influence = angularInfluence * directionalInfluence;

					// translate X & Y by the angle
					double cx = Math.cos(angle) * influence * -0.1f;
					double cy = Math.sin(angle) * influence * -0.1f;

					particlesX1Y1[ii * 2] += (frames * cx);
					particlesX1Y1[ii * 2 + 1] += (frames * cy);
				}
			}
		}

		// look for rockets that are too close
		for (int x = 0; x < knownRockets.size(); x++) {
			RocketAttackAction rocket = knownRockets.get(x);
			GLPoint ap = rocket.rocketPoint;

			// Also a squared distance: a rocket within about 0.41 units of the creep's point
			// triggers the change below.
			if ((Math.pow(cachedGLPoint.x - ap.x, 2) + Math.pow(cachedGLPoint.y - ap.y, 2)) < 0.17) {
				rocket.rocketAge = 10000;
			}
		}
	}

	public void draw(GL10 gl, Grid grid) {
		grid.pushMatrixForDrawingCell(gl, tile.x, tile.y, fx, fy);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitTexcoordsBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitVerticiesBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glPushMatrix();
		gl.glTranslatef(0.5f, 0.5f, 0);
		int tex = GLManager.getInstance().textureIDForName("creepRocketBoss");
		gl.glScalef(0.5f, 0.5f, 1);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, tex);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		// Undoes the half scale so the glow quad covers the full cell.
		gl.glScalef(2f, 2f, 1);
		
		// Additive blending, so the glow and the particles brighten what lies beneath.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
		gl.glColor4f(0.6f, 0, 0, 1);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GLManager.getInstance().textureIDForName("bloomIrregularTexture"));
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		gl.glEnable(GL11.GL_POINT_SPRITE_OES);
		gl.glEnableClientState(GL11.GL_POINT_SPRITE_OES);
		gl.glTexEnvf(GL11.GL_POINT_SPRITE_OES, GL11.GL_COORD_REPLACE_OES, GL11.GL_TRUE);	
		
		gl.glPointSize(17);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GLManager.getInstance().textureIDForName("bloomIrregularTexture"));
		gl.glColor4f(0.7f, 0.2f,0,1);
		ByteBuffer particlesBuffer = GLHelpers.createBufferWrapper(particlesX1Y1);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, particlesBuffer);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDrawArrays(GL10.GL_POINTS, 0, PARTICLE_COUNT);
		
		gl.glDisable(GL11.GL_POINT_SPRITE_OES);
		gl.glDisableClientState(GL11.GL_POINT_SPRITE_OES);
		
		// Pops the body and particle transform; the damage indicator is drawn in cell space, then
		// the cell transform ends.
		gl.glPopMatrix();
		super.drawDamageIndicator(gl);
		gl.glPopMatrix();
	}
}
