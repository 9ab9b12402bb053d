/*
 * Wraps the list of mobility records found in the JSON response under the key
 * "GetMobilityDataResultResult".
 */
package ixtavia.airtel.com.fesibilityapp.beans;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MainSalesResult {

    /**
     * The list is null until Gson fills it from that key.
     */
    @Expose
    @SerializedName(value = "GetMobilityDataResultResult")
    private List<GetMobilityDataResultResult> getMobilityDataResultResult = null;

    public List<GetMobilityDataResultResult> getGetMobilityDataResultResult() {
        return getMobilityDataResultResult;
    }

    public void setGetMobilityDataResultResult(List<GetMobilityDataResultResult> getMobilityDataResultResult) {
        this.getMobilityDataResultResult = getMobilityDataResultResult;
    }


}
