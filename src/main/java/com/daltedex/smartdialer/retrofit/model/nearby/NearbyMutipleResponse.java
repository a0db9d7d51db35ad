/*
 * The server answer that wraps the whole nearby page (NearbyMutipleResult).
 */
package com.daltedex.smartdialer.retrofit.model.nearby;

import com.daltedex.smartdialer.retrofit.model.BaseResponse;

public class NearbyMutipleResponse extends BaseResponse<NearbyMutipleResult> {
}
