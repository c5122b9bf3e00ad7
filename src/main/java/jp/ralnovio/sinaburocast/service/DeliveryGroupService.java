/*
 * Reads and writes delivery groups and their member rows, treating delFlg 0 as live and 1 as
 * deleted. Each insert variant takes the next value of delivery_group_id_seq and inserts the group
 * through the inherited insert. Only when that insert reports exactly one row does it add one
 * member row per list element through deliveryGroupMemberService, each carrying the new id. The
 * search builds native SQL that counts live members per group, runs it once to size the paging on
 * the form, then again for the requested page. Deletion is logical: the group is flagged first,
 * then its member rows.
 */
package jp.ralnovio.sinaburocast.service;

import java.util.ArrayList;
import java.util.List;

import jp.ralnovio.sinaburocast.csv.DeliveryGroupInfoCsv;
import jp.ralnovio.sinaburocast.dto.GroupDetailDto;
import jp.ralnovio.sinaburocast.dto.MemberDetailDto;
import jp.ralnovio.sinaburocast.entity.DeliveryGroup;
import jp.ralnovio.sinaburocast.entity.DeliveryGroupMember;
import jp.ralnovio.sinaburocast.form.admin.member.DeliveryGroupSearchForm;

import org.seasar.extension.jdbc.SqlSelect;
import org.seasar.extension.jdbc.where.SimpleWhere;
import org.seasar.framework.beans.util.BeanMap;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;
import org.seasar.framework.util.StringUtil;

@Component(instance = InstanceType.SINGLETON)
public class DeliveryGroupService extends AbstractService<DeliveryGroup> {
	
	/** シーケンス名 */
	private static final String ID_SEQ_NAME = "delivery_group_id_seq";

	// 配信グループメンバーサービス
	public DeliveryGroupMemberService deliveryGroupMemberService;
	
	/**
	 * 削除されていない配信グループをIDで検索
	 * @param deliveryGroupId
	 * @return
	 */
	public DeliveryGroup findById(Integer deliveryGroupId) {
		// getSingleResult yields null when no live row matches, and deliteDeliveryGroup relies on
		// that null to return 0 for a missing or already deleted group.
		return select()
				.id(deliveryGroupId)
				.where(new SimpleWhere().eq("delFlg", "0"))
				.getSingleResult();
	}
	
	/**
	 * 削除フラグを問わずIDで配信グループを取得する。
	 * @param deliveryGroupId
	 * @return
	 */
	public DeliveryGroup findByIdName(Integer deliveryGroupId) {
		// There is no delFlg condition, so a logically deleted group is still returned.
		return select()
				.id(deliveryGroupId)
				.getSingleResult();
	}
	
	/**
	 * 削除されていない配信グループをすべて取得（登録日降順）
	 * @return
	 */
	public List<DeliveryGroup> findAllOrderById() {
		// Sorted by the insert_date column, newest first.
		return select()
			.where(new SimpleWhere()
				.eq("delFlg", "0"))
			.orderBy("insert_date desc")
			.getResultList();
	}
	
	/**
	 * 指定IDを除く削除されていない配信グループをすべて取得（更新日昇順）
	 * @return
	 */
	public List<DeliveryGroup> findAllOrderById(Integer deliveryGroupId) {
		// ne excludes only the given id, so every other live group comes back, ordered by
		// updateDate with the oldest first.
		return select()
				.where(new SimpleWhere()
					.eq("delFlg", "0")
					.ne("deliveryGroupId", deliveryGroupId))
					.orderBy("updateDate asc")
				.getResultList();
	}
	
	/**
	 * 指定IDの削除されていない配信グループをメンバーと共に取得
	 * @return
	 */
	public List<DeliveryGroup> findAllOrderByIdAllList(Integer deliveryGroupId) {
		// The left outer join fills deliveryGroupMemberList2 on the group, with no filter on the
		// member rows' own delFlg. The list is empty when the id is missing or its group is
		// flagged deleted.
		return select()
			.leftOuterJoin("deliveryGroupMemberList2")
			.where(new SimpleWhere()
				.eq("deliveryGroupId", deliveryGroupId)
				.eq("delFlg", 0))
			.getResultList();
	}
	
