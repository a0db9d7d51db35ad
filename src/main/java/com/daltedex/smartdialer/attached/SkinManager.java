package com.daltedex.smartdialer.attached;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.pref.Constants;
import com.daltedex.smartdialer.utils.ExternalStorage;
import com.tordabex.matrix_sleep.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Colours, drawables and layouts of the skin in use. The built-in skin is the app's own
 * resources; layouts that InflateByJavaManager builds in code come from there, the rest from XML.
 */
public class SkinManager {
    private static SkinManager sInst;
    private final IJavaInflater mJavaInflater = new InflateByJavaManager();

    /** The built-in skin: the app's own resources. */
    public static final String DEFAULT_SKIN = Constants.PACKAGE_NAME;
    /** Skin packs (APKs named *.tcs) are read from this folder of the external storage. */
    public static final String SKIN_DIR = "skinV5";
    private static final String SKIN_VERSION = "6.0.0";
    private static final String SKIN_PACKAGE_PREFIX = "com.daltedex.smartdialer.skin";
    private List<AttachedPackageInfo> mSkinPacks;
    private List<AttachedPackageInfo> mIncompatibleSkins;
    /** The skin pack in use; null for the built-in skin. */
    private IPackage mSkin;
    private final List<ISkinListListener> mSkinListListeners = new CopyOnWriteArrayList<>();
    private final List<ISkinListener> mSkinListeners = new CopyOnWriteArrayList<>();

    public interface ISkinListListener {
        void onSkinListChanged();
    }

    public interface ISkinListener {
        void onSkinChanged(String skinPackageName);
    }

    /** Applies the skin kept in pref "skin". */
    private SkinManager() {
        mSkin = findSkin(PrefUtil.getKeyString("skin", DEFAULT_SKIN));
    }

    public static synchronized SkinManager getInst() {
        if (sInst == null) {
            sInst = new SkinManager();
        }
        return sInst;
    }

    /** The resources of the skin in use: the built-in skin. */
    private Resources res() {
        return TPApplication.getAppContext().getResources();
    }

    /** The id of the same-named resource in the skin pack in use, 0 when it has none. */
    private int skinId(IPackage skin, int id) {
        if (skin == null) {
            return 0;
        }
        try {
            return skin.getResources().getIdentifier(res().getResourceEntryName(id), res().getResourceTypeName(id), skin.getPackageName());
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    public int getColor(int colorId) {
        IPackage skin = mSkin;
        int id = skinId(skin, colorId);
        return id != 0 ? skin.getResources().getColor(id) : res().getColor(colorId);
    }

    public ColorStateList getColorStateList(int colorId) {
        IPackage skin = mSkin;
        int id = skinId(skin, colorId);
        return id != 0 ? skin.getResources().getColorStateList(id) : res().getColorStateList(colorId);
    }

    /** Also takes colour ids, which give a ColorDrawable. */
    public Drawable getDrawable(int drawableId) {
        IPackage skin = mSkin;
        int id = skinId(skin, drawableId);
        return id != 0 ? skin.getResources().getDrawable(id) : res().getDrawable(drawableId);
    }

    public View inflate(Context context, int layoutId) {
        View view = mJavaInflater.inflate(context, layoutId, null, false, 0);
        return view != null ? view : LayoutInflater.from(context).inflate(layoutId, null);
    }

    /** The usable skins: the built-in one first, then the packs of the skin folder. Kept until unloadSkinPacks. */
    public synchronized List<AttachedPackageInfo> loadSkinPacks() {
        if (mSkinPacks == null) {
            List<AttachedPackageInfo> packs = new ArrayList<>();
            List<AttachedPackageInfo> incompatible = new ArrayList<>();
            SkinInfo builtIn = new SkinInfo();
            builtIn.pkg = new IPackage() {
                public String getPackageName() {
                    return DEFAULT_SKIN;
                }

                public String getIdentifier() {
                    return DEFAULT_SKIN;
                }

                public Resources getResources() {
                    return res();
                }
            };
            builtIn.version = SKIN_VERSION;
            builtIn.name = res().getString(R.string.skin_default_name);
            packs.add(builtIn);
            File dir = ExternalStorage.getDirectory(SKIN_DIR);
            File[] files = dir == null ? null : dir.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    SkinInfo skin = file.getName().endsWith(".tcs") ? readSkin(file) : null;
                    if (skin != null) {
                        (SKIN_VERSION.equals(skin.version) ? packs : incompatible).add(skin);
                    }
                }
            }
            mIncompatibleSkins = incompatible;
            mSkinPacks = packs;
        }
        return mSkinPacks;
    }

