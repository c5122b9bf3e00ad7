/*
 * Manages question rows in m_question, together with their answers and replies, through
 * AbstractService's select/insert/update and direct SQL on jdbcManager. Deletion is logical: rows
 * get del_flg (delFlg) set to 1 rather than being removed. questionRegist saves a question,
 * numbering a new one after the enquete's highest live question_no, then renumbers its answers
 * 1..n and saves each through answerService. questionUpdate first trims conditional-required
 * references held by other questions, then clears this question's answers and replies through
 * deleteByQuestionInfo with delAns false, and only then re-saves everything through questionRegist
 * in update mode.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.sinaburocast.entity.AdminUser;
import jp.ralnovio.sinaburocast.entity.Answer;
import jp.ralnovio.sinaburocast.entity.Question;
import jp.ralnovio.sinaburocast.form.admin.enquete.EnqueteRegistForm;

import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * 質問Service
 *
 */
@Component(instance=InstanceType.SINGLETON)
public class QuestionService extends AbstractService<Question> {

    /**
     * Sequence read by insertQuestion to draw a new question id.
     */
    public static final String ID_SEQ_NAME = "question_id_seq";
    
    /**
     * Used by questionRegist and deleteByQuestionInfo to save and delete the question's answers;
     * replyService below deletes its replies.
     */
    public AnswerService answerService;
    public ReplyService replyService;
        
    public int insertQuestion(Question entity, String insId) {
        // The id is taken from the sequence before the insert, so after this call questionRegist
        // can copy entity.questionId into each answer.
        entity.questionId = getSeqNextVal(Integer.class,ID_SEQ_NAME);
        return super.insert(entity,insId);
    }

    /**
     * IDで設問情報を取得
     *
     * @param id 設問ID
     * @return 設問情報
     */
    public Question findById(Integer id){
        return select().id(id).getSingleResult();
    }

    /**
     * 設問情報をID順に取得
     *
     * @return 設問情報一覧
     */
    public List<Question> findAllOrderById(){
        return select()
        .orderBy("questionId asc")
        .getResultList();
    }

    /**
     * 設問アンケートtable全情報を設問アンケートID 、設問アンケートNO順に取得
     *  @param enquete_id アンケートID
     * @return 設問アンケート表一覧
     */
    public ArrayList<Question> findAllOrderByEnqueteId(String enqueteid){
        // T1_ is the question table and T2_ the joined answer table. Because the T2_.del_flg test
        // sits in WHERE, a question with no answer rows has null there and drops out, so only
        // questions with a live answer are returned. A non-numeric enqueteid throws
        // NumberFormatException.
        return (ArrayList<Question>)select()
        .leftOuterJoin("answerList")
        .where("T1_.enquete_id = ? AND T1_.del_flg=? AND T2_.del_flg=?", Integer.parseInt(enqueteid),Integer.parseInt("0"),Integer.parseInt("0"))
        .orderBy("T1_.enquete_id,T1_.question_no,T2_.Answer_no")
        .getResultList();
    }

    /**
     * 設問アンケートtableの情報をIDで取得
     * @param question_id 質問アンケートID
     * @return 設問情報
     */
    public Question findByQuestionIdOrderByEnqueteId(Integer questionId){
        // Loads one live question with its answerList; the ORDER BY keeps the joined answers in
        // answer_no order.
        return select().leftOuterJoin("answerList")
        .where(new SimpleWhere()
        .eq("questionId", questionId)
        .eq("delFlg","0"))
        .orderBy("T1_.enquete_id,T1_.question_no,T2_.Answer_no")
        .getSingleResult();
    }

    /**
     * 設問アンケートtableをenquete_idの情報を取得
     * @param enquete_id アンケートID
     * @return 設問アンケート表一覧
     */
    public List<Question> findAllByEnqueteId(String eid) {
        // Returns live questions only; eid is matched exactly as passed.
        return  select().where(new SimpleWhere()
        .eq("enqueteId", eid)
        .eq("delFlg","0"))
        .getResultList();
    }

