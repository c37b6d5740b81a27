/*
 * Runs the ten-second game-over sequence. onStart resets the countdown and sets off three large
 * red explosions at the grid's end point. Midway through, performAction removes towers from the
 * end of the tower list with explosions and plays the game-over sound once. draw fades the text in
 * early on and blackens the screen in the final two seconds. When the countdown runs out, onFinish
 * hands control back to the world.
 */
package com.obnorel.hexdefense.model.actions;

import com.obnorel.hexdefense.R;
import com.obnorel.hexdefense.SoundManager;
import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLPoint;
import com.obnorel.hexdefense.model.AbstractTower;
import com.obnorel.hexdefense.model.GameWorld;
import com.obnorel.hexdefense.model.Grid;

import javax.microedition.khronos.opengles.GL10;

public class GameOverAction extends DrawableAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Milliseconds left in the sequence; performAction decreases it and the draw timings are read
	 * from it.
	 */
	int countdown = 10000;

	boolean playedSound = false;

	@Override
	protected boolean evaluateFinishCondition() {
		return countdown <= 0;
	}

	@Override
	protected void onFinish() {
		GameWorld.currentWorld.onFadeOutActionFinished();
	}

	@Override
	protected void onStart() {
		countdown = 10000;
		final GameWorld gw = GameWorld.currentWorld;
		for (int ii = 0; ii < 3; ii++) {
			final GLPoint explosionGLPoint = gw.grid.glPointForTile(
					gw.grid.endPoint, true);
			gw.addAction(new ExplosionAction(gw.grid.endPoint,
					explosionGLPoint, 2f, 1, 0, 0));
		}
	}

	@Override
	protected void performAction(final double milliseconds) {
		countdown -= milliseconds;
		final GameWorld gw = GameWorld.currentWorld;
		// This runs on every frame in the (4000, 5000] window, so towers keep being removed across
		// several frames. With 30 towers, ceil(1.5) is 2 and the loop removes indices 29 to 27.
		// With no towers, last is -1 and the loop body never runs.
		if ((countdown <= 5000) && (countdown > 4000)) {
			int numberToDestroy = (int) Math.ceil(gw.towers.size() / 20.0);
			// destroy towers from the end of the list
			final int last = gw.towers.size() - 1;
			for (int ii = last; ii >= Math.max(0, last - numberToDestroy); ii--) {
				final AbstractTower t = gw.towers.get(ii);
				// Clears the tile first and removes the tower from the list before
				// updatePathMapping recomputes the route without it.
				t.getTile().setTower(null);
				gw.towers.remove(t);
				t.destroyed = true;
				final ExplosionAction ea = new ExplosionAction(t.getTile(), t
						.getGLPoint(), 0.7f, 1f, 1f, 1f, new GLPoint(0, 0));
				gw.addAction(ea);
			}
			gw.grid.updatePathMapping();
			if (!playedSound) {
				SoundManager.playSound(R.raw.sf_game_over, 1f);
				playedSound = true;
			}

		}
	}

	@Override
	public void draw(final GL10 gl, final Grid grid) {
		if (countdown < 2000) {
			// Goes from 0 at 2000 ms left to 1 at 0; with 1000 ms left it is 0.5.
			final float a = Math.max(0, ((2000 - countdown) / 2000f));
			// darken the screen
			gl.glPushMatrix();
			gl.glColor4f(0, 0, 0, a);
			// The GL_ZERO / ONE_MINUS_SRC_ALPHA pair multiplies whatever is already drawn by (1 -
			// a), darkening it without adding colour.
			gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl
					.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
							GLHelpers.unitTexcoordsBuffer);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0,
					GLHelpers.unitTexcoordsBuffer);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			// Scales the unit quad by 10 and offsets it by half, so it covers far beyond the
			// visible area.
			gl.glScalef(10, 10, 1);
			gl.glTranslatef(-0.5f, -0.5f, 1);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glPopMatrix();
		}
		// The text fades in between 8000 and 7000 ms left, and then stays fully opaque.
		final float a = Math.max(0, Math.min(((8000 - countdown) / 1000f), 1f));
		gl.glPushMatrix();
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTranslatef(0, 0.8f, 0);
		gl.glScalef(1.5f, 1.5f, 1);
		gl.glColor4f(a, a, a, a);
		GLHelpers.drawText(gl, "C D E F", GLHelpers.TEXT_ALIGN_CENTER);
		gl.glPopMatrix();

	}

}
