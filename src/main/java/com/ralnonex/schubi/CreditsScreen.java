/*
 * Prepares the data for the credits screen. init stores the renderer, speed, screen size and
 * index, registers one touch rectangle, and turns each line of credits text into a char array. The
 * arrays and the rectangle stay in fields for later use; nothing in this class draws anything or
 * handles touches.
 */
package com.ralnonex.schubi;

public class CreditsScreen extends Screen {
    
    GameRenderer game;
    int width;
    int height;
    float screenIndex;
    float speed;

    char [] okLabel;
    char [] designLine;
    char [] copyrightLine;
    char [] blankLine;
    char [] musicLine1;
    char [] musicLine2;
    char [] copyrightHeader;
    char [] trackLine1;
    char [] trackLine2;
    char [] fontLine1;
    char [] fontLine2;
    char [] sfxLine1;
    char [] sfxLine2;
    char [] sfxToolLine;
    
    HitRegions hitRegions;
    
    public void init(GameRenderer game, int idx, float speed, int w, int h) {

        this.game = game;
        this.speed = speed;
        width = w;
        height = h;
        // The int index is widened to float here and kept in that form.
        screenIndex = idx;

        hitRegions = new HitRegions();
        // This rectangle runs from (700, 30) to (800, 100) and is the only region registered, so
        // hitRegions.hitTest returns 1 for a touch inside it and 0 anywhere else.
        hitRegions.addRegion(700, 30, 800, 100);

        okLabel = "OK".toCharArray();

        designLine = "GAME DESIGN AND IMPLEMENTATION BY JANE DOE.".toCharArray();

        copyrightLine = "(C) 2012-2013 JANE DOE. ALL RIGHTS RESERVED".toCharArray();

        blankLine = " ".toCharArray();

        musicLine1 = "THE GAME MUSIC, FONT AND SOUND EFFECTS ARE FROM THE".toCharArray();

        musicLine2 = "SOURCES LISTED BELOW AND ARE SUBJECT TO THEIR AUTHORS".toCharArray();

        copyrightHeader = "COPYRIGHT AND LICENSE:".toCharArray();

        trackLine1 = "THE DEFAULT MUSIC TRACK >STONE< IS (C) SAM RIVERS".toCharArray();

        trackLine2 = "AND AVAILABLE FROM WWW.MUSIC.EXAMPLE.".toCharArray();

        fontLine1 = "THE JETSET FONT IS (C) KIM PARKER AND AVAILABLE".toCharArray();

        fontLine2 = "AS FREEWARE FROM WWW.DAFONT.COM.".toCharArray();

        sfxLine1 = "SOUND EFFECTS EITHER AVAILABLE UNDER THE CREATIVE".toCharArray();

        sfxLine2 = "COMMONS 0 LICENSE FROM WWW.FREESOUND.ORG OR".toCharArray();

        sfxToolLine = "GENERATED WITH THE SFXR TOOL.".toCharArray();
    }
}
