/*
 * Hosts a YouTube player. It reads the url extra, pulls a video id out of it, then initializes the
 * player view, loads that id once the player is ready, and closes the screen if initialization
 * fails.
 */
package nyx.com.e3laniapplication.Customes;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import nyx.com.e3laniapplication.R;

/**
 * Plays the YouTube video of the "url" extra: a watch link (v=ID), a short link or a bare id.
 */
public class YoutubePlayerActivity extends YouTubeBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        Uri uri = Uri.parse(getIntent().getStringExtra("url"));
        // For a watch link with v=abc the query gives abc. A short link youtu.be/abc has no v, so
        // its last path segment abc is used. A bare abc parses as a relative path whose last
        // segment is abc.
        final String videoId = uri.getQueryParameter("v") != null ? uri.getQueryParameter("v") : uri.getLastPathSegment();
        ((YouTubePlayerView) findViewById(R.id.youtube_player)).initialize("", new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                // A restored player already holds its video and position, so the id is loaded only
                // on a fresh start.
                if (!wasRestored) player.loadVideo(videoId);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                finish();
            }
        });
    }
}
