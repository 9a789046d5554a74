package com.seltalio.lt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextClock;
import android.widget.TextView;

import com.anymediacloud.iptv.standard.ForceTV;
import com.config.json.ConfigObject;
import com.errors.report.ErrorReporter;
import com.helper.data.DataCache;
import com.seltalio.lt.data.state.PlayerStateStore;
import com.seltalio.lt.menu.ChannelMenu;
import com.seltalio.lt.menu.EpgMenu;
import com.seltalio.lt.menu.LineMenu;
import com.seltalio.lt.menu.SettingMenu;
import com.seltalio.lt.menu.SourceMenu;
import com.seltalio.lt.b.ChannelData;
import com.seltalio.lt.b.ChannelGroup;
import com.seltalio.lt.b.ChannelGroupList;
import com.seltalio.lt.b.SettingsMenu;
import com.seltalio.lt.recycleview.adapter.ChannelAdapter;
import com.seltalio.lt.recycleview.adapter.ClassificationAdapter;
import com.seltalio.lt.recycleview.adapter.SourceAdapter;
import com.seltalio.lt.recycleview.bean.ChannelEntry;
import com.seltalio.lt.recycleview.bean.ChannelItemList;
import com.seltalio.lt.recycleview.bean.ChannelListItem;
import com.seltalio.lt.recycleview.bean.ClassificationList;
import com.seltalio.lt.util.TimeUtil;
import com.logging.core.LogHelper;
import com.nagasoft.player.UrlChanged;
import com.nagasoft.player.VJPlayer;
import com.scwang.smartrefresh.layout.a.i;
import com.setting.MySettings;
import com.setting.PlayerDefaults;
import com.stats.StatsLoader;
import com.view.EzChannelListView;
import com.view.IJKVideoView;
import com.view.MarqueeTextView;
import com.view.ScrollTextView;
import com.view.XVideoView;
import com.warkiz.widget.IndicatorSeekBar;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import net.media.mpc;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements the listener sets of both the platform MediaPlayer and IMediaPlayer, so either video
 * view can report completion, errors, info and readiness to this one activity. Most playback state
 * lives in static fields, so it is shared by every instance and outlives any single activity.
 */
