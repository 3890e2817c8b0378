// Stand-in for the Vungle ad SDK's play options (com.vungle.publisher.AdConfig); the ad service is
// not rebuilt. It only keeps the options that the app sets.
package com.vungle.publisher;

/**
 * The options are only stored; the real SDK applies them to playback.
 */
public class AdConfig {

    private boolean incentivized;
    private boolean backButtonImmediatelyEnabled;
    private boolean immersiveMode;

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        this.backButtonImmediatelyEnabled = enabled;
    }

    public void setImmersiveMode(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
    }
}
