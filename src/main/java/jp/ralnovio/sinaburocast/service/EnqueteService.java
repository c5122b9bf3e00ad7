/*
 * Manages survey (enquete) records in several ways: it creates, updates, copies and soft-deletes
 * them along with their linked replies, notify mails, summaries, answers and questions, and it
 * moves their statuses forward in batch runs. It also turns survey results into Velocity-rendered
 * HTML pages and tab-separated result files. enqueteSumBatch drives the results path. It loads the
 * survey, then makeEnqueteSum2 fills the batch form and the Velocity context from SQL files.
 * Templates are written to three HTML files, and for admin runs a result file is written through
 * either makeEnqueteResultForCsv or makeEnqueteResultForCsvNotLogin. The batch form is the shared
 * state: each step reads or fills its enquete, lists and counts for the next.
 */
package jp.ralnovio.sinaburocast.service;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import jp.ralnovio.sinaburocast.common.exception.ExpectedException;
import jp.ralnovio.sinaburocast.common.exception.SystemException;
import jp.ralnovio.sinaburocast.common.io.FileUtil;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.velocity.TemplateUtil;
import jp.ralnovio.sinaburocast.entity.AdminNotifyMail;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.Answer;
import jp.ralnovio.sinaburocast.entity.Enquete;
import jp.ralnovio.sinaburocast.entity.EnqueteSummary;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.MemberNotifyMail;
import jp.ralnovio.sinaburocast.entity.Prefecture;
import jp.ralnovio.sinaburocast.entity.Question;
import jp.ralnovio.sinaburocast.form.admin.enquete.EnqueteRegistForm;
import jp.ralnovio.sinaburocast.form.admin.enquete.EnqueteSearchForm;
import jp.ralnovio.sinaburocast.form.batch.EnqueteSumBatchForm;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.tools.generic.DateTool;
import org.apache.velocity.tools.generic.MathTool;
import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.beans.util.BeanMap;
import org.seasar.framework.beans.util.Beans;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;
import org.seasar.framework.util.StringUtil;

/**
 * Registered as a singleton, so one instance and its injected service fields serve every caller.
 * The class keeps no per-call state in fields; data travels through arguments and form objects.
 */
@Component(instance = InstanceType.SINGLETON)
public class EnqueteService extends AbstractService<Enquete> {

	/** このクラスのログを出力するLoggerです。 */
	private final Logger logger = Logger.getLogger(this.getClass());

	/** IDのseq名です。 */
	public static final String ID_SEQ_NAME = "enquete_id_seq";

	// DI setting property
	public ReplyService replyService;
	/**
	 * The public service fields are injected by the container and used as collaborators for the
	 * tables linked to a survey, which are deleted, copied, counted or read below.
	 */
	public AdminNotifyMailService adminNotifyMailService;
	public MemberNotifyMailService memberNotifyMailService;
	public AnswerService answerService;
	public QuestionService questionService;
	public EnqueteSummaryService enqueteSummaryService;
	public MemberService memberService;
	public PrefectureService prefectureService;

	/** csv作成ファイルパスです。 */
	private static final String CSV_MAKE_FILE_PATH = PropertyUtil.getProperty("CSV_MAKE_FILE_PATH");
	/** pcアンケート結果出力パスです。 */
	private static final String RESULT_PATH_PC = PropertyUtil.getString("ENQUETE_RESULT") + "user";
	/** モバイルアンケート結果出力パスです。 */
	private static final String RESULT_PATH_MB = PropertyUtil.getString("ENQUETE_RESULT") + "mb";
	/** スマートフォンアンケート結果出力パスです。 */
	private static final String RESULT_PATH_SP = PropertyUtil.getString("ENQUETE_RESULT") + "sp";

	/**
	 * enqueteを挿入します。
	 * @param enquete enquete
	 * @param insId 挿入者ID
	 * @return 件数
	 */
	public int insertEnquete(Enquete enquete, String insId) {
		// IDを取得
		enquete.enqueteId = getSeqNextVal(Integer.class, ID_SEQ_NAME);
		// The id always comes from the sequence, overwriting any id already on the entity, so
		// enqueteCopy can re-insert a loaded entity as a new row. The new id stays on the passed
		// object for the caller to read.
		return super.insert(enquete, insId);
	}

	/**
	 * アンケートIDに一致するenqueteを返します。
	 *
	 * @param enqueteId アンケートID
	 * @return アンケートIDに一致するenquete
	 */
	public Enquete findById(Integer enqueteId) {
		// Primary-key lookup; S2JDBC's getSingleResult gives the entity, or null when no row
		// matches.
		return select().id(enqueteId).getSingleResult();
	}

	/**
	 * enqueteのサマリー情報付きリストを返します。
	 *
	 * @return enqueteのサマリー情報付きリスト
	 */
	public List<Enquete> findEnqueteSummaryById(){
		// The inner join drops surveys that have no summary row. Only visible (dispFlg 1),
		// undeleted, type 0 surveys whose summary names all three HTML files are kept, newest
		// start date first.
		return select().innerJoin("enqueteSummary")
					.where(
							new SimpleWhere()
							.isNotNull("enqueteSummary.outputHtmlFilename", true)
							.isNotNull("enqueteSummary.outputMbHtmlFilename", true)
							.isNotNull("enqueteSummary.outputSpHtmlFilename", true)
							.eq("dispFlg", "1")
							.eq("delFlg", "0")
							.eq("enqueteType", 0)
					)
					.orderBy("startDate desc")
					.getResultList();
	}

	/**
	 * enqueteのサマリー情報付きリストを返します。
	 *
	 * @return enqueteのサマリー情報付きリスト
	 */
	public List<Enquete> findEnqueteSummaryByYmd(String yyyy){
		// start_date is held as a yyyyMMdd string, so its first four characters are the year being
		// matched. Unlike findEnqueteSummaryById, there is no type or file-name filter here.
		return select().innerJoin("enqueteSummary")
					.where("substr(start_date,1,4) = ? and disp_flg = ? and del_flg = ? ", yyyy, Integer.parseInt("1"), Integer.parseInt("0"))
					.orderBy("startDate desc")
					.getResultList();
	}


	/**
	 * サイドメニュー用　全件取得処理
	 * ステータスが公開中　表示フラグがON　かつ選択されたタイプのデータのみを対象とする
	 *
	 * @param yyyy yyyyMMdd 期間指定（有効な期間内）
	 * @param type アンケートタイプ
	 * @return enqueteリスト
	 */
	public List<Enquete> findEnqueteByType(String yyyy,int type){
		// The same yyyyMMdd string is bound as both bounds, so a survey is kept when that day lies
		// inside its start and end dates. Fixed-width digit strings compare in the same order as
		// the dates they hold. status 1 means published.
		return select().where(
						"end_date >= ? and start_date <= ? and enquete_type = ? and disp_flg = ? and del_flg = ? and status = ? "
						, yyyy
						, yyyy
						, type
						, Integer.parseInt("1")
						, Integer.parseInt("0")
						, 1
				)
				.orderBy("startDate desc")
				.getResultList();
	}

	/**
	 * サイドメニュー用　全件取得処理
	 * ステータスが公開中　表示フラグがON　かつ選択されたタイプのデータのみを対象とする
	 *
	 * @param yyyy yyyyMMdd 期間指定（有効な期間内）
	 * @param type アンケートタイプ
	 * @return enqueteリスト
	 */
	public List<Enquete> findEnqueteByTypeEnquete(String yyyy,int type){
		// Same filter as findEnqueteByType, with each column qualified by T1_, the alias the auto
		// select gives the base table.
		return select().where(
						"T1_.end_date >= ? and T1_.start_date <= ? and T1_.enquete_type = ? and T1_.disp_flg = ? and T1_.del_flg = ? AND T1_.status = ?"
						, yyyy
						, yyyy
						, type
						, Integer.parseInt("1")
						, Integer.parseInt("0")
						, 1
				)
				.orderBy("startDate desc")
				.getResultList();
	}


