/*
 * Calls the level select, options and high-score entry screens directly with a TouchState built
 * here, bypassing the view. Each screen is set up on a freshly started renderer for the 800x480
 * layout. The value each touch returns is the screen's result: 0 for nothing, 100 plus the level
 * number minus one for a chosen level, 100 for OK and 101 for CANCEL.
 */
package com.ralnonex.schubi;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules inside the level select, options and high-score entry screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private Phone phone;
	private GameRenderer.TouchState touch;

	@Before
	public void startPhone() {
		phone = Phone.start();
		// TouchState is an inner class of the renderer; touching stays true, so every at() call
		// acts as a finger held down.
		touch = phone.renderer.new TouchState();
		touch.touching = true;
	}

	/** A touch at layout point (x, y) of an 800x480 surface. */
	private GameRenderer.TouchState at(float x, float y) {
		touch.touchX = x;
		// Layout y becomes touch y as 480 - y, so at(170, 400) sends touchY 80.
		touch.touchY = 480 - y;
		return touch;
	}

	@Test
	public void levelSelectPagesStopAtTheEndsAndSkipEmptySlots() {
		LevelSelectScreen screen = new LevelSelectScreen();
		screen.initialize(phone.renderer, 480, 1f, 0, 0);
		// PREV on the first page must change nothing, so the slot still holds level 1 and returns
		// 100.
		screen.onTouch(at(675, 185)); // PREV on the first page
		assertEquals(100, screen.onTouch(at(170, 400))); // level 1
		for (int i = 0; i < 4; i++) {
			// With nine levels a page, 30 levels fill four pages, so three presses reach levels 28
			// to 30 and the fourth must leave the last page in place.
			screen.onTouch(at(675, 85)); // NEXT, once more than there are pages
		}
		assertEquals(129, screen.onTouch(at(490, 400))); // level 30, the last page's third slot
		assertEquals(0, screen.onTouch(at(170, 240))); // no level 31
		assertEquals(0, screen.onTouch(at(170, 400))); // level 28, locked
		// With scores shown, the locked level 28 can be chosen and returns 127, which is 100 + 27.
		screen.setShowScores(true);
		assertEquals(127, screen.onTouch(at(170, 400)));
	}

	@Test
	public void optionsClampResetAndCancel() {
		Settings settings = (Settings) Phone.field(phone.renderer, "settings");
		OptionsMenu menu = new OptionsMenu();
		menu.setup(phone.renderer, 480, 1f, 0, 0);
		menu.bind(settings, (SoundPlayer) Phone.field(phone.activity, "musicPlayer"));
		// Both indexes start at their limits, so the minus and plus taps must clamp them at 0 and
		// 11.
		menu.selection.rotationSpeedIndex = 0;
		menu.selection.sfxVolumeIndex = 11;
		menu.handleTouch(at(650, 430)); // ROT. SPEED -
		menu.handleTouch(at(765, 365)); // SFX VOLUME +
		assertEquals(0, menu.selection.rotationSpeedIndex);
		assertEquals(11, menu.selection.sfxVolumeIndex);
		// CANCEL restores the stored values, index 14 and 2, discarding the edits.
		assertEquals(101, menu.handleTouch(at(660, 60))); // CANCEL
		assertEquals(14, menu.selection.rotationSpeedIndex);
		assertEquals(2, menu.selection.sfxVolumeIndex);
		menu.selection.tune = 2;
		menu.selection.steeringType = 4;
		// RESET puts the defaults back: tune 0 and steering type 2.
		menu.handleTouch(at(350, 60)); // RESET
		assertEquals(0, menu.selection.tune);
		assertEquals(2, menu.selection.steeringType);
	}

	/**
	 * Loads a store from files or defaults and starts entry for level 1 with the given minutes and
	 * 0 seconds, which decides whether the time ranks.
	 */
	private HighscoreEntryScreen entry(int minutes) {
		HighScoreStore scores = new HighScoreStore(phone.activity);
		scores.load();
		HighscoreEntryScreen screen = new HighscoreEntryScreen();
		screen.initialize(phone.renderer, 480, 1f, 0, 0);
		screen.startLevel(1, minutes, 0, scores);
		return screen;
	}

	@Test
	public void aNameTakesThreeLettersAndBackspaceStopsAtEmpty() {
		HighscoreEntryScreen screen = entry(2);
		screen.onTouch(at(465, 50)); // < with no letter
		// After three letters the fourth tap, D, is ignored; the earlier backspace on an empty
		// name must not fail.
		for (float x : new float[] { 115, 185, 255, 325 }) {
			screen.onTouch(at(x, 260)); // A B C D
		}
		assertEquals(100, screen.onTouch(at(750, 235)));
		assertEquals("ABC", screen.getName());
	}

	@Test
	public void aTimeThatDoesNotRankTakesNoLetters() {
		// A time of 0:00 beats no entry, so letter taps are ignored and the name stays empty.
		HighscoreEntryScreen screen = entry(0);
		screen.onTouch(at(115, 260));
		assertEquals(100, screen.onTouch(at(750, 235)));
		assertEquals("", screen.getName());
	}
}
