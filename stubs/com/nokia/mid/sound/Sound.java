// Stand-in for the phone's Nokia tone player, com.nokia.mid.sound.Sound (no registry serves that
// API): there is no speaker here, so it keeps the tune and how often it was played.
package com.nokia.mid.sound;

public class Sound {
	public byte[] data;
	public int played;

	public Sound(byte[] data, int type) {
		init(data, type);
	}

	public void init(byte[] data, int type) {
		this.data = data;
	}

	/**
	 * Here loop is ignored and no tone sounds; Nokia's Sound plays the tune loop times.
	 */
	public void play(int loop) {
		played++;
	}

	public void setGain(int gain) {
	}
}
