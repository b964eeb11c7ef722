/*
 * Gives a subclass a SoundPool to fill in loadSounds(). It watches that pool's load callbacks for
 * one sample, the unlock sound, so isUnlockSoundLoaded() reports when that sound has finished
 * loading; release() frees the pool and prepare() rebuilds it.
 */
package com.obvalix.common.core;

import android.content.Context;
import android.media.SoundPool;
import android.provider.Settings;

/**
 * Owns a SoundPool that the subclass fills in loadSounds(), and tracks whether the unlock sound
 * has loaded.
 */
public abstract class SoundPlayer implements SoundPool.OnLoadCompleteListener {

    protected SoundPool soundPool;
    protected Context context;
    private int unlockSoundId;
    private boolean unlockSoundLoaded = false;

    public SoundPlayer(Context context) {
        this.context = context;
    }

    protected abstract void loadSounds();

    /** Sounds play only while the system's sound effects are on. */
    public boolean isSoundEnabled() {
        // A missing setting counts as on, through the default of 1.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1) != 0;
    }

    public void setUnlockSoundId(int unlockSoundId) {
        this.unlockSoundId = unlockSoundId;
        // A new id counts as unloaded until its own load completes.
        unlockSoundLoaded = false;
    }

    public int getUnlockSoundId() {
        return unlockSoundId;
    }

    public boolean isUnlockSoundLoaded() {
        return unlockSoundLoaded;
    }

    @Override
    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
        // Status 0 means success; callbacks for other samples or failed loads leave the flag as it
        // is.
        if (sampleId == unlockSoundId && status == 0) {
            unlockSoundLoaded = true;
        }
    }

    /** Loads the sounds again after release(). */
    public void prepare() {
        // While a pool exists prepare() does nothing, so repeated calls load only once.
        if (soundPool == null) {
            loadSounds();
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
