/*
 * Checked exception for anticipated errors that carries an optional string code and an optional
 * array of message arguments. Both are transient, so they are lost when the exception is
 * serialized. The varargs constructors copy the given array, so later changes by the caller do not
 * alter it.
 */
package jp.ralnovio.sinaburocast.common.exception;

/**
 * 起こりうるエラー<BR>
 */

public class ExpectedException extends Exception {

	private static final long serialVersionUID = 1L;

	private transient Object[] args = null;
	private transient String code = null;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setArgs(Object[] args) {
		this.args = args;
	}

	public Object[] getArgs() {
		return args;
	}

	public ExpectedException(String message) {
		super(message);
		// The code is empty here, while the varargs constructors leave it null.
		code = "";
	}

	public ExpectedException(String message, String pCode) {
		super(message);
		this.code = pCode;
	}

	public ExpectedException(Object... args) {
		this.args = new Object[args.length];
		System.arraycopy(args, 0, this.args, 0, args.length);
	}

	public ExpectedException(String message, Object... args) {
		super(message);
		this.args = new Object[args.length];
		System.arraycopy(args, 0, this.args, 0, args.length);
	}

	public ExpectedException(Throwable cause, Object... args) {
		super(cause);
		this.args = new Object[args.length];
		System.arraycopy(args, 0, this.args, 0, args.length);
	}
}
