package com.seltalio.lt;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.seltalio.lt.d.ChannelAdapter;
import com.seltalio.lt.d.ClassificationAdapter;
import com.seltalio.lt.d.ViewEventListener;
import com.seltalio.lt.b.ChannelData;
import com.seltalio.lt.b.ChannelGroup;
import com.seltalio.lt.b.ChannelGroupList;
import com.seltalio.lt.util.HttpUtil;
import com.nagasoft.player.UrlChanged;
import com.setting.MySettings;
import com.view.EzChannelListView;
import com.view.IJKVideoView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Player screen for both the IJK player and the platform MediaPlayer. Most state is static, so it
 * persists across instances of this activity until the process ends.
 */
public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, GestureDetector.OnGestureListener, UrlChanged, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {
    public static IJKVideoView videoView;

    public static Context appContext;
    public static int categoryIndex;
    public static View overlayView;
    public static int bufferTimeOut;
    public static boolean movieMode;
    public static int groupIndex2 = 0;
    public static boolean autoPlay = true;
    public static boolean crossClassify = false;
    public static ChannelGroupList channelGroups;
    public static ChannelData channelData;
    public static boolean isPaused = false;
    public static String headAgent;
    public static boolean allowRotate = true;

    public static boolean autoNextEnabled = true;
    static boolean isLoading;
    public static int episodeIndex = 0;
    private int channelIndex2 = 0;
    public static int channelIndex = 0;
    private EzChannelListView classificationList;
    private ClassificationAdapter classificationAdapter2;
    private EzChannelListView channelListView2;
    private EzChannelListView channelListView3;
    private ChannelAdapter channelAdapter2;
    private View epgView;
    private int focusedChannelIndex;
    private View classificationView;
    private PopupWindow exitPopup;
    private Button exitButton;
    private Button settingButton;
    private Button toggleMovieButton;
    private TextView versionText;
    private Runnable dismissChannelTask;
    private Runnable hideChannelListTask;
    private Handler uiHandler;
    static TextView infoText;
    private PopupWindow channelPopup;
    private MySettings settings = new MySettings(this);
    private AlertDialog alertDialog;
    public static String epgApiUrlBackup = "";
    public static View controlView;
    public static int catchupIndex;
    static String catchupIndexText = "000";
    static String channelFilter = "";
    static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    private boolean isGroupSelected;
    com.b.a.g.e imageOptions;
    static boolean isLoading2 = false;
    static String catchupStartTime = "";
    private ArrayList<String> lineNames;
    private int lastGroupCounter;
    AppConfig appConfig;
    private int channelIndex4;
    SimpleDateFormat timeFormat;
    SimpleDateFormat epgDateFormat;


    public class TvbusPreparedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards the TVBUS_ONPREPARED broadcast as handler message 30; any other action is
            // ignored.
            if (intent.getAction() == "TVBUS_ONPREPARED") {
                sendHandlerMessage(30);
            }

        }
    }


    private void showChannelList() {
        channelIndex4 = -1;
        focusedChannelIndex = -1;
        isGroupSelected = true;
        categoryIndex = groupIndex2;
        epgView = getLayoutInflater().inflate(R.layout.fragment_channel_list, null);
        classificationList = (EzChannelListView) epgView.findViewById(R.id.vg_classification);
        channelListView2 = (EzChannelListView) epgView.findViewById(R.id.vg_channel_name);
        channelListView3 = (EzChannelListView) epgView.findViewById(R.id.vg_epg);
        classificationList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideArrows();
                    setEpgLoading(true);
                    hideChannelList();
                }

            }
        });

        ((View) channelListView3).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    setEpgLoading(true);
                }

            }
        });


        ((View) epgView.findViewById(R.id.iv_arrow)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideArrows();
                fetchSourceList();
            }
        });


        // A non-zero lastGroupCounter takes precedence over groupIndex2 for the highlighted group,
        // but focusedPosition below always follows groupIndex2.
        if (lastGroupCounter != 0) {
            classificationAdapter2 = new ClassificationAdapter(this, channelGroups, lastGroupCounter);
            classificationAdapter2.setSelectedIndex(lastGroupCounter);
        } else {
            classificationAdapter2 = new ClassificationAdapter(this, channelGroups, groupIndex2);
            classificationAdapter2.setSelectedIndex(groupIndex2);
        }

        classificationList.focusedPosition = groupIndex2;
        classificationList.setAdapter(classificationAdapter2);

        if (lastGroupCounter != 0) {
            classificationList.setSelectedPosition(lastGroupCounter);
        } else {
            classificationList.setSelectedPosition(groupIndex2);
        }

        // Guards against a stale categoryIndex beyond the group list, which would throw on get().
        if (channelGroups.size() > categoryIndex) {
            if (((ChannelGroup) channelGroups.get(categoryIndex)).locked || ((ChannelGroup) channelGroups.get(categoryIndex)).channels.isEmpty()) {
                refreshEpisodeList(categoryIndex);
            } else {
                // The old channel rows are cleared only for an unlocked, non-empty group; locked
                // or empty groups are refreshed without clearing.
                if (channelAdapter2 != null) {
                    channelAdapter2.clear();

                }
                refreshEpisodeList(categoryIndex);
            }
        }

        if (channelIndex2 >= 0) channelListView2.requestFocus();

        classificationAdapter2.setEventListener(new ViewEventListener() {
            public void onSelect(View view, int index) {
                onSelectPressed();
            }

            public void onToggle(View view, boolean hasFocus, int index) {
                // groupIndex2 tracks the last group to gain or lose focus, so a focus loss also
                // overwrites it.
                groupIndex2 = index;
                if (isGroupSelected) isGroupSelected = false;
                try {
                    if (hasFocus) {
                        classificationView = view;
                        channelIndex4 = index;

                        ((TextView) view.findViewById(R.id.tv_classification)).setTextColor(appContext.getResources().getColorStateList(R.color.lightwhite));

                        categoryIndex = index;
                        classificationList.focusedPosition = index;
                        classificationAdapter2.setSelectedIndex(index);
                        if (!((ChannelGroup) channelGroups.get(index)).channels.isEmpty() && !((ChannelGroup) channelGroups.get(index)).locked) {

                            refreshEpisodeList(index);

                            isGroupSelected = false;

                        } else {
                            refreshEpisodeList(index);
                            isGroupSelected = false;
                        }

                    } else {
                        ((TextView) view.findViewById(R.id.tv_classification)).setTextColor(appContext.getResources().getColorStateList(R.color.epg));
                        view.findViewById(R.id.tv_classification_selector).setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                }
                // Any focus change in the group list pushes the auto-hide back to 10 seconds.
                rescheduleHideControls(10000);
            }

            public boolean onKeyNavigate(View view, int index, KeyEvent event, ClassificationAdapter.ViewHolder holder) {
                // key-up events are reported as handled
                if (event.getAction() == KeyEvent.ACTION_UP) return true;

                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Moving right into a group other than lastGroupCounter starts its channel
                        // list at the first row.
                        if (lastGroupCounter != groupIndex2) {
                            try {
                                channelListView2.setSelectedPosition(0);
                            } catch (Exception ex) {
                                com.i.a.f.a(ex.toString(), new Object[0]);
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        onSelectPressed();
                        break;
                }
                // Returning false lets the list perform its normal focus move after the handling
                // above.
                return false;
            }

            public void onDeselect(View view, int index) {
                showUnlockDialog(index);
            }
        });


        // Touches only reset the hide timer; returning false leaves scrolling and clicks to the
        // list.
        channelListView2.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                rescheduleHideControls(10000);
                return false;
            }
        });

        classificationList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                rescheduleHideControls(10000);
                return false;
            }
        });


        // Width -2 is WRAP_CONTENT; the height spans the whole window.
        channelPopup = new PopupWindow(epgView, -2, getWindowHeight());
        channelPopup.setAnimationStyle(R.style.pop_channel_list_animation);
        // A background must be set for outside touches to dismiss the popup on older platform
        // versions; colour 0 keeps it transparent.
        channelPopup.setBackgroundDrawable(new ColorDrawable(0));
        channelPopup.setFocusable(true);
        channelPopup.setOutsideTouchable(true);
        channelPopup.update();
        channelPopup.showAtLocation(videoView, Gravity.START | Gravity.CENTER_VERTICAL, 0, 0);


        // The same runnable is reused, so removing it first leaves at most one pending dismissal;
        // on the first call there is nothing to remove.
        if (hideChannelListTask != null) {
            uiHandler.removeCallbacks(hideChannelListTask);
        } else {
            hideChannelListTask = new Runnable() {
                public void run() {
                    // Closes any open unlock dialog together with the list.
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


        uiHandler.postDelayed(hideChannelListTask, 10000);

        // When autoNextEnabled is false, message 31 on opening is always paired with message 26
        // when the popup closes, whatever the cause.
        if (!autoNextEnabled) {
            sendHandlerMessage(31);
        }

        channelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                if (!autoNextEnabled) {
                    sendHandlerMessage(26);
                }
            }
        });

    }

    private void onSelectPressed() {
        if (categoryIndex == 0) {
        }
    }

    /**
     * Returns the display height in pixels as reported by Display.getSize.
     */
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


    private void showExitDialog() {


        // Hides the on-screen controls so they do not show above the exit popup.
        controlView.setVisibility(View.GONE);


        View exitString = getLayoutInflater().inflate(R.layout.ez_exit_dialog, null);


        exitButton = (Button) exitString.findViewById(R.id.btn_exit);

        settingButton = (Button) exitString.findViewById(R.id.btn_setting);


        toggleMovieButton = (Button) exitString.findViewById(R.id.btn_toggle_movie);


        // The button label names the mode it switches to, not the current one.
        if (movieMode) {
            toggleMovieButton.setText("ライブストリーミングに切り替える");
        } else {
            toggleMovieButton.setText("オンデマンドに切り替える");
        }

        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

        if (uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {

        }

        TextView ezGuideUrlText = (TextView) exitString.findViewById(R.id.exit_ez_guide_url);


        TextView guideText = (TextView) exitString.findViewById(R.id.exit_guide_text);


        TextView guideText2 = (TextView) exitString.findViewById(R.id.exit_guide_text2);


        TextView guideText3 = (TextView) exitString.findViewById(R.id.exit_guide_text3);

        guideText3.setMovementMethod(ScrollingMovementMethod.getInstance());

        versionText = (TextView) exitString.findViewById(R.id.tv_version);
        versionText.setText("バージョン：" + com.seltalio.lt.util.NetworkUtil.getVersionName(appContext));

        guideText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", "私はEZビデオプレーヤーを使用しています、そして私は使用するのがとても気分がいいです、これはダウンロードアドレスです、あなたがそれを必要とするならばあなたはそれを試すことができます https://gitee.com/example-user/eztv/raw/master/update.apk");
                startActivity(Intent.createChooser(intent, "共有"));
            }
        });


        String exitGuideTxt = SplashActivity.validDays + "";
        // validType 999 replaces the day count with a no-expiry label.
        if (SplashActivity.validType == 999) {
            exitGuideTxt = "無期限";
        }

        guideText.setText("アカウント：" + SplashActivity.account + "\n有効期限日数：" + exitGuideTxt + "\n現行パッケージ：" + SplashActivity.currentPackage + "\n");

        guideText3.setText(SplashActivity.notice);

        // With no MAC address, the device line keeps its layout text.
        if (SplashActivity.macAddress != null) {
            guideText2.setText("現在の MAC:" + SplashActivity.macAddress + "\n現在設備：" + SplashActivity.deviceName + "\n");
        }


        // Port 12315 must match the address opened in openWebGuide.
        ezGuideUrlText.setText("バックグラウンド：" + HttpUtil.getLocalIpAddress() + ":12315");
        ezGuideUrlText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openWebGuide();
            }
        });

        ezGuideUrlText.setVisibility(View.VISIBLE);


        // Touching a button first moves focus to it; returning false still lets the click fire.
        exitButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, android.view.MotionEvent event) {
                exitButton.requestFocus();
                return false;
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // System.exit ends the whole process, so all static state here is discarded as
                // well.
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
                // Settings are opened before the popup is dismissed.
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

        toggleMovieButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                movieMode = !movieMode;

                // Persisted under "movieMode" so the choice survives a restart; the new mode
                // applies when the list is reopened, as the toast says.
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

        // Sized to the full screen so it covers the video.
        exitPopup = new PopupWindow(exitString, getScreenWidth(), getWindowHeight());
        exitPopup.setAnimationStyle(R.style.pop_exit_animation);


        exitPopup.setBackgroundDrawable(new ColorDrawable(0));


        exitPopup.setBackgroundDrawable(new BitmapDrawable());


        exitPopup.setFocusable(true);
        exitPopup.setOutsideTouchable(true);


        exitPopup.update();

        exitPopup.showAtLocation(videoView, Gravity.CENTER, 0, 0);


    }


    private void openWebGuide() {
        Intent intent = new Intent(appContext, SplashActivity.class);


        // Opens the built-in background page on this device's local IP in a browser.
        Uri uri = Uri.parse("http://" + HttpUtil.getLocalIpAddress() + ":12315");


        Intent intent2 = new Intent("android.intent.action.VIEW", uri);


        startActivity(intent2);
    }


    /**
     * Live mode only. Steps to the previous line and wraps to the last one, e.g. with three lines,
     * index 0 becomes 2. A single line does nothing; a null lineNames ends in the outer catch
     * without feedback.
     */
    private void playPrevious() {
        if (!movieMode) {
            try {
                if (lineNames.size() == 1) return;
                if (episodeIndex > 0) {
                    episodeIndex--;
                } else {
                    episodeIndex = lineNames.size() - 1;
                }

                try {
                    // Playback failures are logged but do not undo the index change.
                    playCurrentSource();
                } catch (Exception ex) {
                    com.i.a.f.a(ex.toString(), new Object[0]);
                }

            } catch (Exception ex) {
            }
        }
    }

    /**
     * Live mode only. Steps to the next line and wraps to the first one, e.g. with three lines,
     * index 2 becomes 0. A single line does nothing.
     */
    private void playNext() {
        if (!movieMode) {
            try {
                if (lineNames.size() == 1) return;
                if (episodeIndex < lineNames.size() - 1) {
                    episodeIndex++;
                } else {
                    episodeIndex = 0;
                }

                try {
                    playCurrentSource();
                } catch (Exception ex) {
                    com.i.a.f.a(ex.toString(), new Object[0]);
                }
            } catch (Exception ex) {
            }
        }
    }

}