	/**
	 * Questionを含めてのEnqueteを取得します。
	 * @param enqueteId enqueteId
	 * @return Questionを含めてのEnquete
	 */
	public List<Enquete> findEnqueteByTypeEnquete(Integer enqueteId){
		// The join is written as a left outer join, but the where clause requires T2_ columns to
		// match, so a survey with no undeleted question yields no rows. Rows come back ordered by
		// enquete id, then question id.
		return select().leftOuterJoin("questionList")
								.where("T1_.enquete_id = T2_.enquete_id and T1_.del_flg=? and T2_.del_flg=? and T1_.enquete_id = ? and T2_.enquete_id = ?"
									, Integer.parseInt("0"), Integer.parseInt("0"), enqueteId, enqueteId)
								.orderBy("T1_.enquete_id,T2_.Question_id")
								.getResultList();
	}


	// ************ 制作用メソッド（検証用）****************
	public List<Member>getMember(Integer smember_id,Integer emember_id){
        // Inclusive id range on both ends, per the SQL BETWEEN.
        return  jdbcManager.selectBySql(Member.class,"select * from m_member where member_id BETWEEN ? AND ?",smember_id,emember_id).getResultList();
	}

	// ************ 制作用メソッド****************
	public BeanMap getMemberMinMax(){
		// Returns one row with keys min and max, holding the smallest and largest member_id among
		// members whose login_id starts with the given prefix.
		return jdbcManager.selectBySql(BeanMap.class,"select min(member_id) min,max(member_id) max from  m_member where login_id like 'huka%'",new Object[0]).getSingleResult();
	}

	// ************ アンケート集計などに利用する制作用メソッド****************
	public List<BeanMap> getEnqueteAnswerAgeBySql(String enqueteId){
        // The SQL file is loaded from the classpath by this path. enqueteId must be numeric or
        // Integer.parseInt throws NumberFormatException.
        String sql = "jp/ralnovio/sinaburocast/service/cm/" + "getEnqueteAnswerAgeBySql.sql";
        int param = Integer.parseInt(enqueteId);
        return  jdbcManager.selectBySqlFile(BeanMap.class, sql, param).getResultList();
	}

	/**
	 * Expects the SQL file to produce exactly one row; the returned map holds whatever columns it
	 * selects.
	 */
	public BeanMap getEnqueteAnswerGenderBySql(String enqueteId){
        String sql = "jp/ralnovio/sinaburocast/service/cm/" + "getEnqueteAnswerGenderBySql.sql";
        int param = Integer.parseInt(enqueteId);
        return  jdbcManager.selectBySqlFile(BeanMap.class, sql, param).getSingleResult();
	}

	public ArrayList<ArrayList<BeanMap>> getEnqueteResultSumBySql(String enqueteId){
        String sql = "jp/ralnovio/sinaburocast/service/cm/" + "getEnqueteResultSumBySql.sql";
        StringBuilder sb = new StringBuilder();
        int param = Integer.parseInt(enqueteId);
        List<BeanMap> tempResult = jdbcManager.selectBySqlFile(BeanMap.class, sql, param).getResultList();
        // An empty result gives null rather than an empty list; makeEnqueteSum2 takes null to mean
        // there is nothing to summarize.
        if (tempResult.isEmpty())return null;
        ArrayList<ArrayList<BeanMap>> result  = new ArrayList<ArrayList<BeanMap>>();
        Integer preQuestionNo = null;
        ArrayList<BeanMap> resultPart = new ArrayList<BeanMap>();
        // Groups consecutive rows that share a questionNo, so the SQL must return rows ordered by
        // question. For example, questionNo 1,1,2,2,2 gives [[r1,r2],[r3,r4,r5]], while 1,2,1
        // would give three groups.
        for(BeanMap beanMap:tempResult){
        	if (preQuestionNo == null){
        		preQuestionNo = (Integer) beanMap.get("questionNo");
        	}
        	if (((Integer) beanMap.get("questionNo")).equals(preQuestionNo)){
        		resultPart.add(beanMap);
        	}else{
        		result.add(resultPart);
        		preQuestionNo = (Integer) beanMap.get("questionNo");
        		resultPart = new ArrayList<BeanMap>();
        		resultPart.add(beanMap);
        	}
        }
		// The group being built when the loop ends is never added inside the loop, so it is added
		// here.
		result.add(resultPart);
        return result;
	}

	/**
	 * Builds a map from questionId to the denominator used for percentages, with one lookup per
	 * group of rows from getEnqueteResultSumBySql.
	 */
	public Map<Integer,Integer> getTotalCountMap(Integer enqueteType,ArrayList<ArrayList<BeanMap>> enqueteResultSumList){
		Map<Integer,Integer> totalCountMap = new HashMap<Integer, Integer>();
		Integer totalCount;
		Integer preQuestionId = null;
		Integer questionId;
		for(List<BeanMap> list:enqueteResultSumList){
			for (BeanMap enqueteResultSum:list){
				questionId = (Integer) enqueteResultSum.get("questionId");
				// preQuestionId starts null and the loop breaks right after storing, so each group
				// contributes only its first row's questionId. A questionId repeated across groups
				// simply overwrites its entry.
				if (!questionId.equals(preQuestionId)){
					// enqueteType is unboxed for this comparison, so it must not be null. Type 0
					// counts answering members; every other type counts answer times.
					if (enqueteType == 0){
						// 通常アンケートの場合、総従業員数(全会員数)が母数になる
						totalCount = questionService.getAnswerMemberCount(questionId);
					}else{
						totalCount = questionService.getAnswerTimesCount(questionId);
					}
					totalCountMap.put(questionId, totalCount);
					break;
				}else{
					preQuestionId = (Integer) enqueteResultSum.get("questionId");
				}
			}
		}
		return totalCountMap;
	}

	// ************ アンケート集計などに利用する制作用メソッド****************

	/**
	 *   アンケート一覧（完了）、アンケート一覧（作成中）用
	 *   初期表示では最近一ヶ月間のアンケートが出力される
	 *   一ヶ月より前に作成されたアンケートは絞り込み検索を行う
     *
	 * 	 絞り込み条件は①アンケート名②投稿日（開始と終了日）削除フラグ
	 * 	 ステータス:1が公開中
	 * 	 ステータス:0が作成中
	 * 	 ステータス:2が完了
	 *
	 * @param enqueteSearchForm EnqueteSearchFormオブジェクト
	 * @return アンケートリスト
	 */
	public ArrayList<Enquete> getEnquete1Month(EnqueteSearchForm enqueteSearchForm) {

		// 表示日以前の1か月データ対象のアンケート取得 過去一ヶ月は必ずデフォで検索
		Timestamp preMonth = SinaburoUtil.addMonth(-1);

    	// 総件数の取得のためのselect
		AutoSelect<Enquete> cntSelect = select().where("insert_Date >= ? AND del_flg = ?",preMonth,Integer.parseInt("0"));

		// ページングの適用
		enqueteSearchForm.setPaging(null, enqueteSearchForm.pageNo, cntSelect.getCount());

		// Runs the same condition twice. The first query only counts rows so that setPaging can
		// fix the page before getOffSet and getLimit are read. Only the insert date (within the
		// last month) and the delete flag filter rows, newest id first.
		return (ArrayList<Enquete>) select().where("insert_Date >= ? AND del_flg = ?",preMonth,Integer.parseInt("0"))
								  .orderBy("enquete_Id DESC ")
								  .offset(enqueteSearchForm.getOffSet(""))
								  .limit(enqueteSearchForm.getLimit(""))
								  .getResultList();
	}

