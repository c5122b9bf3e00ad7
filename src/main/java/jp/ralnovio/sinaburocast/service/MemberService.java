/*
 * Handles member data and the work around it. It looks members up by id, login id or email, either
 * with or without the active-row flags. It registers members and mails them a one-time token link,
 * and it runs the admin search with paging plus an unpaged version for CSV output. It builds
 * monthly and daily reports of registrations and withdrawals. It updates members while keeping the
 * point ledger and withdrawal rows in line, erases members' personal data, and imports members in
 * bulk from CSV. Every new member id comes from the member_id_seq sequence, and each write passes
 * an operator id to the inherited insert or update. Erased members carry delFlg 2 and are excluded
 * from both search methods.
 */
package jp.ralnovio.sinaburocast.service;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import javax.mail.MessagingException;

import jp.ralnovio.sinaburocast.common.SinaburoConstant;
import jp.ralnovio.sinaburocast.common.util.MailUtil;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.csv.MemberInfoCsv;
import jp.ralnovio.sinaburocast.dto.MemberDetailDto;
import jp.ralnovio.sinaburocast.dto.MemberReportDto;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.DeliveryGroup;
import jp.ralnovio.sinaburocast.entity.DeliveryGroupMember;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.MemberWithdraw;
import jp.ralnovio.sinaburocast.entity.Message;
import jp.ralnovio.sinaburocast.entity.PasswordMailSend;
import jp.ralnovio.sinaburocast.entity.PointGet;
import jp.ralnovio.sinaburocast.form.admin.member.MemberReportForm;
import jp.ralnovio.sinaburocast.form.admin.member.MemberSearchForm;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.beans.util.BeanMap;
import org.seasar.framework.beans.util.Beans;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;
import org.seasar.framework.util.StringUtil;

/**
 * Registered as one shared instance in the Seasar2 container, so the service must not keep
 * per-request state; the public service fields below are filled in by the container's automatic
 * binding.
 */
@Component(instance=InstanceType.SINGLETON)
public class MemberService extends AbstractService <Member>
{
	/**
	 * Sequence passed to getSeqNextVal by insertMember and insertMemberAdmin; the value becomes
	 * memberId before the row is inserted.
	 */
	private static final String ID_SEQ_NAME = "member_id_seq";

	/**
	 * Collaborators used below: messageService supplies mail templates by numeric id,
	 * passwordMailSendService stores one-time tokens, pointGetService keeps the point ledger,
	 * memberWithdrawService keeps withdrawal rows, and the delivery-group services are cleaned up
	 * when a member is erased.
	 */
	public  MessageService messageService;

	public  MemberWithdrawService memberWithdrawService;

	public  PasswordMailSendService passwordMailSendService;

	public  PointDonationService pointDonationService;

	public  PointGetService pointGetService;

	public  GiftExchangeService giftExchangeService; 

	public  DeliveryGroupMemberService deliveryGroupMemberService; 

	public  DeliveryGroupService deliveryGroupService; 
	
	public  ReplyService replyService;
	
	public  EnqueteMailSendResultService enqueteMailSendResultService;

	/**
	 * 会員情報登録</br>
	 *
	 * @param member
	 * @param insId
	 * @return 更新結果
	 *
		 */
	public int insertMember(Member member,String insId)
	{
		// The id is set on the caller's object before the insert, so after this call the caller
		// can read member.memberId; insertRegistMailSendLogic and memberAllRegist rely on this to
		// link token and point rows to the new member.
		member.memberId = this.getSeqNextVal(Integer.class, ID_SEQ_NAME);
		// Returns the inherited insert's row count; callers treat 1 as success.
		return super.insert(member,insId);
	}
	
	/**
	 *
	 * IDから会員情報を取得
	 * @param memberId
	 * @return 会員情報
	 */
	public Member findById(Integer memberId)
	{
		// Only rows with validFlg 1 and delFlg 0 match, so withdrawn, disabled or erased members
		// give null from getSingleResult.
		return  select()
				.id(memberId)
				.where(new SimpleWhere()
				.eq("validFlg","1")
				.eq("delFlg", "0"))
				.getSingleResult();
	}
	
	/**
	 *
	 * IDから会員情報を取得
	 * @param memberId
	 * @return 会員情報
	 */
	public Member findByDeleteId(Integer memberId)
	{
		// No flag filter, so withdrawn and erased rows are found too; deleteMember and the CSV
		// import use this to reach members that findById would hide.
		return  select()
				.id(memberId)
				.getSingleResult();
	}
	


	public Member findByUserId(String userId)
	{
        // Active-row lookup by loginId; getSingleResult expects at most one row, so two active
        // members with the same login id make the query fail instead of returning one of them.
        return  select()
				.where(new SimpleWhere()
						       .eq("loginId", userId)
						       .eq("validFlg","1")
						       .eq("delFlg", "0"))
				.getSingleResult();
	}

    /**
     * Matches the address against either the mobile or the PC column in one raw SQL condition,
     * binding del_flg 0 and valid_flg 1. It returns a list because one address can belong to
     * several members.
     */
    public List<Member> findByEmail(String email) {
    	return jdbcManager
	    			   .from(Member.class)
	    			   .where(" ? in (mb_email,pc_email) and del_flg = ? and valid_flg = ? ", email, Integer.parseInt("0"), 1)
	    			   .getResultList(); 
	}
    
	public Member findByPcEmail(String mail)
	{
        // Active-member lookup on the PC address column only; findByEmail checks both columns at
        // once.
        return  select()
				.where((new SimpleWhere()
						       .eq("pcEmail", mail)
						       .eq("validFlg","1")
						       .eq("delFlg", "0")))
				.orderBy("memberId asc")
				.getSingleResult();
	}
	
	public Member findByMoEmail(String mail)
	{
        // Same as findByPcEmail but on the mobile address column mbEmail.
        return  select()
				.where((new SimpleWhere()
						       .eq("mbEmail", mail)
						       .eq("validFlg","1")
						       .eq("delFlg", "0")))
				.orderBy("memberId asc")
				.getSingleResult();
	}

	public List<Member> findByLoginId(String loginId)
	{
		// Returns every active row for the login id, oldest member id first, so a duplicate shows
		// up as a list longer than one rather than as an error.
		return select()
				.where((new SimpleWhere()
						      .eq("loginId", loginId)
						      .eq("validFlg","1")
						      .eq("delFlg", "0")))
				.orderBy("memberId asc")
				.getResultList();
	}

