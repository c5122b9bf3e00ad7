package jp.ralnovio.sinaburocast.form.user;

/**
 * WebService FORM
 */
public class WebServiceForm {

	/** 郵便番号 */
	public String zipCode;
}
