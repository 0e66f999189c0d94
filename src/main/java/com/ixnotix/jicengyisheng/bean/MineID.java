/*
 * The current user's id and username, kept private in Data and readable only through getters.
 */
package com.ixnotix.jicengyisheng.bean;

/**
 * 当前用户（PC_ME）的 id 和用户名
 */
public class MineID {
    public Data data;

    public static class Data {
        private String _id;
        private String username;

        public String get_id() {
            return _id;
        }

        public String getUsername() {
            return username;
        }
    }
}