	/**
	 * 配信グループの登録
	 * @param deliveryGroup
	 * @param tmpGroupListMember
	 * @param adminId
	 * @return
	 */
	public int insertDeliveryGroup(DeliveryGroup deliveryGroup, List<MemberDetailDto> tmpGroupListMember, String adminId){
		// The id is drawn from the sequence before the insert so the same value can be set on the
		// group and on every member row.
		int retValue = 0;
		// 配信グループIDの取得
		int deliveryGroupId = getSeqNextVal(Integer.class, ID_SEQ_NAME);
		deliveryGroup.deliveryGroupId = deliveryGroupId;
		// 配信グループの登録
		retValue = super.insert(deliveryGroup, adminId);
		// Member rows are written only if the group insert counted exactly one row; otherwise that
		// count is returned unchanged.
		if(retValue == 1){
			// retValue is overwritten by each member insert, so the result is the last member
			// insert's count, or the group's 1 when the list is empty.
			for(MemberDetailDto member: tmpGroupListMember){
				// A fresh member row is built per DTO. memberId is parsed from a string, so a
				// non-numeric value throws NumberFormatException after the group and any earlier
				// members are already inserted.
				DeliveryGroupMember deliveryGroupMember = new DeliveryGroupMember();
				// 配信グループID
				deliveryGroupMember.deliveryGroupId = deliveryGroupId;
				// 会員ID
				deliveryGroupMember.memberId = Integer.parseInt(member.memberId);
				// 削除フラグ
				deliveryGroupMember.delFlg = 0;
				// 配信グループメンバー追加
				retValue = deliveryGroupMemberService.insert(deliveryGroupMember, adminId);
			}
			return retValue;
		}
		return retValue;
	}
	
	/**
	 * 配信グループの登録(アップロード)
	 * @param deliveryGroup
	 * @param tmpGroupListMember
	 * @param adminId
	 * @return
	 */
	public int insertDeliveryGroupUpload(DeliveryGroup deliveryGroup, List<DeliveryGroupInfoCsv> tmpGroupListMember, String adminId){
		// Same flow as insertDeliveryGroup, with member ids read from uploaded CSV rows instead of
		// member DTOs.
		int retValue = 0;
		// 配信グループIDの取得
		int deliveryGroupId = getSeqNextVal(Integer.class, ID_SEQ_NAME);
		deliveryGroup.deliveryGroupId = deliveryGroupId;
		// 配信グループの登録
		retValue = super.insert(deliveryGroup, adminId);
		if(retValue == 1){
			for(DeliveryGroupInfoCsv member: tmpGroupListMember){
				DeliveryGroupMember deliveryGroupMember = new DeliveryGroupMember();
				// 配信グループID
				deliveryGroupMember.deliveryGroupId = deliveryGroupId;
				// 会員ID
				deliveryGroupMember.memberId = Integer.parseInt(member.memberId);
				// 削除フラグ
				deliveryGroupMember.delFlg = 0;
				// 配信グループメンバー追加
				retValue = deliveryGroupMemberService.insert(deliveryGroupMember, adminId);
			}
			return retValue;
		}
		return retValue;
	}
	
	/**
	 * 配信グループの登録
	 * @param deliveryGroup
	 * @param tmpGroupListMember
	 * @param adminId
	 * @return
	 */
	public int insertDeliveryGroupRe(DeliveryGroup deliveryGroup, List<DeliveryGroupMember> tmpGroupListMember, String adminId){
		int retValue = 0;
		// 配信グループIDの取得
		int deliveryGroupId = getSeqNextVal(Integer.class, ID_SEQ_NAME);
		deliveryGroup.deliveryGroupId = deliveryGroupId;
		// memo is reset to an empty string whatever the caller set.
		deliveryGroup.memo = "";
		// 配信グループの登録
		retValue = super.insert(deliveryGroup, adminId);
		if(retValue == 1){
			// Unlike the other variants, the caller's member entities are inserted directly and
			// changed in place: each gets the new group id and delFlg 0.
			for(DeliveryGroupMember member: tmpGroupListMember){
				member.deliveryGroupId = deliveryGroupId;
				// 削除フラグ
				member.delFlg = 0;
				// 配信グループメンバー追加
				retValue = deliveryGroupMemberService.insert(member, adminId);
			}
			return retValue;
		}
		return retValue;
	}
	
