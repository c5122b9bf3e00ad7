/*
 * Form that backs the survey registration and question-editing screens. It holds the survey being
 * edited, a working list of questions with their display order, and the question being entered. It
 * also holds separate input fields for each answer control type: radio, checkbox, pulldown, text,
 * memo, date and percent. questionEditValidate first checks the question name and the
 * conditional-answer settings. It then switches on inputQuestion.controlId, so only the fields of
 * the chosen control type are checked: 0 radio, 1 checkbox, 2 pulldown, 4 text, 5 date. Other ids
 * get no type-specific check. Numeric settings come in as strings, and most are parsed with
 * Integer.parseInt during validation.
 */
package jp.ralnovio.sinaburocast.form.admin.enquete;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.sinaburocast.common.util.PropertyUtil;
import jp.ralnovio.sinaburocast.common.util.SinaburoUtil;
import jp.ralnovio.sinaburocast.entity.Answer;
import jp.ralnovio.sinaburocast.entity.Enquete;
import jp.ralnovio.sinaburocast.entity.Organization;
import jp.ralnovio.sinaburocast.entity.Question;
import jp.ralnovio.sinaburocast.service.QuestionService;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.velocity.tools.generic.ListTool;
import org.mobylet.core.util.StringUtils;
import org.seasar.framework.util.StringUtil;

public class EnqueteRegistForm {
    public QuestionService questionService;
    
    /** コマンドパラメータ */
    public String cmd;
    /** アンケート */
    public Enquete enquete;
    /** アンケートID */
    public String eid;
    /** 設問ID */
    public String qid;
    /** 回答数 */
    public Long replyCount;
    /** 削除対象の設問ID配列 */
    public String delQuestionIdList;
    /** 設問の表示順一時保持(並び替え時に使用) */
    public ArrayList<String> questionNoSort;
    /** 設問の表示順 編集可否判定用 */
    public ArrayList<String> questionNoSortOld;
    /** 設問一時保持 */
    public ArrayList<Question> questionList;
    /** 入力中の設問 */
    public Question inputQuestion = new Question();
    /** sessionKey */
    public static final String sessionKey = "admin_enquete_enqueteRegistForm";
    /** 条件回答設問の選択肢リスト */
    public ArrayList<Answer> condRequiredQuestionAnswerList;    
    
    public List<Organization> organizationListFor1Percent;
    /** 条件回答選択肢 リスト */
    public ArrayList<String> condRequiredAnswerIdList;
    /** 列数 */
    public Integer radioColumnCount;
    /** 標準値 */
    public String radioDefault;
    /** Radio hiddenデータ保持用 */
    public ArrayList<String> radioAdminText;
    /** 自由回答欄の選択肢番号 **/
    public String radioFreeNo;
    /** 自由回答 使用/未使用 **/
    public String radioFreeAnserUse;
    /**
     * questionEditValidate reads radioFreeNo, not this field.
     */
    public String freeRadioNo;
    /** 任意回答か必須回答か */
    public String radioFreeAnserRequired;
    /** 自由記述横幅選択肢 */
    public String radioFreeTextColWidth;
    /** 自由記述文字数選択肢 */
    public String radioFreeTextLimit;
    /** チェック済み値 **/
    public String checkedVal;
    
    // ＊＊＊＊＊＊＊＊＊＊＊CHECK＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    /** チェックボックス 最大選択数ドロップダウンリスト選択肢 */
    public String checkMaxSelectNum;
    /** 標準値　複数 */
    public ArrayList<String> checkDefault;
    /** チェックボックス 最少選択数ドロップダウンリスト選択肢 */
    public String checkMinSelectNum;
    /** チェックボックス 選択肢列数選択肢 */
    public Integer checkColumnCount;
    /** CHECKBOX hiddenデータ保持用 */
    public ArrayList<String> checkAdminText;
    /** 自由回答 使用/未使用 **/
    public String checkFreeAnserUse;
    /** チェックボックス 自由回答欄設定 何番目の自由回答か**/
    public String checkFreeNo;
    /** チェックボックス 任意回答か必須回答か */
    public String checkFreeAnserRequired;
    /** チェックボックス 自由記述横幅選択肢 */
    public String checkFreeTextColWidth;
    /** チェックボックス 自由記述文字数選択肢 */
    public String checkFreeTextLimit;
    
    // ＊＊＊＊＊＊＊＊＊＊＊SELECT＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    /** 空白設定 する/しない */
    public String selectKuhakuUse;
    /** プルダウンリスト 選択肢 */
    public String selectCand;
    /** プルダウンリスト デフォルト選択肢 */
    public String selectDefault;
    
