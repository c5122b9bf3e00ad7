/*
 * Runs the admin member search and registers delivery groups from its results. index loads
 * prefectures and the current year into the session. memberSearchResult runs the validated search
 * and stores the page under "memberList" and the form under "memberSearchInfo"; the paging and
 * back actions re-run the same query from the form or from that session copy. Registration takes
 * two steps: memberGroupConfirm saves a Struts token and a copy of the form under
 * "memberSearchInfoBak", then memberGroupRegist restores that copy, consumes the token and inserts
 * the group. memberDownload writes every matching member to a TSV file in chunks of 1000 and
 * streams it.
 */
package jp.ralnovio.sinaburocast.action.admin.member;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.sinaburocast.action.AbstractAction;
import jp.ralnovio.sinaburocast.common.annotation.OperationHistoryAno;
import jp.ralnovio.sinaburocast.common.io.FileUtil;
import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoViewUtil;
import jp.ralnovio.sinaburocast.dto.MemberDetailDto;
import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.DeliveryGroup;
import jp.ralnovio.sinaburocast.entity.Member;
import jp.ralnovio.sinaburocast.entity.Prefecture;
import jp.ralnovio.sinaburocast.form.admin.member.MemberSearchForm;
import jp.ralnovio.sinaburocast.service.DeliveryGroupService;
import jp.ralnovio.sinaburocast.service.EnqueteService;
import jp.ralnovio.sinaburocast.service.MemberService;
import jp.ralnovio.sinaburocast.service.PrefectureService;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.TokenProcessor;
import org.seasar.framework.beans.util.BeanUtil;
import org.seasar.framework.util.StringUtil;
import org.seasar.struts.annotation.ActionForm;
import org.seasar.struts.annotation.Execute;
import org.seasar.struts.util.RequestUtil;

/**
 * 会員検索アクション
 *
 */
public class MemberSearchAction extends AbstractAction {

    /** ログ */
    private final Logger logger = Logger.getLogger(this.getClass());

    /** フォーム */

    @ActionForm
    public MemberSearchForm memberSearchForm;

    /** サービス */

    public PrefectureService prefectureService;
    public MemberService memberService;
    public DeliveryGroupService deliveryGroupService;
    public EnqueteService enqueteService;

    /**
     * 初期情報
     */
    @Execute(validator = false, reset = "clearAll")
    @Override
    public String index() {
        // The empty list is replaced at once by the service result.
        List<Prefecture> prefectureList = new ArrayList<Prefecture>();
        prefectureList = prefectureService.findAllOrderById();
        session.setAttribute("prefectureList", prefectureList);

        // 現在年を取得する
        String yy = SinaburoUtil.getTimeStringAs("yyyy");
        // 生年月日年号の初期値を設定する
        session.setAttribute("birthYYYY", Integer.parseInt(yy));

        return "/admin/member/memberSearch.html";
    }

    /**
     * 会員検索画面
     */
    @Execute(validator = false)
    public String memberSearch() {
        return "/admin/member/memberSearch.html";
    }

    /**
     * 検索結果一覧画面
     */
    @Execute(validator = true, input = "/admin/member/memberSearch.html", reset = "clearPage")
    public String memberSearchResult() {
        List<MemberDetailDto> memberList = new ArrayList<MemberDetailDto>();
        // 会員一覧を取得
        memberList = memberService.findByMemberList(null, memberSearchForm.pageNo, memberSearchForm, false);
        session.setAttribute("memberList", memberList);
        // An empty result is still stored as the list, but the form is not saved as
        // "memberSearchInfo", so going back keeps the previous conditions.
        if (memberList.size() == 0) {
            this.addError(SinaburoViewUtil.getMessage("info.I001"));
            return "/admin/member/memberSearch.html";
        }
        session.setAttribute("memberSearchInfo", memberSearchForm);
        return "/admin/member/memberList.html";
    }

    /**
     * 検索結果一覧画面に戻る
     */
    @Execute(validator = false)
    public String memberSearchResultBack() {
        // セッションに保存した検索条件をフォームに戻す
        memberSearchForm = (MemberSearchForm) session.getAttribute("memberSearchInfo");
        // This needs a prior memberSearchResult or paging call; with no "memberSearchInfo" in the
        // session the form is null and reading pageNo throws.
        List<MemberDetailDto> memberList = new ArrayList<MemberDetailDto>();
        memberList = memberService.findByMemberList(null, memberSearchForm.pageNo, memberSearchForm, false);
        session.setAttribute("memberList", memberList);
        return "/admin/member/memberList.html";
    }

    /**
     * ページング
     */
    @Execute(validator = false, urlPattern = "memberSearchResult/{pageNo}", reset = "clearPage")
    public String memberSearchResultPage() {

        List<MemberDetailDto> memberList = new ArrayList<MemberDetailDto>();

        memberList = memberService.findByMemberList(null, memberSearchForm.pageNo, memberSearchForm, false);
        session.setAttribute("memberList", memberList);
        session.setAttribute("memberSearchInfo", memberSearchForm);
        return "/admin/member/memberList.html";
    }

