/*
 * One user shown in a nearby module, with the texts the list shows about them and their praise
 * state. It can travel both as Serializable and as Parcelable. The Parcel form simply wraps the
 * Serializable form, so new fields are carried without a field-by-field write and read.
 */
package com.daltedex.smartdialer.retrofit.model.nearby;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class NearbyPerson implements Parcelable, Serializable {
    public String userId;
    public String avatar;
    public String nickName;
    public String gender;
    public String ageGroup;
    public String distance;
    public String lastOnlineTime;
    public String sameOccupation;
    public String sameTag;
    public String subText;
    /** The person's phone number, so that my contacts can be left out. */
    public String phone;
    public int praiseCount;
    /** 1: I can praise this person; 0: I already did. */
    public int canBePraise;

    public static final Creator<NearbyPerson> CREATOR = new Creator<NearbyPerson>() {
        @Override
        public NearbyPerson createFromParcel(Parcel in) {
            // Must read exactly what writeToParcel wrote, which is one serializable object, cast
            // back to this type.
            return (NearbyPerson) in.readSerializable();
        }

        @Override
        public NearbyPerson[] newArray(int size) {
            return new NearbyPerson[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public String toString() {
        return "NearbyPerson{" + userId + ", " + nickName + ", " + gender + ", " + distance + ", praise=" + praiseCount
                + "/" + canBePraise + "}";
    }
}
