/*
 * Tracks a worker's lifecycle as a byte state guarded by the object's monitor, starting idle at 6.
 * tryBegin opens a run and wakes any thread blocked in awaitStart. changeState admits only a fixed
 * set of transitions, which publishResult and advanceState use to reach a terminal state 3, 4 or
 * 5. endRun then hands that terminal state back and returns the object to idle, so the cycle can
 * repeat.
 */
package com.velrerix.framework;

public abstract class StateThread extends Thread {
    /* 0 - Created, 1 - Prepared for run, 2 - Running, 3 - Interrupted, 4 - Aborted, 5 - Completed, 6- Finished
     */
    byte state = 6;
    /**
     * Each worker keeps its own result, so a publish from one thread leaves the others' alone.
     */
    public int result;

    public int getResult() {
        return result;
    }

    /**
     * Succeeds only from idle. It clears result to -1 so a caller never reads the previous run's
     * code, and notifyAll releases threads looping in awaitStart.
     */
    public synchronized boolean tryBegin() {
        if (state == 6) {
            state = 0;
            result = -1;
            this.notifyAll();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns -1 and changes nothing unless the run ended in 3, 4 or 5. Otherwise it returns that
     * state and resets to 6, which lets the next tryBegin succeed.
     */
    public synchronized byte endRun() {
        byte finish = -1;

        if (this.state == 4 || this.state == 3 || this.state == 5) {
            finish = this.state;
            this.state = 6;
        }

        return finish;
    }

    /**
     * From 1 this lands on 4 and from 2 on 3. Any other state is left as is and returned
     * unchanged.
     */
    public synchronized byte advanceState() {
        if (!changeState((byte) 4)) changeState((byte) 3);
        return this.state;
    }

    public synchronized boolean publishResult(int code) {
        if (changeState((byte) 5)) {
            result = code;
            return true;
        } else
            return false;
    }

    public synchronized boolean isReady() {
        return state == 1;
    }

    /**
     * The only moves allowed are 0→1, 1→4, 1→5, 2→3 and 2→5. For example, publishResult from 0
     * fails and leaves result at -1.
     */
    protected synchronized boolean changeState(byte destination) {
        if (
                (destination == 5 && (state == 1 || state == 2)) ||
                        (destination == 4 && state == 1) ||
                        (destination == 3 && state == 2) ||
                        (destination == 1 && state == 0)
                ) {
            state = destination;
            return true;
        } else
            return false;
    }

    /**
     * Waits until tryBegin has run; a spurious wakeup waits again.
     */
    protected synchronized void awaitStart() throws Exception {
        while (state == 6)
            wait();
    }

    public synchronized boolean isIdle() {
        return (state == 6);
    }

    public abstract void run();

}
