package com.daltedex.smartdialer.attached;

import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * A skin pack read from its file (an APK named .tcs) without being installed; the resources
 * come from the file's asset manager, the identifier is the package name.
 */
public class NotInstalledPackage implements IPackage {
    private final Resources mResources;
    private final String mPackageName;

    public NotInstalledPackage(Resources resources, String packageName, AssetManager assets, String apkPath, boolean themePackage) {
        mResources = resources;
        mPackageName = packageName;
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public String getIdentifier() {
        return mPackageName;
    }

    @Override
    public Resources getResources() {
        return mResources;
    }
}