	/**
	 *   アンケート一覧（完了）、アンケート一覧（作成中）用
	 *   初期表示では最近一ヶ月間のアンケートが出力される
	 *   一ヶ月より前に作成されたアンケートは絞り込み検索を行う
	 *
	 * 	 絞り込み条件は①アンケート名②投稿期間（開始と終了）
	 * 	 ステータス:1が公開中
	 * 	 ステータス:0が作成中
	 * 	 ステータス:2が完了
	 * 	 削除フラグ
     *
	* @param enqueteSearchForm  EnqueteSearchFormオブジェクト
	* @return アンケートリスト
	*/
	public ArrayList<Enquete> getEnqueteByNameStartEnd(EnqueteSearchForm enqueteSearchForm) {
		// These defaults act as open bounds, because any yyyyMMdd string sorts between them.
		String start = "00000000";
		String end = "99999999";

		if(StringUtil.isNotBlank(enqueteSearchForm.operationTermFrom)){
			// Removing the slashes turns a yyyy/MM/dd entry into yyyyMMdd, so it compares against
			// the stored strings.
			start = enqueteSearchForm.operationTermFrom.replace("/", "");
		}

		if(StringUtil.isNotBlank(enqueteSearchForm.operationTermTo)){
			end = enqueteSearchForm.operationTermTo.replace("/", "");
		}

    	// 総件数の取得のためのselect
        String sql = "enquete_name like  ? "
        		+ "AND (CASE WHEN start_Date IS NULL THEN '00000000'"
        		+ "                              WHEN start_Date=''      THEN '00000000' ELSE start_date END) >= ? "
        		+ "                     AND (CASE WHEN end_date IS NULL THEN COALESCE(end_date,'99999999')"
        		+ "                               WHEN end_date = ''    THEN '999999' ELSE end_date END)  <= ? "
        		+ "                     AND del_flg = ?";

		// The name is wrapped in % for a contains match, with any % typed by the user escaped so
		// it matches literally; a null name becomes %%, which matches every name. In the SQL, a
		// missing start date counts as 00000000 and so passes any lower bound. A missing end date
		// sorts after any real yyyyMMdd value, so it passes only when no upper bound was entered.
		AutoSelect<Enquete> cntSelect = select().
				where(sql,
				  new StringBuilder().append("%").append((enqueteSearchForm.enqueteName == null ? "" : enqueteSearchForm.enqueteName).replace("%", "\\%")).append("%").toString(),
				  start,
				  end,
				  Integer.parseInt("0"));

        // ページングの適用
		enqueteSearchForm.setPaging(null, enqueteSearchForm.pageNo, cntSelect.getCount());


		// The page query repeats the count query's condition and arguments exactly, so the page
		// agrees with the total set on the form.
		return (ArrayList<Enquete>) select().
									where(sql,
									  new StringBuilder().append("%").append((enqueteSearchForm.enqueteName == null ? "" : enqueteSearchForm.enqueteName).replace("%", "\\%")).append("%").toString(),
									  start,
									  end,
									  Integer.parseInt("0"))
									  .orderBy("enquete_Id DESC ")
									  .offset(enqueteSearchForm.getOffSet(""))
									  .limit(enqueteSearchForm.getLimit(""))
									  .getResultList();
	}

	/**
	 * enquete削除処理。
	 *
	 * アンケートに紐付くデータも一緒にdeleteします
	 *
	 * @param eid enquete_id
	 * @param adminUserInfo ログイン中のAdminUser
	 * @return int
	 */
	public int enqueteDelete(String eid, AdminUser adminUserInfo){

		// アンケートリプライ削除
		replyService.deleteByEnqueteId(eid);

		// 運営通知メール削除
		adminNotifyMailService.deleteByEnqueteId(eid);

		// 本人通知メール削除
		memberNotifyMailService.deleteByEnqueteId(eid);

		// アンケートサマリー削除
		enqueteSummaryService.deleteByEnqueteId(eid);

		// アンケート削除
		Enquete enquete = findById(Integer.parseInt(eid));
		// The count is 1 only when the survey was not already flagged deleted, so deleting the
		// same survey twice adds nothing for the survey row itself.
		Integer count = enquete.delFlg.equals(Integer.parseInt("1")) ? 0 : 1;

		// Soft delete: the row stays in place with delFlg 1, and update records the admin's
		// loginId.
		enquete.delFlg = Integer.parseInt("1");
		update(enquete, adminUserInfo.loginId);

		// 回答削除
		answerService.deleteByEnqueteId(eid,adminUserInfo.loginId);

		// 質問削除
		return (count + questionService.deleteByEnqueteId(eid,adminUserInfo.loginId));
	}

	/**
	 * enqueteNoの次の値を返します。
	 *
	 * @return enqueteNoの次の値
	 */
	public int getNextEnqueteNo() {
		// COALESCE makes an empty table give 1; otherwise the result is the highest enquete_no
		// plus 1.
		StringBuilder sb = new StringBuilder();
		sb.append("select COALESCE(max(enquete_no),0)+1 from m_enquete");
		return jdbcManager.selectBySql(Integer.class, sb.toString()).getSingleResult();
	}


	/**
	 * アンケートの新規作成／更新に必要な設定を行ったEnqueteを返します。
	 *
	 * - AdminUserIdを設定
	 * - StartDateの文字列を"yyyy/MM/dd"から"yyyyMMdd"に変換
	 * - EndDateの文字列を"yyyy/MM/dd"から"yyyyMMdd"に変換
	 * - 開始日＜＝当日＜＝終了日の場合はステータスを1に設定
	 * - 削除フラグを0に設定
	 *
	 * @param enqueteRegistForm このForm内にEnqueteが設定されている
	 * @param adminUserInfo ログイン中のAdminUser
	 * @return 新規作成／更新に必要な設定を行ったEnquete
	 */
	private Enquete getEnqueteForRegistOrUpdate(EnqueteRegistForm enqueteRegistForm, AdminUser adminUserInfo) {

		//ステータスに値が設定されていなければ0:作成中を設定
		if(enqueteRegistForm.enquete.status == null){
			// A missing status defaults to 0 (in progress); updateEnquete fills status in from the
			// stored row first, so this default applies to new surveys.
			enqueteRegistForm.enquete.status = 0;
		}

		//IDの設定
		enqueteRegistForm.enquete.adminUserId = adminUserInfo.adminUserId;

		//開始日時を変換
		if(enqueteRegistForm.enquete.startDate != null){
			// If conversion throws, the error is only logged and the date string is left as
			// entered.
			try {
				//変換する日付が入力した形式と異なっている恐れのためtry-catchで囲う
				String sDate = SinaburoUtil.dateStrToYYMMDD(enqueteRegistForm.enquete.startDate);
				// dateStrToYYMMDD's result has its slashes removed, so the stored form is
				// yyyyMMdd.
				enqueteRegistForm.enquete.startDate = sDate.replace("/", "");
			} catch (Exception e) {
				logger.error("Start date fomat failed");
			}
		}
		//終了日時を変換
		if(enqueteRegistForm.enquete.endDate != null){
			try{
				//変換する日付が入力した形式と異なっている恐れのためtry-catchで囲う
				String eDate = SinaburoUtil.dateStrToYYMMDD(enqueteRegistForm.enquete.endDate);
				enqueteRegistForm.enquete.endDate = eDate.replace("/", "");
			} catch (Exception e) {
				// A date left unconverted here makes Integer.valueOf throw in the status check
				// below, so that check relies on the conversion having worked.
				logger.error("End date fomat failed");
			}
		}

		//開始日＜＝当日＜＝終了日　に合致した場合のみ、強制的にステータス＝1にする
		if (StringUtils.isNotEmpty(enqueteRegistForm.enquete.startDate)
				&& StringUtils.isNotEmpty(enqueteRegistForm.enquete.endDate)
				&& Integer.valueOf(enqueteRegistForm.enquete.startDate) <= Integer.valueOf(SinaburoUtil.getToDayString())
				&& Integer.valueOf(SinaburoUtil.getToDayString()) <= Integer.valueOf(enqueteRegistForm.enquete.endDate) ) {
			// Status is raised to 1 only when start <= today <= end, comparing yyyyMMdd as
			// integers. Outside that range the status is left as it was and never lowered.
			enqueteRegistForm.enquete.status = 1;
		}

		//アンケートNoを取得
		enqueteRegistForm.enquete.enqueteNo = getNextEnqueteNo();

		//削除フラグを0に設定
		enqueteRegistForm.enquete.delFlg = Integer.parseInt("0");
		// The form's own entity is changed and returned, so afterwards the form holds the
		// converted dates, status, adminUserId, the new enqueteNo and delFlg 0.
		return enqueteRegistForm.enquete;
	}

