/* Stand-in for S2JDBC's org.seasar.extension.jdbc.JdbcManager: the queries and updates this project runs. */
package org.seasar.extension.jdbc;

import java.util.List;

/**
 * insert, update and delete run at once here; S2JDBC returns builders run by execute().
 */
public interface JdbcManager {

    /** A query on the entity's table, built up by the returned AutoSelect. */
    <T> AutoSelect<T> from(Class<T> baseClass);

    /** A raw SELECT; "?" are bound to params in order. */
    <T> SqlSelect<T> selectBySql(Class<T> resultClass, String sql, Object... params);

    /** A SELECT read from a classpath file, with its bind comments filled from parameter. */
    <T> SqlSelect<T> selectBySqlFile(Class<T> resultClass, String path, Object parameter);

    /** The number of rows the SELECT returns. */
    long getCountBySql(String sql, Object... params);

    /** A raw INSERT/UPDATE/DELETE; parameter values are given by params(...) on the result. */
    SqlUpdate updateBySql(String sql, Class<?>... paramClasses);

    /** An update read from a classpath file, with its bind comments filled from parameter. */
    SqlUpdate updateBySqlFile(String path, Object parameter);

    /** Deletes each entity of the list by its id (and version). */
    <T> BatchDelete<T> deleteBatch(List<T> entities);

    /** Inserts the entity; a null @GeneratedValue id is filled from the database. */
    int insert(Object entity);

    /** Updates every column of the entity by its id; honours @Version. */
    int update(Object entity);

    /** Deletes the entity by its id; honours @Version. */
    int delete(Object entity);
}
