package com.ralritia.utils;

/**
 * Destination image of VfbEngineCtx.process, filled by the native engine.
 */
public class FNImage {
}
