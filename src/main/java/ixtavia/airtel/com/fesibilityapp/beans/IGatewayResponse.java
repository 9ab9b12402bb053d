/*
 * Contract for a gateway response: an untyped result plus a Status.
 */
package ixtavia.airtel.com.fesibilityapp.beans;

public interface IGatewayResponse {
	
	public Object getResult();
	public void setResult(Object result);
	
	public Status getStatus();
	public void setStatus(Status status);

}
