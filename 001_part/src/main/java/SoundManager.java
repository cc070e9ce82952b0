/*
 * Plays MIDI sounds listed in a table keyed by sound id, using the Siemens media Player API. The
 * constructor prefetches every row marked for preload. play stops all players, then starts the
 * requested row either directly or on a SoundPlayThread, which reads currentIndex when it is
 * built. startPlayer will not start a sound while the last started player is still playing. The
 * listener stops the current player when its media ends.
 */
import com.siemens.mp.media.Manager;
import com.siemens.mp.media.Player;
import com.siemens.mp.media.PlayerListener;

public class SoundManager implements PlayerListener {
    // Columns: sound id, file number, preload, keep player, type (5 = MIDI), loop count, -, play in own thread, -
    byte[][] soundTable = {
            {0, 0, 1, 0, 5, 0, 0, 1, 0},
            {1, 1, 1, 1, 5, 0, 0, 1, 0},
            {2, 2, 1, 1, 5, 0, 0, 1, 0},
            {3, 3, 1, 1, 5, 0, 0, 1, 0},
            {4, 4, 1, 1, 5, 0, 0, 1, 0},
            {10, 10, 1, 1, 5, 0, 0, 1, 0},
            {11, 11, 1, 1, 5, 0, 0, 1, 0},
            {12, 12, 1, 1, 5, -1, 1, 1, 0}
    };

    /**
     * One slot per table row. Each slot stays null until preparePlayer fills it, and startPlayer
     * empties it again for rows whose keep column is 0.
     */
    Player[] players = new Player[soundTable.length];
    /**
     * Set by play. Read by the SoundPlayThread constructor and by playerUpdate.
     */
    int currentIndex;
    /**
     * Index of the last started player, checked to avoid cutting it off. It starts at 0.
     */
    private int playingIndex;

    public SoundManager() {
        for (int i = 0; i < soundTable.length; i++) {
            if (soundTable[i][2] == 1) {
                preparePlayer(i);
            }
        }
    }

    public void play(int soundId) {
        // Sound plays when either of the first two settings is on.
        if (!Traffic.settings[0] && !Traffic.settings[1]) {
            return;
        }
        currentIndex = indexOf(soundId);
        if (currentIndex < 0) {
            // An unknown id returns before stopAll, so anything already playing keeps going.
            return;
        }
        stopAll();
        if (soundTable[currentIndex][7] == 1) {
            new SoundPlayThread(this).start();
        } else if (soundTable[currentIndex][2] == 1) {
            startPlayer(currentIndex);
        } else {
            preparePlayer(currentIndex);
            startPlayer(currentIndex);
        }
    }

    public void stopSound(int soundId) {
        int idx = indexOf(soundId);
        if (idx < 0) {
            return;
        }
        stopPlayer(idx);
    }

    public void stopAll() {
        for (int i = 0; i < soundTable.length; i++) {
            stopPlayer(i);
        }
        System.gc();
    }

    private void stopPlayer(int index) {
        switch (soundTable[index][4]) {
            case 5:
                if (players[index] != null) {
                    try {
                        // 400 is Player.STARTED
                        if (players[index].getState() == 400) {
                            players[index].stop();
                        }
                    } catch (Exception e) {
                    }
                }
                return;
        }
    }

    public void preparePlayer(int index) {
        if (players[index] != null) {
            return;
        }
        switch (soundTable[index][4]) {
            case 5:
                try {
                    // The file column gives the name, so file 3 loads "/sounds/3.mid". Failures
                    // are swallowed and leave the slot as it was after the failing step.
                    players[index] = Manager.createPlayer("/sounds/" + soundTable[index][1] + ".mid");
                    if (players[index] != null) {
                        players[index].prefetch();
                        players[index].addPlayerListener(this);
                    }
                } catch (Exception e) {
                }
        }
    }

    void startPlayer(int index) {
        switch (soundTable[index][4]) {
            case 5:
                if (players[index] != null) {
                    try {
                        // Do not interrupt a sound that is still playing
                        if (players[this.playingIndex] != null && players[this.playingIndex].getState() == 400) {
                            return;
                        }

                        // A 0 in the loop column plays once through setLoopCount(1). Any other
                        // value is passed as is, so the -1 of the id 12 row repeats without end
                        // under the Player loop-count convention.
                        if (soundTable[index][5] == 0) {
                            try {
                                players[index].setLoopCount(1);
                            } catch (Exception e) {
                            }
                            players[index].start();
                            this.playingIndex = index;
                        } else {
                            try {
                                players[index].setLoopCount(soundTable[index][5]);
                            } catch (Exception e) {
                            }
                            players[index].start();
                            this.playingIndex = index;
                        }

                        // The sound keeps playing, but only preparePlayer can fill the slot again.
                        if (soundTable[index][3] == 0) {
                            players[index] = null;
                        }
                    } catch (Exception ex) {
                    }
                }
                return;
        }
    }

    public int indexOf(int soundId) {
        // Linear scan of the id column. For example, id 10 gives index 5.
        for (int i = 0; i < soundTable.length; i++) {
            if (soundTable[i][0] == soundId) {
                return i;
            }
        }
        return -1;
    }

    public void playerUpdate(Player player, String event, Object data) {
        if (event.equals("endOfMedia")) {
            try {
                // Stops the player of the latest play request. The player argument is not used.
                players[currentIndex].stop();
            } catch (Exception e) {
            }
        }
    }
}
