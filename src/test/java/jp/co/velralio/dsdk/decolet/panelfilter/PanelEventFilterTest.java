/*
 * Exercises the panel event filter service, with the test playing the gateway. Messages for apps
 * are sent on "ch_decolet" and the filter's outgoing messages are awaited on "gw_decolet", each
 * carrying an additionalDataType and additionalData. setUp installs a decolet app for product
 * 12345 and makes binder calls look as if they came from that app's process, which the filter
 * checks against the productId it is given. connect registers a callback and accepts the resulting
 * Connect with "OK", after which sends go through. The last test covers "Platform" messages
 * reaching the system screens and their button broadcasts reaching the gateway.
 */
package jp.co.velralio.dsdk.decolet.panelfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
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

import jp.co.velralio.dsdk.decolet.GatewayPeer;
import jp.co.velralio.dsdk.decolet.Host;
import jp.co.velralio.dsdk.decolet.R;
import jp.co.velralio.dsdk.decolet.panelfilter.intent.Intents;
import jp.co.velralio.dsdk.decolet.system.SystemWrapperService;
import jp.co.velralio.dsdk.decolet.systemactivity.JavaLogoActivity;
import jp.co.velralio.dsdk.decolet.systemactivity.MemoryShortageActivity;
import jp.co.velralio.dsdk.decolet.systemactivity.manager.SystemActivityManager;

@RunWith(RobolectricTestRunner.class)
public class PanelEventFilterTest {
    private GatewayPeer gateway;
    private Application app;
    private ServiceController<SystemWrapperService> system;
    private ServiceController<PanelEventFilterServiceProvider> provider;
    private IPanelEventFilterService filter;
    /**
     * Shared by connect and the tests, so calls from the whole test land in one queue.
     */
    private final Callback callback = new Callback();

    /** A decolet app's callback, keeping each call as text. */
    static class Callback extends IPanelEventFilterCallback.Stub {
        final LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<String>();

        @Override
        public void onConnected(String productId) {
            calls.add("connected:" + productId);
        }

        @Override
        public void onDisconnected(String productId) {
            calls.add("disconnected:" + productId);
        }

        @Override
        public void onNotifyAttributes(String componentId, String attribute, String action, Map additional) {
            // The map is turned into text by its toString, so info {"Text":"Hi"} shows as
            // {Text=Hi}.
            calls.add("attributes:" + componentId + "," + attribute + "," + action + "," + additional);
        }

        @Override
        public void onReceiveOptionalMessage(String messageId, String optionalMessage) {
            calls.add("message:" + messageId + "," + optionalMessage);
        }

        void expect(String call) throws InterruptedException {
            // A 10-second timeout yields null, which fails the comparison with the expected call.
            assertEquals(call, calls.poll(10, TimeUnit.SECONDS));
        }
    }

