/*
 * Stores string values by key in one record store, each record a single UTF string of the key
 * followed by its value. Each public call opens the store, scans the records, and closes the store
 * in finally. Errors are swallowed, so a missing value reads as an empty string and a failed write
 * is silent.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public abstract class RecordStorage {
	
	static RecordStore store;
	final static String storeName = "mtv__";
	/**
	 * Needs the store open. Returns the first record whose text contains key anywhere, or -1.
	 */
	private static int findRecordId(String key) {
	int recordId = -1;
	try {
		RecordEnumeration re = store.enumerateRecords(null, null, false);
		while(re.hasNextElement()) {
			recordId = re.nextRecordId();
			byte[] data = store.getRecord(recordId);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			String currentRecord = dis.readUTF();
			if (currentRecord.indexOf(key) > -1) {
				return recordId;
			}
		}
	} catch (Exception ex) {
	}
	return -1;
}
public static String readValue(String key) {
	openStore();
	String value = "";
	try {
		int recordId = findRecordId(key);
		if (recordId < 0) return "";
		byte[] data = store.getRecord(recordId);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		// Strips the key's length from the front: key hs with record hs120 gives 120.
		value = dis.readUTF().substring(key.length());
	} catch (Exception ex) {
	} finally {
		closeStore();
	}
	return value;
}

static void openStore()
{
	try
	{
		store = RecordStore.openRecordStore(storeName,true);
	} catch (Exception ex)
	{
	}
}

static void closeStore()
{
	try
	{
		store.closeRecordStore();
	} catch (Exception ex)
	{
	}
}
public static void writeValue(String value, String key) {
	openStore();
	int recordId = findRecordId(key);
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(baos);
	try {
		// each record holds the key directly followed by its value
		dos.writeUTF(key+value);
		byte[] data = baos.toByteArray();
		// Overwrites the record found for this key, or adds a new one.
		if (recordId > -1) store.setRecord(recordId, data, 0, data.length);
		else store.addRecord(data, 0, data.length);
		dos.close();
	} catch (Exception ex) {
	} finally {
		closeStore();
	}
}
}
