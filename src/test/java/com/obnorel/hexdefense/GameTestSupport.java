package com.obnorel.hexdefense;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.obnorel.hexdefense.graphics.BoardGLView;
import com.obnorel.hexdefense.model.GameWorld;
import com.obnorel.hexdefense.model.Tile;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.StandInGL11;

/**
 * Plays the host for a game: starts GameActivity as its host does, plays the GL thread with the GL
 * stand-in, and touches the board view as a finger would.
 */
public class GameTestSupport {

	public final ActivityController<GameActivity> controller;
	public final GameActivity activity;
	public final BoardGLView view;
	public final GameRenderer renderer;
	public final GameWorld model;
	public final GL11 gl = StandInGL11.create();

	public GameTestSupport(Intent intent) {
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		activity = controller.get();
		view = ReflectionHelpers.getField(activity, "view");
		renderer = (view == null) ? null : (GameRenderer) ReflectionHelpers.getField(view, "renderer");
		model = ReflectionHelpers.getField(activity, "model");
		if (renderer != null) {
			renderer.onSurfaceCreated(gl, null);
			renderer.onSurfaceChanged(gl, 480, 800);
		}
	}

	public static Intent newGame(int level, int difficulty) {
		Intent intent = new Intent();
		intent.putExtra("new_game", true);
		intent.putExtra("level", level);
		intent.putExtra("difficulty", difficulty);
		intent.putExtra("brightness_adjustment_enabled", false);
		return intent;
	}

	public static GameTestSupport startNewGame(int level, int difficulty) {
		return new GameTestSupport(newGame(level, difficulty));
	}

	/** Game time, fed to the world in 40 ms steps as the renderer feeds it. */
	public void play(int milliseconds) {
		for (int t = 0; t < milliseconds; t += 40) {
			model.update(40);
		}
	}

	/** A screen point that the board view maps to the tile, found by scanning the screen. */
	public float[] pointFor(Tile tile, boolean dragging) {
		for (int y = 0; y < 800; y += 4) {
			for (int x = 0; x < 480; x += 4) {
				if (view.tileForEvent(event(MotionEvent.ACTION_DOWN, x, y), dragging) == tile) {
					return new float[] { x, y };
				}
			}
		}
		throw new AssertionError("no screen point for tile " + tile.x + "," + tile.y);
	}

	public static MotionEvent event(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/** A tap: what BoardGLView.onTouch runs on the GL thread for a finger down and up. */
	public void tap(float x, float y) {
		view.touchBegan(event(MotionEvent.ACTION_DOWN, x, y));
		view.touchEnded(event(MotionEvent.ACTION_UP, x, y));
	}

	public void tap(Tile tile) {
		float[] p = pointFor(tile, false);
		tap(p[0], p[1]);
	}

	/** Drags a tower from tower bar button 0..3 onto the tile. */
	public void dragTower(int button, Tile tile) {
		float footer = 800 * 0.13f;
		float offset = (480 - footer * 4) / 2;
		float x = offset + footer * button + footer / 2;
		float y = 800 - footer / 2;
		view.touchBegan(event(MotionEvent.ACTION_DOWN, x, y));
		float[] p = pointFor(tile, true);
		view.touchMoved(event(MotionEvent.ACTION_MOVE, p[0], p[1]));
		view.touchEnded(event(MotionEvent.ACTION_UP, p[0], p[1]));
	}
}
