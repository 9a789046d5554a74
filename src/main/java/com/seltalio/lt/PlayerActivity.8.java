package com.seltalio.lt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.b.a.c_2;
import com.seltalio.lt.b.ChannelData;
import com.seltalio.lt.b.ChannelGroupList;
import com.seltalio.lt.epg.EpgAdapter;
import com.seltalio.lt.d.KeyEventListener;
import com.seltalio.lt.recycleview.adapter.ChannelAdapter;
import com.seltalio.lt.recycleview.adapter.ClassificationAdapter;
import com.seltalio.lt.recycleview.adapter.SourceAdapter;
import com.seltalio.lt.recycleview.layoutmanager.MovieClassificationLinearLayoutManager;
import com.seltalio.lt.recycleview.layoutmanager.SourceLinearLayoutManager;
import com.seltalio.lt.recycleview.listener.ClassificationItemListener;
import com.seltalio.lt.recycleview.listener.SourceItemListener;
import com.seltalio.lt.recycleview.model.ChannelEntry;
import com.seltalio.lt.recycleview.model.ChannelHeaderItem;
import com.seltalio.lt.recycleview.model.ChannelListItem;
import com.seltalio.lt.recycleview.model.ClassificationItem;
import com.seltalio.lt.recycleview.model.ClassificationList;
import com.seltalio.lt.util.HttpCallback;
import com.seltalio.lt.util.HttpUtil;
import com.seltalio.lt.util.NetworkUtil;
import com.nagasoft.player.UrlChanged;
import com.setting.MySettings;
import com.view.EzChannelListView;
import com.view.IJKVideoView;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, GestureDetector.OnGestureListener, UrlChanged, tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {
    public static Context appContext;
    public static IJKVideoView videoView;
    public static View overlayView;
    public static ChannelGroupList channelGroups;
    public static ChannelData channelData;
    public static int epgScrollPosition;
    public static int groupIndex2 = 0;
    public static int channelIndex = 0;
    public static int groupPos = 0;
    public static int channelIndex5;
    public static int channelIndex3;
    public static int categoryIndex;
    public static int episodeIndex = 0;
    public static boolean autoPlay = true;
    public static boolean allowRotate = true;
    public static boolean autoNextEnabled = true;
    public static String currentSource2;
    public static ChannelAdapter adapter;
    public static List<ChannelListItem> movieList;
    public static List<ChannelListItem> allItems = new ArrayList<>();
    public static ChannelHeaderItem altEpisodeGroup;
    public static boolean isPaused = false;
    public static int bufferTimeOut;
    public static String headAgent;
    public static String currentSource;
    public static boolean crossClassify = false;
    static TextView titleText;
    static boolean isCatchupMode = false;
    static com.a.a.e weatherJson;
    static String catchupIndexText = "000";
    static boolean isLoading2 = false;
    static String catchupStartTime = "";
    private ProgressBar downloadProgress;
    private Button openFolderButton;
    private Runnable loadMoviesTask;
    private View movieDetailView;
    private TextView movieDescriptionText;
    private PopupWindow moviePopup;
    private RecyclerView chooserList;
    private SourceAdapter channelAdapter3;
    private RecyclerView classificationRecycler;
    private ClassificationList classificationData;
    private ClassificationAdapter classificationAdapter3;
    private TextView digitHint;
    private int channelIndex2 = 0;
    private Runnable hideChannelListTask;
    private EzChannelListView channelListView2;
    private EzChannelListView channelListView3;
    private View epgView;
    private int digitCount;
    private int resumeSeekOffset;
    private MySettings settings = new MySettings(this);
    com.b.a.g.e imageOptions;
    private int lastGroupCounter;
    private Handler uiHandler;
    String cacheDirPath;
    String downloadDir;
    int currentClassification;
    private boolean alternateMode;
    private int savedChannelIndex;
    private EpgAdapter epgAdapter;

    public class TvbusPreparedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(
                Context context, Intent intent) {
            if ("TVBUS_ONPREPARED".equals(intent.getAction())) {
                PlayerActivity.this.sendHandlerMessage(30);
            }
        }
    }

    private void applyScreenReverse(int mode) {
        videoView.setScreenReverse(mode);
    }
    private void showUnlockDialog(final int groupIndex) {
        final EditText passwordInput = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this); // 弹出框
        passwordInput.setSingleLine();
        if (channelGroups.get(groupIndex).lockCode == null) {
            if (channelGroups.get(groupIndex).locked) {
                showPasswordDialog(groupIndex);
            } else {
                showToast("このカテゴリは暗号化をサポートしていません！", 0);
            }
        } else if (channelGroups.get(groupIndex).lockCode.length() <= 0 || !channelGroups.get(groupIndex).locked) {
            if (channelGroups.get(groupIndex).locked) {
                showPasswordDialog(groupIndex);
            } else {
                showToast("このカテゴリは暗号化をサポートしていません！", 0);
            }
        } else {
            showToast("カテゴリは暗号化されています、暗号化を解除するには元のパスワードを入力してください!", 0);
            builder.setTitle("暗号化の分類解除").setView(passwordInput);
            builder.setPositiveButton("確かです", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    try {
                        String secondPart = channelGroups.get(groupIndex).key;
                        int pos = channelGroups.get(groupIndex).key.indexOf("_");
                        secondPart = secondPart.substring(pos + 1);
                        if (passwordInput.getText().toString().equals(secondPart)) {
                            String passWord = "";
                            for (int i = 0; i < channelGroups.get(groupIndex).channels.size(); i++) {
                                passWord += channelGroups.get(groupIndex).channels.get(i).name + "," + channelGroups.get(groupIndex).getUrl(i) + "\n";
                            }
                            String groupName = channelGroups.get(groupIndex).id;
                            ChannelGroupList.clearLock(channelGroups.get(groupIndex).title);
                            ChannelGroupList.saveGroup(groupName, passWord);
                            showToast("カテゴリのロックが正常に解除されました!", 0);
                        } else {
                            showToast("パスワードが正しくありません", 0);
                        }
                    } catch (Exception e) {
                        com.i.a.f.a(e.toString(), new Object[0]);
                        showToast("入力エラー", 0);
                    }
                }
            }).show();
        }
        passwordInput.requestFocus();
    }
    private void rescheduleHideControls(int delayMillis) {
        if (hideChannelListTask != null) {
            uiHandler.removeCallbacks(hideChannelListTask);
            uiHandler.postDelayed(hideChannelListTask, delayMillis);
        }
    }
    private void playItemAt(int index) {
        digitHint.setVisibility(View.INVISIBLE);
        digitCount = 0;
        resumeSeekOffset = 0;
        if (index <= channelGroups.getGroupCount() && index >= 1) {
            HashMap res = channelGroups.getGroupInfo(index);

            try {
                if (!(channelGroups.size() > (Integer) res.get("type"))) {
                    return;
                }
                if (!channelGroups.get((Integer) res.get("type")).lockCode.isEmpty() && !channelGroups.get((Integer) res.get("type")).loaded) {
                    return;
                }
            } catch (Exception e) {

            }
            groupIndex2 = (Integer) res.get("type");
            lastGroupCounter = (Integer) res.get("type");
            channelIndex2 = (Integer) res.get("pos");
            restorePlaybackState();
        }
    }
    private void sendHandlerMessage(int code) {
        Message message = new Message();
        message.what = code;
        uiHandler.sendMessage(message);
    }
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

    private void addToHistory(int index) {
        altEpisodeGroup.add(new ChannelListItem(movieList.get(index).getName(), movieList.get(index).getSubtitle(), movieList.get(index).getImageUrl(), movieList.get(index).getDescription(), null, movieList.get(index).getApiBase(), movieList.get(index).getVideoId()));
        altEpisodeGroup.save(this);
    }

    private void showRetryButton() {
        openFolderButton.setVisibility(View.VISIBLE);
        downloadProgress.setVisibility(View.GONE);
    }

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
            if (NetworkUtil.isReachable("http://203.0.113.10:3344/iptv/iptv/apps/epg/live_proxy_weather.php?")) {
                HttpUtil.get("http://203.0.113.10:3344/iptv/iptv/apps/epg/live_proxy_weather.php?", new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            com.a.a.e json = com.a.a.e.b(response);
                            if (json.e("code") == 200) {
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
        String url = SplashActivity.sourceUrl;
        loadCategories(url, false);
    }

    public ViewGroup.LayoutParams createCenteredLayoutParams(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        return params;
    }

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
                        classificationAdapter3.notifyItemRangeChanged(0, classificationData.size());
                    } catch (Exception e) {
                    }
                }
            };
        }
        uiHandler.postDelayed(loadMoviesTask, 0);
    }

    public void showMovieDetail(int position, List<ChannelListItem> data, boolean isSave) {
        try {
            if (adapter.getItemCount() >= position && adapter.getItemCount() > 0) {
                movieDescriptionText.setBackgroundResource(R.drawable.bg_movie_list);
                movieDescriptionText.setText("\t\t" + Html.fromHtml(data.get(position).getDescription()));
                String contain = data.get(position).getName() + "【" + data.get(position).getSubtitle() + "】";
                ((TextView) movieDetailView.findViewById(R.id.movie_detail_name)).setText(contain);
                imageOptions.a(R.drawable.image_load_err); // 占位图
                imageOptions.b(R.drawable.image_load_err); // 下载失败图
                savedChannelIndex = position;
                c_2.b(appContext).a(data.get(position).getImageUrl()).a(imageOptions).a((ImageView) movieDetailView.findViewById(R.id.movie_detail_img));
                channelAdapter3 = new SourceAdapter(appContext, data.get(position).getSources());
                SourceLinearLayoutManager channelLinearLayoutManager2 = new SourceLinearLayoutManager(appContext);
                channelLinearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
                bindSourceListener(channelAdapter3, channelLinearLayoutManager2, false);
                chooserList.setLayoutManager(channelLinearLayoutManager2);
                chooserList.setAdapter(channelAdapter3);
                chooserList.requestFocus();
                int lastposition = -1;
                try {
                    lastposition = settings.getInt("si"+data.get(position).getName());
                }catch (Exception e){
                }
                if(lastposition >= 0){
                    chooserList.a(lastposition);
                }else{
                    chooserList.a(channelIndex);
                }
            }
        } catch (Exception ex) {
            com.i.a.f.a(ex.toString(), new Object[0]);
        }
        try {
            if (alternateMode) {
                savedChannelIndex = position;
                if (isSave) {
                    initChannelList();
                    chooserList.requestFocus();

                } else {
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

    public void bindSourceListener(SourceAdapter channelAdapterId, final SourceLinearLayoutManager manager, final boolean isSave) {
        channelAdapterId.setListener(new SourceItemListener() {
            @Override
            public void onItemClick(SourceAdapter.ViewHolder holder, View it, int position, List<ChannelEntry> data) {
                try {
                    playUrl(data.get(position).getUrl());
                    channelIndex =  position; //当前播放的频道
                    groupPos = savedChannelIndex; //当前播放的组位
                    moviePopup.dismiss();
                    if (isSave) {
                        ((TextView) movieDetailView.findViewById(R.id.movie_cur_play_name)).setText("現在の再生:" + altEpisodeGroup.get(groupPos).getName() + "【" + data.get(position).getName() + "】");
                        try {
                            settings.putInt("si" + altEpisodeGroup.get(groupPos).getName(), position);
                        }catch (Exception e){

                        }
                        showToast("プレイを開始します：" + data.get(position).getName(), 1);
                        if (altEpisodeGroup.get(groupPos).getName().length() > 0) {
                            movieDetailView.findViewById(R.id.movie_lottie).setVisibility(View.VISIBLE);

                        }
                        ((ChannelEntry) altEpisodeGroup.get(groupPos).getSources().get(position)).setSelected(true);
                    } else {
                        ((TextView) movieDetailView.findViewById(R.id.movie_cur_play_name)).setText("現在の再生:" + movieList.get(groupPos).getName() + "【" + data.get(position).getName() + "】");
                        if (movieList.get(groupPos).getName().length() > 0) {
                            movieDetailView.findViewById(R.id.movie_lottie).setVisibility(View.VISIBLE);
                        }
                        try {
                            settings.putInt("si" + movieList.get(groupPos).getName(), position);
                        }catch (Exception e){

                        }
                        ((ChannelEntry) movieList.get(groupPos).getSources().get(position)).setSelected(true);
                        showToast("プレイを開始します：" + data.get(position).getName(), 1);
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
    public void bindClassificationListener(MovieClassificationLinearLayoutManager cll) {
        // 影音分类加载监听器
        final MovieClassificationLinearLayoutManager cll2 = cll;
        classificationAdapter3.setListener(new ClassificationItemListener() {
            @Override
            public void onItemClick(ClassificationAdapter.ViewHolder holder, View it, int position, List<ClassificationItem> clstl) {
                int index = position;
                selectCategory(index);
            }

            @Override
            public void onFocusChange(ClassificationAdapter.ViewHolder holder, View it, boolean hasFocus, int index) {
                alternateMode = false;
                cll2.smoothScrollToPosition(classificationRecycler, new RecyclerView.State(), index);
            }
        });
    }

    public void showEpgList(String epgJson) {
        com.a.a.e json = com.a.a.e.b(epgJson);
        String channelUrl = "";
        try {
            channelUrl =  channelGroups.get(categoryIndex).channels.get(channelIndex5).urls.get(episodeIndex);
        } catch (Exception e) {
            channelUrl ="";
        }
        String vodApi = decodeEztv(channelUrl);
        if(vodApi.toLowerCase().startsWith("rtsp") || (vodApi.toLowerCase().indexOf("pltv") > 0) || (vodApi.toLowerCase().indexOf("cmvideo") > 0) || (vodApi.toLowerCase().indexOf("miguvideo") > 0) || (vodApi.toLowerCase().indexOf("migu") > 0)){
            epgAdapter = new EpgAdapter(this, json, epgScrollPosition, true);
        }else {
            epgAdapter = new EpgAdapter(this, json, epgScrollPosition, false);
        }
        try {
            int postoed = json.e("pos");
            if(postoed < 1){
                postoed = 0;
            }
            if(postoed > json.d("data").size()){
                postoed = json.d("data").size();
            }
            epgScrollPosition = postoed;
            epgAdapter.setInitialPosition(postoed);
        }catch (Exception e){

        }
        channelListView3.setAdapter(epgAdapter);
        epgView.findViewById(R.id.vg_epg).setVisibility(View.VISIBLE);
        epgAdapter.setListener(new KeyEventListener() {
            @Override
            public boolean onKeyEvent(View view, int position, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                switch (event.getKeyCode()) {

                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        channelListView2.requestFocus();
                        break;
                    }
                }
                return true;
            }

            @Override
            public void onStateChanged(View view, boolean isSelected, int position) {
                epgScrollPosition = position;
                rescheduleHideControls(10000);
                if (isSelected) {
                    if (channelListView3.getFocusScrollStrategy() != 1) {
                        channelListView3.setFocusScrollStrategy(1);
                    }
                }
            }
            @Override
            public void onRequest(View vieww, int position, com.a.a.b_2 json) {
                try {
                    if (vieww.findViewById(R.id.ez_backview).getVisibility() == View.VISIBLE) {
                        try {
                            catchupStartTime = json.a(position).f("starttime");
                        } catch (Exception e) {
                            catchupStartTime = "";
                        }
                        int bindex = position + 1;
                        if(bindex > 9){
                            catchupIndexText = "0" + bindex;
                        }else{
                            catchupIndexText = "00" + bindex;
                        }
                        isCatchupMode = true;
                        isLoading2 = true;
                        restorePlaybackState();
                    }
                } catch (Exception e) {
                }
            }
        });
        channelListView3.setSelectedPosition(PlayerActivity.epgScrollPosition);
        channelListView3.requestFocus();
        setEpgLoading(true);
    }

    public void parseIdsAndLoad(String xml, final String api, final String sourceType) {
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
                                    parseMovieXml(response, sourceType, api, videoId);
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


}
