/*
 * Handles an administrator registering one member in three steps. index loads the prefecture list
 * into the session and opens the input screen. memberConfirm checks the form, saves a Struts token
 * and stores the form in the session under "memberRegistInfo". memberRegist reads that stored form
 * back, consumes the token, copies the values into a Member and inserts it. back and memberRegist
 * both depend on memberConfirm having stored "memberRegistInfo" first. addrSearch is a side path
 * that puts postal-code matches into the session for the address search screen.
 */
package jp.ralnovio.sinaburocast.action.admin.member;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.OperationHistoryAno;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.Postalcode;
import jp.ralnovio.sinaburocast.entity.Prefecture;
import jp.ralnovio.sinaburocast.form.admin.member.MemberEditForm;
import jp.ralnovio.sinaburocast.service.MemberService;
import jp.ralnovio.sinaburocast.service.PostalcodeService;
import jp.ralnovio.sinaburocast.service.PrefectureService;

import org.apache.log4j.Logger;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.TokenProcessor;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;

public class MemberRegistAction extends AbstractAction {

    /** ログ */
    private final Logger logger = Logger.getLogger(this.getClass());

    /** 会員新規登録画面入力フォームBean */
    @ActionForm
    public MemberEditForm memberEditForm;

    /** 都道府県サービス */
    public PrefectureService prefectureService;

    /** 会員サービス */
    public MemberService memberService;

    /** 郵便番号サービス */
    public PostalcodeService postalcodeService;

    /**
     * <p>
     * Method : index
     * </p>
     * <p>
     * Description :会員新規登録初期化Action
     * </p>
     *
     */
    @Override
    @Execute(validator = false)
    public String index() {

        // The empty list is replaced at once by the service result. It is kept in the session
        // rather than the request, so the input screen can still be drawn when memberConfirm or
        // back return to it without reloading prefectures.
        List<Prefecture> prefectureList = new ArrayList<Prefecture>();

        // 都道府県データ取得
        prefectureList = prefectureService.findAllOrderById();
        session.setAttribute("prefectureList", prefectureList);

        // The current year comes as a four-character string and is parsed to an int before it is
        // stored as birthYYYY.
        String yy = SinaburoUtil.getTimeStringAs("yyyy");
        session.setAttribute("birthYYYY", Integer.parseInt(yy));

        // ポイントに 0 を表示に
        memberEditForm.point = "0";

        // 会員新規登録入力画面に遷移
        return "/admin/member/memberInput.html";
    }

    /**
     * <p>
     * Method : back
     * </p>
     * <p>
     * Description : 登録情報を復元し会員新規登録入力画面へ遷移する
     * </p>
     *
     */
    @Execute(validator = false)
    public String back() {

        // Replaces the injected form with the copy memberConfirm stored, so the input screen shows
        // the confirmed values again. If memberConfirm never ran in this session, the attribute is
        // absent and the form becomes null.
        memberEditForm = (MemberEditForm) session.getAttribute("memberRegistInfo");

        // 会員新規登録入力画面に遷移
        return "/admin/member/memberInput.html";
    }

