/*
 * Runs HighScoreStore and Settings against files in the application's external files directory.
 * Tests write hand-made XML first where they need old, broken or out-of-range content, and read
 * the file back to see what was saved. Times are minutes and seconds, a larger time ranks higher,
 * each level keeps three entries, and defaults use the name SCH.
 */
package com.ralnonex.schubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HighScoreStore and Settings against their files. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private void write(String name, String text) throws Exception {
		Files.write(new File(context.getExternalFilesDir(null), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(context.getExternalFilesDir(null), name).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Builds one level element in the file format, with a single rank 1 entry named OLD and the
	 * given time.
	 */
	private static String level(int id, String time) {
		return "<level>\n<id>" + id + "</id>\n<solved>0</solved>\n<entry>\n<rank>1</rank>\n<time>" + time
			+ "</time>\n<name>OLD</name>\n</entry>\n</level>\n";
	}

	private HighScoreStore loadScores() {
		HighScoreStore store = new HighScoreStore(context);
		store.load();
		return store;
	}

	@Test
	public void rankNeedsAStrictlyLargerTime() {
		// After 2:00, 1:00 and 0:30 are inserted, 1:00 only ties BBB and beats CCC, so it ranks 3.
		// 2:01 ranks 1, and 0:30 only ties the last entry, so it returns 0.
		HighScoreStore store = loadScores();
		store.insertScore(1, "AAA", 2, 0);
		store.insertScore(1, "BBB", 1, 0);
		store.insertScore(1, "CCC", 0, 30);
		assertEquals(3, store.getRank(1, 1, 0));
		assertEquals(1, store.getRank(1, 2, 1));
		assertEquals(0, store.getRank(1, 0, 30));
	}

	@Test
	public void aFirstStartRanksTheDefaultEntriesOneToThree() {
		HighScoreStore store = loadScores();
		for (int rank = 1; rank <= 3; rank++) {
			assertEquals(rank, store.getEntry(1, rank).rank);
		}
	}

	@Test
	public void insertShiftsRanksAndKeepsThreeEntries() {
		HighScoreStore store = loadScores();
		store.insertScore(1, "AAA", 1, 0);
		int rankBefore = store.getEntry(1, 1).rank;
		assertTrue(store.insertScore(1, "BBB", 2, 0));
		assertEquals("BBB", store.getEntry(1, 1).name);
		assertEquals("AAA", store.getEntry(1, 2).name);
		assertEquals(rankBefore + 1, store.getEntry(1, 2).rank);
		HighScoreStore.HighScoreTable table = (HighScoreStore.HighScoreTable) Phone.field(store, "table");
		// levels.get(0) is level 1; inserting one more entry still leaves exactly three.
		assertEquals(3, ((HighScoreStore.HighScoreLevel) table.levels.get(0)).entries.size());
	}

	@Test
	public void oldTableIsPaddedToThirtyLevels() throws Exception {
		// A version 1 file with two levels keeps its entries, is padded with default levels up to
		// 30, and is saved back as version 2.
		write("highscore.dat", "<highscore>\n<version>1</version>\n" + level(1, "01:30") + level(2, "00:45") + "</highscore>\n");
		HighScoreStore store = loadScores();
		assertEquals("OLD", store.getEntry(2, 1).name);
		assertEquals(45, store.getEntry(2, 1).seconds);
		assertEquals("SCH", store.getEntry(30, 3).name);
		assertEquals(3, store.getEntry(30, 3).rank);
		store.save();
		assertTrue(read("highscore.dat").contains("<version>2</version>"));
	}

	@Test
	public void aBrokenTimeFallsBackToDefaults() throws Exception {
		// 03:01 is above three minutes and 0a:00 is not a number; both make load fall back to
		// defaults and overwrite the file, so OLD disappears.
		for (String time : new String[] { "03:01", "0a:00" }) {
			write("highscore.dat", "<highscore>\n<version>2</version>\n" + level(1, time) + "</highscore>\n");
			HighScoreStore store = loadScores();
			assertEquals("SCH", store.getEntry(1, 1).name);
			assertFalse(read("highscore.dat").contains("OLD"));
		}
	}

	@Test
	public void scoresRoundTripThroughTheFile() {
		HighScoreStore store = loadScores();
		// 2:59 is the largest valid time below 3:00; it must survive a save and a fresh load.
		store.insertScore(7, "XYZ", 2, 59);
		assertTrue(store.save());
		HighScoreStore loaded = loadScores();
		assertEquals("XYZ", loaded.getEntry(7, 1).name);
		assertEquals(2, loaded.getEntry(7, 1).minutes);
		assertEquals(59, loaded.getEntry(7, 1).seconds);
	}

	private Settings.SettingsData loadSettings(String text) throws Exception {
		write("settings.dat", text);
		Settings settings = new Settings(context);
		// load is expected to return true even for old, out-of-range or malformed content, each of
		// which the tests below check.
		assertTrue(settings.load());
		Settings.SettingsData data = settings.new SettingsData();
		settings.copyTo(data);
		return data;
	}

	@Test
	public void versionTwoSettingsResetTheRotation() throws Exception {
		// A version 2 file loses its rotation setting (index 14, speed 15) but keeps tune 2, and
		// is rewritten as version 3.
		Settings.SettingsData data = loadSettings("<settings>\n<version>2</version>\n<rotationspeed>3</rotationspeed>\n"
			+ "<tune>2</tune>\n</settings>\n");
		assertEquals(14, data.rotationSpeedIndex);
		assertEquals(15, data.rotationSpeed);
		assertEquals(2, data.tune);
		assertTrue(read("settings.dat").contains("<version>3</version>"));
	}

	@Test
	public void anOutOfRangeIndexKeepsItsDefault() throws Exception {
		// Rotation index 25 and steering type 7 are out of range and keep their defaults; an
		// effect volume of 0 reads as muted.
		Settings.SettingsData data = loadSettings("<settings>\n<version>3</version>\n<rotationspeed>25</rotationspeed>\n"
			+ "<sfxvolume>0</sfxvolume>\n<steeringtype>7</steeringtype>\n</settings>\n");
		assertEquals(14, data.rotationSpeedIndex);
		assertEquals(2, data.steeringType);
		assertTrue(data.sfxMuted);
	}

	@Test
	public void aMalformedFileGivesDefaults() throws Exception {
		// The closing tag is missing, so the whole file is replaced by defaults, and tune 0 is
		// written back even though it said 1.
		Settings.SettingsData data = loadSettings("<settings>\n<version>3</version>\n<tune>1</tune>\n");
		assertEquals(0, data.tune);
		assertTrue(read("settings.dat").contains("<tune>0</tune>"));
	}
}
