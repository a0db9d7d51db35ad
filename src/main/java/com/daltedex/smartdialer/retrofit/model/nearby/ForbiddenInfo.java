package com.daltedex.smartdialer.retrofit.model.nearby;

import java.io.Serializable;

/** Why and until when the user is banned from the nearby page. */
public class ForbiddenInfo implements Serializable {
    public String reason;
    public String endTime;
}
