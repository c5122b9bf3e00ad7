package jp.ralnovio.sinaburocast.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**アップロードエラー情報
 *
 */
@Table(name="t_uploaderror")
@Entity
public class UploadError extends AbstractEntity{

	/**serialVersionUID、このクラスのシリアライズバージョンID */
	private static final long serialVersionUID = 1L;

	/** 種別（主キー） 1:会員 2:配信グループ 3:団体 4:郵便番号 */
	@Id
	public String type;

	/** エラーファイルのパス */
	public String filePath;

	/** 結果 OK/NG */
	public String status;

}
