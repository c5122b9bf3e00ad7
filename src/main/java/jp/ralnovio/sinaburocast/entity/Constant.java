package jp.ralnovio.sinaburocast.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**定数管理マスタ
 *
 */
@Table(name="m_constant")
@Entity
public class Constant extends AbstractEntity {
	
	/**serialVersionUID、このクラスのシリアライズバージョンID */
	private static final long serialVersionUID = 1L;
	
	/** 定数ID（主キー） */
	@Id
	@GeneratedValue
	@Column(name="constant_id")
	public Integer constantId;
	
	/** 定数名 (nullable: true) */
	@Column(name="constant_name")
	public String constantName;
	
	/** 種別	1：数値、2：文字列 (nullable: true) */
	@Column(name="value_type")
	public Integer valueType;
	
	/** 順番 */
	@Column(name="seq_number")
	public Integer seqNumber;
	
	/** 値 (nullable: true) */
	public String val;
}
