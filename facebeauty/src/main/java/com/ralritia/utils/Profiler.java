package com.ralritia.utils;

/**
 * Frame-time profiler. FaceBeautyCapMode keeps two fields of this type and calls none of its
 * members.
 */
public class Profiler {
}
