/*
 * Drives the real SchubiActivity through the Phone helper. Each test taps view pixels, sends keys
 * or Back, advances frames at 1/30 s each, and then checks the renderer's screen number, private
 * fields read by reflection, the MediaPlayers, or the files written to external storage.
 * startLevelOne and enterLevelOne are also used by the other test classes, so their taps must keep
 * matching the main menu and level select layouts. Screen numbers follow Phone.SCREENS: 0 start
 * level, 1 playing, 2 options, 3 main menu, 4 high-score entry, 5 level select, 9 help, 10
 * credits, 11 quit, 12 help demo.
 */
package com.ralnonex.schubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * One test for each thing the game does, driving the real SchubiActivity through the phone
 * stand-in. Taps are view pixels on the 800x480 view: layout point (x, y) is tapped at
 * (x, 480 - y).
 */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {

	/** Main menu -> START -> level 1 -> playing. */
	static Phone startLevelOne() {
		// Starts a fresh activity and runs the same taps that any caller holding a Phone at the
		// main menu would use.
		return enterLevelOne(Phone.start());
	}

	static Phone enterLevelOne(Phone phone) {
		// START at view (650, 120) is layout (650, 360), which opens level select; view (170, 80)
		// is layout (170, 400), the level 1 slot.
		phone.tap(650, 120);
		phone.tap(170, 80);
		// The level passes through screen 0 (start level) before it reaches 1, so a single frame
		// is not enough before the assertion.
		phone.frames(2);
		assertEquals(1, phone.screen());
		return phone;
	}

	/**
	 * Reads a file the activity wrote into its external files directory, decoded as UTF-8; a
	 * missing file makes the read throw.
	 */
	static String read(Phone phone, String name) throws Exception {
		File file = new File(phone.activity.getExternalFilesDir(null), name);
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Goes through the activity's musicPlayer field to one of its MediaPlayer fields, such as
	 * "music" or "engineSound", since neither is reachable without reflection.
	 */
	static MediaPlayer player(Phone phone, String name) {
		return (MediaPlayer) Phone.field(Phone.field(phone.activity, "musicPlayer"), name);
	}

	@Test
	public void startShowsMainMenuAndWritesDefaults() throws Exception {
		Phone phone = Phone.start();
		phone.frames(1);
		assertEquals(3, phone.screen());
		// The default rotation speed is stored as index 14, and the default high-score entries
		// carry the name SCH.
		assertTrue(read(phone, "settings.dat").contains("<rotationspeed>14</rotationspeed>"));
		assertTrue(read(phone, "highscore.dat").contains("<name>SCH</name>"));
	}

	/**
	 * Returns no external files directory, so the activity has nowhere to read or write
	 * settings.dat and highscore.dat.
	 */
	public static class NoStorageActivity extends SchubiActivity {
		@Override
		public File getExternalFilesDir(String type) {
			return null;
		}
	}

	@Test
	public void noWritableStorageWarnsAndTheGameRuns() {
		Phone phone = Phone.start(NoStorageActivity.class, false);
		// The warning dialog appears during startup, before any tap; after OK closes it, the game
		// must still reach level 1.
		assertEquals("No writable external sdcard detected", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		assertTrue(phone.ok());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		enterLevelOne(phone);
	}

	@Test
	public void levelSelectOpensOnlyTheFreeLevels() {
		Phone phone = Phone.start();
		phone.tap(650, 120);
		assertEquals(5, phone.screen());
		phone.tap(170, 400); // level 7, locked while the engine reports no full version
		phone.frames(2);
		assertEquals(5, phone.screen());
		phone.tap(675, 395); // NEXT: levels 10-18
		phone.tap(170, 80); // level 10
		phone.frames(2);
		// Level 10 opens even though level 7 did not, so the lock is not a plain cut-off after
		// some level number.
		assertEquals(1, phone.screen());
	}

	@Test
	public void playingWithKeysTurnsThrustsAndAMissRestarts() {
		Phone phone = startLevelOne();
		assertTrue(player(phone, "music").isPlaying());
		// A held for 15 frames turns the thrust angle away from its start; K then held for 30
		// frames must start the engine loop.
		phone.key(KeyEvent.KEYCODE_A, true);
		phone.frames(15);
		phone.key(KeyEvent.KEYCODE_A, false);
		int angle = (Integer) Phone.field(phone.renderer, "thrustAngle");
		assertTrue(angle > 45 && angle < 180);
		phone.key(KeyEvent.KEYCODE_K, true);
		phone.frames(30);
		assertTrue(player(phone, "engineSound").isPlaying());
		phone.key(KeyEvent.KEYCODE_L, true);
		boolean restarted = false;
		// With K and L held, waits up to 200 frames for the level to fall back to screen 0. One
		// more frame then brings it back to playing.
		for (int i = 0; i < 200 && !restarted; i++) {
			phone.frames(1);
			restarted = phone.screen() == 0;
		}
		assertTrue(restarted);
		phone.frames(1);
		assertEquals(1, phone.screen());
	}

	/**
	 * 60 frames at 1/30 s are two seconds of flight; the result is the ship's vertical position as
	 * the renderer holds it.
	 */
	private static float shipHeightAfterTwoSeconds(Phone phone) {
		phone.frames(60);
		return ((GameEngine.ShipPosition) Phone.field(phone.renderer, "shipPosition")).mPositionY;
	}

	@Test
	public void aLevelStartsWithTheTuneAndDampersChosenInOptions() {
		float dampersOn = shipHeightAfterTwoSeconds(startLevelOne());
		Phone phone = Phone.start();
		// Opens options, turns the dampers off, switches the tune and confirms with OK, all before
		// level 1 starts.
		phone.tap(650, 190);
		phone.tap(130, 255); // DAMPERS OFF
		phone.tap(180, 325); // TUNE
		phone.tap(95, 418); // OK
		enterLevelOne(phone);
		assertEquals(1, Phone.field(Phone.field(phone.activity, "musicPlayer"), "currentMusic"));
		assertTrue(player(phone, "music").isPlaying());
		float dampersOff = shipHeightAfterTwoSeconds(phone);
		// Without dampers the ship must end more than 10 units lower after two seconds, so a
		// smaller mPositionY means lower.
		assertTrue(dampersOff + " < " + dampersOn, dampersOff < dampersOn - 10);
	}

	@Test
	public void exitSquareReturnsToLevelSelectAndPausesMusic() {
		Phone phone = startLevelOne();
		// The exit square at view (400, 40) is layout (400, 440); leaving the level this way must
		// also pause the music.
		phone.tap(400, 40);
		assertEquals(5, phone.screen());
		assertFalse(player(phone, "music").isPlaying());
	}

	@Test
	public void solvedLevelStoresTheNameInHighscores() throws Exception {
		Phone phone = startLevelOne();
		phone.tap(740, 170); // PR2 release button
		// After the release button, 120 frames (four seconds) end level 1 as solved and open
		// high-score entry (4).
		phone.frames(120);
		assertEquals(4, phone.screen());
		phone.tap(115, 220); // A
		phone.tap(185, 220); // B
		// The backspace removes B, so the saved name is AC.
		phone.tap(465, 430); // <
		phone.tap(255, 220); // C
		phone.tap(750, 245); // OK
		assertEquals(5, phone.screen());
		String scores = read(phone, "highscore.dat");
		assertTrue(scores.contains("<name>AC</name>"));
		assertTrue(scores.contains("<solved>1</solved>"));
		// The next entry starts with no letters picked.
		phone.tap(170, 80);
		phone.frames(2);
		phone.tap(740, 170);
		phone.frames(120);
		// Only D is tapped, so a stored name of D shows that the letters from the previous entry
		// were cleared.
		phone.tap(325, 220); // D
		phone.tap(750, 245); // OK
		assertTrue(read(phone, "highscore.dat").contains("<name>D</name>"));
	}

	@Test
	public void optionsOkAppliesAndSaves() throws Exception {
		Phone phone = Phone.start();
		phone.tap(650, 190);
		assertEquals(2, phone.screen());
		phone.tap(765, 45); // ROT. SPEED +
		phone.tap(130, 255); // DAMPERS
		phone.tap(180, 325); // TUNE
		phone.tap(95, 418); // OK
		assertEquals(3, phone.screen());
		String settings = read(phone, "settings.dat");
		// One press of ROT. SPEED + moves the index from its default of 14 to 15; the dampers
		// toggle is saved as throttle 1.
		assertTrue(settings.contains("<rotationspeed>15</rotationspeed>"));
		assertTrue(settings.contains("<throttle>1</throttle>"));
		assertTrue(settings.contains("<tune>1</tune>"));
		assertEquals(1, Phone.field(Phone.field(phone.activity, "musicPlayer"), "currentMusic"));
	}

	@Test
	public void helpShowsTheDemoUntilOkOrItsEnd() {
		Phone phone = Phone.start();
		phone.tap(650, 260);
		assertEquals(9, phone.screen());
		phone.tap(725, 365); // NEXT
		assertEquals(12, phone.screen());
		phone.tap(750, 295); // OK over the demo
		assertEquals(3, phone.screen());
		phone.tap(650, 260);
		phone.tap(725, 365);
		// 330 frames, eleven seconds, are enough for the demo to end on its own and return to the
		// main menu.
		phone.frames(330);
		assertEquals(3, phone.screen());
	}

	@Test
	public void creditsDialogReturnsToTheMenu() {
		Phone phone = Phone.start();
		phone.tap(650, 330);
		phone.frames(1);
		assertEquals(10, phone.screen());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The credits dialog's view is a TextView whose text is checked; OK on that dialog must
		// lead back to the main menu (3).
		TextView text = (TextView) shadowOf(dialog).getView();
		assertTrue(text.getText().toString().startsWith("GAME DESIGN AND IMPLEMENTATION BY JANE DOE."));
		assertTrue(phone.ok());
		assertEquals(3, phone.screen());
	}

	@Test
	public void quitOkFinishesTheActivity() {
		Phone phone = Phone.start();
		phone.tap(650, 400);
		assertEquals(11, phone.screen());
		assertFalse(phone.activity.isFinishing());
		// OK on the quit screen is at view (750, 415); quitDemoEndFinishesTheActivity checks that
		// the quit screen also finishes on its own after 330 frames.
		phone.tap(750, 415);
		assertTrue(phone.activity.isFinishing());
	}

	@Test
	public void quitDemoEndFinishesTheActivity() {
		Phone phone = Phone.start();
		phone.tap(650, 400);
		phone.frames(330);
		assertTrue(phone.activity.isFinishing());
	}

	@Test
	public void backLeavesEachScreenItsWay() {
		Phone phone = startLevelOne();
		// Back steps from playing to level select, then to the main menu, and only a third Back
		// finishes the activity.
		phone.back();
		phone.frames(1);
		assertEquals(5, phone.screen());
		phone.back();
		phone.frames(1);
		assertEquals(3, phone.screen());
		assertFalse(phone.activity.isFinishing());
		phone.back();
		assertTrue(phone.activity.isFinishing());
	}

	@Test
	public void pauseAndResumeKeepTheMusicAndUseTheSavedTime() {
		Phone phone = startLevelOne();
		// Drives the activity lifecycle directly. After resume, the renderer uses the saved
		// elapsed time for exactly one frame, and the next frame clears the flag.
		phone.controller.pause();
		assertFalse(player(phone, "music").isPlaying());
		phone.controller.resume();
		assertTrue(player(phone, "music").isPlaying());
		assertTrue(phone.renderer.useSavedElapsed);
		phone.frames(1);
		assertFalse(phone.renderer.useSavedElapsed);
	}

	@Test
	public void settingsAndScoresSurviveARestart() {
		// The first run solves level 1 under the name A and switches the tune. The second
		// Phone.start builds a new activity that must read those files back.
		Phone first = startLevelOne();
		first.tap(740, 170);
		first.frames(120);
		first.tap(115, 220);
		first.tap(750, 245);
		first.back();
		first.frames(1);
		first.tap(650, 190);
		first.tap(180, 325); // TUNE
		first.tap(95, 418); // OK
		Phone second = Phone.start();
		HighScoreStore scores = (HighScoreStore) Phone.field(second.renderer, "scores");
		assertEquals("A", scores.getEntry(1, 1).name);
		// SettingsData is an inner class, so it is created from the Settings instance, and copyTo
		// fills it with the loaded values.
		Settings.SettingsData settings = ((Settings) Phone.field(second.renderer, "settings")).new SettingsData();
		((Settings) Phone.field(second.renderer, "settings")).copyTo(settings);
		assertEquals(1, settings.tune);
		assertEquals(1, Phone.field(Phone.field(second.activity, "musicPlayer"), "currentMusic"));
	}
}
