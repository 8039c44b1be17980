package com.ralritia.vfb;

import java.lang.reflect.Field;

/**
 * Test read-out of the engine stand-in's context, through the probe function of its library.
 */
public final class EngineProbe {

    public static final int PREVIEW_WIDTH = 0, PREVIEW_HEIGHT = 1, VIEW_WIDTH = 2, VIEW_HEIGHT = 3,
            SMOOTHING = 4, TONING = 5, SLIMMING = 6, MIRROR = 7, ROTATION = 8, FRAMES = 11;

    private static native int[] state(long ctx);

    /** The context of the handler's engine, or null when it has none. */
    public static int[] stateOf(VfbHandler handler) {
        VfbEngineCtx engine = handler == null ? null : engineOf(handler);
        return engine == null ? null : stateOf(engine);
    }

    public static int[] stateOf(VfbEngineCtx engine) {
        return state((Long) read(engine, "mCtx"));
    }

    public static VfbEngineCtx engineOf(VfbHandler handler) {
        return (VfbEngineCtx) read(handler, "mVfbEngine");
    }

    static Object read(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
