/*
 * Exercises the auth service provider, with the test playing both the gateway on the "auth"
 * channel and a decolet app with product 12345. Each test builds a new SystemWrapperService and
 * AuthServiceProvider, waits for the provider's "started" message, then binds the auth service.
 * Adding the first listener and removing the last one send a request that blocks until the gateway
 * answers. Those calls therefore run on the app executor, so the test thread can await the request
 * and reply. Adds and removes that leave other listeners in place return at once, and each
 * Listener queues its events so their order can be checked.
 */
package jp.co.velralio.dsdk.decolet.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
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

import jp.co.velralio.dsdk.decolet.Dialogs;
import jp.co.velralio.dsdk.decolet.GatewayPeer;
import jp.co.velralio.dsdk.decolet.Host;
import jp.co.velralio.dsdk.decolet.auth.service.AuthReleaseEvent;
import jp.co.velralio.dsdk.decolet.auth.service.AuthSetupEvent;
import jp.co.velralio.dsdk.decolet.auth.service.IAuthListener;
import jp.co.velralio.dsdk.decolet.auth.service.IAuthService;
import jp.co.velralio.dsdk.decolet.auth.service.LoginEvent;
import jp.co.velralio.dsdk.decolet.auth.service.LogoutEvent;
import jp.co.velralio.dsdk.decolet.system.ISystemAppService;
import jp.co.velralio.dsdk.decolet.system.LockMachineState;
import jp.co.velralio.dsdk.decolet.system.SystemWrapperService;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceTest {
    /**
     * Template for a gateway login; %d is the message id, so the provider's later
     * notifyListenerProcEnd can be matched by the same id (77 gives "\"id\":77").
     */
    private static final String LOGIN = "{\"command\":\"login\",\"id\":%d,\"productId\":\"12345\",\"result\":0,"
            + "\"authType\":1,\"authTypeDetail\":[50,51],\"userName\":\"Sato\",\"userId\":\"0042\"}";

    /**
     * Cached pool, so a binder call blocked on an unanswered gateway request never holds up
     * another; tearDown's shutdownNow interrupts whatever is still waiting.
     */
    private final ExecutorService app = Executors.newCachedThreadPool();
    private GatewayPeer gateway;
    private ServiceController<SystemWrapperService> system;
    private ServiceController<AuthServiceProvider> provider;
    /**
     * Replaced in the first test by a proxy over Host.remote, so calls are marshalled as from
     * another process.
     */
    private IAuthService auth;

    /** A decolet app's listener, keeping every event it is handed. */
    static class Listener extends IAuthListener.Stub {
        /**
         * Events can arrive on other threads, so a blocking queue lets next wait for them instead
         * of polling a list.
         */
        final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

        @Override
        public void login(LoginEvent event) {
            events.add(event);
        }

        @Override
        public void logout(LogoutEvent event) {
            events.add(event);
        }

        @Override
        public void setup(AuthSetupEvent event) {
            events.add(event);
        }

        @Override
        public void release(AuthReleaseEvent event) {
            events.add(event);
        }

        @SuppressWarnings("unchecked")
        <T> T next(Class<T> type) throws InterruptedException {
            Object event = events.poll(10, TimeUnit.SECONDS);
            assertTrue("expected " + type.getSimpleName() + " but got " + event, type.isInstance(event));
            return (T) event;
        }
    }

    /** A listener whose process can die: it keeps what the app links to its death. */
    static class Mortal extends Listener {
        /**
         * Set when the service links to this listener's death; tests call binderDied on it to act
         * as if the app's process died, so it is null until addFirst has registered the listener.
         */
        private IBinder.DeathRecipient death;

        @Override
        public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
            death = recipient;
        }
    }

    @Before
    public void setUp() throws Exception {
        gateway = GatewayPeer.get();
        // The receiver and owner are statics that outlive the previous test's application, so they
        // are cleared before any service is created.
        Host.resetProcessState();
        // Clears messages left by an earlier test, so await cannot match a stale request.
        gateway.clear();
        system = Robolectric.buildService(SystemWrapperService.class).create();
        provider = Robolectric.buildService(AuthServiceProvider.class).create();
        auth = IAuthService.Stub.asInterface(provider.get().onBind(new Intent()));
        // Waits for the provider's start message with id 0, so every test begins after the
        // provider has announced itself.
        gateway.await("auth", "\"command\":\"started\"", "\"id\":0");
    }

    @After
    public void tearDown() {
        provider.destroy();
        system.destroy();
        app.shutdownNow();
    }

    private Future<Integer> add(IAuthListener listener) {
        // Run on the pool because the first add blocks until answer replies; the Future carries
        // the provider's result.
        return app.submit(() -> auth.addAuthListener("12345", listener));
    }

    private Future<Integer> remove(IAuthListener listener) {
        return app.submit(() -> auth.removeAuthListener("12345", listener));
    }

    /** Waits for the app's listener request and answers it with the result. */
    private void answer(String command, int result) throws Exception {
        reply(gateway.await("auth", "\"command\":\"" + command + "\"", "\"12345\""), result);
    }

    private void reply(JSONObject request, int result) throws Exception {
        // The answer repeats the request's command with "Ans" and its id so the provider can pair
        // them; a request "addAuthListener" with id 5 gets "addAuthListenerAns", id 5, result 1.
        gateway.send("auth", "{\"command\":\"" + request.getString("command") + "Ans\",\"id\":"
                + request.getLong("id") + ",\"productId\":\"12345\",\"result\":" + result + "}");
    }

    /**
     * Only valid when no listener for 12345 exists yet, because only then does the provider ask
     * the gateway.
     */
    private void addFirst(Listener listener) throws Exception {
        Future<Integer> added = add(listener);
        answer("addAuthListener", 1);
        assertEquals(1, (int) added.get(10, TimeUnit.SECONDS));
    }

    private void removeLast(Listener listener) throws Exception {
        Future<Integer> removed = remove(listener);
        answer("removeAuthListener", 1);
        assertEquals(1, (int) removed.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void listenersHearTheGatewaysAuthEventsAndTheAppsRequestsReachIt() throws Exception {
        // the decolet app's calls and its listener's events cross the binder as in another process
        auth = IAuthService.Stub.asInterface(Host.remote(auth.asBinder()));
        Listener first = new Listener();
        IAuthListener firstInApp = IAuthListener.Stub.asInterface(Host.remote(first));
        Future<Integer> added = add(firstInApp);
        JSONObject request = gateway.await("auth", "\"command\":\"addAuthListener\"", "\"12345\"");
        // While the first add waits for the gateway both locks are held; they are released once
        // the answer of 1 arrives.
        assertTrue(LockMachineState.getInstance().isLockedPowerOff());
        assertTrue(LockMachineState.getInstance().isLockedOffline());
        reply(request, 1);
        assertEquals(1, (int) added.get(10, TimeUnit.SECONDS));
        assertFalse(LockMachineState.getInstance().isLockedPowerOff());
        assertFalse(LockMachineState.getInstance().isLockedOffline());

        gateway.send("auth", String.format(LOGIN, 77));
        LoginEvent login = first.next(LoginEvent.class);
        assertEquals("Sato", login.getUserName());
        assertEquals("0042", login.getUserId());
        assertEquals(1, login.getAuthType());
        assertArrayEquals(new int[] {50, 51}, login.getAuthTypeDetail());
        // After handing a login to its listeners, the provider reports it done with the login's id
        // and kind.
        gateway.await("auth", "\"command\":\"notifyListenerProcEnd\"", "\"id\":77", "\"kind\":\"login\"");

        Listener second = new Listener();
        // Called on the test thread because a listener already exists, so no gateway answer is
        // needed; the new listener is handed the kept login at once.
        assertEquals(1, auth.addAuthListener("12345", second));
        assertEquals("Sato", second.next(LoginEvent.class).getUserName());

        Dialogs dialogs = new Dialogs();
        ISystemAppService owner = ISystemAppService.Stub.asInterface(
                system.get().onBind(new Intent(ISystemAppService.class.getName())));
        owner.registerCallback(dialogs);
        owner.ownerReq(23456);
        // Taking panel ownership for 23456 drives the callbacks in this order; each later gateway
        // message is checked against the exact callbacks it causes.
        dialogs.expect("0:true", "1:false");
        gateway.send("auth", "{\"command\":\"display\",\"id\":78,\"productId\":\"23456\",\"display\":10}");
        gateway.await("auth", "\"command\":\"displayAns\"", "\"id\":78");
        dialogs.expect("1:true");
        // A display value of 10 for 23456 leaves that product's window state at USAGELIMIT.
        assertEquals(AuthWindowManager.State.USAGELIMIT, AuthWindowManager.getInstance().getState("23456"));
        gateway.send("auth", "{\"command\":\"display\",\"id\":79,\"productId\":\"23456\",\"display\":0}");
        dialogs.expect("1:false", "0:false");
        gateway.send("auth", "{\"command\":\"control\",\"id\":80,\"control\":true}");
        gateway.await("auth", "\"command\":\"controlAns\"", "\"id\":80");
        dialogs.expect("0:true");
        gateway.send("auth", "{\"command\":\"control\",\"id\":81,\"control\":false}");
        dialogs.expect("1:false", "0:false");
        owner.notifyOwnerRelease(23456);

        auth.requestLogoutUsercode("12345");
        gateway.await("auth", "\"command\":\"logoutUsercode\"", "\"12345\"");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("jp.co.velralio.advop.auth.PRESSED_AUTH_BUTTON").putExtra("kind", 1));
        gateway.await("auth", "\"command\":\"externalAuthLogoutReq\"");

        // Returns 1 at once because second is still registered; only removing second, the last,
        // goes through the gateway.
        assertEquals(1, auth.removeAuthListener("12345", firstInApp));
        removeLast(second);
    }

    @Test
    public void aLaterListenerIsReplayedTheKeptSetupAndLoginWithTheDetailLeftByAPartialLogout()
            throws Exception {
        Listener first = new Listener();
        addFirst(first);
        // Setup, login and a logout that names only detail [51], sent before any event is read, so
        // the listener must see them in this order.
        gateway.send("auth", "{\"command\":\"setup\",\"id\":90,\"productId\":\"12345\",\"authType\":1,"
                + "\"authTypeDetail\":[50]}");
        gateway.send("auth", String.format(LOGIN, 91));
        gateway.send("auth", "{\"command\":\"logout\",\"id\":92,\"productId\":\"12345\",\"result\":0,"
                + "\"authType\":1,\"authTypeDetail\":[51]}");
        first.next(AuthSetupEvent.class);
        first.next(LoginEvent.class);
        assertArrayEquals(new int[] {51}, first.next(LogoutEvent.class).getAuthTypeDetail());
        gateway.await("auth", "\"command\":\"notifyListenerProcEnd\"", "\"id\":92", "\"kind\":\"logout\"");

        Listener later = new Listener();
        assertEquals(1, auth.addAuthListener("12345", later));
        assertArrayEquals(new int[] {50}, later.next(AuthSetupEvent.class).getAuthTypeDetail());
        LoginEvent replayed = later.next(LoginEvent.class);
        assertEquals("Sato", replayed.getUserName());
        // The replayed login carries [51], not the login's own [50, 51], while the replayed setup
        // keeps its [50].
        assertArrayEquals(new int[] {51}, replayed.getAuthTypeDetail());
        // The replay goes only to the new listener; the earlier one gets nothing more.
        assertNull(first.events.poll(200, TimeUnit.MILLISECONDS));

        assertEquals(1, auth.removeAuthListener("12345", later));
        removeLast(first);
    }

    @Test
    public void aRefusedRemovalOfTheLastListenerKeepsItRegistered() throws Exception {
        Listener listener = new Listener();
        addFirst(listener);

        Future<Integer> removed = remove(listener);
        answer("removeAuthListener", -3);
        // A refused removal hands the gateway's result back to the app and keeps the listener,
        // which still hears login 95.
        assertEquals(-3, (int) removed.get(10, TimeUnit.SECONDS));
        gateway.send("auth", String.format(LOGIN, 95));
        listener.next(LoginEvent.class);

        removeLast(listener);
        // Once removed, removing the same listener again returns -2 without any gateway request.
        assertEquals(-2, auth.removeAuthListener("12345", listener));
    }

    @Test
    public void aRefusedAddLeavesNoRegistration() throws Exception {
        Listener listener = new Listener();
        Future<Integer> added = add(listener);
        answer("addAuthListener", -1);
        assertEquals(-1, (int) added.get(10, TimeUnit.SECONDS));

        gateway.send("auth", String.format(LOGIN, 96));
        // The login is still reported done even with no listener registered, and the refused
        // listener receives nothing.
        gateway.await("auth", "\"command\":\"notifyListenerProcEnd\"", "\"id\":96");
        assertNull(listener.events.poll(200, TimeUnit.MILLISECONDS));

        // A later add asks the gateway again, showing the refused add left no registration.
        addFirst(listener);
        removeLast(listener);
    }

    @Test
    public void theLastListenerWhoseProcessDiesIsRemovedAndTheNextIsFirstAgain() throws Exception {
        Mortal listener = new Mortal();
        addFirst(listener);
        // Run on the pool because the death removes the last listener, which waits for the
        // removeAuthListener answer given next.
        app.submit(() -> listener.death.binderDied());
        answer("removeAuthListener", 1);

        Listener next = new Listener();
        // addFirst expects a new gateway request, so this passes only if the dead listener was
        // dropped.
        addFirst(next);
        removeLast(next);
    }

    @Test
    public void anAlreadyAddedAnswerRemovesTheOldRegistrationAndAddsAgain() throws Exception {
        Listener listener = new Listener();
        Future<Integer> added = add(listener);
        // A -2 answer makes the provider remove the old registration and then add again; the
        // caller sees only the final result of 1.
        answer("addAuthListener", -2);
        answer("removeAuthListener", 1);
        answer("addAuthListener", 1);
        assertEquals(1, (int) added.get(10, TimeUnit.SECONDS));
        gateway.send("auth", String.format(LOGIN, 97));
        listener.next(LoginEvent.class);

        removeLast(listener);
    }
}
