package com.daltedex.smartdialer.attached;

/** A skin: its package, the skin format version of the package and its display name. */
public class SkinInfo extends AttachedPackageInfo {
    public IPackage pkg;
    public String version;
    public String name;
}
