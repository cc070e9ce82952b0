class SoundPlayThread extends Thread {
    private final SoundManager owner;
    // The sound asked for when the thread was made, whatever is asked for later.
    private final int index;

    SoundPlayThread(SoundManager owner) {
        this.owner = owner;
        this.index = owner.currentIndex;
    }

    public void run() {
        // A preloaded sound is started at once; any other sound is created first.
        if (owner.soundTable[index][2] == 1) {
            owner.startPlayer(index);
        } else {
            owner.preparePlayer(index);
            owner.startPlayer(index);
        }
    }
}
