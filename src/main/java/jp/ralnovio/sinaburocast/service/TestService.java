/*
 * Reads and writes Test rows through AbstractService, and gives each new row an ID from the
 * test_id_seq sequence before inserting it. Finders return either entities, some with the testType
 * or childList association inner-joined, or TestDto objects. The DTOs are made by converting
 * entities through testDxo or are mapped straight from an SQL file. Name searches wrap the
 * argument in % on both sides, so they match substrings.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.sinaburocast.dto.TestDto;
import jp.ralnovio.sinaburocast.dxo.TestDxo;
import jp.ralnovio.sinaburocast.entity.Test;

import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

@Component(instance = InstanceType.SINGLETON)
public class TestService extends AbstractService<Test> {
	private static final String ID_SEQ_NAME = "test_id_seq";

    /**
     * Must be set before findDtoById or findTestDtoListByName is called, since both convert
     * through it.
     */
    public TestDxo testDxo;
	
	@Override
	public int insert(Test entity, String executeUserCode) {
		// IDを採番するコード
		entity.testId = getSeqNextVal(Integer.class, ID_SEQ_NAME);
		return super.insert(entity, executeUserCode);
	}
	
	public Test findById(Integer testId) {
		return select()
			.id(testId)
			.getSingleResult();
	}
	
	public TestDto findDtoById(Integer testId) {
		Test entity = select()
			.id(testId)
			.getSingleResult();
		return testDxo.convert(entity);
	}
	
	/**
	 * EntityとJoin結合で取得
	 * @param testName
	 * @return
	 */
	public List<Test> findTestListByName(String testName) {
		// Because the join is inner, a Test with no matching testType is not returned. For
		// example, testName "abc" becomes the pattern "%abc%".
		return select()
			.innerJoin("testType")
			.where(new SimpleWhere().like("testName", "%" + testName + "%"))
			.getResultList();
	}
	
	
	/**
	 * EntityのJoin結果を一括でDtoへ変換して取得
	 * @param testName
	 * @return
	 */
	public List<TestDto> findTestDtoListByName(String testName) {
		List<Test> entityList = select()
			.innerJoin("testType")
			.where(new SimpleWhere().like("testName", "%" + testName + "%"))
			.getResultList();
		
		List<TestDto> dtoList = new ArrayList<TestDto>();
		// convert fills the supplied dtoList rather than returning a new one, so the empty list
		// has to be created first.
		testDxo.convert(entityList, dtoList);
		return dtoList;
	}

	
	/**
	 * Sqlファイルを使ってDtoを直接取得
	 * @param testName
	 * @return
	 */
	public List<TestDto> findTestDtoListByNameSql(String testName) {
		// The pattern "%name%" is passed as the SQL file's parameter, and the selected columns map
		// onto TestDto.
		return jdbcManager.selectBySqlFile(TestDto.class, "jp/ralnovio/sinaburocast/service/findTestDtoListByNameSql.sql",
				                           "%" + testName + "%").getResultList();
	}
	
	
	public List<Test> findByTestTypeId(Integer testTypeId) {
		return select()
			.where(new SimpleWhere().eq("testTypeId", testTypeId))
			.getResultList();
	}

	public List<Test> findTestWithChild(Integer testId) {
		// The join is inner, so a Test with no children is left out of the result.
		return select()
			.innerJoin("childList")
			.where(new SimpleWhere().eq("testId", testId))
		    .getResultList();
	}
	
	
}
