/*
 * Holds the app's word tables and its two record stores. Six static arrays of 194 strings, one per
 * language, are filled from bundled .lng resources. The getters slice those arrays at fixed
 * offsets into menu items, category lists and phrase lists. One store keeps four one-byte settings
 * at record IDs 1 to 4. The other keeps saved entries of six UTF strings each, and loadHistory
 * treats the field at index language as that language's text. Every store method opens its store
 * by name and closes it before returning, and position-based methods first call loadRecordIds so
 * that a position maps to a current record ID.
 */
package com.velrerix.SurvivalDictionary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

class DictionaryStore {

 /**
  * Each method reopens these by name and closes them again, so between calls both references point
  * at closed stores.
  */
 private RecordStore settingsStore,  dataStore;
 /**
  * Category k has categoryLengths[k] entries starting at categoryOffsets[k], and each offset is
  * the previous one plus its length, e.g. 10 + 18 = 28. That makes 0 to 9 the only valid
  * categories where a length is needed.
  */
 private static final byte[] categoryLengths = {18, 11, 15, 11, 11, 17, 12, 15, 7, 27}; // entries per category
 /**
  * Entries 10 and 11 start the long and short phrase blocks (154 and 183), which have no length in
  * categoryLengths; 183 + 11 = 194 reaches the end of the tables.
  */
 private static int[]categoryOffsets = {10, 28, 39, 54, 65, 76, 93, 105, 120, 127, 154, 183}; 
 /**
  * Shared by readSetting, writeSetting and initSettings; a setting is one byte, read and written
  * at buffer[0].
  */
 private static final byte[] buffer = new byte[4];
 /**
  * Static, so every instance shares the loaded words: indices 0 to 9 are menu items, 10 to 153 the
  * ten categories, and 154 to 193 the two phrase blocks.
  */
 private static String[] englishWords = new String[194],  germanWords = new String[194],  spanishWords = new String[194],  frenchWords = new String[194],  italianWords = new String[194], russianWords = new String[194];
 /**
  * Filled by loadRecordIds: position p in the enumeration maps to record ID recordIds[p], and IDs
  * need not be contiguous once records are deleted.
  */
 private int[] recordIds = null;
 /**
  * Holds the last getWord result, which an unknown language returns unchanged.
  */
 private String currentText = null;
 private byte pending = 0;
 /**
  * One static counter shared by the loops of many methods; loadHistory also uses it as its field
  * count.
  */
 private static int i;
 /**
  * loadLanguages puts any source language in enInput and any target in deInput, while
  * loadAllLanguages uses one stream per language.
  */
 DataInputStream enInput, deInput, frInput, itInput, esInput, ruInput;

 /**
  * Makes sure both stores exist and leaves each one closed: a missing settings store gets the four
  * defaults, and a missing data store is made empty.
  */
 public DictionaryStore() throws Exception 
 {
  // Open the settings store, or make it
  try{
	  // Opened without create, so a missing store throws RecordStoreNotFoundException and goes to
	  // initSettings.
	  settingsStore = RecordStore.openRecordStore("SurvivalDictionaryRS1", false);
	  closeSettings();
	  } 
  catch(RecordStoreNotFoundException e){
    initSettings();
  }
  // Open the phrasebook store, or make it
  try{
	  dataStore = RecordStore.openRecordStore("SurvivalDictionaryRS2", false);
	  // A store with no records that still takes more than 100 bytes is deleted and made again,
	  // empty; the & evaluates both calls, and both only read the store.
	  if (dataStore.getNumRecords() == 0 & dataStore.getSize() > 100) {
		  dataStore.closeRecordStore();
		  RecordStore.deleteRecordStore("SurvivalDictionaryRS2");
		  createDataStore();
		  }
	  // After a rebuild, createDataStore has already closed the store, and closeDataStore swallows
	  // the not-open exception.
	  closeDataStore();
	  } 
  catch (RecordStoreNotFoundException e) {createDataStore();}
 }

