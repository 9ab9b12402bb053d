/*
 * Stand-in for the app's gateway server, which can't be had here: a small working replacement on
 * 127.0.0.1. It decrypts each form POST as the real gateway would (the RSA key with the private half
 * of assets/public_java.key, then the AES data, the inverse of unnamed.CryptoHelper), answers
 * sendOTP, verifyOTP and consumeAPISPO (GetFeasibilityData, GetMobilityData) from its own site data
 * file, gateway/sites.json, and serves the app update file. The OTP's SMS is a console line.
 * Start it alone: mvn -q exec:java -Dexec.mainClass=gateway.GatewayServer -Dexec.args=8080
 */
package gateway;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GatewayServer {

    /** Sites are answered within this distance of the asked point. */
    private static final double RANGE_METRES = 10000;

    private final HttpServer server;
    private final PrivateKey privateKey;
    private final JsonArray sites;
    private final SecureRandom random = new SecureRandom();
    /** otpToken to {userIdentifier, otp}, until verified. */
    private final Map<String, String[]> pendingOtps = new ConcurrentHashMap<>();
    /** The last OTP sent to each user: the SMS inbox. */
    private final Map<String, String> sentSms = new ConcurrentHashMap<>();
    private final Set<String> deviceIds = ConcurrentHashMap.newKeySet();
    private volatile String appVersion = "5.1";
    /** The update link that ERR_APP_VER_CHANGE gives; null gives this server's own. */
    private volatile String updateLink;

    private GatewayServer(int port) throws Exception {
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(readAll(GatewayServer.class.getResourceAsStream("/gateway/private_java.key"))));
        sites = JsonParser.parseReader(new InputStreamReader(
                GatewayServer.class.getResourceAsStream("/gateway/sites.json"), StandardCharsets.UTF_8)).getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Gateway/action/", this::handleAction);
        server.createContext("/update/", this::handleUpdate);
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static GatewayServer start(int port) throws Exception {
        GatewayServer gateway = new GatewayServer(port);
        gateway.server.start();
        return gateway;
    }

    public static void main(String[] args) throws Exception {
        GatewayServer gateway = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Gateway stand-in at " + gateway.url());
    }

    /** The address to give the app's gateway.url setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/Gateway/action/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The version the app must report; any other gets ERR_APP_VER_CHANGE. */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setUpdateLink(String updateLink) {
        this.updateLink = updateLink;
    }

    /** The OTP last sent to a user by SMS, or null. */
    public String smsFor(String userIdentifier) {
        return sentSms.get(userIdentifier);
    }

    private void handleUpdate(HttpExchange exchange) throws IOException {
        send(exchange, "application/vnd.android.package-archive",
                ("update package for app version " + appVersion).getBytes(StandardCharsets.UTF_8));
    }

    private void handleAction(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try {
            String path = exchange.getRequestURI().getPath();
            JsonObject request = decrypt(formOf(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            if (!appVersion.equals(text(request, "appVersion"))) {
                answer = status("ERR_APP_VER_CHANGE", updateLink != null ? updateLink
                        : "http://127.0.0.1:" + server.getAddress().getPort() + "/update/app.apk");
            } else if (path.equals("/Gateway/action/sendOTP")) {
                answer = sendOtp(request);
            } else if (path.equals("/Gateway/action/verifyOTP")) {
                answer = verifyOtp(request);
            } else if (path.equals("/Gateway/action/consumeAPISPO")) {
                answer = consumeApi(request);
            } else {
                answer = status("ERR_UNKNOWN_ACTION", "Unknown action " + path);
            }
        } catch (Exception e) {
            answer = status("ERR_BAD_REQUEST", "Request could not be read: " + e.getMessage());
        }
        send(exchange, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject sendOtp(JsonObject request) {
        String user = text(request, "userIdentifier");
        if (user == null || user.isEmpty()) {
            return status("ERR_INVALID_USER", "Mobile number is missing");
        }
        String otp = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        String otpToken = UUID.randomUUID().toString();
        pendingOtps.put(otpToken, new String[]{user, otp});
        sentSms.put(user, otp);
        System.out.println("SMS to " + user + ": your OTP is " + otp);
        JsonObject result = new JsonObject();
        result.addProperty("otpToken", otpToken);
        result.addProperty("userIdentifier", user);
        JsonObject answer = status("0", "OTP sent");
        answer.add("result", result);
        return answer;
    }

    private JsonObject verifyOtp(JsonObject request) {
        String otpToken = text(request, "otpToken");
        String[] pending = otpToken == null ? null : pendingOtps.get(otpToken);
        if (pending == null || !pending[0].equals(text(request, "userIdentifier"))
                || !pending[1].equals(text(request, "otp"))) {
            return status("ERR_OTP_VER_FAILED", "OTP verification failed");
        }
        pendingOtps.remove(otpToken);
        String deviceId = UUID.randomUUID().toString();
        deviceIds.add(deviceId);
        JsonObject result = new JsonObject();
        result.addProperty("userIdentifier", pending[0]);
        result.addProperty("deviceId", deviceId);
        JsonObject answer = status("0", "OTP verified");
        answer.add("result", result);
        return answer;
    }

    private JsonObject consumeApi(JsonObject request) {
        if (!deviceIds.contains(text(request, "deviceId"))) {
            return status("ERR_TOKEN_INVALID", "Token is not valid");
        }
        URI endPoint = URI.create(text(request, "endPointUrl"));
        Map<String, String> query = formOf(endPoint.getRawQuery());
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        boolean feasibility = endPoint.getPath().endsWith("/GetFeasibilityData");
        if (!feasibility && !endPoint.getPath().endsWith("/GetMobilityData")) {
            return status("ERR_UNKNOWN_API", "Unknown API " + endPoint.getPath());
        }
        JsonArray results = new JsonArray();
        for (JsonElement element : sites) {
            JsonObject site = element.getAsJsonObject();
            double siteLat = site.get("latitude").getAsDouble();
            double siteLon = site.get("longitude").getAsDouble();
            double distance = distanceMetres(lat, lon, siteLat, siteLon);
            if (distance > RANGE_METRES) {
                continue;
            }
            JsonObject row;
            if (feasibility) {
                row = site.deepCopy();
                row.remove("circle");
                row.addProperty("distance", String.format(Locale.ROOT, "%.2f", distance));
                row.addProperty("angle", String.format(Locale.ROOT, "%.1f", bearing(lat, lon, siteLat, siteLon)));
            } else {
                row = new JsonObject();
                row.addProperty("circle", site.get("circle").getAsString());
                row.addProperty("lat", site.get("latitude").getAsString());
                row.addProperty("lon", site.get("longitude").getAsString());
                row.addProperty("siteid", site.get("site_id").getAsString());
            }
            results.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add(feasibility ? "GetFeasibilityDataResult" : "GetMobilityDataResultResult", results);
        return answer;
    }

    /** The request JSON: the form's key decrypted with RSA, then its data with that key. */
    private JsonObject decrypt(Map<String, String> form) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        String key = new String(rsa.doFinal(Base64.getMimeDecoder().decode(form.get("key"))), StandardCharsets.UTF_8);
        byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        byte[] data = Base64.getMimeDecoder().decode(form.get("data"));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(data, 0, 16));
        String json = new String(aes.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static Map<String, String> formOf(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject status(String code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("status", code);
        status.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("status", status);
        return answer;
    }

    static double distanceMetres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Initial bearing from the first point to the second, 0 to 360 degrees from north. */
    static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dLon = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dLon) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dLon);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }
}
