/*
 * Runs a 7000 ms countdown after a level ends. It fades in the "Level Complete" text and then
 * fades the screen to black, and calls GameWorld.onFadeOutActionFinished once the countdown
 * reaches zero.
 */
package com.obnorel.hexdefense.model.actions;

import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.model.GameWorld;
import com.obnorel.hexdefense.model.Grid;

import javax.microedition.khronos.opengles.GL10;

public class LevelCompleteAction extends DrawableAction {

	private static final long serialVersionUID = 1L;
	int countdown = 7000;

	protected boolean evaluateFinishCondition() {
		return countdown <= 0;
	}

	protected void onFinish() {
		GameWorld.currentWorld.onFadeOutActionFinished();
	}

	protected void onStart() {
		countdown = 7000;
	}

	protected void performAction(double milliseconds) {
		countdown -= milliseconds;
	}
	
	public void draw(GL10 gl, Grid grid) {
		
		//black screen
		if(countdown < 2000) {
			// Alpha is 0 with 2000 ms left and rises to 1 at zero. A countdown of 1000 gives 0.5.
			float alpha = Math.max(0, (2000-countdown)/2000f);
			gl.glPushMatrix();
				gl.glColor4f(0, 0, 0, alpha);
				// A GL_ZERO source factor with ONE_MINUS_SRC_ALPHA darkens existing pixels by
				// alpha without adding any colour.
				gl.glBlendFunc(GL10.GL_ZERO, GL10.GL_ONE_MINUS_SRC_ALPHA);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitTexcoordsBuffer);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitTexcoordsBuffer);
				gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
				gl.glDisable(GL10.GL_TEXTURE_2D);
				gl.glScalef(10, 10, 1);
				gl.glTranslatef(-.5f, -.5f, 1);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	
			gl.glPopMatrix();
		}
		
		//fade in the level complete text
		float alpha = Math.max(0,Math.min((5000f-countdown)/(1000f), 1f));
		gl.glPushMatrix();
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glEnable(GL10.GL_TEXTURE_2D);
		
			gl.glTranslatef(0, 0.8f, 0);
			gl.glScalef(1.5f, 1.5f, 1f);
			gl.glColor4f(alpha, alpha, alpha, alpha);
			GLHelpers.drawText(gl, "Level Complete", GLHelpers.TEXT_ALIGN_CENTER);
		gl.glPopMatrix();
		
		
		
	}

}