	/**
	 * アンケートを登録します。
	 *
	 * @param enqueteRegistForm 登録対象のアンケートを持つForm
	 * @param adminUserInfo ログイン中のAdminUser
	 * @return 件数
	 */
	public int registEnquete(EnqueteRegistForm enqueteRegistForm, AdminUser adminUserInfo) {

		// アンケートの挿入
		int cnt = insertEnquete(getEnqueteForRegistOrUpdate(enqueteRegistForm,adminUserInfo),adminUserInfo.loginId);

		//アンケートが満足度調査の場合は質問を二つ登録してしまう
		if(enqueteRegistForm.enquete.enqueteType.intValue() == 2){
			// 寄付ポイント決定用
			Question question = new Question();
			// insertEnquete has already set enqueteId on this same entity object, so the fixed
			// questions link to the new survey.
			question.enqueteId = enqueteRegistForm.enquete.enqueteId;
			// Question 1 of a type 2 survey is a required input question (control 4) with input
			// limits of 2 and 10 and display width 20.
			question.questionNo = 1;
			question.questionName = "寄付ポイント";
			question.question = "寄付していただけるポイントを入力して下さい。10ポイント単位で入力してください。";
			question.requiredFlg = 1;
			question.condRequiredQuestionNo = 0;
			question.condRequiredAnswer = "";
			question.controlId = 4;
			question.dispWitdth = 20;
			question.minInputText = 2;
			question.maxInputText = 10;
			question.inputTextLimit = 1;
			question.delFlg = Integer.parseInt("0");

			// Question 2 is a required question using control 6, with no input limits set.
			Question question2 = new Question();
			question2.enqueteId = enqueteRegistForm.enquete.enqueteId;
			question2.questionNo = 2;
			question2.questionName = "１％支援対象団体を選択してください。 ";
			question2.question = "◆団体：No1～●●●<BR>◆基金：No●●● ";
			question2.requiredFlg = 1;
			question2.controlId = 6;
			question2.delFlg = Integer.parseInt("0");
	        // Insert
			questionService.insertQuestion(question,adminUserInfo.loginId);
			questionService.insertQuestion(question2,adminUserInfo.loginId);

			Answer answer = new Answer();
			answer.enqueteId = enqueteRegistForm.enquete.enqueteId;
			answer.questionId = question.questionId;
			answer.answerNo = 1;
			answer.answer = "text";
			answer.freeTextFlg = 0;
			// (short)00 is just zero.
			answer.freeTextColWidth = (short)00;
			answer.freeTextRowNum = (short)00;
			answer.freeTextLimit = 0;
			answer.delFlg = (short) Integer.parseInt("0");
			answer.defaultFlg = 0;

			Answer answer2 = new Answer();
			answer2.enqueteId = enqueteRegistForm.enquete.enqueteId;
			answer2.questionId = question2.questionId;
			answer2.answerNo = 1;
			answer2.answer = "org";
			answer2.freeTextFlg = 0;
			answer2.freeTextColWidth = (short)00;
			answer2.freeTextRowNum = (short)00;
			answer2.freeTextLimit = 0;
			answer2.delFlg = (short) Integer.parseInt("0");
			answer2.defaultFlg = 0;

			answerService.insertAnswer(answer, adminUserInfo.loginId);
			answerService.insertAnswer(answer2, adminUserInfo.loginId);
		}

		// Only the survey insert is counted; the extra questions and answers for type 2 do not add
		// to cnt.
		return cnt;

	}

	/**
	 * アンケートを更新します。
	 *
	 * @param enqueteRegistForm 更新対象のアンケートを持つForm
	 * @param adminUserInfo ログイン中のAdminUser
	 * @return 件数
	 */
	public int updateEnquete(EnqueteRegistForm enqueteRegistForm, AdminUser adminUserInfo) {

		// eid must be numeric; findById must find the row, because its fields are read directly.
		int enqueteId = Integer.parseInt(enqueteRegistForm.eid);
		Enquete enqueteDest = findById(enqueteId);

		// Copying the stored status onto the form keeps getEnqueteForRegistOrUpdate from resetting
		// it to 0; it can still be raised to 1 by the date check.
		enqueteRegistForm.enquete.status = enqueteDest.status;
		// The preparation also draws a fresh enqueteNo and sets delFlg 0, but the copy below
		// excludes those fields, so the stored values are kept.
		Enquete enqueteSrc = getEnqueteForRegistOrUpdate(enqueteRegistForm,adminUserInfo);

		// Null fields in the form do not overwrite stored values. enqueteNo, delFlg and version
		// are never copied, so the version stays as stored for the update.
		Beans.copy(enqueteSrc, enqueteDest)
						.excludesNull()
						.excludes("enqueteNo", "delFlg", "version")
			.execute();

		return update(enqueteDest,adminUserInfo.loginId);
	}

	/**
	 * エンケート集計値取得sql文
	 * @param enqueteId
	 * @param minMemberId
	 * @param maxMemberId
	 * @return resultSet
	 */
	public List<BeanMap> getEnqueteResultBySql(String enqueteId, Integer minMemberId, Integer maxMemberId){

		// sql文取得
		String sql = "jp/ralnovio/sinaburocast/service/cm/" + "getEnqueteResultBySql.sql";

		// 引数保持
		BeanMap param = new BeanMap();
		// Parameters are passed by name; these keys must match the bind names used in
		// getEnqueteResultBySql.sql, and enquete_Id is spelled as the file expects.
		param.put("enquete_Id", Integer.parseInt(enqueteId));
		param.put("minMemberId", minMemberId);
		param.put("maxMemberId", maxMemberId);
        // Returns result rows for members whose ids fall between the two bounds, which
        // makeEnqueteResultForCsv uses to page through members in blocks.
        return jdbcManager.selectBySqlFile(BeanMap.class, sql, param).getResultList();
	}

	/**
	 * エンケート集計の最大最小値取得sql文
	 * @param enqueteId
	 * @return resultSet
	 */
	public BeanMap getEnqueteResultMinMaxMemberIdBySql(String enqueteId){

		// sql文取得
		String sql = "jp/ralnovio/sinaburocast/service/cm/" + "getEnqueteResultMinMaxMemberIdBySql.sql";

		// Read by makeEnqueteResultForCsv under the keys minid and maxid.
		int param = Integer.parseInt(enqueteId);
        return jdbcManager.selectBySqlFile(BeanMap.class, sql, param).getSingleResult();
	}

	/**
	 * 非ログイン用エンケート集計値取得sql文
	 * @param enqueteId
	 * @return resultSet
	 */
	public List<BeanMap> getEnqueteResultByNotLoginSql(String enqueteId){

		// sql文取得
		String sql = "jp/ralnovio/sinaburocast/service/cm/" + "getEnqueteResultByNotLoginSql.sql";

		int param = Integer.parseInt(enqueteId);
        // Rows must come ordered by answerTimes, then questionNo, for
        // makeEnqueteResultForCsvNotLogin to build one line per response.
        return  jdbcManager.selectBySqlFile(BeanMap.class, sql, param).getResultList();
	}

