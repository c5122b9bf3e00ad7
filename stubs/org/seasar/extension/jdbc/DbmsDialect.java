/* Stand-in for S2JDBC's org.seasar.extension.jdbc.DbmsDialect: the SQL that differs between databases. */
package org.seasar.extension.jdbc;

public interface DbmsDialect {

    /** A SELECT returning the next value of the sequence. */
    String getSequenceNextValString(String sequenceName, int allocationSize);
}
