/*
 * Maps t_test, an example entity showing a many-to-one link to TestType and a self-reference. The
 * parent field points to another Test, and childList holds the Tests whose parent is this one.
 * parentTestId is also kept as a plain integer column.
 */
package jp.ralnovio.sinaburocast.entity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * JPA Example Entity
 */
@Entity
@Table(name = "t_test")
public class Test extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "test_id")
	public Integer testId;

	@Column(name = "test_name")
	public String testName;

	@Column(name = "test_type_id")
	public Integer testTypeId;

	@Column(name = "parent_test_id")
	public Integer parentTestId;

	// Many To One
	@ManyToOne
	@JoinColumn(name = "test_type_id", referencedColumnName = "test_type_id")
	public TestType testType;

	// One To Many
	@OneToMany(mappedBy = "parent")
	public List<Test> childList;

	// Many To One
	@ManyToOne
	public Test parent;

	/**
	 * Builds the string by reflection over this object's non-static, non-transient fields.
	 * SIMPLE_STYLE prints only their values, with no class name and no field names.
	 */
	@Override
	public String toString() {
		return ToStringBuilder
				.reflectionToString(this, StandardToStringStyle.SIMPLE_STYLE)
				.toString();
	}

}
