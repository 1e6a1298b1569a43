/*
 * A settings screen laid out in an 800x480 space. Touches step or cycle values in a working
 * SettingsData, draw shows them from the label tables, and OK or cancel ends the edit. setup
 * builds the hit regions and labels and clears the settings references, so bind must follow before
 * the first handleTouch or draw. bind keeps two copies: selection is edited, and backup holds the
 * last committed state, which cancel restores. OK writes selection back to Settings, applies music
 * and volumes to the SoundPlayer and returns 100. Cancel returns 101.
 */
package com.ralnonex.schubi;

import javax.microedition.khronos.opengles.GL10;

public class OptionsMenu extends Screen {
	/**
	 * Display text for rotationSpeedIndex 0..19. The actual speeds come from
	 * Settings.rotationSpeeds when OK is pressed.
	 */
	private static final char [][] rotationSpeedLabels = {
		"1".toCharArray(),
		"2".toCharArray(),
		"3".toCharArray(),
		"4".toCharArray(),
		"5".toCharArray(),
		"6".toCharArray(),
		"7".toCharArray(),
		"8".toCharArray(),
		"9".toCharArray(),
		"10".toCharArray(),
		"11".toCharArray(),
		"12".toCharArray(),
		"13".toCharArray(),
		"14".toCharArray(),
		"15".toCharArray(),
		"16".toCharArray(),
		"17".toCharArray(),
		"18".toCharArray(),
		"19".toCharArray(),
		"20".toCharArray()
	};
	
	/**
	 * Indexed by sfxVolumeIndex 0..11. Index 0 also marks sfx as muted on OK.
	 */
	private static final char [][] sfxVolumeLabels = {
		"MUTE".toCharArray(),
		"5%".toCharArray(),
		"10%".toCharArray(),
		"20%".toCharArray(),
		"30%".toCharArray(),
		"40%".toCharArray(),
		"50%".toCharArray(),
		"60%".toCharArray(),
		"70%".toCharArray(),
		"80%".toCharArray(),
		"90%".toCharArray(),
		"100%".toCharArray()
	};
	
	private static final char [][] musicVolumeLabels = {
		"MUTE".toCharArray(),
		"5%".toCharArray(),
		"10%".toCharArray(),
		"20%".toCharArray(),
		"30%".toCharArray(),
		"40%".toCharArray(),
		"50%".toCharArray(),
		"60%".toCharArray(),
		"70%".toCharArray(),
		"80%".toCharArray(),
		"90%".toCharArray(),
		"100%".toCharArray()
	};
	
	/**
	 * draw shows index 0 when throttle is false and index 1 when it is true.
	 */
	private static final char [][] onOffLabels = {
		"ON".toCharArray(),
		"OFF".toCharArray()
	};
	
	private static final char [][] tuneLabels = {
		"STONE".toCharArray(),
		"NO INTERFERENCE".toCharArray(),
		"KICK AND RUN".toCharArray()
	};
	
	/**
	 * Indexed by steeringType 0..4. draw maps any other value to SWIPE.
	 */
	private static final char [][] steerLabels = {
		"SWIPE".toCharArray(),
		"PRESS".toCharArray(),
		"PR2".toCharArray(),
		"PR3".toCharArray(),
		"KEY".toCharArray()
	};
	
	GameRenderer renderer;
	HitRegions hitMap;
	
	float scale;
	int offsetX, offsetY;
	float screenHeight;
	
	char [] dampersLabel;
	char [] steerLabel;
	char [] rotSpeedLabel;
	char [] sfxLabel;
	char [] musicLabel;
	char [] tuneLabel;
	char [] resetLabel, okLabel, cancelLabel;
	
	GameRenderer.QuadRenderer buttonSprite;
	
	Settings options;
	Settings.SettingsData selection;
	Settings.SettingsData backup;
	SoundPlayer audio;
	
