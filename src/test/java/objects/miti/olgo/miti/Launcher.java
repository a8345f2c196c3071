package objects.miti.olgo.miti;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app as README says: signs in with -Dlogin through MainActivity, brings MapActivity
 * up against the tracker API stand-in and prints what the screen shows. Asserts nothing; it is
 * left out of the normal test run.
 */
public class Launcher extends AppRun {

    @Test
    public void run() throws Exception {
        // Login from -Dlogin, or "demo" when that is unset.
        MapActivity map = openMap(System.getProperty("login", "demo"));
        System.out.println("Tracker API stand-in: " + server.url());
        System.out.println("Alarm button: " + map.btnAlarm.getText());
        ViewGroup mapView = (ViewGroup) map.getFragmentManager().findFragmentById(R.id.map).getView();
        // Every child of the map view is read as a TextView, as the map tests do.
        for (int i = 0; i < mapView.getChildCount(); i++) {
            System.out.println("Map: " + ((TextView) mapView.getChildAt(i)).getText());
        }
        // For a login with a single pending alarm, such as "solo", the details are already open.
        if (map.getFragmentManager().findFragmentByTag("alarm") != null) {
            TextView title = (TextView) map.findViewById(R.id.tvTittle);
            System.out.println("Open details: " + title.getText());
        }
    }
}
