/*
 * SystemException for failures while running a process; it can hold the underlying exception,
 * whose toString text becomes the message.
 */
package jp.ralnovio.sinaburocast.common.exception;

/**
 * processの実行時にエラーが発生した場合
 */

public class ProcessExecException extends SystemException {
	
	private static final long serialVersionUID = 1L;
	
	private Exception e ;
	
	public ProcessExecException(String pMes, String pCode){
		super(pMes,pCode);
	}
	public ProcessExecException(Exception e, String pCode){
		super(e.toString(),pCode);
		this.e = e;
	}
	public Exception getE() {
		return e;
	}

}
