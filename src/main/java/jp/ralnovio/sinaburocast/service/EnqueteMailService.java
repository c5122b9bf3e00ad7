/*
 * Manages survey delivery mails in t_enquete_mail: searching them for paged lists, sending them to
 * a recipient list, deleting them, and picking the ones due for batch sending.
 * insertRegistMailSendLogic first inserts or refreshes the delivery row, then fills member
 * placeholders into the body for each recipient, sends through MailUtil and records each outcome
 * with enqueteMailSendResultService. It then writes the totals back with status 1. Recipients come
 * from the caller, or from fileRead, which turns an uploaded CSV into address-only members. Both
 * list methods set the form's paging from a count query before fetching the page.
 */
package jp.ralnovio.sinaburocast.service;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.annotation.Resource;
import javax.mail.MessagingException;

import jp.ralnovio.sinaburocast.common.util.MailUtil;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.csv.MailCsv;
import jp.ralnovio.sinaburocast.dto.MailSendResultDto;
import jp.ralnovio.sinaburocast.entity.DeliveryGroupMember;
import jp.ralnovio.sinaburocast.entity.EnqueteMail;
import jp.ralnovio.sinaburocast.entity.EnqueteMailSendResult;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.MemberNotifyMail;
import jp.ralnovio.sinaburocast.form.admin.mail.MailResultForm;
import jp.ralnovio.sinaburocast.form.admin.mail.MailSearchForm;
import jp.ralnovio.sinaburocast.helper.KeyHelper;
import jp.ralnovio.sinaburocast.service.csv.CsvService;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.struts.upload.FormFile;
import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.SqlSelect;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;
import org.seasar.framework.util.StringUtil;

/**
 * アンケート配信に関するサービスです。
 */
@Component(instance = InstanceType.SINGLETON)
public class EnqueteMailService extends AbstractService<EnqueteMail> {

	/** ロガー */
	private final Logger logger = Logger.getLogger(getClass());

	/** アンケート配信ID用シーケンス名 */
	private final static String ID_SEQ_NAME = "enquete_mail_id_seq";

	/** グループユーザー関連付けサービス */
	public DeliveryGroupMemberService deliveryGroupMemberService;

	/** アンケート配信結果サービス */
	public EnqueteMailSendResultService enqueteMailSendResultService;

	/** 会員通知メールサービス */
    public MemberNotifyMailService memberNotifyMailService;

    /** CSVサービス */
    public CsvService<MailCsv> csvService;

    /** アンケート配信アドレス一時テーブルサービス */
	public EnqueteMailAddressTmpService enqueteMailAddressTmpService;

	/** キーヘルパー */
	public KeyHelper keyHelper;

	/** リクエストスコープ用Map */
    @Resource
    protected Map requestScope;

	/**
	 * アンケート配信IDでアンケート配信を取得します。
	 * @param enqueteMailId アンケート配信ID
	 * @return アンケート配信Entity
	 */
    public EnqueteMail findById(Integer enqueteMailId) {
        // Looks up the row by its primary key; the other methods here reload through it before
        // each update or delete.
        return select().id(enqueteMailId).getSingleResult();
    }