 /**
  * source and target each pick one language file (0 en, 1 de, 2 fr, 3 it, 4 es, 5 ru). When
  * source and target are equal, the same file is loaded twice.
  */
 public void loadLanguages(byte source, byte target) {
  // Each language file is read as 194 readUTF strings in order; a read error stops the loop and
  // leaves the later entries as they were.
  switch (source) {
   case 0:
    enInput = new DataInputStream(getClass().getResourceAsStream("/res/lang/application/en.lng"));
    try {
     for (i = 0; i < 194; i++) {
      englishWords[i] = enInput.readUTF();
     }
    } catch (Exception e) {
    }
    break;
   case 1:
    enInput = new DataInputStream(getClass().getResourceAsStream("/res/lang/application/de.lng"));
    try {
     for (i = 0; i < 194; i++) {
      germanWords[i] = enInput.readUTF();
     }
    } catch (Exception e) {
    }
    break;
   case 2:
    enInput = new DataInputStream(getClass().getResourceAsStream("/res/lang/application/fr.lng"));
    try {
     for (i = 0; i < 194; i++) {
      frenchWords[i] = enInput.readUTF();
     }
    } catch (Exception e) {
    }
    break;
   case 3:
    enInput = new DataInputStream(getClass().getResourceAsStream("/res/lang/application/it.lng"));
    try {
     for (i = 0; i < 194; i++) {
      italianWords[i] = enInput.readUTF();
     }
    } catch (Exception e) {
    }
    break;
   case 4:
    enInput = new DataInputStream(getClass().getResourceAsStream("/res/lang/application/es.lng"));
    try {
     for (i = 0; i < 194; i++) {
      spanishWords[i] = enInput.readUTF();
     }
    } catch (Exception e) {
    }
    break;
   case 5:
    enInput = new DataInputStream(getClass().getResourceAsStream("/res/lang/application/ru.lng"));
    try {
     for (i = 0; i < 194; i++) {
      russianWords[i] = enInput.readUTF();
     }
    } catch (Exception e) {
    }
    break;
   default:
    break;
  }
  switch (target) {
   case 0:
    deInput = new DataInputStream(getClass().getResourceAsStream("/res/lang/application/en.lng"));
    try {
     for (i = 0; i < 194; i++) {
      englishWords[i] = deInput.readUTF();
     }
    } catch (Exception e) {
    }
    break;
   case 1:
    deInput = new DataInputStream(getClass().getResourceAsStream("/res/lang/application/de.lng"));
    try {
     for (i = 0; i < 194; i++) {
      germanWords[i] = deInput.readUTF();
     }
    } catch (Exception e) {
    }
    break;
   case 2:
    deInput = new DataInputStream(getClass().getResourceAsStream("/res/lang/application/fr.lng"));
    try {
     for (i = 0; i < 194; i++) {
      frenchWords[i] = deInput.readUTF();
     }
    } catch (Exception e) {
    }
    break;
   case 3:
    deInput = new DataInputStream(getClass().getResourceAsStream("/res/lang/application/it.lng"));
    try {
     for (i = 0; i < 194; i++) {
      italianWords[i] = deInput.readUTF();
     }
    } catch (Exception e) {
    }
    break;
   case 4:
    deInput = new DataInputStream(getClass().getResourceAsStream("/res/lang/application/es.lng"));
    try {
     for (i = 0; i < 194; i++) {
      spanishWords[i] = deInput.readUTF();
     }
    } catch (Exception e) {
    }
    break;
   case 5:
    deInput = new DataInputStream(getClass().getResourceAsStream("/res/lang/application/ru.lng"));
    try {
     for (i = 0; i < 194; i++) {
      russianWords[i] = deInput.readUTF();
     }
    } catch (Exception e) {
    }
    break;
   default:
    break;
  }
  try{ 
      // If source or target is outside 0–5, its stream stays unset, so close throws and is
      // swallowed here.
      enInput.close();
      deInput.close();
  }
  catch(Exception e){
  }
      finally{
    // Both fields are cleared even when a close failed.
    enInput = null;
    deInput = null;
  }
 }
 
