/*
 * Mission briefing that draws a fixed page of instruction text, labeled pictures of the game
 * objects, the control options and two area warnings, and offers a single NEXT button. initialize
 * builds every text array and the quad renderer once, and draw only reuses them. onTouch returns
 * 100 when NEXT is touched and 0 otherwise.
 */
package com.ralnonex.schubi;

import javax.microedition.khronos.opengles.GL10;

import com.ralnonex.schubi.GameRenderer.QuadRenderer;
import com.ralnonex.schubi.GameRenderer.TouchState;

public class MissionScreen extends Screen {

	GameRenderer renderer;
	HitRegions hitRegions;
	float scale;
	int offsetX, offsetY;
	float height;
	
	char [] nextText;
	char [] missionTitle;
	char [] missionLine1;
	char [] missionLine2;
	char [] missionLine3;
	char [] missionLine4;
	char [] controlsTitle;
	char [] controlsKeys;
	char [] shipWarning;
	char [] explosiveWarning;
	
	char [] swipeLabel;
	char [] pressLabel;
	char [] press2Label;
	char [] press3Label;
	char [] keyLabel;
	char [] shipLabel;
	char [] dispenserLabel;
	char [] cargoLabel;
	char [] truckLabel;
	
	QuadRenderer buttons;
	
	@Override
	public int onTouch(TouchState touch) {
		if (touch.touching) {
			float x = touch.touchX;
			// Uses the same mapping as the other screens: it flips y upward, removes the viewport
			// offset and scales to the 800 by 480 layout.
			float y = height - touch.touchY;
			x -= offsetX;
			y -= offsetY;
			x *= scale;
			y *= scale;
			if ( (x>=0) && (y>=0) && (x<800) && (y<480) ) {
				int idx = hitRegions.hitTest(x, y);
				if (idx>0) {
					if (idx==1) {
						return 100;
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
		// This is the only region, index 1, placed around the NEXT text that draw puts at 650, 80.
		hitRegions.addRegion(650, 80, 800, 150);
		
		nextText = "NEXT".toCharArray();
		missionTitle = " YOUR MISSION".toCharArray();
		missionLine1 = "LOAD ALL TRUCKS IN A LEVEL WITH CARGO WITHIN TIMELIMIT OF".toCharArray();
		missionLine2 = "180 SECONDS. FLY OVER A DISPENSER TO PICKUP CARGO AND".toCharArray();
		missionLine3 = "HIT A TRUCK BY RELEASING IT. TO SUCCEED DEVELOP HAMMER".toCharArray();
		missionLine4 = "THROW SKILLS: PUT CARGO INTO ROTATION THEN RELEASE.".toCharArray();
		controlsTitle = "SELECT CONTROLS IN OPTIONS STEER".toCharArray();
		controlsKeys = "1: ROTATE, 2: THRUST, 3: RELEASE, 4: EXIT LEVEL".toCharArray();
		shipWarning = "SHIP CANNOT CROSS BUT CARGO CAN".toCharArray();
		explosiveWarning = "EXPLOSIVE AREA, LEVEL FAILS WHEN CARGO HITS IT".toCharArray();
		
		swipeLabel = "SWIPE".toCharArray();
		pressLabel = "PRESS".toCharArray();
		press2Label = "PR2".toCharArray();
		press3Label = "PR3".toCharArray();
		keyLabel = "KEY".toCharArray();
		shipLabel = "SHIP".toCharArray();
		dispenserLabel = "DISPENSER".toCharArray();
		cargoLabel = "CARGO".toCharArray();
		truckLabel = "TRUCK".toCharArray();
		
		buttons = renderer.new QuadRenderer();
	}
	
	@Override
	public void draw(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		gl.glPushMatrix();
		gl.glTranslatef(0.5f, 0.5f, 0.0f); // snap pixels in ortho projection
		
		renderer.drawString(gl, missionTitle, missionTitle.length, 300, 450, 1.2f);
		// The text lines step down in 30-unit steps from y 420, starting at the left margin.
		renderer.drawString(gl, missionLine1, missionLine1.length, 10, 420, 1.2f);
		renderer.drawString(gl, missionLine2, missionLine2.length, 10, 390, 1.2f);
		renderer.drawString(gl, missionLine3, missionLine3.length, 10, 360, 1.2f);
		renderer.drawString(gl, missionLine4, missionLine4.length, 10, 330, 1.2f);
		
		// Each object label sits at y 290, to the right of the picture drawn for it below.
		renderer.drawString(gl, shipLabel, shipLabel.length, 80, 290, 1.1f);
		renderer.drawString(gl, dispenserLabel, dispenserLabel.length, 240, 290, 1.1f);
		renderer.drawString(gl, cargoLabel, cargoLabel.length, 460, 290, 1.1f);
		renderer.drawString(gl, truckLabel, truckLabel.length, 650, 290, 1.1f);
		
		// A single QuadRenderer draws every picture, so each one gets its own setQuad, texture
		// index and draw, followed by resetTexCoords before the next.
		buttons.setQuad(10, 260, 74, 324);
		buttons.setTextureIndex(11); // Ship
		buttons.draw(gl);
		buttons.resetTexCoords();
		
		buttons.setQuad(170, 270, 234, 334);
		buttons.setTextureIndex(6); // Dispenser
		buttons.draw(gl);
		buttons.resetTexCoords();
		
		// The cargo picture is 40 units square, smaller than the 64-unit pictures beside it.
		buttons.setQuad(400, 280, 440, 320);
		buttons.setTextureIndex(9); // Cargo
		buttons.draw(gl);
		buttons.resetTexCoords();
		
		buttons.setQuad(580, 270, 644, 334);
		buttons.setTextureIndex(18); // Truck
		buttons.draw(gl);
		buttons.resetTexCoords();
		
		renderer.drawString(gl, controlsTitle, controlsTitle.length, 10, 240, 1.2f);
		
		// Draws five control images, each 128 by 64, placed 140 apart from x 10. The labels drawn
		// later at y 200 share their left x values.
		buttons.setQuad(10, 130, 138, 194);
		buttons.setTextureIndex(42);
		buttons.draw(gl);
		buttons.resetTexCoords();
		
		buttons.setQuad(150, 130, 278, 194);
		buttons.setTextureIndex(106);
		buttons.draw(gl);
		buttons.resetTexCoords();
		
		buttons.setQuad(290, 130, 418, 194);
		buttons.setTextureIndex(107);
		buttons.draw(gl);
		buttons.resetTexCoords();
		
		buttons.setQuad(430, 130, 558, 194);
		buttons.setTextureIndex(108);
		buttons.draw(gl);
		buttons.resetTexCoords();
		
		buttons.setQuad(570, 130, 698, 194);
		buttons.setTextureIndex(109);
		buttons.draw(gl);
		buttons.resetTexCoords();
		
		renderer.drawString(gl, controlsKeys, controlsKeys.length, 10, 90, 1.2f);
		
		// The warning icons are 32 units square, and their text starts at x 50 on the same
		// baseline.
		buttons.setQuad(10, 50, 42, 82);
		buttons.setTextureIndex(27); // Warn Ship Area
		buttons.draw(gl);
		buttons.resetTexCoords();
		
		renderer.drawString(gl, shipWarning, shipWarning.length, 50, 50, 1.2f);
		
		buttons.setQuad(10, 20, 42, 52);
		buttons.setTextureIndex(28); // Warn Explosive Area
		buttons.draw(gl);
		buttons.resetTexCoords();
		
		renderer.drawString(gl, explosiveWarning, explosiveWarning.length, 50, 20, 1.2f);
		
		// SWIPE, PRESS, PR2, PR3 and KEY sit above the five control images, from left to right.
		renderer.drawString(gl, swipeLabel, swipeLabel.length, 10, 200, 1.2f);
		renderer.drawString(gl, pressLabel, pressLabel.length, 150, 200, 1.2f);
		renderer.drawString(gl, press2Label, press2Label.length, 290, 200, 1.2f);
		renderer.drawString(gl, press3Label, press3Label.length, 430, 200, 1.2f);
		renderer.drawString(gl, keyLabel, keyLabel.length, 570, 200, 1.2f);
		
		renderer.drawString(gl, nextText, nextText.length, 650, 80, 3.0f);
		
		gl.glPopMatrix();
	}

}
