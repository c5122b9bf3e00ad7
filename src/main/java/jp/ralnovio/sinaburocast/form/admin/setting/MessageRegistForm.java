package jp.ralnovio.sinaburocast.form.admin.setting;

/**
 * メッセージ登録
 */
public class MessageRegistForm {
	/**
	 * メッセージ一覧：クリップボード用
	 */
	public String clipboard;

	/**
	 * サーバーURL
	 */
	public String serverUrl;

	/**
	 * メッセージコード
	 */
	public String messageCd;

	/**
	 * メッセージ
	 */
	public String message;

	/**
	 * 表示期間：開始日
	 */
	public String startDate;

	/**
	 * 表示期間：終了日
	 */
	public String endDate;

	/**
	 * メールリンク名
	 */
	public String linkText;

	/**
	 * 有効期限経過時メッセージ
	 */
	public String expiredMessage;

	/**
	 * 実際にメール本文に吐き出される文字列
	 */
	public String mailBody;
}