	/**
	 * 配信データをID順で検索します。
	 * @param pageKey ページキー
	 * @param curPage 現在ページ
	 * @param mailSearchForm 検索フォーム
	 * @return アンケート配信Entityリスト
	 */
    public List<EnqueteMail> findAllOrderById(String pageKey, Integer curPage, MailSearchForm mailSearchForm) {
    	// flg records whether any condition has been appended yet, so that each later condition
    	// gets an " and " prefix.
    	AutoSelect<EnqueteMail> resultCnt;
    	boolean flg = false;

    	StringBuffer sql = new StringBuffer();
    	List<Object> values = new ArrayList<Object>();

    	// mailSubject must not be null, because trim is called on it before the blank check.
    	if(!StringUtil.isBlank(mailSearchForm.mailSubject.trim())){
			sql.append(" subject like ? ");
			// Percent signs in the input are backslash-escaped before wrapping, so "50%" becomes
			// the parameter "%50\%%".
			values.add("%" + mailSearchForm.mailSubject.trim().replace("%","\\%") + "%");
    		flg = true;
    	}

    	if (!StringUtil.isBlank(mailSearchForm.fromDay)) {
    		if(flg){
    			sql.append(" and ");
    		}
    		sql.append(" to_char (insert_date, 'yyyyMMdd') >= ? ");
    		// Slashes are stripped so a yyyy/MM/dd input compares as a fixed-width yyyyMMdd string
    		// against to_char(insert_date).
    		values.add(mailSearchForm.fromDay.replaceAll("\\/", ""));
    		flg = true;
    	}
    	if (!StringUtil.isBlank(mailSearchForm.toDay)) {
    		if(flg){
    			sql.append(" and ");
    		}
    		sql.append(" to_char (insert_date, 'yyyyMMdd') <= ? ");
    		values.add(mailSearchForm.toDay.replaceAll("\\/", ""));
    		flg = true;
    	}

    	if(mailSearchForm.backFlg){
    		if(flg){
    			sql.append(" and ");
    		}
    		// backFlg limits the rows to those inserted within the last month, relative to the
    		// database clock.
    		sql.append(" insert_date > current_timestamp + '-1 month' ");
    		flg = true;
    	}

		//件数取得
		if(flg){
			// The count uses the same condition and parameters as the page query, so the paging
			// matches the rows fetched.
			resultCnt = select().where(sql.toString(), values.toArray());
		}else{
			resultCnt = select();
		}
        // Paging is set on the form from this total before the offset and limit are read for the
        // page fetch below.
        mailSearchForm.setPaging(null, curPage, resultCnt.getCount());

        //データ取得
		if(flg){
			// Newest rows come first; offset and limit come from the form for the given page key.
			return select().where(sql.toString(), values.toArray()).orderBy("insert_date desc").offset(mailSearchForm.getOffSet(pageKey)).limit(mailSearchForm.getLimit(pageKey)).getResultList();
		}else{
			return select().orderBy("insert_date desc").offset(mailSearchForm.getOffSet(pageKey)).limit(mailSearchForm.getLimit(pageKey)).getResultList();
		}
    }


