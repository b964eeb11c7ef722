package com.obvalix.common.widget;

/**
 * What an effect hands the host once its renderer is joined to the host's drag layer.
 */
public interface EffectBridge {
}
