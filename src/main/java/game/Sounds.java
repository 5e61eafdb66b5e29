/*
 * Plays short tunes through one shared Nokia Sound player and can vibrate the device. Each play
 * method loads its byte array into the player and plays it once. playTone instead replays whatever
 * the player last held, which at first is the start tune.
 */
package game;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

public class Sounds {
	static boolean muted;
	
	/**
	 * Vibrates at level 20 for duration. An IllegalStateException from the device is ignored so
	 * the caller carries on.
	 */
	public static void vibrate(int duration) {
		 try{
			DeviceControl.startVibra(20, duration);
		 }catch(java.lang.IllegalStateException e) { }
	}
	/**
	 * Sets gain 255 and plays without loading new data.
	 */
	public static void playTone() {
		sound.setGain(255);
		sound.play(1);
	}
	static boolean ready = false;
	final static byte[] SOUND_START = new byte[] {2,74,
		58,64,4,0,57,28,-110,16,51,2,16,51,2,16,81,-106,
		16,97,8,36,-52,8,64,-52,13,-64,-124,12,-63,68,-96,
	66,9,51,82,16,45,2,16,81,38,0,0};
	final static byte[] SOUND_MUSIC = new byte[] {2,74,
		58,64,4,0,23,28,-109,16,49,2,16,45,2,16,41,82,
		112,33,2,48,0};
  final static byte[] SOUND_CLICK = new byte[] {2,74,
		58,64,4,0,17,28,-110,-107,33,2,-11,33,2,-11,33,0,0};
  final static byte[] SOUND_TICK = new byte[] {2,74,
		58,64,4,0,13,28,-110,-11,33,2,-107,33,0,0};

	
  final static byte[] SOUND_FANFARE = new byte[] {2, 74, 58, 64, 4, 0, 71, 28,
    -110, 16, 45, 82, -43, 33, 3, 21, 50, -61, 21, 49, 82, -43, 55, 83, 116, 55, 67,
		117, 81, 26, -112, -126, 76, -44, -59, 72, 64, -75, 72, 64, -59, 76, -80, -59,
		76, 84, -75, 77, -44, -124, 13, -43, 68, 98, 66, 0, 0};
  
	/**
	 * One shared player; each play method reinitialises it, so a new sound replaces any tune still
	 * playing.
	 */
	static Sound sound = new Sound(SOUND_START, 1);
	public static void playFanfare() {
		sound.init(SOUND_FANFARE, 1);
		sound.play(1);
	}

	public static void playMusic() {
		sound.init(SOUND_MUSIC, 1);
		sound.play(1);
	}
	public static void playStart() {
		sound.init(SOUND_START, 1);
		sound.play(1);
	}
	public static void playClick() {
		sound.init(SOUND_CLICK, 1);
		sound.play(1);
	}
	public static void playTick() {
		sound.init(SOUND_TICK, 1);
		sound.play(1);
	}
}
