/*
 * Checked exception that pairs its message with a string code, stored once at construction and
 * returned unchanged by getCode.
 */
package jp.ralnovio.sinaburocast.common.exception;

/**
 * システムエラー<BR>
 * codeはメッセージリソースのキー("errors."を除いた部分)
 */
public class SystemException extends Exception {

	private static final long serialVersionUID = 1L;

	private String code;

	public SystemException(String message, String pCode) {
		super(message);
		this.code = pCode;
	}

	public String getCode() {
		return code;
	}
}
