// Stand-in for GalleryFinal's ThemeConfig: the picker's colours. Android's own camera and gallery
// draw themselves here, so there is only the default theme.
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    public static final ThemeConfig DEFAULT = new ThemeConfig();

    private ThemeConfig() {
    }
}
