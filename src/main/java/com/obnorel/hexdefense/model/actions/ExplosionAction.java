/*
 * Animates and draws a burst of line-segment particles, plus an optional rotated bloom sprite,
 * centred on a grid tile. The constructors set colour, intensity and quality-dependent particle
 * count. onStart lays the particles out in a ring. Each performAction call fades intensity, and
 * shrinks and advances every segment while bouncing it off the screen edges. draw renders the
 * bloom and the lines with additive blending, and the action finishes once intensity falls below
 * 0.04.
 */
package com.obnorel.hexdefense.model.actions;

import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.graphics.GLPoint;
import com.obnorel.hexdefense.model.GameWorld;
import com.obnorel.hexdefense.model.Grid;
import com.obnorel.hexdefense.model.Tile;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

@SuppressWarnings("serial")
public class ExplosionAction extends DrawableAction {

	private static final long serialVersionUID = 1L;

	public static final int maxParticleCount = 100;

	/**
	 * Four floats per particle: tail x, tail y, head x, head y; only the first particleCount
	 * entries are updated and drawn.
	 */
	public float[] particlesX1Y1X2Y2 = new float[maxParticleCount * 4];

	public int newParticleInsertionPoint = 0;

	/**
	 * When true, performAction stops moving the particles and fading intensity, and draw shows
	 * only the bloom.
	 */
	public boolean hasPersistentEffectsOnly;

	public int particleCount = 100;

	public Tile position;

	public GLPoint glPosition;

	public float intensity;

	public float intensityDecayConstant;

	public float burstStep;

	public float burstRed;

	public float burstGreen;

	public float burstBlue;

	public GLPoint burstImpactVector;

	public float bloomAngle;

	public float bloomScale;

	public boolean hasBloom;

	public boolean hasGridImpact;

	public ExplosionAction(final Tile gp, final GLPoint glp, final float ei,
			final float r, final float g, final float b) {
		position = gp;
		glPosition = glp;
		intensity = ei;
		intensityDecayConstant = 0.96f;
		burstStep = 0;
		burstRed = r;
		burstGreen = g;
		burstBlue = b;
		burstImpactVector = new GLPoint(0, 0);
		bloomAngle = ((float) Math.random() * 360);
		bloomScale = (float) Math.sqrt(intensity) * 1.5f;
		// Scales with intensity and caps at the array size: ei 0.16 gives 16 particles, while ei 2
		// still gives 100.
		particleCount = Math.min(maxParticleCount, (int) (maxParticleCount * ei));
		// if graphics are low quality, reduce particle count
		if (GameWorld.currentWorld.graphicsQuality == GameWorld.GraphicsLevel.LOW) {
			particleCount = particleCount / 2;
		}
		// Adds jitter in [-0.005, 0.005), so the decay constant lies in [0.955, 0.965) and
		// simultaneous explosions fade at slightly different rates.
		intensityDecayConstant += -0.005f + 0.01f * Math.random();
		// only enable bloom if graphics quality is high
		if (GameWorld.currentWorld.graphicsQuality == GameWorld.GraphicsLevel.HIGH) {
			if (ei > 0.15f) {
				hasBloom = true;
			}
			// grid impact is closely tied to high quality graphics
			if (ei > 0.25f) {
				hasGridImpact = true;
			}
		}
	}

	public ExplosionAction(final Tile gp, final GLPoint glp, final float ei,
			final float r, final float g, final float b,
			final GLPoint impactVector) {
		this(gp, glp, ei, r, g, b);
		burstImpactVector = impactVector;
	}

	public ExplosionAction(final Tile gp, final GLPoint glp, final float ei,
			final float r, final float g, final float b,
			final GLPoint impactVector, final int impactParticleCount) {
		// Reuses the base setup and then replaces the quality-based particle count with the
		// caller's exact count.
		this(gp, glp, ei, r, g, b);
		burstImpactVector = impactVector;
		particleCount = impactParticleCount;
	}

	@Override
	protected void onStart() {
		// Starts every segment at the centre and points it outward at an evenly spaced angle. The
		// segment length is sqrt(intensity)/7 times lmod, which lies in [0.8, 1.4), and the impact
		// vector is added to the head. rmod adds up to 0.05 rad of angular jitter.
		double ar = 0;
		final double dr = 2 * Math.PI / (float) particleCount;
		final float length = (float) (Math.sqrt(intensity) / 7.0);
		int ii;
		double rand, lmod, rmod; // length modifier, rotation modifier
		for (ii = 0; ii < particleCount * 4; ii += 4) {
			rand = (Math.random() * 10000.0 % 100.0);
			lmod = 0.8 + 0.006f * rand;
			rmod = 0.0005f * rand;
			particlesX1Y1X2Y2[ii] = glPosition.x;
			particlesX1Y1X2Y2[ii + 1] = glPosition.y;
			particlesX1Y1X2Y2[ii + 2] = (float) (glPosition.x + Math.cos(ar)
					* length * lmod)
					+ burstImpactVector.x;
			particlesX1Y1X2Y2[ii + 3] = (float) (glPosition.y + Math.sin(ar)
					* length * lmod)
					+ burstImpactVector.y;
			ar += dr + rmod;
		}
	}

