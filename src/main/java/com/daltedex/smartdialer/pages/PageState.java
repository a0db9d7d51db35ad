package com.daltedex.smartdialer.pages;

/** What a page shows in its content container. */
public enum PageState {
    Normal, NoData, LocateHint, Error, Loading, Forbidden
}
