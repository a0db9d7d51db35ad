/*
 * The server answer that wraps one page of praises received (NearbyLikePersonsResult).
 */
package com.daltedex.smartdialer.retrofit.model.nearby;

import com.daltedex.smartdialer.retrofit.model.BaseResponse;

public class NearbyLikePersonsResponse extends BaseResponse<NearbyLikePersonsResult> {
}