    /**
     * 設問アンケートtableをenquete_idの情報を削除
     */
    public int deleteByEnqueteId(String eid, String adminLoginId){

        // Logical delete: each live question of the enquete gets delFlg 1, and the result is the
        // sum of update counts. Answers are not touched here.
        int count = 0;
        List<Question> list = findAllByEnqueteId(eid);

        for (Question q : list) {
            q.delFlg=Integer.parseInt("1");
            count += update(q,adminLoginId);
        }

        return count;
    }

    /**
     * 設問アンケートNOの番号を取得
     *
     * @param enquete_id アンケートID
     * @return 設問アンケートNO
     */
    public int getNextNo(Integer eid){

        // COALESCE turns the null max of an enquete with no live questions into 0, so the first
        // number is 1; with live numbers 1, 2 and 5 the result is 6. Deleted questions are
        // ignored, so a deleted highest number can be handed out again.
        return jdbcManager.selectBySql(Integer.class,
                "select COALESCE(max(question_no),0) + 1 from m_question where enquete_id=? and del_flg=0",eid)
                .getSingleResult();
    }

    /**
     * 設問アンケートtableの情報を削除
     * @param question_id 質問アンケートID
     * @return 更新件数
     */
    private int deleteByQuestionId(Integer questionId, String loginId){
        // Logical delete of a single question row; returns the affected row count.
        return jdbcManager.updateBySql("update m_question set del_flg=1 where question_id = ? ",Integer.class)
                .params(questionId)
                .execute();
    }

    /**
     * 設問情報の登録処理  設問アンケートtable表登録
     *@param frm 設問アンケート編集
     * @return 0
     */
    public int questionRegist(EnqueteRegistForm frm, String loginId, boolean update){

        // frm.eid must be numeric, otherwise NumberFormatException is thrown before anything is
        // saved.
        Integer eidInt = Integer.parseInt(frm.eid);

        //新規の場合のみ値をセットする
        if(frm.inputQuestion.questionNo == null  && !update) {
            frm.inputQuestion.questionNo = this.getNextNo(eidInt);
        }

        if(update) {
            this.update(frm.inputQuestion, loginId);
        }else{
            // insertQuestion also assigns a fresh questionId, which is read below when linking the
            // answers.
            this.insertQuestion(frm.inputQuestion, loginId);
        }

        for(int j = 0; j < frm.inputQuestion.answerList.size(); j++){

            Answer ans = frm.inputQuestion.answerList.get(j);

            ans.enqueteId = eidInt;

            // Answers are renumbered by list position, so the third entry gets answerNo 3 whatever
            // number it had before.
            ans.answerNo = (j + 1);
            ans.questionId = frm.inputQuestion.questionId;
            // Unset free-text settings are stored as 0.
            ans.freeTextFlg = ans.freeTextFlg == null ? 0:ans.freeTextFlg;
            ans.freeTextColWidth = ans.freeTextColWidth == null ? 0:ans.freeTextColWidth;
            ans.freeTextRowNum = ans.freeTextRowNum == null ? 0:ans.freeTextRowNum;
            ans.freeTextLimit = ans.freeTextLimit == null ? 0:ans.freeTextLimit;
            ans.delFlg = 0;

            // 回答IDが未設定の場合はinsertAnswerで登録
            if(ans.answerId == null){

                // An answer that already has an id is inserted again with that id. questionUpdate
                // calls deleteByQuestionInfo with delAns false for this question before reaching
                // here.
                answerService.insertAnswer(ans, loginId);
            }else{
                answerService.insert(ans, loginId);
            }
        }
        // Always returns 0; failures surface only as exceptions.
        return 0;
    }

    /**
     * 指定した設問を必須回答条件に持つ設問を取得
     *
     * @param questionId
     * @return 設問一覧
     */
    public  List<Question> findAllByCondId(Integer questionId){
        // Finds questions whose condRequiredQuestionNo equals the given question id. There is no
        // delFlg filter, so deleted questions are included.
        return select().where(new SimpleWhere().eq("condRequiredQuestionNo",questionId)).getResultList();
    }


