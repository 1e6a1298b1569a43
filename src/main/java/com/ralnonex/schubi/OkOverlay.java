/*
 * A screen with a single OK label at (700, 150) in an 800x480 layout. handleTouch maps a queued
 * touch into that layout and returns 100 on an OK hit, 0 otherwise. setup must run first, since
 * both methods use the fields it sets.
 */
package com.ralnonex.schubi;

import javax.microedition.khronos.opengles.GL10;

public class OkOverlay extends Screen {
	GameRenderer renderer;
	HitRegions hitMap;
	
	float scale;
	int offsetX, offsetY;
	float screenHeight;
	
	char [] okLabel;
	private GameRenderer.QuadRenderer okButton;
	
	/**
	 * The view y is flipped so it grows upward, then the offsets are removed and the result
	 * scaled. Example: screenHeight 720, touch (1200, 700), offsets 0 and scale 0.625 give (750,
	 * 12.5).
	 */
	public int handleTouch(GameRenderer.TouchState input) {
		int action = 0;
		
		if (input.touching) {
			float x, y;
			
			x = input.touchX;
			y = (this.screenHeight - input.touchY);
    		
    		x -= this.offsetX;
    		y -= this.offsetY;
    		
    		x *= scale;
    		y *= scale;
    		
    		if ( (x < 0.0f) || (y < 0.0f) || (x >= 800.0f) || (y >= 480.0f))
    			return 0;
    		
    		int hit = this.hitMap.hitTest(x, y);
    		
    		if (hit <= 0)
    			return 0;
    		
    		if (hit == 1) {
    			// ok
    			action = 100;
    		}
		}
		
		return action;
	}
	
	public void setup(GameRenderer r, int screenHeight, float scale, int offsetX, int offsetY) {
		this.renderer = r;
		this.scale = scale;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.screenHeight = screenHeight;
		
		this.hitMap = new HitRegions();
		this.hitMap.addRegion(700, 150, 800, 220);
		
		this.okLabel = "OK".toCharArray();
		this.okButton = this.renderer.new QuadRenderer();
	}
	
	public void draw(GL10 gl) {
		gl.glPushMatrix();
		gl.glTranslatef(0.5f, 0.5f, 0.0f);
		
		this.renderer.drawString(gl, this.okLabel, this.okLabel.length, 700, 150, 3);
		
		gl.glPopMatrix();
	}
}
