/*
 * Keeps game data in a record store as two kinds of fixed-size big-endian records. The first is
 * one 5-byte progress record holding a single int; the others are 13-byte records keyed by an int,
 * each with two data ints. openStore must run first to open the store and find the progress
 * record. saveProgress then writes that record and calls selectRecord to load or prepare the keyed
 * record for the same value, which writeScoreData and readScoreData use through buffer2. A record
 * id of 0 means no record yet, since record store ids start at 1.
 */
package obdarel;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class ScoreStore
{
	private RecordStore recordStore;
	private int recordId;
	// Record type 1: tag byte followed by one int
	private byte buffer1[];
	private int recordId2;
	// Record type 2: tag byte followed by a key int and two data ints
	private byte buffer2[];

	public ScoreStore()
	{
		recordId = 0;
		buffer1 = new byte[5];
		buffer1[0] = 1;
		writeInt(buffer1, 1, 0);
		recordId2 = 0;
		buffer2 = new byte[13];
		buffer2[0] = 2;
		writeInt(buffer2, 1, 0);
	}

	final boolean openStore()
	{
		try
		{
			recordStore = RecordStore.openRecordStore("MobileRallyScores", true);
		}
		catch(RecordStoreException _ex) { }
		if(recordStore == null)
			return false;
		RecordEnumeration recordEnumeration = null;
		try
		{
			recordId = 0;
			recordEnumeration = recordStore.enumerateRecords(null, null, false);
			do
			{
				if(!recordEnumeration.hasNextElement())
					break;
				int i = recordEnumeration.nextRecordId();
				// A matching record is read straight into buffer1, so its stored int replaces the
				// default.
				if(recordStore.getRecordSize(i) == 5 && recordStore.getRecord(i, buffer1, 0) == 5 && buffer1[0] == 1)
				{
					recordId = i;
					return true;
				}
			} while(true);
		}
		catch(RecordStoreException recordstoreexception)
		{
			recordstoreexception.printStackTrace();
			return false;
		}
		finally
		{
			if(recordEnumeration != null)
				recordEnumeration.destroy();
		}
		// When no progress record exists, true is still returned and recordId stays 0, so the next
		// save adds one.
		return true;
	}

	final boolean saveProgress(int i)
	{
		writeInt(buffer1, 1, i);
		writeInt(buffer2, 1, i);
		if(recordStore == null)
			return false;
		try
		{
			if(recordId == 0)
				recordId = recordStore.addRecord(buffer1, 0, buffer1.length);
			else
				recordStore.setRecord(recordId, buffer1, 0, buffer1.length);
		}
		catch(RecordStoreException recordstoreexception)
		{
			recordstoreexception.printStackTrace();
			return false;
		}
		selectRecord(i);
		return true;
	}

	final boolean selectRecord(int i)
	{
		RecordEnumeration recordEnumeration = null;
		try
		{
			recordId2 = 0;
			recordEnumeration = recordStore.enumerateRecords(null, null, false);
			do
			{
				if(!recordEnumeration.hasNextElement())
					break;
				int j = recordEnumeration.nextRecordId();
				if(recordStore.getRecordSize(j) == 13 && recordStore.getRecord(j, buffer2, 0) == 13 && buffer2[0] == 2 && readInt(buffer2, 1) == i)
				{
					recordId2 = j;
					return true;
				}
			} while(true);
		}
		catch(RecordStoreException recordstoreexception)
		{
			recordstoreexception.printStackTrace();
			return false;
		}
		finally
		{
			if(recordEnumeration != null)
				recordEnumeration.destroy();
		}
		// On a miss, buffer2 is reset to key i with both data ints at 0, and recordId2 of 0 makes
		// the next writeScoreData add a new record.
		buffer2[0] = 2;
		writeInt(buffer2, 1, i);
		writeInt(buffer2, 5, 0);
		writeInt(buffer2, 9, 0);
		return false;
	}

	private final int readInt(byte abyte0[], int i)
	{
		// Big-endian read, where masking each byte with 0xff stops sign extension. For example,
		// bytes 00 00 01 FF give 256 + 255 = 511, whereas an unmasked FF would turn the whole
		// result into -1.
		return (0xff & abyte0[i + 0]) << 24 | (0xff & abyte0[i + 1]) << 16 | (0xff & abyte0[i + 2]) << 8 | 0xff & abyte0[i + 3];
	}

	private final void writeInt(byte abyte0[], int i, int j)
	{
		abyte0[i + 0] = (byte)(0xff & j >> 24);
		abyte0[i + 1] = (byte)(0xff & j >> 16);
		abyte0[i + 2] = (byte)(0xff & j >> 8);
		abyte0[i + 3] = (byte)(0xff & j >> 0);
	}

	final boolean writeScoreData(int i, int j)
	{
		writeInt(buffer2, 5, i);
		writeInt(buffer2, 9, j);
		try
		{
			if(recordId2 == 0)
				recordId2 = recordStore.addRecord(buffer2, 0, buffer2.length);
			else
				recordStore.setRecord(recordId2, buffer2, 0, buffer2.length);
		}
		catch(RecordStoreException recordstoreexception)
		{
			recordstoreexception.printStackTrace();
			return false;
		}
		return true;
	}

	final int readScoreData()
	{
		return readInt(buffer2, 5);
	}
}
