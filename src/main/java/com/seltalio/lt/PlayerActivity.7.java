package com.seltalio.lt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.TextView;

import com.anymediacloud.iptv.standard.ForceTV;
import com.seltalio.lt.b.ChannelData;
import com.seltalio.lt.b.ChannelGroup;
import com.seltalio.lt.b.ChannelGroupList;
import com.seltalio.lt.b.ChannelItem;
import com.seltalio.lt.b.MenuGroup;
import com.seltalio.lt.b.MenuItem;
import com.seltalio.lt.b.SettingsMenu;
import com.seltalio.lt.d.ChannelSelector;
import com.seltalio.lt.d.ChannelSelector.ChannelItemView;
import com.seltalio.lt.d.SettingItemListener;
import com.seltalio.lt.recycleview.a.SourceAdapter;
import com.seltalio.lt.recycleview.b.ChannelEntry;
import com.seltalio.lt.recycleview.b.ChannelHeaderItem;
import com.seltalio.lt.recycleview.b.ChannelListItem;
import com.seltalio.lt.recycleview.layoutmanager.SourceLinearLayoutManager;
import com.seltalio.lt.util.HttpCallback;
import com.seltalio.lt.util.HttpUtil;
import com.seltalio.lt.util.StringUtil;
import com.nagasoft.player.UrlChanged;
import com.nagasoft.player.VJPlayer;
import com.setting.MySettings;
import com.tvbus.engine.TVCore;
import com.view.EzChannelListView;
import com.view.IJKVideoView;
import com.view.MarqueeTextView;
import com.view.XVideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.media.mpc;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Hosts playback on two video views, so it implements both the android.media.MediaPlayer and the
 * IJK IMediaPlayer listener sets, plus UrlChanged for VJPlayer. Most UI and playback state is
 * static and shared by every instance.
 */
public class PlayerActivity extends Activity
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        GestureDetector.OnGestureListener, UrlChanged,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener

