/*
 * Flattens a list of modules into one row list for a RecyclerView and maps each row to a holder
 * type. buildRows makes a row for each module, followed by the persons of the nearby module, and
 * ends with a footer. getItemViewType picks the type from the row's class and module name, and
 * onBindViewHolder passes each holder what it needs. update and refreshModule change the module
 * list held by reference, then rebuild all rows and refresh the whole list.
 */
package com.daltedex.smartdialer.nearby;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.daltedex.smartdialer.nearby.holder.HolderBase;
import com.daltedex.smartdialer.nearby.holder.HolderLoadMoreNearby;
import com.daltedex.smartdialer.nearby.holder.HolderNearbyBannerDiversion;
import com.daltedex.smartdialer.nearby.holder.HolderNearbyDivider;
import com.daltedex.smartdialer.nearby.holder.HolderNearbyModule;
import com.daltedex.smartdialer.nearby.holder.HolderNearbyPerson;
import com.daltedex.smartdialer.nearby.holder.HolderNearbyPraise;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyPerson;
import com.daltedex.smartdialer.viewholder.HolderLoadMoreStatus;
import com.tordabex.matrix_sleep.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The nearby page's rows, module by module: "praise" is the praise summary, "banner_diversion" the
 * banners, "nearby" a header with one row per person, any other module a card of up to 3 persons;
 * a footer ends the list.
 */
public class NearbyPersonAdapter extends RecyclerView.Adapter<HolderBase> {
    /**
     * View types; the values only need to be distinct, since onCreateViewHolder and
     * onBindViewHolder switch on them.
     */
    private static final int TYPE_PRAISE = 0;
    private static final int TYPE_BANNER = 1;
    private static final int TYPE_DIVIDER = 2;
    private static final int TYPE_PERSON = 3;
    private static final int TYPE_MODULE = 4;
    private static final int TYPE_FOOTER = 5;

    private final AppCompatActivity mActivity;
    /**
     * The caller's list, held by reference; update and refreshModule change its modules in place.
     */
    private final List<NearbyModule> mModules;
    /**
     * Flat rows, each a NearbyModule, a NearbyPerson or the footer status.
     */
    private final List<Object> mRows = new ArrayList<>();

    public NearbyPersonAdapter(AppCompatActivity activity, List<NearbyModule> modules) {
        mActivity = activity;
        mModules = modules;
        buildRows();
    }

    /** Takes the person's new state (after a praise) wherever the person is listed. */
    public void update(NearbyPerson person) {
        for (NearbyModule module : mModules) {
            if (module.userList == null) {
                continue;
            }
            for (int i = 0; i < module.userList.size(); i++) {
                if (TextUtils.equals(module.userList.get(i).userId, person.userId)) {
                    // Every match is replaced, so a person listed in several modules is updated in
                    // each.
                    module.userList.set(i, person);
                }
            }
        }
        buildRows();
        notifyDataSetChanged();
    }

    /** Replaces the users or banners of the module of the same name. */
    public void refreshModule(NearbyModule result) {
        for (NearbyModule module : mModules) {
            if (TextUtils.equals(module.name, result.name)) {
                // A null field keeps the old data, but an empty list does replace it.
                if (result.userList != null) {
                    module.userList = result.userList;
                }
                if (result.banners != null) {
                    module.banners = result.banners;
                }
            }
        }
        buildRows();
        notifyDataSetChanged();
    }

    private void buildRows() {
        mRows.clear();
        for (NearbyModule module : mModules) {
            // Example: modules praise, banner_diversion, nearby with 2 people and one other module
            // give 7 rows, with types 0, 1, 2, 3, 3, 4 and 5.
            mRows.add(module);
            if (TextUtils.equals(module.name, "nearby") && module.userList != null) {
                mRows.addAll(module.userList);
            }
        }
        // The footer row is always the no-more status, since this list does not page.
        mRows.add(HolderLoadMoreStatus.NO_MORE);
    }

    @Override
    public int getItemViewType(int position) {
        Object row = mRows.get(position);
        // Persons are checked first; a row that is neither a person nor a module is the footer.
        if (row instanceof NearbyPerson) {
            return TYPE_PERSON;
        }
        if (!(row instanceof NearbyModule)) {
            return TYPE_FOOTER;
        }
        String name = ((NearbyModule) row).name;
        if (TextUtils.equals(name, "praise")) {
            return TYPE_PRAISE;
        } else if (TextUtils.equals(name, "banner_diversion")) {
            return TYPE_BANNER;
        } else if (TextUtils.equals(name, "nearby")) {
            return TYPE_DIVIDER;
        }
        return TYPE_MODULE;
    }

    @Override
    public HolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_PRAISE:
                return new HolderNearbyPraise(inflater.inflate(R.layout.holder_nearby_praise, parent, false));
            case TYPE_BANNER:
                return new HolderNearbyBannerDiversion(inflater.inflate(R.layout.holder_nearby_banner_diversion, parent, false));
            case TYPE_DIVIDER:
                return new HolderNearbyDivider(inflater.inflate(R.layout.holder_nearby_divider, parent, false));
            case TYPE_PERSON:
                return new HolderNearbyPerson(inflater.inflate(R.layout.holder_nearby_person, parent, false));
            case TYPE_MODULE:
                return new HolderNearbyModule(inflater.inflate(R.layout.holder_nearby_module, parent, false));
            default:
                // The footer, and any type not listed above, gets the load-more holder.
                return new HolderLoadMoreNearby(inflater.inflate(R.layout.holder_load_more_nearby, parent, false));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(HolderBase holder, int position) {
        Object row = mRows.get(position);
        switch (getItemViewType(position)) {
            case TYPE_PRAISE:
            case TYPE_DIVIDER:
            case TYPE_FOOTER:
                holder.bindHolder(row);
                break;
            case TYPE_BANNER:
                holder.bindHolder(row, this);
                break;
            default:
                // Persons and generic modules also get the activity.
                holder.bindHolder(row, mActivity, this);
                break;
        }
    }

    @Override
    public void onViewRecycled(HolderBase holder) {
        // Lets the holder release what it bound before its view is reused.
        holder.unbindHolder();
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }
}
