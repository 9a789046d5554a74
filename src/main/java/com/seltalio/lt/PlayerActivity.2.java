package com.seltalio.lt;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.View;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import com.anymediacloud.iptv.standard.ForceTV;
import com.forcetech.service.P2PService;
import com.forcetech.service.P2p_AService;
import com.forcetech.service.P3PService;
import com.forcetech.service.P4PService;
import com.forcetech.service.P5PService;
import com.forcetech.service.P6PService;
import com.forcetech.service.P7PService;
import com.forcetech.service.P8PService;
import com.forcetech.service.P9PService;
import com.i.a.f;
import com.seltalio.lt.b.ChannelGroup;
import com.seltalio.lt.recycleview.item.ChannelHeaderItem;
import com.seltalio.lt.recycleview.item.ChannelListItem;
import com.seltalio.lt.recycleview.item.ChannelEntry;
import com.seltalio.lt.util.FileUtil;
import com.seltalio.lt.util.HttpCallback;
import com.seltalio.lt.util.HttpUtil;
import com.seltalio.lt.util.NetworkUtil;
import com.seltalio.lt.util.SignUtil;
import com.nagasoft.player.UrlChanged;
import com.nagasoft.player.VJPlayer;
import com.scwang.smartrefresh.layout.a.i;
import com.setting.MySettings;
import com.tvbus.engine.TVCore;
import com.view.IJKVideoView;
import com.view.XVideoView;
import com.warkiz.widget.IndicatorSeekBar;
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

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, GestureDetector.OnGestureListener,
        UrlChanged, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

    public static int codeModel;
    public static com.seltalio.lt.b.ChannelGroupList channelGroups;
    public static com.seltalio.lt.b.ChannelData channelData;
    public static IJKVideoView videoView;
    public static View controlsView;
    public static XVideoView xVideoView;
    public static Context appContext;
    public static RecyclerView recyclerView;
    public static i refreshLayout;
    public static com.seltalio.lt.recycleview.adapter.ChannelAdapter adapter;
    public static ChannelHeaderItem altEpisodeGroup;
    public static boolean isFullscreen;
    public static int categoryIndex;
    public static boolean autoPlay = true;
    public static int bufferTimeOut;
    public static int groupIndex2 = 0;
    public static int channelIndex = 0;
    public static int episodeIndex = 0;
    public static int groupPos = 0;
    public static List<ChannelListItem> allItems = new ArrayList<>();
    public static String headAgent;
    public static boolean isPaused = false;
    public static String currentPlayUrl;
    public static List<ChannelListItem> movieList;
    public static List<ChannelEntry> episodeList;

    /**
     * Counts consecutive seconds below the minimum download rate.
     */
    static int lowTrafficTicks = 0;
    static boolean isCatchupMode = false;
    static boolean isLoading2 = false;
    static String channelFilter = "";
    static String catchupIndexText = "000";
    static String catchupStartTime = "";
    static String startTimeText = PlayerActivity.dateFormat.format(new Date());
    public static String endTimeText;
    public static boolean failed = false;
    static IndicatorSeekBar progressBar;
    public static int retryCount =0;
    static TextView infoText;
    static String emptyText = "";
    final String baseUrl;
    com.b.a.g.e imageOptions;
    HashMap<String, String> headers;
    private ServiceConnection serviceConnection;
    SimpleDateFormat timeFormat;
    SimpleDateFormat dateFormatShort;
    SimpleDateFormat hourFormat;
    SimpleDateFormat dayFormat2;
    private Runnable trafficTask;
    private Runnable hideTask;
    private Handler uiHandler;
    private String currentRequest;
    private long rxBytesDelta;
    private Timer refreshTimer;
    private int tickCount;
    private boolean isLiveStream;
    private mpc mpcPlayer;
    private Thread playThread;
    private ForceTV forceTv;
    private VJPlayer vjPlayer;
    private boolean isDirectUrl;
    private int channelIndex2 = 0;
    private Runnable pendingSwitchTask;
    private PopupWindow channelPopup;
    private int savedEpisodePosition;
    private int lastGroupCounter;
    private ArrayList<String> lineNames;
    private MySettings settings = new MySettings(this);
    private int maxIdleTicks;
    private int minTrafficKb;
    private MediaController mediaController;

    private void bindProxyServices() {
        // One connection with empty callbacks serves all nine services. BIND_AUTO_CREATE creates
        // each service and keeps it running while bound, so unbinding this one connection releases
        // them all.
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
        // The runnable is built once. lastRxBytes lives inside it, so the byte count carries over
        // between runs, and each run posts itself again one second later.
        if (trafficTask == null) {
            trafficTask = new Runnable() {
                private long lastRxBytes = TrafficStats.getTotalRxBytes();

                @Override
                public void run() {
                    rxBytesDelta = TrafficStats.getTotalRxBytes() - this.lastRxBytes;
                    lastRxBytes = TrafficStats.getTotalRxBytes();
                    // Bytes per second divided by 1024 gives KB/s. With minTrafficKb 50 and
                    // maxIdleTicks 5, six seconds in a row under 50 KB/s reselect the current
                    // channel, and any faster second resets the count. This check runs only while
                    // retryCount is above zero.
                    if (retryCount > 0) {
                        long speed = rxBytesDelta / 1024;
                        if (speed < minTrafficKb) {
                            lowTrafficTicks++;
                        } else {
                            lowTrafficTicks = 0;
                        }
                        if (lowTrafficTicks > maxIdleTicks) {
                            onChannelSelected(channelIndex2);
                            lowTrafficTicks = 0;
                        }
                    }
                    // Message 27 is sent every second whether or not the check ran.
                    sendHandlerMessage(27);
                    scheduleTrafficMonitor();
                }
            };
        }
        uiHandler.postDelayed(trafficTask, 1000);
    }

    private void startTimers() {
        // Cancelling the old timer first keeps a second call from doubling the 6-second ticks.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        } else {
            refreshTimer.cancel();
            refreshTimer = new Timer();
        }
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendHandlerMessage(21);
                // Each tick is 6 s, so overlayInterval*10 ticks is overlayInterval minutes.
                // tickCount starts at 0 and resumes at 2 after a reset, so with interval 2 the
                // first overlay comes on tick 21 and later ones every 19 ticks.
                if (tickCount == SplashActivity.overlayInterval * 10) {
                    scheduleHideOverlay();
                    tickCount = 1;
                }
                tickCount++;
            }
        }, 6000L, 6000L);
        if (SplashActivity.periodicTaskFlag == 1) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    sendHandlerMessage(35);
                }
            }, SplashActivity.periodicTaskPeriod, SplashActivity.periodicTaskPeriod);
        }
    }

    /**
     * Shows the overlay (18) and hides it (17) after overlayDuration seconds. Removing the pending
     * hide first restarts the countdown on each call.
     */
    private void scheduleHideOverlay() {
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
     * While the channel popup is showing, the current group is remembered. Otherwise the last
     * remembered group is restored before playing.
     */
    private void restorePlaybackState() {
        if (channelPopup.isShowing()) {
            savedEpisodePosition = channelIndex2;
            lastGroupCounter = groupIndex2;
        } else {
            groupIndex2 = lastGroupCounter;
            savedEpisodePosition = channelIndex2;
        }
        if (mediaController == null) {
            mediaController = new MediaController(this);
            mediaController.hide();
        }
        // The source index is stored per channel title, so each channel reopens on its last-used
        // line.
        episodeIndex = this.settings.getSourceIndex(getCurrentSourceTitle());
        try {
            playCurrentSource();
        } catch (Exception e) {
            f.a(e.toString());
        }
    }

    private void applyRequestHeaders() {
        // This is the same map object, so headers added here or in playCurrentSource stay for
        // later channels.
        videoView.headers = headers;
        // headAgent holds newline-separated "Name:value" lines. A "User-Agent<n>:" line for the
        // current category wins over the plain "User-Agent:" line when found after position 0.
        if (headAgent.length() > 3) {
            int category = categoryIndex;
            String userAgent = NetworkUtil.extract(headAgent, "User-Agent:", "\n");
            if (headAgent.indexOf("User-Agent" + category + ":") > 0) {
                userAgent = NetworkUtil.extract(headAgent, "User-Agent" + category + ":", "\n");
            }
            String rest = headAgent.replaceAll("User-Agent:" + userAgent, "");
            String[] pairs = rest.split("\n");
            for (int i = 0; i < pairs.length; i++) {
                try {
                    // Only the text between the first and second colon is kept as the value. Lines
                    // without a colon throw and are skipped.
                    videoView.headers.put(pairs[i].split(":")[0], pairs[i].split(":")[1]);
                } catch (Exception e) {
                }
            }
            videoView.setUserAgent(userAgent);
        }
    }

    private void playCurrentSource() throws ParseException {
        // Clears the failure flag and hides the rewind marker. The catch-up branches below set
        // them again.
        failed = false;
        findViewById(R.id.tv_move_back_signal).setVisibility(View.GONE);
        if (videoView.getCurRender() != 1) {
            videoView.switchRender(1, 0);
        }
        applyRequestHeaders();
        // Starts at the live end of the bar. The catch-up branches move it back.
        progressBar.setProgress(progressBar.getMax());
        isDirectUrl = false;
        try {
            // The && binds tighter than ||, so this returns when the group index is past the end,
            // or when the group still has pending URLs and is not loaded yet. Any exception here
            // is swallowed and playback setup goes on.
            if (channelGroups.size() <= groupIndex2 || !((ChannelGroup) channelGroups.get(groupIndex2)).pendingUrls.isEmpty() && !((ChannelGroup) channelGroups.get(groupIndex2)).loaded) {
                return;
            }
        } catch (Exception e) {
        }
        lineNames = new ArrayList();
        // With two or more groups, an out-of-range group index falls back to 1, not 0.
        if (channelGroups.size() >= 2) {
            if (groupIndex2 >= channelGroups.size()) {
                groupIndex2 = 1;
            }
            if (((ChannelGroup) channelGroups.get(groupIndex2)).entries.size() != 0) {
                if (channelIndex2 >= ((ChannelGroup) channelGroups.get(groupIndex2)).entries.size()) {
                    channelIndex2 = 0;
                }
                if (((ChannelGroup) channelGroups.get(groupIndex2)).entries.get(channelIndex2).urls.size() != 0) {
                    if (episodeIndex >= ((ChannelGroup) channelGroups.get(groupIndex2)).entries.get(channelIndex2).urls.size()) {
                        episodeIndex = 0;
                    }
                    if (pendingSwitchTask != null) {
                        uiHandler.removeCallbacks(pendingSwitchTask);
                    }
                    lineNames = ((ChannelGroup) channelGroups.get(groupIndex2)).entries.get(channelIndex2).urls;
                    if (lineNames.size() != 0) {
                        if (episodeIndex >= lineNames.size()) {
                            episodeIndex = 0;
                        }
                        currentRequest = lineNames.get(episodeIndex);
                        currentRequest = decodeEztv(currentRequest);
                        // A channelFilter longer than one character (set by the catch-up response
                        // handler) replaces the chosen line for exactly one call. It is cleared at
                        // once so later calls use the line list again.
                        if (channelFilter.length() > 1) {
                            currentRequest = channelFilter;
                            channelFilter = "";
                        }
                        if (currentRequest.toLowerCase().indexOf("bili") > 0) {
                            videoView.headers.put("Referer", "https://www.bilibili.com");
                        }
                        if (currentRequest.toLowerCase().indexOf("gitee") > 0) {
                            videoView.headers.put("User-Agent", "Mozilla/5.0 (Macintosh;Intel Mac OS X 10_12_6) ");
                            videoView.headers.put("Cookie", "user_locale=zh-CN; oschina_new_user=false; remember_user_token=REMEMBER_USER_TOKEN; remove_bulletin=gitee-maintain-1583921812; remote_way=svn; tz=Asia%2FShanghai; Hm_lvt_ANALYTICS_SITE_ID=1584001314,1584004331,1584005905,1584006413; Hm_lpvt_ANALYTICS_SITE_ID=1584028654; gitee-session-n=GITEE_SESSION");
                        }
                        // Catch-up mode is used once: the flag is cleared before the request is
                        // built, whichever branch runs.
                        if (isCatchupMode) {
                            String requestUrl;
                            isCatchupMode = false;
                            if (currentRequest.toLowerCase().indexOf("cmvideo") > 0 || currentRequest.toLowerCase().indexOf("miguvideo") > 0 || currentRequest.toLowerCase().indexOf("migu") > 0) {
                                // Ask the Migu play-url API for the real stream address.
                                requestUrl = "";
                                try {
                                    String contId;
                                    // URLs shorter than 90 characters take the value after "id="
                                    // plus today's date from timeFormat. Longer ones take
                                    // ProgramID plus the first 8 characters of the timestamp
                                    // parameter. catchupIndexText ("000" by default) is appended
                                    // in both cases.
                                    if (currentRequest.length() < 90) {
                                        contId = NetworkUtil.extract(currentRequest, "id=", "");
                                        contId += timeFormat.format(new Date()) + catchupIndexText;
                                    } else {
                                        contId = NetworkUtil.extract(currentRequest, "ProgramID=", "&ParentNode");
                                        contId += NetworkUtil.extract(currentRequest, "&timestamp=", "&Channel").substring(0, 8) + catchupIndexText;
                                    }
                                    // replaceFirst swaps the template's contId value for the one
                                    // built above and leaves the other parameters alone. If
                                    // building fails, requestUrl stays "" and the request is still
                                    // sent.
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
                                            // marker. The result goes to channelFilter, and
                                            // message 155 triggers the next play with it.
                                            String playUrl = NetworkUtil.extract(NetworkUtil.extract(responseBody, "ハードディスク", "terminal"), "url\":\"", "\",\"");
                                            channelFilter = responseBody.indexOf("超クリア") > 0 ? NetworkUtil.extract(NetworkUtil.extract(responseBody, "超クリア", "terminal"), "url\":\"", "\",\"") : playUrl;
                                            Message message = Message.obtain();
                                            message.what = 155;
                                            failed = true;
                                            findViewById(R.id.tv_move_back_signal).setVisibility(View.VISIBLE);
                                            uiHandler.sendMessage(message);
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                                // Returns without playing. Playback resumes only from the response
                                // callback.
                                return;
                            }
                        }
                        // Rewind for rtsp/pltv streams: catchupStartTime 14:30 gives progress
                        // 14*3600 + 30*60 = 52200 seconds.
                        if (isLoading2) {
                            if (currentRequest.toLowerCase().startsWith("rtsp") || currentRequest.toLowerCase().indexOf("pltv") > 0) {
                                Calendar instance = Calendar.getInstance();
                                instance.setTime(dateFormatShort.parse(catchupStartTime));
                                int hour = instance.get(Calendar.HOUR_OF_DAY);
                                int minute = instance.get(Calendar.MINUTE);
                                int position = (hour * 3600) + (minute * 60);
                                progressBar.setProgress(position);
                                String nowEnd = startTimeText + hourFormat.format(dateFormatShort.parse(catchupStartTime)) + "-" + dayFormat2.format(new Date());
                                if (currentRequest.indexOf("?") > 0) {
                                    if (currentRequest.indexOf("playseek") > 0) {
                                        // replaceAll with "playseek=(.*)" replaces everything from
                                        // playseek to the end of the URL, including any parameters
                                        // after it.
                                        currentRequest = currentRequest.replaceAll("playseek=(.*)", "playseek=" + nowEnd);
                                    } else {
                                        currentRequest += "&playseek=" + nowEnd;
                                    }
                                } else {
                                    currentRequest += "?playseek=" + nowEnd;
                                }
                            }
                            failed = true;
                            findViewById(R.id.tv_move_back_signal).setVisibility(View.VISIBLE);
                            isLoading2 = false;
                        } else {
                            if (currentRequest.toLowerCase().startsWith("rtsp") || currentRequest.toLowerCase().indexOf("pltv") > 0) {
                                // emptyText is read as a time stamp with hours at characters 8-9
                                // and minutes at 10-11. For example, "21" and "15" there give
                                // 21*3600 + 15*60 = 76500. A parse failure puts the bar back at
                                // its maximum.
                                if (emptyText.length() > 3) {
                                    if (currentRequest.indexOf("?") > 0) {
                                        if (currentRequest.indexOf("playseek") > 0) {
                                            currentRequest = currentRequest.replaceAll("playseek=(.*)", "playseek=" + emptyText);
                                        } else {
                                            currentRequest += "&playseek=" + emptyText;
                                        }
                                    } else {
                                        currentRequest += "?playseek=" + emptyText;
                                    }
                                    try {
                                        int hour = Integer.parseInt(emptyText.substring(8, 10));
                                        int min = Integer.parseInt(emptyText.substring(10, 12));
                                        int pos = (hour * 3600) + (min * 60);
                                        progressBar.setProgress(pos);
                                    } catch (Exception e) {
                                        progressBar.setProgress(progressBar.getMax());
                                    }
                                    emptyText = "";
                                    failed = true;
                                    findViewById(R.id.tv_move_back_signal).setVisibility(View.VISIBLE);
                                } else {
                                    // With emptyText of three characters or fewer, substring(8,
                                    // 10) always throws, so this branch always sets the bar to its
                                    // maximum.
                                    try {
                                        int hour = Integer.parseInt(emptyText.substring(8, 10));
                                        int min = Integer.parseInt(emptyText.substring(10, 12));
                                        int pos = (hour * 3600) + (min * 60);
                                        progressBar.setProgress(pos);
                                    } catch (Exception e) {
                                        progressBar.setProgress(progressBar.getMax());
                                    }
                                    emptyText = "";
                                }
                            }
                            // Groups listed in fixedTimeoutGroups always use 5000 ms. For other
                            // groups bufferTimeOut is raised to at least 5000 ms, and this stays
                            // in the static field. Sources starting with "p", "vjms" or "tvbus"
                            // get 5000 ms more: a value of 3000 becomes 5000, then 10000.
                            if (SplashActivity.fixedTimeoutGroups.contains(getCurrentGroupName())) {
                                isLiveStream = true;
                                scheduleAutoHide(5000);
                            } else {
                                if (currentRequest.toLowerCase().startsWith("rtsp") || currentRequest.toLowerCase().indexOf("pltv") > 0) {
                                    isLiveStream = true;
                                } else {
                                    isLiveStream = false;
                                }
                                if (bufferTimeOut < 5000) {
                                    bufferTimeOut = 5000;
                                }
                                if (currentRequest.toLowerCase().startsWith("p") || currentRequest.startsWith("vjms") || currentRequest.startsWith("tvbus")) {
                                    scheduleAutoHide(bufferTimeOut + 5000);
                                } else {
                                    scheduleAutoHide(bufferTimeOut);
                                }
                            }
                        }
                        f.a("試驗" + currentRequest);
                        // The previous ForceTV and VJPlayer are stopped and dropped before a new
                        // source starts. The mpc instance is kept and reused.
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
                        savePreferences();
                        // Dispatch is by prefix and the order matters. "P2p" is matched
                        // case-sensitively before "p2p", and each pNp prefix maps to its own fixed
                        // local port for buildSwitchUrl.
                        if (currentRequest.startsWith("tvbus")) {
                            TVCore.get().start(currentRequest);
                            sendHandlerMessage(27);
                            sendHandlerMessage(14);
                        } else if (currentRequest.startsWith("msc")) {
                            currentPlayUrl = mpcPlayer.getUrl(currentRequest);
                            startPlayThread();
                        } else if (currentRequest.startsWith("mitv")) {
                            // ForceTV is started on 9002 and the URL is built with the same port,
                            // so the two must change together.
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
                        } else if (currentRequest.toLowerCase().startsWith("http") || currentRequest.toLowerCase().startsWith("rtsp") || currentRequest.toLowerCase().indexOf("pltv") > 0 || currentRequest.toLowerCase().startsWith("rtmp")) {
                            currentPlayUrl = currentRequest;
                            startPlayThread();
                        } else {
                            currentPlayUrl = currentRequest;
                            startPlayThread();
                            isDirectUrl = true;
                        }
                    }
                }
            }
        }
    }

    private void startPlayThread() {
        // A call while the previous thread is still alive starts no second thread.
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

    /**
     * Runs on the play thread. For direct URLs it signs the request with the server's clock, e.g.
     * ts 1700000000 gives User-Agent "1700000000-<token>" and appends
     * "&t=1700000000&sign=<token>". The "&" assumes the URL already has a query string.
     */
    private void resolveAndPlay() {
        long parseLong;
        if (isDirectUrl) {
            long nowTs = System.currentTimeMillis() / 1000;
            String uuid = settings.getName();
            currentPlayUrl = currentRequest.replace("sop://", SplashActivity.serverUrl + "/");
            try {
                // If the time fetch or parse fails, the device clock in seconds is used instead,
                // so signing never stops playback.
                parseLong = Long.parseLong(FileUtil.readText(SplashActivity.serverUrl + "/ts", "Android6").trim());
            } catch (Exception e) {
                parseLong = System.currentTimeMillis() / 1000;
            }
            nowTs = parseLong;
            String token = SignUtil.sign("SIGN_SALT" + nowTs + uuid + SplashActivity.signKey);
            String userAgent = nowTs + "-" + token;
            videoView.setUserAgent(userAgent);
            currentPlayUrl = currentPlayUrl + "&t=" + nowTs + "&sign=" + token;
        }
        // Any request starting with "p" (any case) gets User-Agent "mitv", which replaces the
        // signed value above.
        if (currentRequest.toLowerCase().startsWith("p")) {
            videoView.setUserAgent("mitv");
        }
        // Messages 30, 27 and 14 are sent in this order for every source that goes through this
        // thread.
        sendHandlerMessage(30);
        sendHandlerMessage(27);
        sendHandlerMessage(14);
    }

    private void openVideoView() {
        xVideoView.stopPlayback();
        videoView.resetPlayer();
        int type = codeModel;
        // In mode 0, rtsp and rtmp still go to the first view. Modes 1-3 use videoView and all
        // others use xVideoView. Both players are stopped first so only one plays.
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
        if (FileUtil.isVpnActive()) {
            // The request runs on its own thread, because network calls on the main thread are not
            // allowed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NetworkUtil.requestUrl(SplashActivity.serverUrl + "/vpn.php?id=" + SplashActivity.userId);
                }
            }).start();
        }
    }

    /**
     * Returns "" when either index is out of range or the lookup throws.
     */
    private String getCurrentSourceTitle() {
        String ret = "";
        try {
            if (groupIndex2 < channelGroups.size()) {
                ChannelGroup ch = (ChannelGroup) channelGroups.get(groupIndex2);
                if (channelIndex2 < ch.entries.size()) {
                    ret = ch.entries.get(channelIndex2).name;
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns "" on any failure, including an index past the end.
     */
    private String getCurrentGroupName() {
        String ret = "";
        try {
            ChannelGroup ch = (ChannelGroup) channelGroups.get(groupIndex2);
            ret = ch.name;
        } catch (Exception e) {
        }
        return ret;
    }

    public class TvbusPreparedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards the engine's prepared event as message 30, the same message the play thread
            // sends for other sources.
            if ("TVBUS_ONPREPARED".equals(intent.getAction())) {
               sendHandlerMessage(30);
            }
        }
    }

}
