package com.seltalio.lt;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.seltalio.lt.channel.ChannelAdapter;
import com.seltalio.lt.channel.ChannelItemListener;
import com.seltalio.lt.b.ChannelGroup;
import com.seltalio.lt.b.ChannelGroupList;
import com.seltalio.lt.data.FavoriteManager;
import com.seltalio.lt.listener.OnFinishListener;
import com.seltalio.lt.listener.callback.OnNetworkListener;
import com.seltalio.lt.listener.callback.OnRefreshListener;
import com.seltalio.lt.listener.callback.OnSaveListener;
import com.seltalio.lt.listener.core.PlayerWatcher;
import com.seltalio.lt.recycleview.adapter.MovieFavoriteAdapter;
import com.seltalio.lt.recycleview.model.Episode;
import com.seltalio.lt.recycleview.model.FavoriteList;
import com.seltalio.lt.recycleview.model.Movie;
import com.seltalio.lt.util.NetworkChecker;
import com.nagasoft.player.UrlChanged;
import com.scwang.smartrefresh.layout.a.i;
import com.setting.MySettings;
import com.view.EzChannelListView;
import com.view.IJKVideoView;
import com.view.XVideoView;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, GestureDetector.OnGestureListener, UrlChanged,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener {
    public static MovieFavoriteAdapter movieFavoriteAdapter;
    public static List<Movie> movies;
    public static List<Episode> episodes;
    public static FavoriteList favoriteMovies;
    public static boolean playListLoaded;
    public static i refreshLayout;
    static TextView infoTextView;
    public static Context appContext;
    public static IJKVideoView ijkVideoView;
    public static XVideoView xVideoView;
    public static String epgApi;
    public static boolean movieMode;
    public static String currentUrl;
    public static int channelNumber;
    public static int sourceIndex;
    public static ChannelGroupList groupList;
    public static FavoriteManager favoriteManager;
    public static int groupIndex;
    public static View rootView;
    public static int playingGroupIndex = 0;
    public static boolean autoPlay = true;
    public static boolean paused = false;
    public static boolean fullScreen = false;
    public static boolean epgEnabled = true;
    public static boolean showTips = true;
    public static int retryCount = 0;
    public static String currentSource = "";
    public static int savedIndex = 0;
    public static int decoderType = 0;
    public static int movieIndex = 0;
    public static int episodeIndex = 0;
    public static String epgUrl = "";
    public static String epgBackupUrl = "";
    static boolean exiting = false;
    NetworkChecker networkChecker;
    private PopupWindow channelPopup;
    private View menuView;
    private ChannelAdapter channelAdapter;
    PlayerHelper playerHelper;
    private EzChannelListView channelListView;
    private EzChannelListView epgListView;
    private View classificationItemView;
    private View channelItemView;
    private View movieInfoView;
    private Runnable refreshRunnable;
    private PopupWindow updatePopup;
    private Runnable updateDialogRunnable;
    private ProgressBar downloadProgress;
    private Button openFolderButton;
    private int channelIndex = 0;
    private MySettings settings = new MySettings(this);
    com.b.a.g.e imageOptions;
    private int crossGroupIndex;
    private int focusedChannelIndex;
    PlayerWatcher playerWatcher;
    private Handler handler;
    private boolean resumeEnabled;
    String downloadPath;
    private boolean crossGroup;
    private boolean channelClicked;
    private boolean favoritesMode;

    /**
     * Reacts only to the TVBUS_ONPREPARED action and ignores every other broadcast. The work is
     * forwarded as handler message 30, so it runs on the activity's handler rather than inside
     * onReceive.
     */
    public class TvBusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("TVBUS_ONPREPARED".equals(intent.getAction())) {
                PlayerActivity.this.sendHandlerMessage(30);
            }
        }
    }

    /**
     * Expects epgApi to be non-null, because its length is read, and expects playerWatcher,
     * handler and networkChecker to be set before this runs.
     */
    void initWatchers() {
        epgUrl = "http://203.0.113.10:3344/iptv/iptv/apps/epg/live_proxy_epg.php";
        epgBackupUrl = "http://203.0.113.10:3344/iptv/iptv/apps/epg/live_proxy_epg.php";
        // A custom EPG API replaces both URLs only when it is longer than 4 characters. For
        // example, "" or "http" keeps the built-in URLs.
        if (epgApi.length() > 4) {
            epgUrl = epgApi;
            epgBackupUrl = epgApi;
        }
        // A network change replays the stream only if the checker reports a connection, so a drop
        // never triggers a replay.
        playerWatcher.setNetworkListener((OnNetworkListener) () -> {
            if (networkChecker.isConnected(appContext)) {
                replay();
            }
        });
        playerWatcher.setRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // The runnable is created once and then reused, so removeCallbacks can find
                    // the pending post. For example, three refresh events 300 ms apart produce a
                    // single showPlayerInfo call, 800 ms after the last one.
                    if (PlayerActivity.this.refreshRunnable != null) {
                        PlayerActivity.this.handler.removeCallbacks(PlayerActivity.this.refreshRunnable);
                    } else {
                        PlayerActivity.this.refreshRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PlayerActivity.this.showPlayerInfo(true);
                            }
                        };
                    }
                    // Debounce: only the last event within 800 ms takes effect
                    PlayerActivity.this.handler.postDelayed(PlayerActivity.this.refreshRunnable, 800L);
                } catch (Exception e) {}
            }
        });
        // Saves the current playback position
        playerWatcher.setSaveListener((OnSaveListener) () -> {
            long position;
            // Visibility 0 is View.VISIBLE. The position comes from whichever player view is
            // currently shown.
            if (ijkVideoView.getVisibility() == 0) {
                position = ijkVideoView.getCurrentPosition();
            } else {
                position = xVideoView.getCurrentPosition();
            }
            // Positions are stored only after either player has passed 10. Movies are keyed by
            // name + source + episode name. Live channels are keyed by group key + channel key.
            if (movieMode) {
                try {
                    if (xVideoView.getCurrentPosition() > 10 || ijkVideoView.getCurrentPosition() > 10) {
                        // In favorites mode the movie comes from favoriteMovies and the episode
                        // from the separate episodes list. Otherwise the episode comes from the
                        // movie's own list. Indices out of range are caught and logged, and
                        // nothing is saved.
                        if (favoritesMode) {
                            settings.putLong(favoriteMovies.get(movieIndex).getName()
                                    + favoriteMovies.get(movieIndex).getSource() + episodes.get(episodeIndex).getName(),
                                    position);
                        } else {
                            settings.putLong(movies.get(movieIndex).getName() + movies.get(movieIndex).getSource()
                                    + ((Episode) movies.get(movieIndex).getEpisodes().get(episodeIndex)).getName(),
                                    position);
                        }
                    }
                } catch (Exception e) {
                    com.i.a.f.a(e.toString(), new Object[0]);
                }
            } else if (resumeEnabled
                    && (xVideoView.getCurrentPosition() > 10 || ijkVideoView.getCurrentPosition() > 10)) {
                settings.putLong(getGroupKey() + getChannelKey(), position);
            }
        });
    }

    /**
     * Returns true only when a favorite was added. A position at or past the group's channel count
     * returns false and changes nothing. If the channel is already a favorite, or the current
     * group's name equals the literal compared here, the entry is removed. In that group the row
     * is also dropped from the adapter.
     */
    protected boolean toggleFavorite(int position) {
        boolean result;
        if (((ChannelGroup) groupList.get(groupIndex)).channels.size() <= position) {
            result = false;
        } else if (!favoriteManager.isFavorite(groupIndex, position)
                && !((ChannelGroup) groupList.get(groupIndex)).name
                        .equals("\u30de\u30a4\u30b3\u30ec\u30af\u30b7\u30e7\u30f3")) {
            addFavorite(groupIndex, position);
            showToast("\u3059\u3067\u306b\u30b3\u30ec\u30af\u30b7\u30e7\u30f3\u3057\u305f!", 0);
            result = true;
        } else {
            removeFavorite(groupIndex, position);
            showToast("\u30a2\u30f3\u30b3\u30ec\u30af\u30c8!", 0);
            if (((ChannelGroup) groupList.get(groupIndex)).name
                    .equals("\u30de\u30a4\u30b3\u30ec\u30af\u30b7\u30e7\u30f3")) {
                try {
                    channelAdapter.notifyItemRemoved(position);
                    // Rebinding from the removed position onward updates the rows that shifted up.
                    // For example, removing row 2 of 6 rebinds rows 2 to 5.
                    channelAdapter.notifyItemRangeChanged(position, channelAdapter.getItemCount());
                } catch (Exception e) {
                    com.i.a.f.a(e.toString(), new Object[0]);
                }
            }
            result = false;
        }
        return result;
    }

    /**
     * Does nothing while updateStatus is 0. Otherwise the popup is built and shown 1000 ms later
     * on the handler.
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
                // When forceUpdate is above 0, the OK and Cancel buttons are hidden (4 is
                // View.INVISIBLE) and the download starts with no user choice.
                if (UpdateChecker.forceUpdate > 0) {
                    // Forced update: start downloading right away
                    okButton.setVisibility(4);
                    cancelButton.setVisibility(4);
                    downloadProgress.setVisibility(0);
                    openFolderButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PlayerActivity.this.openFolder(PlayerActivity.this.downloadPath);
                        }
                    });
                    new DownloadThread().start();
                } else {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                PlayerActivity.this.updatePopup.dismiss();
                            } catch (Exception e) {
                                com.i.a.f.a(e.toString(), new Object[0]);
                            }
                        }
                    });
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clicked) {
                            // Hiding both buttons once the download starts stops a second
                            // DownloadThread from being started from this popup.
                            okButton.setVisibility(4);
                            cancelButton.setVisibility(4);
                            PlayerActivity.this.downloadProgress.setVisibility(0);
                            new DownloadThread().start();
                        }
                    });
                    openFolderButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PlayerActivity.this.openFolder(PlayerActivity.this.downloadPath);
                        }
                    });
                }
                // Width is half the screen and height -2 is WRAP_CONTENT. The transparent
                // background together with setOutsideTouchable lets a tap outside dismiss the
                // popup. setFocusable lets the popup take key events.
                updatePopup = new PopupWindow(view, getScreenWidth() / 2, -2);
                updatePopup.setBackgroundDrawable(new ColorDrawable(0));
                updatePopup.setFocusable(true);
                updatePopup.setOutsideTouchable(true);
                updatePopup.update();
                // Gravity 17 is Gravity.CENTER, so the popup is centered over the window holding
                // ijkVideoView.
                updatePopup.showAtLocation(PlayerActivity.ijkVideoView, 17, 0, 0);
            };
            handler.postDelayed(updateDialogRunnable, 1000L);
        }
    }

    /**
     * A channel state of 0 only shows the no-channels message, and playing state is left as it
     * was. A crossGroupIndex of 0 counts as unset, so cross-group play of group 0 falls back to
     * groupIndex.
     */
    public void selectChannel(int index) {
        try {
            if (channelAdapter.getChannelState(index) == 0) {
                showNoChannels();
            } else {
                channelAdapter.setPlayingPosition(index);
                this.channelIndex = index;
                if (crossGroupIndex != 0 && crossGroup) {
                    playingGroupIndex = crossGroupIndex;
                } else {
                    playingGroupIndex = groupIndex;
                }
                // savedIndex is read before playChannel so playback can use the stored value for
                // this channel. The popup is dismissed only when this path succeeds.
                savedIndex = settings.getInt(getChannelKey());
                playChannel();
                channelPopup.dismiss();
            }
        } catch (Exception e) {
            com.i.a.f.a(e.toString(), new Object[0]);
        }
    }

    /**
     * Outside favorites mode, null or recommended entries are refused. An index out of range also
     * lands in the catch and shows the same toast. Returns true only when the movie was added.
     */
    protected boolean toggleMovieFavorite(int position) {
        try {
            if (!favoritesMode) {
                if (movies.get(position) == null) {
                    showToast("\u304a\u3059\u3059\u3081\u30da\u30fc\u30b8\u306f\u30d6\u30c3\u30af\u30de\u30fc\u30af\u3067\u304d\u307e\u305b\u3093\uff01",
                            0);
                    return false;
                }
                if (movies.get(position).isRecommend()) {
                    showToast("\u304a\u3059\u3059\u3081\u30da\u30fc\u30b8\u306f\u30d6\u30c3\u30af\u30de\u30fc\u30af\u3067\u304d\u307e\u305b\u3093\uff01",
                            0);
                    return false;
                }
            }
        } catch (Exception e) {
            showToast("\u304a\u3059\u3059\u3081\u30da\u30fc\u30b8\u306f\u30d6\u30c3\u30af\u30de\u30fc\u30af\u3067\u304d\u307e\u305b\u3093\uff01",
                    0);
            return false;
        }
        boolean result;
        // Only in favorites mode is the row also removed from movieFavoriteAdapter, because that
        // adapter lists the favorites themselves.
        if (favoritesMode) {
            if (favoriteMovies.containsMovie(favoriteMovies.get(position).getName(),
                    favoriteMovies.get(position).getSource())) {
                removeMovieFavorite(favoriteMovies.get(position).getName(), favoriteMovies.get(position).getSource(),
                        position);
                showToast("\u30a2\u30f3\u30b3\u30ec\u30af\u30c8!", 0);
                movieFavoriteAdapter.notifyItemRemoved(position);
                movieFavoriteAdapter.notifyItemRangeChanged(position, movieFavoriteAdapter.getItemCount());
                result = false;
            } else {
                addMovieFavorite(position);
                showToast("\u3059\u3067\u306b\u30b3\u30ec\u30af\u30b7\u30e7\u30f3\u3057\u305f!", 0);
                result = true;
            }
        } else if (favoriteMovies.containsMovie(movies.get(position).getName(), movies.get(position).getSource())) {
            removeMovieFavorite(movies.get(position).getName(), movies.get(position).getSource(), position);
            showToast("\u30a2\u30f3\u30b3\u30ec\u30af\u30c8!", 0);
            result = false;
        } else {
            addMovieFavorite(position);
            showToast("\u3059\u3067\u306b\u30b3\u30ec\u30af\u30b7\u30e7\u30f3\u3057\u305f!", 0);
            result = true;
        }
        return result;
    }

    /**
     * Stops at the last episode without wrapping. The index advances before playUrl, so the label,
     * the saved index and the toast all refer to the new episode. All exceptions are swallowed.
     */
    void playNextEpisode() {
        try {
            if (favoritesMode) {
                if (episodeIndex + 1 >= episodes.size()) {
                    showToast("\u3082\u3046\u6700\u5f8c\u306e\u30a8\u30d4\u30bd\u30fc\u30c9\u3067\u3059!", 0);
                } else {
                    episodeIndex++;
                    playUrl(episodes.get(episodeIndex).getUrl());
                    ((TextView) movieInfoView.findViewById(com.seltalio.lt.R.id.movie_cur_play_name))
                            .setText("\u73fe\u5728\u306e\u518d\u751f:" + favoriteMovies.get(movieIndex).getName()
                            + "\u3010" + episodes.get(episodeIndex).getName() + "\u3011");
                    try {
                        // The episode index is stored under "si" + movie name only, so movies with
                        // the same name from different sources share one entry.
                        settings.putInt("si" + favoriteMovies.get(movieIndex).getName(), episodeIndex);
                    } catch (Exception e) {}
                    showToast("\u30d7\u30ec\u30a4\u3092\u958b\u59cb\u3057\u307e\u3059\uff1a"
                            + episodes.get(episodeIndex).getName(), 0);
                }
            } else if (episodeIndex + 1 >= movies.get(movieIndex).getEpisodes().size()) {
                showToast("\u3082\u3046\u6700\u5f8c\u306e\u30a8\u30d4\u30bd\u30fc\u30c9\u3067\u3059!", 0);
            } else {
                episodeIndex++;
                playUrl(((Episode) movies.get(movieIndex).getEpisodes().get(episodeIndex)).getUrl());
                ((TextView) movieInfoView.findViewById(com.seltalio.lt.R.id.movie_cur_play_name))
                        .setText("\u73fe\u5728\u306e\u518d\u751f:" + movies.get(movieIndex).getName() + "\u3010"
                        + ((Episode) movies.get(movieIndex).getEpisodes().get(episodeIndex)).getName() + "\u3011");
                try {
                    settings.putInt("si" + movies.get(movieIndex).getName(), episodeIndex);
                } catch (Exception e) {}
                showToast("\u30d7\u30ec\u30a4\u3092\u958b\u59cb\u3057\u307e\u3059\uff1a"
                        + ((Episode) movies.get(movieIndex).getEpisodes().get(episodeIndex)).getName(), 1);
            }
        } catch (Exception e) {}
    }

    /**
     * Every connection field must be copied from SplashActivity before check(). A finished check
     * reloads the playlist with a single true argument.
     */
    protected void checkUpdate() {
        UpdateChecker updateChecker = new UpdateChecker(this);
        updateChecker.setOnFinishListener(new OnFinishListener() {
            @Override
            public void onFinish() {
                PlayerActivity.reloadPlayList(new Object[]{Boolean.valueOf(true)});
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
     * Same as checkUpdate, except that the toast is shown first and handler message 34 is sent
     * after the reload.
     */
    protected void checkPlaylistUpdate() {
        UpdateChecker updateChecker = new UpdateChecker(this);
        updateChecker.setOnFinishListener(new OnFinishListener() {
            @Override
            public void onFinish() {
                PlayerActivity.reloadPlayList(new Object[]{Boolean.valueOf(true)});
                PlayerActivity.this.sendHandlerMessage(34);
            }
        });
        showToast("\u30d7\u30ed\u30b0\u30e9\u30e0\u30ea\u30b9\u30c8\u306e\u66f4\u65b0\u306f\u6e96\u5099\u4e2d\u3067\u3059", 1);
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
     * Shows the current epgApi as the starting text of an editable field.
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
                // Both EPG URLs become the empty string here. The built-in URLs come back only
                // when initWatchers runs again.
                PlayerActivity.epgApi = "";
                PlayerActivity.epgUrl = PlayerActivity.epgApi;
                PlayerActivity.epgBackupUrl = PlayerActivity.epgApi;
                PlayerActivity.this.settings.putString("epgApi", "");
                PlayerActivity.showToast("EPG \u30a4\u30f3\u30bf\u30fc\u30d5\u30a7\u30a4\u30b9\u3092\u30c7\u30d5\u30a9\u30eb\u30c8\u3068\u3057\u3066\u8a2d\u5b9a\u3057\u307e\u3059\u3002",
                        0);
            }
        });
        builder.setPositiveButton("\u78ba\u304b\u3067\u3059", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The trimmed input is stored as both URLs and persisted without the length
                    // check used in initWatchers.
                    PlayerActivity.epgApi = input.getText().toString().trim();
                    PlayerActivity.epgUrl = PlayerActivity.epgApi;
                    PlayerActivity.epgBackupUrl = PlayerActivity.epgApi;
                    PlayerActivity.this.settings.putString("epgApi", PlayerActivity.epgApi);
                    PlayerActivity.showToast("EPG\u63a5\u7d9a\u53e3\u8a2d\u7f6e\u5148\uff1a" + input.getText().toString(), 0);
                } catch (Exception e) {
                    com.i.a.f.a(e.toString(), new Object[0]);
                    PlayerActivity.showToast("\u30bb\u30c3\u30c8\u30a2\u30c3\u30d7\u30a8\u30e9\u30fc", 0);
                }
            }
        }).show();
        // Focus is requested after show() so the remote can type into the field at once.
        input.requestFocus();
    }

    public void initChannelListListener() {
        channelAdapter.setItemListener(new ChannelItemListener() {
            // This flag is true during onItemClick, so focus changes caused by selectChannel do
            // not overwrite channelIndex (see the !clicking check below).
            boolean clicking = false;

            @Override
            public Boolean onItemLongClick(ChannelAdapter.ViewHolder holder, View view, int position) {
                if (PlayerActivity.this.toggleFavorite(position)) {
                    holder.view.findViewById(com.seltalio.lt.R.id.iv_flavor).setVisibility(0);
                } else {
                    holder.view.findViewById(com.seltalio.lt.R.id.iv_flavor).setVisibility(4);
                }
                return true;
            }

            @Override
            public void onItemClick(View view, int position) {
                clicking = true;
                PlayerActivity.this.channelIndex = position;
                PlayerActivity.this.focusedChannelIndex = PlayerActivity.this.channelIndex;
                PlayerActivity.this.selectChannel(position);
                clicking = false;
            }

            @Override
            public void onItemFocusChange(ChannelAdapter.ViewHolder holder, View view, boolean hasFocus, int position) {
                // Every focus change first resets the previous category and channel highlight
                // views before styling the new item.
                if (PlayerActivity.this.classificationItemView != null) {
                    PlayerActivity.this.classificationItemView
                            .findViewById(com.seltalio.lt.R.id.tv_classification_selector).setVisibility(0);
                    ((TextView) PlayerActivity.this.classificationItemView
                            .findViewById(com.seltalio.lt.R.id.tv_classification))
                            .setTextColor(PlayerActivity.appContext.getResources()
                            .getColorStateList(com.seltalio.lt.R.color.lightblue));
                }
                if (PlayerActivity.this.channelItemView != null) {
                    PlayerActivity.this.channelItemView.findViewById(com.seltalio.lt.R.id.tv_channel_selector)
                            .setVisibility(4);
                    ((TextView) PlayerActivity.this.channelItemView.findViewById(com.seltalio.lt.R.id.tv_channel_name))
                            .setTextColor(PlayerActivity.appContext.getResources()
                            .getColorStateList(com.seltalio.lt.R.color.epg));
                }
                if (hasFocus) {
                    PlayerActivity.this.epgListView.setFocusScrollStrategy(0);
                    PlayerActivity.this.focusedChannelIndex = position;
                    ((TextView) view.findViewById(com.seltalio.lt.R.id.tv_channel_name))
                            .setTextColor(PlayerActivity.appContext.getResources()
                            .getColorStateList(com.seltalio.lt.R.color.lightwhite));
                    PlayerActivity.this.updateEpg(false);
                    PlayerActivity.this.clearEpg();
                } else {
                    ((TextView) view.findViewById(com.seltalio.lt.R.id.tv_channel_name))
                            .setTextColor(PlayerActivity.appContext.getResources()
                            .getColorStateList(com.seltalio.lt.R.color.epg));
                    view.findViewById(com.seltalio.lt.R.id.tv_channel_selector).setVisibility(4);
                    // When focus leaves for the EPG list, the playing row keeps its lightblue
                    // highlight and selector.
                    if (PlayerActivity.this.channelIndex == position && PlayerActivity.this.epgListView.isFocused()) {
                        PlayerActivity.this.channelItemView = holder.view;
                        ((TextView) PlayerActivity.this.channelItemView.findViewById(com.seltalio.lt.R.id.tv_channel_name))
                                .setTextColor(PlayerActivity.appContext.getResources()
                                .getColorStateList(com.seltalio.lt.R.color.lightblue));
                        PlayerActivity.this.channelItemView.findViewById(com.seltalio.lt.R.id.tv_channel_selector)
                                .setVisibility(0);
                    }
                    PlayerActivity.this.channelListView.setFocusable(false);
                }
                if (!clicking) {
                    PlayerActivity.this.channelIndex = position;
                }
                // Each focus change pushes the menu auto-hide back to 10000 ms.
                PlayerActivity.this.delayHideMenu(10000);
            }

            @Override
            public boolean onItemKey(ChannelAdapter.ViewHolder holder, View view, int position, KeyEvent event) {
                boolean handled = true;
                // Action 1 is KeyEvent.ACTION_UP and returns true. Key-down events are acted on
                // and then return false, so the list still applies its default handling.
                if (event.getAction() != 1) {
                    switch (event.getKeyCode()) {
                        // 19 is KEYCODE_DPAD_UP.
                        case 19:
                            // Up on the first item wraps to the end of the list
                            if (position - 1 < 0) {
                                try {
                                    PlayerActivity.this.channelListView.selectPosition(((ChannelGroup) PlayerActivity.groupList
                                            .get(PlayerActivity.playingGroupIndex)).channels.size());
                                } catch (Exception e) {
                                    com.i.a.f.a(e.toString(), new Object[0]);
                                }
                            }
                            break;
                        case 20:
                            {
                                // Down on the last item wraps to the start of the list
                                int next = position + 2;
                                try {
                                    if (next > ((ChannelGroup) PlayerActivity.groupList
                                            .get(PlayerActivity.playingGroupIndex)).channels.size()) {
                                        PlayerActivity.this.channelListView.selectPosition(0);
                                    }
                                    break;
                                } catch (Exception e) {
                                    com.i.a.f.a(e.toString(), new Object[0]);
                                    break;
                                }
                            }
                        // 22 is KEYCODE_DPAD_RIGHT. It rebuilds the EPG for the focused channel.
                        case 22:
                            PlayerActivity.this.clearEpg();
                            PlayerActivity.this.loadEpg();
                            break;
                        // 23 is KEYCODE_DPAD_CENTER and 66 is KEYCODE_ENTER. Both play the row
                        // like a click, and channelClicked is also set.
                        case 23:
                        case 66:
                            {
                                PlayerActivity.this.channelClicked = true;
                                PlayerActivity.this.selectChannel(position);
                                break;
                            }
                        // 82 is KEYCODE_MENU. It toggles the favorite the same way a long click
                        // does and updates the star icon.
                        case 82:
                            if (PlayerActivity.this.toggleFavorite(position)) {
                                holder.view.findViewById(com.seltalio.lt.R.id.iv_flavor).setVisibility(0);
                                break;
                            }
                            holder.view.findViewById(com.seltalio.lt.R.id.iv_flavor).setVisibility(4);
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

    /**
     * Visibility 0 shows both arrow views. hideArrow uses 4 (INVISIBLE), so the layout space is
     * kept.
     */
    public void showArrow() {
        menuView.findViewById(com.seltalio.lt.R.id.tv_arrow).setVisibility(0);
        menuView.findViewById(com.seltalio.lt.R.id.iv_arrow).setVisibility(0);
    }

    public void hideArrow() {
        menuView.findViewById(com.seltalio.lt.R.id.tv_arrow).setVisibility(4);
        menuView.findViewById(com.seltalio.lt.R.id.iv_arrow).setVisibility(4);
    }

    /**
     * The adapter is detached before the child views are removed, so nothing rebinds them. vg_epg
     * is made INVISIBLE, which keeps its layout space.
     */
    public void clearEpg() {
        epgListView.setAdapter(null);
        epgListView.removeAllViews();
        menuView.findViewById(com.seltalio.lt.R.id.vg_epg).setVisibility(4);
    }
}