    /**
     * <p>
     * Method : memberConfirm
     * </p>
     * <p>
     * Description : 新規登録入力内容を取得し会員新規登録内容確認画面に遷移する
     * </p>
     *
     */
    @Execute(validator = true, input = "/admin/member/memberInput.html")
    public String memberConfirm() {

        // Holds the result of each duplicate lookup below; any non-null result means the value is
        // already taken.
        Member memberInfo = null;

        // 退会チェックが入っている場合
        if (memberEditForm.withDrawFlg != null) {
            // A checked box sends some value and an unchecked one sends nothing. The flag is
            // normalised to "1" or "0" here because memberRegist tests it with equals("1").
            memberEditForm.withDrawFlg = "1";
        } else {
            memberEditForm.withDrawFlg = "0";
        }

        // PC・携帯メールアドレスが共に入力されていない場合
        if (StringUtil.isBlank(memberEditForm.pcEmail) && StringUtil.isBlank(memberEditForm.mbEmail)) {
            // Every error path in this method reuses any error collection already on the request,
            // so earlier messages are kept. It then adds its own message and returns to the input
            // screen.
            ActionMessages messages = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
            if (messages == null) {
                messages = new ActionMessages();
            }

            // At least one of the PC and mobile addresses must be given; when both are blank, a
            // single "Email" error is reported.
            messages.add("Email", new ActionMessage(SinaburoViewUtil.getMessage("errors.E010")));
            request.setAttribute(Globals.ERROR_KEY, messages);

            // 会員新規登録入力画面に遷移
            return "/admin/member/memberInput.html";
        }

        // 携帯メールアドレスの形式が正しくない場合
        if (!StringUtil.isBlank(memberEditForm.mbEmail) && !SinaburoUtil.mobileAddressCheck(memberEditForm.mbEmail)) {
            // A mobile address was entered but fails mobileAddressCheck.
            ActionMessages messages = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
            if (messages == null) {
                messages = new ActionMessages();
            }

            messages.add("mbEmail", new ActionMessage(SinaburoViewUtil.getMessage("errors.email",
                    SinaburoViewUtil.getMessage("labels.mbMail"))));
            request.setAttribute(Globals.ERROR_KEY, messages);

            // 会員新規登録入力画面に遷移
            return "/admin/member/memberInput.html";
        }

        // PCメールアドレスが入力され、メールアドレスを変更し存在チェック
        if (!memberEditForm.pcEmail.trim().equals(memberEditForm.pcEmailBefore) && !StringUtil.isBlank(memberEditForm.pcEmail)) {
            // 携帯メールアドレスフォーマットの場合

            if (SinaburoUtil.mobileAddressCheck(memberEditForm.pcEmail)) {
                // Reached only when the trimmed PC address differs from pcEmailBefore and is not
                // blank. An address that passes the mobile-format check is refused as a PC
                // address.
                ActionMessages messages = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
                if (messages == null) {
                    messages = new ActionMessages();
                }

                messages.add("pcEmail", new ActionMessage(SinaburoViewUtil.getMessage("errors.email",
                        SinaburoViewUtil.getMessage("labels.pcMail"))));
                request.setAttribute(Globals.ERROR_KEY, messages);
                return "/admin/member/memberInput.html";
            }

            // PCメールアドレスの重複チェック
            memberInfo = memberService.findByPcEmail(memberEditForm.pcEmail);
            // PCメールアドレスが存在した場合
            if (memberInfo != null) {
                // findByPcEmail found a member already using this PC address.
                ActionMessages messages = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
                if (messages == null) {
                    messages = new ActionMessages();
                }

                messages.add("pcEmail", new ActionMessage(SinaburoViewUtil.getMessage("errors.E014")));
                request.setAttribute(Globals.ERROR_KEY, messages);

                // 会員新規登録入力画面に遷移
                return "/admin/member/memberInput.html";
            }
        }

        // 携帯メールアドレスを変更し存在チェック
        if (!memberEditForm.mbEmail.trim().equals(memberEditForm.mbEmailBefore) && !StringUtil.isBlank(memberEditForm.mbEmail)) {
            // 携帯メールアドレスの重複チェック
            memberInfo = memberService.findByMoEmail(memberEditForm.mbEmail);
            // 携帯メールアドレスが存在した場合
            if (memberInfo != null) {
                // The mobile duplicate lookup runs only when the trimmed address differs from
                // mbEmailBefore and is not blank.
                ActionMessages messages = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
                if (messages == null) {
                    messages = new ActionMessages();
                }

                messages.add("mbEmail", new ActionMessage(SinaburoViewUtil.getMessage("errors.E015")));
                request.setAttribute(Globals.ERROR_KEY, messages);

                // 会員新規登録入力画面に遷移
                return "/admin/member/memberInput.html";
            }
        }

        // ログインIDを変更した場合存在チェック
        if (!memberEditForm.loginId.trim().equals(memberEditForm.loginIdBefore)) {
            // When the trimmed login ID equals loginIdBefore, this lookup is skipped and no
            // duplicate error can occur.
            memberInfo = memberService.findByUserId(memberEditForm.loginId);
            // ユーザIDが存在した場合
            if (memberInfo != null) {
                ActionMessages messages = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
                if (messages == null) {
                    messages = new ActionMessages();
                }

                messages.add("loginId", new ActionMessage(SinaburoViewUtil.getMessage("errors.E016")));
                request.setAttribute(Globals.ERROR_KEY, messages);

                // 会員新規登録入力画面に遷移
                return "/admin/member/memberInput.html";
            }
        }

        // パスワードが一致しない場合
        if (!memberEditForm.password.trim().equals(memberEditForm.password2.trim())) {
            // Both passwords are trimmed before comparison, so "abc " and "abc" count as matching.
            ActionMessages messages = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
            if (messages == null) {
                messages = new ActionMessages();
            }

            messages.add("password", new ActionMessage(SinaburoViewUtil.getMessage("errors.E011")));
            request.setAttribute(Globals.ERROR_KEY, messages);

            // 会員新規登録入力画面に遷移
            return "/admin/member/memberInput.html";
        }

        // 都道府県IDが選択されている場合。都道府県名を取得
        if (!StringUtil.isBlank(memberEditForm.prefectureId)) {
            // prefectureId must be numeric here, or parseInt throws. An ID with no row leaves
            // prefectureName unchanged. The name is only copied for the confirmation screen.
            Prefecture prefectureInfo = prefectureService.findById(Integer.parseInt(memberEditForm.prefectureId));
            if (prefectureInfo != null) {
                memberEditForm.prefectureName = prefectureInfo.prefecture;
            }
        }

        // The raw parts are joined without padding only to test length. An empty result skips the
        // date check, and anything from 1 to 10 characters is checked. For example, a four-digit
        // year with month "4" and day "7" gives six characters and is padded to yyyy0407 below.
        String birthday = String.valueOf(memberEditForm.birthdayY) + memberEditForm.birthdayM + memberEditForm.birthdayD;

        // 生年月日のチェック
        if (birthday.length() > 0 && birthday.length() < 11) {
            birthday = String.valueOf(memberEditForm.birthdayY) + SinaburoUtil.LeftPadZero(memberEditForm.birthdayM, 2)
                    + SinaburoUtil.LeftPadZero(memberEditForm.birthdayD, 2);

            // Strict parsing makes impossible values such as month 13, or day 31 in a 30-day
            // month, throw ParseException instead of rolling into the next month.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            // 厳格チェックを有効にする
            format.setLenient(false);

            try {
                format.parse(birthday);
            } catch (ParseException e) {
                ActionMessages messages = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
                if (messages == null) {
                    messages = new ActionMessages();
                }

                // The birthday error is attached to the year field.
                messages.add("birthdayY", new ActionMessage(SinaburoViewUtil.getMessage("errors.invalid", SinaburoViewUtil.getMessage("labels.birthDay"))));
                request.setAttribute(Globals.ERROR_KEY, messages);

                // 会員新規登録入力画面に遷移
                return "/admin/member/memberInput.html";
            }
        }

        // トークンをセットする
        TokenProcessor.getInstance().saveToken(request);

        // 情報を保存
        session.setAttribute("memberRegistInfo", memberEditForm);

        // 会員新規登録内容確認画面に遷移
        return "/admin/member/memberInputConfirm.html";
    }

