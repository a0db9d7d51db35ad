/*
 * Shows a single-choice list in a TDialog and reports the tapped position to a listener; the
 * listener, not this class, closes the dialog. show builds the display texts, marks the default
 * item, then sets up and shows the dialog. dismiss acts only on a dialog that is showing, so
 * calling it before show or twice does nothing.
 */
package com.daltedex.smartdialer.settingspage;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;

import com.daltedex.smartdialer.widget.TDialog;

/** A dialog with one choice out of a list; the caller hears the choice and dismisses it. */
public class SettingsListDialog {

    public interface DialogClickListener {
        void onClick(int which);
    }

    private final Context mContext;
    private TDialog mDialog;

    public SettingsListDialog(Context context) {
        mContext = context;
    }

    /**
     * @param altItems a second line for each item, or null
     */
    public void show(String title, String[] items, String defaultItem, String[] altItems, final DialogClickListener listener) {
        // Cloned so that adding the second lines does not change the caller's array. Extra alt
        // items beyond the item count are ignored.
        String[] texts = items.clone();
        for (int i = 0; altItems != null && i < texts.length && i < altItems.length; i++) {
            texts[i] = items[i] + "\n" + altItems[i];
        }
        ListView list = new ListView(mContext);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_single_choice, texts));
        for (int i = 0; i < items.length; i++) {
            // Matching is by equal text: with duplicate items, the last match stays checked in
            // single-choice mode, and when nothing matches, nothing is checked.
            if (items[i].equals(defaultItem)) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onClick(position);
            }
        });
        mDialog = new TDialog(mContext, 0);
        ((TextView) mDialog.findViewById(R.id.dlg_title)).setText(title);
        mDialog.setContentView(list);
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
