/*
 * Session-scoped form for the survey result screen, built on PagingForm. It holds the chosen
 * survey, its status, template name, valid answer count, and the list of summaries to show.
 * Because one instance lives for the whole session, values stay between requests until they are
 * overwritten. resetIndex clears nothing, and pagingReset only returns to the first page.
 */
package jp.ralnovio.sinaburocast.form.admin.enquete;

import java.util.List;

import jp.ralnovio.sinaburocast.entity.Enquete;
import jp.ralnovio.sinaburocast.entity.EnqueteSummary;
import jp.ralnovio.sinaburocast.form.admin.setting.PagingForm;

import org.seasar.framework.container.annotation.tiger.Component;
import org.seasar.framework.container.annotation.tiger.InstanceType;

/**
 * EnqueteResultForm
 */
@Component(instance = InstanceType.SESSION)
public class EnqueteResultForm extends PagingForm {
    /** アンケートID */
    public String eid;
    /** アンケート */
    public Enquete enquete;
    /** アンケートステータス */
    public String enqueteStatus;
    /** テンプレート名 */
    public String templateName;
    /** 有効回答数 */
    public String answerCount;
    /** アンケートサマリID */
    public String enqueteSummaryId;
 
    public Integer csvEid;
    /** アンケートサマリList */
    public List<EnqueteSummary> enqueteSummaryList;

    /**
     * 検索結果をリセットします
     */
    public void resetIndex() {
      
    };
  
    /**
     * ページングをリセットします
     */
    public void pagingReset() {
    	// pageNo is inherited from PagingForm. Pages are numbered from 1.
    	pageNo = 1;
    };
}
