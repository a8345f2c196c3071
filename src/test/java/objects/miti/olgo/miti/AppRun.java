package objects.miti.olgo.miti;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import tracker.TrackerServer;

/**
 * The host's part for runs and tests: Robolectric's media player accepts the alarm sound, the
 * tracker API stand-in runs on 127.0.0.1 and the app is pointed at it through "api_url".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    TrackerServer server;

    @Before
    public void startHost() throws Exception {
        // Without a media info provider Robolectric's player rejects the data source. Here the
        // sound is 400 ms long and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        server = new TrackerServer(0);
        // commit() stores the URL synchronously, before any activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("users", 0).edit()
                .putString("api_url", server.url()).commit();
    }

    @After
    public void stopHost() {
        // Stops this test's server so the next test starts its own.
        server.stop();
    }

    /** Types the login into MainActivity, taps its button and returns the started activity's intent. */
    static Intent signIn(String login) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((EditText) main.findViewById(R.id.etLogin)).setText(login);
        main.findViewById(R.id.btnLogin).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Signs in and brings MapActivity up with its loads finished. */
    static MapActivity openMap(String login) throws InterruptedException {
        // setup() drives create, start and resume; settle() then finishes the loads these begin.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, signIn(login)).setup().get();
        settle();
        return map;
    }

    /** Runs the main thread's tasks and waits for the app's AsyncTasks until none is left. */
    static void settle() throws InterruptedException {
        // Three rounds, since work finished on the main thread may queue further tasks. Each
        // round's marker runs only after every task queued before it on the serial executor.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch latch = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
            // After 20 seconds it moves on without failing.
            latch.await(20, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for Picasso to put a picture into the view. */
    static void waitForPicture(ImageView image) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about 5 seconds. It returns quietly if no picture came and
        // leaves the check to the caller.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
