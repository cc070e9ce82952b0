/*
 * Stand-in for the Siemens SDK interface com.siemens.mp.media.PlayerListener; Player hands the
 * MMAPI player events on to it.
 */
package com.siemens.mp.media;

public interface PlayerListener {
    void playerUpdate(Player player, String event, Object eventData);
}