    /**
     * メール配信をID順で配信結果画面の一覧用に検索し、取得します。
     * @param pageKey ページキー
     * @param curPage 現在ページ
     * @param mailResultForm 検索フォーム
     * @return メール配信リスト
     */
    public List<MailSendResultDto> findAllOrderByIdResult(String pageKey, Integer curPage, MailResultForm mailResultForm) {

    	//SQL作成
    	StringBuilder sb = new StringBuilder();
    	// The union is wrapped in a derived table so the type filter and the ORDER BY apply to the
    	// combined rows.
    	sb.append(" SELECT ");
    	sb.append("     * ");
    	sb.append(" FROM ");
    	sb.append("     ( ");

    	//アンケート配信
    	sb.append("         SELECT ");
    	sb.append("             enquete_mail_id ");
    	sb.append("             ,subject ");
    	sb.append("             ,delivery_date ");
    	sb.append("             ,delivery_total_num ");
    	sb.append("             ,delivery_success_num ");
    	sb.append("             ,delivery_fail_num ");
    	sb.append("             ,update_date ");
    	sb.append("             ,CASE ");
    	// TYPE is 0 for deliveries without a linked survey and 1 for those with one; notify mails
    	// below are type 2.
    	sb.append("                 WHEN enquete_id IS null THEN 0 ");
    	sb.append("                 ELSE 1 ");
    	sb.append("             END AS TYPE ");
    	sb.append("         FROM ");
		sb.append("             t_enquete_mail ");
    	sb.append("         WHERE ");
    	// Only finished deliveries are listed; insertRegistMailSendLogic sets status 1 once
    	// sending is done.
    	sb.append("             status = 1 ");

    	//会員通知メール配信
    	sb.append("         UNION ALL ");
    	sb.append("         SELECT ");
    	// A UNION takes its column names from the first SELECT, so this id lands in
    	// enquete_mail_id and is read below as dto.enqueteMailId.
    	sb.append("             mail.member_notify_mail_id AS member_notify_mail_id ");
    	// The subject is left empty here and filled in after the fetch from the notify mail's
    	// survey name.
    	sb.append("             ,'' AS subject ");
    	sb.append("             ,MAX (result.insert_date) AS delivery_date ");
    	sb.append("             ,COUNT(*) AS delivery_total_num ");
    	// A null or zero result code counts as a success and any other code as a failure, so every
    	// grouped row falls into exactly one of the two sums.
    	sb.append("             ,SUM (CASE WHEN COALESCE (send_result_cd ,0) = 0 THEN 1 ELSE 0 END) AS delivery_success_num ");
    	sb.append("             ,SUM (CASE WHEN COALESCE (send_result_cd ,0) != 0 THEN 1 ELSE 0 END) AS delivery_fail_num ");
    	sb.append("             ,MAX (result.update_date) AS update_date ");
    	sb.append("             ,2 AS TYPE ");
    	sb.append("         FROM ");
		sb.append("             t_notify_mail_send_result result ");
		sb.append("             INNER JOIN t_member_notify_mail mail ");
    	sb.append("             ON  mail.member_notify_mail_id = result.member_notify_mail_id ");
    	sb.append("         GROUP BY ");
    	sb.append("             mail.member_notify_mail_id ");

    	sb.append("     ) mail_result ");

    	Object[] values = null;
    	// A selectType of -1 means all types; any other value filters to that type with a bound
    	// parameter.
    	if(mailResultForm.selectType != -1){
    		sb.append("     WHERE type = ? ");
    		values = new Object[]{mailResultForm.selectType};
    	}else{
    		values = new Object[]{};
    	}

    	//ORDER BY
    	sb.append(" ORDER BY ");
    	sb.append("     update_date desc ");

    	//件数取得
		long resultCnt = jdbcManager.getCountBySql(sb.toString(), values);

        mailResultForm.setPaging(null, curPage, resultCnt);

        //データ取得

        List<MailSendResultDto> mailSendResultDtoList = jdbcManager.selectBySql(MailSendResultDto.class, sb.toString(), values).limit(mailResultForm.getLimit(pageKey)).offset(mailResultForm.getOffSet(pageKey)).getResultList();

		for (MailSendResultDto dto : mailSendResultDtoList) {
			// For notify-mail rows the subject is filled from the notify mail's survey name; a row
			// whose notify mail is not found keeps the empty subject.
			if (dto.type == 2) {
				MemberNotifyMail mail = memberNotifyMailService.findById(dto.enqueteMailId);
				if (mail != null) {
					dto.subject = mail.enquete.enqueteName;
				}
			}
		}

		return mailSendResultDtoList;
    }

	/**
	 * アンケート配信Entityを登録します。
	 * @param enqueteMail アンケート配信Entity
	 * @param insId 更新者
	 * @return アンケート配信ID
	 */
	public int insertEnqueteMail(EnqueteMail enqueteMail, String insId){
		// The id is drawn from the sequence before the insert, so it is known without reading the
		// row back.
		enqueteMail.enqueteMailId = getSeqNextVal(Integer.class, ID_SEQ_NAME);
		int result = super.insert(enqueteMail, insId);
		if(result != 1){
			// If the insert does not affect exactly one row the id is cleared, and unboxing it in
			// the return then throws a NullPointerException instead of returning an id.
			enqueteMail.enqueteMailId = null; // IDを削除
		}
		return enqueteMail.enqueteMailId;
	}

