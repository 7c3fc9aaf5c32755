/*
 * Builds every server address once, when the class loads. The two host names are fixed from the
 * optional property, and DOMAIN and DOMAINS prefix them with a scheme and the API path. The
 * remaining constants are either path names that callers append to a base or addresses already
 * complete here.
 */
package obletor.dssmotorway.utils;

/**
 * Server addresses and fixed values of the app. The addresses name the live service; the system
 * property "dss.server" (host:port, read once) points all of them at another server, HTTP on that
 * port and HTTPS on the next one.
 */
public class MyConfiguration {
    /**
     * Read at class load only; setting the property after MyConfiguration is first used changes
     * nothing.
     */
    private static final String SERVER = System.getProperty("dss.server");
    private static final String HTTP_HOST = SERVER == null ? "dss.motorway.go.th" : SERVER;
    /**
     * Keeps the text through the last colon and adds one to the number after it, so
     * "localhost:5000" becomes "localhost:5001"; a value with no numeric port after a colon throws
     * NumberFormatException while the class initialises.
     */
    private static final String HTTPS_HOST = SERVER == null ? "dss.motorway.go.th"
            : SERVER.substring(0, SERVER.lastIndexOf(':') + 1)
            + (Integer.parseInt(SERVER.substring(SERVER.lastIndexOf(':') + 1)) + 1);

    /**
     * Both bases end in "/dssapi/mobile/", so the path names below are appended without a leading
     * slash.
     */
    public static final String DOMAIN = "http://" + HTTP_HOST + "/dssapi/mobile/";
    public static final String DOMAINS = "https://" + HTTPS_HOST + "/dssapi/mobile/";

    // Paths after DOMAIN (or DOMAINS for the JSON posts of the CCTV map)
    public static final String REGISTER_TOKEN = "registertoken/";
    public static final String CCTV = "cctv";
    public static final String BANNER = "banner";
    public static final String CHAT = "chat";
    public static final String CHAT_SEND = "chatsend";
    public static final String LOG = "log";
    public static final String COMPLETE_LOG = "completelog";
    public static final String LOGIN = "login";
    public static final String LOGIN_SOCIAL = "loginsocial";
    public static final String NOTI = "noti";
    public static final String REGISTER = "register";
    public static final String SEARCH = "search";
    public static final String TOLL = "toll";
    public static final String REST_AREA = "restarea";

    // Full addresses
    public static final String STAT = DOMAINS + "stat";
    public static final String INCIDENT_WEB = DOMAIN + "incident";
    public static final String INCIDENT_WEB1 = DOMAIN + "incidentweb";
    public static final String INCIDENT_LIST1 = DOMAIN + "incidentlist";
    public static final String INCIDENT_HISTORY = DOMAIN + "incidenthistory";
    public static final String NEWS = DOMAIN + "news";
    /**
     * Ends with a slash so callers add the rest of the image path directly.
     */
    public static final String TOLL_PREFIX_IMAGE = DOMAIN + "tollimage/";
    /**
     * With the property set, directions requests go over HTTP to the same host as DOMAIN instead
     * of the public directions service.
     */
    public static final String ROUTING_API = SERVER == null
            ? "https://maps.googleapis.com/maps/api/directions/json"
            : "http://" + HTTP_HOST + "/maps/api/directions/json";

    public static final String ROUTING_API_DEPARTURE_TIME = "now";
    public static final String ROUTING_API_MODE = "driving";
    public static final String ROUTING_API_KEY = "";

    public static final String INCIDENT_NUMBER = "1586";

    public static final String MPASS = "https://www.motorway.go.th/mpass";
    public static final String MFLOW = "https://www.motorway.go.th/mflow";
    public static final String MPASS_PACKAGE = "th.go.motorway.mpass";
    public static final String MFLOW_PACKAGE = "th.go.motorway.mflow";

    // Motorway 7, Bangkok to Pattaya
    public static final double DEFAULT_LAT = 13.35;
    public static final double DEFAULT_LON = 100.88;
    public static final float DEFAULT_ZOOM = 9f;
    public static final double ROUTE_LAT = 13.35;
    public static final double ROUTE_LON = 100.88;
    public static final float ROUTE_ZOOM = 9f;

    // Usage-log types (LogAPI.setType)
    public static final String LOG_CCTV = "cctv";
    public static final String LOG_INCIDENT = "incident";
    public static final String LOG_TOLL = "toll";
    public static final String LOG_VMS = "vms";
    public static final String LOG_STAT = "stat";
    public static final String LOG_ROUTING = "routing";
    public static final String LOG_SEARCH = "search";
    public static final String LOG_RESTAREA = "restarea";
}
