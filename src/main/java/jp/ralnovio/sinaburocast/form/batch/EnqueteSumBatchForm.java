/*
 * Holds the input and output of a survey tally: the survey, age and gender data, result rows,
 * answer counts, a per-key total count map and a return path.
 */
package jp.ralnovio.sinaburocast.form.batch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ralnovio.sinaburocast.entity.Enquete;

import org.seasar.framework.beans.util.BeanMap;

/**
 * アンケート集計
 */
public class EnqueteSumBatchForm {
	public String pcOrMb;
	public String eid;
	public Enquete enquete;
	public List<BeanMap> ageList;
	public BeanMap genderInfo;
	public String exeKbun;
	public ArrayList<ArrayList<BeanMap>> enqueteResultSumList;
	/** 返戻先パス */
	public String returnPath;

	// 回答人数
	public String answerCount;
	// 回答人数合計
	public Map<Integer,Integer> totalCountMap;
}