@SuppressWarnings("ALL")
public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, GestureDetector.OnGestureListener, UrlChanged,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener {

    /* Forwards the TVBus "prepared" broadcast to the UI handler */
    public class TvbusPreparedReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread, like any receiver registered without a handler, and only
         * forwards the event so the real work stays in uiHandler.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("TVBUS_ONPREPARED".equals(intent.getAction())) {
                // Code 30 is handled by handleTvbusPrepared() through the normal message path,
                // after any messages already queued.
                PlayerActivity.this.postMessage(30);
            }
        }
    }

    /**
     * Views and adapters kept in static fields stay referenced after the activity is destroyed,
     * until a later instance overwrites them.
     */
    public static View contentView;
    public static RecyclerView recyclerView;
    public static ChannelAdapter adapter;
    public static List<ChannelListItem> movieList;
    public static List<ChannelEntry> episodeList;
    public static ChannelItemList altEpisodeGroup;
    public static boolean listLoaded;
    public static i refreshLayout;
    static LinearLayout seekBarLayout;
    static IndicatorSeekBar seekBar;
    static boolean seekBarShown;
    static TextView seekTimeView;
    static Date startDate;
    static DataCache dataCache;
    public static Context appContext;
    public static View controlView;
    public static boolean overlayVisible;
    public static String currentPlayUrl;
    static ConfigObject sharedConfig;
    public static int screenWidth;
    public static int screenHeight;
    public static IJKVideoView videoView;
    public static XVideoView xVideoView;
    public static int decoderMode;
    public static boolean exitRequested;
    public static String currentChannelName;
    public static boolean movieMode;
    public static String epgUrl;
    public static int selectedIndex;
    public static int listScrollPosition;
    public static ChannelGroupList channelGroups;
    public static SettingsMenu settingsMenu;
    public static ChannelData channelData;
    public static String serverUrl;
    public static int channelCount;
    public static View menuView;
    public static int groupIndex2 = 0;
    public static int brightness = 80;
    public static boolean autoPlay = true;
    public static boolean crossClassify = false;
    public static boolean isPaused = false;
    public static boolean allowRotate = true;
    public static boolean autoNextEnabled = true;
    public static int retryCount = 0;
    public static String channelListUrl = "";
    public static int episodeIndex = 0;
    public static int groupIndex = 0;
    public static int groupPos = 0;
    public static int channelIndex = 0;
    public static List<ChannelListItem> allItems = new ArrayList<>();
    public static String epgApiUrl = "";
    public static String epgApiUrlBackup = "";
    static boolean isCatchupMode = false;
    static String channelCode = "000";
    static String channelFilter = "";
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    static boolean isLoadingEpg = false;
    static String catchupStartTime = "";
    static String appVersion = "";
    /**
     * Computed once when the class loads, so it keeps that day's date for as long as the process
     * lives.
     */
    static String todayText = PlayerActivity.dateFormat.format(new Date());
    public static boolean failed = false;
    public static float playbackSpeed = 1.0F;
    static int lowTrafficTicks = 0;
    public static boolean showNetSpeed = true;
    static String emptyText = "";
    static float seekCount = 0.0F;
    TimeUtil timeUtil;
    private boolean isIjkVideo;
    private ArrayList<String> lineNames;
    private AlertDialog exitDialog;
    private PopupWindow channelPopup;
    private MediaController mediaController;
    private VJPlayer vjPlayer;
    private TvbusPreparedReceiver receiver;
    private EzChannelListView groupListView;
    private EzChannelListView channelListView;
    private SourceMenu sourceMenu;
    private LineMenu lineMenu;
    private View epgView;
    private EpgMenu epgMenu;
    private ChannelMenu channelMenu;
    PlayerHelper playerHelper;
    protected Runnable refreshTask;
    public boolean isReady;
    View dialogView;
    private Runnable hideMenuTask;
    private Runnable hideEpgTask;
    private int inputDigits;
    private int pendingChannelNumber;
    private Runnable channelNumberTask;
    private View popupView;
    private PopupWindow settingPopup;
    private Runnable hideNumberTask;
    private float brightnessLevel;
    private mpc mpcPlayer;
    private ServiceConnection serviceConnection;
    private MarqueeTextView currentProgramView;
    private MarqueeTextView nextProgramView;
    private TextView channelNumberView;
    private View loadingView;
    private ImageView loadingIcon;
    private TextView loadingChannelNameView;
    private TextView loadingSpeedView;
    private Runnable hideSpeedTask;
    private Runnable hideClockTask;
    private Runnable hideControlViewTask;
    private SettingMenu settingMenu;
    private EzChannelListView epgDateListView;
    private EzChannelListView epgListView;
    private EzChannelListView sourceListView;
    private View channelListLayout;
    private View epgLayout;
    private OrientationEventListener orientationListener;
    private View infoView;
    private TextView infoTextView;
    private PopupWindow infoPopup;
    private RecyclerView classificationRecyclerView;
    private RecyclerView sourceRecyclerView;
    private ClassificationAdapter classificationAdapter;
    private ClassificationList classificationList;
    private SourceAdapter sourceAdapter;
    private ConfigObject config;
    private Runnable speedTask;
    private TextView netSpeedInfoView;
    private MediaPlayer mediaPlayer;
    private Thread playThread;
    private Runnable retryTask;
    private ForceTV forceTV;
    private WindowManager.LayoutParams floatParams;
    private WindowManager windowManager;
    private View floatingView;
    private ViewGroup floatingContainer;
    private float lastTouchX;
    private float lastTouchY;
    private float downRawX;
    private float downRawY;
    private boolean moved;
    private TextClock clock;
    private MarqueeTextView marqueeView;
    private PopupWindow menuPopup;
    private Runnable hideMenuPopupTask;
    private Runnable hideSeekBarTask;
    private PopupWindow exitPopup;
    private Runnable updateTimeTask;
    private ProgressBar loadingProgress;
    private Button retryButton;
    private ScrollTextView adTextView;
    private Timer speedTimer;
    private Runnable trafficTask;
    private TextView overlayText;
    private boolean isFirstPlay;
    private GestureDetector gestureDetector;
    private AudioManager audioManager;
    private int maxVolume;
    private int currentVolume;
    private TextView volumeView;
    private Runnable hideVolumeTask;
    private Button okButton;
    private Button cancelButton;
    private Button settingButton;
    private PopupWindow dialogPopup;
    private TextView dialogTextView;
    private int hideEpgBottomTime = 3000;
    private int hideWBottomTime = 7000;
    private int channelIndex2 = 0;
    private MySettings settings = new MySettings(this);
    private long lastBackPressTime = 0L;
    final String resourceApiJson;
    com.b.a.g.e requestOptions;
    private int retryIndex;
    private int maxRetry;
    private int touchCount;
    private int swipeCount;
    private int lastGroupIndex;
    private int lastChannelIndex;
    private float speedThreshold;
    private int playerType;
    HashMap<String, String> headers;
    PlayerStateStore playerState;
    SimpleDateFormat epgFormat1;
    SimpleDateFormat epgFormat2;
    SimpleDateFormat sdfSimple;
    SimpleDateFormat timeFormat;
    SimpleDateFormat dateTimeFormat;
    private Handler uiHandler;
    private String channelNumberText;
    private boolean isLiveStream;
    private int errorCount;
    private int maxErrorCount;
    private long rxBytesDelta;
    String emojiDir;
    String downloadDir;
    int downloadId;
    private int textBaseSize;
    private boolean isSeeking;
    private String[] channelNames;
    private int[] channelNumbers;
    private boolean menuShowing;
    private boolean epgShowing;
    private boolean sourceShowing;
    Long startTime;
    Long playTime;
    private boolean epgCleared;
    private boolean alternateMode;
    private boolean firstResume;
    private int resumeCount;

    /**
     * Field setup runs before onCreate, so nothing here may depend on the window or the inflated
     * layout except through the handler code, which runs later.
     */
    public PlayerActivity() {
        // List of video resource sites with their collection API addresses
        resourceApiJson = "{\"model\":[{\"name\":\"OK\u8d44\u6e90\u7f51\",\"api\":\"https://cj.okzy.tv/inc/api1s_subname.php\"},{\"name\":\"\u6700\u5927\u8d44\u6e90\u7f51\",\"api\":\"http://www.zdziyuan.com/inc/api.php\"},{\"name\":\"\u5367\u9f99\u5f71\u89c6\",\"api\":\"http://cj.wlzy.tv/inc/api_mac.php\"},{\"name\":\"\u516b\u6212\u8d44\u6e90\u7f51\",\"api\":\"http://cj.bajiecaiji.com/inc/api.php\"},{\"name\":\"\u9ebb\u82b1\u8d44\u6e90\u7f51\",\"api\":\"https://www.mhapi123.com/inc/api_all.php\"},{\"name\":\"\u5feb\u5f71\u8d44\u6e90\u7f51\",\"api\":\"http://cj.kuaiyingzy.com/api.php/kyyun/vod/at/xml/\"},{\"name\":\"\u9177\u4e91\u8d44\u6e90\u7f51\",\"api\":\"http://caiji.kuyun98.com/inc/ldg_api.php\"},{\"name\":\"605\u8d44\u6e90\u7f51\",\"api\":\"http://www.605zy.co/inc/api.php\"},{\"name\":\"123\u8d44\u6e90\u7f51\",\"api\":\"http://www.123ku.com/inc/api.php\"},{\"name\":\"\u770b\u770b\u8d44\u6e90\u7f51\",\"api\":\"http://v.bbtsv.com/inc/api.php\"},{\"name\":\"\u6c38\u4e45\u8d44\u6e90\u7f51\",\"api\":\"http://cj.yongjiuzyw.com/inc/api.php\"},{\"name\":\"\u9ad8\u6e05\u8d44\u6e90\u7f51\",\"api\":\"http://cj.gaoqingzyw.com/inc/api.php\"},{\"name\":\"\u4e50\u591a\u8d44\u6e90\u7f51\",\"api\":\"http://www.leduozy.com/inc/api.php\"},{\"name\":\"\u54c8\u9177\u8d44\u6e90\u7f51\",\"api\":\"http://api.666zy.com/inc/api.php\"},{\"name\":\"\u9177\u64ad\u8d44\u6e90\u7f51\",\"api\":\"http://api.kbzyapi.com/inc/api.php\"},{\"name\":\"\u4f73\u4e3d\u8d44\u6e90\u7f51\",\"api\":\"http://jialixx.com/api.php/provide/vod/at/xml/\"}]}";
        requestOptions = new com.b.a.g.e();
        retryIndex = 0;
        maxRetry = 10;
        touchCount = 0;
        swipeCount = 0;
        lastGroupIndex = -1;
        lastChannelIndex = -1;
        speedThreshold = 0.001F;
        // Copies the default at construction, so later changes to PlayerDefaults.playerType do not
        // reach an existing instance.
        playerType = PlayerDefaults.playerType;
        headers = new HashMap<>();
        playerState = new PlayerStateStore();
        epgFormat1 = new SimpleDateFormat("yyyyMMdd");
        epgFormat2 = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");
        sdfSimple = new SimpleDateFormat("HH:mm");
        timeFormat = new SimpleDateFormat("HHmmss");
        dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // A Handler built without a Looper binds to the constructing thread. Activities are
        // instantiated on the main thread, so every case below may touch views directly.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        try {
                            // Failures are reported and swallowed so a bad source cannot take down
                            // the message loop.
                            playCurrentSource();
                            break;
                        } catch (Exception e1) {
                            ErrorReporter.report(e1);
                            break;
                        }
                    // Codes 3 and 155 lead to the same restore, so either may be posted.
                    case 3:
                        restorePlaybackState();
                        break;
                    case 8:
                        // Reads pendingChannelNumber when the message runs, not when it was
                        // posted, so the last typed number wins.
                        switchToChannel(pendingChannelNumber);
                        break;
                    case 11:
                        {
                            // Hide the loading banner and schedule hiding of the bottom controls
                            loadingView.setVisibility(View.INVISIBLE);
                            // Moves the clock up to px25 while the banner is hidden. Code 14 moves
                            // it back down to px160 when the banner shows.
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) clock.getLayoutParams();
                            layoutParams.topMargin = appContext.getResources()
                                    .getDimensionPixelSize(com.seltalio.lt.R.dimen.px25);
                            clock.setLayoutParams(layoutParams);
                            // Auto-hide is only scheduled while the channel popup exists and is
                            // closed. With a null popup the controls stay as they are.
                            if (channelPopup != null && !channelPopup.isShowing()) {
                                // Removing the pending task first keeps only one hide queued, so
                                // each call restarts the countdown instead of stacking timers.
                                if (hideControlViewTask != null) {
                                    uiHandler.removeCallbacks(hideControlViewTask);
                                } else {
                                    hideControlViewTask = new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                PlayerActivity.controlView.setVisibility(View.GONE);
                                            } catch (Exception e1) {
                                                LogHelper.log(e1.toString(), new Object[0]);
                                            }
                                        }
                                    };
                                }
                                // The delay is hideEpgBottomTime alone (3000 ms) until epgCleared
                                // is set. After that it is 3000 + 7000 = 10000 ms.
                                if (!epgCleared) {
                                    uiHandler.postDelayed(hideControlViewTask, hideEpgBottomTime);
                                    break;
                                }
                                uiHandler.postDelayed(hideControlViewTask,
                                        hideEpgBottomTime + hideWBottomTime);
                            }
                            break;
                        }
                    case 14:
                        {
                            // Show the loading banner with the current channel or episode title
                            if (!PlayerActivity.movieMode && !PlayerActivity.failed) {
                                refreshProgramInfo();
                                try {
                                    // The line counter is shown 1-based. With episodeIndex 0 and
                                    // three line names it reads 1/3. A bad index or a null
                                    // lineNames is logged, and the banner is still shown.
                                    loadingChannelNameView.setText(buildEmojiText(((ChannelGroup) PlayerActivity.channelGroups.get(PlayerActivity.groupIndex2)).channels
                                            .get(channelIndex2).name + " [\u7dda\u8def" + (PlayerActivity.episodeIndex + 1)
                                            + "/" + lineNames.size() + "]", false));
                                } catch (Exception e1) {
                                    LogHelper.log(e1.toString(), new Object[0]);
                                }
                                loadingView.setVisibility(View.VISIBLE);
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) clock.getLayoutParams();
                                layoutParams.topMargin = appContext.getResources()
                                        .getDimensionPixelSize(com.seltalio.lt.R.dimen.px160);
                                clock.setLayoutParams(layoutParams);
                                break;
                            }
                            try {
                                // Episode titles come from altEpisodeGroup and episodeList in
                                // alternate mode, otherwise from the entries of movieList.
                                if (alternateMode) {
                                    loadingChannelNameView.setText(buildEmojiText(PlayerActivity.altEpisodeGroup.get(PlayerActivity.groupPos)
                                            .getName() + " [" + PlayerActivity.episodeList.get(PlayerActivity.channelIndex).getName() + "]", false));
                                } else {
                                    loadingChannelNameView.setText(buildEmojiText(PlayerActivity.movieList.get(PlayerActivity.groupPos)
                                            .getName() + " ["
                                            + ((ChannelEntry) PlayerActivity.movieList.get(PlayerActivity.groupPos).getEntries().get(PlayerActivity.channelIndex)).getName()
                                            + "]", false));
                                }
                            } catch (Exception e1) {
                                LogHelper.log(e1.toString(), new Object[0]);
                            }
                            loadingView.setVisibility(View.VISIBLE);
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) clock.getLayoutParams();
                            layoutParams.topMargin = appContext.getResources()
                                    .getDimensionPixelSize(com.seltalio.lt.R.dimen.px160);
                            clock.setLayoutParams(layoutParams);
                            break;
                        }
                    case 15:
                        try {
                            // A null obj throws here and is only logged, so no playback starts.
                            PlayerActivity.currentPlayUrl = message.obj.toString();
                            startPlayThread();
                            break;
                        } catch (Exception e1) {
                            LogHelper.log(e1.toString(), new Object[0]);
                            break;
                        }
                    case 17:
                        adTextView.setVisibility(View.GONE);
                        break;
                    case 18:
                        adTextView.setVisibility(View.VISIBLE);
                        adTextView.setText(SplashActivity.adText);
                        // The ad text is drawn 5 px larger than the base size, so the default 15
                        // gives 20 px.
                        adTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBaseSize + 5);
                        break;
                    case 21:
                        {
                            // Save the playback position so it can be resumed later
                            long position;
                            // The position comes from whichever view is visible. The threshold
                            // checks below read both views.
                            if (PlayerActivity.videoView.getVisibility() == View.VISIBLE) {
                                position = PlayerActivity.videoView.getCurrentPosition();
                            } else {
                                position = PlayerActivity.xVideoView.getCurrentPosition();
                            }
                            if (PlayerActivity.movieMode) {
                                try {
                                    // At 10 or below on both views, playback counts as not
                                    // started, and nothing is saved. This keeps an earlier saved
                                    // position from being overwritten by a near-zero one.
                                    if (PlayerActivity.xVideoView.getCurrentPosition() <= 10
                                            && PlayerActivity.videoView.getCurrentPosition() <= 10) {
                                        break;
                                    }
                                    if (alternateMode) {
                                        // The key is name + detail + episode name joined with no
                                        // separator. Two titles whose joined text matches share
                                        // one saved position.
                                        settings.savePosition(PlayerActivity.altEpisodeGroup.get(PlayerActivity.groupPos).getName()
                                                + PlayerActivity.altEpisodeGroup.get(PlayerActivity.groupPos).getDetail()
                                                + PlayerActivity.episodeList.get(PlayerActivity.channelIndex).getName(), position);
                                        // Every movie-mode path breaks, so the live-stream save
                                        // below only runs outside movie mode.
                                        break;
                                    }
                                    settings.savePosition(PlayerActivity.movieList.get(PlayerActivity.groupPos).getName()
                                            + PlayerActivity.movieList.get(PlayerActivity.groupPos).getDetail()
                                            + ((ChannelEntry) PlayerActivity.movieList.get(PlayerActivity.groupPos).getEntries().get(PlayerActivity.channelIndex)).getName(),
                                            position);
                                    break;
                                } catch (Exception e1) {
                                    break;
                                }
                            }
                            // Live positions are saved only for a live stream where either view is
                            // past 10, keyed by group name + source title.
                            if (isLiveStream && (PlayerActivity.xVideoView.getCurrentPosition() > 10
                                    || PlayerActivity.videoView.getCurrentPosition() > 10)) {
                                settings.savePosition(getCurrentGroupName() + getCurrentSourceTitle(), position);
                            }
                            break;
                        }
                    case 25:
                        overlayText.setVisibility(View.INVISIBLE);
                        break;
                    case 26:
                        clock.setVisibility(View.INVISIBLE);
                        uiHandler.removeMessages(31);
                        break;
                    case 27:
                        {
                            // Network speed display
                            String speedText;
                            // Integer division truncates. 500,000 bytes shows 488KB/s, and
                            // 3,500,000 bytes shows 3MB/s, because 3417 KB is over 1024. Anything
                            // under 1024 bytes shows 0KB/s.
                            if (rxBytesDelta < 1024L) {
                                speedText = "0KB/s";
                            } else if (rxBytesDelta / 1024L > 1024L) {
                                speedText = rxBytesDelta / 1024L / 1024L + "MB/s";
                            } else {
                                speedText = rxBytesDelta / 1024L + "KB/s";
                            }
                            // Both branches keep the text and size current, so toggling
                            // showNetSpeed later reveals a fresh value. Only the visibility
                            // differs.
                            if (PlayerActivity.showNetSpeed) {
                                netSpeedInfoView.setText(speedText);
                                netSpeedInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBaseSize);
                                netSpeedInfoView.setVisibility(View.VISIBLE);
                            } else {
                                netSpeedInfoView.setText(speedText);
                                netSpeedInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBaseSize);
                                netSpeedInfoView.setVisibility(View.INVISIBLE);
                            }
                            // The loading banner always gets the speed, whatever showNetSpeed
                            // says.
                            loadingSpeedView.setText(speedText);
                            if (lineNames != null) {
                                String lineSpeedText = speedText + "    \u7dda\u8def" + (PlayerActivity.episodeIndex + 1) + "/"
                                        + lineNames.size();
                            }
                            break;
                        }
                    case 30:
                        handleTvbusPrepared();
                        break;
                    // Shows the clock and re-posts itself every 1000 ms. The loop runs until code
                    // 26 removes the pending 31. Without that removal, the next tick would make
                    // the clock visible again.
                    case 31:
                        {
                            // Keep the clock visible, re-checking every second
                            clock.setVisibility(View.VISIBLE);
                            // Message.obtain() takes from the shared pool rather than allocating
                            // each second.
                            Message clockMessage = Message.obtain();
                            clockMessage.what = 31;
                            uiHandler.sendMessageDelayed(clockMessage, 1000L);
                            break;
                        }
                    case 34:
                        PlayerActivity.showToast("\u30d7\u30ed\u30b0\u30e9\u30e0\u30ea\u30b9\u30c8\u304c\u6b63\u5e38\u306b\u66f4\u65b0\u3055\u308c\u307e\u3057\u305f!",
                                1);
                        break;
                    case 35:
                        startCheckUpdate();
                        break;
                    case 103:
                        try {
                            // The obj must be a JSON object string. Malformed JSON is logged and
                            // playback is not started.
                            PlayerActivity.currentPlayUrl = new JSONObject(message.obj.toString()).optString("hls");
                            startPlayThread();
                            break;
                        } catch (JSONException e1) {
                            LogHelper.log(e1.toString(), new Object[0]);
                            break;
                        }
                    case 151:
                        showEpgList(message.obj.toString());
                        break;
                    case 152:
                        showEpg(message.obj.toString());
                        break;
                    case 153:
                        stopIndicator();
                        break;
                    case 154:
                        loadWeather();
                        break;
                    case 155:
                        restorePlaybackState();
                        break;
                    case 156:
                        showRetryButton();
                        break;
                    case 157:
                        refreshItemCount();
                        break;
                    case 158:
                        initChannelList();
                        break;
                    case 159:
                        showMovieList(PlayerActivity.allItems, true);
                        break;
                    case 160:
                        refreshMovieList();
                        break;
                    default:
                        break;
                }
            }
        };
        channelNumberText = "";
        isLiveStream = false;
        errorCount = 0;
        // Allows up to 20 errors, separate from the 10 retries set in maxRetry.
        maxErrorCount = 20;
        rxBytesDelta = 0L;
        // Both folders sit under the external storage root, in the folder named by
        // SplashActivity.appFolder, and are fixed when the activity is constructed.
        emojiDir = Environment.getExternalStorageDirectory().getPath() + "/" + SplashActivity.appFolder + "/emoji/";
        downloadDir = Environment.getExternalStorageDirectory().getPath() + "/" + SplashActivity.appFolder + "/download/";
        downloadId = -1;
        textBaseSize = 15;
        isSeeking = false;
        channelNames = new String[0];
        channelNumbers = new int[0];
        menuShowing = false;
        epgShowing = false;
        sourceShowing = false;
        // Milliseconds since the epoch at construction, not at the time playback starts.
        startTime = new Date().getTime();
        playTime = 0L;
        epgCleared = false;
        alternateMode = false;
        firstResume = true;
        resumeCount = 0;
    }

    /**
     * Each call builds and registers a new receiver and keeps only the newest one in the field.
     * Only TVBUS_ONPREPARED is in the filter.
     */
    private void registerPreparedReceiver() {
        receiver = new TvbusPreparedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("TVBUS_ONPREPARED");
        registerReceiver(receiver, filter);
    }

    /**
     * Builds a new StatsLoader on every call. Nothing here keeps it.
     */
    private void initStatsLoader() {
        new StatsLoader().load();
    }
}
