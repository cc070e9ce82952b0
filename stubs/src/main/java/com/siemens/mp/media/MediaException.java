/*
 * Stand-in for the Siemens SDK class com.siemens.mp.media.MediaException, which no registry serves.
 */
package com.siemens.mp.media;

public class MediaException extends Exception {
    public MediaException(String message) {
        super(message);
    }
}
