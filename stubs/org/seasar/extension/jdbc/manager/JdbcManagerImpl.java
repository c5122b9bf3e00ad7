/* Stand-in for S2JDBC's org.seasar.extension.jdbc.manager.JdbcManagerImpl: runs each statement on a connection taken from the data source. */
package org.seasar.extension.jdbc.manager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.OptimisticLockException;
import javax.sql.DataSource;

import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.BatchDelete;
import org.seasar.extension.jdbc.DbmsDialect;
import org.seasar.extension.jdbc.EntityMeta;
import org.seasar.extension.jdbc.SqlRunner;
import org.seasar.extension.jdbc.SqlSelect;
import org.seasar.extension.jdbc.SqlUpdate;
import org.seasar.extension.jdbc.dialect.PostgreDialect;

public class JdbcManagerImpl implements JdbcManagerImplementor {

    /** A bind comment and the dummy literal right after it: /*name*&#47;1, /*name*&#47;'x'. */
    private static final Pattern BIND = Pattern.compile(
            "/\\*\\s*([A-Za-z_][A-Za-z0-9_.]*)\\s*\\*/('(?:[^']|'')*'|-?[0-9]+(?:\\.[0-9]+)?|[A-Za-z_][A-Za-z0-9_]*)?");

    private DataSource dataSource;
    /**
     * This dialect is only stored and returned. The SQL this stub builds, such as LIMIT/OFFSET
     * paging and INSERT ... RETURNING, is PostgreSQL's whatever dialect is set. S2JDBC builds its
     * paging and identity SQL through the configured dialect.
     */
    private DbmsDialect dialect = new PostgreDialect();

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDialect(DbmsDialect dialect) {
        this.dialect = dialect;
    }

    public DbmsDialect getDialect() {
        return dialect;
    }

    public <T> AutoSelect<T> from(Class<T> baseClass) {
        return new AutoSelect<T>(dataSource, baseClass);
    }

    public <T> SqlSelect<T> selectBySql(Class<T> resultClass, String sql, Object... params) {
        return new SqlSelect<T>(dataSource, resultClass, sql, toList(params));
    }

    public <T> SqlSelect<T> selectBySqlFile(Class<T> resultClass, String path, Object parameter) {
        List<Object> params = new ArrayList<Object>();
        String sql = parseSqlFile(path, parameter, params);
        return new SqlSelect<T>(dataSource, resultClass, sql, params);
    }

    public long getCountBySql(String sql, Object... params) {
        String count = "SELECT COUNT(*) FROM (" + SqlRunner.trimSql(sql) + ") COUNT_";
        return SqlRunner.query(dataSource, count, toList(params), rs -> {
            rs.next();
            return rs.getLong(1);
        });
    }

    public SqlUpdate updateBySql(String sql, Class<?>... paramClasses) {
        return new SqlUpdate(dataSource, sql, paramClasses, null);
    }

    public SqlUpdate updateBySqlFile(String path, Object parameter) {
        List<Object> params = new ArrayList<Object>();
        String sql = parseSqlFile(path, parameter, params);
        return new SqlUpdate(dataSource, sql, null, params);
    }

    public <T> BatchDelete<T> deleteBatch(List<T> entities) {
        return new BatchDelete<T>(this, entities);
    }

    public int insert(Object entity) {
        EntityMeta meta = EntityMeta.get(entity.getClass());
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> params = new ArrayList<Object>();
        EntityMeta.Prop generated = null;
        for (EntityMeta.Prop p : meta.props) {
            Object v = SqlRunner.get(p.field, entity);
            if (p.generated && v == null) {
                generated = p;
                continue;
            }
            cols.append(cols.length() > 0 ? ", " : "").append(p.column);
            marks.append(marks.length() > 0 ? ", ?" : "?");
            params.add(v);
        }
        String sql = "INSERT INTO " + meta.table + " (" + cols + ") VALUES (" + marks + ")";
        if (generated == null) {
            return SqlRunner.update(dataSource, sql, params);
        }
        final EntityMeta.Prop id = generated;
        SqlRunner.query(dataSource, sql + " RETURNING " + id.column, params, rs -> {
            rs.next();
            SqlRunner.set(id.field, entity, rs.getObject(1));
            return null;
        });
        return 1;
    }

