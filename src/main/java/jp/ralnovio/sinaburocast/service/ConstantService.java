/*
 * Inserts and reads constant master rows. Each insert takes its constantId from constant_id_seq;
 * reads go by primary key or return every row in constantId order.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.Constant;

import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

@Component(instance = InstanceType.SINGLETON)
public class ConstantService extends AbstractService<Constant> {
    
    public static final String ID_SEQ_NAME = "constant_id_seq";
    
    
    /**
     * 定数マスタの登録を行う。
     * @param entity 登録する定数マスタ情報
     * @return 登録した件数
     */
    public int insertConstant(Constant entity, String insId) {
        // constantId is assigned before the insert on every call, so a caller-set id is always
        // replaced by the next sequence value.
        entity.constantId = getSeqNextVal(Integer.class, ID_SEQ_NAME);
        return this.insert(entity, insId);
    }
    
    /**
     * 主キー(constantId)に一致する1件の定数マスタ情報を取得する
     * @return
     */
    public Constant findById(Integer constantId) {
        // Returns null when no constant row has this key, as S2JDBC's getSingleResult does on no
        // match.
        return select().id(constantId).getSingleResult();
    }
    
    /**
     * 全定数マスタ情報をIDの昇順でソートして取得する。
     * @return
     */
    public List<Constant> findAllOrderById() {
        return select().orderBy("constantId asc").getResultList();
    }
    
}
