/*
 * Keeps paging state for a mail result list in the HTTP session. Both clear methods reset pageNo
 * to 1 and call the inherited pagingMapAdd("paging"). clearAll also drops enqueteMailId.
 */
package jp.ralnovio.sinaburocast.form.admin.mail;

import jp.ralnovio.sinaburocast.form.admin.setting.PagingForm;

import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

@Component(instance = InstanceType.SESSION)
public class MailResultForm extends PagingForm {
	public Integer pageNo=1;
	public String enqueteMailId;
	public Integer prePageNo=1;
	public Integer selectType = -1;
	public Integer type = 0;
	
	public void clearAll(){
		pageNo = 1;
		enqueteMailId = null;
		pagingMapAdd("paging");
	}

	public void clearPage() {
		pagingMapAdd("paging");
		pageNo = 1;
	}
}
