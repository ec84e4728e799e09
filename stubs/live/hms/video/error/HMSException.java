/*
 * Stand-in for the 100ms video SDK's HMSException (not served): an error of the SDK, with a short
 * name and a message.
 */
package live.hms.video.error;

public class HMSException extends Exception {

	private final String name;

	public HMSException(String name, String message) {
		super(message);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
