/*
 * Checks that YuvRotate.rorate with ROTATE_0 copies a 640x480 NV21 frame unchanged. The frame
 * holds 640*480 luma bytes plus half as many chroma bytes, 460800 in all.
 */
package io.github.dalvetro.libyuv;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class YuvRotateTest {

    @Test
    public void anUnrotatedFrameIsCopiedWhole() {
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Marking the last byte makes a copy that stops before the end of the chroma data fail.
        frame[frame.length - 1] = 7;
        byte[] copy = new byte[frame.length];
        new YuvRotate().rorate(frame, copy, 640, 480, RotationMode.ROTATE_0, YuvFormat.NV21);
        assertArrayEquals(frame, copy);
    }
}
