/*
 * Draws a ring of line segments that rush inward toward a point, together with a white bloom that
 * brightens and then fades. onStart places the segments on the ring. performAction grows and moves
 * them while age runs from 0 to 1, then only advances age until it reaches 2, which ends the
 * action. draw maps age to a brightness that rises and then falls, and uses it for both the bloom
 * and the lines.
 */
package com.obnorel.hexdefense.model.actions;

import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.graphics.GLPoint;
import com.obnorel.hexdefense.model.Grid;
import com.obnorel.hexdefense.model.Tile;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

@SuppressWarnings("serial")
public class ImplosionAction extends DrawableAction {

	private static final long serialVersionUID = 1L;

	public static final int maxParticleCount = 70;

	public static final int particleCount = 70;

	public float[] particlesX1Y1X2Y2 = new float[maxParticleCount * 4];

	public int newParticleInsertionPoint = 0;

	public Tile position;

	public GLPoint glPosition;

	/**
	 * Runs from 0 up to 2 and serves as the animation clock; values of 2 or more finish the
	 * action.
	 */
	public float age;

	public ImplosionAction(final Tile gp, final GLPoint glp) {
		position = gp;
		glPosition = glp;
		age = 0;
	}

	@Override
	protected void onStart() {
		// Each tail sits on a circle of radius 0.25 * lmod, with lmod in [0.8, 1.4). Its head is
		// 0.015 * lmod closer to the centre, so every segment points inward.
		double ar = 0;
		final double dr = 2 * Math.PI / particleCount;
		final double spi = 0.25;
		final double sdelta = 0.015;
		int ii;
		double rand, lmod, rmod; // length modifier, rotation modifier
		for (ii = 0; ii < particleCount * 4; ii += 4) {
			rand = (Math.random() * 10000.0 % 100.0);
			lmod = 0.8 + 0.006f * rand;
			rmod = ar + 0.0005f * rand;
			particlesX1Y1X2Y2[ii] = (float) (glPosition.x + Math.cos(ar) * spi
					* lmod);
			particlesX1Y1X2Y2[ii + 1] = (float) (glPosition.y + Math.sin(ar)
					* spi * lmod);
			particlesX1Y1X2Y2[ii + 2] = (float) (glPosition.x + Math.cos(ar)
					* (float) (spi - sdelta) * lmod);
			particlesX1Y1X2Y2[ii + 3] = (float) (glPosition.y + Math.sin(ar)
					* (float) (spi - sdelta) * lmod);
			ar += dr + rmod;
		}
	}

	@Override
	protected void performAction(final double milliseconds) {
		// elapsed time measured in 40 millisecond steps
		final double delta = milliseconds / 40f;
		// The coefficient is above 1, so each segment grows by 17% per 40 ms step. The tail moves
		// by a third of the grown vector, and the segments speed up through the centre.
		final double decayCoefficient = (1.0 + (0.170 * delta));
		if (age < 1) {
			// At 0.1 per 40 ms step the moving phase lasts about 400 ms. The fade phase at 0.15
			// per step needs about 267 ms more to reach 2.
			age += (0.10 * delta);
			float dx, dy, nx, ny;
			int ii;
			for (ii = 0; ii < particleCount * 4; ii += 4) {
				dx = particlesX1Y1X2Y2[ii + 2] - particlesX1Y1X2Y2[ii];
				dy = particlesX1Y1X2Y2[ii + 3] - particlesX1Y1X2Y2[ii + 1];
				dx *= decayCoefficient;
				dy *= decayCoefficient;
				particlesX1Y1X2Y2[ii] += (dx / 3f);
				particlesX1Y1X2Y2[ii + 1] += (dy / 3f);
				nx = particlesX1Y1X2Y2[ii] + dx;
				ny = particlesX1Y1X2Y2[ii + 1] + dy;
				particlesX1Y1X2Y2[ii + 2] = nx;
				particlesX1Y1X2Y2[ii + 3] = ny;
			}
		} else {
			age += (0.15 * delta);
		}
	}

	@Override
	protected void onFinish() {
	}

	@Override
	protected boolean evaluateFinishCondition() {
		return (age >= 2);
	}

	@Override
	public void draw(final GL10 gl, final Grid grid) {
		// the effects have additive blending
		gl
				.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
						GLHelpers.unitTexcoordsBuffer);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitVerticiesBuffer);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// Brightness rises with age to 1 and falls back to 0 at age 2; at age 1.5 it is 0.5.
		float intensity = age;
		if (age > 1) {
			intensity = 2 - age;
		}
		// dampen opacity and intensity for original drawing
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		gl.glColor4f(1, 1, 1, intensity * 0.70f);
		gl.glPushMatrix();
		// The scale is applied first, so the translation is doubled; the quad then lands on
		// glPosition at half size.
		gl.glScalef(0.5f, 0.5f, 1f);
		gl.glTranslatef(glPosition.x * 2, glPosition.y * 2, 0);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, GLManager.getInstance()
				.textureIDForName("bloomTexture"));
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glPopMatrix();

		// draw particles
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
		gl.glLineWidth(1.0f);
		gl.glColor4f(intensity * 0.70f, intensity * 0.70f, intensity * 0.70f,
				intensity * 0.70f);
		final ByteBuffer particlesX1Y1X2Y2B = GLHelpers
				.createBufferWrapper(particlesX1Y1X2Y2);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, particlesX1Y1X2Y2B);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDrawArrays(GL10.GL_LINES, 0, particleCount * 2);
	}
}
