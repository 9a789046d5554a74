package com.seltalio.lt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.seltalio.lt.b.ChannelGroup;
import com.seltalio.lt.b.ChannelGroupList;
import com.seltalio.lt.listener.OnSeekTextListener;
import com.seltalio.lt.recycleview.model.ChannelHeaderItem;
import com.seltalio.lt.recycleview.model.ChannelListItem;
import com.seltalio.lt.recycleview.model.ChannelEntry;
import com.seltalio.lt.util.BrightnessUtil;
import com.seltalio.lt.d.ClassificationAdapter;
import com.logging.core.LogPrinter;
import com.nagasoft.player.UrlChanged;
import com.scwang.smartrefresh.layout.a.i;
import com.setting.MySettings;
import com.tvbus.engine.TVCore;
import com.view.IJKVideoView;
import com.view.XVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerActivity extends Activity implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, GestureDetector.OnGestureListener, UrlChanged
        ,IMediaPlayer.OnCompletionListener,IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {


    public static com.seltalio.lt.recycleview.adapter.ChannelAdapter adapter;
    public static List<ChannelListItem> movieList;
    public static List<ChannelEntry> episodeList;
    public static ChannelHeaderItem altEpisodeGroup;
    public static boolean alternateMode;
    public static i refreshLayout;
    static LinearLayout controlLayout;
    static TextView titleText;
    public static Context appContext;
    public static boolean floatingShown;
    public static IJKVideoView videoView;
    public static XVideoView xVideoView;
    public static boolean isFullscreen;
    public static boolean movieMode;
    public static int channelIndex5;
    public static int trackCount;
    public static ChannelGroupList channelGroups;
    public static String currentSource2;
    public static int groupIndex2 = 0;
    public static int brightness = 80;
    public static boolean channelSwipeNormal = true;
    public static boolean isPaused = false;
    public static boolean autoNextEnabled = true;
    public static int retryCount = 0;
    public static String channelListUrl = "";
    public static int groupPos = 0, channelIndex = 0;
    static String catchupIndexText = "000";
    static boolean catchupActive = false;
    static String catchupStartTime = "";
    static String catchupEndTime = "";
    static String startTimeText = PlayerActivity.dayFormat.format(new Date());
    private ClassificationAdapter classificationAdapter;
    SeekChangeHandler seekChangeHandler;
    public boolean isDownloadRunning;
    View controlView2;
    private Runnable bufferTimeoutTask;
    private float touchX;
    private Runnable hideIndicatorTask;
    private WindowManager.LayoutParams floatParams;
    private WindowManager windowManager;
    private View floatingView ;
    private ViewGroup rootContainer;
    private float lastTouchY, lastTouchX;
    private float downRawY, downRawX;
    private boolean isIjkVideo;
    private PopupWindow controlPopup;
    private ProgressBar downloadProgress;
    private TextView overlayText;
    private boolean gestureActive;
    private GestureDetector gestureDetector;
    private AudioManager audioManager;
    private int currentVolume, maxVolume;
    private int channelIndex2 = 0;
    private MySettings settings = new MySettings(this);
    com.b.a.g.e imageOptions;
    private int lastGroupCounter;
    HashMap<String, String> headers;
    SimpleDateFormat timeFormat;
    private Handler uiHandler;
    private String currentRequest;
    private boolean isLiveStream;
    String downloadDir;
    private int textBaseSize;
    private boolean alternateMode2;

    private static final int MSG_IJK_PREPARED = 30;
    private static final int MSG_HIDE_INDICATOR = 25;
    private static final int MSG_PLAY_URL = 15;
    private static final int MSG_APK_DOWNLOADED = 156;

    @Override
    public void onPrepared(IMediaPlayer mp) {
        applyScreenScale(channelIndex5);

        uiHandler.removeCallbacks(bufferTimeoutTask);
        uiHandler.removeMessages(MSG_IJK_PREPARED);
        scheduleTimeout(200L);

        if (mp.getDuration() > 0) {
            isLiveStream = true;
        } else if (currentRequest.toLowerCase().startsWith("rtsp") || currentRequest.toLowerCase().indexOf("pltv") > 0) {
            isLiveStream = true;
        } else {
            isLiveStream = false;
        }

        long i;
        if (movieMode) {
            try {
                if (alternateMode2) {
                    i = settings.getPlayPosition(altEpisodeGroup.get(groupPos).getTitle() + altEpisodeGroup.get(groupPos).getSubtitle() + episodeList.get(channelIndex).getName());
                    LogPrinter.log("スクロールするテスト先" +  i);
                    videoView.seekTo((int) i);
                }else{
                    i = settings.getPlayPosition(movieList.get(groupPos).getTitle() + movieList.get(groupPos).getSubtitle() + ((ChannelEntry) movieList.get(groupPos).getEpisodes().get(channelIndex)).getName());
                    LogPrinter.log("スクロールするテスト先" +  i);
                    videoView.seekTo((int) i);
                }
            } catch (Exception e) {
            }
        } else {
            if (isLiveStream) {
                i = settings.getPlayPosition(getCurrentGroupName() + getCurrentSourceTitle());
                videoView.seekTo((int) i);
            }
        }
        mp.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (movieMode) {
            try {
                if (alternateMode2) {
                    playUrl(episodeList.get(channelIndex).getUrl());
                } else {
                    playUrl(((ChannelEntry) movieList.get(groupPos).getEpisodes().get(channelIndex)).getUrl());
                }
            } catch (Exception e) {
                LogPrinter.log(e.toString());
            }
            return;
        }
        try {
            if (channelGroups.size() > groupIndex2 && ((ChannelGroup) channelGroups.get(groupIndex2)).channels.isEmpty()) {
                restorePlaybackState();
            } else {
                groupIndex2 = 1;
                channelIndex2 = 0;
                restorePlaybackState();
            }
        } catch (Exception e) {
            groupIndex2 = 1;
            channelIndex2 = 0;
            try {
                restorePlaybackState();
            } catch (Exception e1) {
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
        int volumeStep = 1;
        touchX = event.getX();
        Math.max(distanceX, distanceY);
        if (gestureActive) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                // Horizontal swipe: seek in seekable streams, otherwise switch
                if (distanceX > 0.0F) {
                    if (isLiveStream) {
                        if (videoView.getVisibility() == View.VISIBLE) {
                            if (!currentRequest.toLowerCase().startsWith("rtsp") && currentRequest.toLowerCase().indexOf("pltv") <= 0) {
                                videoView.showProgressPanel(this, this);
                            } else {
                                setControlVisible(true);
                                if (seekChangeHandler == null) {
                                    seekChangeHandler = new SeekChangeHandler(getProgressBar());
                                    seekChangeHandler.setOnSeekTextListener(new OnSeekTextListener() {
                                        @Override
                                        public void onSeekText(String s) {
                                            PlayerActivity.this.updateSeekTime(s);
                                        }
                                    });
                                    getProgressBar().setOnSeekChangeListener(seekChangeHandler);
                                }
                            }
                        } else {
                            xVideoView.showProgressPanel(this, this);
                        }
                    } else {
                        onSwipeLeft();
                    }
                } else if (isLiveStream) {
                    if (videoView.getVisibility() == View.VISIBLE) {
                        if (!currentRequest.toLowerCase().startsWith("rtsp") && currentRequest.toLowerCase().indexOf("pltv") <= 0) {
                            videoView.showProgressPanel(this, this);
                        } else {
                            setControlVisible(true);
                            if (seekChangeHandler == null) {
                                seekChangeHandler = new SeekChangeHandler(getProgressBar());
                                seekChangeHandler.setOnSeekTextListener(new OnSeekTextListener() {
                                    @Override
                                    public void onSeekText(String s) {
                                        PlayerActivity.this.updateSeekTime(s);
                                    }
                                });
                                getProgressBar().setOnSeekChangeListener(seekChangeHandler);
                            }
                        }
                    } else {
                        xVideoView.showProgressPanel(this, this);
                    }
                } else {
                    onSwipeRight();
                }
            } else if (touchX > getScreenWidth() / 2) {
                // Vertical swipe on the right half switches the channel
                if (distanceY > 0.0F) {
                    if (channelSwipeNormal) {
                        channelUp();
                    } else {
                        channelDown();
                    }
                } else if (channelSwipeNormal) {
                    channelDown();
                } else {
                    channelUp();
                }
            }
        }
        // Brightness on the right half in movie mode
        if (movieMode && Math.abs(distanceX) < Math.abs(distanceY) && touchX > getScreenWidth() / 2) {
            int brightnessStep;
            if (Math.abs(distanceY) > 10.0F) {
                if (distanceY < 0.0F) {
                    brightnessStep = -1;
                } else {
                    brightnessStep = 1;
                }
            } else {
                brightnessStep = 0;
            }
            if (brightness < 0) {
                brightness = 0;
            }
            if (brightness > 255) {
                brightness = 255;
            }
            BrightnessUtil.setBrightness(this, Math.min(255, Math.max(0, brightness += brightnessStep)));
            overlayText.setText("明るさ   " + Math.min(255, Math.max(0, brightness = brightnessStep + brightness)) * 100 / 255 + "%");
            overlayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBaseSize * 3 / 2);
            overlayText.setVisibility(View.VISIBLE);
            if (hideIndicatorTask == null) {
                hideIndicatorTask = new Runnable() {
                    @Override
                    public void run() {
                        PlayerActivity.this.sendHandlerMessage(MSG_HIDE_INDICATOR);
                    }
                };
            } else {
                uiHandler.removeCallbacks(hideIndicatorTask);
            }
            uiHandler.postDelayed(hideIndicatorTask, 2000L);
        }
        // Volume on the left half
        if (Math.abs(distanceX) < Math.abs(distanceY) && touchX < getScreenWidth() / 2) {
            if (Math.abs(distanceY) > 10.0F) {
                if (distanceY < 0.0F) {
                    volumeStep = -1;
                }
            } else {
                volumeStep = 0;
            }
            currentVolume = Math.min(maxVolume, Math.max(0, volumeStep + currentVolume));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            overlayText.setText("音量   " + currentVolume * 100 / maxVolume + "%");
            overlayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBaseSize * 3 / 2);
            overlayText.setVisibility(View.VISIBLE);
            if (hideIndicatorTask == null) {
                hideIndicatorTask = new Runnable() {
                    @Override
                    public void run() {
                        PlayerActivity.this.sendHandlerMessage(MSG_HIDE_INDICATOR);
                    }
                };
            } else {
                uiHandler.removeCallbacks(hideIndicatorTask);
            }
            uiHandler.postDelayed(hideIndicatorTask, 2000L);
        }
        gestureActive = false;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
        classificationAdapter = new ClassificationAdapter(this, channelGroups, groupIndex2);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {

        if (controlLayout.getVisibility() == View.VISIBLE) {
            setControlVisible(false);
        } else if (!movieMode) {
            showChannelList();
        } else {
            showMoviePanel();
        }
        return false;
    }

    @Override
    protected void onStop() {

        super.onStop();

        try {
            videoView.stopVideo();
            xVideoView.stopPlayback();
            TVCore.stopPlay();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            gestureActive = true;
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        boolean touchEventHandled = false;
        try {
            touchEventHandled = gestureDetector.onTouchEvent(event);
        } catch (Exception e) {
        }
        return touchEventHandled;
    }

    @Override
    public void onUrlChanged(String event) {
        postMessage(MSG_PLAY_URL, event);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void startFloatingWindow() {
        controlView2.findViewById(R.id.start_play).setSelected(true);
        try {
            if (videoView.getVisibility() == View.VISIBLE) {
                floatingView = videoView;
                isIjkVideo = true;
            } else {
                floatingView = xVideoView;
                isIjkVideo = false;
            }
            rootContainer = (ViewGroup) floatingView.getParent();
            rootContainer.removeView(floatingView);

            //获取屏幕的宽和高
            int fw = getScreenWidth() * 8 / 10;
            int h = getWindowHeight();
            if (h < fw) {
                fw = h * 8 / 10;
            }
            int fh = (int) (fw / 1.7777777);

            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            floatParams = new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT >= 26) {
                floatParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);

            } else {
                floatParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);
            }

            floatParams.height = fh;
            floatParams.width = fw;
            floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

            // Drag moves the floating window; a tap without movement toggles the controls
            floatingView.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawY = event.getRawY();
                        downRawX = event.getRawX();
                        lastTouchY = downRawY;
                        lastTouchX = downRawX;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (downRawY == event.getRawY() && downRawX == event.getRawX()) {
                            try {
                                if (controlPopup.isShowing()) {
                                    controlPopup.dismiss();
                                } else {
                                    showControls();
                                }
                            } catch (Exception e) {
                                showControls();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float eventRawY = event.getRawY();
                        float eventRawX = event.getRawX();
                        float offsetY = eventRawY - lastTouchY;
                        float offsetX = eventRawX - lastTouchX;

                        floatParams.y += offsetY;
                        floatParams.x += offsetX;

                        windowManager.updateViewLayout(floatingView, floatParams);
                        lastTouchY = eventRawY;
                        lastTouchX = eventRawX;
                        break;
                }
                return false;
            });

            windowManager.addView(floatingView, floatParams);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");

            startActivity(intent);

            floatingView.invalidate();
            floatingShown = true;

        } catch (Exception se) {
            LogPrinter.log(se.toString());
        }

        Message message = Message.obtain();
        message.what = MSG_IJK_PREPARED;
        uiHandler.sendMessageDelayed(message, 600);
    }


    public void showControls() {
        controlView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (controlPopup.isShowing()) {
                        controlPopup.dismiss();
                    } else {
                        showControls();
                    }
                } catch (Exception e) {
                    showControls();
                }
            }
        });

        controlView2.findViewById(R.id.start_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isIjkVideo) {
                    IJKVideoView ijkVideoView = (IJKVideoView) floatingView;
                    if (ijkVideoView.isPlaying()) {
                        ijkVideoView.pause();
                        view.setSelected(false);
                    } else {
                        ijkVideoView.start();
                        view.setSelected(true);
                    }
                } else {
                    XVideoView aVideoView = (XVideoView) floatingView;
                    if (aVideoView.isPlaying()) {
                        aVideoView.pause();
                        view.setSelected(false);
                    } else {
                        aVideoView.start();
                        view.setSelected(true);
                    }
                }
            }
        });

        controlView2.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreWindow();
            }
        });

        controlView2.findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreWindow();
            }
        });

        controlPopup = new PopupWindow(controlView2, floatParams.width, floatParams.height);
        controlPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        controlPopup.setFocusable(true);
        controlPopup.setOutsideTouchable(true);
        controlPopup.update();
        controlPopup.showAtLocation(floatingView, Gravity.CENTER, 0, 0);
    }

    public void refreshItemCount() {
        try {
            adapter.setItemCount(movieList.size());
        } catch (Exception e) {
        }
    }

    public void resetItemCount() {
        try {
            adapter.resetItemCount();
        } catch (Exception e) {
        }
    }

    public class TvbusPreparedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("TVBUS_ONPREPARED".equals(intent.getAction())) {
                sendHandlerMessage(MSG_IJK_PREPARED);
            }
        }
    }

    class ApkDownloadThread extends Thread {
        @Override
        public void run() {
            FileOutputStream foot = null;
            InputStream intp = null;
            HttpURLConnection htp = null;
            try {
                File file = new File(downloadDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                htp = (HttpURLConnection) new URL(UpdateInfo.apkUrl).openConnection();
                boolean isGiteeFile = UpdateInfo.apkUrl.indexOf("gitee") > 0;
                if (isGiteeFile) {
                    htp.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh;Intel Mac OS X 10_12_6) ");
                    htp.setRequestProperty("Cookie", "user_locale=zh-CN; oschina_new_user=false; remember_user_token=REMEMBER_USER_TOKEN_PLACEHOLDER; remove_bulletin=gitee-maintain-1583921812; remote_way=svn; tz=Asia%2FShanghai; Hm_lvt_ANALYTICS_ID_PLACEHOLDER=1584001314,1584004331,1584005905,1584006413; Hm_lpvt_ANALYTICS_ID_PLACEHOLDER=1584028654; gitee-session-n=GITEE_SESSION_PLACEHOLDER");
                } else {
                    htp.setRequestProperty("Accept-Encoding", "identity");
                }

                htp.connect();
                File file2 = new File(downloadDir, "ezTV.apk");
                int totalLength = 0;
                intp = htp.getInputStream();
                foot = new FileOutputStream(file2);
                byte[] buffer = new byte[1024];
                int downloadLength = 0;
                int numread;

                if (isGiteeFile) {
                    // The size is given in MB
                    double sizeBytes;
                    try {
                        sizeBytes = Float.parseFloat(UpdateInfo.apkSizeMb);
                        sizeBytes *= 1000;
                        sizeBytes *= 1000;
                        totalLength = (int) sizeBytes;
                    } catch (Exception e) {
                        LogPrinter.log(e.toString());
                    }
                } else {
                    totalLength = htp.getContentLength();
                }
                while (true) {
                    numread = intp.read(buffer);
                    if (numread == -1) {
                        break;
                    }
                    foot.write(buffer, 0, numread);
                    downloadLength += numread;
                    downloadProgress.setProgress(downloadLength * 100 / totalLength);
                }

                isDownloadRunning = false;
                Message msg = Message.obtain();
                msg.what = MSG_APK_DOWNLOADED;
                uiHandler.sendMessage(msg);

                installApk();
            } catch (Exception e) {
                LogPrinter.log(e.toString());
                isDownloadRunning = false;
            } finally {
                try {
                    if (foot != null)
                        foot.close();
                    if (intp != null)
                        intp.close();
                } catch (IOException e) { }
                if (htp != null) {
                    htp.disconnect();
                }
            }
        }
    }

}
