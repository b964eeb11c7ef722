/*
 * Stand-in for the host lockscreen app's SDK, which is not available here: the host's sound
 * volume, read from the system's AudioManager.
 */
package com.xlocker.core.sdk;

import android.content.Context;
import android.media.AudioManager;

public class GlobalSettings {

    /**
     * The system stream's volume over its maximum, from 0 to 1.
     */
    public static float getSoundVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)
                / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
    }
}
