/* Stand-in for S2JDBC's entity metadata: maps an entity class to its table, columns and relations from its JPA annotations. */
package org.seasar.extension.jdbc;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

public final class EntityMeta {

    /** A public field stored in a column of the entity's table. */
    public static final class Prop {
        public Field field;
        public String name;
        public String column;
        public boolean id;
        public boolean version;
        public boolean generated;
    }

    /** A relation field: this.ownColumn = target.targetColumn. */
    public static final class Relation {
        public Field field;
        public String name;
        public Class<?> target;
        public boolean toMany;
        public String ownColumn;
        public String targetColumn;
    }

    private static final Map<Class<?>, EntityMeta> CACHE = new ConcurrentHashMap<Class<?>, EntityMeta>();

    public final Class<?> type;
    public final String table;
    public final List<Prop> props = new ArrayList<Prop>();
    public final List<Prop> ids = new ArrayList<Prop>();
    public Prop version;
    private final Map<String, Prop> propByName = new LinkedHashMap<String, Prop>();
    private final Map<String, Field> relationFields = new LinkedHashMap<String, Field>();
    private final Map<String, Relation> relations = new ConcurrentHashMap<String, Relation>();

    public static EntityMeta get(Class<?> type) {
        EntityMeta meta = CACHE.get(type);
        if (meta == null) {
            meta = new EntityMeta(type);
            CACHE.put(type, meta);
        }
        return meta;
    }

    public static boolean isEntity(Class<?> type) {
        return type.isAnnotationPresent(Entity.class);
    }

    private EntityMeta(Class<?> type) {
        if (!isEntity(type)) {
            throw new IllegalArgumentException("not an @Entity: " + type.getName());
        }
        this.type = type;
        Table t = type.getAnnotation(Table.class);
        // Default table and column names are lower snake case here (MemberInfo to member_info);
        // S2JDBC's default convention gives upper case (MEMBER_INFO).
        table = t != null && t.name().length() > 0 ? t.name() : toSnake(type.getSimpleName());
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || !Modifier.isPublic(mod)
                        || f.isAnnotationPresent(Transient.class)) {
                    continue;
                }
                if (f.isAnnotationPresent(ManyToOne.class) || f.isAnnotationPresent(OneToOne.class)
                        || f.isAnnotationPresent(OneToMany.class) || isEntity(f.getType())
                        || Collection.class.isAssignableFrom(f.getType())) {
                    relationFields.put(f.getName(), f);
                    continue;
                }
                Prop p = new Prop();
                p.field = f;
                p.name = f.getName();
                Column col = f.getAnnotation(Column.class);
                p.column = col != null && col.name().length() > 0 ? col.name() : toSnake(f.getName());
                p.id = f.isAnnotationPresent(Id.class);
                p.version = f.isAnnotationPresent(Version.class);
                p.generated = f.isAnnotationPresent(GeneratedValue.class);
                props.add(p);
                propByName.put(p.name, p);
                if (p.id) {
                    ids.add(p);
                }
                if (p.version) {
                    version = p;
                }
            }
        }
    }

    /** The property of that name, matched exactly and then ignoring case; null if none. */
    public Prop prop(String name) {
        Prop p = propByName.get(name);
        if (p == null) {
            for (Prop q : props) {
                if (q.name.equalsIgnoreCase(name)) {
                    return q;
                }
            }
        }
        return p;
    }

    /** The property stored in that column (ignoring case); null if none. */
    public Prop propByColumn(String column) {
        for (Prop p : props) {
            if (p.column.equalsIgnoreCase(column)) {
                return p;
            }
        }
        return null;
    }

    public Relation relation(String name) {
        Relation r = relations.get(name);
        if (r != null) {
            return r;
        }
        Field f = relationFields.get(name);
        if (f == null) {
            for (Map.Entry<String, Field> e : relationFields.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    f = e.getValue();
                }
            }
        }
        if (f == null) {
            throw new IllegalArgumentException("no relation " + name + " on " + type.getName());
        }
        r = new Relation();
        r.field = f;
        r.name = f.getName();
        if (Collection.class.isAssignableFrom(f.getType())) {
            r.toMany = true;
            r.target = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
            OneToMany otm = f.getAnnotation(OneToMany.class);
            if (otm == null || otm.mappedBy().length() == 0) {
                throw new IllegalArgumentException("OneToMany without mappedBy: " + name + " on " + type.getName());
            }
            Relation back = get(r.target).relation(otm.mappedBy());
            r.ownColumn = back.targetColumn;
            r.targetColumn = back.ownColumn;
        } else {
            r.target = f.getType();
            JoinColumn jc = f.getAnnotation(JoinColumn.class);
            String targetId = get(r.target).ids.get(0).column;
            r.targetColumn = jc != null && jc.referencedColumnName().length() > 0 ? jc.referencedColumnName() : targetId;
            r.ownColumn = jc != null && jc.name().length() > 0 ? jc.name() : f.getName() + "_" + targetId;
        }
        relations.put(name, r);
        return r;
    }

    public static String toSnake(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                if (i > 0) {
                    sb.append('_');
                }
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** member_id, MEMBER_ID -> memberId. */
    public static String toCamel(String label) {
        String s = label.toLowerCase();
        StringBuilder sb = new StringBuilder();
        boolean up = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '_') {
                up = sb.length() > 0;
            } else {
                sb.append(up ? Character.toUpperCase(c) : c);
                up = false;
            }
        }
        return sb.toString();
    }
}
