package com.seltalio.lt;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.seltalio.lt.b.ChannelGroup;
import com.seltalio.lt.b.ChannelGroupList;
import com.seltalio.lt.recycleview.bean.ChannelHeaderItem;
import com.seltalio.lt.recycleview.bean.ChannelListItem;
import com.seltalio.lt.recycleview.bean.ChannelEntry;
import com.seltalio.lt.util.HttpCallback;
import com.seltalio.lt.util.HttpUtil;
import com.seltalio.lt.util.NetworkUtil;
import com.nagasoft.player.UrlChanged;
import com.view.IJKVideoView;
import com.view.MarqueeTextView;
import com.warkiz.widget.IndicatorSeekBar;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, GestureDetector.OnGestureListener, UrlChanged, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

    AppConfig appConfig;
    public static boolean isPaused = false;
    /**
     * 是否在电影模式下
     */
    public static boolean movieMode;
    public static List<ChannelListItem> movieList;
    public static List<ChannelEntry> episodeList;
    public static ChannelHeaderItem altEpisodeGroup;
    static LinearLayout controlLayout;
    static IndicatorSeekBar progressBar;
    static TextView shiftDateView;
    static Date startDate;
    View controlView2;
    // 选电影列表
    public static RecyclerView recyclerView;
    public static ChannelGroupList channelGroups;
    private PopupWindow moviePopup;

    private int channelIndex2 = 0;//index of focusing channel
    public static int groupIndex2 = 0;//index of category
    /**
     * Moved in lockstep with groupIndex2, channelIndex4 and categoryIndex by the crossClassify
     * navigation.
     */
    private int lastGroupCounter;
    private int focusedChannelIndex;
    private int channelIndex4;

    private boolean isGroupSelected;

    com.b.a.g.e requestHolder;

    public static View controlView;
    public static String sharedString;
    static com.a.a.e imageLoader;
    public static IJKVideoView videoView;
    public static int currentSource;
    public static int categoryIndex;
    public static View panelView;
    public static boolean isFirstRun = true;
    public static boolean crossClassify = false;
    public static int episodeIndex = 0;
    public static int groupPos = 0;
    public static int channelIndex = 0;
    public static String epgApiUrl = "";
    public static String epgApiUrlBackup = "";
    static String cachedText = "";
    static String todayString = PlayerActivity.dayFormat.format(new Date());
    public static boolean optionEnabled = false;
    /**
     * 1.0 is normal playback speed.
     */
    public static float playSpeed = 1.0F;
    static String mErr = "";
    private ArrayList<String> lineNames;
    public boolean ready;
    private MarqueeTextView channelNumberView;
    private MarqueeTextView channelNameView;
    private TextView lineIndexText;
    private Runnable fetchRunnable;
    private View movieDetailView;
    private RecyclerView chooserList;
    SimpleDateFormat dateFormat;
    SimpleDateFormat timeFormat;
    SimpleDateFormat shortTimeFormat;
    SimpleDateFormat longTimeFormat;
    private Handler uiHandler;
    Long lastClickTime;
    Long pastHalfHour;
    private boolean epgCleared;
    private boolean alternateMode;
    private boolean pendingFirstFocus;

    public class TvbusPreparedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calling equals on the constant also copes with an intent that has no action. Any
            // other action is ignored.
            if ("TVBUS_ONPREPARED".equals(intent.getAction())) {
                sendHandlerMessage(30);
            }
        }
    }


    //push down (previous channel)
    private void goPrevious() {
        if (!movieMode) {
            if (movieMode) { // movie mode
                try {
                    if (alternateMode) {
                        try {
                            // Stops at the first episode instead of wrapping around.
                            if (channelIndex - 1 < 0) {
                                showToast("もう第1話です!", Toast.LENGTH_SHORT);
                            } else {
                                channelIndex--;
                                playUrl(episodeList.get(channelIndex).getUrl());
                                ((TextView) movieDetailView.findViewById(R.id.movie_cur_play_name)).setText("現在の再生:" + altEpisodeGroup.get(groupPos).getTitle() + "【" + episodeList.get(channelIndex).getName() + "】");
                                showToast("プレイを開始します：" + episodeList.get((channelIndex)).getName(), Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            com.i.a.f.a(e.toString(), new Object[0]);
                        }
                    } else {
                        // Same lower bound as above, applied to the episodes of movieList at
                        // groupPos.
                        if (channelIndex - 1 < 0) {
                            showToast("もう第1話です!", Toast.LENGTH_SHORT);
                        } else {
                            channelIndex--;
                            playUrl(((ChannelEntry) movieList.get(groupPos).getChannelList().get(channelIndex)).getUrl());
                            ((TextView) movieDetailView.findViewById(R.id.movie_cur_play_name)).setText("現在の再生:" + movieList.get(groupPos).getTitle() + "【" + ((ChannelEntry) movieList.get(groupPos).getChannelList().get(channelIndex)).getName() + "】");
                            showToast("プレイを開始します：" + ((ChannelEntry) movieList.get(groupPos).getChannelList().get(channelIndex)).getName(), Toast.LENGTH_SHORT);
                        }
                    }
                } catch (Exception e) {
                }
            } else {
                //LIVE mode
                try {
                    if (controlLayout.getVisibility() == View.VISIBLE) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(startDate);
                        // current date - 1
                        calendar.add(Calendar.DATE, -1);
                        String date = "";
                        // Only the day-of-month field of the stepped date is compared when
                        // choosing the label.
                        if (calendar.get(Calendar.DATE) == addDaysToDayOfMonth(new Date(), 0)) {
                            date = "(今日)";
                        } else {
                            // Any day other than today gets the full 86400-second range. Stepping
                            // forward to today in goNext caps it again at the current time of day.
                            progressBar.setMax(24 * 3600);
                        }
                        if (calendar.get(Calendar.DATE) == addDaysToDayOfMonth(new Date(), -1)) {
                            date = "(昨日)";
                        }
                        if (calendar.get(Calendar.DATE) == addDaysToDayOfMonth(new Date(), -2)) {
                            date = "(一昨日)";
                        }
                        startDate = calendar.getTime();
                        shiftDateView.setText("タイムシフト日:" + epgDateFormat.format(startDate) + date + "\n提示：上下日付切替，一時停止");
                    } else {
                        if (crossClassify) {//change largeClassify
                            if (channelIndex2 > 0) {
                                channelIndex2--;
                            } else {
                                // At the first channel of a group, focus steps into the previous
                                // group. The four group counters always move together.
                                if (groupIndex2 > 0) {
                                    groupIndex2--;
                                    channelIndex4--;
                                    categoryIndex--;
                                    lastGroupCounter--;
                                } else {
                                    // At the first group, focus wraps to the last one. If
                                    // channelGroups cannot be read, all four counters fall back to
                                    // 0.
                                    try {
                                        groupIndex2 = channelGroups.size() - 1;
                                        channelIndex4 = channelGroups.size() - 1;
                                        categoryIndex = channelGroups.size() - 1;
                                        lastGroupCounter = channelGroups.size() - 1;
                                    } catch (Exception e) {
                                        groupIndex2 = 0;
                                        channelIndex4 = 0;
                                        categoryIndex = 0;
                                        lastGroupCounter = 0;
                                    }
                                }
                                // Focus lands on the last channel of the newly chosen group, so
                                // going back from group 2, channel 0 ends on the final channel of
                                // group 1.
                                channelIndex2 = ((ChannelGroup) channelGroups.get(groupIndex2)).channels.size() - 1;
                            }
                        } else {//largeClassify
                            if (channelIndex2 > 0) {
                                channelIndex2--;
                            } else {
                                // Without crossClassify, focus wraps inside the current group
                                // only.
                                channelIndex2 = ((ChannelGroup) channelGroups.get(groupIndex2)).channels.size() - 1;
                            }
                        }
                        // focusedChannelIndex must match channelIndex2 before
                        // restorePlaybackState, because buildProgramUrl reads it whenever
                        // channelIndex4 is not -1.
                        focusedChannelIndex = channelIndex2;
                        restorePlaybackState();
                    }
                } catch (Exception e) {
                    com.i.a.f.a(e.toString(), new Object[0]);
                }
            }
        }
    }

    //pull up (next channel)
    private void goNext() {
        if (!movieMode) {
            if (movieMode) { // movie mode
                try {
                    if (alternateMode) {
                        try {
                            if (channelIndex + 1 > episodeList.size()) {
                                showToast("もう最後のエピソードです!", Toast.LENGTH_SHORT);
                            } else {
                                channelIndex++;
                                playUrl(episodeList.get(channelIndex).getUrl());
                                ((TextView) movieDetailView.findViewById(R.id.movie_cur_play_name)).setText("現在の再生:" + altEpisodeGroup.get(groupPos).getTitle() + "【" + episodeList.get(channelIndex).getName() + "】");
                                showToast("プレイを開始します：" + episodeList.get((channelIndex)).getName(), Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            com.i.a.f.a(e.toString(), new Object[0]);
                        }
                    } else {
                        if (channelIndex + 1 > movieList.get(groupPos).getChannelList().size()) {
                            showToast("もう最後のエピソードです!", Toast.LENGTH_SHORT);
                        } else {
                            channelIndex++;
                            playUrl(((ChannelEntry) movieList.get(groupPos).getChannelList().get(channelIndex)).getUrl());
                            ((TextView) movieDetailView.findViewById(R.id.movie_cur_play_name)).setText("現在の再生:" + movieList.get(groupPos).getTitle() + "【" + ((ChannelEntry) movieList.get(groupPos).getChannelList().get(channelIndex)).getName() + "】");
                            showToast("プレイを開始します：" + ((ChannelEntry) movieList.get(groupPos).getChannelList().get(channelIndex)).getName(), Toast.LENGTH_LONG); }
                    }
                } catch (Exception e) {

                }
            } else {
                //LIVE mode
                try {
                    if (controlLayout.getVisibility() == View.VISIBLE) {
                        //calendar
                        Calendar calendar = Calendar.getInstance();
                        //current date
                        calendar.setTime(startDate);
                        //current-date + 1
                        calendar.add(Calendar.DATE, 1);
                        String date = "";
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
                        // Stepping onto tomorrow never moves startDate. The shown date stays on
                        // today, and the press only counts toward the double-press check.
                        if (calendar.get(Calendar.DATE) == addDaysToDayOfMonth(new Date(), 1)) {
                            updateTimeSeekMax();

                            // a second press shortly after the first goes back to the live stream
                            Long current = new Date().getTime();
                            // The difference is in milliseconds and is divided by 60, so the 30
                            // threshold means presses under 1800 ms apart. For example, 1200 ms
                            // gives 20 and returns to the live stream, while 3000 ms gives 50 and
                            // only shows the toast.
                            pastHalfHour = (current - lastClickTime) / 60;

                            if (pastHalfHour >= 30) {
                                showToast("まだ放送されていません! もう一度押すと、ライブストリームに戻ります。", Toast.LENGTH_LONG);
                            } else {
                                mErr = "";
                                sendHandlerMessage(3);
                            }
                            // Stored on both paths, so each press is measured against the press
                            // just before it.
                            lastClickTime = current;
                        } else {
                            startDate = calendar.getTime();
                            shiftDateView.setText("タイムシフト日:" + epgDateFormat.format(startDate) + date + "\n提示：上下日付切替，一時停止");
                        }
                    } else {
                        if (crossClassify) {
                            if (channelIndex2 < ((ChannelGroup) channelGroups.get(groupIndex2)).channels.size() - 1) {
                                channelIndex2++;
                            } else if (groupIndex2 < channelGroups.size() - 1) {
                                groupIndex2++;
                                channelIndex2 = 0;
                                channelIndex4++;
                                categoryIndex++;
                                lastGroupCounter++;
                            } else {
                                groupIndex2 = 0;
                                channelIndex2 = 0;
                                channelIndex4 = 0;
                                categoryIndex = 0;
                                lastGroupCounter = 0;
                            }
                        } else {
                            if (channelIndex2 < ((ChannelGroup) channelGroups.get(groupIndex2)).channels.size() - 1) {
                                channelIndex2++;
                            } else {
                                // Without crossClassify, the last channel wraps to the first of
                                // the same group.
                                channelIndex2 = 0;
                            }
                        }
                        // Kept equal to channelIndex2 for the same reason as in goPrevious.
                        focusedChannelIndex = channelIndex2;
                        restorePlaybackState();
                    }
                } catch (Exception e) {
                    com.i.a.f.a(e.toString(), new Object[0]);
                }
            }
        }
    }

    private void loadWeather() {
        try {
            //album1 : content
            com.a.a.e album1 = imageLoader.c("content");
            //arrow : data
            com.a.a.b_2 arrow = album1.d("data");
            //select index 0
            com.a.a.e temp0 = arrow.a(0);
            //select index 1
            com.a.a.e temp1 = arrow.a(1);
            //info of index 0
            String content = "今日" + album1.f("city") + ":" + temp0.f("wea") + " " + "温度" + " " + "当前:" + temp0.f("tem") + "，" + "昼間：" + temp0.f("tem1") + "，" + "夜" + temp0.f("tem2") + "。 " + temp0.f("air_tips");
            //info of index 1
            String nextContent = "明日" + album1.f("city") + ":" + temp1.f("wea") + " " + "早:" + temp1.f("tem1") + ",晚" + temp1.f("tem2") + "。";
            // Set before the fields are filled. Any exception while reading the weather data or
            // writing the fields resets it to false.
            epgCleared = true;
            ((TextView) findViewById(R.id.tv_current_program_name)).setText(content);
            ((TextView) findViewById(R.id.tv_current_program_time)).setText("天気");
            ((TextView) findViewById(R.id.tv_next_program_name)).setText(nextContent);
            ((TextView) findViewById(R.id.tv_next_program_time)).setText("天気");
        } catch (Exception e) {
            com.i.a.f.a(e.toString(), new Object[0]);
            epgCleared = false;
        }
    }

    /**
     * Goes through uiHandler, so message 154 is handled on the handler's thread whatever thread
     * calls this.
     */
    private void sendRefreshMessage() {
        Message msg = Message.obtain();
        msg.what = 154;
        uiHandler.sendMessage(msg);
    }

    private void fetchChannelInfo() {
        String url = buildProgramUrl();
        // Every path posts exactly one message 152: success, non-200 code, parse error, HTTP
        // failure, invalid URL and any thrown exception. obj carries the raw response only when
        // code is 200 and is "" otherwise, so the handler gets exactly one answer per fetch.
        try {
            if(NetworkUtil.isValidUrl(url)){
                HttpUtil.request(url, new HttpCallback() {
                    @Override
                    public void onSuccess(String res) {
                        try {
                            com.a.a.e jsonObject = com.a.a.e.b(res);
                            if (jsonObject.e("code").intValue() == 200) {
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

    SimpleDateFormat epgDateFormat;

    private void refreshProgramInfo() {
        // Each call cancels the pending fetch and reposts it. Rapid channel changes therefore send
        // one request, for the channel still focused 600 ms after the last change.
        if (fetchRunnable != null) {
            uiHandler.removeCallbacks(fetchRunnable);
        } else {
            // Created once and reused, so removeCallbacks can find the instance that is still
            // pending.
            fetchRunnable = new Runnable() {
                @Override
                public void run() {
                    fetchChannelInfo();
                }
            };
        }
        // Until the delayed fetch answers, the fields below show empty names and 00:00 rather than
        // the previous channel's program.
        uiHandler.postDelayed(fetchRunnable, 600);
        ((TextView) findViewById(R.id.tv_current_program_name)).setText("");
        ((TextView) findViewById(R.id.tv_current_program_time)).setText("00:00");
        ((TextView) findViewById(R.id.tv_next_program_name)).setText("");
        ((TextView) findViewById(R.id.tv_next_program_time)).setText("00:00");
        try {
            channelNumberView.setText(((ChannelGroup) channelGroups.get(groupIndex2)).channels.get(channelIndex2).number + "");
            channelNameView.setText(buildEmojiText(((ChannelGroup) channelGroups.get(groupIndex2)).channels.get(channelIndex2).name, true));
            lineIndexText.setText("線路" + (episodeIndex + 1) + "/" + lineNames.size());
            controlView.setFocusable(false);
        } catch (Exception e) {
        }
        try {
            controlView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            com.i.a.f.a(e.toString(), new Object[0]);
        }
    }

    private String buildProgramUrl() {
        String url = "";
        try {
            url = epgApiUrlBackup + "?id={チャンネル名}";
            // With a group selected, or with channelIndex4 at -1, the name comes from groupIndex2
            // and channelIndex2. Otherwise it comes from group channelIndex4 at
            // focusedChannelIndex.
            if (isGroupSelected) {
                // The greedy pattern removes everything from the first "[emoji:" to the last "]".
                // For example, "A[emoji:x]B[emoji:y]" becomes "A" and "News[emoji:tv] HD" becomes
                // "News HD".
                url = url.replace("{チャンネル名}", ((ChannelGroup) channelGroups.get(groupIndex2)).channels.get(channelIndex2).name.replaceAll("\\[emoji:(.*)\\]", ""));
            } else {
                if (channelIndex4 == -1) {
                    url = url.replace("{チャンネル名}", ((ChannelGroup) channelGroups.get(groupIndex2)).channels.get(channelIndex2).name.replaceAll("\\[emoji:(.*)\\]", ""));
                } else {
                    url = url.replace("{チャンネル名}", ((ChannelGroup) channelGroups.get(channelIndex4)).channels.get(focusedChannelIndex).name.replaceAll("\\[emoji:(.*)\\]", ""));
                }
            }
        } catch (Exception e) { }
        try {
            // The epgApiUrl form is used only when the URL built above came out shorter than 5
            // characters.
            if (url.length() < 5) {
                if (isGroupSelected) {
                    url = epgApiUrl + "?id=" + ((ChannelGroup) channelGroups.get(groupIndex2)).channels.get(channelIndex2).name.replaceAll("\\[emoji:(.*)\\]", "");
                } else {
                    if (channelIndex4 == -1) {
                        url = epgApiUrl + "?id=" + ((ChannelGroup) channelGroups.get(groupIndex2)).channels.get(channelIndex2).name.replaceAll("\\[emoji:(.*)\\]", "");
                    } else {
                        url = epgApiUrl + "?id=" + ((ChannelGroup) channelGroups.get(channelIndex4)).channels.get(focusedChannelIndex).name.replaceAll("\\[emoji:(.*)\\]", "");
                    }
                }
            }
        } catch (Exception e) {
            com.i.a.f.a(e.toString(), new Object[0]);
        }
        return url;
    }

    private void showNoProgram() {
        showEpgDescription("プログラムなし", false);
    }

    private void updateTimeSeekMax() {
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(new Date());
        int currentHour = calendar2.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar2.get(Calendar.MINUTE);
        int currentSecond = calendar2.get(Calendar.SECOND);
        // Seconds since local midnight. For example, 14:30:15 gives 50400 + 1800 + 15 = 52215, so
        // the time-shift bar for today cannot reach past the current time.
        int totalSeconds = (currentHour * 3600) + (currentMinute * 60) + currentSecond;
        progressBar.setMax(totalSeconds);
    }

    protected Runnable hideSettingsRunnable;
    private void restoreWindow(){
        // The view has to leave the window manager before addView, since a view can have only one
        // parent. removeViewImmediate detaches it synchronously, so the add below finds it free.
        windowManager.removeViewImmediate(floatingView);
        floatingView.setLayoutParams(createCenteredLayoutParams(floatingView));
        // Index 0 puts it first among the container's children, so it is drawn beneath the rest.
        rootContainer.addView(floatingView, 0);

        rootContainer.setLayoutParams(createCenteredLayoutParams(rootContainer));
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
        floatingView.invalidate();
        // Cleared only after the view is back in the layout and the task is in front.
        floatingShown = false;
    }

    public static boolean floatingShown;
    public static Context appContext;
    private ViewGroup rootContainer;
    private View floatingView;
    private WindowManager windowManager;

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
                // From here alternateMode is true, so the detail view and episode stepping use
                // altEpisodeGroup and episodeList instead of movieList.
                showMovieListWithFlag(altEpisodeGroup, false);
                setListVisible(true);
                alternateMode = true;
            }
        });

        // search input方式
        final EditText editText = (EditText) movieDetailView.findViewById(R.id.editText);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean returnValue = true;
                // Key-down of center or enter clears the chooser and forces focus and the keyboard
                // onto the field. Every key-down returns false so normal handling continues, while
                // key-up events are consumed.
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
                // Exit works in two steps: the first press hides the list and shows the
                // classifications, and a second press dismisses the popup.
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

        moviePopup = new PopupWindow(movieDetailView, getScreenWidth(), getWindowHeight());
        // popup消失
        moviePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((TextView) movieDetailView.findViewById(R.id.movie_detail_txt)).setBackground(null);
            }
        });
        moviePopup.setAnimationStyle(R.style.pop_channel_list_animation);
        // A non-null background lets setOutsideTouchable dismiss the popup on outside touches.
        // Being focusable lets it receive D-pad and back keys.
        moviePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        moviePopup.setFocusable(true);
        moviePopup.setOutsideTouchable(true);
        moviePopup.update();
        // Shown centered over videoView before the detail content is filled in.
        moviePopup.showAtLocation(videoView, Gravity.CENTER, 0, 0);

        if (alternateMode) {
            showMovieDetail(groupPos, altEpisodeGroup, true);
        } else {
            showMovieDetail(groupPos, movieList, false);
        }
        try {
            // The first category is selected only once, and the flag is cleared before the call.
            // Focus goes to the list even when the selection is skipped.
            if (pendingFirstFocus) {
                pendingFirstFocus = false;
                selectCategory(0);
            }
            recyclerView.requestFocus();
        } catch (Exception e) {

        }
    }

}
