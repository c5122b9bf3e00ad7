/*
 * Records point donations to organizations and runs the full donation flow. organizationDonation
 * first stores the enquete reply through replyService and calls pointGetService.upDownPointLogic.
 * It then reloads the member, subtracts the donated points, rejects a negative balance with
 * SystemException code E013, saves the member and inserts the donation row with a sequence key.
 * After that it mails every member and admin notification setting for the enquete whose
 * notifyMailSendFlg is 1, and finally copies the new balance onto the caller's Member.
 * findPointSumByOrganizationId totals donated points per organization with native SQL.
 */
package jp.ralnovio.sinaburocast.service;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

import jp.ralnovio.sinaburocast.common.exception.SystemException;
import jp.ralnovio.sinaburocast.common.util.MailUtil;
import jp.ralnovio.sinaburocast.entity.AdminNotifyMail;
import jp.ralnovio.sinaburocast.entity.Enquete;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.MemberNotifyMail;
import jp.ralnovio.sinaburocast.entity.PointDonation;
import jp.ralnovio.sinaburocast.entity.Question;

import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.beans.util.BeanMap;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;
import org.seasar.framework.util.StringUtil;

/**
 * PointDonationService
 */
@Component(instance = InstanceType.SINGLETON)
public class PointDonationService extends AbstractService<PointDonation> {

	// ポイント取得サービス
	public PointGetService pointGetService;
	// 回答結果サービス
	public ReplyService replyService;
	// 会員サービス
	public MemberService memberService;
	
	
	/**
	 * Sequence used by insertPointDonation for each new primary key.
	 */
	public static final String ID_SEQ_NAME = "point_donation_id_seq";

	
	// 会員向け通知設定テーブルサービス
	public MemberNotifyMailService memberNotifyMailService;
		// 管理者向け通知設定テーブルサービス
	public AdminNotifyMailService adminNotifyMailService;
	

	/**
	 * データを登録
	 * @param pointDonation 登録対象
	 * @param insId 作成者
	 * @return 登録件数
	 */
	public int insertPointDonation(PointDonation pointDonation,
			String insId) {
		// A preset id is overwritten with the next sequence value before the base insert, which
		// returns the row count.
		pointDonation.pointDonationId = 
							getSeqNextVal(Integer.class, ID_SEQ_NAME);
		return super.insert(pointDonation, insId);
	}

	//================================================================================
	// View検索系
	//================================================================================

	/**
	 * idで参照
	 * 
	 * @param pointDonationId
	 * @return PointDonation ポイント寄附
	 */
	public PointDonation findById(final Integer pointDonationId) {
		return select().id(pointDonationId).getSingleResult();
	}

