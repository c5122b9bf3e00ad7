package jp.ralnovio.sinaburocast.entity;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**管理者マスタモデル
 *
 */
@Table(name="m_admin_user")
@Entity
public class AdminUser extends AbstractEntity {

	/**serialVersionUID、このクラスのシリアライズバージョンID */
	private static final long serialVersionUID = 1L;

	/** 管理者ID (主キー) */
	@Id
	@Column(name="admin_user_id")
	public Integer adminUserId;

	/** ログインID (nullable: true) */
	@Column(name="login_id")
	public String loginId;

	/**パスワード */
	public String password;

	/**管理者氏名 (nullable: true) */
	@Column(name="admin_user_name")
	public String adminUserName;

	/** Eメールアドレス (nullable: true) */
	@Column(name="email")
	public String email;

	/**削除フラグ (nullable: true) */
	@Column(name="del_flg")
	public Integer delFlg;

	/**アンケート情報マスタに対する「1 対 多」の定義 */
	@OneToMany(mappedBy="adminUser")
	public List<Enquete> enqueteList;

	/**利用者マスタ操作履歴に対する「1 対 多」の定義 */
	@OneToMany(mappedBy="adminUser")
	public List<OperationHistory> TOperationHistoryList;
}
