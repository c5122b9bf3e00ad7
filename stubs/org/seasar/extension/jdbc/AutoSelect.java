/* Stand-in for S2JDBC's org.seasar.extension.jdbc.AutoSelect: a SELECT on an entity built from property names, with joins along its relations. */
package org.seasar.extension.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.seasar.extension.jdbc.where.SimpleWhere;

/**
 * The base table has the alias T1_, the joins T2_, T3_... in the order they were added. Property paths
 * ("memberId", "member.delFlg") are turned into columns; where(String) and unknown names in orderBy are
 * used as raw SQL. Joined relations are filled on the entities returned.
 */
public class AutoSelect<T> {

    private static final class Join {
        String path;
        EntityMeta.Relation relation;
        EntityMeta meta;
        String alias;
        Join parent;
        boolean outer;
        boolean fetch;
        int firstColumn;
    }

    private final DataSource dataSource;
    private final Class<T> baseClass;
    private final EntityMeta meta;
    private final List<Join> joins = new ArrayList<Join>();
    private Object[] ids;
    private SimpleWhere simpleWhere;
    private String whereSql;
    private Object[] whereParams;
    private String orderBy;
    private int limit;
    private int offset;

    public AutoSelect(DataSource dataSource, Class<T> baseClass) {
        this.dataSource = dataSource;
        this.baseClass = baseClass;
        this.meta = EntityMeta.get(baseClass);
    }

    public AutoSelect<T> id(Object... idValues) {
        this.ids = idValues;
        return this;
    }

    public AutoSelect<T> where(SimpleWhere where) {
        this.simpleWhere = where;
        return this;
    }

    public AutoSelect<T> where(String sql, Object... params) {
        this.whereSql = sql;
        this.whereParams = params;
        return this;
    }

    public AutoSelect<T> innerJoin(String path) {
        return join(path, false, true);
    }

    public AutoSelect<T> innerJoin(String path, boolean fetch) {
        return join(path, false, fetch);
    }

    public AutoSelect<T> leftOuterJoin(String path) {
        return join(path, true, true);
    }

    private AutoSelect<T> join(String path, boolean outer, boolean fetch) {
        Join j = new Join();
        j.path = path;
        j.outer = outer;
        j.fetch = fetch;
        int dot = path.lastIndexOf('.');
        EntityMeta owner = meta;
        if (dot > 0) {
            j.parent = findJoin(path.substring(0, dot));
            if (j.parent == null) {
                throw new IllegalArgumentException("join " + path.substring(0, dot) + " before " + path);
            }
            owner = j.parent.meta;
        }
        j.relation = owner.relation(path.substring(dot + 1));
        j.meta = EntityMeta.get(j.relation.target);
        j.alias = "T" + (joins.size() + 2) + "_";
        joins.add(j);
        return this;
    }

    private Join findJoin(String path) {
        for (Join j : joins) {
            if (j.path.equals(path)) {
                return j;
            }
        }
        for (Join j : joins) {
            if (j.path.equalsIgnoreCase(path)) {
                return j;
            }
        }
        return null;
    }

    public AutoSelect<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public AutoSelect<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AutoSelect<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    /** "alias.column" and property of a path like "memberId" or "member.prefecture.prefecture"; null if it is none. */
    private Object[] resolve(String path) {
        int dot = path.lastIndexOf('.');
        String alias = "T1_";
        EntityMeta m = meta;
        if (dot > 0) {
            Join j = findJoin(path.substring(0, dot));
            if (j == null) {
                return null;
            }
            alias = j.alias;
            m = j.meta;
        }
        EntityMeta.Prop p = m.prop(path.substring(dot + 1));
        return p == null ? null : new Object[] { alias + "." + p.column, p };
    }

    private String fromClause() {
        StringBuilder sb = new StringBuilder(" FROM ").append(meta.table).append(" T1_");
        for (Join j : joins) {
            String parentAlias = j.parent == null ? "T1_" : j.parent.alias;
            sb.append(j.outer ? " LEFT OUTER JOIN " : " INNER JOIN ").append(j.meta.table).append(' ').append(j.alias)
                    .append(" ON ").append(parentAlias).append('.').append(j.relation.ownColumn).append(" = ")
                    .append(j.alias).append('.').append(j.relation.targetColumn);
        }
        return sb.toString();
    }

    private String whereClause(List<Object> params) {
        List<String> parts = new ArrayList<String>();
        if (ids != null) {
            for (int i = 0; i < ids.length && i < meta.ids.size(); i++) {
                EntityMeta.Prop p = meta.ids.get(i);
                parts.add("T1_." + p.column + " = ?");
                params.add(SqlRunner.convert(ids[i], p.field.getType()));
            }
        }
        if (simpleWhere != null) {
            for (SimpleWhere.Condition c : simpleWhere.getConditions()) {
                Object[] r = resolve(c.property);
                if (r == null) {
                    throw new IllegalArgumentException("no property " + c.property + " on " + baseClass.getName());
                }
                String column = (String) r[0];
                Class<?> type = ((EntityMeta.Prop) r[1]).field.getType();
                if ("is not null".equals(c.operator)) {
                    parts.add(column + " IS NOT NULL");
                } else if ("in".equals(c.operator)) {
                    Collection<?> values = (Collection<?>) c.value;
                    if (values.isEmpty()) {
                        parts.add("1 = 0");
                        continue;
                    }
                    StringBuilder sb = new StringBuilder(column).append(" IN (");
                    int k = 0;
                    for (Object v : values) {
                        sb.append(k++ > 0 ? ", ?" : "?");
                        params.add(SqlRunner.convert(v, type));
                    }
                    parts.add(sb.append(')').toString());
                } else if ("like".equals(c.operator)) {
                    parts.add(column + " LIKE ?");
                    params.add(c.value.toString());
                } else {
                    parts.add(column + " " + c.operator + " ?");
                    params.add(SqlRunner.convert(c.value, type));
                }
            }
        }
        if (whereSql != null && whereSql.trim().length() > 0) {
            parts.add("(" + whereSql + ")");
            if (whereParams != null) {
                params.addAll(Arrays.asList(whereParams));
            }
        }
        if (parts.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" WHERE ");
        for (int i = 0; i < parts.size(); i++) {
            sb.append(i > 0 ? " AND " : "").append(parts.get(i));
        }
        return sb.toString();
    }

