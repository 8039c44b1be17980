/*
 * Stand-in for the native beauty engine that com.ralritia.vfb.VfbEngineCtx loads with System.load.
 * The real engine renders on the GPU and cannot be had; this one keeps the engine's context (sizes,
 * strengths, orientation, face-rectangle flags), checks its arguments as the callers expect, and
 * detects no faces. Status 0 is success.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    int previewWidth, previewHeight, viewWidth, viewHeight;
    int smoothing, toning, slimming;
    int mirror, rotation;
    int showFaces, showEyes;
    int framesProcessed;
} VfbContext;

#define SMOOTHING_STRENGTH_BIT 1
#define TONING_STRENGTH_BIT 2
#define SLIMMING_STRENGTH_BIT 4

static jfieldID ctxField(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    return (*env)->GetFieldID(env, cls, "mCtx", "J");
}

static VfbContext *ctxOf(jlong l) {
    return (VfbContext *) (intptr_t) l;
}

static void destroyContext(JNIEnv *env, jobject thiz) {
    jfieldID field = ctxField(env, thiz);
    free(ctxOf((*env)->GetLongField(env, thiz, field)));
    (*env)->SetLongField(env, thiz, field, 0);
}

JNIEXPORT jint JNICALL Java_com_ralritia_vfb_VfbEngineCtx_NtvCreate(JNIEnv *env, jobject thiz,
        jint previewWidth, jint previewHeight, jint viewWidth, jint viewHeight, jobject surface) {
    if (previewWidth <= 0 || previewHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
        return -1;
    }
    destroyContext(env, thiz);
    VfbContext *ctx = calloc(1, sizeof(VfbContext));
    if (ctx == NULL) {
        return -2;
    }
    ctx->previewWidth = previewWidth;
    ctx->previewHeight = previewHeight;
    ctx->viewWidth = viewWidth;
    ctx->viewHeight = viewHeight;
    (*env)->SetLongField(env, thiz, ctxField(env, thiz), (jlong) (intptr_t) ctx);
    return 0;
}

JNIEXPORT void JNICALL Java_com_ralritia_vfb_VfbEngineCtx_NtvDestroy(JNIEnv *env, jobject thiz) {
    destroyContext(env, thiz);
}

JNIEXPORT void JNICALL Java_com_ralritia_vfb_VfbEngineCtx_NtvSwitchOpenGLContext(JNIEnv *env, jobject thiz,
        jlong l, jint context) {
}

static jint processFrame(jlong l) {
    VfbContext *ctx = ctxOf(l);
    if (ctx == NULL) {
        return -1;
    }
    ctx->framesProcessed++;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ralritia_vfb_VfbEngineCtx_NtvProcess(JNIEnv *env, jobject thiz,
        jlong l, jobject destImg, jint tex) {
    return processFrame(l);
}

JNIEXPORT jint JNICALL Java_com_ralritia_vfb_VfbEngineCtx_NtvProcessFromSurfaceTexture(JNIEnv *env, jobject thiz,
        jlong l, jint orientation, jint texId) {
    return processFrame(l);
}

JNIEXPORT jint JNICALL Java_com_ralritia_vfb_VfbEngineCtx_NtvProcessToImageFromSurfaceTexture(JNIEnv *env,
        jobject thiz, jlong l, jint orientation, jint texId) {
    return processFrame(l);
}

JNIEXPORT void JNICALL Java_com_ralritia_vfb_VfbEngineCtx_NtvSetStrengths(JNIEnv *env, jobject thiz,
        jlong l, jint what, jint smoothing, jint toning, jint slimming) {
    VfbContext *ctx = ctxOf(l);
    if (ctx == NULL) {
        return;
    }
    if (what & SMOOTHING_STRENGTH_BIT) ctx->smoothing = smoothing;
    if (what & TONING_STRENGTH_BIT) ctx->toning = toning;
    if (what & SLIMMING_STRENGTH_BIT) ctx->slimming = slimming;
}

JNIEXPORT void JNICALL Java_com_ralritia_vfb_VfbEngineCtx_NtvSetImageOrientation(JNIEnv *env, jobject thiz,
        jlong l, jint mirror, jint rotation) {
    VfbContext *ctx = ctxOf(l);
    if (ctx != NULL) {
        ctx->mirror = mirror;
        ctx->rotation = rotation;
    }
}

JNIEXPORT void JNICALL Java_com_ralritia_vfb_VfbEngineCtx_NtvSetShowFaceRectangles(JNIEnv *env, jobject thiz,
        jlong l, jboolean showFaces, jboolean showEyes) {
    VfbContext *ctx = ctxOf(l);
    if (ctx != NULL) {
        ctx->showFaces = showFaces;
        ctx->showEyes = showEyes;
    }
}

JNIEXPORT void JNICALL Java_com_ralritia_vfb_VfbEngineCtx_NtvSetViewSize(JNIEnv *env, jobject thiz,
        jlong l, jint width, jint height) {
    VfbContext *ctx = ctxOf(l);
    if (ctx != NULL) {
        ctx->viewWidth = width;
        ctx->viewHeight = height;
    }
}

JNIEXPORT jint JNICALL Java_com_ralritia_vfb_VfbEngineCtx_NtvSetPreviewSize(JNIEnv *env, jobject thiz,
        jlong l, jint width, jint height) {
    VfbContext *ctx = ctxOf(l);
    if (ctx == NULL || width <= 0 || height <= 0) {
        return -1;
    }
    ctx->previewWidth = width;
    ctx->previewHeight = height;
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_ralritia_vfb_VfbEngineCtx_NtvGetEmbeddedProgramsGpu(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in engine: no GPU programs");
}

JNIEXPORT jstring JNICALL Java_com_ralritia_vfb_VfbEngineCtx_NtvGetVfbCpuVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in engine CPU 1.0");
}

JNIEXPORT jstring JNICALL Java_com_ralritia_vfb_VfbEngineCtx_NtvGetVfbGpuVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in engine GPU 1.0");
}

JNIEXPORT jint JNICALL Java_com_ralritia_vfb_VfbEngineCtx_NtvGetFacesCnt(JNIEnv *env, jobject thiz, jlong l) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ralritia_vfb_VfbEngineCtx_NtvGetFaceByIndex(JNIEnv *env, jobject thiz,
        jlong l, jint index, jobject face) {
    return -1;
}

/*
 * Read-out for the tests (com.ralritia.vfb.EngineProbe, test code): the context's fields in the
 * order of VfbContext, or null for no context.
 */
JNIEXPORT jintArray JNICALL Java_com_ralritia_vfb_EngineProbe_state(JNIEnv *env, jclass cls, jlong l) {
    VfbContext *ctx = ctxOf(l);
    if (ctx == NULL) {
        return NULL;
    }
    jint values[] = { ctx->previewWidth, ctx->previewHeight, ctx->viewWidth, ctx->viewHeight,
            ctx->smoothing, ctx->toning, ctx->slimming, ctx->mirror, ctx->rotation,
            ctx->showFaces, ctx->showEyes, ctx->framesProcessed };
    jint count = sizeof(values) / sizeof(values[0]);
    jintArray result = (*env)->NewIntArray(env, count);
    (*env)->SetIntArrayRegion(env, result, 0, count, values);
    return result;
}
