/*
 * The outer holder's data is the list that Gson fills from the banner response, and each element
 * is an Info. Info is Parcelable so that it can travel in an Intent: writeToParcel writes its nine
 * string fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order. Every field has a getter, and all but focus_img have a setter.
 */
package com.ixnotix.weijiguancha.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Gson shape of a column's banner videos (OBSERVATION_COLUMN_FORCE). An Info is also built from a
 * local favourite or history row and passed to PlayActivity as the "video" extra.
 */
public class VideoInfo {

    public List<Info> data;

    public static class Info implements Parcelable {
        /**
         * Android looks up this static field by the name CREATOR when it unparcels an Info;
         * createFromParcel hands the parcel to the protected constructor, and newArray makes
         * correctly typed arrays.
         */
        public static final Parcelable.Creator<Info> CREATOR = new Parcelable.Creator<Info>() {
            @Override
            public Info createFromParcel(Parcel source) {
                return new Info(source);
            }

            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }
        };

        /**
         * Gson fills these fields by their names, so renaming one stops it from being parsed
         * unless the JSON key changes with it.
         */
        private String id;
        private String article_id;
        private String url;
        private String title;
        private String browse_count;
        private String thumbnail;
        private String duration;
        private String created_at;
        private String focus_img;

        /**
         * All fields start null.
         */
        public Info() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: id, article_id, url, title,
         * browse_count, thumbnail, duration, created_at, focus_img. Adding or moving a field means
         * changing both methods the same way; otherwise every later field lands in the wrong slot.
         */
        protected Info(Parcel in) {
            id = in.readString();
            article_id = in.readString();
            url = in.readString();
            title = in.readString();
            browse_count = in.readString();
            thumbnail = in.readString();
            duration = in.readString();
            created_at = in.readString();
            focus_img = in.readString();
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so the flags are 0.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeString and readString carry null values, so a partly filled Info, such as one
            // built from a local row, comes back with the same fields null.
            dest.writeString(id);
            dest.writeString(article_id);
            dest.writeString(url);
            dest.writeString(title);
            dest.writeString(browse_count);
            dest.writeString(thumbnail);
            dest.writeString(duration);
            dest.writeString(created_at);
            dest.writeString(focus_img);
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getArticle_id() {
            return article_id;
        }

        public void setArticle_id(String article_id) {
            this.article_id = article_id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBrowse_count() {
            return browse_count;
        }

        public void setBrowse_count(String browse_count) {
            this.browse_count = browse_count;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        /**
         * There is no setter for focus_img, so within this class only Gson or the parcel
         * constructor gives it a value.
         */
        public String getFocus_img() {
            return focus_img;
        }
    }
}
