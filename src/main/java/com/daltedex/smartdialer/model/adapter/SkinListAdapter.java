/*
 * Lists skin packages in one ListView with two kinds of row, told apart only by position:
 * positions below mUsableCount come from the usable list, later ones from the incompatible list.
 * Each row shows the name and a state text. A tap on a usable row switches SkinManager to that
 * skin and redraws the list so the current mark moves. A tap on a later row hands the package name
 * to the update listener. The rows read the downloading set and the current id.
 */
package com.daltedex.smartdialer.model.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltedex.smartdialer.attached.AttachedPackageInfo;
import com.daltedex.smartdialer.attached.SkinInfo;
import com.daltedex.smartdialer.attached.SkinManager;
import com.tordabex.matrix_sleep.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The local skins: the usable ones (a tap applies one) and then those that need an update (a tap
 * asks for it, unless its package is being downloaded).
 */
public class SkinListAdapter extends BaseAdapter {

    public interface SkinUpdateListener {
        void onSkinUpdateRequest(String packageName);
    }

    /**
     * Usable skins first, then incompatible ones; every element is cast to SkinInfo, so any other
     * AttachedPackageInfo throws ClassCastException here.
     */
    private final List<SkinInfo> mSkins = new ArrayList<>();
    private final int mUsableCount;
    /**
     * Held by reference, not copied, so package names the caller adds or removes later show at the
     * next bind.
     */
    private final Set<String> mDownloading;
    private String mCurrentId;
    private SkinUpdateListener mUpdateListener;

    public SkinListAdapter(List<AttachedPackageInfo> packs, List<AttachedPackageInfo> incompatible, Set<String> downloading, String currentId) {
        for (AttachedPackageInfo info : packs) {
            mSkins.add((SkinInfo) info);
        }
        mUsableCount = mSkins.size();
        for (AttachedPackageInfo info : incompatible) {
            mSkins.add((SkinInfo) info);
        }
        mDownloading = downloading;
        mCurrentId = currentId;
    }

    public void setOnSkinUpdateListener(SkinUpdateListener listener) {
        mUpdateListener = listener;
    }

    @Override
    public int getCount() {
        return mSkins.size();
    }

    @Override
    public SkinInfo getItem(int position) {
        return mSkins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_skin, parent, false);
        final SkinInfo skin = getItem(position);
        final String packageName = skin.pkg.getPackageName();
        // With 3 usable and 2 incompatible skins, positions 0 to 2 are usable and positions 3 and
        // 4 need an update.
        final boolean usable = position < mUsableCount;
        ((TextView) view.findViewById(R.id.skin_name)).setText(skin.name);
        TextView state = (TextView) view.findViewById(R.id.skin_state);
        if (!usable) {
            state.setText(mDownloading.contains(packageName) ? R.string.skin_state_updating : R.string.skin_state_update);
        } else {
            state.setText(skin.pkg.getIdentifier().equals(mCurrentId) ? R.string.skin_state_current : R.string.skin_state_use);
        }
        // Only a usable row can be selected, and only when it is the current skin.
        view.setSelected(usable && skin.pkg.getIdentifier().equals(mCurrentId));
        // A new listener is set on each bind, so a recycled row never keeps the previous skin's
        // captured values.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!usable) {
                    if (!mDownloading.contains(packageName) && mUpdateListener != null) {
                        mUpdateListener.onSkinUpdateRequest(packageName);
                    }
                } else if (!skin.pkg.getIdentifier().equals(mCurrentId)) {
                    mCurrentId = skin.pkg.getIdentifier();
                    SkinManager.getInst().setSkin(mCurrentId, true);
                    // Redraws all rows so the old current skin loses its mark and selection.
                    notifyDataSetChanged();
                }
            }
        });
        return view;
    }
}