	/**
	 * Uses the same view-to-layout transform as the other screens and ignores points outside
	 * 800x480. Every edit returns 0, so the screen stays open until OK or cancel.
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
    		
    		// Each step is clamped to the last entry of the matching label array, 19 for
    		// rotationSpeedLabels and 11 for both volume arrays, because draw indexes those arrays
    		// directly.
    		if (hit == 1) {
    			// dec rotspeed
    			if (this.selection.rotationSpeedIndex > 0)
    				this.selection.rotationSpeedIndex --;
    		} else if (hit == 2) {
    			// inc rotspeed
    			if (this.selection.rotationSpeedIndex < 19)
    				this.selection.rotationSpeedIndex ++;
    		} else if (hit == 3) {
    			// dec sfx
    			if (this.selection.sfxVolumeIndex > 0)
    				this.selection.sfxVolumeIndex --;
    		} else if (hit == 4) {
    			// inc sfx
    			if (this.selection.sfxVolumeIndex < 11)
    				this.selection.sfxVolumeIndex ++;
    		} else if (hit == 5) {
    			// dec music
    			if (this.selection.musicVolumeIndex > 0)
    				this.selection.musicVolumeIndex --;
    		} else if (hit == 6) {
    			// inc music
    			if (this.selection.musicVolumeIndex < 11)
    				this.selection.musicVolumeIndex ++;
    		} else if (hit == 7) {
    			// on/off
    			this.selection.throttle = ! this.selection.throttle;
    		} else if (hit == 8) {
    			// steer
    			if (this.selection.steeringType == 0)
    				this.selection.steeringType = 1;
    			else if (this.selection.steeringType == 1)
    				this.selection.steeringType = 2;
    			else if (this.selection.steeringType == 2)
    				this.selection.steeringType = 3;
    			else if (this.selection.steeringType == 3)
    				this.selection.steeringType = 4;
    			else
    				this.selection.steeringType = 0;
    		} else if (hit == 9) {
    			// tune
    			if (this.selection.tune == 0)
    				this.selection.tune = 1;
    			else if (this.selection.tune == 1)
    				this.selection.tune = 2;
    			else
    				this.selection.tune = 0;
    		} else if (hit == 10) {
    			// reset
    			this.selection.reset();
    		} else if (hit == 11) {
    			// ok
    			this.selection.rotationSpeed = Settings.rotationSpeeds[this.selection.rotationSpeedIndex];
    	        this.selection.sfxVolume = Settings.sfxVolumes[this.selection.sfxVolumeIndex];
    	        this.selection.musicVolume = Settings.musicVolumes[this.selection.musicVolumeIndex];
    	        // Index 0 is the MUTE entry, so the mute flags follow the index rather than the
    	        // looked-up volume.
    	        this.selection.sfxMuted = (this.selection.sfxVolumeIndex == 0);
    	        this.selection.musicMuted = (this.selection.musicVolumeIndex == 0);
    			// Settings change only here; every earlier step edited the working copy.
    			this.options.update(selection);
    			
    			this.audio.selectMusic(this.selection.tune);
    			this.audio.setVolumes(selection.musicVolume, selection.sfxVolume, selection.sfxMuted, false);
    			
    			// backup now matches the committed values, so a later cancel returns to this state
    			// rather than to what bind loaded.
    			this.backup.copyFrom(selection);
    			action = 100;
    		} else if (hit == 12) {
    			// cancel
    			this.selection.copyFrom(this.backup);
    			// Cancel discards every edit since the last OK or bind, including a reset.
    			action = 101;
    		}
		}
		
		return action;
	}
	
	/**
	 * Nulls options, selection and backup. Calling it again after bind drops the bound settings
	 * until bind runs again.
	 */
	public void setup(GameRenderer r, int screenHeight, float scale, int offsetX, int offsetY) {
		this.options = null;
		this.selection = null;
		this.backup = null;
		
		this.renderer = r;
		this.scale = scale;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.screenHeight = screenHeight;
		
		this.hitMap = new HitRegions();
		// Rows at y 400, 330 and 260 each have a minus button at x 620..690 and a plus button at
		// 730..800. These are the same rectangles draw uses for the arrow quads.
		this.hitMap.addRegion(620, 400, 690, 470);
		this.hitMap.addRegion(730, 400, 800, 470);
		this.hitMap.addRegion(620, 330, 690, 400);
		this.hitMap.addRegion(730, 330, 800, 400);
		this.hitMap.addRegion(620, 260, 690, 330);
		this.hitMap.addRegion(730, 260, 800, 330);
		// The remaining regions cover the dampers, steer and tune rows and the reset, OK and
		// cancel labels, at the positions where draw writes them.
		this.hitMap.addRegion(10, 190, 250, 260);
		this.hitMap.addRegion(400, 190, 650, 260);
		this.hitMap.addRegion(10, 120, 350, 190);
		this.hitMap.addRegion(300, 30, 400, 95);
		this.hitMap.addRegion(40, 30, 150, 95);
		this.hitMap.addRegion(560, 30, 765, 95);
		
		this.rotSpeedLabel = "ROT. SPEED".toCharArray();
		this.sfxLabel = "SFX VOLUME".toCharArray();
		this.musicLabel = "MUSIC VOLUME".toCharArray();
		this.dampersLabel = "DAMPERS".toCharArray();
		this.steerLabel = "STEER".toCharArray();
		this.tuneLabel = "TUNE".toCharArray();
		this.resetLabel = "RESET".toCharArray();
		this.okLabel = "OK".toCharArray();
		this.cancelLabel = "CANCEL".toCharArray();
		
		this.buttonSprite = this.renderer.new QuadRenderer();
	}
	
