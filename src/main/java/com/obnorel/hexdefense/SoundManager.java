/*
 * Plays short sound effects through a shared SoundPool and loops background music through one
 * MediaPlayer, with separate on/off switches for each stored in SharedPreferences. All state is
 * static, so every caller shares one pool, one player and one id map. initSounds needs a non-null
 * Context before the preference setters, playMusic or cleanup are used, since those read context,
 * pool or loadedSounds. It scans the generated raw resource fields, loading each whose name starts
 * with the effect prefix and mapping its resource id to the pool's sound id, which both playSound
 * overloads look up.
 */
package com.obnorel.hexdefense;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;

public class SoundManager
{
	private static SoundManager _instance;
	private static SoundPool pool;
	private static MediaPlayer backgroundMusicPlayer;
	private static Context context;
	private static boolean soundEffectsOn = true;
	private static boolean musicOn = true;
	private static boolean loadingFailed = false;
	
	private static HashMap<Integer, Integer> loadedSounds;
	private static String SOUND_EFFECT_PREFIX = "sf_";
	
	private static String PREFS_SOUND_KEY = "Sound";
	private static String PREFS_MUSIC_KEY = "Music";
	
	private SoundManager()
	{
	}
	
	/** 
	  * Requests the singleton instance of SoundManager
	  * @return The singleton instance of SoundManager
	  */
	public static synchronized SoundManager getInstance()
	{
		if(_instance == null) 
		{
			_instance = new SoundManager();
		}
		return _instance;
	}
	
	public static void initSounds(Context appContext)
	{
		if(appContext != null)
		{
			// Up to 10 effects can sound at once, on the music stream; the last argument is the
			// quality setting.
			pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
			
			if(pool == null)
			{
				loadingFailed = true;
				return;
			}
			
			loadedSounds = new HashMap<Integer, Integer>();
			context = appContext;
			
			// Field.getInt ignores its object argument for these static fields, so any instance
			// works.
			R.raw rawRefs = new R.raw();
			Field[] fields = R.raw.class.getDeclaredFields();
			try
			{
				for(int ii = 0;ii < fields.length;ii++)
				{
					Field f = fields[ii];
					if(f.getName().startsWith(SOUND_EFFECT_PREFIX))
					{
						int resId = f.getInt(rawRefs);
						Log.i("TowerDefense", "R.raw." + f.getName() + " = 0x" + Integer.toHexString(resId));
						int playId = pool.load(context, resId, 1);
						// Keyed by resource id so callers can pass R.raw constants directly rather
						// than pool ids.
						loadedSounds.put(resId, playId);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Sounds loaded before the exception stay in the map, but this flag makes both
				// playSound overloads skip all effects from now on.
				loadingFailed = true;
			}
			
			if(context != null)
			{
				// Either key defaults to true when it has never been saved, so both switches start
				// on.
				SharedPreferences settings = context.getSharedPreferences("myPrefs", 0);
				soundEffectsOn = settings.getBoolean(PREFS_SOUND_KEY, true);
				musicOn = settings.getBoolean(PREFS_MUSIC_KEY, true);
			}
			else
			{
				musicOn = true;
				soundEffectsOn = true;
			}
		}
		
	}
	
	/** 
	  * plays sounds from the SoundPool
	  * @param resId the resId of the sound to play 
	  * @param volume the volume to play the sound at
	  */
	public static void playSound(int resId, float volume)
	{
		if(soundEffectsOn == true && loadingFailed == false)
		{
			if(loadedSounds == null)
			{
				// Retries setup lazily; with a null context initSounds does nothing and the map
				// stays null, so nothing plays.
				initSounds(context);
			}
			
			if(loadedSounds != null && loadedSounds.get(resId) != null)
			{
				int soundId = loadedSounds.get(resId).intValue();
				// Priority 1, loop count 0 (play once), normal rate 1.
				int streamId = pool.play(soundId, volume, volume, 1, 0, 1f); 
				pool.setLoop(streamId, 0);
			}
		}
	}
	
	/** 
	  * plays sounds from the SoundPool
	  * @param resId the resId of the sound to play 
	  * @param volume the volume to play the sound at
	  * @param balance the share of the volume given to the left channel
	  */
	public static void playSound(int resId, float volume, float balance)
	{
		// Ids that were never loaded are ignored, as in the other overload.
		if(soundEffectsOn == true && loadingFailed == false && loadedSounds != null && loadedSounds.get(resId) != null)
		{
			int soundId = loadedSounds.get(resId).intValue();
			// Left gets balance times volume and right the rest: balance 0.25 at volume 0.8 gives
			// left 0.2 and right 0.6.
			pool.play(soundId, balance*volume, (1f-balance)*volume, 1, 0, 1f); 
		}
	}	
	
	/** 
	  * begins playing background music
	  */
	public static void playMusic()
	{
		if(musicOn == true)
		{
			try
			{
				// The player is built once and reused across pause and stop, so the track resumes
				// rather than reloading.
				if(backgroundMusicPlayer == null)
				{
					backgroundMusicPlayer = MediaPlayer.create(context, R.raw.bg_music);
				}
				if(backgroundMusicPlayer != null)
				{
					backgroundMusicPlayer.start();
					backgroundMusicPlayer.setLooping(true);
				}
			}
			catch(Exception e)
			{
				// Dropping the player lets the next playMusic try to create it again.
				backgroundMusicPlayer = null;
				e.printStackTrace();
			}
		}
		
	}
	
	/** 
	  * pauses background music
	  */
	public static void pauseMusic()
	{
		if(backgroundMusicPlayer != null)
		{
			backgroundMusicPlayer.pause();
		}
	}
	
	/** 
	  * stops playing background music
	  */
	public static void stopMusic()
	{
		if(backgroundMusicPlayer != null)
		{
			backgroundMusicPlayer.pause();
			// Pausing and rewinding keeps the player prepared, so a later start plays from the
			// beginning without preparing again.
			backgroundMusicPlayer.seekTo(0);
		}
	}
	
	public static void cleanup()
	{
		if(backgroundMusicPlayer != null)
		{
			backgroundMusicPlayer.stop();
			backgroundMusicPlayer.release();
		}
		// Cleared so a later playMusic builds a fresh player instead of using the released one.
		backgroundMusicPlayer = null;
		pool.release();
		pool = null;
		loadedSounds.clear();
	}
	
	public static void setMusicEnabled(boolean enabled)
	{
		SharedPreferences settings = context.getSharedPreferences("myPrefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_MUSIC_KEY, enabled);
        // commit writes synchronously, so the choice is stored before music starts or pauses
        // below.
        editor.commit();
		
		musicOn = enabled;
		if(musicOn == true)
		{
			playMusic();
		}
		else
		{
			pauseMusic();
		}
	}
	
	public static void setSoundEffectsEnabled(boolean enabled)
	{
		SharedPreferences settings = context.getSharedPreferences("myPrefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PREFS_SOUND_KEY, enabled);
        editor.commit();
		soundEffectsOn = enabled;
	}
	
	public static boolean getMusicEnabled()
	{
		return musicOn;
	}
	
	public static boolean getSoundEffectsEnabled()
	{
		return soundEffectsOn;
	}

}
