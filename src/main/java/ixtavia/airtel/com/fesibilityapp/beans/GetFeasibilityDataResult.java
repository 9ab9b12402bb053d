package ixtavia.airtel.com.fesibilityapp.beans;

/**
 * Every value here is held as a String, including numeric-looking ones such as distance, hops and
 * angle. Callers must parse before doing arithmetic.
 */
public class GetFeasibilityDataResult {
	
	
	/**
	 * Getters sit beside or above their fields; declaration order has no effect on behaviour.
	 */
	private String address;
	
	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}
	private String angle;

	
	/**
	 * @return the angle
	 */
	public String getAngle() {
		return angle;
	}
	
	/**
	*Return bw_in_mbps
	*@return  bw_in_mbps
	*/
	public String getBw_in_mbps() {
		return bw_in_mbps;
	}
	private String bw_in_mbps;

	
	/**
	 * @return the distance
	 */
	public String getDistance() {
		return distance;
	}
	private String distance;

	
	/**
	 * @return the fiberised_sites
	 */
	public String getFiberised_sites() {
		return fiberised_sites;
	}
	private String fiberised_sites;

	/**
	*Return fiberpop
	*@return fiberpop
	*/
	public String getFiberpop() {
		return fiberpop;
	}
	private String fiberpop;
	
	/**
	*Return hops
	* @return hops
	*/
	public String getHops() {
		return hops;
	}
	private String hops;

	
	/**
	 * @return the ip_enabled
	 */
	public String getIp_enabled() {
		return ip_enabled;
	}
	private String ip_enabled;

	
	/**
	 * @return the latitude
	 */
	public String getLatitude() {
		return latitude;
	}
	/**
	 * Parsing with Double.parseDouble throws on null or non-numeric text, so an unset latitude
	 * must be checked first.
	 */
	private String latitude;

	
	/**
	 * Returns null until setLink_id is called, like every getter in this class.
	 */
	public String getLink_id() {
		return link_id;
	}
	private String link_id;

	
	/**
	 * @return the longitude
	 */
	public String getLongitude() {
		return longitude;
	}
	/**
	 * The same parsing rule applies to longitude as to latitude.
	 */
	private String longitude;

	
	/**
	 * @return the p2mp_site
	 */
	public String getP2mp_site() {
		return p2mp_site;
	}
	private String p2mp_site;

	
	/**
	 * @return the p2p_customer
	 */
	public String getP2p_customer() {
		return p2p_customer;
	}
	private String p2p_customer;

	
	/**
	 * @return the site_id
	 */
	public String getSite_id() {
		return site_id;
	}
	private String site_id;

	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * @param angle the angle to set
	 */
	public void setAngle(String angle) {
		this.angle = angle;
	}
	/**
	 * @param bw_in_mbps the bw_in_mbps to set
	 */
	public void setBw_in_mbps(String bw_in_mbps) {
		this.bw_in_mbps = bw_in_mbps;
	}
	/**
	 * @param distance the distance to set
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	/**
	 * @param fiberised_sites the fiberised_sites to set
	 */
	public void setFiberised_sites(String fiberised_sites) {
		this.fiberised_sites = fiberised_sites;
	}
	/**
	 * @param fiberpop the fiberpop to set
	 */
	public void setFiberpop(String fiberpop) {
		this.fiberpop = fiberpop;
	}
	/**
	 * @param hops the hops to set
	 */
	public void setHops(String hops) {
		this.hops = hops;
	}
	/**
	 * @param ip_enabled the ip_enabled to set
	 */
	public void setIp_enabled(String ip_enabled) {
		this.ip_enabled = ip_enabled;
	}
	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	/**
	 * @param link_id the link_id to set
	 */
	public void setLink_id(String link_id) {
		this.link_id = link_id;
	}
	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	/**
	 * @param p2mp_site the p2mp_site to set
	 */
	public void setP2mp_site(String p2mp_site) {
		this.p2mp_site = p2mp_site;
	}
	/**
	 * @param p2p_customer the p2p_customer to set
	 */
	public void setP2p_customer(String p2p_customer) {
		this.p2p_customer = p2p_customer;
	}
	/**
	 * @param site_id the site_id to set
	 */
	public void setSite_id(String site_id) {
		this.site_id = site_id;
	}

}
