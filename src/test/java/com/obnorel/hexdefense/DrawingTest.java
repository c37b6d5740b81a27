/*
 * Starts a level-5 game, checks that each expected texture name resolves to its own nonzero GL id
 * and that a new surface reloads them under fresh ids, then fills the board and renders frames.
 * One frame goes through MatrixRecorder, a proxy GL11 that notes the bound texture and the 2D
 * modelview matrix at each glDrawArrays, so the test can compare where the tower menu's labels
 * land against its buttons. Last, it rebuilds a text texture environment and reads the glyph
 * texture coordinates back through reflection.
 */
package com.obnorel.hexdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.obnorel.hexdefense.graphics.GLHelpers;
import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.model.AbstractCreep;
import com.obnorel.hexdefense.model.CreepFactory;
import com.obnorel.hexdefense.model.GameWorld;
import com.obnorel.hexdefense.model.actions.AchievementToastAction;
import com.obnorel.hexdefense.model.actions.GameOverAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.StandInGL11;

@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

	/**
	 * Names looked up in GLManager after the game starts; textureIDForName returns 0 for a name
	 * that was never loaded, which the loop treats as a miss.
	 */
	private static final String[] TEXTURES = { "gridTexture", "bloomTexture", "bloomRingTexture",
			"bloomIrregularTexture", "darkCellTexture", "specialTile1", "specialTile2", "specialTile3",
			"specialTile4", "specialTile5", "specialTile6", "specialTile7", "specialTile8", "specialTile9",
			"specialTile10", "specialTile11", "specialTile12", "whiteCellTexture", "towerGreen", "towerRed",
			"towerWhite", "towerBlue", "button0", "button1", "button2", "button3", "text", "creepRed",
			"creepYellow", "creepPurple", "creepPurpleSplit", "creepRocketBoss", "creepLaserBoss",
			"creepShockwaveBoss", "rocket", "rocketBloom", "towerSell", "towerUpgrade", "playFF",
			"achievement_flash_highlight", "achievement_unlocked_background",
			"achievement_unlocked_foreground", "achievement_star" };

	@Test
	public void everyTextureLoadsUnderItsOwnNameAndFramesDraw() {
		GameTestSupport game = GameTestSupport.startNewGame(5, 0);

		Set<Integer> ids = new HashSet<Integer>();
		for (String name : TEXTURES) {
			int id = GLManager.getInstance().textureIDForName(name);
			assertNotEquals(name, 0, id);
			// Set.add returns false for an id already seen, so two names sharing one texture fail
			// here.
			assertTrue(name, ids.add(id));
		}
		assertEquals(ids.size(), TEXTURES.length);

		// A new surface loads every texture again under the same names.
		int before = GLManager.getInstance().textureIDForName("gridTexture");
		// loadTextureWithName asks GL for a new id on each load and replaces the map entry, so the
		// id under the same name changes.
		game.renderer.onSurfaceCreated(game.gl, null);
		assertNotEquals(before, GLManager.getInstance().textureIDForName("gridTexture"));

		// Frames draw the board with every creep and tower type, their attacks, a selected tower,
		// an upgrade, a toast and the end sequence.
		GameWorld model = game.model;
		// Enough money for all four tower types, which dragTower builds from buttons 0 to 3.
		model.wealth = 1000;
		int[][] spots = { { 3, 6 }, { 6, 6 }, { 2, 4 }, { 7, 4 } };
		for (int button = 0; button < 4; button++) {
			game.dragTower(button, model.grid.tileGrid[spots[button][0]][spots[button][1]]);
		}
		assertEquals(4, model.towers.size());
		for (int type = 0; type <= 6; type++) {
			AbstractCreep creep = CreepFactory.createCreep(type, 0);
			// Creeps go on column 4 or 5 by type parity and move one row each two types: type 0
			// lands on [4][7], type 5 on [5][5], type 6 on [4][4].
			creep.setTile(model.grid.tileGrid[4 + type % 2][7 - type / 2]);
			model.addCreep(creep);
		}
		game.play(40);
		// Selecting tower 1 and starting its upgrade makes the next frame draw the tower menu with
		// its cost and resale labels.
		model.onTowerTap(model.towers.get(1));
		model.onTowerUpgrade();

		// The selected tower's cost and resale labels: same size and way up, each over its button.
		MatrixRecorder recorder = new MatrixRecorder();
		game.renderer.onDrawFrame(recorder.gl);
		// First draw with each menu button bound; its matrix shift m[4] is that button's x
		// position.
		float[] sell = recorder.draws("towerSell", null).get(0), upgrade = recorder.draws("towerUpgrade", null).get(0);
		List<float[]> labels = recorder.draws("text", "towerUpgrade");
		// Text draws after the upgrade button start with the cost label, one draw per glyph, so
		// the resale label begins right after the cost string: for an upgrade cost of 20, "$20"
		// has 3 glyphs and the resale label starts at index 3.
		float[] cost = labels.get(0), resale = labels.get(("$" + model.towers.get(1).upgradeCost).length());
		// m[0] and m[3] are the x and y scales and m[5] the y shift, so these three checks mean
		// both labels match in size and height.
		assertEquals(cost[0], resale[0], 1e-4f);
		assertEquals(cost[3], resale[3], 1e-4f);
		assertEquals(cost[5], resale[5], 1e-4f);
		// The resale label sits as far from the sell button as the cost label from the upgrade
		// button: its x shift is the cost label's, moved by the gap between the two buttons.
		assertEquals(cost[4] - upgrade[4] + sell[4], resale[4], 0.1f);
		model.addAction(new AchievementToastAction("off_to_a_good_start"));
		model.addAction(new GameOverAction());
		// 250 rounds of 40 ms and one frame give 10 s of game time, through the toast and the
		// game-over sequence.
		for (int i = 0; i < 250; i++) {
			game.play(40);
			game.renderer.onDrawFrame(game.gl);
		}
		assertTrue(game.renderer.timestampAtEndOfLastFrame > 0);

		// A text texture 16 glyphs wide: the 17th glyph starts its second row.
		GLHelpers.createTextEnvironment("text", 6, 16);
		List<ByteBuffer> texcoords = ReflectionHelpers.getStaticField(GLHelpers.class, "textTexcoords");
		// The 94 entries just appended sit at the end of the list, and index 16 within them is the
		// 17th glyph.
		FloatBuffer seventeenth = texcoords.get(texcoords.size() - 94 + 16).asFloatBuffer();
		// Its first coordinate is 0, the texture's left edge, as a new row begins there.
		assertEquals(0f, seventeenth.get(0), 0);
		assertEquals(2 / 6f, seventeenth.get(1), 1e-6f);
	}

	/**
	 * The GL stand-in, keeping the modelview's scale, turn and shift (a, b, c, d, e, f: x' = ax +
	 * cy + e, y' = bx + dy + f) at each draw, by the texture bound.
	 */
	static class MatrixRecorder implements InvocationHandler {
		/**
		 * A dynamic proxy over GL11 with this handler, so every GL11 method the renderer calls
		 * lands in invoke.
		 */
		final GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class }, this);
		/**
		 * Each call is passed on to this after recording, so return values such as generated
		 * texture ids come from it.
		 */
		private final StandInGL11 standIn = new StandInGL11();
		private final ArrayDeque<float[]> stack = new ArrayDeque<float[]>();
		/**
		 * Starts as the identity; glTranslatef edits it in place, so anything kept must be a copy.
		 */
		private float[] m = { 1, 0, 0, 1, 0, 0 };
		/**
		 * Parallel lists: entry i holds the texture bound and a copy of the matrix at the i-th
		 * glDrawArrays.
		 */
		private final List<Integer> textures = new ArrayList<Integer>();
		private final List<float[]> matrices = new ArrayList<float[]>();
		private int texture;

		/** The matrices of the draws with this texture, from the first draw with another on. */
		List<float[]> draws(String texture, String from) {
			int id = GLManager.getInstance().textureIDForName(texture);
			List<float[]> found = new ArrayList<float[]>();
			// With from given, the search starts at the first draw that had from bound.
			int start = (from == null) ? 0 : textures.indexOf(GLManager.getInstance().textureIDForName(from));
			for (int i = start; i < textures.size(); i++) {
				// An Integer compared with an int is unboxed, so this compares id values, not
				// objects.
				if (textures.get(i) == id) {
					found.add(matrices.get(i));
				}
			}
			return found;
		}

		public Object invoke(Object proxy, Method method, Object[] args) {
			String name = method.getName();
			if (name.equals("glLoadIdentity")) {
				m = new float[] { 1, 0, 0, 1, 0, 0 };
			} else if (name.equals("glPushMatrix")) {
				// A copy is pushed, since glTranslatef edits m in place and would otherwise change
				// the saved entry too.
				stack.push(m.clone());
			} else if (name.equals("glPopMatrix")) {
				m = stack.pop();
			} else if (name.equals("glTranslatef")) {
				float x = (Float) args[0], y = (Float) args[1];
				// The shift moves by the translation mapped through the current scale and turn:
				// with a = d = 2 and no turn, glTranslatef(3, 0, 0) adds 6 to e.
				m[4] += m[0] * x + m[2] * y;
				m[5] += m[1] * x + m[3] * y;
			} else if (name.equals("glScalef")) {
				float x = (Float) args[0], y = (Float) args[1];
				// Scaling multiplies the x column (a, b) by x and the y column (c, d) by y and
				// leaves the shift; z is ignored.
				m = new float[] { m[0] * x, m[1] * x, m[2] * y, m[3] * y, m[4], m[5] };
			} else if (name.equals("glRotatef")) {
				double r = Math.toRadians((Float) args[0]);
				// Only turns about z are modelled: the sign of the axis z picks the direction, and
				// the axis x and y are ignored. From the identity, 90 degrees about +z gives a =
				// 0, b = 1, c = -1, d = 0, so x' = -y and y' = x.
				float cos = (float) Math.cos(r), sin = (float) Math.sin(r) * Math.signum((Float) args[3]);
				m = new float[] { m[0] * cos + m[2] * sin, m[1] * cos + m[3] * sin, m[2] * cos - m[0] * sin,
						m[3] * cos - m[1] * sin, m[4], m[5] };
			} else if (name.equals("glBindTexture")) {
				// args[1] is the texture name; args[0] is the target.
				texture = (Integer) args[1];
			} else if (name.equals("glDrawArrays")) {
				textures.add(texture);
				// Copied, because later glTranslatef calls edit m in place.
				matrices.add(m.clone());
			}
			return standIn.invoke(proxy, method, args);
		}
	}
}
