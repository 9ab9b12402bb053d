package ixtavia.airtel.com.fesibilityapp.beans;

/**
 * The gateway's answer to sendOTP and verifyOTP.
 */
public class MainSendOtp {

	private Status status;

	private Result result;

	public Status getStatus() {
		return status;
	}

	public Result getResult() {
		return result;
	}
}
