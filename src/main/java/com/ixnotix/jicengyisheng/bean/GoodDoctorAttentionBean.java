/*
 * Paged ranking of good doctors. The list is read through getData, and paging sits in a nested
 * Meta with current and total pages. Each doctor entry implements Parcelable so it can travel in
 * an Intent. writeToParcel and CREATOR must handle the same eleven fields in the same order, with
 * the two booleans stored as the ints 1 or 0.
 */
package com.ixnotix.jicengyisheng.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 好医生排行榜(分页), 每位医生可作为 Parcelable 传给 DoctorShowActivity
 */
public class GoodDoctorAttentionBean {
    /**
     * Private and exposed only through getData; the class has no setter for it.
     */
    private List<AttentionDataBean> data;
    public Meta meta;

    public List<AttentionDataBean> getData() {
        return data;
    }

    /**
     * A separate nested type, not bean.Meta, though it has the same two paging fields.
     */
    public static class Meta {
        public Pagination pagination;
    }

    public static class Pagination {
        public int current_page;
        public int total_pages;
    }

    public static class AttentionDataBean implements Parcelable {
        public String _id;
        public String name;
        public String avatar;
        public String image;
        public String city;
        public String province;
        /** 事迹, HTML */
        public String content;
        public int vote_count;
        /** 排名, 从 0 起 */
        public int position;
        /** 已投票 */
        public boolean is_tou_pian;
        /** 已拉票 */
        public boolean is_la_piao;

        /**
         * CREATOR uses this no-argument constructor and then fills the fields one by one.
         */
        public AttentionDataBean() {
        }

        /**
         * There are eight setters; vote_count and the two vote flags have none and are assigned
         * directly.
         */
        public void set_id(String _id) {
            this._id = _id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written into the Parcel.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here is the contract with createFromParcel: seven strings, then
            // vote_count, position and the two flags.
            dest.writeString(_id);
            dest.writeString(name);
            dest.writeString(avatar);
            dest.writeString(image);
            dest.writeString(city);
            dest.writeString(province);
            dest.writeString(content);
            dest.writeInt(vote_count);
            dest.writeInt(position);
            // Booleans are written as ints. For example, is_tou_pian true writes 1, and
            // createFromParcel turns 1 into true and any other value into false.
            dest.writeInt(is_tou_pian ? 1 : 0);
            dest.writeInt(is_la_piao ? 1 : 0);
        }

        public static final Creator<AttentionDataBean> CREATOR = new Creator<AttentionDataBean>() {
            @Override
            public AttentionDataBean createFromParcel(Parcel in) {
                // Reads the fields back in exactly the order writeToParcel wrote them. Reading
                // them out of order would put strings into the wrong fields, for example swapping
                // name and avatar.
                AttentionDataBean b = new AttentionDataBean();
                b._id = in.readString();
                b.name = in.readString();
                b.avatar = in.readString();
                b.image = in.readString();
                b.city = in.readString();
                b.province = in.readString();
                b.content = in.readString();
                b.vote_count = in.readInt();
                b.position = in.readInt();
                b.is_tou_pian = in.readInt() == 1;
                b.is_la_piao = in.readInt() == 1;
                return b;
            }

            @Override
            public AttentionDataBean[] newArray(int size) {
                return new AttentionDataBean[size];
            }
        };
    }
}
