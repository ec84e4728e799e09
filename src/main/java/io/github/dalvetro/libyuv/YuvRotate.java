/*
 * Rotates frames by the mode's degrees through the native NV21 routine; ROTATE_0 skips native code
 * and works for any format.
 */
package io.github.dalvetro.libyuv;

public class YuvRotate {
    public void rorate(byte[] data, byte[] dst, int width, int height, RotationMode mode, YuvFormat format) {
        if (mode == RotationMode.ROTATE_0) {
            if (data != dst) {
                // Copies getDataSize bytes, e.g. for a 3 by 3 NV21 frame 9 luma plus 8 chroma, 17
                // bytes.
                System.arraycopy(data, 0, dst, 0, format.getDataSize(width, height));
            }
            return;
        }
        if (format != YuvFormat.NV21) {
            throw new UnsupportedOperationException("not supported format. " + format);
        }
        Yuv.INSTANCE.nv21Rotate(data, dst, width, height, mode.degrees);
    }
}