	/**
	 * メール配信情報を設定し、配信します。
     * @param enqueteMail アンケート配信Entity
	 * @param insId ユーザーID
	 * @param enqUrl システムURL
	 * @param list メールアドレスリスト
	 * @return 更新件数
	 * @throws Exception
	 */
	public int insertRegistMailSendLogic(EnqueteMail enqueteMail, String insId, String enqUrl, List<DeliveryGroupMember> list)
			throws Exception {
		int retValue = 0;
		int enqueteMailId;
		// A null id means a new delivery: it is stamped with the current time and inserted, and
		// the new id becomes enqueteMailId.
		if (enqueteMail.enqueteMailId == null) {

			enqueteMail.deliveryDate = SinaburoUtil.getTimestamp();

			//配信管理登録
			retValue = this.insertEnqueteMail(enqueteMail, insId);
			enqueteMailId = retValue;

		} else {

			// For an existing delivery, the delivery date, version, insert date and inserting user
			// are copied from the stored row, so this update keeps them.
			EnqueteMail info = this.findById(enqueteMail.enqueteMailId);
			enqueteMail.deliveryDate = info.deliveryDate;
			enqueteMail.version = info.version;
			enqueteMail.insertDate = info.insertDate;
			enqueteMail.insId = info.insId;

			//配信管理更新
			retValue = this.update(enqueteMail, insId);

			enqueteMailId = enqueteMail.enqueteMailId;
		}

		int mailTotalNum = 0;
		int deliveryFailNum = 0;

		for (DeliveryGroupMember member : list) {

			String email = null;
			// A deliveryTargetType of "0" sends to the PC address and any other value to the
			// mobile address; members without that address are skipped and are left out of every
			// count.
			if(enqueteMail.deliveryTargetType.equals("0")){
				if (StringUtil.isBlank(member.member.pcEmail)) {
					continue;
				}
				email = member.member.pcEmail;
			}else{
				if (StringUtil.isBlank(member.member.mbEmail)) {
					continue;
				}
				email = member.member.mbEmail;
			}

			String contents = enqueteMail.mailBody;
			String name = null;
			// When both names are blank a fixed label is used; otherwise blanks become empty, so
			// firstName "A" with a blank lastName gives "A ".
			if(StringUtil.isBlank(member.member.firstName) && StringUtil.isBlank(member.member.lastName)){
				name = "eモニ会員";
			}else{
				name = (StringUtil.isBlank(member.member.firstName) ? "" : member.member.firstName)
						+ " "
						+ (StringUtil.isBlank(member.member.lastName) ? "" : member.member.lastName);
			}

			// quoteReplacement stops a '$' or '\' in member data from being read as a group
			// reference; memberId and pointNum are digits only, so they are passed unquoted.
			contents = contents.replaceAll("\\%memberName\\%", Matcher.quoteReplacement(name));
			contents = contents.replaceAll("\\%loginId\\%", Matcher.quoteReplacement(member.member.loginId));
			contents = contents.replaceAll("\\%passWord\\%", Matcher.quoteReplacement(member.member.password));
			if (member.member.memberId != null) {
				contents = contents.replaceAll("\\%memberId\\%",
						member.member.memberId.toString());
			}
			// pointNum must not be null here; fileRead sets it to 0 for CSV recipients for this
			// reason.
			contents = contents.replaceAll("\\%pointNum\\%", member.member.pointNum.toString());

			int next=0;

			// Each %enqUrlN% token becomes a per-member survey URL. For %enqUrl12%, enqId is "12",
			// the key is built from memberId, 12 and the month, day and hour properties, and every
			// %enqUrl12% is replaced with enqUrl plus "/em/user/enquete/?qUrlId=" plus the key.
			// The loop repeats until no "%enqUrl" remains, so an id that is not numeric makes
			// parseInt throw.
			if(contents.indexOf("%enqUrl") >= 0) {
				// プロパティを取得
				String month = PropertyUtil.getProperty("ENQUETE_KEY_MONTH");
				String day = PropertyUtil.getProperty("ENQUETE_KEY_DAY");
				String hour = PropertyUtil.getProperty("ENQUETE_KEY_HOUR");

				do {
					// アンケートID取得
					String enqId = contents.substring(contents.indexOf("%enqUrl") + 7,
							contents.indexOf("%", contents.indexOf("%enqUrl") + 7));

					next = contents.indexOf("%enqUrl") + 7;

					// キー作成
					String key = keyHelper.encrypt(member.member.memberId, Integer.parseInt(enqId), Integer.parseInt(month),
							Integer.parseInt(day), Integer.parseInt(hour));

					// アンケートURL作成
					String serverUrl = enqUrl + "/em/user/enquete/?qUrlId=" + key;

					// キーを置換
					contents = contents.replaceAll("\\%enqUrl" + enqId + "\\%", serverUrl);

				} while (contents.indexOf("%enqUrl") >= 0);
			}

			String title = enqueteMail.subject;
			StringBuilder body = new StringBuilder();
			body.append(contents);
			EnqueteMailSendResult enqueteMailSendResult = new EnqueteMailSendResult();
			enqueteMailSendResult.enqueteMailId = enqueteMailId;
			enqueteMailSendResult.memberId = member.member.memberId;
			enqueteMailSendResult.email = email;
			// Zero marks success; the catch block overwrites it when sending fails.
			enqueteMailSendResult.sendResultCd = 0;
			try {
				// メール送信
				enqueteMailSendResult.messageId = MailUtil.send(email, title,
						body.toString());
			} catch (MessagingException e) {
				// Only MessagingException is caught; any other exception aborts the loop, leaving
				// later recipients unsent and the totals unwritten.
				deliveryFailNum += 1;
				logger.error("Mail send failed." + e.toString());

				// Fields are parsed from the exception text; for "SMTPAddressFailedException: 550
				// 5.1.1 ...: reason" the code is 550, the status is "5.1.1" and the result text is
				// what follows the next colon.
				if (e.toString().contains("SMTPAddressFailedException:")) {
					enqueteMailSendResult.sendResultCd = Integer.valueOf(SinaburoUtil.extractRegexString(e.toString(),
							"SMTPAddressFailedException: (\\d+) ", 1));

					enqueteMailSendResult.statusCd = SinaburoUtil.extractRegexString(e.toString(),
							"SMTPAddressFailedException: \\d+ ([^\\s]+)", 1);

					enqueteMailSendResult.sendResult = SinaburoUtil.extractRegexString(e.toString(),
							"SMTPAddressFailedException: [^:]+: (.+)$", 1);
				} else if (e.toString().contains("java.net.ConnectException:")) {
					// Connection failures get the fixed code 451 and all other failures get 999;
					// every failed send is stored with the message id "FAILED".
					enqueteMailSendResult.sendResultCd = 451;
					enqueteMailSendResult.sendResult = SinaburoUtil.extractRegexString(e.toString(),
							"java.net.ConnectException: (.+)$", 1);
				} else {
					enqueteMailSendResult.sendResultCd = 999;
				}

				enqueteMailSendResult.messageId = "FAILED";
			}

			// メール送信結果登録
			enqueteMailSendResultService.insertEnqueteMail(enqueteMailSendResult,
					insId);

			mailTotalNum += 1;

		}

		// The row is reloaded so the final update uses the version, insert date and inserting user
		// as stored after the insert or update above.
		EnqueteMail info = this.findById(enqueteMailId);
		enqueteMail.version = info.version;
		enqueteMail.insertDate = info.insertDate;
		enqueteMail.insId = info.insId;

		enqueteMail.deliveryTotalNum = mailTotalNum;
		// The success count is derived as attempts minus failures; for 10 attempts and 2 failures
		// this gives 8.
		enqueteMail.deliverySuccessNum = (mailTotalNum - deliveryFailNum);
		enqueteMail.deliveryFailNum = deliveryFailNum;
		// Status 1 marks the delivery as sent, which removes it from findAllBatch (status 0) and
		// adds it to the result list.
		enqueteMail.status = 1;

		// The stored row's delivery method decides this, not the argument's; method "1" restamps
		// the delivery date to the time sending finished.
		if(info.deliveryTargetMethod.equals("1")){
			enqueteMail.deliveryDate = SinaburoUtil.getTimestamp();
		}

		retValue = this.update(enqueteMail, insId);

		// Returns the update count of this final update, not the earlier insert or update.
		return retValue;
	}

