// Stand-in of the YouTube Android Player API for this project: the base activity of screens that
// hold a YouTubePlayerView; here a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Unlike the YouTube API's class, this does no player lifecycle or state handling.
 */
public class YouTubeBaseActivity extends Activity {
}
