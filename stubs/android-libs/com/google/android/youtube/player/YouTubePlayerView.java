// Stand-in of the YouTube Android Player API for this project: a view that, once initialized, hands
// its listener a player at once and shows the id of the video cued or loaded on it.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {
    private String videoId;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Succeeds at once and ignores the key; the real API reports back asynchronously.
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void cueVideo(String id) {
                show(id);
            }

            @Override
            public void loadVideo(String id) {
                show(id);
            }
        }, false);
    }

    private void show(String id) {
        videoId = id;
        setText("YouTube: " + id);
    }

    public String getVideoId() {
        return videoId;
    }
}
