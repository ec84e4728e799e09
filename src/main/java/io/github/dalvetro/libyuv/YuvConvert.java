/*
 * Converts between four-byte pixel buffers and NV21 through the native routines; any other format
 * throws UnsupportedOperationException before native code runs.
 */
package io.github.dalvetro.libyuv;

public class YuvConvert {

    public void fromARGB(byte[] data, byte[] dst, int width, int height, YuvFormat format) {
        if (format != YuvFormat.NV21) {
            throw new UnsupportedOperationException("not supported format. " + format);
        }
        Yuv.INSTANCE.abgrToNv21(data, dst, width, height);
    }

    public void toARGB(byte[] data, byte[] dst, int width, int height, YuvFormat format) {
        if (format != YuvFormat.NV21) {
            throw new UnsupportedOperationException("not supported format. " + format);
        }
        Yuv.INSTANCE.nv21ToAbgr(data, dst, width, height);

    }


}