	/**
	 * Inserts the member and, only when exactly one row was inserted, mails stored message 2 to
	 * email with the login id, password and a new one-time token filled in. Returns the insert
	 * count; with 0 nothing is mailed and no token is stored.
	 */
	public int insertRegistMailSendLogic(Member member,String email, String url) throws MessagingException, UnsupportedEncodingException
	{
	
		int retValue = 0;

		// The member's own loginId is recorded as the inserting operator.
		retValue = insertMember(member,member.loginId);

		if(retValue == 1){
			Message messageInfo =  messageService.findById(2);
			String contents = messageInfo.message;
			// Stored templates hold the four characters backslash, r, backslash, n as plain text;
			// this turns each such group into a real CRLF before the placeholders are filled.
			contents = contents.replace("\\r\\n", "\r\n");
			StringBuilder body = new StringBuilder();
			contents = contents.replaceAll("\\%loginId\\%", member.loginId);
			// The password goes through Matcher.quoteReplacement because replaceAll reads $ and
			// backslash in the replacement as group references; a password such as a$1b would
			// otherwise throw, since the pattern has no group 1.
			contents = contents.replaceAll("\\%passWord\\%", Matcher.quoteReplacement(member.password));

			// Every MEMBER_REGIST token already issued is loaded so the new token can be checked
			// against all of them.
			List<PasswordMailSend> passwordMailSends = passwordMailSendService.findAllByMailType(SinaburoConstant.MailType.MEMBER_REGIST);
			
			PasswordMailSend passwordMailSend = new PasswordMailSend();
			
			ArrayList<String> onetimeTicketList = new ArrayList<String>();
			for(PasswordMailSend pms :passwordMailSends){
				onetimeTicketList.add(pms.onetimeTicket);
			}
			
			// Number of months the token stays valid, read as text from configuration;
			// Integer.parseInt throws if the value is not numeric.
			String month = PropertyUtil.getProperty("mail.add_regist_expired_month");
			passwordMailSend.memberId = member.memberId;
			passwordMailSend.expiredDate = SinaburoUtil.addMonth(Integer.parseInt(month));
			passwordMailSend.mailType = SinaburoConstant.MailType.MEMBER_REGIST;
			
			//onetimeTicketが被らないようにする
			do {
				// 30 characters limited to letters and digits by the two true flags, drawn with a
				// SecureRandom; start and end of 0 leave the character range unrestricted before
				// that filter. The loop draws again while the value equals any loaded token, so
				// the stored token is unique among MEMBER_REGIST rows read above.
				passwordMailSend.onetimeTicket = RandomStringUtils.random(30, 0, 0, true, true, null, new SecureRandom());
			} while(onetimeTicketList.contains(passwordMailSend.onetimeTicket));
			
			// The placeholder is replaced by a whole query-string fragment, ?onetimeTicket=
			// followed by the token, not by the bare token.
			contents = contents.replaceAll("\\%OneTimeTicket\\%","?onetimeTicket="+ passwordMailSend.onetimeTicket);

			String title = "e-モニター会員登録認証メール";
			body.append(contents);
			// The token row is stored before the mail is sent, so the link in the mail refers to
			// an existing row; a MessagingException from sending reaches the caller after both
			// inserts have run.
			passwordMailSendService.insertPasswordMailSend(passwordMailSend,"REGIST");
			MailUtil.send(email, title, body.toString());

			return retValue;
		}else{
			return retValue;
		}
	}
	/**
	 * Mails stored message 7 to email with the login id and password, and a login link made of url
	 * followed by /em/user/login/; a url ending in a slash would therefore produce a double slash.
	 */
	public void memberRegisterd(Member member,String email, String url) throws MessagingException, UnsupportedEncodingException
	{					
		Message messageInfo =  messageService.findById(7);
		String contents = messageInfo.message;
		contents = contents.replace("\\r\\n", "\r\n");
		StringBuilder body = new StringBuilder();
		contents = contents.replaceAll("\\%loginId\\%", member.loginId);
		contents = contents.replaceAll("\\%passWord\\%", Matcher.quoteReplacement(member.password));
		contents = contents.replaceAll("\\{url\\}", url +"/em/user/login/");

		String title = "e-モニター会員登録認証メール";
		body.append(contents);
		MailUtil.send(email, title, body.toString());
	}
	
