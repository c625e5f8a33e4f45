// Stand-in for ExoPlayer 2.7-2.9's SimpleExoPlayer (renderer): decodes nothing; keeps its media source, play state,
// position and repeat mode, and reports state changes to its listeners (prepare -> BUFFERING, then READY on the main looper).
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import com.google.android.exoplayer2.source.MediaSource;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int repeatMode;
    private long position;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource source) {
        prepare(source, true, true);
    }

    public void prepare(MediaSource source, boolean resetPosition, boolean resetState) {
        mediaSource = source;
        if (resetPosition) position = 0;
        setState(STATE_BUFFERING);
        // READY comes one main-looper turn later with nothing loaded, if the same source is still
        // set and still buffering; the real player reaches READY only once media has buffered.
        main.post(() -> {
            if (mediaSource == source && playbackState == STATE_BUFFERING) setState(STATE_READY);
        });
    }

    /** The source last given to prepare (null after release). */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public void setPlayWhenReady(boolean play) {
        if (play == playWhenReady) return;
        playWhenReady = play;
        setState(playbackState);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void setRepeatMode(int mode) {
        repeatMode = mode;
    }

    public void seekTo(long positionMs) {
        position = positionMs;
    }

    public void seekTo(int windowIndex, long positionMs) {
        position = positionMs;
    }

    /**
     * This only changes on seekTo or a resetting prepare, unlike the real player, whose position
     * advances during playback.
     */
    public long getCurrentPosition() {
        return position;
    }

    public void stop() {
        if (playbackState != STATE_IDLE) setState(STATE_IDLE);
    }

    public void release() {
        playbackState = STATE_IDLE;
        mediaSource = null;
        listeners.clear();
    }

    private void setState(int state) {
        playbackState = state;
        for (Player.EventListener l : new ArrayList<>(listeners)) l.onPlayerStateChanged(playWhenReady, state);
    }
}
