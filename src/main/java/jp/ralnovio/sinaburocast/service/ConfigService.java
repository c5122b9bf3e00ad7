/*
 * Inserts and reads configuration master rows. Each insert takes its configId from config_id_seq;
 * reads go by primary key or return all rows in configId order.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.Config;

import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

@Component(instance = InstanceType.SINGLETON)
public class ConfigService extends AbstractService<Config> {
    
    public static final String ID_SEQ_NAME = "config_id_seq";
    
    
    /**
     * 設定マスタの登録を行う。
     * @param entity 登録する設定マスタ情報
     * @return 登録した件数
     */
    public int insertConfig(Config entity, String insId) {
        // configId is assigned before the insert on every call, so a caller-set id is always
        // replaced by the next sequence value.
        entity.configId = getSeqNextVal(Integer.class, ID_SEQ_NAME);
        return this.insert(entity, insId);
    }
    
    /**
     * 主キー(configId)に一致する1件の設定マスタ情報を取得する
     * @return
     */
    public Config findById(Integer configId) {
        // Returns null when no configuration row has this key, as S2JDBC's getSingleResult does on
        // no match.
        return select().id(configId).getSingleResult();
    }
    
    /**
     * 全設定マスタ情報をIDの昇順でソートして取得する。
     * @return
     */
    public List<Config> findAllOrderById() {
        return select().orderBy("configId asc").getResultList();
    }
    
}
