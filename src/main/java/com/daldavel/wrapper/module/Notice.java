/*
 * Shows a sliding promotional banner with a small tab button over an Android activity, fills it
 * from a server's banner list, and reports results to the game through
 * WrapperJinterface.resultPostNotice on the GL thread. An initialize call scales the edge offset
 * to the screen and then, on a worker thread, runs setLotate (sizing and the list REQUEST),
 * destroyNotice and create (views), loadBannerState and imgChange (first image), and
 * requestReward. showNotice slides the bar in with only the tab visible and opens it automatically
 * when ISOPENED is 0. mHandler closes it after delay seconds, and rHandler rotates images every
 * rollingDelay seconds while it stays open. Nearly all state is static and shared by every
 * instance, and progress is persisted through the PropertyUtil singleton.
 */
package com.daldavel.wrapper.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldavel.wrapper.WrapperJinterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notice {

	/**
	 * One entry of the server's banner list. Each entry has three image URLs, one per device
	 * state, whose bitmaps are downloaded on first use and then kept; _priority decides which slot
	 * of the banner array the entry fills.
	 */
	class Banner {
		int		_pid			= 0;
		int		_bid			= 0;
		Bitmap	_bannerImgVer	= null;
		Bitmap	_bannerImgHor	= null;
		Bitmap	_bannerImgPad	= null;
		String	_bannerImgVerUrl= "";
		String	_bannerImgHorUrl= "";
		String	_bannerImgPadUrl= "";
		String	_downurl		= "";
		int		_priority		= 0;
		int		_reward			= 0;
	}

	/**
	 * Image view used for the tab, the close button and the banner itself, stretched to fill its
	 * bounds. Every instance listens to its own clicks, and onClick tells them apart by comparing
	 * the view with the newsButton, closeButton and noticeBanner fields.
	 */
	class NoticeView extends ImageView implements View.OnClickListener {
		/**
		 * Builds a view from an asset file name, decoded through setUpDefaultAdImage; the other
		 * constructor takes a bitmap that is already decoded.
		 */
		public NoticeView(Context context, String ImageName) {
			super(context);

			super.setScaleType(ScaleType.FIT_XY);
			super.setImageBitmap(setUpDefaultAdImage(ImageName));

			this.setOnClickListener(this);
		}

		public NoticeView(Context context, Bitmap bitmapdata) {
			super(context);

			super.setScaleType(ScaleType.FIT_XY);
			super.setImageBitmap(bitmapdata);

			this.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Clicks are ignored while a slide runs, so the visibility flag and the bar's padding
			// stay in step with the animation listeners that rewrite them.
			if(isAnimation) {
				return;
			}

			// The tab and the close button share one toggle: an open banner closes and a closed
			// one opens.
			if(v == newsButton || v == closeButton) {
				if(isBannerVisible == true) {
					// The flag is cleared before the save thread starts so the stored bannerState
					// reads false; the save runs on its own thread because storeProperty writes
					// the file.
					isBannerVisible = false;
					propertiesThread = new Thread(new Runnable() {
						public void run(){
							saveBannerState();
						}
					});
					propertiesThread.start();
					animationOut();
				} 
				else {
					// imgChange moves on to the next banner's image before the slide-in, so each
					// opening can show a different banner.
					isBannerVisible = true;
					imgChange();
					animationIn();
					return;
				}
			}
			else if(v == noticeBanner) {
				// A click on the banner reports an ACTION to the server and opens the banner's
				// link.
				activity.runOnUiThread(new Runnable() {
					public void run(){
						try {
							sendThread = new Thread(new Runnable() {
								public void run(){
									// The report runs on its own thread; sendToServer returns 0
									// for ACTION only when the reply starts with "OK".
									if(sendToServer(ACTION) == 0) {
										LogI("Send To Server Action Success");
										postNoticeCallBack(POST_NOTICE_SUCCESS_ACTION);
										// reward was copied from the current banner by imgChange.
										// A nonzero value, stored with the click time, lets
										// requestReward claim it while the time is still within
										// rewardlimit.
										if(reward != 0) {
											propertyUtil = PropertyUtil.getInstance();
											propertyUtil.setProperty("reward", String.valueOf(reward));
											propertyUtil.setProperty("rewardTime", String.valueOf(System.currentTimeMillis()));
											propertyUtil.storeProperty(null);
										}
									} else {
										LogI("Send To Server Action Failed");
										postNoticeCallBack(POST_NOTICE_FAIL_ACTION_SEND);
									}
								}
							});
							sendThread.start();
							if(!NOTICE_URL.equals("")) {
								if(!NOTICE_URL.substring(0, 4).equals("http")) {
									NOTICE_URL = "http://" + NOTICE_URL;
								}
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(NOTICE_URL));
								activity.startActivity(intent);
							}
						} catch(Exception e) {
							LogI("ACTION_VIEW Failed");
							postNoticeCallBack(POST_NOTICE_FAIL_CONNECT_ERROR);
						}
					}
				});
			} else {
				return;
			}
		}
	}

	/**
	 * Device states choose which of a banner's three images is shown and the default banner size
	 * in setLotate.
	 */
	private static final int VERTICAL			= 0;
	private static final int HORIZONTAL			= 1;
	private static final int PAD				= 2;

	/**
	 * Operation codes for sendToServer: REQUEST fetches the banner list, ACTION reports a click
	 * and OPEN reports that the banner was shown.
	 */
	private static final int REQUEST			= 0;
	private static final int ACTION				= 1;
	private static final int OPEN				= 2;

	/**
	 * Orientation codes taken by setLotate; ORIENTATION_PAD chooses the PAD state only when an
	 * explicit size is given or in the large-screen test.
	 */
	private static final int ORIENTATION_0		= 0;
	private static final int ORIENTATION_90		= 1;
	private static final int ORIENTATION_180	= 2;
	private static final int ORIENTATION_270	= 4;
	private static final int ORIENTATION_PAD	= 5;

	/**
	 * The first four locations put the bar at the right or left end of the top or bottom edge and
	 * slide it sideways; the CEILING and GROUND locations put it on the top or bottom edge and
	 * slide it vertically.
	 */
	private static final int LOCATION_TOP		= 0;
	private static final int LOCATION_BOTTOM	= 1;
	private static final int LOCATION_TOPLEFT	= 2;
	private static final int LOCATION_BOTTOMLEFT= 3;
	private static final int LOCATION_CEILINGRIGHT = 4; 
	private static final int LOCATION_CEILINGCENTER = 5; 
	private static final int LOCATION_CEILINGLEFT = 6; 
	private static final int LOCATION_GROUNDRIGHT = 7; 
	private static final int LOCATION_GROUNDCENTER = 8;
	private static final int LOCATION_GROUNDLEFT = 9; 

	/**
	 * Codes passed to resultPostNotice: zero and positive values report success, negative values
	 * report failures.
	 */
	private static final int POST_NOTICE_SUCCESS_READY	= 0;
	private static final int POST_NOTICE_SUCCESS_ACTION	= 1;
	private static final int POST_NOTICE_SUCCESS_RELOAD	= 2;
	private static final int POST_NOTICE_SUCCESS_REWARD	= 3;
	private static final int POST_NOTICE_FAIL_HTTP_ERROR	= -1;
	private static final int POST_NOTICE_FAIL_CONNECT_ERROR = -2;
	private static final int POST_NOTICE_FAIL_BACKOFFICE	= -3;
	private static final int POST_NOTICE_FAIL_ACTION_SEND	= -4;

	private static final String LOG_TAG = "Notice";
	/**
	 * With LOG false, LogI writes nothing.
	 */
	private static final boolean LOG = false;
	public static final int VERSION	= 153;

	/**
	 * Link of the banner currently shown, set by imgChange and opened by a banner click.
	 */
	private static String NOTICE_URL = "";
	/**
	 * App id sent instead of the package name once a test server is in use; useTestServerEx
	 * replaces it.
	 */
	private static String TestAppID = "com.example.notice.test";
	/**
	 * Asset names under common/NoticeImage; setLotate picks the tab image names that match the
	 * location.
	 */
	private static String CLOSEBUTTON = "imgNotice_Close.png";
	private static String NEWSBUTTON_IN = "imgNotice_News_In.png";
	private static String NEWSBUTTON_OUT = "imgNotice_News_Out.png";

	private static GLSurfaceView glView;
	private static PropertyUtil propertyUtil;
	/**
	 * Holds count entries, rebuilt by each successful REQUEST and set to null when parsing the
	 * list fails.
	 */
	private static Banner[] banner;

	/**
	 * Pixels per dp. It starts as the display density, but setLotate lowers it when the banner
	 * would not fit across the screen.
	 */
	private static float density;
	/**
	 * Ids of the banner currently shown, copied by imgChange and sent with every ACTION and OPEN
	 * report.
	 */
	private static int bid = 0;
	private static int pid = 0;
	private static int reward = 0;
	/**
	 * Index of the banner imgChange shows next; it is persisted so rotation continues across
	 * launches.
	 */
	private static int bannerNum = 0;
	/**
	 * Pixel sizes of the tab and the banner, computed by setLotate and used for layout, slide
	 * distances and the negative padding that tucks the banner away.
	 */
	private static int newsButtonWidth;
	private static int newsButtonHeight;
	private static int bannerLayoutWidth;
	private static int bannerLayoutHeight;
	private static int screenWidth;
	private static int screenHeight;
	private static int deviceState = 0;

	// define variables for Banner Offset
	private static int offsetLeft = 0;
	/**
	 * Padding of the bar on each side, set from the scaled offset; only the side the bar is
	 * anchored to gets a nonzero value.
	 */
	private static int offsetTop = 0;
	private static int offsetRight = 0;
	private static int offsetBottom = 0;
	// define NewsButton's Layout Margin
	private static int leftMargin = 0;
	private static int topMargin = 0;
	private static int rightMargin = 0;
	private static int bottomMargin = 0;
	// Banner Location
	private static int bannerLocation = 0;

	private static Activity activity;
	private static Bitmap bannerImg;
	/**
	 * Number of banners from the last REQUEST, capped at 10; 0 means no list yet, which blocks
	 * showNotice and makes resume request again.
	 */
	private static int count	= 0;
	/**
	 * Seconds the banner stays open after opening automatically; each REQUEST replaces the value.
	 */
	private static int delay	= 10;
	/**
	 * Seconds between image rotations while the banner is open.
	 */
	private static int rollingDelay		= 7;
	/**
	 * Becomes 1 once sendToServer passes its check and refuses further REQUESTs until a caller
	 * writes 0 again.
	 */
	private static int ISCONNECTED		= 0;
	/**
	 * 0 means the next showNotice opens the banner by itself; it then becomes 1 so that happens
	 * once. New content, a new day, reset() or a banner left open sets it back to 0.
	 */
	private static int ISOPENED			= 1;
	/**
	 * Nonzero, as sent by the server, makes setISOPENED open the banner once per calendar day.
	 */
	private static int daily			= 0;
	/**
	 * Window in milliseconds after a rewarded click during which requestReward may claim the
	 * reward; 24 × 60 × 60 × 1000 = 86,400,000. A REQUEST replaces it with reward_limit seconds ×
	 * 1000, which is 0 when the field is absent.
	 */
	private static long rewardlimit		= 24 * 60 * 60 * 1000;

	private static boolean isUseTestServer = false;
	/**
	 * True after a REQUEST has parsed a banner list or an ACTION or OPEN got any reply; false
	 * after a network check fails. showNotice and the READY callback depend on it.
	 */
	private static boolean initialResult = false; 

	/**
	 * Handles of the most recent worker threads; they are only assigned and started, never joined.
	 */
	private static Thread propertiesThread;
	private static Thread rewardThread;
	private static Thread sendThread;

	/**
	 * Views built by create on the UI thread and dropped by destroyNotice; the bar holds the
	 * banner frame and the tab.
	 */
	private LinearLayout noticeBar		= null;
	private NoticeView newsButton		= null;
	private NoticeView noticeBanner		= null;
	private NoticeView closeButton		= null;
	private FrameLayout bannerLayout	= null;
	private FrameLayout newsLayout		= null;

	/**
	 * Set by setGameResolution; while true, offsets are scaled against GAME_ORIGINAL_WIDTH and
	 * HEIGHT instead of WrapperJinterface's source size.
	 */
	private static boolean usePublic = false;
	private static int GAME_ORIGINAL_WIDTH		= 0;
	private static int GAME_ORIGINAL_HEIGHT		= 0;

	/**
	 * True from create until destroyNotice, and written only on the UI thread.
	 */
	private boolean isBannerCreated = false;
	/**
	 * True while the banner is expanded rather than tucked behind the tab.
	 */
	private boolean isBannerVisible = false;
	/**
	 * True from a slide's start to its end; clicks and both timers do nothing while it is set.
	 */
	private boolean isAnimation = false;

	/**
	 * The activity and GL view are stored in static fields, so every Notice and PropertyUtil share
	 * them and a later Notice replaces them for all.
	 */
	public Notice(Activity activity, GLSurfaceView glView) {
		Notice.activity = activity;
		Notice.glView = glView;
		LogI("Notice Module Version : v" + getVersion());
	}

	/**
	 * Intialize Notice Module
	 * @param orientation	: Set a Notice Orientation.
	 */
	public void initializeNotice(final int orientation,
			final int location, final int offset) {

		// get display resolution nubmer and density info.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// The metrics read here are used only for offset scaling; setLotate reads them again on
		// the worker thread.
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		density = displayMetrics.density;
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		LogI("Density : " + density);

		// Banner Location set
		bannerLocation = location;
		LogI("bannerLocation = " + bannerLocation);

		// offset is in game coordinates and is scaled to screen pixels along the axis it moves the
		// bar, rounded by adding 0.5. For example, 20 on a 480-high game and a 1080-high screen
		// gives 20 × 1080 / 480 = 45.0, so 45.
		int offsetByResolution = offset;
		// Offset Calc by Resolution
		switch(bannerLocation) {
		case LOCATION_TOP:
		case LOCATION_BOTTOM:
		case LOCATION_TOPLEFT:
		case LOCATION_BOTTOMLEFT:
			if (usePublic == true) {
				offsetByResolution = (int) ((float)(offset * screenHeight) / GAME_ORIGINAL_HEIGHT + 0.5f);
			}else{
				offsetByResolution = (int) ((float)(offset * screenHeight) / WrapperJinterface.GetOriginSourceHeight() + 0.5f);
			}
			break;
		case LOCATION_CEILINGRIGHT:
		case LOCATION_CEILINGCENTER:
		case LOCATION_CEILINGLEFT:
		case LOCATION_GROUNDRIGHT:
		case LOCATION_GROUNDCENTER:
		case LOCATION_GROUNDLEFT:
			if (usePublic == true) {
				offsetByResolution = (int) ((float)(offset * screenWidth) / GAME_ORIGINAL_WIDTH + 0.5f);
			}else{
				offsetByResolution = (int) ((float)(offset * screenWidth) / WrapperJinterface.GetOriginSourceWidth() +0.5f);
			}
			break;
		default:
			break;
		}

		// Offset Settings
		switch(bannerLocation) {
		// The other offsets are zeroed so that settings from an earlier location do not carry over
		// into the padding.
		case LOCATION_TOP:
		case LOCATION_TOPLEFT:
			offsetTop		= offsetByResolution;
			offsetBottom	= 0;
			offsetLeft		= 0;
			offsetRight		= 0;
			break;
		case LOCATION_BOTTOM:
		case LOCATION_BOTTOMLEFT:
			offsetTop		= 0;
			offsetBottom	= offsetByResolution;
			offsetLeft		= 0;
			offsetRight		= 0;
			break;
		case LOCATION_CEILINGRIGHT:
		case LOCATION_GROUNDRIGHT:
			offsetTop		= 0;
			offsetBottom	= 0;
			offsetLeft		= 0;
			offsetRight		= offsetByResolution;
			break;
		case LOCATION_CEILINGCENTER:
		case LOCATION_GROUNDCENTER:
			offsetTop		= 0;
			offsetBottom	= 0;
			offsetLeft		= 0;
			offsetRight		= 0;
			// At the center locations the offset moves the tab sideways: a positive value becomes
			// leftMargin and a negative one becomes rightMargin, so -30 gives rightMargin 30; 0
			// changes neither.
			if(offsetByResolution > 0) {
				leftMargin = offsetByResolution;
			} else if(offsetByResolution < 0) {
				rightMargin =  - offsetByResolution;
			}
			break;
		case LOCATION_CEILINGLEFT:
		case LOCATION_GROUNDLEFT:
			offsetTop		= 0;
			offsetBottom	= 0;
			offsetLeft		= offsetByResolution;
			offsetRight		= 0;
			break;
		default:
			break;
		}

		// The worker runs the sequence in order. setLotate sizes the banner and, before any views
		// exist, sends the REQUEST on this thread. destroyNotice and create post to the UI thread
		// in that order, so teardown finishes before the rebuild. READY is posted only when the
		// request succeeded, and requestReward then tries any pending reward.
		sendThread = new Thread(new Runnable() {
			public void run(){
				setLotate(orientation, 0, 0);
				destroyNotice();
				create();
				loadBannerState();
				imgChange();

				if(initialResult == true) {
					postNoticeCallBack(POST_NOTICE_SUCCESS_READY);
				}

				requestReward();
			}
		});       
		sendThread.start();
	}

	/**
	 * Intialize Notice Module
	 * @param orientation		: Not used; bannerOrientation is applied instead.
	 * @param location			: Set a Notice Location (ex. LOCATION_TOP, LOCATION_BOTTOM..)
	 * @param offset			: Set a Notice Offset Location (Safty Zone Size)
	 * @param bannerOrientation	: Set a Notice Orientation.
	 * @param width				: Set custom banner Width. if you want auto settings add 0.
	 * @param height			: Set custom banner Height. if you want auto settings add 0.
	 */
	public void initializeNoticeEx(final int orientation,
			final int location, final int offset, final int bannerOrientation, final int width, final int height) {

		// get display resolution nubmer and density info.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		density = displayMetrics.density;
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		LogI("Density : " + density);

		// Banner Location set
		bannerLocation = location;
		LogI("bannerLocation = " + bannerLocation);

		// The scaling and offset rules match initializeNotice exactly.
		int offsetByResolution = offset;
		// Offset Calc by Resolution
		switch(bannerLocation) {
		case LOCATION_TOP:
		case LOCATION_BOTTOM:
		case LOCATION_TOPLEFT:
		case LOCATION_BOTTOMLEFT:
			if (usePublic == true) {
				offsetByResolution = (int) ((float)(offset * screenHeight) / GAME_ORIGINAL_HEIGHT + 0.5f);
			}else{
				offsetByResolution = (int) ((float)(offset * screenHeight) / WrapperJinterface.GetOriginSourceHeight() + 0.5f);
			}
			break;
		case LOCATION_CEILINGRIGHT:
		case LOCATION_CEILINGCENTER:
		case LOCATION_CEILINGLEFT:
		case LOCATION_GROUNDRIGHT:
		case LOCATION_GROUNDCENTER:
		case LOCATION_GROUNDLEFT:
			if (usePublic == true) {
				offsetByResolution = (int) ((float)(offset * screenWidth) / GAME_ORIGINAL_WIDTH + 0.5f);
			}else{
				offsetByResolution = (int) ((float)(offset * screenWidth) / WrapperJinterface.GetOriginSourceWidth() + 0.5f);
			}
			break;
		default:
			break;
		}

		// Offset Settings
		switch(bannerLocation) {
		case LOCATION_TOP:
		case LOCATION_TOPLEFT:
			offsetTop = offsetByResolution;
			offsetBottom = 0;
			offsetLeft = 0;
			offsetRight = 0;
			break;
		case LOCATION_BOTTOM:
		case LOCATION_BOTTOMLEFT:
			offsetTop = 0;
			offsetBottom = offsetByResolution;
			offsetLeft = 0;
			offsetRight = 0;
			break;
		case LOCATION_CEILINGRIGHT:
		case LOCATION_GROUNDRIGHT:
			offsetTop = 0;
			offsetBottom = 0;
			offsetLeft = 0;
			offsetRight = offsetByResolution;
			break;
		case LOCATION_CEILINGCENTER:
		case LOCATION_GROUNDCENTER:
			offsetTop = 0;
			offsetBottom = 0;
			offsetLeft = 0;
			offsetRight = 0;
			if(offsetByResolution > 0) {
				leftMargin = offsetByResolution;
			} else if(offsetByResolution < 0) {
				rightMargin =  - offsetByResolution;
			}
			break;
		case LOCATION_CEILINGLEFT:
		case LOCATION_GROUNDLEFT:
			offsetTop = 0;
			offsetBottom = 0;
			offsetLeft = offsetByResolution;
			offsetRight = 0;
			break;
		default:
			break;
		}

		// Unlike initializeNotice, bannerOrientation and the explicit width and height reach
		// setLotate; the orientation parameter is not read.
		sendThread = new Thread(new Runnable() {
			public void run(){
				setLotate(bannerOrientation, width, height);

				destroyNotice();
				create();
				loadBannerState();
				imgChange();

				if(initialResult == true) {
					postNoticeCallBack(POST_NOTICE_SUCCESS_READY);
				}
				requestReward();
			}
		});       
		sendThread.start();

	}

	/**
	 * Takes effect for the initialize calls that follow, since only they scale offsets; nothing in
	 * this class sets usePublic back to false.
	 */
	public void setGameResolution( int width, int height ){
		usePublic = true; 
		GAME_ORIGINAL_WIDTH = width;
		GAME_ORIGINAL_HEIGHT = height;
	}

	/**
	 * synchronized so saves started from several threads do not interleave their writes to the
	 * shared properties.
	 */
	private synchronized void saveBannerState() {
		propertyUtil = PropertyUtil.getInstance();
		propertyUtil.setProperty("bannerState", (isBannerVisible) ? "true" : "false");
		propertyUtil.setProperty("bannerNum", Integer.toString(bannerNum));
		propertyUtil.storeProperty(null);
	}

	/**
	 * Restores rotation and visibility. The saved bannerNum is used only while ISOPENED is
	 * nonzero, so when new content or a new day already set ISOPENED to 0, rotation restarts at
	 * the first banner.
	 */
	private synchronized void loadBannerState() {
		propertyUtil = PropertyUtil.getInstance();
		if(propertyUtil.getProperty("bannerNum") != null && !"".equals(propertyUtil.getProperty("bannerNum")) ) {
			try {
				if(ISOPENED != 0) {
					bannerNum = Integer.parseInt(propertyUtil.getProperty("bannerNum"));
				} else {
					bannerNum = 0;
				}
			} catch(Exception e) {
				e.printStackTrace();
				bannerNum = 0;
			}
		}

		// A missing bannerState parses to false.
		isBannerVisible = Boolean.parseBoolean(propertyUtil.getProperty("bannerState"));
		// A banner saved as open turns a nonzero ISOPENED into 0, so it opens again automatically
		// on the next showNotice.
		if(ISOPENED != 0) {
			ISOPENED = (isBannerVisible == true) ? 0 : 1 ;
		}
		LogI("BannerNum : " + bannerNum + "  ISOPENED : " + ISOPENED);
	}

	/**
	 * Slides the bar in with the banner tucked away and only the tab showing; if ISOPENED is 0, it
	 * then opens the banner and schedules its close. It needs a successful request and created
	 * views, and returns without effect otherwise.
	 */
	public synchronized void showNotice() {

		LogI("Show Notice");

		if(!initialResult) return;

		if((count == 0 && bannerImg == null) || !isBannerCreated || !initialResult) {
			LogI("Banner Image is Nothing");
			LogI("count : " + count);
			LogI("bannerImg : " + bannerImg);
			LogI("isBannerCreated : " + isBannerCreated);
			LogI("initialResult : " + initialResult);
			return;
		}

		activity.runOnUiThread(new Runnable() {
			public void run(){

				noticeBar.bringToFront();

				// The slide ends with the banner tucked, so an open flag is cleared and the tab
				// shows its closed image.
				if(isBannerVisible == true) {
					isBannerVisible = false;
					newsButton.setImageBitmap(setUpDefaultAdImage(NEWSBUTTON_OUT));
				}

				if (!isBannerCreated) {
					return;
				}

				// The bar is drawn with its plain offsets while the translation moves it.
				noticeBar.setPadding(offsetLeft, offsetTop, offsetRight, offsetBottom);

				Animation animation = null;
				switch(bannerLocation) {
				case LOCATION_TOP:
				case LOCATION_BOTTOM:
					// The bar starts one tab width beyond its tucked position and slides to it.
					// With bannerLayoutWidth 675 and newsButtonWidth 47 it moves from x = 722 to x
					// = 675 pixels.
					animation = new TranslateAnimation(bannerLayoutWidth + newsButtonWidth, bannerLayoutWidth, 0, 0);
					break;
				case LOCATION_TOPLEFT:
				case LOCATION_BOTTOMLEFT:
					animation = new TranslateAnimation(-bannerLayoutWidth - newsButtonWidth, -bannerLayoutWidth, 0, 0);
					break;
				case LOCATION_CEILINGRIGHT:
				case LOCATION_CEILINGCENTER:
				case LOCATION_CEILINGLEFT:
					animation = new TranslateAnimation(0, 0, -bannerLayoutHeight - newsButtonHeight, -bannerLayoutHeight);
					break;
				case LOCATION_GROUNDRIGHT:
				case LOCATION_GROUNDCENTER:
				case LOCATION_GROUNDLEFT:
					animation = new TranslateAnimation(0, 0, bannerLayoutHeight + newsButtonHeight, bannerLayoutHeight);
					break;
				default:
					break;
				}

				animation.setDuration(300);
				animation.setFillBefore(true);
				animation.setFillAfter(false);
				animation.setInterpolator(new AccelerateInterpolator());
				animation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {

						// After the slide, negative padding equal to the banner's size replaces
						// the translation, since fillAfter is false; this keeps the banner past
						// the screen edge and leaves only the tab visible.
						switch(bannerLocation) {
						case LOCATION_TOP:
						case LOCATION_BOTTOM:
							noticeBar.setPadding(offsetLeft, offsetTop, -bannerLayoutWidth, offsetBottom);
							break;
						case LOCATION_TOPLEFT:
						case LOCATION_BOTTOMLEFT:
							noticeBar.setPadding(-bannerLayoutWidth, offsetTop, offsetRight, offsetBottom);
							break;
						case LOCATION_CEILINGRIGHT:
						case LOCATION_CEILINGCENTER:
						case LOCATION_CEILINGLEFT:
							noticeBar.setPadding(offsetLeft, -bannerLayoutHeight, offsetRight, offsetBottom);
							break;
						case LOCATION_GROUNDRIGHT:
						case LOCATION_GROUNDCENTER:
						case LOCATION_GROUNDLEFT:
							noticeBar.setPadding(offsetLeft, offsetTop, offsetRight, -bannerLayoutHeight);
							break;
						default:
							break;
						}

						// The tucked state is saved first; an automatic open below saves again as
						// open.
						isBannerVisible = false;
						propertiesThread = new Thread(new Runnable() {
							public void run(){
								saveBannerState();
							}
						});
						propertiesThread.start();

						isAnimation = false;

						LogI("newsButtonWidth : " + newsButtonWidth);
						LogI("newsButtonHeight : " + newsButtonHeight);
						LogI("bannerLayoutWidth : " + bannerLayoutWidth);
						LogI("bannerLayoutHeight : " + bannerLayoutHeight);
						LogI("screenWidth : " + screenWidth);
						LogI("screenHeight : " + screenHeight);

						// ISOPENED becomes 1 so the automatic open happens only once. The close
						// timer fires after delay × 1000 ms, for example 10 s gives 10000 ms.
						if(ISOPENED == 0) {
							isBannerVisible = true;
							propertiesThread = new Thread(new Runnable() {
								public void run(){
									saveBannerState();
								}
							});
							propertiesThread.start();

							ISOPENED = 1;
							animationIn();

							LogI("Show Timer Start");
							try {
								mHandler.sendEmptyMessageDelayed(0, delay * 1000);
							} catch(Exception e) {
								e.printStackTrace();
								LogI("Show Timer Error");
							}
						}
					}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationStart(Animation animation) {
						isAnimation = true;
						noticeBar.setVisibility(View.VISIBLE);
					}
				});
				noticeBar.setVisibility(View.VISIBLE);
				noticeBar.startAnimation(animation);
			}
		});
	}

	/**
	 * Cancels both timers and hides the bar; the views stay in place so showNotice can bring it
	 * back.
	 */
	public synchronized void hideNotice() {
		LogI("Hide Notice");

		activity.runOnUiThread(new Runnable() {
			public void run(){
				if(noticeBar != null) {
					if(isBannerCreated) {
						if(mHandler.hasMessages(0)) {
							mHandler.removeMessages(0);
						}
						if(rHandler.hasMessages(0)) {
							rHandler.removeMessages(0);
						}
						noticeBar.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

	}

	/**
	 * Recomputes the screen metrics, the tab image names for the location and the tab and banner
	 * pixel sizes, then either rebuilds existing views or sends the first REQUEST.
	 */
	public synchronized void setLotate(int orientation, int view_width, int view_height) {

		// get display resolution nubmer and density info.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		density = displayMetrics.density;
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		LogI("Density : " + density);

		// check File Name to Use
		switch(bannerLocation) {
		case LOCATION_TOP:
		case LOCATION_BOTTOM:
			NEWSBUTTON_IN = "imgNotice_News_In.png";
			NEWSBUTTON_OUT = "imgNotice_News_Out.png";
			break;
		case LOCATION_TOPLEFT:
		case LOCATION_BOTTOMLEFT:
			NEWSBUTTON_IN = "imgNotice_News_In_Left.png";
			NEWSBUTTON_OUT = "imgNotice_News_Out_Left.png";
			break;
		case LOCATION_CEILINGRIGHT:
		case LOCATION_CEILINGCENTER:
		case LOCATION_CEILINGLEFT:
			NEWSBUTTON_IN = "imgNotice_News_CeilingIn.png";
			NEWSBUTTON_OUT = "imgNotice_News_CeilingOut.png";
			break;
		case LOCATION_GROUNDRIGHT:
		case LOCATION_GROUNDCENTER:
		case LOCATION_GROUNDLEFT:
			NEWSBUTTON_IN = "imgNotice_News_GroundIn.png";
			NEWSBUTTON_OUT = "imgNotice_News_GroundOut.png";
			break;
		default:
			break;
		}

		// check File Name to Use
		CLOSEBUTTON = "imgNotice_Close.png";

		// Calc newsButton size
		newsButtonWidth	= (int)(density * 31 + 0.5f);
		newsButtonHeight= (int)(density * 80 + 0.5f);

		if(view_width == 0 && view_height == 0) {

			// For a landscape screen in a non-PAD orientation the short side is the height,
			// otherwise the width, and a value over 720 pixels means a large screen. For example,
			// 1920 × 1080 in ORIENTATION_90 is PAD at 450 × 150 dp, while 1280 × 720 becomes
			// HORIZONTAL at 450 × 100 dp.
			if((orientation != ORIENTATION_PAD && screenHeight <= screenWidth) ? (screenHeight > 720) : (screenWidth > 720)) {
				if(view_width == 0) {
					view_width = 450;
				}

				if(view_height == 0) {
					view_height = 150;
				}

				deviceState = PAD;
				LogI("deviceState = PAD");
			} 
			else {
				switch(orientation) {
				case ORIENTATION_0:
					if(view_width == 0) {
						view_width = 300;
					}

					if(view_height == 0) {
						view_height = 100;
					}
					deviceState = VERTICAL;
					LogI("deviceState = VERTICAL");
					break;
				case ORIENTATION_180:
					if(view_width == 0) {
						view_width = 300;
					}

					if(view_height == 0) {
						view_height = 100;
					}
					deviceState = VERTICAL;
					LogI("deviceState = VERTICAL");
					break;
				case ORIENTATION_90:
				case ORIENTATION_270:
					if(view_width == 0) {
						view_width = 450;
					}

					if(view_height == 0) {
						view_height = 100;
					}
					deviceState = HORIZONTAL;
					LogI("deviceState = HORIZONTAL");
					break;
				// With an unknown orientation code the size stays 0 × 0 dp and deviceState keeps
				// its previous value.
				default:
					break;
				}
			}

			bannerLayoutWidth = (int)(density * view_width + 0.5f);
			bannerLayoutHeight = (int)(density * view_height + 0.5f);

			// When the banner and tab are wider than the screen, density is lowered so the banner
			// takes 90% of the width. Screen 720, density 2.0 and 450 dp give 900 + 62 > 720, so
			// density becomes 648 / 450 = 1.44, the width 648 and a 100 dp height 144; the tab
			// keeps its earlier size.
			if((bannerLayoutWidth + newsButtonWidth) > screenWidth) {
				density = (screenWidth * 9 / 10.0f) / view_width;
				bannerLayoutWidth = (int)(density * view_width + 0.5f);
				bannerLayoutHeight = (int)(density * view_height + 0.5f);
			}
			
		} else {
			// Explicit sizes are in dp and follow the same fitting rule; only here can
			// ORIENTATION_PAD choose the PAD state directly.
			bannerLayoutWidth = (int)(density * view_width + 0.5f);
			bannerLayoutHeight = (int)(density * view_height + 0.5f);

			if((bannerLayoutWidth + newsButtonWidth) > screenWidth) {
				density = (screenWidth * 9 / 10.0f) / view_width;
				bannerLayoutWidth = (int)(density * view_width + 0.5f);
				bannerLayoutHeight = (int)(density * view_height + 0.5f);
			}
			
			switch(orientation) {
			case ORIENTATION_PAD:
				deviceState = PAD;
				LogI("deviceState = PAD");
				break;
			case ORIENTATION_0:
				deviceState = VERTICAL;
				LogI("deviceState = VERTICAL");
				break;
			case ORIENTATION_180:
				deviceState = VERTICAL;
				LogI("deviceState = VERTICAL");
				break;
			case ORIENTATION_90:
			case ORIENTATION_270:
				deviceState = HORIZONTAL;
				LogI("deviceState = HORIZONTAL");
				break;
			default:
				break;
			}
		}

		// Existing views are rebuilt at the new size and shown again on the UI thread. Otherwise
		// the REQUEST is sent on the calling thread, after ISCONNECTED is cleared so the request
		// is not refused.
		if (isBannerCreated) {
			activity.runOnUiThread(new Runnable() {
				public void run(){
					destroyNotice();
					create();
					showNotice();
				}
			});
		} else {
			try {
				ISCONNECTED = 0;
				sendToServer(REQUEST);
			} catch(Exception e) {
				e.printStackTrace();
				LogI("requestToServer Failed");
				initialResult = false;
				postNoticeCallBack(POST_NOTICE_FAIL_CONNECT_ERROR);
			}
		}
	}

	/**
	 * Builds the views on the UI thread, at most once until destroyNotice. The tab is placed on
	 * the side of the banner that faces the screen's interior, so it stays visible when the banner
	 * is tucked past the edge.
	 */
	private synchronized void create() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (!isBannerCreated) {
					noticeBar = new LinearLayout(activity);
					bannerLayout = new FrameLayout(activity);
					newsLayout = new FrameLayout(activity);

					// The gravity aligns the tab and the banner across the bar's axis, for example
					// against the inner edge at the top and bottom locations.
					switch(bannerLocation) {
					case LOCATION_TOP:
					case LOCATION_TOPLEFT:
						noticeBar.setGravity(Gravity.BOTTOM);
						noticeBar.setOrientation(LinearLayout.HORIZONTAL);
						break;
					case LOCATION_BOTTOM:
					case LOCATION_BOTTOMLEFT:
						noticeBar.setGravity(Gravity.TOP);
						noticeBar.setOrientation(LinearLayout.HORIZONTAL);
						break;
					case LOCATION_CEILINGRIGHT:
					case LOCATION_GROUNDRIGHT:
						noticeBar.setGravity(Gravity.LEFT);
						noticeBar.setOrientation(LinearLayout.VERTICAL);
						break;
					case LOCATION_CEILINGCENTER:
					case LOCATION_GROUNDCENTER:
						noticeBar.setGravity(Gravity.CENTER);
						noticeBar.setOrientation(LinearLayout.VERTICAL);
						break;
					case LOCATION_CEILINGLEFT:
					case LOCATION_GROUNDLEFT:
						noticeBar.setGravity(Gravity.RIGHT);
						noticeBar.setOrientation(LinearLayout.VERTICAL);
						break;
					default:
						break;
					}

					noticeBar.setPadding(offsetLeft, offsetTop, offsetRight, offsetBottom);

					newsButton = new NoticeView(activity, NEWSBUTTON_OUT);
					closeButton = new NoticeView(activity, CLOSEBUTTON);
					// bannerImg may still be null here; imgChange sets the image later once a
					// download succeeds.
					noticeBanner = new NoticeView(activity, bannerImg);

					// This padding is in raw pixels, not dp.
					closeButton.setPadding(10, 0, 0, 10);
					// The banner gets its fixed pixel size, and the close button is stacked over
					// its right side in the same frame.
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bannerLayoutWidth, bannerLayoutHeight, Gravity.RIGHT);
					bannerLayout.addView(noticeBanner, layoutParams);
					layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
					bannerLayout.addView(closeButton, layoutParams);

					// If the location is unknown, the bar is added with the last params used;
					// every known case replaces them with the screen corner or edge the bar
					// anchors to.
					FrameLayout.LayoutParams rLayoutParams = layoutParams;
					switch(bannerLocation) {
					case LOCATION_TOP:
						noticeBar.addView(newsButton, 0, layoutParams);
						noticeBar.addView(bannerLayout, 1, layoutParams);
						rLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.RIGHT);
						break;
					case LOCATION_BOTTOM:
						noticeBar.addView(newsButton, 0, layoutParams);
						noticeBar.addView(bannerLayout, 1, layoutParams);
						rLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.RIGHT);
						break;
					case LOCATION_TOPLEFT:
						noticeBar.addView(bannerLayout, 0, layoutParams);
						noticeBar.addView(newsButton, 1, layoutParams);
						rLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.LEFT);
						break;
					case LOCATION_BOTTOMLEFT:
						noticeBar.addView(bannerLayout, 0, layoutParams);
						noticeBar.addView(newsButton, 1, layoutParams);
						rLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.LEFT);
						break;
					case LOCATION_CEILINGLEFT:
						layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
						noticeBar.addView(bannerLayout, 0, layoutParams);
						noticeBar.addView(newsButton, 1, layoutParams);
						rLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.LEFT);
						break;
					case LOCATION_GROUNDLEFT:
						layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
						noticeBar.addView(newsButton, 0, layoutParams);
						noticeBar.addView(bannerLayout, 1, layoutParams);
						rLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.LEFT);
						break;
					// At the center locations the tab sits in a full-width frame so its margins
					// can shift it sideways.
					case LOCATION_CEILINGCENTER:
						layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
						noticeBar.addView(bannerLayout, 0, layoutParams);

						layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
						layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
						newsLayout.addView(newsButton, layoutParams);
						layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
						noticeBar.addView(newsLayout, 1, layoutParams);
						rLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.CENTER_HORIZONTAL);
						break;
					case LOCATION_GROUNDCENTER:
						layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
						layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
						newsLayout.addView(newsButton, layoutParams);
						layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
						noticeBar.addView(newsLayout, 0, layoutParams);
						layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
						noticeBar.addView(bannerLayout, 1, layoutParams);
						rLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
						break;
					case LOCATION_CEILINGRIGHT:
						layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
						noticeBar.addView(bannerLayout, 0, layoutParams);
						noticeBar.addView(newsButton, 1, layoutParams);
						rLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP|Gravity.RIGHT);
						break;
					case LOCATION_GROUNDRIGHT:
						layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
						noticeBar.addView(newsButton, 0, layoutParams);
						noticeBar.addView(bannerLayout, 1, layoutParams);
						rLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.RIGHT);
						break;
					default:
						break;
					}

					// The bar is laid over the activity's content and stays invisible until
					// showNotice.
					activity.addContentView(noticeBar, rLayoutParams);
					noticeBar.setVisibility(View.INVISIBLE);
					isBannerCreated = true;

					LogI("Created");
				}
			}
		});
	}

	/**
	 * On the UI thread, cancels both timers, clears ISCONNECTED so a later REQUEST may run, and
	 * removes the bar from its parent; create can then build it again.
	 */
	public synchronized void destroyNotice() {
		LogI("Destroy");

		activity.runOnUiThread(new Runnable() {
			public void run(){
				if(isBannerCreated)
				{
					if(mHandler.hasMessages(0)) {
						mHandler.removeMessages(0);
					}
					if(rHandler.hasMessages(0)) {
						rHandler.removeMessages(0);
					}
					ISCONNECTED = 0;

					newsButton = null;
					closeButton = null;

					if(bannerLayout != null) {
						bannerLayout.removeAllViews();
						bannerLayout = null;
					}
					if(noticeBar != null) {
						noticeBar.removeAllViews();
						((ViewGroup) noticeBar.getParent()).removeView(noticeBar);
						noticeBar = null;
					}

					isBannerCreated = false;
				}
			}
		});
	}

	/**
	 * Switches all later requests to the test endpoints with TestAppID; only the first call has
	 * any effect. It then fetches the list, creates the views if needed, restores the saved state
	 * and shows an image.
	 */
	public synchronized void useTestServer() {
		LogI("Use Test Server");
		if(isUseTestServer == false) {
			isUseTestServer = true;
			ISCONNECTED = 0;
			try {
				sendThread = new Thread(new Runnable() {
					public void run(){
						sendToServer(REQUEST);

						if(!isBannerCreated) {
							create();
						}
						loadBannerState();
						imgChange();
					}
				});       
				sendThread.start();
			} catch(Exception e) {
				e.printStackTrace();
				LogI("requestToServer Failed");
				postNoticeCallBack(POST_NOTICE_FAIL_CONNECT_ERROR);
			}
		}
	}

	/**
	 * Works like useTestServer but first replaces TestAppID with the given id.
	 */
	public synchronized void useTestServerEx(String str) {
		LogI("Use Test Server");
		if(isUseTestServer == false) {
			isUseTestServer = true;
			ISCONNECTED = 0;
			TestAppID = str;
			try {
				sendThread = new Thread(new Runnable() {
					public void run(){
						sendToServer(REQUEST);

						if(!isBannerCreated) {
							create();
						}
						loadBannerState();
						imgChange();
					}
				});       
				sendThread.start();
			} catch(Exception e) {
				e.printStackTrace();
				LogI("requestToServer Failed");
				postNoticeCallBack(POST_NOTICE_FAIL_CONNECT_ERROR);
			}
		}
	}

	/**
	 * The next showNotice that finishes its slide opens the banner, and a loadBannerState run
	 * before then restarts rotation at the first banner.
	 */
	public void reset() {
		ISOPENED = 0;
		LogI("Reset");
	}

	/**
	 * Cancels the pending close and rotation timers; the bar stays as it is.
	 */
	public void suspend() {
		LogI("Suspend");
		activity.runOnUiThread(new Runnable() {
			public void run(){
				if(isBannerCreated) {
					if(mHandler.hasMessages(0)) {
						mHandler.removeMessages(0);
					}
					if(rHandler.hasMessages(0)) {
						rHandler.removeMessages(0);
					}
				}
			}
		});
	}

	/**
	 * With no banner list, the list is requested again on a worker and RELOAD is posted at once,
	 * before that request finishes. The rotation timer is restarted if none is pending, and it
	 * acts only while the banner is open.
	 */
	public void resume() {
		LogI("Resume");
		if(count == 0) {
			try {
				ISCONNECTED = 0;
				sendThread = new Thread(new Runnable() {
					public void run(){
						sendToServer(REQUEST);
						imgChange();
					}
				});       
				sendThread.start();
			} catch(Exception e) {
				e.printStackTrace();
				LogI("requestToServer Failed");
				postNoticeCallBack(POST_NOTICE_FAIL_CONNECT_ERROR);
			}
			postNoticeCallBack(POST_NOTICE_SUCCESS_RELOAD);
		}
		if(!rHandler.hasMessages(0)) {
			LogI("Rolling Timer Start");
			try {
				rHandler.sendEmptyMessageDelayed(0, rollingDelay * 1000);
			} catch(Exception e) {
				e.printStackTrace();
				LogI("Rolling Timer Error");
			}
		}
		requestReward();
	}

	/**
	 * True while the banner is expanded.
	 */
	public boolean bannerState() {
		return isBannerVisible;
	}

	public int getVersion() {
		return VERSION;
	}

	/**
	 * Returns the amount stored by requestReward and stores "0" in its place, so each amount is
	 * handed out once; a missing or non-numeric value gives 0.
	 */
	public int getReward() {
		int amount = 0;
		propertyUtil = PropertyUtil.getInstance();

		try { 
			amount = Integer.valueOf(propertyUtil.getProperty("amount"));
		} catch(Exception e) { 
			e.printStackTrace();
			amount = 0;
		}
		propertyUtil.setProperty("amount", "0");
		propertyUtil.storeProperty(null);

		return amount;
	}

	/**
	 * Tries on its own thread to claim the reward recorded by a banner click. It skips when the
	 * stored reward is "0" or the click is older than rewardlimit: a click at time T can be
	 * claimed until T + 86,400,000 ms with the default. A missing rewardTime counts as 0 and so
	 * always skips.
	 */
	private synchronized void requestReward() {
		rewardThread = new Thread(new Runnable() {
			public void run(){
				int result = 1;
				int amount = 0;
				long rewardTime = 0;
				String verifyResultStr = "";
				String responseStr = "";
				String urlStr = "";
				String sendData = "";
				propertyUtil = PropertyUtil.getInstance();
				String reward = propertyUtil.getProperty("reward");

				if("0".equalsIgnoreCase(reward)) {
					return;
				}

				try {
					LogI("propertyUtil.getProperty(rewardTime)" + propertyUtil.getProperty("rewardTime"));
					if(propertyUtil.getProperty("rewardTime") != null) {
						rewardTime = Long.valueOf(propertyUtil.getProperty("rewardTime"));
					}
				} catch(NumberFormatException nfe) {
					nfe.printStackTrace();
				}

				if(rewardTime + rewardlimit < System.currentTimeMillis()) {
					return;
				} else {
					sendData = strRewardDataBuilder();

					if(isUseTestServer) {
						urlStr = "http://test.promo-server.example/common/promotion/get_reward.c2s";
					} else {
						urlStr = "https://promo-server.example/common/promotion/get_reward.c2s";
					}

					// sendToRewardServer answers with plain error text on failure; that text fails
					// to parse, so result stays 1.
					responseStr = sendToRewardServer(sendData, urlStr);

					try {
						JSONObject jObject = new JSONObject(responseStr);
						result = jObject.getInt("result");
						amount = jObject.optInt("amount");
						verifyResultStr = jObject.optString("message");
					} catch(JSONException e) {
						e.printStackTrace();
						LogI("JSONObject Parse Failed" + responseStr);
						verifyResultStr = "";
					}

					LogI("result : " + result + ", amount : " + amount + ", ErrMsg : " + verifyResultStr);

					// The amount is stored even when the claim fails, in which case optInt yields
					// 0; getReward later reads it.
					propertyUtil.setProperty("amount", String.valueOf(amount));
					propertyUtil.storeProperty(null);

					// Result 0 tells the game to collect with getReward; result 1, which includes
					// an unparsable reply, clears the reward so it is not tried again.
					switch(result) {
					case 0:
						postNoticeCallBack(POST_NOTICE_SUCCESS_REWARD);
						break;
					case 1:
						propertyUtil.setProperty("reward", "0");
						propertyUtil.setProperty("rewardTime", "0");
						propertyUtil.storeProperty(null);
						break;
					}
				}
			}
		});
		rewardThread.start();
	}

	/**
	 * Queues the result onto the GL thread, so resultPostNotice runs on the renderer's thread
	 * whichever thread posts it.
	 */
	private void postNoticeCallBack(final int result) {
		glView.queueEvent(new Runnable() {
			public void run(){
				WrapperJinterface.resultPostNotice(result);
			}
		});
	}

	/**
	 * Every pid, and every bid with a "bid" prefix so that it never meets a pid, is stored as a
	 * key in the properties file. A value not seen before sets ISOPENED to 0, so new content opens
	 * the banner on the next showNotice. The value stored is the id itself; only the presence of
	 * the key matters.
	 */
	private synchronized void setISOPENED() {
		propertyUtil = PropertyUtil.getInstance();
		String savedPid = null;
		String savedBid = null;

		// Only the first count entries are checked, which is the whole list built by the last
		// REQUEST.
		for(int i = 0 ; i < count ; i++) {
			savedPid = propertyUtil.getProperty(Integer.toString(banner[i]._pid));
			if(savedPid == null)
			{
				propertyUtil.setProperty(Integer.toString(banner[i]._pid), Integer.toString(banner[i]._pid));
				ISOPENED = 0;
			}
			LogI("setISOPENED savedPid = " + savedPid + ", ISOPENED = " + ISOPENED);
			savedBid = propertyUtil.getProperty("bid" + banner[i]._bid);
			if(savedBid == null) {
				propertyUtil.setProperty("bid" + banner[i]._bid, Integer.toString(banner[i]._bid));
				ISOPENED = 0;
			}
			LogI("setISOPENED savedBid = " + savedBid + ", ISOPENED = " + ISOPENED);
		}

		// With daily on, the first run or the first run on a new local day stores the current time
		// and sets ISOPENED to 0.
		if(daily != 0) {
			String savedDate = propertyUtil.getProperty("date");
			LogI("savedDate : " + savedDate);

			if(savedDate == null) {
				propertyUtil.setProperty("date", Long.toString(System.currentTimeMillis()));
				ISOPENED = 0;
				LogI("Show New Daily");
			} else {
				if(DateUtils.isToday(Long.parseLong(savedDate))) {
					LogI("Today");
				} else {
					propertyUtil.setProperty("date", Long.toString(System.currentTimeMillis()));
					ISOPENED = 0;
					LogI("Show New Daily");
				}
			}
		}

		// A single store writes every key added above.
		propertyUtil.storeProperty(null);
	}

	/**
	 * Bound to the Looper of the thread that constructs the Notice. Message 0 from showNotice
	 * closes the banner if it is still open; a close that arrives during a slide is dropped, not
	 * retried.
	 */
	private  Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(isBannerVisible) {
				if(!isAnimation) {
					isBannerVisible = false;
					propertiesThread = new Thread(new Runnable() {
						public void run(){
							saveBannerState();
						}
					});
					propertiesThread.start();
					animationOut();
					LogI("Show Timer End");
				} else {
					return;
				}
			} else {
				return;
			}
		}
	};

	/**
	 * Rotates the image every rollingDelay seconds while the banner is open and still, reporting
	 * OPEN for each new image. The timer stops once the banner is closed or animating, and
	 * animationIn starts it again.
	 */
	private  Handler rHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(isBannerVisible) {
				if(!isAnimation) {
					// imgChange may download the next banner's image, so it runs off the UI thread.
					sendThread = new Thread(new Runnable() {
						public void run(){
							imgChange();
							if(sendToServer(OPEN) == 0) {
								LogI("Send To Server Open Success");
							} else {
								LogI("Send To Server Open Failed");
							}
						}
					});       
					sendThread.start();

					LogI("Rolling Timer End");
					// The timer reschedules itself, for example every 7000 ms with the default 7
					// s.
					rHandler.sendEmptyMessageDelayed(0, rollingDelay * 1000);
				} else {
					return;
				}
			} else {
				return;
			}
		}
	};

	/**
	 * Slides the open banner toward its edge and then tucks it with negative padding, leaving the
	 * tab with its closed image. Rotation is cancelled first so no image changes during the slide.
	 */
	private synchronized void animationOut() {
		LogI("animationOut");

		if(rHandler.hasMessages(0)) {
			rHandler.removeMessages(0);
		}

		activity.runOnUiThread(new Runnable() {
			public void run(){

				Animation animation = null;
				switch(bannerLocation) {
				case LOCATION_TOP:
				case LOCATION_BOTTOM:
					noticeBar.setPadding(offsetLeft, offsetTop, offsetRight, offsetBottom);

					// The bar starts at its plain offsets and moves one banner width outward, for
					// example 0 to 675 pixels to the right.
					animation = new TranslateAnimation(0, bannerLayoutWidth, 0, 0);
					break;
				case LOCATION_TOPLEFT:
				case LOCATION_BOTTOMLEFT:
					noticeBar.setPadding(offsetLeft, offsetTop, offsetRight, offsetBottom);

					animation = new TranslateAnimation(0, -bannerLayoutWidth, 0, 0);
					break;
				case LOCATION_CEILINGRIGHT:
				case LOCATION_CEILINGCENTER:
				case LOCATION_CEILINGLEFT:
					noticeBar.setPadding(offsetLeft, offsetTop, offsetRight, offsetBottom);

					animation = new TranslateAnimation(0, 0, 0, -bannerLayoutHeight);
					break;
				case LOCATION_GROUNDRIGHT:
				case LOCATION_GROUNDCENTER:
				case LOCATION_GROUNDLEFT:
					noticeBar.setPadding(offsetLeft, offsetTop, offsetRight, offsetBottom);

					animation = new TranslateAnimation(0, 0, 0, bannerLayoutHeight);
					break;
				default:
					break;
				}

				animation.setDuration(300);
				animation.setFillBefore(false);
				animation.setFillAfter(false);
				animation.setInterpolator(new AccelerateInterpolator());
				animation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						newsButton.setImageBitmap(setUpDefaultAdImage(NEWSBUTTON_OUT));

						switch(bannerLocation) {
						case LOCATION_TOP:
						case LOCATION_BOTTOM:
							noticeBar.setPadding(offsetLeft, offsetTop, -bannerLayoutWidth, offsetBottom);
							break;
						case LOCATION_TOPLEFT:
						case LOCATION_BOTTOMLEFT:
							noticeBar.setPadding(-bannerLayoutWidth, offsetTop, offsetRight, offsetBottom);
							break;
						case LOCATION_CEILINGRIGHT:
						case LOCATION_CEILINGCENTER:
						case LOCATION_CEILINGLEFT:
							noticeBar.setPadding(offsetLeft, -bannerLayoutHeight, offsetRight, offsetBottom);
							break;
						case LOCATION_GROUNDRIGHT:
						case LOCATION_GROUNDCENTER:
						case LOCATION_GROUNDLEFT:
							noticeBar.setPadding(offsetLeft, offsetTop, offsetRight, -bannerLayoutHeight);
							break;
						default:
							break;
						}

						isAnimation = false;
						LogI("isAnimation = " + isAnimation);
					}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationStart(Animation animation) {
						isAnimation = true;
						LogI("isAnimation = " + isAnimation);
					}
				});
				noticeBar.startAnimation(animation);
			}
		});
	}

	/**
	 * Reverses animationOut: the bar starts tucked, switches to its plain offsets as the slide
	 * begins, and comes to rest open. It then shows the open tab image, starts rotation and
	 * reports OPEN on a worker.
	 */
	private synchronized void animationIn() {
		LogI("animationIn");

		activity.runOnUiThread(new Runnable() {
			public void run(){

				Animation animation = null;
				switch(bannerLocation) {
				case LOCATION_TOP:
				case LOCATION_BOTTOM:
					noticeBar.setPadding(offsetLeft, offsetTop, -bannerLayoutWidth, offsetBottom);

					// Starting the translation one banner width out matches the tucked position,
					// so the padding switch at animation start causes no jump.
					animation = new TranslateAnimation(bannerLayoutWidth, 0, 0, 0);
					break;
				case LOCATION_TOPLEFT:
				case LOCATION_BOTTOMLEFT:
					noticeBar.setPadding(-bannerLayoutWidth, offsetTop, offsetRight, offsetBottom);

					animation = new TranslateAnimation(-bannerLayoutWidth, 0, 0, 0);
					break;
				case LOCATION_CEILINGRIGHT:
				case LOCATION_CEILINGCENTER:
				case LOCATION_CEILINGLEFT:
					noticeBar.setPadding(offsetLeft, -bannerLayoutHeight, offsetRight, offsetBottom);

					animation = new TranslateAnimation(0, 0, -bannerLayoutHeight, 0);
					break;
				case LOCATION_GROUNDRIGHT:
				case LOCATION_GROUNDCENTER:
				case LOCATION_GROUNDLEFT:
					noticeBar.setPadding(offsetLeft, offsetTop, offsetRight, -bannerLayoutHeight);

					animation = new TranslateAnimation(0, 0, bannerLayoutHeight, 0);
					break;
				default:
					break;
				}

				animation.setDuration(300);	
				animation.setFillBefore(false);
				animation.setFillAfter(false);
				animation.setInterpolator(new AccelerateInterpolator());
				animation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						newsButton.setImageBitmap(setUpDefaultAdImage(NEWSBUTTON_IN));
						isAnimation = false;
						LogI("isAnimation = " + isAnimation);

						LogI("Rolling Timer Start");
						try {
							rHandler.sendEmptyMessageDelayed(0, rollingDelay * 1000);
						} catch(Exception e) {
							e.printStackTrace();
							LogI("Rolling Timer Error");
						}
					}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationStart(Animation animation) {
						isAnimation = true;
						LogI("isAnimation = " + isAnimation);

						// Every location restores the same plain offsets; the translation alone
						// supplies the visible movement.
						switch(bannerLocation) {
						case LOCATION_TOP:
						case LOCATION_BOTTOM:
							noticeBar.setPadding(offsetLeft, offsetTop, offsetRight, offsetBottom);
							break;
						case LOCATION_TOPLEFT:
						case LOCATION_BOTTOMLEFT:
							noticeBar.setPadding(offsetLeft, offsetTop, offsetRight, offsetBottom);
							break;
						case LOCATION_CEILINGRIGHT:
						case LOCATION_CEILINGCENTER:
						case LOCATION_CEILINGLEFT:
							noticeBar.setPadding(offsetLeft, offsetTop, offsetRight, offsetBottom);
							break;
						case LOCATION_GROUNDRIGHT:
						case LOCATION_GROUNDCENTER:
						case LOCATION_GROUNDLEFT:
							noticeBar.setPadding(offsetLeft, offsetTop, offsetRight, offsetBottom);
							break;
						default:
							break;
						}
					}
				});
				noticeBar.startAnimation(animation);
			}
		});


		// Each opening is reported to the server as an OPEN for the current pid and bid.
		try {
			sendThread = new Thread(new Runnable() {
				public void run(){
					if(sendToServer(OPEN) == 0) {
						LogI("Send To Server Open Success");
					} else {
						LogI("Send To Server Open Failed");
					}
				}
			});       
			sendThread.start();
		} catch(Exception e) {
			LogI("OPEN_VIEW Failed");
			postNoticeCallBack(POST_NOTICE_FAIL_CONNECT_ERROR);
		}
	}

	/**
	 * Copies the current banner's ids, link and reward into the shared fields and sets its image
	 * for the device state, downloading it on first use, which blocks the calling thread. A failed
	 * download returns without advancing, so the same banner is tried again next time.
	 */
	private synchronized void imgChange() {
		LogI("imgChange");

		if (count == 0) return;

		try {
			// A saved index can exceed a newer, shorter list, so it wraps to the first banner.
			if (bannerNum >= banner.length) bannerNum = 0;
			pid = banner[bannerNum]._pid;
			bid = banner[bannerNum]._bid;
			NOTICE_URL = banner[bannerNum]._downurl;
			reward = banner[bannerNum]._reward;

			switch(deviceState) {
			case VERTICAL:
				if (banner[bannerNum]._bannerImgVer == null) {
					banner[bannerNum]._bannerImgVer = getDataFromUrl(banner[bannerNum]._bannerImgVerUrl);
					if(banner[bannerNum]._bannerImgVer == null) {
						return;
					}
				}
				bannerImg = banner[bannerNum]._bannerImgVer;
				break;
			case HORIZONTAL:
				if (banner[bannerNum]._bannerImgHor == null) {
					banner[bannerNum]._bannerImgHor = getDataFromUrl(banner[bannerNum]._bannerImgHorUrl);
					if(banner[bannerNum]._bannerImgHor == null) {
						return;
					}
				}
				bannerImg = banner[bannerNum]._bannerImgHor;
				break;
			case PAD:
				if (banner[bannerNum]._bannerImgPad == null) {
					banner[bannerNum]._bannerImgPad = getDataFromUrl(banner[bannerNum]._bannerImgPadUrl);
					if(banner[bannerNum]._bannerImgPad == null) {
						return;
					}
				}
				bannerImg = banner[bannerNum]._bannerImgPad;
				break;
			}

			// Before the views exist, the image only waits in bannerImg for create, and the index
			// does not advance.
			if(isBannerCreated) {
				activity.runOnUiThread(new Runnable() {
					public void run(){
						noticeBanner.setImageBitmap(bannerImg);
					}
				});
				// The index wraps after the last banner: with count 3, index 2 advances to 0.
				bannerNum = (++bannerNum < count) ? bannerNum : 0;


				propertiesThread = new Thread(new Runnable() {
					public void run(){
						saveBannerState();
					}
				});
				propertiesThread.start();
				LogI("bannerNum : " + bannerNum);
			}
		} catch(Exception e) {
			e.printStackTrace();
			LogI("imgChange Failed");
		}
	}

	/**
	 * Decodes an asset from common/NoticeImage at full size. Marking the bitmap as 160 dpi makes a
	 * drawable built from it scale by screen density, so a 40-pixel-wide asset measures 80 pixels
	 * at density 2.0.
	 */
	private static Bitmap setUpDefaultAdImage(String fileName) {
		Bitmap bitmapImg = null;

		InputStream is = null;
		try {
			String path = "common/NoticeImage/" + fileName;
			is = activity.getAssets().open(path);
		} catch(IOException e) {
			e.printStackTrace();
		}

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			bitmapImg = BitmapFactory.decodeStream(is, null, options);
			if(bitmapImg != null) {
				bitmapImg.setDensity(DisplayMetrics.DENSITY_DEFAULT);
			}
		} catch (Exception e) {
			bitmapImg = null;
		}

		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return  bitmapImg;
	}

	/**
	 * Sends a REQUEST, ACTION or OPEN as JSON and interprets the reply. ACTION and OPEN return 0
	 * only for an "OK" reply. A REQUEST returns 1 whether it succeeds or fails; success shows only
	 * in initialResult, count and banner.
	 */
	private  int sendToServer(int sCase) {
		// A REQUEST rebuilds the banner list, so it runs alone: it holds the Notice lock for its
		// whole exchange, and no other REQUEST and no imgChange run meanwhile.
		if(sCase == REQUEST && !Thread.holdsLock(this)) {
			synchronized (this) {
				return sendToServer(sCase);
			}
		}

		String responseStr = "";
		String urlStr = "";
		String verifyResultStr = "";
		JSONObject jsonObjectPostData = new JSONObject();

		int ret = 0;

		BufferedReader br = null;
		int responseCode = 0;

		// With no connected network it reports CONNECT_ERROR and returns 1 before ISCONNECTED
		// changes.
		ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

		if(activeNetwork == null) {
			initialResult = false;
			postNoticeCallBack(POST_NOTICE_FAIL_CONNECT_ERROR);
			return 1;
		} else {
			if(activeNetwork.isConnected()) {
				LogI("Network Active");
				ret = 0;
			} else {
				initialResult = false;
				postNoticeCallBack(POST_NOTICE_FAIL_CONNECT_ERROR);
				return 1;
			}
		}

		// ISCONNECTED blocks a second REQUEST until a caller sets it back to 0. It becomes 1 after
		// ACTION and OPEN too, so every REQUEST path resets it first. ACTION and OPEN hold the lock
		// only for this check, so the UI thread's synchronized calls never wait for their exchange.
		synchronized (this) {
			if(ISCONNECTED == 1 && sCase == REQUEST) {
				return 1;
			}
			ISCONNECTED = 1;
		}

		// Every body carries appid and udid. A REQUEST adds ver 4, OPEN adds pid and bid, and
		// ACTION adds those plus ISOPENED as type.
		switch(sCase) {
		case REQUEST:
			try {
				if(isUseTestServer) {
					urlStr = "http://test.promo-server.example/common/promotion/request.c2s";
					jsonObjectPostData.put("appid", TestAppID);
				} else {
					urlStr = "https://promo-server.example/common/promotion/request.c2s";
					jsonObjectPostData.put("appid", activity.getPackageName());
				}

				jsonObjectPostData.put("udid", GetUDID());
				jsonObjectPostData.put("ver", 4);

				verifyResultStr = jsonObjectPostData.toString();
				LogI("verifyString : " + verifyResultStr);
			} catch(Exception e) {
				e.printStackTrace();
				LogI("create json data Failed");
				return 1;
			}
			break;
		case ACTION:
			try {
				if(isUseTestServer) {
					urlStr = "http://test.promo-server.example/common/promotion/action.c2s";
					jsonObjectPostData.put("appid", TestAppID);
				} else {
					urlStr = "https://promo-server.example/common/promotion/action.c2s";
					jsonObjectPostData.put("appid", activity.getPackageName());
				}

				jsonObjectPostData.put("udid", GetUDID());
				jsonObjectPostData.put("pid", pid);
				jsonObjectPostData.put("bid", bid);
				jsonObjectPostData.put("type", ISOPENED);

				verifyResultStr = jsonObjectPostData.toString();
				LogI("verifyString : " + verifyResultStr);
			} catch(Exception e) {
				e.printStackTrace();
				LogI("create json data Failed");
				return 1;
			}
			break;
		case OPEN:
			try {
				if(isUseTestServer) {
					urlStr = "http://test.promo-server.example/common/promotion/open.c2s";
					jsonObjectPostData.put("appid", TestAppID);
				} else {
					urlStr = "https://promo-server.example/common/promotion/open.c2s";
					jsonObjectPostData.put("appid", activity.getPackageName());
				}

				jsonObjectPostData.put("udid", GetUDID());
				jsonObjectPostData.put("pid", pid);
				jsonObjectPostData.put("bid", bid);

				verifyResultStr = jsonObjectPostData.toString();
				LogI("verifyString : " + verifyResultStr);
			} catch(Exception e) {
				e.printStackTrace();
				LogI("create json data Failed");
				return 1;
			}
			break;
		default:
			break;
		}

		// The raw JSON is sent as the body, and its SHA-1 as 40 lowercase hex digits goes in the
		// C2S_DATA_VERIFY header.
		String raw = verifyResultStr;

		verifyResultStr = getHashHex(raw.getBytes(),"SHA-1");

		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-type", "text/html");
			conn.setRequestProperty("C2S_DATA_VERIFY", verifyResultStr);
			LogI("verifyResultStr : " + verifyResultStr);

			conn.setDoInput(true); 
			conn.setDoOutput(true);

			OutputStream outstream = conn.getOutputStream();
			BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(outstream, "UTF-8"));
			wr.write(raw);
			wr.flush();
			wr.close();
			outstream.close();

			conn.connect();

			// input stream
			StringBuilder sb = new StringBuilder();
			// A status other than 200 leaves responseStr empty, which then fails the parse below.
			responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
				responseStr = sb.toString();
			}
			conn.disconnect();

			switch(sCase) {
			case REQUEST:
				JSONObject jObject = new JSONObject(responseStr);
				// count is capped at 10 and delay must be present; daily and reward_limit are
				// optional and default to 0.
				count = jObject.getInt("count");
				if(count > 10) {
					count = 10;
				}
				LogI("count : " + count);

				delay = jObject.getInt("delay");
				LogI("delay : " + delay);

				daily = jObject.optInt("daily");
				LogI("daily : " + daily);

				rewardlimit = jObject.optLong("reward_limit") * 1000;
				LogI("rewardlimit : " + rewardlimit);

				// Set Strating point
				int i = 0;
				int t = 0;
				JSONArray jArray = jObject.getJSONArray("banner");
				LogI("jArray : " + jArray);

				try {
					banner = new Banner[count];

					// banner[i] takes the entry whose priority is i+1; the search restarts from the first entry
					while(i < count) {
						// For each slot the scan restarts at the first entry. With priorities [2,
						// 1, 3] and count 3, slot 0 matches entry 1, slot 1 matches entry 0 and
						// slot 2 matches entry 2. When two entries share a priority, the earlier
						// one wins; a missing priority runs the scan past the end and throws.
						if(i+1 == jArray.getJSONObject(t).getInt("priority")) {
							banner[i] = new Banner();
							banner[i]._pid = jArray.getJSONObject(t).getInt("pid");
							banner[i]._bid = jArray.getJSONObject(t).getInt("bid");							
							banner[i]._bannerImgVerUrl = jArray.getJSONObject(t).getString("imageurl_ver");
							banner[i]._bannerImgHorUrl = jArray.getJSONObject(t).getString("imageurl_hor");
							banner[i]._bannerImgPadUrl = jArray.getJSONObject(t).getString("imageurl_pad");
							banner[i]._priority = jArray.getJSONObject(t).getInt("priority");
							banner[i]._reward = jArray.getJSONObject(t).optInt("reward");

							// Only the image for the current device state is downloaded now;
							// imgChange fetches the others when the state changes.
							switch(deviceState) {
							case VERTICAL:
								banner[i]._bannerImgVer = getDataFromUrl(jArray.getJSONObject(t).getString("imageurl_ver"));
								break;
							case HORIZONTAL:
								banner[i]._bannerImgHor = getDataFromUrl(jArray.getJSONObject(t).getString("imageurl_hor"));
								break;
							case PAD:
								banner[i]._bannerImgPad = getDataFromUrl(jArray.getJSONObject(t).getString("imageurl_pad"));
								break;
							}
							banner[i]._downurl = jArray.getJSONObject(t).optString("downurl");

							LogI("banner[" + i + "]._pid = " + banner[i]._pid);
							LogI("banner[" + i + "]._bid = " + banner[i]._bid);
							LogI("banner[" + i + "]._bannerImgVer= " + banner[i]._bannerImgVerUrl);
							LogI("banner[" + i + "]._bannerImgHor= " + banner[i]._bannerImgHorUrl);
							LogI("banner[" + i + "]._bannerImgPad= " + banner[i]._bannerImgPadUrl);
							LogI("banner[" + i + "]._downurl = " + banner[i]._downurl);
							LogI("banner[" + i + "]._priority = " + banner[i]._priority);
							LogI("banner[" + i + "]._reward = " + banner[i]._reward);

							i++;
							t = 0;
						} else {
							t++;
						}
					}

					// Runs once the whole list is parsed, so every pid and bid is checked against
					// those already seen.
					setISOPENED();

				} catch(Exception e) {
					e.printStackTrace();
					LogI("REQUEST To Server Failed");
					banner = null;
					// A list shorter than its count, or an entry without a field, fails the REQUEST.
					count = 0;
					// The rethrow reaches the outer catch, which posts BACKOFFICE and returns 1.
					throw e;
				}

				ret = 1;
				initialResult = true;
				break;
			case ACTION:
			case OPEN:
				// "OK" returns 0, "FAIL|1" returns 1, "FAIL|2" or "FAIL|3" returns 2 and anything
				// else returns 3, the last three posting HTTP_ERROR. A reply shorter than the
				// prefix being compared throws and lands in the catch below.
				if(responseStr.substring(0, 2).equals("OK")) {
					ret = 0;
					LogI("Send Action OK : " + responseStr);
				} else if(responseStr.substring(0, 6).equals("FAIL|1")) {
					ret = 1;
					LogI("Send Action Failed 1 : " + responseStr);
					postNoticeCallBack(POST_NOTICE_FAIL_HTTP_ERROR);
				} else if(responseStr.substring(0, 6).equals("FAIL|2") || responseStr.substring(0,6).equals("FAIL|3")) {
					ret = 2;
					LogI("Send Action Failed 2 : " + responseStr);
					postNoticeCallBack(POST_NOTICE_FAIL_HTTP_ERROR);
				} else {
					ret = 3;
					postNoticeCallBack(POST_NOTICE_FAIL_HTTP_ERROR);
				}
				initialResult = true;
				break;
			default:
				ret = 1;
				initialResult = true;
				break;
			}

		} catch(Exception e) {
			e.printStackTrace();
			ret = 1;
			switch(sCase) {
			case REQUEST:
				LogI("REQUEST To Server Failed");
				break;
			case ACTION:
				LogI("ACTION To Server Failed");
				break;
			default:
				LogI("Send To Server Failed");
				break;
			}
			// Every exception in the exchange posts BACKOFFICE and returns 1, leaving ISCONNECTED
			// at 1.
			postNoticeCallBack(POST_NOTICE_FAIL_BACKOFFICE);
		}

		LogI("responseStr : " + responseStr);
		LogI("requestToServer ret : " + ret);

		return ret;
	}

	/**
	 * Returns null if the platform does not provide the algorithm.
	 */
	private static byte[] getHash(byte[] key, String type) {
		byte[] hash = null;
		try {
			MessageDigest digest = MessageDigest.getInstance(type);
			digest.update(key);
			hash = digest.digest();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return hash;
	}

	/**
	 * Writes two lowercase hex digits per byte, with negative bytes taken as unsigned, so (byte)
	 * 0xAB gives "ab" and a 20-byte SHA-1 gives 40 characters.
	 */
	private static String getHashHex(byte[] key, String type) {
		byte[] hash = getHash(key, type);

		StringBuilder sb = new StringBuilder();

		for(int i = 0; i < hash.length; i++) {
			sb.append(String.format("%02x", hash[i]));
		}

		return sb.toString();
	}

	/**
	 * The telephony device id, or the literal "NULLERROR" when none is available; it is sent as
	 * udid in every request.
	 */
	private static Object GetUDID() {
		TelephonyManager tManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = tManager.getDeviceId();
		if (deviceID == null) deviceID = "NULLERROR"; 
		return deviceID;
	}

	/**
	 * Downloads and decodes an image with the same 160 dpi marking as the asset loader. A
	 * malformed URL, an I/O error or undecodable data returns null, and the stream and connection
	 * are closed in every case.
	 */
	private static Bitmap getDataFromUrl(String url) {
		Bitmap returnImg = null;
		HttpURLConnection urlConnection = null;
		InputStream is = null;

		if(url.equals(null)) {
			return null;
		}

		try {
			URL imgUrl = new URL(url);
			urlConnection = (HttpURLConnection) imgUrl.openConnection();

			is = urlConnection.getInputStream();
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				returnImg = BitmapFactory.decodeStream(is, null, options);
				if(returnImg != null) {
					returnImg.setDensity(DisplayMetrics.DENSITY_DEFAULT);
				}
			} catch (Exception e) {
				returnImg = null;
			} 
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} finally {
			try {
				if(is != null) {
					is.close();
				}
			} catch(Exception e2) {} finally {
				if(urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
		return returnImg;
	}

	/**
	 * Builds the reward claim body from the app id, which depends on the test-server choice, and
	 * the udid, and also stores it under logData. It relies on propertyUtil having been set, as
	 * requestReward does first.
	 */
	private String strRewardDataBuilder() {
		JSONObject jsonObjectPostData = new JSONObject();
		String appid = (isUseTestServer) ? TestAppID : activity.getPackageName();
		try {
			jsonObjectPostData.put("appid", appid);
			jsonObjectPostData.put("udid", GetUDID());
		} catch(Exception e) {
			e.printStackTrace();
		}

		propertyUtil.setProperty("logData", jsonObjectPostData.toString());
		propertyUtil.storeProperty(null);

		LogI("jsonObjectPostData : " + jsonObjectPostData.toString());

		return jsonObjectPostData.toString();
	}
	/**
	 * Posts the body and returns the reply text. An empty reply, including any non-200 status,
	 * returns "Wrong Return Value", and an exception returns "Send to Server Failed".
	 */
	private String sendToRewardServer(final String nameValuePairs, final String urlStr) {
		String responseStr = "";

		try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-type", "text/html");

			conn.setDoInput(true); 
			conn.setDoOutput(true); // Write

			OutputStream outstream = conn.getOutputStream();
			BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(outstream, "UTF-8"));
			wr.write(nameValuePairs);
			wr.flush();
			wr.close();
			outstream.close();

			conn.connect();

			// input stream 
			BufferedReader br = null;
			StringBuilder sb = new StringBuilder();
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
			}

			conn.disconnect();

			if(sb.length() != 0) {
				responseStr = sb.toString();
				LogI("sendToPost RESPONSE : " + responseStr);
				return responseStr;

			} else {
				return "Wrong Return Value";
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "Send to Server Failed";
		}
	}

	/**
	 * Routes every message to the Android log under LOG_TAG, or drops it while LOG is false.
	 */
	private static void LogI(final String str) {
		if(LOG == true) {
			Log.i(LOG_TAG, str);
		}
	}

	/**
	 * Singleton wrapping config.properties in the app's files directory; every part of Notice
	 * reads and writes its persisted values through it.
	 */
	static class PropertyUtil
	{
		private final String PROPERTY_FILE = "/config.properties";
		private static PropertyUtil m_propertyUtil;
		private static File m_profile;
		private static Properties m_pros;
		private static FileOutputStream m_fos;
		private static InputStream is;

		/**
		 * Built once, by getInstance: the file is read once, and every caller shares its Properties
		 * and output stream, so no caller's values are replaced by another's reread. Values set
		 * are only durable once storeProperty runs.
		 */
		private PropertyUtil() {
			// The file is created if it does not exist, so the first load reads an empty set.
			m_profile = new File(activity.getFilesDir().getPath() + PROPERTY_FILE);
			LogI("m_profile Path : " + activity.getFilesDir().getPath() + PROPERTY_FILE);

			m_pros = new Properties();

			try {
				if(!m_profile.getParentFile().exists())
				{
					m_profile.getParentFile().mkdir();
				}

				if(!m_profile.exists())
				{
					m_profile.createNewFile();
				}

				is = new FileInputStream(m_profile);
				// The output stream opens in append mode and stays open for the object's lifetime.
				// Each store appends the full set after earlier ones, and on the next load later
				// entries override earlier ones with the same key, so the last value written wins.
				m_fos = new FileOutputStream(m_profile, true);
				m_pros.load(is);

			} catch (Exception e) {
				e.printStackTrace();
				LogI("Property File Load Failed -> " + e.getMessage());

			} finally {
				if(is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					is = null;
				}
			}
		} 

		/**
		 * synchronized so worker threads calling at the same time still get one instance.
		 */
		public static synchronized PropertyUtil getInstance() {
			if(m_propertyUtil == null)
			{
				m_propertyUtil = new PropertyUtil();
			}

			return m_propertyUtil;
		}

		/**
		 * Returns null for a key that was never set or loaded.
		 */
		public String getProperty(String key) {
			return m_pros.getProperty(key);
		}

		public void setProperty(String key, String value) {
			m_pros.setProperty(key, value);
		}

		/**
		 * Clears the values in memory only.
		 */
		public void clearProperty() {
			m_pros.clear();
		}

		/**
		 * Writes the optional comment, a timestamp line and every entry; a failure is logged and
		 * the values stay only in memory.
		 */
		public void storeProperty(String comments) {
			try {
				m_pros.store(m_fos, comments);
			} catch (Exception e) {
				e.printStackTrace();
				LogI("Property File Save Failed -> " + e.getMessage());
			}
		}

		/**
		 * Removes the file on disk; the values in memory and the open output stream remain.
		 */
		public void deleteFile( ) {
			m_profile.delete();
		}
	};
}
