/*
 * Holds one mail delivery's result: subject, send time and the total, success and failure counts,
 * in wrapper types so that missing values stay null.
 */
package jp.ralnovio.sinaburocast.dto;

import java.io.Serializable;
import java.sql.Timestamp;

/** メール配信実績情報DTO
 *
 */
public class MailSendResultDto implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/** アンケートメール情報ID */
	public Integer enqueteMailId;
	
    /** 件名 */
    public String subject;
    
    /** 配信日時 */
    public Timestamp deliveryDate;
    
    /** 配信数 */
    public Integer deliveryTotalNum;
    
    /** 配信成功数 */
    public Integer deliverySuccessNum;
    
    /** 配信失敗数 */
    public Integer deliveryFailNum;

    /** アンケートの種類 */
    public Integer type;
}
