package ixtavia.airtel.com.fesibilityapp;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The device's geocoding service, set by each test: answers getFromLocationName and getFromLocation.
 */
@Implements(Geocoder.class)
public class GeocoderTestShadow {
    public static List<Address> fromLocationName = Collections.emptyList();
    public static List<Address> fromLocation = Collections.emptyList();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return fromLocationName.subList(0, Math.min(maxResults, fromLocationName.size()));
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return fromLocation.subList(0, Math.min(maxResults, fromLocation.size()));
    }

    public static Address address(String line, double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    @Resetter
    public static void reset() {
        fromLocationName = Collections.emptyList();
        fromLocation = Collections.emptyList();
    }
}
