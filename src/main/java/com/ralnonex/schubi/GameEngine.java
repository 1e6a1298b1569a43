/*
 * Java side of a native game library. The static native methods do the actual work, and each
 * instance method forwards its arguments to one of them unchanged. The inner holder classes are
 * allocated in Java and passed to the native calls as arguments. The static initializer loads the
 * library when the class is first initialized, which comes before any native method can run. Only
 * getVersionInfo adds logic of its own: it keeps its result in static fields after the first call.
 */
package com.ralnonex.schubi;

/**
 * Interface to native game engine
 *
 */
public class GameEngine {
    
    public class LevelDimensions {
        public int mWidth;
        public int mHeight;
    }

    public class UserControlsState {
        public boolean mThrustPressed;
        public int mThrustAngle;
        public boolean mDropPressed;
    }

    public class ShipPosition {
        public float mPositionX;
        public float mPositionY;
    }

    public class VersionInfo {
        public int mMajor;
        public int mMinor;
        public boolean mFullVersion;
    };

    /**
     * The constructor sizes fixed buffers: 32 floats for vertices and 8 each for bitmap vertices
     * and texture coordinates. reset clears the counters and ids but leaves mApplyTextureCoords
     * and the array contents as they were.
     */
    public class PolygonInfo {

        PolygonInfo() {
            mVertices = new float[32];
            mBitmapVertices = new float[8];
            mTextureCoords = new float[8];
            reset();
        }

        void reset() {
            mGroupId = 0;
            mState = 0;
            mPrimaryPolygon = true;
            mNumVertices = 0;
            mBitmapHintId = 0;
            mObjectId = 0;
        }

        public int mGroupId;
        public int mState;
        public boolean mPrimaryPolygon;
        public float mVertices[];
        public int mNumVertices;
        public int mBitmapHintId;
        public boolean mApplyTextureCoords;
        public float mBitmapVertices[];
        public float mTextureCoords[];
        public int mObjectId;
    };
    
    public class AdditionalDisplayItems {

        AdditionalDisplayItems() {
            // Fixed space for 10 opponent thrust flags.
            mOpponentShipThrustApplies = new boolean[10];
            reset();
        }

        /**
         * Clears nothing, so every field keeps whatever value it last held.
         */
        void reset() {
            // nothing to reset
        }

        public boolean mDisplayMessage;
        public int mMessage;

        public boolean mScrollDisplacement;
        public float mScrollDisplacementX;
        public float mScrollDisplacementY;

        public boolean mAutoScroll;
        public float mAutoScrollDispX;
        public float mAutoScrollDispY;

        public boolean mThrustApplies;
        public boolean mOpponentShipThrustApplies[];

        public boolean mCountdownPresent;
        public int mMinutes;
        public int mSeconds;

        public boolean mDisplayRacingInfo;
        public int mRank;
        public int mHours;

        public boolean mTargetInfo;
        public boolean mDispenserInfo;
        public int mNumTargetsRemaining;
        public int mNumTargetsInitially;
 
        public int mCurrentRound;
        public int mNumRoundsTotal;

        public int mCargoLeftLila;
        public int mCargoLeftBlue;
        public int mCargoLeftGreen;
    };

    /**
     * initial setup
     */
    public static native void initN(int level, boolean dampersOff);
    /**
     * update game state
     */
    public static native void updateMultipleN(double now, double dt);
    /**
     * shut down engine
     */
    public static native void finishN();
    /**
     * get version info
     */
    public static native void getVersionInfoN(VersionInfo info); 
    /**
     * get number of elements in group
     */
    public native static int getNumGroupElementsN(int groupId);
    /**
     * get element geometry
     */
    public native static void getGroupElementN(int group, int element, 
                                               PolygonInfo geometry);
    /**
     * set textures
     */
    public native static void setTexturesN(int width, int ids[]);
    /**
     * get level dimensions
     */
    public native static void getLevelDimensionsN(LevelDimensions dimensions);
    /**
     * get ship position
     */
    public native static void getShipPositionN(ShipPosition position);
    /**
     * get additional items for display
     */
    public native static void getAdditionalDisplayItemsN(
        AdditionalDisplayItems items);
    /**
     * set user controls state
     */
    public native static void setUserControlsStateN(
        UserControlsState controls);
    /**
     * get game state
     */
    public native static int getStateN();
    /**
     * get sounds playing
     */
    public native static long getSoundsPlayingN();

    int getGroupElementCount(int group) {
        return getNumGroupElementsN(group);
    }

    public VersionInfo getVersionInfo() {
        // Queries the native side only on the first call. Every later call, from any instance,
        // returns the same shared object, so a caller that changes its fields changes what all
        // later callers see.
        if (!versionLoaded) {
            versionCache = new VersionInfo();
            getVersionInfoN(versionCache);
            versionLoaded = true;
        }
        return versionCache;
    }

    public void update(double now, double dt) {
        updateMultipleN(now, dt);
    }

    void getGroupElement(int group, int element, PolygonInfo geometry) {
        getGroupElementN(group, element, geometry);
    }

    public void init(int level, boolean dampersOff) {
        initN(level, dampersOff);
    }

    public void setTextures(int width, int ids[]) {
        setTexturesN(width, ids);        
    }

    public void getAdditionalDisplayItems(AdditionalDisplayItems items) {
        getAdditionalDisplayItemsN(items);
    }

    public void getLevelDimensions(LevelDimensions dimensions) {
        getLevelDimensionsN(dimensions);
    }

    public void getShipPosition(ShipPosition position) {
        getShipPositionN(position);
    }

    public void setUserControlsState(UserControlsState controls) {
        setUserControlsStateN(controls);
    }

    public int getState() {
        return getStateN();
    }

    public long getSoundsPlaying() {
        return getSoundsPlayingN();
    }

    public void finish() {
        finishN();
    }

    static { 
        // System.loadLibrary maps "GameEngine" to the platform library name (libGameEngine.so on
        // Android) and throws UnsatisfiedLinkError if it cannot be found.
        System.loadLibrary("GameEngine");
    }

    static final int [] permutation = {
        0, 1, 12, 2, 9, 7, 5, 6, 3, 4, 10, 13, 8, 11, 14
    };

    /**
     * Static, so the cached version is shared by all GameEngine instances.
     */
    static VersionInfo versionCache = null;
    static boolean versionLoaded = false;
}
