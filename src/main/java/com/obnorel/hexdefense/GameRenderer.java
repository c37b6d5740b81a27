/*
 * Draws the game on the GL thread and advances the shared GameWorld once per frame.
 * onSurfaceCreated stores the GL handle in the GLManager singleton, loads every texture under a
 * name, and sets up the text and buffer helpers. onSurfaceChanged records the surface size in
 * portrait orientation and passes it to the grid. onDrawFrame sets up the projection and draws the
 * grid, creeps, towers, actions, drag overlay, HUD and buttons in that order. It then steps the
 * model by the measured elapsed time, or by fixed 40 ms steps when frames are being dumped.
 */
package com.obnorel.hexdefense;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;

import com.obnorel.hexdefense.graphics.BoardGLView;
import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.model.GameWorld;
import com.obnorel.hexdefense.model.LaserTower;
import com.obnorel.hexdefense.model.MinigunTower;
import com.obnorel.hexdefense.model.RocketTower;
import com.obnorel.hexdefense.model.ShockwaveTower;
import com.obnorel.hexdefense.model.Tile;

import java.io.IOException;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GameRenderer implements GLSurfaceView.Renderer {
	public BoardGLView view;
	public GameWorld model;
    public boolean debugging = false;
	
	public GameRenderer(GameWorld model, BoardGLView view) {
		this.model = model;
		this.view = view;
	}
	
    /**
     * Wall-clock milliseconds taken after drawing the previous frame. Zero means there is no
     * usable previous frame, so the next update uses a single fixed 40 ms step instead of measured
     * time.
     */
    public long timestampAtEndOfLastFrame;
    /**
     * Start of the current frame-rate sample. Both surface callbacks reset it to zero, which
     * forces a new sample on the next drawn frame.
     */
    public long timestampAtFPSSampleStart;
    public int framesPerSecond;
    public int framesSinceTimestamp;
    
    /**
     * Surface size in pixels, stored so that width is never larger than height. While width is
     * zero, onDrawFrame returns without drawing or updating.
     */
    public int backingWidth, backingHeight;
    
    /**
     * Incremented before each GLHelpers.DumpFrame call, so the first dumped frame is numbered 1.
     */
    public long frameNumber = 0;
    /**
     * When true and the world speed is 1, each frame advances the model by exactly 40 ms
     * regardless of real time, then passes the frame to GLHelpers.DumpFrame.
     */
    public boolean framesDumpedToSDCard = false;
	
	public void onDrawFrame(GL10 gl) {
		
		// Height over width, which is at least 1 once onSurfaceChanged has swapped the sides. For
		// example, 480x800 gives 1.667. A zero width yields a non-finite value here, but the early
		// return below discards it.
		float aspectRatio = (float)backingHeight / backingWidth;
		
		long drawTimestamp = new Date().getTime();
	   
	   // Returning here leaves every timestamp untouched and skips the model update, so the world
	   // does not advance until a surface size exists.
	   if (model == null || view == null || backingWidth == 0)
		   return;
	   
	   framesSinceTimestamp ++;
		// Recomputed every 30 frames, or on the first frame after a reset. For example, 30 frames
		// over 1000 ms gives round(30 * 1000/1000) = 30. After a reset the divisor is the whole
		// epoch time, so that first figure rounds to 0.
		if(framesSinceTimestamp >= 30 || timestampAtFPSSampleStart == 0) {
			framesPerSecond = Math.round(framesSinceTimestamp * (1000.0f / (drawTimestamp - timestampAtFPSSampleStart)));
			framesSinceTimestamp = 0;
			timestampAtFPSSampleStart = drawTimestamp;
		}
	   
		gl.glViewport(0, 0, backingWidth, backingHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// x spans -1..1 and y spans -aspectRatio..aspectRatio, so one unit covers the same number
		// of pixels on both axes. The HUD offsets below are in these units.
		gl.glOrthof(-1.0f, 1.0f, -1.0f * aspectRatio, 1.0f * aspectRatio, -1.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();  
		
		gl.glClearColor(0,0,0, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		// With depth testing off, whatever is drawn later covers what was drawn earlier. The order
		// of the draw calls below therefore sets the layering.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		
		// Grid first, then creeps, towers and drawable actions, so each later group appears on
		// top.
		this.model.grid.draw(gl, this.model);
		
		for (int i = 0; i < this.model.creeps.size(); i++)
			this.model.creeps.get(i).draw(gl, this.model.grid);
		
		for (int i = 0; i < this.model.towers.size(); i++)
			this.model.towers.get(i).draw(gl, this.model.grid);
		
		for (int i = 0; i < this.model.drawableActions.size(); i++)
			this.model.drawableActions.get(i).draw(gl, model.grid);

		if (this.model.draggingTower != null) {
			Tile draggingTowerTile = this.model.draggingTower.getTile();
			
			if (!this.model.draggingSpotValid) {
				model.grid.prepareForDrawCell(gl);
				model.grid.applyTransformsForDrawingCell(gl, draggingTowerTile.x, draggingTowerTile.y);
				// red overlay marking an invalid drop spot
				gl.glColor4f(1, 0, 0, 0.5f);
				// The destination is scaled by 1 - 0.5 and the tinted texture is added unscaled,
				// so the red overlay does not hide the cell completely.
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, GLManager.getInstance().textureIDForName("whiteCellTexture"));
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glPopMatrix();
				// Restores white so the dragged tower drawn next is not tinted red.
				gl.glColor4f(1,1,1,1);
				gl.glPopMatrix();
			}
			// The dragged tower and its ring are drawn whether or not the spot is valid. They come
			// last among the board items, so they sit above the other towers.
			this.model.draggingTower.draw(gl, this.model.grid);
			this.model.draggingTower.drawSelectionRing(gl, false);
		}
		
		if (!model.scoreHUDHidden) {
			gl.glPushMatrix();
			gl.glColor4f(1,1,1,1);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			// The top edge is at y = aspectRatio, so this puts the text row 0.16 below it.
			gl.glTranslatef(0, 1.0f * aspectRatio -0.16f, 0);
			
			// The wave number is shown one-based, so getCurrentWaveNumber 0 displays 1.
			GLHelpers.drawText(gl, String.format("A B %d", model.level.getCurrentWaveNumber() + 1), GLHelpers.TEXT_ALIGN_CENTER);
			
			// The score is left-aligned at x = -0.92. The next translate of 1.72 moves to x = 0.80
			// for the right-aligned wealth.
			gl.glTranslatef(-0.92f, 0, 0);
			
			GLHelpers.drawText(gl, String.valueOf(model.score), GLHelpers.TEXT_ALIGN_LEFT);
			
			gl.glTranslatef(1.72f, 0, 0);
			
			GLHelpers.drawText(gl, String.format("$%d", model.wealth), GLHelpers.TEXT_ALIGN_RIGHT);
			
			// The playFF texture holds two frames side by side. u = 0 selects the left half at
			// normal speed; u = 0.5 selects the right half when worldSpeed > 1.
			int speedFrame = (model.worldSpeed > 1) ? 1 : 0;
			float u = 0.5f * speedFrame;
			float[] texcoords = {
					u, 0.0f,
					u + 0.5f, 0.0f,
					u, 1.0f,
					u + 0.5f, 1.0f
				};
			
			//a little square below the HUD text for speed indication
			gl.glTranslatef(0.095f, 0.05f, 0);
			gl.glScalef(0.05f, 0.05f, 0.05f);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitVerticiesBuffer);
			// This leaves the texture-coordinate pointer on the half-width speed-frame
			// coordinates. The button section re-points it at the unit coordinates before drawing.
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, GLHelpers.createBufferWrapper(texcoords));
			gl.glBindTexture(GL10.GL_TEXTURE_2D, GLManager.getInstance().textureIDForName("playFF"));
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			
			gl.glPopMatrix();
		}
		
		// Once lives reach zero, neither the lives counter nor any of the buttons are drawn.
		if (model.lives > 0) {
			gl.glPushMatrix();
			// Places the lives count on the grid's end cell, enlarged 4 times, at 0.6 alpha.
			model.grid.pushMatrixForDrawingCell(gl, model.grid.endPoint.x, model.grid.endPoint.y, 0.5f, +0.28f);
			gl.glColor4f(1,1,1,0.6f);
			gl.glScalef(4,4,1);
			gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ONE_MINUS_SRC_ALPHA);
			GLHelpers.drawText(gl, String.valueOf(model.lives), GLHelpers.TEXT_ALIGN_CENTER);
			gl.glPopMatrix();
			// Colour is not part of the matrix stack, so it has to be reset by hand after the pop.
			gl.glColor4f(1,1,1,1);
			
			gl.glPushMatrix();
			// In button space, one unit is 0.2 view units and y points down.
			gl.glScalef(1.0f, -1.0f, 1.0f); // flip vertical
			gl.glScalef(0.2f, 0.2f, 1.0f); // scale the buttons down
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			// Dividing by 0.2 cancels the scale, and the flip turns the offset downward. With
			// aspectRatio 1.667 the row sits at y = -1.417, which is 0.25 above the bottom edge.
			gl.glTranslatef(0, (1.0f * aspectRatio -0.25f)/0.2f, 0);
			
			// Re-points both arrays at the unit buffers, because the HUD left the texture
			// coordinates on the speed-frame half.
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitTexcoordsBuffer);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, GLHelpers.unitVerticiesBuffer);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			
			if (model.selectedTower == null) {
				// tower purchase buttons, greyed out when unaffordable
				float buttonRight = -2 * ((float)model.towerTypeCount / 2.0f) + 1;
				gl.glTranslatef(buttonRight, 0, 0);
				
				gl.glColor4f(1, 1, 1, 1);
				// Each button starts from white and is halved to grey when the current wealth is
				// below that tower type's cost.
				if (model.wealth < MinigunTower.COST)
					gl.glColor4f(0.5f, 0.5f, 0.5f, 1);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, GLManager.getInstance().textureIDForName("button0"));
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glTranslatef(2, 0, 0);
				
				gl.glColor4f(1, 1, 1, 1);
				if (model.wealth < LaserTower.COST)
					gl.glColor4f(0.5f, 0.5f, 0.5f, 1);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, GLManager.getInstance().textureIDForName("button1"));
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glTranslatef(2, 0, 0);
				
				gl.glColor4f(1, 1, 1, 1);
				if (model.wealth < RocketTower.COST)
					gl.glColor4f(0.5f, 0.5f, 0.5f, 1);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, GLManager.getInstance().textureIDForName("button2"));
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glTranslatef(2, 0, 0);
				
				gl.glColor4f(1, 1, 1, 1);
				if (model.wealth < ShockwaveTower.COST)
					gl.glColor4f(0.5f, 0.5f, 0.5f, 1);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, GLManager.getInstance().textureIDForName("button3"));
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				
				gl.glColor4f(1, 1, 1, 1);
			} else {
				// Upgrading is greyed out when the player cannot afford it, the tower is already
				// at level 3, or an upgrade is in progress.
				boolean blockUpgrade = (model.wealth < model.selectedTower.upgradeCost || model.selectedTower.upgradeLevel == 3 || model.selectedTower.isUpgrading());
				
				//sell tower
				gl.glTranslatef(-4, -0.15f, 0);
				// Sell sits at x = -4 and upgrade at x = +4 in button units (±0.8 view units),
				// both 0.15 lower than the purchase row.
				gl.glBindTexture(GL10.GL_TEXTURE_2D, GLManager.getInstance().textureIDForName("towerSell"));
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			
				//upgrade tower
				gl.glTranslatef(4+4, 0, 0);
				// The grey is not reset before the cost label, so the label is greyed together
				// with the button.
				if (blockUpgrade)
					gl.glColor4f(0.5f, 0.5f, 0.5f, 1);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, GLManager.getInstance().textureIDForName("towerUpgrade"));
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

				// Pushes the upgrade button's position so the label offsets can be undone.
				gl.glPushMatrix();
				
				gl.glTranslatef(0, 1.2f, 0);
				
				// Scaling by 5 cancels the 0.2 button scale, and the -5 cancels the flip (-1 * 0.2
				// * -5 = 1), so the text is drawn upright at view size.
				gl.glScalef(5, -5, 1);
				// No cost label is shown at upgrade level 3.
				if (model.selectedTower.upgradeLevel < 3)
					GLHelpers.drawText(gl, String.format("$%d", model.selectedTower.upgradeCost), GLHelpers.TEXT_ALIGN_CENTER);
				
				// Back to the upgrade button, so the resale label sits over the sell button, 8
				// to its left, with the same scale and flip as the cost.
				gl.glPopMatrix();
				gl.glPushMatrix();
				gl.glTranslatef(-8, 1.2f, 0);
				
				gl.glScalef(5, -5, 1);
				// Reset to white so the resale label stays white even when the upgrade button is
				// grey.
				gl.glColor4f(1, 1, 1, 1);
				GLHelpers.drawText(gl, String.format("$%d", model.selectedTower.getResaleValue()), GLHelpers.TEXT_ALIGN_CENTER);
				
				gl.glPopMatrix();
			}
			
			// Balances the push made before the button section.
			gl.glPopMatrix();
		}
		
		// Debug overlay that writes each tile's pathPriority value on its cell.
		if (debugging ) {
			for (int x = 0; x < this.model.grid.width; x++) {
				for (int y = 0; y < this.model.grid.height; y++) {
					int v = this.model.grid.tileGrid[x][y].pathPriority;
					gl.glPushMatrix();
					model.grid.pushMatrixForDrawingCell(gl, x, y, 0.8f, 0.25f);
					gl.glScalef(this.model.grid.texturesWide, this.model.grid.texturesHigh, 1);
					GLHelpers.drawText(gl, String.valueOf(v), GLHelpers.TEXT_ALIGN_CENTER);
					gl.glPopMatrix();
					
				}
			}
		}

		
		
		// Taken after drawing, so the measured frame time includes the time spent rendering.
		long updateTimeStamp = new Date().getTime();

        // Dump mode ignores the clock and always advances 40 ms per frame, which makes each dumped
        // frame one 40 ms step of game time.
        if(framesDumpedToSDCard && model.worldSpeed==1)
            model.update(1000.0f/25);
        else {
        // A gap of more than 500 ms, for example after a pause, is treated as having no previous
        // frame. This avoids a large burst of catch-up updates.
        if (updateTimeStamp - timestampAtEndOfLastFrame > 500) {
			timestampAtEndOfLastFrame = 0; //something happened in between, don't fast-forward
		}
		if (timestampAtEndOfLastFrame != 0) {  
			// Real time is scaled by 1.2 and then by worldSpeed. For example, 50 ms becomes 60,
			// and at speed 2 it becomes 120.
			long elapsedTime = (long) ((updateTimeStamp - timestampAtEndOfLastFrame) * 1.2f);
			
			if (model.worldSpeed > 1) {
				elapsedTime *= model.worldSpeed;
			}
			
			// Splits the elapsed time into steps of at most 40 ms. For example, 120 becomes
			// update(40) twice and then update(40); 60 becomes update(40) and then update(20). The
			// final step can be zero.
			while (elapsedTime > 1000 / 25) {
				model.update(1000.0f/25);
				elapsedTime -= 1000 / 25;
			}
			
			model.update(elapsedTime);
		} else {
			// The first frame, or the first one after a long gap, advances a single fixed 40 ms
			// step.
			model.update(1000.0f/25);
		}
        }
		// Stored in every mode, so leaving dump mode measures from this frame.
		timestampAtEndOfLastFrame = updateTimeStamp;

        if(framesDumpedToSDCard && model.worldSpeed == 1) {
            frameNumber++;
            try {
                GLHelpers.DumpFrame(frameNumber,backingWidth,backingHeight);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// A landscape surface is swapped to portrait, so the projection and grid always see width
		// ≤ height.
		if (width > height) {
			int t = width;
			width = height;
			height = t;
		}
		backingWidth = width;
		backingHeight = height;
		model.grid.setDisplaySize(width, height);
        // Restarts the frame-rate sample so time spent resizing is not counted.
        timestampAtFPSSampleStart = 0;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLManager manager = GLManager.getInstance();
		// The cast fails with ClassCastException if the context does not implement GL11.
		manager.gl = (GL11)gl;
		
		/* Enable Z-buffer writes. */						
		gl.glDepthMask(true);
		/* Setup the front-facing triangles. */
		gl.glFrontFace(GL10.GL_CW);
		gl.glShadeModel(GL10.GL_SMOOTH); 
        timestampAtFPSSampleStart = 0;

		Resources r = manager.glContext.getResources();
		
		// These names are the keys textureIDForName looks up. onDrawFrame binds whiteCellTexture,
		// playFF, button0 to button3, towerSell and towerUpgrade.
		manager.loadTextureWithName("gridTexture", BitmapFactory.decodeResource(r, R.drawable.grid));
		manager.loadTextureWithName("bloomTexture", BitmapFactory.decodeResource(r, R.drawable.bloom));
		manager.loadTextureWithName("bloomRingTexture", BitmapFactory.decodeResource(r, R.drawable.bloom_ring));
		manager.loadTextureWithName("bloomIrregularTexture", BitmapFactory.decodeResource(r, R.drawable.bloom_irregular));

		manager.loadTextureWithName("darkCellTexture", BitmapFactory.decodeResource(r, R.drawable.dark_cell));
		
		manager.loadTextureWithName("specialTile1", BitmapFactory.decodeResource(r, R.drawable.healing_cell));
		manager.loadTextureWithName("specialTile2", BitmapFactory.decodeResource(r, R.drawable.damaging_cell));
		manager.loadTextureWithName("specialTile3", BitmapFactory.decodeResource(r, R.drawable.fast_cell));
		manager.loadTextureWithName("specialTile4", BitmapFactory.decodeResource(r, R.drawable.slow_cell));
		
		manager.loadTextureWithName("specialTile5", BitmapFactory.decodeResource(r, R.drawable.directional_cell_n));
		manager.loadTextureWithName("specialTile6", BitmapFactory.decodeResource(r, R.drawable.directional_cell_ne));
		manager.loadTextureWithName("specialTile7", BitmapFactory.decodeResource(r, R.drawable.directional_cell_nw));
		manager.loadTextureWithName("specialTile8", BitmapFactory.decodeResource(r, R.drawable.directional_cell_s));
		manager.loadTextureWithName("specialTile9", BitmapFactory.decodeResource(r, R.drawable.directional_cell_se));
		manager.loadTextureWithName("specialTile10", BitmapFactory.decodeResource(r, R.drawable.directional_cell_sw));
		
		manager.loadTextureWithName("specialTile11", BitmapFactory.decodeResource(r, R.drawable.spawn_cell));
		manager.loadTextureWithName("specialTile12", BitmapFactory.decodeResource(r, R.drawable.end_cell));
		
		manager.loadTextureWithName("whiteCellTexture", BitmapFactory.decodeResource(r, R.drawable.white_cell));
		
		manager.loadTextureWithName("towerGreen", BitmapFactory.decodeResource(r, R.drawable.tower_green));
		manager.loadTextureWithName("towerRed", BitmapFactory.decodeResource(r, R.drawable.tower_red));
		manager.loadTextureWithName("towerWhite", BitmapFactory.decodeResource(r, R.drawable.tower_white));
		manager.loadTextureWithName("towerBlue", BitmapFactory.decodeResource(r, R.drawable.tower_blue));
		
		manager.loadTextureWithName("button0", BitmapFactory.decodeResource(r, R.drawable.button_0));
		manager.loadTextureWithName("button1", BitmapFactory.decodeResource(r, R.drawable.button_1));
		manager.loadTextureWithName("button2", BitmapFactory.decodeResource(r, R.drawable.button_2));
		manager.loadTextureWithName("button3", BitmapFactory.decodeResource(r, R.drawable.button_3));
		
		manager.loadTextureWithName("text", BitmapFactory.decodeResource(r, R.drawable.text));
		
		manager.loadTextureWithName("creepRed", BitmapFactory.decodeResource(r, R.drawable.creep_red));
		manager.loadTextureWithName("creepYellow", BitmapFactory.decodeResource(r, R.drawable.creep_yellow));
		manager.loadTextureWithName("creepPurple", BitmapFactory.decodeResource(r, R.drawable.creep_purple));
		manager.loadTextureWithName("creepPurpleSplit", BitmapFactory.decodeResource(r, R.drawable.creep_purple_split));
		manager.loadTextureWithName("creepRocketBoss", BitmapFactory.decodeResource(r, R.drawable.creep_rocket_boss));
		manager.loadTextureWithName("creepLaserBoss", BitmapFactory.decodeResource(r, R.drawable.creep_laser_boss));
		manager.loadTextureWithName("creepShockwaveBoss", BitmapFactory.decodeResource(r, R.drawable.creep_shockwave_boss));
		
		manager.loadTextureWithName("rocket", BitmapFactory.decodeResource(r, R.drawable.rocket));
		manager.loadTextureWithName("rocketBloom", BitmapFactory.decodeResource(r, R.drawable.rocket_bloom));
		
		manager.loadTextureWithName("towerSell", BitmapFactory.decodeResource(r, R.drawable.tower_sell));
		manager.loadTextureWithName("towerUpgrade", BitmapFactory.decodeResource(r, R.drawable.tower_upgrade));
		
		manager.loadTextureWithName("playFF", BitmapFactory.decodeResource(r, R.drawable.play_ff));
		
		manager.loadTextureWithName("achievement_flash_highlight", BitmapFactory.decodeResource(r, R.drawable.achievement_flash_highlight));
		manager.loadTextureWithName("achievement_unlocked_background", BitmapFactory.decodeResource(r, R.drawable.achievement_unlocked_background));
		manager.loadTextureWithName("achievement_unlocked_foreground", BitmapFactory.decodeResource(r, R.drawable.achievement_unlocked_foreground));
		manager.loadTextureWithName("achievement_star", BitmapFactory.decodeResource(r, R.drawable.achievement_star));

		// Takes the texture named text, so it must run after that texture has been loaded above.
		GLHelpers.createTextEnvironment("text", 6, 18);
		
		GLHelpers.createStandardByteBuffers();
	}
}