    /**
     * CSV内容を読み、会員を読みます。
     * @param file アップロードファイル
     * @return グループメンバーリスト
     * @throws Exception
     */
    public List<DeliveryGroupMember> fileRead(FormFile file) throws Exception {
    	InputStream in = null;
        List<DeliveryGroupMember> deliveryGroupMemberList = new ArrayList<DeliveryGroupMember>();
        StringBuffer isOk = new StringBuffer( "OK" );

        try {
            in = file.getInputStream();
            // The upload is decoded as Windows-31J before CSV parsing.
            String csvData = IOUtils.toString(in, "Windows-31J");
            List<MailCsv> list = csvService.parseAll(
                    csvData, MailCsv.class, isOk);

            for( MailCsv csv : list ){

            	DeliveryGroupMember deliveryGroupMember = new DeliveryGroupMember();
            	Member member = new Member();
            	// The address is set as both the PC and mobile address, so it is used whichever
            	// target type the delivery has.
            	member.pcEmail = csv.mailAddress;
            	member.mbEmail = csv.mailAddress;
            	// Names, login and password are empty strings and pointNum is 0, so the
            	// placeholder replacement in insertRegistMailSendLogic has non-null values;
            	// memberId stays null, so %memberId% is left in the body.
            	member.firstName = "";
            	member.lastName = "";
            	member.loginId = "";
            	member.password = "";
            	member.memberId = null;
            	member.pointNum = 0;
            	deliveryGroupMember.member = member;
            	deliveryGroupMemberList.add(deliveryGroupMember);

            }

			return deliveryGroupMemberList;

        } finally {
            // closeQuietly in finally closes the stream even when reading or parsing throws.
            IOUtils.closeQuietly(in);
        }
    }

