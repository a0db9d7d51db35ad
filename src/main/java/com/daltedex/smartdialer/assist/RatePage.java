/*
 * An activity that asks the user to rate the app in a store and offers share icons. On first
 * creation in a process, onCreate loads a static list of store packages from a preference, falling
 * back to a built-in pipe-separated default. It then wires the views and builds a ShareUtil. One
 * click listener handles every button: back finishes, and the share icons set a title and usually
 * content on the shared ShareUtil before sharing. Rate opens this app's details page in the first
 * installed store from the list, and records diagnostics if that store cannot handle the request.
 */
package com.daltedex.smartdialer.assist;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.attached.TSkinActivity;
import com.daltedex.smartdialer.model.ModelManager;
import com.daltedex.smartdialer.share.ShareUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.LoginUtil;
import com.daltedex.smartdialer.utils.PackageUtil;
import com.daltedex.walkietalkie.R;

import java.util.HashMap;

public class RatePage extends TSkinActivity
{
	/**
	 * Source tag handed to ShareUtil so shares started here can be told apart from other screens.
	 */
	private static final String SHARE_FROM = "rate_page";

	private ShareUtil mShareUtil;

	/**
	 * Shared by all instances and empty until the first onCreate fills it. Order matters:
	 * getInstalledMarketPackageName picks the first installed entry.
	 */
	private static String[] sMarketPackage = new String[0];

	/**
	 * One listener serves every clickable view on the page, dispatching on the view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
      
      @Override
      public void onClick(View v)
      {
        int id = v.getId();
        // the back button id comes from a library R class, so it cannot be a case label
        if (id == R.id.funcbar_back)
        {
            finish();
            return;
        }
        // Ids that match no case, such as the icon and tips views that get no listener, fall
        // through and do nothing.
        switch(id)
        {
             case com.tordabex.matrix_sleep.R.id.rate:
              StatRecorder.recordRateData("rate_app_click");
              startMarketForRate();
              break;
            case com.tordabex.matrix_sleep.R.id.share_icon_wechat:
              StatRecorder.recordRateData("rate_share_wechat");
              mShareUtil.setTitle(getString(com.tordabex.matrix_sleep.R.string.rate_share_title_wechat));
              mShareUtil.setContent(getString(com.tordabex.matrix_sleep.R.string.rate_share_content_wechat));
              mShareUtil.doShare("wechat", null, false);
              break;
            case com.tordabex.matrix_sleep.R.id.share_icon_timeline:
              StatRecorder.recordRateData("rate_share_timeline");
              mShareUtil.setTitle(getString(com.tordabex.matrix_sleep.R.string.rate_share_title_timeline));
              mShareUtil.doShare("timeline", null, false);
              break;
            case com.tordabex.matrix_sleep.R.id.share_icon_qq:
              StatRecorder.recordRateData("rate_share_qq");
              mShareUtil.setTitle(getString(com.tordabex.matrix_sleep.R.string.rate_share_title_qq));
              mShareUtil.setContent(getString(com.tordabex.matrix_sleep.R.string.rate_share_content_qq));
              mShareUtil.doShare("qq",null, false);
              break;
            case com.tordabex.matrix_sleep.R.id.share_icon_qzone:
              StatRecorder.recordRateData("rate_share_qzone");
              mShareUtil.setTitle(getString(com.tordabex.matrix_sleep.R.string.rate_share_title_qq));
              mShareUtil.setContent(getString(com.tordabex.matrix_sleep.R.string.rate_share_content_qq));
              mShareUtil.doShare("qzone",null, false);
              break;
        }
        
      }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(com.tordabex.matrix_sleep.R.layout.activity_rate_page);
		// The length check means the preference is read only once per process, so a later change
		// to it is not seen until the static array is cleared.
		if(sMarketPackage.length == 0)
		{
			String MARKET_PACKAGE_DEFAULT = "com.tencent.android.qqdownloader" + "|" + "com.baidu.appsearch" + "|" + "com.qihoo.appstore"
					+ "|" + "com.xiaomi.market" + "|" + "com.huawei.appmarket" + "|" + "com.oppo.market" + "|" + "com.meizu.mstore";
			// The pipe is escaped because split takes a regex, where an unescaped "|" is an empty
			// alternation and would split between every character; "a|b" yields ["a", "b"].
			sMarketPackage = PrefUtil.getKeyString("rate_app_market_package", MARKET_PACKAGE_DEFAULT).split("\\|");
		}
		
		// setContentView must come first because initUI looks views up in that layout; the
		// ShareUtil exists before any click can arrive, since clicks come only after onCreate
		// returns.
		initUI();
		initShareUtil();
		StatRecorder.recordRateData("rate_page_enter");
	}

	private void initShareUtil()
  {
    // Built once per activity with the default share content and SHARE_FROM; each share click then
    // overwrites the title, and sometimes the content, on this same object.
    mShareUtil = new ShareUtil(this, getString(com.tordabex.matrix_sleep.R.string.rate_share_content_default), "", "http://cdn.example/web/external/dec2/index.html", "", SHARE_FROM, "");
    
  }

	private void initUI()
	{
		// The back button sits inside the secondary function bar, so it is looked up through that
		// view using the library id.
		FuncBarSecondaryView secondaryFuncBar = (FuncBarSecondaryView)findViewById(R.id.funcbar_secondary);
		View funcbar_back = secondaryFuncBar.findViewById(R.id.funcbar_back);
		funcbar_back.setOnClickListener(mOnClickListener);
		
		TextView share_icon_friends_tips = (TextView)findViewById(com.tordabex.matrix_sleep.R.id.rate_page_share_icon_tips);
		// These text views show glyphs, and setting the icon typefaces makes them render as icons
		// rather than letters.
		share_icon_friends_tips.setTypeface(TouchPalTypeface.ICON3);
		
		TextView share_icon_wechat = (TextView)findViewById(com.tordabex.matrix_sleep.R.id.share_icon_wechat);
		share_icon_wechat.setTypeface(TouchPalTypeface.ICON2);
		share_icon_wechat.setOnClickListener(mOnClickListener);
		
		TextView icon_mini_logo = (TextView)findViewById(com.tordabex.matrix_sleep.R.id.rate_icon);
		icon_mini_logo.setTypeface(TouchPalTypeface.ICON2);
		
		TextView share_icon_timeline = (TextView)findViewById(com.tordabex.matrix_sleep.R.id.share_icon_timeline);
		share_icon_timeline.setTypeface(TouchPalTypeface.ICON2);
		share_icon_timeline.setOnClickListener(mOnClickListener);
		
		TextView share_icon_qq = (TextView)findViewById(com.tordabex.matrix_sleep.R.id.share_icon_qq);
		share_icon_qq.setTypeface(TouchPalTypeface.ICON1);
		share_icon_qq.setOnClickListener(mOnClickListener);
		Button btn_rate = (Button)findViewById(com.tordabex.matrix_sleep.R.id.rate);
		btn_rate.setOnClickListener(mOnClickListener);
		TextView btn_tencent_logo = (TextView)findViewById(com.tordabex.matrix_sleep.R.id.share_icon_qzone);
		btn_tencent_logo.setTypeface(TouchPalTypeface.ICON1);
		btn_tencent_logo.setOnClickListener(mOnClickListener);
		
		LinearLayout share_area = (LinearLayout)findViewById(com.tordabex.matrix_sleep.R.id.share_area);
		// Users who are not logged in do not see the share icons, which are registered above but
		// hidden with their container.
		if(!LoginUtil.isLogged())
		{
			share_area.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// The flag is reset every time the page becomes visible, not only on creation.
		PrefUtil.setKey("rate_send_sms_clicked", false);
		
	}
	
	/**
	 * Scans sMarketPackage in order and returns the first installed package, or "" when none is
	 * installed or the list is empty.
	 */
	private String getInstalledMarketPackageName()
	{
		for(String packageName : sMarketPackage)
		{
			if(PackageUtil.isPackageInstalled(packageName)) 
			{
				return packageName;
			}
		}
		return "";
	}
	
