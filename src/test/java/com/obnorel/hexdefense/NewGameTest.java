/*
 * Starts GameActivity for a new game and runs the main looper so posted work, including the
 * licence check's result, takes effect. The first test checks the world a new game builds and the
 * content layout, then answers the licence dialog with its negative button; the second presses the
 * positive button, which opens the market page.
 */
package com.obnorel.hexdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import com.kyview.AdViewStream;
import com.obnorel.hexdefense.model.FileInputLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewGameTest {

	@Test
	public void newGameBuildsTheWorldAndTheLicenceCheckRefuses() {
		GameTestSupport game = GameTestSupport.startNewGame(3, 0);
		// idleMainLooper runs what was posted to the main thread, so the dialog exists before it
		// is read.
		ShadowLooper.idleMainLooper();

		assertEquals(10, game.model.lives);
		assertEquals(50, game.model.wealth);
		assertEquals(3, game.model.level.getLevelNumber());
		assertEquals(FileInputLevel.getLevelNames().get(3), game.model.level.getLevelName());
		assertNotNull(game.model.grid.spawnPoint);
		ViewGroup content = (ViewGroup) game.activity.findViewById(android.R.id.content);
		// The board view is the first child of the content frame and the ad view the second.
		assertSame(game.view, content.getChildAt(0));
		assertTrue(content.getChildAt(1) instanceof AdViewStream);

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(game.activity.getString(R.string.unlicensed_dialog_body), shadowOf(dialog).getMessage().toString());

		// The negative button finishes with RESULT_OK and an "unlicensed" extra in the result
		// intent.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(game.activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(game.activity).getResultCode());
		assertTrue(shadowOf(game.activity).getResultIntent().getBooleanExtra("unlicensed", false));
	}

	@Test
	public void buyOpensTheMarketPageAndFinishes() {
		GameTestSupport game = GameTestSupport.startNewGame(0, 1);
		ShadowLooper.idleMainLooper();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		Intent market = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The page is a VIEW intent whose data ends with the app's package name.
		assertTrue(market.getData().toString().endsWith("com.obnorel.hexdefense"));
		assertTrue(game.activity.isFinishing());
	}
}