	/**
	 * 配信グループリスト
	 * @param pageKey
	 * @param curPage
	 * @param deliveryGroupSearchForm
	 * @param groupflg
	 * @return
	 */
	public List<GroupDetailDto> findByMemberGroupList(String pageKey, Integer curPage, DeliveryGroupSearchForm deliveryGroupSearchForm, boolean groupflg ){
		// flg records whether a WHERE has been opened, so each later condition is joined with AND
		// instead of a second WHERE.
		boolean flg = false;
		StringBuffer sql = new StringBuffer();
		List<Object> values = new ArrayList<Object>();
		// The outer query groups the inner rows per group and counts non-null member_id values. A
		// group with three live member rows gives count 3; a group with none still has one joined
		// row with a null member_id, so its count is 0.
		sql.append("select W.delivery_group_name AS listname,W.memo AS memo, W.update_id AS writer ,W.update_date AS updateday,sum(case WHEN W.member_id is null then  0 else 1 end ) AS count,W.delivery_group_id AS groupid");
		sql.append(" from");
		// update_date becomes a fixed-width yyyyMMddHH24miss string, so the outer order by
		// update_date desc sorts that text in time order.
		sql.append("(select m.delivery_group_name, m.memo, TO_CHAR(m.update_date,'yyyyMMddHH24miss') as update_date, m.update_id ,m.delivery_group_id,r.member_id   ");
		sql.append(" from m_delivery_group m left join r_delivery_group_member r on r.delivery_group_id = m.delivery_group_id and r.del_flg = ? ");
		// The joined table's del_flg condition is in the join clause, so a group with no member rows
		// is still listed.
		values.add(Integer.parseInt("0"));
		// 作成日
		if(!StringUtil.isBlank(deliveryGroupSearchForm.fromDay) && !StringUtil.isBlank(deliveryGroupSearchForm.toDay)){
			// The date filter applies only when both ends are given. Slashes are removed so a
			// yyyy/MM/dd value compares with the yyyyMMdd text of the update date, and BETWEEN
			// includes both ends.
			sql.append("where");
			sql.append(" TO_CHAR(m.update_date,'yyyyMMdd') BETWEEN ? AND ? ");
			values.add(deliveryGroupSearchForm.fromDay.replaceAll("/", ""));
			values.add(deliveryGroupSearchForm.toDay.replaceAll("/", ""));
			flg = true;
		}
		// 作成者
		if(!StringUtil.isBlank(deliveryGroupSearchForm.listWriter)){
			if(flg){
				sql.append(" and ");
			}else{
				sql.append(" where ");
			}
			sql.append(" m.update_id = ? ");
			values.add(deliveryGroupSearchForm.listWriter);
			flg = true;
		}
		// リスト名
		if(!StringUtil.isBlank(deliveryGroupSearchForm.listName)){
			if(flg){
				sql.append(" and ");
			}else{
				sql.append(" where ");
			}
			sql.append(" m.delivery_group_name like ? ");
			// The name is trimmed, % is escaped with a backslash and the value is wrapped in %, so
			// abc becomes %abc% and matches anywhere in the group name.
			values.add(new StringBuilder("%").append(deliveryGroupSearchForm.listName.trim().replace("%", "\\%")).append("%").toString());
			flg = true;
		}
		// The live-group condition is always added last, so the statement has exactly one WHERE
		// whichever filters were set.
		if(flg){
			sql.append(" and ");
		}else{
			sql.append(" where ");
		}
		sql.append(" m.del_flg = ? ");
		values.add(Integer.parseInt("0"));
		
		sql.append(" ) W group by W.delivery_group_name,W.memo, W.update_id ,W.update_date,W.delivery_group_id order by update_date desc");
		
		long resultCnt = 0;
		// The first run fetches every matching row only to count them for paging.
		List<BeanMap> tempResult1 = jdbcManager.selectBySql(BeanMap.class, sql.toString(), values.toArray()).getResultList();
		if (tempResult1 != null) {
			resultCnt = tempResult1.size();
		}
		// ページングの設定
		deliveryGroupSearchForm.setPaging(null, curPage, resultCnt);
		// The second run uses the same SQL and values, cut to one page by the offset and limit the
		// form computed from that count.
		List<BeanMap> tempResult = jdbcManager.selectBySql(BeanMap.class, sql.toString(), values.toArray())
				.offset(deliveryGroupSearchForm.getOffSet(pageKey)).limit(deliveryGroupSearchForm.getLimit(pageKey))
				.getResultList();
		
		List<GroupDetailDto> dtoList = new ArrayList<GroupDetailDto>();
		for (BeanMap beanMap : tempResult) {
			GroupDetailDto list = new GroupDetailDto();	
			// Each column is read by its lower-case alias from the select list and converted with
			// toString.
			list.groupId = beanMap.get("groupid").toString();
			list.listName = beanMap.get("listname").toString();
			list.count = beanMap.get("count").toString();
			list.memo = beanMap.get("memo").toString();
			list.updateDay = beanMap.get("updateday").toString();
			list.writer = beanMap.get("writer").toString();
			dtoList.add(list);
		}
		return dtoList;
	}
	
	/**
	 * リストを削除する。
	 * @return
	 */
	public int deliteDeliveryGroup(String groupId, String updateId){
		// Only a live group can be deleted: findById returns null for a missing or already flagged
		// id, and 0 is returned. A non-numeric groupId throws NumberFormatException.
		int retValue = 0;
		DeliveryGroup deliveryGroup = findById(Integer.parseInt(groupId));
		if(deliveryGroup == null){
			return retValue;
		}
		// 削除フラグ
		deliveryGroup.delFlg = 1;
		retValue = update(deliveryGroup, updateId);
		// Member rows are flagged only after the group update succeeds. The method returns the
		// group's update count, and the member updates' counts are not checked.
		if(retValue > 0){
			List<DeliveryGroupMember> list =  deliveryGroupMemberService.findAllOrderByIdAll(Integer.parseInt(groupId));
			for(DeliveryGroupMember member :list){
				// 削除フラグ
				member.delFlg = 1;
				deliveryGroupMemberService.update(member, updateId);
			}
			return retValue;
		}
		
		
		return retValue;
	}
}
