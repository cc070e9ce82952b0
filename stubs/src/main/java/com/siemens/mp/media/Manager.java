/*
 * Stand-in for the Siemens SDK class com.siemens.mp.media.Manager: opens the MIDlet's jar
 * resource and hands it on to the MMAPI Manager that MicroEmulator supplies.
 */
package com.siemens.mp.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

public class Manager {
    public static Player createPlayer(String resourcePath) throws IOException, MediaException {
        InputStream in = MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(resourcePath);
        if (in == null) {
            throw new IOException("No resource " + resourcePath);
        }
        try {
            return new Player(javax.microedition.media.Manager.createPlayer(in, "audio/midi"));
        } catch (javax.microedition.media.MediaException e) {
            throw new MediaException(e.getMessage());
        }
    }
}
