package ixtavia.airtel.com.fesibilityapp.beans;

/**
 * The gateway's status: "0" on success, else an error code such as ERR_OTP_VER_FAILED with its message.
 */
public class Status {

	private String status;

	private String message;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
