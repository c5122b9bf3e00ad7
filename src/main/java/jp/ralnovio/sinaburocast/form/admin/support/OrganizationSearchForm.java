/*
 * Session-scoped form for an organization search screen that keeps a clipboard string and the
 * search results across requests, with paging state from PagingForm.
 */
package jp.ralnovio.sinaburocast.form.admin.support;

import java.util.ArrayList;

import jp.ralnovio.sinaburocast.dto.OrganizationDto;
import jp.ralnovio.sinaburocast.form.admin.setting.PagingForm;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * 機関検索画面
 */
@Component(instance = InstanceType.SESSION)
public class OrganizationSearchForm extends PagingForm {

	public String clipboard;

	/**
	 * 検索結果リスト
	 */
	public ArrayList<OrganizationDto> searchResultList;

	// セッション再利用系のメソッド
	public void resetIndex() {
		// Returns to page 1 and rebuilds the default paging entry with the current pagePerCnt and
		// zero counts; the results and clipboard are kept.
		pageNo = 1;
		pagingMapAdd(PAGING);
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this,
				StandardToStringStyle.SIMPLE_STYLE).toString();
	}
}
