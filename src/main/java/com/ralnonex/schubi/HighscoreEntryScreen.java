/*
 * Shows the end-of-level result and, when the finish time earns a place, lets the player spell a
 * name of up to three letters on a touch grid. The host calls initialize once to build the hit
 * regions and letter arrays, then startLevel before each entry to load the level, the time and the
 * score store. onTouch and draw both read the qualifies, rank, selectedCount and selectedIndices
 * state that startLevel leaves. onTouch turns touches into letter picks, deletions or the OK
 * action, and getName returns the spelled name after OK.
 */
package com.ralnonex.schubi;

import javax.microedition.khronos.opengles.GL10;

import com.ralnonex.schubi.GameRenderer.TouchState;

public class HighscoreEntryScreen extends Screen {

	GameRenderer renderer;
	HitRegions hitRegions;
	float scale;
	int offsetX, offsetY;
	float height;
	
	/**
	 * Holds 27 one-character arrays: A to Z at indices 0 to 25 and the delete sign at 26. A grid
	 * hit index n maps to letters[n-1].
	 */
	char [][] letters;
	char [] okText;
	
	int selectedCount;
	/**
	 * Stores the hit indices of the picked letters in order, each from 1 to 26. Only the first
	 * selectedCount entries count.
	 */
	int[] selectedIndices;
	char [] underscoreText;
	String name;
	
	int levelNumber, minutes, seconds;
	HighScoreStore highscores;
	boolean qualifies;
	int rank;
	
	private final int gridColumns = 7;
	private final int cellSize = 60;
	private final int cellGap = 10;
	private final int gridStartX = 100;
	private final int gridStartY = 230;
	private final int maxNameLength = 3;
	
