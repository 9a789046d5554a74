package com.seltalio.lt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.seltalio.lt.d.ListAdapterHelper;
import com.seltalio.lt.adapter.SettingItemListener;
import com.seltalio.lt.data.store.PlayerStateStore;
import com.seltalio.lt.b.SettingsMenu;
import com.seltalio.lt.util.HttpCallback;
import com.seltalio.lt.util.HttpUtil;
import com.seltalio.lt.util.TimeUtil;
import com.log.print.Logger;
import com.nagasoft.player.UrlChanged;
import com.net.download.Downloader;
import com.setting.MySettings;
import com.view.EzChannelListView;
import com.view.IJKVideoView;
import com.view.MarqueeTextView;
import com.view.ScrollTextView;
import com.view.XVideoView;
import com.warkiz.widget.IndicatorSeekBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
* @description 视频播放
*/

public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
    GestureDetector.OnGestureListener, UrlChanged,IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {
	HashMap<String, String> headers;
	
	public static String currentSource2;
	
	public static String currentSource;

	public static Context appContext;
	
    /**设置菜单*/
	public static SettingsMenu settingsMenu;
	
	/**其他设置配置文件*/
	private MySettings settings = new MySettings(this);
    
	/** 当前类别索引*/
	public static int groupIndex = 0;
	
	/**当前选中的类别索引*/
	public static int groupIndex2 = 0;

	 /**媒体播放器*/
	public static IJKVideoView videoView;
	
    public static XVideoView xVideoView;
	/**进入开机自动播放*/
	public static boolean autoPlay;

	/**节目列表索引*/
	private int channelIndex2=0;
	
	private int tmpCurType;
	
	private int tmpCurIndex; 
	
	/**播放器显示切换值*/
	public static int channelIndex5;

	public static int episodeIndex = 0;

	private ListAdapterHelper classificationAdapter;
    private PopupWindow settingPopupView;
	public static View controlsView;
    /**底部EPG显示布局*/
	public static View controlView;
	public static View overlayView;
	private TextView overlayText;
	private TextView digitHint; 
	public static int codeModel;
	/**网速信息*/
	private TextView netSpeedInfoView;
	private PopupWindow channelPopup;
	private View epgView;
	/**显示频道names*/
	private MarqueeTextView channelNameView;
	/**显示线路第几个源*/
	private TextView lineIndexText; //频道源tv_source
	/**显示第几频道*/
	private MarqueeTextView channelNumberView;

	/**天气预报*/
	private MarqueeTextView weatherTextView;
	private ScrollTextView adTextView;

	private int minTrafficKb;
	private int maxIdleTicks;
	public static int retryCount = 0;
	public static int bufferTimeOut;
	private int hideEpgBottomTime = 3000;
	private int hideWBottomTime = 7000;
	private View settingListView;
	private EzChannelListView classificationListView_new;
	private EzChannelListView channelListView_new;
	protected Runnable hideSettingsRunnable;
	private GestureDetector gestureDetector;
	/**语音音量调整*/
	private AudioManager audioManager;
	private int maxVolume;

	static boolean isLoading;
	private View loadingView;
	private ImageView loadingCircleView;
	/**加载时的网速提示*/
	private TextView loadingSpeedView;
	/**加载播放频道名称*/
	private TextView loadingChannelNameView;
	public static boolean isFullscreen;

	static LinearLayout controlLayout;
	static IndicatorSeekBar progressBar;

	//Date Format
	SimpleDateFormat time24Format;
	SimpleDateFormat epgDateFormat;
	
	private boolean reverseUpDown; 
	public static boolean reverseByScroll = true;
	public static boolean crossClassify = false;
	public static boolean isPaused = false;
	public static boolean allowRotate=true;
    public static boolean autoNextEnabled = true;
	
	static TextView noticeText;
	static Date startDate;
	
	public static boolean movieMode;
	
	String cacheDirPath;	
	static Downloader downloader;
	private int textBaseSize;	
	private int columnCount;
    
    private Handler uiHandler;

	public static String channelListUrl = ""; 
	public static String epgApiUrl = "";
	public static String epgApiUrlBackup = "";

	public static String headAgent;
	
	public static float playbackSpeed = 1.0f;

	public static boolean showNetSpeed = true;
	TimeUtil configManager;
	PlayerStateStore playerStateStore;

	private void loadPreferences() {
		SharedPreferences sp = getSharedPreferences("live", Context.MODE_PRIVATE);

		// Defaults apply only when a key is absent; category index and the tmp values start at 1,
		// the channel at 0.
		groupIndex2 = sp.getInt("Typeindex", 1);
		channelIndex2 = sp.getInt("curChannel", 0);

		
		tmpCurType = sp.getInt("tmpCurType", 1);
		tmpCurIndex = sp.getInt("tmpCurIndex", 1);
		
		codeModel = sp.getInt("codemodel", SplashActivity.defaultCodeModel);
		autoPlay = sp.getBoolean("autoStart", false);
		
		currentSource = sp.getString("epgApi", "");
		movieMode = sp.getBoolean("movieMode", false);
		channelIndex5 = sp.getInt("screenScale", 0);
		playbackSpeed = sp.getFloat("playerSpeed", 1.0f);
		reverseUpDown = sp.getBoolean("reverseUD", false);
		reverseByScroll = sp.getBoolean("reverseUDByScroll", true);
		
		isPaused = sp.getBoolean("quicklyOut", false);
		crossClassify = sp.getBoolean("crossClassify", false);
		hideEpgBottomTime = sp.getInt("HideEpgBottomTime", 3000);
		hideWBottomTime = sp.getInt("HideWBottomTime", 7000);
		allowRotate=sp.getBoolean("allowScreenScroll", true);
        autoNextEnabled = sp.getBoolean("b_ezclock", true);
		channelListUrl = sp.getString("ChannelListUrl", channelListUrl);
		retryCount = sp.getInt("i_ezreplay", 0);
		
		// A stored "bufferTimeOut" always wins. Only its default changes: 10000 ms when the splash
		// default is below 1, otherwise the splash default.
		if(SplashActivity.defaultBufferTimeOut < 1){
			bufferTimeOut = sp.getInt("bufferTimeOut", 10000);
		}else{
			bufferTimeOut = sp.getInt("bufferTimeOut",SplashActivity.defaultBufferTimeOut);
		}
		headAgent = sp.getString("headAgent", "");
		showNetSpeed = sp.getBoolean("showNet", true);
		
		textBaseSize = columnCount;
		// Read from MySettings rather than the "live" preferences file used above.
		currentSource2 = settings.getString("prov", SplashActivity.defaultProvince);
		// Must run after retryCount has been read above, or the thresholds come from the previous
		// value.
		applyReplayConfig();

        SharedPreferences.Editor store = sp.edit();
		// These toggles are only ever set to true here, never cleared. Each commit() writes
		// synchronously on the calling thread.
		if(!autoPlay){
			store.putBoolean("Toggle0", true);store.commit();
        }
        if(autoNextEnabled){
            store.putBoolean("Toggle3",true);
			store.commit();
        }
	}

	/**
	 * Maps retryCount 1–9 onto a 3×3 grid. The threshold is 30/50/70 by (n-1)/3 and the tick limit
	 * is 5/10/15 by (n-1)%3; for example, 5 gives 50 and 10. Zero, negative or values above 9
	 * leave both fields unchanged.
	 */
	private void applyReplayConfig() {
		if (retryCount > 0) {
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

		}
	}

	private void clearAllData() {
		// Dismisses the settings popup first, so this expects settingPopupView to have been
		// created.
		settingPopupView.dismiss();
		settings.clear();
		
		showToast("すべてのデータが消去されました、ソフトウェアを再起動してください!", Toast.LENGTH_LONG);
	}

	private void showChannelUrlDialog(){
		final EditText editText = new EditText(this);
		try {
			editText.setText(channelListUrl);
		} catch (Exception e) {
			Logger.error(e.toString(), new Object[0]);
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
				// Empty input clears the stored list URL, but the download below is still started
				// with the raw text.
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
					public void onError(Exception e) {
						Logger.error(e.toString(), new Object[0]);
					}
					
					@Override
					public void onSuccess(String data) {
						// Toast needs a Looper on the calling thread. prepare() throws if this
						// thread already has one, and loop() blocks until that looper quits, so
						// nothing after it in this method runs before then.
						Looper.prepare();
						if(appendMode){
							int i = HttpUtil.saveChannels(data);
							Log.v("保存されたのチャンネル数：", i+"");
							Toast.makeText(appContext, "追加"+i+"個分類", Toast.LENGTH_LONG).show();
						}else{
							loadCategories(data , true);
						}
						Looper.loop();
					}
				});
				try {
					settingPopupView.dismiss();
				} catch (Exception e) {
					//不处理
				}
			}
		}).show();
	}
	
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

	private void savePreferences() {
		SharedPreferences sp = getSharedPreferences("live", Context.MODE_PRIVATE);
		SharedPreferences.Editor store = sp.edit();

		// Key names here must match those read in loadPreferences, or saved values will not be
		// restored.
		store.putInt("Typeindex", groupIndex2);
		store.putInt("curChannel", channelIndex2);
		// The key is the current source title, so an episode index is kept separately for each
		// source.
		store.putInt(getCurrentSourceTitle(), episodeIndex);

		store.putInt("tmpCurType", tmpCurType);
		store.putInt("tmpCurIndex", tmpCurIndex);

		store.putInt("codemodel", codeModel);
		store.putBoolean("autoStart", autoPlay);
		store.putInt("screenScale", channelIndex5);
		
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
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// 频道切换loading动画
		loadingView = findViewById(R.id.ez_loading);
		loadingCircleView = (ImageView) findViewById(R.id.ez_iv_circle_bg);
		loadingSpeedView = (TextView) findViewById(R.id.ez_tv_tipnetspeed);
		loadingChannelNameView = (TextView) findViewById(R.id.ez_tv_channel_name);

		// Pivot at the view centre, with a full 360° turn every 1000 ms, linear and repeated
		// forever, so the spinner turns once per second.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f); // 设置旋转中心为控件中心
		rotateAnimation.setDuration(1000);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
		loadingCircleView.startAnimation(rotateAnimation);

		// 天气预报
		weatherTextView = (MarqueeTextView) findViewById(R.id.ez_weather_txt);

		channelPopup = new PopupWindow(epgView, LayoutParams.WRAP_CONTENT,getWindowHeight());
		channelPopup.setWindowLayoutType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
		getLayoutInflater().inflate(R.layout.custom_top_content_view_rect, null);
		//播放指示条
		progressBar = findViewById(R.id.ez_progressbar);
		
		controlLayout = (LinearLayout) findViewById(R.id.bar_layout_ez);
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
		
		
		noticeText = (TextView)findViewById(R.id.ez_p_notice);
		// epgDateFormat and cacheDirPath must be set before this method runs, since both are used
		// here.
		noticeText.setText("タイムシフト日:" + epgDateFormat.format(new Date())
		+"(今日)\n\n提示：上下日付切替　一時停止");
		//播放开始时间
		startDate = new Date();
		
		//创建缓存目录
		File file = new File(cacheDirPath);
		// The directory is created only when missing; an existing one is left as is.
		if(!file.exists()){
			file.mkdirs();
		}
	}

	private void showSettingPopup() {
		settingListView = getLayoutInflater().inflate(R.layout.setting_list, null);
		classificationListView_new = settingListView.findViewById(R.id.vg_setting_classification);
		channelListView_new = settingListView.findViewById(R.id.vg_setting_info);


		classificationAdapter = new ListAdapterHelper(this, settingsMenu,0);
		classificationAdapter.setItemListener(new SettingItemListener() {

			@Override
			public void onItemFocusChanged(final ListAdapterHelper.ViewHolder h, final View view, boolean hasFocus, final int position) {
				if (hasFocus) {

					// The previously focused row is reset to the normal colour before the new row
					// is highlighted. controlsView always holds the last focused row.
					if (controlsView != null) {
						((TextView) controlsView.findViewById(R.id.tv_setting_classification)).setTextColor(appContext.getResources().getColorStateList(R.color.epg));
						controlsView.findViewById(R.id.tv_setting_classification_selector).setVisibility(View.INVISIBLE);
					}
					controlsView = h.rootView;
					groupIndex = position;

					h.titleView.setTextColor(appContext.getResources().getColorStateList(R.color.lightblue));
					h.selectorView.setVisibility(View.VISIBLE);
					// The right-hand list is rebuilt for the newly focused category on every focus
					// gain.
					populateMenu(position);
				} else {
					h.titleView.setTextColor(appContext.getResources().getColorStateList(R.color.epg));
					h.selectorView.setVisibility(View.INVISIBLE);
				}
			}



			@Override
			public boolean onItemKey(ListAdapterHelper.ViewHolder h, View v, int position, KeyEvent event) {
				boolean handled = true;
				// Only non-UP events are inspected; every ACTION_UP returns true and is consumed.
				// Down presses other than the wrap cases return false and fall through to default
				// handling.
				if (event.getAction() != KeyEvent.ACTION_UP) {
					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_DPAD_UP:
						if (position - 1 < 0) {
							try {
								classificationListView_new.selectPosition(settingsMenu.size());
								return handled;
							} catch (Exception e) {
								Logger.error(e.toString(), new Object[0]);
							}
						}
						break;

					case KeyEvent.KEYCODE_DPAD_DOWN:
						try {
							// Wraps from the last row: with 5 items, position 4 gives 6 > 5 and
							// selects row 0.
							if (position + 2 > settingsMenu.size()) {
								classificationListView_new.selectPosition(0);
								return handled;
							}
						} catch (Exception e) {
							Logger.error(e.toString(), new Object[0]);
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
		

		classificationListView_new.setAdapter(classificationAdapter);
		settingPopupView = new PopupWindow(settingListView,LayoutParams.WRAP_CONTENT,	getWindowHeight());
			settingPopupView.setAnimationStyle(R.style.pop_setting_animation);
			settingPopupView.setBackgroundDrawable(new ColorDrawable(0x00000000));
			settingPopupView.setFocusable(true);
			settingPopupView.setOutsideTouchable(true);
			settingPopupView.update();
			settingPopupView.showAtLocation(videoView, Gravity.END | Gravity.CENTER_VERTICAL, 0,0);
		//45秒后自动关闭设置菜单
        if (hideSettingsRunnable != null) {
			uiHandler.removeCallbacks(hideSettingsRunnable);
		} else {
			hideSettingsRunnable = new Runnable() {
				public void run() {
					try {
						settingPopupView.dismiss();
					} catch (Exception e) {
						Logger.error(e.toString(), new Object[0]);
					}
				}
			};
		}
		// 45000 ms, so the menu closes 45 seconds after the most recent opening.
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
			// Integer division truncates, so 3500 ms shows as 3.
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
				int epgTime2 = 3;
				int channelTime2 = 7;
				try {
					// Input "5,10" gives 5000 ms and 10000 ms. Input "5" keeps the weather extra
					// at 7 s. A bad first number skips the second parse, so both stay at 3 and 7.
					String[] t = editText.getText().toString().split(",");
					epgTime2 = Integer.parseInt(t[0]);
					try {
						channelTime2 = Integer.parseInt(t[1]);
					} catch (Exception e) {
						// 不处理
					}
					showToast("滞留時間が設定されている" + epgTime2 + "秒！ 天気エクストラ" + channelTime2 + "秒！", Toast.LENGTH_LONG);
				} catch (Exception e) {
					showToast("設定する滞留時間を間違えて入力する" + epgTime2 + "秒！ 天気エクストラ" + channelTime2 + "秒！", Toast.LENGTH_LONG);
				}
				// Written even after a parse error, so invalid input resets the times to 3 s and 7
				// s.
				hideEpgBottomTime = epgTime2 * 1000;
				hideWBottomTime = channelTime2 * 1000;
                settings.putInt("HideEpgBottomTime", hideEpgBottomTime);
                settings.putInt("HideWBottomTime", hideWBottomTime);
			}
		}).show();
		editText.requestFocus();
	}
}
