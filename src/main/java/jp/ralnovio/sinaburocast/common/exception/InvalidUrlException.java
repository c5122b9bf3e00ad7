/*
 * Expected exception for an unrecognised URL, created with a message and optionally an error code.
 */
package jp.ralnovio.sinaburocast.common.exception;

/**
 * アクセスされたURLが正しくないとき発生するエラー
 *
 */

public class InvalidUrlException extends ExpectedException {
	public InvalidUrlException(String pMes){
		super(pMes);
	}
	public InvalidUrlException(String pMes, String pCode){
		super(pMes,pCode);
	}

	private static final long serialVersionUID = 9072890211435514048L;

}
