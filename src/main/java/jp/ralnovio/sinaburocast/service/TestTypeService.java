/*
 * Queries TestType rows with the inherited select() builder: one row by primary key, or every row
 * whose testTypeName contains the given text anywhere, because the text is wrapped as %text% for a
 * LIKE match.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.TestType;

import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

@Component(instance = InstanceType.SINGLETON)
public class TestTypeService extends AbstractService<TestType> {
	
    public TestType findById(Integer testTypeId) {
        return select()
            .id(testTypeId)
            .getSingleResult();
    }
    public List<TestType> findTestTypeListByName(String testTypeName) {
        return select()
            .where(new SimpleWhere().like("testTypeName", "%" + testTypeName + "%"))
            .getResultList();
    }
}
