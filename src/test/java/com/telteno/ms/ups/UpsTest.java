/*
 * Robolectric tests of push-ID registration: with credentials stored, writing PUSH_CLIENT_ID
 * queues job 1004, and runWork then performs the UpsService work against the local HTTPS server.
 * Results are read from the server's pnsIds map and from SAFE_PROFILE_NAME. The server is started
 * once for the class and keeps its map between tests, so each test uses its own push ID, while
 * singletons are reset after each test.
 */
package com.telteno.ms.ups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.job.JobScheduler;
import android.content.Intent;

import com.telteno.ms.ccr.CcrManager;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.settings.ApplicationSettings.Key;

import core.SettingsNotifier;
import core.UpsClient;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import testutil.Singletons;
import ups.UpsStandIn;

/** The JDK's TLS on both sides: the stand-in's server and Conscrypt's client don't agree. */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class UpsTest {
    private static UpsStandIn standIn;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Listens on port 443 with the key store target/ups.p12; client c-1 has password pw and
        // profile Family.
        standIn = new UpsStandIn(443, "target/ups.p12", "changeit", Map.of("c-1", new String[]{"pw", "Family"}));
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    @After
    public void tearDown() {
        Singletons.resetAll();
    }

    private static ApplicationSettings setUp(String uuid, String password) {
        ApplicationSettings settings = ApplicationSettings.getInstance();
        settings.putString(Key.TENANT_ID, "acme");
        settings.putString(Key.CCR_CLIENT_UUID, uuid);
        settings.putString(Key.CCR_CLIENT_PASSWORD, password);
        return settings;
    }

    private static JobScheduler jobs() {
        return MobileSecurityApplication.getInstance().getSystemService(JobScheduler.class);
    }

    /** The system's part: runs the work that UpsService enqueued. */
    private static void runWork() {
        // Cancelling first means that any pending job 1004 seen afterwards was queued anew, which
        // the retry test relies on.
        jobs().cancelAll();
        Robolectric.setupService(UpsService.class).onHandleWork(new Intent("ups_register_pns_id"));
    }

    @Test
    public void startedApplicationRegistersPushId() {
        ApplicationSettings settings = setUp("c-1", "pw");
        assertNull(jobs().getPendingJob(1004));
        settings.putString(Key.PUSH_CLIENT_ID, "push-1");
        assertNotNull(jobs().getPendingJob(1004));

        runWork();
        // The profile name from the 200 answer is saved, and the server keeps push-1 under tenant
        // and client.
        assertEquals("Family", settings.getString(Key.SAFE_PROFILE_NAME));
        assertEquals("push-1", standIn.pnsIds.get("acme/c-1"));
        UpsClient client = new UpsClient(MobileSecurityApplication.getInstance(), "https://acme.gateway.example/ups/v1/tenants/acme/", new CcrManager().getCredentials(), "test");
        // Registering the same ID again with the same credentials gets 304, because the server's
        // stored ID is unchanged.
        assertEquals(304, client.api.register("push-1", null));
    }

    @Test
    public void wrongCredentialsQueueRetry() {
        setUp("c-1", "wrong").putString(Key.PUSH_CLIENT_ID, "push-2");
        runWork();
        // The 401 answer queues nothing at once; the job reappears after the main looper runs for
        // RETRY_DELAY milliseconds.
        assertNull(jobs().getPendingJob(1004));
        ShadowLooper.idleMainLooper(SettingsNotifier.RETRY_DELAY, TimeUnit.MILLISECONDS);
        assertNotNull(jobs().getPendingJob(1004));
        assertNull(ApplicationSettings.getInstance().getString(Key.SAFE_PROFILE_NAME));
    }

    @Test
    public void noCredentialsSendNothing() {
        ApplicationSettings settings = setUp(null, null);
        settings.putString(Key.PUSH_CLIENT_ID, "push-3");
        // Without a client UUID and password, no job is queued, and even running the work by hand
        // sends nothing.
        assertNull(jobs().getPendingJob(1004));
        runWork();
        assertFalse(standIn.pnsIds.containsValue("push-3"));
    }
}
