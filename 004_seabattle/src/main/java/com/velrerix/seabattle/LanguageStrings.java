/*
 * Loads the game's 56 text strings from a resource picked by the device locale into a static array
 * that getString indexes.
 */
package com.velrerix.seabattle;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Loads and manages localized strings for the game
 * @class LanguageStrings
 */

public class LanguageStrings {
    
    // Number of strings to load
    private static int stringCount = 56;
    public static String[] strings = new String[stringCount];
    
    public LanguageStrings() {
        loadStrings();
    }
    
    public int loadStrings() {
        DataInputStream dis = null;
        StringBuffer path = new StringBuffer();
        int count = 0;
        
        try {
            // microedition.locale is the MIDP locale property; a value such as en-US becomes
            // /lang/en-us.lng.
            String lang = System.getProperty("microedition.locale");
            if (lang == null) {
                lang = "en";
            }
            lang = lang.toLowerCase();
            path.append("/lang/").append(lang).append(".lng");
            InputStream is = getClass().getResourceAsStream(path.toString());
            
            if (is == null) {
                is = getClass().getResourceAsStream("/lang/en.lng");
                if (is == null) {
                    is = getClass().getResourceAsStream("/lang/en-us.lng");
                }
            }
            
            dis = new DataInputStream(is);
            
            for (count = 0; count < stringCount; count++) {
                // Each readUTF reads a two-byte length and then that many bytes of modified UTF-8,
                // so the file holds the strings back to back in index order.
                strings[count] = dis.readUTF();
            }
        } catch (Exception e) {
            // The negated count tells how many strings were read before the failure: a file
            // holding only 10 strings returns -10.
            return -1 * count;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception ex) {
                }
            }
        }
        
        return count;
    }
    
    /**
     * index must be 0..55; entries stay null if loading stopped early.
     */
    public static String getString(int index) {
        return strings[index];
    }
}
