package com.dorlevik.app.your1;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Reports explicit start() and pause() calls to one optional listener. Setting a listener replaces
 * the previous one.
 */
public class CustomVideoView extends VideoView {

    public interface PlayPauseListener {

        void onPlay();

        void onPause();

    }

    private PlayPauseListener playPauseListener;

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener fires only through this method, after the superclass call. A null listener is
     * skipped.
     */
    @Override

    public void pause() {
        super.pause();
        if (playPauseListener != null) {
            playPauseListener.onPause();
        }
    }

    public void setPlayPauseListener(PlayPauseListener playPauseListener) {

        this.playPauseListener = playPauseListener;

    }

    @Override
    public void start() {
        super.start();
        if (playPauseListener != null) {
            playPauseListener.onPlay();
        }
    }

}
