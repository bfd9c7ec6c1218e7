/*
 * Plays a how-to video streamed from a remote address in a full-screen window with no title bar,
 * with standard playback controls.
 */
package com.lorvimex.lorvimex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

public class HowToPlay extends AppCompatActivity{

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window changes must come before setContentView, because requestFeature throws once
        // the content has been set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.how_to_play);
        videoView = findViewById(R.id.videoView);
        MediaController mediaController = new MediaController(this);
        // Anchoring places the playback controls over the video view.
        mediaController.setAnchorView(videoView);

//set the media controller to video view
        videoView.setMediaController(mediaController);

//set the uri for the video view
        videoView.setVideoPath("https://videos.example/how2play.mp4");

//start a video
        videoView.requestFocus();
        // If the stream is not yet prepared, VideoView begins playing as soon as it is ready.
        videoView.start();
    }
}
