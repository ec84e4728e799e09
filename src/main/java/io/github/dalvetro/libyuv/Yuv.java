/*
 * Binds to the native yuv library, loaded once at class initialisation, and exposes its NV21
 * conversion and rotation routines through one shared instance.
 */
package io.github.dalvetro.libyuv;

public final class Yuv {
    public static final Yuv INSTANCE = new Yuv();
    static {
        System.loadLibrary("yuv");
    }
    native void abgrToNv21(byte[] abgr, byte[] nv21, int srcWidth, int srcHeight);
    native void nv21Rotate(byte[] src, byte[] dst, int width, int height, int degrees);
    native void nv21ToAbgr(byte[] nv21, byte[] abgr, int srcWidth, int srcHeight);
}
