package com.daltedex.smartdialer.retrofit.model.nearby;

import java.util.List;

/** A page of praises; withoutData 0 means more pages follow. */
public class NearbyLikePersonsResult {
    public List<LikePerson> userList;
    public int withoutData;
    public int praiseCount;
}
