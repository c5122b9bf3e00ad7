package jp.ralnovio.sinaburocast.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**共通設定情報マスタ
 *
 */
@Table(name="m_config")
@Entity
public class Config extends AbstractEntity{
	
	/**serialVersionUID、このクラスのシリアライズバージョンID */
	private static final long serialVersionUID = 1L;
	
	/** 共通設定ID（主キー） */
	@Id
	@GeneratedValue
	@Column(name="config_id")
	public Integer configId;
	
	/** 有効無効	停止してない場合はNull */
	public Boolean enable;
	
	/** メッセージ */
	public String message;
	
}
