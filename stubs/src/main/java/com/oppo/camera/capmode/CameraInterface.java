package com.oppo.camera.capmode;

/**
 * Stand-in for the camera app's camera-side interface that capture modes call.
 */
public interface CameraInterface {

    String getProjectName();

    boolean isRotateCamera();

    boolean isQualPlatform();

    boolean isMtkPlatform();

    boolean isFromMainMenuApp();

    int getCameraCaptureType();

    void enableVoiceRecTipsDisplay(boolean enable);

    void startPreview();

    void playShutterSound();

    void animateTakePicture();

    void startFaceDetection();

    void startRotateCamera();

    /**
     * The host's picture processing: CapModeBase hands it each captured JPEG.
     */
    void processPicture(byte[] jpegData);
}