	private void startMarketForRate()
	{
		String installed_market_package_name = getInstalledMarketPackageName();
		// An empty name means no listed store is installed, so a long toast is shown instead of an
		// intent.
		if(!TextUtils.isEmpty(installed_market_package_name))
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// setPackage limits the view intent to the chosen store, so no chooser appears; if
			// that store has no matching activity, startActivity throws ActivityNotFoundException.
			intent.setData(Uri.parse("market://details?id=com.daltedex.smartdialer"));
			intent.setPackage(installed_market_package_name);
			try
			{
				startActivity(intent);
			} catch (ActivityNotFoundException ex)
			{
                // On failure, the store package, its versionName (or a marker when it is no longer
                // found), and the device model, manufacturer and build host are recorded as one
                // "path_package" event before the toast.
                PackageManager pm = ModelManager.getContext().getPackageManager();
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("package_name", installed_market_package_name);
                try {
                    data.put("package_info", pm.getPackageInfo(installed_market_package_name, PackageManager.GET_ACTIVITIES).versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    data.put("package_info", "NameNotFoundException");
                    e.printStackTrace();
                }
                data.put("dual_sim_model", Build.MODEL);
                data.put("dual_sim_manufacture", Build.MANUFACTURER);
                data.put("dual_sim_host", Build.HOST);
                StatRecorder.record("path_package", data);
			    TLog.printStackTrace(ex);
				ToastUtil.showMessage(RatePage.this, com.tordabex.matrix_sleep.R.string.rate_share_start_market_failed);
			}
		}else
		{
			ToastUtil.showMessage(RatePage.this, com.tordabex.matrix_sleep.R.string.rate_share_no_market_install_tips, Toast.LENGTH_LONG);
		}
		
	}
}
