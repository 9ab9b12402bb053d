/*
 * Holds a list of mobility records with a getter and setter.
 */
package ixtavia.airtel.com.fesibilityapp.beans;

import java.util.List;

public class MobilityResult {
    /**
     * This has no annotations, so Gson would map it by the field name itself.
     */
    private List<GetMobilityDataResultResult> getMobilityDataResultResults;

    public List<GetMobilityDataResultResult> getGetMobilityDataResultResults() {
        return getMobilityDataResultResults;
    }

    public void setGetMobilityDataResultResults(List<GetMobilityDataResultResult> getMobilityDataResultResults) {
        this.getMobilityDataResultResults = getMobilityDataResultResults;
    }
}
