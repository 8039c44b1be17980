package com.ralritia.utils;

/**
 * A width and height in pixels, as handed to the beauty engine.
 */
public class Size {

    public int Width;
    public int Height;

    public Size(int width, int height) {
        Width = width;
        Height = height;
    }
}
