package com.ralritia.facedetection;

/**
 * A face that the native engine detected, filled by VfbEngineCtx.getFaceByIndex.
 */
public class Face {
}
