/*
 * Queries delivery group membership rows by member or by group. The paged variant joins each
 * membership to its member and, where one exists, its withdrawal record. It keeps only rows with
 * delFlg 0 and returns either all of them or a page of fixed size.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.DeliveryGroupMember;

import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * 配信グループメンバーを取得するクラス。
 *
 */
@Component(instance = InstanceType.SINGLETON)
public class DeliveryGroupMemberService extends AbstractService<DeliveryGroupMember> {


    /**
     * 会員IDに対応する配信グループメンバーを取得する。
     * @param memberId 会員ID
     * @return 取得した配信グループメンバー
     */
    public List<DeliveryGroupMember> findBymemberIdList(Integer memberId) {
        // A null memberId drops the condition, so every membership row is returned.
        SimpleWhere where = new SimpleWhere();
        where.eq("memberId", memberId);
        return select().where(where).getResultList();
    }
    
    
    /**
     * 配信グループIDに対する配信グループメンバーを取得する。
     * @param deliveryGroupId 配信グループID
     * @return 取得した配信グループメンバー
     */
    public List<DeliveryGroupMember> findAllOrderByIdAll(Integer deliveryGroupId) {
        // As with the member lookup, a null deliveryGroupId drops the condition, and no sort order
        // is applied.
        SimpleWhere where = new SimpleWhere();
        where.eq("deliveryGroupId", deliveryGroupId);
        return select().where(where).getResultList();
    }
    
    
    /**
     * 配信グループIDに対する配信グループメンバーのページングを取得する。
     * @param deliveryGroupId 配信グループID
     * @param offSet 取得開始位置（nullの場合は全件取得）
     * @return 取得した配信グループメンバー
     */
    public List<DeliveryGroupMember> findAllOrderByIdAllList(Integer deliveryGroupId, Integer offSet) {
        // A null offSet returns the whole list. Any other value returns up to 100 rows after
        // skipping that many; for example, offSet 200 yields the 201st to 300th rows by memberId.
        if (offSet == null) {
            // The inner join drops memberships with no matching member. The left outer join keeps
            // members that have no withdrawal record.
            return select().innerJoin("member").leftOuterJoin("memberWithdraw").where(
                    new SimpleWhere().eq("deliveryGroupId", deliveryGroupId).eq("delFlg", 0)).orderBy("memberId asc").getResultList();
        } else {
            return select().innerJoin("member").leftOuterJoin("memberWithdraw").where(
                    new SimpleWhere().eq("deliveryGroupId", deliveryGroupId).eq("delFlg", 0)).orderBy("memberId asc").limit(100).offset(offSet).getResultList();
        }
    }

}
