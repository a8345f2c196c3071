/*
 * Shows a Google map with markers for objects fetched from a server, and keeps a list of alarms
 * that come from a server request at startup and from local broadcasts received while the activity
 * is resumed. onCreate starts the alarm download and requests the map; onMapReady then starts the
 * object download, whose results become markers tagged with their list index. The alarm button
 * opens one alarm directly or a list of all of them, and each broadcast alarm starts a looping
 * sound and opens its own details. Both downloads go through posts, which sends a form-style POST
 * and returns the reply body as one string.
 */
package objects.miti.olgo.miti;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Null until onMapReady; createMapObjects and centreMe only run after that, through the object
     * download and the location listener that onMapReady starts.
     */
    GoogleMap mMap;
    ImageView btnCentre;
    Button btnAlarm;
    /**
     * While true, every location update moves the camera to the device; the centre button flips
     * it.
     */
    boolean canCentre = true;
    /**
     * A marker's tag is its object's index in this list, so entries are only appended and never
     * reordered.
     */
    private ArrayList<MapObject> mapObjects;
    /**
     * Pending alarms; the list size is shown as the alarm button's text, and changeAlarms removes
     * an entry by id.
     */
    private ArrayList<AlarmObject> alarmObjects;
    /**
     * Created once from the alarm raw resource; the receiver starts it looping and stopAlarm
     * pauses it.
     */
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        colorStatusBar();
        // Asks only for audio and storage; the returned flag is not used, and location access is
        // only checked later, in onMapReady and centreMe.
        checkPermissions(this, new String[] {
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});

// Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady runs later and starts the object download, so markers are only added once
        // mMap exists.
        mapFragment.getMapAsync(this);
        mediaPlayer = MediaPlayer.create(this, R.raw.alarm);

        mapObjects = new ArrayList<>();
        alarmObjects = new ArrayList<>();

        btnCentre = findViewById(R.id.btnMyLoca);
        btnAlarm = findViewById(R.id.btnAlarm);

        // Started before the map is ready because it touches only the alarm list and button, never
        // mMap.
        new firstAlarms().execute();

        btnAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly one alarm opens its details directly; any other count, zero included,
                // takes the list branch.
                if(alarmObjects.size() == 1){
                    AlarmFragment alarmFragment = new AlarmFragment();
                    Bundle args = new Bundle();
                    // true here and in the receiver, while the marker path passes false and sends
                    // no created or id.
                    args.putBoolean("alarm", true);
                    args.putString("name", alarmObjects.get(0).name);
                    args.putString("image", alarmObjects.get(0).image);
                    args.putString("description", alarmObjects.get(0).description);
                    args.putDouble("lat", alarmObjects.get(0).lat);
                    args.putDouble("lon", alarmObjects.get(0).lon);
                    args.putString("created", alarmObjects.get(0).created);
                    args.putInt("id", alarmObjects.get(0).id);
                    alarmFragment.setArguments(args);
                    // Uses the framework fragment manager, the same one onBackPressed counts and
                    // pops, so back closes this fragment before asking to exit.
                    getFragmentManager()
                            .beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .add(R.id.rlMainMap, alarmFragment, "alarm")
                            .addToBackStack("alarm")
                            .commit();
                }else {
                    // Parallel collections: position i in each one describes alarmObjects.get(i);
                    // with two alarms, la[1], nam.get(1) and ii.get(1) all belong to the second.
                    ArrayList<String> des = new ArrayList<String>();
                    ArrayList<String> img = new ArrayList<String>();
                    ArrayList<String> nam = new ArrayList<String>();
                    ArrayList<String> cre = new ArrayList<String>();

                    // Plain arrays because the Bundle takes coordinates as double[], while strings
                    // and ids go in as array lists.
                    double[] la = new double[alarmObjects.size()];
                    double[] lo = new double[alarmObjects.size()];
                    ArrayList<Integer> ii = new ArrayList<Integer>();

                    for(int i=0; i<alarmObjects.size(); i++){
                        des.add(alarmObjects.get(i).description);
                        img.add(alarmObjects.get(i).image);
                        nam.add(alarmObjects.get(i).name);
                        la[i] = (alarmObjects.get(i).lat);
                        cre.add(alarmObjects.get(i).created);
                        ii.add(alarmObjects.get(i).id);
                        lo[i] = (alarmObjects.get(i).lon);
                    }


                    ListAlarmsFragment listAlarmsFragment = new ListAlarmsFragment();
                    Bundle args = new Bundle();
                    args.putDoubleArray("lat", la);
                    args.putDoubleArray("lon", lo);
                    args.putIntegerArrayList("id", ii);
                    args.putStringArrayList("description", des);
                    args.putStringArrayList("image", img);
                    args.putStringArrayList("name", nam);
                    args.putStringArrayList("created", cre);
                    listAlarmsFragment.setArguments(args);
                    getFragmentManager()
                            .beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .add(R.id.rlMainMap, listAlarmsFragment, "alarm_list")
                            .addToBackStack("alarm_list")
                            .commit();
                }
            }
        });

        // Only plays press and release animations; returning false leaves the event unconsumed so
        // the click listener still fires.
        btnAlarm.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation clickAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_down);
                    view.startAnimation(clickAnim);
                }

                if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                    Animation clickAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_up);
                    view.startAnimation(clickAnim);
                }


                return false;
            }
        });

        btnCentre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning centring off shows logo_circle and turning it on shows button_alarm_g;
                // the location listener reads the flag on each update.
                if(canCentre){
                    canCentre = false;
                    btnCentre.setBackgroundResource(R.drawable.logo_circle);

                }else{
                    canCentre = true;
                    btnCentre.setBackgroundResource(R.drawable.button_alarm_g);
                }
            }
        });

        btnCentre.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation clickAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_down);
                    view.startAnimation(clickAnim);
                }

                if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                    Animation clickAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_up);
                    view.startAnimation(clickAnim);
                }


                return false;
            }
        });
    }


    /**
     * Called when the map is ready to be used.
     * Enables location tracking when permitted, loads the map objects
     * and opens their details when a marker is clicked.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LinearLayout ll = findViewById(R.id.llMapBack);
        ll.setVisibility(View.GONE);

        // If neither fine nor coarse location is granted, a toast is shown and the map still loads
        // its objects below, only without the location layer and recentring.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), R.string.allow_permision_to_show, Toast.LENGTH_LONG).show();
        }else{
            mMap.setMyLocationEnabled(true);
            // The only caller of centreMe: each location fix recentres the camera while canCentre
            // is true.
            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    if(!canCentre){
                        return;
                    }else{
                        centreMe();
                    }
                }
            });
            // Zoom and my-location buttons are hidden; btnCentre's toggle stands in for
            // recentring.
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);



        }
        // Started here rather than in onCreate because its onPostExecute adds markers to mMap.
        new firstDataLoad().execute();

        // The tag is the Integer index set in createMapObjects, so it maps straight back into
        // mapObjects; returning true consumes the click, so the map skips its default camera move
        // and info window.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                AlarmFragment alarmFragment = new AlarmFragment();
                Bundle args = new Bundle();
                args.putBoolean("alarm", false);
                args.putString("name", mapObjects.get((Integer)marker.getTag()).name);
                args.putString("image", mapObjects.get((Integer)marker.getTag()).img);
                args.putString("description", mapObjects.get((Integer)marker.getTag()).popis);
                args.putDouble("lat", mapObjects.get((Integer)marker.getTag()).lat);
                args.putDouble("lon", mapObjects.get((Integer)marker.getTag()).lon);
                alarmFragment.setArguments(args);
                getFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .add(R.id.rlMainMap, alarmFragment, "alarm")
                        .addToBackStack("alarm")
                        .commit();
                return true;
            }
        });

    }

    /**
     * Adds one marker per loaded object and tags it with that object's index; the third object,
     * for example, gets tag 2, which onMarkerClick casts back to Integer.
     */
    private void createMapObjects(){
        for(int i=0; i<mapObjects.size(); i++){
            Marker m = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(mapObjects.get(i).lat, mapObjects.get(i).lon)));
            m.setTag(i);
        }
    }

    /**
     * Downloads the objects list in the background and appends each entry to mapObjects.
     */
    private class firstDataLoad extends AsyncTask<String, Integer, Boolean>{


        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // An empty or non-array reply throws JSONException, caught below; entries parsed
                // before a bad one stay in mapObjects.
                JSONArray ja = new JSONArray(posts("objects"));
                for(int i=0; i<ja.length(); i++){
                    JSONObject jo = ja.getJSONObject(i);
                    mapObjects.add(new MapObject(jo.getDouble("latitude"), jo.getDouble("longitude"), jo.getString("name"), jo.getString("img"), jo.getString("popis")));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Always true, even after a parse error, so onPostExecute adds markers for whatever
            // was loaded.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(aBoolean) {
                createMapObjects();
            }
        }
    }

    /**
     * Downloads the newnotif alarms; each item has id and created at the top level and its
     * coordinates, name, img and popis under data.
     */
    private class firstAlarms extends AsyncTask<String, Integer, Boolean>{
        // Filled off the main thread and handed to alarmObjects on it.
        ArrayList<AlarmObject> loaded = new ArrayList<>();

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean isAlarms = false;
            try {
                JSONArray ja = new JSONArray(posts("newnotif"));
                for(int i=0; i<ja.length(); i++){
                    JSONObject jo = ja.getJSONObject(i);
                    loaded.add(new AlarmObject(jo.getInt("id"), jo.getString("created"), jo.getJSONObject("data").getDouble("latitude"), jo.getJSONObject("data").getDouble("longitude"), jo.getJSONObject("data").getString("name"), jo.getJSONObject("data").getString("img"), jo.getJSONObject("data").getString("popis")));

                }

                // True only when at least one alarm was parsed; a parse error below resets it to
                // false.
                if(loaded.size() > 0){
                    isAlarms = true;
                }else{
                    isAlarms = false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                isAlarms = false;
            }

            return isAlarms;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Added before the check, so the count shown also includes alarms already delivered by
            // the receiver, and entries parsed before a parse error are kept even when aBoolean is
            // false.
            alarmObjects.addAll(loaded);
            if(aBoolean){
                btnAlarm.setBackgroundResource(R.drawable.button_alarm_r);
                btnAlarm.setText(Integer.toString(alarmObjects.size()));
                // With a single alarm, the click handler runs programmatically and opens its
                // details at once.
                if(alarmObjects.size() == 1){
                    btnAlarm.performClick();
                }
            }
        }
    }

    /**
     * Moves the camera to the last known location: an animation to zoom 13 is started and then
     * replaced at once by a second one to zoom 20 at the same point.
     */
    private void centreMe(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), R.string.allow_permision_to_show, Toast.LENGTH_LONG).show();
        }else {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();

            // Passing false lets getBestProvider pick a provider even if it is disabled; a null
            // location leaves the camera where it is.
            Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
            if (location != null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13));
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(location.getLatitude(), location.getLongitude()))      // Sets the center of the map to the current location
                        .zoom(20)                   // Sets the zoom
                        .build();                   // Creates a CameraPosition from the builder
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            }
        }
    }

    @Override

    public void onBackPressed(){

        // With nothing on the framework back stack, back asks before finishing; otherwise it
        // silences the alarm sound and pops the top fragment.
        if(getFragmentManager().getBackStackEntryCount() == 0){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.exit_app)
                    .setCancelable(true)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Calls the activity's own finish from inside the dialog listener.
                            MapActivity.super.finish();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }else{
            stopAlarm();
            getFragmentManager().popBackStack();
        }

    }

    /**
     * Requests only the permissions not yet granted, with request code 1, and returns false when
     * it had to ask; below Marshmallow permissions come with install, so it returns true.
     */
    private boolean checkPermissions(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean shouldRequest = false;
            List<String> permissionsToRequest = new ArrayList<>();
            for (String pm : permissions) {
                if (activity.checkSelfPermission(pm) != PackageManager.PERMISSION_GRANTED) {
                    shouldRequest = true;
                    permissionsToRequest.add(pm);
                }
            }
            if (shouldRequest) {
                activity.requestPermissions(permissionsToRequest.toArray(new String[0]), 1);
                return false;
            }
        }
        return true;
    }

    private void colorStatusBar(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
        }
    }

    /**
     * Posts the request name and the decrypted, URL-encoded login to api_url from the users
     * preferences and returns the reply with a space after each line, so lines a and b give "a b
     * "; any network or I/O failure returns an empty string.
     */
    public String posts(String request) {
        String ret = "";
        SharedPreferences mUserPref = getSharedPreferences("users", MODE_PRIVATE);
        String api_url = mUserPref.getString("api_url", "https://tracker.example/api/");
        String username = null;
        try {
            // If decryption or encoding throws, username stays null and string concatenation puts
            // the text null into the body.
            username = URLEncoder.encode(new String(AESHelper.decrypt(MainActivity.seed, mUserPref.getString("login", ""))), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String data = "&request=" + request + "&login=" + username;
        try {

            // Defined URL  where to send data
            URL url = new URL(api_url);

            // Send POST data request

            URLConnection conn = url.openConnection();
            // Connect and read each give up after 5 seconds, ending in the catch below.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // Enabling output makes the connection send a request body, which turns an HTTP
            // request into a POST.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(
                    conn.getOutputStream());
            // The body must be written and flushed before getInputStream, which sends the request
            // and waits for the reply.
            wr.write(data);
            wr.flush();
            wr.close();

            // Get the server response

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;


            // Read Server Response
            while ((line = reader.readLine()) != null) {
                // Append server response in string
                sb.append(line + " ");
            }
            reader.close();
            Log.d("ads", sb.toString());
            ret = sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Pauses rather than stops, so the player stays prepared and a later start resumes it.
     */
    public void stopAlarm(){
        if(mediaPlayer.isPlaying()){
            mediaPlayer.pause();
        }
    }

    /**
     * Registered only between onResume and onPause, so broadcasts sent while paused are not seen
     * here. Each one starts the looping sound, appends an alarm built from the intent extras
     * (missing numbers default to 0), updates the button and opens the new alarm's details.
     */
    private BroadcastReceiver onFCMNotifyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();

            alarmObjects.add(new AlarmObject(intent.getIntExtra("id", 0), intent.getStringExtra("created"), intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0), intent.getStringExtra("name"), intent.getStringExtra("img"), intent.getStringExtra("popis")));
            // Only the first alarm switches the button to button_alarm_r; later ones only change
            // the count.
            if(alarmObjects.size() == 1) {
                btnAlarm.setBackgroundResource(R.drawable.button_alarm_r);
            }
            btnAlarm.setText(Integer.toString(alarmObjects.size()));

            AlarmFragment alarmFragment = new AlarmFragment();
            Bundle args = new Bundle();
            args.putBoolean("alarm", true);
            // The new alarm is always the last entry, since it was appended just above.
            args.putString("name", alarmObjects.get(alarmObjects.size()-1).name);
            args.putString("image", alarmObjects.get(alarmObjects.size()-1).image);
            args.putString("description", alarmObjects.get(alarmObjects.size()-1).description);
            args.putDouble("lat", alarmObjects.get(alarmObjects.size()-1).lat);
            args.putDouble("lon", alarmObjects.get(alarmObjects.size()-1).lon);
            args.putString("created", alarmObjects.get(alarmObjects.size()-1).created);
            args.putInt("id", alarmObjects.get(alarmObjects.size()-1).id);
            alarmFragment.setArguments(args);
            getFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .add(R.id.rlMainMap, alarmFragment, "alarm")
                    .addToBackStack("alarm")
                    .commit();

        }
    };

    /**
     * Silences the sound and removes the first alarm with the given id; an unknown id removes
     * nothing but still refreshes the count, and an empty list restores button_alarm_g.
     */
    public void changeAlarms(int id){
        stopAlarm();
        for(int i=0; i<alarmObjects.size(); i++){
            if(alarmObjects.get(i).id == id){
                alarmObjects.remove(i);
                // Stops at the first match, so the loop never runs on with indices shifted by the
                // removal.
                break;
            }
        }
        btnAlarm.setText(Integer.toString(alarmObjects.size()));
        if(alarmObjects.size() == 0) {
            btnAlarm.setBackgroundResource(R.drawable.button_alarm_g);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for FirebaseMessagingService.INTENT_NOTIFY only while in the foreground; onPause
        // unregisters the same receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(onFCMNotifyReceiver,
                new IntentFilter(FirebaseMessagingService.INTENT_NOTIFY));

    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(onFCMNotifyReceiver);

    }

}
