/*
 * Runs a full-screen live TV and on-demand player: it picks a stream address for the current
 * group, channel and line and hands it to one of two video views. playCurrentSource and playUrl
 * rewrite the address by its scheme (local proxy ports, the tvbus engine, the vjms player, or a
 * signed server address), then startPlayThread runs resolveAndPlay on a worker thread, which
 * queues messages so uiHandler opens the video view and shows the loading banner. Most UI changes
 * go through uiHandler message codes, posted by timers, HTTP callbacks, a broadcast receiver and
 * player listeners. Static fields such as currentGroupIndex, currentChannelIndex, lineIndex,
 * channelGroups and movieList are shared by the channel popup, the key and gesture handlers, the
 * EPG panels and the stall checks, which move to another line or channel when playback stops.
 * onCreate binds views and loads preferences before it starts the timers, the monitors and
 * playback.
 */
package com.seltalio.lt;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anymediacloud.iptv.standard.ForceTV;
import com.b.a.c_2;
import com.config.json.ConfigObject;
import com.errors.report.ErrorReporter;
import com.forcetech.service.P2PService;
import com.forcetech.service.P2p_AService;
import com.forcetech.service.P3PService;
import com.forcetech.service.P4PService;
import com.forcetech.service.P5PService;
import com.forcetech.service.P6PService;
import com.forcetech.service.P7PService;
import com.forcetech.service.P8PService;
import com.forcetech.service.P9PService;
import com.helper.data.DataCache;
import com.i.a.f;
import com.nagasoft.player.UrlChanged;
import com.nagasoft.player.VJPlayer;
import com.scwang.smartrefresh.layout.a.i;
import com.seltalio.lt.adapter.SettingItemListener;
import com.seltalio.lt.b.ChannelData;
import com.seltalio.lt.b.ChannelGroup;
import com.seltalio.lt.b.ChannelGroupList;
import com.seltalio.lt.b.ChannelItem;
import com.seltalio.lt.b.MenuGroup;
import com.seltalio.lt.b.MenuItem;
import com.seltalio.lt.b.SettingsMenu;
import com.seltalio.lt.common.OnSeekListener;
import com.seltalio.lt.d.ChannelAdapter;
import com.seltalio.lt.d.ChannelSelector;
import com.seltalio.lt.d.ChannelSelector.ChannelItemView;
import com.seltalio.lt.d.KeyEventListener;
import com.seltalio.lt.d.ListAdapterHelper;
import com.seltalio.lt.d.ViewEventListener;
import com.seltalio.lt.data.state.PlayerStateStore;
import com.seltalio.lt.epg.EpgAdapter;
import com.seltalio.lt.listener.OnFinishListener;
import com.seltalio.lt.listener.callback.OnNetworkListener;
import com.seltalio.lt.listener.callback.OnRefreshListener;
import com.seltalio.lt.listener.callback.OnSaveListener;
import com.seltalio.lt.menu.ChannelMenu;
import com.seltalio.lt.menu.EpgMenu;
import com.seltalio.lt.menu.LineMenu;
import com.seltalio.lt.menu.SettingMenu;
import com.seltalio.lt.menu.SourceMenu;
import com.seltalio.lt.recycleview.adapter.ClassificationAdapter;
import com.seltalio.lt.recycleview.adapter.MovieAdapter;
import com.seltalio.lt.recycleview.adapter.SourceAdapter;
import com.seltalio.lt.recycleview.layoutmanager.MovieClassificationLinearLayoutManager;
import com.seltalio.lt.recycleview.layoutmanager.MovieLinearLayoutManager;
import com.seltalio.lt.recycleview.layoutmanager.SourceLinearLayoutManager;
import com.seltalio.lt.recycleview.listener.ClassificationItemListener;
import com.seltalio.lt.recycleview.listener.ItemEventListener;
import com.seltalio.lt.recycleview.listener.SourceItemListener;
import com.seltalio.lt.recycleview.model.ChannelEntry;
import com.seltalio.lt.recycleview.model.ChannelHeaderItem;
import com.seltalio.lt.recycleview.model.ChannelListItem;
import com.seltalio.lt.recycleview.model.ClassificationItem;
import com.seltalio.lt.recycleview.model.ClassificationList;
import com.seltalio.lt.util.BrightnessUtil;
import com.seltalio.lt.util.FileUtil;
import com.seltalio.lt.util.HttpCallback;
import com.seltalio.lt.util.HttpUtil;
import com.seltalio.lt.util.NetworkUtil;
import com.seltalio.lt.util.SignUtil;
import com.seltalio.lt.util.TimeUtil;
import com.setting.MySettings;
import com.setting.PlayerDefaults;
import com.stats.StatsLoader;
import com.tvbus.engine.TVCore;
import com.view.EzChannelListView;
import com.view.IJKVideoView;
import com.view.MarqueeTextView;
import com.view.ScrollTextView;
import com.view.XVideoView;
import com.warkiz.widget.IndicatorSeekBar;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.media.mpc;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements both the platform MediaPlayer listeners and the IMediaPlayer listeners, so xVideoView
 * and videoView report to the same activity. Each pair of callbacks (completion, error, info,
 * prepared) runs the same steps; the prepared pair differ only in which view they seek.
 * GestureDetector callbacks drive swipes and taps, and UrlChanged receives address changes from
 * the VJPlayer created for vjms addresses.
 */
