/*
 * Drives MapActivity's alarm flows through Robolectric against the TrackerServer that AppRun
 * starts: the alarm list, the alarm details, solving from the details or from a row's swipe menu,
 * push messages, navigation and the back button. The helpers build a push from key and value
 * pairs, open the list, swipe a row and can block AsyncTask's serial executor so that solve
 * answers arrive only after the screen has changed. The tests expect the logins "demo", "solo" and
 * "nobody" to have two, one and no pending alarms. Each UI action is followed by settle() so that
 * requests and main-thread work finish before the asserts.
 */
package objects.miti.olgo.miti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AlarmsTest extends AppRun {

    /** A text of the details on top. */
    static String text(MapActivity map, int id) {
        // The details fragment must already be open; with no "alarm" fragment, getView() is called
        // on null and throws.
        View details = map.getFragmentManager().findFragmentByTag("alarm").getView();
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    static MediaPlayer sound(MapActivity map) {
        // Reads MapActivity's private field by reflection, so renaming that field breaks these
        // tests at run time and not at compile time.
        return ReflectionHelpers.getField(map, "mediaPlayer");
    }

    /** Delivers a push message to the service that the manifest registers. */
    static void push(String... pairs) throws InterruptedException {
        // Arguments alternate key and value, so push("type", "notify") gives {type=notify}. An odd
        // count throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        // Creates a new service for each push and calls onMessageReceived directly, so Firebase
        // itself plays no part.
        Robolectric.buildService(FirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("tracker", data, null));
        settle();
    }

    /**
     * Name "Depot" becomes the title "Alarm on object Depot !". The navigate test expects these
     * coordinates in Sygic's order, longitude first (17.3|48.2), and in Google's order, latitude
     * first (48.2,17.3).
     */
    static final String ALARM_DATA = "{\"latitude\":48.2,\"longitude\":17.3,\"name\":\"Depot\",\"img\":\"\",\"popis\":\"Fence cut\"}";

    static void pushAlarm() throws InterruptedException {
        // Holds all four keys: type "notify", id, created and data. The incomplete-push test drops
        // "created" or changes "type" to show that each of these matters.
        push("type", "notify", "id", "9", "created", "2026-12-03 01:00", "data", ALARM_DATA);
    }

    static ListView openList(MapActivity map) throws InterruptedException {
        map.btnAlarm.performClick();
        settle();
        return (ListView) map.findViewById(R.id.lvAlarms);
    }

    /** Swipes the row left and taps the first item of its menu, leaving the solve request pending. */
    static void tapChecked(ListView list, int row) {
        // getChildAt counts the visible rows, so it equals the adapter position only while the
        // list is scrolled to the top.
        View view = list.getChildAt(row);
        float y = view.getTop() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The finger goes down at x 300 and is lifted at x 20, 280 pixels to the left and far past
        // the touch slop, so SwipeMenuListView opens this row's menu on ACTION_UP.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 20, y, 0));
        // Runs the relayout caused by notifyDataSetChanged, after which the row holds its menu
        // items.
        shadowOf(Looper.getMainLooper()).idle();
        // In the swipe list's row layout, child 0 is the row content and child 1 is the first menu
        // item, which must read R.string.checked.
        TextView checked = (TextView) ((ViewGroup) list.getChildAt(row)).getChildAt(1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.checked), checked.getText().toString());
        checked.performClick();
        // Only the main looper is run here, not the AsyncTasks, so the solve request started by
        // the click stays pending until the caller settles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void swipeAndTapChecked(ListView list, int row) throws InterruptedException {
        tapChecked(list, row);
        settle();
    }

    /** Keeps the app's AsyncTasks waiting until the returned latch counts down. */
    static CountDownLatch holdTasks() {
        CountDownLatch hold = new CountDownLatch(1);
        // This task blocks the serial executor, so every AsyncTask started afterwards queues
        // behind it. The 20 second limit frees the executor if a test never counts down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Puts the interrupt flag back so that the executor thread still sees the
                // interrupt.
                Thread.currentThread().interrupt();
            }
        });
        return hold;
    }

    @Test
    public void alarmListShowsEachAlarmAndARowOpensItsDetails() throws Exception {
        MapActivity map = openMap("demo");
        ListView list = openList(map);

        assertEquals(2, list.getCount());
        assertEquals("Motion at night", ((TextView) list.getChildAt(1).findViewById(R.id.tvDescription)).getText().toString());
        ImageView picture = (ImageView) list.getChildAt(0).findViewById(R.id.ivImage);
        // Waits for the first row's picture so that the recycling check below starts from a row
        // that shows one.
        waitForPicture(picture);
        View firstRow = ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        ((ListAlarmsFragment) map.getFragmentManager().findFragmentByTag("alarm_list")).adapter.getView(1, firstRow, list);
        assertNull("a recycled row shows no picture of the alarm before", picture.getDrawable());

        list.performItemClick(list.getChildAt(1), 1, 0);
        settle();
        // Title and creation time come from the server's data for the second alarm of "demo".
        assertEquals("Alarm on object North gate !", text(map, R.id.tvTittle));
        assertEquals("2026-12-01 09:40", text(map, R.id.tvCreated));
    }

    @Test
    public void solvingRemovesTheAlarmUnlessTheServerRefuses() throws Exception {
        MapActivity map = openMap("demo");
        ListView list = openList(map);
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();

        // Solving from the details closes them and lowers the count from 2 to 1.
        map.findViewById(R.id.btnChecked).performClick();
        settle();
        assertNull(map.findViewById(R.id.btnChecked));
        assertEquals("1", map.btnAlarm.getText().toString());

        swipeAndTapChecked(list, 1);
        assertEquals(1, list.getCount());
        assertEquals("0", map.btnAlarm.getText().toString());
        // With no alarm left, the alarm button goes back to its green background.
        assertEquals(R.drawable.button_alarm_g, MapTest.background(map.btnAlarm));

        // The list still holds the alarm solved from its details: the server refuses it again.
        swipeAndTapChecked(list, 0);
        // A refused solve shows R.string.error_checked and leaves the row in the list.
        assertEquals(map.getString(R.string.error_checked), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());
    }

    @Test
    public void solveWithoutAnAnswerKeepsTheAlarm() throws Exception {
        MapActivity map = openMap("demo");
        ListView list = openList(map);
        // Points the app at a path the server does not serve after the map has loaded. commit()
        // writes the value before the next request reads it, so both ways of solving get no usable
        // answer.
        map.getSharedPreferences("users", 0).edit().putString("api_url", server.url() + "gone").commit();

        swipeAndTapChecked(list, 0);
        assertEquals(map.getString(R.string.error_checked), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getCount());

        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        map.findViewById(R.id.btnChecked).performClick();
        settle();
        // The details stay open and the count stays at 2 when the solve gets no answer.
        assertNotNull(map.findViewById(R.id.btnChecked));
        assertEquals("2", map.btnAlarm.getText().toString());
    }

    @Test
    public void solvesAnsweredAfterCloseOrAnotherSwipeRemoveTheirOwnAlarm() throws Exception {
        MapActivity map = openMap("demo");
        ListView list = openList(map);
        CountDownLatch hold = holdTasks();
        // Both solve requests queue behind the hold, and the close runs before either answer
        // arrives. Each answer must still remove its own alarm, which leaves the count at 0.
        tapChecked(list, 0);
        tapChecked(list, 1);
        map.findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        hold.countDown();
        settle();
        assertEquals(0, list.getCount());
        assertEquals("0", map.btnAlarm.getText().toString());

        // "solo" opens its only alarm at once, so btnChecked is shown straight after openMap.
        MapActivity solo = openMap("solo");
        hold = holdTasks();
        solo.findViewById(R.id.btnChecked).performClick();
        solo.findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        hold.countDown();
        settle();
        assertEquals("0", solo.btnAlarm.getText().toString());
    }

    @Test
    public void pushedAlarmRingsCountsAndOpens() throws Exception {
        MapActivity map = openMap("demo");
        pushAlarm();

        // A pushed alarm starts the alarm sound in a loop, raises the count from 2 to 3 and opens
        // its details.
        assertTrue(sound(map).isPlaying());
        assertTrue(sound(map).isLooping());
        assertEquals("3", map.btnAlarm.getText().toString());
        assertEquals("Alarm on object Depot !", text(map, R.id.tvTittle));
    }

    @Test
    public void incompleteOrOtherPushChangesNothing() throws Exception {
        MapActivity map = openMap("nobody");
        // This push has no "created", and the next has type "news". Neither plays the sound,
        // changes the button label or opens details.
        push("type", "notify", "id", "9", "data", ALARM_DATA);
        push("type", "news", "id", "9", "created", "2026-12-03 01:00", "data", ALARM_DATA);

        assertFalse(sound(map).isPlaying());
        assertEquals(map.getString(R.string.alarms), map.btnAlarm.getText().toString());
        assertNull(map.getFragmentManager().findFragmentByTag("alarm"));
    }

    @Test
    public void navigateStopsTheSoundAndOpensSygicOrElseGoogle() throws Exception {
        MapActivity map = openMap("nobody");
        pushAlarm();

        map.findViewById(R.id.btnNavigate).performClick();
        assertFalse(sound(map).isPlaying());
        // The first tap stops the sound. Robolectric does not yet check whether the Sygic intent
        // can be handled, so that intent is recorded as started.
        assertEquals("com.sygic.aura://coordinate|17.3|48.2|drive", shadowOf(map).getNextStartedActivity().getDataString());

        Intent google = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=48.2,17.3"));
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "maps";
        maps.activityInfo.name = "Navigation";
        shadowOf(map.getPackageManager()).addResolveInfoForIntent(google, maps);
        // From here on, startActivity throws ActivityNotFoundException for any intent that no
        // activity resolves. The Sygic intent then fails, and the app's Google fallback is started
        // through the resolver added above.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        map.findViewById(R.id.btnNavigate).performClick();
        assertEquals(google.getData(), shadowOf(map).getNextStartedActivity().getData());
    }

    @Test
    public void backClosesTheTopViewThenAsksToExit() throws Exception {
        MapActivity map = openMap("nobody");
        pushAlarm();

        // The first back closes the open details and stops the sound.
        map.onBackPressed();
        settle();
        assertFalse(sound(map).isPlaying());
        assertNull(map.getFragmentManager().findFragmentByTag("alarm"));

        map.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.exit_app), shadowOf(dialog).getMessage().toString());
        // "No" on the exit dialog leaves the activity running. "Yes" on a second dialog finishes
        // it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(map.isFinishing());

        map.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(map.isFinishing());
    }
}