	/**
	 * 会員検索処理
	 */
	public  List<MemberDetailDto> findByMemberList(String pageKey, Integer curPage, MemberSearchForm memberSearchForm,boolean groupflg) {
		// Admin search. A raw SQL condition is built from every non-blank form field, the matches
		// are counted to set the form's paging, then one page is loaded (or every match when
		// groupflg is true), newest member id first, and mapped to MemberDetailDto. flg records
		// whether a condition has been written yet: each later block adds " and " only when it is
		// true. The ? placeholders must stay in the same order as the entries added to values.
		boolean flg = false;
		StringBuffer sql = new StringBuffer();
		List<Object> values = new ArrayList<Object>();

		if (!StringUtil.isBlank(memberSearchForm.memberId)) {
			// The id is compared as text after a cast, so the form string is bound without parsing
			// and a non-numeric input simply matches nothing.
			sql.append(" CAST(member_id as varchar) = ? ");
			values.add(memberSearchForm.memberId);
			flg = true;
		}

		if (!StringUtil.isBlank(memberSearchForm.loginId)) {
			if (flg) {
				sql.append(" and ");
			}
			sql.append("login_Id like ? ");
			// Partial match: the input is trimmed, each % is escaped with a backslash so it
			// matches a literal percent sign, and % is added on both sides; every text field below
			// uses the same pattern.
			values.add("%" + memberSearchForm.loginId.trim().replace("%", "\\%") + "%");
			flg = true;
		}

		if (!StringUtil.isBlank(memberSearchForm.firstName)) {
			if (flg) {
				sql.append(" and ");
			}
			sql.append("first_name like ? ");
			values.add("%" + memberSearchForm.firstName.trim().replace("%", "\\%") + "%");
			flg = true;
		}

		if (!StringUtil.isBlank(memberSearchForm.lastName)) {
			if (flg) {
				sql.append(" and ");
			}
			sql.append("last_name like ? ");
			values.add("%" + memberSearchForm.lastName.trim().replace("%", "\\%") + "%");
			flg = true;
		}

		if (!StringUtil.isBlank(memberSearchForm.firstNameKana)) {
			if (flg) {
				sql.append(" and ");
			}
			sql.append("first_name_kana like ? ");
			values.add("%" + memberSearchForm.firstNameKana.trim().replace("%", "\\%") + "%");
			flg = true;
		}

		if (!StringUtil.isBlank(memberSearchForm.lastNameKana)) {
			if (flg) {
				sql.append(" and ");
			}
			sql.append("last_name_kana like ? ");
			values.add("%" + memberSearchForm.lastNameKana.trim().replace("%", "\\%") + "%");
			flg = true;
		}

		if (!StringUtil.isBlank(memberSearchForm.pcEmail)) {
			if (flg) {
				sql.append(" and ");
			}
			sql.append("pc_email like ? ");
			values.add("%" + memberSearchForm.pcEmail.trim().replace("%", "\\%") + "%");
			flg = true;
		}
		if (!StringUtil.isBlank(memberSearchForm.mbEmail)) {
			if (flg) {
				sql.append(" and ");
			}
			sql.append("mb_email like ? ");
			values.add("%" + memberSearchForm.mbEmail.trim().replace("%", "\\%") + "%");
			flg = true;
		}

		if (!StringUtil.isBlank(memberSearchForm.telNo)) {
			if (flg) {
				sql.append(" and ");
			}
			sql.append("telno like ? ");
			values.add("%" + memberSearchForm.telNo.trim().replace("%", "\\%") + "%");
			flg = true;
		}

		if (!StringUtil.isBlank(memberSearchForm.genderCd)) {
			if (flg) {
				sql.append(" and ");
			}
			sql.append(" CAST(gender_cd as varchar) = ? ");
			values.add(memberSearchForm.genderCd);
			flg = true;
		}

		// Birthdays are stored as eight-digit yyyyMMdd text, so a range is a string comparison.
		// Each bound is the year followed by month and day left-padded to two digits, so month 3
		// and day 7 become 03 and 07. With both ends given BETWEEN is used; otherwise only the
		// given end applies.
		if (!StringUtil.isBlank( memberSearchForm.birthdayY+
				memberSearchForm.birthdayM+memberSearchForm.birthdayD) && 
				!StringUtil.isBlank( memberSearchForm.birthdayY1+
						memberSearchForm.birthdayM1+memberSearchForm.birthdayD1)) {
			if (flg) {
				sql.append(" and ");
			}
			//空文字は除外してBETWEEN
			sql.append("COALESCE(birthday,'') != '' AND birthday BETWEEN ? AND ? ");
			values.add(memberSearchForm.birthdayY+SinaburoUtil.LeftPadZero(memberSearchForm.birthdayM,2)+SinaburoUtil.LeftPadZero(memberSearchForm.birthdayD,2));
			values.add(memberSearchForm.birthdayY1+SinaburoUtil.LeftPadZero(memberSearchForm.birthdayM1,2)+SinaburoUtil.LeftPadZero(memberSearchForm.birthdayD1,2));
			flg = true;
		}else{
			if (!StringUtil.isBlank( memberSearchForm.birthdayY+
					memberSearchForm.birthdayM+memberSearchForm.birthdayD)) {
				if (flg) {
					sql.append(" and ");
				}
				sql.append("COALESCE(birthday,'') != '' AND birthday >= ? ");
				values.add(memberSearchForm.birthdayY+SinaburoUtil.LeftPadZero(memberSearchForm.birthdayM,2)+SinaburoUtil.LeftPadZero(memberSearchForm.birthdayD,2));
				flg = true;
			}

			if (!StringUtil.isBlank( memberSearchForm.birthdayY1+
					memberSearchForm.birthdayM1+memberSearchForm.birthdayD1)) {
				if (flg) {
					sql.append(" and ");
				}
				sql.append("COALESCE(birthday,'') != '' AND birthday <= ? ");
				values.add(memberSearchForm.birthdayY1+SinaburoUtil.LeftPadZero(memberSearchForm.birthdayM1,2)+SinaburoUtil.LeftPadZero(memberSearchForm.birthdayD1,2));
				flg = true;
			}

		}
		

		// Both sides are yyyyMMdd numbers, so their difference divided by 10000 is about the age
		// in years; dividing by 100000 instead, flooring and multiplying by 10 gives the decade. A
		// difference of 345,678 gives 3.45678, floored to 3, times 10, which is 30, so age and
		// age1 are compared with decade values such as 20 or 30. Non-numeric input throws at
		// parseInt.
		if (!StringUtil.isBlank(memberSearchForm.age) && !StringUtil.isBlank(memberSearchForm.age1)) {
			//BETWEEN
			if (flg) {
				sql.append(" and ");
			}
			//生年月日(yyyyMMdd)と今日の日付の差から年代（10歳刻み）を算出して比較
			sql.append(" COALESCE(birthDay,'') != '' AND (FLOOR((to_number (to_char (current_timestamp, 'yyyyMMdd'), '99999999') - to_number (birthday, '99999999')) / 100000) * 10) BETWEEN ? AND ?");
			
			values.add(Integer.parseInt(memberSearchForm.age));
			values.add(Integer.parseInt(memberSearchForm.age1));
			flg = true;
			
		}else{
			if (!StringUtil.isBlank(memberSearchForm.age)) {
				if (flg) {
					sql.append(" and ");
				}
				sql.append(" COALESCE(birthDay,'') != '' AND (FLOOR((to_number (to_char (current_timestamp, 'yyyyMMdd'), '99999999') - to_number (birthday, '99999999')) / 100000) * 10) >= ?");
				values.add(Integer.parseInt(memberSearchForm.age));
				flg = true;
			}

			if (!StringUtil.isBlank(memberSearchForm.age1)) {
				if (flg) {
					sql.append(" and ");
				}
				sql.append(" COALESCE(birthDay,'') != '' AND (FLOOR((to_number (to_char (current_timestamp, 'yyyyMMdd'), '99999999') - to_number (birthday, '99999999')) / 100000) * 10) <= ?");
				values.add(Integer.parseInt(memberSearchForm.age1));
				flg = true;
			}
		}



		// Registration date filter: the stored timestamp is formatted as yyyyMMdd text and the
		// form dates have their slashes removed, so a slash-separated date compares as the same
		// eight-digit string.
		if (!StringUtil.isBlank(memberSearchForm.fromDay) && !StringUtil.isBlank(memberSearchForm.toDay)) {
			//BETWEEN
			if (flg) {
				sql.append(" and ");
			}
			sql.append(" TO_CHAR(insert_date,'yyyyMMdd') BETWEEN ? AND ? ");
			values.add(memberSearchForm.fromDay.replaceAll("/", ""));
			values.add(memberSearchForm.toDay.replaceAll("/", ""));
			flg = true;
		}else{
			if (!StringUtil.isBlank(memberSearchForm.fromDay)) {
				if (flg) {
					sql.append(" and ");
				}
				sql.append(" TO_CHAR(insert_date,'yyyyMMdd') >= ? ");
				values.add(memberSearchForm.fromDay.replaceAll("/", ""));
				flg = true;
			}

			if (!StringUtil.isBlank(memberSearchForm.toDay)) {
				if (flg) {
					sql.append(" and ");
				}
				sql.append("  TO_CHAR(insert_date,'yyyyMMdd') <= ? ");
				values.add(memberSearchForm.toDay.replaceAll("/", ""));
				flg = true;
			}
		}
		

		if (!StringUtil.isBlank(memberSearchForm.prefectureId)){
			if (flg) {
				sql.append(" and ");
			}
			sql.append("CAST(prefecture_id as varchar) = ? ");
			values.add(memberSearchForm.prefectureId);
			flg = true;
		}
		// Postal codes are compared as text ranges and empty codes are excluded; both bounds give
		// BETWEEN, a single bound gives >= or <=.
		if (!StringUtil.isBlank(memberSearchForm.zipCode) && !StringUtil.isBlank(memberSearchForm.zipCode1)) {
			if (flg) {
				sql.append(" and ");
			}
			//空文字は除外してBETWEEN
			sql.append("COALESCE(zip_code,'') != '' AND zip_code BETWEEN ? AND ? ");
			values.add(memberSearchForm.zipCode);
			values.add(memberSearchForm.zipCode1);
			flg = true;
		}else{
			if (!StringUtil.isBlank(memberSearchForm.zipCode)) {
				if (flg) {
					sql.append(" and ");
				}
				sql.append(" COALESCE(zip_code,'') != '' AND zip_code >= ? ");
				values.add(memberSearchForm.zipCode);
				flg = true;
			}

			if (!StringUtil.isBlank(memberSearchForm.zipCode1)) {
				if (flg) {
					sql.append(" and ");
				}
				sql.append("COALESCE(zip_code,'') != '' AND zip_code <= ? ");
				values.add(memberSearchForm.zipCode1);
				flg = true;
			}
		}

		if (!StringUtil.isBlank(memberSearchForm.areaName)) {
			if (flg) {
				sql.append(" and ");
			}
			sql.append("area_name like ? ");
			values.add("%" + memberSearchForm.areaName.trim().replace("%", "\\%") + "%");
			flg = true;
		}
		if (!StringUtil.isBlank(memberSearchForm.cityName)) {
			if (flg) {
				sql.append(" and ");
			}
			sql.append("city_name like ? ");
			values.add("%" + memberSearchForm.cityName.trim().replace("%", "\\%") + "%");
			flg = true;
		}
		if (!StringUtil.isBlank(memberSearchForm.buildingName)) {
			if (flg) {
				sql.append(" and ");
			}
			sql.append("building_name like ? ");
			values.add("%" + memberSearchForm.buildingName.trim().replace("%", "\\%") + "%");
			flg = true;
		}
		
		if (!StringUtil.isBlank(memberSearchForm.point)) {
			if (flg) {
				sql.append(" and ");
			}
			// Minimum balance filter: point_num at or above the parsed value; non-numeric input
			// throws NumberFormatException.
			sql.append("point_num >= ? ");
			values.add(Integer.parseInt(memberSearchForm.point));
			flg = true;
		}
		
		if (!StringUtil.isBlank(memberSearchForm.memo)) {
			if (flg) {
				sql.append(" and ");
			}
			sql.append("memo like ?");
			values.add("%" + memberSearchForm.memo.trim().replace("%", "\\%") + "%");
			flg = true;
		}
		
		//退会状態の絞り込み（0:在籍者のみ、2:退会者のみ、1:絞り込みなし）
		if (!StringUtil.isBlank(memberSearchForm.withDrawFlg)) {	
			if (!memberSearchForm.withDrawFlg.equals("1")) {			
				if(memberSearchForm.withDrawFlg.equals("0")){
					if (flg) {
						sql.append(" and ");
					}
					sql.append("CAST(del_flg as varchar) = ?");
					values.add("0");
				}else if(memberSearchForm.withDrawFlg.equals("2")){
					if (flg) {
						sql.append(" and ");
					}
					sql.append("CAST(del_flg as varchar) = ?");
					values.add("1");
				}	
				
				flg = true;
			}
		}
		//個人情報削除済み(del_flg=2)の会員は除外
		if (flg) {
			sql.append(" and ");
			sql.append("CAST(del_flg as varchar) <> ?");
			values.add("2");
		}
		
		List<Member> memberList = null;
		AutoSelect<Member> resultCnt = null;
		// Both branches exclude delFlg 2: the raw condition through the clause appended just
		// above, and the empty-form case through SimpleWhere.ne.
		if(flg){
			resultCnt =  select()
			.where(sql.toString(),values.toArray());
		}else{
			resultCnt =  select()
			.where(new SimpleWhere().ne("delFlg","2"));
		}
			
		// The total is counted before the data query and handed to the form, which then supplies
		// the offset and limit for pageKey; the count query and the page query use the same
		// condition, so page numbers agree with the rows shown.
		memberSearchForm.setPaging(null, curPage, resultCnt.getCount());
		// With groupflg true, offset and limit are skipped and every match is returned in one
		// list.
		if(groupflg){
			if(flg){
				memberList = select()
				.where(sql.toString(),values.toArray())
				.orderBy("memberId desc,insertDate desc")
				.getResultList();

			}else{
				memberList = select()
				.where(new SimpleWhere().ne("delFlg","2"))
				.orderBy("memberId desc,insertDate desc")
				.getResultList();
			}
			

		}else{
			if(flg){
				memberList = select()
				.where(sql.toString(),values.toArray())
				.orderBy("memberId desc,insertDate desc")
				.offset(memberSearchForm.getOffSet(pageKey))
				.limit(memberSearchForm.getLimit(pageKey))
				.getResultList();

			}else{
				memberList = select()
				.where(new SimpleWhere().ne("delFlg","2"))
				.orderBy("memberId desc,insertDate desc")
				.offset(memberSearchForm.getOffSet(pageKey))
				.limit(memberSearchForm.getLimit(pageKey))
				.getResultList();
			}
		}
		List<MemberDetailDto> dtoList = new ArrayList<MemberDetailDto>();
		for (Member member : memberList) {
			MemberDetailDto dto = new MemberDetailDto();
			dto.memberId = member.memberId + "";
			dto.loginId = member.loginId;
			dto.name1 = member.firstName;
			dto.name2 = member.lastName;

			// The mail column shows the PC address and falls back to the mobile address when the
			// PC one is blank.
			if(StringUtil.isBlank(member.pcEmail)){
				dto.mail = member.mbEmail;
			}else{
				dto.mail = member.pcEmail;
			}

			dto.birthDay = member.birthday;
			// address1 takes cityName and address2 takes areaName.
			dto.address1 = member.cityName;
			dto.address2 = member.areaName;


			dtoList.add(dto);
		}
		
		return dtoList;
	}
	
