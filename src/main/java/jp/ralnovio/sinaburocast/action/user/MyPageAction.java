/*
 * Builds the logged-in member's My Page. index reloads the member and works out how many points
 * expire this month and next from the configured validity period in years. It then loads the
 * active survey list (type 0) and the donation survey list (type 2), and stores the news, donation
 * and survey lists in the session for the template. Without a logged-in member it returns the
 * login page.
 */
package jp.ralnovio.sinaburocast.action.user;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.dto.EnqResultDto;
import jp.ralnovio.sinaburocast.entity.Enquete;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.Message;
import jp.ralnovio.sinaburocast.entity.PointPeriod;
import jp.ralnovio.sinaburocast.form.user.MyPageForm;
import jp.ralnovio.sinaburocast.service.EnqueteService;
import jp.ralnovio.sinaburocast.service.MemberService;
import jp.ralnovio.sinaburocast.service.MessageService;
import jp.ralnovio.sinaburocast.service.PointGetService;
import jp.ralnovio.sinaburocast.service.PointPeriodService;

import org.apache.log4j.Logger;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

public class MyPageAction extends AbstractAction {

	/** ロガー */
	private final Logger logger = Logger.getLogger(getClass());

	/** ユーザ情報サービスクラス */
	public MemberService memberService;

	public MessageService messageService;

	public PointGetService pointGetService;

	public PointPeriodService pointPeriodService;

	public EnqueteService enqueteService;

	@ActionForm
	public MyPageForm myPageForm;

	/**
	 * 初期画面表示
	 */
	@Override
	@Execute(validator = false)
	public String index() throws ParseException {

		Member memberInfoSession = getMember();

		// DBよりユーザ情報取得 ログインしていない場合はnullが返る
		if (memberInfoSession != null) {

			Integer memberId = memberInfoSession.memberId;

			// The session member supplies only the id; the point balance comes from a fresh
			// database read.
			Member memberInfo = memberService.findById(memberId);

			// お持ちのポイント数
			myPageForm.point = memberInfo.pointNum.toString();

			PointPeriod pointPeriod = pointPeriodService.findByOnRecode();

			//ポイント有効期限(年)日基準の計算用
			Calendar now = Calendar.getInstance();
			Calendar now1 = Calendar.getInstance();
			Calendar now2 = Calendar.getInstance();
			SimpleDateFormat f = new SimpleDateFormat("yyyyMM");
			SimpleDateFormat f2 = new SimpleDateFormat("yyyyMMdd");

			// Both calendars move back by the validity period, and now1 also moves forward one
			// month, while now2 stays at today. With a two-year period in month M of year Y,
			// startDay is month M of Y-2 and startDay1 is month M+1. Calendar rolls December into
			// January of the next year.
			now.add(Calendar.YEAR,-pointPeriod.pointPeriod);
			now1.add(Calendar.YEAR,-pointPeriod.pointPeriod);
			now1.add(Calendar.MONTH,1);

			String startDay = f.format(now.getTime());
			String startDay1 = f.format(now1.getTime());
			String enqDay = f2.format(now2.getTime());

			//ポイント有効期間が切れるポイント取得
			Map<String, Integer> lostPoint = pointGetService.findPointByMemberId(memberId, startDay, startDay1);

			// A missing map entry is shown as "0". point1 fills the this-month figure and point2
			// the next-month figure.
			if(lostPoint.get("point1") == null){
				myPageForm.lostThisMonPoint = "0";
			}else{
				myPageForm.lostThisMonPoint = String.valueOf(lostPoint.get("point1"));
			}

			if (lostPoint.get("point2") == null){
				myPageForm.lostNextMonPoint = "0";
			}else{
				myPageForm.lostNextMonPoint = String.valueOf(lostPoint.get("point2"));
			}

			// 実施中のアンケート情報
			List<Enquete> messageEnqueteList = enqueteService.findEnqueteByTypeEnquete(enqDay, 0);

			List<EnqResultDto> enqlist = new ArrayList<EnqResultDto>();
			// Rows keep the plain numeric survey id, and both dates are reformatted with "/"
			// separators.
			for (int i = 0; i < messageEnqueteList.size(); i++) {
				Enquete list = messageEnqueteList.get(i);
				EnqResultDto dto = new EnqResultDto();
				// アンケートタイトル
				dto.enqTitle = list.enqueteName;
				dto.enqId = String.valueOf(list.enqueteId);

					// 公開開始日
					dto.startDay = SinaburoUtil.convertStringDateToFormat(list.startDate, "/");
					// 公開期間終了日
					dto.endDay = SinaburoUtil.convertStringDateToFormat(list.endDate, "/");
					enqlist.add(dto);
			}

			// アンケート一覧が0の場合
			if (messageEnqueteList.size() == 0 ) {
				// When no survey is active, the text of message 3 is shown; an empty donation list
				// uses message 4 the same way.
				Message info = messageService.findById(3);
				myPageForm.enqNoMessage = info.message;
			}

			// 寄付アンケート情報
			List<Enquete> messageDonationList = enqueteService.findEnqueteByType(enqDay, 2);

			List<EnqResultDto> enq1perlist = new ArrayList<EnqResultDto>();
			for (int i = 0; i < messageDonationList.size(); i++) {
				Enquete list = messageDonationList.get(i);
				EnqResultDto dto = new EnqResultDto();
				// アンケートタイトル
				dto.enqTitle = list.enqueteName;
				dto.enqId = String.valueOf(list.enqueteId);

				// 公開開始日
				dto.startDay = SinaburoUtil.convertStringDateToFormat(list.startDate, "/");
				// 公開期間終了日
				dto.endDay = SinaburoUtil.convertStringDateToFormat(list.endDate, "/");
				enq1perlist.add(dto);
			}

			// アンケート一覧が0の場合
			if (messageDonationList.size() == 0 ) {
				Message info = messageService.findById(4);
				myPageForm.enq1PerNoMessage = info.message;
			}

			// お知らせの取得
			List<Message> messageNewsList = messageService.findByNews(1);

			// お知らせ一覧
			session.setAttribute("newsList", messageNewsList);
			// 寄付アンケート一覧
			session.setAttribute("donationList", enq1perlist);
			// アンケート一覧
			session.setAttribute("enqueteList", enqlist);
			// All three lists are stored in the session before the page is returned.
			return "/user/myPage/mypageTop.html";
		} else {
			return "/user/login/login.html";
		}
	}
}
