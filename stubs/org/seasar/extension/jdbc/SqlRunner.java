/* Stand-in for S2JDBC's statement handling: runs SQL on a fresh connection per statement, binds values, converts and maps results. */
package org.seasar.extension.jdbc;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.NonUniqueResultException;
import javax.sql.DataSource;

import org.apache.commons.lang.ClassUtils;
import org.seasar.framework.beans.util.BeanMap;

public final class SqlRunner {

    /** Reads the rows of a result set. */
    public interface RowReader<R> {
        R read(ResultSet rs) throws SQLException;
    }

    private SqlRunner() {
    }

    public static <R> R query(DataSource ds, String sql, List<?> params, RowReader<R> reader) {
        try {
            Connection con = ds.getConnection();
            try {
                PreparedStatement ps = con.prepareStatement(sql);
                try {
                    bindAll(ps, params);
                    ResultSet rs = ps.executeQuery();
                    try {
                        return reader.read(rs);
                    } finally {
                        rs.close();
                    }
                } finally {
                    ps.close();
                }
            } finally {
                con.close();
            }
        } catch (SQLException e) {
            // SQL errors are rethrown here as IllegalStateException with the SQL appended. S2JDBC
            // instead wraps them in the Seasar framework's SQLRuntimeException.
            throw new IllegalStateException(e.getMessage() + " [SQL: " + sql + "]", e);
        }
    }

    public static int update(DataSource ds, String sql, List<?> params) {
        try {
            Connection con = ds.getConnection();
            try {
                PreparedStatement ps = con.prepareStatement(sql);
                try {
                    bindAll(ps, params);
                    return ps.executeUpdate();
                } finally {
                    ps.close();
                }
            } finally {
                con.close();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage() + " [SQL: " + sql + "]", e);
        }
    }

