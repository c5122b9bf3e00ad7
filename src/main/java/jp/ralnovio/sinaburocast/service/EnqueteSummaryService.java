/*
 * Reads and writes enquete summary rows through the select chain inherited from AbstractService,
 * taking new keys from a database sequence. Lookups go by key or by enquete ID, and there is a
 * paged listing joined to the enquete. The two deleteByEnqueteId overloads remove rows in
 * different ways: the String one loads entities and batch-deletes them, while the Integer one runs
 * a direct SQL delete. deleteInsert chains that SQL delete with an insert, so an enquete's old
 * summaries give way to one new row.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.EnqueteSummary;
import jp.ralnovio.sinaburocast.form.admin.enquete.EnqueteResultForm;

import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;
import org.seasar.framework.util.StringUtil;

/**
 * アンケートサマリ Daoクラスです。
 *
 */
@Component(instance=InstanceType.SINGLETON)
public class EnqueteSummaryService extends AbstractService<EnqueteSummary> {

	/** アンケートサマリID シーケンス */
	public static final String ID_SEQ_NAME = "enquete_summary_id_seq";

	/**
	 * アンケートサマリを登録する。
	 * @return insert結果
	 */
	public int insertEnqueteSummary(EnqueteSummary enqueteSummary, String insId) {
		// The sequence value always overwrites any ID already on the entity, so a caller-supplied
		// enqueteSummaryId is never kept.
		enqueteSummary.enqueteSummaryId = getSeqNextVal(Integer.class, ID_SEQ_NAME);
		return super.insert(enqueteSummary, insId);
	}

    /**
     * 内部ＩＤからアンケートサマリを検索する。
     * @param enqueteSummaryId 内部ＩＤ
     * @return アンケートサマリ
     */
    public EnqueteSummary findById(Integer enqueteSummaryId) {
        return select().id(enqueteSummaryId).getSingleResult();
    }

	/**
	 * 内部ＩＤの昇順でアンケートサマリを全て検索する。
	 * @return アンケートサマリリスト
	 */
	public List<EnqueteSummary> findAllOrderById() {
		return select().orderBy("enqueteSummaryId asc").getResultList();
	}

	/**
	 * アンケートＩＤから、アンケートサマリを取得する。
	 * @return アンケートサマリ
	 */
	public List<EnqueteSummary> findAllByEnqueteId(String eid) {
		return select()
				.where(new SimpleWhere().eq("enqueteId", eid))
				.getResultList();
	}

	/**
	 * アンケートＩＤから、アンケートサマリを取得する。
	 * @return アンケートサマリ
	 */
	public EnqueteSummary findByEnqueteId(Integer eid) {
		// Sorting by insertDate descending and limiting to one row returns only the newest
		// summary, even when an enquete has several.
		return select().where(new SimpleWhere().eq("enqueteId", eid)).orderBy("insertDate desc").limit(1).getSingleResult();
	}

	/**
	 * アンケートＩＤからアンケートサマリを取得し、削除する。
	 * @return 常に0
	 */
	public int deleteByEnqueteId(String eid) {
		List<EnqueteSummary> list = findAllByEnqueteId(eid);
		if (!list.isEmpty()) {
			// An empty result skips the batch call; either way the method returns 0, so callers
			// cannot learn how many rows went.
			jdbcManager.deleteBatch(list).execute();
		}
		return 0;
	}

	/**
	 * 集計サマリ出力機能_データ取得
	 */
	public List<EnqueteSummary> getEnqueteSummary(EnqueteResultForm enqueteResultForm) {
		// Appending an empty string turns a null eid into "null", which is not a number, so a
		// missing ID lists summaries of every enquete instead of failing in parseInt.
		if (StringUtil.isNumber(enqueteResultForm.eid + "")) {
			AutoSelect<EnqueteSummary> autoSelect = select().innerJoin("enquete").where(new SimpleWhere().eq("enqueteId", Integer.parseInt(enqueteResultForm.eid)));
			// The count query runs first and its total goes to setPaging; the second query repeats
			// the same join and filter, then takes its offset and limit from the form.
			enqueteResultForm.setPaging(null, enqueteResultForm.pageNo, autoSelect.getCount());

			AutoSelect<EnqueteSummary> autoSelect2 = select().innerJoin("enquete").where(new SimpleWhere().eq("enqueteId", Integer.parseInt(enqueteResultForm.eid)))
					.orderBy("insertDate  desc").offset(enqueteResultForm.getOffSet(""));
			return autoSelect2.limit(enqueteResultForm.getLimit("")).getResultList();
		} else {
			AutoSelect<EnqueteSummary> autoSelect = select().innerJoin("enquete");
			enqueteResultForm.setPaging(null, enqueteResultForm.pageNo, autoSelect.getCount());

			AutoSelect<EnqueteSummary> autoSelect2 = select().innerJoin("enquete").orderBy("insertDate  desc").offset(enqueteResultForm.getOffSet(""));
			return autoSelect2.limit(enqueteResultForm.getLimit("")).getResultList();
		}
	}

	public int deleteByEnqueteId(Integer eid) {
		return jdbcManager.updateBySql("delete from t_enquete_summary where enquete_id = ? ", Integer.class).params(eid).execute();
	}


	public int deleteInsert(EnqueteSummary enqueteSummary, String insId) {
		// enqueteId is numeric, so this binds to the Integer overload's SQL delete; that delete's
		// row count is dropped and only the insert's result is returned.
		deleteByEnqueteId(enqueteSummary.enqueteId);
		return insertEnqueteSummary(enqueteSummary, insId);
	}

}
