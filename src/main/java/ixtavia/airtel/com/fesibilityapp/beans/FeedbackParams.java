/*
 * Carries a latitude and longitude as strings and can be passed between components as a
 * Parcelable. writeToParcel and the private Parcel constructor write and read the two fields in
 * the same order, lat then lon. A static field holds one shared instance through its getter and
 * setter.
 */
package ixtavia.airtel.com.fesibilityapp.beans;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class FeedbackParams implements Parcelable  {
	
	private String lat;
	private String lon;
	
	/**
	 * One instance shared process-wide through the static getter and setter; it is null until set.
	 */
	private static FeedbackParams mFeedbackParams;
	
	/**
	 * The context argument is ignored; this builds the same empty object as the no-argument
	 * constructor.
	 */
	public FeedbackParams (Context context) {
		
	}
	public FeedbackParams() {
		
	}

	public static FeedbackParams getmFeedbackParams() {
		return mFeedbackParams;
	}

	public static void setmFeedbackParams(FeedbackParams mFeedbackParams) {
		FeedbackParams.mFeedbackParams = mFeedbackParams;
	}

	@Override
	public int describeContents() {
		
		return 0;
	}
	
	
	public String getLat() {
		return lat;
	}
	
	public String getLon() {
		return lon;
	}
	
	
	/**
	 * Reads lat then lon, which must match the order writeToParcel uses.
	 */
	private FeedbackParams(Parcel in) {
		this.lat = in.readString();
		this.lon = in.readString();
	}

	public void setLat(String lat) {
		this.lat = lat;
	}
	
	public void setLon(String lon) {
		this.lon = lon;
	}
	

	public static final Parcelable.Creator<FeedbackParams> CREATOR = new Parcelable.Creator<FeedbackParams>() {
		public FeedbackParams createFromParcel(Parcel in) {
			return new FeedbackParams(in);
		}

		public FeedbackParams[] newArray(int size) {
			return new FeedbackParams[size];
		}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(lat);
		dest.writeString(lon);
		
		
	}
	
}
