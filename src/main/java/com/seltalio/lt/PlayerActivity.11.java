package com.seltalio.lt;
import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;
import android.widget.Toast;
import com.seltalio.lt.common.OnSeekListener;
import com.seltalio.lt.common.state.PlayerStateStore;
import com.seltalio.lt.recycleview.adapter.ChannelAdapter;
import com.seltalio.lt.recycleview.bean.ChannelEntry;
import com.seltalio.lt.recycleview.bean.ChannelHeaderItem;
import com.seltalio.lt.recycleview.bean.ChannelListItem;
import com.seltalio.lt.util.HttpCallback;
import com.seltalio.lt.util.HttpUtil;
import com.seltalio.lt.util.NetworkUtil;
import com.seltalio.lt.util.TimeUtil;
import com.nagasoft.player.UrlChanged;
import com.scwang.smartrefresh.layout.a.i;
import com.setting.MySettings;
import com.tvbus.engine.TVCore;
import com.view.IJKVideoView;
import com.view.XVideoView;
import com.warkiz.widget.IndicatorSeekBar;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import net.media.mpc;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerActivity extends Activity
		implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, GestureDetector.OnGestureListener, UrlChanged, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
		IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {
	public static View controlsView;
	public static RecyclerView recyclerView;
	public static ChannelAdapter adapter;
	public static List<ChannelListItem> movieList;
	public static List<ChannelEntry> episodeList;
	public static ChannelHeaderItem altEpisodeGroup;
	public static boolean isFullscreen;
	public static i refreshLayout;
	static LinearLayout controlLayout;
	static IndicatorSeekBar progressBar;
	static TextView statusText;
	static com.h.a.c downloader;
	public static Context appContext;
	public static boolean floatingShown;
	public static IJKVideoView videoView;
	public static XVideoView xVideoView;
	public static String playTitle;
	public static boolean movieMode;
	public static int channelIndex5;
	public static int bufferTimeOut;
	public static int categoryIndex;
	public static int groupIndex2 = 0;
	public static boolean autoPlay = true;
	public static boolean isPaused = false;
	public static boolean allowRotate = true;
	public static boolean autoNextEnabled = true;
	public static int episodeIndex = 0;
	public static int pageCount = 0;
	public static int groupPos = 0;
	public static int channelIndex = 0;
	public static List<ChannelListItem> allItems = new ArrayList<>();
	public static String appVersion = "";
	static String catchupIndexText = "000";
	static boolean isLoading2 = false;
	static String catchupStartTime = "";
	static String epgApiUrlBackup = "";
	static String todayText = PlayerActivity.dayFormat.format(new Date());
	public static float playbackSpeed = 1.0F;
	TimeUtil configManager;
	private ArrayList<String> lineNames;
	private TvbusPreparedReceiver preparedReceiver;
	AppConfig appConfig;
	View controlView2;
	private int digitCount;
	private int seekSeconds;
	private Runnable hideDigitsTask;
	private Runnable bufferTimeoutTask;
	private mpc mpcPlayer;
	private ServiceConnection proxyConnection;
	private View loadingView;
	private OrientationEventListener orientationListener;
	private com.a.a.e jsonParser;
	private MediaPlayer mediaPlayer;
	private TextClock clock;
	private Timer timer;
	private TextView digitHint;
	private MySettings settings = new MySettings(this);
	final String tag;
	com.b.a.g.e gestureHelper;
	private float seekStep;
	PlayerStateStore playerState;
	SimpleDateFormat dateFormat;
	private Handler uiHandler;
	private String currentRequest;
	private boolean isLiveStream;
	private int columnCount;
	private int textBaseSize;
	private boolean isKeyConfirmed;
	private boolean longPressed;
	private boolean alternateMode;

	public class TvbusPreparedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if ("TVBUS_ONPREPARED".equals(intent.getAction())) {
				// Message 30 is the one also queued 5 seconds after a player error, so a prepared
				// broadcast takes the same path as that retry.
				sendHandlerMessage(30);
			}
		}
	}

	/**
	 * Every outcome reaches the UI as a uiHandler message. 151 carries the response when its code
	 * field is 200. 153 covers an invalid URL, a request failure, any other code and a parse
	 * error.
	 */
	public void fetchSourceList() {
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
						com.i.a.f.a(error.toString(), new Object[0]);
					}

					@Override
					public void onSuccess(String response) {
						try {
							int code = com.a.a.e.b(response).e("code").intValue();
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
							com.i.a.f.a(ex.toString(), new Object[0]);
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
			com.i.a.f.a(ex.toString(), new Object[0]);
		}
	}

	@Override
	public void onCompletion(final MediaPlayer player) {
		if (movieMode) {
			try {
				if (alternateMode) {
					// Storing 0 under source name + video name + episode name makes this episode
					// start from the beginning next time. onPrepared reads the same key.
					settings.putLong(altEpisodeGroup.get(groupPos).getSourceName() + altEpisodeGroup.get(groupPos).getVideoName() + episodeList.get(channelIndex).getEpisodeName(), 0L);
				} else {
					settings.putInt(movieList.get(groupPos).getSourceName() + movieList.get(groupPos).getVideoName() + ((ChannelEntry) movieList.get(groupPos).getEpisodes().get(channelIndex)).getEpisodeName(), 0);
				}
			} catch (Exception ex) {
			}
			// Lookup failures above are ignored, so completion still advances to the next episode.
			playNextEpisode();
		} else if (this.isLiveStream) {
			settings.putLong(getCurrentGroupName() + getCurrentSourceTitle(), 0L);
			// Only the final line moves on with goNext; every other line index takes playNext.
			// With an empty lineNames the last index is -1, so this takes playNext.
			if (episodeIndex != this.lineNames.size() - 1) {
				playNext();
			} else {
				goNext();
			}
		} else {
			restorePlaybackState();
		}
	}

	@Override
	public void onCompletion(final IMediaPlayer player) {
		// This overload has the same handling as the MediaPlayer one; keep both in step.
		if (movieMode) {
			try {
				if (alternateMode) {
					settings.putLong(altEpisodeGroup.get(groupPos).getSourceName() + altEpisodeGroup.get(groupPos).getVideoName() + episodeList.get(channelIndex).getEpisodeName(), 0L);
				} else {
					settings.putInt(movieList.get(groupPos).getSourceName() + movieList.get(groupPos).getVideoName() + ((ChannelEntry) movieList.get(groupPos).getEpisodes().get(channelIndex)).getEpisodeName(), 0);
				}
			} catch (Exception ex) {
			}
			playNextEpisode();
		} else if (this.isLiveStream) {
			settings.putLong(getCurrentGroupName() + getCurrentSourceTitle(), 0L);
			if (episodeIndex != this.lineNames.size() - 1) {
				playNext();
			} else {
				goNext();
			}
		} else {
			restorePlaybackState();
		}
	}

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
					// Readings within 10 degrees of 0 lock landscape. 80 to 100 and 170 to 190
					// lock reverse landscape, 260 to 280 lock landscape, and any other angle
					// leaves the current orientation as it is.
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


		downloader = new com.h.a.c.a_2(this)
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
				showToast("許可を与えていないため、再起動してください！", Toast.LENGTH_LONG);
			}
		}
		setContentView(R.layout.activity_main);

		appContext = this;

		// This is integer division: a screen 1920 pixels wide gives 1920 / 42 = 45 columns.
		columnCount = getScreenWidth() / 42;

		initPlayer(new Object[]{true});

		initSettingsData();
		bindEpgViews();

		loadWeatherInfo();
		bindPlayerViews();
		initViews();

		loadPreferences();

		scheduleHideOverlay();

		startTimers();

		scheduleTrafficMonitor();

		bindProxyServices();

		registerPreparedReceiver();

		startStatsLoader();

		setupCallbacks();

		clock = (TextClock) findViewById(R.id.ez_time);
		// The clock always shows GMT+08:00, whatever the device time zone.
		clock.setTimeZone("GMT+08:00");

		if (!autoNextEnabled) {
			clock.setVisibility(View.INVISIBLE);
		} else {
			clock.setVisibility(View.VISIBLE);
		}
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)clock.getLayoutParams();
		params.topMargin = appContext.getResources().getDimensionPixelSize(R.dimen.px160);
		clock.setLayoutParams(params);

		try {
			movieList = new ArrayList<>();
			// The built-in list is used when SplashActivity supplied none. If the splash JSON
			// fails to parse, the built-in result stays in place.
			jsonParser = com.a.a.e.b("{\"model\":[{\"name\":\"OK资源网\",\"api\":\"https://cj.okzy.tv/inc/api1s_subname.php\"},{\"name\":\"最大资源网\",\"api\":\"http://www.zdziyuan.com/inc/api.php\"},{\"name\":\"卧龙影视\",\"api\":\"http://cj.wlzy.tv/inc/api_mac.php\"},{\"name\":\"八戒资源网\",\"api\":\"http://cj.bajiecaiji.com/inc/api.php\"},{\"name\":\"麻花资源网\",\"api\":\"https://www.mhapi123.com/inc/api_all.php\"},{\"name\":\"快影资源网\",\"api\":\"http://cj.kuaiyingzy.com/api.php/kyyun/vod/at/xml/\"},{\"name\":\"酷云资源网\",\"api\":\"http://caiji.kuyun98.com/inc/ldg_api.php\"},{\"name\":\"605资源网\",\"api\":\"http://www.605zy.co/inc/api.php\"},{\"name\":\"123资源网\",\"api\":\"http://www.123ku.com/inc/api.php\"},{\"name\":\"看看资源网\",\"api\":\"http://v.bbtsv.com/inc/api.php\"},{\"name\":\"永久资源网\",\"api\":\"http://cj.yongjiuzyw.com/inc/api.php\"},{\"name\":\"高清资源网\",\"api\":\"http://cj.gaoqingzyw.com/inc/api.php\"},{\"name\":\"乐多资源网\",\"api\":\"http://www.leduozy.com/inc/api.php\"},{\"name\":\"哈酷资源网\",\"api\":\"http://api.666zy.com/inc/api.php\"},{\"name\":\"酷播资源网\",\"api\":\"http://api.kbzyapi.com/inc/api.php\"},{\"name\":\"佳丽资源网\",\"api\":\"http://jialixx.com/api.php/provide/vod/at/xml/\"}]}");
			if (SplashActivity.sourceListJson.length() > 0) {
				jsonParser = com.a.a.e.b(SplashActivity.sourceListJson);
			}
		} catch (Exception ex) {
		}

		showUpdateDialog();
		configManager = TimeUtil.getInstance();

	}

	@Override
	protected void onDestroy() {
		// Every call shares one try, so the first call that throws skips every release after it,
		// including unregistering the receiver and unbinding the service.
		try {
			mpcPlayer.MPCStop();
			videoView.release();
			xVideoView.stopPlayback();
			timer.cancel();
			unregisterReceiver(preparedReceiver);
			TVCore.stopPlay();
			orientationListener.disable();
			unbindService(proxyConnection);
		} catch (Exception ex) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onDown(final MotionEvent motionEvent) {
		return false;
	}

	@Override
	public boolean onError(final MediaPlayer player, final int n, final int n2) {
		// Earlier 30 messages are cleared first, so repeated errors leave one retry, 5 seconds
		// after the latest error. Returning true marks the error handled, so MediaPlayer does not
		// also call onCompletion.
		this.uiHandler.removeMessages(30);
		final Message message = Message.obtain();
		message.what = 30;
		this.uiHandler.sendMessageDelayed(message, 5000L);
		return true;
	}

	@Override
	public boolean onError(final IMediaPlayer player, final int n, final int n2) {
		// This overload queues the same single delayed retry as the MediaPlayer one.
		this.uiHandler.removeMessages(30);
		final Message message = Message.obtain();
		message.what = 30;
		this.uiHandler.sendMessageDelayed(message, 5000L);
		return true;
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		return false;
	}

	@Override
	public boolean onInfo(final MediaPlayer player, final int n, final int n2) {
		switch (n) {
			default: {
				break;
			}
			// 701 and 702 are buffering start and end. Leaving buffering cancels the buffer
			// timeout that the start armed.
			case 701: {
				this.sendHandlerMessage(14);
				this.scheduleAutoHide(bufferTimeOut);
				break;
			}
			case 702: {
				this.sendHandlerMessage(11);
				this.uiHandler.removeCallbacks(this.bufferTimeoutTask);
				break;
			}
			// 3 is the first rendered video frame.
			case 3: {
				this.scheduleTimeout(200L);
				break;
			}
			case -10000: {
				this.scheduleAutoHide(5000);
				break;
			}
		}
		return false;
	}

	@Override
	public boolean onInfo(final IMediaPlayer player, final int n, final int n2) {
		switch (n) {
			default: {
				break;
			}
			case 701: {
				this.sendHandlerMessage(14);
				this.scheduleAutoHide(bufferTimeOut);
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
				this.scheduleAutoHide(5000);
				break;
			}
		}
		return false;
	}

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
				// At most five digits are taken; further digit keys only restart or flush the
				// timer below.
				if (digitCount < 5) {
					seekSeconds *= 10;
					// KEYCODE_0 is 7 and the digit keycodes are consecutive, so keyCode - 7 is the
					// digit. KEYCODE_5 (12) adds 5, and typing 1 then 2 gives 1 * 10 + 2 = 12.
					seekSeconds += (keyCode - 7);

					digitHint.setTextSize(textBaseSize + 20);
					digitHint.setTextColor(appContext.getResources().getColorStateList(R.color.lightblue));
					digitHint.getPaint().setFakeBoldText(true);
					//判断位数，处理不同的显示
					switch (digitCount) {
						case 0:
							digitHint.setText("- - " + seekSeconds);
							break;
						case 1:
							digitHint.setText("- " + (seekSeconds / 10) + " " + (seekSeconds % 10));
							break;
						case 2:
							digitHint.setText(((seekSeconds % 1000) / 100) + " " + ((seekSeconds % 100) / 10) + " " + seekSeconds % 10);
							break;
						case 3:
							digitHint.setText((seekSeconds / 1000) + " " + ((seekSeconds % 1000) / 100) + " " + ((seekSeconds % 100) / 10) + " " + seekSeconds % 10);
							break;
						default:
							digitHint.setText("" + seekSeconds);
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
				// The Runnable is built once and reused, and any pending run is removed first, so
				// only one hide is ever queued and each digit restarts the 2 second wait.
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

				// The fifth digit commits at once through message 8 instead of waiting for the
				// timeout.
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
				} else {
					showExitDialog();
				}
				// Back is always consumed here and super never sees it, so this key does not
				// finish the activity.
				return b;
			}
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER: {
				// Tracking the first press lets the framework deliver onKeyLongPress. onKeyUp then
				// sees longPressed and skips the short-press action.
				if (keyEvent.getRepeatCount() == 0) {
					keyEvent.startTracking();
				}
				return b;
			}
			case 21: {
				if (isLiveStream) {
					if (videoView.getVisibility() != View.VISIBLE) {
						// Only URLs starting with rtsp, or containing pltv after the first
						// character, take the progress-bar path. Everything else seeks on the
						// player directly.
						if (!currentRequest.toLowerCase().startsWith("rtsp") && currentRequest.toLowerCase().indexOf("pltv") <= 0) {
							xVideoView.seekByKey(PlayerActivity.this, PlayerActivity.this);
						} else {
							setControlVisible(true);
							// The first press only builds AppConfig and hooks it to the seek bar.
							// The bar moves on later presses, and only while the controls are
							// visible.
							if (appConfig == null) {
								appConfig = new AppConfig(getProgressBar());
								appConfig.setListener(new OnSeekListener() {
									@Override
									public void onSeek(String stime) {
										reloadPrograms(stime);
									}
								});
								getProgressBar().setOnSeekChangeListener(appConfig);
							} else if (controlLayout.getVisibility() == View.VISIBLE) {
								// The step is a fraction of the bar. With a max of 1000 and
								// seekStep 0.01, each press moves it by 10.
								updateProgress(progressBar.getProgress() - seekStep * progressBar.getMax());
							}
						}
					} else {
						if (!currentRequest.toLowerCase().startsWith("rtsp") && currentRequest.toLowerCase().indexOf("pltv") <= 0) {
							videoView.seekByKey(PlayerActivity.this, PlayerActivity.this);
						} else {
							if (appConfig == null) {
								appConfig = new AppConfig(getProgressBar());
								appConfig.setListener(new OnSeekListener() {
									@Override
									public void onSeek(String stime) {
										reloadPrograms(stime);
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
			case 22: {
				if (isLiveStream) {
					if (videoView.getVisibility() != View.VISIBLE) {
						if (!currentRequest.toLowerCase().startsWith("rtsp") && currentRequest.toLowerCase().indexOf("pltv") <= 0) {
							xVideoView.seekByKey(PlayerActivity.this, PlayerActivity.this);
						} else {
							setControlVisible(true);
							if (appConfig == null) {
								appConfig = new AppConfig(getProgressBar());
								appConfig.setListener(new OnSeekListener() {
									@Override
									public void onSeek(String stime) {
										reloadPrograms(stime);
									}
								});
								getProgressBar().setOnSeekChangeListener(appConfig);
							} else if (controlLayout.getVisibility() == View.VISIBLE) {
								updateProgress(progressBar.getProgress() + seekStep * progressBar.getMax());
							}
						}
					} else {
						if (!currentRequest.toLowerCase().startsWith("rtsp") && currentRequest.toLowerCase().indexOf("pltv") <= 0) {
							videoView.seekByKey(PlayerActivity.this, PlayerActivity.this);
						} else {
							if (appConfig == null) {
								appConfig = new AppConfig(getProgressBar());
								appConfig.setListener(new OnSeekListener() {
									@Override
									public void onSeek(String stime) {
										reloadPrograms(stime);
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
		// Digit and left/right keys break out of the switch, so super.onKeyDown still sees them.
		b = super.onKeyDown(keyCode, keyEvent);
		return b;
	}

	@Override
	public boolean onKeyLongPress(final int n, final KeyEvent keyEvent) {
		this.longPressed = true;
		return super.onKeyLongPress(n, keyEvent);
	}

	@Override
	public boolean onKeyUp(int n, final KeyEvent keyEvent) {
		boolean b = true;
		switch (n) {
			default: {
				break;
			}
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER: {
				// A key-up that ends a long press is swallowed once and clears the flag for the
				// next press.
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
				// Enter while digits are pending commits them at once, with the same message the 2
				// second timer sends.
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
				// autoPlay swaps the direction of up and down.
				if (autoPlay) {
					goNext();
				} else {
					goPrevious();
				}
				break;
			}
			case KeyEvent.KEYCODE_DPAD_DOWN: {
				if (autoPlay) {
					goPrevious();
				} else {
					goNext();
				}
				break;
			}
		}
		b = super.onKeyUp(n, keyEvent);
		return b;
	}

	@Override
	public void onLongPress(final MotionEvent motionEvent) {
		this.showSettings();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// With floatingShown set, leaving the activity does not pause videoView.
		if (!floatingShown) {
			try {
				videoView.pause();
			} catch (Exception ex) {

			}
		}
	}

	@Override
	public void onPrepared(final MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;

		applyScreenScale(channelIndex5);

		this.uiHandler.removeCallbacks(this.bufferTimeoutTask);
		// Preparing cancels any pending buffer timeout and any error retry still queued.
		this.uiHandler.removeMessages(30);
		this.scheduleTimeout(200L);

		// isLiveStream is set whenever the duration is positive. Without a duration it is set only
		// for rtsp URLs or ones containing pltv past the first character. It picks the resume key
		// here and the completion and seek paths elsewhere.
		if (mediaPlayer.getDuration() > 0) {
			isLiveStream = true;
		} else  {
			if (currentRequest.toLowerCase().startsWith("rtsp") || currentRequest.toLowerCase().indexOf("pltv") > 0) {
				isLiveStream = true;
			} else {
				isLiveStream = false;
			}
		}

		// Resume from the stored playback position
		try {
			// The keys match the ones zeroed in onCompletion, so a finished episode starts again
			// from 0. Any lookup failure is ignored and playback starts from the beginning.
			if (movieMode) {
				if (alternateMode) {
					long time = settings.getLong(altEpisodeGroup.get(groupPos).getSourceName() + altEpisodeGroup.get(groupPos).getVideoName() + episodeList.get(channelIndex).getEpisodeName());
					com.i.a.f.a("スクロールするテスト先" + time);
					// The stored long is cast to int, so a value above Integer.MAX_VALUE wraps.
					xVideoView.seekTo((int) time);
				} else {
					long time = settings.getLong(movieList.get(groupPos).getSourceName() + movieList.get(groupPos).getVideoName() + ((ChannelEntry) movieList.get(groupPos).getEpisodes().get(channelIndex)).getEpisodeName());
					com.i.a.f.a("スクロールするテスト先" + time);
					xVideoView.seekTo((int) time);
				}
			} else if (this.isLiveStream) {
				long time = settings.getLong(getCurrentGroupName() + getCurrentSourceTitle());
				xVideoView.seekTo((int) time);
			}
		} catch (Exception ex) {

		}
		// Playback starts even when no position was restored.
		mediaPlayer.start();
	}
}