    public int update(Object entity) {
        EntityMeta meta = EntityMeta.get(entity.getClass());
        StringBuilder sql = new StringBuilder("UPDATE ").append(meta.table).append(" SET ");
        List<Object> params = new ArrayList<Object>();
        int n = 0;
        for (EntityMeta.Prop p : meta.props) {
            if (p.id || p.version) {
                continue;
            }
            sql.append(n++ > 0 ? ", " : "").append(p.column).append(" = ?");
            params.add(SqlRunner.get(p.field, entity));
        }
        Object oldVersion = null;
        Integer newVersion = null;
        if (meta.version != null) {
            oldVersion = SqlRunner.get(meta.version.field, entity);
            newVersion = oldVersion == null ? 1 : ((Number) oldVersion).intValue() + 1;
            sql.append(n > 0 ? ", " : "").append(meta.version.column).append(" = ?");
            params.add(SqlRunner.convert(newVersion, meta.version.field.getType()));
        }
        sql.append(idCondition(meta, entity, oldVersion, params));
        int count = SqlRunner.update(dataSource, sql.toString(), params);
        if (meta.version != null) {
            if (count == 0) {
                throw new OptimisticLockException("no row of " + meta.table + " with this id and version", null, entity);
            }
            SqlRunner.set(meta.version.field, entity, newVersion);
        }
        return count;
    }

    public int delete(Object entity) {
        EntityMeta meta = EntityMeta.get(entity.getClass());
        List<Object> params = new ArrayList<Object>();
        Object version = meta.version == null ? null : SqlRunner.get(meta.version.field, entity);
        String sql = "DELETE FROM " + meta.table + idCondition(meta, entity, version, params);
        int count = SqlRunner.update(dataSource, sql, params);
        if (count == 0 && version != null) {
            throw new OptimisticLockException("no row of " + meta.table + " with this id and version", null, entity);
        }
        return count;
    }

    private String idCondition(EntityMeta meta, Object entity, Object version, List<Object> params) {
        if (meta.ids.isEmpty()) {
            throw new IllegalArgumentException("no @Id on " + meta.type.getName());
        }
        StringBuilder sb = new StringBuilder(" WHERE ");
        for (int i = 0; i < meta.ids.size(); i++) {
            EntityMeta.Prop p = meta.ids.get(i);
            sb.append(i > 0 ? " AND " : "").append(p.column).append(" = ?");
            params.add(SqlRunner.get(p.field, entity));
        }
        if (meta.version != null) {
            if (version == null) {
                sb.append(" AND ").append(meta.version.column).append(" IS NULL");
            } else {
                sb.append(" AND ").append(meta.version.column).append(" = ?");
                params.add(version);
            }
        }
        return sb.toString();
    }

    private static List<Object> toList(Object[] params) {
        return params == null ? new ArrayList<Object>() : new ArrayList<Object>(Arrays.asList(params));
    }

    /**
     * Reads a classpath SQL file and turns each bind comment, with the dummy literal after it, into "?".
     * The value is looked up by name in a Map or bean parameter; any other parameter is the value of every comment.
     */
    private String parseSqlFile(String path, Object parameter, List<Object> params) {
        // Only plain bind comments are handled here. S2JDBC's two-way SQL also evaluates
        // IF/ELSE/BEGIN/END comment blocks, embedded-value comments and list binding, and this
        // stub does not interpret any of them.
        String text = readResource(path);
        Matcher m = BIND.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            params.add(valueOf(parameter, m.group(1)));
            m.appendReplacement(sb, "?");
        }
        m.appendTail(sb);
        return SqlRunner.trimSql(sb.toString());
    }

    private static Object valueOf(Object parameter, String name) {
        if (parameter == null || SqlRunner.isScalar(parameter.getClass())) {
            return parameter;
        }
        if (parameter instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) parameter;
            if (map.containsKey(name)) {
                return map.get(name);
            }
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (String.valueOf(e.getKey()).equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
            throw new IllegalArgumentException("no parameter " + name);
        }
        for (Class<?> c = parameter.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isPublic(f.getModifiers()) && f.getName().equalsIgnoreCase(name)) {
                    return SqlRunner.get(f, parameter);
                }
            }
        }
        throw new IllegalArgumentException("no parameter " + name + " on " + parameter.getClass().getName());
    }

    private static String readResource(String path) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = JdbcManagerImpl.class.getClassLoader();
        }
        InputStream in = loader.getResourceAsStream(path);
        if (in == null) {
            in = JdbcManagerImpl.class.getClassLoader().getResourceAsStream(path);
        }
        if (in == null) {
            throw new IllegalArgumentException("SQL file not found on the classpath: " + path);
        }
        try {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
