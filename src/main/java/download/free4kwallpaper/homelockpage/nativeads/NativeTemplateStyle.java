package download.free4kwallpaper.homelockpage.nativeads;

/**
 * The look a TemplateView gives its ad. The Builder's defaults keep the template's own layout.
 */
public class NativeTemplateStyle {

    public static class Builder {
        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
