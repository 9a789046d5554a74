/*
 * Extends VideoView with three additions. A scale mode chooses the measured size. A HUD table
 * receives the player name, the address and the video size. A seek panel is made lazily.
 * setScreenScale records the mode and video size and requests layout, and onMeasure then fits the
 * picture into the offered space. The panel reads position and duration from this view and seeks
 * through its seekTo.
 */
package com.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TableLayout;
import android.widget.VideoView;

/**
 * Video view playing through the host's {@link MediaPlayer} (a {@link VideoView}); its listeners
 * are the {@code MediaPlayer} ones of VideoView. Adds the picture scale modes, the information
 * table and the seek panel.
 */
public class XVideoView extends VideoView {

    private String videoPath;
    private TableLayout hudView;
    /**
     * Mode 1, the video's own ratio, is the default. Until the video size is known, it measures
     * like a plain VideoView.
     */
    private int screenScale = 1;
    private int videoWidthPx;
    private int videoHeightPx;
    private ProgressPanel progressPanel;

    public XVideoView(Context context) {
        super(context);
    }

    public XVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVideoPath(String path) {
        videoPath = path;
        // Rows appear only if setHudView ran first; with a null table these calls do nothing.
        InfoHud.setRow(hudView, 0, "player", "MediaPlayer");
        InfoHud.setRow(hudView, 1, "url", path);
        super.setVideoPath(path);
    }

    /** The address last given to {@link #setVideoPath}. */
    public String getVideoPath() {
        return videoPath;
    }

    public void setHudView(TableLayout hudView) {
        this.hudView = hudView;
    }

    /**
     * 0 = fill the space, 1 = the video's own ratio, 2 = 4:3, 3 = 16:9; {@code mediaPlayer} (the
     * prepared player, may be null) gives the video's size.
     */
    public void setScreenScale(int screenScale, MediaPlayer mediaPlayer) {
        this.screenScale = screenScale;
        // Without a player, the last known video size is kept.
        if (mediaPlayer != null) {
            videoWidthPx = mediaPlayer.getVideoWidth();
            videoHeightPx = mediaPlayer.getVideoHeight();
            InfoHud.setRow(hudView, 2, "video", videoWidthPx + "x" + videoHeightPx);
        }
        // The new layout runs onMeasure again with the new mode.
        requestLayout();
    }

    /** Shows the seek panel; keys other than left/right go on to {@code keyTarget}. */
    public void showProgressPanel(Context context, KeyEvent.Callback keyTarget) {
        if (progressPanel == null) {
            // The panel is built once and anchored to this view; later calls only show it again.
            progressPanel = new ProgressPanel(this, new ProgressPanel.Player() {
                @Override
                public long position() {
                    return getCurrentPosition();
                }

                @Override
                public long duration() {
                    return getDuration();
                }

                @Override
                public void seek(long msec) {
                    seekTo((int) msec);
                }
            });
        }
        progressPanel.show(context, keyTarget);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float ratio;
        if (screenScale == 1) {
            if (videoWidthPx <= 0 || videoHeightPx <= 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            ratio = (float) videoWidthPx / videoHeightPx;
        } else if (screenScale == 2) {
            ratio = 4f / 3f;
        } else if (screenScale == 3) {
            ratio = 16f / 9f;
        } else {
            // Mode 0 and any unknown value use the full offered size.
            ratio = 0;
        }
        // With a default of 0, exact and at-most specs give their size, while an unspecified spec
        // gives 0.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        // For example, 1000x1000 offered with a 1280x720 video keeps the width and gives 1000x562.
        int[] size = ratio > 0 ? InfoHud.fit(width, height, ratio) : new int[]{width, height};
        setMeasuredDimension(size[0], size[1]);
    }
}
