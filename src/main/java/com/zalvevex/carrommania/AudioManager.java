/*
 * Plays short game sound effects through one shared SoundPool. initSounds builds the pool once,
 * loads each raw sound resource, and stores the returned sample id under its SOUND_ constant.
 * playAudio looks up that id and plays it at a volume scaled to the music stream; it does nothing
 * while isAudio is false or before initSounds has run. updateAudio flips isAudio, which acts as
 * the mute switch that playAudio checks.
 */
package com.zalvevex.carrommania;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;

public class AudioManager {
	private static android.media.AudioManager mAudioManager;
	private static SoundPool mSoundPool;
	/**
	 * Maps each SOUND_ constant to the sample id that SoundPool.load returned for it.
	 */
	private static HashMap<Integer, Integer> mSoundPoolMap;

	public static boolean isAudio = true;

	/* game sound constants */
	final public static int SOUND_BUTTON = 1;
	final public static int SOUND_SCREEN = 2;
	final public static int SOUND_ACTION = 3;
	final public static int SOUND_BEGIN = 4;
	final public static int SOUND_GAMEOVER = 5;
	final public static int SOUND_POCKET = 6; // pocket sound
	final public static int SOUND_FOUL = 7;
	final public static int SOUND_HIT = 8;
	final public static int SOUND_BOUND = 9;

	/* sound engine methods */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	protected static void initSounds(Context context) {
		// A non-null map means loading already happened, so later calls do nothing and keep the
		// first context's sounds.
		if (mSoundPoolMap == null) {
			if (Build.VERSION.SDK_INT >= 21) {
				SoundPool.Builder spBuilder = new SoundPool.Builder();
				// At most two samples can sound at the same time.
				spBuilder.setMaxStreams(2);
				AudioAttributes attrs = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build();
				spBuilder.setAudioAttributes(attrs);
				mSoundPool = spBuilder.build();
			} else {
				mSoundPool = new SoundPool(2, android.media.AudioManager.STREAM_MUSIC, 0);
			}

			mSoundPoolMap = new HashMap<Integer, Integer>();
			mAudioManager = (android.media.AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
	
			// SoundPool loads asynchronously, so a sound played right after initSounds may not be
			// ready yet.
			mSoundPoolMap.put(SOUND_BUTTON, mSoundPool.load(context,
					R.raw.sound_button, 1));
			mSoundPoolMap.put(SOUND_SCREEN, mSoundPool.load(context,
					R.raw.sound_screen, 1));
			mSoundPoolMap.put(SOUND_BEGIN, mSoundPool.load(context,
					R.raw.sound_begin, 1));
			mSoundPoolMap.put(SOUND_ACTION, mSoundPool.load(context,
					R.raw.sound_action, 1));
			mSoundPoolMap.put(SOUND_GAMEOVER, mSoundPool.load(context,
					R.raw.sound_success, 1));
			mSoundPoolMap.put(SOUND_POCKET, mSoundPool.load(context,
					R.raw.sound_pocket, 1));
			mSoundPoolMap.put(SOUND_FOUL, mSoundPool.load(context,
					R.raw.sound_invalid, 1));
			mSoundPoolMap.put(SOUND_HIT, mSoundPool.load(context,
					R.raw.hit_1, 1));
			mSoundPoolMap.put(SOUND_BOUND, mSoundPool.load(context,
					R.raw.hit_2, 1));
		}
	}

	protected static void playAudio(final int index) {
		if (isAudio && mSoundPool != null && mAudioManager != null) {
			float streamVolumeCurrent = mAudioManager
					.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
			float streamVolumeMax = mAudioManager
					.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);

			// The result is 70% of the current music volume fraction; for example, current 6 and
			// maximum 15 gives 0.7 * 0.4 = 0.28.
			float volume = (float) (0.7 * (streamVolumeCurrent / streamVolumeMax));
			// The same volume goes to both channels, with priority 1, loop 0 for a single play,
			// and normal rate 1f.
			mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, 1f);
		}
	}

	protected static void updateAudio()
	{
		isAudio = !isAudio;
	}
}
