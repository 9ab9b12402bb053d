package ixtavia.airtel.com.fesibilityapp;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import ixtavia.airtel.com.fesibilityapp.beans.FeedbackParams;
import ixtavia.airtel.com.fesibilityapp.beans.FeedbackRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J17: the request beans survive a Parcel round trip. */
@RunWith(RobolectricTestRunner.class)
public class BeansTest {

    @Test
    public void feedbackRequestWithItsParamsComesBackWhole() {
        FeedbackParams params = new FeedbackParams();
        params.setLat("26.9124");
        params.setLon("75.7873");
        FeedbackRequest request = new FeedbackRequest();
        request.setParams(params);
        request.setAppVersion("5.1");
        request.setApplication("SPO");
        request.setUserAgent("android");
        request.setAction("action");
        request.setUserIdentifier("9876543210");
        request.setDeviceId("device");
        request.setEndPointUrl("http://127.0.0.1/GetFeasibilityData");
        request.setMethod("get");
        request.setOtp("123456");
        request.setOtpToken("token");
        request.setRole("Network");

        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FeedbackRequest copy = FeedbackRequest.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("26.9124", copy.getParams().getLat());
        assertEquals("75.7873", copy.getParams().getLon());
        assertEquals("5.1", copy.getAppVersion());
        assertEquals("SPO", copy.getApplication());
        assertEquals("android", copy.getUserAgent());
        assertEquals("action", copy.getAction());
        assertEquals("9876543210", copy.getUserIdentifier());
        assertEquals("device", copy.getDeviceId());
        assertEquals("http://127.0.0.1/GetFeasibilityData", copy.getEndPointUrl());
        assertEquals("get", copy.getMethod());
        assertEquals("123456", copy.getOtp());
        assertEquals("token", copy.getOtpToken());
        assertEquals("Network", copy.getRole());
    }
}
