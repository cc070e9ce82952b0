/*
 * Connects the MIDlet lifecycle to a MainController that is built on the first startApp and kept
 * across pauses. Pausing and resuming only toggle the controller's paused flag. Destruction pushes
 * the shared controller state to -99 and waits for the controller's thread to end.
 */
package com.velrerix.remindme;

import javax.microedition.midlet.MIDlet;

// Main MIDlet class

public class RemindMeMIDlet extends MIDlet {
    private MainController controller;


    public RemindMeMIDlet() {
    }

    public void startApp() {

        try {
            // startApp runs again on every resume, so the controller is created once and reused.
            if (controller == null) {
                controller = new MainController(this);
            }
            controller.setPaused(false);
        } catch (Exception e) {
            // A failure while creating or resuming the controller ends the application.
            exitApp();
        }

    }

    public void pauseApp() {

        if (controller != null) {
            controller.setPaused(true);
        }
    }

    public void destroyApp(boolean unconditional) {
        try {
            controller.setPaused(false);
            // State -99 makes ReminderScreens.commandAction ignore every further command. A null
            // controller or an interrupted join is absorbed by the catch below.
            MainController.changeStateIf((short) -99, MainController.state);
            if (controller.thread != null)
                controller.thread.join();
        } catch (Exception e) {
        }
    }

    public void exitApp() {
        destroyApp(false);
        notifyDestroyed();
    }

}
