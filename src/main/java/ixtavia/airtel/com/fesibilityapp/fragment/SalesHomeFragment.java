/*
 * Shows a map of the current point, turns that point into an address, and checks whether any site
 * lies within 2000 m of it. The point comes from GPS, the my-location button, a long press, or a
 * text search (GeocodeSearchTask, then showAddressOnMap). Each change clears the map and calls
 * requestSiteData, which fixes the point into a JSON request that SiteDataTask encrypts, posts and
 * parses. The parsed sites fill parallel lists that showNearestSite scans for the feasibility pin
 * and MarkerInfoAdapter reads for info windows. onCreateView must run first to set up the map and
 * appContext, and onResume must run to create markerOptions before any result adds a pin.
 */
package ixtavia.airtel.com.fesibilityapp.fragment;

import ixtavia.airtel.com.fesibilityapp.R;
import ixtavia.airtel.com.fesibilityapp.activity.LoginOTPactivity;
import ixtavia.airtel.com.fesibilityapp.beans.FeedbackParams;
import ixtavia.airtel.com.fesibilityapp.beans.FeedbackRequest;
import ixtavia.airtel.com.fesibilityapp.beans.GetMobilityDataResultResult;
import ixtavia.airtel.com.fesibilityapp.beans.MainSalesResult;
import ixtavia.airtel.com.fesibilityapp.beans.MainStatus;
import ixtavia.airtel.com.fesibilityapp.util.AppUpdateTask;
import ixtavia.airtel.com.fesibilityapp.util.Constants;
import ixtavia.airtel.com.fesibilityapp.util.GPSTracker;
import ixtavia.airtel.com.fesibilityapp.util.PrefsHelper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * A simple {@link Fragment} subclass.
 */
public class SalesHomeFragment extends Fragment {


    /**
     * Taken from the MapView in onCreateView. Every marker, camera and click handler below uses
     * it, so none of them may run before that.
     */
    private GoogleMap map;
    private MapView mapView;
    private FeedbackRequest feedbackRequest;
    private ProgressDialog progressDialog;
    private GPSTracker gpsTracker;
    /**
     * The current point for all lookups. It is set from GPS, a long press or a chosen search
     * result, and read when the request URL is built and when site distances are measured. It
     * stays 0.0 if GPS gives nothing on first creation.
     */
    private double latitude;
    private double longitude;
    /**
     * One builder reused for every pin. It is created in onResume, so geocode and site results
     * that add markers rely on onResume having run.
     */
    private MarkerOptions markerOptions;
    private HttpClient httpClient;
    /**
     * requestJson is written by requestSiteData and read on the worker thread by SiteDataTask.
     * responseBody holds the last body read and is what doInBackground returns.
     */
    private String requestJson, responseBody;
    /**
     * Address text built from the last geocoder result. It is kept when a lookup returns nothing,
     * so the view then shows the previous address.
     */
    private String addressText;
    private TextView addressView, notification;
    private ProgressDialog loadingDialog;
    private MainSalesResult salesResult = null;
    private MainStatus statusResult = null;
    /**
     * Becomes true once a site response starts parsing. After that, ReverseGeocodeTask no longer
     * draws its no-site pin, and onResume no longer re-requests data or resets the map type.
     */
    private boolean dataLoaded = false;
    /**
     * Parallel lists filled in one pass per response, so index i in each list refers to the same
     * site; showNearestSite and MarkerInfoAdapter depend on this. Distances are metres as text
     * with a point decimal separator.
     */
    private List<String> siteLats = new ArrayList<>();
    private List<String> siteLons = new ArrayList<>();
    private List<String> siteCircles = new ArrayList<>();
    private List<String> siteIds = new ArrayList<>();
    private List<String> siteDistances = new ArrayList<>();
    private GetMobilityDataResultResult mobilityResult = null;
    /**
     * Static so that the static encryptWithPublicKey can open assets. It is set in onCreateView,
     * so encrypting before a view has been created finds it null.
     */
    private static Context appContext;
    private RelativeLayout filterLayout;
    private ImageButton closeButton;
    PrefsHelper prefs = PrefsHelper.getInstance();

