/*
 * Signs in as "demo" through MainActivity and checks that MapActivity starts next and that the
 * stored login decrypts back to "demo" with MainActivity.seed.
 */
package objects.miti.olgo.miti;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SignInTest extends AppRun {

    @Test
    public void signInStoresTheLoginEncryptedAndOpensTheMap() throws Exception {
        Intent next = signIn("demo");

        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        String stored = RuntimeEnvironment.getApplication().getSharedPreferences("users", 0).getString("login", "");
        assertEquals("demo", new String(AESHelper.decrypt(MainActivity.seed, stored)));
    }
}
