/*
 * JPA entity for rows of the m_test_type table. Each row is keyed by an integer code and has a
 * name. The testList field is the inverse side of the link, and the testType field of Test owns
 * it.
 */
package jp.ralnovio.sinaburocast.entity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

@Entity
@Table(name="m_test_type")
public class TestType extends AbstractEntity {
    private static final long serialVersionUID = 1L;
    /** テスト種別コード */
    @Id
    @Column(name = "test_type_id")
    public Integer testTypeId;
    /** テスト種別名 */
    @Column(name = "test_type_name")
    public String testTypeName;
    /**
     * Because of mappedBy, the foreign key is written through Test.testType, and changes made only
     * to this list are not stored.
     */
    @OneToMany(mappedBy="testType")
    public List<Test> testList;
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // SIMPLE_STYLE prints only the field values, comma-separated, without the class name or
        // field names.
        return ToStringBuilder.reflectionToString(
                this, StandardToStringStyle.SIMPLE_STYLE).toString();
    }
}
