package com.daltedex.smartdialer.retrofit.model.nearby;

import com.daltedex.smartdialer.retrofit.model.BaseResponse;

/** A module with new users or banners. */
public class NearbyModuleRefreshResponse extends BaseResponse<NearbyModule> {
}