	/**
	 * Admin lookup without flag filters, so withdrawn and erased members are returned as well; it
	 * gives the same result as findByDeleteId.
	 */
	public  Member findByIdAdmin(Integer memberId)
	{
		return  select()
				.id(memberId)
				.getSingleResult();
	}
	
	/**
	 * 会員推移情報を取得する
	 * 
	 
	 */
	
	public List<MemberReportDto> findByMemberReportList() {
		
		// Monthly report. One branch of the inner union counts registrations per yyyyMM of
		// m_member.insert_date, the other counts withdrawals per yyyyMM of
		// t_member_withdraw.insert_date, and the outer query sums both per month. The JUN columns
		// hold the net change: 10 registrations and 3 withdrawals in a month give ALL_REG 10,
		// ALL_RET 3 and ALL_JUN 7.
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT insert_date AS DATE,SUM(ALL_REG) AS ALL_REG,SUM(ALL_RET) AS ALL_RET,SUM(ALL_JUN) AS ALL_JUN");
		sb.append(" ,SUM(PC_REG) AS PC_REG,SUM(PC_RET) AS PC_RET,SUM(PC_JUN) AS PC_JUN");
		sb.append(" ,SUM(MB_REG) AS MB_REG,SUM(MB_RET) AS MB_RET,SUM(MB_JUN) AS MB_JUN");
		sb.append(" FROM (");
		sb.append("\t\tSELECT  '1',SUBSTRING(M.insert_date,1,6) INSERT_DATE");
		sb.append("\t\t\t,COUNT(1) ALL_REG");
		sb.append("\t\t\t,0        ALL_RET ");
		sb.append("\t\t\t,COUNT(1) ALL_JUN ");
		// The PC and mobile columns count rows whose address is non-empty after leading spaces are
		// trimmed. A member with both addresses counts in both; an erased member, whose addresses
		// are null, counts only in the ALL columns.
		sb.append("\t\t\t,SUM(CASE WHEN COALESCE(LTRIM(pc_email),'') != '' THEN 1 ELSE 0 END ) PC_REG");
		sb.append("\t\t\t,0                                                                    PC_RET");
		sb.append("\t\t\t,SUM(CASE WHEN COALESCE(LTRIM(pc_email),'') != '' THEN 1 ELSE 0 END ) PC_JUN");
		sb.append("\t\t\t,SUM(CASE WHEN COALESCE(LTRIM(mb_email),'') != '' THEN 1 ELSE 0 END ) MB_REG");
		sb.append("\t\t\t,0                                                                    MB_RET");
		sb.append("\t\t\t,SUM(CASE WHEN COALESCE(LTRIM(mb_email),'') != '' THEN 1 ELSE 0 END ) MB_JUN");
		sb.append("\t\t\tFROM");
		// Every member row is counted here, including withdrawn and erased ones, because this
		// subquery has no flag filter.
		sb.append("\t\t\t(SELECT  member_id,TO_CHAR(insert_date, 'yyyyMMdd') AS insert_date,mb_email,pc_email ");
		sb.append("\t\t\tFROM\tm_member ) M");
		sb.append("\t\tGROUP BY SUBSTRING(M.insert_date,1,6) ");
		sb.append("\t\tUNION ALL");
		sb.append("\t\tSELECT '2',SUBSTRING(W.insert_date,1,6) INSERT_DATE");
		sb.append("\t\t       ,0 ALL_REG");
		sb.append("\t\t       ,COUNT(1) ALL_RET");
		sb.append("\t\t       ,-COUNT(1) ALL_JUN");
		sb.append("\t\t\t,0                                                                      PC_REG");
		sb.append("\t\t\t,SUM(CASE WHEN COALESCE(LTRIM(W.pc_email),'') != '' THEN 1 ELSE 0 END ) PC_RET");
		sb.append("\t\t\t,-SUM(CASE WHEN COALESCE(LTRIM(W.pc_email),'') != '' THEN 1 ELSE 0 END ) PC_JUN");
		sb.append("\t\t\t,0                                                                      MB_REG");
		sb.append("\t\t\t,SUM(CASE WHEN COALESCE(LTRIM(mb_email),'') != '' THEN 1 ELSE 0 END )   MB_RET");
		sb.append("\t\t\t,-SUM(CASE WHEN COALESCE(LTRIM(mb_email),'') != '' THEN 1 ELSE 0 END )   MB_JUN");
		sb.append("\t\tFROM");
		sb.append("\t\t\t(SELECT  TO_CHAR(WIT.INSERT_DATE,'yyyyMMdd') AS insert_date");
		sb.append("\t\t\t\t,MEM.pc_email");
		sb.append("\t\t\t\t,MEM.mb_email");
		// Withdrawals are dated by the withdrawal row's insert_date, and their PC/mobile split
		// comes from the joined member row as it is now.
		sb.append("\t\t\tFROM t_member_withdraw WIT");
		sb.append("\t\t\t\tINNER JOIN m_member MEM");
		sb.append("\t\t\t\tON MEM.member_id = WIT.member_id");
		sb.append("\t\t\t\t) W");
		sb.append("\t\tGROUP BY SUBSTRING(W.insert_date,1,6) ");
		sb.append(") TEMP_RESULT");
		sb.append(" GROUP BY insert_date");
		sb.append(" ORDER BY INSERT_DATE DESC");

		// BeanMap turns column labels into camel-case keys, so ALL_REG is read as allReg and the
		// DATE alias as date.
		List<BeanMap> tempResult = jdbcManager.selectBySql(BeanMap.class,sb.toString()).getResultList();
		List<MemberReportDto> dtoList = new ArrayList<MemberReportDto>();
		for (BeanMap beanMap : tempResult) {
			MemberReportDto list = new MemberReportDto();
			// date holds the yyyyMM month text; each sum is turned into a string for display.
			list.date      = (String)beanMap.get("date");
			list.total     = beanMap.get("allReg").toString();
			list.totalT    = beanMap.get("allRet").toString();
			list.totalUp   = beanMap.get("allJun").toString();
			list.pcTotal   = beanMap.get("pcReg").toString();
			list.pcTotalt  = beanMap.get("pcRet").toString();
			list.pcTotalUp = beanMap.get("pcJun").toString();
			list.mbTotal   = beanMap.get("mbReg").toString();
			list.mbTotalt  = beanMap.get("mbRet").toString();
			list.mbTotalUp = beanMap.get("mbJun").toString();

			dtoList.add(list);
		}
		return dtoList;
	}
	
