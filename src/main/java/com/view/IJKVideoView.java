/*
 * Wraps an IjkMediaPlayer in a FrameLayout whose TextureView child, added by setRender, shows the
 * picture. setVideoPath calls openVideo, which releases any previous player, merges the headers
 * with the User-Agent and prepares a new one asynchronously. The surface is attached then, or when
 * the texture becomes available if that comes later. One PlayerEvents object receives all player
 * and texture callbacks, updates state and HUD, and forwards to the caller's listeners; the
 * prepared listener must start playback.
 */
package com.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.TableLayout;

import com.seltalio.lt.PlayerActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view playing through the ijkplayer engine ({@link IjkMediaPlayer}). The picture is drawn
 * on a {@link TextureView} child (the render), which can be scaled, mirrored and rotated. Player
 * events go to the {@link IMediaPlayer} listeners set here; the player is not started on its own:
 * the prepared listener starts it.
 */
public class IJKVideoView extends FrameLayout {

    /** No render view: nothing is drawn. */
    private static final int RENDER_NONE = 0;
    /** A TextureView render. */
    private static final int RENDER_TEXTURE_VIEW = 1;

    /** Request headers sent with the address (the caller may swap in its own map). */
    public Map<String, String> headers = new HashMap<String, String>();

    private final PlayerEvents events = new PlayerEvents();
    /**
     * Null before the first setVideoPath and after resetPlayer; every control method checks it, so
     * calls then do nothing or return 0 or false.
     */
    private IMediaPlayer player;
    private String videoPath;
    private String userAgent;
    private int render = RENDER_NONE;
    private TextureView renderView;
    /**
     * Outlives single players: it is made when the texture becomes available, handed to each new
     * player in openVideo, and released when the texture is destroyed or on release.
     */
    private Surface surface;
    private TableLayout hudView;
    private int screenScale;
    private int videoHeight;
    /**
     * The decoded video size in pixels, zeroed by each openVideo and filled in onPrepared; mode 1
     * of applyScale needs both to be non-zero.
     */
    private int videoWidthPx;
    private int videoHeightPx;
    private ProgressPanel progressPanel;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    public IJKVideoView(Context context) {
        super(context);
    }

