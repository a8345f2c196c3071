/*
 * Checks MapActivity's map screen against the TrackerServer: markers for a login's objects, the
 * object details a marker opens, the alarm button's colour and count, the sole alarm that opens by
 * itself, and the camera following location fixes. mapView() gives the map fragment's view, whose
 * TextView children describe the camera (child 0) and then one marker each. background() gives the
 * drawable resource a view's background was loaded from.
 */
package objects.miti.olgo.miti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends AppRun {

    static ViewGroup mapView(MapActivity map) {
        return (ViewGroup) map.getFragmentManager().findFragmentById(R.id.map).getView();
    }

    static int background(View view) {
        // getCreatedFromResId returns the resource id the background drawable came from, so tests
        // can compare it with R.drawable constants.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void markersShowTheLoginsObjects() throws Exception {
        ViewGroup mapView = mapView(openMap("demo"));

        // One camera child plus the three markers of "demo".
        assertEquals(4, mapView.getChildCount());
        assertEquals("Marker 48.159, 17.124", ((TextView) mapView.getChildAt(2)).getText().toString());
    }

    @Test
    public void unknownLoginHasNoMarkersAndNoAlarms() throws Exception {
        MapActivity map = openMap("nobody");

        // Only the camera child is left: "nobody" has no objects.
        assertEquals(1, mapView(map).getChildCount());
        assertEquals(map.getString(R.string.alarms), map.btnAlarm.getText().toString());
        assertEquals(R.drawable.button_alarm_g, background(map.btnAlarm));
    }

    @Test
    public void markerTapShowsTheObjectUntilClosed() throws Exception {
        MapActivity map = openMap("demo");
        // Child 1 is the first marker. Tapping it opens the object in the "alarm" details
        // fragment, which has no btnChecked because an object is not an alarm.
        mapView(map).getChildAt(1).performClick();
        settle();

        assertEquals("Warehouse", ((TextView) map.findViewById(R.id.tvTittle)).getText().toString());
        assertEquals("Main warehouse of the company", ((TextView) map.findViewById(R.id.tvDescription)).getText().toString());
        assertNull(map.findViewById(R.id.btnChecked));
        ImageView image = (ImageView) map.findViewById(R.id.ivImage);
        waitForPicture(image);
        // The loaded pin is 32 pixels wide, which tells it apart from the placeholder.
        assertEquals("the 32 pixel pin.png, not the placeholder", 32, image.getDrawable().getIntrinsicWidth());

        map.findViewById(R.id.btnClose).performClick();
        settle();
        assertNull(map.getFragmentManager().findFragmentByTag("alarm"));
    }

    @Test
    public void pendingAlarmsTurnTheButtonRedWithTheirCount() throws Exception {
        MapActivity map = openMap("demo");

        assertEquals("2", map.btnAlarm.getText().toString());
        assertEquals(R.drawable.button_alarm_r, background(map.btnAlarm));
        // With two alarms pending, none opens by itself.
        assertNull(map.getFragmentManager().findFragmentByTag("alarm"));
    }

    @Test
    public void aSinglePendingAlarmOpensAtOnce() throws Exception {
        MapActivity map = openMap("solo");

        assertEquals("1", map.btnAlarm.getText().toString());
        assertEquals("Alarm on object Shop !", ((TextView) map.findViewById(R.id.tvTittle)).getText().toString());
        assertEquals("2026-12-02 22:05", ((TextView) map.findViewById(R.id.tvCreated)).getText().toString());
    }

    @Test
    public void followingCentresTheMapOnEachLocationUntilToggledOff() throws Exception {
        // The permission is granted before openMap so that the activity can ask for location
        // updates while it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapActivity map = openMap("nobody");
        TextView camera = (TextView) mapView(map).getChildAt(0);
        LocationManager locationManager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);

        shadowOf(locationManager).simulateLocation(location(48.5, 17.5));
        settle();
        assertEquals("Camera 48.5, 17.5 zoom 20.0", camera.getText().toString());

        // The first tap stops following, shown by the logo_circle background, so the next fix
        // leaves the camera where it is.
        map.btnCentre.performClick();
        assertEquals(R.drawable.logo_circle, background(map.btnCentre));
        shadowOf(locationManager).simulateLocation(location(49.0, 18.0));
        settle();
        assertEquals("Camera 48.5, 17.5 zoom 20.0", camera.getText().toString());

        // The second tap turns following back on, and the camera moves to the next fix at zoom 20.
        map.btnCentre.performClick();
        assertEquals(R.drawable.button_alarm_g, background(map.btnCentre));
        shadowOf(locationManager).simulateLocation(location(49.5, 18.5));
        settle();
        assertEquals("Camera 49.5, 18.5 zoom 20.0", camera.getText().toString());
    }

    @Test
    public void withoutLocationPermissionAToastAsksForIt() throws Exception {
        MapActivity map = openMap("nobody");

        assertEquals(map.getString(R.string.allow_permision_to_show), ShadowToast.getTextOfLatestToast());
    }

    static Location location(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Gives the fix a current timestamp.
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
