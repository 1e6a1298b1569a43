package com.ralnonex.schubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GameSurfaceView's taps, touch schemes and screen changes, as the renderer receives them. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {

	private static GameRenderer.TouchState input(Phone phone) {
		return (GameRenderer.TouchState) Phone.field(phone.renderer, "currentInput");
	}

	@Test
	public void aTapThatMovesFifteenPixelsIsNoTap() {
		Phone phone = Phone.start();
		phone.touch(MotionEvent.ACTION_DOWN, 650, 120);
		phone.touch(MotionEvent.ACTION_UP, 659, 132);
		phone.frames(2);
		assertEquals(3, phone.screen());
	}

	@Test
	public void pr2ButtonsSteerThrustAndRelease() throws Exception {
		Phone phone = JobsTest.startLevelOne();
		float[][] buttons = { { 80, 370 }, { 210, 370 }, { 710, 370 }, { 740, 170 } };
		String[] flags = { "rotateLeft", "rotateRight", "thrust", "dropCargo" };
		for (int i = 0; i < buttons.length; i++) {
			phone.touch(MotionEvent.ACTION_DOWN, buttons[i][0], buttons[i][1]);
			phone.frames(1);
			for (int j = 0; j < flags.length; j++) {
				assertEquals(flags[j], i == j, GameRenderer.TouchState.class.getField(flags[j]).getBoolean(input(phone)));
			}
			phone.touch(MotionEvent.ACTION_UP, buttons[i][0], buttons[i][1]);
			phone.frames(1);
			assertFalse(GameRenderer.TouchState.class.getField(flags[i]).getBoolean(input(phone)));
		}
	}

	@Test
	public void swipeSteersByTheDirectionOfEachMove() {
		Phone phone = Phone.start();
		Settings settings = (Settings) Phone.field(phone.renderer, "settings");
		Settings.SettingsData data = settings.new SettingsData();
		data.steeringType = 0;
		settings.update(data);
		JobsTest.enterLevelOne(phone);
		phone.touch(MotionEvent.ACTION_DOWN, 100, 240);
		phone.touch(MotionEvent.ACTION_MOVE, 110, 240);
		phone.frames(1);
		assertTrue(input(phone).rotateRight);
		phone.touch(MotionEvent.ACTION_MOVE, 100, 240);
		phone.frames(1);
		assertTrue(input(phone).rotateLeft);
		phone.touch(MotionEvent.ACTION_MOVE, 102, 240);
		phone.frames(1);
		assertFalse(input(phone).rotateLeft || input(phone).rotateRight);
	}

	@Test
	public void aScreenChangeDropsHeldInput() {
		Phone phone = JobsTest.startLevelOne();
		phone.key(KeyEvent.KEYCODE_K, true);
		phone.frames(1);
		assertTrue(input(phone).thrust);
		phone.back();
		phone.frames(1);
		phone.tap(170, 80);
		phone.frames(2);
		phone.key(KeyEvent.KEYCODE_A, true);
		phone.frames(1);
		assertTrue(input(phone).rotateLeft);
		assertFalse(input(phone).thrust);
	}
}