    public IJKVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The User-Agent sent with the next address (a "User-Agent" entry in {@link #headers} wins). */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /** The User-Agent last set. */
    public String getUserAgent() {
        return userAgent;
    }

    public int getCurRender() {
        return render;
    }

    /**
     * Replaces the render view: 1 = TextureView, 0 = none. {@code rotation} is the picture's
     * rotation in degrees.
     */
    public void setRender(int render, int rotation) {
        // The earlier render view is removed first, so at most one TextureView is a child; when it
        // detaches, its destroyed callback releases the old surface.
        if (renderView != null) {
            removeView(renderView);
            renderView = null;
        }
        this.render = render;
        if (render == RENDER_TEXTURE_VIEW) {
            renderView = new TextureView(getContext());
            // events is the texture listener, so the new view's surface is attached to the current
            // player as soon as its texture is ready.
            renderView.setSurfaceTextureListener(events);
            renderView.setRotation(rotation);
            addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            applyScale();
        }
    }

    /** Plays the address: a new player is opened and prepared with the headers and User-Agent. */
    public void setVideoPath(String path) {
        videoPath = path;
        openVideo();
    }

    /** The address last given to {@link #setVideoPath}. */
    public String getVideoPath() {
        return videoPath;
    }

    public void setHudView(TableLayout hudView) {
        this.hudView = hudView;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public void seekTo(long msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    /** Playback speed of the open player; the players opened later use {@link PlayerActivity#playbackSpeed}. */
    public void setSpeed(float speed) {
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    /** 0 = fill the view, 1 = the video's own ratio, 2 = 4:3, 3 = 16:9. */
    public void setScreenScale(int screenScale) {
        this.screenScale = screenScale;
        applyScale();
    }

    /** The height the picture is fitted into (0 = the view's height). */
    public void setVideoHeight(int height) {
        videoHeight = height;
        applyScale();
    }

    /** Mirrors the picture: 1 flips it upside down, 0 left to right; a second call flips it back. */
    public void setScreenReverse(int mode) {
        if (renderView == null) {
            return;
        }
        // Negating the current scale toggles it; e.g. scaleY 1 becomes -1 and returns to 1 on a
        // second call. setRender makes a fresh view, so the mirroring does not carry over.
        if (mode == 1) {
            renderView.setScaleY(-renderView.getScaleY());
        } else {
            renderView.setScaleX(-renderView.getScaleX());
        }
    }

    /** Shows the seek panel; keys other than left/right go on to {@code keyTarget}. */
    public void showProgressPanel(Context context, KeyEvent.Callback keyTarget) {
        // The panel is made once and reused. Its Player adapter reads the player field at call
        // time, so it keeps working after openVideo replaces the player.
        if (progressPanel == null) {
            progressPanel = new ProgressPanel(this, new ProgressPanel.Player() {
                @Override
                public long position() {
                    return getCurrentPosition();
                }

                @Override
                public long duration() {
                    return player == null ? 0 : player.getDuration();
                }

                @Override
                public void seek(long msec) {
                    seekTo(msec);
                }
            });
        }
        progressPanel.show(context, keyTarget);
    }

    /** Stops and drops the player (the address stays readable). */
    public void resetPlayer() {
        if (player != null) {
            // Stopped before release; the field is then nulled, so later control calls do nothing
            // until openVideo makes a new player.
            player.stop();
            player.release();
            player = null;
        }
    }

    /** Drops the player, the drawing surface and the seek panel. */
    public void release() {
        resetPlayer();
        if (progressPanel != null) {
            progressPanel.hide();
        }
        // surface becomes null here, so a player opened afterwards gets no surface in openVideo.
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so applyScale runs after the current layout pass instead of changing layout
        // params in the middle of it.
        post(new Runnable() {
            @Override
            public void run() {
                applyScale();
            }
        });
    }

    private void openVideo() {
        // The old player is stopped and released before the new one is made, so the view never
        // holds two players.
        resetPlayer();
        // Zeroed so mode 1 of applyScale does not reuse the previous video's ratio before
        // onPrepared.
        videoWidthPx = 0;
        videoHeightPx = 0;
        // Copied, so adding the User-Agent never changes the caller's headers map.
        Map<String, String> requestHeaders = new HashMap<String, String>(headers);
        if (userAgent != null && !requestHeaders.containsKey("User-Agent")) {
            requestHeaders.put("User-Agent", userAgent);
        }
        // HUD rows 0 and 1 are rewritten for each address; row 2 is filled by onPrepared or
        // onError, and row 3 by onPrepared.
        InfoHud.setRow(hudView, 0, "player", "ijk");
        InfoHud.setRow(hudView, 1, "url", videoPath);
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(events);
        player.setOnCompletionListener(events);
        player.setOnErrorListener(events);
        player.setOnInfoListener(events);
        try {
            player.setDataSource(getContext(), Uri.parse(videoPath), requestHeaders);
            // The surface may not exist yet; in that case onSurfaceTextureAvailable attaches it
            // later.
            if (surface != null) {
                player.setSurface(surface);
            }
            // Nothing plays until onPrepared forwards to the caller's listener, which has to call
            // start.
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException ex) {
            // A bad address or a failing data source goes through the same path as player errors,
            // with what = 1 and extra = 0, so both the HUD and the caller's error listener see it.
            events.onError(player, 1, 0);
        }
    }

    /** Sizes the render view for the scale mode, centred in the view. */
    private void applyScale() {
        if (renderView == null) {
            return;
        }
        int width = getWidth();
        // A positive videoHeight replaces the view's height; the width is always the view's own.
        int height = videoHeight > 0 ? videoHeight : getHeight();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Before the first layout the width or height is 0 and the render view just fills the
        // parent; onSizeChanged runs this again later.
        if (width > 0 && height > 0) {
            float ratio = 0;
            // Mode 1 needs the decoded size. Before onPrepared it falls through to ratio 0, as
            // modes 0 and unknown modes do, and fills the area.
            if (screenScale == 1 && videoWidthPx > 0 && videoHeightPx > 0) {
                ratio = (float) videoWidthPx / videoHeightPx;
            } else if (screenScale == 2) {
                ratio = 4f / 3f;
            } else if (screenScale == 3) {
                ratio = 16f / 9f;
            }
            // The returned pair becomes the render width and height, centred by the gravity; with
            // ratio 0 the whole area is used.
            int[] size = ratio > 0 ? InfoHud.fit(width, height, ratio) : new int[]{width, height};
            params.width = size[0];
            params.height = size[1];
        }
        renderView.setLayoutParams(params);
    }

    /** The player's events and the render surface's life. */
    private class PlayerEvents implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
            IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, TextureView.SurfaceTextureListener {

        @Override
        public void onPrepared(IMediaPlayer mp) {
            videoWidthPx = mp.getVideoWidth();
            videoHeightPx = mp.getVideoHeight();
            // The activity's static speed is applied to every newly prepared player, so a speed
            // chosen earlier survives a change of address; 1.0 is left as it is.
            if (PlayerActivity.playbackSpeed != 1.0f) {
                mp.setSpeed(PlayerActivity.playbackSpeed);
            }
            // Run again now that the video size is known, which mode 1 needs.
            applyScale();
            InfoHud.setRow(hudView, 2, "video", videoWidthPx + "x" + videoHeightPx);
            InfoHud.setRow(hudView, 3, "duration", String.valueOf(mp.getDuration()));
            // Forwarded last, after size, speed and HUD are updated, so the listener sees the
            // prepared state.
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            InfoHud.setRow(hudView, 2, "error", what + "," + extra);
            // The result goes back to the player as the handled flag; without a listener it is
            // false.
            return onErrorListener != null && onErrorListener.onError(mp, what, extra);
        }

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // A new Surface is made each time a texture becomes available, so after a render
            // change the current player draws into the new view.
            surface = new Surface(texture);
            if (player != null) {
                player.setSurface(surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            if (player != null) {
                // The player is detached before the surface is released, so it is not left holding
                // a released surface.
                player.setSurface(null);
            }
            if (surface != null) {
                surface.release();
                surface = null;
            }
            // true tells the TextureView that its SurfaceTexture may be released now.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    }
}