	/**
	 * 会員推移情報を取得する(日)
	 * 
	 */
	
	public List<MemberReportDto> findByMemberReportListDay(MemberReportForm memberReportForm) {
		
		// Daily version of the monthly report: the same union grouped by the full yyyyMMdd text,
		// with each branch limited to the range fromDay to toDay, both ends included.
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT insert_date AS DATE,SUM(ALL_REG) AS ALL_REG,SUM(ALL_RET) AS ALL_RET,SUM(ALL_JUN) AS ALL_JUN");
		sb.append(" ,SUM(PC_REG) AS PC_REG,SUM(PC_RET) AS PC_RET,SUM(PC_JUN) AS PC_JUN");
		sb.append(" ,SUM(MB_REG) AS MB_REG,SUM(MB_RET) AS MB_RET,SUM(MB_JUN) AS MB_JUN");
		sb.append(" FROM (");
		sb.append("\t\tSELECT  '1',M.insert_date AS INSERT_DATE");
		sb.append("\t\t\t,COUNT(1) ALL_REG");
		sb.append("\t\t\t,0        ALL_RET ");
		sb.append("\t\t\t,COUNT(1) ALL_JUN ");
		sb.append("\t\t\t,SUM(CASE WHEN COALESCE(LTRIM(pc_email),'') != '' THEN 1 ELSE 0 END ) PC_REG");
		sb.append("\t\t\t,0                                                                    PC_RET");
		sb.append("\t\t\t,SUM(CASE WHEN COALESCE(LTRIM(pc_email),'') != '' THEN 1 ELSE 0 END ) PC_JUN");
		sb.append("\t\t\t,SUM(CASE WHEN COALESCE(LTRIM(mb_email),'') != '' THEN 1 ELSE 0 END ) MB_REG");
		sb.append("\t\t\t,0                                                                    MB_RET");
		sb.append("\t\t\t,SUM(CASE WHEN COALESCE(LTRIM(mb_email),'') != '' THEN 1 ELSE 0 END ) MB_JUN");
		sb.append("\t\t\tFROM");
		sb.append("\t\t\t(SELECT  member_id,TO_CHAR(insert_date, 'yyyyMMdd') AS insert_date,mb_email,pc_email ");
		sb.append("\t\t\tFROM\tm_member WHERE TO_CHAR(INSERT_DATE,'yyyyMMdd') BETWEEN ? AND ?) M");
		sb.append("\t\tGROUP BY M.insert_date ");
		sb.append("\t\tUNION ALL");
		sb.append("\t\tSELECT '2',W.insert_date INSERT_DATE");
		sb.append("\t\t       ,0 ALL_REG");
		sb.append("\t\t       ,COUNT(1) ALL_RET");
		sb.append("\t\t       ,-COUNT(1) ALL_JUN");
		sb.append("\t\t\t,0                                                                      PC_REG");
		sb.append("\t\t\t,SUM(CASE WHEN COALESCE(LTRIM(W.pc_email),'') != '' THEN 1 ELSE 0 END ) PC_RET");
		sb.append("\t\t\t,-SUM(CASE WHEN COALESCE(LTRIM(W.pc_email),'') != '' THEN 1 ELSE 0 END ) PC_JUN");
		sb.append("\t\t\t,0                                                                      MB_REG");
		sb.append("\t\t\t,SUM(CASE WHEN COALESCE(LTRIM(mb_email),'') != '' THEN 1 ELSE 0 END )   MB_RET");
		sb.append("\t\t\t,-SUM(CASE WHEN COALESCE(LTRIM(mb_email),'') != '' THEN 1 ELSE 0 END )   MB_JUN");
		sb.append("\t\tFROM");
		sb.append("\t\t\t(SELECT  TO_CHAR(WIT.INSERT_DATE,'yyyyMMdd') AS insert_date");
		sb.append("\t\t\t\t,MEM.pc_email");
		sb.append("\t\t\t\t,MEM.mb_email");
		sb.append("\t\t\tFROM t_member_withdraw WIT");
		sb.append("\t\t\t\tINNER JOIN m_member MEM");
		sb.append("\t\t\t\tON MEM.member_id = WIT.member_id");
		sb.append("\t\t\t\tWHERE TO_CHAR(WIT.INSERT_DATE,'yyyyMMdd') BETWEEN ? AND ?) W");
		sb.append("\t\tGROUP BY W.insert_date ");
		sb.append(") TEMP_RESULT");
		sb.append(" GROUP BY insert_date");
		sb.append(" ORDER BY INSERT_DATE DESC");
		// Four parameters in query order: the registration branch's range first, then the
		// withdrawal branch's range. Both come from the form with slashes removed, so fromDay and
		// toDay must not be null.
		List<Object> values = new ArrayList<Object>();
		values.add(memberReportForm.fromDay.replaceAll("/", ""));
		values.add(memberReportForm.toDay.replaceAll("/", ""));
		values.add(memberReportForm.fromDay.replaceAll("/", ""));
		values.add(memberReportForm.toDay.replaceAll("/", ""));
		
		List<BeanMap> tempResult = jdbcManager.selectBySql(BeanMap.class,sb.toString(),values.toArray()).getResultList();
		List<MemberReportDto> dtoList = new ArrayList<MemberReportDto>();
		for (BeanMap beanMap : tempResult) {
			MemberReportDto list = new MemberReportDto();
			// Same BeanMap mapping as the monthly report, except that date here is the full
			// yyyyMMdd day text.
			list.date      = (String)beanMap.get("date");
			list.total     = beanMap.get("allReg").toString();
			list.totalT    = beanMap.get("allRet").toString();
			list.totalUp   = beanMap.get("allJun").toString();
			list.pcTotal   = beanMap.get("pcReg").toString();
			list.pcTotalt  = beanMap.get("pcRet").toString();
			list.pcTotalUp = beanMap.get("pcJun").toString();
			list.mbTotal   = beanMap.get("mbReg").toString();
			list.mbTotalt  = beanMap.get("mbRet").toString();
			list.mbTotalUp = beanMap.get("mbJun").toString();

			dtoList.add(list);
		}
		return dtoList;

		
	}