 /**
  * Loads only the languages whose last slot (193) is still null, so tables already filled by
  * loadLanguages are not read again. A file that fails part way leaves slot 193 null and is read
  * again on the next call.
  */
 public void loadAllLanguages() {
	  if(englishWords[193] == null){
	   enInput = new DataInputStream(getClass().getResourceAsStream("/res/lang/application/en.lng"));
	   try {
	    for (i = 0; i < 194; i++) {
	     englishWords[i] = enInput.readUTF();
	    }
	    enInput.close();
	   } catch (IOException e) {
	    e.printStackTrace();
	   }
	  }
	  if(germanWords[193] == null){
	   deInput = new DataInputStream(getClass().getResourceAsStream("/res/lang/application/de.lng"));
	   try {
	    for (i = 0; i < 194; i++) {
	     germanWords[i] = deInput.readUTF();
	    }
	    deInput.close();
	   } catch (IOException e) {
	    e.printStackTrace();
	   }
	  }
	  if(frenchWords[193] == null){
	   frInput = new DataInputStream(getClass().getResourceAsStream("/res/lang/application/fr.lng"));
	   try {
	    for (i = 0; i < 194; i++) {
	     frenchWords[i] = frInput.readUTF();
	    }
	    frInput.close();
	   } catch (IOException e) {
	    e.printStackTrace();
	   }
	  }
	  if(italianWords[193] == null){
	   itInput = new DataInputStream(getClass().getResourceAsStream("/res/lang/application/it.lng"));
	   try {
	    for (i = 0; i < 194; i++) {
	     italianWords[i] = itInput.readUTF();
	    }
	    itInput.close();
	   } catch (IOException e) {
	    e.printStackTrace();
	   }
	  }
	  if(spanishWords[193] == null){
	   esInput = new DataInputStream(getClass().getResourceAsStream("/res/lang/application/es.lng"));
	   try {
	    for (i = 0; i < 194; i++) {
	     spanishWords[i] = esInput.readUTF();
	    }
	    esInput.close();
	   } catch (IOException e) {
	    e.printStackTrace();
	   }
	  }
	  if(russianWords[193] == null){
	   ruInput = new DataInputStream(getClass().getResourceAsStream("/res/lang/application/ru.lng"));
	   try {
	    for (i = 0; i < 194; i++) {
	     russianWords[i] = ruInput.readUTF();
	    }
	    ruInput.close();
	   } catch (IOException e) {
	    e.printStackTrace();
	   }
	  }
 }

 /**
  * Returns 30 strings: slot 0 is entry 26 of the language, and slots 1 to 29 are entries 154 to
  * 182. An unknown language gives 30 nulls.
  */
 public String[] getLongPhrases(byte language) {
  byte first = 1;
  int offset = categoryOffsets[10];
  String[]words = new String[30];
  byte length = (byte) words.length;
  switch (language) {
   case 0:
    words[0] = englishWords[26];
    for (i = first; i < length; i++) {
     words[i] = englishWords[offset];
     offset += 1;
    }
    break;
   case 1:
    words[0] = germanWords[26];
    for (i = first; i < length; i++) {
     words[i] = germanWords[offset];
     offset += 1;
    }
    break;
   case 2:
    words[0] = frenchWords[26];
    for (i = first; i < length; i++) {
     words[i] = frenchWords[offset];
     offset += 1;
    }
    break;
   case 3:
    words[0] = italianWords[26];
    for (i = first; i < length; i++) {
     words[i] = italianWords[offset];
     offset += 1;
    }
    break;
   case 4:
    words[0] = spanishWords[26];
    for (i = first; i < length; i++) {
     words[i] = spanishWords[offset];
     offset += 1;
    }
    break;
   case 5:
    words[0] = russianWords[26];
    for (i = first; i < length; i++) {
     words[i] = russianWords[offset];
     offset += 1;
    }
    break;
   default:
    break;
  }
  return words;
 }

