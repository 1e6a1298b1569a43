/*
 * Sends touches and keys to GameSurfaceView through Phone, then reads the renderer's currentInput
 * TouchState after a frame. The tests cover the tap tolerance, the on-screen steering buttons,
 * swipe steering, and clearing of held controls when the screen changes.
 */
package com.ralnonex.schubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GameSurfaceView's taps, touch schemes and screen changes, as the renderer receives them. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {

	/**
	 * The TouchState the renderer last took from the view; it only reflects an event after at
	 * least one frame has run.
	 */
	private static GameRenderer.TouchState input(Phone phone) {
		return (GameRenderer.TouchState) Phone.field(phone.renderer, "currentInput");
	}

	/** Sends an event with fingers 0 and 1 at the given view pixels. */
	private static void twoFingers(Phone phone, int action, float[] first, float[] second) {
		// Pointer-down and cancel events must carry both fingers, so this builds a two-pointer
		// MotionEvent with pointer ids 0 and 1.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		float[][] points = { first, second };
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		long now = SystemClock.uptimeMillis();
		phone.view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
	}

	@Test
	public void aTapThatMovesFifteenPixelsIsNoTap() {
		Phone phone = Phone.start();
		phone.touch(MotionEvent.ACTION_DOWN, 650, 120);
		// The finger moves 9 and 12 pixels, 15 pixels in a straight line, so the release is not a
		// tap and the menu stays on 3.
		phone.touch(MotionEvent.ACTION_UP, 659, 132);
		phone.frames(2);
		assertEquals(3, phone.screen());
	}

	@Test
	public void pr2ButtonsSteerThrustAndRelease() throws Exception {
		Phone phone = GameFlowTest.startLevelOne();
		// The buttons are listed in the same order as their flags, so each press must set its own
		// flag and no other.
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
		// A cancelled gesture releases the controls of both fingers.
		phone.touch(MotionEvent.ACTION_DOWN, buttons[0][0], buttons[0][1]);
		// ACTION_POINTER_DOWN with index 1 shifted into the action adds the second finger on the
		// thrust button while the first still holds rotate left.
		twoFingers(phone, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), buttons[0], buttons[2]);
		phone.frames(1);
		assertTrue(input(phone).rotateLeft && input(phone).thrust);
		twoFingers(phone, MotionEvent.ACTION_CANCEL, buttons[0], buttons[2]);
		phone.frames(1);
		assertFalse(input(phone).rotateLeft || input(phone).thrust);
	}

	@Test
	public void swipeSteersByTheDirectionOfEachMove() {
		Phone phone = Phone.start();
		Settings settings = (Settings) Phone.field(phone.renderer, "settings");
		Settings.SettingsData data = settings.new SettingsData();
		// A fresh SettingsData with steeringType 0 is applied before the level starts, so the
		// swipe scheme is active when touches arrive.
		data.steeringType = 0;
		settings.update(data);
		GameFlowTest.enterLevelOne(phone);
		phone.touch(MotionEvent.ACTION_DOWN, 100, 240);
		phone.touch(MotionEvent.ACTION_MOVE, 110, 240);
		phone.frames(1);
		assertTrue(input(phone).rotateRight);
		phone.touch(MotionEvent.ACTION_MOVE, 100, 240);
		phone.frames(1);
		assertTrue(input(phone).rotateLeft);
		// A move of only 2 pixels after the leftward move sets neither rotate flag.
		phone.touch(MotionEvent.ACTION_MOVE, 102, 240);
		phone.frames(1);
		assertFalse(input(phone).rotateLeft || input(phone).rotateRight);
	}

	@Test
	public void aScreenChangeDropsHeldInput() {
		Phone phone = GameFlowTest.startLevelOne();
		phone.key(KeyEvent.KEYCODE_K, true);
		phone.frames(1);
		assertTrue(input(phone).thrust);
		// K is never released. Leaving with Back and re-entering level 1 must still clear thrust,
		// while a key pressed after re-entry works.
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