	/**
	 * 会員検索処理CSV用
	 */
	public  List<Member> findByMemberListCsv(MemberSearchForm memberSearchForm) {
		// Same conditions as findByMemberList, but unpaged, oldest id first, and with
		// memberWithdraw left-joined onto each Member. member_id and insert_date are qualified
		// with T1_, the base-table alias S2JDBC generates, because the withdrawal table has
		// columns with the same names.
		boolean flg = false;
		StringBuffer sql = new StringBuffer();
		List<Object> values = new ArrayList<Object>();
		
		//会員IDの条件
		if( !StringUtil.isBlank(memberSearchForm.memberId)){
			sql.append(" CAST(T1_.member_id as varchar) = ? ");
			values.add(memberSearchForm.memberId);
			flg = true;
		}

		if( !StringUtil.isBlank(memberSearchForm.loginId)){
			if(flg) {sql.append(" and ");}
			sql.append("login_Id like ? ");
			values.add("%"+memberSearchForm.loginId.trim().replace("%", "\\%")+"%");
			flg = true;
		}
		
		if( !StringUtil.isBlank(memberSearchForm.firstName)){
			if(flg) {sql.append(" and ");}
			sql.append("first_name like ? ");
			values.add("%"+memberSearchForm.firstName.trim().replace("%", "\\%")+"%");
			flg = true;
		}

		if( !StringUtil.isBlank(memberSearchForm.lastName)){
			if(flg) {sql.append(" and ");}
			sql.append("last_name like ? ");
			values.add("%"+memberSearchForm.lastName.trim().replace("%", "\\%")+"%");
			flg = true;
		}

		if( !StringUtil.isBlank(memberSearchForm.firstNameKana)){
			if(flg) {sql.append(" and ");}
			sql.append("first_name_kana like ? ");
			values.add("%"+memberSearchForm.firstNameKana.trim().replace("%", "\\%")+"%");
			flg = true;
		}

		if( !StringUtil.isBlank(memberSearchForm.lastNameKana)){
			if(flg) {sql.append(" and ");}
			sql.append("last_name_kana like ? ");
			values.add("%"+memberSearchForm.lastNameKana.trim().replace("%", "\\%")+"%");
			flg = true;
		}

		if( !StringUtil.isBlank(memberSearchForm.pcEmail)){
			if(flg) {sql.append(" and ");}
			sql.append("pc_email like ? ");
			values.add("%"+memberSearchForm.pcEmail.trim().replace("%", "\\%")+"%");
			flg = true;
		}
		if( !StringUtil.isBlank(memberSearchForm.mbEmail)){
			if(flg) {sql.append(" and ");}
			sql.append("mb_email like ? ");
			values.add("%"+memberSearchForm.mbEmail.trim().replace("%", "\\%")+"%");
			flg = true;
		}
		
		if( !StringUtil.isBlank(memberSearchForm.telNo)){
			if(flg) {sql.append(" and ");}
			sql.append("telno like ? ");
			values.add("%"+memberSearchForm.telNo.trim().replace("%", "\\%")+"%");
			flg = true;
		}

		if( !StringUtil.isBlank(memberSearchForm.genderCd)){
            if(flg) {sql.append(" and ");}
			sql.append(" CAST(gender_cd as varchar) = ? ");
			values.add(memberSearchForm.genderCd);
			flg = true;
		}
		
		if( !StringUtil.isBlank(memberSearchForm.birthdayY+
				memberSearchForm.birthdayM+memberSearchForm.birthdayD) && 
				!StringUtil.isBlank(memberSearchForm.birthdayY1+
						memberSearchForm.birthdayM1+memberSearchForm.birthdayD1)){
            if(flg) {sql.append(" and ");}
			sql.append("COALESCE(birthday,'') != '' AND birthday BETWEEN ? AND ? ");
			values.add(memberSearchForm.birthdayY+SinaburoUtil.LeftPadZero(memberSearchForm.birthdayM,2)+SinaburoUtil.LeftPadZero(memberSearchForm.birthdayD,2));
			values.add(memberSearchForm.birthdayY1+SinaburoUtil.LeftPadZero(memberSearchForm.birthdayM1,2)+SinaburoUtil.LeftPadZero(memberSearchForm.birthdayD1,2));
			flg = true;
		}else{
			if( !StringUtil.isBlank(memberSearchForm.birthdayY+
					memberSearchForm.birthdayM+memberSearchForm.birthdayD)){
	            if(flg) {sql.append(" and ");}
				sql.append("COALESCE(birthday,'') != '' AND birthday >= ? ");
				values.add(memberSearchForm.birthdayY+SinaburoUtil.LeftPadZero(memberSearchForm.birthdayM,2)+SinaburoUtil.LeftPadZero(memberSearchForm.birthdayD,2));
				flg = true;
			}
			
			if( !StringUtil.isBlank(memberSearchForm.birthdayY1+
					memberSearchForm.birthdayM1+memberSearchForm.birthdayD1)){
	            if(flg) {sql.append(" and ");}
				sql.append("COALESCE(birthday,'') != '' AND birthday <= ? ");
				values.add(memberSearchForm.birthdayY1+SinaburoUtil.LeftPadZero(memberSearchForm.birthdayM1,2)+SinaburoUtil.LeftPadZero(memberSearchForm.birthdayD1,2));
				flg = true;
			}
		}

		if( !StringUtil.isBlank(memberSearchForm.age) && !StringUtil.isBlank(memberSearchForm.age1)){
			//BETWEEN
			if(flg) {sql.append(" and ");}
			sql.append(" COALESCE(birthDay,'') != '' AND (FLOOR((to_number (to_char (current_timestamp, 'yyyyMMdd'), '99999999') - to_number (birthday, '99999999')) / 100000) * 10) BETWEEN ? AND ?");
			values.add(Integer.parseInt(memberSearchForm.age));
			values.add(Integer.parseInt(memberSearchForm.age1));
			flg = true;
		}else{
			if( !StringUtil.isBlank(memberSearchForm.age)){
	            if(flg) {sql.append(" and ");}
	            sql.append(" COALESCE(birthDay,'') != '' AND (FLOOR((to_number (to_char (current_timestamp, 'yyyyMMdd'), '99999999') - to_number (birthday, '99999999')) / 100000) * 10) >= ?");
				values.add(Integer.parseInt(memberSearchForm.age));
				flg = true;
			}

			if( !StringUtil.isBlank(memberSearchForm.age1)){
	            if(flg) {sql.append(" and ");}
	            sql.append(" COALESCE(birthDay,'') != '' AND (FLOOR((to_number (to_char (current_timestamp, 'yyyyMMdd'), '99999999') - to_number (birthday, '99999999')) / 100000) * 10) <= ?");
				values.add(Integer.parseInt(memberSearchForm.age1));
				flg = true;
			}
		}
		
		if( !StringUtil.isBlank(memberSearchForm.fromDay) && !StringUtil.isBlank(memberSearchForm.toDay)){
			//BETWEEN
			if(flg) {sql.append(" and ");}
			sql.append(" TO_CHAR(T1_.insert_date,'yyyyMMdd') BETWEEN ? AND ? ");
			values.add(memberSearchForm.fromDay.replaceAll("/", ""));
			values.add(memberSearchForm.toDay.replaceAll("/", ""));
			flg = true;
		}else{
			if( !StringUtil.isBlank(memberSearchForm.fromDay)){
				if(flg) {sql.append(" and ");}
				sql.append(" TO_CHAR(T1_.insert_date,'yyyyMMdd') >= ? ");
				values.add(memberSearchForm.fromDay.replaceAll("/", ""));
				flg = true;
			}

			if( !StringUtil.isBlank(memberSearchForm.toDay)){
				if(flg) {sql.append(" and ");}
				sql.append("  TO_CHAR(T1_.insert_date,'yyyyMMdd') <= ? ");
				values.add(memberSearchForm.toDay.replaceAll("/", ""));
				flg = true;
			}
		}
		
		if( !StringUtil.isBlank(memberSearchForm.prefectureId)){
			if(flg) {sql.append(" and ");}
			sql.append("CAST(prefecture_id as varchar) = ? ");
			values.add(memberSearchForm.prefectureId);
			flg = true;
		}
		//zip
		if( !StringUtil.isBlank(memberSearchForm.zipCode) && !StringUtil.isBlank(memberSearchForm.zipCode1)){
			if(flg) {sql.append(" and ");}
			sql.append("COALESCE(zip_code,'') != '' AND zip_code BETWEEN ? AND ? ");
			values.add(memberSearchForm.zipCode);
			values.add(memberSearchForm.zipCode1);
			flg = true;
		}else{
			if( !StringUtil.isBlank(memberSearchForm.zipCode)){
				if(flg) {sql.append(" and ");}
				sql.append(" COALESCE(zip_code,'') != '' AND zip_code >= ? ");
				values.add(memberSearchForm.zipCode);
				flg = true;
			}

			if( !StringUtil.isBlank(memberSearchForm.zipCode1)){
				if(flg) {sql.append(" and ");}
				sql.append("COALESCE(zip_code,'') != '' AND zip_code <= ? ");
				values.add(memberSearchForm.zipCode1);
				flg = true;
			}
		}
		

		if( !StringUtil.isBlank(memberSearchForm.areaName)){
			if(flg) {sql.append(" and ");}
			sql.append("area_name like ? ");
			values.add("%"+memberSearchForm.areaName.trim().replace("%", "\\%")+"%");
			flg = true;
		}
		if( !StringUtil.isBlank(memberSearchForm.cityName)){
			if(flg) {sql.append(" and ");}
			sql.append("city_name like ? ");
			values.add("%"+memberSearchForm.cityName.trim().replace("%", "\\%")+"%");
			flg = true;
		}
		if( !StringUtil.isBlank(memberSearchForm.buildingName)){
			if(flg) {sql.append(" and ");}
			sql.append("building_name like ? ");
			values.add("%"+memberSearchForm.buildingName.trim().replace("%", "\\%")+"%");
			flg = true;
		}
		
		if( !StringUtil.isBlank(memberSearchForm.point)){
			if(flg) {sql.append(" and ");}
			sql.append("point_num >= ? ");
			values.add(Integer.parseInt(memberSearchForm.point));
			flg = true;
		}
		
		if( !StringUtil.isBlank(memberSearchForm.memo)){
			if(flg) {sql.append(" and ");}
			sql.append("memo like ?");
			values.add("%"+memberSearchForm.memo.trim().replace("%", "\\%")+"%");
			flg = true;
		}
		

		//退会状態の絞り込み（0:在籍者のみ、2:退会者のみ、1:絞り込みなし）
		if (!StringUtil.isBlank(memberSearchForm.withDrawFlg)) {	
			if (!memberSearchForm.withDrawFlg.equals("1")) {			
				if(memberSearchForm.withDrawFlg.equals("0")){
					if (flg) {
						sql.append(" and ");
					}
					sql.append("CAST(del_flg as varchar) = ?");
					values.add("0");
				}else if(memberSearchForm.withDrawFlg.equals("2")){
					if (flg) {
						sql.append(" and ");
					}
					sql.append("CAST(del_flg as varchar) = ?");
					values.add("1");
				}	
				
				flg = true;
			}
		}
		//個人情報削除済み(del_flg=2)の会員は除外
		if (flg) {
			sql.append(" and ");
			sql.append("CAST(del_flg as varchar) <> ?");
			values.add("2");
		}
		List<Member> memberList = null;
		//フラグチェック
		if(flg){
			// The left outer join loads each member's memberWithdraw in the same query; members
			// with no withdrawal row are still returned.
			memberList = select()
			.leftOuterJoin("memberWithdraw")
			.where(sql.toString(),values.toArray())
			.orderBy("memberId asc")
			.getResultList();
		}else{
			memberList = select()
			.leftOuterJoin("memberWithdraw")
			.where(new SimpleWhere()
			.ne("delFlg","2"))
			.orderBy("memberId asc")
			.getResultList();
		}
	
		return memberList;
	}
	
