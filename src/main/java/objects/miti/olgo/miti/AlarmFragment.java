/*
 * Shows one map object or one alarm in a detail card, with the layout chosen by the boolean
 * argument alarm. Name, image, description and coordinates come from the arguments; alarm mode
 * also reads the id and creation text and adds a button that sends a solve request in the
 * background through the solve task and posts. On a true ok reply the map activity is given the
 * alarm id and the card is popped if it is still attached; otherwise an error toast is shown.
 * Close pops the card, and navigation opens an external route to the coordinates; both stop the
 * alarm first.
 */
package objects.miti.olgo.miti;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmFragment extends Fragment {


  /**
   * Set from the arguments each time the view is created, and read throughout onCreateView to pick
   * the layout and the title.
   */
  boolean isAlarm;
  // Kept so that a solve answered after this fragment is closed still reaches the map.
  MapActivity activity;

  public AlarmFragment() {

  }

  public static AlarmFragment newInstance() {
    AlarmFragment fragment = new AlarmFragment();

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Every key read here must be set by the caller; a missing string argument comes back null,
    // and a null image makes the equals check below throw.
    final String name = getArguments().getString("name");
    String image = getArguments().getString("image");
    String description = getArguments().getString("description");
    final double lat = getArguments().getDouble("lat");
    final double lon = getArguments().getDouble("lon");
    isAlarm = getArguments().getBoolean("alarm");
    // The host must be a MapActivity, or this cast throws ClassCastException.
    activity = (MapActivity) getActivity();

    View view;
    if (!isAlarm) {
      view = inflater.inflate(R.layout.fragment_object, container, false);
    } else {
      final int id = getArguments().getInt("id");
      String created = getArguments().getString("created");
      view = inflater.inflate(R.layout.fragment_alarm, container, false);
      Button btnChecked = view.findViewById(R.id.btnChecked);
      TextView tvCreated = view.findViewById(R.id.tvCreated);

      tvCreated.setText(created);

      btnChecked.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Posts the alarm id that was captured when the view was built.
          new solve().execute(id);
        }
      });
      btnChecked.setOnTouchListener(new View.OnTouchListener() {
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
          // Returning false leaves the touch unconsumed, so the press animation plays and the
          // click listener still runs.
          return false;
        }
      });
    }

    ImageView btnClose = view.findViewById(R.id.btnClose);
    Button btnNavigate = view.findViewById(R.id.btnNavigate);
    TextView tvTittle = view.findViewById(R.id.tvTittle);
    TextView tvDescription = view.findViewById(R.id.tvDescription);
    final ImageView ivImage = view.findViewById(R.id.ivImage);

    if (!isAlarm) {
      tvTittle.setText(name);
    } else {
      // In alarm mode the object name gets a localised string in front of it and " !" after it.
      tvTittle.setText(getString(R.string.alarm_on_object) + name + " !");
    }

    tvDescription.setText(description);

    // An empty image string leaves the image view as it was inflated, with nothing loaded.
    if (!image.equals("")) {
      Picasso.with(getActivity()).load(image).into(ivImage);
    }


    btnClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getFragmentManager().popBackStack();
      }
    });

    // The alarm is stopped before the app is left. startActivity throws when no app handles the
    // first URI, and the catch then opens the second one.
    btnNavigate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((MapActivity)getActivity()).stopAlarm();
        try {
          // Longitude comes before latitude here: for lat 48.1 and lon 17.1 this gives
          // coordinate|17.1|48.1|drive, while the fallback sends q=48.1,17.1.
          String uri = "com.sygic.aura://coordinate|" + lon + "|" + lat + "|drive";
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (Exception e) {
          Intent intent = new Intent(Intent.ACTION_VIEW,
                  Uri.parse("google.navigation:q=" + lat + "," + lon));
          startActivity(intent);
        }
      }
    });

    // stopAlarm runs for every touch event on the close button, from press to release, before the
    // click pops the card.
    btnClose.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        ((MapActivity) getActivity()).stopAlarm();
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

    btnNavigate.setOnTouchListener(new View.OnTouchListener() {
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

    return view;
  }

  /**
   * Sends a blocking POST to the API, so it must be called off the main thread. The stored login
   * is decrypted, form-encoded and sent with request=solve plus the caller's param, for example
   * "&id=5". On any network error it returns an empty string.
   */
  public String posts(String param) {
    String url;
    String data = "";
    String result = "";
    SharedPreferences mUserPref = activity.getSharedPreferences("users", Context.MODE_PRIVATE);
    // A stored api_url replaces this default address.
    url = mUserPref.getString("api_url", "https://api.tracker.example/api/");
    String login = null;
    try {
      // If decryption fails, login stays null and the literal text "null" is sent.
      login = URLEncoder.encode(new String(AESHelper.decrypt(MainActivity.seed, mUserPref.getString("login", ""))), "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Example with id 5: &request=solve&login=<encoded login>&id=5. The param must bring its own
    // leading ampersand.
    data = "&request=solve" + "&login=" + login + param;
    try {
      // Make an HTTP Request
      URL u = new URL(url);
      URLConnection c = u.openConnection();
      // A timeout, like any other failure below, ends in the catch and leaves result empty.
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
        // Lines are joined with a trailing space, so a JSON reply spread over several lines still
        // parses as one object.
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
   * Runs posts off the main thread and hands the reply's ok flag back on the main thread.
   */
  private class solve extends AsyncTask<Integer, Integer, Boolean> {

    int id;

    @Override
    protected Boolean doInBackground(Integer... params) {

      // Stored in the field so that onPostExecute passes the same id to the map activity.
      id = params[0];
      // An empty or malformed reply leaves ok false, so the alarm is not taken as solved.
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
        activity.changeAlarms(id);
        // Once the card is closed the fragment is detached; the saved activity still gets the
        // update, but the pop is skipped.
        if (isAdded()) {
          getFragmentManager().popBackStack();
        }
      } else {
        // Uses the saved activity as the context, since getActivity returns null once the fragment
        // is detached.
        Toast.makeText(activity, R.string.error_checked, Toast.LENGTH_LONG).show();
      }
    }
  }
}
