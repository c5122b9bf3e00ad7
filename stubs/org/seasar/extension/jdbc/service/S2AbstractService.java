/* Stand-in for S2JDBC's org.seasar.extension.jdbc.service.S2AbstractService: a base service for one entity, found from the generic superclass chain. */
package org.seasar.extension.jdbc.service;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.EntityMeta;
import org.seasar.extension.jdbc.JdbcManager;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.beans.util.BeanMap;

public abstract class S2AbstractService<ENTITY> {

    /** Injected by the container under the name "jdbcManager". */
    public JdbcManager jdbcManager;

    protected Class<ENTITY> entityClass;

    @SuppressWarnings("unchecked")
    public S2AbstractService() {
        for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    entityClass = (Class<ENTITY>) arg;
                    return;
                }
            }
        }
    }

    protected AutoSelect<ENTITY> select() {
        return jdbcManager.from(entityClass);
    }

    /** Every row, in id order. */
    public List<ENTITY> findAll() {
        StringBuilder order = new StringBuilder();
        for (EntityMeta.Prop p : EntityMeta.get(entityClass).ids) {
            order.append(order.length() > 0 ? ", " : "").append(p.name);
        }
        return select().orderBy(order.toString()).getResultList();
    }

    /** Rows whose properties equal the values of the map (keys are property names). */
    public List<ENTITY> findByCondition(BeanMap conditions) {
        SimpleWhere where = new SimpleWhere();
        // Every key is taken here as an equality on that property name, unlike S2JDBC, whose where
        // on a map also reads operator suffixes such as _LIKE from the keys.
        for (Map.Entry<String, Object> e : conditions.entrySet()) {
            where.eq(e.getKey(), e.getValue());
        }
        return select().where(where).getResultList();
    }

    public int insert(ENTITY entity) {
        return jdbcManager.insert(entity);
    }

    public int update(ENTITY entity) {
        return jdbcManager.update(entity);
    }

    public int delete(ENTITY entity) {
        return jdbcManager.delete(entity);
    }
}
