/*
 * Stand-in for the Siemens SDK class com.siemens.mp.media.Player: wraps the MMAPI player that
 * MicroEmulator supplies and hands each call on to it.
 */
package com.siemens.mp.media;

public class Player {
    private final javax.microedition.media.Player player;

    Player(javax.microedition.media.Player player) {
        this.player = player;
    }

    public int getState() {
        return player.getState();
    }

    public void prefetch() throws MediaException {
        try {
            player.prefetch();
        } catch (javax.microedition.media.MediaException e) {
            throw new MediaException(e.getMessage());
        }
    }

    public void start() throws MediaException {
        try {
            player.start();
        } catch (javax.microedition.media.MediaException e) {
            throw new MediaException(e.getMessage());
        }
    }

    public void stop() throws MediaException {
        try {
            player.stop();
        } catch (javax.microedition.media.MediaException e) {
            throw new MediaException(e.getMessage());
        }
    }

    public void close() {
        player.close();
    }

    public void setLoopCount(int count) {
        player.setLoopCount(count);
    }

    public void addPlayerListener(final PlayerListener listener) {
        player.addPlayerListener(new javax.microedition.media.PlayerListener() {
            public void playerUpdate(javax.microedition.media.Player source, String event, Object eventData) {
                listener.playerUpdate(Player.this, event, eventData);
            }
        });
    }
}