	/**
	 * Saves an admin edit. The form's point balance is first reconciled with the ledger, then the
	 * row is updated, and on success the withdrawal row is created or removed to match delFlg.
	 * Returns the update count, or the withdrawal insert count when a withdrawal row was inserted.
	 */
	public int updateMember(Member member,String id)
	{
		int retValue = 0;
		// The current balance comes back as text and is parsed. With a current balance of 500, a
		// form value of 300 calls upDownPointLogic with 200, and a form value of 800 inserts a
		// PointGet of 300 dated today with 0 used.
		int nowPoint = Integer.parseInt(pointGetService.findPointByMemberIdAdmin(member.memberId));
		//ポイント整合性チェック
		if(!member.pointNum.equals(nowPoint)){
			//増加か削減か
			if(nowPoint > member.pointNum){
				pointGetService.upDownPointLogic(nowPoint-member.pointNum,member.memberId,id);
			}else{
				PointGet pointGet = new PointGet();
				pointGet.memberId = member.memberId;
				pointGet.pointGetDate = SinaburoUtil.getToDayString();
				pointGet.pointGetNum =  member.pointNum - nowPoint;
				pointGet.pointUseNum = 0;
				pointGet.validFlg = 1;
				pointGetService.insertPointGet(pointGet,id);
			}
		}
				retValue = super.update(member,id);

				// Withdrawal rows follow delFlg: delFlg 1 adds a row only if none exists, and any
				// other value deletes an existing one, so repeated saves create no duplicates.
				if(retValue  == 1){
					//会員退会情報の判定、更新・挿入・削除
					MemberWithdraw memberWithdrawFlg = new MemberWithdraw();
					memberWithdrawFlg = memberWithdrawService.findBymemberId(member.memberId);
					if (member.delFlg  == 1){
						MemberWithdraw memberWithdraw = new MemberWithdraw();
						memberWithdraw.memberId = member.memberId;
						//Nullの場合のみ追加
						if(memberWithdrawFlg == null){
							retValue = memberWithdrawService.insertMemberWithdraw(memberWithdraw, id);
						}
					}else{
						MemberWithdraw memberWithdraw = new MemberWithdraw();
						memberWithdraw = memberWithdrawService.findBymemberId(member.memberId);
						if(memberWithdraw != null){
							memberWithdrawService.delete(memberWithdraw);
						}
					}
				}

		return retValue;
	}
	
	/**
	 * Erases a member. Delivery groups that only this member belongs to are deleted, and the
	 * member's remaining group memberships are soft-deleted. The member row's personal fields are
	 * then blanked and it is marked delFlg 2, which removes it from both searches and from the
	 * reports' email counts.
	 */
	public int deleteMember(String memberId,String id)
	{
		int retValue = 0;
		//配信グループメンバー検索
		List<DeliveryGroupMember> deliveryGroupMemberList = deliveryGroupMemberService.findBymemberIdList(Integer.parseInt(memberId));
		for (DeliveryGroupMember member : deliveryGroupMemberList) {
			//この会員だけが所属する配信グループを削除
			List<DeliveryGroup> list =  deliveryGroupService.findAllOrderByIdAllList(member.deliveryGroupId);
			// For each of the member's groups, the group is loaded with its member list. If the
			// first loaded group has exactly one member, which is this member, every loaded group
			// is deleted; groups that have other members are kept.
			if(!CollectionUtils.isEmpty(list)){
				if(list.get(0).deliveryGroupMemberList2.size() == 1){
					for (DeliveryGroup group : list) {
						deliveryGroupService.deliteDeliveryGroup(String.valueOf(group.deliveryGroupId), id);
					}
				}
			}
		}

		//配信グループメンバー検索
		List<DeliveryGroupMember> deliveryGroupMemberList2 = deliveryGroupMemberService.findBymemberIdList(Integer.parseInt(memberId));
		for (DeliveryGroupMember member : deliveryGroupMemberList2) {
			member.delFlg = 1;
			deliveryGroupMemberService.update(member,id);
		}

		//memberテーブルの個人情報を空にする
		Member member = new Member();
		
		//MemberIDを検索
		member = findByDeleteId(Integer.parseInt(memberId));

		// The row is loaded with findByDeleteId so that withdrawn or disabled members can also be
		// erased. loginId and password become empty strings and the other personal fields become
		// null; pointNum 0, validFlg 0 and delFlg 2 mark the row as erased while the row itself is
		// kept.
		member.loginId = "";
		member.password = "";
		member.firstName = null;
		member.lastName = null;
		member.firstNameKana = null;
		member.lastNameKana = null;
		member.pcEmail = null;
		member.mbEmail = null;
		member.zipCode = null;
		member.prefectureId = null;
		member.cityName = null;
		member.areaName = null;
		member.buildingName = null;
		member.telno = null;
		member.pointNum = 0;
		member.validFlg = 0;
		member.delFlg = 2;
		
		super.update(member,id);

		return retValue;
	}
	
