package com.ralnonex.schubi;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GameRenderer's scrolling, letterboxing, countdown text and turning. */
@RunWith(RobolectricTestRunner.class)
public class GameRendererTest {

	private static Object[] call(Phone phone, String name) {
		for (Object[] call : phone.calls) {
			if (call[0].equals(name)) {
				return call;
			}
		}
		throw new AssertionError(name + " not called");
	}

	@Test
	public void theViewFollowsTheShipWithinTheLevel() {
		Phone phone = GameFlowTest.startLevelOne();
		// The ship starts at (400, 320) in a 1600x960 level: the view is shifted up by 80.
		assertEquals(-79.5f, (Float) call(phone, "glTranslatef")[2], 0.5f);
		phone.frames(200);
		// Fallen to the floor, the ship would take the view below the level: it stops at 0.
		assertEquals(Arrays.asList("glTranslatef", 0.5f, 0.5f, 0f), Arrays.asList(call(phone, "glTranslatef")));
	}

	@Test
	public void aWiderSurfaceIsLetterboxedAndTouchesMapBack() {
		Phone phone = Phone.start();
		phone.surface(1280, 720);
		assertEquals(Arrays.asList("glViewport", 40, 0, 1200, 720), Arrays.asList(call(phone, "glViewport")));
		phone.tap(1015, 180); // START at layout (650, 360)
		assertEquals(5, phone.screen());
	}

	@Test
	public void aLargerSurfaceOfTheSameShapeScalesTouches() {
		Phone phone = Phone.start();
		phone.surface(1600, 960);
		phone.tap(1300, 240); // START at layout (650, 360), drawn at twice the size
		assertEquals(5, phone.screen());
	}

	@Test
	public void theCountdownReadsMinutesAndSeconds() {
		Phone phone = GameFlowTest.startLevelOne();
		char[] text = (char[]) Phone.field(phone.renderer, "textBuffer");
		assertEquals("TIME 03:00", new String(text, 0, 10));
		for (int i = 0; i < 100 && !new String(text, 0, 10).equals("TIME 02:59"); i++) {
			phone.frames(1);
		}
		assertEquals("TIME 02:59", new String(text, 0, 10));
	}

	@Test
	public void turningRightFromZeroWrapsBelow360AtTheSlowestSpeed() {
		Phone phone = Phone.start();
		Settings settings = (Settings) Phone.field(phone.renderer, "settings");
		Settings.SettingsData slowest = settings.new SettingsData();
		slowest.rotationSpeedIndex = 0;
		slowest.rotationSpeed = Settings.rotationSpeeds[0];
		settings.update(slowest);
		GameFlowTest.enterLevelOne(phone);
		phone.key(KeyEvent.KEYCODE_S, true);
		phone.frames(1);
		assertEquals(359, Phone.field(phone.renderer, "thrustAngle"));
	}
}
