/*
 * Callbacks a page uses to switch what its container shows.
 */
package com.daltedex.smartdialer.nearby.listeners;

import com.daltedex.smartdialer.retrofit.model.nearby.ForbiddenInfo;
import com.daltedex.smartdialer.retrofit.model.nearby.LikePerson;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;

import java.util.List;

/** A page that shows one of its states in its container. */
public interface PageChangeListener {
    void changeToPageLoading();

    /**
     * The nearby list uses the modules overload; the praise list passes its likers, total count,
     * has-more flag and record id.
     */
    void changeToPageNormal(boolean isFirstFetchOrHasMore, List<NearbyModule> modules);

    void changeToPageNormal(List<LikePerson> persons, int praiseCount, boolean hasMore, int recordId);

    void changeToPageNodata();

    void changeToPageError();

    void changeToPageLocateHint();

    void changeToForbidden(ForbiddenInfo info);
}
