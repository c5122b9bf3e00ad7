/* Stand-in for S2JDBC's org.seasar.extension.jdbc.manager.JdbcManagerImplementor: a JdbcManager that exposes its dialect and data source. */
package org.seasar.extension.jdbc.manager;

import javax.sql.DataSource;

import org.seasar.extension.jdbc.DbmsDialect;
import org.seasar.extension.jdbc.JdbcManager;

public interface JdbcManagerImplementor extends JdbcManager {

    DbmsDialect getDialect();

    DataSource getDataSource();
}
