/*
 * Stores and searches operation log records through S2JDBC AutoSelect queries inherited from
 * AbstractService. An insert takes its key from a database sequence before the row is written. A
 * search builds the same filtered, joined query twice: once to count the matches for paging, and
 * once to fetch the requested page newest first. The search form carries both the filter inputs
 * and the paging state, which searchOperationHistory writes back into it before reading the offset
 * and limit.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.entity.OperationHistory;
import jp.ralnovio.sinaburocast.form.admin.setting.OperationHistoryForm;

import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;
import org.seasar.framework.util.StringUtil;

/**
 * 操作ログ
 */
@Component(instance = InstanceType.SINGLETON)
public class OperationHistoryService extends AbstractService<OperationHistory> {
	//--ｼｰｹﾝｽ採番文字列
	public static final String ID_SEQ_NAME = "operation_history_id_seq";

	/**
	 * 操作ログ新規登録
	 * @param data 操作ログ
	 * @param insId 登録者
	 * @return 更新件数
	 */
	public int insertOperationHistory(OperationHistory data ,String insId) {
		//--ｼｰｹﾝｽ採番
		data.operationHistoryId = getSeqNextVal(Long.class, ID_SEQ_NAME);
		//--insert実行
		int effectRow = super.insert(data,insId);
		return effectRow;
	}

	/**
	 * 操作ログ検索(ID)
	 * @param operationHistoryId 操作ログID
	 * @return OperationHistory
	 */
	public OperationHistory findById(Long operationHistoryId) {
		OperationHistory operationHistory = select().id(operationHistoryId).getSingleResult();
		return operationHistory;
	}

	/**
	 * 操作ログ全件取得(ID順)
	 * @return List(OperationHistory)
	 */
	public List<OperationHistory> findAllOrderById() {
		List<OperationHistory> operationHistoryList = select()
				.orderBy("operationHistoryId asc")
				.getResultList();
		return operationHistoryList;
	}

	/**
	 * 操作ログ検索(検索結果)
	 * @param operationHistoryForm 操作ログ検索用Form クラス
	 * @return List(OperationHistory)
	 */
	public List<OperationHistory> searchOperationHistory(OperationHistoryForm operationHistoryForm) {
		// The count must come before the page query, because setPaging receives the total and the
		// offset and limit are then read back from the same form. Each query gets a freshly built
		// AutoSelect.
		long cnt = getOperationHistoryAutoSelect(operationHistoryForm).getCount();
		operationHistoryForm.setPaging(null, operationHistoryForm.pageNo, cnt);
		List<OperationHistory> list =
				getOperationHistoryAutoSelect(operationHistoryForm).orderBy("insertDate desc")
				.offset(operationHistoryForm.getOffSet(null))
				.limit(operationHistoryForm.getLimit(null)).getResultList();
		return list;
	}

	/**
	 * 操作ログ検索のAutoSelect文を取得します。
	 * @param operationHistoryForm
	 * @return AutoSelect(OperationHistory)
	 */
	private AutoSelect<OperationHistory> getOperationHistoryAutoSelect(OperationHistoryForm operationHistoryForm) {
		// All three joins are inner joins, so a log row lacking its operation type, admin user or
		// screen never appears in either the count or the page.
		AutoSelect<OperationHistory> autoSelect = select().innerJoin("operationType");
		SimpleWhere where = new SimpleWhere();
		// The value "0" in selectAdmin means all admins; any other value, including null, adds an
		// adminUserId equality condition.
		if (!StringUtil.equals(operationHistoryForm.selectAdmin, "0")) {
			where = where.eq("adminUserId", operationHistoryForm.selectAdmin);
		}

		// This lower bound is inclusive, starting at midnight of the searchFrom day.
		if (StringUtil.isNotBlank(operationHistoryForm.searchFrom)) {
			where = where.ge("insertDate", SinaburoUtil.convertStringToTimestamp(operationHistoryForm.searchFrom,"yyyy-MM-dd"));
		}

		// The upper bound is moved to midnight of the following day and compared with lt. A
		// searchTo of day D therefore matches every row inserted on D, but none from D+1.
		if (StringUtil.isNotBlank(operationHistoryForm.searchTo)) {
			where = where.lt("insertDate", SinaburoUtil.convertStringToTimestamp(SinaburoUtil.getNextDay(operationHistoryForm.searchTo),"yyyy-MM-dd"));
		}

		return autoSelect.where(where).innerJoin("adminUser").innerJoin("screen");
	}

}
