package com.seltalio.lt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;
import com.seltalio.lt.b.SettingsMenu;
import com.seltalio.lt.recycleview.item.ChannelHeaderItem;
import com.seltalio.lt.recycleview.item.ChannelListItem;
import com.seltalio.lt.util.FileUtil;
import com.seltalio.lt.util.HttpUtil;
import com.seltalio.lt.d.ChannelSelector.ChannelItemView;
import com.logger.core.Logger;
import com.nagasoft.player.UrlChanged;
import com.setting.MySettings;
import com.toast.view.CustomToast;
import com.view.IJKVideoView;
import com.warkiz.widget.IndicatorSeekBar;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, GestureDetector.OnGestureListener, UrlChanged, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

    public static int groupIndex2 = 0;
    public static com.seltalio.lt.b.ChannelGroupList channelGroups;   //电视分类列表
    public static int categoryIndex;    //组序列号
    public static ChannelHeaderItem altEpisodeGroup;
    public static int channelIndex = 0;
    public static List<ChannelListItem> allItems=new ArrayList<>();
    public static int episodeIndex = 0;

    static Date startDate;       //回放开始日期
    static IndicatorSeekBar progressBar;
    static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    static boolean isCatchupMode = false;
    static boolean isLoading;
    static TextView statusText;
    static CustomToast downloader;
    static String emptyText = "";
    static float seekCount = 0.0F;

    public static Context appContext;
    public static IJKVideoView videoView;
    public static View overlayView;
    public static View controlView;
    static LinearLayout controlLayout;
    public static SettingsMenu categoryList;
    public static int groupIndex = 0;       //选项序列号
    public static com.seltalio.lt.b.ChannelData channelData;            //播放列表
    public static int retryCount = 0;
    public static String currentSource2;    //setting 当前信源提供者
    public static int codeModel;    //设置视频解码
    public static int channelIndex5;         //setting 画面缩放参数
    public static int bufferTimeOut;         //setting 缓冲时间
    public static boolean autoPlay = true;   //setting 滚屏反转换台
    public static boolean crossClassify = false;   //setting 跨分类选台
    public static boolean autoStart;
    public static boolean isPaused = false;
    public static boolean allowRotate = true;
    public static boolean autoNextEnabled = true;
    public static boolean showNetSpeed = true;   //网络信号显示
    public static String headAgent;         //头部替换名
    public static float playbackSpeed = 1.0F;

    private int minTrafficKb;
    private int maxIdleTicks;
    com.seltalio.lt.util.TimeUtil configManager;
    private ArrayList<String> lineNames;
    private Runnable hideChannelListTask;
    private Runnable pendingSwitchTask;
    private Runnable progressRunnable;
    private TextClock clock;
    private int channelIndex4;
    private MySettings settings = new MySettings(this);
    private Handler uiHandler;
    private float seekStep;
    private boolean isGroupSelected;
    SimpleDateFormat timeFormat;
    SimpleDateFormat dayFormat2;


    /**
     * Turns the TVBUS_ONPREPARED broadcast into handler message 30. Any other action is ignored.
     */
    public class TvbusPreparedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("TVBUS_ONPREPARED".equals(intent.getAction())) {
                PlayerActivity.this.sendHandlerMessage(30);
            }
        }
    }

    /**
     * The auto-hide timer stays stopped while the dialog is open. It restarts with 10 seconds
     * after OK, whether or not the password matched.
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
                // A negative channelIndex4 means no group was chosen, so the current category is
                // used.
                if (PlayerActivity.this.channelIndex4 < 0) {
                    PlayerActivity.this.channelIndex4 = PlayerActivity.categoryIndex;
                }
                if (password.equals(((com.seltalio.lt.b.ChannelGroup) PlayerActivity.channelGroups.get(PlayerActivity.this.channelIndex4)).password)) {
                    ((com.seltalio.lt.b.ChannelGroup) PlayerActivity.channelGroups.get(PlayerActivity.this.channelIndex4)).unlocked = true;
                    PlayerActivity.this.refreshEpisodeList(PlayerActivity.this.channelIndex4);
                    PlayerActivity.this.isGroupSelected = false;
                } else {
                    PlayerActivity.showToast ("パスワードが正しくありません!", 0);
                }
                PlayerActivity.this.uiHandler.postDelayed(PlayerActivity.this.hideChannelListTask, 10000L);
            }
        }).show();
        inputText.requestFocus();
    }

    /**
     * Returns only the day of the month after the shift, so Jan 30 plus 3 gives 2. days may be
     * negative.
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
        // The return value is taken from the builder before the command part is appended, so it
        // holds only the proxy base address.
        String result = cmd.toString();
        result = result + "/" + uri.getLastPathSegment();
        cmd.append("/cmd.xml?cmd=switch_chan&server=");
        cmd.append(uri.getHost());
        cmd.append(":");
        cmd.append(uri.getPort());
        cmd.append("&id=");
        String id = uri.getLastPathSegment();
        // The id is the last segment cut at its first dot, so "abc.m3u8" sends id "abc" and keeps
        // "abc.m3u8" in the returned URL. Only a segment without a dot gets ".ts" added.
        int dotIndex = id.indexOf(".");
        if (dotIndex != -1) {
            cmd.append(id.substring(0, dotIndex));
        } else {
            cmd.append(id);
            result = result + ".ts";
        }
        // The original query string is passed on to the switch command unchanged. It never goes
        // into the returned URL.
        if (uri.getQuery() != null) {
            cmd.append("&" + uri.getQuery());
        }
        FileUtil.fetch(cmd.toString());
        return result;
    }


    /**
     * Debounces seek-bar moves. Every call restarts a one-second timer, so message 3 is sent only
     * after one second with no further calls.
     */
    private void updateProgress(float progress) {
        // seekCount counts calls since the timer last fired. After more than 100 calls in a row
        // the step grows from 0.001 to 0.005, and the timer puts both values back.
        ++seekCount;
        if(seekCount>100){
            seekStep = 0.005f;
        }
        // isLoading is true only while this method moves the bar itself, which marks the change as
        // not coming from the user.
        isLoading = true;
        progressBar.setProgress(progress);
        isLoading = false;
        // One runnable is created and reused, so removeCallbacks can find and cancel the pending
        // run.
        if (progressRunnable == null) {
            progressRunnable = new Runnable() {
                public void run() {
                    String time = timeFormat.format(startDate) + formatTimeHms(progressBar.getProgress());
                    // The shown text is the start date and the position on the bar, a dash, and
                    // the current time.
                    emptyText = time+ "-" + dayFormat2.format(new Date());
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
     * Recreates the channel data, the alternate episode group and the group list from appContext,
     * so appContext must be set first. Favorites are loaded last, after the group list and any
     * refresh.
     */
    public static void initPlayer(Object... args) {
        channelData = new com.seltalio.lt.b.ChannelData(appContext);
        altEpisodeGroup = new ChannelHeaderItem(appContext);
        channelGroups = new com.seltalio.lt.b.ChannelGroupList(appContext);
        channelGroups.load();

        // A refresh runs only when the first argument is Boolean true. With no arguments it is
        // skipped, and a non-Boolean first argument throws ClassCastException.
        if (args.length > 0 && (Boolean) args[0]) {
            refreshFromSplash();
        }
        channelGroups.loadFavorites(channelData);
    }



    /**
     * The indices go into channelData and the channel object goes into group 0. Both change before
     * the save, so they stay in step.
     */
    private void addChannelToPlaylist(int groupIdx, int channelIdx) {
        channelData.add(new com.seltalio.lt.model.PlaylistEntry(groupIdx, channelIdx));
        ((com.seltalio.lt.b.ChannelGroup) channelGroups.get(0)).channels.add(((com.seltalio.lt.b.ChannelGroup) channelGroups.get(groupIdx)).channels.get(channelIdx));
        channelData.save(this);
    }


    private void postMessage(int type, String payload) {
        Message msg = new Message();
        msg.what = type;
        msg.obj = payload;
        uiHandler.sendMessage(msg);
    }


    /**
     * Keeps at most one pending switch task. Calling again before it fires cancels it and starts
     * the full delay over, so message 11 goes out only once delayMs passes with no new call.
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
     * Posted with zero delay so it runs after the current message, once the field can take focus.
     * Flag 2 is HIDE_NOT_ALWAYS.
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
     * groupIndex picks the menu tab and position the row in it. Most tabs write the choice to
     * settings right away, so it is kept across restarts.
     */
    private void applySelection(ChannelItemView itemView, int position) {
        switch (groupIndex) {
            case 0:
                Intent intent = new Intent();
                intent = new Intent("android.intent.action.VIEW");
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://www.baidu.com"));
                startActivity(intent);
                break;
            case 1:
                selectItem(itemView, position);
                // With a single line there is nothing to switch, so playback is not restarted.
                if (lineNames.size() != 1) {
                    if (position < lineNames.size() || position > 0) {
                        episodeIndex = position;
                    }
                    try {
                        playCurrentSource();
                    } catch (Exception e) {
                        Logger.log(e.toString(), new Object[0]);
                    }
                }
                break;
            case 2:
                selectItem(itemView, position);
                codeModel = position;
                openVideoView();
                settings.putInt("codemodel", codeModel);
                break;
            case 3:
                selectItem(itemView, position);
                retryCount = position;
                // Rows 1 to 9 form a 3x3 table. minTrafficKb is 30, 50 or 70 by row group, and
                // maxIdleTicks cycles 5, 10, 15. Row 5 gives 50 KB and 10 ticks. Row 0 leaves both
                // unchanged, though retryCount is still saved.
                switch (retryCount) {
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
                settings.putInt("i_ezreplay", retryCount);
                break;
            case 4:
                // Rows 0 to 3 are scale modes and are saved. Row 4 and any row after it call
                // applyScreenReverse with 1 or 0, and nothing is saved here.
                if (position < 4) {
                    selectItem(itemView, position);
                    channelIndex5 = position;
                    applyScreenScale(channelIndex5);
                    settings.putInt("screenScale", channelIndex5);
                    break;
                } else if (position == 4) {
                    applyScreenReverse(1);
                    break;
                } else {
                    applyScreenReverse(0);
                    break;
                }
            case 5:
                selectItem(itemView, position);
                // Rows 0 to 5 map to speeds 0.5 to 2.0. Any other row keeps the current speed, and
                // setSpeed is still called.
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
            case 6:
                selectItem(itemView, position);
                // The timeout is in milliseconds, in steps of 5000: row 0 gives 5000 and row 3
                // gives 20000.
                bufferTimeOut = (position + 1) * 5000;
                settings.putInt("bufferTimeOut", bufferTimeOut);
                break;
            case 7:
                switch (position) {
                    case 0:
                        autoStart = !autoStart;
                        updateTextColor(itemView, position);
                        if (autoStart) {
                            showToast ("セルフスタートを許可してください！", 0);
                        } else {
                            showToast ("セルフスタートはありません!", 0);
                        }
                        settings.putBoolean( "autoStart", autoStart);
                        break;
                    case 1:
                        showNetSpeed = !showNetSpeed;
                        updateTextColor(itemView, position);
                        if (showNetSpeed) {
                            showToast ("インターネットの速度を表示!", 0);
                        } else {
                            showToast ("表示できません！", 0);
                        }
                        settings.putBoolean( "showNet", showNetSpeed);
                        break;
                    case 2:
                        allowRotate = !allowRotate;
                        updateTextColor(itemView, position);
                        if (allowRotate) {
                            showToast ("画面の回転を許可してください！", 0);
                        } else {
                            showToast ("画面の回転は禁止されています!", 0);
                        }
                        settings.putBoolean( "allowScreenScroll", allowRotate);
                        break;
                    case 3:
                        // When this flag is false the clock is hidden. It is saved under
                        // "b_ezclock".
                        autoNextEnabled = !autoNextEnabled;
                        updateTextColor(itemView, position);
                        if (!autoNextEnabled) {
                            clock.setVisibility(View.INVISIBLE);
                            showToast ("表示するように設定!", 0);
                        } else {
                            clock.setVisibility(View.VISIBLE);
                            showToast ("ロングディスプレイに設定!", 0);
                        }
                        settings.putBoolean( "b_ezclock", autoNextEnabled);
                        break;
                    case 4:
                        autoPlay = !autoPlay;
                        updateTextColor(itemView, position);
                        settings.putBoolean( "reverseUDByScroll", autoPlay);
                        showToast ("反転設定の変更が完了しました!", 0);
                        break;
                    case 5:
                        crossClassify = !crossClassify;
                        updateTextColor(itemView, position);
                        settings.putBoolean( "crossClassify", crossClassify);
                        showToast ("クロス分類機能切替完了!", 0);
                        break;
                    case 6:
                        showHideTimeDialog();
                        break;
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
                                // The test looks at the stored value, not the new text. A newline
                                // is added to the new text only when the old value has none, or
                                // has one only at index 0.
                                if (PlayerActivity.headAgent.indexOf("\n") < 1) {
                                    PlayerActivity.headAgent = headerAgentText.getText() + "\n";
                                } else {
                                    PlayerActivity.headAgent = "" + headerAgentText.getText();
                                }
                                PlayerActivity.this.settings.putString( "headAgent", PlayerActivity.headAgent);
                                PlayerActivity.showToast(PlayerActivity.headAgent, 1);
                            }
                        });
                        headerAgentDialog.setNegativeButton("シャットダウン", null);
                        // Reset stores an empty string both in memory and in settings.
                        headerAgentDialog.setNeutralButton("デフォルトとして設定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                PlayerActivity.headAgent = "";
                                PlayerActivity.this.settings.putString("headAgent", "");
                                showToast("ヘッド ユーザ エージェントをデフォルトとして設定します。", 0);
                            }
                        });
                        headerAgentDialog.show();
                        break;
                    case 9:
                        showEpgSettingsDialog();
                        break;
                    case 10:
                        isPaused = !isPaused;
                        updateTextColor(itemView, position);
                        this.settings.putBoolean( "quicklyOut", isPaused);
                        if (isPaused) {
                            showToast ("クイック終了をオンにしました！", 0);
                            break;
                        } else {
                            showToast ("デフォルトとして設定しました！", 0);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 8:
                switch (position) {
                    case 0:
                        checkPlaylistUpdate();
                        break;
                    case 1:
                       showClearDataDialog();
                        break;
                    case 2:
                       showAboutDialog();
                        break;
                    case 3:
                        // Restarts through the splash screen with parent "player" and closes this
                        // activity.
                        Intent restartIntent = new Intent(appContext, SplashActivity.class);
                        restartIntent.putExtra("parent", "player");
                        startActivity(restartIntent);
                        finish();
                        break;
                    case 4:
                        // Shows this device's address with port 12315. Duration 1 is the long
                        // toast.
                        Toast.makeText(getApplicationContext(), HttpUtil.getLocalIp() + ":12315", 1).show();
                        break;
                    case 5:
                        openWebGuide();
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                // Each group label has its own "Hide"+label flag. Paint flag 16 is strike-through,
                // and & -17 clears just that bit.
                String prefKey = "Hide" + (String) com.seltalio.lt.b.ChannelGroupList.labels.get(position);
                boolean newState = !settings.getBoolean( prefKey);
                if (newState) {
                    itemView.textView.setTextColor(appContext.getResources().getColorStateList(R.color.c_pink));
                    itemView.textView.getPaint().setFlags(16);
                } else {
                    itemView.textView.setTextColor(appContext.getResources().getColorStateList(R.color.epg));
                    itemView.textView.setPaintFlags(itemView.textView.getPaintFlags() & -17);
                }
                settings.putBoolean(prefKey, newState);
                showToast ("分類ブロックに成功しました! ねえ", 0);
                // Groups are rebuilt with refresh, so the changed hide flag is read again.
                initPlayer( true);
                break;
            case 10:
                selectItem(itemView, position);
                // The provider is saved, copied to SplashActivity, and only then is the playlist
                // checked, so the check uses the new provider.
                currentSource2 = ((com.seltalio.lt.b.MenuGroup) categoryList.get(groupIndex)).entries.get(position).value;
                settings.putString( "prov", currentSource2);
                SplashActivity.currentProvider = currentSource2;
                checkPlaylistUpdate();
                break;
            default:
                break;
        }
    }




    /**
     * All messages share one CustomToast, so a new call replaces the text of a toast still on
     * screen. downloader must be set before the first call.
     */
    public static void showToast(String message, int duration) {
        downloader.setDuration(duration);
        downloader.setText(message);
        downloader.show();
    }

    /**
     * In the collection group, found by its title, the entry at index is selected. Any other group
     * adds the URL pair. The group is saved in both cases.
     */
    private void playUrl(String url, String altUrl, int index) {
        if (((com.seltalio.lt.b.ChannelGroup) channelGroups.get(categoryIndex)).title.equals("マイコレクション")) {
            altEpisodeGroup.select(index);
        } else {
            altEpisodeGroup.add(url, altUrl);
        }
        altEpisodeGroup.save(this);
    }

    /**
     * controlView is always set GONE. controlLayout becomes VISIBLE or INVISIBLE, and INVISIBLE
     * keeps its place in the layout.
     */
    public static void setControlVisible(boolean visible) {
        controlView.setVisibility(8);
        if (visible) {
            controlLayout.setVisibility(0);
        } else {
            controlLayout.setVisibility(4);
        }
    }

}
