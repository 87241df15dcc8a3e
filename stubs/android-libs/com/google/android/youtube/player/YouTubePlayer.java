// Stand-in of the YouTube Android Player API for this project: the player a YouTubePlayerView hands
// to its listener; it only records the video it is given.
package com.google.android.youtube.player;

/**
 * Only cueVideo and loadVideo exist here, while the YouTube API's player also has play, pause,
 * seekToMillis and release.
 */
public interface YouTubePlayer {
    void cueVideo(String videoId);

    void loadVideo(String videoId);

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
