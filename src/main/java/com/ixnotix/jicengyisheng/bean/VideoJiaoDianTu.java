/*
 * Focus-image reply: a list of VideoData entries, each with a video id, an image address and a
 * title. VideoData is Parcelable and writes and reads its three strings in the same order.
 */
package com.ixnotix.jicengyisheng.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 心脑视频的焦点图（SHIPING_JIAODIANTU）；一张图作为 "video" 交给播放页
 */
public class VideoJiaoDianTu {
    public List<VideoData> data;

    public static class VideoData implements Parcelable {
        public String video_id;
        public String focus_img;
        public String title;

        public VideoData() {
        }

        /**
         * The order must match writeToParcel: video_id, focus_img, title. Swapping two reads would
         * silently put, for example, the title into focus_img.
         */
        protected VideoData(Parcel in) {
            video_id = in.readString();
            focus_img = in.readString();
            title = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(video_id);
            dest.writeString(focus_img);
            dest.writeString(title);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Must be public, static, final and named CREATOR for the platform to find it when it
         * rebuilds the object from a Parcel.
         */
        public static final Creator<VideoData> CREATOR = new Creator<VideoData>() {
            @Override
            public VideoData createFromParcel(Parcel in) {
                return new VideoData(in);
            }

            @Override
            public VideoData[] newArray(int size) {
                return new VideoData[size];
            }
        };
    }
}
