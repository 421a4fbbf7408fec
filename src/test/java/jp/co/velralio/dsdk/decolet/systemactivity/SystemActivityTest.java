/*
 * Checks the system screens that SystemActivityManager opens, both from ch_system messages passed
 * through SystemWrapperService and from direct manager calls. Each test creates the service, so
 * gateway display commands reach the manager, and destroys it afterwards. Screens are built with
 * Robolectric from the intents recorded as started, and their views are read back. Helpers read
 * label text and map the progress image back to its index in FRAMES.
 */
package jp.co.velralio.dsdk.decolet.systemactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velralio.dsdk.decolet.GatewayPeer;
import jp.co.velralio.dsdk.decolet.Host;
import jp.co.velralio.dsdk.decolet.R;
import jp.co.velralio.dsdk.decolet.panelfilter.intent.Intents;
import jp.co.velralio.dsdk.decolet.system.ISystemAppService;
import jp.co.velralio.dsdk.decolet.system.SystemWrapperService;
import jp.co.velralio.dsdk.decolet.systemactivity.manager.SystemActivityManager;

@RunWith(RobolectricTestRunner.class)
public class SystemActivityTest {
    /**
     * Progress images in order, where index i stands for i tenths, so index 10 means complete and
     * the array holds 11 entries.
     */
    private static final int[] FRAMES = {R.drawable.c0_bf155, R.drawable.c0_bf156, R.drawable.c0_bf157,
            R.drawable.c0_bf158, R.drawable.c0_bf159, R.drawable.c0_bf15a, R.drawable.c0_bf15b,
            R.drawable.c0_bf15c, R.drawable.c0_bf15d, R.drawable.c0_bf15e, R.drawable.c0_bf15f};

    /**
     * The manager comes from getInstance, so attributes cached through it stay until removed.
     */
    private final SystemActivityManager screens = SystemActivityManager.getInstance();
    private GatewayPeer gateway;
    private Application app;
    private SystemWrapperService system;

    @Before
    public void setUp() throws Exception {
        gateway = GatewayPeer.get();
        Host.resetProcessState();
        gateway.clear();
        app = RuntimeEnvironment.getApplication();
        // The service is only created, not started or bound; get() keeps the instance so tearDown
        // can destroy it.
        system = Robolectric.buildService(SystemWrapperService.class).create().get();
    }

    @After
    public void tearDown() {
        system.onDestroy();
    }

    private void systemMessage(String command, String param) throws Exception {
        gateway.send("ch_system", "{\"command\":\"" + command + "\",\"param\":" + param + "}");
    }

