package com.daltedex.smartdialer.attached;

/** One attached package (e.g. a skin) as SkinManager lists it. */
public abstract class AttachedPackageInfo {
}
