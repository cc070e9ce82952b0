/**
 * After a 100 ms pause, prepares sprites for the current screen. For pending screen 11 it reads
 * the best score from record 1 as an unsigned little-endian int (bytes 1,0,0,0 give 1; under 4
 * bytes give 0) and sets sub state 17. Finally it shows the pending screen.
 */
class StartupThread extends Thread {
    private final Traffic game;

    StartupThread(Traffic game) {
        this.game = game;
    }

    public void run() {
        try {
            Thread.sleep(100L);
        } catch (Exception e) {
        }

        game.prepareSprites(game.screenId);
        switch (game.getPendingScreen()) {
            case 11:
                // Little-endian int stored in record 1
                byte[] record = game.loadByteRecord(1);
                if (record.length >= 4) {
                    game.bestScore = ((record[0] + 256) % 256) | (record[3] + 256) % 256 << 24
                            | (record[2] + 256) % 256 << 16 | (record[1] + 256) % 256 << 8;
                } else {
                    game.bestScore = 0;
                }
                game.setSubState(17);
                break;
        }

        game.setShowLoading(false);
        game.setScreen(game.getPendingScreen());
        game.setPendingScreen(-1);
    }
}
