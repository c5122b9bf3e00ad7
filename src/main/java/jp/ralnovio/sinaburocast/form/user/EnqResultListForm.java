package jp.ralnovio.sinaburocast.form.user;

/**
 * アンケート結果画面一覧FORM
 */
public class EnqResultListForm {
	/** 表示フラグ */
	public boolean disFlg = true;
	/** 年(過去１年のみ取得) */
	public String enqYear;
	/** アンケートタイプ（年間・突発）*/
	public String type;
	
	/** (現在からさかのぼって１年後の日付) */
	public String enqLastYear;

	/** アンケートID */
	public String enqId;
}
