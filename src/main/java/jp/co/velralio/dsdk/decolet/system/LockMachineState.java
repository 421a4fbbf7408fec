/*
 * Tracks two separate locks, power-off and offline, each as a collection of the keys of callers
 * holding it. A lock counts as held while any key remains, so every caller that locked must unlock
 * with an equal key before the is-locked check returns false. One shared instance comes from
 * getInstance.
 */
package jp.co.velralio.dsdk.decolet.system;

import java.util.concurrent.LinkedBlockingQueue;

public class LockMachineState {
    private static LockMachineState instance = new LockMachineState();

    /**
     * Queues used as sets: lockState never adds a key already present, so each key appears at most
     * once.
     */
    private LinkedBlockingQueue<Object> powerOffQ = null;
    private LinkedBlockingQueue<Object> offlineQ = null;

    private LockMachineState() {
        powerOffQ = new LinkedBlockingQueue<Object>();
        offlineQ = new LinkedBlockingQueue<Object>();
    }

    public static LockMachineState getInstance() {
        return instance;
    }

    /**
     * 電源OFF不可設定。<br>
     * 既に同じ呼び出し元で不可状態であった場合もtrueを返す。<br>
     *
     * @param callerSignature
     * 呼び出し元を識別するキー
     * @return true : 電源OFF不可に設定出来た場合、また既に同一呼び出し元で電源OFF不可に設定されている場合。<br>
     * false : パラメータがnullの場合、もしくは設定に失敗した場合。
     */
    public boolean lockPowerOff(Object callerSignature) {
        // Locking twice with one key leaves one entry, so a single unlock releases it; e.g. A
        // locks twice, unlocks once, and isLockedPowerOff returns false.
        return lockState(powerOffQ, callerSignature);
    }

    /**
     * 電源OFF不可解除。<br>
     *
     * @param callerSignature
     * 呼び出し元を識別するキー
     * @return true : 電源OFF不可の解除を行った場合。<br>
     * false : パラメータがnullの場合、もしくは同一呼び出し元で未設定の場合。
     */
    public boolean unlockPowerOff(Object callerSignature) {
        return unlockState(powerOffQ, callerSignature);
    }

    /**
     * 電源OFF不可の状態を返す。<br>
     *
     * @return true : どれかのアプリが電源OFF不可に設定している場合。<br>
     * false : 未設定の場合。
     */
    public boolean isLockedPowerOff() {
        // E.g. A and B lock, A unlocks: still true until B unlocks too.
        return isLockedState(powerOffQ);
    }

    /**
     * オフライン設定。<br>
     * 既に同じ呼び出し元でオフラインであった場合もtrueを返す。<br>
     *
     * @param callerSignature
     * 呼び出し元を識別するキー
     * @return true : オフライン設定に出来た場合。また既に同一呼び出し元でオフライン設定になっている場合。<br>
     * false : パラメータがnullの場合、もしくは設定に失敗した場合。
     */
    public boolean lockOffline(Object callerSignature) {
        return lockState(offlineQ, callerSignature);
    }

    /**
     * オフライン解除。<br>
     *
     * @param callerSignature
     * 呼び出し元を識別するキー
     * @return true : オフライン解除を行った場合。<br>
     * false : パラメータがnullの場合、もしくは同一呼び出し元で未設定の場合。
     */
    public boolean unlockOffline(Object callerSignature) {
        return unlockState(offlineQ, callerSignature);
    }

    /**
     * オフラインの状態を返す。<br>
     *
     * @return true : どれかのアプリがオフライン設定している場合。<br>
     * false : 未設定の場合。
     */
    public boolean isLockedOffline() {
        return isLockedState(offlineQ);
    }

    /**
     * Synchronized so the contains check and the offer act as one step; otherwise two threads with
     * equal keys could both add. Keys match by equals.
     */
    private synchronized boolean lockState(LinkedBlockingQueue<Object> q, Object callerSignature) {
        boolean result = false;
        if (callerSignature != null) {
            if (q.contains(callerSignature)) {
                result = true;
            }
            else {
                // The queues have no capacity set, so offer fails only at Integer.MAX_VALUE
                // entries.
                result = q.offer(callerSignature);
            }
        }
        return result;
    }

    private synchronized boolean unlockState(LinkedBlockingQueue<Object> q, Object callerSignature) {
        boolean result = false;
        if (callerSignature != null) {
            // false when the key was not held, e.g. unlocking a key never locked.
            result = q.remove(callerSignature);
        }
        return result;
    }

    /**
     * Not synchronized; LinkedBlockingQueue allows isEmpty alongside other threads' changes.
     */
    private boolean isLockedState(LinkedBlockingQueue<Object> q) {
        return !q.isEmpty();
    }
}
