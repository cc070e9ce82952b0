/*
 * Keeps reminder records in an MIDP record store named after the current locale, and moves them
 * between the store and the StoredList cache. Each method opens the store, does one read or write,
 * and closes it in a finally block. Most failures are reported through flow.publishResult(110),
 * with false, null or 0 as the return value. The constructor first makes sure the store holds at
 * least as many records as the bundled locale resource, and rebuilds it from that resource
 * otherwise. findRecord leaves the matching id in recordId, which saveCurrentRecord later writes
 * to, so those calls belong in that order.
 */
package com.velrerix.remindme;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

import com.velrerix.remindme.utils.Localizer;

public class RecordDb {

    /**
     * Static, so every RecordDb instance shares this handle; each method reopens and reassigns it
     * before use.
     */
    private static RecordStore rs = null;
    /**
     * Set in the constructor to this prefix plus Localizer.getLocale(), so each locale keeps its
     * own store.
     */
    private static String dbName = "RemindMeDB_";
    private ByteArrayOutputStream bos = new ByteArrayOutputStream();
    private DataOutputStream dos = new DataOutputStream(bos);
    /**
     * Id last visited by findRecord: the match, or the last enumerated id when nothing matched.
     * saveCurrentRecord writes to it.
     */
    int recordId = 0;
    /**
     * Working copy of one record; the update methods rebuild the stored bytes entirely from it.
     */
    public StoredList cache;
    private CommandThread flow;

    /** Creates a new instance of RecordDb */
    public RecordDb(CommandThread flow) {
        try {
            this.flow = flow;
            dbName = "RemindMeDB_".concat(Localizer.getLocale());
            cache = new StoredList();
            // Opening with createIfNecessary false throws when the store does not exist, which
            // sends control to the catch, and the resource is loaded instead.
            rs = RecordStore.openRecordStore(dbName, false);

            // Rebuild the store when the resource holds more records

            DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/res/Resource_" + Localizer.getLocale() + ".rm"));
            // The resource starts with its record count. A store holding fewer records, for
            // example 3 against 5, is deleted and rebuilt from the resource.
            int resourceRecords = dis.readInt();
            dis.close();
            if (rs.getNumRecords() < resourceRecords) {
                rs.closeRecordStore();
                RecordStore.deleteRecordStore(dbName);
                reloadResource();
            } else {
                rs.closeRecordStore();
            }

        } catch (Exception x) {
            // Record store missing or unreadable; load from resource.
            reloadResource();
        }
    }

    public void reloadResource() {
        DataInputStream dis = null;
        try {
            rs = RecordStore.openRecordStore(dbName, true);
            dis = new DataInputStream(this.getClass().getResourceAsStream("/res/Resource_" + Localizer.getLocale() + ".rm"));
            int resourceRecords = dis.readInt();
            // After the count, each record is an int length followed by that many bytes, added in
            // file order. A failed add publishes 110 and the loop goes on with the next record.
            for (int i = 0; i < resourceRecords; i++) {
                byte[] bufferData = new byte[dis.readInt()];
                dis.readFully(bufferData);
                try {
                    rs.addRecord(bufferData, 0, bufferData.length);
                } catch (RecordStoreFullException e) {
                    flow.publishResult(110);
                } catch (Exception e) {
                    flow.publishResult(110);
                }
            }
        } catch (Exception e) {
            flow.publishResult(110);
        } finally {
            try {
                if (dis != null) dis.close();
            } catch (IOException e) {
            }
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }

    }