	/**
	 * CSVに書き込む
	 * @param enqueteSumBatchForm
	 * @param csvFileName
	 * @return 空文字
	 * @throws UnsupportedEncodingException
	 * @throws Exception
	 */
	public String makeEnqueteResultForCsv(EnqueteSumBatchForm enqueteSumBatchForm, String csvFileName) throws UnsupportedEncodingException, Exception{
		// Writes straight into csvFileName and returns an empty string. It writes the title block
		// first, then one appended block per range of up to 1000 member ids.
		String enqueteId 	= enqueteSumBatchForm.eid;
		StringBuilder headerSb = new StringBuilder();
		StringBuilder answerHeaderSb = new StringBuilder();
		StringBuilder answerSb = new StringBuilder();
		// The smallest and largest member ids found in the results; a null minid ends the method
		// right after the title is written.
		BeanMap minMaxMemberId = getEnqueteResultMinMaxMemberIdBySql(enqueteId);
		Integer minId = (Integer) minMaxMemberId.get("minid");
		Integer maxId = (Integer) minMaxMemberId.get("maxid");
		boolean isNotFirst = false;
        // アンケート名、期間の入力
		String contentsTitle = "アンケート名：" + enqueteSumBatchForm.enquete.enqueteName + "\r\n";
		contentsTitle += "期間:" + (StringUtils.isEmpty(enqueteSumBatchForm.enquete.startDate) ?
				"":SinaburoUtil.convertStringDateToFormat(enqueteSumBatchForm.enquete.startDate,"/")) + " - " + (StringUtils.isEmpty(enqueteSumBatchForm.enquete.endDate)
				? "":SinaburoUtil.convertStringDateToFormat(enqueteSumBatchForm.enquete.endDate,"/")) + "\r\n";
		contentsTitle += "回答者人数:" + enqueteSumBatchForm.answerCount + "\r\n";
		// append=false, so this write creates or truncates the file; every later write appends.
		FileUtil.writeFile(csvFileName, SinaburoUtil.toSJIS(contentsTitle), "Windows-31J", false);
		/** 会員IDを1000件刻みで処理する */
		if(minId==null){return "";}
		// With inclusive bounds, a step of 999 makes each block cover 1000 ids.
		int count = 999;
		minId -= 1;
		// minId is lowered and then raised again inside the call. With a minid of 1, the first
		// query covers 1..1000 and leaves minId at 1000 for the next block to start from.
		List<BeanMap> enqueteResultList = getEnqueteResultBySql(enqueteId, (minId+=1), (minId+=count));

		// If the first block has no rows, the file keeps only the title block.
		if (enqueteResultList.isEmpty())return "";
		/** 質問　選択肢取得 */
		List<Question> questionList = questionService.findAllOrderByEnqueteId(enqueteId);

		// ヘッダ作成
		headerSb = new StringBuilder();
		answerHeaderSb = new StringBuilder();
		headerSb.append("回答日時" + "\t");
		answerHeaderSb.append("\t");
		// Each question gets two columns, its answer and FA. The first header row holds the name,
		// with CRLF removed, followed by two tabs; the second row holds the labels.
		for(Question question:questionList){
			headerSb.append(question.questionName.toString().replace("\r\n", "")+"\t"+"\t");
			answerHeaderSb.append("回答" +"\t");
			answerHeaderSb.append("FA" + "\t");
		}
		while(true){
			// An empty later block writes nothing, but paging continues until maxId is reached.
			if(enqueteResultList.size()>0){
				answerSb = new StringBuilder();
				int qcnt = 0;
				// qcnt tracks the last question number written on the current line. Rows must come
				// ordered by member, then question number, for lines and columns to line up.
				Integer preMemberId = (Integer) enqueteResultList.get(0).get("memberId");
				Integer preQuestionNo = 0 ;
				ArrayList<Integer> memberIdList = new ArrayList<Integer>();
				for(int i=0;i<enqueteResultList.size();i++){
					BeanMap enqueteResult = enqueteResultList.get(i);
					Integer memberId = (Integer) enqueteResult.get("memberId");
					Integer questionNo = (Integer) enqueteResult.get("questionNo");
					String answer = enqueteResult.get("answer").toString().replace("\r\n","");
					String insertDate = (String) enqueteResult.get("insertDate");
					// 改行の後処理
					if(!preMemberId.equals(memberId)){
						while(qcnt<questionList.size()){
							answerSb.append("\t"+"\t");
							qcnt++;
						}
						answerSb.append("\t" + "{{{"+preMemberId+"}}}" + "\r\n");
						qcnt = 1;
					}
					else if(!preQuestionNo.equals(questionNo)){
						qcnt++;
					}
					// Starting a new question writes the answer date once per line, then pads two
					// tabs for each skipped question. Question 1 is written bare after the date,
					// and later questions get two leading tabs. For example, answers a to Q1 and b
					// to Q3 give date, a, then four tabs, then b in Q3's answer column.
					if(!preQuestionNo.equals(questionNo) || !preMemberId.equals(memberId)){
						if(qcnt==1){
							answerSb.append(insertDate+"\t");
						}
						for(int t = qcnt;t<questionNo;t++){
							if(t!=1){
								answerSb.append("\t"+"\t");
							}
						}
						qcnt = questionNo;
						// 会員番号区切文字の対応
						if(questionNo.equals(1)){
							answerSb.append(answer);
						}
						else{
							answerSb.append("\t" + "\t" + answer);
						}
					}
					else{
						// More rows for the same question and member are joined with commas, so
						// multiple-choice answers share one cell.
						answerSb.append("," + answer);
					}
					preQuestionNo = questionNo;
					if(!memberIdList.contains(memberId)){
						memberIdList.add(memberId);
					}
					preMemberId = memberId;
				}
				// The last member of the block is padded here, because no member change follows
				// it.
				while(qcnt<questionList.size()){
					answerSb.append("\t"+"\t");
					qcnt++;
				}
				// 会員情報統合
				if(!isNotFirst){
					headerSb.delete(headerSb.lastIndexOf("\t")-1, headerSb.length()-1);
					answerHeaderSb.delete(answerHeaderSb.lastIndexOf("\t")-3, answerHeaderSb.length()-1);
				}
				// 改行無しの場合の対応
				headerSb.append("{{{0}}}" + "\r\n");
				answerHeaderSb.append("\r\n");
				answerSb.append("\t" + "{{{"+preMemberId+"}}}" + "\r\n");
				headerSb.append(answerHeaderSb.toString());
				// Later blocks reset the builder so that only answer lines are written, and the
				// two header rows appear once in the file.
				if(isNotFirst){headerSb = new StringBuilder();}
				headerSb.append(answerSb.toString());
				// 会員情報は別CSVを集めて統合する　もっとスマートにできるかも
				String memberInfo = getMemberDownloadContents(memberService.getMemberList(memberIdList),false,true);
				memberInfo = memberInfo.replace("\"", "");
				String[] lines = memberInfo.split("\r\n");
				memberInfo = null;
				TreeMap<String,String> lineMap= new TreeMap<String,String>();
				for(int i=1;i<lines.length;i++){
					String[] line = lines[i].split("\t");
					lineMap.put(line[0], lines[i]);
				}
				String result = headerSb.toString();
				result = result.replace("{{{0}}}", lines[0]);
				Iterator ite=lineMap.entrySet().iterator();
				while(ite.hasNext()){
					Object o = ite.next();
					Map.Entry ent = (Map.Entry) o;
					// Each {{{id}}} placeholder is swapped for that member's row. The closing
					// braces keep {{{1}}} from matching inside {{{12}}}.
					result = result.replace("{{{"+ent.getKey().toString()+"}}}", ent.getValue().toString());
				}
				// Appends this block; the title and earlier blocks stay in the file.
				FileUtil.writeFile(csvFileName, SinaburoUtil.toSJIS(SinaburoUtil.addDoubleStr(result)), "Windows-31J", true);
			}
			// The loop ends once the upper bound has reached maxId. The next block starts one past
			// it and is capped at maxId, so with a maxid of 1500 the second block covers
			// 1001..1500.
			if(minId>=maxId){break;}
			enqueteResultList = getEnqueteResultBySql(enqueteId, (minId+=1), Math.min((minId+=count), maxId));
			isNotFirst = true;
		}
		return "";
	}
	/**
	 * 非ログイン用CSVに書き込む
	 * @param enqueteSumBatchForm
	 * @return CSV文字列
	 * @throws UnsupportedEncodingException
	 * @throws Exception
	 */
	public String makeEnqueteResultForCsvNotLogin(EnqueteSumBatchForm enqueteSumBatchForm) throws UnsupportedEncodingException, Exception{
		// Builds the same column layout as makeEnqueteResultForCsv, but one line per response
		// (answerTimes) and without member columns. It returns the whole text for the caller to
		// write.
		String enqueteId 	= enqueteSumBatchForm.eid;
		StringBuilder headerSb = new StringBuilder();
		StringBuilder answerHeaderSb = new StringBuilder();
		StringBuilder answerSb = new StringBuilder();
		/** 質問　選択肢取得 */
		List<Question> questionList = questionService.findAllOrderByEnqueteId(enqueteId);
		// ヘッダ作成
		headerSb.append("回答日時" + "\t");
		answerHeaderSb.append("\t");
		for(Question question:questionList){
			headerSb.append(question.questionName+"\t"+"\t");
			answerHeaderSb.append("回答" +"\t");
			answerHeaderSb.append("FA" + "\t");
		}
		/** バッチ用エンケート情報取得 */
		List<BeanMap> enqueteResultList = getEnqueteResultByNotLoginSql(enqueteId);
		// With no result rows, an empty string is returned without the title block.
		if (enqueteResultList.isEmpty())return "";
		Short preAnswerTimes = null;
		/*ループ部*/
		Integer preQuestionNo = 0 ;
		int qcnt = 0;
		int i = 0;
		// answerTimes is read as Short, and the first row's value seeds the comparison so that the
		// first row starts a line without a break.
		preAnswerTimes = (Short) enqueteResultList.get(0).get("answerTimes");
		for(;i<enqueteResultList.size();i++){
			BeanMap enqueteResult = enqueteResultList.get(i);
			Short answerTimes = (Short) enqueteResult.get("answerTimes");
			Integer questionNo = (Integer) enqueteResult.get("questionNo");
			String answer = enqueteResult.get("answer").toString().replace("\r\n","");
			String insertDate = (String) enqueteResult.get("insertDate");
			// 改行の後処理
			if(!preAnswerTimes.equals(answerTimes)){
				while(qcnt<questionList.size()){
					answerSb.append("\t"+"\t");
					qcnt++;
				}
				answerSb.append("\r\n");
				qcnt = 1;
			}
			else if(!preQuestionNo.equals(questionNo)){
				qcnt++;
			}
			if(!preQuestionNo.equals(questionNo) || !preAnswerTimes.equals(answerTimes)){
				if(qcnt==1){
					answerSb.append(insertDate+"\t");
				}
				for(int t = qcnt;t<questionNo;t++){
					if(t!=1){
						answerSb.append("\t"+"\t");
					}
				}
				qcnt = questionNo;
				if(questionNo.equals(1)){
					answerSb.append((answer));
				}
				else{
					answerSb.append("\t" + "\t" + answer);
				}
			}
			else{
				answerSb.append("," + answer);
			}
			preQuestionNo = questionNo;
			preAnswerTimes = answerTimes;
		}
		// Same trim as the member export: the last question loses its FA column in both header
		// rows.
		headerSb.delete(headerSb.lastIndexOf("\t")-1, headerSb.length()-1);
		answerHeaderSb.delete(answerHeaderSb.lastIndexOf("\t")-3, answerHeaderSb.length()-1);
		answerHeaderSb.append("\r\n");
		headerSb.append("\r\n" + answerHeaderSb.toString());
		// The answer lines follow the two header rows, and a final CRLF ends the text.
		headerSb.append(answerSb.toString()+"\r\n");
		String result = headerSb.toString();
		String startDate = "";
		String endDate = "";

		// Blank start or end dates are shown as 未設定 in the title.
		if(StringUtil.isBlank(enqueteSumBatchForm.enquete.startDate)){
			startDate = "未設定";
		}else{
			startDate = SinaburoUtil.convertStringDateToFormat(enqueteSumBatchForm.enquete.startDate, "/");
		}

		if(StringUtil.isBlank(enqueteSumBatchForm.enquete.endDate)){
			endDate = "未設定";
		}else{
			endDate = SinaburoUtil.convertStringDateToFormat(enqueteSumBatchForm.enquete.endDate, "/");
		}

		// アンケート名、期間の入力
		String contentsTitle = "アンケート名：" + enqueteSumBatchForm.enquete.enqueteName + "\r\n";
		contentsTitle += "期間:" + startDate + " - " + endDate + "\r\n";
		contentsTitle += "回答者人数:" + enqueteSumBatchForm.answerCount  + "\r\n";
		// The title block is put before the headers; enqueteSumBatch then processes the whole text
		// and writes it to the file.
		result = contentsTitle + result;
		return result;
	}

