/*
 * Session-scoped search form for surveys, built on PagingForm. It carries the name and
 * validity-period criteria, the last result list, the active tab, and the surrounding screen
 * values. resetIndex clears the criteria, results and tab and returns to page 1. It keeps eid,
 * serverUrl, clipboard and searchPath, so these survive into the next search within the same
 * session.
 */
package jp.ralnovio.sinaburocast.form.admin.enquete;

import java.util.ArrayList;

import jp.ralnovio.sinaburocast.entity.Enquete;
import jp.ralnovio.sinaburocast.form.admin.setting.PagingForm;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * EnqueteSearchForm
 */
@Component(instance = InstanceType.SESSION)
public class EnqueteSearchForm extends PagingForm {
    
    /** アンケート名 */
    public String enqueteName;
    /** 有効期間 from */
    public String operationTermFrom;
    /** 有効期間 to */
    public String operationTermTo;
    /** 検索結果 */
    public ArrayList<Enquete> searchResultList;
    /** アンケートID */
    public String eid;
    /** サーバURL */
    public String serverUrl;
    /** タブ名 */
    public String tabName;
    
    public String clipboard;
    
    public String searchPath;
    /**
     * 検索結果をリセットします
     */
    public void resetIndex() {
        this.enqueteName = null;
        this.operationTermFrom = null;
        this.operationTermTo = null;
        this.searchResultList = null;
        this.tabName = null;
        // Going back to page 1 keeps an old page number from outlasting the cleared results.
        pageNo = 1;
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
