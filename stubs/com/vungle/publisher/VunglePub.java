// Stand-in for the Vungle ad SDK (com.vungle.publisher.VunglePub); the ad service is not rebuilt.
// No ad is ever available: playAd answers onAdUnavailable. Only a test's own call to
// setAdPlayable(true) lets the next playAd "play" one ad (start, completed view, end) at once.
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {

    private static final VunglePub instance = new VunglePub();

    private EventListener[] listeners = new EventListener[0];
    private boolean adPlayable = false;

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
    }

    /** Replaces the listeners set before. */
    public void setEventListeners(EventListener... listeners) {
        this.listeners = listeners.clone();
    }

    /** For tests only: lets the next playAd play one ad. */
    public void setAdPlayable(boolean playable) {
        adPlayable = playable;
    }

    /**
     * The listeners are called at once, inside this call; the real SDK reports later, as the ad
     * plays.
     */
    public void playAd(AdConfig config) {
        boolean play = adPlayable;
        adPlayable = false;
        for (EventListener listener : listeners) {
            if (!play) {
                listener.onAdUnavailable("No ad available");
                continue;
            }
            listener.onAdStart();
            listener.onVideoView(true, 0, 0);
            listener.onAdEnd(false);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