	/**
	 * アンケート配信Entityを物理削除します。また、アンケート配信結果と紐づきすべてのレコードを削除します。
	 * @param enqueteMail アンケート配信Entity
	 * @return 削除件数
	 */
	public int deleteMail(EnqueteMail enqueteMail) {
		// Send results and temporary address rows are deleted first and the delivery row last,
		// after the rows that reference its id.
		int result = 0;
		//メール送信結果削除
		List<EnqueteMailSendResult> deleteInfo = enqueteMailSendResultService.findAllOrderById(enqueteMail.enqueteMailId);
		for(EnqueteMailSendResult infoDelete : deleteInfo){
			enqueteMailSendResultService.delete(infoDelete);
		}
		//アドレステーブル削除
		enqueteMailAddressTmpService.deleteByEnqueteMailId(enqueteMail.enqueteMailId);

		//メール配信削除
		EnqueteMail info = findById(enqueteMail.enqueteMailId);
		// The stored row is reloaded and deleted, so the delete uses its current version, not the
		// argument's.
		result = super.delete(info);

		return result;
	}

	/**
	 * 一括配信処理用のEntityを取得します。
	 * @return アンケート配信Entityリスト
	 */
	public List<EnqueteMail> findAllBatch() {

		StringBuffer sql = new StringBuffer();
    	List<Object> values = new ArrayList<Object>();

		// Due deliveries are those with status 0 whose delivery date is no later than the
		// database's current time.
		sql.append(" delivery_date <= current_timestamp and status =? ");

		values.add(0);

		// The oldest delivery date comes first, so earlier deliveries are handled first.
		return select().where(sql.toString(), values.toArray()).orderBy("delivery_date").getResultList();

	}


}