 /**
  * Returns 12 strings: slot 0 is entry 27, and slots 1 to 11 are entries 183 to 193, the end of
  * the table. An unknown language gives 12 nulls.
  */
 public String[] getShortPhrases(byte language) {
  byte first = 1;
  int offset = categoryOffsets[11];
  String[]words = new String[12];
  byte length = (byte) words.length;
  switch (language) {
   case 0:
    words[0] = englishWords[27];
    for (i = first; i < length; i++) {
     words[i] = englishWords[offset];
     offset += 1;
    }
    break;
   case 1:
    words[0] = germanWords[27];
    for (i = first; i < length; i++) {
     words[i] = germanWords[offset];
     offset += 1;
    }
    break;
   case 2:
    words[0] = frenchWords[27];
    for (i = first; i < length; i++) {
     words[i] = frenchWords[offset];
     offset += 1;
    }
    break;
   case 3:
    words[0] = italianWords[27];
    for (i = first; i < length; i++) {
     words[i] = italianWords[offset];
     offset += 1;
    }
    break;
   case 4:
    words[0] = spanishWords[27];
    for (i = first; i < length; i++) {
     words[i] = spanishWords[offset];
     offset += 1;
    }
    break;
   case 5:
    words[0] = russianWords[27];
    for (i = first; i < length; i++) {
     words[i] = russianWords[offset];
     offset += 1;
    }
    break;
   default:
    break;
  }
  return words;
 }

 /**
  * Copies entries 0 to 9 of the language; an unknown language gives ten nulls.
  */
 public String[] getMenuItems(byte language) {
  String[]menuItems = new String[10];
  switch (language) {
   case 0:
    for (i = 0; i < 10; i++) {
     menuItems[i] = englishWords[i];
    }
    break;
   case 1:
    for (i = 0; i < 10; i++) {
     menuItems[i] = germanWords[i];
    }
    break;
   case 2:
    for (i = 0; i < 10; i++) {
     menuItems[i] = frenchWords[i];
    }
    break;
   case 3:
    for (i = 0; i < 10; i++) {
     menuItems[i] = italianWords[i];
    }
    break;
   case 4:
    for (i = 0; i < 10; i++) {
     menuItems[i] = spanishWords[i];
    }
    break;
   case 5:
    for (i = 0; i < 10; i++) {
     menuItems[i] = russianWords[i];
    }
    break;
   default:
    break;
  }
  return menuItems;
 }

 /**
  * The array always has 27 slots, the length of category 9, the largest, and shorter categories
  * leave the tail null. For example, category 8 fills slots 0 to 6 from entries 120 to 126. For a
  * known language, category 10 or 11 throws ArrayIndexOutOfBoundsException at categoryLengths.
  */
 public String[] getCategoryWords(byte category, byte language) {
  int offset = categoryOffsets[category];
  String[]words = new String[27];
  switch (language) {
   case 0:
    for (int b = 0; b < categoryLengths[category]; b++) {
     words[b] = englishWords[offset];
     offset += 1;
    }
    break;
   case 1:
    for (int b = 0; b < categoryLengths[category]; b++) {
     words[b] = germanWords[offset];
     offset += 1;
    }
    break;
   case 2:
    for (int b = 0; b < categoryLengths[category]; b++) {
     words[b] = frenchWords[offset];
     offset += 1;
    }
    break;
   case 3:
    for (int b = 0; b < categoryLengths[category]; b++) {
     words[b] = italianWords[offset];
     offset += 1;
    }
    break;
   case 4:
    for (int b = 0; b < categoryLengths[category]; b++) {
     words[b] = spanishWords[offset];
     offset += 1;
    }
    break;
   case 5:
    for (int b = 0; b < categoryLengths[category]; b++) {
     words[b] = russianWords[offset];
     offset += 1;
    }
    break;
   default:
    break;
  }
  return words;
 }

