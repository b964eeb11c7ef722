/*
 * Plays the two pixelate lock sounds: a touch-down sound kept in soundIds and an unlock sound
 * stored through the superclass. Both load in the constructor, and playSound does nothing without
 * a pool or with sound disabled.
 */
package com.obvalix.pixelate.render;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.obvalix.common.core.SoundPlayer;
import com.obvalix.pixelate.R;
import com.xlocker.core.sdk.GlobalSettings;

public class SoundEffectPlayer extends SoundPlayer {
    private int[] soundIds = new int[1];

    public SoundEffectPlayer(Context context) {
        super(context);
        loadSounds();
    }

    /**
     * 0 plays the touch-down sound and 1 the unlock sound once loaded; any other value plays
     * nothing, and both channels use the global volume.
     */
    public void playSound(int which) {
        if (soundPool == null || !isSoundEnabled()) {
            return;
        }

        float soundLevel = GlobalSettings.getSoundVolume(context.getApplicationContext());
        switch (which) {
            case 0: {
                soundPool.play(soundIds[0], soundLevel, soundLevel, 0, 0, 1);
                break;
            }
            case 1: {
                if (isUnlockSoundLoaded()) {
                    soundPool.play(getUnlockSoundId(), soundLevel, soundLevel, 0, 0, 1);
                }
                break;
            }
        }
    }

    @Override
    protected void loadSounds() {
        // At most one stream plays at a time, on the system stream; load-complete events go to
        // this player.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        soundPool.setOnLoadCompleteListener(this);

        soundIds[0] = soundPool.load(context, R.raw.mosaic_touchdown, 1);

        setUnlockSoundId(soundPool.load(context, R.raw.mosaic_unlock, 1));
    }
}
