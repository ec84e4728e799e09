package io.github.dalvetro.libyuv;

public enum YuvFormat {
    NV21() {
        @Override
        public int getDataSize(int width, int height) {
            // luma plane plus the interleaved chroma plane
            return width * height + ((width + 1) / 2) * ((height + 1) / 2) * 2;
        }
    };

    /**
     * Byte count of one frame. For example, NV21 at 4x3 gives 12 + 8 = 20.
     */
    public abstract int getDataSize(int width, int height);
}
