/*
 * Video list reply holding last_page and a list of SmallData entries. SmallData is Parcelable:
 * writeToParcel writes seven strings and then the int view count, and the Parcel constructor reads
 * them back in that exact order. A new field must be added to both in the same position.
 */
package com.ixnotix.jicengyisheng.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 心脑视频列表（XIN_NAO_LIE_BIAO）；一条视频作为 "lv_video" 交给播放页
 */
public class ShiPingListBean {
    public ShiPingData data;

    public static class ShiPingData {
        public int last_page;
        public List<SmallData> data;

        public static class SmallData implements Parcelable {
            public String _id;
            public String url;
            public String title;
            public String thumbnail;
            public String duration;
            public String created_at;
            public String updated_at;
            public int view_count;

            /**
             * Plain constructor for building entries directly; CREATOR uses the Parcel constructor
             * instead.
             */
            public SmallData() {
            }

            /**
             * Protected, so outside code goes through CREATOR. The read order must match
             * writeToParcel line for line.
             */
            protected SmallData(Parcel in) {
                _id = in.readString();
                url = in.readString();
                title = in.readString();
                thumbnail = in.readString();
                duration = in.readString();
                created_at = in.readString();
                updated_at = in.readString();
                view_count = in.readInt();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(_id);
                dest.writeString(url);
                dest.writeString(title);
                dest.writeString(thumbnail);
                dest.writeString(duration);
                dest.writeString(created_at);
                dest.writeString(updated_at);
                // view_count goes last as an int; the constructor reads it last with readInt.
                dest.writeInt(view_count);
            }

            @Override
            public int describeContents() {
                // Returns 0 because no file descriptors are written into the Parcel.
                return 0;
            }

            /**
             * Must be public, static, final and named CREATOR for the platform to find it when it
             * rebuilds the object from a Parcel.
             */
            public static final Creator<SmallData> CREATOR = new Creator<SmallData>() {
                @Override
                public SmallData createFromParcel(Parcel in) {
                    return new SmallData(in);
                }

                @Override
                public SmallData[] newArray(int size) {
                    return new SmallData[size];
                }
            };
        }
    }
}
