/*
 * Lists the current alarms in a swipeable list and lets the user solve or open each one. onCreate
 * rebuilds AlarmObject entries from parallel argument arrays, and onCreateView passes that same
 * list to an AlarmAdapter. Swiping a row shows one menu item; choosing it stores the row in
 * lastChecked and starts the solve task, which posts to the API and, on a true ok reply, removes
 * that alarm, rebinds the list and tells the map activity. Tapping a row opens an AlarmFragment on
 * top, with that row's fields as its arguments.
 */
package objects.miti.olgo.miti;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ListAlarmsFragment extends Fragment {

    SwipeMenuListView lvAlarms;
    AlarmAdapter adapter;
    /**
     * Position of the last swiped row. A solve task reads it when it is constructed, so it must be
     * set first.
     */
    int lastChecked;
    // Kept so that a solve answered after this list is closed still reaches the map.
    MapActivity activity;
    /**
     * The adapter holds this same list, so removals here appear once the adapter is set again.
     */
    ArrayList<AlarmObject> alarmObjects = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        double[] lat = getArguments().getDoubleArray("lat");
        double[] lon = getArguments().getDoubleArray("lon");
        ArrayList<Integer> id = getArguments().getIntegerArrayList("id");
        ArrayList<String> description = getArguments().getStringArrayList("description");
        ArrayList<String> image = getArguments().getStringArrayList("image");
        ArrayList<String> name = getArguments().getStringArrayList("name");
        ArrayList<String> created = getArguments().getStringArrayList("created");
        // The id list sets the count, and every other array must have at least as many entries or
        // the lookup throws an index exception. For two ids, entries 0 and 1 of each array make up
        // the two alarms.
        for (int i = 0; i < id.size(); i++) {
            alarmObjects.add(new AlarmObject(id.get(i), created.get(i), lat[i], lon[i], name.get(i), image.get(i), description.get(i)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_alarms, container, false);
        // Kept because posts and the solve task use it even after the fragment is detached.
        activity = (MapActivity) getActivity();
        lvAlarms = view.findViewById(R.id.lvAlarms);
        ImageView btnClose = view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        btnClose.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    Animation clickAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.click_down);
                    view.startAnimation(clickAnim);
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    Animation clickAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.click_up);
                    view.startAnimation(clickAnim);
                }
                return false;
            }
        });


        adapter = new AlarmAdapter(getActivity(), alarmObjects);

        lvAlarms.setAdapter(adapter);

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // Creates the single menu item with the checked title; index 0 in the click
                // listener below refers to it.
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity());
                openItem.setBackground(R.color.background);
                openItem.setWidth(100);
                openItem.setTitle(getString(R.string.checked));
                openItem.setTitleSize(16);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };


        lvAlarms.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    // Index 0 is the only menu item. lastChecked is set before new solve() so that
                    // the task's field initializer picks up this row.
                    case 0:
                        // mark as checked
                        lastChecked = position;
                        new solve().execute(alarmObjects.get(position).id);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        lvAlarms.setMenuCreator(creator);

        //On item click methoda
        lvAlarms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the detail card in alarm mode, filling in every key that AlarmFragment
                // reads from its arguments.
                AlarmFragment fragment = new AlarmFragment();
                Bundle arguments = new Bundle();
                arguments.putBoolean("alarm", true);
                arguments.putString("name", alarmObjects.get(position).name);
                arguments.putString("image", alarmObjects.get(position).image);
                arguments.putString("description", alarmObjects.get(position).description);
                arguments.putDouble("lat", alarmObjects.get(position).lat);
                arguments.putDouble("lon", alarmObjects.get(position).lon);
                arguments.putString("created", alarmObjects.get(position).created);
                arguments.putInt("id", alarmObjects.get(position).id);
                fragment.setArguments(arguments);
                // The card is added over rlMainMap rather than replacing this list, and it goes on
                // the back stack under alarm, so closing it pops back to the list.
                getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).add(R.id.rlMainMap, fragment, "alarm").addToBackStack("alarm").commit();
            }
        });


        return view;
    }

    /**
     * Builds the same blocking solve request as the detail card, so it must run off the main
     * thread. It reads the API address and the encrypted login from the users preferences through
     * the saved activity, and returns the reply lines joined by spaces, or an empty string if any
     * step throws.
     */
    public String posts(String param) {
        String url;
        String data = "";
        String result = "";
        SharedPreferences mUserPref = activity.getSharedPreferences("users", Context.MODE_PRIVATE);
        url = mUserPref.getString("api_url", "https://api.tracker.example/api/");
        String login = null;
        try {
            login = URLEncoder.encode(new String(AESHelper.decrypt(MainActivity.seed, mUserPref.getString("login", ""))), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With param &id=5 the body is &request=solve&login=<encoded login>&id=5.
        data = "&request=solve" + "&login=" + login + param;
        try {
            // Make an HTTP Request
            URL u = new URL(url);
            URLConnection c = u.openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(c.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();

            // Get the Response
            StringBuilder sb = new StringBuilder();
            BufferedReader rd = new BufferedReader(new InputStreamReader(
                    c.getInputStream()));
            String line = null;
            while ((line = rd.readLine()) != null) {
                sb.append(line + " ");
            }
            rd.close();
            result = sb.toString();
            Log.d("ads", result);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts the solve request for one alarm id in the background and applies the result on the
     * main thread.
     */
    private class solve extends AsyncTask<Integer, Integer, Boolean> {

        int id;
        // The swiped row's alarm, as other solves may change the list before this one is answered.
        AlarmObject checked = alarmObjects.get(lastChecked);

        @Override
        protected Boolean doInBackground(Integer... params) {

            // Kept in the field so that onPostExecute passes this id to the map activity.
            id = params[0];
            // An unparsable reply leaves ok false, so the row stays.
            boolean ok = false;
            try {
                JSONObject json = new JSONObject(posts("&id=" + Integer.toString(id)));
                ok = json.getBoolean("ok");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            super.onPostExecute(ok);
            if (ok) {
                //remove item after checked
                alarmObjects.remove(checked);
                // A new adapter over the same list is set instead of notifying the old one, and
                // the field now points to the new adapter.
                adapter = new AlarmAdapter(activity, alarmObjects);
                lvAlarms.setAdapter(adapter);
                // The map activity gets the id only after the row is gone from the list.
                activity.changeAlarms(id);
            } else {
                // Uses the saved activity as the context, so the toast can still show after the
                // fragment is detached.
                Toast.makeText(activity, R.string.error_checked, Toast.LENGTH_LONG).show();
            }
        }
    }
}
