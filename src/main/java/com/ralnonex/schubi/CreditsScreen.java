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
    
    /**
     * idx is kept as a float in screenIndex. Text lines are built once here, not per frame.
     */
    public void init(GameRenderer game, int idx, float speed, int w, int h) {

        this.game = game;
        this.speed = speed;
        width = w;
        height = h;
        screenIndex = idx;

        hitRegions = new HitRegions();
        // The only region, so hitTest returns 1 for a point in (700,30)-(800,100) and 0 elsewhere,
        // in whatever coordinates the caller passes.
        hitRegions.addRegion(700, 30, 800, 100);

        // Lines are kept in upper case because FontTable maps no lower-case letters.
        okLabel = new String("OK") .toCharArray ();

        designLine =
        new String(
            "GAME DESIGN AND IMPLEMENTATION BY JANE DOE.").
            toCharArray ();

        copyrightLine =
        new String(
            "(C) 2012-2013 JANE DOE. ALL RIGHTS RESERVED").
            toCharArray ();

        blankLine =
        new String(
            " ").toCharArray ();

        musicLine1 =
        new String(
            "THE GAME MUSIC, FONT AND SOUND EFFECTS ARE FROM THE").
            toCharArray ();

        musicLine2 =
        new String(
            "SOURCES LISTED BELOW AND ARE SUBJECT TO THEIR AUTHORS").
            toCharArray ();

        copyrightHeader =
        new String(
            "COPYRIGHT AND LICENSE:").
            toCharArray ();

        trackLine1 =
        new String(
            "THE DEFAULT MUSIC TRACK >STONE< IS (C) SAM RIVERS").
            toCharArray ();

        trackLine2 =
        new String(
            "AND AVAILABLE FROM WWW.MUSIC.EXAMPLE.").
            toCharArray ();

        fontLine1 =
        new String(
            "THE JETSET FONT IS (C) KIM PARKER AND AVAILABLE").
            toCharArray ();

        fontLine2 =
        new String(
            "AS FREEWARE FROM WWW.DAFONT.COM.").
            toCharArray ();

        sfxLine1 =
        new String(
            "SOUND EFFECTS EITHER AVAILABLE UNDER THE CREATIVE").
            toCharArray ();

        sfxLine2 =
        new String(
            "COMMONS 0 LICENSE FROM WWW.FREESOUND.ORG OR").
            toCharArray ();

        sfxToolLine =
        new String(
            "GENERATED WITH THE SFXR TOOL.").
            toCharArray ();
    }
}