    public  int deleteByQuestionInfo(String delQuestionId,String loginId,boolean delAns){

        // Takes comma-separated ids, such as "12,15", which processes 12 and then 15. A lone ","
        // splits to an empty array, so nothing is done.
        String[] delAry =  delQuestionId.split(",");

        for (int i = 0; i < delAry.length; i++) {

            Integer qiddel = Integer.parseInt(delAry[i]);

            // 削除対象の質問に回答必須条件が設定されていた場合の処理
            if(delAns){
                List<Question> quesList = findAllByCondId(qiddel);
                for (Question qcond : quesList) {
                    // 0 and "0" mean no required condition, the same values questionUpdate uses.
                    qcond.condRequiredQuestionNo = 0;
                    qcond.condRequiredAnswer  = "0";
                    this.update(qcond);
                }

                deleteByQuestionId(qiddel,loginId);
                answerService.deleteByQuestionId(qiddel, loginId);
            }else{
                answerService.recodeDeleteByQuestionId(qiddel, loginId);
            }
            replyService.deleteByquestionId(qiddel, loginId);
        }

        return 0;
    }

    /**
     * 設問情報の更新処理
     *@param frm 設問アンケート編集
     * @return 0
     */
    public int questionUpdate(Question oldQuestion,ArrayList<String> keepIdList,EnqueteRegistForm frm,AdminUser adu){

        //1.必須条件回答設問の設定されているデータを取得
        List<Question> quesList = findAllByCondId(oldQuestion.questionId);
        String tmp = "";

        //2.回答番号の解析 該当する場合のみ更新
        for (Question q : quesList) {

            // Keeps only the answer ids still present in keepIdList. For example, "3,5,7" with
            // keepIdList ["5","7"] builds "5,7," and stores "5,7". If no id survives, the
            // condition is cleared to 0 and "0".
            tmp = "";
            //回答番号の解析 残す回答番号のみ保存
            for (String tmpid : q.condRequiredAnswer.split(",")) {
                if(keepIdList.contains(tmpid)){
                    tmp+=tmpid+",";
                }
            }
            //最後の「,」部分を削除
            if(tmp.endsWith(",")) {
                q.condRequiredAnswer = tmp.substring(0,tmp.lastIndexOf(","));
            }else{
                q.condRequiredQuestionNo = 0;
                q.condRequiredAnswer  = "0";
            }
            this.update(q);
        }

        //3.編集対象の質問の回答を一旦削除
        frm.delQuestionIdList = frm.inputQuestion.questionId.toString();
        deleteByQuestionInfo(frm.delQuestionIdList,adu.loginId,false);

        //4.質問、回答情報保存
        questionRegist(frm,adu.loginId,true);

        return 0;
    }

    /**
     * 回答人数取得
     * @param questionId 質問アンケートID
     * @return 回答人数
     */
    public Integer getAnswerMemberCount(final Integer questionId){

        // Counts the distinct members in t_reply who answered this question. With no reply rows,
        // GROUP BY yields no row rather than a count of 0.
        return jdbcManager.selectBySql(Integer.class,
                "select count(distinct member_id) from m_question mq " +
                "inner join t_reply tr on mq.question_id = tr.question_id " +
                "where mq.question_id = ? group by mq.question_id",questionId)
                .getSingleResult();
    }


    /**
     * 回答回数の取得
     *
     * @param questionId
     * @return 回答回数
     */
    public Integer getAnswerTimesCount(final Integer questionId){

        // Counts the distinct answer_times values among this question's replies. As above, the
        // query returns no row when there are no replies.
        return jdbcManager.selectBySql(Integer.class,
                "select count(distinct answer_times) from m_question mq " +
                "inner join t_reply tr on mq.question_id = tr.question_id " +
                "where mq.question_id = ? group by mq.question_id",questionId)
                .getSingleResult();
    }


    /**
     * 指定したアンケートのメール種別の設問を取得
     * @param enqueteId アンケートID
     * @return 設問情報
     */
    public Question getMailTypeQuestion(Integer enqueteId) {
        // Expects at most one live question with mailType 1 in the enquete.
        return select()
        .where(new SimpleWhere()
        .eq("enqueteId", enqueteId)
        .eq("mailType", 1)
        .eq("delFlg", 0))
        .getSingleResult();
    }
}
