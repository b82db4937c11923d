/*
 * Exercises ScoreStore against the same record store it writes to, emptied before each test.
 * Records are found by a key; a first save adds records and later saves overwrite them. Records of
 * the wrong size or tag are ignored and left untouched. A failed lookup leaves the next read at 0
 * and the next write tied to that key.
 */
package obdarel;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScoreStoreTest
{
	static RecordStore records;

	@BeforeClass
	public static void startPhone() throws Exception
	{
		Phone.start();
		records = RecordStore.openRecordStore("MobileRallyScores", true);
	}

	@Before
	public void emptyTheStore() throws Exception
	{
		for (RecordEnumeration all = records.enumerateRecords(null, null, false); all.hasNextElement();)
			records.deleteRecord(all.nextRecordId());
	}

	@Test
	public void aRecordCountsByItsSizeAndTagAndTheFirstSaveAddsWhileLaterSavesOverwrite() throws Exception
	{
		// One record is too short and the other has a different leading tag. Neither matches key
		// 40, so the lookup fails and reading gives 0.
		byte[] wrongSize = { 2, 0, 0, 0, 40, 0, 0, 0, 77 };
		byte[] wrongTag = { 3, 0, 0, 0, 40, 0, 0, 0, 77, 0, 0, 0, 0 };
		records.addRecord(wrongSize, 0, wrongSize.length);
		int wrongTagId = records.addRecord(wrongTag, 0, wrongTag.length);
		ScoreStore store = new ScoreStore();
		assertTrue(store.openStore());
		assertFalse(store.selectRecord(40));
		assertEquals(0, store.readScoreData());

		int before = records.getNumRecords();
		// The first saveProgress and writeScoreData each add a record, a progress record and a
		// score record; the second pair finds and overwrites them.
		store.saveProgress(40);
		store.writeScoreData(300, 0);
		assertEquals("a progress record and a score record are added", before + 2, records.getNumRecords());
		store.saveProgress(40);
		store.writeScoreData(450, 0);
		assertEquals("both are overwritten", before + 2, records.getNumRecords());
		assertArrayEquals(wrongTag, records.getRecord(wrongTagId));

		// A fresh instance finds key 40 again from the store alone.
		ScoreStore again = new ScoreStore();
		again.openStore();
		assertTrue(again.selectRecord(40));
		assertEquals(450, again.readScoreData());
		again.saveProgress(40);
		assertEquals("the progress record is found again", before + 2, records.getNumRecords());
	}

	@Test
	public void aKeyNotFoundLeavesZeroedDataForThatKey() throws Exception
	{
		ScoreStore store = new ScoreStore();
		store.openStore();
		store.saveProgress(50);
		store.writeScoreData(600, 0);
		assertTrue(store.selectRecord(50));
		// The failed lookup of 51 zeroes the data, and the next write adds a record for 51 without
		// touching 50's record.
		assertFalse(store.selectRecord(51));
		assertEquals(0, store.readScoreData());
		store.writeScoreData(700, 0);
		assertTrue(store.selectRecord(51));
		assertEquals(700, store.readScoreData());
		assertTrue(store.selectRecord(50));
		assertEquals("the other key's record is kept", 600, store.readScoreData());
	}
}
