/*
 * Runs the game's rendering loop and screen flow: onDrawFrame switches on the int screenState
 * between starting a level, stepping and drawing a running level, and drawing menu screens that
 * react to touches. Touches arrive from another thread through the synchronized queueInput into
 * pendingInput and are copied into currentInput once per frame by syncInput. Across threads,
 * screenRequest carries back requests and a Handler message carries the state 10 hand-off. A level
 * frame feeds controls into GameEngine, steps it with a smoothed frame time, then fetches its
 * polygon groups in GameEngine.permutation order and maps each element's bitmap hint id to a
 * texture slot drawn by the nested quad, triangle and line renderers. onSurfaceCreated must fill
 * textureIds, and onSurfaceChanged must set the 800x480 projection, letterbox viewport and screen
 * setup, before any frame that draws.
 */
package com.ralnonex.schubi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {
    private Activity activity;
    private GameEngine engine;
    /**
     * GL texture names, one per slot. onSurfaceCreated generates all 110 and loads images into
     * fixed slots, and drawLevel, the nested renderers and GameEngine.setTextures all address
     * textures by these slot numbers. Slot 0 gets a name but no image, and both the quad and the
     * triangle renderer treat index 0 as untextured.
     */
    private int[] textureIds;
    private FontTable font;
    private FontTable.FontMetrics fontInfo;
    private SoundPlayer audio;
    private HighScoreStore scores;
    private Settings settings;
    private Settings.SettingsData currentSettings;
    /**
     * Receives message 1 while screenState is 10; the handling side reports back through
     * onMessageHandled(1), which returns to the main menu.
     */
    Handler handler;
    private Stopwatch frameTimer;
    /**
     * Timer time gathered since the last engine update. runLevelFrame replaces it with the
     * smoothed value before an update and zeroes it afterwards, and startLevel zeroes it for a new
     * level.
     */
    private double frameAccum;
    /**
     * Fixed step of 30/900, i.e. 1/30, handed to GameEngine.update as stepDuration and used as the
     * starting smoothedTime.
     */
    private double defaultStep;
    private double stepDuration;
    private long frameCounterA;
    private long frameCounterB;
    /**
     * Counts level frames drawn by runLevelFrame; nothing resets it.
     */
    private int frameCount;
    private int levelIndex;
    private QuadRenderer quadRenderer;
    private LineRenderer lineRenderer;
    private TriangleRenderer triangleRenderer;
    private GameEngine.PolygonInfo polygonScratch;
    private FontTable.GlyphQuad glyphInfo;
    private char[] textBuffer;
    /**
     * Written under the lock by queueInput; cleared by setScreenState and by each screen right
     * after it handles a touch.
     */
    private TouchState pendingInput;
    /**
     * Render-thread snapshot of pendingInput taken by syncInput, so one frame works on consistent
     * values even if a new touch is queued meanwhile.
     */
    private TouchState currentInput;
    private GameEngine.UserControlsState controls;
    /**
     * Ship heading in degrees, kept within 0 to 360 by runLevelFrame's rotation and sent to the
     * engine as mThrustAngle; startLevel resets it to 0.
     */
    private int thrustAngle;
    /**
     * Current screen: 0 starts a level, 1 runs it, 2 options, 3 main menu, 4 high score entry, 5
     * level select, 9 mission, 10 Handler hand-off, 11 notice screen with a running level, 12
     * overlay on a running level. onDrawFrame draws nothing for other values.
     */
    private int screenState;
    /**
     * When 1, onSurfaceChanged scales the 800x480 layout to the surface; any other value keeps
     * scale 1 with no margins.
     */
    private int scaleMode;
    /**
     * Scratch result for computeScroll, zeroed by drawLevel before each call.
     */
    private ScrollOffset scrollOffset;
    private GameEngine.LevelDimensions levelDimensions;
    private GameEngine.ShipPosition shipPosition;
    private GameEngine.AdditionalDisplayItems displayItems;
    /**
     * Logical units per surface pixel, the reciprocal of the draw scale: touch coordinates are
     * multiplied by it and layout points divided by it.
     */
    private float screenScale;
    /**
     * Left and bottom letterbox margins in surface pixels, also the viewport origin; touches
     * subtract them before scaling.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Surface size in pixels; screenHeight flips touch y, which grows downwards, into the upward
     * logical y.
     */
    private int screenHeight;
    private int screenWidth;
    private MainMenuScreen mainMenu;
    private LevelSelectScreen levelSelectScreen;
    private HighscoreEntryScreen highScoreScreen;
    private OptionsMenu optionsScreen;
    private OptionsMenu optionsMenu;
    private MissionScreen missionScreen;
    private NoticeScreen noticeScreen;
    private OkOverlay okOverlay;
    /**
     * Back request set from outside with setScreenRequest. runLevelFrame and renderScreen read it
     * and reset it to 0, and only the value 1 is acted on.
     */
    private int screenRequest;
    /**
     * Scratch corner arrays of four x,y pairs in the order bottom-left, bottom-right, top-right,
     * top-left, rewritten before each use in drawText and drawLevel.
     */
    private float[] bitmapTexCoords;
    private float[] quadVertices;
    private float[] quadTexCoords;
    private float[] exitButtonVertices;
    private float[] frameVerticesA;
    private float[] frameVerticesB;
    private float[] frameVerticesC;
    private float[] frameVerticesD;
    private GameEngine.VersionInfo versionInfo;
    /**
     * Pool of 100 reusable entries holding group 6 for the current drawLevel call. polygonCount
     * tells how many are filled, so group 6 must not report more than 100 elements.
     */
    private GameEngine.PolygonInfo[] polygons;
    private int polygonCount;
    boolean ready;
    /**
     * Timer reading kept at the end of each level frame. After useSavedTime sets useSavedElapsed,
     * the next runLevelFrame uses it once instead of stopping frameTimer.
     */
    double savedElapsed;
    boolean useSavedElapsed;
    /**
     * Set when state 10 sends its Handler message, so the message goes out only once;
     * onMessageHandled clears it.
     */
    boolean messageSent;
    /**
     * logicalLayout holds four button rectangles in 800x480 logical units with y up, fixed in the
     * constructor. screenLayout holds the same points in surface pixels with y down;
     * onSurfaceChanged recomputes it and copyLayout hands it out.
     */
    LayoutRegions logicalLayout;
    LayoutRegions screenLayout;
    /**
     * Frame-time smoothing: averageTime is a running average over averageWindow updates, and each
     * update moves smoothedTime a smoothingFactor share of the way towards it.
     */
    double smoothedTime;
    double averageTime;
    double averageWindow;
    double smoothingFactor;
    /**
     * Set once state 11 ends; onDrawFrame then stops calling renderScreen while the activity
     * finishes.
     */
    boolean finishing;
    /**
     * Thrust input of the last engine update; drawLevel reads it to pick the player ship's thrust
     * textures.
     */
    boolean thrustPressed;
    /**
     * Lines that drawLevel shows for engine message values 1 to 4, in this order.
     */
    static final char[] messageRotateShip = "TOUCH BUTTONS TO ROTATE SHIP".toCharArray();
    static final char[] messageThrust = "TOUCH BUTTON TO THRUST".toCharArray();
    static final char[] messageRelease = "TOUCH BUTTON TO RELEASE CARGO".toCharArray();
    static final char[] messageExitRegion = "PRESS IN REGION TO EXIT LEVEL".toCharArray();
    /**
     * Texture coordinates for corners in bottom-left, bottom-right, top-right, top-left order. v
     * is 1 at the bottom, which shows the uploaded bitmap upright because its first row sits at v
     * 0.
     */
    private final float[] fullTexCoords = new float[]{0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 0.0F};
    /**
     * Exit button square, 75 by 75 logical units, spanning x 362.5 to 437.5 and y 405 to 480 and
     * centered on the top edge. runLevelFrame hit-tests against indices 0, 4, 1 and 5. drawLevel
     * draws it shifted against the scroll translation, so the drawn square and the tested square
     * coincide.
     */
    private final float[] exitButtonBounds = new float[]{362.5F, 405.0F, 437.5F, 405.0F, 437.5F, 480.0F, 362.5F, 480.0F};
    static final int[] levelTypes = new int[]{1, 1, 1, 1, 1, 2, 3, 1, 1, 2, 3, 2, 2, 2, 2, 2, 3, 2, 3, 2, 2, 3, 3, 2, 2, 2, 3, 3, 3, 2};
    static int nextId = 0;
    /**
     * Labels of the settings panel that drawLevel draws for engine message values 5 to 11.
     */
    static final char[] labelRotationSpeed = "ROT. SPEED".toCharArray();
    static final char[] labelSfxVolume = "SFX VOLUME".toCharArray();
    static final char[] labelMusicVolume = "MUSIC VOLUME".toCharArray();
    static final char[] labelDampers = "DAMPERS".toCharArray();
    static final char[] labelSteer = "STEER".toCharArray();
    static final char[] labelTune = "TUNE".toCharArray();
    static final char[] labelReset = "RESET".toCharArray();
    static final char[] labelOk = "OK".toCharArray();
    static final char[] labelCancel = "CANCEL".toCharArray();
    static final char[] labelEight = "8".toCharArray();
    static final char[] labelTenA = "10".toCharArray();
    static final char[] labelTenB = "10".toCharArray();
    static final char[] labelOn = "ON".toCharArray();
    static final char[] labelSwipe = "SWIPE".toCharArray();
    static final char[] labelPress = "PRESS".toCharArray();
    static final char[] messageChangeRotation = "CHANGE SHIP ROTATION SPEED".toCharArray();
    static final char[] labelSwitchControls = "SWITCH CONTROLS".toCharArray();
    static final char[] messageSwitchControls = "SWITCH CONTROLS".toCharArray();
    static final char[] labelStone = "STONE".toCharArray();
    static final char[][] levelNames = new char[][]{
            "BOWL".toCharArray(),
            "ONE CAVE ONE ROTOR".toCharArray(),
            "CIRCLING TRUCKS".toCharArray(),
            "PENDULUMS AND ROTORS".toCharArray(),
            "METEORS".toCharArray(),
            "THE PENDULUMS AND THE PIT".toCharArray(),
            "LOGARITHMIC SPIRALS".toCharArray(),
            "GRAVITY FREEWAY".toCharArray(),
            "TRAPPED IN A ROTOR".toCharArray(),
            "ROTATING STATION".toCharArray(),
            "GRAVITY STATION".toCharArray(),
            "GRAVITY BOWLING".toCharArray(),
            "METEORS AND DEFUNCT INERTIA DAMPERS".toCharArray(),
            "THE TOWER".toCharArray(),
            "TWO CUPS".toCharArray(),
            "FORWARDER".toCharArray(),
            "LIFTS AND LANDINGS".toCharArray(),
            "CAROUSELS".toCharArray(),
            "CENTIPEDE".toCharArray(),
            "CROSSFIRE".toCharArray(),
            "THE FLOODED TOWER".toCharArray(),
            "BUOYANCY".toCharArray(),
            "CUT".toCharArray(),
            "FORWARDER 2".toCharArray(),
            "ROTATING CELL".toCharArray(),
            "KICK ALIENS".toCharArray(),
            "FOOTBALLS".toCharArray(),
            "TRUCKS ON METEORS".toCharArray(),
            "VOYAGE INTO METEOR".toCharArray(),
            "RACING".toCharArray()
    };

    /**
     * Builds every helper object and screen up front and snapshots the settings. Nothing here
     * touches GL, so textures and the viewport come later from onSurfaceCreated and
     * onSurfaceChanged.
     */
    public GameRenderer(Activity activity, GameEngine engine, SoundPlayer audio, HighScoreStore scores, Settings settings, Handler handler) {
        this.activity = activity;
        this.engine = engine;
        // 110 slots cover the highest slot loaded, 109, plus the unused slot 0.
        this.textureIds = new int[110];
        this.font = new FontTable();
        this.fontInfo = this.font.getMetrics();
        this.audio = audio;
        this.scores = scores;
        this.settings = settings;
        // currentSettings is an inner object of settings. copyTo refreshes it at level start, on
        // every level frame and before music selection, so the newest saved values reach the next
        // frame.
        this.currentSettings = settings.new SettingsData();
        this.settings.copyTo(this.currentSettings);
        this.handler = handler;
        this.frameTimer = new Stopwatch();
        this.frameAccum = 0.0;
        // Evaluates to 1/30, about 0.0333.
        this.defaultStep = 30.0 / 900.0;
        this.stepDuration = this.defaultStep;
        this.frameCounterA = 0L;
        this.frameCounterB = 0L;
        this.frameCount = 0;
        this.quadRenderer = new QuadRenderer();
        this.lineRenderer = new LineRenderer();
        this.triangleRenderer = new TriangleRenderer();
        this.polygonScratch = engine.new PolygonInfo();
        this.glyphInfo = this.font.new GlyphQuad();
        this.textBuffer = new char[64];
        this.pendingInput = new TouchState();
        this.currentInput = new TouchState();
        this.controls = engine.new UserControlsState();
        this.thrustAngle = 0;
        this.screenState = 0;
        this.scaleMode = 1;
        this.scrollOffset = new ScrollOffset();
        this.levelDimensions = engine.new LevelDimensions();
        this.shipPosition = engine.new ShipPosition();
        this.displayItems = engine.new AdditionalDisplayItems();
        this.screenScale = 1.0F;
        this.offsetX = 0;
        this.offsetY = 0;
        this.screenHeight = 0;
        this.screenWidth = 0;
        this.mainMenu = new MainMenuScreen();
        this.levelSelectScreen = new LevelSelectScreen();
        this.highScoreScreen = new HighscoreEntryScreen();
        this.optionsScreen = new OptionsMenu();
        this.optionsMenu = new OptionsMenu();
        this.missionScreen = new MissionScreen();
        this.noticeScreen = new NoticeScreen();
        this.okOverlay = new OkOverlay();
        // The renderer starts at the main menu rather than starting a level.
        this.screenState = 3;
        this.screenRequest = 0;
        this.bitmapTexCoords = new float[8];
        this.quadVertices = new float[8];
        this.quadTexCoords = new float[8];
        this.exitButtonVertices = new float[8];
        this.frameVerticesA = new float[8];
        this.frameVerticesB = new float[8];
        this.frameVerticesC = new float[8];
        this.frameVerticesD = new float[8];
        this.ready = false;
        this.savedElapsed = 0.0;
        this.useSavedElapsed = false;
        this.polygonCount = 0;
        // Entries are created once here and refilled by drawLevel each frame, so drawing group 6
        // allocates nothing per frame.
        this.polygons = new GameEngine.PolygonInfo[100];

        for (int index = 0; index < 100; ++index) {
            this.polygons[index] = engine.new PolygonInfo();
        }

        this.versionInfo = engine.getVersionInfo();
        this.messageSent = false;
        this.logicalLayout = new LayoutRegions();
        this.screenLayout = new LayoutRegions();
        // Each rectangle is 120 by 120: A to B spans (20,50)-(140,170), C to D (150,50)-(270,170),
        // E to F (650,50)-(770,170) and G to H (680,250)-(800,370). drawLevel draws the control
        // buttons from these points, and onSurfaceChanged converts them to pixels.
        this.logicalLayout.pointA[0] = 20.0F;
        this.logicalLayout.pointA[1] = 50.0F;
        this.logicalLayout.pointB[0] = 20.0F + 120.0F;
        this.logicalLayout.pointB[1] = 50.0F + 120.0F;
        this.logicalLayout.pointC[0] = 150.0F;
        this.logicalLayout.pointC[1] = 50.0F;
        this.logicalLayout.pointD[0] = 150.0F + 120.0F;
        this.logicalLayout.pointD[1] = 50.0F + 120.0F;
        this.logicalLayout.pointE[0] = 650.0F;
        this.logicalLayout.pointE[1] = 50.0F;
        this.logicalLayout.pointF[0] = 650.0F + 120.0F;
        this.logicalLayout.pointF[1] = 50.0F + 120.0F;
        this.logicalLayout.pointG[0] = 680.0F;
        this.logicalLayout.pointG[1] = 250.0F;
        this.logicalLayout.pointH[0] = 680.0F + 120.0F;
        this.logicalLayout.pointH[1] = 250.0F + 120.0F;
        this.finishing = false;
        this.thrustPressed = false;
        // Because averageTime starts at 0, early updates pull smoothedTime down. A first measured
        // time of 1/30 gives averageTime 0.00167 and smoothedTime about 0.0302, and the values
        // settle as the 20-frame average fills.
        this.smoothedTime = this.defaultStep;
        this.averageTime = 0.0;
        this.averageWindow = 20.0;
        this.smoothingFactor = 0.1;
    }

    /**
     * Synchronized so callers on other threads see the latest value written by setScreenState.
     */
    public synchronized int getScreenState() {
        return this.screenState;
    }

    /**
     * Only value 1, the state 10 message, is acted on. It returns to the main menu and re-arms
     * messageSent, so a later visit to state 10 sends again.
     */
    public synchronized void onMessageHandled(int what) {
        if (what == 1) {
            this.setScreenState(3);
            this.messageSent = false;
        }
    }

    /**
     * Copies the pixel-space button rectangles computed in onSurfaceChanged; before the first
     * surface change every point is still 0.
     */
    public void copyLayout(LayoutRegions target) {
        target.pointA[0] = this.screenLayout.pointA[0];
        target.pointA[1] = this.screenLayout.pointA[1];
        target.pointB[0] = this.screenLayout.pointB[0];
        target.pointB[1] = this.screenLayout.pointB[1];
        target.pointC[0] = this.screenLayout.pointC[0];
        target.pointC[1] = this.screenLayout.pointC[1];
        target.pointD[0] = this.screenLayout.pointD[0];
        target.pointD[1] = this.screenLayout.pointD[1];
        target.pointE[0] = this.screenLayout.pointE[0];
        target.pointE[1] = this.screenLayout.pointE[1];
        target.pointF[0] = this.screenLayout.pointF[0];
        target.pointF[1] = this.screenLayout.pointF[1];
        target.pointG[0] = this.screenLayout.pointG[0];
        target.pointG[1] = this.screenLayout.pointG[1];
        target.pointH[0] = this.screenLayout.pointH[0];
        target.pointH[1] = this.screenLayout.pointH[1];
    }

    // Input is only accepted when it was produced for the screen currently shown
    public synchronized void queueInput(TouchState input) {
        // A matching snapshot replaces whatever is pending rather than queuing behind it, so only
        // the latest touch survives until the render thread reads it.
        if (input.screenId == this.screenState) {
            this.pendingInput.copyFrom(input);
        }

    }

    /**
     * The buffer is written as "TIME ", two minute digits, a separator and two second digits,
     * and the length 10 is returned. Adding '0' turns a value 0 to 9 into its digit character.
     * Example: 3 minutes 7 seconds gives the digits 0 3 and 0 7. Both values must
     * be 0 to 99, or the tens place is not a digit.
     */
    private int formatTime(int minutes, int seconds) {
        this.textBuffer[0] = 'T';
        this.textBuffer[1] = 'I';
        this.textBuffer[2] = 'M';
        this.textBuffer[3] = 'E';
        this.textBuffer[4] = ' ';
        this.textBuffer[5] = (char) ('0' + minutes / 10);
        this.textBuffer[6] = (char) ('0' + minutes % 10);
        this.textBuffer[7] = ':';
        this.textBuffer[8] = (char) ('0' + seconds / 10);
        this.textBuffer[9] = (char) ('0' + seconds % 10);
        return 10;
    }

    /**
     * Writes L, round, /, total, a space and P, then the rank, and returns the length. Each digit
     * is '0' plus the value, so round and total must be 0 to 9. Example: round 2, total 3 and rank
     * 1 give L2/3 P1 with length 7.
     */
    private int formatRoundLabel(int round, int totalRounds, int rank) {
        int length = 7;
        this.textBuffer[0] = 'L';
        this.textBuffer[1] = (char) ('0' + round);
        this.textBuffer[2] = '/';
        this.textBuffer[3] = (char) ('0' + totalRounds);
        this.textBuffer[4] = ' ';
        this.textBuffer[5] = 'P';
        if (round < 10) {
            this.textBuffer[6] = (char) ('0' + rank);
        } else {
            this.textBuffer[6] = (char) ('0' + rank / 10);
            this.textBuffer[7] = (char) ('0' + rank % 10);
            length = 8;
        }

        return length;
    }

    /**
     * Runs for one frame of state 0 and draws nothing; gl is unused. It resets timing and thrust,
     * snapshots the settings, initializes the engine for levelIndex with the throttle setting,
     * caches the level size that computeScroll clamps against and switches to state 1. frameTimer
     * starts last, so the first runLevelFrame measures from the end of this setup.
     */
    private void startLevel(GL10 gl) {
        this.frameAccum = 0.0;
        this.thrustPressed = false;
        this.settings.copyTo(this.currentSettings);
        this.engine.init(this.levelIndex, this.currentSettings.throttle);
        this.engine.getLevelDimensions(this.levelDimensions);
        this.setScreenState(1);
        this.frameTimer.start();
        this.thrustAngle = 0;
    }

    /**
     * Decodes the raw resource into a Bitmap, sets wrap and filter parameters for this slot and
     * uploads the image. Must run on the GL thread after glGenTextures. The stream is closed right
     * after decoding, a close failure is ignored, and the Bitmap is recycled once GL holds its
     * copy.
     */
    private void loadTexture(GL10 gl, int textureIndex, int resourceId) {
        InputStream stream = this.activity.getResources().openRawResource(resourceId);
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        try {
            stream.close();
        } catch (IOException e) {
        }
        // Parameters and the upload below apply to whichever texture is bound, so this bind must
        // come first.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[textureIndex]);
        // Tiled textures repeat, all others are clamped to the edge
        if (textureIndex != 2 && textureIndex != 25 && textureIndex != 44 && textureIndex != 28 && textureIndex != 27 && textureIndex != 45 && textureIndex != 82 && textureIndex != 51 && textureIndex != 50 && textureIndex != 48 && textureIndex != 49 && textureIndex != 52) {
            // Any texture drawn with coordinates outside 0..1 has to be in the list above, or it
            // smears its edge pixels instead of tiling.
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        } else {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        }

        // Both branches set linear filtering, so every texture is filtered linearly either way.
        if (textureIndex != 2 && textureIndex != 25 && textureIndex != 44) {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        } else {
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        }

        // Uploads at mip level 0 with no border and makes no mipmaps, which fits the plain
        // GL_LINEAR minifying filter set above.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    /**
     * Draws length characters from text as textured quads from font slot 26. The pen starts at x,
     * y in the current model-view space, at the lower-left corner of the first glyph cell.
     * colorMode 1 tints the glyphs green and then resets the color to opaque white; any other
     * value keeps the current color.
     */
    private void drawText(GL10 gl, char[] text, int length, float x, float y, float scale, boolean centered, int colorMode) {
        if (colorMode == 1) {
            gl.glColor4f(0.17F, 0.65F, 0.17F, 1.0F);
        }

        double penX = x;
        double penY = y;
        // Font metrics are in font units; multiplying by scale gives logical units, so scale 2
        // doubles every width, height and gap.
        double glyphWidth = this.fontInfo.cellWidth * scale;
        double glyphHeight = this.font.getCellHeight() * scale;
        double padding = this.fontInfo.padding * scale;
        double spaceWidth = this.fontInfo.spaceWidth * scale;

        for (int index = 0; index < length; ++index) {
            char ch = text[index];
            // A space or an unknown character advances by the cell width plus padding. A newline
            // returns to x and moves one cell height down, since y grows upwards.
            if (ch == ' ') {
                penX = penX + spaceWidth + padding;
            } else if (ch == '\n') {
                penX = x;
                penY = penY - glyphHeight;
            } else if (this.font.getGlyphQuad(ch, this.glyphInfo)) {
                double centerOffset = 0.0;
                // In centered mode each glyph sits in a cell one space wide. Example: with
                // spaceWidth 10 and a scaled advance of 6, the glyph is shifted right by 2.
                if (centered) {
                    centerOffset = (spaceWidth - this.glyphInfo.advance * scale) / 2.0;
                    penX += centerOffset;
                }

                this.quadVertices[0] = (float) penX;
                this.quadVertices[1] = (float) penY;
                this.quadVertices[2] = (float) (penX + glyphWidth);
                this.quadVertices[3] = (float) penY;
                this.quadVertices[4] = (float) (penX + glyphWidth);
                this.quadVertices[5] = (float) (penY + glyphHeight);
                this.quadVertices[6] = (float) penX;
                this.quadVertices[7] = (float) (penY + glyphHeight);
                this.quadTexCoords[0] = (float) this.glyphInfo.uv[0][0];
                this.quadTexCoords[1] = 1.0F - (float) this.glyphInfo.uv[0][1];
                this.quadTexCoords[2] = (float) this.glyphInfo.uv[1][0];
                this.quadTexCoords[3] = 1.0F - (float) this.glyphInfo.uv[1][1];
                this.quadTexCoords[4] = (float) this.glyphInfo.uv[2][0];
                this.quadTexCoords[5] = 1.0F - (float) this.glyphInfo.uv[2][1];
                this.quadTexCoords[6] = (float) this.glyphInfo.uv[3][0];
                this.quadTexCoords[7] = 1.0F - (float) this.glyphInfo.uv[3][1];
                this.quadRenderer.resetTexCoords();
                this.quadRenderer.setVertices(this.quadVertices);
                this.quadRenderer.setTexCoords(this.quadTexCoords);
                this.quadRenderer.setTextureIndex(26);
                this.quadRenderer.draw(gl);
                if (centered) {
                    // Undoing the shift keeps cells evenly spaced. Example: from pen 0 with offset
                    // 2 the glyph is drawn at 2, then the pen moves to 2 + 10 - 2 + padding = 10 +
                    // padding.
                    penX = spaceWidth - centerOffset + penX + padding;
                } else {
                    // Proportional mode advances by the glyph's own scaled width plus padding, so
                    // narrow glyphs pack closer.
                    penX = this.glyphInfo.advance * scale + penX + padding;
                }
            } else {
                penX = penX + spaceWidth + padding;
            }
        }

        if (colorMode == 1) {
            gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        }

    }

    // Centers the view on the ship, clamped to the level bounds
    private boolean computeScroll(ScrollOffset offset, boolean displaced, float displacementX, float displacementY) {
        boolean scrolled = false;
        // A level exactly the size of the 800x480 view never scrolls: the offset stays 0 and the
        // method returns false, a result drawLevel does not read.
        if (800 == this.levelDimensions.mWidth && 480 == this.levelDimensions.mHeight) {
            offset.offsetX = 0.0F;
            offset.offsetY = 0.0F;
        } else {
            float maxX = this.levelDimensions.mWidth - 800.0F;
            float maxY = this.levelDimensions.mHeight - 480.0F;
            // Subtracting half the view, 400 by 240, puts the ship at the center of the screen
            // before clamping. The optional engine displacement then shifts that target.
            float[] position = new float[]{this.shipPosition.mPositionX - 400.0F, this.shipPosition.mPositionY - 240.0F};
            if (displaced) {
                position[0] += displacementX;
                position[1] += displacementY;
            }

            // Clamping keeps the view inside the level. Example: in a 1600-wide level maxX is 800,
            // so a ship at x 1500 gives 1100, clamped to 800, and a ship at x 100 gives -300,
            // clamped to 0.
            if (position[0] < 0.0F) {
                position[0] = 0.0F;
            } else if (position[0] > maxX) {
                position[0] = maxX;
            }

            if (position[1] < 0.0F) {
                position[1] = 0.0F;
            } else if (position[1] > maxY) {
                position[1] = maxY;
            }

            offset.offsetX = position[0];
            offset.offsetY = position[1];
            scrolled = true;
        }

        return scrolled;
    }

    /**
     * Handles one frame of state 1. It measures time, acts on a back request or a touch on the
     * exit button, turns rotate and thrust input into engine controls, steps the engine with the
     * smoothed time and draws the level. When the engine reports state 1 or 2 it switches screens
     * and queues sounds. The two early exits leave the level without drawing this frame.
     */
    private void runLevelFrame(GL10 gl) {
        double elapsed;
        if (this.useSavedElapsed) {
            elapsed = this.savedElapsed;
            this.useSavedElapsed = false;
        } else {
            elapsed = this.frameTimer.stop();
        }

        // Restarting the timer right away makes the next frame's measurement include the time
        // spent updating and drawing this one.
        this.frameTimer.start();
        this.frameAccum += elapsed;
        // A back request ends the level: the engine is finished, music is paused and the level
        // select screen opens.
        if (this.getScreenRequest() == 1) {
            this.setScreenRequest(0);
            this.engine.finish();
            this.audio.queuePauseMusic();
            this.audio.queueNoop();
            this.setScreenState(5);
        } else {
            this.syncInput();
            if (this.currentInput.touching) {
                float touchX = this.currentInput.touchX;
                // Touch y grows downwards from the top of the surface, so it is flipped against
                // screenHeight, the letterbox margin is removed and the result is scaled to
                // logical units. Example: on a 1600x960 surface screenScale is 0.5 with no
                // margins, so a touch at (800, 100) becomes (400, 430), inside the exit square.
                float touchY = this.screenHeight - this.currentInput.touchY;
                touchX -= this.offsetX;
                touchY -= this.offsetY;
                float viewX = touchX * this.screenScale;
                float viewY = touchY * this.screenScale;
                if (viewX >= this.exitButtonBounds[0] && viewX <= this.exitButtonBounds[4] && viewY >= this.exitButtonBounds[1] && viewY <= this.exitButtonBounds[5]) {
                    this.engine.finish();
                    this.audio.queuePauseMusic();
                    this.audio.queueNoop();
                    this.setScreenState(5);
                    return;
                }
            }

            // Settings are re-copied on every level frame, so the snapshot always reflects the
            // latest Settings state.
            this.settings.copyTo(this.currentSettings);
            int rotationSpeed = this.currentSettings.rotationSpeed;
            // A non-zero steering type halves the rotation speed with an unsigned shift when the
            // speed is above 1. Example: 5 becomes 2 and 2 becomes 1, while 1 stays 1.
            if (this.currentSettings.steeringType != 0 && rotationSpeed > 1) {
                rotationSpeed >>>= 1;
            }

            long soundFlags = 0L;
            int engineState;
            // With no accumulated time the engine is not stepped and no sounds are collected, but
            // its state is still read so that a finished level is noticed.
            if (this.frameAccum <= 0.0) {
                engineState = this.engine.getState();
            } else {
                // Smooth the frame time with a running average before stepping the engine
                this.averageTime = (this.frameAccum + this.averageTime * (this.averageWindow - 1.0)) / this.averageWindow;
                this.smoothedTime += (this.averageTime - this.smoothedTime) * this.smoothingFactor;
                this.frameAccum = this.smoothedTime;
                // Degrees to turn in this update, rounded to nearest: time × 30 × speed. Example:
                // a time of 1/30 at speed 4 gives floor(4 + 0.5) = 4. Steps above 360 are reduced
                // modulo 360.
                int rotationStep = (int) Math.floor(this.frameAccum * 30.0 * rotationSpeed + 0.5);
                if (rotationStep > 360) {
                    rotationStep %= 360;
                }

                // Left adds and right subtracts, wrapping into the 0 to 360 range; if both are
                // held, only left applies. Example: heading 358 plus a step of 4 is 362, which
                // wraps to 2.
                if (this.currentInput.rotateLeft) {
                    this.thrustAngle = rotationStep + this.thrustAngle;
                    if (this.thrustAngle > 360) {
                        this.thrustAngle %= 360;
                    }
                } else if (this.currentInput.rotateRight) {
                    this.thrustAngle -= rotationStep;
                    if (this.thrustAngle < 0) {
                        this.thrustAngle += 360;
                    }
                }

                // Controls must reach the engine before update, so this step uses the current
                // heading, thrust and cargo-drop input.
                this.controls.mThrustAngle = this.thrustAngle;
                this.controls.mThrustPressed = this.currentInput.thrust;
                this.controls.mDropPressed = this.currentInput.dropCargo;
                this.engine.setUserControlsState(this.controls);
                this.thrustPressed = this.controls.mThrustPressed;
                this.engine.update(this.stepDuration, this.frameAccum);
                engineState = this.engine.getState();
                soundFlags = this.engine.getSoundsPlaying();
                this.frameAccum = 0.0;
            }

            // drawLevel also refreshes displayItems, whose minutes and seconds are handed to the
            // high score screen just below.
            this.drawLevel(gl);
            ++this.frameCount;
            // Engine state 1 ends the level and opens high score entry for this level's time.
            // State 2 finishes the engine and sets state 0, so the next frame restarts the same
            // levelIndex through startLevel.
            if (engineState != 0) {
                if (engineState == 1) {
                    this.engine.finish();
                    this.audio.queuePauseMusic();
                    this.audio.queueNoop();
                    this.highScoreScreen.startLevel(this.levelIndex, this.displayItems.mMinutes, this.displayItems.mSeconds, this.scores);
                    this.setScreenState(4);
                    // Each branch adds its own sound bit, 8 or 4, and clears bit 23, since
                    // -8388609 is the complement of 1 << 23.
                    soundFlags |= 8L;
                    soundFlags &= -8388609L;
                } else if (engineState == 2) {
                    this.engine.finish();
                    this.setScreenState(0);
                    soundFlags |= 4L;
                    soundFlags &= -8388609L;
                }
            }

            // Sounds are queued only when some flag is set; a frame without an engine update
            // contributes none.
            if (soundFlags != 0L) {
                this.audio.queueFlags(soundFlags);
            }

            // The timer is stopped again at the end of the frame, and the last reading is kept in
            // savedElapsed for useSavedTime.
            this.frameTimer.stop();
            this.savedElapsed = this.frameTimer.stop();
        }
    }

    /**
     * Clearing both input copies on every switch keeps the touch that picked a screen from also
     * being handled by the screen it opened. The method is synchronized with queueInput, so the
     * state and the pending input change together.
     */
    private synchronized void setScreenState(int state) {
        this.screenState = state;
        this.clearPendingInput();
        this.currentInput.reset();
    }

    /**
     * Handles one frame of every menu-like state. A pending back request sends states 2, 5, 9, 10,
     * 11 and 12 to the main menu without drawing. Otherwise the current screen is drawn and, if it
     * is touched, its result code decides the next state. A touch whose code is not listed for
     * that screen only clears the pending input.
     */
    private void renderScreen(GL10 gl) {
        int result = 0;
        boolean done = false;
        gl.glEnableClientState(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Reading and then clearing consumes the request, so in states 3 and 4, which do not react
        // to it, the request is dropped rather than kept for later.
        int request = this.getScreenRequest();
        this.setScreenRequest(0);
        if (request == 1) {
            if (this.screenState == 5) {
                this.setScreenState(3);
                return;
            }

            if (this.screenState == 2) {
                this.setScreenState(3);
                return;
            }

            if (this.screenState == 9) {
                this.setScreenState(3);
                return;
            }

            if (this.screenState == 10) {
                this.setScreenState(3);
                return;
            }

            if (this.screenState == 11) {
                this.setScreenState(3);
                return;
            }

            if (this.screenState == 12) {
                this.setScreenState(3);
                return;
            }
        }

        this.syncInput();
        switch (this.screenState) {
            case 2:
                this.optionsScreen.draw(gl);
                if (this.currentInput.touching) {
                    result = this.optionsScreen.handleTouch(this.currentInput);
                    // After handling a touch each screen clears pendingInput, so a touch is acted
                    // on once until the input side queues a new one; currentInput keeps the
                    // snapshot for the rest of this frame.
                    this.pendingInput.reset();
                    // Result 100 saves the settings before returning to the main menu; 101 returns
                    // without saving.
                    if (result == 100) {
                        this.settings.save();
                        this.setScreenState(3);
                        break;
                    }

                    if (result == 101) {
                        this.setScreenState(3);
                    }
                }
                break;
            case 3:
                this.mainMenu.draw(gl);
                if (this.currentInput.touching) {
                    // Main menu results: 100 opens level select, 101 options, 102 the mission
                    // screen and 103 the Handler hand-off state 10. 104 initializes engine level 0
                    // with throttle off and runs it with the notice screen in state 11.
                    result = this.mainMenu.onTouch(this.currentInput);
                    this.pendingInput.reset();
                    if (result == 100) {
                        this.setScreenState(5);
                        break;
                    }

                    if (result == 101) {
                        this.setScreenState(2);
                        break;
                    }

                    if (result == 102) {
                        this.setScreenState(9);
                        break;
                    }

                    if (result == 103) {
                        this.setScreenState(10);
                        break;
                    }

                    if (result == 104) {
                        this.engine.init(0, false);
                        this.engine.getLevelDimensions(this.levelDimensions);
                        // The timer is started here because state 11 stops it on every frame to
                        // step the engine.
                        this.frameTimer.start();
                        this.setScreenState(11);
                    }
                }
                break;
            case 4:
                this.highScoreScreen.draw(gl);
                if (this.currentInput.touching) {
                    result = this.highScoreScreen.onTouch(this.currentInput);
                    this.pendingInput.reset();
                    if (result == 100) {
                        // A time is stored only when getRank reports a positive rank for it;
                        // either way the flow returns to level select.
                        if (this.scores.getRank(this.levelIndex, this.displayItems.mMinutes, this.displayItems.mSeconds) > 0) {
                            String name = this.highScoreScreen.getName();
                            this.scores.insertScore(this.levelIndex, name, this.displayItems.mMinutes, this.displayItems.mSeconds);
                            this.scores.save();
                        }

                        this.setScreenState(5);
                    }
                }
                break;
            case 5:
                this.levelSelectScreen.draw(gl);
                if (this.currentInput.touching) {
                    result = this.levelSelectScreen.onTouch(this.currentInput);
                    this.pendingInput.reset();
                    // 132 goes back, and 100 to 129 choose a level. The result is incremented
                    // before 100 is subtracted, so 100 selects levelIndex 1 and 129 selects 30.
                    if (result == 132) {
                        this.setScreenState(3);
                    } else if (result >= 100 && result <= 129) {
                        this.settings.copyTo(this.currentSettings);
                        // Music is chosen from the current tune setting and queued to start before
                        // the level begins in state 0.
                        this.audio.selectMusic(this.currentSettings.tune);
                        this.audio.queueStartMusic();
                        result++;
                        this.levelIndex = result - 100;
                        this.setScreenState(0);
                    }
                }
                break;
            case 9:
                this.missionScreen.draw(gl);
                if (this.currentInput.touching) {
                    result = this.missionScreen.onTouch(this.currentInput);
                    this.pendingInput.reset();
                    if (result == 100) {
                        // Initializes the engine with level -1 and runs it in state 12, with
                        // okOverlay drawn on top.
                        this.engine.init(-1, false);
                        this.engine.getLevelDimensions(this.levelDimensions);
                        this.frameTimer.start();
                        this.setScreenState(12);
                    }
                }
                break;
            case 10:
                // messageSent keeps this state from sending again on every frame. It stays set
                // until onMessageHandled(1), and nothing is drawn meanwhile.
                if (!this.messageSent) {
                    this.messageSent = true;
                    this.handler.sendMessage(Message.obtain(this.handler, 1));
                }
                break;
            case 11: {
                // States 11 and 12 step the engine with a fixed 1/60 step and the time since
                // frameTimer was last started; engine state 2 ends them without drawing.
                double elapsed = this.frameTimer.stop();
                this.engine.update(0.016666666666666666, elapsed);
                if (this.engine.getState() == 2) {
                    done = true;
                }

                if (!done) {
                    // The timer is restarted only while the level keeps running.
                    this.frameTimer.start();
                    // noticeScreen is drawn first, and drawLevel skips glClear in state 11, so the
                    // level is drawn over it rather than erasing it.
                    this.noticeScreen.draw(gl);
                    this.drawLevel(gl);
                    this.engine.getState();
                    if (this.currentInput.touching) {
                        result = this.noticeScreen.onTouch(this.currentInput);
                        this.pendingInput.reset();
                        if (result == 100) {
                            done = true;
                        }
                    }
                }

                // Ending state 11 closes the activity; finishing stays set, so onDrawFrame draws
                // nothing more while that happens.
                if (done) {
                    this.finishing = true;
                    this.engine.finish();
                    this.activity.finish();
                }
                break;
            }
            case 12: {
                double elapsed = this.frameTimer.stop();
                this.engine.update(0.016666666666666666, elapsed);
                if (this.engine.getState() == 2) {
                    done = true;
                }

                if (!done) {
                    this.frameTimer.start();
                    this.drawLevel(gl);
                    this.okOverlay.draw(gl);
                    this.engine.getState();
                    if (this.currentInput.touching) {
                        result = this.okOverlay.handleTouch(this.currentInput);
                        this.pendingInput.reset();
                        if (result == 100) {
                            done = true;
                        }
                    }
                }

                // Ending state 12 finishes the engine and returns to the main menu.
                if (done) {
                    this.engine.finish();
                    this.setScreenState(3);
                }
                break;
            }
            default:
                break;
        }

    }

    private synchronized int getScreenRequest() {
        return this.screenRequest;
    }

    /**
     * Draws the engine's current scene. It refreshes ship position and display items, sets the
     * scroll translation and draws any engine message or settings panel. Then it draws every
     * polygon group in permutation order with that group's texture choices. When a countdown is
     * present it finally adds the timer, the racing line, the exit button and the control buttons.
     * All drawing happens inside one pushed matrix that is popped at the end.
     */
    private void drawLevel(GL10 gl) {
        this.engine.getShipPosition(this.shipPosition);
        this.engine.getAdditionalDisplayItems(this.displayItems);
        // State 11 keeps the notice screen drawn earlier in the frame by not clearing.
        if (this.screenState != 11) {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }

        gl.glPushMatrix();
        float translateX;
        float translateY;
        // With auto scroll the engine supplies the displacement directly; otherwise the view
        // follows the ship through computeScroll. Both paths add 0.5 to the translation.
        if (this.displayItems.mAutoScroll) {
            translateX = 0.5F - this.displayItems.mAutoScrollDispX;
            translateY = 0.5F - this.displayItems.mAutoScrollDispY;
        } else {
            this.scrollOffset.offsetX = 0.0F;
            this.scrollOffset.offsetY = 0.0F;
            this.computeScroll(this.scrollOffset, this.displayItems.mScrollDisplacement, this.displayItems.mScrollDisplacementX, this.displayItems.mScrollDisplacementY);
            translateX = 0.5F - this.scrollOffset.offsetX;
            translateY = 0.5F - this.scrollOffset.offsetY;
        }

        // Everything up to glPopMatrix is shifted by this translation, so text and buttons meant
        // to stay fixed on screen subtract translateX and translateY. Example: with a scroll
        // offset of 300, translateX is -299.5, and text given x 10 - translateX = 309.5 lands at
        // screen x 10.
        gl.glTranslatef(translateX, translateY, 0.0F);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Messages 1 to 4 draw one line near the bottom-left of the screen. Messages 5 to 11 draw
        // a settings panel whose label and button coordinates are given in level space, without
        // subtracting the translation.
        if (this.displayItems.mDisplayMessage) {
            switch (this.displayItems.mMessage) {
                case 1:
                    this.drawString(gl, messageRotateShip, messageRotateShip.length, 10.0F - translateX, 10.0F - translateY, 2.0F);
                    break;
                case 2:
                    this.drawString(gl, messageThrust, messageThrust.length, 10.0F - translateX, 10.0F - translateY, 2.0F);
                    break;
                case 3:
                    this.drawString(gl, messageRelease, messageRelease.length, 10.0F - translateX, 10.0F - translateY, 2.0F);
                    break;
                case 4:
                    this.drawString(gl, messageExitRegion, messageExitRegion.length, 10.0F - translateX, 10.0F - translateY, 2.0F);
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    this.drawString(gl, labelRotationSpeed, labelRotationSpeed.length, 131.5F, 380.0F, 1.9499999F);
                    this.drawString(gl, labelSfxVolume, labelSfxVolume.length, 131.5F, 334.5F, 1.9499999F);
                    this.drawString(gl, labelMusicVolume, labelMusicVolume.length, 131.5F, 289.0F, 1.9499999F);
                    // Colored labels use colorMode 1, the green tint in drawText.
                    this.drawStringColored(gl, labelDampers, labelDampers.length, 131.5F, 243.5F, 1.9499999F, 1);
                    this.drawStringColored(gl, labelSteer, labelSteer.length, 404.5F, 243.5F, 1.9499999F, 1);
                    this.drawStringColored(gl, labelTune, labelTune.length, 131.5F, 198.0F, 1.9499999F, 1);
                    this.drawString(gl, labelReset, labelReset.length, 320.0F, 139.5F, 1.9499999F);
                    this.drawString(gl, labelOk, labelOk.length, 157.5F, 139.5F, 1.9499999F);
                    this.drawString(gl, labelCancel, labelCancel.length, 489.0F, 139.5F, 1.9499999F);
                    this.drawString(gl, labelEight, labelEight.length, 430.5F, 380.0F, 1.9499999F);
                    this.drawString(gl, labelTenA, labelTenA.length, 430.5F, 334.5F, 1.9499999F);
                    this.drawString(gl, labelTenB, labelTenB.length, 430.5F, 289.0F, 1.9499999F);
                    this.drawString(gl, labelOn, labelOn.length, 307.0F, 243.5F, 1.9499999F);
                    // Message 10 labels the steering choice PRESS; every other panel message
                    // labels it SWIPE.
                    if (this.displayItems.mMessage == 10) {
                        this.drawString(gl, labelPress, labelPress.length, 528.0F, 243.5F, 1.9499999F);
                    } else {
                        this.drawString(gl, labelSwipe, labelSwipe.length, 528.0F, 243.5F, 1.9499999F);
                    }

                    this.drawString(gl, labelStone, labelStone.length, 255.0F, 198.0F, 1.9499999F);
                    // Three rows of minus (slot 41) and plus (slot 40) squares, each 45.5 units
                    // across, sit beside the first three labels. setQuad writes the corners
                    // directly in the renderer's stored order.
                    this.quadRenderer.resetTexCoords();
                    this.quadRenderer.setQuad(528.0F, 380.0F, 573.5F, 425.5F);
                    this.quadRenderer.setTextureIndex(41);
                    this.quadRenderer.draw(gl);
                    this.quadRenderer.resetTexCoords();
                    this.quadRenderer.setQuad(599.5F, 380.0F, 645.0F, 425.5F);
                    this.quadRenderer.setTextureIndex(40);
                    this.quadRenderer.draw(gl);
                    this.quadRenderer.resetTexCoords();
                    this.quadRenderer.setQuad(528.0F, 334.5F, 573.5F, 380.0F);
                    this.quadRenderer.setTextureIndex(41);
                    this.quadRenderer.draw(gl);
                    this.quadRenderer.resetTexCoords();
                    this.quadRenderer.setQuad(599.5F, 334.5F, 645.0F, 380.0F);
                    this.quadRenderer.setTextureIndex(40);
                    this.quadRenderer.draw(gl);
                    this.quadRenderer.resetTexCoords();
                    this.quadRenderer.setQuad(528.0F, 289.0F, 573.5F, 334.5F);
                    this.quadRenderer.setTextureIndex(41);
                    this.quadRenderer.draw(gl);
                    this.quadRenderer.resetTexCoords();
                    this.quadRenderer.setQuad(599.5F, 289.0F, 645.0F, 334.5F);
                    this.quadRenderer.setTextureIndex(40);
                    this.quadRenderer.draw(gl);
                    this.quadRenderer.resetTexCoords();
                    // Only messages 5, 9 and 10 add a footer line; 6, 7, 8 and 11 show the panel
                    // alone.
                    if (this.displayItems.mMessage == 5) {
                        this.drawString(gl, messageChangeRotation, messageChangeRotation.length, 10.0F - translateX, 10.0F - translateY, 2.0F);
                    } else if (this.displayItems.mMessage == 9) {
                        this.drawString(gl, labelSwitchControls, labelSwitchControls.length, 10.0F - translateX, 10.0F - translateY, 2.0F);
                    } else if (this.displayItems.mMessage == 10) {
                        this.drawString(gl, messageSwitchControls, messageSwitchControls.length, 10.0F - translateX, 10.0F - translateY, 2.0F);
                    }
                    break;
                default:
                    break;
            }
        }

        // Group 6 is fetched up front since it is drawn in two passes
        this.polygonCount = 0;
        // Group 6 is copied into the pool here, before the group loop, and the group 6 branch
        // below draws from the pool.
        int groupSixCount = this.engine.getGroupElementCount(6);
        if (groupSixCount > 0) {
            for (int index = 0; index < groupSixCount; ++index) {
                this.polygons[index].reset();
                this.engine.getGroupElement(6, index, this.polygons[index]);
            }

            this.polygonCount = groupSixCount;
        }

        // Counts opponent ship polygons drawn so far this frame. Each hint 67 to 71 reads the
        // thrust flag at this index and advances it, so the nth such polygon across all groups
        // uses the nth flag.
        int opponentIndex = 0;

        // Group numbers come from GameEngine.permutation, so groups later in that table draw over
        // earlier ones; only the first 15 entries are visited.
        for (int groupIndex = 0; groupIndex < 15; ++groupIndex) {
            int group = GameEngine.permutation[groupIndex];
            int count;
            // Group 5 is drawn as outlines, with texturing and the texture coordinate array
            // switched off first.
            if (group == 5) {
                gl.glDisable(GL10.GL_TEXTURE_2D);
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                count = this.engine.getGroupElementCount(group);
                if (count <= 0) {
                    continue;
                }

                for (int element = 0; element < count; ++element) {
                    this.engine.getGroupElement(5, element, this.polygonScratch);
                    // Elements with mState 0 are skipped here, and likewise in every other group.
                    if (this.polygonScratch.mState != 0) {
                        this.lineRenderer.setVertices(this.polygonScratch.mNumVertices, this.polygonScratch.mVertices);
                        this.lineRenderer.draw(gl);
                    }
                }
                continue;
            }

            int element;
            if (group == 6) {
                // Group 6 takes two passes over the pool: every non-quad outline first, then, with
                // texturing back on, every four-vertex element as a quad, so the quads cover the
                // outlines.
                for (element = 0; element < this.polygonCount; ++element) {
                    if (this.polygons[element].mState != 0 && this.polygons[element].mNumVertices != 4) {
                        this.lineRenderer.setVertices(this.polygons[element].mNumVertices, this.polygons[element].mVertices);
                        this.lineRenderer.draw(gl);
                    }
                }

                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

                for (element = 0; element < this.polygonCount; ++element) {
                    if (this.polygons[element].mState != 0 && this.polygons[element].mNumVertices == 4) {
                        this.quadRenderer.resetTexCoords();
                        this.quadRenderer.setVertices(this.polygons[element].mVertices);
                        // Hint 10 uses slot 44 and every other quad uses slot 25; both show the
                        // full upright texture.
                        if (this.polygons[element].mBitmapHintId == 10) {
                            this.quadRenderer.setTextureIndex(44);
                        } else {
                            this.quadRenderer.setTextureIndex(25);
                        }

                        this.quadRenderer.setTexCoords(this.fullTexCoords);
                        this.quadRenderer.draw(gl);
                    }
                }
                continue;
            }

            count = this.engine.getGroupElementCount(group);
            if (count > 0) {
                for (element = 0; element < count; ++element) {
                    // One scratch entry serves every element, so it is reset before each fetch.
                    this.polygonScratch.reset();
                    this.engine.getGroupElement(group, element, this.polygonScratch);
                    // Outside groups 5 and 6, only primary polygons of active elements are drawn.
                    if (this.polygonScratch.mState != 0 && this.polygonScratch.mPrimaryPolygon) {
                        // Both renderers get default unit texture coordinates first; branches that
                        // set no coordinates of their own keep these.
                        this.quadRenderer.resetTexCoords();
                        this.triangleRenderer.resetTexCoords();
                        int textureIndex;
                        switch (group) {
                            case 0:
                            case 14:
                                // In groups 0 and 14 only hint ids 58 to 62 and 74 to 77 are
                                // drawn, as an upright full texture over mBitmapVertices. 58 gives
                                // slot 85, 62 slot 43, 74 slot 83, 75 slot 84, and 76 and 77 slot
                                // 102. 59, 60 and 61 keep slot 0, which QuadRenderer draws
                                // untextured.
                                if (this.polygonScratch.mBitmapHintId == 59 || this.polygonScratch.mBitmapHintId == 58 || this.polygonScratch.mBitmapHintId == 60 || this.polygonScratch.mBitmapHintId == 61 || this.polygonScratch.mBitmapHintId == 62 || this.polygonScratch.mBitmapHintId == 74 || this.polygonScratch.mBitmapHintId == 75 || this.polygonScratch.mBitmapHintId == 76 || this.polygonScratch.mBitmapHintId == 77) {
                                    this.bitmapTexCoords[0] = 0.0F;
                                    this.bitmapTexCoords[1] = 1.0F;
                                    this.bitmapTexCoords[2] = 1.0F;
                                    this.bitmapTexCoords[3] = 1.0F;
                                    this.bitmapTexCoords[4] = 1.0F;
                                    this.bitmapTexCoords[5] = 0.0F;
                                    this.bitmapTexCoords[6] = 0.0F;
                                    this.bitmapTexCoords[7] = 0.0F;
                                    textureIndex = 0;
                                    if (this.polygonScratch.mBitmapHintId == 58) {
                                        textureIndex = 85;
                                    } else if (this.polygonScratch.mBitmapHintId == 62) {
                                        textureIndex = 43;
                                    } else if (this.polygonScratch.mBitmapHintId == 74) {
                                        textureIndex = 83;
                                    } else if (this.polygonScratch.mBitmapHintId == 75) {
                                        textureIndex = 84;
                                    } else if (this.polygonScratch.mBitmapHintId == 76) {
                                        textureIndex = 102;
                                    } else if (this.polygonScratch.mBitmapHintId == 77) {
                                        textureIndex = 102;
                                    }

                                    this.quadRenderer.setVertices(this.polygonScratch.mBitmapVertices);
                                    this.quadRenderer.setTexCoords(this.bitmapTexCoords);
                                    this.quadRenderer.setTextureIndex(textureIndex);
                                    this.quadRenderer.draw(gl);
                                }
                                break;
                            case 1:
                                // Group 1 fills level shapes. Hints 0 and 11 take screen-mapped
                                // background coordinates in the last branch, 12 uses slot 2 with
                                // the engine's coordinates, and the fixed-image hints, the
                                // engine-coordinate hints, 19 and 15 follow. Any other hint draws
                                // nothing.
                                if (this.polygonScratch.mBitmapHintId != 0 && this.polygonScratch.mBitmapHintId != 11) {
                                    if (this.polygonScratch.mBitmapHintId == 12) {
                                        if (this.polygonScratch.mNumVertices == 4) {
                                            this.quadRenderer.setVertices(this.polygonScratch.mVertices);
                                            this.quadRenderer.setTexCoords(this.polygonScratch.mTextureCoords);
                                            this.quadRenderer.setTextureIndex(2);
                                            this.quadRenderer.draw(gl);
                                        } else if (this.polygonScratch.mNumVertices == 3) {
                                            this.triangleRenderer.setVertices(this.polygonScratch.mVertices);
                                            this.triangleRenderer.setTexCoords(this.polygonScratch.mTextureCoords);
                                            this.triangleRenderer.setTextureIndex(2);
                                            this.triangleRenderer.draw(gl);
                                        }
                                    } else if (this.polygonScratch.mBitmapHintId != 20 && this.polygonScratch.mBitmapHintId != 18 && this.polygonScratch.mBitmapHintId != 23 && this.polygonScratch.mBitmapHintId != 17 && this.polygonScratch.mBitmapHintId != 24 && this.polygonScratch.mBitmapHintId != 16 && this.polygonScratch.mBitmapHintId != 72 && this.polygonScratch.mBitmapHintId != 73) {
                                        if (this.polygonScratch.mBitmapHintId != 21 && this.polygonScratch.mBitmapHintId != 22 && this.polygonScratch.mBitmapHintId != 13 && this.polygonScratch.mBitmapHintId != 14 && this.polygonScratch.mBitmapHintId != 25 && this.polygonScratch.mBitmapHintId != 26) {
                                            if (this.polygonScratch.mBitmapHintId == 19) {
                                                if (this.polygonScratch.mNumVertices == 4) {
                                                    // Repeat the texture along the longer side
                                                    float width = Math.abs(this.polygonScratch.mVertices[0] - this.polygonScratch.mVertices[2]);
                                                    float height = Math.abs(this.polygonScratch.mVertices[5] - this.polygonScratch.mVertices[1]);
                                                    int repeats;
                                                    // Width comes from vertices 0 and 1 and height from
                                                    // vertices 0 and 2, so the quad is taken as an
                                                    // axis-aligned rectangle. Example: 20 wide and 100
                                                    // high gives 5 repeats of v along the height, and
                                                    // since slot 48 repeats, the image tiles five times.
                                                    if (width < height) {
                                                        repeats = (int) Math.floor(height / width);
                                                        this.bitmapTexCoords[0] = 0.0F;
                                                        this.bitmapTexCoords[1] = repeats;
                                                        this.bitmapTexCoords[2] = 1.0F;
                                                        this.bitmapTexCoords[3] = repeats;
                                                        this.bitmapTexCoords[4] = 1.0F;
                                                        this.bitmapTexCoords[5] = 0.0F;
                                                        this.bitmapTexCoords[6] = 0.0F;
                                                        this.bitmapTexCoords[7] = 0.0F;
                                                    } else {
                                                        repeats = (int) Math.floor(width / height);
                                                        this.bitmapTexCoords[0] = 0.0F;
                                                        this.bitmapTexCoords[1] = 1.0F;
                                                        this.bitmapTexCoords[2] = repeats;
                                                        this.bitmapTexCoords[3] = 1.0F;
                                                        this.bitmapTexCoords[4] = repeats;
                                                        this.bitmapTexCoords[5] = 0.0F;
                                                        this.bitmapTexCoords[6] = 0.0F;
                                                        this.bitmapTexCoords[7] = 0.0F;
                                                    }

                                                    this.quadRenderer.setVertices(this.polygonScratch.mVertices);
                                                    this.quadRenderer.setTexCoords(this.bitmapTexCoords);
                                                    this.quadRenderer.setTextureIndex(48);
                                                    this.quadRenderer.draw(gl);
                                                }
                                            } else if (this.polygonScratch.mBitmapHintId == 15) {
                                                int coord = 0;

                                                for (int vertex = 0; vertex < 4; ++vertex) {
                                                    // Water coordinates follow position: u = x / 800 ×
                                                    // 1.5625 = x / 512 and v = 1 - y / 480 × 0.9375 = 1
                                                    // - y / 512. Slot 49 repeats, so the image tiles
                                                    // every 512 units in both directions.
                                                    this.bitmapTexCoords[coord] = this.polygonScratch.mVertices[coord] / 800.0F * 1.5625F;
                                                    this.bitmapTexCoords[coord + 1] = 1.0F - this.polygonScratch.mVertices[coord + 1] / 480.0F * 0.9375F;
                                                    coord += 2;
                                                }

                                                this.quadRenderer.setVertices(this.polygonScratch.mVertices);
                                                this.quadRenderer.setTexCoords(this.bitmapTexCoords);
                                                this.quadRenderer.setTextureIndex(49);
                                                this.quadRenderer.draw(gl);
                                            }
                                        } else {
                                            // Hints 21, 22, 13, 14, 25 and 26 keep the engine's
                                            // texture coordinates, and 13 and 14 share slot 50.
                                            // Slots 51, 45, 50, 52 and 82 are all set to repeat in
                                            // loadTexture, so coordinates beyond 0 to 1 tile.
                                            textureIndex = 0;
                                            if (this.polygonScratch.mBitmapHintId == 21) {
                                                textureIndex = 51;
                                            } else if (this.polygonScratch.mBitmapHintId == 22) {
                                                textureIndex = 45;
                                            } else if (this.polygonScratch.mBitmapHintId == 13) {
                                                textureIndex = 50;
                                            } else if (this.polygonScratch.mBitmapHintId == 14) {
                                                textureIndex = 50;
                                            } else if (this.polygonScratch.mBitmapHintId == 25) {
                                                textureIndex = 52;
                                            } else if (this.polygonScratch.mBitmapHintId == 26) {
                                                textureIndex = 82;
                                            }

                                            if (this.polygonScratch.mNumVertices == 4) {
                                                this.quadRenderer.setVertices(this.polygonScratch.mVertices);
                                                this.quadRenderer.setTexCoords(this.polygonScratch.mTextureCoords);
                                                this.quadRenderer.setTextureIndex(textureIndex);
                                                this.quadRenderer.draw(gl);
                                            } else if (this.polygonScratch.mNumVertices == 3) {
                                                this.triangleRenderer.setVertices(this.polygonScratch.mVertices);
                                                this.triangleRenderer.setTexCoords(this.polygonScratch.mTextureCoords);
                                                this.triangleRenderer.setTextureIndex(textureIndex);
                                                this.triangleRenderer.draw(gl);
                                            }
                                        }
                                    } else {
                                        // Hints 20 and 18 share slot 3, and 17 and 16 share slot
                                        // 47. Quads show the full upright texture, but triangles
                                        // still use the engine's own coordinates.
                                        textureIndex = 0;
                                        if (this.polygonScratch.mBitmapHintId == 20) {
                                            textureIndex = 3;
                                        } else if (this.polygonScratch.mBitmapHintId == 18) {
                                            textureIndex = 3;
                                        } else if (this.polygonScratch.mBitmapHintId == 23) {
                                            textureIndex = 46;
                                        } else if (this.polygonScratch.mBitmapHintId == 17) {
                                            textureIndex = 47;
                                        } else if (this.polygonScratch.mBitmapHintId == 24) {
                                            textureIndex = 25;
                                        } else if (this.polygonScratch.mBitmapHintId == 16) {
                                            textureIndex = 47;
                                        } else if (this.polygonScratch.mBitmapHintId == 72) {
                                            textureIndex = 100;
                                        } else if (this.polygonScratch.mBitmapHintId == 73) {
                                            textureIndex = 101;
                                        }

                                        this.bitmapTexCoords[0] = 0.0F;
                                        this.bitmapTexCoords[1] = 1.0F;
                                        this.bitmapTexCoords[2] = 1.0F;
                                        this.bitmapTexCoords[3] = 1.0F;
                                        this.bitmapTexCoords[4] = 1.0F;
                                        this.bitmapTexCoords[5] = 0.0F;
                                        this.bitmapTexCoords[6] = 0.0F;
                                        this.bitmapTexCoords[7] = 0.0F;
                                        if (this.polygonScratch.mNumVertices == 4) {
                                            this.quadRenderer.setVertices(this.polygonScratch.mVertices);
                                            this.quadRenderer.setTexCoords(this.bitmapTexCoords);
                                            this.quadRenderer.setTextureIndex(textureIndex);
                                            this.quadRenderer.draw(gl);
                                        } else if (this.polygonScratch.mNumVertices == 3) {
                                            this.triangleRenderer.setVertices(this.polygonScratch.mVertices);
                                            this.triangleRenderer.setTexCoords(this.polygonScratch.mTextureCoords);
                                            this.triangleRenderer.setTextureIndex(textureIndex);
                                            this.triangleRenderer.draw(gl);
                                        }
                                    }
                                } else {
                                    // Background texture coordinates follow the screen position
                                    int coord = 0;

                                    for (int vertex = 0; vertex < this.polygonScratch.mNumVertices; ++vertex) {
                                        // Here u = x / 1024 and v = 1 - y / 512 in level units, so
                                        // the background stays fixed to the level as it scrolls,
                                        // and slot 2's repeat wrap tiles it beyond that. The
                                        // computed values overwrite the element's own texture
                                        // coordinates.
                                        float u = this.polygonScratch.mVertices[coord] / 800.0F * 0.78125F;
                                        float v = 1.0F - this.polygonScratch.mVertices[coord + 1] / 480.0F * 0.9375F;
                                        this.polygonScratch.mTextureCoords[coord] = u;
                                        this.polygonScratch.mTextureCoords[coord + 1] = v;
                                        coord += 2;
                                    }

                                    if (this.polygonScratch.mNumVertices == 4) {
                                        this.quadRenderer.setVertices(this.polygonScratch.mVertices);
                                        this.quadRenderer.setTexCoords(this.polygonScratch.mTextureCoords);
                                        this.quadRenderer.setTextureIndex(2);
                                        this.quadRenderer.draw(gl);
                                    } else if (this.polygonScratch.mNumVertices == 3) {
                                        this.triangleRenderer.setVertices(this.polygonScratch.mVertices);
                                        this.triangleRenderer.setTexCoords(this.polygonScratch.mTextureCoords);
                                        this.triangleRenderer.setTextureIndex(2);
                                        this.triangleRenderer.draw(gl);
                                    }
                                }
                                break;
                            case 2:
                                // Group 2 always uses slot 28 with the engine's coordinates and is
                                // drawn as a quad whatever its vertex count; group 9 does the same
                                // with slot 27.
                                this.quadRenderer.setVertices(this.polygonScratch.mVertices);
                                this.quadRenderer.setTextureIndex(28);
                                this.quadRenderer.setTexCoords(this.polygonScratch.mTextureCoords);
                                this.quadRenderer.draw(gl);
                                break;
                            case 3:
                            case 4:
                            case 7:
                            case 8:
                            case 10:
                            case 11:
                            case 12:
                                // Hint 0 in these groups is drawn as an outline, with texturing
                                // switched off around it and back on afterwards; every other hint
                                // draws mBitmapVertices as a quad.
                                if (this.polygonScratch.mBitmapHintId != 0) {
                                    this.quadRenderer.setVertices(this.polygonScratch.mBitmapVertices);
                                    textureIndex = 0;
                                    if (this.polygonScratch.mBitmapHintId == 1) {
                                        // The ship animation cycles through three frames by the second
                                        int frame = this.displayItems.mSeconds % 3;
                                        if (frame == 0) {
                                            // Thrust textures show while the player presses thrust
                                            // or the engine reports mThrustApplies. Example: at 7
                                            // seconds the frame is 1, giving slot 12 with thrust
                                            // or 13 without.
                                            if (this.thrustPressed || this.displayItems.mThrustApplies) {
                                                textureIndex = 10;
                                            } else {
                                                textureIndex = 11;
                                            }
                                        } else if (frame == 1) {
                                            if (this.thrustPressed || this.displayItems.mThrustApplies) {
                                                textureIndex = 12;
                                            } else {
                                                textureIndex = 13;
                                            }
                                        } else if (this.thrustPressed || this.displayItems.mThrustApplies) {
                                            textureIndex = 14;
                                        } else {
                                            textureIndex = 15;
                                        }
                                    } else if (this.polygonScratch.mBitmapHintId != 67) {
                                        if (this.polygonScratch.mBitmapHintId == 68) {
                                            if (this.displayItems.mOpponentShipThrustApplies[opponentIndex]) {
                                                textureIndex = 93;
                                            } else {
                                                textureIndex = 92;
                                            }

                                            ++opponentIndex;
                                        } else if (this.polygonScratch.mBitmapHintId == 69) {
                                            if (this.displayItems.mOpponentShipThrustApplies[opponentIndex]) {
                                                textureIndex = 95;
                                            } else {
                                                textureIndex = 94;
                                            }

                                            ++opponentIndex;
                                        } else if (this.polygonScratch.mBitmapHintId == 70) {
                                            if (this.displayItems.mOpponentShipThrustApplies[opponentIndex]) {
                                                textureIndex = 97;
                                            } else {
                                                textureIndex = 96;
                                            }

                                            ++opponentIndex;
                                        } else if (this.polygonScratch.mBitmapHintId == 71) {
                                            if (this.displayItems.mOpponentShipThrustApplies[opponentIndex]) {
                                                textureIndex = 99;
                                            } else {
                                                textureIndex = 98;
                                            }

                                            ++opponentIndex;
                                        } else if (this.polygonScratch.mBitmapHintId == 40) {
                                            textureIndex = 9;
                                        } else if (this.polygonScratch.mBitmapHintId == 41) {
                                            textureIndex = 8;
                                        } else if (this.polygonScratch.mBitmapHintId == 42) {
                                            textureIndex = 7;
                                        } else if (this.polygonScratch.mBitmapHintId == 64) {
                                            textureIndex = 87;
                                        } else if (this.polygonScratch.mBitmapHintId == 65) {
                                            textureIndex = 88;
                                        } else if (this.polygonScratch.mBitmapHintId == 50) {
                                            // Hints 50, 51 and 52 cycle three frames by the second
                                            // like the player ship. Example: hint 50 uses slots
                                            // 18, 21 and 24 for seconds modulo 3 of 0, 1 and 2.
                                            int frame = this.displayItems.mSeconds % 3;
                                            if (frame == 0) {
                                                textureIndex = 18;
                                            } else if (frame == 1) {
                                                textureIndex = 21;
                                            } else {
                                                textureIndex = 24;
                                            }
                                        } else if (this.polygonScratch.mBitmapHintId == 51) {
                                            int frame = this.displayItems.mSeconds % 3;
                                            if (frame == 0) {
                                                textureIndex = 17;
                                            } else if (frame == 1) {
                                                textureIndex = 20;
                                            } else {
                                                textureIndex = 23;
                                            }
                                        } else if (this.polygonScratch.mBitmapHintId == 52) {
                                            int frame = this.displayItems.mSeconds % 3;
                                            if (frame == 0) {
                                                textureIndex = 16;
                                            } else if (frame == 1) {
                                                textureIndex = 19;
                                            } else {
                                                textureIndex = 22;
                                            }
                                        } else if (this.polygonScratch.mBitmapHintId == 30) {
                                            textureIndex = 6;
                                        } else if (this.polygonScratch.mBitmapHintId == 31) {
                                            textureIndex = 5;
                                        } else if (this.polygonScratch.mBitmapHintId == 32) {
                                            textureIndex = 4;
                                        } else if (this.polygonScratch.mBitmapHintId == 5) {
                                            textureIndex = 29;
                                        } else if (this.polygonScratch.mBitmapHintId == 66) {
                                            textureIndex = 89;
                                        } else if (this.polygonScratch.mBitmapHintId == 6) {
                                            textureIndex = 30;
                                        } else if (this.polygonScratch.mBitmapHintId == 63) {
                                            textureIndex = 86;
                                        } else if (this.polygonScratch.mBitmapHintId == 7) {
                                            textureIndex = 31;
                                        } else if (this.polygonScratch.mBitmapHintId == 9) {
                                            textureIndex = 33;
                                        } else if (this.polygonScratch.mBitmapHintId == 8) {
                                            textureIndex = 32;
                                        }
                                    } else {
                                        if (this.displayItems.mOpponentShipThrustApplies[opponentIndex]) {
                                            textureIndex = 91;
                                        } else {
                                            textureIndex = 90;
                                        }

                                        ++opponentIndex;
                                    }

                                    // A hint not listed above leaves textureIndex 0, which draws
                                    // an untextured quad.
                                    this.quadRenderer.setTextureIndex(textureIndex);
                                    // When mApplyTextureCoords is set, the engine's v values are
                                    // mirrored in place and uploaded; otherwise the unit
                                    // coordinates reset at the top of this element stay in effect.
                                    if (this.polygonScratch.mApplyTextureCoords) {
                                        this.polygonScratch.mTextureCoords[1] = 1.0F - this.polygonScratch.mTextureCoords[1];
                                        this.polygonScratch.mTextureCoords[3] = 1.0F - this.polygonScratch.mTextureCoords[3];
                                        this.polygonScratch.mTextureCoords[5] = 1.0F - this.polygonScratch.mTextureCoords[5];
                                        this.polygonScratch.mTextureCoords[7] = 1.0F - this.polygonScratch.mTextureCoords[7];
                                        this.quadRenderer.setTexCoords(this.polygonScratch.mTextureCoords);
                                    }

                                    this.quadRenderer.draw(gl);
                                } else {
                                    gl.glDisable(GL10.GL_TEXTURE_2D);
                                    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                                    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                                    this.lineRenderer.setVertices(this.polygonScratch.mNumVertices, this.polygonScratch.mVertices);
                                    this.lineRenderer.draw(gl);
                                    gl.glEnable(GL10.GL_TEXTURE_2D);
                                    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
                                    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                                }
                                break;
                            case 9:
                                this.quadRenderer.setVertices(this.polygonScratch.mVertices);
                                this.quadRenderer.setTexCoords(this.polygonScratch.mTextureCoords);
                                this.quadRenderer.setTextureIndex(27);
                                this.quadRenderer.draw(gl);
                                break;
                            case 13:
                                // Hints 53 to 57 draw over mBitmapVertices with the engine's
                                // coordinates: 53 uses slot 77, 54 slot 78, 55 slot 79, 56 slot 80
                                // and 57 slot 81.
                                if (this.polygonScratch.mBitmapHintId == 54 || this.polygonScratch.mBitmapHintId == 55 || this.polygonScratch.mBitmapHintId == 56 || this.polygonScratch.mBitmapHintId == 57 || this.polygonScratch.mBitmapHintId == 53) {
                                    textureIndex = 78;
                                    if (this.polygonScratch.mBitmapHintId == 55) {
                                        textureIndex = 79;
                                    } else if (this.polygonScratch.mBitmapHintId == 56) {
                                        textureIndex = 80;
                                    } else if (this.polygonScratch.mBitmapHintId == 57) {
                                        textureIndex = 81;
                                    } else if (this.polygonScratch.mBitmapHintId == 53) {
                                        textureIndex = 77;
                                    }

                                    this.quadRenderer.setVertices(this.polygonScratch.mBitmapVertices);
                                    this.quadRenderer.setTexCoords(this.polygonScratch.mTextureCoords);
                                    this.quadRenderer.setTextureIndex(textureIndex);
                                    this.quadRenderer.draw(gl);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }

        // The HUD appears only while the engine reports a countdown: the time at y 420, the racing
        // line at y 370, the exit square and the control buttons, all shifted against the
        // translation so they stay fixed on screen.
        if (this.displayItems.mCountdownPresent) {
            // mMinutes and mSeconds pass through formatTime, so each must be 0 to 99.
            int textLength = this.formatTime(this.displayItems.mMinutes, this.displayItems.mSeconds);
            this.drawString(gl, this.textBuffer, textLength, 10.0F - translateX, 420.0F - translateY, 2.0F);
            if (this.displayItems.mDisplayRacingInfo) {
                textLength = this.formatRoundLabel(this.displayItems.mCurrentRound, this.displayItems.mNumRoundsTotal, this.displayItems.mRank);
                this.drawString(gl, this.textBuffer, textLength, 10.0F - translateX, (float) (370.0 - translateY), 2.0F);
            }

            // Corners are copied from exitButtonBounds with the translation subtracted, matching
            // the square that runLevelFrame hit-tests.
            this.exitButtonVertices[0] = this.exitButtonBounds[0] - translateX;
            this.exitButtonVertices[1] = this.exitButtonBounds[1] - translateY;
            this.exitButtonVertices[2] = this.exitButtonBounds[2] - translateX;
            this.exitButtonVertices[3] = this.exitButtonBounds[3] - translateY;
            this.exitButtonVertices[4] = this.exitButtonBounds[4] - translateX;
            this.exitButtonVertices[5] = this.exitButtonBounds[5] - translateY;
            this.exitButtonVertices[6] = this.exitButtonBounds[6] - translateX;
            this.exitButtonVertices[7] = this.exitButtonBounds[7] - translateY;
            this.quadRenderer.setVertices(this.exitButtonVertices);
            this.quadRenderer.setTextureIndex(43);
            this.quadRenderer.setTexCoords(this.fullTexCoords);
            this.quadRenderer.draw(gl);
            // On-screen control buttons depend on the selected control mode
            if (this.currentSettings.steeringType == 1 || this.currentSettings.steeringType == 2 || this.currentSettings.steeringType == 3) {
                // Each button quad runs from its first point as bottom-left to its second as
                // top-right. Steering types 1 to 3 draw the A and C buttons, types 2 and 3 also
                // draw E and G, and type 3 uses slots 103, 104 and 105 in place of 83, 84 and 102.
                this.frameVerticesA[0] = this.logicalLayout.pointA[0] - translateX;
                this.frameVerticesA[1] = this.logicalLayout.pointA[1] - translateY;
                this.frameVerticesA[2] = this.logicalLayout.pointB[0] - translateX;
                this.frameVerticesA[3] = this.logicalLayout.pointA[1] - translateY;
                this.frameVerticesA[4] = this.logicalLayout.pointB[0] - translateX;
                this.frameVerticesA[5] = this.logicalLayout.pointB[1] - translateY;
                this.frameVerticesA[6] = this.logicalLayout.pointA[0] - translateX;
                this.frameVerticesA[7] = this.logicalLayout.pointB[1] - translateY;
                this.frameVerticesB[0] = this.logicalLayout.pointC[0] - translateX;
                this.frameVerticesB[1] = this.logicalLayout.pointC[1] - translateY;
                this.frameVerticesB[2] = this.logicalLayout.pointD[0] - translateX;
                this.frameVerticesB[3] = this.logicalLayout.pointC[1] - translateY;
                this.frameVerticesB[4] = this.logicalLayout.pointD[0] - translateX;
                this.frameVerticesB[5] = this.logicalLayout.pointD[1] - translateY;
                this.frameVerticesB[6] = this.logicalLayout.pointC[0] - translateX;
                this.frameVerticesB[7] = this.logicalLayout.pointD[1] - translateY;
                this.quadRenderer.setVertices(this.frameVerticesA);
                if (this.currentSettings.steeringType == 3) {
                    this.quadRenderer.setTextureIndex(103);
                } else {
                    this.quadRenderer.setTextureIndex(83);
                }

                this.quadRenderer.setTexCoords(this.fullTexCoords);
                this.quadRenderer.draw(gl);
                this.quadRenderer.setVertices(this.frameVerticesB);
                if (this.currentSettings.steeringType == 3) {
                    this.quadRenderer.setTextureIndex(104);
                } else {
                    this.quadRenderer.setTextureIndex(84);
                }

                this.quadRenderer.setTexCoords(this.fullTexCoords);
                this.quadRenderer.draw(gl);
                if (this.currentSettings.steeringType == 2 || this.currentSettings.steeringType == 3) {
                    this.frameVerticesC[0] = this.logicalLayout.pointE[0] - translateX;
                    this.frameVerticesC[1] = this.logicalLayout.pointE[1] - translateY;
                    this.frameVerticesC[2] = this.logicalLayout.pointF[0] - translateX;
                    this.frameVerticesC[3] = this.logicalLayout.pointE[1] - translateY;
                    this.frameVerticesC[4] = this.logicalLayout.pointF[0] - translateX;
                    this.frameVerticesC[5] = this.logicalLayout.pointF[1] - translateY;
                    this.frameVerticesC[6] = this.logicalLayout.pointE[0] - translateX;
                    this.frameVerticesC[7] = this.logicalLayout.pointF[1] - translateY;
                    this.frameVerticesD[0] = this.logicalLayout.pointG[0] - translateX;
                    this.frameVerticesD[1] = this.logicalLayout.pointG[1] - translateY;
                    this.frameVerticesD[2] = this.logicalLayout.pointH[0] - translateX;
                    this.frameVerticesD[3] = this.logicalLayout.pointG[1] - translateY;
                    this.frameVerticesD[4] = this.logicalLayout.pointH[0] - translateX;
                    this.frameVerticesD[5] = this.logicalLayout.pointH[1] - translateY;
                    this.frameVerticesD[6] = this.logicalLayout.pointG[0] - translateX;
                    this.frameVerticesD[7] = this.logicalLayout.pointH[1] - translateY;
                    this.quadRenderer.setVertices(this.frameVerticesC);
                    if (this.currentSettings.steeringType == 3) {
                        this.quadRenderer.setTextureIndex(105);
                    } else {
                        this.quadRenderer.setTextureIndex(102);
                    }

                    this.quadRenderer.setTexCoords(this.fullTexCoords);
                    this.quadRenderer.draw(gl);
                    this.quadRenderer.setVertices(this.frameVerticesD);
                    if (this.currentSettings.steeringType == 3) {
                        this.quadRenderer.setTextureIndex(105);
                    } else {
                        this.quadRenderer.setTextureIndex(102);
                    }

                    this.quadRenderer.setTexCoords(this.fullTexCoords);
                    this.quadRenderer.draw(gl);
                }
            }
        }

        // Popping restores the model-view matrix, so the translation does not pile up across
        // frames.
        gl.glPopMatrix();
    }

    /**
     * Synchronized with queueInput, so a snapshot never mixes fields of two touches.
     */
    private synchronized void syncInput() {
        this.currentInput.copyFrom(this.pendingInput);
    }

    private synchronized void clearPendingInput() {
        this.pendingInput.reset();
    }

    /**
     * Callable from any thread; only value 1, a back request, is acted on, by the next level frame
     * or screen frame.
     */
    public synchronized void setScreenRequest(int request) {
        this.screenRequest = request;
    }

    /**
     * Makes the next runLevelFrame use savedElapsed once in place of a fresh timer reading.
     */
    public void useSavedTime() {
        this.useSavedElapsed = true;
    }

    public void drawString(GL10 gl, char[] text, int length, float x, float y, float scale) {
        this.drawText(gl, text, length, x, y, scale, false, 0);
    }

    public void drawStringCentered(GL10 gl, char[] text, int length, float x, float y, float scale) {
        this.drawText(gl, text, length, x, y, scale, true, 0);
    }

    public void drawStringColored(GL10 gl, char[] text, int length, float x, float y, float scale, int colorMode) {
        this.drawText(gl, text, length, x, y, scale, false, colorMode);
    }

    public void onPause() {
    }

    /**
     * Dispatches one frame by screenState. State 0 only sets up a level and draws nothing, so the
     * level first appears on the next frame. States without a case draw nothing, and finishing
     * suppresses screen drawing once state 11 has ended.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        switch (this.screenState) {
            case 0:
                this.startLevel(gl);
                break;
            case 1:
                this.runLevelFrame(gl);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 9:
            case 10:
            case 11:
            case 12:
                if (!this.finishing) {
                    this.renderScreen(gl);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Fits the 800x480 logical layout into the surface, then derives the touch mapping, converts
     * the button rectangles to pixels, sets up every screen with the new geometry and resets
     * projection, viewport and blending. GLSurfaceView calls it after onSurfaceCreated and on
     * every resize, before frames are drawn at the new size.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        float scale = 1.0F;
        int viewportX = 0;
        int viewportY = 0;
        // Scale the 800x480 layout to the surface, letterboxed when the aspect ratio differs
        if (this.scaleMode == 1 && (width != 800 || height != 480)) {
            float scaleX = width / 800.0F;
            float scaleY = height / 480.0F;
            scale = scaleX;
            // Aspect ratios within 0.01 of each other use the x scale alone with no margins;
            // otherwise the smaller scale wins and the surplus is split into equal margins.
            // Example: 1280x720 gives scaleX 1.6 and scaleY 1.5, so scale 1.5, a drawn size of
            // 1200x720, marginX 40 and marginY 0.
            if (!(Math.abs(scaleX - scaleY) <= 0.01F)) {
                if (scaleX < scaleY) {
                    scale = scaleX;
                } else {
                    scale = scaleY;
                }

                float scaledWidth = 800.0F * scale;
                float scaledHeight = 480.0F * scale;
                int marginX = (int) Math.abs((width - scaledWidth) / 2.0F);
                int marginY = (int) Math.abs((height - scaledHeight) / 2.0F);
                viewportX = marginX;
                viewportY = marginY;
                if (marginX < 0) {
                    viewportX = 0;
                }

                if (marginY < 0) {
                    viewportY = 0;
                }
            }
        }

        // In that 1280x720 case screenScale is 1/1.5, about 0.667 logical units per pixel.
        this.screenScale = 1.0F / scale;
        this.offsetX = viewportX;
        this.offsetY = viewportY;
        this.screenHeight = height;
        this.screenWidth = width;
        // Logical points become surface pixels with y flipped downwards. Example at 1280x720:
        // pointA (20, 50) becomes x 20 × 1.5 + 40 = 70 and y 720 - (50 × 1.5 + 0) = 645.
        this.screenLayout.pointA[0] = this.logicalLayout.pointA[0] / this.screenScale + this.offsetX;
        this.screenLayout.pointA[1] = this.screenHeight - (this.logicalLayout.pointA[1] / this.screenScale + this.offsetY);
        this.screenLayout.pointB[0] = this.logicalLayout.pointB[0] / this.screenScale + this.offsetX;
        this.screenLayout.pointB[1] = this.screenHeight - (this.logicalLayout.pointB[1] / this.screenScale + this.offsetY);
        this.screenLayout.pointC[0] = this.logicalLayout.pointC[0] / this.screenScale + this.offsetX;
        this.screenLayout.pointC[1] = this.screenHeight - (this.logicalLayout.pointC[1] / this.screenScale + this.offsetY);
        this.screenLayout.pointD[0] = this.logicalLayout.pointD[0] / this.screenScale + this.offsetX;
        this.screenLayout.pointD[1] = this.screenHeight - (this.logicalLayout.pointD[1] / this.screenScale + this.offsetY);
        this.screenLayout.pointE[0] = this.logicalLayout.pointE[0] / this.screenScale + this.offsetX;
        this.screenLayout.pointE[1] = this.screenHeight - (this.logicalLayout.pointE[1] / this.screenScale + this.offsetY);
        this.screenLayout.pointF[0] = this.logicalLayout.pointF[0] / this.screenScale + this.offsetX;
        this.screenLayout.pointF[1] = this.screenHeight - (this.logicalLayout.pointF[1] / this.screenScale + this.offsetY);
        this.screenLayout.pointG[0] = this.logicalLayout.pointG[0] / this.screenScale + this.offsetX;
        this.screenLayout.pointG[1] = this.screenHeight - (this.logicalLayout.pointG[1] / this.screenScale + this.offsetY);
        this.screenLayout.pointH[0] = this.logicalLayout.pointH[0] / this.screenScale + this.offsetX;
        this.screenLayout.pointH[1] = this.screenHeight - (this.logicalLayout.pointH[1] / this.screenScale + this.offsetY);
        // Each resize hands the new height, scale and margins to every screen again, along with
        // optionsScreen's settings and audio binding and the level select scores and full-version
        // flag.
        this.mainMenu.initialize(this, height, this.screenScale, this.offsetX, this.offsetY);
        this.levelSelectScreen.initialize(this, height, this.screenScale, this.offsetX, this.offsetY);
        this.levelSelectScreen.setHighscores(this.scores);
        this.levelSelectScreen.setShowScores(this.versionInfo.mFullVersion);
        this.highScoreScreen.initialize(this, height, this.screenScale, this.offsetX, this.offsetY);
        this.optionsScreen.setup(this, height, this.screenScale, this.offsetX, this.offsetY);
        this.optionsScreen.bind(this.settings, this.audio);
        this.optionsMenu.setup(this, height, this.screenScale, this.offsetX, this.offsetY);
        this.missionScreen.initialize(this, height, this.screenScale, this.offsetX, this.offsetY);
        this.noticeScreen.initialize(this, height, this.screenScale, this.offsetX, this.offsetY);
        this.okOverlay.setup(this, height, this.screenScale, this.offsetX, this.offsetY);
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glEnable(GL10.GL_BLEND);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // The projection always spans 0 to 800 by 0 to 480 with y up, so all drawing uses logical
        // units whatever the surface size.
        gl.glOrthof(0.0F, 800.0F, 0.0F, 480.0F, 0.0F, 1.0F);
        // The viewport is inset by the margin on both sides. Example: a 1280x720 surface gets a
        // 1200x720 viewport at x 40.
        gl.glViewport(viewportX, viewportY, width - viewportX * 2, height - viewportY * 2);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // Blends by source alpha. The alpha function is set here, but onSurfaceCreated disables
        // the alpha test.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glAlphaFunc(GL10.GL_GREATER, 0.1F);
    }

    /**
     * Creates names for all 110 slots, then loads each image into a fixed slot. drawLevel and the
     * engine, through setTextures, refer to these slot numbers, so a new image needs a free slot
     * below 110, and moving an image means changing every place that uses its slot. It runs again
     * whenever the surface is recreated, reloading everything.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glGenTextures(this.textureIds.length, this.textureIds, 0);
        this.loadTexture(gl, 1, R.drawable.schubi_title_512x512);
        this.loadTexture(gl, 26, R.drawable.jetset);
        this.loadTexture(gl, 2, R.drawable.backg);
        this.loadTexture(gl, 25, R.drawable.metal);
        this.loadTexture(gl, 44, R.drawable.metal2);
        this.loadTexture(gl, 4, R.drawable.dispenser_lila);
        this.loadTexture(gl, 5, R.drawable.dispenser_blue);
        this.loadTexture(gl, 6, R.drawable.dispenser_green);
        this.loadTexture(gl, 7, R.drawable.sphere_lila);
        this.loadTexture(gl, 8, R.drawable.sphere_blue);
        this.loadTexture(gl, 9, R.drawable.sphere_green);
        this.loadTexture(gl, 10, R.drawable.ship1_thrust);
        this.loadTexture(gl, 11, R.drawable.ship1_nothrust);
        this.loadTexture(gl, 12, R.drawable.ship2_thrust);
        this.loadTexture(gl, 13, R.drawable.ship2_nothrust);
        this.loadTexture(gl, 14, R.drawable.ship3_thrust);
        this.loadTexture(gl, 15, R.drawable.ship3_nothrust);
        this.loadTexture(gl, 16, R.drawable.truck1_lila);
        this.loadTexture(gl, 17, R.drawable.truck1_blue);
        this.loadTexture(gl, 18, R.drawable.truck1_green);
        this.loadTexture(gl, 19, R.drawable.truck2_lila);
        this.loadTexture(gl, 20, R.drawable.truck2_blue);
        this.loadTexture(gl, 21, R.drawable.truck2_green);
        this.loadTexture(gl, 22, R.drawable.truck3_lila);
        this.loadTexture(gl, 23, R.drawable.truck3_blue);
        this.loadTexture(gl, 24, R.drawable.truck3_green);
        this.loadTexture(gl, 27, R.drawable.do_not_cross);
        this.loadTexture(gl, 28, R.drawable.explosive);
        this.loadTexture(gl, 29, R.drawable.meteor);
        this.loadTexture(gl, 30, R.drawable.ufo);
        this.loadTexture(gl, 31, R.drawable.landing_zone_black);
        this.loadTexture(gl, 32, R.drawable.landing_zone_red);
        this.loadTexture(gl, 33, R.drawable.landing_zone_green);
        this.loadTexture(gl, 3, R.drawable.spiral);
        this.loadTexture(gl, 45, R.drawable.ship_interior);
        this.loadTexture(gl, 46, R.drawable.white_plastic);
        this.loadTexture(gl, 82, R.drawable.green_and_stones);
        this.loadTexture(gl, 47, R.drawable.tube);
        this.loadTexture(gl, 48, R.drawable.centipede);
        this.loadTexture(gl, 49, R.drawable.water);
        this.loadTexture(gl, 50, R.drawable.door);
        this.loadTexture(gl, 51, R.drawable.tiles);
        this.loadTexture(gl, 52, R.drawable.tiles2);
        this.loadTexture(gl, 34, R.drawable.level1);
        this.loadTexture(gl, 35, R.drawable.level2);
        this.loadTexture(gl, 36, R.drawable.level3);
        this.loadTexture(gl, 37, R.drawable.level4);
        this.loadTexture(gl, 38, R.drawable.level5);
        this.loadTexture(gl, 39, R.drawable.level6);
        this.loadTexture(gl, 53, R.drawable.level7);
        this.loadTexture(gl, 54, R.drawable.level8);
        this.loadTexture(gl, 55, R.drawable.level9);
        this.loadTexture(gl, 56, R.drawable.level10);
        this.loadTexture(gl, 57, R.drawable.level11);
        this.loadTexture(gl, 58, R.drawable.level12);
        this.loadTexture(gl, 59, R.drawable.level13);
        this.loadTexture(gl, 60, R.drawable.level14);
        this.loadTexture(gl, 61, R.drawable.level15);
        this.loadTexture(gl, 62, R.drawable.level16);
        this.loadTexture(gl, 63, R.drawable.level17);
        this.loadTexture(gl, 64, R.drawable.level18);
        this.loadTexture(gl, 65, R.drawable.level19);
        this.loadTexture(gl, 66, R.drawable.level20);
        this.loadTexture(gl, 67, R.drawable.level21);
        this.loadTexture(gl, 68, R.drawable.level22);
        this.loadTexture(gl, 69, R.drawable.level23);
        this.loadTexture(gl, 70, R.drawable.level24);
        this.loadTexture(gl, 71, R.drawable.level25);
        this.loadTexture(gl, 72, R.drawable.level26);
        this.loadTexture(gl, 73, R.drawable.level27);
        this.loadTexture(gl, 74, R.drawable.level28);
        this.loadTexture(gl, 75, R.drawable.level29);
        this.loadTexture(gl, 76, R.drawable.level30);
        this.loadTexture(gl, 40, R.drawable.plus);
        this.loadTexture(gl, 41, R.drawable.minus);
        this.loadTexture(gl, 42, R.drawable.screen_areas);
        this.loadTexture(gl, 43, R.drawable.exit);
        this.loadTexture(gl, 77, R.drawable.timber_128x128);
        this.loadTexture(gl, 78, R.drawable.cliff_128x128);
        this.loadTexture(gl, 79, R.drawable.duck_128x128);
        this.loadTexture(gl, 80, R.drawable.isle_128x128);
        this.loadTexture(gl, 81, R.drawable.zeppelin_128x128);
        this.loadTexture(gl, 83, R.drawable.left);
        this.loadTexture(gl, 84, R.drawable.right);
        this.loadTexture(gl, 85, R.drawable.thumb);
        this.loadTexture(gl, 86, R.drawable.ufo_red);
        this.loadTexture(gl, 87, R.drawable.football_64x64);
        this.loadTexture(gl, 88, R.drawable.shoe_64x64);
        this.loadTexture(gl, 89, R.drawable.meteor_128x128);
        this.loadTexture(gl, 90, R.drawable.ship_blue_yellow_dots);
        this.loadTexture(gl, 91, R.drawable.ship_blue_yellow_dots_thrust);
        this.loadTexture(gl, 92, R.drawable.ship_camouflage);
        this.loadTexture(gl, 93, R.drawable.ship_camouflage_thrust);
        this.loadTexture(gl, 94, R.drawable.ship_green_blue);
        this.loadTexture(gl, 95, R.drawable.ship_green_blue_thrust);
        this.loadTexture(gl, 96, R.drawable.ship_white_red_green);
        this.loadTexture(gl, 97, R.drawable.ship_white_red_green_thrust);
        this.loadTexture(gl, 98, R.drawable.ship_white_red_stripes);
        this.loadTexture(gl, 99, R.drawable.ship_white_red_stripes_thrust);
        this.loadTexture(gl, 100, R.drawable.checkerboard);
        this.loadTexture(gl, 101, R.drawable.arrow);
        this.loadTexture(gl, 102, R.drawable.button);
        this.loadTexture(gl, 103, R.drawable.left2);
        this.loadTexture(gl, 104, R.drawable.right2);
        this.loadTexture(gl, 105, R.drawable.button2);
        this.loadTexture(gl, 106, R.drawable.screen_areas2);
        this.loadTexture(gl, 107, R.drawable.screen_areas3);
        this.loadTexture(gl, 108, R.drawable.screen_areas4);
        this.loadTexture(gl, 109, R.drawable.screen_areas5);
        this.engine.setTextures(110, this.textureIds);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        // Clear color used by drawLevel's glClear outside state 11.
        gl.glClearColor(0.5294118F, 0.5294118F, 0.9529412F, 0.5F);
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glDisable(GL10.GL_DITHER);
        gl.glDisable(GL10.GL_ALPHA_TEST);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * View origin in level units, as produced by computeScroll.
     */
    private class ScrollOffset {
        float offsetX;
        float offsetY;
    }

    /**
     * Eight x,y points. A-B, C-D, E-F and G-H are the bottom-left and top-right corners of four
     * button rectangles, in whichever space the owning field uses.
     */
    public class LayoutRegions {
        public float[] pointA = new float[2];
        public float[] pointB = new float[2];
        public float[] pointC = new float[2];
        public float[] pointD = new float[2];
        public float[] pointE = new float[2];
        public float[] pointF = new float[2];
        public float[] pointG = new float[2];
        public float[] pointH = new float[2];

        public LayoutRegions() {
            this.pointA[0] = 0.0F;
            this.pointA[1] = 0.0F;
            this.pointB[0] = 0.0F;
            this.pointB[1] = 0.0F;
            this.pointC[0] = 0.0F;
            this.pointC[1] = 0.0F;
            this.pointD[0] = 0.0F;
            this.pointD[1] = 0.0F;
            this.pointE[0] = 0.0F;
            this.pointE[1] = 0.0F;
            this.pointG[0] = 0.0F;
            this.pointG[1] = 0.0F;
        }
    }

    /**
     * Draws one triangle from direct, native-order buffers: 24 bytes hold 6 floats of vertices or
     * texture coordinates, and 3 bytes hold the fixed indices 0, 1, 2. Callers set vertices,
     * texture coordinates and a slot, then call draw; each setter rewinds its buffer so GL reads
     * from the start.
     */
    public class TriangleRenderer {
        private final byte[] indices = new byte[]{0, 1, 2};
        /**
         * Default coordinates for the bottom-left, bottom-right and top-left corners, with v
         * mirrored like the quad's.
         */
        private float[] unitTexCoords = new float[]{0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F};
        private FloatBuffer vertexBuffer;
        private ByteBuffer indexBuffer;
        private FloatBuffer texCoordBuffer;
        private int textureIndex;

        public TriangleRenderer() {
            ByteBuffer buffer = ByteBuffer.allocateDirect(24);
            buffer.order(ByteOrder.nativeOrder());
            this.vertexBuffer = buffer.asFloatBuffer();
            buffer = ByteBuffer.allocateDirect(3);
            buffer.order(ByteOrder.nativeOrder());
            this.indexBuffer = buffer;
            this.indexBuffer.put(this.indices);
            this.indexBuffer.position(0);
            buffer = ByteBuffer.allocateDirect(24);
            buffer.order(ByteOrder.nativeOrder());
            this.texCoordBuffer = buffer.asFloatBuffer();
            this.resetTexCoords();
            this.textureIndex = 0;
        }

        public void resetTexCoords() {
            this.texCoordBuffer.put(this.unitTexCoords);
            this.texCoordBuffer.position(0);
        }

        public void setTextureIndex(int textureIndex) {
            this.textureIndex = textureIndex;
        }

        /**
         * As in QuadRenderer, index 0 draws untextured and restores the client states afterwards.
         * Other indices draw indexed GL_TRIANGLES.
         */
        public void draw(GL10 gl) {
            if (this.textureIndex == 0) {
                gl.glDisableClientState(GL10.GL_TEXTURE_2D);
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertexBuffer);
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 3);
                gl.glEnableClientState(GL10.GL_TEXTURE_2D);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            } else {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, GameRenderer.this.textureIds[this.textureIndex]);
                gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertexBuffer);
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
                gl.glDrawElements(GL10.GL_TRIANGLES, 3, GL10.GL_UNSIGNED_BYTE, this.indexBuffer);
            }

        }

        /**
         * Copies the first six floats, three x,y pairs; setTexCoords takes the same layout.
         */
        public void setVertices(float[] vertices) {
            this.vertexBuffer.put(vertices, 0, 6);
            this.vertexBuffer.position(0);
        }

        public void setTexCoords(float[] texCoords) {
            this.texCoordBuffer.put(texCoords, 0, 6);
            this.texCoordBuffer.position(0);
        }
    }

    /**
     * Draws one quad from direct, native-order buffers of 8 floats each. setVertices and
     * setTexCoords take corners as bottom-left, bottom-right, top-right, top-left, so the
     * untextured triangle strip and the index table in draw both see bottom-left, bottom-right,
     * top-left, top-right.
     */
    public class QuadRenderer {
        // Vertices are stored with the last two corners swapped, see setVertices
        private final byte[] indices = new byte[]{1, 3, 0, 3, 0, 2};
        /**
         * Already in stored order: (0,1), (1,1), (0,0), (1,0) for bottom-left, bottom-right,
         * top-left, top-right, giving an upright full image.
         */
        private final float[] unitTexCoords = new float[]{0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F};
        private FloatBuffer vertexBuffer;
        private ByteBuffer indexBuffer;
        private FloatBuffer texCoordBuffer;
        private int textureIndex;

        public QuadRenderer() {
            ByteBuffer buffer = ByteBuffer.allocateDirect(32);
            buffer.order(ByteOrder.nativeOrder());
            this.vertexBuffer = buffer.asFloatBuffer();
            buffer = ByteBuffer.allocateDirect(6);
            buffer.order(ByteOrder.nativeOrder());
            this.indexBuffer = buffer;
            this.indexBuffer.put(this.indices);
            this.indexBuffer.position(0);
            buffer = ByteBuffer.allocateDirect(32);
            buffer.order(ByteOrder.nativeOrder());
            this.texCoordBuffer = buffer.asFloatBuffer();
            this.resetTexCoords();
            this.textureIndex = 0;
        }

        public void resetTexCoords() {
            this.texCoordBuffer.put(this.unitTexCoords, 0, 8);
            this.texCoordBuffer.position(0);
        }

        /**
         * Example: the input (0,0), (10,0), (10,10), (0,10) is stored as (0,0), (10,0), (0,10),
         * (10,10).
         */
        public void setVertices(float[] vertices) {
            this.vertexBuffer.put(vertices, 0, 4);
            this.vertexBuffer.put(vertices, 6, 2);
            this.vertexBuffer.put(vertices, 4, 2);
            this.vertexBuffer.position(0);
        }

        public void setTexCoords(float[] texCoords) {
            this.texCoordBuffer.put(texCoords, 0, 4);
            this.texCoordBuffer.put(texCoords, 6, 2);
            this.texCoordBuffer.put(texCoords, 4, 2);
            this.texCoordBuffer.position(0);
        }

        /**
         * Takes an axis-aligned box and writes it straight in stored order, so no swap is needed.
         * Texture coordinates are left unchanged, so callers reset them first.
         */
        public void setQuad(float left, float bottom, float right, float top) {
            float[] vertices = new float[]{left, bottom, right, bottom, left, top, right, top};
            this.vertexBuffer.put(vertices, 0, 8);
            this.vertexBuffer.position(0);
        }

        public void setTextureIndex(int textureIndex) {
            this.textureIndex = textureIndex;
        }

        /**
         * Index 0 means untextured: the vertices are drawn as a 4-vertex GL_TRIANGLE_STRIP with
         * the texture-coordinate array switched off, and the client states are switched
         * back on afterwards. Any other index binds textureIds[index] and draws two GL_TRIANGLES
         * from unsigned byte indices. The index table (1,3,0) and (3,0,2) over the stored order
         * covers bottom-right, top-right, bottom-left and then top-right, bottom-left, top-left.
         */
        public void draw(GL10 gl) {
            if (this.textureIndex == 0) {
                gl.glDisableClientState(GL10.GL_TEXTURE_2D);
                gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertexBuffer);
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
                gl.glEnableClientState(GL10.GL_TEXTURE_2D);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
                gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            } else {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, GameRenderer.this.textureIds[this.textureIndex]);
                gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertexBuffer);
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
                gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE, this.indexBuffer);
            }

        }
    }

    /**
     * Draws outlines: a two-vertex segment becomes a strip 2 units wide, and longer lists become a
     * closed loop. The 128-byte vertex buffer holds 32 floats, so setVertices takes at most 16
     * vertices.
     */
    public class LineRenderer {
        private final byte[] indices = new byte[]{0, 1};
        private FloatBuffer vertexBuffer;
        private ByteBuffer indexBuffer;
        private int vertexCount = 0;

        public LineRenderer() {
            ByteBuffer buffer = ByteBuffer.allocateDirect(128);
            buffer.order(ByteOrder.nativeOrder());
            this.vertexBuffer = buffer.asFloatBuffer();
            buffer = ByteBuffer.allocateDirect(2);
            buffer.order(ByteOrder.nativeOrder());
            this.indexBuffer = buffer;
            this.indexBuffer.put(this.indices);
            this.indexBuffer.position(0);
        }

        public void setVertices(int count, float[] vertices) {
            this.vertexCount = count;
            // count << 1 floats are copied, two per vertex, so vertices must hold at least that
            // many.
            this.vertexBuffer.put(vertices, 0, this.vertexCount << 1);
            this.vertexBuffer.position(0);
        }

        /**
         * With exactly two vertices, the segment is drawn as a 4-vertex strip two units thick, one
         * unit each side along the unit normal (-dy, dx). Example: (0,0) to (10,0) gives the
         * offset (0,1) and the corners (10,-1), (10,1), (0,-1), (0,1). Any other count is drawn as
         * a GL_LINE_LOOP, which closes the outline. A count of 0 or 1 draws nothing.
         */
        public void draw(GL10 gl) {
            if (this.vertexCount == 2) {
                // A single segment is widened into a quad along its normal
                float startX = this.vertexBuffer.get(0);
                float startY = this.vertexBuffer.get(1);
                float endX = this.vertexBuffer.get(2);
                float endY = this.vertexBuffer.get(3);
                float deltaY = endY - startY;
                float normalY = endX - startX;
                float normalX = -deltaY;
                float length = (float) Math.sqrt(normalX * normalX + normalY * normalY);
                // A segment shorter than 1e-6 skips normalizing, leaving a near-zero offset and a
                // strip with almost no area.
                if (length > 1e-06) {
                    deltaY = -deltaY / length;
                    normalY /= length;
                } else {
                    deltaY = -deltaY;
                }

                // The factor 1 is the half-width of the strip on each side of the segment.
                deltaY *= 1.0F;
                normalY *= 1.0F;
                // The quad overwrites the stored segment in the buffer, so setVertices must be
                // called again before each draw, as every caller in drawLevel does.
                this.vertexBuffer.put(0, endX - deltaY);
                this.vertexBuffer.put(1, endY - normalY);
                this.vertexBuffer.put(2, endX + deltaY);
                this.vertexBuffer.put(3, endY + normalY);
                this.vertexBuffer.put(4, startX - deltaY);
                this.vertexBuffer.put(5, startY - normalY);
                this.vertexBuffer.put(6, startX + deltaY);
                this.vertexBuffer.put(7, startY + normalY);
                this.vertexBuffer.position(0);
                gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertexBuffer);
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            } else {
                gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertexBuffer);
                gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, this.vertexCount);
            }

        }
    }

    /**
     * One touch snapshot: rotation, thrust and drop buttons, whether the screen is touched and
     * where, in surface pixels with y down, plus the screenState it was produced for. reset
     * returns every field to idle, with screenId 0.
     */
    public class TouchState {
        public boolean rotateLeft;
        public boolean rotateRight;
        public boolean thrust;
        public boolean dropCargo;
        public boolean touching;
        public float touchX;
        public float touchY;
        int screenId;

        TouchState() {
            this.reset();
        }

        public void reset() {
            this.rotateLeft = false;
            this.rotateRight = false;
            this.thrust = false;
            this.dropCargo = false;
            this.touching = false;
            this.touchX = 0.0F;
            this.touchY = 0.0F;
            this.screenId = 0;
        }

        /**
         * Copies every field including screenId, so the render thread's copy keeps the screen the
         * touch was meant for.
         */
        public void copyFrom(TouchState other) {
            this.rotateLeft = other.rotateLeft;
            this.rotateRight = other.rotateRight;
            this.thrust = other.thrust;
            this.dropCargo = other.dropCargo;
            this.touching = other.touching;
            this.touchX = other.touchX;
            this.touchY = other.touchY;
            this.screenId = other.screenId;
        }
    }
}
