/* Stand-in for S2JDBC's org.seasar.extension.jdbc.dialect.PostgreDialect: PostgreSQL sequences. */
package org.seasar.extension.jdbc.dialect;

import org.seasar.extension.jdbc.DbmsDialect;

public class PostgreDialect implements DbmsDialect {

    public String getSequenceNextValString(String sequenceName, int allocationSize) {
        return "select nextval('" + sequenceName + "')";
    }
}
