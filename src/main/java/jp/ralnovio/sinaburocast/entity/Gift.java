package jp.ralnovio.sinaburocast.entity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**景品マスタモデル
 *
 */
@Table(name="m_gift")
@Entity
public class Gift extends AbstractEntity {

	/** シリアルバージョン */
	private static final long serialVersionUID = 1L;

	// ==================================================
	// 構造体
	// --------------------------------------------------
	
	/** 景品ID (主キー) */
	@Id
	@GeneratedValue
	@Column(name="gift_id")
	public Integer giftId;

	/** 景品名 (nullable: true) */
	@Column(name = "gift_name")
	public String giftName;

	/** 必要ポイント (nullable: true) */
	@Column(name = "required_point")
	public Integer requiredPoint;

	// ==================================================
	// モデル間の定義
	// --------------------------------------------------
	/**景品交換履歴マスタに対する「1 対 多」の定義 */
	@OneToMany(mappedBy ="gift")
	public List<GiftExchange> giftExchange;

}
