/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.log;

/** Failure of an access to the model database. */
public class TresosDBException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/** @param message what failed */
	public TresosDBException(String message) {
		super(message);
	}

	/**
	 * @param message what failed
	 * @param cause   the underlying failure
	 */
	public TresosDBException(String message, Throwable cause) {
		super(message, cause);
	}
}
