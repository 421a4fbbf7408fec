/*
 * Exercises SystemWrapperService under Robolectric against GatewayPeer, which sends ch_system
 * commands to the service and awaits what the service sends on gw_system. Most tests bind as a
 * decolet app to take panel ownership, then check what the service does in reply: the activities
 * it starts, the calls on the registered Dialogs callback, its answers to the monitor service's
 * ordered broadcasts, and the state of its gateway socket. Host installs packages, sets the top
 * activity and polls conditions. setUp resets Host and the gateway before every test.
 */
package jp.co.velralio.dsdk.decolet.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import jp.co.velralio.dsdk.decolet.Dialogs;
import jp.co.velralio.dsdk.decolet.GatewayPeer;
import jp.co.velralio.dsdk.decolet.Host;

@RunWith(RobolectricTestRunner.class)
public class SystemWrapperServiceTest {
    /**
     * Prefix of the monitor service's broadcast actions, joined with a suffix such as
     * POWER_MODE_ASK.
     */
    private static final String MONITOR = "jp.co.velralio.advop.monitorservice.";
    private static final String APP_PACKAGE = "com.example.copy";
    private static final String APP_ACTIVITY = "com.example.copy.CopyActivity";

    private GatewayPeer gateway;
    private Application app;
    private ServiceController<SystemWrapperService> service;
    /**
     * JUnit makes a new test instance per test, so each test starts with a fresh recorder of
     * callback calls.
     */
    private final Dialogs dialogs = new Dialogs();

    @Before
    public void setUp() throws Exception {
        gateway = GatewayPeer.get();
        // Resets the process state and clears the peer, so state or queued messages left by an
        // earlier test can't reach this one.
        Host.resetProcessState();
        gateway.clear();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The socket link test never builds a service, so service is null there.
        if (service != null) {
            service.destroy();
        }
    }

    private void create() throws InterruptedException {
        service = Robolectric.buildService(SystemWrapperService.class).create();
        // create returns only once the service's socket client holds a socket, so gateway messages
        // sent afterwards have a link to arrive on.
        Host.waitFor(() -> DecoletManager.getInstance().getSocketClient().getSocket() != null);
    }

    /** Binds as a decolet app does, registers its callback and asks for the panel. */
    private ISystemAppService takeOwner(int productId) throws Exception {
        // Calls onBind directly, with the interface name as the action, and wraps the returned
        // binder as a bound client would.
        ISystemAppService system = ISystemAppService.Stub.asInterface(
                service.get().onBind(new Intent(ISystemAppService.class.getName())));
        system.registerCallback(dialogs);
        // ownerReq answers true at once, while the request goes to the gateway as req_panelowner
        // with the product id as a string; for example, 12345 becomes "12345".
        assertTrue(system.ownerReq(productId));
        JSONObject request = gateway.await("gw_system", "req_panelowner", "\"" + productId + "\"");
        assertEquals(String.valueOf(productId), request.getJSONObject("param").getString("product_id"));
        // The two dialog calls that follow an owner request are checked here, so each test's own
        // expect calls start after them.
        dialogs.expect("0:true", "1:false");
        return system;
    }

    private Intent nextStartedActivity() throws InterruptedException {
        Intent[] started = new Intent[1];
        // The one-element array carries the intent out of the lambda. waitFor polls until a start
        // is recorded, and that intent is taken off the recorded starts.
        Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private void assertNoActivityStarted() throws InterruptedException {
        dialogs.expectNone();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void systemMessage(String command, String param) throws Exception {
        gateway.send("ch_system", "{\"command\":\"" + command + "\",\"param\":" + param + "}");
    }

    /** The app's SystemBroadcastReceiver registered for the action, else null. */
    private SystemBroadcastReceiver receiverFor(String action) {
        SystemBroadcastReceiver receiver = null;
        // If several registered receivers match, the last one found is returned.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof SystemBroadcastReceiver
                    && wrapper.intentFilter.hasAction(action)) {
                receiver = (SystemBroadcastReceiver) wrapper.broadcastReceiver;
            }
        }
        return receiver;
    }

