/*
 * Session-scoped state for a delivery group list screen. It combines search criteria, an edit
 * sub-form and a remake sub-form. Each annotation's target restricts its check to one action, so
 * editing is validated only on "deliveryGroupMemberEdit" and remaking only on
 * "deliveryGroupRemake". A plain search is therefore never blocked by empty edit fields.
 */
package jp.ralnovio.sinaburocast.form.admin.member;

import jp.ralnovio.sinaburocast.form.admin.setting.PagingForm;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;
import org.seasar.struts.annotation.Arg;
import org.seasar.struts.annotation.Maxlength;
import org.seasar.struts.annotation.Msg;
import org.seasar.struts.annotation.Required;

@Component(instance = InstanceType.SESSION)
public class DeliveryGroupSearchForm extends PagingForm {

	public String listWriter;
	public String listName;
	public String fromDay;
	public String toDay;
	public Integer pageNo=1;
	public String groupId;

	/**
	 * Required and at most 30 characters, checked only when the "deliveryGroupMemberEdit" action
	 * runs.
	 */
	@Required(target = "deliveryGroupMemberEdit", msg=@Msg(key="errors.required"),arg0 = @Arg(key="labels.groupName"))
	@Maxlength(target = "deliveryGroupMemberEdit",maxlength = 30, msg=@Msg(key="errors.maxlength"),arg0 = @Arg(key="labels.groupName"))
	public String editGroupName;

	@Maxlength(target = "deliveryGroupMemberEdit",maxlength = 256, msg=@Msg(key="errors.maxlength"),arg0 = @Arg(key="labels.memo"))
	public String editMemo;
	
	/**
	 * Both the source list and the new name are required for "deliveryGroupRemake"; the new name
	 * is further capped at 30 characters.
	 */
	@Required(target = "deliveryGroupRemake", msg=@Msg(key="errors.required"),arg0 = @Arg(key="labels.targetListName"))
	public String targetList;
	
	@Required(target = "deliveryGroupRemake", msg=@Msg(key="errors.required"),arg0 = @Arg(key="labels.targetNewName"))
	@Maxlength(target = "deliveryGroupRemake",maxlength = 30, msg=@Msg(key="errors.maxlength"),arg0 = @Arg(key="labels.targetNewName"))
	public String targetNewName;
	
	public String checkFlg;
	
	public void clearAll(){
		listWriter = null;
		listName = null;
		fromDay = null;
		toDay = null;
		groupId = null;
		editGroupName = null;
		editMemo = null;
		targetList = null;
		targetNewName = null;
		checkFlg = null;
		pageNo = 1;
		pagingMapAdd("paging");
	}
	
	/**
	 * Resets the same fields as clearAll but does not call pagingMapAdd, so the inherited paging
	 * entry is kept.
	 */
	public void clearSearch(){
		listWriter = null;
		listName = null;
		fromDay = null;
		toDay = null;
		groupId = null;
		editGroupName = null;
		editMemo = null;
		targetList = null;
		targetNewName = null;
		checkFlg = null;
		pageNo = 1;
	}

	/**
	 * Unlike clearAll, this leaves pageNo unchanged and only refreshes the "paging" entry.
	 */
	public void clearPage() {
		pagingMapAdd("paging");
	}

	public String toString(){
		return ToStringBuilder.reflectionToString(this,StandardToStringStyle.DEFAULT_STYLE).toString();
	}
}