	@Override
	protected void performAction(final double milliseconds) {
		// elapsed time measured in 40 millisecond steps
		final double delta = milliseconds / 40.0f;
		// At 40 ms delta is 1, so segments shrink to 0.97 of their length and intensity is
		// multiplied by about 0.96. From intensity 1 that takes about 79 steps, roughly 3.2 s, to
		// reach the 0.04 finish threshold.
		final double decayCoefficient = (1.0 - (0.030 * delta));
		if (!hasPersistentEffectsOnly) {
			intensity *= (1.0 - (1.0f - intensityDecayConstant) * delta);
			burstStep += delta;
			float dx, dy, nx, ny;
			int ii;
			for (ii = 0; ii < particleCount * 4; ii += 4) {
				dx = particlesX1Y1X2Y2[ii + 2] - particlesX1Y1X2Y2[ii];
				dy = particlesX1Y1X2Y2[ii + 3] - particlesX1Y1X2Y2[ii + 1];
				dx *= decayCoefficient;
				dy *= decayCoefficient;
				// The tail moves forward by the shrunken vector / 2.5 per step, and the head is
				// then placed one vector ahead of the tail.
				particlesX1Y1X2Y2[ii] += (dx / 2.5f * delta);
				particlesX1Y1X2Y2[ii + 1] += (dy / 2.5f * delta);
				nx = particlesX1Y1X2Y2[ii] + dx;
				ny = particlesX1Y1X2Y2[ii + 1] + dy;
				// A head outside [-1, 1] horizontally, or outside plus or minus the grid aspect
				// ratio vertically, gets that component reversed, so the segment bounces back into
				// view.
				if ((nx > 1.00) || (nx < -1.00)) {
					dx = -dx;
					nx = particlesX1Y1X2Y2[ii] + dx;
				}
				final float ar = GameWorld.currentWorld.grid.aspectRatio;
				if ((ny < -1.00 * ar) || (ny > 1.00 * ar)) {
					dy = -dy;
					ny = particlesX1Y1X2Y2[ii + 1] + dy;
				}

				particlesX1Y1X2Y2[ii + 2] = nx;
				particlesX1Y1X2Y2[ii + 3] = ny;
			}
		}
	}

	@Override
	protected void onFinish() {
	}

	@Override
	protected boolean evaluateFinishCondition() {
		return (intensity < 0.04);
	}

	@Override
	public void draw(final GL10 gl, final Grid grid) {
		// the effects have additive blending
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
		if (hasBloom) {
			gl
					.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
							GLHelpers.unitTexcoordsBuffer);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0,
					GLHelpers.unitVerticiesBuffer);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			// dampen opacity and intensity for original drawing
			gl.glColor4f(intensity * ((burstRed + 1.0f) / 2.0f), intensity
					* ((burstGreen + 1.0f) / 2.0f), intensity
					* ((burstBlue + 1.0f) / 2.0f), intensity);
			// Needed because onStart reads glPosition directly; the position is worked out from
			// the tile here when none was given.
			if (glPosition == null) {
				glPosition = grid.glPointForTile(position, true);
			}
			gl.glPushMatrix();
			gl.glTranslatef(glPosition.x, glPosition.y, 0);
			gl.glRotatef(bloomAngle, 0.0f, 0.0f, 1.0f);
			gl.glScalef(bloomScale, bloomScale, 1.0f);

			gl.glBindTexture(GL10.GL_TEXTURE_2D, GLManager.getInstance()
					.textureIDForName("bloomIrregularTexture"));
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

			gl.glPopMatrix();
		}
		if (!hasPersistentEffectsOnly) {
			// draw particles
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glLineWidth(1.0f);
			gl.glColor4f(intensity * burstRed, intensity * burstGreen,
					intensity * burstBlue, 1f);
			// The wrapper is rebuilt on every frame from the array that performAction keeps
			// changing.
			final ByteBuffer particlesX1Y1X2Y2B = GLHelpers
					.createBufferWrapper(particlesX1Y1X2Y2);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, particlesX1Y1X2Y2B);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDrawArrays(GL10.GL_LINES, 0, particleCount * 2);
			// Turns the texture coordinate array back on after the line pass disabled it.
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}
	}
}