    // ＊＊＊＊＊＊＊＊＊＊＊TEXT＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊    
    /** テキスト 横幅 */
    public String textSize;
    /** テキスト最小文字数 */
    public String textMinLength;
    /**
     * Maximum text length, kept as a string. The text branch requires it, limits it to five digits
     * and 32767, and rejects "0" and values below textMinLength.
     */
    public String textMaxLength;
    public String textSeigen;
    public String isSendMailAddress;
    
    // ＊＊＊＊＊＊＊＊＊＊＊MEMO＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    /** メモ カラムサイズ */
    public String areaCols;
    /** メモ 表示行数 */
    public String areaRows;
    /** メモ MAX文字数 */
    public String areaMaxCount;
    
    // ＊＊＊＊＊＊＊＊＊＊＊DATE＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    public String dateFrom;
    /**
     * Compared with dateFrom as a string, so the order check matches date order only when both use
     * the same fixed-width format.
     */
    public String dateTo;
    
    // ＊＊＊＊＊＊＊＊＊＊＊PERCENT＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    public String percentOrganizationId;
    /** RADIO BOX nameバインド配列*/
    public ArrayList<String> radioAsnwerIdList;
    /** CHECK BOX nameバインド配列*/
    public ArrayList<String> checkAsnwerIdList;
    /** プルダウン nameバインド配列*/
    public ArrayList<String> selectAsnwerIdList;
    
    public String x; //確定のイメージBUTTON x軸座標
    public String y; //確定のイメージBUTTON y軸座標


