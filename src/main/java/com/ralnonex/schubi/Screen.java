package com.ralnonex.schubi;

import javax.microedition.khronos.opengles.GL10;

import com.ralnonex.schubi.GameRenderer.TouchState;

/**
 * Common base type of the screens. The base draws nothing and answers 0, "no action", to every
 * touch; subclasses carry all their own state.
 */
public abstract class Screen {

	public int onTouch(TouchState touch) {
		return 0;
	}

	public void initialize(GameRenderer r, int screenHeight, float s, int x, int y) {
	}

	public void draw(GL10 gl) {
	}
}
