package com.daltedex.smartdialer.pref;

public class Constants {
    /** The dialer's own package name (also the id of its built-in skin). */
    public static final String PACKAGE_NAME = "com.daltedex.smartdialer";
}
