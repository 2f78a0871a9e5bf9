// Stand-in for GalleryFinal's FunctionConfig: how many pictures the gallery may hand back.
// Android's camera and gallery have no crop or rotate step, so those settings change nothing.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    final int mutiSelectMaxSize;

    private FunctionConfig(Builder builder) {
        mutiSelectMaxSize = builder.mutiSelectMaxSize;
    }

    public static class Builder {
        private int mutiSelectMaxSize = 9;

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
            mutiSelectMaxSize = max;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
