/*
 * Holds one mobility record, made up of circle, latitude, longitude and site id, all as strings.
 * The annotations bind each field to a JSON key of the same name for Gson.
 */
package ixtavia.airtel.com.fesibilityapp.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetMobilityDataResultResult {

    @Expose
    @SerializedName(value = "circle")
    private String circle;

    @Expose
    @SerializedName(value = "lat")
    private String lat;

    @Expose
    @SerializedName(value = "lon")
    private String lon;

    @Expose
    @SerializedName(value = "siteid")
    private String siteid;

    public String getCircle() {
        return circle;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setCircle(String circle) {
        this.circle = circle;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

}
