/*
 * Reads, creates and deletes answer rows through the base service's query and write helpers.
 * Inserts draw their key from the answer sequence before writing. Lookups build S2JDBC conditions
 * on survey, question or answer id. The two bulk deletes first load the matching rows with a
 * finder in this class, then either flag or physically remove each row in turn.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.Answer;

import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

@Component(instance = InstanceType.SINGLETON)
public class AnswerService extends AbstractService<Answer> {
    
    /**
     * Name of the database sequence that supplies new answer keys in insertAnswer.
     */
    public static final String ID_SEQ_NAME = "answer_id_seq";
    
    
    /**
     * 回答の新規登録を行う。
     * @param entity 登録する回答情報
     * @return 登録した件数
     */
    public int insertAnswer(Answer entity, String insId) {
        // The key is set from the sequence before the insert, so any answerId already on the
        // entity is replaced.
        Integer answerId = getSeqNextVal(Integer.class, ID_SEQ_NAME);
        entity.answerId = answerId;
        return this.insert(entity, insId);
    }
    
    
    /**
     * 主キー(answerId)に一致する1件の回答情報を取得する
     * @param answerId
     * @return
     */
    public Answer findById(Integer answerId) {
        // S2JDBC's getSingleResult yields null when no row has this key.
        return select().id(answerId).getSingleResult();
        
    }
    
    /**
     * 全回答情報をIDの昇順でソートして取得する。
     * @return
     */
    public List<Answer> findAllOrderById() {
        return select().orderBy("answerId asc").getResultList();
    }
    
    
    /**
     * アンケートIDに付随する全回答情報を取得する。
     * @param eid 取得するアンケートのID
     * @return 全回答情報
     */
    public List<Answer> findAllByEnqueteId(String eid) {
        // S2JDBC's SimpleWhere skips an eq condition whose value is null, so a null eid selects
        // every answer row.
        SimpleWhere where = new SimpleWhere();
        where.eq("enqueteId", eid);
        return select().where(where).getResultList();
    }
    
    
    /**
     * 設問IDに付随する全回答情報を取得する。
     * @param questionId 取得する設問のID
     * @return 全回答情報
     */
    public List<Answer> findAllByQuestionId(Integer questionId) {
        SimpleWhere where = new SimpleWhere();
        where.eq("questionId", questionId);
        return select().where(where).getResultList();
    }
    
    
    /**
     * アンケートIDに付随する全回答情報を取得し論理削除する。
     * @param eid 取得するアンケートのID
     * @param adminLoginId 管理者ID
     * @return 常に0
     */
    public int deleteByEnqueteId(String eid, String adminLoginId) {
        // This reuses findAllByEnqueteId, so its null behaviour carries over: a null eid flags
        // every answer as deleted.
        List<Answer> list = findAllByEnqueteId(eid);
        
        // Each row is updated on its own with delFlg set to 1. An empty list means no updates run
        // at all, and the method still returns 0.
        for (Answer entity : list) {
            //削除フラグ
            entity.delFlg = (short)Integer.parseInt("1");
            update(entity, adminLoginId);
        }
        
        return 0;
    }
    
    
    /**
     * アンケートIDと設問IDに付随する全回答情報を取得する。
     * @param eid アンケートID
     * @param questionId 設問ID
     * @return 全回答情報
     */
    public List<Answer> findAllByEnqueteIdAndQuestionId(String eid, Integer questionId) {
        SimpleWhere where = new SimpleWhere();
        where.eq("enqueteId", eid).eq("questionId", questionId);
        // Both conditions must match, and the results are sorted by answerNo in ascending order,
        // the SQL default.
        return select().where(where).orderBy("answerNo").getResultList();
    }

    /**
     * 回答IDのいずれかに一致する全回答情報を回答番号順に取得する。
     * @param answerId 取得する回答のID
     * @return 全回答情報
     */
    public List<Answer> findAllByAnswerId(String[] answerId) {
        // The in condition matches any of the given ids. For example, {"2","3"} selects answers 2
        // and 3, ordered by answerNo.
        SimpleWhere where = new SimpleWhere();
        where.in("answerId", answerId);
        return select().where(where).orderBy("answerNo").getResultList();
    }
    
    
    /**
     * 設問に付随する全回答情報を取得し論理削除する。
     * @param questionId 取得する設問ID
     * @param adminLoginId 管理者ID
     * @return 常に0
     */
    public int deleteByQuestionId(Integer questionId, String adminLoginId) {
        
        // Rows are loaded through findAllByQuestionId, then each is flagged with delFlg 1 and
        // updated with the admin id. The per-row update counts are not returned.
        List<Answer> list = findAllByQuestionId(questionId);
        
        for (Answer entity : list) {
            //削除フラグ
            entity.delFlg = (short)Integer.parseInt("1");
            update(entity, adminLoginId);
        }
        
        return 0;
    }
    
    
    /**
     * 設問に付随する全回答情報を取得し物理削除する。
     * @param questionId 取得する設問ID
     * @param adminLoginId 管理者ID
     * @return 常に0
     */
    public int recodeDeleteByQuestionId(Integer questionId, String adminLoginId) {
        
        // Unlike deleteByQuestionId, each row is removed outright by delete(entity), and
        // adminLoginId is not used.
        List<Answer> list = findAllByQuestionId(questionId);
        
        for (Answer entity : list) {
            //削除
            delete(entity);
        }
        
        return 0;
    }
}
