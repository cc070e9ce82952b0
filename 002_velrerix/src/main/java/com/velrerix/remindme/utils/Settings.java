/*
 * Keeps three on/off flags (sound, light, show notes) as bytes and stores them as record 1 of an
 * RMS record store. loadSettings opens or creates the store and writes defaults on first run. It
 * then applies the light flag and plays the theme MIDI if sound is on. saveSettings opens the
 * store without creating it, so loadSettings must run first. setValue checks its input and applies
 * light and sound changes at once.
 */
package com.velrerix.remindme.utils;

import com.siemens.mp.game.Light;
import com.siemens.mp.media.Manager;
import com.siemens.mp.media.Player;
import com.velrerix.framework.StateThread;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

public class Settings {

	// index 0 = sound, 1 = light, 2 = show notes
	public byte values[] = new byte[3];

	Player player;

	private final String storeName = "SettingsRS";

	/**
	 * Every flag starts at 1 (on), and these are the values written when the store is first
	 * created.
	 */
	public Settings() {
		values[0] = 1;
		values[1] = 1;
		values[2] = 1;
	}

	public byte loadSettings(StateThread thread) {
		byte result = 111;
		RecordStore rs = null;

		try {
			rs = RecordStore.openRecordStore(storeName, true);
			// An empty store means a first run; RMS record IDs start at 1, so the added defaults
			// become record 1, which getRecord(1) and setRecord(1) use.
			if (rs.getNumRecords() == 0) {
				// store does not contain records!! - add default settings
				rs.addRecord(values, 0, values.length);
			} else {
				// load settings
				values = rs.getRecord(1);
			}

			// Apply the light setting
			if (values[1] == 1)
				Light.setLightOn();
			else
				Light.setLightOff();

			// With sound on, a player for /res/Theme.mid is created and started; failures in
			// either step are swallowed.
			if (values[0] == 1) {
				createPlayer();
				startPlayer();
			}

		} catch (RecordStoreFullException rsfe) {
			// A full store is reported to the thread as code 2, and any other failure as 110.
			thread.publishResult(2);
		} catch (Exception ex) {
			thread.publishResult(110);
		} finally {
			try {
				rs.closeRecordStore();
			} catch (Exception ex) {
				// fail silently
			}
		}

		return result;

	}

	public boolean getValue(byte index) throws Exception {
		boolean result = false;

		if (index == 0 || index == 1 || index == 2) {
			result = (values[index] == 1);
		} else {
			throw new Exception("Settings.setValue() - InvalidType:" + index);
		}
		
		return result;
	}

	public void setValue(byte type, byte value) throws Exception {
		if (type == 0 || type == 1 || type == 2) {

			if (value == 1 || value == 0) {
				// Only 0 or 1 is accepted; for example, setValue(1, 0) stores 0 and switches the
				// light off immediately.
				values[type] = value;
			} else {
				throw new Exception("Settings.setValue() - InvalidValue"
						+ value);
			}

			// In case of light or sound settings - take action!
			if (type == 1) {
				if (values[type] == 0x01)
					Light.setLightOn();
				else
					Light.setLightOff();
			}

			// Turning sound off stops and releases the player, but turning it on here does not
			// start one.
			if (type == 0) {
				if (values[type] == 0x00) {
					stopPlayer();
				}
			}

		} else {
			throw new Exception("Settings.setValue() - InvalidType:" + type);
		}
	}

	public byte saveSettings(StateThread thread) {

		byte result = 111;
		RecordStore rs = null;

		try {
			// open existing store - must be already created !!!
			rs = RecordStore.openRecordStore(storeName, false);

			// Replaces record 1; the method returns 2 for a full store and 110 for other errors,
			// including a failed close.
			rs.setRecord(1, values, 0, values.length);

		} catch (RecordStoreFullException re) {
			result = 2;
		} catch (Exception ex) {
			result = 110;
		} finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Exception ex) {
				result = 110;
			}
		}

		return result;
	}

	public String toString() {
		return "Settings[SOUND=" + values[0] + "LIGHT=" + values[1]
				+ "SHOW_NOTES=" + values[2] + "]";
	}

	// Background music playback
	private void createPlayer() {
		try {
			player = Manager.createPlayer("/res/Theme.mid");
		} catch (Exception e) {
		}
	}

	private void startPlayer() {
		try {
			player.start();
		}

		catch (Exception e) {
		}
	}

	private void stopPlayer() {
		try {
			if (player != null) {
				player.stop();
				player.close();
			}
		} catch (Exception e) {
		} finally {
			// The player is closed and dropped here even if stop threw.
			if (player != null) {
				player.close();
				player = null;
			}
		}
	}
}
