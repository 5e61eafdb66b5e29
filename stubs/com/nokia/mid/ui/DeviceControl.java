// Stand-in for the phone's Nokia UI DeviceControl (no registry serves that API): there is no vibra
// here, so startVibra only keeps the last duration asked for.
package com.nokia.mid.ui;

public class DeviceControl {
	public static long lastVibraDuration;

	/**
	 * Here freq is ignored; on Nokia phones it sets the vibra's frequency.
	 */
	public static void startVibra(int freq, long duration) {
		lastVibraDuration = duration;
	}
}
