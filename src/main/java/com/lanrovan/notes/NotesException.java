/*
 * Carries a native status code with a message. The String constructor stores status -1 and the
 * message unchanged. The int constructors prefix "[STATUS:n] ", for example "[STATUS:1028] ", to
 * either the library's text from jniGetMessage or the given message. getMessage returns this
 * stored text, and is() compares the code against constants such as ERR_NOT_FOUND.
 */
package com.lanrovan.notes;

public class NotesException extends Exception {
	int _status;
	String _message;

	protected NotesException (String msg) {
		_status = -1;
		_message = msg;
	}
	protected NotesException (int status) {
		_status = status;
		_message = "[STATUS:" + _status + "] " + NativeLibrary.jniGetMessage(_status);
	}
	protected NotesException (int status, String msg) {
		_status = status;
		_message = "[STATUS:" + _status + "] " + msg;
	}
	public String getMessage () {
		return (_message == null ? "" : _message);
	}
	public int getStatus () {
		return _status;
	}
	public boolean is (int status) {
		if (_status == status) return true;
		return false;
	}

	public static int ERR_NOEXIST              = 259;
	public static int ERR_SERVER_NOT_FOUND     = 2051;
	public static int ERR_NOT_FOUND            = 1028;
	public static int ERR_FORMULA_COMPILATION  = 1281;
	public static int ERR_ITEM_NOT_FOUND       = 546;
	public static int ERR_NOTE_DELETED         = 549;
	public static int ERR_INVALID_NOTE         = 551;
}
