/* Stand-in for S2JDBC's org.seasar.extension.jdbc.SqlSelect: a raw or file SELECT mapped to a result class. */
package org.seasar.extension.jdbc;

import java.util.List;

import javax.sql.DataSource;

public class SqlSelect<T> {

    private final DataSource dataSource;
    private final Class<T> resultClass;
    private final String sql;
    private final List<Object> params;
    private int limit;
    private int offset;

    public SqlSelect(DataSource dataSource, Class<T> resultClass, String sql, List<Object> params) {
        this.dataSource = dataSource;
        this.resultClass = resultClass;
        this.sql = SqlRunner.trimSql(sql);
        this.params = params;
    }

    public SqlSelect<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public SqlSelect<T> offset(int offset) {
        this.offset = offset;
        return this;
    }

    /** All rows; never null. */
    public List<T> getResultList() {
        return SqlRunner.query(dataSource, sql + SqlRunner.pageClause(limit, offset), params,
                rs -> SqlRunner.readAll(rs, resultClass));
    }

    /** The only row, null if none; throws if there are more. */
    public T getSingleResult() {
        return SqlRunner.single(getResultList());
    }
}