	/**
	 * アンケートのコピー
	 * アンケートの基本情報・リプライメール情報
	 * @param eid アンケートID
	 * @param adminLoginId 登録者ID
	 */
	public void enqueteCopy(Integer eid, String adminLoginId) {
		// アンケートの基本情報のコピー
		Enquete enquete = findById(eid);
		// Only the survey row and its two notify mails are copied; questions, answers and replies
		// are not.
		enquete.enqueteName = "コピー" + enquete.enqueteName;
		// The copy starts at version 0, in progress (status 0), hidden (dispFlg 0), with empty
		// dates.
		enquete.version = 0;
		enquete.status = 0;
		enquete.dispFlg = 0;
		enquete.startDate = "";
		enquete.endDate = "";

		// The new sequence id is set on this same object, so enquete.enqueteId below refers to the
		// copy.
		insertEnquete(enquete, adminLoginId);

		// 運営用リプライメール
		AdminNotifyMail adminNotifyMail = adminNotifyMailService.findByEnqueteId(eid);
		if(adminNotifyMail != null){
			// Each mail row is re-inserted pointing at the copy, with its version reset to 0.
			adminNotifyMail.version = 0;
			adminNotifyMail.enqueteId = enquete.enqueteId;

			adminNotifyMailService.insertAdminNotifyMail(adminNotifyMail,adminLoginId);
		}

		// 本人用リプライメール
		MemberNotifyMail memberNotifyMail = memberNotifyMailService.findByEnqueteId(eid);
		if(memberNotifyMail != null){
			memberNotifyMail.version = 0;
			memberNotifyMail.enqueteId = enquete.enqueteId;

			memberNotifyMailService.insertMemberNotifyMail(memberNotifyMail,adminLoginId);
		}


	}

	/**
	 * ステータス：作成中 → 実施中
	 * バッチ処理でステータスを実施中に更新
	 * @param loginId
	 * @return 更新件数
	 */
	public int updateStatusToEnforcement(String loginId) {
		// Moves in-progress surveys (status 0) to status 1 when today's yyyymmdd string lies
		// within their start and end dates, stamping loginId. It returns the number of rows
		// changed.
		String sql = "update m_enquete set status = ?, update_date = now(), update_id = ? where to_char(now() , 'yyyymmdd') >= start_date and to_char(now() , 'yyyymmdd') <= end_date and status = ? and del_flg = ? ";
		int ret = jdbcManager.updateBySql(sql,Integer.class,String.class,Integer.class,Integer.class)
				.params(1,loginId,0,"0")
				.execute();
		return ret;
	}

	/**
	 * ステータス：実施中 → 完了
	 * バッチ処理でステータスを完了に更新
	 * @param loginId
	 * @return 更新件数
	 */
	public int updateStatusToComplete(String loginId) {
		// Moves status 1 surveys to status 2 once their end_date string sorts before today's
		// yyyymmdd.
		String sql = "update m_enquete set status = ?, update_date = now(), update_id = ? where end_date < to_char(now() , 'yyyymmdd') and status = ? and del_flg = ? ";
		int ret = jdbcManager.updateBySql(sql,Integer.class,String.class,Integer.class,Integer.class)
				.params(2,loginId,1,"0")
				.execute();
		return ret;
	}

