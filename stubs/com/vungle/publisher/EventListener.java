// Stand-in for the Vungle ad SDK's listener interface (com.vungle.publisher.EventListener); the
// ad service is not rebuilt. See VunglePub.
package com.vungle.publisher;

public interface EventListener {

    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

    void onAdStart();

    void onAdUnavailable(String reason);

    void onAdPlayableChanged(boolean isAdPlayable);

    void onAdEnd(boolean wasCallToActionClicked);
}
