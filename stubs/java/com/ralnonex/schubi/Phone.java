package com.ralnonex.schubi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the phone, not a device: what a phone does for SchubiActivity and Robolectric does
 * not. An 800x480 landscape display; MediaPlayer sources and SoundPool samples reported ready (a
 * device decodes them); the GL thread, which calls the renderer with a GL10 that answers neutral
 * values and names generated textures, and moves the clock 1/30 s per frame; taps, keys, Back and
 * dialog buttons. It never destroys the activity (onDestroy exits the process).
 *
 * Run as the README's start command, it plays the script in -Dplay ("tap 650 120; frames 30;
 * key K down; frames 60; key K up; back; ok; surface 1280 720") and prints each screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
	static final String[] SCREENS = { "start level", "playing", "options", "main menu", "high-score entry",
		"level select", "", "", "", "help", "credits", "quit", "help demo" };

	ActivityController<? extends SchubiActivity> controller;
	SchubiActivity activity;
	GameSurfaceView view;
	GameRenderer renderer;
	GL10 gl;
	/** The GL calls of the last frame or surface change, each as its name and arguments. */
	final List<Object[]> calls = new ArrayList<Object[]>();
	boolean echo;
	private int lastScreen = -1;
	private Dialog lastDialog;
	private int textureNames;
	private long downTime;

	public static Phone start() {
		return start(SchubiActivity.class, false);
	}

	public static Phone start(Class<? extends SchubiActivity> type, boolean echo) {
		Phone phone = new Phone();
		phone.echo = echo;
		phone.boot(type);
		return phone;
	}

	private void boot(Class<? extends SchubiActivity> type) {
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land-mdpi");
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		controller = Robolectric.buildActivity(type).setup();
		activity = controller.get();
		view = (GameSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		renderer = activity.game;
		Object player = field(activity, "musicPlayer");
		SoundPool pool = (SoundPool) field(player, "soundPool");
		for (int id : (int[]) field(player, "soundIds")) {
			shadowOf(pool).notifyResourceLoaded(id, true);
		}
		gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				if (method.getDeclaringClass() == Object.class) {
					return method.getName().equals("equals") ? proxy == args[0]
						: method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "phone GL10";
				}
				if (method.getName().equals("glGenTextures")) {
					int[] names = (int[]) args[1];
					for (int i = 0; i < (Integer) args[0]; i++) {
						names[(Integer) args[2] + i] = ++textureNames;
					}
				}
				calls.add(concat(method.getName(), args));
				Class<?> r = method.getReturnType();
				return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == float.class ? (Object) 0f : null;
			});
		renderer.onSurfaceCreated(gl, null);
		surface(view.getWidth(), view.getHeight());
		report();
	}

	private static Object[] concat(String name, Object[] args) {
		List<Object> call = new ArrayList<Object>();
		call.add(name);
		if (args != null) {
			call.addAll(Arrays.asList(args));
		}
		return call.toArray();
	}

	static Object field(Object owner, String name) {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}

	public void surface(int width, int height) {
		calls.clear();
		renderer.onSurfaceChanged(gl, width, height);
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			calls.clear();
			renderer.onDrawFrame(gl);
			report();
		}
	}

	/** A tap at view pixel (x, y): down, a frame, up, a frame. */
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public void key(int keyCode, boolean down) {
		view.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode));
	}

	public void back() {
		activity.onBackPressed();
		report();
	}

	/** Presses OK on the dialog that shows; false when none shows. */
	public boolean ok() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
			return false;
		}
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		report();
		return true;
	}

	public int screen() {
		return renderer.getScreenState();
	}

	private void report() {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (echo && dialog != null && dialog != lastDialog && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle());
		}
		lastDialog = dialog;
		if (echo && screen() != lastScreen) {
			System.out.println("screen " + screen() + ": " + SCREENS[screen()]);
		}
		lastScreen = screen();
		if (echo && activity.isFinishing()) {
			System.out.println("activity finished");
			echo = false;
		}
	}

	@Test
	public void play() {
		Phone phone = start(SchubiActivity.class, true);
		phone.frames(30);
		String script = System.getProperty("play", "");
		for (String step : script.split(";")) {
			String[] word = step.trim().split("\\s+");
			if (word[0].equals("tap")) {
				phone.tap(Float.parseFloat(word[1]), Float.parseFloat(word[2]));
			} else if (word[0].equals("down") || word[0].equals("up") || word[0].equals("move")) {
				int action = word[0].equals("down") ? MotionEvent.ACTION_DOWN
					: word[0].equals("up") ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
				phone.touch(action, Float.parseFloat(word[1]), Float.parseFloat(word[2]));
			} else if (word[0].equals("frames")) {
				phone.frames(Integer.parseInt(word[1]));
			} else if (word[0].equals("key")) {
				phone.key(KeyEvent.keyCodeFromString("KEYCODE_" + word[1]), word[2].equals("down"));
			} else if (word[0].equals("back")) {
				phone.back();
			} else if (word[0].equals("ok")) {
				phone.ok();
			} else if (word[0].equals("surface")) {
				phone.surface(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
			} else if (!word[0].isEmpty()) {
				throw new IllegalArgumentException("unknown step: " + step);
			}
		}
	}
}
