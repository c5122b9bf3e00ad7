/* Stand-in for the result of S2JDBC's JdbcManager.deleteBatch: deletes the entities when executed. */
package org.seasar.extension.jdbc;

import java.util.List;

public class BatchDelete<T> {

    private final JdbcManager manager;
    private final List<T> entities;

    public BatchDelete(JdbcManager manager, List<T> entities) {
        this.manager = manager;
        this.entities = entities;
    }

    /** The row count of each delete. */
    public int[] execute() {
        int[] counts = new int[entities.size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = manager.delete(entities.get(i));
        }
        return counts;
    }
}