    private String orderClause() {
        if (orderBy == null || orderBy.trim().length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(" ORDER BY ");
        String[] items = orderBy.split(",");
        for (int i = 0; i < items.length; i++) {
            String item = items[i].trim();
            String[] words = item.split("\\s+", 2);
            Object[] r = resolve(words[0]);
            sb.append(i > 0 ? ", " : "").append(r == null ? item : r[0] + (words.length > 1 ? " " + words[1] : ""));
        }
        return sb.toString();
    }

    /** The number of rows the query gives, without limit and offset. */
    public long getCount() {
        List<Object> params = new ArrayList<Object>();
        String sql = "SELECT COUNT(*)" + fromClause() + whereClause(params);
        return SqlRunner.query(dataSource, sql, params, rs -> {
            rs.next();
            return rs.getLong(1);
        });
    }

    /** The entities found, with the joined relations filled; never null. */
    public List<T> getResultList() {
        StringBuilder select = new StringBuilder("SELECT ");
        int column = 0;
        for (EntityMeta.Prop p : meta.props) {
            select.append(column > 0 ? ", " : "").append("T1_.").append(p.column).append(" AS C").append(++column).append('_');
        }
        for (Join j : joins) {
            if (!j.fetch) {
                continue;
            }
            j.firstColumn = column + 1;
            for (EntityMeta.Prop p : j.meta.props) {
                select.append(", ").append(j.alias).append('.').append(p.column).append(" AS C").append(++column).append('_');
            }
        }
        List<Object> params = new ArrayList<Object>();
        String sql = select + fromClause() + whereClause(params) + orderClause() + SqlRunner.pageClause(limit, offset);
        return SqlRunner.query(dataSource, sql, params, this::readRows);
    }

    /** The only entity, null if none; throws if there are more. */
    public T getSingleResult() {
        return SqlRunner.single(getResultList());
    }

    private List<Object> key(ResultSet rs, EntityMeta m, int first) throws SQLException {
        List<Object> key = new ArrayList<Object>();
        boolean allNull = true;
        for (int i = 0; i < m.props.size(); i++) {
            if (m.props.get(i).id) {
                Object v = rs.getObject(first + i);
                allNull &= v == null;
                key.add(v);
            }
        }
        if (key.isEmpty()) {
            for (int i = 0; i < m.props.size(); i++) {
                key.add(rs.getObject(first + i));
            }
            return key;
        }
        return allNull ? null : key;
    }

    private Object build(ResultSet rs, int[] types, EntityMeta m, int first) throws SQLException {
        Object e = SqlRunner.newInstance(m.type);
        for (int i = 0; i < m.props.size(); i++) {
            SqlRunner.set(m.props.get(i).field, e, SqlRunner.read(rs, first + i, types[first + i]));
        }
        return e;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<T> readRows(ResultSet rs) throws SQLException {
        Map<List<Object>, Object> bases = new LinkedHashMap<List<Object>, Object>();
        // per join: parent entity -> (child key -> child)
        List<Map<Object, Map<List<Object>, Object>>> children = new ArrayList<Map<Object, Map<List<Object>, Object>>>();
        for (int i = 0; i < joins.size(); i++) {
            children.add(new IdentityHashMap<Object, Map<List<Object>, Object>>());
        }
        int[] types = SqlRunner.columnTypes(rs);
        int row = 0;
        while (rs.next()) {
            row++;
            List<Object> baseKey = key(rs, meta, 1);
            if (baseKey == null) {
                baseKey = Arrays.asList((Object) ("row" + row));
            }
            Object base = bases.get(baseKey);
            if (base == null) {
                base = build(rs, types, meta, 1);
                bases.put(baseKey, base);
            }
            Object[] atJoin = new Object[joins.size()];
            for (int i = 0; i < joins.size(); i++) {
                Join j = joins.get(i);
                if (!j.fetch) {
                    continue;
                }
                Object parent = j.parent == null ? base : atJoin[joins.indexOf(j.parent)];
                if (parent == null) {
                    continue;
                }
                List<Object> list = null;
                if (j.relation.toMany) {
                    list = (List<Object>) SqlRunner.get(j.relation.field, parent);
                    if (list == null) {
                        list = new ArrayList<Object>();
                        SqlRunner.set(j.relation.field, parent, list);
                    }
                }
                List<Object> childKey = key(rs, j.meta, j.firstColumn);
                if (childKey == null) {
                    continue;
                }
                Map<List<Object>, Object> known = children.get(i).get(parent);
                if (known == null) {
                    known = new LinkedHashMap<List<Object>, Object>();
                    children.get(i).put(parent, known);
                }
                Object child = known.get(childKey);
                if (child == null) {
                    child = build(rs, types, j.meta, j.firstColumn);
                    known.put(childKey, child);
                    if (list != null) {
                        list.add(child);
                    } else {
                        SqlRunner.set(j.relation.field, parent, child);
                    }
                }
                atJoin[i] = child;
            }
        }
        return new ArrayList<T>((Collection<T>) bases.values());
    }
}
