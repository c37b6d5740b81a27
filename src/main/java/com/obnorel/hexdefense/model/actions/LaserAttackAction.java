/*
 * Handles one laser attack from a LaserTower: a 400 ms burst that damages every creep inside a
 * narrow cone around the turret angle. initialize must set the tower, target and beam shape before
 * the action starts. Each performAction call first lets boss creeps in the cone cut the beam
 * short. It then damages the creeps within that length, adding hit explosions on the first frame
 * only. draw builds the parallel beam lines, caches them, and flickers their colour with the
 * remaining time.
 */
package com.obnorel.hexdefense.model.actions;

import com.obnorel.hexdefense.R;
import com.obnorel.hexdefense.SoundManager;
import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLPoint;
import com.obnorel.hexdefense.model.AbstractCreep;
import com.obnorel.hexdefense.model.GameWorld;
import com.obnorel.hexdefense.model.Grid;
import com.obnorel.hexdefense.model.LaserBossCreep;
import com.obnorel.hexdefense.model.LaserTower;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class LaserAttackAction extends AttackAction {

	private static final long serialVersionUID = 1L;

	double beamSpread;

	int beamCount;

	boolean attackExplosionsCreated;

	int millisecondsRemaining;

	final int attackDuration = 400;

	/**
	 * Cached beam geometry; null forces draw to rebuild it. Being transient, it is also rebuilt
	 * after deserialization.
	 */
	transient ByteBuffer lines;

	transient int linesPointCount;

	// attack stats

	float beamLength;

	public void initialize(final LaserTower t, final AbstractCreep c,
			final int bCount, final double bSpread) {
		tower = t;
		target = c;
		beamCount = bCount;
		beamSpread = bSpread;
	}

	@Override
	protected void onStart() {
		attackExplosionsCreated = false;
		millisecondsRemaining = attackDuration;
		lines = null;
		// Resets the per-attack state so the action can be started again; clearing lines makes
		// draw rebuild the beams with the new length.
		SoundManager.playSound(R.raw.sf_laser_beam, 0.25f, tower.tile
				.getAudioBalance());
	}

	@Override
	protected void performAction(final double milliseconds) {
		GLPoint velocityVector = null;
		if (!attackExplosionsCreated) {
			// Only set on the first frame, when explosions are made; it points 0.05 units along
			// the turret angle.
			velocityVector = new GLPoint(
					(float) Math.cos(((LaserTower) tower).turretAngle) * 0.05f,
					(float) Math.sin(((LaserTower) tower).turretAngle) * 0.05f);
		}
		// Damage per frame is the share of the 400 ms this frame covers: a 50 ms frame gives
		// 0.125. The cap at the remaining time makes the shares add up to exactly 1.
		final float fraction = (float) Math.min(milliseconds,
				millisecondsRemaining)
				/ (attackDuration);
		final GLPoint tp = tower.getGLPoint();
		// first pass, handle boss creeps, which may shorten the
		// beam length
		beamLength = 100;
		final GameWorld gw = GameWorld.currentWorld;
		AbstractCreep c;
		GLPoint p;
		double r, rDiff;
		int ii;
		for (ii = 0; ii < gw.creeps.size(); ii++) {
			c = gw.creeps.get(ii);
			p = c.getGLPoint();
			r = tower.angleToCreep(c);
			rDiff = (((LaserTower) tower).turretAngle - r);
			// Wraps the difference into [-pi, pi], so a turret at 0.05 rad and a creep at 6.25 rad
			// are about 0.08 apart, not 6.2.
			if (rDiff > Math.PI) {
				rDiff -= Math.PI * 2;
			}
			if (rDiff < -Math.PI) {
				rDiff += Math.PI * 2;
			}
			if (c instanceof LaserBossCreep) {
				// The half-width of the cone is (pi/3)/10, about 0.105 rad or 6 degrees.
				if (Math.abs(rDiff) <= ((2 * Math.PI / 6f) / 10f)) {
					// The beam stops 0.08 short of the boss's centre, on the tower's side.
					p.x -= (Math.cos(r) * 0.080);
					p.y -= (Math.sin(r) * 0.080);
					beamLength = Math.min(beamLength, (float) Math.sqrt(Math
							.pow(tp.x - p.x, 2)
							+ Math.pow(tp.y - p.y, 2)));
					lines = null;
				}
			}
		}
		final float beamLengthSquared = beamLength * beamLength;
		for (ii = 0; ii < gw.creeps.size(); ii++) {
			c = gw.creeps.get(ii);
			p = c.getGLPoint();
			final float creepAngle = tower.angleToCreep(c);
			final double dSquared = (Math.pow(tp.x - p.x, 2) + Math.pow(tp.y
					- p.y, 2));
			// Wrapped as in the first pass, so creeps across the seam are in the beam too.
			rDiff = (((LaserTower) tower).turretAngle - creepAngle);
			if (rDiff > Math.PI) {
				rDiff -= Math.PI * 2;
			}
			if (rDiff < -Math.PI) {
				rDiff += Math.PI * 2;
			}
			// damage the creeps within the beam
			if ((Math.abs(rDiff) <= ((2 * Math.PI / 6f) / 10f))
					&& (dSquared < beamLengthSquared)) {
				c.onDamagedBy(tower, fraction);
				if (!attackExplosionsCreated) {
					// Only creeps at even list indices get an explosion, which halves the number
					// of effects on the first frame.
					if ((ii % 2) == 0) {
						ExplosionAction ea = null;
						if (c instanceof LaserBossCreep) {
							// create a big explosion if a boss is hit
							final GLPoint invertedVector = new GLPoint(
									-velocityVector.x * 1.20f,
									-velocityVector.y * 1.20f);
							ea = new ExplosionAction(c.getTile(), c
									.getGLPoint(), 0.16f, 1f, 3f, 1f,
									invertedVector, 25);
						} else {
							// small explosions for regular creeps.
							ea = new ExplosionAction(c.getTile(), c
									.getGLPoint(), 0.16f, 1f, 3f, 1f,
									velocityVector, 15);
						}
						// Overrides the randomised decay, so the effect fades quickly: from 0.16
						// it reaches 0.04 in about 11 steps, roughly 430 ms.
						ea.intensityDecayConstant = 0.88f;
						gw.addAction(ea);
					}
				}
			}
		}
		// Set even when nothing was hit, so explosions are only ever made on the first frame.
		attackExplosionsCreated = true;
		millisecondsRemaining -= milliseconds;
	}

	@Override
	protected void onFinish() {
	}

	@Override
	protected boolean evaluateFinishCondition() {
		return millisecondsRemaining <= 0;
	}

	@Override
	public void draw(final GL10 gl, final Grid grid) {
		if (millisecondsRemaining > 0) {
			final double a = ((LaserTower) tower).turretAngle;
			final int c = millisecondsRemaining;
			if (lines == null) {
				final GLPoint towerPoint = tower.getGLPoint();
				// Beam starts are offset around the turret angle by multiples of the spread. With
				// 3 beams and a spread of 0.1 the offsets are -0.15, -0.05 and 0.05.
				final double astep = beamSpread * -(beamCount / 2f);
				final float[] lineCoords = new float[beamCount * 4];
				double s, e;
				for (int ii = 0; ii < beamCount; ii++) {
					s = (a + astep + ii * beamSpread);
					e = a;
					lineCoords[ii * 4 + 0] = towerPoint.x
							+ (float) Math.cos(s) * 0.11f;
					lineCoords[ii * 4 + 1] = towerPoint.y
							+ (float) Math.sin(s) * 0.11f;
					// Every beam starts 0.11 from the tower centre and runs along the turret angle
					// itself, so the beams are parallel and end at beamLength.
					lineCoords[ii * 4 + 2] = lineCoords[ii * 4 + 0]
							+ ((float) Math.cos(e) * (beamLength - 0.11f));
					lineCoords[ii * 4 + 3] = lineCoords[ii * 4 + 1]
							+ ((float) Math.sin(e) * (beamLength - 0.11f));
				}
				linesPointCount = beamCount * 2;
				lines = GLHelpers.createBufferWrapper(lineCoords);
			}
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE); // additive
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glLineWidth(2.0f);
			// Each channel follows the remaining time modulo a different number, which makes the
			// colour flicker. At 400 ms left the colour is (0, 1/7, 4/11).
			gl.glColor4f((c % 5) / 5.0f, (c % 7) / 7.0f, (c % 11) / 11.0f,
					0.75f);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, lines);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDrawArrays(GL10.GL_LINES, 0, linesPointCount);
			gl.glColor4f(1f, 1f, 1f, 1f);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
	}
}
