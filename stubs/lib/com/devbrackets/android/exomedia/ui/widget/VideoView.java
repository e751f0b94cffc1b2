// Stand-in for ExoMedia 4.x's VideoView: only ExoMedia 5.0 is served (Media3/AndroidX), and it has
// neither setVideoPath nor setVideoURI. This one wraps the framework's android.widget.VideoView, so
// playback runs through the framework's MediaPlayer.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;

public class VideoView extends FrameLayout {
    private final android.widget.VideoView video;
    private Uri uri;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        video = new android.widget.VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoPath(String path) {
        setVideoURI(path == null ? null : Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        video.setVideoURI(uri);
    }

    public void start() {
        video.start();
    }

    public void pause() {
        video.pause();
    }

    public boolean isPlaying() {
        return video.isPlaying();
    }

    /** Plays the current video again from its start; false when no video is set. */
    public boolean restart() {
        if (uri == null) return false;
        video.seekTo(0);
        video.start();
        return true;
    }

    /** Stops playback and frees the player. */
    public void release() {
        video.stopPlayback();
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        video.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion();
            }
        });
    }

    /** The error reaches the listener as an exception; the framework's own error dialog is not shown. */
    public void setOnErrorListener(final OnErrorListener listener) {
        video.setOnErrorListener(listener == null ? null : new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                listener.onError(new Exception("media player error " + what + ", " + extra));
                return true;
            }
        });
    }
}