	/**
     * アンケートバッチ処理
     * @param enqueteSumBatchForm
     * @param adminUser
     * @return 遷移先パス
     * @throws Exception
     */
	public String enqueteSumBatch(EnqueteSumBatchForm enqueteSumBatchForm , AdminUser adminUser) throws Exception{
		// アンケートサマリの作成
		EnqueteSummary enqueteSummary = new EnqueteSummary();
		// アンケートIDのセット
		enqueteSummary.enqueteId = Integer.parseInt(enqueteSumBatchForm.eid);
		// The loaded survey is kept on the form, so later steps and templates read it from there.
		enqueteSumBatchForm.enquete = findById(enqueteSummary.enqueteId);
		// ステータスのセット
		enqueteSummary.status = enqueteSumBatchForm.enquete.status;
		enqueteSummary.summaryDate = SinaburoUtil.getTimestamp();
		String pcFile = null;
		String mbFile = null;
		String spFile = null;

		//アンケートタイプが満足度調査の場合は集計させない
		if(enqueteSumBatchForm.enquete.enqueteType.intValue() == 2){
			return null;
		}

		// With no replies, nothing is written; admin runs go back to the result page, and batch
		// runs get null.
		if(!replyService.isExistAnswer(enqueteSummary.enqueteId)) {
			if(StringUtil.equals(enqueteSumBatchForm.exeKbun, "admin")) {
				return "/admin/enquete/enqueteResult/?eid=" + enqueteSumBatchForm.eid;
			}else {
				return null;
			}
		}

		// ここから集計処理
		VelocityContext context = new VelocityContext();
		// False when there are no result rows; the context is then not filled in, and no HTML is
		// produced.
		boolean makeHtmlFlg = makeEnqueteSum2(context, enqueteSumBatchForm);
		context.put("cssPath", "/em/css");
        context.put("jsPath", "/em/js");
		DateTool date = new DateTool();
		context.put("date", date);
		context.put("ContentType", "Shift_JIS");

		if(makeHtmlFlg) {
			// HTML pages are made only for types 0 and 4. Each rendered page is converted with
			// toSJIS and written as Windows-31J.
			if(enqueteSumBatchForm.enquete.enqueteType.intValue() == 0 || enqueteSumBatchForm.enquete.enqueteType.intValue() == 4) {
				String pcContents = TemplateUtil.parse("/batch/enqueteSumBatchPc_TMPUTIL.html", context);
				String mbContents = TemplateUtil.parse("/batch/enqueteSumBatchMb_TMPUTIL.html", context);
				String spContents = TemplateUtil.parse("/batch/enqueteSumBatchSp_TMPUTIL.html", context);

				// Each output path is the configured result root plus user, mb or sp, then
				// /enquete<eid>.html, and the summary row records all three.
				pcFile = RESULT_PATH_PC + "/enquete" +  enqueteSumBatchForm.eid + ".html";
				mbFile = RESULT_PATH_MB + "/enquete" +  enqueteSumBatchForm.eid + ".html";
				spFile = RESULT_PATH_SP + "/enquete" +  enqueteSumBatchForm.eid + ".html";

				logger.info("★★★pcFile★="+pcFile);

				logger.info("★★★mbFile★="+mbFile);

				logger.info("★★★spFile★="+spFile);

				enqueteSummary.outputHtmlFilename = pcFile;
				enqueteSummary.outputMbHtmlFilename = mbFile;
				enqueteSummary.outputSpHtmlFilename = spFile;

				// アンケート結果のファイル出力
				SinaburoUtil.writeFile(pcFile, SinaburoUtil.toSJIS(pcContents), "Windows-31J");
				SinaburoUtil.writeFile(mbFile, SinaburoUtil.toSJIS(mbContents), "Windows-31J");
				SinaburoUtil.writeFile(spFile, SinaburoUtil.toSJIS(spContents), "Windows-31J");
			}
		}
		// 運営からの場合、ＣＳＶを取得する また会員非会員によっても動作が異なる
		if(StringUtil.equals(enqueteSumBatchForm.exeKbun, "admin")) {
			String result = ""; // 出力内容
			DateTool dateTool = new DateTool();
			String dateStr = dateTool.format("yyyyMMdd_HHmmss",DateTool.getSystemDate());

			// Names the file after the survey id and the current yyyyMMdd_HHmmss, with a .tsv
			// extension, because the content is tab-separated.
			String csvFileName = CSV_MAKE_FILE_PATH + enqueteSumBatchForm.enquete.enqueteId + "_" + dateStr + "." + "tsv";

			// Types 1, 4 and 5 are exported per response without member data; every other type
			// uses the per-member export, which writes its own file.
			if(SinaburoUtil.contain(enqueteSumBatchForm.enquete.enqueteType, 1, 4, 5) != false){
				result = makeEnqueteResultForCsvNotLogin(enqueteSumBatchForm);
				result = SinaburoUtil.addDoubleStr(result);
				result = SinaburoUtil.toSJIS(result);
				org.seasar.framework.util.FileUtil.write(csvFileName, result.getBytes("Windows-31J"));
			}else {

				result = makeEnqueteResultForCsv(enqueteSumBatchForm, csvFileName);
			}
			enqueteSummary.outputCsvFilename = csvFileName;
		}
		// 経過報告用
		if(StringUtil.equals(enqueteSumBatchForm.exeKbun, "admin")) {
			// answerCount on the form must be numeric. Admin runs store it, replace the summary
			// under the admin's loginId and go to the file list page.
			enqueteSummary.answerCount = Integer.parseInt(enqueteSumBatchForm.answerCount);
			enqueteSummaryService.deleteInsert(enqueteSummary,adminUser.loginId);
			return "/admin/enquete/enqueteResult/resultFileList/?eid=" + enqueteSumBatchForm.eid;
		}else {
			// Batch runs record the BATCH_UPDATE property as the user and, whatever the type,
			// return null.
			enqueteSummaryService.deleteInsert(enqueteSummary,PropertyUtil.getString("BATCH_UPDATE"));

			if(enqueteSumBatchForm.enquete.enqueteType.intValue() == 0 || enqueteSumBatchForm.enquete.enqueteType.intValue() == 4) {
				return null;
			}
			return null;
		}
	}

