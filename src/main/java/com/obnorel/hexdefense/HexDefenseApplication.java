/*
 * Sets up process-wide services at start-up by initialising ScoreloopManagerSingleton and
 * SoundManager, and destroys the Scoreloop singleton when the application terminates.
 */
package com.obnorel.hexdefense;

import android.app.Application;

import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public class HexDefenseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		
		ScoreloopManagerSingleton.init(this, "YOUR_SCORELOOP_GAME_SECRET");
		SoundManager.initSounds(this);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		ScoreloopManagerSingleton.destroy();
	}
	
}