    /**
     * 検索結果をリセットします
     */
    public void resetIndex() {
        // Sets eid to "0" and drops the loaded survey. The question working list and all
        // control-type inputs are left as they are.
        this.eid = "0";
        this.enquete = null;
    }
    
    
    /**************************************************************
     * 設問編集の入力チェック
     * 
     * @return エラーメッセージ
     **************************************************************/
    public ActionMessages questionEditValidate() {
        // Errors are collected, not thrown, so every failing rule adds its own message and the
        // caller decides what to do with a non-empty result.
        ActionMessages errors = new ActionMessages();
        
        String MAX_LENGTH_LIMT = "[0-9]{1,9}";
        
        // 設問名 0文字
        if (StringUtil.isBlank(inputQuestion.questionName)) {
            // A label key is used as the message itself, keyed by the input's property name.
            errors.add("inputQuestion_questionName", new ActionMessage("labels.questionName"));
        }
        // 条件回答 設問と選択肢
        if ((inputQuestion.condRequiredQuestionNo != null && !new Integer(0).equals(inputQuestion.condRequiredQuestionNo))
                && (inputQuestion.requiredFlg == 1)) {
            // Rejects a question that names a condition question (not null and not 0) while also
            // being always required.
            errors.add("inputQuestion_condRequiredQuestionNo", new ActionMessage("errors.E059"));
        }
        if ((inputQuestion.condRequiredQuestionNo != null && !new Integer(0).equals(inputQuestion.condRequiredQuestionNo))
                && (CollectionUtils.isEmpty(condRequiredAnswerIdList) || StringUtil.equals(condRequiredAnswerIdList.get(0), "0"))) {
            // When a condition question is set, at least one of its answers must be chosen. A list
            // whose first entry is "0", such as ["0"], counts as no choice.
            errors.add("inputQuestion_condRequiredQuestionNo", new ActionMessage("errors.E047"));
        }
        
        switch (inputQuestion.controlId) {
        case 0:
            // RADIOBOX
            // 選択肢
            int j = 0;
            // After the loop, j equals the number of radio options. Each blank option gets its own
            // key radioAdminText0, radioAdminText1 and so on, so the message attaches to that row.
            for (j = 0; j < radioAdminText.size(); j++) {
                if (StringUtil.isBlank(radioAdminText.get(j))) {
                    errors.add("radioAdminText" + j, new ActionMessage("labels.answer"));
                }
            }
            // 自由回答欄設定
            if (StringUtil.equals(radioFreeAnserUse, "1")) {
                // The free-answer slot may not point past the last option. With 3 options,
                // radioFreeNo "4" fails. A non-numeric value throws NumberFormatException instead
                // of adding a message.
                if (Integer.parseInt(radioFreeNo) > j) {
                    errors.add("radioFreeNoError", new ActionMessage("labels.freeMax", "\u8a72\u5f53\u9078\u629e\u80a2"));
                }
            }            
            break;
        case 1:
            // CHECKBOX
            int i = 0;
            // i ends as the number of checkbox options, and later messages attach to the last row,
            // key checkAdminText(i-1).
            for (i = 0; i < checkAdminText.size(); i++) {
                if (StringUtil.isBlank(checkAdminText.get(i))) {
                    errors.add("checkAdminText" + i, new ActionMessage("labels.answer"));
                }
            }
            //最大数、最小数チェック
            if (Integer.parseInt(checkMaxSelectNum) > i) {
                errors.add("checkAdminText" + (i-1), new ActionMessage("labels.checkMax"));  
            }
            if (Integer.parseInt(checkMinSelectNum) > i) {
                errors.add("checkAdminText" + (i-1), new ActionMessage("labels.checkMinError"));  
            }
            // The required flag is compared as text, so a required checkbox must allow at least
            // one selection for both the minimum and the maximum.
            if (StringUtils.equals(inputQuestion.requiredFlg + "", "1")) {
                if (Integer.parseInt(checkMinSelectNum) == 0) {
                    errors.add("checkAdminText" + (i-1), new ActionMessage("labels.checkMin"));  
                }
                if (Integer.parseInt(checkMaxSelectNum) == 0) {
                    errors.add("checkAdminText" + (i-1), new ActionMessage("labels.checkMax0"));
                }
            }
            // An optional checkbox question must have a minimum of 0.
            if (!StringUtils.equals(inputQuestion.requiredFlg + "", "1")) {
                if (Integer.parseInt(checkMinSelectNum)>0) {
                    errors.add("checkAdminText" + (i-1), new ActionMessage("labels.checkMin0"));
                }
            }
            // 自由回答欄設定
            if (StringUtil.equals(checkFreeAnserUse, "1")) {
                if (Integer.parseInt(checkFreeNo) > i) {
                    errors.add("checkFreeNoError", new ActionMessage("labels.freeMax", "\u8a72\u5f53\u9078\u629e\u80a2"));
                }
            }
            
            // Checked for every question. A required question with max "0" therefore collects both
            // labels.checkMax0 above and labels.textMaxLength1up below.
            if (Integer.parseInt(checkMaxSelectNum) < Integer.parseInt(checkMinSelectNum)) {
                errors.add("checkAdminText" + (i-1), new ActionMessage("labels.MinMaxError", "\u6700\u5c0f\u9078\u629e\u6570", "\u6700\u5927\u9078\u629e\u6570"));
            }
            if (StringUtil.equals(checkMaxSelectNum, "0")) {
                errors.add("checkAdminText" + (i-1), new ActionMessage("labels.textMaxLength1up", "\u6700\u5927\u9078\u629e\u6570", "1\u4ee5\u4e0a\u9078\u629e"));
            }
            break;
        case 2:
            //PULLDOWN
            //選択肢..   選択候補:入力は必須
            if (!StringUtil.isBlank(selectCand)) {
                // The limit is read from the property ENQUETE_SELECT_LENGTH. Candidates are one
                // per line, split on CRLF only, so lines separated by a bare LF stay as one
                // candidate.
                Integer selectLength = PropertyUtil.getInt("ENQUETE_SELECT_LENGTH");
                String[] selectCands = selectCand.split("\r\n");
                for (int k = 0; k < selectCands.length; k++) {
                    if (selectCands[k].length() > selectLength) {
                        // One message is added for each over-long line, so two long lines produce
                        // two messages under selectCand.
                        errors.add("selectCand", new ActionMessage("enquete.textLimit", "\u9078\u629e\u5019\u88dc\u306e\u4e00\u884c\u306b\u306f" + selectLength));
                    }
                }
            } else {
                // A blank candidate list is an error of its own, and the default check below is
                // then skipped.
                errors.add("selectCand", new ActionMessage("labels.selectCand"));
            }
            //デフォルトの選択肢は選択肢の中にいるかどうか
            if (!StringUtil.isBlank(selectDefault) && !StringUtil.isBlank(selectCand)) { 
                String[] selectCands = selectCand.split("\r\n");
                // The default must equal one candidate line exactly. With candidates "A\r\nB", a
                // default of "C" fails.
                if (!new ListTool().contains(selectCands, selectDefault)) {
                    errors.add("selectDefault", new ActionMessage("labels.defaultSelect"));
                }
            }
            break;
        case 4:
            // TEXT
            boolean isCheck = true;
            //入力必須
            if (StringUtil.isBlank(textMinLength)) {
                // The branches form an else-if chain, so a blank minimum skips the range checks
                // below.
                errors.add("textMinLength", new ActionMessage("labels.textMinLength"));
            //桁数チェック、もし桁数より大きい値数があったら
            } else if (!textMinLength.matches("^[0-9]{0,5}$")) {
                if (StringUtil.isNumber(textMinLength)) {
                    errors.add("textMinLength", new ActionMessage("labels.textLengthOrver","\u6700\u5c0f\u5165\u529b\u6587\u5b57\u6570"));
                } else {
                    errors.add("textMinLength", new ActionMessage("labels.textLengthError","\u6570\u5b57"));
                }
                isCheck = false;
            } else if (StringUtil.isNumber(textMinLength) && Integer.parseInt(textMinLength) > 32767) {
                // Five digits can still be too large. "40000" passes the pattern but exceeds
                // 32767.
                errors.add("textMinLength", new ActionMessage("labels.textLengthOrver","\u6700\u5c0f\u5165\u529b\u6587\u5b57\u6570"));
            //最小入力文字数チェック、もし最小数が０以外の時
            } else if (!StringUtils.equals(inputQuestion.requiredFlg + "", "1") && Integer.parseInt(textMinLength) > 0) {
                // An optional text question must have a minimum length of 0.
                errors.add("textMinLength", new ActionMessage("labels.textMin0"));
            }
            //入力必須
            if (StringUtil.equals(textMaxLength, "0")) {
                errors.add("textMaxLength", new ActionMessage("labels.textMaxLength1up","\u6700\u5927\u5165\u529b\u6587\u5b57\u6570", "1\u4ee5\u4e0a\u5165\u529b"));
            }
            if (StringUtil.isBlank(textMaxLength)) {
                errors.add("textMaxLength", new ActionMessage("labels.textMaxLength"));
            //桁数チェック、もし桁数より大きい値数があったら
            } else if (!textMaxLength.matches("^[0-9]{0,5}$")) {
                if (StringUtil.isNumber(textMaxLength)) {
                    errors.add("textMaxLength", new ActionMessage("labels.textLengthOrver","\u6700\u5927\u5165\u529b\u6587\u5b57\u6570"));
                } else {
                    errors.add("textMaxLength", new ActionMessage("labels.textLengthError","\u6570\u5b57"));
                }
                
                isCheck = false;
            } else if (StringUtil.isNumber(textMaxLength) && Integer.parseInt(textMaxLength) > 32767) {
                errors.add("textMaxLength", new ActionMessage("labels.textLengthOrver","\u6700\u5927\u5165\u529b\u6587\u5b57\u6570"));
            //最小数、最大数チェック
            } else if (isCheck && StringUtils.equals(inputQuestion.requiredFlg + "", "1") && (StringUtil.isNotBlank(textMinLength)
                    && (Integer.parseInt(textMinLength) == 0 || Integer.parseInt(textMaxLength) == 0))) {
                errors.add("textMaxLength", new ActionMessage("labels.textMax0"));  
            }
            //桁数上の判定が完了し
            //最大数チェック
            if (isCheck) {
                if ((StringUtil.isNotBlank(textMaxLength) && StringUtil.isNotBlank(textMinLength)) && (Integer.parseInt(textMaxLength) < Integer.parseInt(textMinLength))) {
                    errors.add("textMaxLength", new ActionMessage("lables.maxMinCheck"));
                }
            }
            
            
            break;
        case 5:
            // 「年月日」 期間：fromとtoチェック
            if (StringUtil.isNotBlank(dateFrom) && StringUtil.isNotBlank(dateTo) && (dateTo.compareTo(dateFrom) < 0)) {
                errors.add("dateError", new ActionMessage("errors.E020"));
            } else {
                if 
                ((StringUtil.isNotBlank(dateFrom) && !SinaburoUtil.checkDate(dateFrom)) 
                        ||  (StringUtil.isNotBlank(dateTo) && !SinaburoUtil.checkDate(dateTo))) {
                    errors.add("dateError", new ActionMessage("errors.E033"));
                    errors.add("dateError_1", new ActionMessage("errors.E033_1"));
                    errors.add("dateError_2", new ActionMessage("errors.E033_2"));
                }
            }
            break;
        // Memo, percent and any other controlId values get no type-specific validation here.
        default:
            break;
        }
        
        return errors;
    }
    
    
    
    public static void main(String[] args) {
        System.out.println(32767);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Reflection output includes every field value, including the question lists.
        return ToStringBuilder.reflectionToString(
                this, StandardToStringStyle.SIMPLE_STYLE).toString();
    }



}