    public SalesHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sales_home, container, false);
        // The MapView gets onCreate with the saved state before any other map call, and onResume
        // just below so it starts drawing at once.
        mapView = (MapView) view.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        addressView = (TextView) view.findViewById(R.id.tv_add);
        notification = (TextView)view.findViewById(R.id.tv_notification);

        filterLayout = (RelativeLayout)view.findViewById(R.id.rel_filter);
        closeButton = (ImageButton)view.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterLayout.setVisibility(View.GONE);

            }
        });

        mapView.onResume();
        // Initialisation errors are ignored, and the map calls below still run.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
        }
        appContext = getActivity();

        // Without a location, the settings prompt is shown and latitude and longitude keep their
        // earlier values (0.0 on first creation), so the camera below centres there.
        gpsTracker = new GPSTracker(getActivity());
        if (gpsTracker.canGetLocation()) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
        } else {
            gpsTracker.showSettingsAlert();
        }

        map = mapView.getMap();
        map.setMyLocationEnabled(true);
        // Zoom 14 on the current point; animateCamera moves there smoothly instead of jumping.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude)).zoom(14).build();

        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        map.getUiSettings().setCompassEnabled(true);
        // Re-reads GPS, clears old pins, then starts both the address lookup and the site request
        // for the new point. Returning false lets the map also do its default centring on the
        // device. If GPS still has no location, nothing changes.
        map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                if (gpsTracker.canGetLocation()) {
                    map.clear();
                    latitude = gpsTracker.getLatitude();
                    longitude = gpsTracker.getLongitude();
                    new ReverseGeocodeTask().execute(new String[]{String.valueOf(latitude), String.valueOf(longitude)});
                    requestSiteData();
                }
                return false;
            }
        });

        // Makes the pressed point current and runs the same address and site lookups as the
        // location button.
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                map.clear();
                latitude = latLng.latitude;
                longitude = latLng.longitude;
                new ReverseGeocodeTask().execute(new String[]{String.valueOf(latitude), String.valueOf(longitude)});
                requestSiteData();
            }
        });


        return view;
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Looks up typed text as a place name off the UI thread; onPostExecute then shows the result
     * on the UI thread.
     */
    class GeocodeSearchTask extends AsyncTask<String, Void, List<Address>> {
        @Override
        protected List<Address> doInBackground(String... locationName) {
            Geocoder coder = new Geocoder(getActivity());
            List<Address> address = null;
            try {
                // Asks for at most 5 matches. An IOException leaves the list null, which
                // onPostExecute treats like no match.
                address = coder.getFromLocationName(
                        locationName[0],
                        5);
            } catch (IOException e) {
            }
            return address;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            if (addresses == null || addresses.size() == 0) {
                Toast.makeText(getActivity(), "No Location found",
                        Toast.LENGTH_SHORT).show();
            } else {
                // A single match is shown at once, without a choice dialog.
                if (addresses.size() == 1) {
                    showAddressOnMap(addresses.get(0));
                } else {
                    // Several matches: the user picks one from a list.
                    List<String> names = new ArrayList<>();
                    for (Address match : addresses) {
                        names.add(match.getAddressLine(0));
                    }
                    // Row i shows the first address line of addresses.get(i). The click listener
                    // gets the same list, so a tapped position maps back to the right Address.
                    ListView listView = new ListView(getActivity());
                    listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
                    Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle("Select location").setView(listView).show();
                    listView.setOnItemClickListener(new AddressItemClickListener(SalesHomeFragment.this, addresses, dialog));
                }
            }
        }


    }

    /**
     * Fills the info window of a tapped marker, reading the marker snippet as an index into the
     * parallel site lists.
     */
    class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

        private View view = null;

        MarkerInfoAdapter(){
            // One view is inflated once and refilled for every marker, so it only ever holds the
            // contents of the latest window.
            view = getLayoutInflater(null).inflate(R.layout.sales_custom_window, null);

        }

        @Override
        public View getInfoContents(Marker marker) {
            try
            {
                // A snippet that is missing, not an integer, or out of range for the lists throws
                // here or below. The catch then returns null, and the map shows its default window
                // with title and snippet.
                int num = Integer.valueOf(marker.getSnippet());

                TextView reltop = ((TextView) view.findViewById(R.id.reltop));
                 TextView reltop2 = ((TextView) view.findViewById(R.id.reltop2));
                reltop2.setVisibility(View.VISIBLE);
                reltop.setText("iWAN Sites");
                reltop.setTextColor(Color.parseColor("#DE3034"));

                TextView siteid = ((TextView) view.findViewById(R.id.site_id));
                TextView distance = ((TextView) view.findViewById(R.id.distance));
                TextView circle = ((TextView) view.findViewById(R.id.circle));
                TextView co_ordinates = (TextView)view.findViewById(R.id.co_ordinates);

                co_ordinates.setText(String.valueOf(marker.getPosition()));
                // The stored distance text is parsed back to a float and reprinted with up to six
                // decimals; for example, "850.5" stays 850.5.
                String siteDistance = String.valueOf(new DecimalFormat("#.######").format(Float.valueOf(siteDistances.get(num))));

                siteid.setText("Site ID : "+siteIds.get(num));
                distance.setText("Distance : "+siteDistance);
                circle.setText("Angle : "+siteCircles.get(num));

            }catch (Exception e){
                return null;
            }
            return (view);
        }

        /**
         * Returning null keeps the default window frame and makes the map call getInfoContents for
         * the inside.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            return (null);
        }
    }

    /**
     * Turns the current coordinates, passed as two strings, into one address and shows it. A
     * failed or empty lookup leaves the address view unchanged.
     */
    private class ReverseGeocodeTask extends AsyncTask<String, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(String... strings) {
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> loc = null;
            try {
                // Only the first result is requested; an IOException leaves the list null.
                loc = geocoder.getFromLocation(Double.parseDouble(strings[0]), Double.parseDouble(strings[1]), 1);
            } catch (IOException e) {
            }
            return loc;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            String tempAdd = "";
            if (addresses != null && addresses.size() > 0) {
                if (!PrefsHelper.isEmpty(addresses.get(0).getAddressLine(0)))
                    tempAdd = addresses.get(0).getAddressLine(0) + ", ";

                if (!PrefsHelper.isEmpty(addresses.get(0).getAddressLine(1)))
                    tempAdd = tempAdd + addresses.get(0).getAddressLine(1) + ", ";

                if (!PrefsHelper.isEmpty(addresses.get(0).getAddressLine(2)))
                    tempAdd = tempAdd + addresses.get(0).getAddressLine(2) + ", ";

                if (!PrefsHelper.isEmpty(addresses.get(0).getAddressLine(3)))
                    tempAdd = tempAdd + addresses.get(0).getAddressLine(3);

                addressText = tempAdd;

                // Until site data comes, no site is known; once it has, the nearest site's result stands.
                if (!dataLoaded) {
                    // The pin sits at the current point, not at any site.
                    map.addMarker(markerOptions.position(new LatLng(latitude, longitude))
                            .title("NO Sites found in 2 KM range")
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_fiber)));
                    notification.setText(R.string.not_fisible);
                }
            }
            // This check sits outside the result test so that a failed lookup keeps the earlier
            // text instead of blanking the view.
            if (!PrefsHelper.isEmpty(addressText))
                addressView.setText(addressText);


        }
    }

    /**
     * Makes a chosen search result the current point. It builds its address text the same way as
     * ReverseGeocodeTask, drops a provisional no-site pin, pans there, and asks for site data;
     * showNearestSite later clears and replaces that pin. It needs markerOptions from onResume.
     */
    void showAddressOnMap(Address address) {
        String tempAdd = "";

        if (!PrefsHelper.isEmpty(address.getAddressLine(0)))
            tempAdd = address.getAddressLine(0) + ", ";

        if (!PrefsHelper.isEmpty(address.getAddressLine(1)))
            tempAdd = tempAdd + address.getAddressLine(1) + ", ";

        if (!PrefsHelper.isEmpty(address.getAddressLine(2)))
            tempAdd = tempAdd + address.getAddressLine(2) + ", ";

        if (!PrefsHelper.isEmpty(address.getAddressLine(3)))
            tempAdd = tempAdd + address.getAddressLine(3);

        addressText = tempAdd;

        latitude = address.getLatitude();
        longitude = address.getLongitude();

        map.addMarker(markerOptions.position(new LatLng(latitude,longitude))
                .title("NO Sites found in 2 KM range")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_fiber)));
        notification.setText(R.string.not_fisible);

        // Only pans; the zoom level is kept.
        map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));

        requestSiteData();
    }

    /**
     * Reads a stream to its end into a byte array. A ByteArrayInputStream reports its remaining
     * length through available(), so one buffer of that size is filled in a single call. Any other
     * stream is copied in chunks of up to 1024 bytes until read returns -1; for example, 2500
     * bytes may arrive as 1024, 1024 and 452.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        if(inputStream instanceof ByteArrayInputStream)
        {
            // Optimization for byte arrays (allows for size-efficient pre-sized buffers)
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer, 0, size);
            return buffer;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true)
        {
            int size = inputStream.read(buffer, 0, buffer.length);
            if (size == -1)
                break;
            output.write(buffer, 0, size);
        }
        return output.toByteArray();
    }
    /**
     * RSA-encrypts a string with the public key stored in the app's assets and returns it
     * Base64-encoded. It needs appContext from onCreateView. PKCS#1 v1.5 padding limits the input
     * to the key length in bytes minus 11, so it only fits short values such as the key string
     * SiteDataTask passes. Base64.DEFAULT breaks long output into lines.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static String encryptWithPublicKey(String value) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        byte[] publicKeyBytes;
        try (InputStream keyStream = SalesHomeFragment.appContext.getAssets().open("public_java.key")) {
            publicKeyBytes = readAllBytes(keyStream);
        }
        // The asset must hold a DER-encoded X.509 public key; otherwise generatePublic throws
        // InvalidKeySpecException.
        X509EncodedKeySpec spec = new X509EncodedKeySpec(publicKeyBytes);

        KeyFactory kf = KeyFactory.getInstance("RSA");
        PublicKey publicKey = kf.generatePublic(spec);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // The padding is random for each call, so encrypting the same value twice gives different
        // output.
        byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.DEFAULT);

    }

    // Construct the JSON Object to use differnt parameters
    public FeedbackParams buildFeedbackParams(){
        // Wraps the current point as strings; for example, latitude 12.5 becomes "12.5".
        FeedbackParams feedbackParams = new FeedbackParams();
        feedbackParams.setLat(String.valueOf(latitude));
        feedbackParams.setLon(String.valueOf(longitude));
        return feedbackParams;
    }

    // Search the location for the given text
    public void searchLocation(String text) {
        // Old pins are removed first, so only the search result's pin remains.
        map.clear();
        new GeocodeSearchTask().execute(text);
    }

    // Construct the JSON Object to use differnt parameters
    public FeedbackRequest buildFeedbackRequest(){
        // Builds the request descriptor that requestSiteData turns into JSON. It has fixed app
        // version, application and user-agent values, the stored "user" and "token" prefs, and a
        // GET end point whose query holds the current latitude and longitude. Those must be set
        // before this runs.
        FeedbackRequest feedbackRequest = new FeedbackRequest();
        feedbackRequest.setAppVersion("5.1");
        feedbackRequest.setApplication("SPO");
        feedbackRequest.setUserAgent("android");
        feedbackRequest.setUserIdentifier(prefs.getString(getActivity(), "user"));
        feedbackRequest.setDeviceId(prefs.getString(getActivity(), "token"));
        feedbackRequest.setEndPointUrl("http://203.0.113.20/SPOMobilityService/Service1.svc/GetMobilityData?lat="+String.valueOf(latitude)+"&lon="+String.valueOf(longitude));
        feedbackRequest.setMethod("get");
        //params
        feedbackRequest.setParams(null);
        return feedbackRequest;
    }

    //Displays the nearest site within 2 km from address
    public void showNearestSite() {
        // Picks the site with the smallest distance under 2000 m and pins the current point as
        // feasible or not. For example, distances "2500", "850.5", "1200" give index 1 and 850.5,
        // so the feasible pin names that site. With no sites, or all at 2000 m or more,
        // nearestDistance stays 2000, the initial index is never read, and the not-feasible pin is
        // shown.
        map.clear();
        int nearestIndex = 111;
        float nearestDistance = 2000;

        for (int i = 0; i < siteLats.size(); i++) {
            // The comparison is strict, so on equal distances the earlier site wins.
            if(Float.valueOf(siteDistances.get(i))<nearestDistance){
                nearestDistance = Float.valueOf(siteDistances.get(i));
                nearestIndex = i;
            }
         }
         if(nearestDistance < 2000){
             // Both pins sit at the current point; the nearest site appears only in the title.
             map.addMarker(markerOptions.position(new LatLng(latitude,longitude))
                     .title("Site id : "+siteIds.get(nearestIndex)+" , Distance : "+siteDistances.get(nearestIndex)+" Mtr")
                     .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_p2mp)));
             notification.setText(R.string.fisible);
         }
         else
         {
             map.addMarker(markerOptions.position(new LatLng(latitude,longitude))
                     .title("NO Sites found in 2 KM range")
                     .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_fiber)));
             notification.setText(R.string.not_fisible);
         }
    }

     // Request site data from web service
    public void requestSiteData() {
        // The request JSON is fixed here from the current point. SiteDataTask later sends this
        // stored string, so a later point change needs a new call.
        feedbackRequest = buildFeedbackRequest();
        Gson gson = new Gson();
        requestJson = gson.toJson(feedbackRequest);
        if (isNetworkAvailable()) {
            new SiteDataTask().execute();
        } else {
            if (!isNetworkAvailable())
                Toast.makeText(getActivity(), "Please Connect to the internet", Toast.LENGTH_SHORT).show();
        }
    }

    /*
    * Checking for the Network Availability
    * */
    public boolean isNetworkAvailable() {
        // With no active network, getActiveNetworkInfo gives null and the method returns false
        // before the other checks.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected();
    }

    /*
    * Async Task to get the response from the http post request.
    * */
    class SiteDataTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            // Shows a spinner the user cannot dismiss, on the UI thread, before the request. Both
            // the success path and the failure path close it.
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setMessage("Loading...");
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends one form POST to the gateway's consumeAPISPO path. The request JSON and a
            // timestamp are each encrypted with a fresh key from unnamed.CryptoHelper, and that
            // key string is sent alongside them, RSA-encrypted by encryptWithPublicKey.
            httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(
                    Constants.gatewayUrl() + "consumeAPISPO");
            try {
                String aesKey = unnamed.CryptoHelper.newKey();
                unnamed.CryptoHelper encryptor = new unnamed.CryptoHelper(aesKey);
                // Whole seconds followed by "000", so the millisecond digits are always zero; for
                // example, 12345678 ms gives "12345000".
                String token = Long.valueOf(System.currentTimeMillis() / 1000).toString() + "000";
                String encData = encryptor.encrypt(requestJson);
                String encToken = encryptor.encrypt(token);

                String encAesKey = encryptWithPublicKey(aesKey);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                nameValuePairs.add(new BasicNameValuePair("data", encData));
                nameValuePairs.add(new BasicNameValuePair("key",
                        encAesKey));
                nameValuePairs.add(new BasicNameValuePair("dataContentType", "json"));
                nameValuePairs.add(new BasicNameValuePair("timestamp", encToken));

                // Url Encoding the POST parameters
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // Making HTTP Request
                HttpResponse response = httpClient.execute(httpPost);
                // Reads the body line by line, ending each line with "\n", so a final newline is
                // added even if the body had none.
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                StringBuilder builder = new StringBuilder();

                // reading the response body
                for (String line = null; (line = reader.readLine()) != null; ) {
                    builder.append(line).append("\n");
                }
                reader.close();
                responseBody = builder.toString();

            } catch (UnsupportedEncodingException e) {
                // On any failure the spinner is closed and the task cancelled, so onCancelled runs
                // instead of onPostExecute and no result is parsed.
                loadingDialog.dismiss();
                cancel(true);
            } catch (ClientProtocolException e) {
                loadingDialog.dismiss();
                cancel(true);
            } catch (IOException e) {
                loadingDialog.dismiss();
                cancel(true);
            } catch (Exception e) {
                Log.e("", "Error connecting to Server " + e.toString());
                loadingDialog.dismiss();
                cancel(true);
            }
            return responseBody;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            // Tries the site-list shape first. Any exception while parsing or walking the site
            // list falls through to reading the body as a status message.
            loadingDialog.dismiss();
            Gson gson = new Gson();

            try {
                salesResult = gson.fromJson(result, MainSalesResult.class);
                // Set before the list is read, so a response that then fails to walk still counts
                // as loaded.
                dataLoaded = true;

                // The lists are cleared together and refilled in the same order, keeping index i
                // aligned across them.
                siteLats.clear();
                siteLons.clear();
                siteCircles.clear();
                siteIds.clear();
                siteDistances.clear();
                for (GetMobilityDataResultResult obj : salesResult.getGetMobilityDataResultResult()) {
                    Location locationA = new Location("");
                    locationA.setLatitude(latitude);
                    locationA.setLongitude(longitude);

                    Location locationB = new Location("");
                    locationB.setLatitude(Double.parseDouble(obj.getLat()));
                    locationB.setLongitude(Double.parseDouble(obj.getLon()));

                    // Straight-line distance in metres from the current point; for example,
                    // 1234.567 is stored as "1234.57".
                    float distance = locationA.distanceTo(locationB);

                    siteLats.add(obj.getLat());
                    siteLons.add(obj.getLon());
                    // Parsed back with Float.valueOf, so written with a point whatever the device's locale.
                    siteDistances.add(String.valueOf(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(distance)));
                    siteCircles.add(obj.getCircle());
                    siteIds.add(obj.getSiteid());
                }
                // Runs only after all sites are stored, since it scans the whole lists.
                showNearestSite();

            } catch (Exception je) {
                loadingDialog.dismiss();
                try {
                    statusResult = gson.fromJson(result, MainStatus.class);

                    // A version-change status carries the update link in its message. An invalid
                    // token sends the user to the login screen and closes this activity. Any other
                    // status just shows its message.
                    if (statusResult.getStatus().getStatus().equalsIgnoreCase("ERR_APP_VER_CHANGE")) {

                        final String updateLink = statusResult.getStatus().getMessage().toString();
                        new AlertDialog.Builder(getActivity())
                                .setMessage(getActivity().getResources().getString(R.string.appupdate))
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppUpdateTask  task = new AppUpdateTask();
                                        task.setContext(getActivity());
                                        // The update starts only when the user taps Ok.
                                        task.execute(updateLink);
                                    }
                                })
                                .show();
                    } else if (statusResult.getStatus().getStatus().equalsIgnoreCase("ERR_TOKEN_INVALID")) {

                        String masterstring2 = statusResult.getStatus().getMessage().toString();
                        new AlertDialog.Builder(getActivity())
                                .setMessage("Session Expired Please Login")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getActivity(), LoginOTPactivity.class);
                                        startActivity(intent);
                                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                        // Finishing the hosting activity keeps Back from returning
                                        // to this screen.
                                        getActivity().finish();
                                    }
                                })
                                .show();
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(statusResult.getStatus().getMessage().toString())
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {


                                    }
                                })
                                .show();
                    }

                } catch (Exception e) {
                    // Reached when the body fits neither shape or carries no status.
                    Toast.makeText(getActivity(), "Please contact system administration", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the point from GPS on every resume, replacing any point chosen by long press
        // or search.
        latitude = gpsTracker.getLatitude();
        longitude = gpsTracker.getLongitude();

        // Add an info adapter for showing marker info window.
        map.setInfoWindowAdapter(new MarkerInfoAdapter());

        // Created here, before the geocode task below can add a pin with it.
        markerOptions = new MarkerOptions();

        // Making Reverse Geocoding Task to display location from latlng
        new ReverseGeocodeTask().execute(new String[]{
                String.valueOf(latitude), String.valueOf(longitude)});
        // Only until the first site response: requests data and sets the map type from
        // Constants.map_type. "hybrid", "terrain" and "satellite" pick those types; any other
        // value gives the normal map.
        if (!dataLoaded) {
            requestSiteData();

            if (Constants.map_type.equals("hybrid"))
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            else if (Constants.map_type.equals("terrain"))
                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            else if (Constants.map_type.equals("satellite"))
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            else
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

    }

}
