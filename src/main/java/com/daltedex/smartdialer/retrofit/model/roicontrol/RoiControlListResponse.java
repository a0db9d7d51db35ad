/*
 * The answer to the switch list request. Its result object carries the RoiControlListCell, which
 * Gson reads from the JSON name roi_control_list_cell.
 */
package com.daltedex.smartdialer.retrofit.model.roicontrol;

import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.google.gson.annotations.SerializedName;

/** The answer of the switch list ("upgrade_show_list"). */
public class RoiControlListResponse extends BaseResponse<RoiControlListResponse.Result> {
    public static class Result {
        @SerializedName("roi_control_list_cell")
        public RoiControlListCell roiControlListCell;
    }
}