	/**
	 * selection starts as a copy of the stored settings and backup as a copy of selection, so a
	 * cancel before any OK restores the stored values.
	 */
	public void bind(Settings options, SoundPlayer s) {
		this.options = options;
		this.selection = this.options.new SettingsData();
		this.backup = this.options.new SettingsData();
		this.options.copyTo(this.selection);
		this.backup.copyFrom(this.selection);
		this.audio = s;
	}
	
	/**
	 * Clears the color buffer and redraws everything from selection each frame, so an edit made in
	 * handleTouch shows on the next draw.
	 */
	public void draw(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		gl.glPushMatrix();
		gl.glTranslatef(0.5f, 0.5f, 0.0f);
		
		this.renderer.drawString(gl, this.rotSpeedLabel, this.rotSpeedLabel.length, 10, 400, 3);
		this.renderer.drawString(gl, this.sfxLabel, this.sfxLabel.length, 10, 330, 3);
		this.renderer.drawString(gl, this.musicLabel, this.musicLabel.length, 10, 260, 3);
		this.renderer.drawStringColored(gl, this.dampersLabel, this.dampersLabel.length, 10, 190, 3, 1);
		this.renderer.drawStringColored(gl, this.steerLabel, this.steerLabel.length, 430, 190, 3, 1);
		this.renderer.drawStringColored(gl, this.tuneLabel, this.tuneLabel.length, 10, 120, 3, 1);
		
		this.renderer.drawString(gl, this.resetLabel, this.resetLabel.length, 300, 30, 3);
		this.renderer.drawString(gl, this.okLabel, this.okLabel.length, 50, 30, 3);
		this.renderer.drawString(gl, this.cancelLabel, this.cancelLabel.length, 560, 30, 3);
		
		// Each arrow quad is set up from scratch: rectangle, texture 41 on the left and 40 on the
		// right, then drawn. Its texture coordinates are reset before the next quad.
		this.buttonSprite.setQuad(620, 400, 690, 470);
		this.buttonSprite.setTextureIndex(41);
		this.buttonSprite.draw(gl);
		this.buttonSprite.resetTexCoords();
		this.buttonSprite.setQuad(730, 400, 800, 470);
		this.buttonSprite.setTextureIndex(40);
		this.buttonSprite.draw(gl);
		this.buttonSprite.resetTexCoords();
		
		this.buttonSprite.setQuad(620, 330, 690, 400);
		this.buttonSprite.setTextureIndex(41);
		this.buttonSprite.draw(gl);
		this.buttonSprite.resetTexCoords();
		this.buttonSprite.setQuad(730, 330, 800, 400);
		this.buttonSprite.setTextureIndex(40);
		this.buttonSprite.draw(gl);
		this.buttonSprite.resetTexCoords();
		
		this.buttonSprite.setQuad(620, 260, 690, 330);
		this.buttonSprite.setTextureIndex(41);
		this.buttonSprite.draw(gl);
		this.buttonSprite.resetTexCoords();
		this.buttonSprite.setQuad(730, 260, 800, 330);
		this.buttonSprite.setTextureIndex(40);
		this.buttonSprite.draw(gl);
		this.buttonSprite.resetTexCoords();
		
		// Value labels index the tables directly and rely on the clamps in handleTouch.
		this.renderer.drawString(gl, rotationSpeedLabels[this.selection.rotationSpeedIndex], rotationSpeedLabels[this.selection.rotationSpeedIndex].length, 470, 400, 3);
		this.renderer.drawString(gl, sfxVolumeLabels[this.selection.sfxVolumeIndex], sfxVolumeLabels[this.selection.sfxVolumeIndex].length, 470, 330, 3);
		this.renderer.drawString(gl, musicVolumeLabels[this.selection.musicVolumeIndex], musicVolumeLabels[this.selection.musicVolumeIndex].length, 470, 260, 3);
		
		// A true throttle shows the second entry, OFF, and a false one shows ON.
		int viewIndex = 0;
		if (this.selection.throttle) viewIndex = 1;
		this.renderer.drawString(gl, onOffLabels[viewIndex], onOffLabels[viewIndex].length, 280, 190, 3);
		
		// Steering values outside 1..4 fall back to index 0.
		if (this.selection.steeringType == 1)
			viewIndex = 1;
		else if (this.selection.steeringType == 2)
			viewIndex = 2;
		else if (this.selection.steeringType == 3)
			viewIndex = 3;
		else if (this.selection.steeringType == 4)
			viewIndex = 4;
		else
			viewIndex = 0;
		
		this.renderer.drawString(gl, steerLabels[viewIndex], steerLabels[viewIndex].length, 620, 190, 3);
		
		// tune indexes tuneLabels directly, so it must stay within 0..2. handleTouch cycles it
		// 0, 1, 2 and back to 0.
		this.renderer.drawString(gl, tuneLabels[this.selection.tune], tuneLabels[this.selection.tune].length, 200, 120, 3);
		
		gl.glPopMatrix();
	}
}
