package com.daltedex.smartdialer.retrofit.model.nearby;

import java.io.Serializable;

/** One praise received: who gave it and when; recordId is the paging cursor. */
public class LikePerson implements Serializable {
    public int recordId;
    public String userId;
    public String avatar;
    public String nickName;
    public String praiseTime;
    /** 1: I can praise this person back; 0: I already did. */
    public int canBePraise;

    @Override
    public boolean equals(Object o) {
        return o instanceof LikePerson && ((LikePerson) o).recordId == recordId;
    }

    @Override
    public int hashCode() {
        return recordId;
    }

    @Override
    public String toString() {
        return "LikePerson{" + recordId + ", " + userId + ", " + nickName + "}";
    }
}
