/*
 * Wraps a single Status object for responses that carry only a status.
 */
package ixtavia.airtel.com.fesibilityapp.beans;

public class MainStatus {

	Status status;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
