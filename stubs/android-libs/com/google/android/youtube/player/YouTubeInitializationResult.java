// Stand-in of the YouTube Android Player API for this project: why a player failed to start
// (the stand-in player never fails).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    /**
     * There is only one value here, while the YouTube API's enum has many, plus
     * isUserRecoverableError and getErrorDialog.
     */
    INTERNAL_ERROR
}
