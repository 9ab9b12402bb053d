package ixtavia.airtel.com.fesibilityapp.beans;

/**
 * Holds deviceId, otpToken and userIdentifier, the same names FeedbackRequest carries. All three
 * are null until set.
 */
public class Result  {

	private String deviceId;

	private String otpToken;

	private String userIdentifier;

	/**
	 * @return the deviceId
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @return the otpToken
	 */
	public String getOtpToken() {
		return otpToken;
	}


	
	

	/**
	 * @return the userIdentifier
	 */
	public String getUserIdentifier() {
		return userIdentifier;
	}

	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * @param otpToken the otpToken to set
	 */
	public void setOtpToken(String otpToken) {
		this.otpToken = otpToken;
	}



	/**
	 * @param userIdentifier the userIdentifier to set
	 */
	public void setUserIdentifier(String userIdentifier) {
		this.userIdentifier = userIdentifier;
	}

	
	
	
	
}
