package com.daltedex.smartdialer.settingspage;

import android.view.View;

/** The view that shows the state of a boolean cell. */
public interface IBooleanChangeInterface {

    void setChecked(boolean newStatus);

    View getView();

    boolean getChecked();
}