@SuppressWarnings("ALL")
public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, GestureDetector.OnGestureListener, UrlChanged,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener {

    /* Forwards the TVBus "prepared" broadcast to the UI handler */
    public class TvbusPreparedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("TVBUS_ONPREPARED".equals(intent.getAction())) {
                // The engine's result ({"hls": address}) goes on as code 103, which plays the
                // hls address, after any messages already queued.
                PlayerActivity.this.postMessage(103, intent.getStringExtra("result"));
            }
        }
    }

    public static View contentView;
    public static MovieAdapter adapter;
    /**
     * On-demand list filled by parseMovieXml from search results. When favoritesMode is false,
     * episode stepping, resume keys and the loading banner read titles and episodes from it at
     * moviePosition.
     */
    public static List<ChannelListItem> movieList;
    /**
     * Episodes of the favourite being watched. parseEpisodes replaces it with a new list, and it
     * is read instead of movieList's episodes whenever favoritesMode is true.
     */
    public static List<ChannelEntry> episodeList;
    /**
     * Saved movie favourites. It is also handed to showMovieListWithFlag as the list to display
     * when the favourites button is pressed, so adapter positions then index into it.
     */
    public static ChannelHeaderItem movieFavorites;
    public static boolean listLoaded;
    public static i refreshLayout;
    static LinearLayout seekBarLayout;
    static IndicatorSeekBar seekBar;
    static boolean seekBarShown;
    static TextView seekTimeView;
    /**
     * Day the time-shift bar refers to. goPrevious and goNext move it by one day while the bar is
     * visible, and updateProgress puts its yyyyMMdd in front of the chosen time of day.
     */
    static Date startDate;
    static DataCache dataCache;
    public static Context appContext;
    public static boolean overlayVisible;
    /**
     * Address that openVideoView passes to the visible video view. It is written both on the main
     * thread and on the play thread (resolveAndPlay), and read when message 30 is handled.
     */
    public static String currentPlayUrl;
    static ConfigObject sharedConfig;
    public static int screenWidth;
    public static int screenHeight;
    public static XVideoView xVideoView;
    public static int decoderMode;
    public static boolean exitRequested;
    public static String currentChannelName;
    public static String epgUrl;
    public static int selectedIndex;
    public static int listScrollPosition;
    /**
     * Group list shared by the channel popup and playback. Group 0 is the favourites group:
     * addChannelToPlaylist and removeChannelFavorite edit the channels of get(0).
     */
    public static ChannelGroupList channelGroups;
    /**
     * Persisted channel favourites. initPlayer loads them into the groups, and each add or remove
     * is saved at once.
     */
    public static ChannelData channelData;
    public static String serverUrl;
    public static int channelCount;
    public static View menuView;
    /**
     * Screen brightness on a 0 to 255 scale, changed one step per scroll event by the movie-mode
     * brightness swipe.
     */
    public static int brightness = 80;
    /**
     * When true, Back with the time-shift bar hidden ends the app at once instead of opening the
     * exit dialog.
     */
    public static boolean quickExit = false;
    /**
     * The orientation listener in onCreate changes the requested orientation only while this is
     * true.
     */
    public static boolean allowRotate = true;
    /**
     * When false, the clock stays hidden and is shown only while the channel popup is open
     * (messages 31 and 26).
     */
    public static boolean clockAlwaysShown = true;
    /**
     * Stall check level from the settings menu. Zero turns off the low-traffic reselect in
     * scheduleTrafficMonitor; 1 to 9 pick minTrafficKb and maxIdleTicks.
     */
    public static int replayLevel = 0;
    public static String channelListUrl = "";
    /**
     * Index into lineUrls of the line being played. savePreferences stores it under the channel
     * name, and playSelectedChannel and selectChannel read it back from settings under that name.
     */
    public static int lineIndex = 0;
    /**
     * Index of the movie being played, in movieFavorites when favoritesMode is true or in
     * movieList otherwise. Set when an episode row is clicked.
     */
    public static int moviePosition = 0;
    /**
     * Index of the episode being played within the current movie. Stepped by goNext, goPrevious
     * and playNextEpisode, and part of the resume key.
     */
    public static int episodePosition = 0;
    /**
     * Category listing filled by loadVideoList. Message 159 shows it as a new list and message 160
     * hands it to the existing adapter after a later page is appended.
     */
    public static List<ChannelListItem> allItems = new ArrayList<>();
    /**
     * EPG address used by buildProgramUrl only when epgApiUrlBackup is shorter than 5 characters;
     * the channel name is appended as the id parameter.
     */
    public static String epgApiUrl = "";
    /**
     * EPG address template; buildProgramUrl appends an id placeholder and replaces it with the
     * channel name.
     */
    public static String epgApiUrlBackup = "";
    /**
     * Set by a click on a replayable EPG row. playCurrentSource clears it on its next pass and,
     * for addresses with the catch-up markers, asks the server for a catch-up address first.
     */
    static boolean isCatchupMode = false;
    static String channelCode = "000";
    /**
     * One-shot address from the catch-up response. playCurrentSource plays it instead of the
     * chosen line once and clears it.
     */
    static String catchupPlayUrl = "";
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    static boolean isLoadingEpg = false;
    /**
     * Start time of the chosen EPG programme in "HH:mm" form, parsed with sdfSimple when the
     * catch-up seek is built.
     */
    static String catchupStartTime = "";
    static String todayText = PlayerActivity.dateFormat.format(new Date());
    /**
     * Set while a time-shift or catch-up address is playing, together with the back-to-live sign;
     * cleared at the start of each playCurrentSource. Message 14 shows the live banner only when
     * it is false.
     */
    public static boolean failed = false;
    /**
     * Playback speed picked in the settings menu and applied to videoView; one of 0.5, 0.75, 1.0,
     * 1.25, 1.5 or 2.0.
     */
    public static float playbackSpeed = 1.0F;
    public static boolean showNetSpeed = true;
    /**
     * Time-shift range "start-end", both yyyyMMddHHmmss, set by updateProgress or the seek
     * listener. playCurrentSource adds it as playseek to rtsp or pltv addresses and clears it.
     */
    static String playSeekTime = "";
    /**
     * Number of seek steps in the current burst of key presses. Above 100, updateProgress raises
     * seekStep; the debounced seek puts both back.
     */
    static float seekCount = 0.0F;
    TimeUtil timeUtil;
    /**
     * Whether the floating window holds videoView (true) or xVideoView (false), so showControls
     * casts floatingView to the right type.
     */
    private boolean isIjkVideo;
    private AlertDialog exitDialog;
    private PopupWindow channelPopup;
    private MediaController mediaController;
    private VJPlayer vjPlayer;
    private TvbusPreparedReceiver receiver;
    private EzChannelListView groupListView;
    private EzChannelListView channelListView;
    private SourceMenu sourceMenu;
    private LineMenu lineMenu;
    private View channelPanelView;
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
    private View loadingView;
    private ImageView loadingIcon;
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
    private SourceAdapter sourceAdapter;
    private ConfigObject config;
    private Runnable speedTask;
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
    private int maxVolume;
    private int currentVolume;
    private TextView volumeView;
    private Runnable hideVolumeTask;
    private Button okButton;
    private Button cancelButton;
    private Button settingButton;
    private PopupWindow dialogPopup;
    private TextView dialogTextView;
    /**
     * Milliseconds the bottom channel bar stays after the banner hides; set from the hide-time
     * dialog and preferences.
     */
    private int hideEpgBottomTime = 3000;
    /**
     * Extra milliseconds added to hideEpgBottomTime while weather text fills the bottom bar.
     */
    private int hideWBottomTime = 7000;
    /**
     * Index of the channel in the current group. Clamped to 0 by playCurrentSource when the group
     * has fewer channels.
     */
    private int currentChannelIndex = 0;
    private long lastBackPressTime = 0L;
    final String resourceApiJson;
    /**
     * Image request options given the placeholder and error images before each detail picture is
     * loaded.
     */
    com.b.a.g.e imageOptions;
    private int retryIndex;
    private int maxRetry;
    private int touchCount;
    private int swipeCount;
    private int lastGroupIndex;
    private int lastChannelIndex;
    private float speedThreshold;
    private int playerType;
    /**
     * One map shared with videoView.headers on every play. Headers put for one address (header
     * text lines, the Referer, the user agent and cookie for the marked hosts) stay in it for
     * later addresses unless a later put replaces them.
     */
    HashMap<String, String> headers;
    /**
     * Holds the network, refresh and save listeners that initWatchers registers.
     */
    PlayerStateStore playerState;
    /**
     * Date formats: compact yyyyMMdd for catch-up ids and seek ranges, a display date for the
     * time-shift notice, HH:mm for EPG start times, HHmmss and yyyyMMddHHmmss for playseek values.
     */
    SimpleDateFormat compactDateFormat;
    SimpleDateFormat displayDateFormat;
    SimpleDateFormat sdfSimple;
    SimpleDateFormat timeFormat;
    SimpleDateFormat dateTimeFormat;
    /**
     * Handler for all UI message codes. Built with the no-argument constructor, so it runs on the
     * looper of the thread creating the activity, the main thread. Background code posts codes
     * here instead of touching views.
     */
    private Handler uiHandler;
    private String channelNumberText;
    /**
     * True when the current stream can seek: a positive duration, an rtsp or pltv address, or a
     * group in fixedTimeoutGroups. It decides whether left and right seek or change line, whether
     * positions are saved, and what a buffer timeout or completion does next.
     */
    private boolean isSeekable;
    private int errorCount;
    private int maxErrorCount;
    /**
     * Bytes received by the device in the last second, from TrafficStats. Message 27 turns it into
     * the speed text and the traffic monitor into KB/s.
     */
    private long rxBytesDelta;
    /**
     * Folder where buildEmojiText looks for "<name>.png" images for [emoji:name] tags;
     * bindPlayerViews creates it when missing.
     */
    String cacheDirPath;
    /**
     * Folder where ApkDownloadThread stores the update package and installApk reads it.
     */
    String downloadDir;
    int downloadId;
    /**
     * Base text size in pixels for speed, ad and indicator text. loadPreferences sets it to
     * columnCount, the screen width divided by 42.
     */
    private int textBaseSize;
    private boolean isSeeking;
    private String[] channelNames;
    private int[] channelNumbers;
    private boolean menuShowing;
    private boolean epgShowing;
    private boolean sourceShowing;
    /**
     * Time of the last press that tried to move the time-shift bar past today; goNext compares the
     * next press against it.
     */
    Long lastFuturePressTime;
    Long pressInterval;
    /**
     * Set by loadWeather when weather text fills the bottom bar and cleared by showEpg. While set,
     * message 11 keeps the bar hideWBottomTime longer.
     */
    private boolean weatherShown;
    /**
     * When true, the movie panel and episode stepping use movieFavorites and episodeList; when
     * false, movieList and its episodes.
     */
    private boolean favoritesMode;
    /**
     * Lets initMoviePanel select category 0 on the first opening only.
     */
    private boolean firstResume;
    private int resumeCount;


    /**
     * Decoder choice from settings. 1 to 3 use videoView, 0 uses it only for rtsp and rtmp
     * addresses, and any other value uses xVideoView.
     */
    public static int codeModel;
    /**
     * Allows the load-more handler in initViews to fetch further pages; true only for category
     * listings shown through message 159.
     */
    public static boolean loadMoreEnabled;
    /**
     * Group shown in the channel popup's channel list. Moved with currentGroupIndex by cross-group
     * stepping and by group focus.
     */
    public static int categoryIndex;
    /**
     * Milliseconds before a stalled live stream is abandoned. Raised to at least 5000 before use,
     * and 5000 more is added for proxy, vjms and tvbus addresses.
     */
    public static int bufferTimeOut;
    /**
     * Header text from the settings dialog, one "Name:value" per line. A "User-Agent:" line, or a
     * "User-AgentN:" line for category N, sets the user agent; the other lines become request
     * headers.
     */
    public static String headAgent;

    /**
     * Seconds in a row below minTrafficKb; reset when a faster second comes or after a reselect.
     */
    static int lowTrafficTicks = 0;
    /**
     * Set with isCatchupMode by an EPG row click. playCurrentSource then builds a playseek from
     * catchupStartTime to now and clears it.
     */
    static boolean catchupSeekPending = false;
    /**
     * Three-character programme number from the clicked EPG row, appended to the catch-up content
     * id.
     */
    static String catchupIndexText = "000";
    public static String endTimeText;
    /**
     * Time-shift bar in seconds of the day. Its maximum is seconds since midnight for today or
     * 86400 for earlier days, and being at the maximum means live.
     */
    static IndicatorSeekBar progressBar;
    static TextView infoText;
    /**
     * Runnable that hides the scrolling ad text, reposted for each showing so a new showing
     * restarts the countdown.
     */
    private Runnable hideTask;
    /**
     * Address of the chosen line after decodeEztv and any catch-up or playseek changes, before the
     * scheme-specific rewrite into currentPlayUrl.
     */
    private String currentRequest;
    /**
     * Timer thread that saves the playback position every 6 s, shows the ad text on a schedule and
     * can run periodic update checks.
     */
    private Timer refreshTimer;
    /**
     * Counts the 6-second ticks of refreshTimer for the ad text schedule.
     */
    private int tickCount;
    /**
     * ForceTV instance started for mitv addresses; stopped and dropped before any other address
     * plays.
     */
    private ForceTV forceTv;
    /**
     * Marks an address with no known scheme; resolveAndPlay then signs it with a time stamp and
     * token.
     */
    private boolean isDirectUrl;
    /**
     * Runnable that sends message 11 to hide the banner shortly after playback starts;
     * playCurrentSource removes a pending one before a new play.
     */
    private Runnable pendingSwitchTask;
    /**
     * Channel row the channel list selects when it opens with the group still selected; set to
     * currentChannelIndex on each playSelectedChannel.
     */
    private int savedChannelPosition;
    /**
     * Number of slow seconds allowed before the traffic monitor reselects the channel, from the
     * replay level table.
     */
    private int maxIdleTicks;
    /**
     * Traffic floor in KB/s for the stall check, from the replay level table.
     */
    private int minTrafficKb;
	
	/**
	 * Selected provider name from the settings menu; saved as "prov" and copied to SplashActivity
	 * before the playlist is updated.
	 */
	public static String currentProvider;
	
    /**设置菜单*/
	public static SettingsMenu settingsMenu;
	
	/**其他设置配置文件*/
	private MySettings settings = new MySettings(this);
    
	/** 当前类别索引*/
	public static int settingTabIndex = 0;

	 /**媒体播放器*/
	public static IJKVideoView videoView;
	/**进入开机自动播放*/
	public static boolean autoStart;
	
	/**
	 * Stored and saved with preferences; read and written only as a round trip here.
	 */
	private int tmpCurType;
	
	private int tmpCurIndex; 
	
	/**播放器显示切换值*/
	public static int screenScaleMode;

	private ListAdapterHelper settingTabAdapter;
    private PopupWindow settingListPopup;
    /**底部EPG显示布局*/
	public static View controlView;
	/**
	 * Row view last marked as checked by selectItem, recoloured to normal when another row is
	 * checked.
	 */
	public static View checkedItemView;
	private TextView digitHint; 
	/**网速信息*/
	private TextView netSpeedInfoView;
	/**显示频道names*/
	private MarqueeTextView channelNameView;
	/**显示线路第几个源*/
	private TextView lineIndexText; //频道源tv_source
	/**显示第几频道*/
	private MarqueeTextView channelNumberView;

	/**天气预报*/
	private MarqueeTextView weatherTextView;
	private View settingListView;
	private EzChannelListView settingGroupListView;
	private EzChannelListView settingItemListView;
	protected Runnable hideSettingsRunnable;
	/**语音音量调整*/
	private AudioManager audioManager;

	/**
	 * True only while updateProgress sets the bar itself, so code watching the bar can tell that
	 * change from a user drag.
	 */
	static boolean isLoading;
	private ImageView loadingCircleView;
	/**加载时的网速提示*/
	private TextView loadingSpeedView;
	/**加载播放频道名称*/
	private TextView loadingChannelNameView;

	/**
	 * Time-shift bar layout. While it is visible, up and down change the day, left and right move
	 * the bar, and OK pauses or resumes.
	 */
	static LinearLayout controlLayout;

	//Date Format
	SimpleDateFormat time24Format;
	
	private boolean reverseUpDown; 
	
	static TextView noticeText;
	/**
	 * Single styled toast shared by every showToast call; onCreate builds it before the first
	 * call.
	 */
	static com.h.a.c toast;
	/**
	 * Screen width divided by 42, computed in onCreate before loadPreferences copies it into
	 * textBaseSize.
	 */
	private int columnCount;
	/**
	 * Helper set at the end of onCreate; applySelection asks it for the overlay permission and the
	 * network listener asks it for connectivity.
	 */
	TimeUtil configManager;
	PlayerStateStore playerStateStore;
    static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    static TextView statusText;
    /**
     * Runnable that closes any alert dialog and the channel popup; every focus change or touch in
     * the popup reposts it 10 s ahead.
     */
    private Runnable hideChannelListTask;
    /**
     * Debounced runnable that turns the bar position into playSeekTime and replays, 1 s after the
     * last seek press.
     */
    private Runnable progressRunnable;
    /**
     * Group row with focus in the channel popup, or -1 before any group row gains focus;
     * buildProgramUrl and the password dialog read it.
     */
    private int focusedGroupIndex;
    /**
     * Fraction of the bar's maximum moved per seek press: 0.001 normally and 0.005 after 100
     * presses in a burst. With a full day (86400 s) that is 86.4 s or 432 s.
     */
    private float seekStep;
    /**
     * True from the opening of the channel popup until a group row gains focus. While true,
     * channels come from the played group and the EPG name from the current channel.
     */
    private boolean isGroupSelected;
    private EzChannelListView classificationList;
    private com.seltalio.lt.d.ClassificationAdapter channelGroupAdapter;
    private EzChannelListView channelNameListView;
    private EzChannelListView epgProgramListView;
    private ChannelAdapter channelAdapter;
    /**
     * Channel row with focus in the channel popup; kept equal to currentChannelIndex by up and
     * down stepping so EPG lookups match the playing channel.
     */
    private int focusedChannelIndex;
    /**
     * Group row view that last gained focus, re-highlighted when a channel row takes focus.
     */
    private View classificationItemView;
    private Button exitButton;
    private Button toggleMovieButton;
    private TextView versionText;
    private Runnable dismissChannelTask;
    private AlertDialog alertDialog;
    public static int catchupIndex;
    /**
     * Seek listener attached to the time-shift bar, created on the first left or right press for
     * an rtsp or pltv stream; its callback replays from the chosen time.
     */
    AppConfig appConfig;
    SimpleDateFormat epgDateFormat;
    /**
     * 是否在电影模式下
     */
    public static boolean movieMode;
    View floatControllerView;
    /**
     * Full-screen popup holding movieDetailView; it closes when an episode starts.
     */
    private PopupWindow moviePopup;
    /**
     * Moved in lockstep with currentGroupIndex, focusedGroupIndex and categoryIndex by the crossClassify
     * navigation.
     */
    private int lastPlayedGroupIndex;
    public static String sharedString;
    static JSONObject weatherJson;
    public static View panelView;
    public static boolean isFirstRun = true;
    static String cachedText = "";
    static String todayString = PlayerActivity.dayFormat.format(new Date());
    public static boolean optionEnabled = false;
    public static float playSpeed = 1.0F;
    public boolean ready;
    /**
     * Debounced runnable that fetches the current programme 600 ms after the bottom bar is
     * refreshed.
     */
    private Runnable fetchRunnable;
    /**
     * Movie panel view inflated once in initViews and shown in moviePopup by initMoviePanel.
     */
    private View movieDetailView;
    /**
     * Horizontal list of the episodes of the movie shown in the detail area.
     */
    private RecyclerView chooserList;
    SimpleDateFormat shortTimeFormat;
    SimpleDateFormat longTimeFormat;

    /**
     * True while the video view lives in the system overlay window; onPause then leaves playback
     * running.
     */
    public static boolean floatingShown;
    /**
     * Original parent of the video view moved into the floating window, so restoreWindow can put
     * it back.
     */
    private ViewGroup rootContainer;

    // ---- Static UI references ----
    public static View lastSettingRowView;
    static TextView titleView;

    // ---- Feature flags ----
    public static boolean reverseByScroll = true;
    /**
     * Today's yyyyMMdd, taken when the class is loaded, put in front of the catch-up playseek
     * start time.
     */
    static String startTimeText = PlayerActivity.dayFormat.format(new Date());

    // ---- Instance fields ----
    private ArrayList<String> lineUrls;
    /**
     * Adapter of the right-hand settings list, rebuilt by populateMenu for each tab.
     */
    private ChannelSelector settingAdapter;
    /**
     * Runnable that moves to the next line or channel when a live stream has not started in time.
     */
    private Runnable bufferTimeoutTask;
    private SourceAdapter episodeAdapter;
    /**
     * Resource sites for search, each with a name and an api. onCreate fills it from a fixed list,
     * or from SplashActivity.sourceListJson when that is not empty.
     */
    private JSONObject resourceSitesJson;
    private int decodeOffset;
    SimpleDateFormat hourFormat;
    /**
     * Movie index shown in the detail area; an episode click copies it into moviePosition.
     */
    private int detailMovieIndex;
    /**
     * EPG row to select when the list is shown; set from the response's pos and from focus
     * changes.
     */
    public static int epgScrollPosition;
    public static int channelIndex3;
    static TextView titleText;
    private ProgressBar downloadProgress;
    private Button openFolderButton;
    /**
     * Runnable that loads the selected category's first page.
     */
    private Runnable loadMoviesTask;
    private TextView movieDescriptionText;
    private RecyclerView classificationRecycler;
    /**
     * Movie categories with each one's address, page number and selected state.
     */
    private ClassificationList classificationData;
    private ClassificationAdapter movieClassificationAdapter;
    /**
     * Digits typed so far for a channel number, up to 5.
     */
    private int digitCount;
    /**
     * Channel number built from the typed digits; playItemAt plays it and resets it.
     */
    private int typedChannelNumber;
    /**
     * Index of the selected movie category in classificationData.
     */
    int currentClassification;
    private EpgAdapter epgAdapter;

    /**
     * Movie list in the panel; showMovies and showMovieListWithFlag attach new adapters to it.
     */
    public static RecyclerView recyclerView;
    public static int listPosition;
    public static View rootView;
    /**
     * When true, up and down at the end of a group move into the next or previous group; otherwise
     * they wrap inside the group.
     */
    public static boolean crossClassify = false, grouping = false;

    /**
     * refreshChannelList uses currentChannelIndex as the highlighted row only when the requested
     * position equals currentGroupIndex.
     */
    public static int currentGroupIndex = 0;
    public static boolean playListLoaded;
    public static String epgApi;
    public static String currentUrl;
    public static int channelNumber;
    public static int sourceIndex;
    public static boolean paused = false;
    public static boolean fullScreen = false;
    public static boolean epgEnabled = true;
    public static boolean showTips = true;
    public static String currentSource = "";
    public static int decoderType = 0;
    static boolean exiting = false;
    private View channelItemView;
    private Runnable refreshRunnable;
    private PopupWindow updatePopup;
    private Runnable updateDialogRunnable;
    private boolean channelClicked;
	public static String playTitle;
	public static int pageCount = 0;
	public static String appVersion = "";
	/**
	 * Runnable that plays the typed number 2 s after the last digit.
	 */
	private Runnable hideDigitsTask;
	com.b.a.g.e gestureHelper;
	private boolean isKeyConfirmed;
	/**
	 * Set by a long press so the key-up that follows does not also open the list.
	 */
	private boolean longPressed;
    public static int trackCount;
    static boolean catchupActive = false;
    static String catchupEndTime = "";
    /**
     * Cleared when the update download finishes or fails.
     */
    public boolean isDownloadRunning;
    private float touchX;
    /**
     * Runnable that hides the volume or brightness indicator 2 s after the last change.
     */
    private Runnable hideIndicatorTask;
    /**
     * Controller popup over the floating window, toggled by taps on it.
     */
    private PopupWindow controlPopup;
    /**
     * Set on each touch down and cleared at the end of the first scroll event, so one drag makes
     * at most one seek, line or channel change.
     */
    private boolean gestureActive;

    /**
     * Message codes: 30 opens the video view, 25 hides the volume or brightness indicator, 15
     * plays an address from VJPlayer, 156 reports the finished update download.
     */
    private static final int MSG_OPEN_VIDEO = 30;
    private static final int MSG_HIDE_INDICATOR = 25;
    private static final int MSG_PLAY_URL = 15;
    private static final int MSG_APK_DOWNLOADED = 156;

    /**
     * Sets defaults and builds uiHandler, the message hub. The codes it handles come from this
     * class's own sends and posts: playback (1, 3, 8, 15, 30, 103, 155), banners and bars (11, 14,
     * 17, 18, 25, 26, 27, 31), EPG (151 to 154), updates (34, 35, 156) and movie lists (157 to
     * 160).
     */
    public PlayerActivity() {
        // List of video resource sites with their collection API addresses
        resourceApiJson = "{\"model\":[{\"name\":\"OK\u8d44\u6e90\u7f51\",\"api\":\"https://cj.okzy.tv/inc/api1s_subname.php\"},{\"name\":\"\u6700\u5927\u8d44\u6e90\u7f51\",\"api\":\"http://www.zdziyuan.com/inc/api.php\"},{\"name\":\"\u5367\u9f99\u5f71\u89c6\",\"api\":\"http://cj.wlzy.tv/inc/api_mac.php\"},{\"name\":\"\u516b\u6212\u8d44\u6e90\u7f51\",\"api\":\"http://cj.bajiecaiji.com/inc/api.php\"},{\"name\":\"\u9ebb\u82b1\u8d44\u6e90\u7f51\",\"api\":\"https://www.mhapi123.com/inc/api_all.php\"},{\"name\":\"\u5feb\u5f71\u8d44\u6e90\u7f51\",\"api\":\"http://cj.kuaiyingzy.com/api.php/kyyun/vod/at/xml/\"},{\"name\":\"\u9177\u4e91\u8d44\u6e90\u7f51\",\"api\":\"http://caiji.kuyun98.com/inc/ldg_api.php\"},{\"name\":\"605\u8d44\u6e90\u7f51\",\"api\":\"http://www.605zy.co/inc/api.php\"},{\"name\":\"123\u8d44\u6e90\u7f51\",\"api\":\"http://www.123ku.com/inc/api.php\"},{\"name\":\"\u770b\u770b\u8d44\u6e90\u7f51\",\"api\":\"http://v.bbtsv.com/inc/api.php\"},{\"name\":\"\u6c38\u4e45\u8d44\u6e90\u7f51\",\"api\":\"http://cj.yongjiuzyw.com/inc/api.php\"},{\"name\":\"\u9ad8\u6e05\u8d44\u6e90\u7f51\",\"api\":\"http://cj.gaoqingzyw.com/inc/api.php\"},{\"name\":\"\u4e50\u591a\u8d44\u6e90\u7f51\",\"api\":\"http://www.leduozy.com/inc/api.php\"},{\"name\":\"\u54c8\u9177\u8d44\u6e90\u7f51\",\"api\":\"http://api.666zy.com/inc/api.php\"},{\"name\":\"\u9177\u64ad\u8d44\u6e90\u7f51\",\"api\":\"http://api.kbzyapi.com/inc/api.php\"},{\"name\":\"\u4f73\u4e3d\u8d44\u6e90\u7f51\",\"api\":\"http://jialixx.com/api.php/provide/vod/at/xml/\"}]}";
        imageOptions = new com.b.a.g.e();
        retryIndex = 0;
        maxRetry = 10;
        touchCount = 0;
        swipeCount = 0;
        focusedGroupIndex = -1;
        focusedChannelIndex = -1;
        // Seek step as a fraction of the bar's maximum; updateProgress raises it for long bursts.
        seekStep = 0.001F;
        playerType = PlayerDefaults.playerType;
        headers = new HashMap<>();
        playerState = new PlayerStateStore();
        compactDateFormat = new SimpleDateFormat("yyyyMMdd");
        displayDateFormat = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");
        sdfSimple = new SimpleDateFormat("HH:mm");
        timeFormat = new SimpleDateFormat("HHmmss");
        dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The no-argument Handler binds to the constructing thread's looper, so every case below
        // runs on the main thread whichever thread sent the code.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    // Code 1 replays the current group, channel and line.
                    case 1:
                        try {
                            playCurrentSource();
                            break;
                        } catch (Exception e1) {
                            ErrorReporter.report(e1);
                            break;
                        }
                    // Code 3 replays the selected channel; sent after a debounced seek and when
                    // going back to live.
                    case 3:
                        playSelectedChannel();
                        break;
                    // Code 8 ends channel-number entry and plays the typed number.
                    case 8:
                        playItemAt(typedChannelNumber);
                        break;
                    // Code 11 is sent by pendingSwitchTask about 200 ms after the player prepares
                    // or starts rendering, and directly when buffering ends.
                    case 11:
                        {
                            // Hide the loading banner and schedule hiding of the bottom controls
                            loadingView.setVisibility(View.INVISIBLE);
                            // With the banner gone the clock moves back up near the top edge.
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) clock.getLayoutParams();
                            layoutParams.topMargin = appContext.getResources()
                                    .getDimensionPixelSize(com.seltalio.lt.R.dimen.px25);
                            clock.setLayoutParams(layoutParams);
                            // While the channel popup is open the bottom bar is left as it is;
                            // only a closed popup starts the hide timer.
                            if (channelPopup != null && !channelPopup.isShowing()) {
                                // The same runnable is reused and any pending run is removed, so
                                // each code 11 restarts the countdown instead of stacking hides.
                                if (hideControlViewTask != null) {
                                    uiHandler.removeCallbacks(hideControlViewTask);
                                } else {
                                    hideControlViewTask = new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                PlayerActivity.controlView.setVisibility(View.GONE);
                                            } catch (Exception e1) {
                                                f.a(e1.toString());
                                            }
                                        }
                                    };
                                }
                                // The delay is hideEpgBottomTime alone (3000 ms) until weatherShown
                                // is set. After that it is 3000 + 7000 = 10000 ms.
                                if (!weatherShown) {
                                    uiHandler.postDelayed(hideControlViewTask, hideEpgBottomTime);
                                    break;
                                }
                                uiHandler.postDelayed(hideControlViewTask,
                                        hideEpgBottomTime + hideWBottomTime);
                            }
                            break;
                        }
                    // Code 14 is sent before each play and when the player reports buffering
                    // start.
                    case 14:
                        {
                            // Show the loading banner with the current channel or episode title
                            if (!PlayerActivity.movieMode && !PlayerActivity.failed) {
                                // Clears and refills the bottom bar and queues the EPG fetch 600
                                // ms later.
                                refreshProgramInfo();
                                try {
                                    // The line counter is shown 1-based. With lineIndex 0 and
                                    // three line names it reads 1/3. A bad index or a null
                                    // lineUrls is logged, and the banner is still shown.
                                    loadingChannelNameView.setText(buildEmojiText(PlayerActivity.channelGroups.get(PlayerActivity.currentGroupIndex).channels
                                            .get(currentChannelIndex).name + " [\u7dda\u8def" + (PlayerActivity.lineIndex + 1)
                                            + "/" + lineUrls.size() + "]", false));
                                } catch (Exception e1) {
                                    f.a(e1.toString());
                                }
                                loadingView.setVisibility(View.VISIBLE);
                                // The clock is pushed down below the loading banner while it
                                // shows.
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) clock.getLayoutParams();
                                layoutParams.topMargin = appContext.getResources()
                                        .getDimensionPixelSize(com.seltalio.lt.R.dimen.px160);
                                clock.setLayoutParams(layoutParams);
                                break;
                            }
                            try {
                                // Episode titles come from movieFavorites and episodeList in
                                // alternate mode, otherwise from the entries of movieList.
                                if (favoritesMode) {
                                    loadingChannelNameView.setText(buildEmojiText(PlayerActivity.movieFavorites.get(PlayerActivity.moviePosition)
                                            .getName() + " [" + PlayerActivity.episodeList.get(PlayerActivity.episodePosition).getName() + "]", false));
                                } else {
                                    loadingChannelNameView.setText(buildEmojiText(PlayerActivity.movieList.get(PlayerActivity.moviePosition)
                                            .getName() + " ["
                                            + PlayerActivity.movieList.get(PlayerActivity.moviePosition).getEpisodes().get(PlayerActivity.episodePosition).getName()
                                            + "]", false));
                                }
                            } catch (Exception e1) {
                                f.a(e1.toString());
                            }
                            loadingView.setVisibility(View.VISIBLE);
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) clock.getLayoutParams();
                            layoutParams.topMargin = appContext.getResources()
                                    .getDimensionPixelSize(com.seltalio.lt.R.dimen.px160);
                            clock.setLayoutParams(layoutParams);
                            break;
                        }
                    // Code 15 carries an address from VJPlayer; it becomes currentPlayUrl and the
                    // play thread opens it.
                    case MSG_PLAY_URL:
                        try {
                            PlayerActivity.currentPlayUrl = message.obj.toString();
                            startPlayThread();
                            break;
                        } catch (Exception e1) {
                            f.a(e1.toString());
                            break;
                        }
                    // Codes 17 and 18 hide and show the ad text; showAdTextForDuration sends them
                    // as a pair.
                    case 17:
                        adTextView.setVisibility(View.GONE);
                        break;
                    case 18:
                        adTextView.setVisibility(View.VISIBLE);
                        adTextView.setText(SplashActivity.adText);
                        // Ad text is 5 px larger than the base size.
                        adTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBaseSize + 5);
                        break;
                    // Code 21 comes from refreshTimer every 6 s.
                    case 21:
                        {
                            // Save the playback position so it can be resumed later
                            long position;
                            // The position comes from whichever video view is visible.
                            if (PlayerActivity.videoView.getVisibility() == View.VISIBLE) {
                                position = PlayerActivity.videoView.getCurrentPosition();
                            } else {
                                position = PlayerActivity.xVideoView.getCurrentPosition();
                            }
                            if (PlayerActivity.movieMode) {
                                try {
                                    // When both views are at 10 ms or less nothing is saved, so a
                                    // stream that is just starting does not overwrite the stored
                                    // resume point with zero.
                                    if (PlayerActivity.xVideoView.getCurrentPosition() <= 10
                                            && PlayerActivity.videoView.getCurrentPosition() <= 10) {
                                        break;
                                    }
                                    // Keys are movie name + source + episode name, the same keys
                                    // onPrepared reads to resume.
                                    if (favoritesMode) {
                                        settings.putLong(PlayerActivity.movieFavorites.get(PlayerActivity.moviePosition).getName()
                                                + PlayerActivity.movieFavorites.get(PlayerActivity.moviePosition).getSource()
                                                + PlayerActivity.episodeList.get(PlayerActivity.episodePosition).getName(), position);
                                        break;
                                    }
                                    settings.putLong(PlayerActivity.movieList.get(PlayerActivity.moviePosition).getName()
                                            + PlayerActivity.movieList.get(PlayerActivity.moviePosition).getSource()
                                            + PlayerActivity.movieList.get(PlayerActivity.moviePosition).getEpisodes().get(PlayerActivity.episodePosition).getName(),
                                            position);
                                    break;
                                } catch (Exception e1) {
                                    break;
                                }
                            }
                            // In live mode only seekable streams past 10 ms save, under group name
                            // + channel name.
                            if (isSeekable && (PlayerActivity.xVideoView.getCurrentPosition() > 10
                                    || PlayerActivity.videoView.getCurrentPosition() > 10)) {
                                settings.putLong(getCurrentGroupName() + getCurrentChannelName(), position);
                            }
                            break;
                        }
                    case MSG_HIDE_INDICATOR:
                        overlayText.setVisibility(View.INVISIBLE);
                        break;
                    // Code 26 hides the clock and stops the once-a-second code 31 loop; sent when
                    // the channel popup closes.
                    case 26:
                        clock.setVisibility(View.INVISIBLE);
                        uiHandler.removeMessages(31);
                        break;
                    case 27:
                        {
                            // Network speed display
                            String speedText;
                            // Integer division in each step. For example 3,500,000 bytes gives
                            // 3417 KB, which is over 1024, so 3 MB/s; 500,000 bytes gives 488KB/s;
                            // anything under 1024 bytes reads 0KB/s.
                            if (rxBytesDelta < 1024L) {
                                speedText = "0KB/s";
                            } else if (rxBytesDelta / 1024L > 1024L) {
                                speedText = rxBytesDelta / 1024L / 1024L + "MB/s";
                            } else {
                                speedText = rxBytesDelta / 1024L + "KB/s";
                            }
                            // The text is updated even when hidden, so turning the display on
                            // shows the latest value at once.
                            if (PlayerActivity.showNetSpeed) {
                                netSpeedInfoView.setText(speedText);
                                netSpeedInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBaseSize);
                                netSpeedInfoView.setVisibility(View.VISIBLE);
                            } else {
                                netSpeedInfoView.setText(speedText);
                                netSpeedInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBaseSize);
                                netSpeedInfoView.setVisibility(View.INVISIBLE);
                            }
                            // The loading banner always shows the speed, whatever showNetSpeed
                            // says.
                            loadingSpeedView.setText(speedText);
                            break;
                        }
                    // Code 30 is sent by resolveAndPlay, 5 s after a player error, and 600 ms
                    // after the floating window opens.
                    case MSG_OPEN_VIDEO:
                        openVideoView();
                        break;
                    case 31:
                        {
                            // Keep the clock visible, re-checking every second
                            clock.setVisibility(View.VISIBLE);
                            Message clockMessage = Message.obtain();
                            clockMessage.what = 31;
                            uiHandler.sendMessageDelayed(clockMessage, 1000L);
                            break;
                        }
                    // Code 34 confirms that the program list was updated.
                    case 34:
                        PlayerActivity.showToast("\u30d7\u30ed\u30b0\u30e9\u30e0\u30ea\u30b9\u30c8\u304c\u6b63\u5e38\u306b\u66f4\u65b0\u3055\u308c\u307e\u3057\u305f!",
                                Toast.LENGTH_LONG);
                        break;
                    // Code 35 comes from the periodic timer when SplashActivity.periodicTaskFlag
                    // is 1.
                    case 35:
                        checkUpdate();
                        break;
                    // Code 103 carries the tvbus result. If the JSON cannot be parsed,
                    // currentPlayUrl is left unchanged and nothing starts.
                    case 103:
                        try {
                            PlayerActivity.currentPlayUrl = new org.json.JSONObject(message.obj.toString()).optString("hls");
                            startPlayThread();
                            break;
                        } catch (JSONException e1) {
                            f.a(e1.toString());
                            break;
                        }
                    // Code 151 shows the EPG list in the channel popup, 152 fills the bottom bar's
                    // current and next programme, 153 shows the no-programme text, and 154 shows
                    // weather.
                    case 151:
                        showEpgList(message.obj.toString());
                        break;
                    case 152:
                        showEpg(message.obj.toString());
                        break;
                    case 153:
                        showNoProgram();
                        break;
                    case 154:
                        loadWeather();
                        break;
                    // Code 155 replays once the catch-up address has been stored in
                    // catchupPlayUrl.
                    case 155:
                        playSelectedChannel();
                        break;
                    case MSG_APK_DOWNLOADED:
                        showRetryButton();
                        break;
                    // Codes 157 to 160 update the movie list: item count after a search, episode
                    // list after parsing, a new list of allItems, or an existing adapter given
                    // allItems.
                    case 157:
                        refreshItemCount();
                        break;
                    case 158:
                        initEpisodeList();
                        break;
                    case 159:
                        showMovieListWithFlag(PlayerActivity.allItems, true);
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
        isSeekable = false;
        errorCount = 0;
        maxErrorCount = 20;
        rxBytesDelta = 0L;
        // Emoji images are read from a folder under external storage named by
        // SplashActivity.appFolder.
        cacheDirPath = Environment.getExternalStorageDirectory().getPath() + "/" + SplashActivity.appFolder + "/emoji/";
        downloadDir = Environment.getExternalStorageDirectory().getPath() + "/" + SplashActivity.appFolder + "/download/";
        downloadId = -1;
        textBaseSize = 15;
        isSeeking = false;
        channelNames = new String[0];
        channelNumbers = new int[0];
        menuShowing = false;
        epgShowing = false;
        sourceShowing = false;
        // Starts at construction time, so a future-day press soon after start counts as a second
        // press.
        lastFuturePressTime = new Date().getTime();
        pressInterval = 0L;
        weatherShown = false;
        favoritesMode = false;
        firstResume = true;
        resumeCount = 0;
    }

    /**
     * The receiver forwards the tvbus prepared broadcast as code 103; onDestroy unregisters it.
     */
    private void registerPreparedReceiver() {
        receiver = new TvbusPreparedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("TVBUS_ONPREPARED");
        registerReceiver(receiver, filter);
    }

    private void initStatsLoader() {
        new StatsLoader().load();
    }

    /**
     * Binds the nine proxy services with one connection whose callbacks do nothing;
     * BIND_AUTO_CREATE creates each service while it is bound. onDestroy unbinds the same
     * connection.
     */
    private void bindProxyServices() {
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            }
        };
        Intent P2pA = new Intent(this, P2p_AService.class);
        bindService(P2pA, serviceConnection, Context.BIND_AUTO_CREATE);
        Intent P2P = new Intent(this, P2PService.class);
        bindService(P2P, serviceConnection, Context.BIND_AUTO_CREATE);
        Intent P3P = new Intent(this, P3PService.class);
        bindService(P3P, serviceConnection, Context.BIND_AUTO_CREATE);
        Intent P4P = new Intent(this, P4PService.class);
        bindService(P4P, serviceConnection, Context.BIND_AUTO_CREATE);
        Intent P5P = new Intent(this, P5PService.class);
        bindService(P5P, serviceConnection, Context.BIND_AUTO_CREATE);
        Intent P6P = new Intent(this, P6PService.class);
        bindService(P6P, serviceConnection, Context.BIND_AUTO_CREATE);
        Intent P7P = new Intent(this, P7PService.class);
        bindService(P7P, serviceConnection, Context.BIND_AUTO_CREATE);
        Intent P8P = new Intent(this, P8PService.class);
        bindService(P8P, serviceConnection, Context.BIND_AUTO_CREATE);
        Intent P9P = new Intent(this, P9PService.class);
        bindService(P9P, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    // Samples the download rate every second and switches the line when it stays too low.
    private void scheduleTrafficMonitor() {
        // Built once. Its lastRxBytes starts at the counter value when the runnable is created, so
        // the first sample covers the time since then.
        if (trafficTask == null) {
            trafficTask = new Runnable() {
                private long lastRxBytes = TrafficStats.getTotalRxBytes();

                @Override
                public void run() {
                    // Delta since the previous sample; with one-second spacing this is bytes per
                    // second.
                    rxBytesDelta = TrafficStats.getTotalRxBytes() - this.lastRxBytes;
                    lastRxBytes = TrafficStats.getTotalRxBytes();
                    // Bytes per second divided by 1024 gives KB/s. With minTrafficKb 50 and
                    // maxIdleTicks 5, six seconds in a row under 50 KB/s reselect the current
                    // channel, and any faster second resets the count. This check runs only while
                    // replayLevel is above zero.
                    if (replayLevel > 0) {
                        long speed = rxBytesDelta / 1024;
                        if (speed < minTrafficKb) {
                            lowTrafficTicks++;
                        } else {
                            lowTrafficTicks = 0;
                        }
                        if (lowTrafficTicks > maxIdleTicks) {
                            playSelectedChannel();
                            lowTrafficTicks = 0;
                        }
                    }
                    // Speed text is refreshed every second whether or not the stall check is on.
                    sendHandlerMessage(27);
                    // Each run schedules the next, so the monitor keeps going once onCreate starts
                    // it.
                    scheduleTrafficMonitor();
                }
            };
        }
        uiHandler.postDelayed(trafficTask, 1000);
    }

    /**
     * A second call cancels the old timer and starts a fresh one, so tasks are never doubled.
     */
    private void startTimers() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        } else {
            refreshTimer.cancel();
            refreshTimer = new Timer();
        }
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Saves the resume position every 6 s through code 21.
                sendHandlerMessage(21);
                // tickCount starts at 0 and counts each 6-second run. With overlayInterval 1, the
                // first showing comes at the 11th run (66 s); after the reset to 1 and the
                // increment below, it repeats every 9 runs (54 s).
                if (tickCount == SplashActivity.overlayInterval * 10) {
                    showAdTextForDuration();
                    tickCount = 1;
                }
                tickCount++;
            }
        }, 6000L, 6000L);
        // An optional second task on the same timer checks for updates every periodicTaskPeriod ms
        // through code 35.
        if (SplashActivity.periodicTaskFlag == 1) {
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendHandlerMessage(35);
                }
            }, SplashActivity.periodicTaskPeriod, SplashActivity.periodicTaskPeriod);
        }
    }

    /**
     * Shows the ad text now and hides it after overlayDuration seconds. A new call restarts the
     * hide countdown; any exception is ignored.
     */
    private void showAdTextForDuration() {
        try {
            sendHandlerMessage(18);
            if (hideTask != null) {
                uiHandler.removeCallbacks(hideTask);
            } else {
                hideTask = new Runnable() {
                    @Override
                    public void run() {
                        sendHandlerMessage(17);
                    }
                };
            }
            uiHandler.postDelayed(hideTask, (long) (SplashActivity.overlayDuration * 1000));
        } catch (Exception e) {
        }
    }

    /**
     * Replays the chosen channel. With the popup open, its current group becomes the played group;
     * with it closed, currentGroupIndex goes back to lastPlayedGroupIndex, so browsing in a closed
     * list is dropped. The saved line for the channel name then picks lineIndex.
     */
    private void playSelectedChannel() {
        if (channelPopup.isShowing()) {
            savedChannelPosition = currentChannelIndex;
            lastPlayedGroupIndex = currentGroupIndex;
        } else {
            currentGroupIndex = lastPlayedGroupIndex;
            savedChannelPosition = currentChannelIndex;
        }
        if (mediaController == null) {
            mediaController = new MediaController(this);
            mediaController.hide();
        }
        // Reads the line index saved for this channel's name; playCurrentSource clamps it to 0
        // when it is too large.
        lineIndex = this.settings.getInt(getCurrentChannelName());
        try {
            playCurrentSource();
        } catch (Exception e) {
            f.a(e.toString());
        }
    }

    /**
     * Copies the header text into videoView's header map and user agent; does nothing when
     * headAgent has 3 characters or fewer.
     */
    private void applyRequestHeaders() {
        videoView.headers = headers;
        if (headAgent.length() > 3) {
            int category = categoryIndex;
            String userAgent = NetworkUtil.extract(headAgent, "User-Agent:", "\n");
            // indexOf > 0, so a per-category line must not be the very first line. For example,
            // with categoryIndex 2 and text containing a later "User-Agent2:B" line, the agent
            // becomes "B".
            if (headAgent.indexOf("User-Agent" + category + ":") > 0) {
                userAgent = NetworkUtil.extract(headAgent, "User-Agent" + category + ":", "\n");
            }
            // Only a "User-Agent:" line whose value equals the chosen agent is removed; every
            // other line, per-category agent lines included, is put into the header map below.
            String rest = headAgent.replace("User-Agent:" + userAgent, "");
            String[] pairs = rest.split("\n");
            for (int i = 0; i < pairs.length; i++) {
                try {
                    // The text after the first colon is the value. Lines without a colon throw and
                    // are skipped.
                    videoView.headers.put(pairs[i].split(":")[0], pairs[i].split(":", 2)[1]);
                } catch (Exception e) {
                }
            }
            videoView.setUserAgent(userAgent);
        }
    }

    /**
     * Plays the chosen line of the current channel. It checks the lock, clamps indexes, decodes
     * the address, applies catch-up or time-shift changes, starts the buffer timeout, saves
     * preferences and dispatches on the address scheme. It throws ParseException when
     * catchupStartTime cannot be parsed.
     */
    private void playCurrentSource() throws ParseException {
        // Clears the time-shift state first; the catch-up and playseek paths below set it again.
        failed = false;
        findViewById(R.id.tv_move_back_signal).setVisibility(View.GONE);
        if (videoView.getCurRender() != 1) {
            videoView.setRender(1, 0);
        }
        applyRequestHeaders();
        // A full bar means live.
        progressBar.setProgress(progressBar.getMax());
        isDirectUrl = false;
        try {
            // A group past the end, or a locked group not yet unlocked, stops here without
            // playing. Exceptions are ignored, so the lock check is skipped when it throws.
            if (channelGroups.size() <= currentGroupIndex || !channelGroups.get(currentGroupIndex).lockCode.isEmpty() && !channelGroups.get(currentGroupIndex).unlocked) {
                return;
            }
        } catch (Exception e) {
        }
        // A new empty list first, so menus and counters see zero lines when the checks below fail.
        lineUrls = new ArrayList();
        // Nothing plays with fewer than two groups. A group index past the end falls back to group
        // 1, the first group after favourites.
        if (channelGroups.size() >= 2) {
            if (currentGroupIndex >= channelGroups.size()) {
                currentGroupIndex = 1;
            }
            if (channelGroups.get(currentGroupIndex).channels.size() != 0) {
                if (currentChannelIndex >= channelGroups.get(currentGroupIndex).channels.size()) {
                    currentChannelIndex = 0;
                }
                if (channelGroups.get(currentGroupIndex).channels.get(currentChannelIndex).urls.size() != 0) {
                    if (lineIndex >= channelGroups.get(currentGroupIndex).channels.get(currentChannelIndex).urls.size()) {
                        lineIndex = 0;
                    }
                    // Cancels the previous play's pending banner-hide so it cannot fire during
                    // this play.
                    if (pendingSwitchTask != null) {
                        uiHandler.removeCallbacks(pendingSwitchTask);
                    }
                    lineUrls = channelGroups.get(currentGroupIndex).channels.get(currentChannelIndex).urls;
                    if (lineUrls.size() != 0) {
                        if (lineIndex >= lineUrls.size()) {
                            lineIndex = 0;
                        }
                        currentRequest = lineUrls.get(lineIndex);
                        currentRequest = decodeEztv(currentRequest);
                        // A catchupPlayUrl longer than one character (set by the catch-up response
                        // handler) replaces the chosen line for exactly one call. It is cleared at
                        // once so later calls use the line list again.
                        if (catchupPlayUrl.length() > 1) {
                            currentRequest = catchupPlayUrl;
                            catchupPlayUrl = "";
                        }
                        // indexOf > 0, so the marker at index 0 does not count. The header goes
                        // into the shared map and stays there for later plays.
                        if (currentRequest.toLowerCase().indexOf("bili") > 0) {
                            videoView.headers.put("Referer", "https://www.bilibili.com");
                        }
                        // Addresses with this host marker get a fixed user agent and cookie in the
                        // shared header map.
                        if (currentRequest.toLowerCase().indexOf("gitee") > 0) {
                            videoView.headers.put("User-Agent", "Mozilla/5.0 (Macintosh;Intel Mac OS X 10_12_6) ");
                            videoView.headers.put("Cookie", "user_locale=zh-CN; oschina_new_user=false; remember_user_token=REMEMBER_USER_TOKEN; remove_bulletin=gitee-maintain-1583921812; remote_way=svn; tz=Asia%2FShanghai; Hm_lvt_ANALYTICS_SITE_ID=1584001314,1584004331,1584005905,1584006413; Hm_lpvt_ANALYTICS_SITE_ID=1584028654; gitee-session-n=GITEE_SESSION");
                        }
                        // Catch-up mode is used once: cleared here whether or not the address has
                        // a catch-up marker.
                        if (isCatchupMode) {
                            String requestUrl;
                            isCatchupMode = false;
                            // Only addresses with one of these markers past index 0 take the
                            // server path; others go on to the playseek path with
                            // catchupSeekPending still set.
                            if (currentRequest.toLowerCase().indexOf("cmvideo") > 0 || currentRequest.toLowerCase().indexOf("miguvideo") > 0 || currentRequest.toLowerCase().indexOf("migu") > 0) {
                                // Ask the Migu play-url API for the real stream address.
                                requestUrl = "";
                                try {
                                    String contId;
                                    // Addresses under 90 characters build the content id from the
                                    // text after "id=", today's yyyyMMdd and the three-character
                                    // programme number; longer ones from ProgramID, the first 8
                                    // characters of the timestamp and the programme number.
                                    if (currentRequest.length() < 90) {
                                        contId = NetworkUtil.extract(currentRequest, "id=", "");
                                        contId += compactDateFormat.format(new Date()) + catchupIndexText;
                                    } else {
                                        contId = NetworkUtil.extract(currentRequest, "ProgramID=", "&ParentNode");
                                        contId += NetworkUtil.extract(currentRequest, "&timestamp=", "&Channel").substring(0, 8) + catchupIndexText;
                                    }
                                    // The content id replaces the template's id by regex. If
                                    // building throws, requestUrl stays empty and is still
                                    // requested.
                                    requestUrl = "http://webapi.miguvideo.com/gateway/playurl/v3/play/playurl?contId=63178053220200310002&rateType=3&clientId=CLIENT_ID&channelId=0131_10010001005"
                                            .replaceFirst("contId=(.*)&rate", "contId=" + contId + "&rate");
                                } catch (Exception e) {
                                }
                                HttpUtil.get(requestUrl, new HttpCallback() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        f.a(e.toString());
                                    }

                                    @Override
                                    public void onSuccess(String responseBody) {
                                        try {
                                            // Prefers the URL after the second marker when the
                                            // response has it, otherwise the one after the first
                                            // marker. The result goes to catchupPlayUrl, and
                                            // message 155 triggers the next play with it.
                                            String playUrl = NetworkUtil.extract(NetworkUtil.extract(responseBody, "ハードディスク", "terminal"), "url\":\"", "\",\"");
                                            catchupPlayUrl = responseBody.indexOf("超クリア") > 0 ? NetworkUtil.extract(NetworkUtil.extract(responseBody, "超クリア", "terminal"), "url\":\"", "\",\"") : playUrl;
                                            Message message = Message.obtain();
                                            message.what = 155;
                                            failed = true;
                                            findViewById(R.id.tv_move_back_signal).setVisibility(View.VISIBLE);
                                            uiHandler.sendMessage(message);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                // Playback resumes only when the response sends code 155.
                                return;
                            }
                        }
                        // Catch-up for rtsp or pltv addresses: the bar goes to the programme start
                        // and playseek runs from that start to now.
                        if (catchupSeekPending) {
                            if (currentRequest.toLowerCase().startsWith("rtsp") || currentRequest.toLowerCase().indexOf("pltv") > 0) {
                                Calendar instance = Calendar.getInstance();
                                instance.setTime(sdfSimple.parse(catchupStartTime));
                                // For a start of "20:30" the bar goes to 20*3600 + 30*60 = 73800
                                // seconds.
                                int hour = instance.get(Calendar.HOUR_OF_DAY);
                                int minute = instance.get(Calendar.MINUTE);
                                int position = (hour * 3600) + (minute * 60);
                                progressBar.setProgress(position);
                                // Range is startTimeText + HHmmss of the start, then "-" and now
                                // as yyyyMMddHHmmss, e.g. date + "203000-" + now.
                                String nowEnd = startTimeText + timeFormat.format(sdfSimple.parse(catchupStartTime)) + "-" + dateTimeFormat.format(new Date());
                                if (currentRequest.indexOf("?") > 0) {
                                    if (currentRequest.indexOf("playseek") > 0) {
                                        // The regex takes everything from "playseek=" to the end,
                                        // so any parameters after it are dropped along with the
                                        // old value.
                                        currentRequest = currentRequest.replaceAll("playseek=(.*)", "playseek=" + nowEnd);
                                    } else {
                                        currentRequest += "&playseek=" + nowEnd;
                                    }
                                } else {
                                    currentRequest += "?playseek=" + nowEnd;
                                }
                            }
                            // Time-shift state is set for every address here, matching or not.
                            // This branch schedules no buffer timeout.
                            failed = true;
                            findViewById(R.id.tv_move_back_signal).setVisibility(View.VISIBLE);
                            catchupSeekPending = false;
                        } else {
                            if (currentRequest.toLowerCase().startsWith("rtsp") || currentRequest.toLowerCase().indexOf("pltv") > 0) {
                                // playSeekTime is read as a time stamp with hours at characters 8-9
                                // and minutes at 10-11. For example, "21" and "15" there give
                                // 21*3600 + 15*60 = 76500. A parse failure puts the bar back at
                                // its maximum.
                                if (playSeekTime.length() > 3) {
                                    if (currentRequest.indexOf("?") > 0) {
                                        if (currentRequest.indexOf("playseek") > 0) {
                                            currentRequest = currentRequest.replaceAll("playseek=(.*)", "playseek=" + playSeekTime);
                                        } else {
                                            currentRequest += "&playseek=" + playSeekTime;
                                        }
                                    } else {
                                        currentRequest += "?playseek=" + playSeekTime;
                                    }
                                    try {
                                        int hour = Integer.parseInt(playSeekTime.substring(8, 10));
                                        int min = Integer.parseInt(playSeekTime.substring(10, 12));
                                        int pos = (hour * 3600) + (min * 60);
                                        progressBar.setProgress(pos);
                                    } catch (Exception e) {
                                        progressBar.setProgress(progressBar.getMax());
                                    }
                                    playSeekTime = "";
                                    failed = true;
                                    findViewById(R.id.tv_move_back_signal).setVisibility(View.VISIBLE);
                                } else {
                                    // With playSeekTime of three characters or fewer, substring(8,
                                    // 10) always throws, so this branch always sets the bar to its
                                    // maximum.
                                    try {
                                        int hour = Integer.parseInt(playSeekTime.substring(8, 10));
                                        int min = Integer.parseInt(playSeekTime.substring(10, 12));
                                        int pos = (hour * 3600) + (min * 60);
                                        progressBar.setProgress(pos);
                                    } catch (Exception e) {
                                        progressBar.setProgress(progressBar.getMax());
                                    }
                                    playSeekTime = "";
                                }
                            }
                            // Groups listed in fixedTimeoutGroups count as seekable and always get
                            // a 5 s timeout.
                            if (SplashActivity.fixedTimeoutGroups.contains(getCurrentGroupName())) {
                                isSeekable = true;
                                scheduleBufferTimeout(5000);
                            } else {
                                if (currentRequest.toLowerCase().startsWith("rtsp") || currentRequest.toLowerCase().indexOf("pltv") > 0) {
                                    isSeekable = true;
                                } else {
                                    isSeekable = false;
                                }
                                // Timeouts under 5 s are raised to 5 s and stored back in
                                // bufferTimeOut.
                                if (bufferTimeOut < 5000) {
                                    bufferTimeOut = 5000;
                                }
                                // Proxy addresses (any starting with p or P), vjms and tvbus get 5
                                // s more; with the default 10000 that is 15000 ms.
                                if (currentRequest.toLowerCase().startsWith("p") || currentRequest.startsWith("vjms") || currentRequest.startsWith("tvbus")) {
                                    scheduleBufferTimeout(bufferTimeOut + 5000);
                                } else {
                                    scheduleBufferTimeout(bufferTimeOut);
                                }
                            }
                        }
                        f.a("試驗" + currentRequest);
                        // The ForceTV and VJPlayer from the previous play are stopped before any
                        // new address, so only one runs at a time.
                        if (forceTv != null) {
                            forceTv.stop();
                            forceTv = null;
                        }
                        if (mpcPlayer == null) {
                            mpcPlayer = mpc.getInstance();
                        }
                        if (vjPlayer != null) {
                            vjPlayer.stop();
                            vjPlayer._release();
                            vjPlayer = null;
                        }
                        // Saves group, channel and line before dispatching, so they persist even
                        // if this address fails.
                        savePreferences();
                        // Order matters: tvbus, msc and mitv first, then "P2p" before "p2p" since
                        // the checks are case-sensitive, then vjms, then direct schemes, then
                        // everything else as a signed address.
                        if (currentRequest.startsWith("tvbus")) {
                            // The tvbus engine answers through the prepared broadcast, which
                            // arrives here as code 103 with the playable address.
                            TVCore.get().start(currentRequest);
                            sendHandlerMessage(27);
                            sendHandlerMessage(14);
                        } else if (currentRequest.startsWith("msc")) {
                            // The mpc helper turns the msc address into a playable one.
                            currentPlayUrl = mpcPlayer.getUrl(currentRequest);
                            startPlayThread();
                        } else if (currentRequest.startsWith("mitv")) {
                            // A new ForceTV listens on port 9002, and the address is rewritten to
                            // that local port.
                            forceTv = new ForceTV();
                            forceTv.start(9002);
                            currentPlayUrl = buildSwitchUrl(currentRequest, "9002");
                            startPlayThread();
                        } else if (currentRequest.startsWith("P2p")) {
                            currentPlayUrl = buildSwitchUrl(currentRequest, "9001");
                            startPlayThread();
                        } else if (currentRequest.startsWith("p2p")) {
                            currentPlayUrl = buildSwitchUrl(currentRequest, "9906");
                            startPlayThread();
                        } else if (currentRequest.startsWith("p3p")) {
                            currentPlayUrl = buildSwitchUrl(currentRequest, "9907");
                            startPlayThread();
                        } else if (currentRequest.startsWith("p4p")) {
                            currentPlayUrl = buildSwitchUrl(currentRequest, "9908");
                            startPlayThread();
                        } else if (currentRequest.startsWith("p5p")) {
                            currentPlayUrl = buildSwitchUrl(currentRequest, "9909");
                            startPlayThread();
                        } else if (currentRequest.startsWith("p6p")) {
                            currentPlayUrl = buildSwitchUrl(currentRequest, "9910");
                            startPlayThread();
                        } else if (currentRequest.startsWith("p7p")) {
                            currentPlayUrl = buildSwitchUrl(currentRequest, "9911");
                            startPlayThread();
                        } else if (currentRequest.startsWith("p8p")) {
                            currentPlayUrl = buildSwitchUrl(currentRequest, "9912");
                            startPlayThread();
                        } else if (currentRequest.startsWith("p9p")) {
                            currentPlayUrl = buildSwitchUrl(currentRequest, "9913");
                            startPlayThread();
                        } else if (currentRequest.startsWith("vjms")) {
                            // vjms addresses are played by VJPlayer itself; a changed address
                            // comes back through onUrlChanged.
                            vjPlayer = new VJPlayer(this);
                            vjPlayer.setURL(currentRequest);
                            vjPlayer.start();
                            sendHandlerMessage(27);
                            sendHandlerMessage(14);
                        } else if (currentRequest.toLowerCase().startsWith("http") || currentRequest.toLowerCase().startsWith("rtsp") || currentRequest.toLowerCase().indexOf("pltv") > 0 || currentRequest.toLowerCase().startsWith("rtmp")) {
                            currentPlayUrl = currentRequest;
                            startPlayThread();
                        } else {
                            // Any other scheme is treated as a server path; resolveAndPlay adds
                            // the time stamp and signature.
                            currentPlayUrl = currentRequest;
                            isDirectUrl = true;
                            startPlayThread();
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts resolveAndPlay on a worker thread, because the signed path fetches text over the
     * network. While an earlier thread is still alive, no new one starts; the open message sent by
     * that thread makes openVideoView read currentPlayUrl when it is handled.
     */
    private void startPlayThread() {
        if (playThread == null || !playThread.isAlive()) {
            playThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    resolveAndPlay();
                }
            });
            playThread.start();
        }
    }

    private void resolveAndPlay() {
        long parseLong;
        if (isDirectUrl) {
            long nowTs = System.currentTimeMillis() / 1000;
            String uuid = settings.getInstallId();
            currentPlayUrl = currentRequest.replace("sop://", SplashActivity.serverUrl + "/");
            try {
                parseLong = Long.parseLong(FileUtil.readText(SplashActivity.serverUrl + "/ts", "Android6").trim());
            } catch (Exception e) {
                parseLong = System.currentTimeMillis() / 1000;
            }
            nowTs = parseLong;
            // Token is SignUtil.sign of the salt, time stamp, install id and signKey; the user
            // agent is "<time>-<token>".
            String token = SignUtil.sign("SIGN_SALT" + nowTs + uuid + SplashActivity.signKey);
            String userAgent = nowTs + "-" + token;
            videoView.setUserAgent(userAgent);
            currentPlayUrl = currentPlayUrl + "&t=" + nowTs + "&sign=" + token;
        }
        if (currentRequest.toLowerCase().startsWith("p")) {
            videoView.setUserAgent("mitv");
        }
        sendHandlerMessage(MSG_OPEN_VIDEO);
        sendHandlerMessage(27);
        sendHandlerMessage(14);
    }

    /**
     * Stops both views, then opens currentPlayUrl in the one codeModel picks and hides the other.
     */
    private void openVideoView() {
        xVideoView.stopPlayback();
        videoView.resetPlayer();
        int type = codeModel;
        // Auto mode (0) sends rtsp and rtmp to videoView; an http address in auto mode goes to
        // xVideoView.
        if (codeModel == 0 && (currentPlayUrl.startsWith("rtsp") || currentPlayUrl.startsWith("rtmp"))) {
            type = 1;
        }
        if (type == 1 || type == 2 || type == 3) {
            videoView.setHudView(new TableLayout(this));
            xVideoView.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.VISIBLE);
            try {
                videoView.setVideoPath(currentPlayUrl);
            } catch (Exception e) {
            }
        } else {
            xVideoView.setHudView(new TableLayout(this));
            videoView.setVisibility(View.INVISIBLE);
            xVideoView.setVisibility(View.VISIBLE);
            try {
                xVideoView.setVideoPath(currentPlayUrl);
            } catch (Exception e) {
            }
        }
        // While a VPN is active, the server's vpn.php is requested with the user id on a separate
        // thread.
        if (FileUtil.isVpnActive()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NetworkUtil.requestUrl(SplashActivity.serverUrl + "/vpn.php?id=" + SplashActivity.userId);
                }
            }).start();
        }
    }

    /**
     * Name of the current channel, or "" when an index is out of range. Used as the preference key
     * for the line index and in resume keys.
     */
    private String getCurrentChannelName() {
        String ret = "";
        try {
            if (currentGroupIndex < channelGroups.size()) {
                ChannelGroup ch = channelGroups.get(currentGroupIndex);
                if (currentChannelIndex < ch.channels.size()) {
                    ret = ch.channels.get(currentChannelIndex).name;
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Name of the current group, or "" when the index is out of range.
     */
    private String getCurrentGroupName() {
        String ret = "";
        try {
            ChannelGroup ch = channelGroups.get(currentGroupIndex);
            ret = ch.name;
        } catch (Exception e) {
        }
        return ret;
    }

	/**
	 * Reads playback and display settings from the "live" preferences into static and instance
	 * fields. It runs after bindPlayerViews and before the timers start.
	 */
	private void loadPreferences() {
		SharedPreferences sp = getSharedPreferences("live", Context.MODE_PRIVATE);

		// Default group is 1, the first group after favourites.
		currentGroupIndex = sp.getInt("Typeindex", 1);
		lastPlayedGroupIndex = currentGroupIndex;
		currentChannelIndex = sp.getInt("curChannel", 0);

		
		tmpCurType = sp.getInt("tmpCurType", 1);
		tmpCurIndex = sp.getInt("tmpCurIndex", 1);
		
		codeModel = sp.getInt("codemodel", SplashActivity.defaultCodeModel);
		autoStart = sp.getBoolean("autoStart", false);
		
		epgApi = sp.getString("epgApi", "");
		movieMode = sp.getBoolean("movieMode", false);
		screenScaleMode = sp.getInt("screenScale", 0);
		playbackSpeed = sp.getFloat("playerSpeed", 1.0f);
		reverseUpDown = sp.getBoolean("reverseUD", false);
		reverseByScroll = sp.getBoolean("reverseUDByScroll", true);
		
		quickExit = sp.getBoolean("quicklyOut", false);
		crossClassify = sp.getBoolean("crossClassify", false);
		hideEpgBottomTime = sp.getInt("HideEpgBottomTime", 3000);
		hideWBottomTime = sp.getInt("HideWBottomTime", 7000);
		allowRotate=sp.getBoolean("allowScreenScroll", true);
        clockAlwaysShown = sp.getBoolean("b_ezclock", true);
		channelListUrl = sp.getString("ChannelListUrl", channelListUrl);
		replayLevel = sp.getInt("i_ezreplay", 0);
		
		// A SplashActivity default under 1 means 10000 ms is used when nothing is stored.
		if(SplashActivity.defaultBufferTimeOut < 1){
			bufferTimeOut = sp.getInt("bufferTimeOut", 10000);
		}else{
			bufferTimeOut = sp.getInt("bufferTimeOut",SplashActivity.defaultBufferTimeOut);
		}
		headAgent = sp.getString("headAgent", "");
		showNetSpeed = sp.getBoolean("showNet", true);
		
		// columnCount is set in onCreate before this runs; on a 1920 px wide screen it is 45.
		textBaseSize = columnCount;
		currentProvider = settings.getString("prov", SplashActivity.defaultProvince);
		// Must run after replayLevel has been read above, or the thresholds come from the previous
		// value.
		applyReplayConfig();

        // Writes the Toggle0 and Toggle3 flags when autoStart is off or the clock is always shown.
        SharedPreferences.Editor store = sp.edit();
		if(!autoStart){
			store.putBoolean("Toggle0", true);store.commit();
        }
        if(clockAlwaysShown){
            store.putBoolean("Toggle3",true);
			store.commit();
        }
	}

	/**
	 * Maps replayLevel 1–9 onto a 3×3 grid. The threshold is 30/50/70 by (n-1)/3 and the tick limit
	 * is 5/10/15 by (n-1)%3; for example, 5 gives 50 and 10. Zero, negative or values above 9
	 * leave both fields unchanged.
	 */
	private void applyReplayConfig() {
		if (replayLevel > 0) {
			switch (replayLevel) {

			case 1:
				minTrafficKb = 30;
				maxIdleTicks = 5;
				break;

			case 2:
				minTrafficKb = 30;
				maxIdleTicks = 10;
				break;

			case 3:
				minTrafficKb = 30;
				maxIdleTicks = 15;
				break;

			case 4:
				minTrafficKb = 50;
				maxIdleTicks = 5;
				break;

			case 5:
				minTrafficKb = 50;
				maxIdleTicks = 10;
				break;

			case 6:
				minTrafficKb = 50;
				maxIdleTicks = 15;
				break;

			case 7:
				minTrafficKb = 70;
				maxIdleTicks = 5;
				break;

			case 8:
				minTrafficKb = 70;
				maxIdleTicks = 10;
				break;

			case 9:
				minTrafficKb = 70;
				maxIdleTicks = 15;
				break;

			default:
				break;
			}

		}
	}

	private void clearAllData() {
		// Dismisses the settings popup first, so this expects settingListPopup to have been
		// created.
		settingListPopup.dismiss();
		// Clears settings; the toast asks for a restart for the clearing to take effect on loaded
		// data.
		settings.clear();
		
		showToast("すべてのデータが消去されました、ソフトウェアを再起動してください!", Toast.LENGTH_LONG);
	}

	/**
	 * Asks for a list address, saves it and downloads it. The downloaded text is parsed into new
	 * groups by loadCategories with a toast of the counts. An empty entry clears the saved
	 * address.
	 */
	private void showChannelUrlDialog(){
		final EditText editText = new EditText(this);
		try {
			editText.setText(channelListUrl);
		} catch (Exception e) {
			f.a(e.toString());
		}
		editText.setSingleLine();
		AlertDialog.Builder inputDialog = new AlertDialog.Builder(PlayerActivity.this);
		inputDialog.setTitle("リストのネットワークアドレスを入力してください").setView(editText);

		inputDialog.setPositiveButton("確かです", new DialogInterface.OnClickListener() {
			//追加模式
			boolean appendMode = false;
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String textUrl = editText.getText().toString();
				if(textUrl.length() < 1){
					channelListUrl = "";
					appendMode = false;
				}else{
					channelListUrl = textUrl;
					appendMode = false;
				}
				//* 储存配置
				savePreferences();
				//* 下载
				HttpUtil.download(textUrl , new HttpCallback() {
					@Override
					public void onFailure(Exception e) {
						f.a(e.toString());
					}
					
					@Override
					public void onSuccess(String data) {
						// Toast needs a Looper on the calling thread. prepare() throws if this
						// thread already has one; quitSafely() lets loop() handle what is queued
						// and return, so the download thread ends.
						Looper.prepare();
						if(appendMode){
							int i = HttpUtil.saveChannels(data);
							Log.v("保存されたのチャンネル数：", i+"");
							Toast.makeText(appContext, "追加"+i+"個分類", Toast.LENGTH_LONG).show();
						}else{
							loadCategories(data , true);
						}
						Looper.myLooper().quitSafely();
						Looper.loop();
					}
				});
				// The settings popup closes right after the download starts, whether or not it
				// succeeds.
				try {
					settingListPopup.dismiss();
				} catch (Exception e) {
					//不处理
				}
			}
		}).show();
	}
	
	/**
	 * "確かです" is the negative button here and clears the list address and all settings; "キャンセル"
	 * does nothing.
	 */
	private void showClearDataDialog() {
		TextView txtView = new TextView(this);
		txtView.setText("すべてのデータを消去する?");
		txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textBaseSize);
		txtView.setGravity(Gravity.CENTER);
		txtView.setPadding(10, 10, 10, 10);

		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("システム プロンプト")
		.setView(txtView).setNegativeButton("確かです", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				settings.putString("ChannelListUrl", "");
				channelListUrl = "";
				clearAllData();
			}
		}).setPositiveButton("キャンセル", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Writes the current playback and display settings to the "live" preferences with commit,
	 * which writes at once.
	 */
	private void savePreferences() {
		SharedPreferences sp = getSharedPreferences("live", Context.MODE_PRIVATE);
		SharedPreferences.Editor store = sp.edit();

		store.putInt("Typeindex", currentGroupIndex);
		store.putInt("curChannel", currentChannelIndex);
		// Line index saved under the channel name, so each channel remembers its own line.
		store.putInt(getCurrentChannelName(), lineIndex);

		store.putInt("tmpCurType", tmpCurType);
		store.putInt("tmpCurIndex", tmpCurIndex);

		store.putInt("codemodel", codeModel);
		store.putBoolean("autoStart", autoStart);
		store.putInt("screenScale", screenScaleMode);
		
		store.putInt("fontSize", textBaseSize);
		store.putBoolean("reverseUD", reverseUpDown);
		store.putInt("bufferTimeOut", bufferTimeOut);
		store.putBoolean("showNet", showNetSpeed);
		store.putString("ChannelListUrl", channelListUrl);
		store.commit();
	}

	/**
	* 底部频道控制界面
	*/
	private void bindEpgViews() {
		controlView = findViewById(R.id.BottomEPG);
		channelNumberView = (MarqueeTextView) findViewById(R.id.tv_channel_bar_number);
		channelNameView = (MarqueeTextView) findViewById(R.id.tv_channel_bar_name);
		lineIndexText = (TextView) findViewById(R.id.tv_source);
	}

	/**
	* 播放器及loading界面
	*/
	private void bindPlayerViews() {

		// ad
		adTextView = (ScrollTextView) findViewById(R.id.tv_adtext);
		// 音量条
		overlayText = (TextView) findViewById(R.id.tv_voluminfo);
		videoView = (IJKVideoView) findViewById(R.id.ijkplayer);
		xVideoView = (XVideoView) findViewById(R.id.mplayer);

        digitHint = (TextView) findViewById(R.id.tv_shownum);
        netSpeedInfoView = (TextView) findViewById(R.id.tv_netspeedinfo);

		// Both views report to this activity, so errors, buffering and completion follow the same
		// steps whichever view plays.
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnInfoListener(this);
        videoView.setOnCompletionListener(this);


		xVideoView.setOnPreparedListener(this);
		xVideoView.setOnErrorListener(this);
		xVideoView.setOnInfoListener(this);
		xVideoView.setOnCompletionListener(this);
		
		gestureDetector = new GestureDetector(this, this);
		//音量调整
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Maximum music volume, used to clamp swipe volume and to show it as a percentage.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 频道切换loading动画
		loadingView = findViewById(R.id.ez_loading);
		loadingCircleView = (ImageView) findViewById(R.id.ez_iv_circle_bg);
		loadingSpeedView = (TextView) findViewById(R.id.ez_tv_tipnetspeed);
		loadingChannelNameView = (TextView) findViewById(R.id.ez_tv_channel_name);

		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f); // 设置旋转中心为控件中心
		rotateAnimation.setDuration(1000);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
		loadingCircleView.startAnimation(rotateAnimation);

		// 天气预报
		weatherTextView = (MarqueeTextView) findViewById(R.id.ez_weather_txt);

		// A first popup so channelPopup is never null when playSelectedChannel checks isShowing
		// before the list is opened; showChannelList replaces it.
		channelPopup = new PopupWindow(channelPanelView, LayoutParams.WRAP_CONTENT,getWindowHeight());
		channelPopup.setWindowLayoutType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
		getLayoutInflater().inflate(R.layout.custom_top_content_view_rect, null);
		//播放指示条
		progressBar = findViewById(R.id.ez_progressbar);
		
		controlLayout = (LinearLayout) findViewById(R.id.bar_layout_ez);
		// Tapping the time-shift bar pauses or resumes, only when videoView is the visible view.
		controlLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// videoView视频播放的时候
				if(videoView.getVisibility() == View.VISIBLE){
					if(videoView.isPlaying()){
						videoView.pause();
					}else{
						videoView.start();
					}
				}
			}
		});
		
		
		// Shows today as the time-shift date; goPrevious and goNext rewrite it when the day
		// changes.
		noticeText = (TextView)findViewById(R.id.ez_p_notice);
		noticeText.setText("タイムシフト日:" + displayDateFormat.format(new Date())
		+"(今日)\n\n提示：上下日付切替　一時停止");
		//播放开始时间
		startDate = new Date();
		// Today's bar runs from midnight to now, as goNext sets it on coming back to today.
		updateTimeSeekMax();
		
		//创建缓存目录
		File file = new File(cacheDirPath);
		if(!file.exists()){
			file.mkdirs();
		}
	}

	/**
	 * Builds and shows the settings popup on the right. Focusing a tab fills the right-hand list
	 * via populateMenu, and a click there goes to applySelection. The popup closes itself 45 s
	 * after opening.
	 */
	private void showSettingPopup() {
		settingListView = getLayoutInflater().inflate(R.layout.setting_list, null);
		settingGroupListView = settingListView.findViewById(R.id.vg_setting_classification);
		settingItemListView = settingListView.findViewById(R.id.vg_setting_info);


		settingTabAdapter = new ListAdapterHelper(this, settingsMenu,0);
		settingTabAdapter.setItemListener(new SettingItemListener() {

			@Override
			public void onItemFocusChanged(final ListAdapterHelper.ViewHolder h, final View view, boolean hasFocus, final int position) {
				if (hasFocus) {

					// The previously focused row is reset to the normal colour before the new row
					// is highlighted. lastSettingRowView always holds the last focused row.
					if (lastSettingRowView != null) {
						((TextView) lastSettingRowView.findViewById(R.id.tv_setting_classification)).setTextColor(appContext.getResources().getColorStateList(R.color.epg));
						lastSettingRowView.findViewById(R.id.tv_setting_classification_selector).setVisibility(View.INVISIBLE);
					}
					lastSettingRowView = h.rootView;
					settingTabIndex = position;

					h.titleView.setTextColor(appContext.getResources().getColorStateList(R.color.lightblue));
					h.selectorView.setVisibility(View.VISIBLE);
					populateMenu(position);
				} else {
					h.titleView.setTextColor(appContext.getResources().getColorStateList(R.color.epg));
					h.selectorView.setVisibility(View.INVISIBLE);
				}
			}



			@Override
			public boolean onItemKey(ListAdapterHelper.ViewHolder h, View v, int position, KeyEvent event) {
				// Up on the first tab jumps to the last and down on the last to the first. Those
				// two cases, and every key-up, return true; other key-downs return false so the
				// list handles them.
				boolean handled = true;
				if (event.getAction() != KeyEvent.ACTION_UP) {
					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_DPAD_UP:
						if (position - 1 < 0) {
							try {
								settingGroupListView.setSelectedPosition(settingsMenu.size() - 1);
								return handled;
							} catch (Exception e) {
								f.a(e.toString());
							}
						}
						break;

					case KeyEvent.KEYCODE_DPAD_DOWN:
						try {
							if (position + 2 > settingsMenu.size()) {
								settingGroupListView.setSelectedPosition(0);
								return handled;
							}
						} catch (Exception e) {
							f.a(e.toString());
						}
						break;

					default:
						break;
					}
					handled = false;
				}
				return handled;
			}
		});
		

		settingGroupListView.setAdapter(settingTabAdapter);
		settingListPopup = new PopupWindow(settingListView,LayoutParams.WRAP_CONTENT,	getWindowHeight());
			settingListPopup.setAnimationStyle(R.style.pop_setting_animation);
			settingListPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
			settingListPopup.setFocusable(true);
			settingListPopup.setOutsideTouchable(true);
			settingListPopup.update();
			settingListPopup.showAtLocation(videoView, Gravity.END | Gravity.CENTER_VERTICAL, 0,0);
		//45秒后自动关闭设置菜单
        if (hideSettingsRunnable != null) {
			uiHandler.removeCallbacks(hideSettingsRunnable);
		} else {
			hideSettingsRunnable = new Runnable() {
				public void run() {
					try {
						settingListPopup.dismiss();
					} catch (Exception e) {
						f.a(e.toString());
					}
				}
			};
		}
		// Each opening restarts the 45 s close timer.
		uiHandler.postDelayed(hideSettingsRunnable, 45000);
	}

	private void showSettings() {
		showSettingPopup();
	}
	
	/**底部信息栏停留时间设置*/
	private void showHideTimeDialog() {
		final EditText editText = new EditText(this);
		int tmpEpgTimeSecond = 3;
		int tmpChannelTimeSecond = 7;
		try {
			tmpEpgTimeSecond = hideEpgBottomTime / 1000;
		} catch (Exception e) {
			// 不处理
		}
		try {
			tmpChannelTimeSecond = hideWBottomTime / 1000;
		} catch (Exception e) {
			// 不处理
		}
		try {
			editText.setText("" + tmpEpgTimeSecond + "," + tmpChannelTimeSecond + "");
		} catch (Exception e) {
			editText.setText("3");
		}
		
		editText.setSingleLine();
		AlertDialog.Builder inputDialog = new AlertDialog.Builder(PlayerActivity.this);
		inputDialog.setTitle("底部のロゴは、秒数と天気延長秒数を示しています(カンマで区切られています)").setView(editText);
		inputDialog.setPositiveButton("確かです", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int epgSeconds = 3;
				int weatherSeconds = 7;
				try {
					// "5" gives 5 s and keeps 7 s extra. A first part that is not a number keeps 3
					// and 7 and shows the error toast, but the values are still saved.
					String[] parts = editText.getText().toString().split(",");
					epgSeconds = Integer.parseInt(parts[0]);
					try {
						weatherSeconds = Integer.parseInt(parts[1]);
					} catch (Exception e) {
						// 不处理
					}
					showToast("滞留時間が設定されている" + epgSeconds + "秒！ 天気エクストラ" + weatherSeconds + "秒！", Toast.LENGTH_LONG);
				} catch (Exception e) {
					showToast("設定する滞留時間を間違えて入力する" + epgSeconds + "秒！ 天気エクストラ" + weatherSeconds + "秒！", Toast.LENGTH_LONG);
				}
				hideEpgBottomTime = epgSeconds * 1000;
				hideWBottomTime = weatherSeconds * 1000;
                settings.putInt("HideEpgBottomTime", hideEpgBottomTime);
                settings.putInt("HideWBottomTime", hideWBottomTime);
			}
		}).show();
		editText.requestFocus();
	}

    /**
     * Asks for the focused group's password. The popup's auto-close is stopped while the dialog is
     * open and restarted 10 s after OK.
     */
    private void showPasswordDialog() {
        uiHandler.removeCallbacks(hideChannelListTask);
        final EditText inputText = new EditText(this);
        inputText.setSingleLine();
        AlertDialog.Builder passwordDialog = new AlertDialog.Builder(this);
        passwordDialog.setTitle("パスワードを入力してください").setView(inputText);
        passwordDialog.setPositiveButton("確かです", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String password = inputText.getText().toString();
                // A negative focusedGroupIndex means no group was chosen, so the current category is
                // used.
                if (PlayerActivity.this.focusedGroupIndex < 0) {
                    PlayerActivity.this.focusedGroupIndex = PlayerActivity.categoryIndex;
                }
                if (password.equals(PlayerActivity.channelGroups.get(PlayerActivity.this.focusedGroupIndex).lockCode)) {
                    PlayerActivity.channelGroups.get(PlayerActivity.this.focusedGroupIndex).unlocked = true;
                    PlayerActivity.this.refreshChannelList(PlayerActivity.this.focusedGroupIndex);
                    PlayerActivity.this.isGroupSelected = false;
                } else {
                    PlayerActivity.showToast ("パスワードが正しくありません!", Toast.LENGTH_SHORT);
                }
                PlayerActivity.this.uiHandler.postDelayed(PlayerActivity.this.hideChannelListTask, 10000L);
            }
        }).show();
        inputText.requestFocus();
    }

    /**
     * Only the day of the month is returned, so callers compare day numbers, not full dates.
     */
    private int addDaysToDayOfMonth(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static IndicatorSeekBar getProgressBar() {
        return progressBar;
    }

    private String buildSwitchUrl(String url, String localPort) {
        Uri uri = Uri.parse(url);
        StringBuilder cmd = new StringBuilder("http://127.0.0.1:");
        cmd.append(localPort);
        String result = cmd.toString();
        result = result + "/" + uri.getLastPathSegment();
        cmd.append("/cmd.xml?cmd=switch_chan&server=");
        cmd.append(uri.getHost());
        cmd.append(":");
        cmd.append(uri.getPort());
        cmd.append("&id=");
        String id = uri.getLastPathSegment();
        int dotIndex = id.indexOf(".");
        if (dotIndex != -1) {
            cmd.append(id.substring(0, dotIndex));
        } else {
            cmd.append(id);
            result = result + ".ts";
        }
        if (uri.getQuery() != null) {
            cmd.append("&" + uri.getQuery());
        }
        FileUtil.fetch(cmd.toString());
        return result;
    }


    /**
     * Moves the bar by key press and debounces the replay: 1 s after the last press, the bar
     * position becomes a seek range and code 3 replays.
     */
    private void updateProgress(float progress) {
        // Past 100 presses in one burst the step grows to 0.5% of the bar; the debounced run puts
        // it back to 0.1%.
        ++seekCount;
        if(seekCount>100){
            seekStep = 0.005f;
        }
        isLoading = true;
        progressBar.setProgress(progress);
        isLoading = false;
        if (progressRunnable == null) {
            progressRunnable = new Runnable() {
                public void run() {
                    // The start is startDate's yyyyMMdd plus HHmmss of the bar; for 73800 that is
                    // "203000". The end is now as yyyyMMddHHmmss.
                    String time = compactDateFormat.format(startDate) + formatTimeHms(progressBar.getProgress());
                    playSeekTime = time+ "-" + dateTimeFormat.format(new Date());
                    sendHandlerMessage(3);
                    seekStep = 0.001f;
                    seekCount = 0;
                }
            };
        } else {
            uiHandler.removeCallbacks(progressRunnable);
        }
              uiHandler.postDelayed(progressRunnable, 1000);
    }


    /**
     * Reloads favourites and groups from storage. Needs appContext set first. With a true first
     * argument, groups from SplashActivity's list text are added before favourites are loaded.
     */
    public static void initPlayer(Object... args) {
        channelData = new ChannelData(appContext);
        movieFavorites = new ChannelHeaderItem(appContext);
        channelGroups = new ChannelGroupList(appContext);
        channelGroups.load();

        if (args.length > 0 && (Boolean) args[0]) {
            refreshFromSplash();
        }
        channelGroups.loadFavorites(channelData);
    }



    /**
     * Records the favourite, puts the same channel object into group 0 and saves.
     */
    private void addChannelToPlaylist(int groupIdx, int channelIdx) {
        channelData.add(new com.seltalio.lt.model.PlaylistEntry(groupIdx, channelIdx));
        channelGroups.get(0).channels.add(channelGroups.get(groupIdx).channels.get(channelIdx));
        channelData.save(this);
    }


    /**
     * Sends code and text to uiHandler; used by the broadcast receiver and VJPlayer callbacks,
     * which may be off the main thread.
     */
    private void postMessage(int type, String payload) {
        Message msg = new Message();
        msg.what = type;
        msg.obj = payload;
        uiHandler.sendMessage(msg);
    }


    /**
     * Sends code 11 after the delay. Each call restarts the countdown, so only the last one fires.
     */
    private void scheduleTimeout(long delayMs) {
        if (pendingSwitchTask != null) {
            uiHandler.removeCallbacks(pendingSwitchTask);
        } else {
            pendingSwitchTask = new Runnable() {
                public void run() {
                    PlayerActivity.this.sendHandlerMessage(11);
                }
            };
        }
        uiHandler.postDelayed(pendingSwitchTask, delayMs);
    }

    /**
     * Posted with no delay so the focus request runs after the current key event; the keyboard is
     * then toggled on.
     */
    private void focusAndShowKeyboard(final EditText editText) {
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                editText.requestFocus();
                ((InputMethodManager) editText.getContext().getSystemService("input_method")).toggleSoftInput(0, 2);
            }
        }, 0);
    }


    /**
     * settingTabIndex picks the menu tab and position the row in it. Most tabs write the choice to
     * settings right away, so it is kept across restarts.
     */
    private void applySelection(ChannelItemView itemView, int position) {
        switch (settingTabIndex) {
            // Tab 0 opens a fixed web page in the browser.
            case 0:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.baidu.com"));
                startActivity(intent);
                break;
            case 1:
                selectItem(itemView, position);
                if (lineUrls.size() != 1) {
                    if (position < lineUrls.size() || position > 0) {
                        lineIndex = position;
                    }
                    try {
                        playCurrentSource();
                    } catch (Exception e) {
                        f.a(e.toString());
                    }
                }
                break;
            // Tab 2 stores the decoder choice and reopens the current address at once so the new
            // decoder is used.
            case 2:
                selectItem(itemView, position);
                codeModel = position;
                openVideoView();
                settings.putInt("codemodel", codeModel);
                break;
            case 3:
                selectItem(itemView, position);
                replayLevel = position;
                // Rows 1 to 9 form a 3x3 table. minTrafficKb is 30, 50 or 70 by row group, and
                // maxIdleTicks cycles 5, 10, 15. Row 5 gives 50 KB and 10 ticks. Row 0 leaves both
                // unchanged, though replayLevel is still saved.
                switch (replayLevel) {
                    case 1:
                        minTrafficKb = 30;
                        maxIdleTicks = 5;
                        break;
                    case 2:
                        minTrafficKb = 30;
                        maxIdleTicks = 10;
                        break;
                    case 3:
                        minTrafficKb = 30;
                        maxIdleTicks = 15;
                        break;
                    case 4:
                        minTrafficKb = 50;
                        maxIdleTicks = 5;
                        break;
                    case 5:
                        minTrafficKb = 50;
                        maxIdleTicks = 10;
                        break;
                    case 6:
                        minTrafficKb = 50;
                        maxIdleTicks = 15;
                        break;
                    case 7:
                        minTrafficKb = 70;
                        maxIdleTicks = 5;
                        break;
                    case 8:
                        minTrafficKb = 70;
                        maxIdleTicks = 10;
                        break;
                    case 9:
                        minTrafficKb = 70;
                        maxIdleTicks = 15;
                        break;
                    default:
                        break;
                }
                settings.putInt("i_ezreplay", replayLevel);
                break;
            // Tab 4: rows 0 to 3 set and save the scale mode, row 4 turns screen reverse on and
            // later rows turn it off.
            case 4:
                if (position < 4) {
                    selectItem(itemView, position);
                    screenScaleMode = position;
                    applyScreenScale(screenScaleMode);
                    settings.putInt("screenScale", screenScaleMode);
                    break;
                } else if (position == 4) {
                    applyScreenReverse(1);
                    break;
                } else {
                    applyScreenReverse(0);
                    break;
                }
            // Tab 5 maps rows to speeds: 0.5, 0.75, 1.0, 1.25, 1.5 and 2.0. Other rows keep the
            // old speed but it is applied again.
            case 5:
                selectItem(itemView, position);
                switch (position) {
                    case 0:
                        playbackSpeed = 0.5f;
                        settings.putFloat( "playerSpeed", playbackSpeed);
                        break;
                    case 1:
                        playbackSpeed = 0.75f;
                        settings.putFloat( "playerSpeed", playbackSpeed);
                        break;
                    case 2:
                        playbackSpeed = 1.0f;
                        settings.putFloat( "playerSpeed", playbackSpeed);
                        break;
                    case 3:
                        playbackSpeed = 1.25f;
                        settings.putFloat( "playerSpeed", playbackSpeed);
                        break;
                    case 4:
                        playbackSpeed = 1.5f;
                        settings.putFloat( "playerSpeed", playbackSpeed);
                        break;
                    case 5:
                        playbackSpeed = 2.0f;
                        settings.putFloat( "playerSpeed", playbackSpeed);
                        break;
                    default:
                        break;
                }
                videoView.setSpeed(playbackSpeed);
                break;
            // Tab 6: row n gives (n + 1) * 5000 ms; row 2 gives 15000.
            case 6:
                selectItem(itemView, position);
                bufferTimeOut = (position + 1) * 5000;
                settings.putInt("bufferTimeOut", bufferTimeOut);
                break;
            // Tab 7 rows flip a flag, recolour the row through updateTextColor and save at once;
            // rows 6 to 9 open dialogs or the floating window.
            case 7:
                switch (position) {
                    case 0:
                        autoStart = !autoStart;
                        updateTextColor(itemView, position);
                        if (autoStart) {
                            showToast ("セルフスタートを許可してください！", Toast.LENGTH_SHORT);
                        } else {
                            showToast ("セルフスタートはありません!", Toast.LENGTH_SHORT);
                        }
                        settings.putBoolean( "autoStart", autoStart);
                        break;
                    case 1:
                        showNetSpeed = !showNetSpeed;
                        updateTextColor(itemView, position);
                        if (showNetSpeed) {
                            showToast ("インターネットの速度を表示!", Toast.LENGTH_SHORT);
                        } else {
                            showToast ("表示できません！", Toast.LENGTH_SHORT);
                        }
                        settings.putBoolean( "showNet", showNetSpeed);
                        break;
                    case 2:
                        allowRotate = !allowRotate;
                        updateTextColor(itemView, position);
                        if (allowRotate) {
                            showToast ("画面の回転を許可してください！", Toast.LENGTH_SHORT);
                        } else {
                            showToast ("画面の回転は禁止されています!", Toast.LENGTH_SHORT);
                        }
                        settings.putBoolean( "allowScreenScroll", allowRotate);
                        break;
                    case 3:
                        clockAlwaysShown = !clockAlwaysShown;
                        updateTextColor(itemView, position);
                        // Turning the clock off hides it now; the channel popup still shows it
                        // while open.
                        if (!clockAlwaysShown) {
                            clock.setVisibility(View.INVISIBLE);
                            showToast ("表示するように設定!", Toast.LENGTH_SHORT);
                        } else {
                            clock.setVisibility(View.VISIBLE);
                            showToast ("ロングディスプレイに設定!", Toast.LENGTH_SHORT);
                        }
                        settings.putBoolean( "b_ezclock", clockAlwaysShown);
                        break;
                    case 4:
                        reverseByScroll = !reverseByScroll;
                        updateTextColor(itemView, position);
                        settings.putBoolean( "reverseUDByScroll", reverseByScroll);
                        showToast ("反転設定の変更が完了しました!", Toast.LENGTH_SHORT);
                        break;
                    case 5:
                        crossClassify = !crossClassify;
                        updateTextColor(itemView, position);
                        settings.putBoolean( "crossClassify", crossClassify);
                        showToast ("クロス分類機能切替完了!", Toast.LENGTH_SHORT);
                        break;
                    case 6:
                        showHideTimeDialog();
                        break;
                    // The floating window opens only when the overlay permission check passes.
                    case 7:
                        if (configManager.checkPermission(appContext)) {
                            startFloatingWindow();
                        }
                        break;
                    case 8:
                        final View headerAgentView = getLayoutInflater().inflate(R.layout.head_agent_dialog, null);
                        final TextView headerAgentText = (TextView) headerAgentView.findViewById(R.id.ez_head_agent);
                        headerAgentText.setText(headAgent);
                        AlertDialog.Builder headerAgentDialog = new AlertDialog.Builder(this);
                        headerAgentDialog.setTitle("要求ヘッダーとユーザー エージェントの設定 重要 (キャリッジ リターンの終了)");
                        headerAgentDialog.setIcon(R.drawable.logo);
                        headerAgentDialog.setView(headerAgentView);
                        headerAgentDialog.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A newline is added to the new text only when it has none, or has
                                // one only at index 0.
                                if (("" + headerAgentText.getText()).indexOf("\n") < 1) {
                                    PlayerActivity.headAgent = headerAgentText.getText() + "\n";
                                } else {
                                    PlayerActivity.headAgent = "" + headerAgentText.getText();
                                }
                                PlayerActivity.this.settings.putString( "headAgent", PlayerActivity.headAgent);
                                PlayerActivity.showToast(PlayerActivity.headAgent, Toast.LENGTH_LONG);
                            }
                        });
                        headerAgentDialog.setNegativeButton("シャットダウン", null);
                        headerAgentDialog.setNeutralButton("デフォルトとして設定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                PlayerActivity.headAgent = "";
                                PlayerActivity.this.settings.putString("headAgent", "");
                                showToast("ヘッド ユーザ エージェントをデフォルトとして設定します。", Toast.LENGTH_SHORT);
                            }
                        });
                        headerAgentDialog.show();
                        break;
                    case 9:
                        showEpgApiDialog();
                        break;
                    case 10:
                        quickExit = !quickExit;
                        updateTextColor(itemView, position);
                        this.settings.putBoolean( "quicklyOut", quickExit);
                        if (quickExit) {
                            showToast ("クイック終了をオンにしました！", Toast.LENGTH_SHORT);
                            break;
                        } else {
                            showToast ("デフォルトとして設定しました！", Toast.LENGTH_SHORT);
                            break;
                        }
                    default:
                        break;
                }
                break;
            // Tab 8: update the playlist, clear data, set the list address, restart through
            // SplashActivity, show the device's address with port 12315, or open that page.
            case 8:
                switch (position) {
                    case 0:
                        checkPlaylistUpdate();
                        break;
                    case 1:
                       showClearDataDialog();
                        break;
                    case 2:
                       showChannelUrlDialog();
                        break;
                    case 3:
                        Intent restartIntent = new Intent(appContext, SplashActivity.class);
                        restartIntent.putExtra("parent", "player");
                        startActivity(restartIntent);
                        finish();
                        break;
                    case 4:
                        Toast.makeText(getApplicationContext(), HttpUtil.getLocalIpAddress() + ":12315", 1).show();
                        break;
                    case 5:
                        openWebGuide();
                        break;
                    default:
                        break;
                }
                break;
            // Tab 9 flips the "Hide" + group name flag. Flag 16 draws strike-through, and masking
            // with -17 clears just that bit. Groups are then reloaded.
            case 9:
                String prefKey = "Hide" + (String) com.seltalio.lt.b.ChannelGroupList.names.get(position);
                boolean newState = !settings.getBoolean( prefKey);
                if (newState) {
                    itemView.textView.setTextColor(appContext.getResources().getColorStateList(R.color.c_pink));
                    itemView.textView.getPaint().setFlags(16);
                } else {
                    itemView.textView.setTextColor(appContext.getResources().getColorStateList(R.color.epg));
                    itemView.textView.setPaintFlags(itemView.textView.getPaintFlags() & -17);
                }
                settings.putBoolean(prefKey, newState);
                showToast ("分類ブロックに成功しました! ねえ", Toast.LENGTH_SHORT);
                initPlayer( true);
                break;
            // Tab 10 stores the chosen provider and updates the playlist for it.
            case 10:
                selectItem(itemView, position);
                currentProvider = settingsMenu.get(settingTabIndex).items.get(position).title;
                settings.putString( "prov", currentProvider);
                SplashActivity.currentProvider = currentProvider;
                checkPlaylistUpdate();
                break;
            default:
                break;
        }
    }




    /**
     * All messages share one CustomToast, so a new call replaces the text of a toast still on
     * screen. toast must be set before the first call.
     */
    public static void showToast(String message, int duration) {
        toast.setDuration(duration);
        toast.setText(message);
        toast.show();
    }

    private void saveFavorite(String url, String altUrl, int index) {
        if (channelGroups.get(categoryIndex).name.equals("マイコレクション")) {
            movieFavorites.select(index);
        } else {
            movieFavorites.add(url, altUrl);
        }
        movieFavorites.save(this);
    }

    /**
     * Always hides the bottom EPG bar; true shows the time-shift bar and false hides it.
     */
    public static void setControlVisible(boolean visible) {
        controlView.setVisibility(View.GONE);
        if (visible) {
            controlLayout.setVisibility(View.VISIBLE);
        } else {
            controlLayout.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Builds and shows the channel popup on the left with groups, channels and an EPG area. Focus
     * indexes start at -1 and categoryIndex at the current group. Any focus change or touch
     * restarts the 10 s auto-close.
     */
    private void showChannelList() {
        focusedGroupIndex = -1;
        focusedChannelIndex = -1;
        isGroupSelected = true;
        categoryIndex = currentGroupIndex;
        // A new view each opening, so every list and adapter below is rebound.
        channelPanelView = getLayoutInflater().inflate(R.layout.fragment_channel_list, null);
        classificationList = (EzChannelListView) channelPanelView.findViewById(R.id.vg_classification);
        channelNameListView = (EzChannelListView) channelPanelView.findViewById(R.id.vg_channel_name);
        epgProgramListView = (EzChannelListView) channelPanelView.findViewById(R.id.vg_epg);
        // Moving focus back to the groups hides the arrow and clears the EPG.
        classificationList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideArrow();
                    setEpgLoading(true);
                    clearEpg();
                }

            }
        });

        ((View) epgProgramListView).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    setEpgLoading(true);
                }

            }
        });


        ((View) channelPanelView.findViewById(R.id.iv_arrow)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideArrow();
                fetchEpgList();
            }
        });


        // A non-zero lastPlayedGroupIndex takes precedence over currentGroupIndex for the highlighted group,
        // but focusedPosition below always follows currentGroupIndex.
        if (lastPlayedGroupIndex != 0) {
            channelGroupAdapter = new com.seltalio.lt.d.ClassificationAdapter(this, channelGroups, lastPlayedGroupIndex);
            channelGroupAdapter.setSelectedIndex(lastPlayedGroupIndex);
        } else {
            channelGroupAdapter = new com.seltalio.lt.d.ClassificationAdapter(this, channelGroups, currentGroupIndex);
            channelGroupAdapter.setSelectedIndex(currentGroupIndex);
        }

        classificationList.focusedPosition = currentGroupIndex;
        classificationList.setAdapter(channelGroupAdapter);

        if (lastPlayedGroupIndex != 0) {
            classificationList.setSelectedPosition(lastPlayedGroupIndex);
        } else {
            classificationList.setSelectedPosition(currentGroupIndex);
        }

        // Both branches refresh the list; for an unlocked group with channels the old adapter is
        // cleared first.
        if (channelGroups.size() > categoryIndex) {
            if (channelGroups.get(categoryIndex).locked || channelGroups.get(categoryIndex).channels.isEmpty()) {
                refreshChannelList(categoryIndex);
            } else {
                if (channelAdapter != null) {
                    channelAdapter.clear();

                }
                refreshChannelList(categoryIndex);
            }
        }

        if (currentChannelIndex >= 0) channelNameListView.requestFocus();

        channelGroupAdapter.setEventListener(new ViewEventListener() {
            public void onItemClick(View view, int index) {
                onSelectPressed();
            }

            public void onItemFocusChange(View view, boolean hasFocus, int index) {
                // currentGroupIndex tracks the last group to gain or lose focus, so a focus loss also
                // overwrites it.
                currentGroupIndex = index;
                if (isGroupSelected) isGroupSelected = false;
                try {
                    if (hasFocus) {
                        classificationItemView = view;
                        focusedGroupIndex = index;

                        ((TextView) view.findViewById(R.id.tv_classification)).setTextColor(appContext.getResources().getColorStateList(R.color.lightwhite));

                        categoryIndex = index;
                        classificationList.focusedPosition = index;
                        channelGroupAdapter.setSelectedIndex(index);
                        // Both branches refresh the same way; lock handling is inside
                        // refreshChannelList.
                        if (!channelGroups.get(index).channels.isEmpty() && !channelGroups.get(index).locked) {

                            refreshChannelList(index);

                            isGroupSelected = false;

                        } else {
                            refreshChannelList(index);
                            isGroupSelected = false;
                        }

                    } else {
                        ((TextView) view.findViewById(R.id.tv_classification)).setTextColor(appContext.getResources().getColorStateList(R.color.epg));
                        view.findViewById(R.id.tv_classification_selector).setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                }
                rescheduleHideChannelList(10000);
            }

            public boolean onItemKey(View view, int index, KeyEvent event, com.seltalio.lt.d.ClassificationAdapter.ViewHolder holder) {
                // key-up events are reported as handled
                if (event.getAction() == KeyEvent.ACTION_UP) return true;

                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Moving right into a group other than lastPlayedGroupIndex starts its channel
                        // list at the first row.
                        if (lastPlayedGroupIndex != currentGroupIndex) {
                            try {
                                channelNameListView.setSelectedPosition(0);
                            } catch (Exception ex) {
                                f.a(ex.toString());
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        onSelectPressed();
                        break;
                }
                return false;
            }

            // Long press on a group opens the lock and unlock dialog.
            public void onItemLongClick(View view, int index) {
                showUnlockDialog(index);
            }
        });


        channelNameListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                rescheduleHideChannelList(10000);
                return false;
            }
        });

        classificationList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                rescheduleHideChannelList(10000);
                return false;
            }
        });


        // Width wraps the content (-2) and height fills the window.
        channelPopup = new PopupWindow(channelPanelView, -2, getWindowHeight());
        channelPopup.setAnimationStyle(R.style.pop_channel_list_animation);
        channelPopup.setBackgroundDrawable(new ColorDrawable(0));
        channelPopup.setFocusable(true);
        channelPopup.setOutsideTouchable(true);
        channelPopup.update();
        channelPopup.showAtLocation(videoView, Gravity.START | Gravity.CENTER_VERTICAL, 0, 0);


        // The same runnable is kept across openings; a pending close from an earlier opening is
        // removed.
        if (hideChannelListTask != null) {
            uiHandler.removeCallbacks(hideChannelListTask);
        } else {
            hideChannelListTask = new Runnable() {
                public void run() {
                    if (alertDialog != null)
                        alertDialog.dismiss();
                    channelPopup.dismiss();

                }
            };
        }


        if (dismissChannelTask != null) {
            uiHandler.removeCallbacks(dismissChannelTask);
        } else {
            dismissChannelTask = new Runnable() {
                public void run() {
                    channelPopup.dismiss();
                }
            };
        }


        // The popup closes after 10 s without interaction.
        uiHandler.postDelayed(hideChannelListTask, 10000);

        // When clockAlwaysShown is false, message 31 on opening is always paired with message 26
        // when the popup closes, whatever the cause.
        if (!clockAlwaysShown) {
            sendHandlerMessage(31);
        }

        channelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                if (!clockAlwaysShown) {
                    sendHandlerMessage(26);
                }
            }
        });

    }

    private void onSelectPressed() {
        if (categoryIndex == 0) {
        }
        // OK on a locked group asks for its password before its channels are listed.
        if (!channelGroups.get(categoryIndex).lockCode.isEmpty() && !channelGroups.get(categoryIndex).unlocked) {
            showPasswordDialog();
        }
    }

    private int getWindowHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    private int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }


    /**
     * Shows the full-screen exit dialog with account, device and notice text and buttons to exit,
     * open settings or switch between live and on-demand.
     */
    private void showExitDialog() {


        controlView.setVisibility(View.GONE);


        View exitDialogView = getLayoutInflater().inflate(R.layout.ez_exit_dialog, null);


        exitButton = (Button) exitDialogView.findViewById(R.id.btn_exit);

        settingButton = (Button) exitDialogView.findViewById(R.id.btn_setting);


        toggleMovieButton = (Button) exitDialogView.findViewById(R.id.btn_toggle_movie);


        // The button names the mode it switches to.
        if (movieMode) {
            toggleMovieButton.setText("ライブストリーミングに切り替える");
        } else {
            toggleMovieButton.setText("オンデマンドに切り替える");
        }

        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

        if (uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {

        }

        TextView ezGuideUrlText = (TextView) exitDialogView.findViewById(R.id.exit_ez_guide_url);


        TextView guideText = (TextView) exitDialogView.findViewById(R.id.exit_guide_text);


        TextView guideText2 = (TextView) exitDialogView.findViewById(R.id.exit_guide_text2);


        TextView guideText3 = (TextView) exitDialogView.findViewById(R.id.exit_guide_text3);

        guideText3.setMovementMethod(ScrollingMovementMethod.getInstance());

        versionText = (TextView) exitDialogView.findViewById(R.id.tv_version);
        versionText.setText("バージョン：" + com.seltalio.lt.util.NetworkUtil.getVersionName(appContext));

        guideText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", "私はEZビデオプレーヤーを使用しています、そして私は使用するのがとても気分がいいです、これはダウンロードアドレスです、あなたがそれを必要とするならばあなたはそれを試すことができます https://gitee.com/example-user/eztv/raw/master/update.apk");
                startActivity(Intent.createChooser(intent, "共有"));
            }
        });


        String validDaysText = SplashActivity.validDays + "";
        // validType 999 shows unlimited validity instead of the day count.
        if (SplashActivity.validType == 999) {
            validDaysText = "無期限";
        }

        guideText.setText("アカウント：" + SplashActivity.account + "\n有効期限日数：" + validDaysText + "\n現行パッケージ：" + SplashActivity.currentPackage + "\n");

        guideText3.setText(SplashActivity.notice);

        if (SplashActivity.macAddress != null) {
            guideText2.setText("現在の MAC:" + SplashActivity.macAddress + "\n現在設備：" + SplashActivity.deviceName + "\n");
        }


        ezGuideUrlText.setText("バックグラウンド：" + HttpUtil.getLocalIpAddress() + ":12315");
        ezGuideUrlText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openWebGuide();
            }
        });

        ezGuideUrlText.setVisibility(View.VISIBLE);


        // Touching a button only moves focus to it; returning false lets the click run.
        exitButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, android.view.MotionEvent event) {
                exitButton.requestFocus();
                return false;
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishes the activity and then ends the process at once.
                finish();
                System.exit(0);
            }
        });


        settingButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, android.view.MotionEvent event) {
                settingButton.requestFocus();
                return false;
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSettings();
                exitPopup.dismiss();

            }
        });


        toggleMovieButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, android.view.MotionEvent event) {
                toggleMovieButton.requestFocus();
                return false;
            }
        });

        // Only flips and saves the mode; the new mode takes effect when the list or movie panel is
        // next opened.
        toggleMovieButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                movieMode = !movieMode;

                settings.putBoolean("movieMode", movieMode);

                if (movieMode) {
                    showToast("「オンデマンド」モードに切り替えて、リストを開いて見てください!", Toast.LENGTH_LONG);
                } else {
                    showToast("「ライブ」モードに切り替え、リストを開いて見てください!", Toast.LENGTH_LONG);
                }


                exitPopup.dismiss();

            }
        });

        exitButton.requestFocus();

        exitPopup = new PopupWindow(exitDialogView, getScreenWidth(), getWindowHeight());
        exitPopup.setAnimationStyle(R.style.pop_exit_animation);


        exitPopup.setBackgroundDrawable(new ColorDrawable(0));


        exitPopup.setBackgroundDrawable(new BitmapDrawable());


        exitPopup.setFocusable(true);
        exitPopup.setOutsideTouchable(true);


        exitPopup.update();

        exitPopup.showAtLocation(videoView, Gravity.CENTER, 0, 0);


    }


    /**
     * Opens the device's own address on port 12315 in a browser.
     */
    private void openWebGuide() {
        Intent intent = new Intent(appContext, SplashActivity.class);


        Uri uri = Uri.parse("http://" + HttpUtil.getLocalIpAddress() + ":12315");


        Intent browserIntent = new Intent("android.intent.action.VIEW", uri);


        startActivity(browserIntent);
    }


    /**
     * Live mode only. Steps to the previous line and wraps to the last one, e.g. with three lines,
     * index 0 becomes 2. A single line does nothing; a null lineUrls ends in the outer catch
     * without feedback.
     */
    private void playPrevious() {
        if (!movieMode) {
            try {
                if (lineUrls.size() == 1) return;
                if (lineIndex > 0) {
                    lineIndex--;
                } else {
                    lineIndex = lineUrls.size() - 1;
                }

                try {
                    playCurrentSource();
                } catch (Exception ex) {
                    f.a(ex.toString());
                }

            } catch (Exception ex) {
            }
        }
    }

    /**
     * Live mode only. Steps to the next line and wraps to the first; with three lines, index 2
     * becomes 0. One line does nothing.
     */
    private void playNext() {
        if (!movieMode) {
            try {
                if (lineUrls.size() == 1) return;
                if (lineIndex < lineUrls.size() - 1) {
                    lineIndex++;
                } else {
                    lineIndex = 0;
                }

                try {
                    playCurrentSource();
                } catch (Exception ex) {
                    f.a(ex.toString());
                }
            } catch (Exception ex) {
            }
        }
    }


    //push down (previous channel)
    private void goPrevious() {
        if (!movieMode) {
            if (movieMode) { // movie mode
                try {
                    if (favoritesMode) {
                        try {
                            if (episodePosition - 1 < 0) {
                                showToast("もう第1話です!", Toast.LENGTH_SHORT);
                            } else {
                                episodePosition--;
                                playUrl(episodeList.get(episodePosition).getUrl());
                                ((TextView) movieDetailView.findViewById(R.id.movie_cur_play_name)).setText("現在の再生:" + movieFavorites.get(moviePosition).getName() + "【" + episodeList.get(episodePosition).getName() + "】");
                                showToast("プレイを開始します：" + episodeList.get((episodePosition)).getName(), Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            f.a(e.toString());
                        }
                    } else {
                        // Same lower bound as above, applied to the episodes of movieList at
                        // moviePosition.
                        if (episodePosition - 1 < 0) {
                            showToast("もう第1話です!", Toast.LENGTH_SHORT);
                        } else {
                            episodePosition--;
                            playUrl(movieList.get(moviePosition).getEpisodes().get(episodePosition).getUrl());
                            ((TextView) movieDetailView.findViewById(R.id.movie_cur_play_name)).setText("現在の再生:" + movieList.get(moviePosition).getName() + "【" + movieList.get(moviePosition).getEpisodes().get(episodePosition).getName() + "】");
                            showToast("プレイを開始します：" + movieList.get(moviePosition).getEpisodes().get(episodePosition).getName(), Toast.LENGTH_SHORT);
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                //LIVE mode
                try {
                    // With the time-shift bar visible, down moves the date back one day instead of
                    // changing channel.
                    if (controlLayout.getVisibility() == View.VISIBLE) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(startDate);
                        // current date - 1
                        calendar.add(Calendar.DATE, -1);
                        String date = "";
                        // Days other than today get a full 24-hour bar (86400 s); the label names
                        // today, yesterday or the day before by day of month.
                        if (calendar.get(Calendar.DATE) == addDaysToDayOfMonth(new Date(), 0)) {
                            date = "(今日)";
                        } else {
                            progressBar.setMax(24 * 3600);
                        }
                        if (calendar.get(Calendar.DATE) == addDaysToDayOfMonth(new Date(), -1)) {
                            date = "(昨日)";
                        }
                        if (calendar.get(Calendar.DATE) == addDaysToDayOfMonth(new Date(), -2)) {
                            date = "(一昨日)";
                        }
                        // Only the date changes; nothing replays until the bar is moved.
                        startDate = calendar.getTime();
                        noticeText.setText("タイムシフト日:" + displayDateFormat.format(startDate) + date + "\n提示：上下日付切替，一時停止");
                    } else {
                        // Cross-group stepping: from the first channel of group 3 to the last
                        // channel of group 2, and from group 0 to the last group. All four group
                        // indexes move together.
                        if (crossClassify) {//change largeClassify
                            if (currentChannelIndex > 0) {
                                currentChannelIndex--;
                            } else {
                                if (currentGroupIndex > 0) {
                                    currentGroupIndex--;
                                    focusedGroupIndex--;
                                    categoryIndex--;
                                    lastPlayedGroupIndex--;
                                } else {
                                    try {
                                        currentGroupIndex = channelGroups.size() - 1;
                                        focusedGroupIndex = channelGroups.size() - 1;
                                        categoryIndex = channelGroups.size() - 1;
                                        lastPlayedGroupIndex = channelGroups.size() - 1;
                                    } catch (Exception e) {
                                        currentGroupIndex = 0;
                                        focusedGroupIndex = 0;
                                        categoryIndex = 0;
                                        lastPlayedGroupIndex = 0;
                                    }
                                }
                                currentChannelIndex = channelGroups.get(currentGroupIndex).channels.size() - 1;
                            }
                        } else {//largeClassify
                            // Without cross-group stepping, the first channel wraps to the last in
                            // the same group.
                            if (currentChannelIndex > 0) {
                                currentChannelIndex--;
                            } else {
                                currentChannelIndex = channelGroups.get(currentGroupIndex).channels.size() - 1;
                            }
                        }
                        // focusedChannelIndex must match currentChannelIndex before
                        // playSelectedChannel, because buildProgramUrl reads it whenever
                        // focusedGroupIndex is not -1.
                        focusedChannelIndex = currentChannelIndex;
                        playSelectedChannel();
                    }
                } catch (Exception e) {
                    f.a(e.toString());
                }
            }
        }
    }

    //pull up (next channel)
    private void goNext() {
        if (!movieMode) {
            if (movieMode) { // movie mode
                try {
                    if (favoritesMode) {
                        try {
                            if (episodePosition + 1 >= episodeList.size()) {
                                showToast("もう最後のエピソードです!", Toast.LENGTH_SHORT);
                            } else {
                                episodePosition++;
                                playUrl(episodeList.get(episodePosition).getUrl());
                                ((TextView) movieDetailView.findViewById(R.id.movie_cur_play_name)).setText("現在の再生:" + movieFavorites.get(moviePosition).getName() + "【" + episodeList.get(episodePosition).getName() + "】");
                                showToast("プレイを開始します：" + episodeList.get((episodePosition)).getName(), Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            f.a(e.toString());
                        }
                    } else {
                        if (episodePosition + 1 >= movieList.get(moviePosition).getEpisodes().size()) {
                            showToast("もう最後のエピソードです!", Toast.LENGTH_SHORT);
                        } else {
                            episodePosition++;
                            playUrl(movieList.get(moviePosition).getEpisodes().get(episodePosition).getUrl());
                            ((TextView) movieDetailView.findViewById(R.id.movie_cur_play_name)).setText("現在の再生:" + movieList.get(moviePosition).getName() + "【" + movieList.get(moviePosition).getEpisodes().get(episodePosition).getName() + "】");
                            showToast("プレイを開始します：" + movieList.get(moviePosition).getEpisodes().get(episodePosition).getName(), Toast.LENGTH_LONG); }
                    }
                } catch (Exception e) {

                }
            } else {
                //LIVE mode
                try {
                    // With the time-shift bar visible, up moves the date forward, but never past
                    // today.
                    if (controlLayout.getVisibility() == View.VISIBLE) {
                        //calendar
                        Calendar calendar = Calendar.getInstance();
                        //current date
                        calendar.setTime(startDate);
                        //current-date + 1
                        calendar.add(Calendar.DATE, 1);
                        String date = "";
                        // Coming back to today resets the bar's maximum to seconds since midnight.
                        if (calendar.get(Calendar.DATE) == addDaysToDayOfMonth(new Date(), 0)) {
                            date = "(今日)";
                            updateTimeSeekMax();
                        }
                        if (calendar.get(Calendar.DATE) == addDaysToDayOfMonth(new Date(), -1)) {
                            date = "(昨日)";
                        }
                        if (calendar.get(Calendar.DATE) == addDaysToDayOfMonth(new Date(), -2)) {
                            date = "(一昨日)";
                        }
                        // A target of tomorrow keeps startDate on today; the first press shows a
                        // warning and a second press goes back to live.
                        if (calendar.get(Calendar.DATE) == addDaysToDayOfMonth(new Date(), 1)) {
                            updateTimeSeekMax();

                            // a second press shortly after the first goes back to the live stream
                            Long current = new Date().getTime();
                            // The difference in ms is divided by 60, so 30 means 1800 ms. A press
                            // 1200 ms after the last gives 20 and returns to live.
                            pressInterval = (current - lastFuturePressTime) / 60;

                            if (pressInterval >= 30) {
                                showToast("まだ放送されていません! もう一度押すと、ライブストリームに戻ります。", Toast.LENGTH_LONG);
                            } else {
                                playSeekTime = "";
                                sendHandlerMessage(3);
                            }
                            lastFuturePressTime = current;
                        } else {
                            // The date moves forward only for past days.
                            startDate = calendar.getTime();
                            noticeText.setText("タイムシフト日:" + displayDateFormat.format(startDate) + date + "\n提示：上下日付切替，一時停止");
                        }
                    } else {
                        // Cross-group stepping: the last channel moves to channel 0 of the next
                        // group, and the last group wraps to group 0 channel 0.
                        if (crossClassify) {
                            if (currentChannelIndex < channelGroups.get(currentGroupIndex).channels.size() - 1) {
                                currentChannelIndex++;
                            } else if (currentGroupIndex < channelGroups.size() - 1) {
                                currentGroupIndex++;
                                currentChannelIndex = 0;
                                focusedGroupIndex++;
                                categoryIndex++;
                                lastPlayedGroupIndex++;
                            } else {
                                currentGroupIndex = 0;
                                currentChannelIndex = 0;
                                focusedGroupIndex = 0;
                                categoryIndex = 0;
                                lastPlayedGroupIndex = 0;
                            }
                        } else {
                            if (currentChannelIndex < channelGroups.get(currentGroupIndex).channels.size() - 1) {
                                currentChannelIndex++;
                            } else {
                                currentChannelIndex = 0;
                            }
                        }
                        // Kept equal to currentChannelIndex for the same reason as in goPrevious.
                        focusedChannelIndex = currentChannelIndex;
                        playSelectedChannel();
                    }
                } catch (Exception e) {
                    f.a(e.toString());
                }
            }
        }
    }

    /**
     * Shows today's and tomorrow's weather from weatherJson's content.data entries 0 and 1 in the
     * bottom bar. A missing field or null weatherJson clears weatherShown.
     */
    private void loadWeather() {
        try {
            JSONObject weather = weatherJson.getJSONObject("content");
            JSONArray days = weather.getJSONArray("data");
            JSONObject today = days.getJSONObject(0);
            JSONObject tomorrow = days.getJSONObject(1);
            String content = "今日" + weather.getString("city") + ":" + today.getString("wea") + " " + "温度" + " " + "当前:" + today.getString("tem") + "，" + "昼間：" + today.getString("tem1") + "，" + "夜" + today.getString("tem2") + "。 " + today.getString("air_tips");
            String nextContent = "明日" + weather.getString("city") + ":" + tomorrow.getString("wea") + " " + "早:" + tomorrow.getString("tem1") + ",晚" + tomorrow.getString("tem2") + "。";
            weatherShown = true;
            ((TextView) findViewById(R.id.tv_current_program_name)).setText(content);
            ((TextView) findViewById(R.id.tv_current_program_time)).setText("天気");
            ((TextView) findViewById(R.id.tv_next_program_name)).setText(nextContent);
            ((TextView) findViewById(R.id.tv_next_program_time)).setText("天気");
        } catch (Exception e) {
            f.a(e.toString());
            weatherShown = false;
        }
    }

    /**
     * Code 154 shows weather in the bottom bar.
     */
    private void sendRefreshMessage() {
        Message msg = Message.obtain();
        msg.what = 154;
        uiHandler.sendMessage(msg);
    }

    /**
     * Fetches the current channel's programme. Every outcome sends code 152: a code 200 response
     * carries the body, anything else carries "", which showEpg cannot parse, so it falls back to
     * weather.
     */
    private void fetchChannelInfo() {
        String url = buildProgramUrl();
        try {
            if(NetworkUtil.isValidUrl(url)){
                HttpUtil.get(url, new HttpCallback() {
                    @Override
                    public void onSuccess(String res) {
                        try {
                            JSONObject jsonObject = JSONObject.parseObject(res);
                            if (jsonObject.getInteger("code").intValue() == 200) {
                                Message msg = Message.obtain();
                                msg.what = 152;
                                msg.obj = res;
                                uiHandler.sendMessage(msg);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = 152;
                                msg.obj = "";
                                uiHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            Message msg = Message.obtain();
                            msg.what = 152;
                            msg.obj = "";
                            uiHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        Message msg = Message.obtain();
                        msg.what = 152;
                        msg.obj = "";
                        uiHandler.sendMessage(msg);
                    }
                });
            }else{
                Message msg = Message.obtain();
                msg.what = 152;
                msg.obj = "";
                uiHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            Message msg = Message.obtain();
            msg.what = 152;
            msg.obj = "";
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Debounces the programme fetch to 600 ms after the last call, clears the programme fields to
     * "00:00", fills number, name and "線路2/3"-style line count, and shows the bar.
     */
    private void refreshProgramInfo() {
        if (fetchRunnable != null) {
            uiHandler.removeCallbacks(fetchRunnable);
        } else {
            fetchRunnable = new Runnable() {
                @Override
                public void run() {
                    fetchChannelInfo();
                }
            };
        }
        uiHandler.postDelayed(fetchRunnable, 600);
        ((TextView) findViewById(R.id.tv_current_program_name)).setText("");
        ((TextView) findViewById(R.id.tv_current_program_time)).setText("00:00");
        ((TextView) findViewById(R.id.tv_next_program_name)).setText("");
        ((TextView) findViewById(R.id.tv_next_program_time)).setText("00:00");
        try {
            channelNumberView.setText(channelGroups.get(currentGroupIndex).channels.get(currentChannelIndex).number + "");
            channelNameView.setText(buildEmojiText(channelGroups.get(currentGroupIndex).channels.get(currentChannelIndex).name, true));
            lineIndexText.setText("線路" + (lineIndex + 1) + "/" + lineUrls.size());
            controlView.setFocusable(false);
        } catch (Exception e) {
        }
        try {
            controlView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            f.a(e.toString());
        }
    }

    /**
     * Builds the programme request address for the channel named by the selection state. The name
     * goes in unencoded.
     */
    private String buildProgramUrl() {
        String url = "";
        try {
            url = epgApiUrlBackup + "?id={チャンネル名}";
            // With a group selected, or with focusedGroupIndex at -1, the name comes from currentGroupIndex
            // and currentChannelIndex. Otherwise it comes from group focusedGroupIndex at
            // focusedChannelIndex.
            if (isGroupSelected) {
                // The regex is greedy, so from the first emoji tag to the last "]" is removed:
                // "News[emoji:a]HD[emoji:b]" becomes "News".
                url = url.replace("{チャンネル名}", channelGroups.get(currentGroupIndex).channels.get(currentChannelIndex).name.replaceAll("\\[emoji:(.*)\\]", ""));
            } else {
                if (focusedGroupIndex == -1) {
                    url = url.replace("{チャンネル名}", channelGroups.get(currentGroupIndex).channels.get(currentChannelIndex).name.replaceAll("\\[emoji:(.*)\\]", ""));
                } else {
                    url = url.replace("{チャンネル名}", channelGroups.get(focusedGroupIndex).channels.get(focusedChannelIndex).name.replaceAll("\\[emoji:(.*)\\]", ""));
                }
            }
        } catch (Exception e) { }
        try {
            // The epgApiUrl form is used only when epgApiUrlBackup is shorter than 5 characters.
            if (epgApiUrlBackup.length() < 5) {
                if (isGroupSelected) {
                    url = epgApiUrl + "?id=" + channelGroups.get(currentGroupIndex).channels.get(currentChannelIndex).name.replaceAll("\\[emoji:(.*)\\]", "");
                } else {
                    if (focusedGroupIndex == -1) {
                        url = epgApiUrl + "?id=" + channelGroups.get(currentGroupIndex).channels.get(currentChannelIndex).name.replaceAll("\\[emoji:(.*)\\]", "");
                    } else {
                        url = epgApiUrl + "?id=" + channelGroups.get(focusedGroupIndex).channels.get(focusedChannelIndex).name.replaceAll("\\[emoji:(.*)\\]", "");
                    }
                }
            }
        } catch (Exception e) {
            f.a(e.toString());
        }
        return url;
    }

    /**
     * Code 153 and the no-programme path show this text with no spinner.
     */
    private void showNoProgram() {
        showEpgDescription("プログラムなし", false);
    }

    /**
     * Bar maximum in seconds since midnight; at 14:05:30 it is 50730.
     */
    private void updateTimeSeekMax() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        int currentSecond = calendar.get(Calendar.SECOND);
        int totalSeconds = (currentHour * 3600) + (currentMinute * 60) + currentSecond;
        progressBar.setMax(totalSeconds);
    }
    /**
     * Moves the video view from the overlay window back into its original parent at index 0, full
     * size and centred, and brings the task to the front.
     */
    private void restoreWindow(){
        windowManager.removeViewImmediate(floatingView);
        floatingView.setLayoutParams(createCenteredLayoutParams(floatingView));
        rootContainer.addView(floatingView, 0);

        rootContainer.setLayoutParams(createCenteredLayoutParams(rootContainer));
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        floatingView.invalidate();
        floatingShown = false;
    }

    /**
     * Shows the movie panel built by initViews: list, category row, search box, favourites and
     * exit buttons, then the current movie's details. The first opening loads category 0.
     */
    private void initMoviePanel() {
        // 电影
        recyclerView = (RecyclerView) movieDetailView.findViewById(R.id.movie_list);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        chooserList = (RecyclerView) movieDetailView.findViewById(R.id.movie_chooser);
        setListVisible(true);
        setClassificationVisible(true);
        Button exitBtn = (Button) movieDetailView.findViewById(R.id.movie_pannel_exit);
        Button searchBtn = (Button) movieDetailView.findViewById(R.id.search_btn);
        ((TextView) movieDetailView.findViewById(R.id.movie_detail_txt)).setMovementMethod(ScrollingMovementMethod.getInstance());

        // add to "my favor"
        movieDetailView.findViewById(R.id.movie_favor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From here favoritesMode is true, so the detail view and episode stepping use
                // movieFavorites and episodeList instead of movieList.
                showMovieListWithFlag(movieFavorites, false);
                setListVisible(true);
                favoritesMode = true;
            }
        });

        // search input方式
        final EditText editText = (EditText) movieDetailView.findViewById(R.id.editText);
        // Enter or OK in the search box clears the episode list and opens the keyboard. Key-downs
        // return false so typing still works; key-ups are consumed.
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean returnValue = true;
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            chooserList.setAdapter(null);
                            editText.setFocusable(true);
                            editText.setFocusableInTouchMode(true);
                            editText.requestFocus();
                            focusAndShowKeyboard(editText);
                            break;
                        default:
                            break;
                    }
                    returnValue = false;
                }
                return returnValue;
            }
        });


        // 退出按钮
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    setListVisible(false);
                    setClassificationVisible(true);
                } else {
                    moviePopup.dismiss();
                }
            }
        });

        // 搜索按钮
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView searchText = (TextView) movieDetailView.findViewById(R.id.editText);
                String value = searchText.getText().toString().trim();
                searchVods(value);
            }
        });

        // The panel fills the screen.
        moviePopup = new PopupWindow(movieDetailView, getScreenWidth(), getWindowHeight());
        // popup消失
        moviePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((TextView) movieDetailView.findViewById(R.id.movie_detail_txt)).setBackground(null);
            }
        });
        moviePopup.setAnimationStyle(R.style.pop_channel_list_animation);
        moviePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        moviePopup.setFocusable(true);
        moviePopup.setOutsideTouchable(true);
        moviePopup.update();
        moviePopup.showAtLocation(videoView, Gravity.CENTER, 0, 0);

        // Favourites show from the saved list with saved episodes; otherwise from movieList.
        if (favoritesMode) {
            showMovieDetail(moviePosition, movieFavorites, true);
        } else {
            showMovieDetail(moviePosition, movieList, false);
        }
        try {
            if (firstResume) {
                firstResume = false;
                selectCategory(0);
            }
            recyclerView.requestFocus();
        } catch (Exception e) {

        }
    }

    /**
     * Shows episodeList in a horizontal chooser and scrolls to the saved episode of the shown
     * favourite. Clicks count as favourites (isSave true).
     */
    private void initEpisodeList() {
        this.episodeAdapter = new SourceAdapter(appContext, episodeList);
        SourceLinearLayoutManager sourceLinearLayoutManager = new SourceLinearLayoutManager(appContext);
        sourceLinearLayoutManager.setOrientation(0);
        bindSourceListener(this.episodeAdapter, sourceLinearLayoutManager, true);
        this.chooserList.setLayoutManager(sourceLinearLayoutManager);
        this.chooserList.setAdapter(this.episodeAdapter);
        int i = -1;
        // The saved position is keyed by "si" plus the group name. A failed lookup leaves -1, so
        // the list falls back to episodePosition.
        try {
            i = this.settings.getInt("si" + movieFavorites.get(this.detailMovieIndex).getName());
        } catch (Exception e) {
            f.a(e.toString());
        }
        if (i >= 0) {
            this.chooserList.scrollToPosition(i);
        } else {
            this.chooserList.scrollToPosition(episodePosition);
        }
    }

    /**
     * In the favourites group the entry is removed by its position there; elsewhere by group and
     * channel. The channel object is then removed from group 0 and the list saved.
     */
    private void removeChannelFavorite(int groupPosition, int channelPosition) {
        if (channelGroups.get(categoryIndex).name.equals("マイコレクション")) {
            channelData.removeAt(channelPosition);
        } else {
            channelData.removeAt(groupPosition, channelPosition);
        }
        channelGroups.get(0).channels.remove(channelGroups.get(groupPosition).channels.get(channelPosition));
        channelData.save(this);
    }

    /**
     * Colours a toggle row blue when its flag is on. Rows map to autoStart, net speed, rotation,
     * clock, reverse, cross-group and quick exit (row 10); other rows are never blue.
     */
    private void updateTextColor(ChannelItemView channelItemView, int row) {
        boolean enabled;
        switch (row) {
            case 0:
                enabled = autoStart;
                break;
            case 1:
                enabled = showNetSpeed;
                break;
            case 2:
                enabled = allowRotate;
                break;
            case 3:
                enabled = clockAlwaysShown;
                break;
            case 4:
                enabled = reverseByScroll;
                break;
            case 5:
                enabled = crossClassify;
                break;
            case 10:
                enabled = quickExit;
                break;
            default:
                enabled = false;
                break;
        }
        if (enabled) {
            channelItemView.textView.setTextColor(appContext.getResources().getColorStateList(R.color.lightblue));
        } else {
            channelItemView.textView.setTextColor(appContext.getResources().getColorStateList(R.color.epg));
        }
    }

    /**
     * Unchecks every row of the current tab, checks this one, resets the previously checked view's
     * colour and remembers this view.
     */
    private void selectItem(ChannelItemView channelItemView, int position) {
        for (int i2 = 0; i2 < settingsMenu.get(settingTabIndex).items.size(); i2++) {
            settingsMenu.get(settingTabIndex).items.get(i2).checked = false;
        }
        settingsMenu.get(settingTabIndex).items.get(position).checked = true;
        if (settingsMenu.get(settingTabIndex).items.get(position).checked) {
            ((TextView) checkedItemView.findViewById(R.id.tv_setting_info)).setTextColor(appContext.getResources().getColorStateList(R.color.epg));
            channelItemView.textView.setTextColor(appContext.getResources().getColorStateList(R.color.lightblue));
        } else {
            channelItemView.textView.setTextColor(appContext.getResources().getColorStateList(R.color.epg));
        }
        checkedItemView = channelItemView.itemView;
    }

    /**
     * Opens a file chooser for the download folder through the file provider. A missing path
     * returns silently and any exception is ignored.
     */
    private void openDownloadFolder(String path) {
        try {
            File file = new File(path);
            if (file == null || !file.exists()) {
                return;
            }
            File externalFilesDir = getExternalFilesDir(path);
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            FileProvider.getUriForFile(appContext, "com.seltalio.lt.provider", externalFilesDir);
            intent.setDataAndType(FileProvider.getUriForFile(appContext, "com.seltalio.lt.provider", externalFilesDir.getParentFile().getParentFile()), "file/*.apk");
            intent.addCategory("android.intent.category.OPENABLE");
            startActivityForResult(intent, 200);
        } catch (Exception unused) {
        }
    }

    // Parses "$c_start<group>$c_end" blocks of "name,url#url" lines into channel groups.
    private static void loadCategories(String listText, boolean showResult) {
        if (showResult) {
            initPlayer(false);
        }
        // Both counts are shown only in the toast when showResult is true.
        int groupCount = 0;
        int channelCount = 0;
        String[] blocks = listText.split("\\$c_start");
        int nextIndex = 0;
        // Numbering continues after the last channel of the last non-empty group; groups ending at
        // 20 and 35 give 36. Empty groups throw and are skipped.
        for (int i = 0; i < channelGroups.size(); i++) {
            try {
                nextIndex = channelGroups.get(i).channels.get(channelGroups.get(i).channels.size() - 1).number + 1;
            } catch (Exception unused) {
            }
        }
        // Numbers start at 1 when no group has channels.
        if (nextIndex < 1) {
            nextIndex = 1;
        }
        for (int i = 0; i < blocks.length; i++) {
            try {
                ChannelGroup channelGroup = new ChannelGroup();
                // Text before the first marker, and any chunk without "$c_end", throws at
                // nameAndBody[1]. That chunk is skipped and no group is added.
                String[] nameAndBody = blocks[i].split("\\$c_end");
                channelGroup.name = nameAndBody[0];
                String[] lines = nameAndBody[1].split("\n");
                for (int j = 0; j < lines.length; j++) {
                    try {
                        // Fields are split on commas, so a name cannot contain one and text after
                        // a second comma is ignored. "News,u1#u2" gives two lines; a line without
                        // a comma throws and is skipped.
                        String[] fields = lines[j].split(",");
                        ChannelItem channelItem = new ChannelItem();
                        String channelName = fields[0];
                        String urlField = fields[1].trim();
                        ArrayList<String> urls = new ArrayList<>();
                        if (urlField.contains("#")) {
                            String[] urlParts = urlField.split("#");
                            for (String url : urlParts) {
                                urls.add(url);
                            }
                        } else {
                            urls.add(urlField);
                        }
                        channelItem.number = nextIndex;
                        channelItem.name = channelName;
                        channelItem.urls = urls;
                        channelGroup.channels.add(channelItem);
                        nextIndex++;
                        channelCount++;
                    } catch (Exception e) {
                        f.a(e.toString());
                    }
                }
                // A group is added even when every one of its lines was skipped.
                channelGroups.add(channelGroup);
                groupCount++;
            } catch (Exception e2) {
                f.a(e2.toString());
            }
        }
        if (showResult) {
            showToast("追加" + groupCount + "個分類,プログラムの数を含むカテゴリ：" + channelCount, Toast.LENGTH_LONG);
        }
    }

    /**
     * Replaces each "[emoji:name]" tag with the image "name.png" from cacheDirPath, scaled to the
     * line height of the channel bar or loading banner. A 64x32 image with line height 40 gets
     * bounds 80x40. Any failure, such as more than 20 tags, returns the plain text.
     */
    private SpannableString buildEmojiText(String originalText, boolean useChannelName) {
        SpannableString plainText = new SpannableString(originalText);
        SpannableString spannedText = new SpannableString(originalText);
        ImageSpan[] emojiSpans = new ImageSpan[20];
        int spanCount = 0;
        try {
            int searchFrom = 0;
            while (originalText.indexOf("[emoji:", searchFrom) >= 0) {
                int foundTagStart = originalText.indexOf("[emoji:", searchFrom);
                // The closing bracket is searched from the end of the previous tag, not from this
                // tag's start.
                searchFrom = originalText.indexOf("]", searchFrom) + 1;
                String emojiName = originalText.substring(foundTagStart + 7, searchFrom - 1);
                Bitmap bitmap = BitmapFactory.decodeFile(this.cacheDirPath + emojiName + ".png");
                Drawable drawable = new BitmapDrawable(bitmap);
                if (useChannelName) {
                    drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() / (((float) drawable.getIntrinsicHeight()) / this.channelNameView.getLineHeight())), this.channelNameView.getLineHeight());
                } else {
                    drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() / (((float) drawable.getIntrinsicHeight()) / this.loadingChannelNameView.getLineHeight())), this.loadingChannelNameView.getLineHeight());
                }
                emojiSpans[spanCount] = new ImageSpan(drawable);
                // Flag 17 is SPAN_INCLUSIVE_EXCLUSIVE, covering the whole tag text.
                spannedText.setSpan(emojiSpans[spanCount], foundTagStart, searchFrom, 17);
                spanCount++;
            }
        } catch (Exception e) {
            f.a(e.toString());
            spannedText = plainText;
        }
        return spannedText;
    }

    /**
     * Plays an episode address. It sets headers and the buffer timeout and dispatches by scheme as
     * playCurrentSource does, but without the group lookup, catch-up paths or saving preferences.
     */
    private void playUrl(String url) {
        if (videoView.getCurRender() != 1) {
            videoView.setRender(1, 0);
        }
        videoView.headers = headers;
        if (headAgent.length() > 3) {
            int category = categoryIndex;
            String headerValue = NetworkUtil.extract(headAgent, "User-Agent:", "\n");
            if (headAgent.indexOf("User-Agent" + category + ":") > 0) {
                headerValue = NetworkUtil.extract(headAgent, "User-Agent" + category + ":", "\n");
            }
            String[] headerPairs = headAgent.replace("User-Agent:" + headerValue, "").split("\n");
            for (int i = 0; i < headerPairs.length; i++) {
                try {
                    videoView.headers.put(headerPairs[i].split(":")[0], headerPairs[i].split(":", 2)[1]);
                } catch (Exception unused) {
                }
            }
            videoView.setUserAgent(headerValue);
        }
        isDirectUrl = false;
        currentRequest = url;
        if (bufferTimeOut < 5000) {
            bufferTimeOut = 5000;
        }
        if (currentRequest.toLowerCase().startsWith("p") || currentRequest.startsWith("vjms") || currentRequest.startsWith("tvbus")) {
            scheduleBufferTimeout(bufferTimeOut + 5000);
        } else {
            scheduleBufferTimeout(bufferTimeOut);
        }
        Log.v("試験", currentRequest);
        if (forceTv != null) {
            forceTv.stop();
            forceTv = null;
        }
        if (mpcPlayer == null) {
            mpcPlayer = mpc.getInstance();
        }
        if (vjPlayer != null) {
            vjPlayer.stop();
            vjPlayer._release();
            vjPlayer = null;
        }
        if (currentRequest.startsWith("tvbus")) {
            TVCore.get().start(currentRequest);
            sendHandlerMessage(27);
            sendHandlerMessage(14);
        } else if (currentRequest.startsWith("msc")) {
            currentPlayUrl = mpcPlayer.getUrl(currentRequest);
            startPlayThread();
        } else if (currentRequest.startsWith("mitv")) {
            forceTv = new ForceTV();
            forceTv.start(9002);
            currentPlayUrl = buildSwitchUrl(currentRequest, "9002");
            startPlayThread();
        } else if (currentRequest.startsWith("P2p")) {
            currentPlayUrl = buildSwitchUrl(currentRequest, "9001");
            startPlayThread();
        } else if (currentRequest.startsWith("p2p")) {
            currentPlayUrl = buildSwitchUrl(currentRequest, "9906");
            startPlayThread();
        } else if (currentRequest.startsWith("p3p")) {
            currentPlayUrl = buildSwitchUrl(currentRequest, "9907");
            startPlayThread();
        } else if (currentRequest.startsWith("p4p")) {
            currentPlayUrl = buildSwitchUrl(currentRequest, "9908");
            startPlayThread();
        } else if (currentRequest.startsWith("p5p")) {
            currentPlayUrl = buildSwitchUrl(currentRequest, "9909");
            startPlayThread();
        } else if (currentRequest.startsWith("p6p")) {
            currentPlayUrl = buildSwitchUrl(currentRequest, "9910");
            startPlayThread();
        } else if (currentRequest.startsWith("p7p")) {
            currentPlayUrl = buildSwitchUrl(currentRequest, "9911");
            startPlayThread();
        } else if (currentRequest.startsWith("p8p")) {
            currentPlayUrl = buildSwitchUrl(currentRequest, "9912");
            startPlayThread();
        } else if (currentRequest.startsWith("p9p")) {
            currentPlayUrl = buildSwitchUrl(currentRequest, "9913");
            startPlayThread();
        } else if (currentRequest.startsWith("vjms")) {
            vjPlayer = new VJPlayer(this);
            vjPlayer.setURL(currentRequest);
            vjPlayer.start();
            sendHandlerMessage(27);
            sendHandlerMessage(14);
        } else if (currentRequest.toLowerCase().startsWith("http") || currentRequest.toLowerCase().indexOf("pltv") > 0 || currentRequest.toLowerCase().startsWith("rtsp") || currentRequest.toLowerCase().startsWith("rtmp")) {
            currentPlayUrl = currentRequest;
            startPlayThread();
        } else {
            currentPlayUrl = currentRequest;
            isDirectUrl = true;
            startPlayThread();
        }
    }

    private void setListVisible(boolean visible) {
        if (visible) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    // Strips the eztv:// scheme and unwraps the twice Base64-encoded address.
    private String decodeEztv(String url) {
        if (url.toLowerCase().startsWith("eztv")) {
            String stripped;
            try {
                stripped = url.replaceAll("eztv://", "");
            } catch (Exception unused) {
                return url;
            }
            try {
                url = new String(Base64.decode(stripped, 0), "UTF-8");
            } catch (Exception unused2) {
                return stripped;
            }
            try {
                url = url.replaceAll("eztv://", "");
                url = url.substring(this.decodeOffset);
                url = url.replaceAll("A9SZzkKb5bJKldYrCBa3", "");
                stripped = url.replaceAll(url.substring(url.length() - (this.decodeOffset + 3), url.length() - 3), "");
            } catch (Exception unused3) {
                return url;
            }
            try {
                return new String(Base64.decode(stripped, 0), "UTF-8");
            } catch (Exception unused4) {
                return stripped;
            }
        }
        return url;
    }

    private void setClassificationVisible(boolean visible) {
        if (visible) {
            movieDetailView.findViewById(R.id.movie_classification).setVisibility(View.VISIBLE);
        } else {
            movieDetailView.findViewById(R.id.movie_classification).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the settings menu data; needs appContext.
     */
    public static void initSettingsData() {
        settingsMenu = new SettingsMenu(appContext);
    }

    /**
     * Called by the seek listener; plays the current line with the given range, which
     * playCurrentSource adds only to rtsp and pltv addresses.
     */
    private void playFromSeekTime(String seekTime) {
        playSeekTime = seekTime;
        try {
            playCurrentSource();
        } catch (Exception unused) {
        }
    }

    private void scheduleBufferTimeout(int delayMillis) {
        if (!movieMode) {
            if (this.bufferTimeoutTask != null) {
                this.uiHandler.removeCallbacks(this.bufferTimeoutTask);
            } else {
                this.bufferTimeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        if (PlayerActivity.this.isSeekable || PlayerActivity.this.lineUrls.size() == 1) {
                            PlayerActivity.this.goNext();
                        } else {
                            PlayerActivity.this.playNext();
                        }
                    }
                };
            }
            this.uiHandler.postDelayed(this.bufferTimeoutTask, delayMillis);
        }
    }

    /**
     * Shows the programme at pos and the one after it. A missing next entry keeps the default text
     * and "00:00". Any parse failure, such as the empty payload from fetchChannelInfo, falls back
     * to weather through code 154.
     */
    private void showEpg(String epgJsonText) {
        try {
            String nextName = "次のプログラムはありません、お客様が毎日幸せになることを願っています。";
            String nextTime = "00:00";
            JSONObject epgJson = JSONObject.parseObject(epgJsonText);
            JSONArray programs = epgJson.getJSONArray("data");
            int pos = epgJson.getInteger("pos");
            // pos below 1 becomes 0, and pos past the end of data is capped to the last entry.
            if (pos < 1) {
                pos = 0;
            }
            if (pos > epgJson.getJSONArray("data").size() - 1) {
                pos = epgJson.getJSONArray("data").size() - 1;
            }
            String currentName = programs.getJSONObject(pos).getString("name");
            String currentTime = programs.getJSONObject(pos).getString("starttime");
            try {
                int next = pos + 1;
                nextName = programs.getJSONObject(next).getString("name");
                nextTime = programs.getJSONObject(next).getString("starttime");
            } catch (Exception e) {
                f.a(e.toString());
            }
            ((TextView) findViewById(R.id.tv_current_program_name)).setText(currentName);
            ((TextView) findViewById(R.id.tv_current_program_time)).setText(currentTime);
            ((TextView) findViewById(R.id.tv_next_program_name)).setText(nextName);
            ((TextView) findViewById(R.id.tv_next_program_time)).setText(nextTime);
            this.weatherShown = false;
        } catch (Exception e2) {
            f.a(e2.toString());
            sendRefreshMessage();
        }
    }

    /**
     * Visibility 0 is VISIBLE. videoView gets the scale and the window height; otherwise
     * xVideoView is scaled with the last MediaPlayer from onPrepared.
     */
    private void applyScreenScale(int scale) {
        if (videoView.getVisibility() == 0) {
            videoView.setScreenScale(scale);
            videoView.setVideoHeight(getWindowHeight());
            return;
        }
        xVideoView.setScreenScale(scale, this.mediaPlayer);
    }

    /**
     * Searches every resource site for the keyword. Results arrive later: each site's list goes to
     * parseIdsAndLoad, each id to parseMovieXml, which appends to movieList and sends code 157.
     * The adapter is bound now to the emptied list.
     */
    private void searchVods(String keyword) {
        if (keyword.length() < 1) {
            showToast("お気に入りの映画をいくつか検索してください...", Toast.LENGTH_LONG);
            return;
        }
        this.favoritesMode = false;
        setListVisible(true);
        setClassificationVisible(false);
        movieList.clear();
        JSONArray models = this.resourceSitesJson.getJSONArray("model");
        if (models.size() > 0) {
            for (int i = 0; i < models.size(); i++) {
                String api = models.getJSONObject(i).getString("api");
                String name = models.getJSONObject(i).getString("name");
                HttpUtil.get(api + "?ac=list&wd=" + Uri.encode(keyword), new HttpCallback() {
                    @Override
                    public void onSuccess(String str) {
                        PlayerActivity.this.parseIdsAndLoad(str, api, name);
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
            }
        }
        showMovies(movieList);
    }

    /**
     * Fills dynamic tabs before the list is bound: tab 0 gets one fixed item, tab 1 one item per
     * line, tab 10 the provider names, tab 9 the group names. Other tabs keep their stored items.
     */
    private void populateMenu(int menuIndex) {
        if (menuIndex == 0) {
            ArrayList<MenuItem> arrayList = new ArrayList<>();
            MenuItem menuItem = new MenuItem();
            menuItem.title = "サブスクリプションプランを購入する";
            arrayList.add(menuItem);
            settingsMenu.get(0).items = arrayList;
        }
        if (menuIndex == 1) {
            try {
                ArrayList<MenuItem> arrayList2 = new ArrayList<>();
                for (int i2 = 0; i2 < this.lineUrls.size(); i2++) {
                    MenuItem lineItem = new MenuItem();
                    // Lines are numbered from 1 for display, one item per entry in lineUrls.
                    lineItem.title = "線路" + (i2 + 1);
                    arrayList2.add(lineItem);
                }
                settingsMenu.get(1).items = arrayList2;
            } catch (Exception unused) {
            }
        }
        if (menuIndex == 10) {
            try {
                settingsMenu.get(10).items.clear();
                for (int i3 = 0; i3 < SplashActivity.optionNames.size(); i3++) {
                    MenuItem optionItem = new MenuItem();
                    optionItem.title = SplashActivity.optionNames.get(i3);
                    settingsMenu.get(10).items.add(optionItem);
                }
            } catch (Exception e) {
                f.a(e.toString());
            }
        }
        if (menuIndex == 9) {
            try {
                settingsMenu.get(9).items.clear();
                for (int i4 = 0; i4 < ChannelGroupList.names.size(); i4++) {
                    MenuItem groupItem = new MenuItem();
                    groupItem.title = ChannelGroupList.names.get(i4);
                    settingsMenu.get(9).items.add(groupItem);
                }
            } catch (Exception e2) {
                f.a(e2.toString());
            }
        }
        // The adapter is rebuilt on every call for the chosen group menuIndex.
        this.settingAdapter = new ChannelSelector(this, settingsMenu.get(menuIndex).items, 0);
        this.settingAdapter.setListener(new com.seltalio.lt.d.SettingItemListener() {
            @Override
            public void onItemClick(ChannelItemView channelItemView, View view, int i) {
                PlayerActivity.this.applySelection(channelItemView, i);
            }

            @Override
            public void onItemFocusChange(ChannelItemView channelItemView, View view, boolean z, int i) {
                // While a row has focus, its tab on the left stays highlighted and the row's arrow
                // shows.
                if (z) {
                    if (PlayerActivity.lastSettingRowView != null) {
                        ((TextView) PlayerActivity.lastSettingRowView.findViewById(R.id.tv_setting_classification)).setTextColor(PlayerActivity.appContext.getResources().getColorStateList(R.color.lightblue));
                        PlayerActivity.lastSettingRowView.findViewById(R.id.tv_setting_classification_selector).setVisibility(View.VISIBLE);
                    }
                    channelItemView.arrowView.setVisibility(View.VISIBLE);
                    return;
                }
                channelItemView.arrowView.setVisibility(View.INVISIBLE);
            }
        });
        this.settingItemListView.setAdapter(this.settingAdapter);
    }

    private void applyScreenReverse(int mode) {
        videoView.setScreenReverse(mode);
    }
    /**
     * A group without a lock code, or one not marked locked, gets a password-setting dialog when
     * locked and a toast otherwise. A locked group with a code asks for its old password, compared
     * with the text after the first "_" in its key; key "Movies_1234" expects "1234". A match
     * saves the group again under its plain name.
     */
    private void showUnlockDialog(final int groupIndex) {
        final EditText passwordInput = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this); // 弹出框
        passwordInput.setSingleLine();
        if (channelGroups.get(groupIndex).lockCode == null) {
            if (channelGroups.get(groupIndex).locked) {
                showPasswordDialog(groupIndex);
            } else {
                showToast("このカテゴリは暗号化をサポートしていません！", Toast.LENGTH_SHORT);
            }
        } else if (channelGroups.get(groupIndex).lockCode.length() <= 0 || !channelGroups.get(groupIndex).locked) {
            if (channelGroups.get(groupIndex).locked) {
                showPasswordDialog(groupIndex);
            } else {
                showToast("このカテゴリは暗号化をサポートしていません！", Toast.LENGTH_SHORT);
            }
        } else {
            showToast("カテゴリは暗号化されています、暗号化を解除するには元のパスワードを入力してください!", Toast.LENGTH_SHORT);
            builder.setTitle("暗号化の分類解除").setView(passwordInput);
            builder.setPositiveButton("確かです", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    try {
                        String storedPassword = channelGroups.get(groupIndex).key;
                        int pos = channelGroups.get(groupIndex).key.indexOf("_");
                        storedPassword = storedPassword.substring(pos + 1);
                        if (passwordInput.getText().toString().equals(storedPassword)) {
                            String listText = "";
                            for (int i = 0; i < channelGroups.get(groupIndex).channels.size(); i++) {
                                listText += channelGroups.get(groupIndex).channels.get(i).name + "," + channelGroups.get(groupIndex).getUrl(i) + "\n";
                            }
                            String groupName = channelGroups.get(groupIndex).name;
                            ChannelGroupList.removeGroup(channelGroups.get(groupIndex).name);
                            ChannelGroupList.saveGroup(groupName, listText);
                            showToast("カテゴリのロックが正常に解除されました!", Toast.LENGTH_SHORT);
                        } else {
                            showToast("パスワードが正しくありません", Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        f.a(e.toString());
                        showToast("入力エラー", Toast.LENGTH_SHORT);
                    }
                }
            }).show();
        }
        passwordInput.requestFocus();
    }
    /**
     * Does nothing until the popup has been opened once and the task exists.
     */
    private void rescheduleHideChannelList(int delayMillis) {
        if (hideChannelListTask != null) {
            uiHandler.removeCallbacks(hideChannelListTask);
            uiHandler.postDelayed(hideChannelListTask, delayMillis);
        }
    }
    /**
     * Plays the channel with the typed number, from 1 up to the largest number. findChannel gives
     * the group in "type" and the position in "pos"; out-of-range groups and locked groups return
     * without playing.
     */
    private void playItemAt(int index) {
        digitHint.setVisibility(View.INVISIBLE);
        digitCount = 0;
        typedChannelNumber = 0;
        if (index <= channelGroups.getMaxChannelNumber() && index >= 1) {
            HashMap groupInfo = channelGroups.findChannel(index);

            try {
                if (!(channelGroups.size() > (Integer) groupInfo.get("type"))) {
                    return;
                }
                if (!channelGroups.get((Integer) groupInfo.get("type")).lockCode.isEmpty() && !channelGroups.get((Integer) groupInfo.get("type")).unlocked) {
                    return;
                }
            } catch (Exception e) {

            }
            currentGroupIndex = (Integer) groupInfo.get("type");
            lastPlayedGroupIndex = (Integer) groupInfo.get("type");
            currentChannelIndex = (Integer) groupInfo.get("pos");
            playSelectedChannel();
        }
    }
    /**
     * Posts a bare code to uiHandler; safe from the timer and worker threads.
     */
    private void sendHandlerMessage(int code) {
        Message message = new Message();
        message.what = code;
        uiHandler.sendMessage(message);
    }
    /**
     * Formats seconds as HHmmss with zero padding: 3725 gives "010205".
     */
    private String formatTimeHms(int seconds) {
        String hhTime;
        String mmTime;
        String ssTime;
        int ss = seconds % 60;
        int mm = seconds / 60 % 60;
        int hh = seconds / 3600;
        if (hh <= 9) {
            hhTime = "0" + hh;
        } else {
            hhTime = hh + "";
        }
        if (mm <= 9) {
            mmTime = "0" + mm;
        } else {
            mmTime = mm + "";
        }
        if (ss <= 9) {
            ssTime = "0" + ss;
        } else {
            ssTime = ss + "";
        }
        return hhTime + mmTime + ssTime;
    }

    /**
     * Copies the movie at this movieList position into favourites without episodes and saves.
     */
    private void addMovieFavorite(int index) {
        movieFavorites.add(new ChannelListItem(movieList.get(index).getName(), movieList.get(index).getSource(), movieList.get(index).getImageUrl(), movieList.get(index).getDescription(), null, movieList.get(index).getApiBase(), movieList.get(index).getVideoId()));
        movieFavorites.save(this);
    }

    /**
     * Code 156: download done, so the open-folder button replaces the progress bar.
     */
    private void showRetryButton() {
        openFolderButton.setVisibility(View.VISIBLE);
        downloadProgress.setVisibility(View.GONE);
    }

    /**
     * From API 24 the package is shared through the file provider with a read grant; earlier
     * versions use a file URI.
     */
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(downloadDir, "ezTV.apk");
        Uri apkUri = Uri.fromFile(apkFile);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            apkUri = FileProvider.getUriForFile(this.getApplicationContext(), "com.seltalio.lt.provider", apkFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }
        appContext.startActivity(intent);
    }

    private void loadWeatherInfo() {
        try {
            // A "weatherApi" setting replaces the built-in weather address.
            String weatherUrl = settings.getString("weatherApi", "http://203.0.113.10:3344/iptv/iptv/apps/epg/live_proxy_weather.php?");
            // A code 200 response is stored in weatherJson for loadWeather to read when an EPG
            // lookup fails.
            if (NetworkUtil.isReachable(weatherUrl)) {
                HttpUtil.get(weatherUrl, new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = JSONObject.parseObject(response);
                            if (json.getInteger("code") == 200) {
                                weatherJson = json;
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    private static void refreshFromSplash() {
        loadCategories(SplashActivity.channelListText, false);
    }

    /**
     * The view argument is not read; every call returns new full-size centred FrameLayout
     * parameters.
     */
    public ViewGroup.LayoutParams createCenteredLayoutParams(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        return params;
    }

    /**
     * Selects a movie category: clears the lists, shows the empty list through code 159, marks the
     * category and loads its first page on the next pass of the handler when its address is
     * reachable.
     */
    public void selectCategory(int index) {
        setListVisible(true);
        currentClassification = index;
        allItems = new ArrayList<>();
        movieList.clear();
        sendHandlerMessage(159);
        classificationData.get(currentClassification).setSelectedState(1);
        if (loadMoviesTask != null) {
            uiHandler.removeCallbacks(loadMoviesTask);
        } else {
            loadMoviesTask = new Runnable() {
                @Override
                public void run() {
                    if (NetworkUtil.isReachable(classificationData.get(currentClassification).getUrl())) {
                        loadVideoList(false);
                    }
                    try {
                        movieClassificationAdapter.notifyItemRangeChanged(0, classificationData.size());
                    } catch (Exception e) {
                    }
                }
            };
        }
        uiHandler.postDelayed(loadMoviesTask, 0);
    }

    /**
     * Fills the detail area for the movie at position in data and binds its episodes. In
     * favourites mode it also loads the episode list, from storage when isSave is true or from the
     * site's videolist request otherwise.
     */
    public void showMovieDetail(int position, List<ChannelListItem> data, boolean isSave) {
        try {
            // Runs only when the adapter has items and position is not past its count.
            if (adapter.getItemCount() >= position && adapter.getItemCount() > 0) {
                movieDescriptionText.setBackgroundResource(R.drawable.bg_movie_list);
                movieDescriptionText.setText("\t\t" + Html.fromHtml(data.get(position).getDescription()));
                String title = data.get(position).getName() + "【" + data.get(position).getSource() + "】";
                ((TextView) movieDetailView.findViewById(R.id.movie_detail_name)).setText(title);
                imageOptions.a(R.drawable.image_load_err); // 占位图
                imageOptions.b(R.drawable.image_load_err); // 下载失败图
                detailMovieIndex = position;
                c_2.b(appContext).a(data.get(position).getImageUrl()).a(imageOptions).a((ImageView) movieDetailView.findViewById(R.id.movie_detail_img));
                episodeAdapter = new SourceAdapter(appContext, data.get(position).getEpisodes());
                SourceLinearLayoutManager channelLinearLayoutManager2 = new SourceLinearLayoutManager(appContext);
                channelLinearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
                bindSourceListener(episodeAdapter, channelLinearLayoutManager2, false);
                chooserList.setLayoutManager(channelLinearLayoutManager2);
                chooserList.setAdapter(episodeAdapter);
                chooserList.requestFocus();
                // "si" + movie name holds the last episode clicked; a missing or failing value
                // scrolls to episodePosition instead.
                int lastposition = -1;
                try {
                    lastposition = settings.getInt("si"+data.get(position).getName());
                }catch (Exception e){
                }
                if(lastposition >= 0){
                    chooserList.scrollToPosition(lastposition);
                }else{
                    chooserList.scrollToPosition(episodePosition);
                }
            }
        } catch (Exception ex) {
            f.a(ex.toString());
        }
        try {
            if (favoritesMode) {
                detailMovieIndex = position;
                if (isSave) {
                    initEpisodeList();
                    chooserList.requestFocus();

                } else {
                    // The episodes are fetched by id from the movie's api; parseEpisodes stores
                    // them and code 158 shows them.
                    String Req = data.get(position).getApiBase() + "?ac=videolist&ids=" + data.get(position).getVideoId();
                    HttpUtil.get(Req, new HttpCallback() {
                        @Override
                        public void onSuccess(String response) {
                            parseEpisodes(response);
                        }

                        @Override
                        public void onFailure(Exception e) {
                        }
                    });
                }
            }
        } catch (Exception ex) {}
    }

    /**
     * A click plays the episode, sets episodePosition and moviePosition, closes the panel, saves
     * the episode under "si" + name and marks it selected. isSave picks favourites or movieList as
     * the title source.
     */
    public void bindSourceListener(SourceAdapter sourceAdapter, final SourceLinearLayoutManager manager, final boolean isSave) {
        sourceAdapter.setListener(new SourceItemListener() {
            @Override
            public void onItemClick(SourceAdapter.ViewHolder holder, View it, int position, List<ChannelEntry> data) {
                try {
                    playUrl(data.get(position).getUrl());
                    episodePosition =  position; //当前播放的频道
                    moviePosition = detailMovieIndex; //当前播放的组位
                    moviePopup.dismiss();
                    if (isSave) {
                        ((TextView) movieDetailView.findViewById(R.id.movie_cur_play_name)).setText("現在の再生:" + movieFavorites.get(moviePosition).getName() + "【" + data.get(position).getName() + "】");
                        try {
                            settings.putInt("si" + movieFavorites.get(moviePosition).getName(), position);
                        }catch (Exception e){

                        }
                        showToast("プレイを開始します：" + data.get(position).getName(), Toast.LENGTH_LONG);
                        if (movieFavorites.get(moviePosition).getName().length() > 0) {
                            movieDetailView.findViewById(R.id.movie_lottie).setVisibility(View.VISIBLE);

                        }
                        movieFavorites.get(moviePosition).getEpisodes().get(position).setSelected(true);
                    } else {
                        ((TextView) movieDetailView.findViewById(R.id.movie_cur_play_name)).setText("現在の再生:" + movieList.get(moviePosition).getName() + "【" + data.get(position).getName() + "】");
                        if (movieList.get(moviePosition).getName().length() > 0) {
                            movieDetailView.findViewById(R.id.movie_lottie).setVisibility(View.VISIBLE);
                        }
                        try {
                            settings.putInt("si" + movieList.get(moviePosition).getName(), position);
                        }catch (Exception e){

                        }
                        movieList.get(moviePosition).getEpisodes().get(position).setSelected(true);
                        showToast("プレイを開始します：" + data.get(position).getName(), Toast.LENGTH_LONG);
                    }


                } catch (Exception e) {
                }
            }

            @Override
            public void onFocusChange(SourceAdapter.ViewHolder holder, View v, boolean hasFocus, int index) {

                if (hasFocus) {
                    //快速滚动到选中的位置
                    manager.smoothScrollToPosition(chooserList, new RecyclerView.State(), index);
                }
            }

        });
    }
    /**
     * Clicking a category loads it; focusing one leaves favourites mode and scrolls it into view.
     */
    public void bindClassificationListener(MovieClassificationLinearLayoutManager layoutManager) {
        // 影音分类加载监听器
        movieClassificationAdapter.setListener(new ClassificationItemListener() {
            @Override
            public void onItemClick(ClassificationAdapter.ViewHolder holder, View it, int position, List<ClassificationItem> items) {
                selectCategory(position);
            }

            @Override
            public void onFocusChange(ClassificationAdapter.ViewHolder holder, View it, boolean hasFocus, int index) {
                favoritesMode = false;
                layoutManager.smoothScrollToPosition(classificationRecycler, new RecyclerView.State(), index);
            }
        });
    }

    /**
     * Shows the EPG list for the focused channel. Replay rows are offered only when the chosen
     * line is rtsp, pltv or carries a catch-up marker, and the list opens at the response's pos
     * clamped to the data.
     */
    public void showEpgList(String epgJson) {
        JSONObject json = JSONObject.parseObject(epgJson);
        String channelUrl = "";
        try {
            channelUrl =  channelGroups.get(categoryIndex).channels.get(focusedChannelIndex).urls.get(lineIndex);
        } catch (Exception e) {
            channelUrl ="";
        }
        String decodedUrl = decodeEztv(channelUrl);
        if(decodedUrl.toLowerCase().startsWith("rtsp") || (decodedUrl.toLowerCase().indexOf("pltv") > 0) || (decodedUrl.toLowerCase().indexOf("cmvideo") > 0) || (decodedUrl.toLowerCase().indexOf("miguvideo") > 0) || (decodedUrl.toLowerCase().indexOf("migu") > 0)){
            epgAdapter = new EpgAdapter(this, json, epgScrollPosition, true);
        }else {
            epgAdapter = new EpgAdapter(this, json, epgScrollPosition, false);
        }
        try {
            int epgPosition = json.getInteger("pos");
            if(epgPosition < 1){
                epgPosition = 0;
            }
            if(epgPosition > json.getJSONArray("data").size() - 1){
                epgPosition = json.getJSONArray("data").size() - 1;
            }
            epgScrollPosition = epgPosition;
            epgAdapter.setCurrentPosition(epgPosition);
        }catch (Exception e){

        }
        epgProgramListView.setAdapter(epgAdapter);
        channelPanelView.findViewById(R.id.vg_epg).setVisibility(View.VISIBLE);
        epgAdapter.setListener(new KeyEventListener() {
            @Override
            public boolean onItemKey(View view, int position, KeyEvent event) {
                // Left returns focus to the channel list; every key event is reported as handled.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                switch (event.getKeyCode()) {

                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        channelNameListView.requestFocus();
                        break;
                    }
                }
                return true;
            }

            @Override
            public void onItemFocusChange(View view, boolean isSelected, int position) {
                epgScrollPosition = position;
                rescheduleHideChannelList(10000);
                if (isSelected) {
                    if (epgProgramListView.getFocusScrollStrategy() != 1) {
                        epgProgramListView.setFocusScrollStrategy(1);
                    }
                }
            }
            // Only rows with the replay mark start catch-up. Row index 6 gives number 7 and "007",
            // row index 11 gives "012". Both catch-up flags are set, then the channel replays.
            @Override
            public void onItemClick(View view, int position, JSONArray programs) {
                try {
                    if (view.findViewById(R.id.ez_backview).getVisibility() == View.VISIBLE) {
                        try {
                            catchupStartTime = programs.getJSONObject(position).getString("starttime");
                        } catch (Exception e) {
                            catchupStartTime = "";
                        }
                        int programNumber = position + 1;
                        if(programNumber > 9){
                            catchupIndexText = "0" + programNumber;
                        }else{
                            catchupIndexText = "00" + programNumber;
                        }
                        isCatchupMode = true;
                        catchupSeekPending = true;
                        playSelectedChannel();
                    }
                } catch (Exception e) {
                }
            }
        });
        epgProgramListView.setSelectedPosition(PlayerActivity.epgScrollPosition);
        epgProgramListView.requestFocus();
        setEpgLoading(true);
    }

    /**
     * Sends one videolist request per id element in a site's list; each response goes to
     * parseMovieXml with the site's name and api. A parse error ends the loop quietly.
     */
    public void parseIdsAndLoad(String xml, final String api, final String sourceName) {
        try {
            XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = xmlFactory.newPullParser();
            xmlParser.setInput(new StringReader(xml));
            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = xmlParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("id".equals(tagName)) {
                            final String videoId = xmlParser.nextText();
                            String param = "?ac=videolist&ids=" + videoId;
                            HttpUtil.get(api + param, new HttpCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    parseMovieXml(response, sourceName, api, videoId);
                                }

                                @Override
                                public void onFailure(Exception e) {
                                }
                            });
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
        }
    }

    /**
     * Parses a list of video elements with name, pic, des and dd children. Each closing video tag
     * appends one ChannelListItem to movieList, and every item gets the same sourceName, apiBase
     * and videoId.
     */
    public void parseMovieXml(String inXML, String sourceName, String apiBase, String videoId) {
        String videoName = "", startStr = "$", ddText = "";
        XmlPullParserFactory factory;
        try {
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = factory.newPullParser();
            xmlParser.setInput(new StringReader(inXML));
            int eventType = xmlParser.getEventType();

            List<ChannelEntry> entries = new ArrayList<>();
            ChannelListItem item;
            ddText = "";
            String strParam = "";
            String imageUrl = "", description = "";
            String episodeName = "", episodeLink = "";
            String[] pieces, pair, parts;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // name, pic and des are not cleared between videos, so a video missing one keeps
                // the previous video's value; ddText is cleared after each video.
                String tagname = xmlParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("name".equals(tagname)) {
                            videoName = xmlParser.nextText();
                        } else if ("pic".equals(tagname)) {
                            imageUrl = xmlParser.nextText();
                        } else if ("des".equals(tagname)) {
                            description = xmlParser.nextText();
                        } else if ("dd".equals(tagname)) {
                            strParam = xmlParser.nextText() + "#";
                            ddText += strParam;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("video".equals(tagname)) {
                            entries = new ArrayList<ChannelEntry>();
                            // dd text holding "#" past index 1 is split into "name$url" pieces:
                            // "E1$u1#E2$u2#" gives E1 and E2. Pieces containing "share" past index
                            // 1 are skipped. Otherwise the text is split on "$" and read as name
                            // and link pairs from even indexes.
                            if (ddText.indexOf("#") > 1) {
                                pieces = ddText.split("#");
                                for (int j = 0; j < pieces.length; j++) {
                                    if (pieces[j].indexOf("share") > 1) {
                                    } else {
                                        pair = pieces[j].split("\\" + startStr);
                                        if (pair.length > 1) {
                                            try {
                                                episodeName = pair[0];
                                                episodeLink = pair[1];
                                                entries.add(new ChannelEntry(episodeName, episodeLink));
                                            } catch (Exception ex) {
                                            }
                                        }
                                    }
                                }
                            } else {
                                parts = ddText.split("\\" + startStr);
                                for (int i = 0; i < parts.length; i++) {
                                    if (i % 2 == 0) {
                                        try {
                                            episodeName = parts[i];
                                            episodeLink = parts[i + 1];
                                            episodeLink = episodeLink.replace(episodeName, "");
                                            entries.add(new ChannelEntry(episodeName, episodeLink));
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            }
                            item = new ChannelListItem(videoName, sourceName, imageUrl, description, entries, apiBase, videoId);
                            // Add entry to list
                            try {
                                movieList.add(item);
                            } catch (Exception e) {
                            }
                            ddText = "";
                        }
                        break;
                }
                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException ex) {
        } catch (IOException ex) {
        } finally {
            // Code 157 is sent even when parsing fails, so the count always updates.
            try {
                sendHandlerMessage(157);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows a message in the EPG area, with the spinner when showProgress is true.
     */
    public void showEpgDescription(String text, boolean showProgress) {
        hideArrow();
        channelPanelView.findViewById(R.id.vg_epg).setVisibility(View.VISIBLE);
        TextView tv = (TextView) channelPanelView.findViewById(R.id.tv_epg_description);
        tv.setText(text);
        if (showProgress) {
            channelPanelView.findViewById(R.id.pb_epg_loading).setVisibility(View.VISIBLE);
        } else {
            channelPanelView.findViewById(R.id.pb_epg_loading).setVisibility(View.INVISIBLE);
        }
        channelPanelView.findViewById(R.id.tv_epg_description).setVisibility(View.VISIBLE);
    }

    /**
     * Binds a new movie adapter without paging. A folder item searches by the id from its name,
     * and any other item shows its details. OK or Enter shows details, Menu toggles the favourite,
     * and other key-downs are left unhandled.
     */
    public void showMovies(List<ChannelListItem> movies) {
        loadMoreEnabled = false;
        final MovieLinearLayoutManager layoutManager = new MovieLinearLayoutManager(appContext, 3);
        adapter = new MovieAdapter(appContext, movies);
        adapter.setItemEventListener(null);
        adapter.setItemEventListener(new ItemEventListener() {
            @Override
            public void onItemClick(MovieAdapter.ItemHolder holder, View view, int position) {

                // Folder
                if (adapter.items.get(position).isFolder()) {
                    String url = adapter.items.get(position).getName();

                    // Open list content
                    searchVods(com.seltalio.lt.util.NetworkUtil.extractId(url));
                } else {

                    // File
                    if (favoritesMode) {
                        showMovieDetail(position, movieFavorites, false);
                    } else {
                        showMovieDetail(position, movieList, false);
                    }
                }
            }

            @Override
            public void onItemSelected(MovieAdapter.ItemHolder holder, View view, boolean selected, int position) {
                if (selected) {
                    layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);

                    // Item is folder
                    if (adapter.items.get(position).isFolder()) {

                        // Display name and description
                        showMovieDetail(movies, position);
                    }
                }
            }

            @Override
            public boolean onItemKey(MovieAdapter.ItemHolder holder, View view, int position, KeyEvent event) {
                boolean result = true;
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            try {
                                if (favoritesMode) {
                                    showMovieDetail(position, movieFavorites, false);
                                } else {
                                    showMovieDetail(position, movieList, false);
                                }
                            } catch (Exception ex) {
                            }
                            break;
                        case KeyEvent.KEYCODE_MENU:
                            toggleMovieFavorite(position);
                            break;
                        default:
                            result = false;
                            break;
                    }
                }
                return result;
            }

            @Override
            public Boolean onItemLongClick(MovieAdapter.ItemHolder holder, View view, int position) {
                toggleMovieFavorite(position);
                return true;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is detached first so the list rebinds from scratch.
        recyclerView.setAdapter(null);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Short detail for a category item: description, name with its update text (or "全集" when that
     * text is a single character) and picture.
     */
    public void showMovieDetail(List<ChannelListItem> movies, int pos) {
        try {
            // Display movie description
            movieDescriptionText.setBackgroundResource(R.drawable.bg_movie_list);
            movieDescriptionText.setText("\t\t" + Html.fromHtml(movies.get(pos).getDescription()));
            if (movies.get(pos).getUpdateText() != null) {
                String title = movies.get(pos).getName() + "【" + (movies.get(pos).getUpdateText().length() > 1 ? movies.get(pos).getUpdateText() : "全集") + "】";
                ((TextView) movieDetailView.findViewById(R.id.movie_detail_name)).setText(title);
            } else {
                ((TextView) movieDetailView.findViewById(R.id.movie_detail_name)).setText(movies.get(pos).getName());
            }
            imageOptions.a(R.drawable.image_load_err);
            imageOptions.b(R.drawable.image_load_err);
            c_2.b(appContext).a(movies.get(pos).getImageUrl()).a(imageOptions).a(((ImageView) movieDetailView.findViewById(R.id.movie_detail_img)));
        } catch (Exception ex) {
        }
    }

    /**
     * Like showMovies, but paging follows flag and only Menu is handled as a key.
     */
    public void showMovieListWithFlag(List<ChannelListItem> movies, boolean flag) {
        loadMoreEnabled = flag;
        final MovieLinearLayoutManager layoutManager = new MovieLinearLayoutManager(appContext, 3);
        adapter = new MovieAdapter(appContext, movies);
        adapter.setItemEventListener(null);
        adapter.setItemEventListener(new ItemEventListener() {
            @Override
            public void onItemClick(MovieAdapter.ItemHolder holder, View view, int position) {

                // Folder
                if (adapter.items.get(position).isFolder()) {

                    // Open list content
                    String url = adapter.items.get(position).getName();
                    searchVods(com.seltalio.lt.util.NetworkUtil.extractId(url));
                } else {

                    // File
                    if (favoritesMode) {
                        showMovieDetail(position, movieFavorites, false);
                    } else {
                        showMovieDetail(position, movieList, false);
                    }
                }
            }

            @Override
            public void onItemSelected(MovieAdapter.ItemHolder holder, View view, boolean selected, int position) {
                if (selected) {
                    layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);

                    // Item is folder
                    if (adapter.items.get(position).isFolder()) {

                        // Display name and description
                        showMovieDetail(movies, position);
                    }
                }
            }

            @Override
            public boolean onItemKey(MovieAdapter.ItemHolder holder, View view, int position, KeyEvent event) {
                boolean result = true;
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MENU:
                        if (event.getAction() != KeyEvent.ACTION_UP) {
                            toggleMovieFavorite(position);
                        }
                        break;
                    default:
                        result = false;
                }
                return result;
            }

            @Override
            public Boolean onItemLongClick(MovieAdapter.ItemHolder holder, View view, int position) {
                toggleMovieFavorite(position);
                return true;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(null);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds the movie panel and category row once. The first refresh-layout handler appends the
     * next page when more than one item is loaded and paging is on, and otherwise resets the
     * count; the second only resets the count.
     */
    void initViews() {
        floatControllerView = getLayoutInflater().inflate(R.layout.layout_float_controller, null);

        // Movie Detail Layout
        movieDetailView = getLayoutInflater().inflate(R.layout.fragment_movie, null);
        movieDescriptionText = (TextView) movieDetailView.findViewById(R.id.movie_detail_txt);
        classificationRecycler = (RecyclerView) movieDetailView.findViewById(R.id.rv_classification);
        ((SimpleItemAnimator) classificationRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        // Movie Main Classification data
        classificationData = new ClassificationList(appContext);

        // Movie Main Classification adapter
        movieClassificationAdapter = new ClassificationAdapter(appContext, classificationData);

        // create classification layout manager
        MovieClassificationLinearLayoutManager classificationLayoutManager = new MovieClassificationLinearLayoutManager(appContext);
        classificationLayoutManager.setOrientation(0);
        classificationRecycler.setLayoutManager(classificationLayoutManager);

        // add listener to classification layout
        bindClassificationListener(classificationLayoutManager);

        // Movie Main Classification Layout
        classificationRecycler.setAdapter(movieClassificationAdapter);

        // Refresh Layout for list
        refreshLayout = (i) movieDetailView.findViewById(R.id.refreshLayout);

        // set up classification loading refresh layout
        refreshLayout.c(true).b(true);

        refreshLayout.a((com.scwang.smartrefresh.layout.f.b_2) refreshLayout -> {
            if (allItems.size() > 1 && loadMoreEnabled) {
                try {
                    loadVideoList(true);
                    refreshLayout.g(true);
                } catch (Exception ignored) {
                }
            } else {
                resetItemCount();
                refreshLayout.g(true);
            }
        });
        refreshLayout.a((com.scwang.smartrefresh.layout.f.d) refreshLayout -> {
            resetItemCount();
            refreshLayout.f(true);
        });
    }

    /**
     * Locks a group: its channels are written out as "name,url" lines and saved again under
     * "<group>_<password>", so group "Sports" with "99" becomes "Sports_99". An empty password is
     * refused.
     */
    public void showPasswordDialog(final int currentIndex) {

        final EditText input = new EditText(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        input.setSingleLine();
        builder.setTitle("暗号化されたチャネル")
                .setView(input);

        builder.setPositiveButton("確かです", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    String password = input.getText().toString();
                    if (password.length() < 1) {
                        showToast("パスワードが少なすぎます!", Toast.LENGTH_SHORT);
                        return;
                    }
                    String listText = "";
                    for (int i = 0; i < channelGroups.get(currentIndex).channels.size(); i++) {
                        listText += channelGroups.get(currentIndex).channels.get(i).name + "," + channelGroups.get(currentIndex).getUrl(i) + "\n";
                    }
                    String key = channelGroups.get(currentIndex).name + "_" + password;

                    ChannelGroupList.removeGroup(channelGroups.get(currentIndex).name);

                    ChannelGroupList.saveGroup(key, listText);
                    showToast("パスワードは次のように設定されます:" + input.getText().toString(), Toast.LENGTH_SHORT);
                } catch (Exception ex) {
                    f.a(ex.toString());
                    showToast("入力エラー", Toast.LENGTH_SHORT);
                }
            }
        }).show();
        input.requestFocus();
    }

    /**
     * Reads the episodes from a videolist response into episodeList using the same dd rules as
     * parseMovieXml; with several videos the last one wins. Code 158 is always sent.
     */
    public void parseEpisodes(String inXML) {
        String startStr = "$", ddText = "";
        XmlPullParserFactory factory;
        try {
            // open XML parser
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = factory.newPullParser();
            xmlParser.setInput(new StringReader(inXML));
            int eventType = xmlParser.getEventType();

            List<ChannelEntry> entries = new ArrayList<>();
            String[] pieces, pair, parts;
            String episodeName, episodeLink;
            ddText = "";
            String strParam = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname = xmlParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("dd".equals(tagname)) {
                            strParam = xmlParser.nextText() + "#";
                            ddText += strParam;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("video".equals(tagname)) {
                            entries = new ArrayList<ChannelEntry>();
                            if (ddText.indexOf("#") > 1) {
                                pieces = ddText.split("#");
                                for (int j = 0; j < pieces.length; j++) {
                                    if (pieces[j].indexOf("share") > 1) {
                                    } else {
                                        pair = pieces[j].split("\\" + startStr);
                                        if (pair.length > 1) {
                                            try {
                                                episodeName = pair[0].toString();
                                                episodeLink = pair[1].toString();
                                                entries.add(new ChannelEntry(episodeName, episodeLink));
                                            } catch (Exception ex) {
                                            }
                                        }
                                    }
                                }
                            } else {
                                parts = ddText.split("\\" + startStr);
                                for (int i = 0; i < parts.length; i++) {
                                    if (i % 2 == 0) {
                                        try {
                                            episodeName = parts[i];
                                            episodeLink = parts[i + 1];
                                            episodeLink = episodeLink.replace(episodeName, "");
                                            entries.add(new ChannelEntry(episodeName, episodeLink));
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            }
                            // Add entry to list
                            episodeList = entries;
                            ddText = "";
                        }
                        break;
                }
                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException ex) {
        } catch (IOException ex) {
        } finally {
            sendHandlerMessage(158);
        }
    }

    /**
     * Loads a category page. A fresh load resets to page 1 and replaces allItems (code 159); an
     * append raises the page and adds "pn=N" straight after the address, so the address must
     * already end in "?" or "&" (code 160).
     */
    public void loadVideoList(final boolean append) {
        String url = classificationData.get(currentClassification).getUrl();
        if (!append) classificationData.get(currentClassification).setPage(1);
        if (append) {
            // set next page number
            classificationData.get(currentClassification).setPage(classificationData.get(currentClassification).getPage() + 1);
            url += "pn=" + classificationData.get(currentClassification).getPage();
        }
        com.seltalio.lt.util.HttpUtil.get(url, new com.seltalio.lt.util.HttpCallback() {
            @Override
            public void onFailure(Exception ex) {
                // A failed next page is asked again by the next pull-up.
                if (append) classificationData.get(currentClassification).setPage(classificationData.get(currentClassification).getPage() - 1);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    if (!append) {
                        allItems.clear();
                    }
                    JSONArray videos = JSONObject.parseObject(result).getJSONObject("videoshow").getJSONArray("videos");
                    for (int i = 0; i < videos.size(); i++) {
                        // Each video's title, picture and intro go into a list item; an update
                        // text of one character or less shows as "全集".
                        ChannelListItem item = new ChannelListItem(videos.getJSONObject(i).getString("title"), videos.getJSONObject(i).getString("imgh_url"), true);
                        if (videos.getJSONObject(i).getString("update") != null) {
                            item.setUpdateText(videos.getJSONObject(i).getString("update").length() > 1 ? videos.getJSONObject(i).getString("update") : "全集");
                        }
                        item.setDescription(videos.getJSONObject(i).getString("intro"));
                        allItems.add(item);
                    }
                    if (!append) {
                        sendHandlerMessage(159);
                    } else {
                        sendHandlerMessage(160);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Hands allItems to the current adapter after an appended page.
     */
    public void refreshMovieList() {
        try {
            adapter.setData(allItems);
            adapter.notifyItemRangeChanged(0, allItems.size());
        } catch (Exception ex) {
        }
    }

    protected void refreshChannelList(int position) {
        int index = -1;

        // Select last episode index if has
        if (currentGroupIndex == position) {
            index = currentChannelIndex;
        } else {
            index = -1;
        }
        try {
            // A lastPlayedGroupIndex of 0 is treated as unset, and then the channels come from
            // categoryIndex instead.
            if (lastPlayedGroupIndex != 0 && isGroupSelected) {
                if (channelAdapter == null) {
                    // create new instance
                    channelAdapter = new ChannelAdapter(this, channelGroups.get(lastPlayedGroupIndex).channels, index);

                    // Load episode channel source
                    if (!channelGroups.get(position).lockCode.isEmpty()) {
                        if (!channelGroups.get(position).unlocked) {
                            if (channelAdapter != null) {
                                channelAdapter.lockOnNextRefresh();
                            }
                            channelAdapter.refresh();
                        }
                    }
                } else {
                    // Update category data
                    channelAdapter.channelItems = channelGroups.get(lastPlayedGroupIndex).channels;
                    channelAdapter.refresh();

                    // Load episode channel source
                    if (!channelGroups.get(position).lockCode.isEmpty()) {
                        if (!channelGroups.get(position).unlocked) {
                            if (channelAdapter != null) {
                                channelAdapter.lockOnNextRefresh();
                            }
                            channelAdapter.refresh();
                        }
                    }
                }
            } else {
                if (channelAdapter == null) {
                    // create new instance
                    channelAdapter = new ChannelAdapter(this, channelGroups.get(categoryIndex).channels, index);

                    // Load episode channel source
                    if (!channelGroups.get(position).lockCode.isEmpty()) {
                        if (!channelGroups.get(position).unlocked) {
                            if (channelAdapter != null) {
                                channelAdapter.lockOnNextRefresh();
                            }
                            channelAdapter.refresh();
                        }
                    }
                } else {
                    // Update category data
                    channelAdapter.channelItems = channelGroups.get(categoryIndex).channels;
                    channelAdapter.refresh();

                    // Load episode channel source
                    if (!channelGroups.get(position).lockCode.isEmpty()) {
                        if (!channelGroups.get(position).unlocked) {
                            if (channelAdapter != null) {
                                channelAdapter.lockOnNextRefresh();
                            }
                            channelAdapter.refresh();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            f.a(ex.toString());
        }
        // channel view initialize
        channelNameListView.playingPosition = index;
        channelNameListView.setAdapter(channelAdapter);
        // Listeners are attached again each time, since the adapter may be new.
        initChannelListListener();

        // set current index
        if (isGroupSelected) {
            if (savedChannelPosition != 0) {
                channelNameListView.setSelectedPosition(savedChannelPosition);
            } else {
                channelNameListView.setSelectedPosition(index);
            }
        } else {
            channelNameListView.setSelectedPosition(0);
        }
    }

    /**
     * Both cases hide the spinner and description text; loading only decides whether the arrow
     * shows.
     */
    public void setEpgLoading(boolean loading) {
        if (loading) {
            hideArrow();
        } else {
            showArrow();
        }
        channelPanelView.findViewById(R.id.pb_epg_loading).setVisibility(View.INVISIBLE);
        channelPanelView.findViewById(R.id.tv_epg_description).setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the EPG addresses and the state listeners. An epgApi longer than 4 characters replaces
     * the built-in address for both fields.
     */
    void initWatchers() {
        epgApiUrl = "http://203.0.113.10:3344/iptv/iptv/apps/epg/live_proxy_epg.php";
        epgApiUrlBackup = "http://203.0.113.10:3344/iptv/iptv/apps/epg/live_proxy_epg.php";
        if (epgApi.length() > 4) {
            epgApiUrl = epgApi;
            epgApiUrlBackup = epgApi;
        }
        // A network change replays the current channel when connected.
        playerState.setNetworkListener((OnNetworkListener) () -> {
            if (configManager.isConnected(appContext)) {
                playSelectedChannel();
            }
        });
        playerState.setRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    if (PlayerActivity.this.refreshRunnable != null) {
                        PlayerActivity.this.uiHandler.removeCallbacks(PlayerActivity.this.refreshRunnable);
                    } else {
                        PlayerActivity.this.refreshRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PlayerActivity.this.refreshProgramInfo();
                            }
                        };
                    }
                    // Debounce: only the last event within 800 ms takes effect
                    PlayerActivity.this.uiHandler.postDelayed(PlayerActivity.this.refreshRunnable, 800L);
                } catch (Exception e) {}
            }
        });
        // Saves the current playback position
        playerState.setSaveListener((OnSaveListener) () -> {
            long position;
            if (videoView.getVisibility() == 0) {
                position = videoView.getCurrentPosition();
            } else {
                position = xVideoView.getCurrentPosition();
            }
            if (movieMode) {
                try {
                    if (xVideoView.getCurrentPosition() > 10 || videoView.getCurrentPosition() > 10) {
                        if (favoritesMode) {
                            settings.putLong(movieFavorites.get(moviePosition).getName()
                                    + movieFavorites.get(moviePosition).getSource() + episodeList.get(episodePosition).getName(),
                                    position);
                        } else {
                            settings.putLong(movieList.get(moviePosition).getName() + movieList.get(moviePosition).getSource()
                                    + movieList.get(moviePosition).getEpisodes().get(episodePosition).getName(),
                                    position);
                        }
                    }
                } catch (Exception e) {
                    f.a(e.toString());
                }
            } else if (isSeekable
                    && (xVideoView.getCurrentPosition() > 10 || videoView.getCurrentPosition() > 10)) {
                settings.putLong(getCurrentGroupName() + getCurrentChannelName(), position);
            }
        });
    }

    /**
     * Toggles the favourite for a row and returns the new state. An out-of-range row returns
     * false. In the favourites group a row is always removed, and the adapter is told to remove
     * it.
     */
    protected boolean toggleFavorite(int position) {
        boolean result;
        if (channelGroups.get(categoryIndex).channels.size() <= position) {
            result = false;
        } else if (!channelData.isFavorite(categoryIndex, position)
                && !channelGroups.get(categoryIndex).name
                        .equals("\u30de\u30a4\u30b3\u30ec\u30af\u30b7\u30e7\u30f3")) {
            addChannelToPlaylist(categoryIndex, position);
            showToast("\u3059\u3067\u306b\u30b3\u30ec\u30af\u30b7\u30e7\u30f3\u3057\u305f!", Toast.LENGTH_SHORT);
            result = true;
        } else {
            removeChannelFavorite(categoryIndex, position);
            showToast("\u30a2\u30f3\u30b3\u30ec\u30af\u30c8!", Toast.LENGTH_SHORT);
            if (channelGroups.get(categoryIndex).name
                    .equals("\u30de\u30a4\u30b3\u30ec\u30af\u30b7\u30e7\u30f3")) {
                try {
                    channelAdapter.notifyItemRemoved(position);
                    channelAdapter.notifyItemRangeChanged(position, channelAdapter.getItemCount());
                } catch (Exception e) {
                    f.a(e.toString());
                }
            }
            result = false;
        }
        return result;
    }

    /**
     * When an update is available, shows the update popup 1 s later. A forced update hides both
     * buttons and starts the download at once; otherwise OK starts it and Cancel closes the popup.
     */
    public void showUpdateDialog() {
        if (UpdateChecker.updateStatus != 0) {
            updateDialogRunnable = () -> {
                View view = getLayoutInflater().inflate(com.seltalio.lt.R.layout.update_dialog_fragment, null);
                ((TextView) view.findViewById(com.seltalio.lt.R.id.tv_update_apk_size)).setText(UpdateChecker.apkSize);
                ((TextView) view.findViewById(com.seltalio.lt.R.id.tv_update_version)).setText(UpdateChecker.versionName);
                ((TextView) view.findViewById(com.seltalio.lt.R.id.tv_update_content))
                        .setText(UpdateChecker.updateContent);
                Button okButton = (Button) view.findViewById(com.seltalio.lt.R.id.tv_update_ok);
                Button cancelButton = (Button) view.findViewById(com.seltalio.lt.R.id.tv_update_cancel);
                openFolderButton = (Button) view.findViewById(com.seltalio.lt.R.id.tv_update_openfolder);
                downloadProgress = (ProgressBar) view.findViewById(com.seltalio.lt.R.id.pb_downloading);
                if (UpdateChecker.forceUpdate > 0) {
                    // Forced update: start downloading right away
                    okButton.setVisibility(View.INVISIBLE);
                    cancelButton.setVisibility(View.INVISIBLE);
                    downloadProgress.setVisibility(View.VISIBLE);
                    openFolderButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PlayerActivity.this.openDownloadFolder(PlayerActivity.this.downloadDir);
                        }
                    });
                    new ApkDownloadThread().start();
                } else {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                PlayerActivity.this.updatePopup.dismiss();
                            } catch (Exception e) {
                                f.a(e.toString());
                            }
                        }
                    });
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clicked) {
                            okButton.setVisibility(View.INVISIBLE);
                            cancelButton.setVisibility(View.INVISIBLE);
                            PlayerActivity.this.downloadProgress.setVisibility(View.VISIBLE);
                            new ApkDownloadThread().start();
                        }
                    });
                    openFolderButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PlayerActivity.this.openDownloadFolder(PlayerActivity.this.downloadDir);
                        }
                    });
                }
                // Half the screen wide, wrapping its height; gravity 17 is CENTER.
                updatePopup = new PopupWindow(view, getScreenWidth() / 2, -2);
                updatePopup.setBackgroundDrawable(new ColorDrawable(0));
                updatePopup.setFocusable(true);
                updatePopup.setOutsideTouchable(true);
                updatePopup.update();
                updatePopup.showAtLocation(PlayerActivity.videoView, 17, 0, 0);
            };
            uiHandler.postDelayed(updateDialogRunnable, 1000L);
        }
    }

    /**
     * A channel state of 0 only shows the no-channels message, and playing state is left as it
     * was. A crossGroupIndex of 0 counts as unset, so cross-group play of group 0 falls back to
     * settingTabIndex.
     */
    public void selectChannel(int index) {
        try {
            if (channelAdapter.getChannelState(index) == 0) {
                showNoProgram();
            } else {
                channelAdapter.setPlayingPosition(index);
                this.currentChannelIndex = index;
                if (lastPlayedGroupIndex != 0 && isGroupSelected) {
                    currentGroupIndex = lastPlayedGroupIndex;
                } else {
                    currentGroupIndex = categoryIndex;
                }
                // The chosen channel's group is the one later replays and up/down go on from.
                lastPlayedGroupIndex = currentGroupIndex;
                // Uses the line saved for this channel name.
                lineIndex = settings.getInt(getCurrentChannelName());
                playCurrentSource();
                channelPopup.dismiss();
            }
        } catch (Exception e) {
            f.a(e.toString());
        }
    }

    /**
     * Adds or removes a movie favourite and returns the new state. In list mode, null and folder
     * items are refused with a toast. In favourites mode the item is found in favourites, removed,
     * and the list is told.
     */
    protected boolean toggleMovieFavorite(int position) {
        try {
            if (!favoritesMode) {
                if (movieList.get(position) == null) {
                    showToast("\u304a\u3059\u3059\u3081\u30da\u30fc\u30b8\u306f\u30d6\u30c3\u30af\u30de\u30fc\u30af\u3067\u304d\u307e\u305b\u3093\uff01",
                            Toast.LENGTH_SHORT);
                    return false;
                }
                if (movieList.get(position).isFolder()) {
                    showToast("\u304a\u3059\u3059\u3081\u30da\u30fc\u30b8\u306f\u30d6\u30c3\u30af\u30de\u30fc\u30af\u3067\u304d\u307e\u305b\u3093\uff01",
                            Toast.LENGTH_SHORT);
                    return false;
                }
            }
        } catch (Exception e) {
            showToast("\u304a\u3059\u3059\u3081\u30da\u30fc\u30b8\u306f\u30d6\u30c3\u30af\u30de\u30fc\u30af\u3067\u304d\u307e\u305b\u3093\uff01",
                    Toast.LENGTH_SHORT);
            return false;
        }
        boolean result;
        if (favoritesMode) {
            if (movieFavorites.containsMovie(movieFavorites.get(position).getName(),
                    movieFavorites.get(position).getSource())) {
                removeMovieFavorite(movieFavorites.get(position).getName(), movieFavorites.get(position).getSource(),
                        position);
                showToast("\u30a2\u30f3\u30b3\u30ec\u30af\u30c8!", Toast.LENGTH_SHORT);
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, adapter.getItemCount());
                result = false;
            } else {
                addMovieFavorite(position);
                showToast("\u3059\u3067\u306b\u30b3\u30ec\u30af\u30b7\u30e7\u30f3\u3057\u305f!", Toast.LENGTH_SHORT);
                result = true;
            }
        } else if (movieFavorites.containsMovie(movieList.get(position).getName(), movieList.get(position).getSource())) {
            removeMovieFavorite(movieList.get(position).getName(), movieList.get(position).getSource(), position);
            showToast("\u30a2\u30f3\u30b3\u30ec\u30af\u30c8!", Toast.LENGTH_SHORT);
            result = false;
        } else {
            addMovieFavorite(position);
            showToast("\u3059\u3067\u306b\u30b3\u30ec\u30af\u30b7\u30e7\u30f3\u3057\u305f!", Toast.LENGTH_SHORT);
            result = true;
        }
        return result;
    }

    /**
     * Removes the movie with this name and source from the saved favourites and saves them.
     */
    private void removeMovieFavorite(String name, String source, int position) {
        for (int i = 0; i < movieFavorites.size(); i++) {
            if (movieFavorites.get(i).getName().equals(name) && movieFavorites.get(i).getSource().equals(source)) {
                movieFavorites.remove(i);
                break;
            }
        }
        movieFavorites.save(this);
    }

    /**
     * Plays the next episode after completion, saving its index under "si" + movie name; on the
     * last episode it only shows a toast.
     */
    void playNextEpisode() {
        try {
            if (favoritesMode) {
                if (episodePosition + 1 >= episodeList.size()) {
                    showToast("\u3082\u3046\u6700\u5f8c\u306e\u30a8\u30d4\u30bd\u30fc\u30c9\u3067\u3059!", Toast.LENGTH_SHORT);
                } else {
                    episodePosition++;
                    playUrl(episodeList.get(episodePosition).getUrl());
                    ((TextView) movieDetailView.findViewById(com.seltalio.lt.R.id.movie_cur_play_name))
                            .setText("\u73fe\u5728\u306e\u518d\u751f:" + movieFavorites.get(moviePosition).getName()
                            + "\u3010" + episodeList.get(episodePosition).getName() + "\u3011");
                    try {
                        settings.putInt("si" + movieFavorites.get(moviePosition).getName(), episodePosition);
                    } catch (Exception e) {}
                    showToast("\u30d7\u30ec\u30a4\u3092\u958b\u59cb\u3057\u307e\u3059\uff1a"
                            + episodeList.get(episodePosition).getName(), Toast.LENGTH_SHORT);
                }
            } else if (episodePosition + 1 >= movieList.get(moviePosition).getEpisodes().size()) {
                showToast("\u3082\u3046\u6700\u5f8c\u306e\u30a8\u30d4\u30bd\u30fc\u30c9\u3067\u3059!", Toast.LENGTH_SHORT);
            } else {
                episodePosition++;
                playUrl(movieList.get(moviePosition).getEpisodes().get(episodePosition).getUrl());
                ((TextView) movieDetailView.findViewById(com.seltalio.lt.R.id.movie_cur_play_name))
                        .setText("\u73fe\u5728\u306e\u518d\u751f:" + movieList.get(moviePosition).getName() + "\u3010"
                        + movieList.get(moviePosition).getEpisodes().get(episodePosition).getName() + "\u3011");
                try {
                    settings.putInt("si" + movieList.get(moviePosition).getName(), episodePosition);
                } catch (Exception e) {}
                showToast("\u30d7\u30ec\u30a4\u3092\u958b\u59cb\u3057\u307e\u3059\uff1a"
                        + movieList.get(moviePosition).getEpisodes().get(episodePosition).getName(), Toast.LENGTH_LONG);
            }
        } catch (Exception e) {}
    }

    /**
     * Runs the update check with the account details from SplashActivity; when it finishes, groups
     * are reloaded.
     */
    protected void checkUpdate() {
        UpdateChecker updateChecker = new UpdateChecker(this);
        updateChecker.setOnFinishListener(new OnFinishListener() {
            @Override
            public void onFinish() {
                PlayerActivity.initPlayer(true);
            }
        });
        updateChecker.settings = settings;
        updateChecker.apiUrl = SplashActivity.apiUrl;
        updateChecker.channelCode = SplashActivity.channelCode;
        updateChecker.versionCode = SplashActivity.versionCode;
        updateChecker.deviceId = SplashActivity.deviceId;
        updateChecker.macAddress = SplashActivity.macAddress;
        updateChecker.authToken = SplashActivity.authToken;
        updateChecker.userId = SplashActivity.userId;
        updateChecker.licenseKey = SplashActivity.licenseKey;
        updateChecker.check();
    }

    /**
     * Same check as checkUpdate, with a toast before and code 34 after the reload.
     */
    protected void checkPlaylistUpdate() {
        UpdateChecker updateChecker = new UpdateChecker(this);
        updateChecker.setOnFinishListener(new OnFinishListener() {
            @Override
            public void onFinish() {
                PlayerActivity.initPlayer(true);
                PlayerActivity.this.sendHandlerMessage(34);
            }
        });
        showToast("\u30d7\u30ed\u30b0\u30e9\u30e0\u30ea\u30b9\u30c8\u306e\u66f4\u65b0\u306f\u6e96\u5099\u4e2d\u3067\u3059", Toast.LENGTH_LONG);
        updateChecker.settings = settings;
        updateChecker.apiUrl = SplashActivity.apiUrl;
        updateChecker.channelCode = SplashActivity.channelCode;
        updateChecker.versionCode = SplashActivity.versionCode;
        updateChecker.deviceId = SplashActivity.deviceId;
        updateChecker.macAddress = SplashActivity.macAddress;
        updateChecker.authToken = SplashActivity.authToken;
        updateChecker.userId = SplashActivity.userId;
        updateChecker.licenseKey = SplashActivity.licenseKey;
        updateChecker.check();
    }

    /**
     * Sets the EPG address. Default clears all three fields to "", so no EPG request is valid
     * until a new address is entered. OK stores the trimmed text in all three.
     */
    public void showEpgApiDialog() {
        EditText input = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        input.setText(epgApi);
        input.setSingleLine();
        builder.setTitle("EPG \u30d5\u30a9\u30fc\u30de\u30c3\u30c8:http://...php").setView(input);
        builder.setNeutralButton("\u30c7\u30d5\u30a9\u30eb\u30c8\u3068\u3057\u3066\u8a2d\u5b9a",
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlayerActivity.epgApi = "";
                PlayerActivity.epgApiUrl = PlayerActivity.epgApi;
                PlayerActivity.epgApiUrlBackup = PlayerActivity.epgApi;
                PlayerActivity.this.settings.putString("epgApi", "");
                PlayerActivity.showToast("EPG \u30a4\u30f3\u30bf\u30fc\u30d5\u30a7\u30a4\u30b9\u3092\u30c7\u30d5\u30a9\u30eb\u30c8\u3068\u3057\u3066\u8a2d\u5b9a\u3057\u307e\u3059\u3002",
                        Toast.LENGTH_SHORT);
            }
        });
        builder.setPositiveButton("\u78ba\u304b\u3067\u3059", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    PlayerActivity.epgApi = input.getText().toString().trim();
                    PlayerActivity.epgApiUrl = PlayerActivity.epgApi;
                    PlayerActivity.epgApiUrlBackup = PlayerActivity.epgApi;
                    PlayerActivity.this.settings.putString("epgApi", PlayerActivity.epgApi);
                    PlayerActivity.showToast("EPG\u63a5\u7d9a\u53e3\u8a2d\u7f6e\u5148\uff1a" + input.getText().toString(), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    f.a(e.toString());
                    PlayerActivity.showToast("\u30bb\u30c3\u30c8\u30a2\u30c3\u30d7\u30a8\u30e9\u30fc", Toast.LENGTH_SHORT);
                }
            }
        }).show();
        input.requestFocus();
    }

    /**
     * Wires the channel rows: long press or Menu toggles a favourite, click or OK plays, focus
     * updates highlights and EPG state, and up and down wrap at the list ends.
     */
    public void initChannelListListener() {
        channelAdapter.setItemListener(new com.seltalio.lt.d.ItemEventListener() {
            // This flag is true during onItemClick, so focus changes caused by selectChannel do
            // not overwrite episodePosition (see the !clicking check below).
            boolean clicking = false;

            @Override
            public Boolean onItemLongClick(ChannelAdapter.ViewHolder holder, View view, int position) {
                if (PlayerActivity.this.toggleFavorite(position)) {
                    holder.view.findViewById(com.seltalio.lt.R.id.iv_flavor).setVisibility(View.VISIBLE);
                } else {
                    holder.view.findViewById(com.seltalio.lt.R.id.iv_flavor).setVisibility(View.INVISIBLE);
                }
                return true;
            }

            @Override
            public void onItemClick(View view, int position) {
                clicking = true;
                PlayerActivity.this.currentChannelIndex = position;
                PlayerActivity.this.focusedChannelIndex = PlayerActivity.this.currentChannelIndex;
                PlayerActivity.this.selectChannel(position);
                clicking = false;
            }

            // The focused group keeps its highlight and the previously marked channel row is reset
            // before this row is handled.
            @Override
            public void onItemFocusChange(ChannelAdapter.ViewHolder holder, View view, boolean hasFocus, int position) {
                if (PlayerActivity.this.classificationItemView != null) {
                    PlayerActivity.this.classificationItemView
                            .findViewById(com.seltalio.lt.R.id.tv_classification_selector).setVisibility(View.VISIBLE);
                    ((TextView) PlayerActivity.this.classificationItemView
                            .findViewById(com.seltalio.lt.R.id.tv_classification))
                            .setTextColor(PlayerActivity.appContext.getResources()
                            .getColorStateList(com.seltalio.lt.R.color.lightblue));
                }
                if (PlayerActivity.this.channelItemView != null) {
                    PlayerActivity.this.channelItemView.findViewById(com.seltalio.lt.R.id.tv_channel_selector)
                            .setVisibility(View.INVISIBLE);
                    ((TextView) PlayerActivity.this.channelItemView.findViewById(com.seltalio.lt.R.id.tv_channel_name))
                            .setTextColor(PlayerActivity.appContext.getResources()
                            .getColorStateList(com.seltalio.lt.R.color.epg));
                }
                // A focused row becomes the EPG target and shows the arrow.
                if (hasFocus) {
                    PlayerActivity.this.epgProgramListView.setFocusScrollStrategy(0);
                    PlayerActivity.this.focusedChannelIndex = position;
                    ((TextView) view.findViewById(com.seltalio.lt.R.id.tv_channel_name))
                            .setTextColor(PlayerActivity.appContext.getResources()
                            .getColorStateList(com.seltalio.lt.R.color.lightwhite));
                    PlayerActivity.this.setEpgLoading(false);
                    PlayerActivity.this.clearEpg();
                } else {
                    ((TextView) view.findViewById(com.seltalio.lt.R.id.tv_channel_name))
                            .setTextColor(PlayerActivity.appContext.getResources()
                            .getColorStateList(com.seltalio.lt.R.color.epg));
                    view.findViewById(com.seltalio.lt.R.id.tv_channel_selector).setVisibility(View.INVISIBLE);
                    // When focus moves from the playing row into the EPG list, that row stays
                    // marked as playing.
                    if (PlayerActivity.this.currentChannelIndex == position && PlayerActivity.this.epgProgramListView.isFocused()) {
                        PlayerActivity.this.channelItemView = holder.view;
                        ((TextView) PlayerActivity.this.channelItemView.findViewById(com.seltalio.lt.R.id.tv_channel_name))
                                .setTextColor(PlayerActivity.appContext.getResources()
                                .getColorStateList(com.seltalio.lt.R.color.lightblue));
                        PlayerActivity.this.channelItemView.findViewById(com.seltalio.lt.R.id.tv_channel_selector)
                                .setVisibility(View.VISIBLE);
                    }
                    PlayerActivity.this.channelNameListView.setFocusable(false);
                }
                if (!clicking) {
                    PlayerActivity.this.currentChannelIndex = position;
                }
                PlayerActivity.this.rescheduleHideChannelList(10000);
            }

            @Override
            public boolean onItemKey(ChannelAdapter.ViewHolder holder, View view, int position, KeyEvent event) {
                boolean handled = true;
                // Action 1 is ACTION_UP. Keys 19 and 20 are up and down, 22 right, 23 and 66 OK
                // and Enter, and 82 Menu.
                if (event.getAction() != 1) {
                    switch (event.getKeyCode()) {
                        case 19:
                            // Up on the first item wraps to the end of the list
                            if (position - 1 < 0) {
                                try {
                                    PlayerActivity.this.channelNameListView.setSelectedPosition(((ChannelGroup) PlayerActivity.channelGroups
                                            .get(PlayerActivity.currentGroupIndex)).channels.size());
                                } catch (Exception e) {
                                    f.a(e.toString());
                                }
                            }
                            break;
                        case 20:
                            {
                                // Down on the last item wraps to the start of the list
                                int next = position + 2;
                                try {
                                    // position + 2 above the size means this was the last row.
                                    if (next > ((ChannelGroup) PlayerActivity.channelGroups
                                            .get(PlayerActivity.currentGroupIndex)).channels.size()) {
                                        PlayerActivity.this.channelNameListView.setSelectedPosition(0);
                                    }
                                    break;
                                } catch (Exception e) {
                                    f.a(e.toString());
                                    break;
                                }
                            }
                        // Right loads the EPG of the focused channel.
                        case 22:
                            PlayerActivity.this.clearEpg();
                            PlayerActivity.this.fetchEpgList();
                            break;
                        case 23:
                        case 66:
                            {
                                PlayerActivity.this.channelClicked = true;
                                PlayerActivity.this.selectChannel(position);
                                break;
                            }
                        case 82:
                            if (PlayerActivity.this.toggleFavorite(position)) {
                                holder.view.findViewById(com.seltalio.lt.R.id.iv_flavor).setVisibility(View.VISIBLE);
                                break;
                            }
                            holder.view.findViewById(com.seltalio.lt.R.id.iv_flavor).setVisibility(View.INVISIBLE);
                            break;
                        default:
                            break;
                    }
                    handled = false;
                }
                return handled;
            }
        });
    }

    public void showArrow() {
        channelPanelView.findViewById(com.seltalio.lt.R.id.tv_arrow).setVisibility(View.VISIBLE);
        channelPanelView.findViewById(com.seltalio.lt.R.id.iv_arrow).setVisibility(View.VISIBLE);
    }

    public void hideArrow() {
        channelPanelView.findViewById(com.seltalio.lt.R.id.tv_arrow).setVisibility(View.INVISIBLE);
        channelPanelView.findViewById(com.seltalio.lt.R.id.iv_arrow).setVisibility(View.INVISIBLE);
    }

    public void clearEpg() {
        epgProgramListView.setAdapter(null);
        epgProgramListView.removeAllViews();
        channelPanelView.findViewById(com.seltalio.lt.R.id.vg_epg).setVisibility(View.INVISIBLE);
    }

	/**
	 * Loads the EPG list for the focused channel. Code 200 sends 151 with the body; every other
	 * outcome sends 153.
	 */
	public void fetchEpgList() {
		String programTitle = buildProgramUrl();
		showEpgDescription("読み込み中少々お待ちください……", true);

		try {
			if (NetworkUtil.isValidUrl(programTitle)) {
				HttpUtil.get(programTitle, new HttpCallback() {
					@Override
					public void onFailure(Exception error) {
						Message message = Message.obtain();
						message.what = 153;
						uiHandler.sendMessage(message);
						f.a(error.toString());
					}

					@Override
					public void onSuccess(String response) {
						try {
							int code = JSONObject.parseObject(response).getInteger("code").intValue();
							if (code == 200) {
								Message msgSuccess = Message.obtain();
								msgSuccess.what = 151;
								msgSuccess.obj = response;
								uiHandler.sendMessage(msgSuccess);
							} else {
								Message msgSuccess = Message.obtain();
								msgSuccess.what = 153;
								uiHandler.sendMessage(msgSuccess);
							}
						} catch (Exception ex) {
							Message msgSuccess = Message.obtain();
							msgSuccess.what = 153;
							uiHandler.sendMessage(msgSuccess);
							f.a(ex.toString());
						}

					}
				});
			} else {
				Message msgSuccess = Message.obtain();
				msgSuccess.what = 153;
				uiHandler.sendMessage(msgSuccess);
			}

		} catch (Exception ex) {
			Message msgSuccess = Message.obtain();
			msgSuccess.what = 153;
			uiHandler.sendMessage(msgSuccess);
			f.a(ex.toString());
		}
	}

	@Override
	public void onCompletion(final MediaPlayer player) {
		if (movieMode) {
			try {
				if (favoritesMode) {
					settings.putLong(movieFavorites.get(moviePosition).getName() + movieFavorites.get(moviePosition).getSource() + episodeList.get(episodePosition).getName(), 0L);
				} else {
					settings.putInt(movieList.get(moviePosition).getName() + movieList.get(moviePosition).getSource() + movieList.get(moviePosition).getEpisodes().get(episodePosition).getName(), 0);
				}
			} catch (Exception ex) {
			}
			playNextEpisode();
		} else if (this.isSeekable) {
			settings.putLong(getCurrentGroupName() + getCurrentChannelName(), 0L);
			// Only the final line moves on with goNext; every other line index takes playNext.
			// With an empty lineUrls the last index is -1, so this takes playNext.
			if (lineIndex != this.lineUrls.size() - 1) {
				playNext();
			} else {
				goNext();
			}
		} else {
			playSelectedChannel();
		}
	}

	@Override
	public void onCompletion(final IMediaPlayer player) {
		if (movieMode) {
			try {
				if (favoritesMode) {
					settings.putLong(movieFavorites.get(moviePosition).getName() + movieFavorites.get(moviePosition).getSource() + episodeList.get(episodePosition).getName(), 0L);
				} else {
					settings.putInt(movieList.get(moviePosition).getName() + movieList.get(moviePosition).getSource() + movieList.get(moviePosition).getEpisodes().get(episodePosition).getName(), 0);
				}
			} catch (Exception ex) {
			}
			playNextEpisode();
		} else if (this.isSeekable) {
			settings.putLong(getCurrentGroupName() + getCurrentChannelName(), 0L);
			if (lineIndex != this.lineUrls.size() - 1) {
				playNext();
			} else {
				goNext();
			}
		} else {
			playSelectedChannel();
		}
	}

	/**
	 * Sets up orientation, the toast, layout, data, views, preferences, timers, monitors,
	 * services, receiver and listeners in order. appContext must be set before initPlayer, the
	 * views before loadPreferences and the timers, and the toast before any showToast.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		com.f.a.b_2.a();
		com.f.a.b_2.b();
		com.f.a.b_2.a(this);
		com.f.a.b_2.c();
		super.onCreate(savedInstanceState);
		orientationListener = new OrientationEventListener(this)
		{
			@Override
			public void onOrientationChanged(int orientation)
			{
				//本体の向きの読み取り状況に応じて、向きを固定する。
				if (allowRotate && orientation != ORIENTATION_UNKNOWN) {
					// Readings 80 to 100 and 170 to 190 give reverse landscape, 260 to 280
					// landscape, and 351 to 359 or 0 to 9 landscape; other readings leave it as it
					// was. A reading of 90 gives reverse landscape.
					if (orientation <= 350 && orientation >= 10) {
						if ((orientation > 80) && (orientation < 100)) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						} else if ((orientation > 170) && (orientation < 190)) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
						} else if ((orientation > 260) && (orientation < 280)) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
			}

		};
		com.f.a.b_2.a();
		com.f.a.b_2.b();
		com.f.a.b_2.a(this);
		com.f.a.b_2.c();
		orientationListener.enable();


		toast = new com.h.a.c.a_2(this)
				.a(-1)
				.b(1)
				.d(R.drawable.icon)
				.c(Color.parseColor("#363636"))
				.a();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
				String[] permissions = new String[]{
						Manifest.permission.RECEIVE_BOOT_COMPLETED,
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.SYSTEM_ALERT_WINDOW
				};
				// Without write storage permission only a toast asks for a restart.
				showToast("許可を与えていないため、再起動してください！", Toast.LENGTH_LONG);
			}
		}
		setContentView(R.layout.activity_main);

		appContext = this;

		// Needed before loadPreferences copies it into textBaseSize.
		columnCount = getScreenWidth() / 42;

		initPlayer(true);

		initSettingsData();
		bindEpgViews();

		loadWeatherInfo();
		bindPlayerViews();
		initViews();

		loadPreferences();

		showAdTextForDuration();

		startTimers();

		scheduleTrafficMonitor();

		bindProxyServices();

		registerPreparedReceiver();

		initStatsLoader();

		initWatchers();

		clock = (TextClock) findViewById(R.id.ez_time);
		// The clock always shows GMT+08:00.
		clock.setTimeZone("GMT+08:00");

		if (!clockAlwaysShown) {
			clock.setVisibility(View.INVISIBLE);
		} else {
			clock.setVisibility(View.VISIBLE);
		}
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)clock.getLayoutParams();
		params.topMargin = appContext.getResources().getDimensionPixelSize(R.dimen.px160);
		clock.setLayoutParams(params);

		// The built-in site list is used unless SplashActivity has a non-empty one.
		try {
			movieList = new ArrayList<>();
			resourceSitesJson = JSONObject.parseObject("{\"model\":[{\"name\":\"OK资源网\",\"api\":\"https://cj.okzy.tv/inc/api1s_subname.php\"},{\"name\":\"最大资源网\",\"api\":\"http://www.zdziyuan.com/inc/api.php\"},{\"name\":\"卧龙影视\",\"api\":\"http://cj.wlzy.tv/inc/api_mac.php\"},{\"name\":\"八戒资源网\",\"api\":\"http://cj.bajiecaiji.com/inc/api.php\"},{\"name\":\"麻花资源网\",\"api\":\"https://www.mhapi123.com/inc/api_all.php\"},{\"name\":\"快影资源网\",\"api\":\"http://cj.kuaiyingzy.com/api.php/kyyun/vod/at/xml/\"},{\"name\":\"酷云资源网\",\"api\":\"http://caiji.kuyun98.com/inc/ldg_api.php\"},{\"name\":\"605资源网\",\"api\":\"http://www.605zy.co/inc/api.php\"},{\"name\":\"123资源网\",\"api\":\"http://www.123ku.com/inc/api.php\"},{\"name\":\"看看资源网\",\"api\":\"http://v.bbtsv.com/inc/api.php\"},{\"name\":\"永久资源网\",\"api\":\"http://cj.yongjiuzyw.com/inc/api.php\"},{\"name\":\"高清资源网\",\"api\":\"http://cj.gaoqingzyw.com/inc/api.php\"},{\"name\":\"乐多资源网\",\"api\":\"http://www.leduozy.com/inc/api.php\"},{\"name\":\"哈酷资源网\",\"api\":\"http://api.666zy.com/inc/api.php\"},{\"name\":\"酷播资源网\",\"api\":\"http://api.kbzyapi.com/inc/api.php\"},{\"name\":\"佳丽资源网\",\"api\":\"http://jialixx.com/api.php/provide/vod/at/xml/\"}]}");
			if (SplashActivity.sourceListJson.length() > 0) {
				resourceSitesJson = JSONObject.parseObject(SplashActivity.sourceListJson);
			}
		} catch (Exception ex) {
		}

		showUpdateDialog();
		// Set last; applySelection and the network listener use it later.
		configManager = TimeUtil.getInstance();

	}

	/**
	 * One try block: the first step that throws, such as a null mpcPlayer when no play ever
	 * reached it, skips the rest.
	 */
	@Override
	protected void onDestroy() {
		try {
			mpcPlayer.MPCStop();
			videoView.release();
			xVideoView.stopPlayback();
			refreshTimer.cancel();
			unregisterReceiver(receiver);
			TVCore.stopPlay();
			orientationListener.disable();
			unbindService(serviceConnection);
		} catch (Exception ex) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onDown(final MotionEvent motionEvent) {
		return false;
	}

	/**
	 * Retries opening the same address 5 s later, replacing any pending retry. Returning true
	 * marks the error handled, so the platform player does not call onCompletion.
	 */
	@Override
	public boolean onError(final MediaPlayer player, final int n, final int n2) {
		this.uiHandler.removeMessages(MSG_OPEN_VIDEO);
		final Message message = Message.obtain();
		message.what = MSG_OPEN_VIDEO;
		this.uiHandler.sendMessageDelayed(message, 5000L);
		return true;
	}

	@Override
	public boolean onError(final IMediaPlayer player, final int n, final int n2) {
		this.uiHandler.removeMessages(MSG_OPEN_VIDEO);
		final Message message = Message.obtain();
		message.what = MSG_OPEN_VIDEO;
		this.uiHandler.sendMessageDelayed(message, 5000L);
		return true;
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		return false;
	}

	/**
	 * 701 is buffering start (banner and timeout), 702 buffering end (hide and cancel) and 3
	 * rendering start (hide in 200 ms); code -10000 restarts the timeout at 5 s.
	 */
	@Override
	public boolean onInfo(final MediaPlayer player, final int what, final int extra) {
		switch (what) {
			default: {
				break;
			}
			case 701: {
				this.sendHandlerMessage(14);
				this.scheduleBufferTimeout(bufferTimeOut);
				break;
			}
			case 702: {
				this.sendHandlerMessage(11);
				this.uiHandler.removeCallbacks(this.bufferTimeoutTask);
				break;
			}
			case 3: {
				this.scheduleTimeout(200L);
				break;
			}
			case -10000: {
				this.scheduleBufferTimeout(5000);
				break;
			}
		}
		return false;
	}

	@Override
	public boolean onInfo(final IMediaPlayer player, final int what, final int extra) {
		switch (what) {
			default: {
				break;
			}
			case 701: {
				this.sendHandlerMessage(14);
				this.scheduleBufferTimeout(bufferTimeOut);
				break;
			}
			case 702: {
				this.sendHandlerMessage(11);
				this.uiHandler.removeCallbacks(this.bufferTimeoutTask);
				break;
			}
			case 3: {
				this.scheduleTimeout(200L);
				break;
			}
			case -10000: {
				this.scheduleBufferTimeout(5000);
				break;
			}
		}
		return false;
	}

	/**
	 * Handles digits, Back, OK and left or right. Back and OK return true at once; every other key
	 * also goes to the default handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent keyEvent) {
		boolean b = true;
		switch (keyCode) {
			default: {
				break;
			}
			case KeyEvent.KEYCODE_0:
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9: {
				if (digitCount < 5) {
					typedChannelNumber *= 10;
					// KEYCODE_0 is 7, so subtracting 7 gives the digit. Pressing 1 then 2 shows "-
					// - 1", then "- 1 2".
					typedChannelNumber += (keyCode - 7);

					digitHint.setTextSize(textBaseSize + 20);
					digitHint.setTextColor(appContext.getResources().getColorStateList(R.color.lightblue));
					digitHint.getPaint().setFakeBoldText(true);
					//判断位数，处理不同的显示
					switch (digitCount) {
						case 0:
							digitHint.setText("- - " + typedChannelNumber);
							break;
						case 1:
							digitHint.setText("- " + (typedChannelNumber / 10) + " " + (typedChannelNumber % 10));
							break;
						case 2:
							digitHint.setText(((typedChannelNumber % 1000) / 100) + " " + ((typedChannelNumber % 100) / 10) + " " + typedChannelNumber % 10);
							break;
						case 3:
							digitHint.setText((typedChannelNumber / 1000) + " " + ((typedChannelNumber % 1000) / 100) + " " + ((typedChannelNumber % 100) / 10) + " " + typedChannelNumber % 10);
							break;
						default:
							digitHint.setText("" + typedChannelNumber);
							break;
					}
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) digitHint.getLayoutParams();
					if (loadingView.getVisibility() == View.VISIBLE) {
						layoutParams.topMargin = appContext.getResources().getDimensionPixelSize(R.dimen.px150);
					} else {
						layoutParams.topMargin = appContext.getResources().getDimensionPixelSize(R.dimen.px25);
					}
					digitHint.setLayoutParams(layoutParams);
					digitHint.setVisibility(View.VISIBLE);
					digitCount++;
				}
				if (hideDigitsTask != null) {
					uiHandler.removeCallbacks(hideDigitsTask);
				} else {
					hideDigitsTask = new Runnable() {
						@Override
						public void run() {
							sendHandlerMessage(8);
						}
					};
				}

				// A fifth digit plays at once; fewer digits play 2 s after the last one.
				if (digitCount >= 5) {
					uiHandler.removeCallbacks(hideDigitsTask);
					sendHandlerMessage(8);
				} else {
					uiHandler.postDelayed(hideDigitsTask, 2000);
				}


				break;
			}
			case KeyEvent.KEYCODE_BACK: {
				if (controlLayout.getVisibility() == View.VISIBLE) {
					setControlVisible(false);
				} else if (quickExit) {
					// Quick exit: leave as the exit dialog's exit button does.
					finish();
					System.exit(0);
				} else {
					showExitDialog();
				}
				return b;
			}
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER: {
				if (keyEvent.getRepeatCount() == 0) {
					// Tracking lets a long press be reported, which onKeyLongPress records.
					keyEvent.startTracking();
				}
				return b;
			}
			case 21: {
				// Seekable streams seek: non-time-shift streams open the view's progress panel.
				// rtsp or pltv streams show the bar; the first press only attaches the seek
				// listener, and later presses step back by seekStep times the maximum. Other
				// streams go to the previous line.
				if (isSeekable) {
					if (videoView.getVisibility() != View.VISIBLE) {
						if (!currentRequest.toLowerCase().startsWith("rtsp") && currentRequest.toLowerCase().indexOf("pltv") <= 0) {
							xVideoView.showProgressPanel(PlayerActivity.this, PlayerActivity.this);
						} else {
							setControlVisible(true);
							if (appConfig == null) {
								appConfig = new AppConfig(getProgressBar());
								appConfig.setListener(new OnSeekListener() {
									@Override
									public void onSeek(String stime) {
										playFromSeekTime(stime);
									}
								});
								getProgressBar().setOnSeekChangeListener(appConfig);
							} else if (controlLayout.getVisibility() == View.VISIBLE) {
								updateProgress(progressBar.getProgress() - seekStep * progressBar.getMax());
							}
						}
					} else {
						if (!currentRequest.toLowerCase().startsWith("rtsp") && currentRequest.toLowerCase().indexOf("pltv") <= 0) {
							videoView.showProgressPanel(PlayerActivity.this, PlayerActivity.this);
						} else {
							if (appConfig == null) {
								appConfig = new AppConfig(getProgressBar());
								appConfig.setListener(new OnSeekListener() {
									@Override
									public void onSeek(String stime) {
										playFromSeekTime(stime);
									}
								});
								getProgressBar().setOnSeekChangeListener(appConfig);
							} else if (controlLayout.getVisibility() == View.VISIBLE) {
								updateProgress(progressBar.getProgress() - seekStep * progressBar.getMax());
							}
							setControlVisible(true);
						}
					}
				} else {
					playPrevious();
				}


				break;
			}
			// The same as left, but forward and to the next line.
			case 22: {
				if (isSeekable) {
					if (videoView.getVisibility() != View.VISIBLE) {
						if (!currentRequest.toLowerCase().startsWith("rtsp") && currentRequest.toLowerCase().indexOf("pltv") <= 0) {
							xVideoView.showProgressPanel(PlayerActivity.this, PlayerActivity.this);
						} else {
							setControlVisible(true);
							if (appConfig == null) {
								appConfig = new AppConfig(getProgressBar());
								appConfig.setListener(new OnSeekListener() {
									@Override
									public void onSeek(String stime) {
										playFromSeekTime(stime);
									}
								});
								getProgressBar().setOnSeekChangeListener(appConfig);
							} else if (controlLayout.getVisibility() == View.VISIBLE) {
								updateProgress(progressBar.getProgress() + seekStep * progressBar.getMax());
							}
						}
					} else {
						if (!currentRequest.toLowerCase().startsWith("rtsp") && currentRequest.toLowerCase().indexOf("pltv") <= 0) {
							videoView.showProgressPanel(PlayerActivity.this, PlayerActivity.this);
						} else {
							if (appConfig == null) {
								appConfig = new AppConfig(getProgressBar());
								appConfig.setListener(new OnSeekListener() {
									@Override
									public void onSeek(String stime) {
										playFromSeekTime(stime);
									}
								});
								getProgressBar().setOnSeekChangeListener(appConfig);
							} else if (controlLayout.getVisibility() == View.VISIBLE) {
								updateProgress(progressBar.getProgress() + seekStep * progressBar.getMax());
							}
							setControlVisible(true);
						}
					}
				} else {
					playNext();
				}


				break;
			}
		}
		b = super.onKeyDown(keyCode, keyEvent);
		return b;
	}

	@Override
	public boolean onKeyLongPress(final int keyCode, final KeyEvent keyEvent) {
		this.longPressed = true;
		return super.onKeyLongPress(keyCode, keyEvent);
	}

	/**
	 * On OK release: a long press ends here, a visible bar toggles pause, typed digits play at
	 * once, and otherwise the channel list or movie panel opens. Up and down change channel, or
	 * day when the bar is visible.
	 */
	@Override
	public boolean onKeyUp(int keyCode, final KeyEvent keyEvent) {
		boolean b = true;
		switch (keyCode) {
			default: {
				break;
			}
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER: {
				if(longPressed) {
					longPressed = false;
					return b;
				}
				if(isKeyConfirmed) {
					isKeyConfirmed = false;
					return b;
				}
				if(controlLayout.getVisibility() == View.VISIBLE) {
					if (videoView.getVisibility() == View.VISIBLE) {
						if (videoView.isPlaying()) {
							videoView.pause();
						} else {
							videoView.start();
						}
					}
					break;
				}
				if(digitCount > 0) {
					sendHandlerMessage(8);
					break;
				}
				if (!movieMode) {
					showChannelList();
				} else {
					initMoviePanel();
				}
				break;
			}
			case KeyEvent.KEYCODE_MENU: {
				showSettings();
				break;
			}
			case KeyEvent.KEYCODE_DPAD_UP: {
				// reverseByScroll swaps the direction of up and down.
				if (reverseByScroll) {
					goNext();
				} else {
					goPrevious();
				}
				break;
			}
			case KeyEvent.KEYCODE_DPAD_DOWN: {
				if (reverseByScroll) {
					goPrevious();
				} else {
					goNext();
				}
				break;
			}
		}
		b = super.onKeyUp(keyCode, keyEvent);
		return b;
	}

	@Override
	public void onLongPress(final MotionEvent motionEvent) {
		this.showSettings();
	}

	/**
	 * The floating window keeps playing when the activity pauses.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (!floatingShown) {
			try {
				videoView.pause();
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Stores the player for scaling, cancels the stall timeout and pending retries, hides the
	 * banner in 200 ms, sets isSeekable, seeks to the saved position and starts.
	 */
	@Override
	public void onPrepared(final MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;

		applyScreenScale(screenScaleMode);

		this.uiHandler.removeCallbacks(this.bufferTimeoutTask);
		this.uiHandler.removeMessages(MSG_OPEN_VIDEO);
		this.scheduleTimeout(200L);

		// isSeekable is set whenever the duration is positive. Without a duration it is set only
		// for rtsp URLs or ones containing pltv past the first character. It picks the resume key
		// here and the completion and seek paths elsewhere.
		if (mediaPlayer.getDuration() > 0) {
			isSeekable = true;
		} else  {
			if (currentRequest.toLowerCase().startsWith("rtsp") || currentRequest.toLowerCase().indexOf("pltv") > 0) {
				isSeekable = true;
			} else {
				isSeekable = false;
			}
		}

		// Resume from the stored playback position
		try {
			if (movieMode) {
				if (favoritesMode) {
					long time = settings.getLong(movieFavorites.get(moviePosition).getName() + movieFavorites.get(moviePosition).getSource() + episodeList.get(episodePosition).getName());
					com.i.a.f.a("スクロールするテスト先" + time);
					// Saved positions are in ms; seeking happens before start so play begins
					// there.
					xVideoView.seekTo((int) time);
				} else {
					long time = settings.getLong(movieList.get(moviePosition).getName() + movieList.get(moviePosition).getSource() + movieList.get(moviePosition).getEpisodes().get(episodePosition).getName());
					com.i.a.f.a("スクロールするテスト先" + time);
					xVideoView.seekTo((int) time);
				}
			} else if (this.isSeekable) {
				long time = settings.getLong(getCurrentGroupName() + getCurrentChannelName());
				xVideoView.seekTo((int) time);
			}
		} catch (Exception ex) {

		}
		mediaPlayer.start();
	}

    /**
     * Same as the platform callback, but seeks videoView.
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        applyScreenScale(screenScaleMode);

        uiHandler.removeCallbacks(bufferTimeoutTask);
        uiHandler.removeMessages(MSG_OPEN_VIDEO);
        scheduleTimeout(200L);

        if (mp.getDuration() > 0) {
            isSeekable = true;
        } else if (currentRequest.toLowerCase().startsWith("rtsp") || currentRequest.toLowerCase().indexOf("pltv") > 0) {
            isSeekable = true;
        } else {
            isSeekable = false;
        }

        long i;
        if (movieMode) {
            try {
                if (favoritesMode) {
                    i = settings.getLong(movieFavorites.get(moviePosition).getName() + movieFavorites.get(moviePosition).getSource() + episodeList.get(episodePosition).getName());
                    com.i.a.f.a("スクロールするテスト先" +  i);
                    videoView.seekTo((int) i);
                }else{
                    i = settings.getLong(movieList.get(moviePosition).getName() + movieList.get(moviePosition).getSource() + movieList.get(moviePosition).getEpisodes().get(episodePosition).getName());
                    com.i.a.f.a("スクロールするテスト先" +  i);
                    videoView.seekTo((int) i);
                }
            } catch (Exception e) {
            }
        } else {
            if (isSeekable) {
                i = settings.getLong(getCurrentGroupName() + getCurrentChannelName());
                videoView.seekTo((int) i);
            }
        }
        mp.start();
    }

    /**
     * Each resume plays from scratch: the current episode in movie mode, or the current channel,
     * falling back to group 1 channel 0 when the group is missing or empty.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (movieMode) {
            try {
                if (favoritesMode) {
                    playUrl(episodeList.get(episodePosition).getUrl());
                } else {
                    playUrl(movieList.get(moviePosition).getEpisodes().get(episodePosition).getUrl());
                }
            } catch (Exception e) {
                com.i.a.f.a(e.toString());
            }
            return;
        }
        try {
            if (channelGroups.size() > currentGroupIndex && !channelGroups.get(currentGroupIndex).channels.isEmpty()) {
                playSelectedChannel();
            } else {
                currentGroupIndex = lastPlayedGroupIndex = 1;
                currentChannelIndex = 0;
                playSelectedChannel();
            }
        } catch (Exception e) {
            currentGroupIndex = lastPlayedGroupIndex = 1;
            currentChannelIndex = 0;
            try {
                playSelectedChannel();
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Horizontal drags seek or change line, and vertical drags on the right change channel, once
     * per drag. Vertical drags also set volume on the left, and brightness on the right in movie
     * mode, on every event. distanceY is positive when the finger moves up.
     */
    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
        int volumeStep = 1;
        touchX = event.getX();
        if (gestureActive) {
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                // Horizontal swipe: seek in seekable streams, otherwise switch
                if (distanceX > 0.0F) {
                    if (isSeekable) {
                        if (videoView.getVisibility() == View.VISIBLE) {
                            if (!currentRequest.toLowerCase().startsWith("rtsp") && currentRequest.toLowerCase().indexOf("pltv") <= 0) {
                                videoView.showProgressPanel(this, this);
                            } else {
                                setControlVisible(true);
                                if (appConfig == null) {
                                    appConfig = new AppConfig(getProgressBar());
                                    appConfig.setListener(new OnSeekListener() {
                                        @Override
                                        public void onSeek(String s) {
                                            PlayerActivity.this.playFromSeekTime(s);
                                        }
                                    });
                                    getProgressBar().setOnSeekChangeListener(appConfig);
                                }
                            }
                        } else {
                            xVideoView.showProgressPanel(this, this);
                        }
                    } else {
                        playPrevious();
                    }
                } else if (isSeekable) {
                    if (videoView.getVisibility() == View.VISIBLE) {
                        if (!currentRequest.toLowerCase().startsWith("rtsp") && currentRequest.toLowerCase().indexOf("pltv") <= 0) {
                            videoView.showProgressPanel(this, this);
                        } else {
                            setControlVisible(true);
                            if (appConfig == null) {
                                appConfig = new AppConfig(getProgressBar());
                                appConfig.setListener(new OnSeekListener() {
                                    @Override
                                    public void onSeek(String s) {
                                        PlayerActivity.this.playFromSeekTime(s);
                                    }
                                });
                                getProgressBar().setOnSeekChangeListener(appConfig);
                            }
                        }
                    } else {
                        xVideoView.showProgressPanel(this, this);
                    }
                } else {
                    playNext();
                }
            } else if (touchX > getScreenWidth() / 2) {
                // Vertical swipe on the right half switches the channel
                if (distanceY > 0.0F) {
                    if (reverseByScroll) {
                        goNext();
                    } else {
                        goPrevious();
                    }
                } else if (reverseByScroll) {
                    goPrevious();
                } else {
                    goNext();
                }
            }
        }
        // Brightness on the right half in movie mode
        if (movieMode && Math.abs(distanceX) < Math.abs(distanceY) && touchX > getScreenWidth() / 2) {
            int brightnessStep;
            // Moves over 10 px change brightness by one step; smaller moves leave it. Brightness
            // 128 shows as 50%.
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
            overlayText.setText("明るさ   " + Math.min(255, Math.max(0, brightness)) * 100 / 255 + "%");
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
            // Up past 10 px adds one, down subtracts one, smaller moves none. With a maximum of
            // 15, volume 8 shows 53%.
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
        channelGroupAdapter = new com.seltalio.lt.d.ClassificationAdapter(this, channelGroups, currentGroupIndex);
    }

    /**
     * A tap hides the time-shift bar, or opens the channel list or movie panel.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {

        if (controlLayout.getVisibility() == View.VISIBLE) {
            setControlVisible(false);
        } else if (!movieMode) {
            showChannelList();
        } else {
            initMoviePanel();
        }
        return false;
    }

    /**
     * Players are reset on stop; onResume starts play again.
     */
    @Override
    protected void onStop() {

        super.onStop();

        try {
            videoView.resetPlayer();
            xVideoView.stopPlayback();
            TVCore.stopPlay();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch down allows one gesture action and starts volume steps from the actual
        // volume.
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

    /**
     * VJPlayer reports a new address; it is passed to the main thread as code 15.
     */
    @Override
    public void onUrlChanged(String url) {
        postMessage(MSG_PLAY_URL, url);
    }

    /**
     * Moves the visible video view into a system overlay window and goes to the home screen. Width
     * is 80% of the screen, or 80% of the height when that is smaller, at 16:9: a 1920x1080 screen
     * gives 864x486. API 26 and later use the overlay type, earlier ones the toast type.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void startFloatingWindow() {
        floatControllerView.findViewById(R.id.start_play).setSelected(true);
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
            com.i.a.f.a(se.toString());
        }

        // The video is reopened 600 ms later, after the view has moved.
        Message message = Message.obtain();
        message.what = MSG_OPEN_VIDEO;
        uiHandler.sendMessageDelayed(message, 600);
    }


    /**
     * Shows the controller popup over the floating window at its size: play toggles pause, close
     * and skip restore the window. Each call sets the listeners again and makes a new popup.
     */
    public void showControls() {
        floatControllerView.setOnClickListener(new View.OnClickListener() {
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

        floatControllerView.findViewById(R.id.start_play).setOnClickListener(new View.OnClickListener() {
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

        floatControllerView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreWindow();
            }
        });

        floatControllerView.findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreWindow();
            }
        });

        controlPopup = new PopupWindow(floatControllerView, floatParams.width, floatParams.height);
        controlPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        controlPopup.setFocusable(true);
        controlPopup.setOutsideTouchable(true);
        controlPopup.update();
        controlPopup.showAtLocation(floatingView, Gravity.CENTER, 0, 0);
    }

    /**
     * Code 157: the adapter shows as many items as movieList holds.
     */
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

    /**
     * Downloads UpdateChecker.apkUrl to ezTV.apk in downloadDir, updates the progress bar, sends
     * code 156 and starts the installer.
     */
    class ApkDownloadThread extends Thread {
        @Override
        public void run() {
            FileOutputStream output = null;
            InputStream input = null;
            HttpURLConnection connection = null;
            try {
                File file = new File(downloadDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                connection = (HttpURLConnection) new URL(UpdateChecker.apkUrl).openConnection();
                boolean isGiteeFile = UpdateChecker.apkUrl.indexOf("gitee") > 0;
                if (isGiteeFile) {
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh;Intel Mac OS X 10_12_6) ");
                    connection.setRequestProperty("Cookie", "user_locale=zh-CN; oschina_new_user=false; remember_user_token=REMEMBER_USER_TOKEN_PLACEHOLDER; remove_bulletin=gitee-maintain-1583921812; remote_way=svn; tz=Asia%2FShanghai; Hm_lvt_ANALYTICS_ID_PLACEHOLDER=1584001314,1584004331,1584005905,1584006413; Hm_lpvt_ANALYTICS_ID_PLACEHOLDER=1584028654; gitee-session-n=GITEE_SESSION_PLACEHOLDER");
                } else {
                    // An unencoded body is requested so the Content-Length matches the bytes read.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                }

                connection.connect();
                File apkFile = new File(downloadDir, "ezTV.apk");
                int totalLength = 0;
                input = connection.getInputStream();
                output = new FileOutputStream(apkFile);
                byte[] buffer = new byte[1024];
                int downloadLength = 0;
                int bytesRead;

                if (isGiteeFile) {
                    // The size is given in MB
                    double sizeBytes;
                    try {
                        // For the marked host the size comes from apkSize in MB: "12.5" gives
                        // 12,500,000 bytes.
                        sizeBytes = Float.parseFloat(UpdateChecker.apkSize);
                        sizeBytes *= 1000;
                        sizeBytes *= 1000;
                        totalLength = (int) sizeBytes;
                    } catch (Exception e) {
                        com.i.a.f.a(e.toString());
                    }
                } else {
                    totalLength = connection.getContentLength();
                }
                while (true) {
                    bytesRead = input.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    }
                    output.write(buffer, 0, bytesRead);
                    downloadLength += bytesRead;
                    // No progress shows when the length is unknown; 6,250,000 of 12,500,000 bytes
                    // shows 50.
                    if (totalLength > 0) downloadProgress.setProgress((int) (downloadLength * 100L / totalLength));
                }

                isDownloadRunning = false;
                Message msg = Message.obtain();
                msg.what = MSG_APK_DOWNLOADED;
                uiHandler.sendMessage(msg);

                installApk();
            } catch (Exception e) {
                com.i.a.f.a(e.toString());
                isDownloadRunning = false;
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException e) { }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
