package com.ixnotix.weijiguancha.bean;

import java.util.List;

/**
 * Gson shape of the column list (OBSERVATION_COLUMN_LIST): one tab per column.
 */
public class HomeColumnList {

    public List<DataEntity> data;

    public static class DataEntity {
        /** Numeric: HomeActivity parses it as the column id. */
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