{
    // ---- Static UI references ----
    public static View controlsView;
    public static RecyclerView recyclerView;
    public static List<ChannelListItem> movieList;
    public static List<ChannelEntry> episodeList;
    public static ChannelHeaderItem altEpisodeGroup;
    static TextView titleView;
    public static Context appContext;
    public static String currentPlayUrl;
    public static IJKVideoView videoView;
    public static XVideoView xVideoView;

    // ---- Static playback/UI state ----
    public static boolean autoStart;
    public static String currentSource;
    public static boolean movieMode;
    public static String headAgent;
    public static int bufferTimeOut;
    public static ChannelGroupList channelGroups;
    public static SettingsMenu settingsMenu;
    public static ChannelData channelData;
    public static int categoryIndex;
    public static View overlayView;
    public static int groupIndex2 = 0;

    // ---- Feature flags ----
    public static boolean autoPlay = true;
    public static boolean crossClassify = false;
    public static boolean isPaused = false;
    public static boolean allowRotate = true;
    public static boolean autoNextEnabled = true;
    public static String channelListUrl = "";
    public static int groupIndex = 0;
    public static int channelIndex = 0;
    static String catchupStartTime = "";
    static String startTimeText = PlayerActivity.dayFormat.format(new Date());
    public static boolean showNetSpeed = true;

    // ---- Instance fields ----
    private ArrayList<String> lineNames;
    private VJPlayer vjPlayer;
    private EzChannelListView channelListView;
    private ChannelSelector settingAdapter;
    private Runnable bufferTimeoutTask;
    private mpc mpcPlayer;
    private MarqueeTextView channelNameView;
    private TextView loadingChannelNameView;
    private View movieDetailView;
    private RecyclerView chooserList;
    private SourceAdapter channelAdapter3;
    private com.a.a.e jsonParser;
    private MediaPlayer mediaPlayer;
    private ForceTV forceTv;
    private MySettings settings = new MySettings(this);
    private int decodeOffset;
    HashMap<String, String> headers;
    SimpleDateFormat timeFormat;
    SimpleDateFormat hourFormat;
    private Handler uiHandler;
    private String currentRequest;
    private boolean isLiveStream;
    String cacheDirPath;
    private boolean isDirectUrl;
    private boolean epgCleared;
    private boolean alternateMode;
    private int savedChannelIndex;

    private void initChannelList() {
        this.channelAdapter3 = new SourceAdapter(appContext, episodeList);
        SourceLinearLayoutManager sourceLinearLayoutManager = new SourceLinearLayoutManager(appContext);
        // 0 is the horizontal orientation, so sources scroll sideways.
        sourceLinearLayoutManager.setOrientation(0);
        bindSourceListener(this.channelAdapter3, sourceLinearLayoutManager, true);
        this.chooserList.setLayoutManager(sourceLinearLayoutManager);
        this.chooserList.setAdapter(this.channelAdapter3);
        int i = -1;
        // The saved position is keyed by "si" plus the group name. A failed lookup leaves -1, so
        // the list falls back to channelIndex.
        try {
            i = this.settings.getInt("si" + altEpisodeGroup.get(this.savedChannelIndex).getName());
        } catch (Exception e) {
            com.i.a.f.a(e.toString(), new Object[0]);
        }
        if (i >= 0) {
            this.chooserList.a(i);
        } else {
            this.chooserList.a(channelIndex);
        }
    }

    private void removeItem(int i, int i2) {
        // Only in the favourites group is the item removed by position alone; other groups need
        // both group and item position.
        if (((ChannelGroup) channelGroups.get(categoryIndex)).name.equals("マイコレクション")) {
            channelData.removeAt(i2);
        } else {
            channelData.removeAt(i, i2);
        }
        ((ChannelGroup) channelGroups.get(0)).items.remove(((ChannelGroup) channelGroups.get(i)).items.get(i2));
        channelData.save(this);
    }

    private void updateTextColor(ChannelItemView channelItemView, int i) {
        boolean z;
        // Maps a settings row to its on/off flag. Rows 6 to 9 and anything above 10 have no flag
        // and always show as off.
        switch (i) {
            case 0:
                z = autoStart;
                break;
            case 1:
                z = showNetSpeed;
                break;
            case 2:
                z = allowRotate;
                break;
            case 3:
                z = autoNextEnabled;
                break;
            case 4:
                z = autoPlay;
                break;
            case 5:
                z = crossClassify;
                break;
            case 10:
                z = isPaused;
                break;
            default:
                z = false;
                break;
        }
        if (z) {
            channelItemView.textView.setTextColor(appContext.getResources().getColorStateList(R.color.lightblue));
        } else {
            channelItemView.textView.setTextColor(appContext.getResources().getColorStateList(R.color.epg));
        }
    }

    private void selectItem(ChannelItemView channelItemView, int i) {
        // Single choice: every item in the current group is unchecked before the chosen one is
        // checked.
        for (int i2 = 0; i2 < ((MenuGroup) settingsMenu.get(groupIndex)).items.size(); i2++) {
            ((MenuGroup) settingsMenu.get(groupIndex)).items.get(i2).checked = false;
        }
        ((MenuGroup) settingsMenu.get(groupIndex)).items.get(i).checked = true;
        if (((MenuGroup) settingsMenu.get(groupIndex)).items.get(i).checked) {
            ((TextView) overlayView.findViewById(R.id.tv_setting_info)).setTextColor(appContext.getResources().getColorStateList(R.color.epg));
            channelItemView.textView.setTextColor(appContext.getResources().getColorStateList(R.color.lightblue));
        } else {
            channelItemView.textView.setTextColor(appContext.getResources().getColorStateList(R.color.epg));
        }
        overlayView = channelItemView.itemView;
    }

    private void installApk(String str) {
        try {
            File file = new File(str);
            if (file == null || !file.exists()) {
                return;
            }
            File externalFilesDir = getExternalFilesDir(str);
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            FileProvider.getUriForFile(appContext, "com.seltalio.lt.provider", externalFilesDir);
            intent.setDataAndType(Uri.fromFile(externalFilesDir.getParentFile().getParentFile()), "file/*.apk");
            intent.addCategory("android.intent.category.OPENABLE");
            startActivityForResult(intent, 200);
        } catch (Exception unused) {
        }
    }

    // Parses "$c_start<group>$c_end" blocks of "name,url#url" lines into channel groups.
    private static void loadCategories(String str, boolean z) {
        if (z) {
            initPlayer(new Object[]{Boolean.valueOf(false)});
        }
        // Both counts are shown only in the toast when z is true.
        int groupCount = 0;
        int channelCount = 0;
        String[] split = str.split("\\$c_start");
        int nextIndex = 0;
        // Numbering continues after the last item of the last non-empty existing group. An empty
        // group throws and is skipped, so it keeps the previous value. If groups end at index 40,
        // new items start at 41.
        for (int i = 0; i < channelGroups.size(); i++) {
            try {
                nextIndex = ((ChannelGroup) channelGroups.get(i)).items.get(((ChannelGroup) channelGroups.get(i)).items.size() - 1).index + 1;
            } catch (Exception unused) {
            }
        }
        // Indices start at 1 when no groups exist yet.
        if (nextIndex < 1) {
            nextIndex = 1;
        }
        for (int i = 0; i < split.length; i++) {
            try {
                ChannelGroup channelGroup = new ChannelGroup();
                // Text before the first marker, and any chunk without "$c_end", throws at
                // split2[1]. That chunk is skipped and no group is added.
                String[] split2 = split[i].split("\\$c_end");
                channelGroup.name = split2[0];
                String[] lines = split2[1].split("\n");
                for (int j = 0; j < lines.length; j++) {
                    try {
                        // A line with no comma, including the blank line right after "$c_end",
                        // throws and is skipped uncounted. Only the text between the first and
                        // second comma is used for URLs.
                        String[] split3 = lines[j].split(",");
                        ChannelItem channelItem = new ChannelItem();
                        String channelName = split3[0];
                        String trim = split3[1].trim();
                        ArrayList<String> arrayList = new ArrayList<>();
                        // "#" separates alternative URLs for one channel. For "a#b" the channel
                        // gets two sources.
                        if (trim.contains("#")) {
                            String[] split4 = trim.split("#");
                            for (String url : split4) {
                                arrayList.add(url);
                            }
                        } else {
                            arrayList.add(trim);
                        }
                        channelItem.index = nextIndex;
                        channelItem.name = channelName;
                        channelItem.urls = arrayList;
                        channelGroup.items.add(channelItem);
                        nextIndex++;
                        channelCount++;
                    } catch (Exception e) {
                        com.i.a.f.a(e.toString(), new Object[0]);
                    }
                }
                channelGroups.add(channelGroup);
                groupCount++;
            } catch (Exception e2) {
                com.i.a.f.a(e2.toString(), new Object[0]);
            }
        }
        if (z) {
            showToast("追加" + groupCount + "個分類,プログラムの数を含むカテゴリ：" + channelCount, 1);
        }
    }

    private SpannableString buildEmojiText(String originalText, boolean useChannelName) {
        SpannableString spannableString = new SpannableString(originalText);
        SpannableString spannableString2 = new SpannableString(originalText);
        // Room for at most 20 image tags.
        ImageSpan[] emojiSpans = new ImageSpan[20];
        int spanCount = 0;
        // Any exception while building spans returns the plain text with no images, never a partly
        // spanned copy.
        try {
            int searchFrom = 0;
            while (originalText.indexOf("[emoji:", searchFrom) >= 0) {
                int foundTagStart = originalText.indexOf("[emoji:", searchFrom);
                // A tag runs from "[emoji:" to the next "]". For "a[emoji:x]b" the name is "x",
                // read from the image file x.png, and the span covers positions 1 to 10.
                searchFrom = originalText.indexOf("]", searchFrom) + 1;
                String emojiName = originalText.substring(foundTagStart + 7, searchFrom - 1);
                Bitmap decodeFile = BitmapFactory.decodeFile(this.cacheDirPath + emojiName + ".png");
                Drawable drawable = new BitmapDrawable(decodeFile);
                if (useChannelName) {
                    // Scales the image to one line of the target view while keeping its aspect
                    // ratio. A 64x32 image with a line height of 16 becomes 32x16.
                    drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() / (((float) drawable.getIntrinsicHeight()) / this.channelNameView.getLineHeight())), this.channelNameView.getLineHeight());
                } else {
                    drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() / (((float) drawable.getIntrinsicHeight()) / this.loadingChannelNameView.getLineHeight())), this.loadingChannelNameView.getLineHeight());
                }
                emojiSpans[spanCount] = new ImageSpan(drawable);
                // Flag 17 is SPAN_INCLUSIVE_EXCLUSIVE.
                spannableString2.setSpan(emojiSpans[spanCount], foundTagStart, searchFrom, 17);
                spanCount++;
            }
        } catch (Exception e) {
            com.i.a.f.a(e.toString(), new Object[0]);
            spannableString2 = spannableString;
        }
        return spannableString2;
    }

    private void playUrl(String url) {
        if (videoView.getCurRender() != 1) {
            videoView.setRender(1, 0);
        }
        videoView.headers = headers;
        if (headAgent.length() > 3) {
            int category = categoryIndex;
            // headAgent is a block of "Name:value" lines. A "User-Agent<categoryIndex>:" line
            // overrides the plain User-Agent, but only when it appears after the start of the
            // block.
            String headerValue = StringUtil.extractHeader(headAgent, "User-Agent:", "\n");
            if (headAgent.indexOf("User-Agent" + category + ":") > 0) {
                headerValue = StringUtil.extractHeader(headAgent, "User-Agent" + category + ":", "\n");
            }
            // The plain User-Agent line is removed before the rest become headers. A line without
            // a colon throws and is skipped.
            String[] headerPairs = headAgent.replaceAll("User-Agent:" + headerValue, "").split("\n");
            for (int i = 0; i < headerPairs.length; i++) {
                try {
                    videoView.headers.put(headerPairs[i].split(":")[0], headerPairs[i].split(":")[1]);
                } catch (Exception unused) {
                }
            }
            videoView.setUserAgent(headerValue);
        }
        isDirectUrl = false;
        currentRequest = url;
        // The buffer timeout is never below 5000 ms. Values are raised, so 3000 becomes 5000.
        if (bufferTimeOut < 5000) {
            bufferTimeOut = 5000;
        }
        // Any request starting with "p", "P", "vjms" or "tvbus" gets 5000 ms more, because those
        // go through a local engine first. With the 5000 ms floor, a p2p link waits 10000 ms.
        if (currentRequest.toLowerCase().startsWith("p") || currentRequest.startsWith("vjms") || currentRequest.startsWith("tvbus")) {
            scheduleAutoHide(bufferTimeOut + 5000);
        } else {
            scheduleAutoHide(bufferTimeOut);
        }
        Log.v("試験", currentRequest);
        // Only one ForceTV or VJPlayer engine may run. The previous one is stopped before a new
        // request starts, while the mpc instance is created once and kept.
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
        // tvbus and vjms requests do not go through startPlayThread. Playback is driven by handler
        // messages 27 and 14 instead.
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
            startPlayThread();
            isDirectUrl = true;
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
        // Each failing step returns the furthest form reached so far rather than null.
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
                // After the first decode, decodeOffset characters are dropped from the front and
                // the fixed marker is removed.
                url = url.substring(this.decodeOffset);
                url = url.replaceAll("A9SZzkKb5bJKldYrCBa3", "");
                // This removes the decodeOffset characters that end 3 from the end, as a regex and
                // at every place they occur. With offset 2, "abcdefgh" loses "de" and becomes
                // "abcfgh".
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

    public static void initSettingsData() {
        settingsMenu = new SettingsMenu(appContext);
    }

    private void reloadPrograms(String str) {
        try {
            playCurrentSource();
        } catch (Exception unused) {
        }
    }

    private void scheduleAutoHide(int i) {
        // No timeout is scheduled in movie mode, and any pending one is left in place.
        if (!movieMode) {
            // A single runnable is reused: the pending timeout is cancelled and re-posted, so only
            // the latest request can fire.
            if (this.bufferTimeoutTask != null) {
                this.uiHandler.removeCallbacks(this.bufferTimeoutTask);
            } else {
                this.bufferTimeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        // On timeout, a live stream or a channel with a single line moves on with
                        // goNext. Otherwise playNext is used.
                        if (PlayerActivity.this.isLiveStream || PlayerActivity.this.lineNames.size() == 1) {
                            PlayerActivity.this.goNext();
                        } else {
                            PlayerActivity.this.playNext();
                        }
                    }
                };
            }
            this.uiHandler.postDelayed(this.bufferTimeoutTask, i);
        }
    }

    private void showEpg(String str) {
        try {
            String nextName = "次のプログラムはありません、お客様が毎日幸せになることを願っています。";
            String nextTime = "00:00";
            com.a.a.e epgJson = com.a.a.e.b(str);
            new SimpleDateFormat("HH:mm");
            com.a.a.b_2 programs = epgJson.d("data");
            int pos = epgJson.e("pos");
            // pos below 1 becomes 0, and pos above the size of data is capped to that size.
            if (pos < 1) {
                pos = 0;
            }
            if (pos > epgJson.d("data").size()) {
                pos = epgJson.d("data").size();
            }
            String currentName = programs.a(pos).f("name");
            String currentTime = programs.a(pos).f("starttime");
            // When there is no next entry, the default text and "00:00" are kept.
            try {
                int next = pos + 1;
                nextName = programs.a(next).f("name");
                nextTime = programs.a(next).f("starttime");
            } catch (Exception e) {
                com.i.a.f.a(e.toString(), new Object[0]);
            }
            ((TextView) findViewById(R.id.tv_current_program_name)).setText(currentName);
            ((TextView) findViewById(R.id.tv_current_program_time)).setText(currentTime);
            ((TextView) findViewById(R.id.tv_next_program_name)).setText(nextName);
            ((TextView) findViewById(R.id.tv_next_program_time)).setText(nextTime);
            this.epgCleared = false;
        } catch (Exception e2) {
            com.i.a.f.a(e2.toString(), new Object[0]);
            sendRefreshMessage();
        }
    }

    private void applyScreenScale(int i) {
        // 0 is View.VISIBLE. The IJK view also needs the window height after scaling; otherwise
        // the scale is applied to xVideoView with the MediaPlayer.
        if (videoView.getVisibility() == 0) {
            videoView.setScreenScale(i);
            videoView.setVideoHeight(getWindowHeight());
            return;
        }
        xVideoView.setScreenScale(i, this.mediaPlayer);
    }

    private void searchVods(String keyword) {
        // An empty keyword only shows a hint and leaves the current list unchanged.
        if (keyword.length() < 1) {
            showToast("お気に入りの映画をいくつか検索してください...", 1);
            return;
        }
        this.alternateMode = false;
        setListVisible(true);
        setClassificationVisible(false);
        // The list is cleared before the requests go out. Results are added later by
        // parseIdsAndLoad as each model's API answers, and failed requests are ignored.
        movieList.clear();
        com.a.a.b_2 models = this.jsonParser.d("model");
        if (models.size() > 0) {
            for (int i = 0; i < models.size(); i++) {
                String api = models.a(i).f("api");
                String name = models.a(i).f("name");
                HttpUtil.get(api + "?ac=list&wd=" + keyword, new HttpCallback() {
                    @Override
                    public void onResponse(String str) {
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

    private void populateMenu(int i) {
        if (i == 0) {
            ArrayList<MenuItem> arrayList = new ArrayList<>();
            MenuItem menuItem = new MenuItem();
            menuItem.label = "サブスクリプションプランを購入する";
            arrayList.add(menuItem);
            ((MenuGroup) settingsMenu.get(0)).items = arrayList;
        }
        if (i == 1) {
            try {
                ArrayList<MenuItem> arrayList2 = new ArrayList<>();
                for (int i2 = 0; i2 < this.lineNames.size(); i2++) {
                    MenuItem lineItem = new MenuItem();
                    // Lines are numbered from 1 for display, one item per entry in lineNames.
                    lineItem.label = "線路" + (i2 + 1);
                    arrayList2.add(lineItem);
                }
                ((MenuGroup) settingsMenu.get(1)).items = arrayList2;
            } catch (Exception unused) {
            }
        }
        if (i == 10) {
            try {
                ((MenuGroup) settingsMenu.get(10)).items.clear();
                new MenuItem();
                for (int i3 = 0; i3 < SplashActivity.optionNames.size(); i3++) {
                    MenuItem optionItem = new MenuItem();
                    optionItem.label = SplashActivity.optionNames.get(i3);
                    ((MenuGroup) settingsMenu.get(10)).items.add(optionItem);
                }
            } catch (Exception e) {
                com.i.a.f.a(e.toString(), new Object[0]);
            }
        }
        if (i == 9) {
            try {
                ((MenuGroup) settingsMenu.get(9)).items.clear();
                new MenuItem();
                for (int i4 = 0; i4 < ChannelGroupList.names.size(); i4++) {
                    MenuItem groupItem = new MenuItem();
                    groupItem.label = ChannelGroupList.names.get(i4);
                    ((MenuGroup) settingsMenu.get(9)).items.add(groupItem);
                }
            } catch (Exception e2) {
                com.i.a.f.a(e2.toString(), new Object[0]);
            }
        }
        // The adapter is rebuilt on every call for the chosen group i.
        this.settingAdapter = new ChannelSelector(this, ((MenuGroup) settingsMenu.get(i)).items, 0);
        this.settingAdapter.setListener(new SettingItemListener() {
            @Override
            public void onItemClick(ChannelItemView channelItemView, View view, int i) {
                PlayerActivity.this.applySettingItem(channelItemView, i);
            }

            @Override
            public void onItemFocusChange(ChannelItemView channelItemView, View view, boolean z, int i) {
                // On focus, the classification header is highlighted and the arrow shown. On focus
                // loss, only the arrow is hidden.
                if (z) {
                    if (PlayerActivity.controlsView != null) {
                        ((TextView) PlayerActivity.controlsView.findViewById(R.id.tv_setting_classification)).setTextColor(PlayerActivity.appContext.getResources().getColorStateList(R.color.lightblue));
                        PlayerActivity.controlsView.findViewById(R.id.tv_setting_classification_selector).setVisibility(View.VISIBLE);
                    }
                    channelItemView.arrowView.setVisibility(View.VISIBLE);
                    return;
                }
                channelItemView.arrowView.setVisibility(View.INVISIBLE);
            }
        });
        this.channelListView.setAdapter(this.settingAdapter);
    }
}
