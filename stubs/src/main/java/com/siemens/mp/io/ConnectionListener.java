/*
 * Stand-in for the Siemens SDK interface com.siemens.mp.io.ConnectionListener: Connection hands
 * each binary message that arrives on its port to it.
 */
package com.siemens.mp.io;

public interface ConnectionListener {
    void receiveData(byte[] data);
}
