/*
 * Session-scoped search state for a mail list: subject, mail id, a date range and the current
 * page. The three clear methods reset different subsets of this state.
 */
package jp.ralnovio.sinaburocast.form.admin.mail;

import jp.ralnovio.sinaburocast.form.admin.setting.PagingForm;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

@Component(instance = InstanceType.SESSION)
public class MailSearchForm extends PagingForm {
	public Integer pageNo=1;
	public String mailSubject;
	public String enqueteMailId;
	public boolean backFlg = false;
	public String fromDay;
	public String toDay;
	

	public void clearAll(){
		pageNo = 1;
		mailSubject = null;
		enqueteMailId = null;
		pagingMapAdd("paging");
		backFlg = false;
		fromDay = null;
		toDay = null;
	}
	
	/**
	 * Clears the same fields as clearAll but skips pagingMapAdd, so the inherited paging entry
	 * stays as it was.
	 */
	public void clearSearch(){
		pageNo = 1;
		mailSubject = null;
		enqueteMailId = null;
		backFlg = false;
		fromDay = null;
		toDay = null;
	}

	public void clearPage() {
		pagingMapAdd("paging");
		pageNo = 1;
	}

	/**
	 * Builds the text by reflection, so fields added later appear without changes here.
	 */
	public String toString(){
		return ToStringBuilder.reflectionToString(this,StandardToStringStyle.DEFAULT_STYLE).toString();
	}
}
