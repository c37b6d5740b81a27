/*
 * Runs one game session: onCreate builds a GameWorld either from a level file (when the launching
 * intent's "new_game" extra is true) or from the serialized "save_game" file, then shows it in a
 * BoardGLView with an ad banner on top and starts an asynchronous license check. onPause saves and
 * then finishes the activity, so leaving the screen ends the session and a later resume is a fresh
 * launch that reads the save. saveGame and launchLevelComplete share the levelEnded flag so an
 * ended level leaves no save behind. The options menu toggles pause, restarts with the same level
 * and difficulty, and flips music, sound and graphics settings.
 */
package com.obnorel.hexdefense;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.kyview.AdViewStream;
import com.kyview.interfaces.AdViewInterface;
import com.obnorel.hexdefense.graphics.BoardGLView;
import com.obnorel.hexdefense.graphics.GLManager;
import com.obnorel.hexdefense.model.FileInputLevel;
import com.obnorel.hexdefense.model.GameWorld;
import com.obnorel.hexdefense.model.GameWorld.GraphicsLevel;
import com.obnorel.hexdefense.model.Level;
import com.obnorel.hexdefense.model.UserRecordManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class GameActivity extends Activity implements AdViewInterface {

	private AdViewStream adStream;
	
	private BoardGLView view = null;
	private GameWorld model = null;

	private MenuItem mainMenuButton;
	private MenuItem restartButton;
	private MenuItem pauseButton;
	private SubMenu settingsMenu;
	
	/**
	 * Mirrors the last setPaused call; the options menu reads it to choose between the pause and
	 * resume titles.
	 */
	private boolean isPaused;
	
	/**
	 * Set only by launchLevelComplete; once true, saveGame deletes the save file instead of
	 * writing one.
	 */
	private boolean levelEnded;
	
	private static final byte[] SALT = new byte[]{
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	
	private LicenseCheckerCallback mLicenseCheckerCallback;
	
	private LicenseChecker mChecker;
	
	/**
	 * Created on the UI thread in onCreate; displayLicenseResult posts through it so the dialog is
	 * built on that thread whatever thread the license callback runs on.
	 */
	private Handler mHandler;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mainMenuButton = null;
        restartButton = null;
        pauseButton = null;
        settingsMenu = null;
        
        isPaused = false;

        // Both loads run before any model is built or restored.
        GameConstants.load(this);
        UserRecordManager.load(this);
        
        String errorMessage = null;
        
        // The activity needs launch extras: getExtras() is dereferenced directly, so a launch
        // without a bundle throws here.
        if (getIntent().getExtras().getBoolean("new_game"))
        {
        	int difficulty = getIntent().getExtras().getInt("difficulty");
        	// The static difficulty is set before the level and world are built, so GameConstants
        	// lookups made during construction use that difficulty's table.
        	GameConstants.setDifficulty(difficulty);
        	int levelNum = getIntent().getExtras().getInt("level");
        	Level levelToLoad = new FileInputLevel(this, levelNum); 
        	if (levelToLoad.loadFromFile())
        	{
        		model = new GameWorld(this, levelToLoad);
        		model.setDifficulty(difficulty);
        	}
        	else
        	{
        		errorMessage = getString(R.string.error_level_file);
        	}
        }
        else
        {
	        model = loadGame();
	        
	        if (model == null)
	        {
	        	errorMessage = getString(R.string.error_save_file);
	        }
        }
        
        // Either failure path shows a non-cancelable dialog whose OK finishes the activity; model
        // is cleared so finish reports "game_complete" as true and saveGame writes nothing.
        if (errorMessage != null)
	    {
	    	errorMessage += " " + getString(R.string.error_report);
	    	model = null;
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(errorMessage)
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
	    }
        else {
	
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (getIntent().getExtras().getBoolean("brightness_adjustment_enabled")) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
                getWindow().setAttributes(lp);
            }
	        // requestWindowFeature has to come before setContentView, which is why the window is
	        // set up here, ahead of the view.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
	        view = new BoardGLView(this, model);
	        setContentView(view);
	    	// Runs after setContentView because addContentView layers the banner over the GL view
	    	// rather than replacing it.
	    	addKyView();
	        
	        // launchLevelComplete later takes this context to build the result-screen intent.
	        GLManager.getInstance().glContext = view.getContext();
	        Log.d("TowerDefense", this.getFilesDir().getAbsolutePath());
	        
	        // Stopping first makes playMusic start from a known stopped state.
	        SoundManager.stopMusic();
	        SoundManager.playMusic();
	        
	        mHandler = new Handler();
	        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

			mLicenseCheckerCallback = new MyLicenseCheckerCallback();
	    	mChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId)), BASE64_PUBLIC_KEY);
	    	mChecker.checkAccess(mLicenseCheckerCallback);
        }
    }
    
    /**
     * allow only returns; dontAllow and applicationError both go through displayLicenseResult,
     * which shows the same blocking dialog with different text.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

		public void allow() {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
		}

		public void dontAllow() {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			String message = getString(R.string.unlicensed_dialog_body);
			displayLicenseResult(message);
		}

		public void applicationError(ApplicationErrorCode errorCode) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			String result = String.format(getString(R.string.application_error), errorCode);
			displayLicenseResult(result);
		}
	}
    
    
    @Override
    protected void onPause() {
    	// The order matters: rendering and music stop, the model is saved while it still exists,
    	// then the activity finishes.
    	setPaused(true);
    	saveGame();
    	super.onPause();
    	finish();
    }


    /**
     * Reached from onPause, the menu, the error dialog and the buy button, so it can run more than
     * once for one session; "game_complete" is the model's lost state, or true when no model was
     * loaded.
     */
    public void finish() {
    	SoundManager.stopMusic();
    	Intent result = new Intent();
    	if (model != null) {
    		result.putExtra("game_complete", model.userHasLost());
    	} else {
    		result.putExtra("game_complete", true);
    	}
		setResult(Activity.RESULT_OK, result);
    	super.finish();
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    
    /**
     * Serializes the whole GameWorld with Java object serialization into app-private storage; a
     * null model (failed load) leaves any existing file untouched.
     */
    void saveGame()
    {
    	if (model == null) { // nothing was loaded
    		return;
    	}
    	// A lost or ended game deletes its save so it cannot be resumed.
    	if (model.lives <= 0 || levelEnded) { // if the game is over
    		deleteFile("save_game");
    	} else {
    		// ObjectOutputStream.close already closes fos; the finally block closes it again so
    		// the file is released even when writeObject throws.
    		FileOutputStream fos = null;
    		try {
    			fos = openFileOutput("save_game", Context.MODE_PRIVATE);
    			ObjectOutputStream oos = new ObjectOutputStream(fos);
    			oos.writeObject(model);
    			oos.close();

    			Log.d("TowerDefense", "Game state saved succesfully!");
    		}
    		catch (FileNotFoundException e) {
    			Log.d("TowerDefense", "Could not save to file: file not found");
    		}
    		catch (IOException e) {
    			Log.d("TowerDefense", "Could not save to file: I/O exception");
    			e.printStackTrace();
    		}
    		finally {
    			try { if (fos != null) fos.close(); } catch (IOException e) { }
    		}
    	}
    }
    
    /**
     * Returns the deserialized world, or null on any read or deserialization failure, including a
     * missing file, which onCreate reports as a save-file error.
     */
    private GameWorld loadGame() {
    	GameWorld model = null;
    	FileInputStream fis = null;
    	try {
    		fis = openFileInput("save_game");
    		ObjectInputStream ois = new ObjectInputStream(fis);
    		model = (GameWorld) ois.readObject();
    		ois.close();
    		
    		// The saved difficulty is restored before refresh so constant lookups match the
    		// difficulty the game was started with; refresh is given the new activity.
    		GameConstants.setDifficulty(model.difficulty);
    		model.refresh(this);
    		
    		Log.d("TowerDefense", "Game state loaded successfuly!");
    	} catch (StreamCorruptedException e) {
    		Log.d("TowerDefense", "Could not load from file: stream corrupted");
    		e.printStackTrace();
    		model = null;
    	} catch (FileNotFoundException e) {
    		Log.d("TowerDefense", "Could not load from file: file not found");
    		model = null;
    	} catch (IOException e) {
    		Log.d("TowerDefense", "Could not load from file: I/O exception");
    		e.printStackTrace();
    		model = null;
    	} catch (ClassNotFoundException e) {
    		e.printStackTrace();
    		model = null;
    	} finally {
    		try { if (fis != null) fis.close(); } catch (IOException e) { }
    	}
		return model;
    }
    
    /**
     * view is null when onCreate took the error path, so only the music is paused or resumed then.
     */
    public void setPaused(boolean b) {
    	isPaused = b;
    	if (b) {
    		if (view != null) {
    			view.onPause();
    		}
    		SoundManager.pauseMusic();
    	} else {
    		if (view != null) {
    			view.onResume();
    		}
    		SoundManager.playMusic();
    	}
    }
    
    public boolean isPaused() {
    	return this.isPaused;
    }
    
    /**
     * Called when a level ends, won or lost; the result screen gets the score, the current wave
     * number plus one, the level number and the difficulty.
     */
    public void launchLevelComplete(long score, boolean beatLevel) {
    	// The save goes first, and the pause that the result screen brings saves nothing, so an
    	// ended level cannot be resumed.
    	deleteFile("save_game");
    	levelEnded = true;
		// Built from the context stored in onCreate, using its application context.
		Intent levelCompleteActivity = new Intent(GLManager.getInstance().glContext.getApplicationContext(), LevelCompleteActivity.class);
		levelCompleteActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		levelCompleteActivity.putExtra("newest_score", score);
		levelCompleteActivity.putExtra("newest_wave_reached", model.level.getCurrentWaveNumber() + 1);
		levelCompleteActivity.putExtra("beat_level", beatLevel);
        levelCompleteActivity.putExtra("brightness_adjustment_enabled", getIntent().getExtras().getBoolean("brightness_adjustment_enabled"));
		levelCompleteActivity.putExtra("completed_level", model.level.getLevelNumber());
		levelCompleteActivity.putExtra("difficulty", model.difficulty);
		startActivityForResult(levelCompleteActivity, 0);
    }
    
	/**
	 * Pause and resume share one item whose title follows isPaused. The settings items use ids 0,
	 * 1 and 2, which onOptionsItemSelected dispatches on; the submenu itself also has id 1 but is
	 * not checkable, so those id checks never act on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	pauseButton = menu.add(isPaused() ? R.string.resume_button : R.string.pause_button);
    	settingsMenu = menu.addSubMenu(Menu.NONE, 1, 0, R.string.settings_button);
    	restartButton = menu.add(R.string.restart_button);
    	mainMenuButton = menu.add(R.string.main_menu_button);

    	settingsMenu.add(Menu.NONE, 0, Menu.NONE, R.string.settings_music).setCheckable(true);
    	settingsMenu.add(Menu.NONE, 1, Menu.NONE, R.string.settings_sound).setCheckable(true);
    	settingsMenu.add(Menu.NONE, 2, Menu.NONE, R.string.settings_graphics).setCheckable(true);

    	settingsMenu.getItem(0).setChecked(SoundManager.getMusicEnabled());
    	settingsMenu.getItem(1).setChecked(SoundManager.getSoundEffectsEnabled());
    	// Reads the static current world, so it reflects the quality of whichever world is active.
    	settingsMenu.getItem(2).setChecked(GameWorld.currentWorld.graphicsQuality.equals(GraphicsLevel.HIGH));
		return super.onCreateOptionsMenu(menu);
		
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are matched by identity against the references kept in onCreateOptionsMenu.
        if (item == pauseButton) {
        	setPaused(!isPaused());
        	pauseButton.setTitle(isPaused() ? R.string.resume_button : R.string.pause_button);
        } else if (item == restartButton) {
        	// The current instance finishes before the new one starts, and the new intent sets
        	// "new_game", so the restart loads the level file rather than the save.
        	view.onPause();
        	
    		Intent gameActivity = new Intent(this, GameActivity.class);
    		gameActivity.putExtra("new_game", true);
         	gameActivity.putExtra("level", model.level.getLevelNumber());
         	gameActivity.putExtra("difficulty", model.difficulty);
            gameActivity.putExtra("brightness_adjustment_enabled", getIntent().getExtras().getBoolean("brightness_adjustment_enabled"));
    		finish();
    		startActivity(gameActivity);
        } else if (item == mainMenuButton) {
        	setPaused(true);
        	finish();
        } else {
        	// Checkable items are the three settings; each toggles its check mark and applies the
        	// new state.
        	if (item.isCheckable())
        	{
        		item.setChecked(!item.isChecked());
        		if (item.getItemId() == 0) {
        			SoundManager.setMusicEnabled(item.isChecked());
        		} else if (item.getItemId() == 1) {
        			SoundManager.setSoundEffectsEnabled(item.isChecked());
        		} else if (item.getItemId() == 2) {
        			// The graphics choice is flipped on the live world and persisted as
        			// "IntenseGraphics" in the "myPrefs" preferences.
        			SharedPreferences settings = getSharedPreferences("myPrefs", 0);
        			SharedPreferences.Editor editor = settings.edit();
        			if (GameWorld.currentWorld.graphicsQuality.equals(GraphicsLevel.HIGH)) {
        				GameWorld.currentWorld.graphicsQuality = GraphicsLevel.LOW;
        				editor.putBoolean("IntenseGraphics", false);
        			} else {
        				GameWorld.currentWorld.graphicsQuality = GraphicsLevel.HIGH;
        				editor.putBoolean("IntenseGraphics", true);
        			}
        			editor.commit();
        		}
        	}
        	
        	// Opening the settings submenu pauses the game; picking any other item here, such as a
        	// setting, resumes it, so after toggling music the game runs again.
        	if (item.hasSubMenu()) {
        		setPaused(true);
        	} else {
        		setPaused(false);
        	}
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Buy opens the store page for this package and finishes through the overridden finish; quit
     * returns "unlicensed" as true and calls Activity.finish directly, skipping the override and
     * its "game_complete" result.
     */
    private void displayLicenseResult (final String text) {
    	mHandler.post(new Runnable(){
			public void run () {
				AlertDialog alertDialog = new AlertDialog.Builder(GameActivity.this)
	        		.setTitle(R.string.unlicensed_dialog_title)
	        		.setMessage(text)
	        		.setCancelable(false)
	                .setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            // Purchase
	                            Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/details?id=" + getPackageName()));
								startActivity(marketIntent);
								finish();
	                    		
	                        }
	                })
	                .setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                            // Quit
	    		                Intent result = new Intent();
	    		        		result.putExtra("unlicensed", true);
	    	        			setResult(Activity.RESULT_OK, result);
	    		            	GameActivity.super.finish();
	    		                GameActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	                        }
	                })
	        		.create();
				alertDialog.show();
			}
    	});
    
    }

	@Override
	protected void onDestroy() {
		// mChecker stays null when onCreate took the error path, hence the check before releasing
		// it.
		super.onDestroy();
		if (mChecker != null)
			mChecker.onDestroy();
	}



	/**
	 * Adds a wrap-content banner at the top centre above the game view and registers this activity
	 * for ad events; onClosedAd marks the stream closed.
	 */
	public void addKyView(){
		String AdView_PID = "YOUR_ADVIEW_SDK_KEY"; 
		adStream = new AdViewStream(this, AdView_PID);
		adStream.setAdViewInterface(this);   	
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		addContentView(adStream, params);
	}

	@Override
	public void onClickAd() {
		Log.i("AdBannerActivity", "onClickAd");
	}

	@Override
	public void onClosedAd() {
		adStream.setClosed(true);
	}

	@Override
	public void onDisplayAd() {
		Log.i("AdBannerActivity", "onDisplayAd");
	}   	
}
