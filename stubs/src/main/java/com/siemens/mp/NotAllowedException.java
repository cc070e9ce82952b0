/*
 * Stand-in for the Siemens SDK class com.siemens.mp.NotAllowedException, which no registry serves.
 */
package com.siemens.mp;

public class NotAllowedException extends Exception {
    public NotAllowedException(String message) {
        super(message);
    }
}
