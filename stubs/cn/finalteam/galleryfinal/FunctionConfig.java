// Stand-in for GalleryFinal's FunctionConfig: how many pictures the gallery may hand back.
// Android's camera and gallery have no crop or rotate step, so those settings change nothing.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    final int maxSize;

    private FunctionConfig(Builder builder) {
        maxSize = builder.maxSize;
    }

    public static class Builder {
        private int maxSize = 9;

        public Builder setEnableCrop(boolean enable) {
            return this;
        }

        public Builder setForceCrop(boolean force) {
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            return this;
        }

        public Builder setMutiSelectMaxSize(int max) {
            maxSize = max;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
