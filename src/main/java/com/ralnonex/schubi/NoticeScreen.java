/*
 * Notice page that draws a heading, two lines of information text and an OK button, and reports
 * 100 when OK is touched or 0 otherwise. initialize must run before onTouch or draw.
 */
package com.ralnonex.schubi;

import javax.microedition.khronos.opengles.GL10;

import com.ralnonex.schubi.GameRenderer.QuadRenderer;
import com.ralnonex.schubi.GameRenderer.TouchState;

public class NoticeScreen extends Screen {

	GameRenderer renderer;
	HitRegions hitRegions;
	float scale;
	int offsetX, offsetY;
	float height;
	
	char [] okText;
	char [] noticeText;
	char [] infoText;
	char [] urlText;
	
	private QuadRenderer button;
	
	@Override
	public int onTouch(TouchState touch) {
		if (touch.touching) {
			float x = touch.touchX;
			// Flips y upward, removes the viewport offset and scales into the 800 by 480 layout
			// space that the hit region uses.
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
		// Region 1 surrounds the OK text that draw puts at 700, 30.
		hitRegions.addRegion(700, 30, 800, 100);
		
		okText = "OK".toCharArray();
		noticeText = "NOTICE".toCharArray();
		infoText = "MORE INFOS ON SCHUBI AT".toCharArray();
		urlText = " WWW.GAMESTUDIO.EXAMPLE/SCHUBI".toCharArray();
		
		button = renderer.new QuadRenderer();
	}
	
	@Override
	public void draw(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		gl.glPushMatrix();
		gl.glTranslatef(0.5f, 0.5f, 0.0f); // snap pixels in ortho projection
		
		renderer.drawString(gl, noticeText, noticeText.length, 330, 430, 2.0f);
		renderer.drawString(gl, infoText, infoText.length, 10, 350, 1.8f);
		renderer.drawString(gl, urlText, urlText.length, 10, 300, 1.8f);
		renderer.drawString(gl, okText, okText.length, 700, 30, 3.0f);
		
		gl.glPopMatrix();
	}

}
