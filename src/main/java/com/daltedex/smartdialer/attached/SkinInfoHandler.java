/*
 * Lets a WebView page manage skins through methods marked with JavascriptInterface, which page
 * script can call once the object is added to a WebView. It keeps a snapshot of skin packages in
 * mSkinList, reloaded from SkinManager, which answers state queries and maps package names to
 * identifiers. Download methods add downloaders to mDownloaders keyed by package name; progress
 * polling and cancellation remove them. The most recently constructed instance is held statically
 * so refreshSkin can reload its list. Private helpers read a package's "plugin" XML for versioned
 * skin entries and build Resources for an uninstalled APK file.
 */
package com.daltedex.smartdialer.attached;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.widget.Toast;

import com.tordabex.matrix_sleep.R;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.net.android.DownloadManager;
import com.daltedex.smartdialer.net.android.MultiPackDownloader;
import com.daltedex.smartdialer.net.android.SingleFileDownloader;
import com.daltedex.smartdialer.pref.Constants;
import com.daltedex.smartdialer.utils.ExternalStorage;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.daltedex.smartdialer.utils.PackageUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SkinInfoHandler
{
    private Context        mContext;

    private static final   String PLUGIN_FILENAME = "plugin";

    public static final String ACTION_PANDA = "com.nd.android.pandahome.THEME_INFO";
    public static final String ACTION_PANDA_ASK = "com.nd.android.pandahome.ASK_THEME";
    public static final String ACTION_SKINLISTCHANGED = "com.daltedex.smartdialer.action.SKINLIST_CHANGED";

    /**
     * The three answers getPackageState can give for a package name.
     */
    public static final String INSTALLED = "INSTALLED";
    public static final String DOWNLOADED = "DOWNLOADED";
    public static final String UNINSTALL = "UNINSTALL";

    private final String ACTION_PLUGIN_DEFAULT = "com.daltedex.smartdialer.intent.action.PLUGIN";
    private final String CATEGORY_SKIN = "com.daltedex.smartdialer.intent.category.SKIN";
    private final String SKIN_PACKAGE_PREFIX = "com.daltedex.smartdialer.skin";
    private static final String TAG_NAME_SKIN = "skin";
    private static final String ATTR_NAME_VERSION = "version";

    /**
     * Package name of the skin whose identifier matches mCurrentIdentifier, or "" when no loaded
     * skin matches.
     */
    public String mCurrentPackageName;

    private String mCurrentIdentifier;

    /**
     * One-shot flag: installPackage sets it, and isInstallInWeb reports and clears it.
     */
    private boolean mInstallInWeb;

    private IPackage[] mSkinList;

    private static final String TAG = "SkinInfoHandler";

    /**
     * Keyed by package name; first is the id passed to cancelDownload, second supplies the
     * progress. Hashtable synchronizes each single call.
     */
    private Hashtable<String, Pair<Integer, SingleFileDownloader>> mDownloaders;

    /**
     * Points at the most recently constructed handler; a new instance replaces the previous one
     * for refreshSkin.
     */
    private static SkinInfoHandler current = null;

    public interface OnWebErrListener
    {
        public void onWebErr();
    }

    public boolean isInAppGuideHere = false;

    private OnWebErrListener mOnWebErrListener = null;

    public SkinInfoHandler(Context context, String identifier)
    {
        // The application context is kept, so this handler, reachable from a static field, does
        // not hold an Activity.
        mContext = context.getApplicationContext();
        mDownloaders = new Hashtable<String, Pair<Integer, SingleFileDownloader>>();

        // setCurrentIdentifier also calls queryAllSkinPacks, so mSkinList is set by the end of
        // construction.
        setCurrentIdentifier(identifier);
        mInstallInWeb = false;
        current = SkinInfoHandler.this;
        isInAppGuideHere = false;
    }

    static void refreshSkin()
    {
        if (null != current)
        {
        	current.queryAllSkinPacks();
        }
    }

    private void queryAllSkinPacks() {
        List<AttachedPackageInfo> packs = SkinManager.getInst().loadSkinPacks();
        IPackage[] skins = new IPackage[packs.size()];
        for (int i = 0; i < skins.length; i++) {
            // Every entry returned by loadSkinPacks must be a SkinInfo, or this cast throws
            // ClassCastException.
            skins[i] = ((SkinInfo) packs.get(i)).pkg;
        }
        // The new array replaces the old one in a single assignment, so readers see either the old
        // list or the new one, never a partly filled one.
        mSkinList = skins;
    }

    @android.webkit.JavascriptInterface
    public String getPackageState(String pkgName)
    {
        // The first skin with the package name decides: a matching identifier means it is the skin
        // in use (INSTALLED), otherwise it is only DOWNLOADED; no match gives UNINSTALL.
        for (int i = 0; i < mSkinList.length; ++i)
        {
            if (mSkinList[i].getPackageName().equals(pkgName))
            {
                if (mSkinList[i].getIdentifier().equals(mCurrentIdentifier))
                {
                    return INSTALLED;
                }
                else
                {
                    return DOWNLOADED;
                }
            }
        }
        return UNINSTALL;
    }

    @android.webkit.JavascriptInterface
    public void downloadApk(String downloadArg)
    {
        try
        {
            // url and packageName are required, because getString throws JSONException when a key
            // is absent; the catch below then logs it and nothing is downloaded.
            JSONObject jsonObject = new JSONObject(downloadArg);
            String url = jsonObject.getString("url");
            String packageName = jsonObject.getString("packageName");

            // Optional flags default to false when absent, but a present non-boolean value throws
            // JSONException and abandons the call.
            boolean downloadConfirm = jsonObject.has("downloadConfirm") ? jsonObject.getBoolean("downloadConfirm") : false;
            String appName = jsonObject.has("appName") ? jsonObject.getString("appName") : "";
            boolean autoStart = jsonObject.has("autoStart") ? jsonObject.getBoolean("autoStart") : false;
            boolean nonWifi = jsonObject.has("nonWifiReminder") ? jsonObject.getBoolean("nonWifiReminder") : false;
            boolean autoInstall = jsonObject.has("autoInstall") ? jsonObject.getBoolean("autoInstall") : false;
            boolean wifiOnly = jsonObject.has("wifiOnly") ? jsonObject.getBoolean("wifiOnly") : false;
            boolean requestToken = jsonObject.has("requestToken") ? jsonObject.getBoolean("requestToken") : false;
            
            // This app's own package always goes to download even though it is installed; any
            // other package that is already installed only gets a toast.
            if(!Constants.PACKAGE_NAME.equals(packageName) && PackageUtil.isPackageInstalled(packageName))
            {
            	ToastUtil.showMessage(TPApplication.getAppContext(), R.string.presentation_pkg_has_installed, Toast.LENGTH_LONG);
            }
            else
            {
            	// DownloadManager is initialized lazily on first use; each download method here
            	// checks this before calling getInstance.
            	if(!DownloadManager.isInitialized())
            	{
            		DownloadManager.init(TPApplication.getAppContext());
            	}
            	
            	DownloadManager.getInstance().downloadWebViewApk(url, downloadConfirm, appName, nonWifi,autoInstall, wifiOnly, "", null);
            }

        }
        catch (JSONException e)
        {
            TLog.printStackTrace(e);
        }
    }

    @android.webkit.JavascriptInterface
    public int downloadPackage(String pkgName, String url, String name)
    {
        TLog.d(TAG, "in_web_action downlaodPackage");
        PrefUtil.setKey("download_skin_package", name);
        File dstDir = ExternalStorage.getDirectory("skinV5");
        if (dstDir == null)
        {
            ToastUtil.showMessage(mContext, R.string.sdcard_not_ready_message, Toast.LENGTH_LONG);
            return 0;
        }

        // Only a package in the UNINSTALL state is downloaded; 0 is also returned when external
        // storage is missing.
        if (!getPackageState(pkgName).equals(UNINSTALL))
        {
            return 0;
        }

        // The file name is the last URL path segment with ".apk" replaced by ".tcs", so
        // ".../skins/blue.apk" becomes "blue.tcs"; a URL without '/' gives lastIndexOf -1, so the
        // whole URL is used.
        String downloadname = url.substring(url.lastIndexOf('/') + 1,url.length());
        downloadname = downloadname.replace(".apk", ".tcs");
        File dstFile = new File(dstDir, downloadname);
        
        if(!DownloadManager.isInitialized())
        	DownloadManager.init(mContext);
        Pair<Integer, SingleFileDownloader> downloader;

        downloader = DownloadManager.getInstance().downloadSkin(url, dstFile.getAbsolutePath(),
        name, true, null);
        
        // A null downloader is not tracked, yet the method still returns 1, so progress for that
        // package then reads 0.
        if(downloader != null)
        	mDownloaders.put(pkgName, downloader);
        
        return 1;
    }
    
    @android.webkit.JavascriptInterface
    public int downloadPackageWithOutNoti(String pkgName, String url, String name, MultiPackDownloader.IDownloaderCallback callBack)
    {
        File dstDir = ExternalStorage.getDirectory("skinV5");
        if (dstDir == null)
        {
            return 0;
        }

        if (!getPackageState(pkgName).equals(UNINSTALL))
        {
            return 0;
        }

        String downloadname = url.substring(url.lastIndexOf('/') + 1,url.length());
        downloadname = downloadname.replace(".apk", ".tcs");
        File dstFile = new File(dstDir, downloadname);
        
        if(!DownloadManager.isInitialized())
        	DownloadManager.init(mContext);
        Pair<Integer, SingleFileDownloader> downloader;

        // Same flow as downloadPackage but with no toast, false in place of true, and the caller's
        // callback passed through.
        downloader = DownloadManager.getInstance().downloadSkinWithOutNoti(url, dstFile.getAbsolutePath(),
                name, false, callBack);
        
        if(downloader != null)
        	mDownloaders.put(pkgName, downloader);
        
        return 1;
    }
    
    @android.webkit.JavascriptInterface
    public void updateDownloaderList(String pkgName, String url)
	{

		if (!DownloadManager.isInitialized())
			DownloadManager.init(mContext);

		// Looks up a download already known to DownloadManager by URL and tracks it under pkgName,
		// so getPackageProgress can report it.
		Pair<Integer, SingleFileDownloader> downLoader = DownloadManager.getInstance().getDownloader(url);
		if (downLoader == null)
			return;

		mDownloaders.put(pkgName, downLoader);
	}

    private void cancelDownloadPackage(String pkgName)
    {
        TLog.d(TAG, "in_web_action cancel sync");
        Pair<Integer, SingleFileDownloader> downloader = mDownloaders.get(pkgName);
        if (downloader != null)
        {
            // The Pair's first value identifies the download to DownloadManager; the entry is
            // dropped only when one was tracked.
            DownloadManager.getInstance().cancelDownload(downloader.first);
            mDownloaders.remove(pkgName);
        }
    }

    @android.webkit.JavascriptInterface
    public boolean isInstallInWeb()
    {
        // Read and clear: true is returned once after each installPackage, then false until the
        // next one.
        boolean res = mInstallInWeb;
        mInstallInWeb = false;
        return res;
    }

    @android.webkit.JavascriptInterface
    public void setCurrentIdentifier(String identifier)
    {
    	// Reloading first means skins added since the last query can match the identifier.
    	queryAllSkinPacks();
        mCurrentIdentifier = identifier;
        mCurrentPackageName = "";
        if (mSkinList != null)
        {
            for (IPackage skin : mSkinList)
            {
                // The first skin with the identifier wins, and the search stops there.
                if (skin.getIdentifier().equals(identifier))
                {
                    mCurrentPackageName = skin.getPackageName();
                    return;
                }
            }
        }
    }

    @android.webkit.JavascriptInterface
    public int getPackageProgress(String packageName)
    {
        Pair<Integer, SingleFileDownloader> downloader = mDownloaders.get(packageName);

        int progress = 0;

        // An untracked package reports 0, the same value as a download that has not progressed.
        if (downloader == null)
        {
            progress = 0;
        }
        else
        {
            progress = downloader.second.getProgress();
        }

        // 100 (finished) and -1 end tracking for this package; other values keep the entry.
        if (progress == 100 || progress == -1)
            mDownloaders.remove(packageName);

        // Any negative progress while the network is unavailable drops every tracked download and
        // notifies the listener; for example, -1 offline removes all entries, calls onWebErr and
        // returns -1.
        if (progress < 0)
        {
            if (!NetworkUtil.isNetworkAvailable())
            {
                mDownloaders.clear();
                if (mOnWebErrListener != null)
                    mOnWebErrListener.onWebErr();
            }
        }

        return progress;
    }

    @android.webkit.JavascriptInterface
    public void installPackage(String pkgName, final String name)
    {
    	// The list is reloaded so a skin that just finished downloading can be found.
    	queryAllSkinPacks();
        String identifier = "";
        // The loop does not break, so the last skin with the package name supplies the identifier;
        // with no match, "" is passed to setSkin.
        for (IPackage skin : mSkinList)
        {
            if (skin.getPackageName().equals(pkgName))
            {
                identifier = skin.getIdentifier();
            }
        }
        mCurrentIdentifier = identifier;
        mInstallInWeb = true;
        SkinManager.getInst().setSkin(identifier, true);

        ToastUtil.showMessage(mContext, mContext.getString(R.string.skin_use, name), Toast.LENGTH_SHORT);
        // Marks the skin as chosen by the user.
        PrefUtil.setKey("skin_manual_set", true);
    }

    private void parseSkin(IPackage rs, ArrayList<AttachedPackageInfo> packages)
    {
        // If the package has no "plugin" XML, getParser throws IllegalStateException, which the
        // catches below do not handle, so it reaches the caller.
        final XmlResourceParser parser = getParser(rs.getResources(), rs.getPackageName());
        int type;
        String tag;
        try {
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) continue;
                if (!(tag = parser.getName()).equals(TAG_NAME_SKIN)) continue;
                final SkinInfo skinInfo = new SkinInfo();
                skinInfo.pkg = rs;
                skinInfo.version = parser.getAttributeValue(null, ATTR_NAME_VERSION);
                // Only a skin tag whose version is exactly "6.0.0" is kept; a missing version
                // gives null and is skipped, and each matching tag adds its own entry.
                if ("6.0.0".equals(skinInfo.version))
                	packages.add(skinInfo);
            }
        } catch (XmlPullParserException e) {
            TLog.printStackTrace(e);
        } catch (IOException e) {
            TLog.printStackTrace(e);
        } finally {
            // Closing in finally releases the parser on success and on parse errors alike.
            if (parser != null) parser.close();
        }
    }

    private XmlResourceParser getParser(Resources res, String pkgName)
    {
        // getIdentifier returns 0 when the resource is absent, and getXml(0) then throws
        // NotFoundException, which is turned into an IllegalStateException naming the package.
        final int id = res.getIdentifier(PLUGIN_FILENAME, "xml", pkgName);
        try {
            return res.getXml(id);
        } catch (Resources.NotFoundException e) {
            throw new IllegalStateException("skin load error " + pkgName
                    + " res id " + id);
        }
    }

    public void setOnWebErrListener(OnWebErrListener listener)
    {
        this.mOnWebErrListener = listener;
    }

    private IPackage getApkResources(String apk)
    {
        PackageManager pm = mContext.getPackageManager();
		File file = new File(apk);

		Resources targetRes = mContext.getResources();
		Resources resources = null;
		AssetManager assetManager = null;

		String packageName = null;
		boolean themePackage = false;

		// Returns null when the file is not a readable package archive, which leaves packageName
		// null and makes the method return null.
		PackageInfo targetInfo = pm.getPackageArchiveInfo(file.getPath(), 0);
		if(targetInfo != null){
			packageName = targetInfo.packageName;
			themePackage = SkinManager.isThemePackage(pm, targetInfo);
		}
		if (packageName != null) {
			try {
				// addAssetPath is called by reflection to point a new AssetManager at the APK
				// file; any reflection failure is logged and leaves resources null.
				assetManager = AssetManager.class.getConstructor().newInstance();
				AssetManager.class.getDeclaredMethod("addAssetPath",String.class).invoke(assetManager, apk);
				// This app's display metrics and configuration are reused, so the APK's resources
				// resolve qualifiers for the current device.
				resources = Resources.class.getConstructor(AssetManager.class,DisplayMetrics.class, Configuration.class).newInstance(
								assetManager,targetRes.getDisplayMetrics(),targetRes.getConfiguration());
			} catch (SecurityException e) {
				TLog.printStackTrace(e);
			} catch (NoSuchMethodException e) {
				TLog.printStackTrace(e);
			} catch (IllegalArgumentException e) {
				TLog.printStackTrace(e);
			} catch (InstantiationException e) {
				TLog.printStackTrace(e);
			} catch (IllegalAccessException e) {
				TLog.printStackTrace(e);
			} catch (InvocationTargetException e) {
				TLog.printStackTrace(e);
			}
		}
		// A NotInstalledPackage is built only when the archive was read and both reflective steps
		// succeeded; otherwise null.
		if(resources != null && packageName != null && assetManager != null)
		    return new NotInstalledPackage(resources, packageName, assetManager, apk, themePackage);
		else
		    return null;
    }
    
    @android.webkit.JavascriptInterface
    public boolean hasDownloadingItem()
    {
    	// True while any download is tracked, that is, until polling, cancellation or an offline
    	// error removes the entries.
    	return mDownloaders.size() > 0;
    }
    
    @android.webkit.JavascriptInterface
    public Set<String> getDownloadingItemName()
    {
    	// Returns a copy, so changing the result does not touch the tracked downloads.
    	return new HashSet<String>(mDownloaders.keySet());
    }
}
