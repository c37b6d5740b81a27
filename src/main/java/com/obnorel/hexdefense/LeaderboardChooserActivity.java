/*
 * A portrait, full-screen level chooser that returns the chosen level index to its caller. The
 * arrow buttons move the index within 0..levelCount-1 and call updateInterface. updateInterface
 * refreshes the three preview images, the numbered level name and each arrow's enabled state.
 * viewLeaderboard finishes with RESULT_OK and the zero-based index in the selected_level extra.
 * The close button finishes without setting a result.
 */
package com.obnorel.hexdefense;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnorel.hexdefense.model.FileInputLevel;

public class LeaderboardChooserActivity extends Activity {

	int level = 0;
	ImageView screenNext, screenPrev;
	ImageView closeX;
	Button screenCurrent;
	Button viewLeaderboard;
	Button left, right;

	TextView levelName;

	/**
	 * Read once, when the activity instance is constructed. It bounds both the arrow handlers and
	 * getResIdForLevel.
	 */
	int levelCount = FileInputLevel.getLevelNames().size();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        					 WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.leaderboard_chooser);
		
		left = (Button)findViewById(R.id.ChooserLeftArrow);
		right = (Button)findViewById(R.id.ChooserRightArrow);
		
		levelName = (TextView)findViewById(R.id.ChooserLevelName);
		
		screenCurrent = (Button)this.findViewById(R.id.ChooserScreen);
		screenNext = (ImageView)this.findViewById(R.id.ChooserNextScreen);
		screenPrev = (ImageView)this.findViewById(R.id.ChooserPrevScreen);
		closeX = (ImageView)this.findViewById(R.id.sl_status_close_button);

		viewLeaderboard = (Button)this.findViewById(R.id.viewleaderboard);
		// Dims the neighbouring previews (60 of 255) so the current level's preview stands out.
		screenNext.setAlpha(60);
		screenPrev.setAlpha(60);
		
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(level >0)
					level--;
				
				updateInterface();
			}
		});
		
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (level < levelCount-1)
					level++;
				
				updateInterface();
			}
		});
		
		closeX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewLeaderboard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("selected_level", level);
				LeaderboardChooserActivity.this.setResult(RESULT_OK, intent);
				finish();
				
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
		
		level = 0;
		updateInterface();
	}

	public void updateInterface() {
		// The neighbours use level ± 1. At the first and last level, getResIdForLevel turns the
		// out-of-range index into the level_none placeholder.
		screenCurrent.setBackgroundResource(getResIdForLevel(level));
		screenNext.setImageResource(getResIdForLevel(level+1));
		screenPrev.setImageResource(getResIdForLevel(level-1));
		
		// The name is shown one-based, so index 0 reads "1. " followed by that level's name.
		levelName.setText(String.format("%d. %s", level + 1, FileInputLevel.getLevelNames().get(level)));
		
		right.setEnabled(level < levelCount-1);
		left.setEnabled(level > 0);
	}
	
	public int getResIdForLevel(int level) {
    	Resources r = getResources();
    	
    	// Index 0 maps to the drawable named level_1. getIdentifier returns 0 when no such
    	// drawable exists.
    	String desiredResource = String.format("level_%d", level+1);
    	int previewResourceID = r.getIdentifier(desiredResource, "drawable", getApplication().getPackageName());
    	
    	// Falls back to level_none for a missing drawable or an index outside 0..levelCount-1.
    	if (previewResourceID == 0 || level >= levelCount || level < 0)
    		previewResourceID = R.drawable.level_none;

		return previewResourceID;
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
}
