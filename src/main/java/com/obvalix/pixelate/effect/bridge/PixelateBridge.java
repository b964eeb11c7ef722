package com.obvalix.pixelate.effect.bridge;

import com.obvalix.common.widget.EffectBridge;

/**
 * The pixelate effect's bridge, handed to the host by PixelateLockscreen.getEffectBridge.
 */
public class PixelateBridge implements EffectBridge {
}