	/*----------CSV入力項目 start----------*/
	/**
	 * 会員CSV一括登録
	 * 
	 */
	public int memberAllRegist(List<MemberInfoCsv> memberCsvList , AdminUser adminUserInfo){

		// CSV bulk import, handled row by row: deleteFlg "1" erases the member, an empty memberId
		// inserts a new member, and any other memberId updates that member, or inserts a new one
		// when no row has that id. Returns the sum of the per-row counts.
		int retValue = 0;
		int totalCount = 0;

		for(int i=0;i<memberCsvList.size();i++){

			MemberInfoCsv memberInfoCsv = memberCsvList.get(i);

			//会員削除
			if(memberInfoCsv.deleteFlg.equals("1")){
				//ID のチェック
				if(memberInfoCsv.memberId != null){
					//会員情報の削除処理
					Member member = new Member();
					//MemberIDを検索
					member = findByDeleteId(Integer.parseInt(memberInfoCsv.memberId));
					if(member != null){
						// deleteMember gets the id as read back from the database, with the
						// importing admin's loginId as operator.
						totalCount += this.deleteMember(String.valueOf(member.memberId),adminUserInfo.loginId);
					}
				}
			}else if(StringUtil.equals(memberInfoCsv.memberId,"")){

				// Fields are copied from the CSV row by matching property names; validFlg 1,
				// delFlg 0 and authFailNum 0 are then set for the new member.
				Member memberIns = Beans.createAndCopy(Member.class,memberInfoCsv).execute();
				memberIns.validFlg = 1;
				memberIns.delFlg = 0;
				memberIns.authFailNum = 0;
				retValue = insertMember(memberIns,adminUserInfo.loginId);
				totalCount += retValue;

				//ポイントへのinsert
				PointGet pointGet     = new PointGet();
				// The opening ledger entry equals the CSV pointNum and is linked through the
				// memberId that insertMember has just assigned.
				pointGet.memberId     = memberIns.memberId;
				pointGet.pointGetDate = SinaburoUtil.getToDayString();
				pointGet.pointGetNum  = memberIns.pointNum;
				pointGet.pointUseNum  = 0;
				pointGet.validFlg     = 1;
				pointGetService.insertPointGet(pointGet,adminUserInfo.loginId);
				
			}else{
				//新規登録の際、既に同じIDがある場合は最初にIDを確認し、既にあるIDなら会員情報のみ更新。

				//ID があるかチェック
				Member member = new Member();
				// findByDeleteId also finds withdrawn or erased members, so a CSV row for one of
				// them is applied as an update, not a new insert.
				member = findByDeleteId(Integer.parseInt(memberInfoCsv.memberId));
				if(member == null){
					//新規登録
					Member memberIns = Beans.createAndCopy(Member.class,memberInfoCsv).execute();
					memberIns.validFlg = 1;
					memberIns.delFlg = 0;
					memberIns.authFailNum = 0;
					// insertMember replaces the memberId copied from the CSV with the next
					// sequence value, so the new member does not keep the id given in the file.
					retValue = insertMember(memberIns,adminUserInfo.loginId);
					totalCount += retValue;
					
					//ポイントへのinsert
					PointGet pointGet     = new PointGet();
					pointGet.memberId     = memberIns.memberId;
					pointGet.pointGetDate = SinaburoUtil.getToDayString();
					pointGet.pointGetNum  = memberIns.pointNum;
					pointGet.pointUseNum  = 0;
					pointGet.validFlg     = 1;
					pointGetService.insertPointGet(pointGet,adminUserInfo.loginId);

				}else{
					//ポイント整合性チェック
					int nowPoint = Integer.parseInt(pointGetService.findPointByMemberIdAdmin(member.memberId));
					// CSV values overwrite the member, but authFailNum, memberId, version,
					// insertDate and insId are taken from the stored row, so those fields keep
					// their database values.
					Member memberUpd = Beans.createAndCopy(Member.class,memberInfoCsv).execute();

					memberUpd.authFailNum = member.authFailNum;
					memberUpd.memberId = member.memberId;
					memberUpd.version = member.version;
					memberUpd.insertDate = member.insertDate;
					memberUpd.insId = member.insId;
					// drawFlg sets both flags: "1" gives validFlg 0 and delFlg 1, "0" gives
					// validFlg 1 and delFlg 0, and non-numeric text throws at parseInt.
					if(memberInfoCsv.drawFlg.equals("1")){
						memberUpd.validFlg = 0;
					}else{
						memberUpd.validFlg = 1;
					}

					memberUpd.delFlg = Integer.parseInt(memberInfoCsv.drawFlg);
					//ポイント整合性チェック
					if(!memberUpd.pointNum.equals(nowPoint)){
						//増加か削減か
						if(nowPoint > memberUpd.pointNum){
							pointGetService.upDownPointLogic(nowPoint-memberUpd.pointNum,member.memberId,adminUserInfo.loginId);
						}else{
							PointGet pointGet = new PointGet();
							pointGet.memberId = member.memberId;
							pointGet.pointGetDate = SinaburoUtil.getToDayString();
							pointGet.pointGetNum =  memberUpd.pointNum - nowPoint;
							pointGet.pointUseNum = 0;
							pointGet.validFlg = 1;
							pointGetService.insertPointGet(pointGet,adminUserInfo.loginId);
						}
					}

					retValue = super.update(memberUpd, adminUserInfo.loginId);

					// Same withdrawal-row sync as updateMember, keyed on drawFlg instead of
					// delFlg; retValue may become the withdrawal insert count before it is added
					// to totalCount.
					if(retValue  == 1){
						//会員退会情報の判定、更新・挿入・削除
						MemberWithdraw memberWithdrawFlg = new MemberWithdraw();
						memberWithdrawFlg = memberWithdrawService.findBymemberId(member.memberId);
						if (memberInfoCsv.drawFlg.equals("1")){
							MemberWithdraw memberWithdraw = new MemberWithdraw();
							memberWithdraw.memberId = member.memberId;
							//Nullの場合のみ追加
							if(memberWithdrawFlg == null){
								retValue = memberWithdrawService.insertMemberWithdraw(memberWithdraw, adminUserInfo.loginId);
							}
						}else{
							MemberWithdraw memberWithdraw = new MemberWithdraw();
							memberWithdraw = memberWithdrawService.findBymemberId(member.memberId);
							if(memberWithdraw != null){
								memberWithdrawService.delete(memberWithdraw);
							}
						}
					}
					totalCount += retValue;
				}
			}
		}



		return totalCount;
	}
	/*----------CSV入力項目 end----------*/
	
	public int insertMemberAdmin(Member member ,String insId){
		
		//会員ID採番
		member.memberId = this.getSeqNextVal(Integer.class, ID_SEQ_NAME);
		//ポイントへのinsert
		PointGet pointGet     = new PointGet();
		// Admin registration: the id is taken from the sequence first so the opening PointGet,
		// equal to member.pointNum, can refer to it. The ledger row is inserted before the member
		// row, and the member insert count is returned.
		pointGet.memberId     = member.memberId;
		pointGet.pointGetDate = SinaburoUtil.getToDayString();
		pointGet.pointGetNum  = member.pointNum;
		pointGet.pointUseNum  = 0;
		pointGet.validFlg     = 1;
		pointGetService.insertPointGet(pointGet,insId);
		return super.insert(member, insId);
	}

    /**
     * Loads the members whose ids are in the list, in ascending id order, with no flag filter, so
     * withdrawn and erased members are included.
     */
    public List<Member> getMemberList(List<Integer> memberIdList) {
        return select()
                .where(new SimpleWhere()
                       .in("memberId", memberIdList))
                        .orderBy("memberId asc").getResultList();
    }
    
}
