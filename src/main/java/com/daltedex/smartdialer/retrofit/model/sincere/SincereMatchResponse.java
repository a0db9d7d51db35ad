/*
 * The server answer that wraps one poll of a sincere match (SincereMatchResult).
 */
package com.daltedex.smartdialer.retrofit.model.sincere;

import com.daltedex.smartdialer.retrofit.model.BaseResponse;

public class SincereMatchResponse extends BaseResponse<SincereMatchResult> {
}