	/**
	 * memberIdで参照
	 * 
	 * @param memberId
	 * @return PointDonation ポイント寄附
	 */
	public PointDonation findBymemberId(final Integer memberId) {
		List<PointDonation> list = select().where(new SimpleWhere().eq("memberId", memberId)
				).orderBy("pointDonationId asc").getResultList();
		// Picks the member's lowest-id donation, or null when the member has none.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * 全件を取得
	 * @return List<PointDonation> ポイント寄附リスト(主キー昇順)
	 */
	public List<PointDonation> findAllOrderById() {
		return select().orderBy("pointDonationId asc").getResultList();
	}

	/**
	 * memberIdで参照
	 * 
	 * @param memberId
	 * @return PointDonationList ポイント寄附リスト
	 */
	public List<PointDonation> findBymemberIdList(Integer memberId) {
		return 
			select().where(new SimpleWhere().eq("memberId", memberId)
					).getResultList();
	}
	
		/**
	 * アンケートに回答して、それを団体に寄付。
	 * @param pointDonation ユーザが寄付に使用するポイント
	 * @param member 回答したメンバー
	 * @param enquete アンケート
	 * @param questionList アンケートに解答
	 * @throws SystemException 寄付ポイントが不足していた場合
	 * @throws ParseException
	 * @throws MessagingException
	 * @throws UnsupportedEncodingException
	 */
	public void organizationDonation(PointDonation pointDonation, Member member, Enquete enquete, ArrayList<Question> questionList) 
	throws UnsupportedEncodingException, MessagingException, SystemException, ParseException {
		//　アンケートの回答を登録
		replyService.replyRegistLogic(member, questionList, enquete, true);

		// ポイントを団体に付与
		pointGetService.upDownPointLogic(pointDonation.pointNum, pointDonation.memberId, member.loginId);
		
		// 会員から団体へポイントを移す
		// 団体へポイントを付与したから、再度memberを更新
		Member upMember = memberService.findById(member.memberId);
		// Works on the freshly loaded member rather than the passed-in one. Example: a stored
		// balance of 80 and a donation of 100 give -20, which throws with current=-20
		// donation=100. By then the reply and upDownPointLogic calls have already run, while the
		// member update, donation insert and mails do not.
		upMember.pointNum = upMember.pointNum - pointDonation.pointNum;
		if (upMember.pointNum < 0) {
			throw new SystemException("point is below 0. current=" + upMember.pointNum + " donation=" + pointDonation.pointNum, "E013");
		}
		// Updated with the caller's loginId as the updating user.
		memberService.update(upMember, member.loginId);
	
		// ポイント寄附テーブルに記録
		insertPointDonation(pointDonation, member.loginId);
		
		// 通知設定
		BeanMap whereMap = new BeanMap();
		// The same condition map (this enquete, notifyMailSendFlg 1) selects both the member and
		// the admin notification settings.
		whereMap.put("enqueteId", enquete.enqueteId);
		whereMap.put("notifyMailSendFlg", 1);
		
		List<MemberNotifyMail> memberNotifyMailList = memberNotifyMailService.findByCondition(whereMap);
		for (MemberNotifyMail memberNotifyMail : memberNotifyMailList) {
			// Each setting sends one separate mail per non-blank address (PC, mobile and the
			// setting's BCC field), all with the setting's subject and body.
			if (StringUtil.isNotBlank(member.pcEmail)) {
				MailUtil.send(member.pcEmail, memberNotifyMail.subject, memberNotifyMail.mailBody);
			}
			if (StringUtil.isNotBlank(member.mbEmail)) {
				MailUtil.send(member.mbEmail, memberNotifyMail.subject, memberNotifyMail.mailBody);
			}
			if (StringUtil.isNotBlank(memberNotifyMail.notifyMailSendBcc)) {
				MailUtil.send(memberNotifyMail.notifyMailSendBcc, memberNotifyMail.subject, memberNotifyMail.mailBody);
			}
		}
		List<AdminNotifyMail> adminNotifyMailList = adminNotifyMailService.findByCondition(whereMap);

		for (AdminNotifyMail adminNotifyMail : adminNotifyMailList) {
			if (StringUtil.isNotBlank(adminNotifyMail.notifyMailSendTo)) {
				// The To and CC fields may hold several comma-separated addresses, and each piece
				// gets its own mail.
				String[] toAddresses = adminNotifyMail.notifyMailSendTo.split(",");
				for (int i = 0; i < toAddresses.length; i++) {
					MailUtil.send(toAddresses[i], adminNotifyMail.subject, adminNotifyMail.mailBody);
				}
			}
			if (StringUtil.isNotBlank(adminNotifyMail.notifyMailSendCc)) {
				String[] ccAddresses = adminNotifyMail.notifyMailSendCc.split(",");
				for (int i = 0; i < ccAddresses.length; i++) {
					MailUtil.send(ccAddresses[i], adminNotifyMail.subject, adminNotifyMail.mailBody);
				}
			}
		}
		// Set only at the end, so if any mail send throws, the caller's Member keeps the old
		// balance although the stored member was already updated.
		member.pointNum = upMember.pointNum;
	}

	/**
	* 団体IDから、その団体に付与されたポイント数を取得する
	* @param organizationId
	* @return 数値
	*/
	public Integer findPointSumByOrganizationId(Integer organizationId) {
		// group by organization_id returns one row per organization, so an organization without
		// donations yields no row at all.
		return jdbcManager
				.selectBySql(
					Integer.class,
					"select sum(point_num) from t_point_donation where organization_id = ? group by organization_id", organizationId)
				.getSingleResult();
	}

}
