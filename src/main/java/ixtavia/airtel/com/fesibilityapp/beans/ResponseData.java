/*
 * Holds the list of feasibility results from a response.
 */
package ixtavia.airtel.com.fesibilityapp.beans;

import java.util.List;

public class ResponseData {

	 /**
	  * The capitalised field name is the key Gson's default naming would look for, so renaming it
	  * changes the JSON mapping.
	  */
	 private List<GetFeasibilityDataResult> GetFeasibilityDataResult;

	/**
	 * @return the getFeasibilityDataResult
	 */
	public List<GetFeasibilityDataResult> getGetFeasibilityDataResult() {
		return GetFeasibilityDataResult;
	}

	/**
	 * @param getFeasibilityDataResult the getFeasibilityDataResult to set
	 */
	public void setGetFeasibilityDataResult(
			List<GetFeasibilityDataResult> getFeasibilityDataResult) {
		GetFeasibilityDataResult = getFeasibilityDataResult;
	}
	
}
