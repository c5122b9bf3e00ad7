/*
 * Session-scoped search form for gift exchanges, filtered by a from-day and to-day period and
 * paged through PagingForm. resetIndex clears the period and the results. Unlike the survey search
 * form, it does not reset pageNo.
 */
package jp.ralnovio.sinaburocast.form.admin.enquete;

import java.util.ArrayList;

import jp.ralnovio.sinaburocast.entity.GiftExchange;
import jp.ralnovio.sinaburocast.form.admin.setting.PagingForm;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * GiftExchangeSearchForm
 */
@Component(instance = InstanceType.SESSION)
public class GiftExchangeSearchForm extends PagingForm {
    
    /** 期間 from */
    public String fromDay;
    /** 期間 to */
    public String toDay;
    /** 検索結果 */
    public ArrayList<GiftExchange> searchResultList;
    /**
     * 検索結果をリセットします
     */
    public void resetIndex() {
        this.fromDay = null;
        this.toDay = null;
        // pageNo keeps its previous value, so a caller that needs the first page must set it
        // separately.
        this.searchResultList = null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(
                this, StandardToStringStyle.SIMPLE_STYLE).toString();
    }
}
