package unnamed;

/**
 * Result represent result of the action, and gives a message
 */
public class Result {
	public boolean success;

	public String message;

	/**
	 * message is stored as given and may be null.
	 */
	public Result(boolean success, String message) {
		this.success = success;
		this.message = message;
	}
}
