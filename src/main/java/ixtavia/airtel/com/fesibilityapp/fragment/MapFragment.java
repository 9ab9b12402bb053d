/*
 * Shows a map centred on the device position and, for a chosen point, fetches nearby network sites
 * and plots them as category markers. A point comes from GPS, a long press, the my-location button
 * or a place-name search; each path updates latitude and longitude, then requestFeasibilityData
 * builds a JSON request that FeasibilityTask encrypts, posts and parses into fourteen parallel
 * per-site lists. plotMarkers redraws those lists under the current filterMode and hopFilter,
 * storing each site's list index in its marker snippet so MarkerInfoAdapter can fill the info
 * window from the same index. Reverse geocoding fills the address bar in the background, and
 * onCreateView must run before onResume, which creates markerOptions and starts the first fetch.
 */
package ixtavia.airtel.com.fesibilityapp.fragment;

import ixtavia.airtel.com.fesibilityapp.R;
import ixtavia.airtel.com.fesibilityapp.activity.CompassFragment;
import ixtavia.airtel.com.fesibilityapp.activity.LoginOTPactivity;
import ixtavia.airtel.com.fesibilityapp.beans.FeedbackParams;
import ixtavia.airtel.com.fesibilityapp.beans.FeedbackRequest;
import ixtavia.airtel.com.fesibilityapp.beans.GetFeasibilityDataResult;
import ixtavia.airtel.com.fesibilityapp.beans.MainStatus;
import ixtavia.airtel.com.fesibilityapp.beans.ResponseData;
import ixtavia.airtel.com.fesibilityapp.util.AppUpdateTask;
import ixtavia.airtel.com.fesibilityapp.util.Constants;
import ixtavia.airtel.com.fesibilityapp.util.GPSTracker;
import ixtavia.airtel.com.fesibilityapp.util.PrefsHelper;

import unnamed.CryptoHelper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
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
import android.widget.Button;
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
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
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

public class MapFragment extends Fragment {

    private MapView mapView;
    private GoogleMap map;
    private TextView addressView;
    private RelativeLayout filterLayout;
    private ImageButton closeButton;
    /**
     * The four category buttons set filterMode and redraw; the three hop buttons set hopFilter,
     * which plotMarkers uses only in the p2mp and micro modes.
     */
    private Button oneHopButton, twoHopButton, greaterTwoHopButton, fiberisedP2mpButton, fiberisedButton, p2mpButton, microwaveButton;

    private ProgressDialog loadingDialog;

    /**
     * One options object is reused for every marker. Each use resets its position, so an icon or
     * title set by an earlier call carries over unless replaced. It is created in onResume, so
     * plotMarkers and placeMarker need onResume to have run first.
     */
    private MarkerOptions markerOptions;
    /**
     * The point being examined, and what buildRequest sends. It is 0.0 until GPS, a long press, a
     * search or the my-location button sets it.
     */
    private double latitude, longitude;
    private GPSTracker gpsTracker;
    /**
     * Last address text built from geocoder lines. A later reverse lookup that finds nothing
     * leaves it unchanged, so the address bar keeps the old text.
     */
    private String address;
    /**
     * Spinner for FeasibilityTask, replaced in each onPreExecute and dismissed either in
     * parseResponse or when the post fails.
     */
    private ProgressDialog progressDialog;
    private String responseBody;
    private HttpClient httpClient;
    /**
     * JSON of feedbackRequest, written by requestFeasibilityData on the UI thread and read by
     * postRequest when the task runs, not copied into the task.
     */
    private String requestJson;
    private String filterType;
    private ResponseData responseData = null;
    private MainStatus mainStatus = null;
    /**
     * Static so the static encryptWithPublicKey can open the key asset; it is set in onCreateView,
     * so encryption needs that to have run.
     */
    private static Context appContext;
    /**
     * False until a response has been parsed; while it is false, onResume fetches data and applies
     * the map type. A fetch that fails or is skipped offline leaves it false, so the next resume
     * tries again.
     */
    private boolean dataLoaded = false;
    /**
     * Bar behind the hop buttons; the P2MP and microwave buttons recolour it for their mode.
     */
    private View hopsView;

    /**
     * Parallel lists filled together from one response in parseResponse: entry i of every list
     * describes the same site, and each marker snippet stores that i. Values stay as strings;
     * latitudes, longitudes, hopCounts and distances are parsed to numbers only when plotted or
     * shown.
     */
    private List<String> angles = new ArrayList<String>();
    private List<String> bandwidths = new ArrayList<String>();
    private List<String> distances = new ArrayList<String>();
    private List<String> fiberisedSites = new ArrayList<String>();
    private List<String> fiberPops = new ArrayList<String>();
    private List<String> hopCounts = new ArrayList<String>();
    private List<String> latitudes = new ArrayList<String>();
    private List<String> linkIds = new ArrayList<String>();
    private List<String> longitudes = new ArrayList<String>();
    private List<String> p2mpSites = new ArrayList<String>();
    private List<String> siteIds = new ArrayList<String>();
    private List<String> ipEnabledSites = new ArrayList<String>();
    private List<String> addresses = new ArrayList<String>();
    private List<String> p2pCustomers = new ArrayList<String>();
    private GetFeasibilityDataResult feasibilityResult = null;

    /**
     * Last request built by requestFeasibilityData; its JSON form is what gets encrypted and sent.
     */
    private FeedbackRequest feedbackRequest;

    /**
     * Which sites plotMarkers draws: fib_p2mp, fib, p2mp or micro. The hop buttons restyle
     * themselves only in the last two.
     */
    private String filterMode;
    private PrefsHelper appPrefs = PrefsHelper.getInstance();
    /** The hop buttons' filter on P2MP and microwave sites: "1" or "2" hops, "3" for more than 2. */
    private String hopFilter = "1";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        mapView = (MapView) rootView.findViewById(R.id.mapView);
        // A MapView needs its host's lifecycle calls forwarded; onCreate is passed on here with
        // the saved state.
        mapView.onCreate(savedInstanceState);
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("Loading...");
        loadingDialog.setCancelable(false);
        addressView = (TextView) rootView.findViewById(R.id.tv_add);
        filterLayout = (RelativeLayout) rootView.findViewById(R.id.rel_filter);

