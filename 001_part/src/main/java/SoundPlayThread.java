class SoundPlayThread extends Thread {
    private final SoundManager owner;

    SoundPlayThread(SoundManager owner) {
        this.owner = owner;
    }

    public void run() {
        // A preloaded sound is started at once; any other sound is created first.
        if (owner.soundTable[owner.currentIndex][2] == 1) {
            owner.startPlayer(owner.currentIndex);
        } else {
            owner.preparePlayer(owner.currentIndex);
            owner.startPlayer(owner.currentIndex);
        }
    }
}