    /**
     * <p>
     * Method : memberRegist
     * </p>
     * <p>
     * Description : 新規登録内容を保存し完了画面に遷移する
     * </p>
     *
     */
    @Execute(validator = false)
    @OperationHistoryAno(operationTypeId = 2, target = "会員登録", detail = "登録", screenId = "CMM0003")
    public String memberRegist() {

        // Uses the form saved at confirmation rather than any submitted values, so what is
        // inserted is what the user confirmed.
        memberEditForm = (MemberEditForm) session.getAttribute("memberRegistInfo");

        // 二重遷移チェック
        if (!TokenProcessor.getInstance().isTokenValid(request, true)) {
            // isTokenValid with reset true clears the token. Submitting the same confirmation page
            // twice therefore sends the second request to the double-action page.
            return "/error/doubleAction.html";
        }

        Member member = new Member();
        // The logged-in administrator's loginId is passed to the insert.
        AdminUser adminUser = getAdmin();

        member.loginId = memberEditForm.loginId;
        member.firstName = memberEditForm.firstName;
        member.lastName = memberEditForm.lastName;
        member.firstNameKana = memberEditForm.firstNameKana;
        member.lastNameKana = memberEditForm.lastNameKana;
        member.pcEmail = memberEditForm.pcEmail;
        member.mbEmail = memberEditForm.mbEmail;
        member.password = memberEditForm.password;
        member.password = memberEditForm.password2;
        member.zipCode = memberEditForm.zipCode;

        if (!StringUtil.isBlank(memberEditForm.prefectureId)) {
            // prefectureId and genderCd are set only when non-blank; otherwise the Member's own
            // default for the field stays.
            member.prefectureId = Integer.parseInt(memberEditForm.prefectureId);
        }

        member.cityName = memberEditForm.cityName;
        member.areaName = memberEditForm.areaName;
        member.buildingName = memberEditForm.buildingName;

        if (!StringUtil.isBlank(memberEditForm.genderCd)) {
            member.genderCd = Integer.parseInt(memberEditForm.genderCd);
        }

        member.telno = memberEditForm.telNo;
        // The birthday is rebuilt with the same zero padding as memberConfirm, giving yyyyMMdd.
        member.birthday = String.valueOf(memberEditForm.birthdayY) + SinaburoUtil.LeftPadZero(memberEditForm.birthdayM, 2)
                + SinaburoUtil.LeftPadZero(memberEditForm.birthdayD, 2);

        member.memo = memberEditForm.memo;
        // point starts as "0" from index and is parsed to an int here.
        member.pointNum = Integer.parseInt(memberEditForm.point);
        member.authFailNum = 0;

        // 郵便番号が入力されている場合
        if (!StringUtil.isBlank(memberEditForm.zipCode)) {
            // 郵便番号の上3桁が272なら地元フラグを立てる
            if (memberEditForm.zipCode.substring(0, 3).equals("272")) {
                // A zip code beginning with "272" marks a local member: "2720001" gives 1 and
                // "1000001" gives 0. A blank zip code leaves localCityFlg unset.
                member.localCityFlg = 1;
            } else {
                member.localCityFlg = 0;
            }
        }

        // 退会フラグチェック
        if (memberEditForm.withDrawFlg.equals("1")) {
            // A withdrawn member is stored as invalid and deleted (validFlg 0, delFlg 1). An
            // active member gets the reverse.
            member.validFlg = 0;
            member.delFlg = 1;
        } else {
            member.validFlg = 1;
            member.delFlg = 0;
        }

        int retValue = memberService.insertMemberAdmin(member, adminUser.loginId);
        // A return value below 1 means no row was inserted, so a general error is shown on the
        // input screen.
        if (retValue < 1) {
            addError(SinaburoViewUtil.getMessage("errors.S000"));
            return "/admin/member/memberInput.html";
        }

        // 完了画面に遷移
        return "/admin/member/memberInputRegist.html";
    }

    /**
     * <p>
     * Method : addrSearch
     * </p>
     * <p>
     * Description :住所検索
     * </p>
     *
     */
    @Execute(validator = false)
    public String addrSearch() {

        // The zip code is searched as entered, without trimming.
        String zipCode = memberEditForm.zipCode;
        List<Postalcode> postalcodeList = new ArrayList<Postalcode>();

        // 郵便番号が3桁未満の場合は検索しない
        if (zipCode.length() < 3) {
            // Under three characters, no search is made. The null is still stored, so results from
            // an earlier search are cleared.
            postalcodeList = null;
        } else {
            // 住所情報取得
            postalcodeList = postalcodeService.findTestListByName(zipCode);
        }

        session.setAttribute("postalcodeList", postalcodeList);

        // 住所検索画面に遷移
        return "/user/userEdit/addrSrch.html";
    }
}
