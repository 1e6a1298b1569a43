/*
 * Shows the 30 levels as a paged grid with up to nine buttons on each of four pages, plus PREV,
 * NEXT and BACK controls. initialize builds a single set of hit regions that every page reuses.
 * onTouch either moves the shared page field or returns a level code, and draw reads the same page
 * to lay out that page's buttons, art and labels. When a score store is set, draw also shows each
 * level's top three times, and setShowScores widens which levels onTouch lets through.
 */
package com.ralnonex.schubi;

import javax.microedition.khronos.opengles.GL10;

import com.ralnonex.schubi.GameRenderer.QuadRenderer;
import com.ralnonex.schubi.GameRenderer.TouchState;

public class LevelSelectScreen extends Screen {

	GameRenderer renderer;
	HitRegions hitRegions;
	float scale;
	int offsetX, offsetY;
	float height;
	
	char [][] levelLabels;
	char [] backText;
	char [] prevText;
	char [] nextText;
	
	private QuadRenderer buttons;
	
	/**
	 * These arrays give, for each page, the level count and the first level number. They must stay
	 * consistent with levelTextureIds and levelLabels, which are indexed by level number minus 1.
	 */
	private final static int [] levelsPerPage = {9, 9, 9, 3};
	private final static int [] pageFirstLevel = {1, 10, 19, 28};
	private final static int [] levelTextureIds = {
		34, 35, 36, 37, 38, 39, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76
	};
	
	int page;
	
	HighScoreStore highscores;
	boolean showScores;
	
	@Override
	public int onTouch(TouchState touch) {
		if (touch.touching) {
			float x = touch.touchX;
			float y = height - touch.touchY;
			x -= offsetX;
			y -= offsetY;
			x *= scale;
			y *= scale;
			if ( (x>=0) && (y>=0) && (x<800) && (y<480) ) {
				int idx = hitRegions.hitTest(x, y);
				if (idx>0) {
					// Region 12 is BACK and returns 132. PREV and NEXT only change page and return
					// 0, so the next draw shows the new page; NEXT stops at page 3, the last
					// index.
					if (idx==12) {
						return 132;
					} else {
						if (idx==10) {
							if (page>0) {
								--page;
							}
						} else if (idx==11) {
							if (page<=2) {
								++page;
							}
						} else {
							// Converts the 1-based slot to 0-based and drops slots past this
							// page's level count, such as slots 4 to 9 on page 3.
							--idx;
							if (idx<levelsPerPage[page]) {
								// The code is 100 plus the zero-based level: page 1, slot index 2
								// gives 2 + 10 - 1 + 100 = 111, which is level 12. Unless
								// showScores is set, only levels 1 to 6, 10, 22, 26 and 30 are
								// returned, and other picks give 0.
								int lvIdx = idx + pageFirstLevel[page] - 1 + 100;
								if (showScores || ((lvIdx>=100) && (lvIdx<=100+5)) ||
									(lvIdx==100+9) || (lvIdx==100+21) || (lvIdx==100+25) || (lvIdx==100+29)) {
									return lvIdx;
								}
							}
						}
					}
				}
			}
		}
		return 0;
	}
	
	public void setHighscores(HighScoreStore hs) {
		highscores = hs;
	}
	
	public void setShowScores(boolean show) {
		showScores = show;
	}

