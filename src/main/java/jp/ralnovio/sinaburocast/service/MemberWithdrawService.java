/*
 * Records member withdrawals and reads them back. insertMemberWithdrawLogic runs the whole
 * withdrawal in one call. It builds a withdrawal row from the member and the form and packs the
 * chosen reasons into a bit mask. It inserts that row, marks the in-memory member invalid and
 * deleted, and mails a notice to each non-blank address. It then zeroes the member's points and
 * saves the member through the injected memberService. The other methods insert one row with a
 * sequence-generated key or look rows up by key or member id.
 */
package jp.ralnovio.sinaburocast.service;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Properties;

import javax.mail.MessagingException;

import jp.ralnovio.sinaburocast.common.util.MailUtil;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.MemberWithdraw;
import jp.ralnovio.sinaburocast.form.user.WithDrawForm;

import org.apache.log4j.Logger;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;
import org.seasar.framework.util.StringUtil;

/**
 * 会員退会テーブルを管理するServiceクラス
 * 
 */
@Component(instance = InstanceType.SINGLETON)
public class MemberWithdrawService extends AbstractService<MemberWithdraw> {
	/**
	 * ログ出力用クラス
	 */
	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * 登録テーブルのIDを求める為のSEQUENCE_ID
	 */
	public static final String ID_SEQ_NAME = "member_withdraw_id_seq";

	/**
	 * 会員情報Service
	 */
	public MemberService memberService;

	/**
	 * 会員退会情報を登録するテーブルへの登録を行います
	 * 
	 * @param memberWithdraw
	 *            会員退会情報
	 * @param insId
	 *            登録者
	 * @return 登録ID
	 */
	public int insertMemberWithdraw(MemberWithdraw memberWithdraw, String insId) {
		// The key is always taken from the sequence here, so any memberWithdrawId the caller set
		// is overwritten before the insert.
		memberWithdraw.memberWithdrawId = getSeqNextVal(Integer.class, ID_SEQ_NAME);
		return super.insert(memberWithdraw, insId);
	}

	/**
	 * idを基に会員退会情報を返します
	 * 
	 * @param memberWithdrawId
	 *            id
	 * @return 会員退会情報
	 */
	public MemberWithdraw findById(Integer memberWithdrawId) {
		return select().id(memberWithdrawId).getSingleResult();
	}

	/**
	 * ユーザーidを基に会員退会情報を返します
	 * 
	 * @param memberId
	 *            ユーザーid
	 * @return 会員退会情報
	 */
	public MemberWithdraw findBymemberId(Integer memberId) {
		// The query is read as a single result, so a member is expected to have at most one
		// withdrawal row; findBymemberIdList returns every row for the member.
		return select().where(new SimpleWhere().eq("memberId", memberId)).getSingleResult();
	}

	/**
	 * 登録されている会員退会情報の一覧を返します
	 * 
	 * @return 会員退会情報list
	 */
	public List<MemberWithdraw> findAllOrderById() {
		return select().orderBy("memberWithdrawId asc").getResultList();
	}

	/**
	 * ユーザーidを基に会員退会情報のリストを返します
	 * 
	 * @param memberId
	 *            ユーザーid
	 * @return 会員退会情報list
	 */
	public List<MemberWithdraw> findBymemberIdList(Integer memberId) {
		return select().where(new SimpleWhere().eq("memberId", memberId)).getResultList();
	}

	/**
	 * 会員退会処理を行う<br>
	 * 1.会員退会テーブルへの登録<br>
	 * 2.会員テーブルへの更新<br>
	 * 3.メール配信<br>
	 * 
	 * @param member
	 *            会員情報
	 * @param withDrawForm
	 *            退会情報
	 * @return 処理結果
	 */
	public int insertMemberWithdrawLogic(Member member, WithDrawForm withDrawForm) throws UnsupportedEncodingException,
			MessagingException {
		MemberWithdraw memberWithdraw = new MemberWithdraw();
		memberWithdraw.memberId = member.memberId;
		memberWithdraw.reasonType = 0;
		memberWithdraw.reasonComment = withDrawForm.reasonMsg;
		// 退会理由の取得(選択された理由ごとにビットを立てる)
		int reasonType = 0;
		// With no boxes checked the mask stays 0.
		if (withDrawForm.withDrowReasonBoxes != null) {
			for (String type : withDrawForm.withDrowReasonBoxes) {
				// Each box value is parsed as an int, and a non-numeric value throws
				// NumberFormatException before anything is written. Only the values 0, 1 and 2 add
				// a bit; any other number is ignored. For example, boxes "0" and "2" give 1 + 4 =
				// 5, and all three give 7.
				switch (Integer.parseInt(type)) {
				case 0:
					reasonType += 1;
					break;
				case 1:
					reasonType += 2;
					break;
				case 2:
					reasonType += 4;
					break;
				}
			}
		}
		// The mask of the three bits is at most 7, so it fits the short column.
		memberWithdraw.reasonType = (short) reasonType;

		// 退会テーブル更新処理
		insertMemberWithdraw(memberWithdraw, member.loginId);

		// 退会情報の更新処理
		member.validFlg = Integer.parseInt("0");
		// These flags and the zeroed points only change the passed-in object; they reach the
		// database only through the update at the end.
		member.delFlg = Integer.parseInt("1");
		// メール配信
		final Properties prop = PropertyUtil.getProperties("application_ja", false);
		// A MessagingException is logged and swallowed, so a mail failure never stops the member
		// update. The withdrawal row is already inserted by this point. An
		// UnsupportedEncodingException is not caught and leaves the method.
		try {
			// PCアドレス
			if (StringUtil.isNotBlank(member.pcEmail)) {
				// The title and body come from the application_ja properties, and the same text
				// goes to both addresses.
				MailUtil.send(member.pcEmail, prop.getProperty("withDrow.mail.title"),
						prop.getProperty("withDrow.mail.body"));
			}
			// moアドレス
			if (StringUtil.isNotBlank(member.mbEmail)) {
				MailUtil.send(member.mbEmail, prop.getProperty("withDrow.mail.title"),
						prop.getProperty("withDrow.mail.body"));
			}
		} catch (MessagingException e) {
			// 配信失敗ログ(エラーメッセージのみ)はすべて error のレベルで出力
			logger.error("Mail send failed." + e.toString());
		}

		// ポイントをゼロにする
		member.pointNum = 0;
		// The method returns the member update's result; the value returned by the withdrawal
		// insert is not used.
		return memberService.update(member, member.loginId);
	}

}
