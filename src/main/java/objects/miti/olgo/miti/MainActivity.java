package objects.miti.olgo.miti;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Sign-in screen. Stores the typed login encrypted with seed under "login" in the "users"
 * preferences, where MapActivity and the fragments read it, and opens the map.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Stored logins decrypt only with this same string, so changing it makes values stored earlier
     * unreadable.
     */
    public static String seed = "objects.miti.olgo.miti";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final EditText etLogin = findViewById(R.id.etLogin);
        Button btnLogin = findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // apply() writes to disk later, but the in-memory value is visible at once, so
                    // the MapActivity started next already reads it.
                    getSharedPreferences("users", MODE_PRIVATE).edit()
                            .putString("login", AESHelper.encrypt(seed, etLogin.getText().toString()))
                            .apply();
                    startActivity(new Intent(MainActivity.this, MapActivity.class));
                } catch (Exception e) {
                    // On failure nothing is stored and the map is not opened.
                    e.printStackTrace();
                }
            }
        });
    }
}