	@Override
	public int onTouch(TouchState touch) {
		if (touch.touching) {
			float x = touch.touchX;
			// Flips y so it grows upward, removes the viewport offset and scales into the 800 by
			// 480 layout space that every hit region uses.
			float y = height - touch.touchY;
			x -= offsetX;
			y -= offsetY;
			x *= scale;
			y *= scale;
			if ( (x>=0) && (y>=0) && (x<800) && (y<480) ) {
				int idx = hitRegions.hitTest(x, y);
				// Region indices follow the order in which initialize adds them: 1 to 27 for the
				// grid cells and 28 for OK, so 0 or less means no hit.
				if (idx>0) {
					if (idx==28) { // OK button hit
						// OK builds name from the picked letters and returns 100 even when the
						// time does not qualify. With no picks, name stays as startLevel left it.
						for(int i=0; i<selectedCount; ++i) {
							name += Character.toString(letters[selectedIndices[i]-1][0]);
						}
						return 100;
					} else if (qualifies) { // Alphabet hit
						if ((idx>=1) && (idx<=26)) {
							// Letter picks beyond maxNameLength are ignored. Index 27, the delete
							// cell, drops the last pick.
							if (selectedCount < maxNameLength) {
								selectedIndices[selectedCount] = idx;
								++selectedCount;
							}
						} else if (idx==27) {
							if (selectedCount>0) {
								--selectedCount;
							}
						}
					}
				}
			}
		}
		return 0;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Must run before each entry. It resets name and the picked letters and decides qualifies: a
	 * rank above 0 qualifies, 0 or less does not.
	 */
	public void startLevel(int lv, int min, int sec, HighScoreStore scores) {
		levelNumber = lv;
		minutes = min;
		seconds = sec;
		highscores = scores;
		
		name = "";
		selectedCount = 0;
		int r = highscores.getRank(lv, min, sec);
		if (r>0) {
			qualifies = true;
			rank = r;
		} else {
			qualifies = false;
			rank = 0;
		}
	}
	
	@Override
	public void initialize(GameRenderer r, int screenHeight, float s, int x, int y) {
		renderer = r;
		scale = s;
		offsetX = x;
		offsetY = y;
		height = screenHeight;
		
		hitRegions = new HitRegions();
		int gridX = gridStartX;
		int gridY = gridStartY;
		// Lays out 27 cells, 7 per row, stepping 70 right per cell and 70 down per row, so rows
		// start at y 230, 160, 90 and 20, and the last row has 6 cells. Each region sits
		// cellSize/4 = 15 left of where draw puts its letter, so cell 0 spans x 85 to 145.
		for(int i=0; i<27; ++i) {
			hitRegions.addRegion(gridX-cellSize/4, gridY, gridX+cellSize-cellSize/4, gridY+cellSize);
			if ((i+1) % gridColumns == 0) {
				gridX = gridStartX;
				gridY -= (cellSize + cellGap);
			} else {
				gridX += cellSize;
				gridX += cellGap;
			}
		}
		// Region 28 is the OK button, placed around the OK text that draw puts at 700, 200.
		hitRegions.addRegion(700, 200, 800, 270);
		
		okText = "OK".toCharArray();
		letters = new char[27][];
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ<";
		char [] alphabetChars = alphabet.toCharArray();
		for(int i=0; i<27; ++i) {
			String str = String.valueOf(alphabetChars[i]);
			letters[i] = str.toCharArray();
		}
		selectedCount = 0;
		selectedIndices = new int[3];
		underscoreText = "_".toCharArray();
		levelNumber = 0;
		minutes = 0;
		seconds = 0;
		highscores = null;
		name = null;
		qualifies = false;
		rank = 0;
	}
	
	@Override
	public void draw(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		gl.glPushMatrix();
		gl.glTranslatef(0.5f, 0.5f, 0.0f); // snap pixels in ortho projection
		
		int rankingY;
		
		String lvCompleted = String.format("LEVEL %d SOLVED !", levelNumber);
		renderer.drawString(gl, lvCompleted.toCharArray(), lvCompleted.length(), 230, 420, 2.0f);
		
		// Until startLevel supplies a score store, only the title and OK are drawn.
		if (highscores != null) {
			if (qualifies) {
				// scoreOther counts the stored entries already shown, so the rows below the player
				// show entries moved down one place. With rank 2, row 1 shows stored entry 1, row
				// 2 shows the player and row 3 shows stored entry 2.
				int scoreOther = 0;
				for(int i=0 ; i<3 ; ++i) {
					if (rank==(i+1)) {
						gl.glColor4f(0.9098039f, 0.73333335f, 0.11372549f, 1.0f); // Yellow
						
						String rankText = String.format("%d >", rank);
						// Rows are 35 apart: i = 0, 1 and 2 give y 375, 340 and 305.
						rankingY = 410 - ((i+1) * (cellSize + cellGap) / 2);
						renderer.drawStringCentered(gl, rankText.toCharArray(), rankText.length(), 250, rankingY, 1.5f);
						
						String time = String.format("< %02d:%02d", minutes, seconds);
						renderer.drawStringCentered(gl, time.toCharArray(), time.length(), 370, rankingY, 1.5f);
						
						gl.glColor4f(1f, 1f, 1f, 1f);
					} else {
						HighScoreStore.HighScoreEntry entry = highscores.getEntry(levelNumber, scoreOther+1);
						String rankText = String.format("%d >", entry.rank);
						rankingY = 410 - ((i+1) * (cellSize + cellGap) / 2);
						renderer.drawStringCentered(gl, rankText.toCharArray(), rankText.length(), 250, rankingY, 1.5f);
						
						String personName = String.format("%s", entry.name);
						renderer.drawStringCentered(gl, personName.toCharArray(), personName.length(), 305, rankingY, 1.5f);
						
						String time = String.format("< %02d:%02d", entry.minutes, entry.seconds);
						renderer.drawStringCentered(gl, time.toCharArray(), time.length(), 370, rankingY, 1.5f);
						
						++scoreOther;
					}
					if (qualifies && (rank==(i+1))) {
						gl.glColor4f(1f, 1f, 1f, 1f);
					}
				}
			} else {
				String yourTime = String.format("YOUR TIME: %02d:%02d", minutes, seconds);
				renderer.drawString(gl, yourTime.toCharArray(), yourTime.length(), 220, 360, 2.0f);
				
				for(int i=0 ; i<3 ; ++i)
				{
					HighScoreStore.HighScoreEntry entry = highscores.getEntry(levelNumber, i+1);
					// This table starts lower, with rows at y 265, 230 and 195.
					rankingY = 300 - ((i+1) * (cellSize + cellGap) / 2);
					
					String rankText = String.format("%d ", entry.rank);
					renderer.drawStringCentered(gl, rankText.toCharArray(), rankText.length(), 250, rankingY, 1.5f);
					
					String personName = String.format("%s", entry.name);
					renderer.drawStringCentered(gl, personName.toCharArray(), personName.length(), 305, rankingY, 1.5f);
					
					String time = String.format(" %02d:%02d", entry.minutes, entry.seconds);
					renderer.drawStringCentered(gl, time.toCharArray(), time.length(), 370, rankingY, 1.5f);
				}
			}
		}
		
		if (qualifies) {
			int gridX = gridStartX;
			int gridY = gridStartY;
			// Uses the same stepping as the hit regions in initialize, but without their 15-unit
			// left shift.
			for(int i=0; i<27; ++i) {
				renderer.drawString(gl, letters[i], letters[i].length, gridX, gridY, 2.5f);
				if ((i+1) % gridColumns == 0) {
					gridX = gridStartX;
					gridY -= (cellSize + cellGap);
				} else {
					gridX += (cellSize + cellGap);
				}
			}
			
			gl.glColor4f(0.9098039f, 0.73333335f, 0.11372549f, 1.0f); // Yellow
			float charOffsetX = 305f;
			// Picked letters go on the player's table row, using the same y formula as the rows
			// above. Each letter steps 21 right from x 305, and the underscore marks the next free
			// slot until three letters are picked.
			rankingY = 410 - (rank * (cellSize + cellGap) / 2);
			if (selectedCount > 0) {
				for(int i=0; i<selectedCount; ++i) {
					renderer.drawStringCentered(gl, letters[selectedIndices[i]-1], letters[i].length, charOffsetX, rankingY, 1.5f);
					charOffsetX += 3f + 18f;
				}
			}
			if (selectedCount < 3) {
				renderer.drawStringCentered(gl, underscoreText, underscoreText.length, 305f+selectedCount*(3f+18f), rankingY, 1.5f);
			}
			gl.glColor4f(1f, 1f, 1f, 1f);
		}
		
		int okX = 700;
		int okY = 200;
				
		renderer.drawString(gl, okText, okText.length, okX, okY, 3.0f);
		
		gl.glPopMatrix();
	}

}
