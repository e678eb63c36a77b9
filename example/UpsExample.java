/*
 * Fills the shared ApplicationSettings with the tenant, client credentials and push client ID read
 * from system properties. It then creates UpsService through Robolectric and calls onHandleWork
 * directly with a ups_register_pns_id intent, so the work runs on the test thread and has finished
 * before the profile name is read back.
 */
import android.content.Intent;

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ApplicationSettings.Key;
import com.telteno.ms.ups.UpsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * The README's start, not a test: Robolectric, the host, creates MobileSecurityApplication from
 * the manifest. The settings come from -Dtenant, -Dclient, -Dpassword and -Dpush; this does the
 * system's part, running the work that UpsService enqueued, and prints the saved profile name.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class UpsExample {
    @Test
    public void start() {
        ApplicationSettings settings = ApplicationSettings.getInstance();
        // System.getProperty gives null for a property not passed with -D, and that null is stored
        // as is.
        settings.putString(Key.TENANT_ID, System.getProperty("tenant"));
        settings.putString(Key.CCR_CLIENT_UUID, System.getProperty("client"));
        settings.putString(Key.CCR_CLIENT_PASSWORD, System.getProperty("password"));
        settings.putString(Key.PUSH_CLIENT_ID, System.getProperty("push"));
        Robolectric.setupService(UpsService.class).onHandleWork(new Intent("ups_register_pns_id"));
        System.out.println("SAFE_PROFILE_NAME: " + settings.getString(Key.SAFE_PROFILE_NAME));
    }
}
