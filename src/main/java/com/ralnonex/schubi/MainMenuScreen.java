/*
 * Main menu that draws a background image and five text buttons and turns a touch on one of them
 * into an action code. initialize must run first to set the coordinate transform, the hit regions
 * and the quad renderer that onTouch and draw use.
 */
package com.ralnonex.schubi;

import javax.microedition.khronos.opengles.GL10;

import com.ralnonex.schubi.GameRenderer.QuadRenderer;
import com.ralnonex.schubi.GameRenderer.TouchState;

public class MainMenuScreen extends Screen {

	GameRenderer renderer;
	HitRegions hitRegions;
	float scale;
	int offsetX, offsetY;
	float height;
	
	char [] startText;
	char [] optionsText;
	char [] helpText;
	char [] creditsText;
	char [] quitText;
	
	private QuadRenderer button;
	
	@Override
	public int onTouch(TouchState touch) {
		if (touch.touching) {
			float x = touch.touchX;
			// Maps the touch into the 800 by 480 layout space: it flips y upward, removes the
			// viewport offset, then scales.
			float y = height - touch.touchY;
			x -= offsetX;
			y -= offsetY;
			x *= scale;
			y *= scale;
			if ( (x>=0) && (y>=0) && (x<800) && (y<480) ) {
				int idx = hitRegions.hitTest(x, y);
				// Regions are numbered 1 to 5 in the order added, from top to bottom, and return
				// codes 100 to 104. A miss returns 0.
				if (idx>0) {
					if (idx==1) { // START hit
						return 100;
					} else if (idx==2) { // OPTIONS hit
						return 101;
					} else if (idx==3) { // HELP hit
						return 102;
					} else if (idx==4) { // CREDITS hit
						return 103;
					} else if (idx==5) { // QUIT hit
						return 104;
					}
				}
			}
		}
		return 0;
	}

	@Override
	public void initialize(GameRenderer r, int screenHeight, float s, int x, int y) {
		renderer = r;
		scale = s;
		offsetX = x;
		offsetY = y;
		height = screenHeight;
		
		hitRegions = new HitRegions();
		// Each region starts at the lower-left corner where draw puts the matching text. The
		// OPTIONS and CREDITS regions are wider to fit their longer labels.
		hitRegions.addRegion(550, 330, 750, 390);
		hitRegions.addRegion(550, 260, 775, 320);
		hitRegions.addRegion(550, 190, 750, 250);
		hitRegions.addRegion(550, 120, 775, 180);
		hitRegions.addRegion(550, 50, 750, 110);
		
		startText = "START".toCharArray();
		optionsText = "OPTIONS".toCharArray();
		helpText = "HELP".toCharArray();
		creditsText = "CREDITS".toCharArray();
		quitText = "QUIT".toCharArray();
		
		button = renderer.new QuadRenderer();
	}
	
	@Override
	public void draw(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		gl.glPushMatrix();
		gl.glTranslatef(0.5f, 0.5f, 0.0f); // snap pixels in ortho projection
		
		// Draws a 480-unit square background image centered in the 800-wide layout.
		button.setQuad(160, 0, 640, 480);
		button.setTextureIndex(1);
		button.draw(gl);
		button.resetTexCoords();
		
		renderer.drawString(gl, startText, startText.length, 550, 330, 3.0f);
		renderer.drawString(gl, optionsText, optionsText.length, 550, 260, 3.0f);
		renderer.drawString(gl, helpText, helpText.length, 550, 190, 3.0f);
		renderer.drawString(gl, creditsText, creditsText.length, 550, 120, 3.0f);
		renderer.drawString(gl, quitText, quitText.length, 550, 50, 3.0f);
		
		gl.glPopMatrix();
	}

}