    /**
     * Sends an ordered broadcast as the monitor service does; returns the result extras when the
     * app's receiver answered by aborting it, else null.
     */
    private Bundle answer(Intent intent) {
        SystemBroadcastReceiver receiver = receiverFor(intent.getAction());
        app.sendOrderedBroadcast(intent, null);
        // Ordered broadcasts are delivered through the main looper, so it is idled before the
        // abort flag is read.
        Host.idleMain();
        // Result extras are only read when the receiver aborted; a receiver that let the broadcast
        // pass gives null.
        return shadowOf(receiver).isBroadcastAborted() ? receiver.getResultExtras(true) : null;
    }

    @Test
    public void bootStartsTheServiceWhichLinksToTheGatewayAndListens() throws Exception {
        // Boot completion must start SystemWrapperService. Robolectric only records that start, so
        // the test builds the service itself from the recorded intent.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idleMain();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SystemWrapperService.class.getName(), started.getComponent().getClassName());

        // startCommand(0, 1) passes no flags and start id 1.
        service = Robolectric.buildService(SystemWrapperService.class, started).create().startCommand(0, 1);
        Host.waitFor(() -> DecoletManager.getInstance().getSocketClient().getSocket() != null);
        assertTrue(gateway.connections() >= 1);

        assertNotNull(receiverFor(MONITOR + "POWER_MODE_ASK"));

        // The service schedules an alarm whose PendingIntent carries RUN_SERVICES, and sending
        // that action by hand must start the service again.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals("jp.co.velralio.dsdk.decolet.action.RUN_SERVICES",
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());
        app.sendBroadcast(new Intent("jp.co.velralio.dsdk.decolet.action.RUN_SERVICES"));
        Host.idleMain();
        assertEquals(SystemWrapperService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Destroying the service unregisters its receiver, and a fresh create registers it again,
        // so the receiver lives as long as the service.
        service.destroy();
        assertNull(receiverFor(MONITOR + "POWER_MODE_ASK"));
        create();
        assertNotNull(receiverFor(MONITOR + "POWER_MODE_ASK"));
    }

