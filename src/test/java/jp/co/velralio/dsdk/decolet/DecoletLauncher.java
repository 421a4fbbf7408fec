/*
 * Runs the app under Robolectric for a set time rather than asserting anything. It shows a home
 * activity, sends the boot broadcast and binds the two binder service providers. It then calls
 * step repeatedly until the deadline and finally destroys every service. step creates and starts
 * the services and activities the app has asked for, and keeps the newest unfinished activity, or
 * home, shown on top.
 */
package jp.co.velralio.dsdk.decolet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import jp.co.velralio.dsdk.decolet.auth.AuthServiceProvider;
import jp.co.velralio.dsdk.decolet.panelfilter.PanelEventFilterServiceProvider;

/**
 * Starts the app as the panel's Android would, with Robolectric as the host, against the machine's
 * gateway (stubs/Gateway.java). Not a test: run it with
 * {@code mvn -q test -Dtest=DecoletLauncher [-Ddecolet.seconds=60]}.
 */
@RunWith(RobolectricTestRunner.class)
public class DecoletLauncher {
    /**
     * Keyed by class name, so a started service whose class was already bound or started gets
     * startCommand on the existing instance. Insertion order sets the order in which run destroys
     * them.
     */
    private final Map<String, ServiceController<? extends Service>> services =
            new LinkedHashMap<String, ServiceController<? extends Service>>();
    private final List<ActivityController<? extends Activity>> activities =
            new ArrayList<ActivityController<? extends Activity>>();
    private ComponentName home;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The run length is read from the decolet.seconds property in seconds; with the default of
        // 60, the deadline is now plus 60000 ms.
        long end = System.currentTimeMillis() + 1000L * Long.getLong("decolet.seconds", 60);

        // a task is always on top of the panel: the home app's when nothing else is shown
        home = Host.install("com.example.home", "com.example.home.HomeActivity", null);
        Host.showOnTop(home);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        step(app);
        // a decolet app binds the two binder services
        for (Class<? extends Service> bound : List.of(AuthServiceProvider.class, PanelEventFilterServiceProvider.class)) {
            services.put(bound.getName(), Robolectric.buildService(bound).create().bind());
        }
        // Each pass runs step and then sleeps 50 ms, so newly started services and activities are
        // picked up about that often.
        while (System.currentTimeMillis() < end) {
            step(app);
            Thread.sleep(50);
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
    }

    /** Runs the main looper, then creates each service and launches each activity the app started. */
    @SuppressWarnings("unchecked")
    private void step(Application app) throws Exception {
        // An exception from idling the main looper is printed rather than rethrown, so the run
        // goes on.
        try {
            Host.idleMain();
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
            // The start id is the current map size; with the two bound services plus one newly
            // started service, it is 3.
            service.startCommand(0, services.size());
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            Class<?> screen = null;
            try {
                screen = Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                System.out.println("[launcher] not installed here: " + intent.getComponent().flattenToShortString());
                // An activity class not on this classpath is reported and skipped, and the loop
                // goes on with the next intent.
                continue;
            }
            activities.add(Robolectric.buildActivity((Class<? extends Activity>) screen, intent).setup());
            System.out.println("[launcher] launched " + screen.getName());
        }
        // Finished activities are dropped before choosing the top, so the last one still open, or
        // home when none is, is shown.
        activities.removeIf(activity -> activity.get().isFinishing());
        Host.showOnTop(activities.isEmpty() ? home : activities.get(activities.size() - 1).get().getComponentName());
    }
}