	/**
     * アンケート集計用のベロシティコンテキストを作成します。
     *
     * @param context ベロシティコンテキスト
     * @param enqueteSumBatchForm 集計対象のForm
     * @return 集計データが存在する場合true
     * @throws IOException
     * @throws ExpectedException
     * @throws SystemException
     */
    public boolean makeEnqueteSum2(VelocityContext context, EnqueteSumBatchForm enqueteSumBatchForm) throws IOException, SystemException, ExpectedException {
    	// アンケート情報取得
    	enqueteSumBatchForm.enquete = findById(Integer.parseInt(enqueteSumBatchForm.eid));

        // アンケート回答者の年代情報を取得
    	enqueteSumBatchForm.ageList = getEnqueteAnswerAgeBySql(enqueteSumBatchForm.eid);
        // ageList and genderInfo are stored on the form so the templates can read them with the
        // per-question data.
        enqueteSumBatchForm.genderInfo= getEnqueteAnswerGenderBySql(enqueteSumBatchForm.eid);

		// アンケート集計画面表示
		// 各設問と人数のデータを作成
        enqueteSumBatchForm.enqueteResultSumList = getEnqueteResultSumBySql(enqueteSumBatchForm.eid);
        // A null list means the summary SQL returned no rows, and the caller then skips the HTML
        // output.
        if (enqueteSumBatchForm.enqueteResultSumList == null){
        	return false;
        }

        // 各質問毎の回答総数を取得
		enqueteSumBatchForm.totalCountMap = getTotalCountMap(enqueteSumBatchForm.enquete.enqueteType,enqueteSumBatchForm.enqueteResultSumList);

		// The whole form goes into the context. The templates read the survey, the grouped results
		// and totalCountMap from it, and math is available for computing values.
		context.put("enqueteSumBatchForm",enqueteSumBatchForm);

		MathTool mhtool = new MathTool();
		context.put("math", mhtool);
		return true;
    }
    /**
	 * 会員情報ダウンロード用CSV文字列取得
	 *
	 * @throws Exception
	 * @throws UnsupportedEncodingException
	 */
	public String getMemberDownloadContents(List<Member> list, boolean isMemberWithdraw, boolean hasHeader) throws UnsupportedEncodingException, Exception {

		// Builds one tab-separated line per member. Each value is quoted, and several appends
		// close the previous field's quote before opening the next.
		StringBuffer contents = new StringBuffer();

		// 項目行を付加する
		if(hasHeader){
			contents.append("\"会員ID\"" + "\t");
			contents.append("\"ログインID\"" + "\t");
			contents.append("\"パスワード\"" + "\t");
			contents.append("\"氏\"" + "\t");
			contents.append("\"名\"" + "\t");
			contents.append("\"氏(カナ)\"" + "\t");
			contents.append("\"名(カナ)\"" + "\t");
			contents.append("\"PCﾒｰﾙｱﾄﾞﾚｽ\""+ "\t");
			contents.append("\"携帯ﾒｰﾙｱﾄﾞﾚｽ\""+ "\t");
			contents.append("\"電話\"" + "\t");
			contents.append("\"性別\""+ "\t");
			contents.append("\"生年月日\""+ "\t");

			//年代は算出列　年代は生年月日から算出
			contents.append("\"年代\""+ "\t");

			contents.append("\"郵便番号\""+ "\t");
			contents.append("\"都道府県\""+ "\t");
			contents.append("\"市区町村\""+ "\t");
			contents.append("\"町名・番地\""+ "\t");
			contents.append("\"建物名\"" + "\t");

			//詳細　ポイント・メモ
			contents.append("\"ポイント\""+ "\t");

			contents.append("\"メモ\""+ "\t");

			contents.append("\"削除フラグ\"");

			// The four withdrawal columns are added only when isMemberWithdraw is true; the rows
			// below add matching fields under the same flag.
			if(isMemberWithdraw) {
				contents.append("\t" + "\"退会有無\"");
				contents.append("\t" + "\"退会日時\"");
				contents.append("\t" + "\"退会理由区分\"");
				contents.append("\t" + "\"退会理由コメント\"");
			}

			contents.append("\r\n");
		}

		// Prefecture ids are mapped to names once, so each member's prefecture is found by id.
		List<Prefecture> prefectureInfo = prefectureService.findAllOrderById();
		// 都道府県を配置
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		for(Prefecture data : prefectureInfo){
			map.put(data.prefectureId, data.prefecture);
		}

		for (Member report : list) {
			// The member id comes first on every line; makeEnqueteResultForCsv keys its merge on
			// this field.
			contents.append("\"" + report.memberId + "\"" + "\t");

			// loginId
			contents.append("\"" + report.loginId + "\"" + "\t");
			// password
			contents.append("\"" + report.password + "\"" + "\t");
			// 氏
			contents.append("\"" + report.firstName + "\"" + "\t");
			// 名
			contents.append("\"" + report.lastName + "\"" + "\t");
			// 氏(カナ)
			contents.append("\"" + report.firstNameKana + "\"" + "\t");
			// 名(カナ)
			contents.append("\"" + report.lastNameKana + "\"" + "\t");
			// PCメールアドレス
			contents.append("\"" + report.pcEmail+ "\"" + "\t");
			// 携帯メールアドレス
			contents.append("\"" +report.mbEmail+ "\"" +  "\t");
			// 電話番号
			contents.append("\"" + report.telno + "\"" + "\t" + "\"");
			// 性別
			if(report.genderCd != null){
				// 現状配信対象が0,1のみの為、合っていれば後の処理は不要
				if(report.genderCd == 0){
					// genderCd 0 is written as 男, 1 as 女, and any other value gives an empty
					// field.
					contents.append("男");
				} else if (report.genderCd == 1){
					contents.append("女");
				} else {
					contents.append("");
				}
			}
			// 生年月日
			contents.append("\""+ "\t" + "\"" + report.birthday);
			// 年代

			String age = getOld(report.birthday);
			// The age bracket comes from getOld, so a blank or future birthday gives an empty
			// field.
			contents.append("\""+ "\t" + "\"" + age );

			// 郵便番号
			contents.append("\""+ "\t" + "\"" + report.zipCode);
			// 都道府県
			contents.append("\""+ "\t" + "\"" + map.get(report.prefectureId));
			// 市区町村
			contents.append("\""+ "\t" + "\"" + report.cityName + "\"" + "\t"
					+ "\"" + report.areaName + "\"" + "\t"
					+ "\"" + report.buildingName);
			// ポイント
			contents.append("\""+ "\t" + "\"" + report.pointNum);

			// メモremove
			if(!StringUtil.isBlank(report.memo)){
				// Memo line breaks are removed so that one member stays on one line.
				contents.append("\""+ "\t" + "\"" + report.memo.replace("\r\n", ""));
			}else{
				contents.append("\""+ "\t" + "\"" + report.memo);
			}

			// 削除フラグ
			contents.append("\""+ "\t" + "\"" + "0");
			// 退会有無（歴あり＝１，歴無し＝０）
			// 退会項目を追加する場合
			if(isMemberWithdraw) {
				// 退会有無・退会日時・退会理由区分・退会理由コメント
				if(report.memberWithdraw == null) {
					// Without a withdrawal record, the flag is 0 and the other three fields are
					// empty.
					contents.append("\"" + "\t" + "\"" + 0);
					contents.append("\"" + "\t" + "\"\"" + "\t" + "\"\"" + "\t" + "\"\"");
				}else {
					contents.append("\"" + "\t" + "\"" + 1);
					contents.append("\"" + "\t" + "\"" + SinaburoUtil.dateToString(report.memberWithdraw.insertDate));
					if(report.memberWithdraw.reasonType != null){
						// The reason code is turned into text by getReason_type.
						contents.append("\"" + "\t" + "\"" + getReason_type(report.memberWithdraw.reasonType.shortValue()));
					}else{
						contents.append("\"" + "\t" + "\"");
					}
					if(!StringUtil.isBlank(report.memberWithdraw.reasonComment)){
						contents.append("\"" + "\t" + "\"" + report.memberWithdraw.reasonComment.replace("\r\n", "") + "\"");
					}else{
						contents.append("\"" + "\t" + "\"" + report.memberWithdraw.reasonComment + "\"");
					}
				}
			}

			contents.append("\r\n");
		}
		// Concatenation writes absent values as the text null; this replace removes every
		// occurrence of that text from the result.
		return contents.toString().replace("null", "");
	}
	/**
	 * 年代取得
	 * @param birth_day
	 * @return 年代
	 * @throws ParseException
	 */
	public String getOld(String birth_day) throws ParseException {
		// A blank birthday gives an empty string.
		if(StringUtil.isBlank(birth_day)){
			return "";
		}
		 // The birthday must be yyyyMMdd; otherwise parse throws ParseException, which is passed
		 // on to the caller.
		 SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		 Calendar cal = Calendar.getInstance();
		 cal.setTime(df.parse(birth_day));
		 Date now = new Date();
		 // A birthday later than now gives an empty string.
		 if(cal.getTime().after(now)){
			 return "";
		 }
		 Calendar nowCal = Calendar.getInstance();
		 nowCal.setTime(now);
		 String nowYmd = df.format(now);
		 // Subtracting two yyyyMMdd numbers and dividing by 10000 gives full years, so dividing by
		 // 100000 and multiplying by 10 gives the decade. For example, a difference of 345678
		 // gives 3 * 10 = "30".
		 String old = (Long.parseLong(nowYmd) - Long.parseLong(birth_day)) / 100000 * 10 + "";

		 return old;
	}
	/**
	 * 退会理由取得
	 * @param type
	 * @return 退会理由
	 */
	public String getReason_type(int type){
		// The properties are loaded on every call; each of the three keys must exist, or toString
		// on the missing value throws.
		Properties prop = PropertyUtil.getProperties("application_ja", false);
		String withDrawCheckBoxComment0 = prop.get("withDraw.checkBoxComment0").toString();
		String withDrawCheckBoxComment1 = prop.get("withDraw.checkBoxComment1").toString();
		String withDrawCheckBoxComment2 = prop.get("withDraw.checkBoxComment2").toString();

		String result = "";

		int remaining = type;
		ArrayList<String> list = new ArrayList<String>();
		// type is read as bit flags: 4 selects comment 2, 2 selects comment 1, 1 selects comment
		// 0. They are collected from high to low.
		if((remaining-4)>=0){
			list.add(withDrawCheckBoxComment2);
			remaining = remaining - 4;
		}
		if((remaining-2)>=0){
			list.add(withDrawCheckBoxComment1);
			remaining = remaining - 2;
		}
		if((remaining-1)>=0){
			list.add(withDrawCheckBoxComment0);
			remaining = remaining - 1;
		}



		// The list is joined in reverse, so the lowest flag comes first. Type 5 gives
		// comment0:comment2, and type 0 gives an empty string.
		if(!list.isEmpty()){
			result =list.get(list.size()-1);
		}
		for(int i=list.size()-2;i>=0;i--){
			result += ":" + list.get(i);
		}

		return result;
	}
}