 /**
  * Returns one string per saved record, in enumeration order, or null when the store is empty. The
  * store must already exist, since it is opened without create.
  */
 public String[] loadHistory(byte category, byte language) throws Exception 
 {
  dataStore = RecordStore.openRecordStore("SurvivalDictionaryRS2", false);
  int size = dataStore.getNumRecords();
  // Sized to the record count before the empty check, so each record fills exactly one slot.
  String[]phraseContent = new String[dataStore.getNumRecords()];
  byte[]phraseData;
  DataInputStream dataInputStream;
  ByteArrayInputStream byteArrayInputStream;
  int counter = 0;
  int recordId;
  if (size == 0) {
   closeDataStore();
   return null;
  }
  // With keepUpdated true and no comparator, the order comes from the enumeration. Walking it with
  // nextRecordId gives the same order as loadRecordIds, so counter positions match.
  RecordEnumeration recordEnumeration = dataStore.enumerateRecords(null, null, true);
  recordEnumeration.reset();
  // Reads the fields up to the language's own and keeps only that last one.
  i = language + 1;
  while (recordEnumeration.hasNextElement()) {
   recordId = recordEnumeration.nextRecordId();
   phraseData = dataStore.getRecord(recordId);
   byteArrayInputStream = new ByteArrayInputStream(phraseData);
   dataInputStream = new DataInputStream(byteArrayInputStream);
   // For language 2, i is 3: the loop reads fields 0, 1 and 2, and the last write leaves field 2
   // in the slot.
   for (int t = 0; t < i; t++) {
    phraseContent[counter] = dataInputStream.readUTF();
   }
   counter += 1;
  }
  recordEnumeration.destroy();
  closeDataStore();
  return phraseContent;
 }

 /**
  * Rebuilds the position-to-ID list that updateRecord, readRecord, deleteRecord, deleteAllRecords
  * and readEntry index into. If the open fails, the previous array is returned. A failure after
  * that leaves a new array filled only up to that point.
  */
 public int[] loadRecordIds() {
  int recordId;
  int counter = 0;
  try {
   dataStore = RecordStore.openRecordStore("SurvivalDictionaryRS2", false);
   this.recordIds = new int[dataStore.getNumRecords()];
   RecordEnumeration recordEnumeration = dataStore.enumerateRecords(null, null, true);
   recordEnumeration.reset();
   while (recordEnumeration.hasNextElement()) {
    recordId = recordEnumeration.nextRecordId();
    recordIds[counter] = recordId;
    counter += 1;
   }
   recordEnumeration.destroy();
  } catch (Exception e) {
  }
  closeDataStore();
  return recordIds;
 }

 /**
  * recordPosition indexes the list loadRecordIds has just rebuilt, so it counts over the records
  * present now; as a byte it cannot exceed 127.
  */
 public void updateRecord(String[] fields, byte recordPosition) throws Exception 
 {
  ByteArrayOutputStream byteArrayOutputStream = null;
  byteArrayOutputStream = new ByteArrayOutputStream();
  DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
  loadRecordIds();
  byteArrayOutputStream.reset();
  try {
   dataStore = RecordStore.openRecordStore("SurvivalDictionaryRS2", false);
   dataOutputStream.writeUTF(fields[0]);
   dataOutputStream.writeUTF(fields[1]);
   dataOutputStream.writeUTF(fields[2]);
   dataOutputStream.writeUTF(fields[3]);
   dataOutputStream.writeUTF(fields[4]);
   dataOutputStream.writeUTF(fields[5]);
   byte[]log = byteArrayOutputStream.toByteArray();
   // This overwrites the whole record, so all six fields must be supplied. A null field makes
   // writeUTF throw, the record is left unchanged and the caller is told.
   dataStore.setRecord(recordIds[recordPosition], log, 0, log.length);
  } catch (Exception e) {
   closeDataStore();
   // The store is closed before the error is passed on, so a failed update leaves no store open.
   throw e;
  }
  closeDataStore();
 }