    private Intent nextStartedActivity() throws InterruptedException {
        Intent[] started = new Intent[1];
        Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private <T extends Activity> T openEmpty(Class<T> screen) {
        // Empty parameter maps give a start intent with no content, so a screen opened this way
        // shows only its defaults.
        return open(screen, Intents.createSystemActivityStartIntent(app, screen, SystemActivityManager.class,
                new HashMap<String, Object>(), new HashMap<String, Object>()));
    }

    private static Map<String, Object> show(boolean show) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("show", show);
        return param;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int frame(Activity activity) {
        ImageView progress = activity.findViewById(R.id.iconProgress);
        // Boxing turns the int resource ids into a list of Integer so indexOf searches by value; a
        // drawable made from no frame gives -1.
        return Arrays.asList(Arrays.stream(FRAMES).boxed().toArray())
                .indexOf(shadowOf(progress.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aWatchdogNoticeFromTheGatewayOpensAndClosesItsScreen() throws Exception {
        Host.showOnTop(Host.install("com.example.copy", "com.example.copy.CopyActivity", "12345"));
        ISystemAppService owner = ISystemAppService.Stub.asInterface(
                system.onBind(new Intent(ISystemAppService.class.getName())));
        // The watchdog screen is shown for an owner, so the test takes ownership first and waits
        // until the request has gone to the gateway.
        owner.ownerReq(12345);
        gateway.await("gw_system", "req_panelowner", "\"12345\"");

        systemMessage("ntf_disp_watchdog", "{\"show\":true,\"exception\":\"OutOfMemoryError\","
                + "\"location\":\"Main.run\",\"detail\":[\"at Main.run\",\"at Thread.run\"]}");
        Intent started = nextStartedActivity();
        assertEquals(WatchDogActivity.class.getName(), started.getComponent().getClassName());
        WatchDogActivity watchDog = open(WatchDogActivity.class, started);
        // The text is the warning, the error label and the exception, a newline, then the location
        // label and the location; the detail lines are not shown here.
        assertEquals(app.getString(R.string.systemactivity_watchdog_warning)
                + app.getString(R.string.systemactivity_watchdog_error) + "OutOfMemoryError\n"
                + app.getString(R.string.systemactivity_watchdog_location) + "Main.run",
                text(watchDog, R.id.textArea));

        // show false finishes the open screen, and ownership is released at the end.
        systemMessage("ntf_disp_watchdog", "{\"show\":false}");
        Host.waitFor(watchDog::isFinishing);
        owner.notifyOwnerRelease(12345);
    }

    @Test
    public void withoutAnOwnerOnlyTheEsaLogoOverTheJavaLogoIsShown() throws Exception {
        // With no owner, an ESA logo notice over the Java logo starts EsaLogoActivity.
        Host.showOnTop(new ComponentName(app, JavaLogoActivity.class));
        systemMessage("ntf_disp_esalogo", "{\"show\":true}");
        assertEquals(EsaLogoActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        Host.showOnTop(new ComponentName(app, NearEndActivity.class));
        // Over NearEndActivity, neither the near end nor the ESA logo notice starts a screen.
        // Hiding the ESA logo still goes out as a broadcast whose action is the EsaLogoActivity
        // class name.
        systemMessage("ntf_disp_nearend", "{\"show\":true}");
        systemMessage("ntf_disp_esalogo", "{\"show\":true}");
        systemMessage("ntf_disp_esalogo", "{\"show\":false}");
        Host.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> EsaLogoActivity.class.getName().equals(i.getAction())));
        // The first start was already taken by nextStartedActivity, so null here means none of the
        // later notices started anything.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void watchdogDetailGetsTheHeldParametersAndClosesTheWatchdog() throws Exception {
        Map<String, Object> param = show(true);
        param.put("exception", "OutOfMemoryError");
        param.put("detail", new ArrayList<String>(Arrays.asList("at Main.run", "at Thread.run")));
        // Calls the manager directly, so neither the gateway nor an owner takes part.
        screens.executeDispCommand(app, "ntf_disp_watchdog", param);
        WatchDogActivity watchDog = open(WatchDogActivity.class, shadowOf(app).getNextStartedActivity());

        // The detail click broadcasts a component action with its id, opens the detail screen and
        // finishes the watchdog screen.
        watchDog.findViewById(R.id.buttonDetail).performClick();
        Intent click = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intents.ACTION_REQUEST_COMPONENT_ACTION, click.getAction());
        assertEquals("DIALOG_WATCHDOG1.WatchdogButton1", click.getStringExtra(Intents.EXTRA_NAME_COMPONENT_ID));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WatchDogDetailActivity.class.getName(), started.getComponent().getClassName());
        WatchDogDetailActivity detail = open(WatchDogDetailActivity.class, started);
        // Each detail line ends in its own newline, including the last one.
        assertEquals("at Main.run\nat Thread.run\n", text(detail, R.id.textArea));
        Host.waitFor(watchDog::isFinishing);

        detail.findViewById(R.id.buttonClose).performClick();
        // The close click is the newest broadcast, so the last intent is read rather than the
        // first.
        Intent close = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("DIALOG_WATCHDOG2.WatchdogButton2", close.getStringExtra(Intents.EXTRA_NAME_COMPONENT_ID));
        screens.executeDispCommand(app, "ntf_disp_watchdog", show(false));
        Host.waitFor(detail::isFinishing);
    }

    @Test
    public void progressShowsTheNearestTenthClampedToTheFrames() throws Exception {
        JavaLogoActivity java = openEmpty(JavaLogoActivity.class);
        EsaLogoActivity esa = openEmpty(EsaLogoActivity.class);
        assertEquals(0, frame(java));
        assertEquals(0, frame(esa));
        // Pairs of progress and expected frame: progress is rounded to the nearest tenth and
        // clamped to 0..10. For example, 44 rounds to 4, 5 rounds half up to 1, -1 clamps to 0 and
        // 101 clamps to 10.
        int[][] expected = {{-1, 0}, {4, 0}, {5, 1}, {44, 4}, {100, 10}, {101, 10}};
        for (int[] pair : expected) {
            // The message joins the window name and the progress with a comma, so this call
            // updates only the Java logo and the next only the ESA logo.
            screens.notifyOptionalMessage(app, "PlatformProgress", "WINDOW_LOGO_JAVA," + pair[0]);
            screens.notifyOptionalMessage(app, "PlatformProgress", "WINDOW_LOGO_ESA2," + pair[0]);
            // Frames are read after idling the main looper, where the updates take effect.
            Host.idleMain();
            assertEquals("progress " + pair[0], pair[1], frame(java));
            assertEquals("progress " + pair[0], pair[1], frame(esa));
        }
    }

    @Test
    public void attributesCachedBeforeAScreenOpensReachItUntilRemoved() throws Exception {
        String name = "DIALOG_MEMORY_SHORTAGE.MemoryShortageName";
        // Attributes sent under the component name before the screen exists are kept and applied
        // when it opens; here Text fills the app name label.
        screens.notifyAttributes(app, name, "create", Collections.singletonMap("Text", "Copier"));
        screens.executeDispCommand(app, "ntf_disp_memshortage", show(true));
        MemoryShortageActivity first = open(MemoryShortageActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("Copier", text(first, R.id.textExpirationLabelAppName));
        screens.executeDispCommand(app, "ntf_disp_memshortage", show(false));
        Host.waitFor(first::isFinishing);

        // remove drops the cached attributes, so the next open shows an empty label.
        screens.notifyAttributes(app, name, "remove", Collections.<String, String>emptyMap());
        screens.executeDispCommand(app, "ntf_disp_memshortage", show(true));
        MemoryShortageActivity second = open(MemoryShortageActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals("", text(second, R.id.textExpirationLabelAppName));
        screens.executeDispCommand(app, "ntf_disp_memshortage", show(false));
    }

    @Test
    public void everyScreenOpensWithItsLabels() {
        // Each row holds the screen, a view id and a string id; this local array shadows the
        // manager field of the same name.
        Object[][] screens = {
                {ErrorWindowActivity.class, R.id.errorLabel1, R.string.systemactivity_error_label},
                {EsaLogoActivity.class, R.id.textLogoLabel1, R.string.systemactivity_starting_logo_1},
                {ExpirationActivity.class, R.id.textExpirationLabel, R.string.systemactivity_expiration_label},
                {JavaLogoActivity.class, R.id.textLogoLabel2, R.string.systemactivity_starting_logo_2},
                {MemoryShortageActivity.class, R.id.textWarnLabel1, R.string.systemactivity_memory_shortage_label_1},
                {NearEndActivity.class, R.id.textNearEndLabel, R.string.systemactivity_near_end_label},
                {OverMaxActivity.class, R.id.textOverMaxLabel, R.string.systemactivity_over_max_label},
                {WatchDogActivity.class, R.id.buttonDetail, R.string.systemactivity_watchdog_button_detail},
                {WatchDogDetailActivity.class, R.id.buttonClose, R.string.systemactivity_watchdog_button_close},
        };
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = openEmpty((Class<? extends Activity>) screen[0]);
            String label = app.getString((Integer) screen[2]);
            // Requiring a non-empty label keeps the check from passing when both the resource and
            // the view are empty.
            assertTrue(label.length() > 0);
            assertEquals(label, text(activity, (Integer) screen[1]));
        }
    }
}
