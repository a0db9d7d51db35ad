/*
 * Builds the nearby list page from modules passed through the fragment's arguments. newInstance
 * stores a copy of the modules in a Bundle, and onCreateView reads them back, hands them to the
 * list adapter, and tells the page listener to show its no-data state when the list is empty. The
 * listener has to be set before the view is created, or that empty case goes unreported.
 */
package com.daltedex.smartdialer.nearby;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.nearby.listeners.PageChangeListener;
import com.daltedex.smartdialer.nearby.listeners.ScrollListener;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;
import com.tordabex.matrix_sleep.R;

import java.util.ArrayList;
import java.util.List;

/** The nearby page's list of modules and persons. */
public class NearbyPersonFragment extends BaseFragment implements ScrollListener {
    private RecyclerView mList;
    private PageChangeListener mPageChangeListener;

    public static NearbyPersonFragment newInstance(List<NearbyModule> modules) {
        NearbyPersonFragment fragment = new NearbyPersonFragment();
        Bundle args = new Bundle();
        // The modules are copied into an ArrayList because putSerializable needs a Serializable
        // and List itself is not one; later changes to the caller's list do not reach the stored
        // arguments.
        args.putSerializable("modules", new ArrayList<>(modules));
        fragment.setArguments(args);
        return fragment;
    }

    /** The page that shows this list; told when the list has nothing left to show. */
    public void setPageChangeListener(PageChangeListener listener) {
        mPageChangeListener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_nearby_person, container, false);
        // This unchecked cast is why the method suppresses the warning; a fragment built without
        // newInstance has no arguments, and getArguments() would then be null here.
        List<NearbyModule> modules = (List<NearbyModule>) getArguments().getSerializable("modules");
        mList = (RecyclerView) view.findViewById(R.id.frag_nearby_person_list);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mList.setAdapter(new NearbyPersonAdapter((AppCompatActivity) getActivity(), modules));
        // The empty check runs only when the view is created, so modules that arrive later never
        // trigger the no-data state from here.
        if (modules.isEmpty() && mPageChangeListener != null) {
            mPageChangeListener.changeToPageNodata();
        }
        return view;
    }

    @Override
    public void scrollToTop() {
        // mList is null until onCreateView has run, so a call before that does nothing.
        if (mList != null) {
            mList.scrollToPosition(0);
        }
    }
}