    public boolean loadRecord(int recordNum) {
        boolean returnValue = false;
        try {
            rs = RecordStore.openRecordStore(dbName, true);
            // recordNum is zero-based and record ids start at 1, so index 0 reads id 1. The
            // mapping assumes ids without gaps.
            byte[] buffer = rs.getRecord(recordNum + 1);
            cache.readFrom(buffer);
            returnValue = true;
        } catch (Exception e) {
            flow.publishResult(110);
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
                flow.publishResult(110);
            }
        }
        return returnValue;
    }

    public boolean appendRecord() {
        boolean returnValue = false;
        try {
            rs = RecordStore.openRecordStore(dbName, true);
            byte[] buffer = cache.toBytes();
            rs.addRecord(buffer, 0, buffer.length);
            returnValue = true;
        } catch (Exception e) {
            flow.publishResult(110);
        } finally {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException e) {
                flow.publishResult(110);
            }
        }
        return returnValue;
    }

    public boolean findRecord(String name) {
        boolean returnValue = false;
        RecordEnumeration re;
        try {
            rs = RecordStore.openRecordStore(dbName, true);
            // With no filter or comparator, the order in which ids are visited is not defined.
            re = rs.enumerateRecords(null, null, true);
            while (re.hasNextElement()) {
                recordId = re.nextRecordId();
                byte[] temp = rs.getRecord(recordId);
                // loadMatching receives the raw bytes, the wanted name and the id, and its result
                // decides whether the search stops.
                returnValue = cache.loadMatching(temp, name, recordId);
                if (returnValue) {
                    break;
                }
            }
        } catch (Exception e) {
            flow.publishResult(110);
        } finally {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
                flow.publishResult(110);
            } catch (RecordStoreException e) {
                flow.publishResult(110);
            }
        }
        return returnValue;
    }

    public boolean updateRecord(String name, String value, int recordPos) {
        boolean returnValue = false;
        try {
            rs = RecordStore.openRecordStore(dbName, true);
            // The result is discarded: the read only makes an unknown id throw before the cache is
            // changed. The stored bytes are then rebuilt from cache alone, so cache must already
            // hold this record, for example from loadRecord or findRecord.
            rs.getRecord(recordPos);
            cache.replaceItem(name, value);
            byte[] buffer = cache.toBytes();
            rs.setRecord(recordPos, buffer, 0, buffer.length);
            returnValue = true;
        } catch (Exception e) {
            flow.publishResult(110);
        } finally {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
                flow.publishResult(110);
            } catch (RecordStoreException e) {
                flow.publishResult(110);
            }
        }
        return returnValue;
    }

    public void updateFirstField(String name, int recordPos) {
        try {
            rs = RecordStore.openRecordStore(dbName, true);
            // Same id check as in updateRecord, made before addItem changes the cache.
            rs.getRecord(recordPos);
            cache.addItem(name);
            byte[] buffer = cache.toBytes();
            rs.setRecord(recordPos, buffer, 0, buffer.length);
        } catch (Exception e) {
            flow.publishResult(110);
        } finally {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException e) {
                flow.publishResult(110);
            }
        }
    }

    public void updateSecondField(String name, int recordPos) {
        try {
            rs = RecordStore.openRecordStore(dbName, true);
            // Same id check, made before removeItem changes the cache.
            rs.getRecord(recordPos);
            cache.removeItem(name);
            byte[] buffer = cache.toBytes();
            rs.setRecord(recordPos, buffer, 0, buffer.length);
        } catch (Exception e) {
            flow.publishResult(110);
        } finally {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException e) {
                flow.publishResult(110);
            }
        }
    }

    public void markRecordDone(int recordPos) {
        try {
            rs = RecordStore.openRecordStore(dbName, true);
            // Same id check, made before clearItems empties the cache's items.
            rs.getRecord(recordPos);
            cache.clearItems();
            byte[] buffer = cache.toBytes();
            rs.setRecord(recordPos, buffer, 0, buffer.length);
        } catch (Exception e) {
            flow.publishResult(110);
        } finally {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException e) {
                flow.publishResult(110);
            }
        }
    }

    public String[] listRecordNames() {
        String[] returnValue = null;
        try {
            rs = RecordStore.openRecordStore(dbName, true);
            // The array is sized from the store. Slots stay null if reading stops early on an
            // error.
            returnValue = new String[rs.getNumRecords()];
            int counter = 0;
            // Newest record first, so that the three built-in records (ids 1 to 3) come last; an
            // enumeration gives no order of ids.
            for (int id = rs.getNextRecordID() - 1; counter < returnValue.length; id--) {
                byte[] temp;
                try {
                    temp = rs.getRecord(id);
                } catch (InvalidRecordIDException deleted) {
                    continue;
                }
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(temp));
                // Only the leading UTF name of each record is read.
                returnValue[counter] = dis.readUTF();
                counter++;
            }
        } catch (Exception e) {
            flow.publishResult(110);
        } finally {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException e) {
                flow.publishResult(110);
            }
        }
        return returnValue;
    }

    public boolean deleteRecordNamed(String name) {
        RecordEnumeration re;
        boolean returnValue = false;
        DataInputStream dis = null;
        ByteArrayInputStream bis = null;
        try {
            // Matching ignores case and surrounding spaces on both sides, and only the first match
            // is deleted.
            name = name.toLowerCase();
            String recordName = "";
            rs = RecordStore.openRecordStore(dbName, true);
            re = rs.enumerateRecords(null, null, true);
            while (re.hasNextElement()) {
                int index = re.nextRecordId();
                byte[] temp = rs.getRecord(index);
                bis = new ByteArrayInputStream(temp);
                dis = new DataInputStream(bis);
                recordName = dis.readUTF();
                if (recordName.toLowerCase().trim().equals(name.trim())) {
                    rs.deleteRecord(index);
                    returnValue = true;
                    break;
                }
            }
        } catch (Exception e) {
            flow.publishResult(110);
        } finally {
            try {
                rs.closeRecordStore();
                if (bis != null) {
                    bis.close();
                    dis.close();
                }
            } catch (Exception e) {
                flow.publishResult(110);
            }
        }
        return returnValue;
    }

    public boolean saveCurrentRecord(String addedName) {
        boolean returnValue = false;
        try {
            rs = RecordStore.openRecordStore(dbName, true);
            // Writes to recordId, so findRecord must have located the record first. With no
            // earlier findRecord, recordId is 0, which is not a valid id, so setRecord throws and
            // 110 is published.
            byte[] buffer = cache.toBytesNamed(addedName);
            rs.setRecord(recordId, buffer, 0, buffer.length);
            returnValue = true;
        } catch (Exception e) {
            flow.publishResult(110);
        } finally {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException e) {
                flow.publishResult(110);
            }
        }
        return returnValue;
    }

    public boolean overwriteRecord(int recordPos) {
        boolean returnValue = false;
        try {
            rs = RecordStore.openRecordStore(dbName, true);
            byte[] buffer = cache.toBytes();
            // The cache is not changed here, so no id check comes first; an unknown id fails in
            // setRecord.
            rs.setRecord(recordPos, buffer, 0, buffer.length);
            returnValue = true;
        } catch (Exception e) {
            flow.publishResult(110);
        } finally {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
                flow.publishResult(110);
            } catch (RecordStoreException e) {
                flow.publishResult(110);
            }
        }
        return returnValue;
    }

    public int countRecords() {
        int returnValue = 0;
        try {
            rs = RecordStore.openRecordStore(dbName, true);
            // A failure also returns 0, so the result does not tell an empty store from an error.
            returnValue = rs.getNumRecords();
        } catch (Exception e) {
            flow.publishResult(110);
        } finally {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
                flow.publishResult(110);
            } catch (RecordStoreException e) {
                flow.publishResult(110);
            }
        }
        return returnValue;
    }

    public void restoreRecord(byte[] raw) {
        try {
            rs = RecordStore.openRecordStore(dbName, true);
            // The whole raw array is stored unchanged as a new record.
            rs.addRecord(raw, 0, raw.length);

        } catch (Exception e) {
            flow.publishResult(110);
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
                flow.publishResult(110);
            }
        }
    }

    /**
     * Record layout: name (lowercased and trimmed) as UTF, the byte 1, notes as UTF, an int count,
     * then that many UTF strings. The count written comes from items.length.
     */
    public byte[] encodeRecord(String name, String notes, int itemCount, String[] items) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            // Example: " Milk " is stored as "milk", the same form deleteRecordNamed compares
            // against.
            dos.writeUTF(name.toLowerCase().trim());
            dos.writeByte(1);
            if (!notes.equals("")) {
                dos.writeUTF(notes);
            } else {
                dos.writeUTF("");
            }
            dos.writeInt(items.length);
            for (int i = 0; i < items.length; i++) {
                dos.writeUTF(items[i]);
            }
        } catch (Exception e) {
            // Any exception while writing, including one from a null argument, publishes 110, and
            // the bytes written so far are still returned.
            flow.publishResult(110);
        }
        return bos.toByteArray();
    }

    public String decodeName(byte[] raw) throws IOException {
        DataInputStream dis = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(raw);
        dis = new DataInputStream(bis);
        // Only the name is read; the rest of the record is neither read nor checked.
        return dis.readUTF();
    }

    public byte[] rewriteWithTitle(byte[] raw, String name) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(raw);
        DataInputStream dis = new DataInputStream(bais);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        int itemCount = -1;
        int limit = 0;

        // The name is written as given, without the lowercasing encodeRecord applies, while the
        // flag byte and notes are copied unchanged.
        dis.readUTF();  	// Read in the record's current name before overriding 
        dos.writeUTF(name); // Write the name into the record
        dos.writeByte(dis.readByte());
        dos.writeUTF(dis.readUTF()); // Notes

        // A record that ends after the notes gets an explicit count of 0.
        try {
            itemCount = dis.readInt();
        } catch (Exception e) {
            dos.writeInt(0);
            return bos.toByteArray();
        }

        // Items go to a separate buffer so that the count can be written ahead of them once it is
        // known how many were copied.
        ByteArrayOutputStream itemBytes = new ByteArrayOutputStream();
        DataOutputStream itemOut = new DataOutputStream(itemBytes);
        // Items are read as flag and text pairs. A count of 5 gives 2 pairs, so the fifth item is
        // dropped and 4 is written; a negative count copies nothing.
        limit = itemCount / 2;
        int i = 0;
        try {
            for (; i < limit; i++) {
                String flag = dis.readUTF();
                String text = dis.readUTF();
                itemOut.writeUTF(flag);
                itemOut.writeUTF(text);
            }
        } catch (Exception e) {
            // A pair that fails to read ends the copy. For example, a failure in the third pair
            // keeps 2 pairs and writes a count of 4.
            flow.publishResult(110);
        }

        // Only the pairs copied completely are counted
        dos.writeInt(i * 2);
        dos.write(itemBytes.toByteArray());
        return bos.toByteArray();
    }
}