    /**
     * 会員グループ登録確認
     */
    @Execute(validator = true, input = "/admin/member/memberList.html")
    @OperationHistoryAno(operationTypeId = 0, target = "配信グループ登録", detail = "登録", screenId = "CMS0004")
    public String memberGroupConfirm() {

        // ダブルアクション防止のために、トークンを作る
        TokenProcessor.getInstance().saveToken(request);

        // 配信ｸﾞﾙｰﾌﾟ名が未入力の場合
        if (StringUtil.isBlank(memberSearchForm.groupName.trim())) {

            // Any Struts errors already set in the request are kept, and E023 is added to them
            // under the "GroupName" property.
            ActionMessages messages = (ActionMessages) request.getAttribute("org.apache.struts.action.ERROR");
            if (messages == null) {
                messages = new ActionMessages();
            }
            messages.add("GroupName", new ActionMessage(SinaburoViewUtil.getMessage("errors.E023")));
            request.setAttribute("org.apache.struts.action.ERROR", messages);
            return "/admin/member/memberList.html";
        } else {

            MemberSearchForm form = new MemberSearchForm();
            // The conditions are copied so the confirmed values survive later changes to the
            // action form; the token was saved before the blank check, so an error round still
            // issues a fresh token.
            BeanUtil.copyProperties(memberSearchForm, form);
        	
            // 配信グループ情報をセッションに入れ、後で使う
        	session.setAttribute("memberSearchInfoBak", form);
            return "/admin/member/memberGroupConfirm.html";
        }
    }

    /**
     * 会員グループ登録
     */
    @Execute(validator = true, input = "/admin/member/memberList.html", reset = "clearPage")
    @OperationHistoryAno(operationTypeId = 0, target = "配信グループ登録", detail = "登録", screenId = "CMS0004")
    public String memberGroupRegist() {

        // The form is replaced by the confirmed copy before the token check, so the group is built
        // from what the confirm screen showed.
        memberSearchForm = (MemberSearchForm) session.getAttribute("memberSearchInfoBak");
        // ダブルアクション防止のトークンがない場合
        if (!TokenProcessor.getInstance().isTokenValid(RequestUtil.getRequest(), true)) {
            return "/error/doubleAction.html";
        }

        AdminUser adminUser = getAdmin();
        DeliveryGroup deliveryGroup = new DeliveryGroup();
        deliveryGroup.deliveryGroupName = memberSearchForm.groupName;
        deliveryGroup.memo = memberSearchForm.groupMemo;
        deliveryGroup.delFlg = 0;
        // The full list of matching members, fetched with the flag set to true, is passed with the
        // group to insertDeliveryGroup.
        List<MemberDetailDto> list = memberService.findByMemberList(null, memberSearchForm.pageNo, memberSearchForm, true);
        int result = deliveryGroupService.insertDeliveryGroup(deliveryGroup, list, adminUser.loginId);

        // A result below 1 is treated as an insert failure.
        if (result < 1) {
            // 登録SQL実行エラー
            this.addError(SinaburoViewUtil.getMessage("errors.S000"));
            return "/admin/member/memberList.html";
        }

        return "/admin/member/memberGroupEnd.html";
    }

    /**
     * 戻る
     */
    @Execute(validator = false)
    public String back() {
        return "/admin/member/memberSearch.html";
    }

    /**
     * 会員リストダウンロード
     */
    @Execute(validator = false)
    @OperationHistoryAno(operationTypeId = 4,target = "会員リスト",detail = "ダウンロード",screenId = "CMM0002")
    public String memberDownload() throws UnsupportedEncodingException, Exception {

        List<Member> list = memberService.findByMemberListCsv(memberSearchForm);

        // For example, with 2500 members the loop writes rows 0–999, then 1000–1999, then
        // 2000–2499, then an empty chunk at min 3000, and downloads once min reaches max; with no
        // members it writes one empty chunk and downloads at once.
        int max = list.size();
        int min = 0;
        int count = 1000;
        // Only this first chunk passes true as the third argument, and every later chunk passes
        // false.
        String contents = enqueteService.getMemberDownloadContents(list.subList(min, Math.min(max, min + count)), true, true);
        // The file path is fixed and comes from the CSV_MAKE_FILE_PATH property.
        String csvFileName = PropertyUtil.getProperty("CSV_MAKE_FILE_PATH") + "member_list." + "tsv";

        // 1000件ずつファイルに追記する
        while(true){
            contents = SinaburoUtil.toSJIS(contents);
            // The append flag is min > 0, so the first write replaces any earlier file at that
            // path and each later chunk is appended.
            FileUtil.writeFile(csvFileName, contents, "Windows-31J", min > 0);
            if(min >= max){
                FileUtil.fileDownload(csvFileName, "UTF-8");
                return null;
            }
            min += count;
            // Both subList bounds are clamped to max, so the last pass yields an empty sublist
            // instead of an index error.
            contents = enqueteService.getMemberDownloadContents(list.subList(Math.min(max, min), Math.min(max, min + count)), true, false);
        }
    }
}
