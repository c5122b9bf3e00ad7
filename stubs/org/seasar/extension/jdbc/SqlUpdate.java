/* Stand-in for the result of S2JDBC's updateBySql/updateBySqlFile: takes the parameter values and runs the statement. */
package org.seasar.extension.jdbc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

public class SqlUpdate {

    private final DataSource dataSource;
    private final String sql;
    private final Class<?>[] paramClasses;
    private List<Object> params = new ArrayList<Object>();

    public SqlUpdate(DataSource dataSource, String sql, Class<?>[] paramClasses, List<Object> params) {
        this.dataSource = dataSource;
        this.sql = sql;
        this.paramClasses = paramClasses == null ? new Class<?>[0] : paramClasses;
        if (params != null) {
            this.params = params;
        }
    }

    /** The values of the "?" in order; each is converted to its declared class where it can be. */
    public SqlUpdate params(Object... values) {
        params = new ArrayList<Object>(Arrays.asList(values == null ? new Object[] { null } : values));
        return this;
    }

    /** The number of rows changed. */
    public int execute() {
        List<Object> bound = new ArrayList<Object>();
        for (int i = 0; i < params.size(); i++) {
            Object v = params.get(i);
            if (i < paramClasses.length) {
                try {
                    v = SqlRunner.convert(v, paramClasses[i]);
                } catch (RuntimeException e) {
                    v = params.get(i);
                }
            }
            bound.add(v);
        }
        return SqlRunner.update(dataSource, sql, bound);
    }
}