 /**
  * Errors are swallowed: a bad position or a missing store returns six nulls, and a short record
  * leaves its later fields null.
  */
 public String[] readRecord(byte recordPosition) 
 {
  String[]fields = new String[6];
  DataInputStream dataInputStream;
  ByteArrayInputStream byteArrayInputStream;
  byte[]log;
  loadRecordIds();
  try {
   dataStore = RecordStore.openRecordStore("SurvivalDictionaryRS2", false);
   log = dataStore.getRecord(recordIds[recordPosition]);
   byteArrayInputStream = new ByteArrayInputStream(log);
   dataInputStream = new DataInputStream(byteArrayInputStream);
   fields[0] = dataInputStream.readUTF();
   fields[1] = dataInputStream.readUTF();
   fields[2] = dataInputStream.readUTF();
   fields[3] = dataInputStream.readUTF();
   fields[4] = dataInputStream.readUTF();
   fields[5] = dataInputStream.readUTF();
  } catch (Exception e) {
  }
  closeDataStore();
  return fields;
 }

 /**
  * A position outside the current list is ignored, because the exception is swallowed.
  */
 public void deleteRecord(byte pos) {
  loadRecordIds();
  try {
   dataStore = RecordStore.openRecordStore("SurvivalDictionaryRS2", false);
   dataStore.deleteRecord(recordIds[pos]);
  } catch (Exception e) {
  }
  closeDataStore();
 }

 public void deleteAllRecords() {
  loadRecordIds();
  try {
   dataStore = RecordStore.openRecordStore("SurvivalDictionaryRS2", false);
   // This loop uses its own local i, not the shared static counter. If one delete throws, the
   // remaining IDs stay, and the store is still closed in finally.
   for (int i = 0; i < recordIds.length; i++) {
    dataStore.deleteRecord(recordIds[i]);
   }
  } catch (Exception e) {
  }
  finally{
  closeDataStore();
  }
 }

 public String[] readEntry(int position) throws Exception 
 {
  // loadRecordIds closes the store when it is done, so it runs before the store is opened here.
  loadRecordIds();
  dataStore = RecordStore.openRecordStore("SurvivalDictionaryRS2", false);
  String[]phraseContent = new String[6];
  byte[]phraseData;
  DataInputStream dataInputStream;
  ByteArrayInputStream byteArrayInputStream;
  int n = dataStore.getNumRecords();
  // An empty store gives null.
  if (n == 0) {
   closeDataStore();
   return null;
  }
  // position is an int here, and one outside the list throws ArrayIndexOutOfBoundsException to the
  // caller.
  phraseData = dataStore.getRecord(recordIds[position]);
  byteArrayInputStream = new ByteArrayInputStream(phraseData);
  dataInputStream = new DataInputStream(byteArrayInputStream);
  for (int t = 0; t < phraseContent.length; t++) {
   phraseContent[t] = dataInputStream.readUTF();
  }
  closeDataStore();
  return phraseContent;
 }

 /**
  * The entry is categoryOffsets[category] + wordIndex, e.g. category 1 with index 3 gives 28 + 3 =
  * 31. Categories 10 and 11 reach the phrase blocks, and wordIndex is not checked against the
  * category length.
  */
 public String getWord(byte category, byte language, byte wordIndex) {
  int offset = categoryOffsets[category] + wordIndex;
  switch (language) {
   case 0:
    currentText = englishWords[offset];
    break;
   case 1:
    currentText = germanWords[offset];
    break;
   case 2:
    currentText = frenchWords[offset];
    break;
   case 3:
    currentText = italianWords[offset];
    break;
   case 4:
    currentText = spanishWords[offset];
    break;
   case 5:
    currentText = russianWords[offset];
    break;
  }
  return currentText;
 }