        closeButton = (ImageButton) rootView.findViewById(R.id.close);


        fiberisedButton = (Button) rootView.findViewById(R.id.fiberised);
        p2mpButton = (Button) rootView.findViewById(R.id.p2mp);
        microwaveButton = (Button) rootView.findViewById(R.id.microwave);

        oneHopButton = (Button) rootView.findViewById(R.id.one);
        twoHopButton = (Button) rootView.findViewById(R.id.two);
        greaterTwoHopButton = (Button) rootView.findViewById(R.id.greatertwo);
        fiberisedP2mpButton = (Button) rootView.findViewById(R.id.fiberised_p2mp);
        hopsView = rootView.findViewById(R.id.viewhops);

        // Combined fiberised-and-P2MP view: closes the filter panel, marks only this category
        // button as selected and redraws with filterMode fib_p2mp.
        fiberisedP2mpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterLayout.setVisibility(View.GONE);
                map.clear();
                fiberisedP2mpButton.setBackgroundColor(Color.parseColor("#E8E8E8"));
                fiberisedButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                p2mpButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                microwaveButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                filterType = "FIBERISED";
                filterMode = "fib_p2mp";
                plotMarkers();
            }
        });

        // Fiberised view: same filterType as the combined view, and only filterMode differs, which
        // makes plotMarkers show fiberised-only and IP-enabled sites.
        fiberisedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                filterLayout.setVisibility(View.GONE);
                map.clear();
                fiberisedButton.setBackgroundColor(Color.parseColor("#E8E8E8"));
                p2mpButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                microwaveButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                fiberisedP2mpButton.setBackgroundColor(Color.parseColor("#FFFFFF"));

                filterType = "FIBERISED";
                filterMode = "fib";
                plotMarkers();
            }
        });
        // P2MP view keeps the filter panel open. It recolours the hop bar and gives all three hop
        // buttons the unselected green outline while hopFilter returns to 1, so one-hop sites are
        // drawn first.
        p2mpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                map.clear();
                hopsView.setBackgroundColor(Color.parseColor("#6BC334"));
                oneHopButton.setBackgroundResource(R.drawable.border_green);
                twoHopButton.setBackgroundResource(R.drawable.border_green);
                greaterTwoHopButton.setBackgroundResource(R.drawable.border_green);
                oneHopButton.setTextColor(Color.parseColor("#000000"));
                twoHopButton.setTextColor(Color.parseColor("#000000"));
                greaterTwoHopButton.setTextColor(Color.parseColor("#000000"));
                p2mpButton.setBackgroundColor(Color.parseColor("#E8E8E8"));
                fiberisedButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                microwaveButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                fiberisedP2mpButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                filterType = "P2MP";
                filterMode = "p2mp";
                hopFilter = "1";
                plotMarkers();
            }
        });
        // Microwave view: same steps as P2MP with the other outline drawable and bar colour;
        // hopFilter again returns to 1.
        microwaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.clear();
                hopsView.setBackgroundColor(Color.parseColor("#4485F6"));
                oneHopButton.setTextColor(Color.parseColor("#000000"));
                twoHopButton.setTextColor(Color.parseColor("#000000"));
                greaterTwoHopButton.setTextColor(Color.parseColor("#000000"));

                oneHopButton.setBackgroundResource(R.drawable.border_layout_edittext);
                twoHopButton.setBackgroundResource(R.drawable.border_layout_edittext);
                greaterTwoHopButton.setBackgroundResource(R.drawable.border_layout_edittext);

                microwaveButton.setBackgroundColor(Color.parseColor("#E8E8E8"));
                p2mpButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                fiberisedButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                fiberisedP2mpButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                filterType = "MICRO";
                filterMode = "micro";
                hopFilter = "1";
                plotMarkers();
            }
        });

        // The hop buttons restyle only in p2mp or micro mode. In the fiberised modes they still
        // change hopFilter and redraw, but plotMarkers ignores hopFilter there.
        oneHopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.clear();
                if (filterMode.equalsIgnoreCase("p2mp")) {
                    oneHopButton.setBackgroundColor(Color.parseColor("#72BF30"));
                    twoHopButton.setBackgroundResource(R.drawable.border_green);
                    greaterTwoHopButton.setBackgroundResource(R.drawable.border_green);
                    oneHopButton.setTextColor(Color.parseColor("#ffffff"));
                    twoHopButton.setTextColor(Color.parseColor("#000000"));
                    greaterTwoHopButton.setTextColor(Color.parseColor("#000000"));
                } else if (filterMode.equalsIgnoreCase("micro")) {
                    oneHopButton.setBackgroundColor(Color.parseColor("#4485F6"));
                    twoHopButton.setBackgroundResource(R.drawable.border_layout_edittext);
                    greaterTwoHopButton.setBackgroundResource(R.drawable.border_layout_edittext);
                    oneHopButton.setTextColor(Color.parseColor("#ffffff"));
                    twoHopButton.setTextColor(Color.parseColor("#000000"));
                    greaterTwoHopButton.setTextColor(Color.parseColor("#000000"));
                }
                // hopFilter is compared with each site's hop string after counts above 2 become 3;
                // see plotMarkers.
                hopFilter = "1";
                plotMarkers();
            }
        });
        twoHopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.clear();
                if (filterMode.equalsIgnoreCase("p2mp")) {
                    oneHopButton.setBackgroundResource(R.drawable.border_green);
                    twoHopButton.setBackgroundColor(Color.parseColor("#72BF30"));
                    greaterTwoHopButton.setBackgroundResource(R.drawable.border_green);
                    oneHopButton.setTextColor(Color.parseColor("#000000"));
                    twoHopButton.setTextColor(Color.parseColor("#ffffff"));
                    greaterTwoHopButton.setTextColor(Color.parseColor("#000000"));
                } else if (filterMode.equalsIgnoreCase("micro")) {
                    oneHopButton.setBackgroundResource(R.drawable.border_layout_edittext);
                    twoHopButton.setBackgroundColor(Color.parseColor("#4485F6"));
                    greaterTwoHopButton.setBackgroundResource(R.drawable.border_layout_edittext);
                    oneHopButton.setTextColor(Color.parseColor("#000000"));
                    twoHopButton.setTextColor(Color.parseColor("#ffffff"));
                    greaterTwoHopButton.setTextColor(Color.parseColor("#000000"));
                }
                hopFilter = "2";
                plotMarkers();
            }
        });
        greaterTwoHopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.clear();
                if (filterMode.equalsIgnoreCase("p2mp")) {
                    oneHopButton.setBackgroundResource(R.drawable.border_green);
                    twoHopButton.setBackgroundResource(R.drawable.border_green);
                    greaterTwoHopButton.setBackgroundColor(Color.parseColor("#72BF30"));
                    oneHopButton.setTextColor(Color.parseColor("#000000"));
                    twoHopButton.setTextColor(Color.parseColor("#000000"));
                    greaterTwoHopButton.setTextColor(Color.parseColor("#ffffff"));
                } else if (filterMode.equalsIgnoreCase("micro")) {
                    oneHopButton.setBackgroundResource(R.drawable.border_layout_edittext);
                    twoHopButton.setBackgroundResource(R.drawable.border_layout_edittext);
                    greaterTwoHopButton.setBackgroundColor(Color.parseColor("#4485F6"));
                    oneHopButton.setTextColor(Color.parseColor("#000000"));
                    twoHopButton.setTextColor(Color.parseColor("#000000"));
                    greaterTwoHopButton.setTextColor(Color.parseColor("#ffffff"));
                }
                // 3 stands for every hop count above 2.
                hopFilter = "3";
                plotMarkers();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the panel; filterMode, hopFilter and the markers stay as they are.
                filterLayout.setVisibility(View.GONE);
            }
        });

        // Default mode before any button is pressed, so the first plotMarkers after the initial
        // fetch shows combined sites and the hop clicks never compare against a null mode.
        filterMode = "fib_p2mp";
        // Resume is forwarded to the MapView right after creation; the fragment's own onResume
        // does not forward it again.
        mapView.onResume();

        // Gets to GoogleMap from the MapView and does initialization stuff
        try {
            // Any failure here is ignored, and the map setup below continues either way.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
        }

        appContext = getActivity();

        // Current Location
        gpsTracker = new GPSTracker(getActivity());
        // Without a location the settings alert is shown and latitude and longitude keep their
        // previous values, 0.0 on first creation, so the camera below then targets 0,0.
        if (gpsTracker.canGetLocation()) {
            latitude = gpsTracker.getLatitude();

            longitude = gpsTracker.getLongitude();
        } else {
            gpsTracker.showSettingsAlert();
        }

        map = mapView.getMap();
        map.setMyLocationEnabled(true);

        // latitude and longitude
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(14).build();
        // Centres on the GPS point at zoom level 14.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        map.getUiSettings().setCompassEnabled(true);
        // Button listener for my location
        map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                if (gpsTracker.canGetLocation()) {
                    map.clear();
                    latitude = gpsTracker.getLatitude();
                    longitude = gpsTracker.getLongitude();
                    new ReverseGeocodeTask().execute(new String[]{String.valueOf(latitude), String.valueOf(longitude)});
                    requestFeasibilityData();
                }
                // Returning false lets the map also perform its default move to the user location.
                return false;
            }
        });
        // A long press picks any map point: old markers go, the address bar is refreshed by
        // reverse geocoding and sites around the pressed point are requested.
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                map.clear();
                latitude = latLng.latitude;
                longitude = latLng.longitude;
                new ReverseGeocodeTask().execute(new String[]{String.valueOf(latitude), String.valueOf(longitude)});
                requestFeasibilityData();
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // GPS is read again on every resume, so a point picked by long press or search is replaced
        // by the device position when the fragment comes back.
        latitude = gpsTracker.getLatitude();

        longitude = gpsTracker.getLongitude();

        // Info windows for site markers come from MarkerInfoAdapter, which chooses the layout by
        // marker title.
        map.setInfoWindowAdapter(new MarkerInfoAdapter());

        // Fresh shared options on each resume; every marker plotted after this uses this instance.
        markerOptions = new MarkerOptions();

        // Shows the address of the resumed position; the task also drops a pin there if a result
        // comes back.
        new ReverseGeocodeTask().execute(new String[]{String.valueOf(latitude), String.valueOf(longitude)});

        // Only resumes before the first parsed response fetch data and set the map type; after
        // that, later resumes keep the old lists and markers even though the position was re-read.
        if (!dataLoaded) {
            requestFeasibilityData();
            // Constants.map_type chooses the map style; any value other than hybrid, terrain or
            // satellite gives the normal map.
            if (Constants.map_type.equals("hybrid")) {
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } else if (Constants.map_type.equals("terrain")) {
                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            } else if (Constants.map_type.equals("satellite")) {
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }

    }

    void placeMarker(Address address) {
        String addressLine = "";
        if (!PrefsHelper.isEmpty(address.getAddressLine(0))) {
            addressLine += address.getAddressLine(0) + ", ";
        }
        if (!PrefsHelper.isEmpty(address.getAddressLine(1))) {
            addressLine += address.getAddressLine(1) + ", ";
        }
        if (!PrefsHelper.isEmpty(address.getAddressLine(2))) {
            addressLine += address.getAddressLine(2) + ", ";
        }
        if (!PrefsHelper.isEmpty(address.getAddressLine(3))) {
            addressLine += address.getAddressLine(3);
        }
        this.address = addressLine;
        latitude = address.getLatitude();
        longitude = address.getLongitude();
        map.addMarker(markerOptions.position(new LatLng(latitude, longitude)).title(String.valueOf(latitude) + "," + String.valueOf(longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
        map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
        // The fetch uses the coordinates just set; when its response is parsed, plotMarkers clears
        // this pin and draws a new one at the same point.
        requestFeasibilityData();
    }

    /**
     * Packs the current point as strings into FeedbackParams.
     */
    public FeedbackParams buildParams() {
        FeedbackParams params = new FeedbackParams();
        params.setLat(String.valueOf(latitude));
        params.setLon(String.valueOf(longitude));
        return params;
    }

    /**
     * Describes a GET call with the current latitude and longitude as query parameters, tagged
     * with the user and token saved in PrefsHelper. The whole object is sent as JSON inside the
     * encrypted form that FeasibilityTask posts.
     */
    public FeedbackRequest buildRequest() {
        FeedbackRequest feedbackRequest = new FeedbackRequest();
        feedbackRequest.setAppVersion("5.1");
        feedbackRequest.setApplication("SPO");
        feedbackRequest.setUserAgent("android");
        feedbackRequest.setUserIdentifier(appPrefs.getString(getActivity(), "user"));
        feedbackRequest.setDeviceId(appPrefs.getString(getActivity(), "token"));
        // String.valueOf writes the full double text, so 12.5 and 77.25 become lat=12.5&lon=77.25
        // in the query.
        feedbackRequest.setEndPointUrl("http://203.0.113.20/UnifiedFeasibility/Service1.svc/GetFeasibilityData?lat=" + String.valueOf(latitude) + "&lon=" + String.valueOf(longitude));
        feedbackRequest.setMethod("get");
        feedbackRequest.setParams(null);
        return feedbackRequest;
    }

    /**
     * Redraws everything: clears the map, adds the pin back at the examined point, then adds one
     * marker for each site that fits filterMode. Each site marker's snippet holds its list index i
     * and its title names the category; MarkerInfoAdapter relies on both to fill its window.
     */
    public void plotMarkers() {
        map.clear();

        // The pin's title is the coordinates. Site markers below reuse these options, so they
        // start with this icon and title until setTitle and setIcon replace them.
        map.addMarker(markerOptions.position(new LatLng(latitude, longitude)).title(String.valueOf(latitude) + "," + String.valueOf(longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));

        try {
            // fib_p2mp: sites whose fiberised and P2MP flags are both Yes, in any letter case.
            if (filterMode.equalsIgnoreCase("fib_p2mp")) {
                for (int i = 0; i < latitudes.size(); i++) {
                    if ("Yes".equalsIgnoreCase(String.valueOf(fiberisedSites.get(i))) && "Yes".equalsIgnoreCase(String.valueOf(p2mpSites.get(i)))) {
                        markerOptions.position(new LatLng(Double.valueOf(latitudes.get(i)), Double.valueOf(longitudes.get(i))));
                        Marker mapMarker = map.addMarker(markerOptions);
                        mapMarker.setSnippet(String.valueOf(i));
                        mapMarker.setTitle("Fiberised & P2MP");
                        mapMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_p2mpwithfiber));
                    }
                }
            } else if (filterMode.equalsIgnoreCase("fib")) {
                // fib: fiberised-only sites (P2MP No); any other site with ip_enabled Yes is shown
                // as IP Enabled, so a site that is both fiberised and P2MP still appears here if
                // it is IP enabled.
                for (int i = 0; i < latitudes.size(); i++) {
                    if ("Yes".equalsIgnoreCase(String.valueOf(fiberisedSites.get(i))) && "No".equalsIgnoreCase(String.valueOf(p2mpSites.get(i)))) {
                        markerOptions.position(new LatLng(Double.valueOf(latitudes.get(i)), Double.valueOf(longitudes.get(i))));
                        Marker mapMarker = map.addMarker(markerOptions);
                        mapMarker.setSnippet(String.valueOf(i));
                        mapMarker.setTitle("Fiberised");
                        mapMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_fiber));
                    } else if ("Yes".equalsIgnoreCase(ipEnabledSites.get(i))) {
                        markerOptions.position(new LatLng(Double.valueOf(latitudes.get(i)), Double.valueOf(longitudes.get(i))));
                        Marker mapMarker = map.addMarker(markerOptions);
                        mapMarker.setSnippet(String.valueOf(i));
                        mapMarker.setTitle("IP Enabled");
                        mapMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_ip));
                    }
                }
            } else if (filterMode.equalsIgnoreCase("p2mp")) {
                // p2mp: non-fiberised P2MP sites whose hop count matches hopFilter. Counts above 2
                // map to 3 and smaller ones are compared as the raw string: hops 4 gives 3 and
                // matches the more-than-two button, hops 2 matches the two-hop button, and hops 0
                // matches none.
                for (int i = 0; i < latitudes.size(); i++) {
                    if ("No".equalsIgnoreCase(String.valueOf(fiberisedSites.get(i))) && "Yes".equalsIgnoreCase(String.valueOf(p2mpSites.get(i)))
                            && hopFilter.equals(Integer.parseInt(hopCounts.get(i)) > 2 ? "3" : hopCounts.get(i))) {
                        markerOptions.position(new LatLng(Double.valueOf(latitudes.get(i)), Double.valueOf(longitudes.get(i))));
                        Marker mapMarker = map.addMarker(markerOptions);
                        mapMarker.setSnippet(String.valueOf(i));
                        mapMarker.setTitle("P2MP");
                        mapMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_p2mp));
                    }
                }
            } else if (filterMode.equalsIgnoreCase("micro")) {
                for (int i = 0; i < latitudes.size(); i++) {
                    // micro: both flags must be exactly No, compared case-sensitively; hop
                    // matching works as in p2mp.
                    if ("No".equals(String.valueOf(fiberisedSites.get(i))) && "No".equals(String.valueOf(p2mpSites.get(i)))
                            && hopFilter.equals(Integer.parseInt(hopCounts.get(i)) > 2 ? "3" : hopCounts.get(i))) {
                        markerOptions.position(new LatLng(Double.valueOf(latitudes.get(i)), Double.valueOf(longitudes.get(i))));
                        Marker mapMarker = map.addMarker(markerOptions);
                        mapMarker.setSnippet(String.valueOf(i));
                        mapMarker.setTitle("MICROWAVE");
                        mapMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_microwave));
                    }
                }
            }
        } catch (Exception e) {
            // A missing or non-numeric hop count or coordinate throws. Plotting stops at that
            // site, markers already added stay, and hopFilter goes back to 1 without the hop
            // buttons being restyled.
            hopFilter = "1";
        }
    }

    /**
     * Captures the current point in requestJson and starts FeasibilityTask, which reads that field
     * when it runs; a second call before then changes what the first task sends.
     */
    public void requestFeasibilityData() {
        feedbackRequest = buildRequest();
        Gson gson = new Gson();//JSON CONVERTER
        requestJson = gson.toJson(feedbackRequest);
        if (isNetworkAvailable()) {
            new FeasibilityTask().execute(new String[0]);
        } else if (!isNetworkAvailable()) {
            // Offline only shows a toast: no task and no spinner, and the lists keep the previous
            // sites.
            Toast.makeText(getActivity(), "Please Connect to the internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * doInBackground posts the request, onPostExecute parses it on the UI thread, and onPreExecute
     * shows the spinner before either.
     */
    class FeasibilityTask extends AsyncTask {

        /**
         * Posts the request to the consumeAPISPO path as an encrypted form. A new key from
         * CryptoHelper encrypts both the JSON and the timestamp, and that key is itself
         * RSA-encrypted with the bundled public key, so reading the data needs the matching
         * private key.
         */
        protected String postRequest(String... params) {
            httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(Constants.gatewayUrl() + "consumeAPISPO");
            try {
                String key = CryptoHelper.newKey();
                CryptoHelper encrypter = new CryptoHelper(key);

                // Whole seconds with three zeros appended, in millisecond form: 12345678 ms gives
                // 12345 and then "12345000".
                String timeStamp = System.currentTimeMillis() / 1000 + "000";

                String encryptedData = encrypter.encrypt(requestJson);
                String encryptedTimeStamp = encrypter.encrypt(timeStamp);

                String encryptedKey = encryptWithPublicKey(key);

                // Form fields data, key, dataContentType and timestamp, sent URL-encoded as the
                // POST body.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("data", encryptedData));
                nameValuePairs.add(new BasicNameValuePair("key", encryptedKey));
                nameValuePairs.add(new BasicNameValuePair("dataContentType", "json"));
                nameValuePairs.add(new BasicNameValuePair("timestamp", encryptedTimeStamp));

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpClient.execute(httpPost);

                // Reads the body line by line and ends every line with a newline, including the
                // last; the extra whitespace does not change how Gson reads the JSON.
                BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line = "";
                StringBuilder builder = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    builder.append(line + "\n");
                }
                rd.close();
                responseBody = builder.toString();
            } catch (UnsupportedEncodingException e) {
                // Every failure dismisses the spinner and cancels the task; a cancelled AsyncTask
                // skips onPostExecute, so parseResponse does not run and the lists keep the
                // previous sites.
                progressDialog.dismiss();
                cancel(true);
            } catch (ClientProtocolException cpe) {
                progressDialog.dismiss();
                cancel(true);
            } catch (IOException ioe) {
                progressDialog.dismiss();
                cancel(true);
            } catch (Exception e) {
                Log.e("", "Error connecting to Server " + e.toString());
                progressDialog.dismiss();
                cancel(true);
            }
            return responseBody;
        }

        /**
         * Turns the body into the site lists. It first reads it as ResponseData; if that or the
         * copy loop throws, the body is read again as a MainStatus error. dataLoaded is set before
         * the loop, so a body with no site list still counts as loaded.
         */
        protected void parseResponse(String response) {
            progressDialog.dismiss();

            Gson gson = new Gson();
            try {
                responseData = gson.fromJson(response, ResponseData.class);
                dataLoaded = true;

                // All lists are cleared together before refilling so index i stays aligned across
                // them; a response with zero sites leaves them empty and plotMarkers then draws
                // only the pin.
                angles.clear();
                bandwidths.clear();
                distances.clear();
                fiberisedSites.clear();
                fiberPops.clear();
                hopCounts.clear();
                latitudes.clear();
                linkIds.clear();
                longitudes.clear();
                p2mpSites.clear();
                siteIds.clear();
                ipEnabledSites.clear();
                p2pCustomers.clear();
                addresses.clear();

                // One entry per site goes into every list in the same order, keeping the
                // parallel-index rule that marker snippets depend on.
                for (GetFeasibilityDataResult feasibilityDataResult : responseData.getGetFeasibilityDataResult()) {
                    angles.add(feasibilityDataResult.getAngle());
                    bandwidths.add(feasibilityDataResult.getBw_in_mbps());
                    distances.add(feasibilityDataResult.getDistance());
                    fiberisedSites.add(feasibilityDataResult.getFiberised_sites());
                    fiberPops.add(feasibilityDataResult.getFiberpop());
                    hopCounts.add(feasibilityDataResult.getHops());
                    latitudes.add(feasibilityDataResult.getLatitude());
                    linkIds.add(feasibilityDataResult.getLink_id());
                    longitudes.add(feasibilityDataResult.getLongitude());
                    p2mpSites.add(feasibilityDataResult.getP2mp_site());
                    siteIds.add(feasibilityDataResult.getSite_id());
                    ipEnabledSites.add(feasibilityDataResult.getIp_enabled());
                    p2pCustomers.add(feasibilityDataResult.getP2p_customer());
                    addresses.add(feasibilityDataResult.getAddress());
                }
                plotMarkers();
            } catch (Exception e) {
                // Error bodies: ERR_APP_VER_CHANGE carries a download URL in its message, handed
                // to AppUpdateTask on Ok; ERR_TOKEN_INVALID sends the user to LoginOTPactivity and
                // finishes the host activity; any other status shows its message with an Ok that
                // does nothing else.
                try {
                    mainStatus = gson.fromJson(response, MainStatus.class);
                    if (mainStatus.getStatus().getStatus().equalsIgnoreCase("ERR_APP_VER_CHANGE")) {
                        final String url = mainStatus.getStatus().getMessage().toString();
                        new AlertDialog.Builder(getActivity()).setMessage(getActivity().getResources().getString(R.string.appupdate))
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppUpdateTask appUpdateTask = new AppUpdateTask();
                                        appUpdateTask.setContext(getActivity());
                                        appUpdateTask.execute(new String[]{url});
                                    }
                                }).show();
                    } else if (mainStatus.getStatus().getStatus().equalsIgnoreCase("ERR_TOKEN_INVALID")) {
                        final String logout = mainStatus.getStatus().getMessage().toString();
                        new AlertDialog.Builder(getActivity()).setMessage("Session Expired Please Login")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent logoutIntent = new Intent(getActivity(), LoginOTPactivity.class);
                                        startActivity(logoutIntent);
                                        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                        getActivity().finish();
                                    }
                                }).show();
                    } else {
                        new AlertDialog.Builder(getActivity()).setMessage(mainStatus.getStatus().getMessage().toString())
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                } catch (Exception e1) {
                    // Reached when the body is neither shape or lacks a status object: only a
                    // generic toast.
                    Toast.makeText(getActivity(), "Please contact system administration", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // execute passes a String[], so the cast holds; postRequest ignores the values and
            // reads requestJson instead.
            return postRequest((String[]) params);
        }

        protected void onProgress(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Object result) {
            // The body returned by postRequest; parseResponse also dismisses the spinner.
            parseResponse((String) result);

        }

        @Override
        protected void onPreExecute() {
            // Blocks input with a spinner that back presses and outside touches cannot close,
            // until parseResponse or a failure in postRequest dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onProgress((Integer[]) values);
        }

    }

    /**
     * True only with an active network that is both available and connected; no active network
     * gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Entry point for a text search: clears the map and geocodes the query; the result ends in
     * placeMarker directly or through a pick list.
     */
    public void searchLocation(String search) {
        map.clear();
        new ForwardGeocodeTask().execute(new String[]{search});
    }

    /**
     * Reads a stream to its end. A ByteArrayInputStream reports its whole remaining size through
     * available(), so one read fills an exact-size buffer. Other streams are copied in 1024-byte
     * chunks until read returns -1, so a 2500-byte asset takes reads of 1024, 1024 and 452.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        if (inputStream instanceof ByteArrayInputStream) {
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer, 0, size);
            return buffer;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (true) {
            int len = inputStream.read(buffer, 0, buffer.length);
            if (len == -1) {
                break;
            }
            baos.write(buffer, 0, len);
        }
        return baos.toByteArray();
    }

    /**
     * RSA-encrypts a short string with the X.509-encoded public key in the public_java.key asset,
     * using PKCS#1 v1.5 padding, and returns Base64 text with the line breaks that Base64.DEFAULT
     * adds. With this padding the input can be at most the key size in bytes minus 11, for example
     * 245 bytes for a 2048-bit key; a short session key fits.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static String encryptWithPublicKey(String message) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        byte[] raw;
        // try-with-resources closes the asset stream even if reading throws.
        try (InputStream fis = appContext.getAssets().open("public_java.key")) {
            raw = readAllBytes(fis);
        }
        X509EncodedKeySpec spec = new X509EncodedKeySpec(raw);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        KeyFactory kf = KeyFactory.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, kf.generatePublic(spec));
        byte[] encrypted = cipher.doFinal(message.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.DEFAULT);

    }

    //FOR ADDRESS
    private class ForwardGeocodeTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return geocodeName((String[]) params);
        }

        /**
         * Asks the platform geocoder for at most 5 matches to the first string. An IOException
         * leaves the result null, which handleNameResults reports as no location found.
         */
        protected List<Address> geocodeName(String... name) {

            List<Address> addresses = null;
            Geocoder geocoder = new Geocoder(getActivity());

            try {
                addresses = geocoder.getFromLocationName(name[0], 5);
            } catch (IOException e) {
            }
            return addresses;
        }

        @Override
        protected void onPostExecute(Object result) {
            handleNameResults((List) result);
        }

        /**
         * Null or empty results give a toast, and one result goes straight to placeMarker. Several
         * are listed by their first address line, and AddressSelectListener maps the tapped row
         * back to the same index of addresses, which holds because rows are added in list order.
         */
        private void handleNameResults(List<Address> addresses) {
            if (addresses == null || addresses.size() == 0) {
                Toast.makeText(getActivity(), "No Location found", Toast.LENGTH_SHORT).show();
            } else {
                List addressList = new ArrayList();
                if (addresses.size() == 1) {
                    placeMarker(addresses.get(0));
                } else {
                    // Several matches: the user picks one from a list.
                    for (Address match : addresses) {
                        addressList.add(match.getAddressLine(0));
                    }
                    ListView listView = new ListView(getActivity());
                    listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, addressList));
                    AddressSelectListener listener = new AddressSelectListener();
                    listener.owner = MapFragment.this;
                    listener.addresses = addresses;
                    // The listener keeps the dialog returned by show() so it can close it after a
                    // pick.
                    listener.dialog = new AlertDialog.Builder(getActivity()).setTitle("Select location").setView(listView).show();
                    listView.setOnItemClickListener(listener);
                }
            }
        }
    }

    /**
     * Fills one shared info-window view for site markers. The marker title selects the category
     * and the snippet gives the index into the parallel lists; each branch also puts the site's
     * address in the address bar and makes a tap on the window open CompassFragment.
     */
    class MarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {

        private View popup = null;

        MarkerInfoAdapter() {
            // Inflated once and reused for every marker, so each branch sets the reltop2 and
            // linkbts visibility itself; otherwise the previous marker's rows would still show.
            popup = getLayoutInflater(null).inflate(
                    R.layout.custom_info_window_bw, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            int pos;
            try {
                // Combined category: both title rows are visible, the hop count is shown without a
                // label and the bandwidth row is blank.
                if (marker.getTitle().equalsIgnoreCase("Fiberised & P2MP")) {
                    pos = Integer.valueOf(marker.getSnippet());

                    TextView titleView = ((TextView) popup.findViewById(R.id.reltop));
                    ((TextView) popup.findViewById(R.id.reltop2)).setVisibility(View.VISIBLE);
                    titleView.setText("FIBERISED");
                    titleView.setTextColor(Color.parseColor("#DE3034"));
                    TextView siteIdView = ((TextView) popup.findViewById(R.id.site_id));
                    TextView distanceView = ((TextView) popup.findViewById(R.id.distance));
                    TextView angleView = ((TextView) popup.findViewById(R.id.angle));
                    TextView linksPerBtsView = ((TextView) popup.findViewById(R.id.linkbts));
                    TextView bandwidthView = ((TextView) popup.findViewById(R.id.bw));
                    TextView coordinatesView = (TextView) popup.findViewById(R.id.co_ordinates);
                    TextView hopCountView = ((TextView) popup.findViewById(R.id.hops));


                    // An empty p2p_customer value hides the links-per-BTS row; any other value is
                    // shown after the label.
                    if (p2pCustomers.get(pos).equalsIgnoreCase("")) {
                        linksPerBtsView.setVisibility(View.GONE);
                    } else {
                        linksPerBtsView.setVisibility(View.VISIBLE);
                        linksPerBtsView.setText("links per BTS :" + p2pCustomers.get(pos));
                    }
                    hopCountView.setText(hopCounts.get(pos));
                    coordinatesView.setText(String.valueOf(marker.getPosition()));

                    // The distance goes through a float, then shows at most six decimals with
                    // trailing zeros dropped: "2.5000" shows 2.5 and "1.23456789" shows 1.234568.
                    DecimalFormat df = new DecimalFormat("#.######");
                    String distance = df.format(Float.valueOf(distances.get(pos)));

                    siteIdView.setText("Site ID : " + siteIds.get(pos));
                    distanceView.setText("Distance : " + distance);
                    angleView.setText("Angle : " + angles.get(pos));
                    bandwidthView.setText("");
                    addressView.setText(addresses.get(pos));

                    // Replaces the map-wide click listener each time a window opens; every branch
                    // installs the same CompassFragment swap, kept on the back stack under home.
                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            getFragmentManager().beginTransaction().addToBackStack("home").replace(R.id.container_body, new CompassFragment()).commit();

                        }
                    });

                    return popup;
                } else if (marker.getTitle().equalsIgnoreCase("Fiberised")) {
                    pos = Integer.valueOf(marker.getSnippet());

                    TextView titleView = ((TextView) popup.findViewById(R.id.reltop));
                    titleView.setText(marker.getTitle());
                    titleView.setTextColor(Color.parseColor("#DE3034"));
                    TextView siteIdView = ((TextView) popup.findViewById(R.id.site_id));
                    TextView distanceView = ((TextView) popup.findViewById(R.id.distance));
                    TextView angleView = ((TextView) popup.findViewById(R.id.angle));
                    TextView bandwidthView = ((TextView) popup.findViewById(R.id.bw));
                    TextView p2mpTitleView = (TextView) popup.findViewById(R.id.reltop2);
                    TextView linksPerBtsView = ((TextView) popup.findViewById(R.id.linkbts));
                    p2mpTitleView.setVisibility(View.GONE);
                    TextView coordinatesView = (TextView) popup.findViewById(R.id.co_ordinates);
                    coordinatesView.setText(String.valueOf(marker.getPosition()));
                    TextView hopCountView = ((TextView) popup.findViewById(R.id.hops));
                    hopCountView.setText(hopCounts.get(pos));
                    DecimalFormat df = new DecimalFormat("#.######");
                    String distance = df.format(Float.valueOf(distances.get(pos)));

                    if (p2pCustomers.get(pos).equalsIgnoreCase("")) {
                        linksPerBtsView.setVisibility(View.GONE);
                    } else {
                        linksPerBtsView.setVisibility(View.VISIBLE);
                        linksPerBtsView.setText("links per BTS :" + p2pCustomers.get(pos));
                    }

                    siteIdView.setText("Site ID : " + siteIds.get(pos));
                    distanceView.setText("Distance : " + distance);
                    angleView.setText("Angle : " + angles.get(pos));
                    bandwidthView.setText("");
                    addressView.setText(addresses.get(pos));

                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            getFragmentManager().beginTransaction().addToBackStack("home").replace(R.id.container_body, new CompassFragment()).commit();

                        }
                    });

                    return popup;
                } else if (marker.getTitle().equalsIgnoreCase("IP Enabled")) {
                    // IP Enabled: the title comes from the marker, the hop count is labelled and
                    // the bandwidth row is blank.
                    pos = Integer.valueOf(marker.getSnippet());

                    TextView titleView = ((TextView) popup.findViewById(R.id.reltop));
                    titleView.setText(marker.getTitle());
                    titleView.setTextColor(Color.parseColor("#EDB01C"));
                    TextView siteIdView = ((TextView) popup.findViewById(R.id.site_id));
                    TextView distanceView = ((TextView) popup.findViewById(R.id.distance));
                    TextView angleView = ((TextView) popup.findViewById(R.id.angle));
                    TextView bandwidthView = ((TextView) popup.findViewById(R.id.bw));
                    TextView p2mpTitleView = (TextView) popup.findViewById(R.id.reltop2);
                    p2mpTitleView.setVisibility(View.GONE);
                    TextView coordinatesView = (TextView) popup.findViewById(R.id.co_ordinates);
                    TextView linksPerBtsView = ((TextView) popup.findViewById(R.id.linkbts));
                    if (p2pCustomers.get(pos).equalsIgnoreCase("")) {
                        linksPerBtsView.setVisibility(View.GONE);
                    } else {
                        linksPerBtsView.setVisibility(View.VISIBLE);
                        linksPerBtsView.setText("links per BTS :" + p2pCustomers.get(pos));
                    }

                    coordinatesView.setText(String.valueOf(marker.getPosition()));
                    TextView hopCountView = ((TextView) popup.findViewById(R.id.hops));
                    hopCountView.setText("Hops : " + hopCounts.get(pos));
                    DecimalFormat df = new DecimalFormat("#.######");
                    String distance = df.format(Float.valueOf(distances.get(pos)));

                    siteIdView.setText("Site ID : " + siteIds.get(pos));
                    distanceView.setText("Distance : " + distance);
                    angleView.setText("Angle : " + angles.get(pos));
                    bandwidthView.setText("");
                    addressView.setText(addresses.get(pos));

                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            getFragmentManager().beginTransaction().addToBackStack("home").replace(R.id.container_body, new CompassFragment()).commit();

                        }
                    });

                    return popup;
                } else if (marker.getTitle().equalsIgnoreCase("p2mp")) {
                    pos = Integer.valueOf(marker.getSnippet());

                    TextView titleView = ((TextView) popup.findViewById(R.id.reltop));
                    titleView.setText("P2MP");
                    titleView.setTextColor(Color.parseColor("#72BF30"));
                    TextView siteIdView = ((TextView) popup.findViewById(R.id.site_id));
                    TextView distanceView = ((TextView) popup.findViewById(R.id.distance));
                    TextView angleView = ((TextView) popup.findViewById(R.id.angle));
                    TextView bandwidthView = ((TextView) popup.findViewById(R.id.bw));
                    TextView linksPerBtsView = ((TextView) popup.findViewById(R.id.linkbts));
                    if (p2pCustomers.get(pos).equalsIgnoreCase("")) {
                        linksPerBtsView.setVisibility(View.GONE);
                    } else {
                        linksPerBtsView.setVisibility(View.VISIBLE);
                        linksPerBtsView.setText("links per BTS :" + p2pCustomers.get(pos));
                    }
                    TextView hopCountView = ((TextView) popup.findViewById(R.id.hops));
                    TextView p2mpTitleView = ((TextView) popup.findViewById(R.id.reltop2));
                    p2mpTitleView.setVisibility(View.GONE);

                    TextView coordinatesView = (TextView) popup.findViewById(R.id.co_ordinates);
                    coordinatesView.setText(String.valueOf(marker.getPosition()));

                    DecimalFormat df = new DecimalFormat("#.######");
                    String distance = df.format(Float.valueOf(distances.get(pos)));

                    hopCountView.setText("Hops : " + hopCounts.get(pos));
                    siteIdView.setText("Site ID : " + siteIds.get(pos));
                    distanceView.setText("Distance : " + distance);
                    angleView.setText("Angle : " + angles.get(pos));
                    bandwidthView.setText("BandWidth : " + bandwidths.get(pos));
                    addressView.setText(addresses.get(pos));

                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            getFragmentManager().beginTransaction().addToBackStack("home").replace(R.id.container_body, new CompassFragment()).commit();
                        }
                    });
                    return popup;
                } else if (marker.getTitle().equalsIgnoreCase("MICROWAVE")) {
                    // Microwave: same fields as P2MP, including bandwidth, with the title taken
                    // from the marker.
                    pos = Integer.valueOf(marker.getSnippet());

                    TextView titleView = ((TextView) popup.findViewById(R.id.reltop));
                    titleView.setText(marker.getTitle());
                    titleView.setTextColor(Color.parseColor("#4187F5"));
                    TextView siteIdView = ((TextView) popup.findViewById(R.id.site_id));
                    TextView distanceView = ((TextView) popup.findViewById(R.id.distance));
                    TextView angleView = ((TextView) popup.findViewById(R.id.angle));
                    TextView bandwidthView = ((TextView) popup.findViewById(R.id.bw));
                    TextView p2mpTitleView = (TextView) popup.findViewById(R.id.reltop2);
                    p2mpTitleView.setVisibility(View.GONE);
                    TextView coordinatesView = (TextView) popup.findViewById(R.id.co_ordinates);
                    TextView linksPerBtsView = ((TextView) popup.findViewById(R.id.linkbts));
                    if (p2pCustomers.get(pos).equalsIgnoreCase("")) {
                        linksPerBtsView.setVisibility(View.GONE);
                    } else {
                        linksPerBtsView.setVisibility(View.VISIBLE);
                        linksPerBtsView.setText("links per BTS :" + p2pCustomers.get(pos));
                    }
                    coordinatesView.setText(String.valueOf(marker.getPosition()));
                    DecimalFormat df = new DecimalFormat("#.######");
                    String distance = df.format(Float.valueOf(distances.get(pos)));
                    TextView hopCountView = ((TextView) popup.findViewById(R.id.hops));
                    hopCountView.setText("Hops : " + hopCounts.get(pos));

                    siteIdView.setText("Site ID : " + siteIds.get(pos));
                    distanceView.setText("Distance : " + distance);
                    angleView.setText("Angle : " + angles.get(pos));
                    bandwidthView.setText("BandWidth : " + bandwidths.get(pos));
                    addressView.setText(addresses.get(pos));

                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            getFragmentManager().beginTransaction().addToBackStack("home").replace(R.id.container_body, new CompassFragment()).commit();

                        }
                    });

                    return popup;
                } else {
                    // Any other title, such as the pin's coordinates or address, returns null so
                    // the map shows its default window; the click listener is still replaced.
                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            getFragmentManager().beginTransaction().addToBackStack("home").replace(R.id.container_body, new CompassFragment()).commit();

                        }
                    });

                    return null;
                }

            } catch (Exception e) {

            }

            // Also reached after any exception, for example a snippet that is not a number or a
            // null title, so such markers get the default window.
            return null;
        }

        /**
         * Returning null keeps the map's standard frame and has getInfoContents supply what goes
         * inside it.
         */
        @Override
        public View getInfoWindow(Marker marker) {

            return (null);
        }
    }

    /**
     * Looks up one address for the examined point and shows it in the address bar.
     */
    private class ReverseGeocodeTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return geocodeLocation((String[]) params);
        }

        /**
         * Parses the latitude and longitude strings back to numbers and asks for at most one
         * result; an IOException leaves null.
         */
        protected List<Address> geocodeLocation(String... latlon) {

            List<Address> addresses = null;
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

            try {
                double lat = Double.parseDouble(latlon[0]);
                double lon = Double.parseDouble(latlon[1]);
                addresses = geocoder.getFromLocation(
                        lat,
                        lon,
                        1);

            } catch (IOException e) {
            }
            return addresses;
        }

        @Override
        protected void onPostExecute(Object result) {
            showGeocodeResult((List) result);
        }

        /**
         * Joins up to four lines in the same way as placeMarker. With a result it drops a pin
         * titled with the address at the current latitude and longitude fields, which may have
         * changed since the lookup started. Without one, address keeps its old text and the bar
         * shows it if it is not empty.
         */
        protected void showGeocodeResult(List<Address> addresses) {
            String addressLine = "";
            if(addresses!=null && addresses.size()>0) {
                if (!PrefsHelper.isEmpty(addresses.get(0).getAddressLine(0))) {
                    addressLine += addresses.get(0).getAddressLine(0) + ", ";
                }
                if (!PrefsHelper.isEmpty(addresses.get(0).getAddressLine(1))) {
                    addressLine += addresses.get(0).getAddressLine(1) + ", ";
                }
                if (!PrefsHelper.isEmpty(addresses.get(0).getAddressLine(2))) {
                    addressLine += addresses.get(0).getAddressLine(2) + ", ";
                }
                if (!PrefsHelper.isEmpty(addresses.get(0).getAddressLine(3))) {
                    addressLine += addresses.get(0).getAddressLine(3);
                }

                address = addressLine;

                map.addMarker(markerOptions.position(new LatLng(latitude, longitude)).title(address).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
            }

            if (!PrefsHelper.isEmpty(address))
                addressView.setText(address);
        }

    }
}
