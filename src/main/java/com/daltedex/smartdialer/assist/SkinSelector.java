/*
 * Lets the user pick a dialer skin from the installed skin packs, set a photo as a custom dialpad
 * background, and open web pages for online skins and sharing. onCreate reads the current skin and
 * preferences through processIntent, wires the clickable views to one shared click listener and
 * opens the local tab. SkinManager calls back through onSkinChanged and onSkinListChanged to
 * refresh it. A custom background goes from a picked or taken photo, through a crop to keypad
 * size, to SetCustomSkinTask, which decodes the cropped file into a translucent drawable for the
 * preview. A ProgressHandler drives the web page's progress bar and 30 second timeout, and
 * mPageMode decides whether back closes the share page or the whole activity.
 */
package com.daltedex.smartdialer.assist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.ThreadExecutor;
import com.daltedex.dialer.base.baseutil.thread.UiThreadExecutor;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.StartupStuff;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.attached.AttachedPackageInfo;
import com.daltedex.smartdialer.attached.SkinInfo;
import com.daltedex.smartdialer.attached.SkinInfoHandler;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.attached.TSkinActivity;
import com.daltedex.smartdialer.model.ModelManager;
import com.daltedex.smartdialer.model.adapter.SkinListAdapter;
import com.daltedex.smartdialer.preview.PreviewDialPad;
import com.daltedex.smartdialer.sns.SinaWeiboClient;
import com.daltedex.smartdialer.tools.DialerBaseWebView;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.BitmapUtil;
import com.daltedex.smartdialer.utils.ChannelCodeUtils;
import com.daltedex.smartdialer.utils.DimentionUtil;
import com.daltedex.smartdialer.utils.ExternalStorage;
import com.daltedex.smartdialer.utils.IntentUtil;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.daltedex.smartdialer.utils.PackageUtil;
import com.daltedex.smartdialer.utils.PhotoUtil;
import com.daltedex.smartdialer.utils.ScreenSizeUtil;
import com.daltedex.smartdialer.utils.debug.TAsyncTask;
import com.daltedex.smartdialer.widget.TDialog;
import com.daltedex.walkietalkie.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class SkinSelector extends TSkinActivity implements SkinManager.ISkinListListener, SkinManager.ISkinListener {

	/**
	 * Bundle key for mCurrentIdentifier, saved and restored across recreation together with the
	 * temp photo name, keypad height and one-hand flag.
	 */
	private static final String CURRENT_SKIN_KEY = "current_skin";

	private static final String TEMP_PHOTO_KEY = "temp_photo";

	public static final String SOURCE_FROM = "source_from";

	public static final String START_TAB = "start_tab";

	public static final int TAB_WEB_SKIN = 1;

	public static final int TAB_CUSTOM_DIALPAD = 2;

	public static final int TAB_LOCAL_SKIN = 3;

	public static final String FROM_FUWUHAO = "from_fuwuhao";

	public static final String FROM_PANDA = "from_panda";

	public static final String SHOW_GUIDE = "show_guide";

	private static String TAG = "SkinSelector";

	/**
	 * Maximum time in milliseconds the web page may keep reporting partial progress, counted from
	 * the last loadurl call, before handleProgressBar gives up and shows the error panel.
	 */
	private static final long TIME_OUT = 30000; // 30S

	private static final String PANDA_HONE_PACKAGE_NAME = "com.nd.android.pandahome2";

	private FuncBarSecondaryView mFuncBar;

	private TextView mChooseWebBtn;

	private TextView mChooseLocalBtn;

	private View mLocalPage;

	private View mCustomView;

	private ListView mListView;

	private FrameLayout mWebSkinView;

	private boolean mSkinChanged;

	private SkinInfoHandler mSkinInfoHandler;

	private DialerBaseWebView mWebView;

	private boolean mIsWebviewInit;

	private View mWebErr;

	/**
	 * Stays LOCAL_SKIN unless the share web view is showing; onFinished reads it so back first
	 * closes the share page.
	 */
	private PageMode mPageMode = PageMode.PAGE_MODE_LOCAL_SKIN;

	private ViewGroup mRootView;

	/**
	 * Set whenever the web content may be stale (skin change, list change, update request, retry);
	 * showWebPage clears it when it actually reloads.
	 */
	private boolean mNeedLoadWebpage;

	/**
	 * Package name of the applied skin; filled from preferences in processIntent when empty and
	 * replaced in onSkinChanged.
	 */
	private String mCurrentIdentifier;

	/**
	 * Package that a list row asked to update; showWebPage consumes it once, turning its last
	 * dot-separated segment into the URL fragment.
	 */
	private String mUpdatePackage;

	private String mSkinWhenEnter;

	private int mCurrentTab = TAB_WEB_SKIN;

	private View mProgressBar;

	/**
	 * Package queued for the page script's downloadAuto call after the next page finishes loading,
	 * then cleared so it fires only once.
	 */
	private String mNeedDownloadPkg;

	private DialerBaseWebView mShareWebView;

	private static final int PICK_PHOTO_REQUEST = 1;

	private static final int TAKE_PHOTO_REQUEST = 2;

	private static final int CROP_PHOTO_REQUEST = 3;

	private static final String TEMP_PICKED_PHOTO_NAME = "picked_photo";

	/**
	 * Name of the pending camera photo; kept in the instance state so TAKE_PHOTO_REQUEST can still
	 * find the file if the activity is recreated while the camera runs.
	 */
	private String mTempPhoto;

	private boolean isFromFuwuHao;

	/**
	 * Keypad height setting kept as a string and parsed with Integer.valueOf when the crop height
	 * is computed, so it must hold an integer.
	 */
	private String mPhonepadHeight = "1";

	private boolean mSingleHand = false;

	private boolean mHasSetCustomPad;

	private Handler mHandler;

	private ScrollViewRunner mScrollViewRunner;

	/**
	 * Timestamp of the last message 0, which marks the start of the current web load.
	 */
	private long mProgressLoadingTime;

	private boolean mIsInAppGuideHere = false;

	private boolean pandaEnable;

    public static final String DIALPAD_SKIN_DIR = "dialpadSkin";

    public static final String DIALPAD_SKIN_IMAGE = "dialpad_image";

	/**
	 * refers to the phonepad drawable,
	 * its bitmap is recycled manually in onDestroy
	 */
	private Drawable mPhonepadDrawable;

	/**
	 * Holds the activity only through a WeakReference so queued messages don't keep a destroyed
	 * activity alive; messages arriving after the activity is collected are dropped.
	 */
	private static class ProgressHandler extends Handler {

		private WeakReference<SkinSelector> mOuter;

		public ProgressHandler(SkinSelector selector) {
			super();
			mOuter = new WeakReference<SkinSelector>(selector);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mOuter.get() != null) {
				mOuter.get().handleProgressBar(msg.what);
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Message codes: 0 shows the bar and starts the timer (sent by loadurl), 1 hides it at 100
	 * percent progress, and 2 is sent on each lower progress update and fails the load once
	 * TIME_OUT has passed. Example: a load starts at 0 s and a progress update at 31 s hides the
	 * bar and calls onWebErr, while one at 20 s does nothing.
	 */
	private void handleProgressBar(int what) {

		switch (what) {
			case 0:
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressLoadingTime = System.currentTimeMillis();
				break;
			case 1:
				mProgressBar.setVisibility(View.INVISIBLE);
				break;
			case 2:
				if (System.currentTimeMillis() - mProgressLoadingTime > TIME_OUT) {
					mProgressBar.setVisibility(View.INVISIBLE);
					onWebErr();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The status bar color is only set on Android M and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			getWindow().setStatusBarColor(getResources().getColor(com.daltedex.feedsnews.R.color.light_blue_500));

		// Must run before the SkinInfoHandler is built below, since the handler takes
		// mCurrentIdentifier as processIntent leaves it.
		processIntent();

		SkinManager.getInst().registerSkinListListener(this);

		mRootView = (ViewGroup) View.inflate(this, com.tordabex.matrix_sleep.R.layout.scr_skin_selector, null);
		setContentView(mRootView);

		mLocalPage = findViewById(com.tordabex.matrix_sleep.R.id.local);
		mListView = (ListView) mLocalPage.findViewById(com.tordabex.matrix_sleep.R.id.skin_local_list);
		mCustomView = mLocalPage.findViewById(com.tordabex.matrix_sleep.R.id.custom_dialpad);

		mWebSkinView = (FrameLayout) findViewById(com.tordabex.matrix_sleep.R.id.web_skin_list);

		// mIsInAppGuideHere is only read from the intent further down, so that later block sets
		// the handler's field a second time.
		mSkinInfoHandler = new SkinInfoHandler(this, mCurrentIdentifier);
		mSkinInfoHandler.isInAppGuideHere = this.mIsInAppGuideHere;

		mHandler = new ProgressHandler(this);

		mFuncBar = (FuncBarSecondaryView) findViewById(R.id.funcbar_secondary);

		View view = mFuncBar.findViewById(R.id.funcbar_back);
		view.setOnClickListener(mClickListener);

		mChooseWebBtn = (TextView) findViewById(com.tordabex.matrix_sleep.R.id.subtitle_web_skin);
		mChooseWebBtn.setOnClickListener(mClickListener);

		mScrollViewRunner = new ScrollViewRunner();

		mChooseLocalBtn = (TextView) findViewById(com.tordabex.matrix_sleep.R.id.subtitle_local_skin);
		mChooseLocalBtn.setOnClickListener(mClickListener);

		mCustomView.findViewById(com.tordabex.matrix_sleep.R.id.custom_action).setOnClickListener(mClickListener);
		mCustomView.findViewById(com.tordabex.matrix_sleep.R.id.default_action_container).setOnClickListener(mClickListener);
		// mShare must be found before configMarketButton runs at the end of onCreate, because that
		// method sets its background.
		mShare = mCustomView.findViewById(com.tordabex.matrix_sleep.R.id.share);
		mShare.setOnClickListener(mClickListener);
		PrefUtil.setKey("new_skin_flag", false);

		if (!PrefUtil.getKeyBoolean("plugin_skin_has_clicked", false)) {
			PrefUtil.setKey("plugin_skin_has_clicked", true);
		}

		if (PackageUtil.isPackageInstalled(PANDA_HONE_PACKAGE_NAME) && pandaEnable) {
			final TDialog dialog = TDialog.getDefaultDialog(SkinSelector.this, 1, com.tordabex.matrix_sleep.R.string.dlg_standard_title, com.tordabex.matrix_sleep.R.string.can_not_change_skin_tip);

			dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		if (getIntent() != null && getIntent().getBooleanExtra("in_app_message", false)) {
			mIsInAppGuideHere = true;
			mSkinInfoHandler.isInAppGuideHere = true;
		}

		configMarketButton();
		// Opens the local skin tab; this also first moves ScrollViewRunner, whose own tab starts
		// at TAB_WEB_SKIN, to TAB_LOCAL_SKIN.
		showLocalSkinTab();
	}

	/**
	 * Picks the share button style by comparing the current time with a fixed date. Later than it,
	 * the plain share drawable is used; on or before it, or if the date fails to parse, the market
	 * drawable is used and the text is cleared. Drawables come from SkinManager, so onSkinChanged
	 * calls this again to restyle the button for the new skin.
	 */
	private void configMarketButton() {
		String dateString = "2013-11-22";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Date targetDate = null;

		try {
			targetDate = sdf.parse(dateString);
			long targetTime = targetDate.getTime();
			long currentTime = System.currentTimeMillis();

			if (currentTime > targetTime) {
				mShare.setBackgroundDrawable(SkinManager.getInst().getDrawable(
							com.tordabex.matrix_sleep.R.drawable.customskin_sharebtn));
			} else {
				mShare.setBackgroundDrawable(SkinManager.getInst().getDrawable(
						com.tordabex.matrix_sleep.R.drawable.customskin_sharebtn_market));
				((TextView) mShare).setText(null);
			}

		} catch (ParseException e) {
			mShare.setBackgroundDrawable(SkinManager.getInst().getDrawable(
					com.tordabex.matrix_sleep.R.drawable.customskin_sharebtn_market));
			((TextView) mShare).setText(null);
		}
	}

	/**
	 * Android calls this after onCreate, so restored values replace the ones processIntent read
	 * from preferences; they come from the state written by onSaveInstanceState below.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			mCurrentIdentifier = savedInstanceState.getString(CURRENT_SKIN_KEY);
			mTempPhoto = savedInstanceState.getString(TEMP_PHOTO_KEY);
			mPhonepadHeight = savedInstanceState.getString("phonepad_height");
			mSingleHand = savedInstanceState.getBoolean("singlehand_on");
			TLog.e("SkinDebug", "SkinSelector onCreate with savedInstance current skin id %s", mCurrentIdentifier);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putString(CURRENT_SKIN_KEY, mCurrentIdentifier);
		outState.putString(TEMP_PHOTO_KEY, mTempPhoto);
		outState.putString("phonepad_height", mPhonepadHeight);
		outState.putBoolean("singlehand_on", mSingleHand);
	}

	/**
	 * A changed skin restarts the startup screen with clear-top before onFinished, so screens
	 * built with the old skin are rebuilt.
	 */
	@Override
	public void onBackPressed() {

		TLog.d(TAG, "onBackPressed");
		if (mSkinChanged) {
			Intent intent = IntentUtil.getStartupIntentClearTop(SkinSelector.this, false);
			startActivity(intent);
		}
		onFinished();
	}

	private enum PageMode {
		PAGE_MODE_LOCAL_SKIN, PAGE_MODE_SHARE_PAGE
	}

	/**
	 * In share mode only the share web view is hidden and its keyboard dismissed, leaving the
	 * activity open. Otherwise RESULT_OK is reported when the skin changed, the startup screen is
	 * opened again for the FROM_FUWUHAO source, and the activity finishes.
	 */
	private void onFinished() {
		TLog.d(TAG, "onFinished, mPageMode " + mPageMode);
		if (mPageMode == PageMode.PAGE_MODE_SHARE_PAGE) {
			mShareWebView.setVisibility(View.GONE);
			mPageMode = PageMode.PAGE_MODE_LOCAL_SKIN;
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(mShareWebView.getWindowToken(), 0);
		} else {
			if (mSkinChanged) {
				setResult(RESULT_OK);
				if (isFromFuwuHao) {
					Intent intent = IntentUtil.getStartupIntentClearTop(SkinSelector.this);
					startActivity(intent);
				}
			}
			finish();
		}
	}

	/**
	 * One listener for the back button, both tab titles, the custom and default dialpad actions,
	 * share and the web error retry button, dispatched by view id.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.funcbar_back:
					TLog.d(TAG, "back");
					if (mSkinChanged) {
						Intent intent = IntentUtil.getStartupIntentClearTop(SkinSelector.this, false);
						startActivity(intent);
					}
					onFinished();
					break;
				case com.tordabex.matrix_sleep.R.id.subtitle_web_skin:
					switch (mCurrentTab) {
						case TAB_CUSTOM_DIALPAD:
						case TAB_LOCAL_SKIN:
							break;
					}
					break;
				case com.tordabex.matrix_sleep.R.id.subtitle_local_skin:
					if (mCurrentTab != TAB_LOCAL_SKIN) {
						showLocalSkinTab();
					}
					break;
				case com.tordabex.matrix_sleep.R.id.custom_action:
					// Choosing a photo needs the dialpad skin directory, since the crop writes its
					// result there; without it only a toast is shown.
					File directory = ExternalStorage.getDirectory(DIALPAD_SKIN_DIR);
					if (directory != null && directory.exists()) {
						showCustomSkinDlg();
					} else {
						ToastUtil.showMessage(SkinSelector.this, com.tordabex.matrix_sleep.R.string.sdcard_not_ready_message);
					}
					break;
				case com.tordabex.matrix_sleep.R.id.default_action_container:
					// Without a custom image, the default action can only turn off the easter egg
					// skin after confirmation, or toast that the pad is already default. With one,
					// it restores keyboard_bg in the preview, flips the preferences and deletes
					// the image file on a worker thread.
					if (!PrefUtil.getKeyBoolean("user_custom_dialpad_skin", false)) {
						if (SkinManager.getInst().shouldApplyEasterEgg()) {
							final TDialog dialog = TDialog.getDefaultDialog(SkinSelector.this, 2,
									com.tordabex.matrix_sleep.R.string.dlg_standard_title, com.tordabex.matrix_sleep.R.string.skin_easter_egg_hide_dialog_content);
							dialog.setOnNegativeBtnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									dialog.dismiss();
								}
							});
							dialog.setOnPositiveBtnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									dialog.dismiss();
									PrefUtil.setKey("apply_skin_easter_egg", false);
									SkinManager.getInst().setSkinToDefault();
									SkinSelector.this.setResult(RESULT_OK);
									SkinSelector.this.finish();
								}
							});
							dialog.show();
						} else {
							ToastUtil.showMessage(SkinSelector.this, com.tordabex.matrix_sleep.R.string.dialpad_skin_already_default_toast);
						}
						return;
					} else {
						mPhonepadDrawable = null;
						View view = mCustomView.findViewById(com.tordabex.matrix_sleep.R.id.phonepad);
						if (view != null) {
							view.setBackgroundDrawable(SkinManager.getInst().getDrawable(com.tordabex.matrix_sleep.R.drawable.keyboard_bg));
						}
						TLog.d("sigma-skin", "dialog thread");
						PrefUtil.setKey("user_custom_dialpad_skin", false);
						// need_reload_dialpad_skin tells other screens to reload the keypad
						// background; SetCustomSkinTask sets it the same way.
						PrefUtil.setKey("need_reload_dialpad_skin", true);
						ThreadExecutor.execute(new Runnable() {
							@Override
							public void run() {
								File directory = ExternalStorage.getDirectory(SkinSelector.DIALPAD_SKIN_DIR);
								if (directory != null && directory.exists()) {
									File dialPadSkin = new File(directory, DIALPAD_SKIN_IMAGE);
									if (dialPadSkin != null && dialPadSkin.exists()) {
										dialPadSkin.delete();
									}
								}
							}
						});
					}
					break;
				case com.tordabex.matrix_sleep.R.id.share:
					showShareView();
					break;
				case com.tordabex.matrix_sleep.R.id.retry:
					mNeedLoadWebpage = true;
				default:
					break;
			}
		}
	};

	/**
	 * Lets list rows request an update of a skin package, which is then handled on the web page.
	 */
	private SkinListAdapter.SkinUpdateListener mSkinUpdateListener = new SkinListAdapter.SkinUpdateListener() {
		@Override
		public void onSkinUpdateRequest(final String packageName) {
			updateSkin(packageName);
		}
	};

	/**
	 * Only records the request; showWebPage uses it on its next load.
	 */
	private void updateSkin(String packageName) {
		mUpdatePackage = packageName;
		mNeedLoadWebpage = true;
	}

	@Override
	protected void onResume() {

		super.onResume();

		// The guide runs on every resume while the launching intent carries SHOW_GUIDE.
		if (getIntent().getBooleanExtra(SHOW_GUIDE, false)) {
			showSkinGuide(SkinSelector.this);
		}
	}

	/**
	 * Cancels the decode task first so it can't set a background afterwards, then detaches the
	 * phonepad background before recycling its bitmap, since a view still drawing a recycled
	 * bitmap throws.
	 */
	@Override
	protected void onDestroy() {

		if (mSetCustomSkinTask != null && mSetCustomSkinTask.getStatus() != android.os.AsyncTask.Status.FINISHED) {
			mSetCustomSkinTask.cancel(false);
		}

		View phonepad = mCustomView.findViewById(com.tordabex.matrix_sleep.R.id.phonepad);
        if (phonepad != null) {
			phonepad.setBackgroundDrawable(null);
        }

		// recycle the bitmap of the custom phonepad drawable
		if (mPhonepadDrawable != null && mPhonepadDrawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) mPhonepadDrawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		mPhonepadDrawable = null;

		UiThreadExecutor.removeCallbacks(mScrollViewRunner);

		SkinManager.getInst().unregisterSkinListener(this);
		SkinManager.getInst().unregisterSkinListListener(this);
		// Removing pending messages and nulling mHandler makes the web callbacks and loadurl,
		// which check for null, stop posting.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		if (mShareWebView != null){
			mShareWebView.destroy();
			mShareWebView = null;
		}
		mListView.setAdapter(null);
		mListView = null;
		mSkinInfoHandler = null;
		super.onDestroy();
	}

	/**
	 * Maps a START_TAB value to a tab; TAB_WEB_SKIN leaves the view unchanged and unknown values
	 * fall back to the custom dialpad tab.
	 */
	private void showTab(int startTab) {

		switch (startTab) {
			case TAB_WEB_SKIN:
				break;
			case TAB_CUSTOM_DIALPAD:
				showCustomPadTab();
				break;
			case TAB_LOCAL_SKIN:
				showLocalSkinTab();
				break;
			default:
				showCustomPadTab();
				break;
		}

	}

	/**
	 * Builds the web view once, on the first showWebPage. JavaScript is on, mSkinInfoHandler is
	 * exposed to the page as skinListInfo, and every navigation goes through loadurl so the
	 * progress timer restarts.
	 */
	private void initWebPage() {
		mNeedLoadWebpage = true;

		mProgressBar = (ProgressBar) mWebSkinView.findViewById(R.id.progress);

		mWebView = (DialerBaseWebView) mWebSkinView.findViewById(com.tordabex.matrix_sleep.R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		StartupStuff.initUserAgent(mWebView.getSettings());
		mWebView.addJavascriptInterface(mSkinInfoHandler, "skinListInfo");
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				onWebErr();
			}

			// SSL errors cancel the load instead of proceeding.
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.INVISIBLE);
				if (mHandler != null) {
					// Posted through mHandler so the script call runs after the finished page
					// settles; mNeedDownloadPkg is then cleared so a later page load doesn't
					// repeat the download.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!TextUtils.isEmpty(mNeedDownloadPkg)) {
								mWebView.loadUrl("javascript:downloadAuto(\"" +
										mNeedDownloadPkg + "\")");
								mNeedDownloadPkg = null;
							}
						}
					});

				}
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// A full 100 percent hides the bar; anything lower sends the timeout check to
				// handleProgressBar.
				if (mHandler != null) {
					if (newProgress == 100) {
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(2);
					}
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				TLog.e("WebConsole", consoleMessage.message() + " -- From line "
						+ consoleMessage.lineNumber() + " of "
						+ consoleMessage.sourceId());
				return true;
			}
		});

		mWebErr = findViewById(com.tordabex.matrix_sleep.R.id.skin_web_error);

		View button = mWebErr.findViewById(com.tordabex.matrix_sleep.R.id.retry);
		button.setOnClickListener(mClickListener);
	}

	/**
	 * Shows the web tab, initializing the web view lazily, and reloads only when mNeedLoadWebpage
	 * is set. Offline, it shows the bar for 2 seconds and then the error panel. Online, a pending
	 * update package becomes the URL fragment and a queued download. If the handler already has a
	 * download in progress, the page's doclick script is called for that package instead of
	 * reloading.
	 */
	private void showWebPage() {

		StatRecorder.record("path_online_skin", "skin_web_tab", 1);
		mCurrentTab = TAB_WEB_SKIN;
		mScrollViewRunner.scrollTo(TAB_WEB_SKIN);

		mWebSkinView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mCustomView.setVisibility(View.GONE);

		mChooseWebBtn.setSelected(true);
		mChooseLocalBtn.setSelected(false);

		mChooseWebBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DimentionUtil.getTextSize(com.daltedex.feedsnews.R.dimen.basic_text_size_5));
		mChooseLocalBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DimentionUtil.getTextSize(com.daltedex.feedsnews.R.dimen.basic_text_size_6));

		if (!mIsWebviewInit) {
			initWebPage();
			mIsWebviewInit = true;
		}

		if (mNeedLoadWebpage) {
			mNeedLoadWebpage = false;
			mWebErr.setVisibility(View.GONE);
			mWebView.setVisibility(View.GONE);
			if (!NetworkUtil.isNetworkAvailable()) {
				mProgressBar.setVisibility(View.VISIBLE);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mProgressBar.setVisibility(View.INVISIBLE);
						onWebErr();
					}

				}, 2000);
			} else {
				mWebView.setVisibility(View.VISIBLE);
				int versionCode = 0;

				mSkinInfoHandler.setCurrentIdentifier(mCurrentIdentifier);
				String upDownFlag = null;
				if (!TextUtils.isEmpty(mUpdatePackage)) {
					// The fragment is the last dot-separated part of the package name, so "a.b.c"
					// gives "c"; split takes a regex, hence the escaped dot.
					String[] tmp = mUpdatePackage.split("\\.");
					upDownFlag = tmp[tmp.length - 1];
					mNeedDownloadPkg = mUpdatePackage;
					mUpdatePackage = null;
				}
				if (!mSkinInfoHandler.hasDownloadingItem()) {
					String url = getResources().getString(com.tordabex.matrix_sleep.R.string.skin_web_url_general);
					PackageManager manager = getPackageManager();
					PackageInfo info = null;
					try {
						info = manager.getPackageInfo(this.getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e1) {
						TLog.printStackTrace(e1);
					}
					if (info != null) {
						versionCode = info.versionCode;
					}
					// The query carries the lower-cased manufacturer, the SDK level, the
					// lower-cased country code and this app's versionCode, which stays 0 if the
					// package info lookup fails.
					url = url + "?brand=" + android.os.Build.MANUFACTURER.toLowerCase(Locale.US)
							+ "&phoneos=" + android.os.Build.VERSION.SDK_INT + "&lang="
							+ Locale.getDefault().getCountry().toLowerCase(Locale.US) + "&version="
							+ versionCode;
					if (!TextUtils.isEmpty(upDownFlag)) url += "#" + upDownFlag;
					loadurl(url);
				} else {
					mWebView.loadUrl("javascript:" + "doclick(\"" + mSkinInfoHandler.mCurrentPackageName + "\")");
				}
			}
		}
	}

	/**
	 * Shows the custom dialpad panel together with the list. The preview is built only when the
	 * container lacks one; onSkinChanged empties the container so the next visit rebuilds it with
	 * the new skin.
	 */
	private void showCustomPadTab() {

		mCurrentTab = TAB_CUSTOM_DIALPAD;
		mScrollViewRunner.scrollTo(TAB_CUSTOM_DIALPAD);
		mCustomView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.VISIBLE);
		mWebSkinView.setVisibility(View.GONE);

		mChooseLocalBtn.setSelected(false);
		mChooseWebBtn.setSelected(false);

		mChooseWebBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DimentionUtil.getTextSize(com.daltedex.feedsnews.R.dimen.basic_text_size_6));
		mChooseLocalBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DimentionUtil.getTextSize(com.daltedex.feedsnews.R.dimen.basic_text_size_6));

		FrameLayout previewContainer = (FrameLayout) mCustomView
				.findViewById(com.tordabex.matrix_sleep.R.id.preview_container);

		mPreview = previewContainer.findViewById(com.tordabex.matrix_sleep.R.id.preview_root);
		if (mPreview == null) {
			mPreview = generatePreview();
			previewContainer.addView(mPreview,
					DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.dialpad_preview_width),
					DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.dialpad_preview_height));
		}

		// Starts the background decode at most once while mSetCustomSkinTask is null, and only if
		// a custom image was saved before; it runs without the progress dialog.
		if (mSetCustomSkinTask == null
				&& PrefUtil.getKeyBoolean("user_custom_dialpad_skin", false)) {
			mSetCustomSkinTask = (SetCustomSkinTask) new SetCustomSkinTask(false).execute();
			mHasSetCustomPad = false;
		}
	}

	/**
	 * Inflates the preview with the current skin and disables gestures on its pad; the custom
	 * drawable is applied only if one is loaded and the preference still says custom.
	 */
	private View generatePreview() {

		View preview = SkinManager.getInst().inflate(this, com.tordabex.matrix_sleep.R.layout.comp_dialpad_preview);

		LinearLayout calllogView = (LinearLayout) preview.findViewById(com.tordabex.matrix_sleep.R.id.calllog);

		PreviewDialPad pad = (PreviewDialPad) preview.findViewById(com.tordabex.matrix_sleep.R.id.phonepad);
		pad.setGestureEnabled(false);

		if (mPhonepadDrawable != null && PrefUtil.getKeyBoolean("user_custom_dialpad_skin", false)) {
			pad.setBackgroundDrawable(mPhonepadDrawable);
		}

		return preview;
	}

	/**
	 * The latest custom background decode; replaced after each crop and cancelled in onDestroy.
	 */
	private SetCustomSkinTask mSetCustomSkinTask;

	/**
	 * Shows the installed skin list. Packs are unloaded and loaded again so the adapter sees the
	 * current set, with incompatible skins, the downloading item and the current skin marked.
	 */
	private void showLocalSkinTab() {

		StatRecorder.record("path_online_skin", "skin_local_tab", 1);
		mCurrentTab = TAB_LOCAL_SKIN;
		mScrollViewRunner.scrollTo(TAB_LOCAL_SKIN);
		mListView.setVisibility(View.VISIBLE);
		mCustomView.setVisibility(View.GONE);
		mWebSkinView.setVisibility(View.GONE);

		mChooseLocalBtn.setSelected(true);
		mChooseWebBtn.setSelected(false);

		mChooseWebBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DimentionUtil.getTextSize(com.daltedex.feedsnews.R.dimen.basic_text_size_6));
		mChooseLocalBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DimentionUtil.getTextSize(com.daltedex.feedsnews.R.dimen.basic_text_size_5));

		SkinManager.getInst().unloadSkinPacks();
		SkinListAdapter adapter = new SkinListAdapter(SkinManager.getInst().loadSkinPacks(),
				SkinManager.getInst().getIncompatibleSkinList(),
				mSkinInfoHandler.getDownloadingItemName(), mCurrentIdentifier);
		mListView.setAdapter(adapter);
		adapter.setOnSkinUpdateListener(mSkinUpdateListener);
	}

	/**
	 * Message 0 is queued before the load so the 30 second timeout is measured from here.
	 */
	private void loadurl(String url) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(0);
		}
		mWebView.loadUrl(url);
	}

	/**
	 * Offers camera or gallery; the clear option of the shared dialog layout is hidden.
	 */
	private void showCustomSkinDlg() {

		final TDialog dialog = new TDialog(this, 0);
		dialog.setContentView(SkinManager.getInst().inflate(this, com.tordabex.matrix_sleep.R.layout.dlg_headpic_action));

		dialog.setTitle(com.tordabex.matrix_sleep.R.string.dialpad_skin_custom_dialog_title);

		final View takePhoto = dialog.getContainer().findViewById(com.tordabex.matrix_sleep.R.id.take_photo);
		final View pickAlbums = dialog.getContainer().findViewById(com.tordabex.matrix_sleep.R.id.pick_albums);
		pickAlbums.setBackgroundDrawable(SkinManager.getInst().getDrawable(
						R.drawable.dlg_listitem_background));
		pickAlbums.setPadding(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.dlg_container_text_padding),
				0, 0, 0);
		dialog.getContainer().findViewById(com.tordabex.matrix_sleep.R.id.clear_photo).setVisibility(View.GONE);
		OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				switch (v.getId()) {
					case com.tordabex.matrix_sleep.R.id.take_photo:
						// A new name is generated for each shot and kept in mTempPhoto so
						// onActivityResult can find the file.
						mTempPhoto = PhotoUtil.generateNewPhotoName();
						String filePath = PhotoUtil.pathForCameraPhoto(mTempPhoto);
						TLog.e("SkinDebug", "filePath is %s", filePath);

						if (filePath != null) {
							IntentUtil.startIntentForResult(SkinSelector.this, IntentUtil.getTakePhotoIntent(Uri.fromFile(new File(
									filePath))), TAKE_PHOTO_REQUEST, 0);
							dialog.dismiss();
						} else {
							ToastUtil.showMessage(ModelManager.getContext(),
									com.tordabex.matrix_sleep.R.string.sdcard_not_ready_message, Toast.LENGTH_LONG);
						}
						break;
					case com.tordabex.matrix_sleep.R.id.pick_albums:
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						final PackageManager packageManager = getPackageManager();
						List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
								PackageManager.MATCH_DEFAULT_ONLY);

						// The gallery is launched only when some activity resolves
						// ACTION_GET_CONTENT for images; otherwise the dialog just closes.
						if (list.size() > 0) {
							IntentUtil.startIntentForResult(SkinSelector.this, intent, PICK_PHOTO_REQUEST,
									0);
						}
						dialog.dismiss();
						break;
				}
			}
		};

		takePhoto.setOnClickListener(listener);
		pickAlbums.setOnClickListener(listener);

		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored. Both pick and take end in a crop request that
		// writes into the dialpad skin directory, and the crop result starts SetCustomSkinTask
		// with the progress dialog.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case PICK_PHOTO_REQUEST: {
					String sourcePath = PhotoUtil.getPhotoPathFromUri(data.getData());
					if (TextUtils.isEmpty(sourcePath)) {
						return;
					}

					// Crop height is the screen height minus the function bar and tab bar, scaled
					// by (ratio_out - 7 * mPhonepadHeight) percent. Example: 1920 px tall, 144 px
					// bar, 150 px tab bar, mPhonepadHeight "1": (1920 - 144 - 150) * (53 - 7) / 100
					// = 747 px. The product is taken before dividing, so only the final result is
					// truncated.
					int phonepadHeight = Integer.valueOf(mPhonepadHeight);
					int ratio_out = 62;
					if (ScreenSizeUtil.getScreenSize().heightPixels >= 1920)
						ratio_out = 53;
					int cropHeightNormal = (getResources().getDisplayMetrics().heightPixels -
							getResources().getDimensionPixelSize(com.daltedex.feedsnews.R.dimen.funcbar_height) -
							getResources().getDimensionPixelSize(com.tordabex.matrix_sleep.R.dimen.tabbar_height)) * (
							ratio_out - phonepadHeight * 7) / 100;
					// In one-hand mode the crop is 80 percent as tall and truncated, so 747 px
					// becomes 597.
					int cropHeight = mSingleHand ? (int) (cropHeightNormal * 0.8) : cropHeightNormal;
					int cropWidth = getResources().getDisplayMetrics().widthPixels;

                    File f = ExternalStorage.getDirectory(DIALPAD_SKIN_DIR);
					Uri outputPath = Uri.fromFile(new File(f, DIALPAD_SKIN_IMAGE));
					// The picked image is copied to a local temp file first; if the copy fails no
					// crop is started.
					String pickedPhotoPath = PhotoUtil.pathForTempPhoto(TEMP_PICKED_PHOTO_NAME);

					// copy the picked photo to a local file, convenient for crop intent to use
					boolean saveState = PhotoUtil.savePhotoFromUriToUri(SkinSelector.this,
							data.getData(), Uri.fromFile(new File(pickedPhotoPath)));
					if (saveState) {
						// crop the picture user selected, firstly pick and then save
						Intent cropIntent = IntentUtil.getCropImageIntent(Uri.fromFile(new File(
								pickedPhotoPath)), cropWidth, cropHeight, cropWidth, cropHeight,
								outputPath);

						IntentUtil.startIntentForResult(SkinSelector.this, cropIntent, CROP_PHOTO_REQUEST, 0);
					}

				}
					break;
				case TAKE_PHOTO_REQUEST:
					File f = ExternalStorage.getDirectory(DIALPAD_SKIN_DIR);
					if (f != null && f.exists() && !TextUtils.isEmpty(mTempPhoto)) {
						String originalPath = PhotoUtil.pathForCameraPhoto(mTempPhoto);
						if (TextUtils.isEmpty(originalPath)) {
							return;
						}
						// Scanning adds the camera photo to the media store so it shows up in
						// galleries.
						MediaScannerConnection.scanFile(ModelManager.getContext(), new String[] {
							originalPath
						}, new String[] {
							null
						}, null);

						// Width and height are chosen by side length rather than by orientation,
						// so the crop comes out the same in landscape. Example: a 1920 x 1080
						// landscape screen gives shorter side 1080 as the crop width and longer
						// side 1920 for the same height formula as PICK_PHOTO_REQUEST.
						int shorterSideLength;
						if (getResources().getDisplayMetrics().widthPixels < getResources().getDisplayMetrics().heightPixels) {
							shorterSideLength = getResources().getDisplayMetrics().widthPixels;
						} else {
							shorterSideLength = getResources().getDisplayMetrics().heightPixels;
						}

						int longerSideLength = shorterSideLength == getResources().getDisplayMetrics().widthPixels ?
								getResources().getDisplayMetrics().heightPixels : getResources().getDisplayMetrics().widthPixels;

						int phonepadHeight = Integer.valueOf(mPhonepadHeight);
						int ratio_out = 62;
						if (ScreenSizeUtil.getScreenSize().heightPixels >= 1920)
							ratio_out = 53;

						int cropHeightNormal = (longerSideLength -
								getResources().getDimensionPixelSize(com.daltedex.feedsnews.R.dimen.funcbar_height) -
								getResources().getDimensionPixelSize(com.tordabex.matrix_sleep.R.dimen.tabbar_height)) * (
								ratio_out - phonepadHeight * 7) / 100;

						int cropHeight = mSingleHand ? (int) (cropHeightNormal * 0.8) : cropHeightNormal;
						int cropWidth = shorterSideLength;

						Uri output = Uri.fromFile(new File(f, DIALPAD_SKIN_IMAGE));

						Intent cropIntent = IntentUtil.getCropImageIntent(Uri.fromFile(new File(
								originalPath)), cropWidth, cropHeight, cropWidth, cropHeight,
								output);

						IntentUtil.startIntentForResult(SkinSelector.this, cropIntent, CROP_PHOTO_REQUEST, 0);
					}
					break;
				case CROP_PHOTO_REQUEST:
					// Any earlier decode still running is cancelled so an older result can't
					// override the new image.
					if (mSetCustomSkinTask != null
							&& mSetCustomSkinTask.getStatus() != AsyncTask.Status.FINISHED) {
						mSetCustomSkinTask.cancel(false);
					}
					mSetCustomSkinTask = (SetCustomSkinTask) new SetCustomSkinTask(true).execute();
					mHasSetCustomPad = true;
					break;
			}
		}
	}

	/**
	 * Rebuilds the list only if the local tab is showing; the web page is just flagged for reload.
	 */
	@Override
	public void onSkinListChanged() {
		mNeedLoadWebpage = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCurrentTab == TAB_LOCAL_SKIN) {
					showLocalSkinTab();
				}
			}
		});

	}

	/**
	 * Records the new skin and marks the activity as changed so back restarts the startup screen;
	 * the preview is removed so it is rebuilt with the new skin.
	 */
	@Override
	public void onSkinChanged(String skinPackageName) {
		this.mCurrentIdentifier = skinPackageName;
		((FrameLayout) mCustomView.findViewById(com.tordabex.matrix_sleep.R.id.preview_container)).removeAllViews();
		configMarketButton();
		mNeedLoadWebpage = true;
		mSkinChanged = true;
	}

	/**
	 * Both fields are checked again inside the posted runnable because they can change before it
	 * runs.
	 */
	private void onWebErr() {
		if (mWebView == null || mWebErr == null) {
			return;
		}
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				if (mWebView == null || mWebErr == null) {
					return;
				}
				mWebView.setVisibility(View.GONE);
				mWebErr.setVisibility(View.VISIBLE);
				mWebView.loadUrl("");
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reads the current skin, falling back to the preference and then to the app package, plus the
	 * one-hand flag and keypad height. It applies the skin without notifying and notes the
	 * FROM_FUWUHAO source, then returns the START_TAB extra, TAB_WEB_SKIN by default.
	 */
	private int processIntent() {

		if (TextUtils.isEmpty(mCurrentIdentifier)) {
			mCurrentIdentifier = PrefUtil.getKeyString("skin",
					"com.daltedex.smartdialer");
		}

		mSkinWhenEnter = mCurrentIdentifier;
		mSingleHand = PrefUtil.getKeyBoolean("singlehand_on", false);
		mPhonepadHeight = PrefUtil.getKeyString("phonepad_height", "1");

		if (!TextUtils.isEmpty(mCurrentIdentifier)) {
			SkinManager.getInst().setSkin(mCurrentIdentifier, false);
		}

		String source = getIntent().getStringExtra(SOURCE_FROM);

		if (FROM_FUWUHAO.equalsIgnoreCase(source)) {
			isFromFuwuHao = true;
		}

		return getIntent().getIntExtra(START_TAB, TAB_WEB_SKIN);
	}

    /**
     * Exposed to the share page as weiboHandler. JavaScript interface methods run off the UI
     * thread, so all view work is posted to mHandler.
     */
    private class ShareHandler {

        @JavascriptInterface
        public void shareToWeibo(final String content) {

            File f = ExternalStorage.getDirectory(DIALPAD_SKIN_DIR);
            if (f != null && f.exists()) {
				// Sharing needs a custom image; otherwise a warning toast appears and the page's
				// close button, if present, is clicked.
				if (!PrefUtil.getKeyBoolean("user_custom_dialpad_skin", false)) {
					ToastUtil.showMessage(SkinSelector.this, com.tordabex.matrix_sleep.R.string.share_dialpad_skin_warning);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (findViewById(com.tordabex.matrix_sleep.R.id.close) != null)
								findViewById(com.tordabex.matrix_sleep.R.id.close).performClick();
						}
					});
					return;
				}
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        View view = mCustomView.findViewById(com.tordabex.matrix_sleep.R.id.preview_container);
                        Bitmap bitmap = null;
                        try {
                            // Takes a snapshot of the preview at its current size; on
                            // OutOfMemoryError the bitmap stays null and the share call still runs
                            // with it.
                            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                            view.draw(new Canvas(bitmap));
                        } catch (OutOfMemoryError e) {
                            TLog.printStackTrace(e);
                        }

						if (findViewById(com.tordabex.matrix_sleep.R.id.back) != null)
							findViewById(com.tordabex.matrix_sleep.R.id.back).performClick();

                        SinaWeiboClient.shareImageByBitmap(SkinSelector.this, content, bitmap, false, null);
                    }
                });

            } else {
                ToastUtil.showMessage(SkinSelector.this, com.tordabex.matrix_sleep.R.string.sdcard_not_ready_message);
            }
        }
    }

	/**
	 * Decodes the saved dialpad image off the UI thread into a half-transparent drawable for the
	 * preview. The constructor flag adds a progress dialog and a success toast; it is set after a
	 * crop but not when restoring an earlier image.
	 */
	private class SetCustomSkinTask extends TAsyncTask<Void, Void, Drawable> {

		private boolean mShowProgressHint;

		private ProgressDialog mProgressDialog;

		public SetCustomSkinTask(boolean showProgressHint) {
			mShowProgressHint = showProgressHint;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			if (mShowProgressHint) {
				mProgressDialog = new ProgressDialog(SkinSelector.this);
				mProgressDialog.setMessage(getString(com.tordabex.matrix_sleep.R.string.loading_skin));
				mProgressDialog.show();
			}
		}

		@Override
		protected Drawable doInBackground(Void... params) {

			File f = ExternalStorage.getDirectory(DIALPAD_SKIN_DIR);
			// Cancellation is checked both before and after decoding; in the second case the new
			// bitmap is recycled so it doesn't leak.
			if (isCancelled()) {
				return null;
			}
			if (f != null && f.exists()) {
                File dialPadSkin = new File(f, DIALPAD_SKIN_IMAGE);

				if (dialPadSkin != null && dialPadSkin.exists()) {
					Bitmap bitmap = BitmapUtil.getBitmapFromFile(dialPadSkin.getAbsolutePath());

					if (bitmap == null) {
						return null;
					}
					if (isCancelled()) {
						bitmap.recycle();
						return null;
					}
					BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
					// An alpha of 125 out of 255 is roughly half opacity.
					int alpha = 125;
					drawable.setAlpha(alpha);
					return drawable;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Drawable drawable) {

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

			// A null result (no directory, no file, decode failure or cancel) leaves the
			// preferences unchanged; success marks the custom skin as set and asks other screens
			// to reload it.
			if (drawable != null) {
				mPhonepadDrawable = drawable;
                View view = mCustomView.findViewById(com.tordabex.matrix_sleep.R.id.phonepad);
                if (view != null) {
                    view.setBackgroundDrawable(drawable);
                }

				if (mShowProgressHint) {
					ToastUtil.showMessage(SkinSelector.this,
							com.tordabex.matrix_sleep.R.string.dialpad_skin_set_success);
				}
				PrefUtil.setKey("user_custom_dialpad_skin", true);
				PrefUtil.setKey("need_reload_dialpad_skin", true);
			}
		}

		@Override
		protected void onCancelled() {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
		}

	}

	private View mShare;

	private View mPreview;

	/**
	 * Creates the share web view on first use, placed below the function bar in the root layout,
	 * and after that only shows it again; mPageMode then makes back hide it instead of finishing.
	 */
	private void showShareView() {

		if (mShareWebView == null) {
			mShareWebView = new DialerBaseWebView(this);

			mShareWebView.getSettings().setJavaScriptEnabled(true);
			StartupStuff.initUserAgent(mShareWebView.getSettings());
			mShareWebView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					mShareWebView.loadUrl(url);
					return true;
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					handler.cancel();
				}
			});
			mShareWebView.addJavascriptInterface(new ShareHandler(), "weiboHandler");
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			lParams.addRule(RelativeLayout.BELOW, R.id.funcbar_secondary);
			mRootView.addView(mShareWebView, lParams);

			String url = "https://cdn.example/android/default/market/activity/changeskin/changeskin.html?channel="
					+ ChannelCodeUtils.getChannelCode(this);

            mShareWebView.loadUrl(url);
		}
		mShareWebView.setVisibility(View.VISIBLE);
		mPageMode = PageMode.PAGE_MODE_SHARE_PAGE;
	}

	/**
	 * Looks for the skin pack whose name matches the fixed string and scrolls the list to it;
	 * nothing happens when no pack matches. Each pack is cast to SkinInfo.
	 */
	private void showSkinGuide(Activity activity) {

		Iterator<AttachedPackageInfo> iterator = SkinManager.getInst().loadSkinPacks().iterator();
		int position = 0;
		boolean found = false;
		while(iterator.hasNext()) {
			AttachedPackageInfo next = iterator.next();
			// position is incremented before the match test, so it ends as the match's zero-based
			// index plus one, e.g. 3 when the match is the third pack.
			position ++;
			if ("经典酷黑".equalsIgnoreCase(((SkinInfo) next).name)) {
                found = true;
                break;
            }
		}

		if (!found) {
			return;
		}

		Context context = ModelManager.getContext();
		final int height = context.getResources().getDimensionPixelSize(com.daltedex.feedsnews.R.dimen.funcbar_height);
		final int local = context.getResources().getDimensionPixelSize(com.tordabex.matrix_sleep.R.dimen.group_title_height);
		final int top = context.getResources().getDimensionPixelOffset(com.tordabex.matrix_sleep.R.dimen.skin_shadow_height);

		final int checkedPosition = position;
		mListView.setSelection(checkedPosition);
		if (mListView != null) {
			mListView.post(new Runnable() {
				@Override
				public void run() {
					View checkedView = null;
					for (int first = mListView.getFirstVisiblePosition(); first <= checkedPosition; first++) {
						if (first == checkedPosition) {
							checkedView = mListView.getChildAt(0);
						} else if (first < checkedPosition) {
							checkedView = mListView.getChildAt(checkedPosition - first);
						}
						return;
					}
				}
			});
		}

	}

	/**
	 * Tracks which tab the indicator is on, separately from the activity's mCurrentTab, starting
	 * at TAB_WEB_SKIN.
	 */
	private class ScrollViewRunner implements Runnable {

		private float mWidth;

		private float mStep;

		private int INTERVAL = 8;

		private int mCount = 0;

		private int mCurrentTab = TAB_WEB_SKIN;

		public ScrollViewRunner() {
		}

		/**
		 * Returns at once if already at the target. Each tab is a third of the screen width and
		 * the move is split into INTERVAL steps; e.g. a 1080 px width moving from tab 1 to 3 gives
		 * a 360 px slot and a step of -(2 * 360) / 8 = -90.
		 */
		public void scrollTo(int toindex) {

			if (mCurrentTab == toindex) {
				return;
			}
			UiThreadExecutor.removeCallbacks(this);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			mWidth = metrics.widthPixels / 3.0f;
			mStep = -((toindex - mCurrentTab) * mWidth) / INTERVAL;
			mCount = 0;
			mCurrentTab = toindex;
			UiThreadExecutor.execute(this);
		}

		/**
		 * Reschedules itself with a delay argument of 4 until mCount reaches INTERVAL, so each
		 * scrollTo runs eight steps; scrollTo and onDestroy remove pending runs.
		 */
		@Override
		public void run() {
			if (mCount >= INTERVAL) {
				return;
			}
			++mCount;
			UiThreadExecutor.execute(this, 4);
		}

	}

}
