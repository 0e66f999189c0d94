// Stand-in for xUtils 2's Selector: a query on one bean table with "column op ?" conditions.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Selector {
    private static final Set<String> OPERATORS =
            new HashSet<>(Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE"));

    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** Adds "column op ?" (joined to earlier conditions with AND); the value goes in as a parameter. */
    public Selector where(String column, String op, Object value) {
        String operator = op.trim().toUpperCase(Locale.ROOT);
        if (!column.matches("[A-Za-z_][A-Za-z0-9_]*") || !OPERATORS.contains(operator)) {
            throw new IllegalArgumentException("bad condition: " + column + " " + op);
        }
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('"').append(column).append("\" ");
        if (value == null) {
            where.append("=".equals(operator) ? "IS NULL" : "IS NOT NULL");
        } else {
            where.append(operator).append(" ?");
            args.add(toArg(value));
        }
        return this;
    }

    private static String toArg(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return String.valueOf(value);
    }

    // The three getters below are read by the DbUtils stand-in.
    public Class<?> getEntityType() {
        return entityType;
    }

    public String getWhereClause() {
        return where.length() == 0 ? null : where.toString();
    }

    public String[] getWhereArgs() {
        return args.isEmpty() ? null : args.toArray(new String[0]);
    }
}
