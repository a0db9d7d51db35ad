/*
 * Parcelable value passed from the picker and the recorder back to their callers; the Parcel
 * constructor and writeToParcel move the three fields in one fixed order.
 */
package com.daltedex.andes.photopickernew.data;

import android.os.Parcel;
import android.os.Parcelable;

/** A picked or shot medium: a photo (filesType 0) or a video (1) with its cover picture. */
public class MediaParam implements Parcelable {
    public int filesType;
    public String filePath;
    public String fileDefaultPic;

    public MediaParam() {
    }

    /**
     * Reads must follow writeToParcel's order exactly (int, path, cover); reordering one side
     * alone mixes up the fields.
     */
    protected MediaParam(Parcel in) {
        filesType = in.readInt();
        filePath = in.readString();
        fileDefaultPic = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(filesType);
        dest.writeString(filePath);
        dest.writeString(fileDefaultPic);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances, for example from the list put under
     * SELECTED_PHOTOS.
     */
    public static final Creator<MediaParam> CREATOR = new Creator<MediaParam>() {
        @Override
        public MediaParam createFromParcel(Parcel in) {
            return new MediaParam(in);
        }

        @Override
        public MediaParam[] newArray(int size) {
            return new MediaParam[size];
        }
    };

    @Override
    public String toString() {
        return "MediaParam{" + filesType + ", " + filePath + ", " + fileDefaultPic + "}";
    }
}
