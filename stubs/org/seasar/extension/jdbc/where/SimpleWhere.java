/* Stand-in for S2JDBC's org.seasar.extension.jdbc.where.SimpleWhere: property conditions joined by AND; a null value drops its condition. */
package org.seasar.extension.jdbc.where;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class SimpleWhere {

    /** One condition: property path, operator ("=", "<>", ">=", ">", "<", "like", "in", "is not null") and value. */
    public static final class Condition {
        public final String property;
        public final String operator;
        public final Object value;

        Condition(String property, String operator, Object value) {
            this.property = property;
            this.operator = operator;
            this.value = value;
        }
    }

    private final List<Condition> conditions = new ArrayList<Condition>();

    public List<Condition> getConditions() {
        return conditions;
    }

    private SimpleWhere add(String property, String operator, Object value) {
        if (value != null) {
            conditions.add(new Condition(property, operator, value));
        }
        return this;
    }

    public SimpleWhere eq(String propertyName, Object value) {
        return add(propertyName, "=", value);
    }

    public SimpleWhere ne(String propertyName, Object value) {
        return add(propertyName, "<>", value);
    }

    public SimpleWhere ge(String propertyName, Object value) {
        return add(propertyName, ">=", value);
    }

    public SimpleWhere gt(String propertyName, Object value) {
        return add(propertyName, ">", value);
    }

    public SimpleWhere lt(String propertyName, Object value) {
        return add(propertyName, "<", value);
    }

    /** The value is used as given, so it carries its own % wildcards. */
    public SimpleWhere like(String propertyName, String value) {
        return add(propertyName, "like", value);
    }

    public SimpleWhere in(String propertyName, Object... values) {
        return add(propertyName, "in", values == null ? null : Arrays.asList(values));
    }

    public SimpleWhere in(String propertyName, Collection<?> values) {
        return add(propertyName, "in", values == null ? null : new ArrayList<Object>(values));
    }

    /** Adds "property IS NOT NULL" when enable is true. */
    public SimpleWhere isNotNull(String propertyName, Boolean enable) {
        return Boolean.TRUE.equals(enable) ? add(propertyName, "is not null", Boolean.TRUE) : this;
    }
}
