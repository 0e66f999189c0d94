/*
 * Maps a paged video-list response: meta.pagination carries the page counts and data holds one
 * entry per video. Entries are Parcelable so they can be passed between Android components. Each
 * entry writes and reads its eleven string fields in a fixed order.
 */
package com.ixnotix.weijiguancha.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HomeVideoList {

    public MetaEntity meta;
    public List<DataEntity> data;

    public static class MetaEntity {
        public PaginationEntity pagination;

        /**
         * Page bookkeeping held as ints, such as total items, items per page and total_pages.
         */
        public static class PaginationEntity {
            public int total;
            public int count;
            public int per_page;
            public int current_page;
            public int total_pages;
        }
    }

    /**
     * CREATOR is the static field Android looks up to rebuild entries from a Parcel; it delegates
     * to the Parcel constructor.
     */
    public static class DataEntity implements Parcelable {
        public static final Parcelable.Creator<DataEntity> CREATOR = new Parcelable.Creator<DataEntity>() {
            @Override
            public DataEntity createFromParcel(Parcel source) {
                return new DataEntity(source);
            }

            @Override
            public DataEntity[] newArray(int size) {
                return new DataEntity[size];
            }
        };

        /**
         * Every field is a String, counts and times included, so numeric values arrive as text.
         */
        public String id;
        public String article_id;
        public String author;
        public String thumbnail;
        public String browse_count;
        public String create_time;
        public String update_time;
        public String duration;
        public String url;
        public String title;
        public String sort;

        public DataEntity() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field
         * means changing both methods, or values land in the wrong fields.
         */
        protected DataEntity(Parcel in) {
            this.id = in.readString();
            this.article_id = in.readString();
            this.author = in.readString();
            this.thumbnail = in.readString();
            this.browse_count = in.readString();
            this.create_time = in.readString();
            this.update_time = in.readString();
            this.duration = in.readString();
            this.url = in.readString();
            this.title = in.readString();
            this.sort = in.readString();
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.article_id);
            dest.writeString(this.author);
            dest.writeString(this.thumbnail);
            dest.writeString(this.browse_count);
            dest.writeString(this.create_time);
            dest.writeString(this.update_time);
            dest.writeString(this.duration);
            dest.writeString(this.url);
            dest.writeString(this.title);
            dest.writeString(this.sort);
        }
    }
}
