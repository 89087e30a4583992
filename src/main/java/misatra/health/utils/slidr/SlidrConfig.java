package misatra.health.utils.slidr;

/**
 * Settings of a SliderPanel, made with the Builder. A status bar colour of -1 means unset, and the
 * status bar is tinted only when both colours are set.
 */
public class SlidrConfig {
    private int primaryColor = -1;
    private int secondaryColor = -1;
    private float scrimStartAlpha = 0.8f;
    private SlidrPosition position = SlidrPosition.LEFT;
    private SlidrListener listener;

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public boolean areStatusBarColorsValid() {
        return primaryColor != -1 && secondaryColor != -1;
    }

    /** Opacity of the dark scrim beside the content when the slide starts; it fades to 0. */
    public float getScrimStartAlpha() {
        return scrimStartAlpha;
    }

    public SlidrPosition getPosition() {
        return position;
    }

    public SlidrListener getListener() {
        return listener;
    }

    public static class Builder {
        private final SlidrConfig config = new SlidrConfig();

        public Builder primaryColor(int color) {
            config.primaryColor = color;
            return this;
        }

        public Builder secondaryColor(int color) {
            config.secondaryColor = color;
            return this;
        }

        public Builder scrimStartAlpha(float alpha) {
            config.scrimStartAlpha = alpha;
            return this;
        }

        public Builder position(SlidrPosition position) {
            config.position = position;
            return this;
        }

        public SlidrConfig build() {
            return config;
        }
    }
}
