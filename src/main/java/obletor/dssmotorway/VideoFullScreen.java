/*
 * Plays a video full screen. The starting intent's "url" extra is logged, given to the layout's
 * VideoView as its path, and playback starts straight away in onCreate.
 */
package obletor.dssmotorway;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class VideoFullScreen extends AppCompatActivity {
    private static final String TAG = "VideoFullScreen";
    private VideoView cctvVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent newIntent = getIntent();
        String url = newIntent.getStringExtra("url");
        // The layout has to be set before findViewById runs, or the VideoView lookup returns null.
        setContentView(R.layout.video_fullscreen);
        cctvVideoView = (VideoView)findViewById(R.id.videoView1);
        Log.d(TAG, "URL "+url);
        cctvVideoView.setVideoPath(url);
        cctvVideoView.start();
    }
}