    @Before
    public void setUp() throws Exception {
        gateway = GatewayPeer.get();
        // The filter service reads static state of SystemWrapperService, so that state is cleared
        // before either service is built.
        Host.resetProcessState();
        gateway.clear();
        app = RuntimeEnvironment.getApplication();
        // The app and its running process are set up before the services, so the very first binder
        // call already maps to com.example.copy.
        Host.install("com.example.copy", "com.example.copy.CopyActivity", "12345");
        callFrom("com.example.copy");
        system = Robolectric.buildService(SystemWrapperService.class).create();
        provider = Robolectric.buildService(PanelEventFilterServiceProvider.class).create();
        filter = IPanelEventFilterService.Stub.asInterface(provider.get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        provider.destroy();
        system.destroy();
    }

    /** Makes the binder's calls come from the process of the installed app. */
    private void callFrom(String packageName) {
        // A single process with the test's own pid, so whatever pid the filter sees for a call
        // maps to packageName; calling this again switches the apparent caller.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(packageName, Process.myPid(), null)));
    }

    private void fromGateway(String productId, String type, String data) throws Exception {
        // data is inserted as raw JSON, so strings must carry their own quotes, as in "\"OK\"",
        // while objects go in as written.
        gateway.send("ch_decolet", "{\"productId\":\"" + productId + "\",\"additionalDataType\":\"" + type
                + "\",\"additionalData\":" + data + "}");
    }

    private JSONObject toGateway(String type, String... parts) throws Exception {
        // The type becomes the first fragment to await; toGateway("Connect",
        // "\"productId\":\"12345\"") awaits a message containing both.
        String[] all = new String[parts.length + 1];
        all[0] = "\"additionalDataType\":\"" + type + "\"";
        System.arraycopy(parts, 0, all, 1, parts.length);
        return gateway.await("gw_decolet", all);
    }

    /** Registers the app's callback and has the gateway accept the Connect it sends. */
    private void connect(IPanelEventFilterCallback inApp) throws Exception {
        assertTrue(filter.registerCallback("12345", inApp));
        // Registering the first callback sends the Connect; the connection only counts once the
        // gateway answers "OK".
        toGateway("Connect", "\"productId\":\"12345\"");
        fromGateway("12345", "Connect", "\"OK\"");
        callback.expect("connected:12345");
        assertTrue(filter.isConnected("12345"));
    }

    /** Lets a moment pass, then asserts that nothing of the type went to the gateway. */
    private void assertNothingSent(String type) throws InterruptedException {
        // A fixed pause, so a message sent later than 300 ms would go unnoticed; take then returns
        // null when nothing matches.
        Thread.sleep(300);
        assertNull(gateway.take("gw_decolet", "\"additionalDataType\":\"" + type + "\""));
    }

    @Test
    public void aDecoletAppTalksToItsPanelThroughTheFilter() throws Exception {
        // the decolet app's calls and its callback's events cross the binder as in another process
        filter = IPanelEventFilterService.Stub.asInterface(Host.remote(filter.asBinder()));
        IPanelEventFilterCallback inApp = IPanelEventFilterCallback.Stub.asInterface(Host.remote(callback));
        connect(inApp);

        fromGateway("12345", "Component", "{\"componentId\":\"DIALOG_X.Button1\",\"componentType\":\"Button\","
                + "\"eventType\":\"change\",\"info\":{\"Text\":\"Hi\"}}");
        // A Component message reaches the callback as componentId, componentType, eventType and
        // info, in that order.
        callback.expect("attributes:DIALOG_X.Button1,Button,change,{Text=Hi}");
        fromGateway("12345", "OptionalMessageNotification",
                "{\"requestId\":\"Status\",\"optionalInformation\":\"ready\"}");
        callback.expect("message:Status,ready");

        assertTrue(filter.sendComponentAction("12345", "DIALOG_X.Button1", "click", null));
        // A component action goes out as an ActionCommand whose additionalData holds the
        // componentId and the action as commandType.
        JSONObject action = toGateway("ActionCommand", "\"productId\":\"12345\"").getJSONObject("additionalData");
        assertEquals("DIALOG_X.Button1", action.getString("componentId"));
        assertEquals("click", action.getString("commandType"));
        assertTrue(filter.sendRequestAttributes("12345", new String[] {"DIALOG_X.Button1"}));
        // Requested attributes go out as a ComponentRequest listing the component ids.
        toGateway("ComponentRequest", "\"componentIdList\":[\"DIALOG_X.Button1\"]");
        assertTrue(filter.sendOptionalMessage("12345", "Status", "busy"));
        toGateway("OptionalMessageNotification", "\"requestId\":\"Status\"", "\"optionalInformation\":\"busy\"");

        fromGateway("12345", "Disconnect", "\"OK\"");
        callback.expect("disconnected:12345");
        assertFalse(filter.isConnected("12345"));
        // Unregistering still succeeds after the gateway has disconnected.
        assertTrue(filter.unregisterCallback("12345", inApp));
    }

    @Test
    public void nothingIsSentBeforeTheGatewayAcceptsTheConnect() throws Exception {
        assertTrue(filter.registerCallback("12345", callback));
        toGateway("Connect", "\"productId\":\"12345\"");
        // An "NG" answer leaves the client unconnected and triggers no onConnected.
        fromGateway("12345", "Connect", "\"NG\"");
        assertNull(callback.calls.poll(300, TimeUnit.MILLISECONDS));

        assertFalse(filter.isConnected("12345"));
        assertFalse(filter.sendComponentAction("12345", "DIALOG_X.Button1", "click", null));
        assertFalse(filter.sendRequestAttributes("12345", new String[] {"DIALOG_X.Button1"}));
        assertFalse(filter.sendOptionalMessage("12345", "Status", "busy"));
        // A product that never registered is refused as well.
        assertFalse(filter.sendComponentAction("67890", "DIALOG_X.Button1", "click", null));
        assertNothingSent("ActionCommand");
        assertNothingSent("OptionalMessageNotification");
        assertTrue(filter.unregisterCallback("12345", callback));
    }

    @Test
    public void keyAndSoftInputActionsNeedTheirParametersAndSoftInputGoesAsAnInputResponse()
            throws Exception {
        connect(callback);
        HashMap<String, String> noKeyCode = new HashMap<String, String>();
        // Each key action needs a keyCode: a null map and a map without it both throw
        // IllegalArgumentException, and nothing is sent.
        for (String key : new String[] {"key_press", "key_release", "key_typed"}) {
            assertThrows(IllegalArgumentException.class,
                    () -> filter.sendComponentAction("12345", "DIALOG_X.Text1", key, null));
            assertThrows(IllegalArgumentException.class,
                    () -> filter.sendComponentAction("12345", "DIALOG_X.Text1", key, noKeyCode));
        }
        // soft_input_res needs both result and response; either one alone throws.
        assertThrows(IllegalArgumentException.class, () -> filter.sendComponentAction("12345",
                "DIALOG_X.Text1", "soft_input_res", Collections.singletonMap("result", "ok")));
        assertThrows(IllegalArgumentException.class, () -> filter.sendComponentAction("12345",
                "DIALOG_X.Text1", "soft_input_res", Collections.singletonMap("response", "abc")));
        assertNothingSent("ActionCommand");

        assertTrue(filter.sendComponentAction("12345", "DIALOG_X.Text1", "key_press",
                Collections.singletonMap("keyCode", "13")));
        // The keyCode from the map is carried in the ActionCommand.
        toGateway("ActionCommand", "\"commandType\":\"key_press\"", "\"keyCode\":\"13\"");
        Map<String, String> input = new HashMap<String, String>();
        input.put("result", "ok");
        input.put("response", "abc");
        assertTrue(filter.sendComponentAction("12345", "DIALOG_X.Text1", "soft_input_res", input));
        // soft_input_res is not an ActionCommand: result goes out as actionType and response as
        // optionalInfomation, spelled as the message has it.
        JSONObject response = toGateway("InputResponse").getJSONObject("additionalData");
        assertEquals("ok", response.getString("actionType"));
        assertEquals("abc", response.getString("optionalInfomation"));
        assertTrue(filter.unregisterCallback("12345", callback));
    }

    @Test
    public void onlyTheLastUnregisterSendsDisconnectAndDropsTheClient() throws Exception {
        connect(callback);
        Callback other = new Callback();
        // With two callbacks for 12345, dropping one keeps the connection and sends no Disconnect.
        assertTrue(filter.registerCallback("12345", other));
        assertTrue(filter.unregisterCallback("12345", callback));
        assertNothingSent("Disconnect");
        assertTrue(filter.isConnected("12345"));

        assertTrue(filter.unregisterCallback("12345", other));
        // Dropping the last callback sends Disconnect and forgets the client, so sends and a
        // repeated unregister then return false.
        toGateway("Disconnect", "\"productId\":\"12345\"");
        assertFalse(filter.isConnected("12345"));
        assertFalse(filter.sendOptionalMessage("12345", "Status", "busy"));
        assertFalse(filter.unregisterCallback("12345", other));
    }

    @Test
    public void anAppIsRefusedTheProductIdOfAnother() throws Exception {
        connect(callback);
        Host.install("com.example.scan", "com.example.scan.ScanActivity", "67890");
        // Calls now come from an app with product 67890, so every call naming 12345 is refused and
        // nothing reaches the gateway.
        callFrom("com.example.scan");
        assertFalse(filter.registerCallback("12345", new Callback()));
        assertFalse(filter.isConnected("12345"));
        assertFalse(filter.sendComponentAction("12345", "DIALOG_X.Button1", "click", null));
        assertFalse(filter.sendRequestAttributes("12345", new String[] {"DIALOG_X.Button1"}));
        assertFalse(filter.sendOptionalMessage("12345", "Status", "busy"));
        assertFalse(filter.unregisterCallback("12345", callback));
        assertNothingSent("ActionCommand");

        // Back in the right process the original callback can be unregistered, showing the refused
        // calls changed nothing.
        callFrom("com.example.copy");
        assertTrue(filter.unregisterCallback("12345", callback));
    }

    @Test
    public void platformEventsReachTheSystemScreensAndTheirButtonsReachTheGateway() throws Exception {
        SystemActivityManager screens = SystemActivityManager.getInstance();
        // The display command starts the screen; getNextStartedActivity returns that Intent so the
        // activity can be built from it.
        screens.executeDispCommand(app, "ntf_disp_memshortage", Collections.singletonMap("show", true));
        MemoryShortageActivity shortage = Robolectric.buildActivity(MemoryShortageActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Messages with productId "Platform" go to the system screens; here a label change sets
        // the app name shown on the memory shortage screen.
        fromGateway("Platform", "Component", "{\"componentId\":\"DIALOG_MEMORY_SHORTAGE.MemoryShortageName\","
                + "\"componentType\":\"Label\",\"eventType\":\"change\",\"info\":{\"Text\":\"Scan\"}}");
        TextView name = shortage.findViewById(R.id.textExpirationLabelAppName);
        // Delivery happens after the send returns, so the test runs the main looper until the text
        // appears.
        Host.waitFor(() -> "Scan".contentEquals(name.getText()));
        screens.executeDispCommand(app, "ntf_disp_memshortage", Collections.singletonMap("show", false));

        JavaLogoActivity logo = Robolectric.buildActivity(JavaLogoActivity.class,
                Intents.createSystemActivityStartIntent(app, JavaLogoActivity.class, SystemActivityManager.class,
                        new HashMap<String, Object>(), new HashMap<String, Object>())).setup().get();
        fromGateway("Platform", "OptionalMessageNotification",
                "{\"requestId\":\"PlatformProgress\",\"optionalInformation\":\"WINDOW_LOGO_JAVA,40\"}");
        ImageView progress = logo.findViewById(R.id.iconProgress);
        Host.waitFor(() -> shadowOf(progress.getDrawable()).getCreatedFromResId() == R.drawable.c0_bf159);

        app.sendBroadcast(Intents.createRequestComponentAction("Platform", "DIALOG_WATCHDOG1.WatchdogButton2",
                "click", (HashMap<String, String>) null));
        Host.idleMain();
        JSONObject click = toGateway("ActionCommand", "\"productId\":\"Platform\"").getJSONObject("additionalData");
        assertEquals("DIALOG_WATCHDOG1.WatchdogButton2", click.getString("componentId"));
        assertEquals("click", click.getString("commandType"));
    }
}
