package com.velrerix.remindme.utils;

import com.velrerix.framework.StateThread;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Holds one table of localized strings read from a resource file; strings and locale are static,
 * so every instance and static caller shares them.
 */
public class Localizer {

	static String locale = null;

	private static Localizer instance;

	private boolean loaded;
	/**
	 * Exactly this many strings are read from the file in order, so the file must hold at least 89
	 * entries or loading fails.
	 */
	private static int stringCount = 89;
	public static String strings[];

	private Localizer() {
		strings = new String[stringCount];
	}

	/**
	 * Singleton pattern
	 * 
	 * @return Handle to the instance
	 */
	public static synchronized Localizer getInstance() {
		if (instance == null) {
			instance = new Localizer();
		}
		return instance;
	}

	/**
	 * Load the localized strings from the application package file. It opens a
	 * stream to "/lang/<locale>.lng" depending on the phone's locale setting,
	 * falling back to "/lang/en.lng" and then "/lang/en-us.lng". The strings
	 * which are inside this file are loaded into the <code>strings</code>
	 * array. On failure the caller is notified with error code 110.
	 */
	public void load(StateThread caller) {
		// Cleared first so a failed reload is never reported as loaded.
		loaded = false;

		DataInputStream ios = null;
		InputStream is = null;

		// Load the Strings from localization file
		try {
			locale = System.getProperty("microedition.locale");
			// Fall back to "en" when the system locale is not set
			if (locale == null) {
				locale = "en";
			}

			// Resource names are looked up in lower case, so a locale reported as "en-US" opens
			// "/lang/en-us.lng".
			locale = locale.toLowerCase(); // ensure lower case
			is = this.getClass().getResourceAsStream(
					"/lang/" + locale + ".lng");

			// If the locale has not been translated then use the English
			// translation
			if (is == null) {
				locale = "en";
				is = this.getClass().getResourceAsStream("/lang/en.lng");
			}

			// If English is not available then use the US English translation
			if (is == null) {
				locale = "en-us";
				is = this.getClass().getResourceAsStream("/lang/en-us.lng");
			}

			ios = new DataInputStream(is);
			if (ios == null)
				throw new Exception("Could not open DataInputStream");

			// Each entry is read with readUTF, so the file is a sequence of length-prefixed
			// modified UTF-8 strings with the id as its position.
			for (int i = 0; i < stringCount; i++)
				strings[i] = ios.readUTF();

			loaded = true;

		} catch (Exception ex) {
			// On failure the entries read so far stay filled and the rest keep their previous
			// values, which are null on a first load.
			caller.publishResult(110);
		} finally {

			if (ios != null)
				try {
					ios.close();
				} catch (Exception ex) {
				}
		}
	}

	/**
	 * Return a localized string
	 * 
	 * @param id
	 *            The id of the string in strings[];
	 * @return Appropriate localized string
	 */
	public static String getString(int id) {
		// The id is not checked; values outside 0 to 88 throw ArrayIndexOutOfBoundsException.
		return strings[id];
	}

	public static String getLocale() {
		return locale;
	}
}
