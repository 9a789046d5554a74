package com.seltalio.lt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.b.a.c_2;
import com.seltalio.lt.adapter.ChannelAdapter;
import com.seltalio.lt.b.ChannelGroup;
import com.seltalio.lt.b.ChannelGroupList;
import com.seltalio.lt.recycleview.adapter.ClassificationAdapter;
import com.seltalio.lt.recycleview.adapter.MovieAdapter;
import com.seltalio.lt.recycleview.listener.ItemEventListener;
import com.seltalio.lt.recycleview.model.ChannelEntry;
import com.seltalio.lt.recycleview.model.ChannelHeaderItem;
import com.seltalio.lt.recycleview.model.ChannelListItem;
import com.seltalio.lt.recycleview.model.ClassificationList;
import com.seltalio.lt.recycleview.layoutmanager.MovieClassificationLinearLayoutManager;
import com.seltalio.lt.recycleview.layoutmanager.MovieLinearLayoutManager;
import com.nagasoft.player.UrlChanged;
import com.scwang.smartrefresh.layout.a.i;
import com.view.EzChannelListView;
import com.view.IJKVideoView;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Implements both the MediaPlayer and the ijk IMediaPlayer listener sets, so either player backend
 * can report completion, errors, info and preparation to this activity.
 */
public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, GestureDetector.OnGestureListener, UrlChanged, tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener, tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener, tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener,
        tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener {
    /**
     * These fields are static, so every instance shares them and they keep their values after the
     * activity is destroyed, until something reassigns them.
     */
    public static RecyclerView recyclerView;

    public static MovieAdapter adapter;
    public static List<ChannelListItem> movieList;
    public static List<ChannelEntry> episodeList;
    public static ChannelHeaderItem altEpisodeGroup;

    /**
     * Inner class, so it holds a reference to the activity. Only the TVBUS_ONPREPARED action leads
     * to message 30; any other action is ignored.
     */
    public class TvbusPreparedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("TVBUS_ONPREPARED".equals(intent.getAction())) {
                sendHandlerMessage(30);
            }
        }
    }

    View controlView2;
    public static int channelIndex5;
    public static int listPosition;
    public static View rootView;
    public static ChannelGroupList channelGroups;
    private EzChannelListView channelListView2;
    private View movieDetailView;
    private TextView movieDescriptionText;
    private RecyclerView classificationRecycler;
    private ClassificationAdapter classificationAdapter3;
    private ClassificationList classificationData;
    public static int categoryIndex;
    private ChannelAdapter channelAdapter2;
    public static Context appContext;
    public static IJKVideoView videoView;
    private View epgView;
    public static boolean autoPlay = true;
    private int lastGroupCounter, savedEpisodePosition;
    int currentClassification;
    public static boolean crossClassify = false, grouping = false;
    public static boolean isFullscreen;
    public static i refreshLayout;
    private boolean isGroupSelected, alternateMode;
    public static List<ChannelListItem> allItems = new ArrayList<>();
    public static float playbackSpeed = 1.0f;

    /**
     * Parses a list of video elements with name, pic, des and dd children. Each closing video tag
     * appends one ChannelListItem to movieList, and every item gets the same titles, groupTitle
     * and iconUrl.
     */
    public void parseMovieXml(String inXML, String titles, String groupTitle, String iconUrl) {
        String titlePrv = "", startStr = "$", tmpStr = "";
        XmlPullParserFactory factory;
        try {
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = factory.newPullParser();
            xmlParser.setInput(new StringReader(inXML));
            int eventType = xmlParser.getEventType();

            List<ChannelEntry> entries = new ArrayList<>();
            ChannelListItem mItem;
            tmpStr = "";
            String strParam = "";
            String img_url = "", des_url = "";
            String vBuf_Name = "", vBuf_Link = "";
            String[] parts1, parts2, parts3;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname = xmlParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("name".equals(tagname)) {
                            titlePrv = xmlParser.nextText();
                        } else if ("pic".equals(tagname)) {
                            img_url = xmlParser.nextText();
                        } else if ("des".equals(tagname)) {
                            des_url = xmlParser.nextText();
                        } else if ("dd".equals(tagname)) {
                            strParam = xmlParser.nextText() + "#";
                            tmpStr += strParam;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("video".equals(tagname)) {
                            entries = new ArrayList<ChannelEntry>();
                            // Every dd text is followed by "#", so a first dd text of two or more
                            // characters puts the first "#" past index 1 and takes this branch.
                            // Only a first text of zero or one characters falls through to the
                            // pair-splitting branch below.
                            if (tmpStr.indexOf("#") > 1) {
                                parts1 = tmpStr.split("#");
                                for (int j = 0; j < parts1.length; j++) {
                                    // Pieces where "share" starts at index 2 or later are skipped.
                                    // A piece that begins with "share" at index 0 or 1 is still
                                    // parsed.
                                    if (parts1[j].indexOf("share") > 1) {
                                    } else {
                                        // "$" is a regex end anchor, so the backslash is needed to
                                        // split on a literal dollar sign. With it, "Ep1$u1" gives
                                        // the name "Ep1" and the link "u1".
                                        parts2 = parts1[j].split("\\" + startStr);
                                        // A piece with no "$" yields a single part and adds no
                                        // entry.
                                        if (parts2.length > 1) {
                                            try {
                                                vBuf_Name = parts2[0];
                                                vBuf_Link = parts2[1];
                                                entries.add(new ChannelEntry(vBuf_Name, vBuf_Link));
                                            } catch (Exception ex) {
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Here the text is read as alternating name and link. Even indexes
                                // are names, and the next part is the link with any copy of the
                                // name removed. A trailing name without a link throws out of
                                // bounds and the catch drops it. The same happens to the single
                                // empty part left when no dd was read.
                                parts3 = tmpStr.split("\\" + startStr);
                                for (int i = 0; i < parts3.length; i++) {
                                    if (i % 2 == 0) {
                                        try {
                                            vBuf_Name = parts3[i];
                                            vBuf_Link = parts3[i + 1];
                                            vBuf_Link = vBuf_Link.replace(vBuf_Name, "");
                                            entries.add(new ChannelEntry(vBuf_Name, vBuf_Link));
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            }
                            // The item takes the most recent name, pic and des seen, so a video
                            // missing one of these tags keeps the value from the previous video.
                            mItem = new ChannelListItem(titlePrv, titles, img_url, des_url, entries, groupTitle, iconUrl);
                            // Add entry to list
                            try {
                                // movieList is static and is not created here. If it is null, the
                                // exception is swallowed and the item is lost.
                                movieList.add(mItem);
                            } catch (Exception e) {
                            }
                        }
                        break;
                }
                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException ex) {
        } catch (IOException ex) {
        } finally {
            // Message 157 is sent from finally, so the handler hears about the end of parsing even
            // after a parse or IO error, with whatever items were added before it.
            try {
                sendHandlerMessage(157);
            } catch (Exception e) {
            }
        }
    }

    public void showEpgDescription(String text, boolean isVisible) {
        hideArrows();
        epgView.findViewById(R.id.vg_epg).setVisibility(View.VISIBLE);
        TextView tv = (TextView) epgView.findViewById(R.id.tv_epg_description);
        tv.setText(text);
        if (isVisible) {
            epgView.findViewById(R.id.pb_epg_loading).setVisibility(View.VISIBLE);
        } else {
            // 4 is View.INVISIBLE, which hides the spinner but keeps its space in the layout.
            epgView.findViewById(R.id.pb_epg_loading).setVisibility(4);
        }
        epgView.findViewById(R.id.tv_epg_description).setVisibility(View.VISIBLE);
    }

    public void showMovies(List<ChannelListItem> mList) {
        isFullscreen = false;
        final MovieLinearLayoutManager mLayoutManager = new MovieLinearLayoutManager(appContext, 3);
        adapter = new MovieAdapter(appContext, mList);
        adapter.setItemEventListener(null);
        adapter.setItemEventListener(new ItemEventListener() {
            @Override
            public void onItemClick(MovieAdapter.ItemHolder holder, View view, int position) {

                // Folder
                if (adapter.items.get(position).isFolder()) {
                    String url = adapter.items.get(position).getUrl();

                    // Open list content
                    searchVods(com.seltalio.lt.util.NetworkUtil.extractId(url));
                } else {

                    // File
                    if (alternateMode) {
                        openGroupMovie(position, altEpisodeGroup, false);
                    } else {
                        openMovie(position, movieList, false);
                    }
                }
            }

            @Override
            public void onItemSelected(MovieAdapter.ItemHolder holder, View view, boolean selected, int position) {
                if (selected) {
                    mLayoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);

                    // Item is folder
                    if (adapter.items.get(position).isFolder()) {

                        // Display name and description
                        showMovieDetail(mList, position);
                    }
                }
            }

            @Override
            public boolean onItemKey(MovieAdapter.ItemHolder holder, View view, int position, KeyEvent event) {
                boolean result = true;
                // Acts on key-down and on repeats. On key-up, result stays true, so every key-up
                // that reaches an item is reported as handled.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            try {
                                if (alternateMode) {
                                    openGroupMovie(position, altEpisodeGroup, false);
                                } else {
                                    openMovie(position, movieList, false);
                                }
                            } catch (Exception ex) {
                            }
                            break;
                        case KeyEvent.KEYCODE_MENU:
                            toggleFavoriteAt(position);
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
                toggleFavoriteAt(position);
                return true;
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(null);
        recyclerView.setAdapter(adapter);
    }

    public void showMovieDetail(List<ChannelListItem> mList, int pos) {
        try {
            // Display movie description
            movieDescriptionText.setBackgroundResource(R.drawable.bg_movie_list);
            movieDescriptionText.setText("\t\t" + Html.fromHtml(mList.get(pos).getDescription()));
            if (mList.get(pos).getUpdateText() != null) {
                String lbls = mList.get(pos).getUrl() + "【" + (mList.get(pos).getUpdateText().length() > 1 ? mList.get(pos).getUpdateText() : "全集") + "】";
                ((TextView) movieDetailView.findViewById(R.id.movie_detail_name)).setText(lbls);
            } else {
                ((TextView) movieDetailView.findViewById(R.id.movie_detail_name)).setText(mList.get(pos).getUrl());
            }
            // Any exception in this block is swallowed, so a failure here leaves the texts set
            // above without the image.
            imageOptions.a(R.drawable.image_load_err);
            imageOptions.b(R.drawable.image_load_err);
            c_2.b(appContext).a(mList.get(pos).getImageUrl()).a(imageOptions).a(((ImageView) movieDetailView.findViewById(R.id.movie_detail_img)));
        } catch (Exception ex) {
        }
    }

    public void showMovieListWithFlag(List<ChannelListItem> mList, boolean flag) {
        // The flag set here is what lets the pull-up listener in initViews fetch further pages.
        // showMovies always clears it.
        isFullscreen = flag;
        final MovieLinearLayoutManager mLayoutManager = new MovieLinearLayoutManager(appContext, 3);
        adapter = new MovieAdapter(appContext, mList);
        adapter.setItemEventListener(null);
        adapter.setItemEventListener(new ItemEventListener() {
            @Override
            public void onItemClick(MovieAdapter.ItemHolder holder, View view, int position) {

                // Folder
                if (adapter.items.get(position).isFolder()) {

                    // Open list content
                    String url = adapter.items.get(position).getUrl();
                    searchVods(com.seltalio.lt.util.NetworkUtil.extractId(url));
                } else {

                    // File
                    if (alternateMode) {
                        openGroupMovie(position, altEpisodeGroup, false);
                    } else {
                        openMovie(position, movieList, false);
                    }
                }
            }

            @Override
            public void onItemSelected(MovieAdapter.ItemHolder holder, View view, boolean selected, int position) {
                if (selected) {
                    mLayoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);

                    // Item is folder
                    if (adapter.items.get(position).isFolder()) {

                        // Display name and description
                        showMovieDetail(mList, position);
                    }
                }
            }

            @Override
            public boolean onItemKey(MovieAdapter.ItemHolder holder, View view, int position, KeyEvent event) {
                boolean result = true;
                // Only Menu is handled here. Enter and center return false and are left to default
                // handling.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MENU:
                        if (event.getAction() != KeyEvent.ACTION_UP) {
                            toggleFavoriteAt(position);
                        }
                        break;
                    default:
                        result = false;
                }
                return result;
            }

            @Override
            public Boolean onItemLongClick(MovieAdapter.ItemHolder holder, View view, int position) {
                toggleFavoriteAt(position);
                return true;
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(null);
        recyclerView.setAdapter(adapter);
    }

    void initViews() {
        controlView2 = getLayoutInflater().inflate(R.layout.layout_float_controller, null);

        // Movie Detail Layout
        movieDetailView = getLayoutInflater().inflate(R.layout.fragment_movie, null);
        movieDescriptionText = (TextView) movieDetailView.findViewById(R.id.movie_detail_txt);
        classificationRecycler = (RecyclerView) movieDetailView.findViewById(R.id.rv_classification);
        ((SimpleItemAnimator) classificationRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        // Movie Main Classification data
        classificationData = new ClassificationList(appContext);

        // Movie Main Classification adapter
        classificationAdapter3 = new ClassificationAdapter(appContext, classificationData);

        // create classification layout manager
        MovieClassificationLinearLayoutManager classify_mLayoutManager = new MovieClassificationLinearLayoutManager(appContext);
        classify_mLayoutManager.b(0);
        classificationRecycler.setLayoutManager(classify_mLayoutManager);

        // add listener to classification layout
        bindClassificationListener(classify_mLayoutManager);

        // Movie Main Classification Layout
        classificationRecycler.setAdapter(classificationAdapter3);

        // Refresh Layout for list
        refreshLayout = (i) movieDetailView.findViewById(R.id.refreshLayout);

        // set up classification loading refresh layout
        refreshLayout.c(true).b(true);

        refreshLayout.a((com.scwang.smartrefresh.layout.f.b_2) refreshLayout -> {
            // A next page is requested only for a fullscreen list with more than one item.
            // Otherwise the item count is reset and the footer is closed at once.
            if (allItems.size() > 1 && isFullscreen) {
                try {
                    loadVideoList(true);
                    // loadVideoList is asynchronous, so the load-more footer is finished before
                    // the new page arrives.
                    refreshLayout.g(true);
                } catch (Exception ignored) {
                }
            } else {
                resetItemCount();
                refreshLayout.g(true);
            }
        });
        // Pull-down refresh does not fetch again. It only resets the item count and ends the
        // header.
        refreshLayout.a((com.scwang.smartrefresh.layout.f.d) refreshLayout -> {
            resetItemCount();
            refreshLayout.f(true);
        });
    }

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
                    String ip = input.getText().toString();
                    // An empty entry is rejected before any setting is touched.
                    if (ip.length() < 1) {
                        showToast("パスワードが少なすぎます!", Toast.LENGTH_SHORT);
                        return;
                    }
                    String group = "";
                    // Builds one "name,url" line per channel of the group, each ending in a
                    // newline.
                    for (int i = 0; i < ((ChannelGroup) channelGroups.get(currentIndex)).channels.size(); i++) {
                        group += ((ChannelGroup) channelGroups.get(currentIndex)).channels.get(i).name + "," + channelGroups.get(currentIndex).getChannelUrl(i) + "\n";
                    }
                    // The new setting key joins the group name and the entered text with "_".
                    String key = ((ChannelGroup) channelGroups.get(currentIndex)).name + "_" + ip;

                    // The old entry is removed before the new one is saved. If saveSetting throws,
                    // the group's previous setting is already gone.
                    ChannelGroupList.removeSetting(((ChannelGroup) channelGroups.get(currentIndex)).id);

                    ChannelGroupList.saveSetting(key, group);
                    showToast("パスワードは次のように設定されます:" + input.getText().toString(), Toast.LENGTH_SHORT);
                } catch (Exception ex) {
                    com.i.a.f.a(ex.toString(), new Object[0]);
                    showToast("入力エラー", Toast.LENGTH_SHORT);
                }
            }
        }).show();
        input.requestFocus();
    }

    /**
     * Reads the same dd format as parseMovieXml but ignores every other tag. The result goes to
     * episodeList, and message 158 always follows.
     */
    public void parseEpisodes(String inXML) {
        String startStr = "$", tmpStr = "";
        XmlPullParserFactory factory;
        try {
            // open XML parser
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = factory.newPullParser();
            xmlParser.setInput(new StringReader(inXML));
            int eventType = xmlParser.getEventType();

            List<ChannelEntry> entries = new ArrayList<>();
            String[] parts1, parts2, parts3;
            String vBuf_Name, vBuf_Link;
            tmpStr = "";
            String strParam = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname = xmlParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("dd".equals(tagname)) {
                            strParam = xmlParser.nextText() + "#";
                            tmpStr += strParam;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("video".equals(tagname)) {
                            entries = new ArrayList<ChannelEntry>();
                            if (tmpStr.indexOf("#") > 1) {
                                parts1 = tmpStr.split("#");
                                for (int j = 0; j < parts1.length; j++) {
                                    if (parts1[j].indexOf("share") > 1) {
                                    } else {
                                        parts2 = parts1[j].split("\\" + startStr);
                                        if (parts2.length > 1) {
                                            try {
                                                vBuf_Name = parts2[0].toString();
                                                vBuf_Link = parts2[1].toString();
                                                entries.add(new ChannelEntry(vBuf_Name, vBuf_Link));
                                            } catch (Exception ex) {
                                            }
                                        }
                                    }
                                }
                            } else {
                                parts3 = tmpStr.split("\\" + startStr);
                                for (int i = 0; i < parts3.length; i++) {
                                    if (i % 2 == 0) {
                                        try {
                                            vBuf_Name = parts3[i];
                                            vBuf_Link = parts3[i + 1];
                                            vBuf_Link = vBuf_Link.replace(vBuf_Name, "");
                                            entries.add(new ChannelEntry(vBuf_Name, vBuf_Link));
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            }
                            // Add entry to list
                            episodeList = entries;
                        }
                        break;
                }
                eventType = xmlParser.next();
            }
        } catch (XmlPullParserException ex) {
        } catch (IOException ex) {
        } finally {
            // Unlike in parseMovieXml, this send is not guarded, so an exception from
            // sendHandlerMessage reaches the caller.
            sendHandlerMessage(158);
        }
    }

    public void loadVideoList(final boolean append) {
        String url = classificationData.get(currentClassification).getUrl();
        if (append) {
            // set next page number
            classificationData.get(currentClassification).setPage(classificationData.get(currentClassification).getPage() + 1);
            // The page number is appended with no separator, so each classification URL must
            // already end in "?" or "&". For "list?cid=3&" and page 2 this requests
            // "list?cid=3&pn=2".
            url += "pn=" + classificationData.get(currentClassification).getPage();
        }
        com.seltalio.lt.util.HttpUtil.request(url, new com.seltalio.lt.util.HttpCallback() {
            @Override
            public void onError(Exception ex) {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // A first-page load clears allItems only once a response arrives, so a failed
                    // request leaves the old items in place. An append keeps them in every case.
                    if (!append) {
                        allItems.clear();
                    }
                    // Expects videoshow.videos to be an array whose elements carry title,
                    // imgh_url, update and intro. Every item is built with the flag true.
                    com.a.a.b_2 arr = com.a.a.e.b(result).c("videoshow").d("videos");
                    for (int i = 0; i < arr.size(); i++) {
                        ChannelListItem item = new ChannelListItem(arr.a(i).f("title"), arr.a(i).f("imgh_url"), true);
                        if (arr.a(i).f("update") != null) {
                            // An update text of one character or less is replaced with the fixed
                            // label "全集".
                            item.setUpdate(arr.a(i).f("update").length() > 1 ? arr.a(i).f("update") : "全集");
                        }
                        item.setDescription(arr.a(i).f("intro"));
                        allItems.add(item);
                    }
                    // 159 marks a fresh list and 160 an appended page. An exception while parsing
                    // sends neither and leaves any items already added in allItems.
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

    public void refreshMovieList() {
        try {
            adapter.setData(allItems);
            adapter.notifyRangeChanged(0, allItems.size());
        } catch (Exception ex) {
        }
    }

    protected void refreshEpisodeList(int position) {
        int index = -1;

        // Select last episode index if has
        if (groupIndex2 == position) {
            index = channelIndex2;
        } else {
            index = -1;
        }
        try {
            // A lastGroupCounter of 0 is treated as unset, and then the channels come from
            // categoryIndex instead.
            if (lastGroupCounter != 0 && isGroupSelected) {
                if (channelAdapter2 == null) {
                    // create new instance
                    channelAdapter2 = new ChannelAdapter(this, ((ChannelGroup) channelGroups.get(lastGroupCounter)).channels, index);

                    // Load episode channel source
                    if (!((ChannelGroup) channelGroups.get(position)).sourceList.isEmpty()) {
                        if (!((ChannelGroup) channelGroups.get(position)).loaded) {
                            if (channelAdapter2 != null) {
                                channelAdapter2.loadSources();
                            }
                            channelAdapter2.refresh();
                        }
                    }
                } else {
                    // Update category data
                    channelAdapter2.channelItems = ((ChannelGroup) channelGroups.get(lastGroupCounter)).channels;
                    channelAdapter2.refresh();

                    // Load episode channel source
                    if (!((ChannelGroup) channelGroups.get(position)).sourceList.isEmpty()) {
                        if (!((ChannelGroup) channelGroups.get(position)).loaded) {
                            if (channelAdapter2 != null) {
                                channelAdapter2.loadSources();
                            }
                            channelAdapter2.refresh();
                        }
                    }
                }
            } else {
                if (channelAdapter2 == null) {
                    // create new instance
                    channelAdapter2 = new ChannelAdapter(this, ((ChannelGroup) channelGroups.get(categoryIndex)).channels, index);

                    // Load episode channel source
                    if (!((ChannelGroup) channelGroups.get(position)).sourceList.isEmpty()) {
                        if (!((ChannelGroup) channelGroups.get(position)).loaded) {
                            if (channelAdapter2 != null) {
                                channelAdapter2.loadSources();
                            }
                            channelAdapter2.refresh();
                        }
                    }
                } else {
                    // Update category data
                    channelAdapter2.channelItems = ((ChannelGroup) channelGroups.get(categoryIndex)).channels;
                    channelAdapter2.refresh();

                    // Load episode channel source
                    if (!((ChannelGroup) channelGroups.get(position)).sourceList.isEmpty()) {
                        if (!((ChannelGroup) channelGroups.get(position)).loaded) {
                            if (channelAdapter2 != null) {
                                channelAdapter2.loadSources();
                            }
                            channelAdapter2.refresh();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            com.i.a.f.a(ex.toString(), new Object[0]);
        }
        // channel view initialize
        channelListView2.playingPosition = index;
        channelListView2.setAdapter(channelAdapter2);
        setupSourceListListener();

        // set current index
        if (isGroupSelected) {
            // A saved position of 0 counts as none, so the first episode is never restored this
            // way and index, possibly -1, is selected instead.
            if (savedEpisodePosition != 0) {
                channelListView2.setSelectedPosition(savedEpisodePosition);
            } else {
                channelListView2.setSelectedPosition(index);
            }
        } else {
            channelListView2.setSelectedPosition(0);
        }
    }

    public void setEpgLoading(boolean loading) {
        if (loading) {
            hideArrows();
        } else {
            showArrows();
        }
        // Both EPG views are hidden in either case; the flag only decides whether the arrows show.
        epgView.findViewById(R.id.pb_epg_loading).setVisibility(4);
        epgView.findViewById(R.id.tv_epg_description).setVisibility(4);
    }

    /**
     * refreshEpisodeList uses channelIndex2 as the highlighted row only when the requested
     * position equals groupIndex2.
     */
    public static int groupIndex2 = 0;
    private int channelIndex2 = 0;

    com.b.a.g.e imageOptions;
}
