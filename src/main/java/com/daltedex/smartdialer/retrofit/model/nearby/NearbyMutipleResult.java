package com.daltedex.smartdialer.retrofit.model.nearby;

import java.util.List;

/** The nearby page: its modules, whether I am hidden (0 visible) and whether I am banned (1). */
public class NearbyMutipleResult {
    public List<NearbyModule> moduleList;
    public int whetherHidden;
    public int forbiddenEnable;
    public ForbiddenInfo forbidden;
}