    public static void bindAll(PreparedStatement ps, List<?> params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.size(); i++) {
            bind(ps, i + 1, params.get(i));
        }
    }

    /** Strings go as untyped literals, so the server fits them to the column they meet ('0' for an integer). */
    public static void bind(PreparedStatement ps, int index, Object value) throws SQLException {
        if (value == null) {
            ps.setNull(index, Types.NULL);
        } else if (value instanceof String || value instanceof Character) {
            // S2JDBC's own string value type binds strings with setString, a typed parameter, not
            // in this untyped form.
            ps.setObject(index, value.toString(), Types.OTHER);
        } else if (value instanceof Timestamp) {
            ps.setTimestamp(index, (Timestamp) value);
        } else if (value instanceof java.sql.Date) {
            ps.setDate(index, (java.sql.Date) value);
        } else if (value instanceof java.util.Date) {
            ps.setTimestamp(index, new Timestamp(((java.util.Date) value).getTime()));
        } else if (value instanceof Boolean) {
            ps.setBoolean(index, (Boolean) value);
        } else if (value instanceof Enum) {
            ps.setObject(index, ((Enum<?>) value).name(), Types.OTHER);
        } else {
            ps.setObject(index, value);
        }
    }

    /** The JDBC types of the columns, indexed from 1. */
    public static int[] columnTypes(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int[] types = new int[md.getColumnCount() + 1];
        for (int i = 1; i < types.length; i++) {
            types[i] = md.getColumnType(i);
        }
        return types;
    }

    /** A column value, keeping its JDBC type (smallint as Short). */
    public static Object read(ResultSet rs, int index, int type) throws SQLException {
        if (type == Types.SMALLINT || type == Types.TINYINT) {
            short s = rs.getShort(index);
            return rs.wasNull() ? null : Short.valueOf(s);
        }
        return rs.getObject(index);
    }

    /** Converts a value to the given type where it makes sense ("0" to 0, Long to Integer, Date to Timestamp). */
    public static Object convert(Object v, Class<?> type) {
        if (v == null || type == null) {
            return v;
        }
        Class<?> t = ClassUtils.primitiveToWrapper(type);
        if (t.isInstance(v)) {
            return v;
        }
        if (t == String.class) {
            return v.toString();
        }
        if (Number.class.isAssignableFrom(t)) {
            Number n;
            if (v instanceof Number) {
                n = (Number) v;
            } else if (v instanceof Boolean) {
                n = ((Boolean) v) ? 1 : 0;
            } else {
                String s = v.toString().trim();
                if (s.length() == 0) {
                    return null;
                }
                n = new BigDecimal(s);
            }
            if (t == Integer.class) {
                return n.intValue();
            } else if (t == Long.class) {
                return n.longValue();
            } else if (t == Short.class) {
                return n.shortValue();
            } else if (t == Byte.class) {
                return n.byteValue();
            } else if (t == Double.class) {
                return n.doubleValue();
            } else if (t == Float.class) {
                return n.floatValue();
            } else if (t == BigDecimal.class) {
                return new BigDecimal(n.toString());
            } else if (t == BigInteger.class) {
                return new BigDecimal(n.toString()).toBigInteger();
            }
            return v;
        }
        if (t == Boolean.class) {
            if (v instanceof Number) {
                return ((Number) v).intValue() != 0;
            }
            String s = v.toString().trim();
            return "1".equals(s) || "true".equalsIgnoreCase(s);
        }
        if (java.util.Date.class.isAssignableFrom(t)) {
            long ms;
            if (v instanceof java.util.Date) {
                ms = ((java.util.Date) v).getTime();
            } else {
                ms = Timestamp.valueOf(v.toString().trim()).getTime();
            }
            if (t == java.sql.Date.class) {
                return new java.sql.Date(ms);
            }
            if (t == java.sql.Time.class) {
                return new java.sql.Time(ms);
            }
            return new Timestamp(ms);
        }
        return v;
    }

    public static void set(Field f, Object target, Object value) {
        Object v = convert(value, f.getType());
        if (v == null && f.getType().isPrimitive()) {
            return;
        }
        try {
            f.set(target, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object get(Field f, Object target) {
        try {
            return f.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isScalar(Class<?> t) {
        return t.isPrimitive() || t.getName().startsWith("java.lang.") || Number.class.isAssignableFrom(t)
                || java.util.Date.class.isAssignableFrom(t) || t == byte[].class;
    }

    public static <T> T newInstance(Class<T> t) {
        try {
            return t.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + t.getName(), e);
        }
    }

    /** Maps the rows of a result set: a scalar from the first column, a Map/BeanMap keyed by camelCase labels, or a bean/entity by field. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> readAll(ResultSet rs, Class<T> type) throws SQLException {
        List<T> list = new ArrayList<T>();
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        int[] types = columnTypes(rs);
        String[] keys = new String[n + 1];
        for (int i = 1; i <= n; i++) {
            keys[i] = EntityMeta.toCamel(md.getColumnLabel(i));
        }
        Field[] targets = null;
        boolean map = Map.class.isAssignableFrom(type);
        boolean scalar = !map && isScalar(type);
        if (!map && !scalar) {
            targets = new Field[n + 1];
            Map<String, Field> fields = new HashMap<String, Field>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isPublic(f.getModifiers()) && !Modifier.isStatic(f.getModifiers())
                            && !fields.containsKey(f.getName().toLowerCase())) {
                        fields.put(f.getName().toLowerCase(), f);
                    }
                }
            }
            EntityMeta meta = EntityMeta.isEntity(type) ? EntityMeta.get(type) : null;
            for (int i = 1; i <= n; i++) {
                if (meta == null) {
                    targets[i] = fields.get(keys[i].toLowerCase());
                } else {
                    EntityMeta.Prop p = meta.propByColumn(md.getColumnLabel(i));
                    if (p == null) {
                        p = meta.prop(keys[i]);
                    }
                    targets[i] = p == null ? null : p.field;
                }
            }
        }
        while (rs.next()) {
            if (scalar) {
                list.add((T) convert(read(rs, 1, types[1]), type));
            } else if (map) {
                Map<String, Object> m = type.isInterface() ? new BeanMap() : (Map<String, Object>) newInstance(type);
                for (int i = 1; i <= n; i++) {
                    m.put(keys[i], read(rs, i, types[i]));
                }
                list.add((T) m);
            } else {
                T bean = newInstance(type);
                for (int i = 1; i <= n; i++) {
                    if (targets[i] != null) {
                        set(targets[i], bean, read(rs, i, types[i]));
                    }
                }
                list.add(bean);
            }
        }
        return list;
    }

    /** Null for an empty list, the element for one, NonUniqueResultException for more. */
    public static <T> T single(List<T> list) {
        if (list.isEmpty()) {
            return null;
        }
        if (list.size() > 1) {
            throw new NonUniqueResultException("expected one row, got " + list.size());
        }
        return list.get(0);
    }

    /** Removes trailing blanks and semicolons. */
    public static String trimSql(String sql) {
        String s = sql.trim();
        while (s.endsWith(";")) {
            s = s.substring(0, s.length() - 1).trim();
        }
        return s;
    }

    public static String pageClause(int limit, int offset) {
        StringBuilder sb = new StringBuilder();
        if (limit > 0) {
            sb.append(" LIMIT ").append(limit);
        }
        if (offset > 0) {
            sb.append(" OFFSET ").append(offset);
        }
        return sb.toString();
    }
}
