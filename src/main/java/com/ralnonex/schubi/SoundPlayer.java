/*
 * Plays the game's music, a looping engine sound and 33 short effects. Game code passes event
 * codes to handleEvent directly or as a bit mask through queueFlags: a few codes start or pause
 * music or pause and resume the engine loop at once on the caller's thread, and the other codes go
 * to the SoundEventQueue, whose thread calls playEffect, which turns the single set bit into a
 * sample index. init must run first, since it creates the players and the sample pool.
 */
package com.ralnonex.schubi;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class SoundPlayer {
    private AudioManager audioManager;
    private SoundPool soundPool;
    /**
     * soundIds holds resource ids by bit position; sampleIds holds the matching SoundPool sample
     * ids returned by load, used by playEffect.
     */
    private int[] soundIds;
    private int[] sampleIds;
    private Context context;
    private MediaPlayer music;
    private MediaPlayer engineSound;
    private int currentMusic;
    private boolean paused;
    /**
     * Updated by SoundLoadListener as samples finish loading; loaded turns true once all 33 are
     * in, and playEffect stays silent until then.
     */
    int loadedCount;
    boolean loaded;
    private Settings.SettingsData settingsData;
    private Settings settings;
    /**
     * True between startMusic and pauseMusic; selectMusic uses it to decide whether a new tune
     * starts playing.
     */
    private boolean musicPlaying;
    private SoundEventQueue eventQueue;
    private float sfxVolume;
    private boolean sfxMuted;
    private float musicVolume;
    /**
     * engineActive becomes true on startMusic and gates the engine pause and resume codes;
     * enginePaused records whether the looping engine player is currently paused.
     */
    private boolean engineActive;
    private boolean enginePaused;

    /**
     * Returns the position of a single set bit, from 0 for 1 up to 32 for 2^32, which is the index
     * into sampleIds; e.g. 0x800 (2048) gives 11. Any other value, including zero or several bits,
     * gives 0, so it plays the first sample.
     */
    private int bitToIndex(long bit) {
        if (bit == 1) {
            return 0;
        }
        else if (bit == 2) {
            return 1;
        }
        else if (bit == 4) {
            return 2;
        }
        else if (bit == 8) {
            return 3;
        }
        else if (bit == 16) {
            return 4;
        }
        else if (bit == 32) {
            return 5;
        }
        else if (bit == 64) {
            return 6;
        }
        else if (bit == 128) {
            return 7;
        }
        else if (bit == 256) {
            return 8;
        }
        else if (bit == 512) {
            return 9;
        }
        else if (bit == 1024) {
            return 10;
        }
        else if (bit == 2048) {
            return 11;
        }
        else if (bit == 4096) {
            return 12;
        }
        else if (bit == 8192) {
            return 13;
        }
        else if (bit == 16384) {
            return 14;
        }
        else if (bit == 32768) {
            return 15;
        }
        else if (bit == 65536) {
            return 16;
        }
        else if (bit == 131072) {
            return 17;
        }
        else if (bit == 262144) {
            return 18;
        }
        else if (bit == 524288) {
            return 19;
        }
        else if (bit == 1048576) {
            return 20;
        }
        else if (bit == 2097152) {
            return 21;
        }
        else if (bit == 4194304) {
            return 22;
        }
        else if (bit == 8388608) {
            return 23;
        }
        else if (bit == 16777216) {
            return 24;
        }
        else if (bit == 33554432) {
            return 25;
        }
        else if (bit == 67108864) {
            return 26;
        }
        else if (bit == 134217728) {
            return 27;
        }
        else if (bit == 268435456) {
            return 28;
        }
        else if (bit == 536870912) {
            return 29;
        }
        else if (bit == 1073741824) {
            return 30;
        }
        else if (bit == 2147483648L) {
            return 31;
        }
        else if (bit == 4294967296L) {
            return 32;
        }
        return 0;
    }

    /**
     * Only changed volumes are pushed to the players: the music volume to the music player and the
     * effect volume to the engine loop, while later effects read sfxVolume in playEffect. The
     * effect mute flag is stored as is; no player is stopped.
     */
    public void setVolumes(float musicVolume, float sfxVolume, boolean sfxMuted, boolean musicMuted) {
        if (this.musicVolume != musicVolume) {
            this.musicVolume = musicVolume;
            music.setVolume(this.musicVolume, this.musicVolume);
        }
        this.sfxMuted = sfxMuted;
        if (this.sfxVolume != sfxVolume) {
            this.sfxVolume = sfxVolume;
            engineSound.setVolume(this.sfxVolume, this.sfxVolume);
        }
    }

    public void selectMusic(int id) {
        if (id != currentMusic) {
            // The old player is released before the new one is created, and the new one starts
            // if music was playing. Ids other than 1 and 2 select the first tune.
            music.release();
            music = null;
            int resId = R.raw.music;
            if (id == 1) {
                resId = R.raw.music2;
            }
            else if (id == 2) {
                resId = R.raw.music3;
            }
            // create returns an already prepared player, so start can follow without prepare.
            music = MediaPlayer.create(context, resId);
            music.setVolume(musicVolume, musicVolume);
            music.setLooping(true);
            if (musicPlaying) {
                music.start();
            }
            currentMusic = id;
        }
    }

    /**
     * Dispatches a code: 0x400000000 starts and 0x800000000 pauses music, 0x1000000000 does
     * nothing, 0x200000000 pauses and 0x800000 resumes the engine loop, both only once startMusic
     * has activated it. Every other code is queued as an effect; with three effects already
     * waiting, it is dropped.
     */
    public void handleEvent(long event) {
        if (event == 0x400000000L) {
            startMusic();
        }
        else if (event == 0x800000000L) {
            pauseMusic();
        }
        else if (event == 0x1000000000L) {
            // Ignored.
        }
        else {
            if (event == 0x200000000L || event == 0x800000) {
                if (event == 0x200000000L) {
                    if (engineActive && !enginePaused) {
                        engineSound.pause();
                        enginePaused = true;
                    }
                }
                else {
                    if (engineActive && enginePaused) {
                        engineSound.start();
                        enginePaused = false;
                    }
                }
            }
            else {
                eventQueue.enqueue(event);
            }
        }
    }

    public void init(Context context, SoundEventQueue eventQueue, Settings settings) {
        this.context = context;
        this.eventQueue = eventQueue;
        this.settings = settings;
        // Reads a snapshot of the settings taken now, so later edits in Settings do not reach the
        // players by themselves.
        settingsData = settings.new SettingsData();
        settings.copyTo(settingsData);
        musicVolume = settingsData.musicVolume;
        sfxVolume = settingsData.sfxVolume;
        sfxMuted = settingsData.sfxMuted;
        loadedCount = 0;
        loaded = false;
        paused = false;
        musicPlaying = false;
        currentMusic = settingsData.tune;
        // At most four effects sound at once, on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);

        // The array index is the event bit position used by bitToIndex, so reordering entries
        // changes which sound each event bit plays.
        soundIds = new int[33];
        soundIds[0] = R.raw.load2;
        soundIds[1] = R.raw.tick2;
        soundIds[2] = R.raw.engine_off;
        soundIds[3] = R.raw.intro;
        soundIds[4] = R.raw.rotate;
        soundIds[5] = R.raw.signal;
        soundIds[6] = R.raw.door_open_close;
        soundIds[7] = R.raw.forward;
        soundIds[8] = R.raw.landing;
        soundIds[9] = R.raw.water_bubbling;
        soundIds[10] = R.raw.signal3;
        soundIds[11] = R.raw.signal2;
        soundIds[12] = R.raw.bounce;
        soundIds[13] = R.raw.nearing_meteor;
        soundIds[14] = R.raw.player_overtakes;
        soundIds[15] = R.raw.player_overtaken;
        soundIds[16] = R.raw.start_race;
        soundIds[17] = R.raw.alien_kick;
        soundIds[18] = R.raw.crash;
        soundIds[19] = R.raw.collision;
        soundIds[20] = R.raw.finish;
        soundIds[21] = R.raw.eject;
        soundIds[22] = R.raw.wush;
        soundIds[23] = R.raw.thrust;
        soundIds[24] = R.raw.cut;
        soundIds[25] = R.raw.hit;
        soundIds[26] = R.raw.hit2;
        soundIds[27] = R.raw.hit3;
        soundIds[28] = R.raw.hit4;
        soundIds[29] = R.raw.hit5;
        soundIds[30] = R.raw.hit6;
        soundIds[31] = R.raw.hit7;
        soundIds[32] = R.raw.wind;

        sampleIds = new int[33];
        soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
        // Loads are asynchronous; each completion reports to SoundLoadListener, whose count must
        // reach this same 33.
        for (int i = 0; i < 33; i++) {
            sampleIds[i] = soundPool.load(context, soundIds[i], 1);
        }

        // Same tune mapping as selectMusic: 1 and 2 pick the other tunes, anything else the first.
        int resId = R.raw.music;
        if (settingsData.tune == 1) {
            resId = R.raw.music2;
        }
        else if (settingsData.tune == 2) {
            resId = R.raw.music3;
        }
        music = MediaPlayer.create(this.context, resId);
        music.setVolume(musicVolume, musicVolume);
        music.setLooping(true);
        engineActive = false;
        enginePaused = false;
        // A separate looping player for the engine, at the effect volume and controlled by the
        // pause and resume codes.
        engineSound = MediaPlayer.create(this.context, R.raw.thrust);
        engineSound.setVolume(sfxVolume, sfxVolume);
        engineSound.setLooping(true);
    }

    public boolean getMusicPlaying() {
        return musicPlaying;
    }

    public void queueStartMusic() {
        handleEvent(0x400000000L);
    }

    /**
     * Runs on the queue thread; plays the sample once (loop 0) at normal rate, with priority 0 and
     * both channels at the effect volume; skipped while loading or muted.
     */
    public void playEffect(long event) {
        if (loaded && !sfxMuted) {
            float volume = sfxVolume;
            int index = bitToIndex(event);
            soundPool.play(sampleIds[index], volume, volume, 0, 0, 1f);
        }
    }

    public void queuePauseMusic() {
        handleEvent(0x800000000L);
    }

    /**
     * Sends each set bit as its own event, low bits first, except that the engine pause bit
     * 0x200000000 is checked right after the resume bit 0x800000, so a mask holding both ends with
     * the engine paused. Bits above 0x200000000 are not examined, so a mask cannot start or pause
     * music. Each effect bit takes a queue slot, e.g. 0xF enqueues four effects and the fourth is
     * dropped if none were drained yet.
     */
    public void queueFlags(long flags) {
        if ((flags & 0x1) > 0) {
            handleEvent(0x1);
        }
        if ((flags & 0x2) > 0) {
            handleEvent(0x2);
        }
        if ((flags & 0x4) > 0) {
            handleEvent(0x4);
        }
        if ((flags & 0x8) > 0) {
            handleEvent(0x8);
        }
        if ((flags & 0x10) > 0) {
            handleEvent(0x10);
        }
        if ((flags & 0x20) > 0) {
            handleEvent(0x20);
        }
        if ((flags & 0x40) > 0) {
            handleEvent(0x40);
        }
        if ((flags & 0x80) > 0) {
            handleEvent(0x80);
        }
        if ((flags & 0x100) > 0) {
            handleEvent(0x100);
        }
        if ((flags & 0x200) > 0) {
            handleEvent(0x200);
        }
        if ((flags & 0x400) > 0) {
            handleEvent(0x400);
        }
        if ((flags & 0x800) > 0) {
            handleEvent(0x800);
        }
        if ((flags & 0x1000) > 0) {
            handleEvent(0x1000);
        }
        if ((flags & 0x2000) > 0) {
            handleEvent(0x2000);
        }
        if ((flags & 0x4000) > 0) {
            handleEvent(0x4000);
        }
        if ((flags & 0x8000) > 0) {
            handleEvent(0x8000);
        }
        if ((flags & 0x10000) > 0) {
            handleEvent(0x10000);
        }
        if ((flags & 0x20000) > 0) {
            handleEvent(0x20000);
        }
        if ((flags & 0x40000) > 0) {
            handleEvent(0x40000);
        }
        if ((flags & 0x80000) > 0) {
            handleEvent(0x80000);
        }
        if ((flags & 0x100000) > 0) {
            handleEvent(0x100000);
        }
        if ((flags & 0x200000) > 0) {
            handleEvent(0x200000);
        }
        if ((flags & 0x400000) > 0) {
            handleEvent(0x400000);
        }
        if ((flags & 0x800000) > 0) {
            handleEvent(0x800000);
        }
        if ((flags & 0x200000000L) > 0) {
            handleEvent(0x200000000L);
        }
        if ((flags & 0x1000000) > 0) {
            handleEvent(0x1000000);
        }
        if ((flags & 0x2000000) > 0) {
            handleEvent(0x2000000);
        }
        if ((flags & 0x4000000) > 0) {
            handleEvent(0x4000000);
        }
        if ((flags & 0x8000000) > 0) {
            handleEvent(0x8000000);
        }
        if ((flags & 0x10000000) > 0) {
            handleEvent(0x10000000);
        }
        if ((flags & 0x20000000) > 0) {
            handleEvent(0x20000000);
        }
        if ((flags & 0x40000000) > 0) {
            handleEvent(0x40000000);
        }
        if ((flags & 0x80000000L) > 0) {
            handleEvent(0x80000000L);
        }
        if ((flags & 0x100000000L) > 0) {
            handleEvent(0x100000000L);
        }
    }

    public void queueNoop() {
        handleEvent(0x1000000000L);
    }

    /**
     * The engine loop is started and paused at once so it sits ready in a paused state;
     * engineActive then lets the resume code start it.
     */
    public void startMusic() {
        paused = false;
        musicPlaying = true;
        music.start();
        engineActive = true;
        enginePaused = true;
        engineSound.start();
        engineSound.pause();
    }

    /**
     * Pauses music only if it was playing, and also pauses the engine loop if it is running.
     */
    public void pauseMusic() {
        if (musicPlaying) {
            music.pause();
        }
        paused = true;
        musicPlaying = false;
        if (engineActive && !enginePaused) {
            engineSound.pause();
            enginePaused = true;
        }
    }
}