 /**
  * Setting index k lives in record ID k + 1, because initSettings adds the settings in order to a
  * new store, where IDs start at 1. The one-byte record is copied into buffer, and buffer[0] is
  * returned.
  */
 public byte readSetting(byte index) throws Exception 
 {
  settingsStore = RecordStore.openRecordStore("SurvivalDictionaryRS1", false);
  settingsStore.getRecord(index + 1, buffer, 0);
  byte b = buffer[0];
  closeSettings();
  return b;
 }

 /**
  * Overwrites record index + 1 with buffer[0] alone; the store must already exist.
  */
 public void writeSetting(byte index, byte value) throws Exception {
  settingsStore = RecordStore.openRecordStore("SurvivalDictionaryRS1", false);
  buffer[0] = value;
  settingsStore.setRecord(index + 1, buffer, 0, 1);
  closeSettings();
 }

 /**
  * Errors from closing, such as closing a store that is already closed, are swallowed, so extra
  * calls have no visible effect.
  */
 public void closeSettings() 
 {
  try {
   settingsStore.closeRecordStore();
  } catch (RecordStoreNotOpenException e) {
  } catch (RecordStoreException e) {
  }
 }

 public void closeDataStore() 
 {
  try {
   dataStore.closeRecordStore();
  } catch (RecordStoreNotOpenException e) {
  } catch (RecordStoreException e) {
  }
 }

 public void initSettings() throws Exception 
 {
  // Default settings
  buffer[0] = 1;
  buffer[1] = 1;
  buffer[2] = 0;
  buffer[3] = 1;
  // Opened with create true. The constructor runs this only when the store was missing, so the
  // four records get IDs 1 to 4.
  settingsStore = RecordStore.openRecordStore("SurvivalDictionaryRS1", true);
  for (i = 0; i < 4; i++) {
   // Record i + 1 gets the single byte buffer[i], so settings 0, 1 and 3 start at 1 and setting 2
   // starts at 0.
   settingsStore.addRecord(buffer, i, 1);
  }
  closeSettings();
 }

 /**
  * Makes an empty data store and leaves it closed.
  */
 public void createDataStore() throws Exception {
  dataStore = RecordStore.openRecordStore("SurvivalDictionaryRS2", true);
  closeDataStore();
 }

 /**
  * Writes the six fields as consecutive UTF strings in index order, the layout that readRecord,
  * readEntry and loadHistory read back. A null field or a missing store throws to the caller.
  */
 public void appendRecord(String[] fields) throws Exception {
  dataStore = RecordStore.openRecordStore("SurvivalDictionaryRS2", false);
  ByteArrayOutputStream byteArrayOutputStream = null;
  byteArrayOutputStream = new ByteArrayOutputStream();
  DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
  dataOutputStream.writeUTF(fields[0]);
  dataOutputStream.writeUTF(fields[1]);
  dataOutputStream.writeUTF(fields[2]);
  dataOutputStream.writeUTF(fields[3]);
  dataOutputStream.writeUTF(fields[4]);
  dataOutputStream.writeUTF(fields[5]);
  byte[]log = byteArrayOutputStream.toByteArray();
  dataStore.addRecord(log, 0, log.length);
  dataOutputStream.close();
  byteArrayOutputStream.close();
  closeDataStore();
 }

 /**
  * Returns 0 when the store cannot be opened.
  */
 public int getRecordCount() {
  int count = 0;
  try {
   dataStore = RecordStore.openRecordStore("SurvivalDictionaryRS2", false);
   count = dataStore.getNumRecords();
   closeDataStore();
  } catch (Exception e) {
  }
  return count;
 }
}