    /** The packs found whose skin version this app cannot use (they need an update). */
    public synchronized List<AttachedPackageInfo> getIncompatibleSkinList() {
        loadSkinPacks();
        return mIncompatibleSkins;
    }

    public synchronized void unloadSkinPacks() {
        mSkinPacks = null;
        mIncompatibleSkins = null;
    }

    /** A skin pack file came or went: the list is read again and its listeners told. */
    public void notifySkinListChanged() {
        unloadSkinPacks();
        SkinInfoHandler.refreshSkin();
        for (ISkinListListener listener : mSkinListListeners) {
            listener.onSkinListChanged();
        }
    }

    /** A pack file: an APK of a skin package with res/xml/plugin.xml {@code <skin version name>}. */
    private SkinInfo readSkin(File file) {
        PackageManager pm = TPApplication.getAppContext().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), 0);
        if (info == null || !isThemePackage(pm, info)) {
            TLog.w("SkinManager", "not a skin pack: " + file);
            return null;
        }
        try {
            AssetManager assets = AssetManager.class.getConstructor().newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, file.getPath());
            Resources resources = new Resources(assets, res().getDisplayMetrics(), res().getConfiguration());
            SkinInfo skin = new SkinInfo();
            skin.pkg = new NotInstalledPackage(resources, info.packageName, assets, file.getPath(), true);
            skin.name = info.packageName;
            XmlResourceParser parser = resources.getXml(resources.getIdentifier("plugin", "xml", info.packageName));
            try {
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() == XmlPullParser.START_TAG && "skin".equals(parser.getName())) {
                        skin.version = parser.getAttributeValue(null, "version");
                        if (parser.getAttributeValue(null, "name") != null) {
                            skin.name = parser.getAttributeValue(null, "name");
                        }
                        break;
                    }
                }
            } finally {
                parser.close();
            }
            return skin;
        } catch (Exception e) {
            TLog.printStackTrace(e);
            return null;
        }
    }

    public static boolean isThemePackage(PackageManager pm, PackageInfo info) {
        return info.packageName != null && info.packageName.startsWith(SKIN_PACKAGE_PREFIX);
    }

    /** The usable skin pack of that identifier; null for the built-in skin or an unknown one. */
    private IPackage findSkin(String identifier) {
        for (AttachedPackageInfo info : loadSkinPacks()) {
            IPackage pkg = ((SkinInfo) info).pkg;
            if (pkg.getIdentifier().equals(identifier) && !DEFAULT_SKIN.equals(identifier)) {
                return pkg;
            }
        }
        return null;
    }

    /** Applies the skin (the built-in one when it is not found) and keeps it in pref "skin"; notify tells the listeners. */
    public void setSkin(String identifier, boolean notify) {
        mSkin = findSkin(identifier);
        String applied = mSkin == null ? DEFAULT_SKIN : mSkin.getIdentifier();
        PrefUtil.setKey("skin", applied);
        TLog.d("SkinManager", "setSkin %s -> %s", identifier, applied);
        if (notify) {
            for (ISkinListener listener : mSkinListeners) {
                listener.onSkinChanged(applied);
            }
        }
    }

    public void setSkinToDefault() {
        setSkin(DEFAULT_SKIN, true);
    }

    /** Whether the festival (easter-egg) skin is on: pref "apply_skin_easter_egg". */
    public boolean shouldApplyEasterEgg() {
        return PrefUtil.getKeyBoolean("apply_skin_easter_egg", false);
    }

    public void registerSkinListListener(ISkinListListener listener) {
        if (!mSkinListListeners.contains(listener)) {
            mSkinListListeners.add(listener);
        }
    }

    public void unregisterSkinListListener(ISkinListListener listener) {
        mSkinListListeners.remove(listener);
    }

    public void registerSkinListener(ISkinListener listener) {
        if (!mSkinListeners.contains(listener)) {
            mSkinListeners.add(listener);
        }
    }

    public void unregisterSkinListener(ISkinListener listener) {
        mSkinListeners.remove(listener);
    }
}
