package jp.ralnovio.sinaburocast.form.batch;

/**
 * 人事異動 情報登録バッチ
 */
public class MemberMigrationInfoRegistForm {

	/**
	 * 人事異動情報|ファイルフルパス
	 */
	public String fileFullPath;
}
