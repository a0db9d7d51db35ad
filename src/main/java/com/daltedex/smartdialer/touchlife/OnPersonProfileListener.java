package com.daltedex.smartdialer.touchlife;

/** Marks a host that shows the person profile (the left drawer). */
public interface OnPersonProfileListener {
}
