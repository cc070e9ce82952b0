/*
 * Stand-in for the Siemens SDK class com.siemens.mp.io.Connection, the GSM network: a loopback
 * within the running emulator. "SMS::<port>" listens on the port; "SMS:<number>:<port>" sends,
 * and a message sent to any number is delivered, on another thread and after a network delay as
 * on a phone, to every listener on that port (the phone receives what it sends).
 */
package com.siemens.mp.io;

import java.io.IOException;
import java.util.Vector;

public class Connection {
    private static final Vector listening = new Vector();
    /** Milliseconds a message takes through the network. */
    public static final long DELAY = 2000;

    private final String number;
    private final String port;
    private ConnectionListener listener;

    public Connection(String address) {
        if (!address.startsWith("SMS:") || address.indexOf(':', 4) < 0) {
            throw new IllegalArgumentException(address);
        }
        int portStart = address.indexOf(':', 4);
        number = address.substring(4, portStart);
        port = address.substring(portStart + 1);
        if (number.length() == 0) {
            listening.addElement(this);
        }
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void send(final byte[] data) throws IOException {
        if (number.length() == 0) {
            throw new IOException("No number to send to");
        }
        final Vector receivers = new Vector();
        for (int i = 0; i < listening.size(); i++) {
            Connection connection = (Connection) listening.elementAt(i);
            if (connection.port.equals(port) && connection.listener != null) {
                receivers.addElement(connection.listener);
            }
        }
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(DELAY);
                } catch (InterruptedException e) {
                    return;
                }
                for (int i = 0; i < receivers.size(); i++) {
                    ((ConnectionListener) receivers.elementAt(i)).receiveData(data);
                }
            }
        }.start();
    }
}
