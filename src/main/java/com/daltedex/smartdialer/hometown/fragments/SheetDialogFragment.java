/*
 * Builds a list dialog from the SheetItem list stored in the arguments and hands the tapped item
 * to a listener. The items survive the fragment being rebuilt because they live in the bundle. The
 * listener set by setSheetItemClickListener is a plain field and is lost, and the host activity
 * fallback then still receives taps.
 */
package com.daltedex.smartdialer.hometown.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.daltedex.smartdialer.hometown.interfaces.ISheetItemClickListener;
import com.daltedex.smartdialer.hometown.module.SheetItem;

import java.util.ArrayList;

/**
 * A sheet of choices. The choice goes to the listener set, or else to the host activity when it
 * is an ISheetItemClickListener.
 */
public class SheetDialogFragment extends DialogFragment {
    private static final String ARG_ITEMS = "sheet_items";
    private ISheetItemClickListener mSheetItemClickListener;

    public static SheetDialogFragment newInstance(ArrayList<SheetItem> items) {
        Bundle args = new Bundle();
        // The bundle can only be saved when the SheetItems inside the ArrayList are Serializable
        // too.
        args.putSerializable(ARG_ITEMS, items);
        SheetDialogFragment fragment = new SheetDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setSheetItemClickListener(ISheetItemClickListener listener) {
        mSheetItemClickListener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<SheetItem> items = (ArrayList<SheetItem>) getArguments().getSerializable(ARG_ITEMS);
        CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < titles.length; i++) {
            SheetItem item = items.get(i);
            // Example: title "Save" with subtitle "to album" shows as two lines, while a null
            // subtitle shows the title alone.
            titles[i] = item.subTitle == null ? item.title : item.title + "\n" + item.subTitle;
        }
        return new AlertDialog.Builder(getActivity())
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is looked up at tap time, not when the dialog is built. A
                        // listener set after the dialog shows, or the activity, still receives the
                        // item.
                        ISheetItemClickListener listener = mSheetItemClickListener;
                        if (listener == null && getActivity() instanceof ISheetItemClickListener) {
                            listener = (ISheetItemClickListener) getActivity();
                        }
                        if (listener != null) {
                            // which is the row index, and titles was filled in the order of items,
                            // so it picks the tapped item.
                            listener.onSheetItemClick(items.get(which));
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
