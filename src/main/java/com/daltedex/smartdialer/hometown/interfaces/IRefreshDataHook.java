package com.daltedex.smartdialer.hometown.interfaces;

/** Given to a detail page by its host; the page keeps it only. */
public interface IRefreshDataHook {
}
