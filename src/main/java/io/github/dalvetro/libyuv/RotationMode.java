/*
 * Four quarter-turn rotations, each keeping its angle in degrees.
 */
package io.github.dalvetro.libyuv;

public enum RotationMode {
    ROTATE_0(0), ROTATE_90(90), ROTATE_180(180), ROTATE_270(270);

    final int degrees;

    RotationMode(int degrees) {
        this.degrees = degrees;
    }
}
