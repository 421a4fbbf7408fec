/*
 * Holds one authentication State per product id in a process-wide singleton and reports each real
 * change to SystemWrapperService. A lock flag, set by lockWindow, ties NONE to WAITING: locking
 * moves every product at NONE to WAITING, later updates to NONE are stored as WAITING, and
 * unlocking moves WAITING products back to NONE. The state methods are synchronized on the
 * instance, so a lock sweep and a state update never interleave.
 */
package jp.co.velralio.dsdk.decolet.auth;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.velralio.dsdk.decolet.system.SystemWrapperService;

/**
 * ウインドウ表示状態管理と、外部認証アプリへの送信データ制御を行います。
 *
 */
public class AuthWindowManager {

    private static final String TAG = "AWM";

    private static final AuthWindowManager INSTANCE = new AuthWindowManager();

    /**
     * Products never updated are absent and read as NONE.
     */
    private Map<String, State> states = new ConcurrentHashMap<String, State>();

    private volatile boolean control = false;

    private AuthWindowManager() {
    }

    /**
     * インスタンスを返します。
     *
     * @return インスタンス
     */
    public static final AuthWindowManager getInstance() {
        return INSTANCE;
    }

    /**
     * ロック状態を更新します。
     *
     * @param control ロック状態
     */
    synchronized void lockWindow(boolean control) {
        Debugger.log(TAG, "lockControl called.", 2);
        this.control = control;

        // ConcurrentHashMap iteration tolerates the puts made during the loop; only values of
        // existing keys change, so no key is added or dropped.
        final Set<String> set = states.keySet();
        final Iterator<String> ite = set.iterator();
        while (ite.hasNext()) {
            String pid = ite.next();
            State state = getState(pid);
            // Example: locking with one product at NONE and one at LOGIN_BASIC moves only the
            // first to WAITING and reports it.
            if (control && state == State.NONE) {
                updateState(pid, State.WAITING);
            }
            if (!control && state == State.WAITING) {
                // control is already false here, so updateState stores NONE instead of turning it
                // back into WAITING.
                updateState(pid, State.NONE);
            }
        }
        Debugger.log(TAG, "lock[" + control + "]", 3);
    }

    /**
     * 状態を更新します。
     *
     * @param productId プロダクトID
     * @param state 状態
     */
    synchronized void updateState(String productId, int state) {
        if (productId == null) throw new NullPointerException();

        // The int comes from a display task; 0x14 maps to WAITING, and a number outside the enum
        // throws IllegalArgumentException.
        updateState(productId, State.valueOf(state));
    }

    private void updateState(String productId, State state) {
        Debugger.log(TAG, "update called.", 2);

        State newState = state;
        // Example: while locked, a display value of 0 is stored as WAITING.
        if (control && state == State.NONE) newState = State.WAITING;

        State oldState = states.get(productId);
        // An unseen product has null here, so its first update is always stored and reported, even
        // as NONE.
        if (oldState != newState) {
            states.put(productId, newState);
            Debugger.log(TAG, "update[pid=" + productId + ","
                    + oldState + "->" + newState + "]", 0);

            //SystemWrapperService にも状態を送信する
            SystemWrapperService.getInstance().updateAuthState(productId, getState(productId));
        }
    }

    /**
     * 状態を返します。
     *
     * @param productId プロダクトID
     */
    public synchronized State getState(String productId) {
        Debugger.log(TAG, "getState called.", 1);

        if (productId == null) throw new NullPointerException();

        State state = states.get(productId);
        if (state == null) state = State.NONE;
        Debugger.log(TAG, "return[pid=" + productId + ",state=" + state.name() + "]",
                3);
        return state;
    }

    /**
     * Each number is the int value accepted by updateState(String, int).
     */
    public enum State {
        NONE(0x00),
        LOGIN_BASIC(0x01),
        LOGIN_UC(0x02),
        LOGIN_CHARGE(0x03),
        LOGIN_CHARGE_BASIC(0x04),
        LOGIN_CHARGE_UC(0x05),
        USAGELIMIT(0x0A),
        WAITING(0x14);

        private final int number;

        private State(int number){
            this.number = number;
        }

        private static State valueOf(int number) {
            for (State state : values()) {
                if (state.number == number) return state;
            }
            throw new IllegalArgumentException(number + " is invalid value.");
        }
    }
}
