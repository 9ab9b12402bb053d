package ixtavia.airtel.com.fesibilityapp.util;

public class Constants {

    /**
     * Base layer picked in the drawer: "normal", "terrain" or "hybrid" ("satellite" is also read).
     */
    public static String map_type = "normal";

    /**
     * The gateway's address, ending in "/": the system property gateway.url, else the production gateway.
     */
    public static String gatewayUrl() {
        return System.getProperty("gateway.url", "http://203.0.113.10:80/Gateway/action/");
    }
}
