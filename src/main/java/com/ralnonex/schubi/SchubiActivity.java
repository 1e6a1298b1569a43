/*
 * Android entry activity that wires the game together in onCreate. It loads high scores and
 * settings, warns once when either cannot be stored, and starts the sound queue. It then builds
 * the renderer and the surface view that hosts it. The later lifecycle callbacks forward to the
 * renderer and the music player, and onDestroy ends the process.
 */
package com.ralnonex.schubi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class SchubiActivity extends Activity {

    GameRenderer game = null;
    private Handler handler = new CreditsHandler(this);
    private SoundPlayer musicPlayer;
    private boolean paused;

    Context context = null;
    private GameRenderer gameController = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // System.exit(0) after destroy ends the process, so the next launch starts fresh,
        // including the native library that GameEngine loads statically.
        System.runFinalizersOnExit(true);
        System.exit(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        HighScoreStore highscoreStore = new HighScoreStore(this);
        
        highscoreStore.load();

        Settings settings = new Settings(this);

        {
            // Settings are loaded before the check below, which reads getStorageAvailable.
            settings.load();
            if (!highscoreStore.isAvailable() ||
                !settings.getStorageAvailable()) {
                AlertDialog.Builder builder =
                    new AlertDialog.Builder(this);
                builder.setTitle(
                    "No writable external sdcard detected");
                builder.setMessage(
                    "Will not be able to save highscores and "
                    + "settings.");
                builder.setPositiveButton("OK",
                    new EmptyClickListener(this));
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

        Settings.SettingsData settingsData =
            settings.new SettingsData();
        settings.copyTo(settingsData);

        int steeringType = settingsData.steeringType;
        
        //disable title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        GameEngine engine = new GameEngine();

        SoundPlayer player = new SoundPlayer();
        SoundEventQueue queue = new SoundEventQueue(player);
        player.init(this, queue, settings);
        queue.start();
        musicPlayer = player;
        paused = false;

        GameRenderer renderer = 
              new GameRenderer(this, engine, player, 
                               highscoreStore, settings, handler);
        game = renderer;
        GameSurfaceView view = new GameSurfaceView(this, settings);
        
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        view.attach(renderer);

        setContentView(view);
    }
    
    @Override
    public void onBackPressed() {
        // Back closes the activity only in screen state 3. In any other state it asks the renderer
        // for screen 1.
        if (game.getScreenState() == 3) {
            finish();
        } else {
            game.setScreenRequest(1);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // paused records whether music was playing at pause time. onResume restarts music only in
        // that case; otherwise it leaves the music stopped.
        if (musicPlayer.getMusicPlaying()) {
            musicPlayer.queuePauseMusic();
            paused = true;
        }
        game.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            musicPlayer.queueStartMusic();
        }
        paused = false;
        game.useSavedTime();
    }
}
