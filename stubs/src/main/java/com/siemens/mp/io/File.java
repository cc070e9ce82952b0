/*
 * Stand-in for the Siemens SDK class com.siemens.mp.io.File, the phone's file system: works on
 * a folder on disk, named by the system property siemens.files (default: a folder in the
 * temporary directory).
 */
package com.siemens.mp.io;

import java.io.IOException;
import java.util.Vector;

public class File {
    private static final Vector open = new Vector();

    private static java.io.File file(String name) {
        java.io.File folder = new java.io.File(System.getProperty("siemens.files",
                new java.io.File(System.getProperty("java.io.tmpdir"), "siemens-files").getPath()));
        folder.mkdirs();
        return new java.io.File(folder, name);
    }

    public int open(String name) throws IOException {
        java.io.File target = file(name);
        if (!target.isFile()) {
            throw new IOException("No file " + name);
        }
        open.addElement(target);
        return open.size() - 1;
    }

    public int close(int descriptor) throws IOException {
        if (descriptor < 0 || descriptor >= open.size() || open.elementAt(descriptor) == null) {
            throw new IOException("Bad descriptor " + descriptor);
        }
        open.setElementAt(null, descriptor);
        return 0;
    }

    public static int delete(String name) throws IOException {
        if (!file(name).delete()) {
            throw new IOException("Cannot delete " + name);
        }
        return 0;
    }
}
