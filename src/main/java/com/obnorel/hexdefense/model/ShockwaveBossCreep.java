/*
 * A boss creep that ignores damage from ShockwaveTowers and answers it with a ShockwaveAction at
 * most once per second; damage from other towers is passed to the base class. update advances the
 * creep, its own clock and 40 jittering particles that drift back toward fixed root points. draw
 * renders the body, an additive blue bloom and the particles as point sprites, and onDeath adds an
 * explosion.
 */
package com.obnorel.hexdefense.model;

import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.model.actions.ExplosionAction;
import com.obnorel.hexdefense.model.actions.ShockwaveAction;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The boss creep that shockwaves.
 */
public class ShockwaveBossCreep extends AbstractCreep
{
	private static final long serialVersionUID = 1L;

	private static int PARTICLE_COUNT = 40;
	public float[] particlesX1Y1 = new float[PARTICLE_COUNT*2];
	public float[] particleRootsX1Y1 = new float[PARTICLE_COUNT*2];

	private long currentTime;
	private long lastShockwaveTime;

	public ShockwaveBossCreep(int waveNumber)
	{
		super(waveNumber);
		millisecondsPerTile = 2500;
		currentTime = 0;
		// Starting at −10000 lets the first ShockwaveTower hit trigger at once, since 0 − (−10000)
		// > 1000.
		lastShockwaveTime = -10000;

		wealthReward *= 7;

		/*
		Initialize the particles' "root locations". Then have the particles move around elsewhere
		and eventually trend back to their roots. See the updating code.
		 */
		double ar = 0;
		double dr = 2.0*Math.PI/PARTICLE_COUNT; //angle change
		for(int ii = 0; ii < PARTICLE_COUNT; ii++)
		{
			//added randomization makes the particle field more interesting/chaotic
			double rand = (Math.random()*10000) % 100;
			double lmod = 0.8 + 0.006f*rand;
			particleRootsX1Y1[ii*2] = (float) (Math.cos(ar)*0.2f*lmod);
			particleRootsX1Y1[ii*2+1] = (float) (Math.sin(ar)*0.2f*lmod);

			particlesX1Y1[ii*2] = particleRootsX1Y1[ii*2];
			particlesX1Y1[ii*2+1] = particleRootsX1Y1[ii*2+1];

			ar += 0.0008f * rand + dr;
		}
	}

	@Override
	public void updateGLPoint()
	{
		super.updateGLPoint();
	}

	@Override
	public void onDeath()
	{
		GameWorld.currentWorld.addAction(
			new ExplosionAction(tile, getGLPoint(), 0.7f, 0.2f, 0.2f, 1.0f));
	}

	/**
	 * Shockwave towers can't hurt me! I shrug them off.
	 *
	 * Other towers all hurt me as normal.
	 */
	@Override
	public void onDamagedBy(AbstractTower tower, float damageFraction)
	{
		if(tower instanceof ShockwaveTower)
		{
			// currentTime advances only in update, so this limit counts game time.
			if(currentTime - lastShockwaveTime > 1000)
			{
				lastShockwaveTime = currentTime;
				ShockwaveAction sa =
					new ShockwaveAction(tile, getGLPoint(), 1.0f,
						0.03f, 0.5f,
						0.7f, 1.0f);
				GameWorld.currentWorld.addAction(sa);
			}
		}
		else
			super.onDamagedBy(tower, damageFraction);
	}

	@Override
	public void update(double milliseconds)
	{
		// A 40 ms step gives z = 0.01. Each particle then moves 1% toward its root, plus a jitter
		// in [−0.025, 0.025).
		float frames = ((float)milliseconds)/40.0f;

		super.update(milliseconds);

		currentTime += milliseconds;

		float z = frames * 0.01f;
		//move particles
		for(int ii = 0; ii < PARTICLE_COUNT; ii++)
		{
			//but always trending towards roots
			particlesX1Y1[ii*2  ] =
				(1.0f - z)* particlesX1Y1[ii*2 ] +
				z * particleRootsX1Y1[ii*2 ] +
				((float) Math.random()) * 0.05f - 0.025f;
			particlesX1Y1[ii*2+1] =
				(1.0f - z) * particlesX1Y1[ii*2+1] +
				z * particleRootsX1Y1[ii*2+1] +
				((float) Math.random()) * 0.05f - 0.025f;
		}
	}

	@Override
	public void draw(GL10 gl, Grid grid)
	{
		// Pairs with the final glPopMatrix. The inner push and pop keep the centring and scaling
		// away from drawDamageIndicator.
		grid.pushMatrixForDrawingCell(gl, tile.x, tile.y, fx, fy);
		gl.glColor4f(1, 1, 1, 1);
		//draw!
		gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, GLHelpers.unitTexcoordsBuffer);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL11.GL_FLOAT, 0, GLHelpers.unitVerticiesBuffer);
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);

		gl.glEnable(GL11.GL_TEXTURE_2D);

		gl.glPushMatrix();
		gl.glTranslatef(0.5f, 0.5f, 0.0f);
		int tex = GLManager.getInstance().textureIDForName("creepShockwaveBoss");
		// The body is drawn at half size around the cell centre; scaling by 2 afterwards restores
		// unit size for the bloom and particles.
		gl.glScalef(0.5f, 0.5f, 1.0f);
		gl.glBindTexture(GL11.GL_TEXTURE_2D, tex);

		gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);

		gl.glScalef(2.0f, 2.0f, 1.0f);

		//draw additive bloom over body
		gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE);
		gl.glColor4f(0, 0, 0.5f, 1);

		gl.glBindTexture(GL11.GL_TEXTURE_2D,
			GLManager.getInstance().textureIDForName("bloomIrregularTexture"));

		gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);

		//draw the particle field
		gl.glEnable(GL11.GL_POINT_SPRITE_OES);
		gl.glEnableClientState(GL11.GL_POINT_SPRITE_OES);
		// Coordinate replacement textures each point with the still-bound bloom texture, so the
		// texcoord array is switched off below.
		gl.glTexEnvf(GL11.GL_POINT_SPRITE_OES, GL11.GL_COORD_REPLACE_OES, GL11.GL_TRUE);

		gl.glPointSize(17.0f);
		gl.glEnable(GL11.GL_BLEND);
		gl.glColor4f(0, 0.1f, 0.5f, 1);

		// Rebuilt every frame from the current particle positions.
		ByteBuffer particlesBuffer =
			GLHelpers.createBufferWrapper(particlesX1Y1);
		gl.glVertexPointer(2, GL11.GL_FLOAT, 0,
			particlesBuffer);

		gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);

		gl.glDrawArrays(GL11.GL_POINTS, 0, PARTICLE_COUNT);

		gl.glDisable(GL11.GL_POINT_SPRITE_OES);
		gl.glDisableClientState(GL11.GL_POINT_SPRITE_OES);

		gl.glPopMatrix();

		super.drawDamageIndicator(gl);

		gl.glPopMatrix();
	}
}