    @Test
    public void aLinkThatComesBackIsReadAndWrittenOnItsNewSocket() throws Exception {
        LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<String>();
        // Port 0 takes any free loopback port; a backlog of 2 covers the two connections the loop
        // makes.
        try (ServerSocket peer = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            SocketClient link = new SocketClient(peer.getInetAddress().getHostAddress(), peer.getLocalPort());
            MsgReceiver receiver = new MsgReceiver(link);
            MsgSender sender = new MsgSender(link);
            receiver.addListener("ch_test", heard::add);
            receiver.start();
            try {
                for (int i = 0; i < 2; i++) {
                    // init opens a new connection on each pass: the first pass connects, and the
                    // second reconnects after closeClient.
                    link.init();
                    try (Socket socket = peer.accept()) {
                        // A ten-second read timeout keeps readLine from hanging the test if
                        // nothing is written back.
                        socket.setSoTimeout(10000);
                        Host.waitFor(() -> link.getSocket() != null);
                        // One frame is one JSON line holding module and msg. The receiver hands
                        // only the msg part to that module's listener, so pass 0 delivers {"n":0}.
                        socket.getOutputStream().write(("{\"module\":\"ch_test\",\"msg\":{\"n\":" + i + "}}\n")
                                .getBytes(StandardCharsets.UTF_8));
                        assertEquals("{\"n\":" + i + "}", heard.poll(10, TimeUnit.SECONDS));
                        // send wraps the message in the same frame and ends it with a newline,
                        // which readLine below relies on.
                        assertTrue(sender.send("gw_test", "{\"n\":" + i + "}"));
                        assertEquals("{\"module\":\"gw_test\",\"msg\":{\"n\":" + i + "}}", new BufferedReader(
                                new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine());
                        // the link drops; the next pass brings it back on a new socket
                        link.closeClient();
                    }
                }
            } finally {
                // Shut down in finally, so a failed assertion still stops both helpers.
                receiver.shutdown();
                sender.shutdown();
            }
        }
    }

    @Test
    public void ownerRequestGoesToTheGatewayAndItsReplyOpensTheReasonScreen() throws Exception {
        // The app is installed under product id 12345 and shown on top, the state in which an
        // owner reply leads to a screen.
        Host.showOnTop(Host.install(APP_PACKAGE, APP_ACTIVITY, "12345"));
        create();
        takeOwner(12345);

        // A positive reply with reason memoryshortage makes the service open
        // MemoryShortageActivity.
        systemMessage("res_panelowner",
                "{\"product_id\":\"12345\",\"result\":true,\"reason\":\"memoryshortage\"}");
        assertEquals("jp.co.velralio.dsdk.decolet.systemactivity.MemoryShortageActivity",
                nextStartedActivity().getComponent().getClassName());
        // Once the reply is handled, the pending owner response queue is dropped and no dialog
        // call follows.
        Host.waitFor(() -> service.get().handler.getOwnerResQueue() == null);
        dialogs.expectNone();
    }

    @Test
    public void ownerReplyOfAnotherProductIsSkippedAndARefusalShowsTheError() throws Exception {
        create();
        takeOwner(12345);

        // A reply for product 55555 does not match the pending 12345 request, so it changes
        // nothing and the queue stays.
        systemMessage("res_panelowner", "{\"product_id\":\"55555\",\"result\":true}");
        dialogs.expectNone();
        assertNotNull(service.get().handler.getOwnerResQueue());

        // A refusal for the right product shows the error as the dialog calls "3:true" then
        // "0:false", and ends the wait.
        systemMessage("res_panelowner", "{\"product_id\":\"12345\",\"result\":false}");
        dialogs.expect("3:true", "0:false");
        Host.waitFor(() -> service.get().handler.getOwnerResQueue() == null);
    }

    @Test
    public void ownerReleaseEndsThePendingWait() throws Exception {
        create();
        ISystemAppService system = takeOwner(12345);
        assertNotNull(service.get().handler.getOwnerResQueue());

        // Releasing ownership ends the wait without any reply, and later notices for the released
        // product reach no callback.
        system.notifyOwnerRelease(12345);
        Host.waitFor(() -> service.get().handler.getOwnerResQueue() == null);
        systemMessage("ntf_disp_wait", "{\"product_id\":\"12345\",\"show\":true}");
        dialogs.expectNone();
    }

    @Test
    public void dialogNoticesReachOnlyTheOwnersCallback() throws Exception {
        create();
        takeOwner(12345);

        // Each notice for the owner's product gives its own callback calls. ntf_disp_app inverts
        // show: show false gives "3:true" and show true gives "3:false", each followed by
        // "0:false".
        systemMessage("ntf_disp_restricted", "{\"product_id\":\"12345\",\"show\":true}");
        dialogs.expect("1:true");
        systemMessage("ntf_disp_expiration", "{\"product_id\":\"12345\",\"show\":true}");
        dialogs.expect("2:true");
        systemMessage("ntf_disp_wait", "{\"product_id\":\"12345\",\"show\":false}");
        dialogs.expect("0:false");
        systemMessage("ntf_disp_app", "{\"product_id\":\"12345\",\"show\":false}");
        dialogs.expect("3:true", "0:false");
        systemMessage("ntf_disp_app", "{\"product_id\":\"12345\",\"show\":true}");
        dialogs.expect("3:false", "0:false");

        // A notice for product 67890, which is not the owner, reaches no callback.
        systemMessage("ntf_disp_restricted", "{\"product_id\":\"67890\",\"show\":true}");
        dialogs.expectNone();
    }

    @Test
    public void systemDisplaySwitchesToLegacyAndBack() throws Exception {
        ComponentName copy = Host.install(APP_PACKAGE, APP_ACTIVITY, "12345");
        ComponentName legacy = Host.install(SystemWrapperService.PACKAGE_NAME_LEGACY,
                SystemWrapperService.CLASS_NAME_LEGACY, null);
        Host.showOnTop(copy);
        create();
        takeOwner(12345);

        // bit 4 marks the user limit screen, which is ignored
        systemMessage("ntf_disp_system", "{\"show\":true,\"system_scrn_disp\":5}");
        assertNoActivityStarted();

        // With bit 1 alone and the owner's app on top, the service starts the legacy activity over
        // it.
        systemMessage("ntf_disp_system", "{\"show\":true,\"system_scrn_disp\":1}");
        assertEquals(legacy, nextStartedActivity().getComponent());
        Host.showOnTop(legacy);
        // After the monitor reports the home display as on, hiding the system screen starts
        // nothing, so the panel doesn't return to the app.
        app.sendBroadcast(new Intent(MONITOR + "ACTION_DISPLAY_HOME").putExtra("disp", "on"));
        systemMessage("ntf_disp_system", "{\"show\":false,\"system_scrn_disp\":1}");
        assertNoActivityStarted();

        // Without that home notice, hiding the system screen brings back the app that was on top.
        Host.showOnTop(copy);
        systemMessage("ntf_disp_system", "{\"show\":true,\"system_scrn_disp\":1}");
        assertEquals(legacy, nextStartedActivity().getComponent());
        Host.showOnTop(legacy);
        systemMessage("ntf_disp_system", "{\"show\":false,\"system_scrn_disp\":1}");
        assertEquals(copy, nextStartedActivity().getComponent());

        // After a sys_state display notice, a wait notice for the owner's product reaches no
        // callback.
        app.sendBroadcast(new Intent("jp.co.rioch.advop.stateinfo.DISP_STATE_INFO")
                .putExtra("show", true).putExtra("kind", "sys_state"));
        Host.idleMain();
        systemMessage("ntf_disp_wait", "{\"product_id\":\"12345\",\"show\":true}");
        dialogs.expectNone();
    }

    @Test
    public void aSpecialtyDisplayKeepsThePanelFromLegacy() throws Exception {
        Host.install(SystemWrapperService.PACKAGE_NAME_LEGACY, SystemWrapperService.CLASS_NAME_LEGACY, null);
        Host.showOnTop(Host.install(APP_PACKAGE, APP_ACTIVITY, "12345"));
        create();
        takeOwner(12345);
        // the monitor service answers from its own process that a specialty display is shown
        HandlerThread monitor = new HandlerThread("monitor");
        monitor.start();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Setting SPECIALTY_DISP_STATE to true in the result extras makes the service
                // leave the app on top instead of starting legacy.
                getResultExtras(true).putBoolean("SPECIALTY_DISP_STATE", true);
            }
        }, new IntentFilter(MONITOR + "GET_SPECIALTY_DISP_STATE"), null, new Handler(monitor.getLooper()));
        try {
            systemMessage("ntf_disp_system", "{\"show\":true,\"system_scrn_disp\":1}");
            assertNoActivityStarted();
        } finally {
            // Quitting in finally stops the extra thread even when the check fails.
            monitor.quit();
        }
    }

    @Test
    public void machineStateAsksAreRefusedWhileLockedAndTheLinkFollowsPowerState() throws Exception {
        create();
        Object key = new Object();
        // POWER_MODE 4 and MODE 1 are the values the asks carry. With no lock held, the app's
        // receiver lets both pass, so answer returns null.
        Intent powerOff = new Intent(MONITOR + "POWER_MODE_ASK").putExtra("POWER_MODE", 4);
        Intent offline = new Intent(MONITOR + "APPLI_OFFLINE_ASK").putExtra("MODE", 1);
        assertNull(answer(powerOff));
        assertNull(answer(offline));

        // While a key holds the power-off and offline locks, the receiver aborts each ask and
        // names the app package in RESPONSE_APPLI_NAME.
        LockMachineState.getInstance().lockPowerOff(key);
        LockMachineState.getInstance().lockOffline(key);
        try {
            assertEquals(app.getPackageName(), answer(powerOff).getString("RESPONSE_APPLI_NAME"));
            assertEquals(app.getPackageName(), answer(offline).getString("RESPONSE_APPLI_NAME"));
        } finally {
            // Unlocking with the same key object lifts both locks, so the asks pass again.
            LockMachineState.getInstance().unlockPowerOff(key);
            LockMachineState.getInstance().unlockOffline(key);
        }
        assertNull(answer(powerOff));
        assertNull(answer(offline));

        int connections = gateway.connections();
        // SUPPRESS_ASK drops the gateway socket, and PANEL_WAKEUP_INFO makes the service connect
        // again, counted as exactly one new gateway connection.
        app.sendBroadcast(new Intent(MONITOR + "SUPPRESS_ASK"));
        Host.waitFor(() -> DecoletManager.getInstance().getSocketClient().getSocket() == null);
        app.sendBroadcast(new Intent("jp.co.velralio.advop.legacy.PANEL_WAKEUP_INFO"));
        Host.waitFor(() -> gateway.connections() == connections + 1);
        Host.waitFor(() -> DecoletManager.getInstance().getSocketClient().getSocket() != null);
    }

    @Test
    public void allJobStopScreenIsAllowedOnlyForTheOwnersAppOnTop() throws Exception {
        Host.showOnTop(Host.install(APP_PACKAGE, APP_ACTIVITY, "12345"));
        create();
        // The ask names the package whose screen may stay; without an owner, the ask passes
        // through.
        Intent ask = new Intent("jp.co.velralio.advop.legacyappmanager.ALL_JOB_STOP_SCREEN_ASK")
                .putExtra("enable_screen_package_name", APP_PACKAGE);
        assertNull(answer(ask));

        takeOwner(12345);
        // With the owner's app on top, the receiver aborts and answers result true, while any
        // other package name passes through.
        assertTrue(answer(ask).getBoolean("result"));
        assertNull(answer(new Intent(ask).putExtra("enable_screen_package_name", "com.example.other")));
    }

    @Test
    public void appSwitchStartsTheInstalledDecoletElseTheLegacyAppManager() throws Exception {
        create();
        ComponentName copy = Host.install(APP_PACKAGE, APP_ACTIVITY, "12345");
        // The package is installed after the service started, so only the PACKAGE_ADDED broadcast
        // tells the service about it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + APP_PACKAGE)));
        Intent confirm = new Intent("jp.co.velralio.advop.stateinfo.APL_STATE_SDKJ_CONFIRM")
                .putExtra("product_id", 12345L);
        Intent started = null;
        // Confirm is resent up to 50 times until the app itself starts, since earlier confirms may
        // start another activity before the service has taken in the new package.
        for (int i = 0; i < 50 && (started == null || !copy.equals(started.getComponent())); i++) {
            app.sendBroadcast(confirm);
            started = nextStartedActivity();
        }
        assertEquals(copy, started.getComponent());

        // Product 99999 matches no installed app, so the legacy app manager starts instead.
        app.sendBroadcast(new Intent(confirm).putExtra("product_id", 99999L));
        Intent legacy = nextStartedActivity();
        assertEquals(new ComponentName(SystemWrapperService.LEGACY_SERVICE_PACKAGE,
                "jp.co.velralio.advop.legacyappmanager.LegacyAppActivity"), legacy.getComponent());
        assertEquals(5, legacy.getIntExtra("type", 0));
        assertEquals(13, legacy.getIntExtra("icon_code", 0));
        // info_0 carries the product id as an int, although the confirm carried it as a long.
        assertEquals(99999, legacy.getIntExtra("info_0", 0));
    }
}
