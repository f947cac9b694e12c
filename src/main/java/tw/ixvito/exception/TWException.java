/*
 * Unchecked exception the library throws for failed SQL, naming and I/O calls, or with a message
 * of its own.
 */
package tw.ixvito.exception;

/**
 * 執行期例外
 */
public class TWException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TWException(String message) {
		super(message);
	}

	public TWException(Throwable cause) {
		super(cause);
	}
}