	@Override
	public void initialize(GameRenderer r, int screenHeight, float s, int x, int y) {
		renderer = r;
		scale = s;
		offsetX = x;
		offsetY = y;
		height = screenHeight;
		
		page = 0;
		
		final int buttonSize = 145;
		final int buttonGap = 15;
		final int buttonX0 = 100;
		final int buttonY0 = 330;
		
		int bx = buttonX0;
		int by = buttonY0;
		
		hitRegions = new HitRegions();
		// Built once with page 0's nine slots; since every page has at most nine, the same regions
		// serve all pages. Rows of three sit at y 330, 170 and 10. This loop must add exactly nine
		// regions so that PREV, NEXT and BACK get indices 10, 11 and 12.
		for(int i=0; i<levelsPerPage[page]; ++i) {
			hitRegions.addRegion(bx, by, bx+buttonSize, by+buttonSize);
			if ((i+1) % 3 == 0) {
				by -= (buttonSize + buttonGap);
				bx = buttonX0;
			} else {
				bx += buttonSize;
				bx += buttonGap;
			}
		}
		
		hitRegions.addRegion(600, 150, 750, 220); // 10
		prevText = "PREV".toCharArray();
		hitRegions.addRegion(600, 50, 750, 120); // 11
		nextText = "NEXT".toCharArray();
		hitRegions.addRegion(600, 250, 750, 320); // 12
		backText = "BACK".toCharArray();
		
		levelLabels = new char[30][];
		levelLabels[0] = "1".toCharArray();
		levelLabels[1] = "2".toCharArray();
		levelLabels[2] = "3".toCharArray();
		levelLabels[3] = "4".toCharArray();
		levelLabels[4] = "5".toCharArray();
		levelLabels[5] = "6".toCharArray();
		levelLabels[6] = "7".toCharArray();
		levelLabels[7] = "8".toCharArray();
		levelLabels[8] = "9".toCharArray();
		levelLabels[9] = "10".toCharArray();
		levelLabels[10] = "11".toCharArray();
		levelLabels[11] = "12".toCharArray();
		levelLabels[12] = "13".toCharArray();
		levelLabels[13] = "14".toCharArray();
		levelLabels[14] = "15".toCharArray();
		levelLabels[15] = "16".toCharArray();
		levelLabels[16] = "17".toCharArray();
		levelLabels[17] = "18".toCharArray();
		levelLabels[18] = "19".toCharArray();
		levelLabels[19] = "20".toCharArray();
		levelLabels[20] = "21".toCharArray();
		levelLabels[21] = "22".toCharArray();
		levelLabels[22] = "23".toCharArray();
		levelLabels[23] = "24".toCharArray();
		levelLabels[24] = "25".toCharArray();
		levelLabels[25] = "26".toCharArray();
		levelLabels[26] = "27".toCharArray();
		levelLabels[27] = "28".toCharArray();
		levelLabels[28] = "29".toCharArray();
		levelLabels[29] = "30".toCharArray();
		
		buttons = renderer.new QuadRenderer();
		
		highscores = null;
		showScores = false;
	}
	
	@Override
	public void draw(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		gl.glPushMatrix();
		gl.glTranslatef(0.5f, 0.5f, 0.0f); // snap pixels in ortho projection
		
		
		final int buttonSize = 145;
		final int buttonGap = 15;
		final int buttonX0 = 100;
		final int buttonY0 = 330;
		
		int bx = buttonX0;
		int by = buttonY0;
		// Walks the same grid as initialize. Each slot draws the shared button background (texture
		// 2), then the level's own texture, then its number 100 units above the slot's bottom
		// edge.
		for(int i=0; i<levelsPerPage[page]; ++i) {
			buttons.setQuad(bx, by, bx+buttonSize, by+buttonSize);
			buttons.setTextureIndex(2);
			buttons.draw(gl);
			buttons.resetTexCoords();
			
			buttons.setQuad(bx, by, bx+buttonSize, by+buttonSize);
			int lvTextId = pageFirstLevel[page] + i;
			buttons.setTextureIndex(levelTextureIds[lvTextId-1]);
			buttons.draw(gl);
			buttons.resetTexCoords();
			
			renderer.drawString(gl, levelLabels[lvTextId-1], levelLabels[lvTextId-1].length, bx, 100+by, 2.0f);
			if (highscores != null) {
				int scoresTextWidth = 80;
				// Draws three score lines per button, stepping 16 units down from by + 32. Rank
				// and name sit on the left, and the time sits 80 units further right.
				for(int j=0 ; j<3 ; ++j) {
					HighScoreStore.HighScoreEntry entry = highscores.getEntry(lvTextId, j+1);
					String output = String.format("%d) %s", j+1, entry.name);
					renderer.drawStringCentered(gl, output.toCharArray(), output.length(), bx, by-j*16+32, 0.85f);
					output = String.format("%02d:%02d", entry.minutes, entry.seconds);
					renderer.drawStringCentered(gl, output.toCharArray(), output.length(), bx+scoresTextWidth, by-j*16+32, 0.85f);
				}
			}
			
			if ((i+1) % 3 == 0) {
				by -= (buttonSize + buttonGap);
				bx = buttonX0;
			} else {
				bx += buttonSize;
				bx += buttonGap;
			}
		}
		
		renderer.drawString(gl, prevText, prevText.length, 600, 150, 3.0f); // 10
		renderer.drawString(gl, nextText, nextText.length, 600, 50, 3.0f); // 11
		renderer.drawString(gl, backText, backText.length, 600, 250, 3.0f); // 12
		
		gl.glPopMatrix();
	}

}
