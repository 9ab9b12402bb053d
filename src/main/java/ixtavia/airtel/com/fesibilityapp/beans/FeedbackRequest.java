/*
 * Holds the fields of a gateway request as strings, plus a FeedbackParams, and can be passed
 * between components as a Parcelable. writeToParcel writes params first and then eleven strings;
 * the private Parcel constructor reads them back in exactly that order. Any change to one side
 * must be repeated on the other, or fields will be read into the wrong slots. jSonParams is
 * settable but is not written to or read from the parcel, so a copy rebuilt from a Parcel has it
 * null.
 */
package ixtavia.airtel.com.fesibilityapp.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedbackRequest  implements Parcelable {

	private String appVersion = null; 
	private String application = null;
	private String userAgent = null;
	private String action = null;
	private String userIdentifier = null;
	private String deviceId = null;
	private String endPointUrl = null;
	private String method = null;
	private String role = null;
	private String otpToken = null;
	private String otp = null;
  /**
   * Only has a setter and is left out of parceling, so it does not survive a trip through a
   * Parcel.
   */
  private String jSonParams = null;

	private FeedbackParams params = null;

	public FeedbackRequest (){


	}

	/**
	 * The field order here must mirror writeToParcel exactly; otp comes before otpToken, and role
	 * comes last.
	 */
	private FeedbackRequest(Parcel in) {
		// The FeedbackParams class loader is needed so the nested Parcelable can be rebuilt.
		this.params = in.readParcelable(FeedbackParams.class
				.getClassLoader());
		this.appVersion = in.readString();
		this.application = in.readString();
		this.userAgent = in.readString();
		this.action = in.readString();
		this.userIdentifier = in.readString();
		this.deviceId = in.readString();
		this.endPointUrl = in.readString();
		this.method = in.readString();
		this.otp = in.readString();
		this.otpToken = in.readString();
		this.role = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getAction() {
		return action;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getApplication() {
		return application;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getEndPointUrl() {
		return endPointUrl;
	}
	public String getMethod() {
		return method;
	}

	public String getOtp() {
		return otp;
	}

	public String getOtpToken() {
		return otpToken;
	}

	public FeedbackParams getParams() {
		return params;
	}

	public String getRole() {
		return role;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public String getUserIdentifier() {
		return userIdentifier;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setApplication(String application) {
		this.application = application;
	}


	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setEndPointUrl(String endPointUrl) {
		this.endPointUrl = endPointUrl;
	}
	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * Writes userIdentifier, the same field as setUserIdentifier.
	 */
	public void setMsisdn(String userIdentifier) {
		this.userIdentifier = userIdentifier;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}

	public void setOtpToken(String otpToken) {
		this.otpToken = otpToken;
	}

	public void setParams(FeedbackParams params) {
		this.params = params;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setUserIdentifier(String userIdentifier) {
		this.userIdentifier = userIdentifier;
	}

	public void setjSonParams(String jSonParams) {
		this.jSonParams = jSonParams;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		// Params goes first because the Parcel constructor reads it first.
		out.writeParcelable(params, flags);
		out.writeString(appVersion);
		out.writeString(application);
		out.writeString(userAgent);
		out.writeString(action);
		out.writeString(userIdentifier);
		out.writeString(deviceId);
		out.writeString(endPointUrl);
		out.writeString(method);
		out.writeString(otp);
		out.writeString(otpToken);
		out.writeString(role);

	}

	/**
	 * Required by the Parcelable contract; it rebuilds a request through the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<FeedbackRequest> CREATOR = new Parcelable.Creator<FeedbackRequest>() {
		public FeedbackRequest createFromParcel(Parcel in) {
			return new FeedbackRequest(in);
		}

		public FeedbackRequest[] newArray(int size) {
			return new FeedbackRequest[size];
		}
	};
	

}
