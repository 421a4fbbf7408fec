/*
 * Runs as a sticky, bound service that connects client apps using the ISystemAppService binder
 * with a socket message channel started through DecoletManager. On creation it starts that
 * manager, registers broadcast receivers, and hands its Messenger to SystemMsgListenerImpl so
 * incoming channel messages reach SysMsgHandler on the main looper. A client's ownerReq records
 * its product id in the static ownerProductId, sends req_panelowner and waits on a worker thread
 * for the matching res_panelowner, which the handler forwards through a queue the two share.
 * Dialog changes reach registered callbacks only while their product id equals ownerProductId.
 * Screen switches move between the top activity and the legacy activity, and savedActivityInfo
 * remembers where to return.
 */
package jp.co.velralio.dsdk.decolet.system;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.dsdk.decolet.R;
import jp.co.velralio.dsdk.decolet.auth.AuthWindowManager;
import jp.co.velralio.dsdk.decolet.common.ProductIdHelper;
import jp.co.velralio.dsdk.decolet.systemactivity.manager.SystemActivityManager;

public class SystemWrapperService extends Service {
    private static final String TAG = "CSPF_SWS";
    private static final String CLASSNAME = "[" + SystemWrapperService.class.getSimpleName() + "]";

    public static final String PACKAGE_NAME_LEGACY = "jp.co.velralio.advop.legacy";
    public static final String CLASS_NAME_LEGACY = "jp.co.velralio.advop.legacy.act.LCDActivity";

    /**
     * Dialog codes passed to each callback's onDialogChanged; the same code is sent with true to
     * show that dialog and with false to hide it.
     */
    private static final int DIALOG_PLEASE_WAIT = 0;
    private static final int DIALOG_USER_LIMIT = 1;
    private static final int DIALOG_LICENSE_EXPIRE = 2;
    private static final int DIALOG_XLET_ERROR = 3;

    private static final String INTENT_ACTION_MOVE_HOME_AVAILABLE = "jp.co.rioch.advop.stateinfo.MOVE_HOME_AVAILABLE";
    private static final String INTENT_KEY_MOVE_HOME = "move_home";

    private static final String INTENT_ACTION_GET_SPECIALTY_DISP_STATE = "jp.co.velralio.advop.monitorservice.GET_SPECIALTY_DISP_STATE";

    private static final String SYSTEM_ACTIVITY_PACKAGE = "jp.co.velralio.dsdk.decolet";
    private static final String SYSTEM_ACTIVITY_NEAREND =
            "jp.co.velralio.dsdk.decolet.systemactivity.NearEndActivity";
    private static final String SYSTEM_ACTIVITY_WATCHDOG =
            "jp.co.velralio.dsdk.decolet.systemactivity.WatchDogActivity";
    private static final String SYSTEM_ACTIVITY_ERROR =
            "jp.co.velralio.dsdk.decolet.systemactivity.ErrorWindowActivity";
    private static final String SYSTEM_ACTIVITY_MEMORYSHORTAGE =
            "jp.co.velralio.dsdk.decolet.systemactivity.MemoryShortageActivity";
    private static final String SYSTEM_ACTIVITY_OVERMAX =
            "jp.co.velralio.dsdk.decolet.systemactivity.OverMaxActivity";
    private static final String SYSTEM_ACTIVITY_JAVALOGO =
            "jp.co.velralio.dsdk.decolet.systemactivity.JavaLogoActivity";
    private static final String SYSTEM_ACTIVITY_ESALOGO =
            "jp.co.velralio.dsdk.decolet.systemactivity.EsaLogoActivity";

    private static final String LEGACY_SERVICE_CLASS =
            "jp.co.velralio.advop.legacyappmanager.LegacyAppActivity";
    public static final String LEGACY_SERVICE_PACKAGE =
            "jp.co.velralio.advop.legacyappmanager";

    /**
     * Shared by the whole process; set by registSystemBroadcastReceiver and cleared in onDestroy,
     * so a second registration happens only after the first has been undone.
     */
    private static SystemBroadcastReceiver receiver = null;
    private static SystemWrapperService instance = null;
    /**
     * Product id of the app that currently holds ownership, or -1 for none. It is set by ownerReq,
     * reset by notifyOwnerRelease and clearState, and compared in notifyCallbacks so only the
     * owner receives dialog changes. Being static, it keeps its value across service instances
     * within the process.
     */
    private static int ownerProductId = -1;

    private StateInfoHandler stateInfoHandler = null;
    /**
     * Binder callbacks registered by clients; RemoteCallbackList drops an entry by itself when its
     * client process dies.
     */
    private final RemoteCallbackList<ISystemAppServiceCallback> mCallbacks
            = new RemoteCallbackList<ISystemAppServiceCallback>();

    private SystemActivityManager sysActMgr = null;

    /**
     * Cleared by changeLegacy; returnFromLegacy brings back the saved activity only while this is
     * false.
     */
    public boolean homeDisplayed = false;
    /**
     * Last specialty display state received. mSpDispReceiver writes it on spDispThread and
     * getSpecialtyDispState reads it, so it keeps the previous value when no answer arrives in
     * time.
     */
    private boolean spDispState = false;
    /**
     * Monitor that getSpecialtyDispState waits on and mSpDispReceiver notifies.
     */
    private Object lock = new Object();
    /** Takes the specialty display answer off the main thread, which may be the one waiting. */
    private HandlerThread spDispThread = null;
    /**
     * Final receiver of the ordered GET_SPECIALTY_DISP_STATE broadcast. getResultExtras(true)
     * yields an empty bundle instead of null, so when no receiver set the key the state reads as
     * false.
     */
    private BroadcastReceiver mSpDispReceiver = new BroadcastReceiver() {
        private static final String INTENT_EXTRA_KEY_SPECIALTY_DISP_STATE =
                "SPECIALTY_DISP_STATE";

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle results = getResultExtras(true);
            boolean state = results
                    .getBoolean(INTENT_EXTRA_KEY_SPECIALTY_DISP_STATE);
            // Written before the notify so the waiting thread sees the new value once it wakes and
            // reacquires the lock.
            spDispState = state;
            synchronized (lock) {
                try {
                    lock.notify();
                } catch (Exception e) {
                }
            }
            Log.i(TAG, SystemWrapperService.CLASSNAME
                    + INTENT_EXTRA_KEY_SPECIALTY_DISP_STATE + "=" + state);
        }
    };

    /**
     * Activity to return to after the legacy screen; set in changeLegacy and cleared by
     * returnFromLegacy or clearState.
     */
    private ActivityInfo savedActivityInfo = null;
    /**
     * Top activity captured when a system screen is shown for the owner; changeLegacy uses it
     * instead of the top when one of this package's system screens is in front, so the return goes
     * back to the app.
     */
    private ActivityInfo savedApliActivityInfo = null;

    /**
     * Returns the instance from the latest onCreate, or null if none has been created yet;
     * onDestroy does not clear it.
     */
    public static SystemWrapperService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, CLASSNAME + "onCreate");
        instance = this;
        // Started before any getSpecialtyDispState call can use its looper, and quit again in
        // onDestroy.
        spDispThread = new HandlerThread("SpDispState");
        spDispThread.start();

        // Port comes from resources; if the string is not an integer, for example "abc", the parse
        // fails and 65000 stays in use.
        String portStr = getString(R.string.port);
        int port = 65000;
        try {
            port = Integer.parseInt(portStr);
        } catch (Exception e) {
        }
        String hostname = getString(R.string.host_name);
        DecoletManager dm = DecoletManager.getInstance();
        dm.setPort(port);
        dm.setHostName(hostname);
        dm.start();

        // SystemActivity変更ブロードキャストレシーバ登録
        registSystemBroadcastReceiver();

        // Socket通信リスナ登録
        MsgListener ml = SystemMsgListenerImpl.getInstance();
        // Fetched after the manager starts; if it is null, no listener is added for "ch_system"
        // and only the Messenger registration below takes place.
        MsgReceiver mr = DecoletManager.getInstance().getMsgReceiver();
        if (null != mr) {
            mr.addListener("ch_system", ml);
        }
        Log.d(TAG, CLASSNAME + "addListener");

        // addMessenger
        SystemMsgListenerImpl.getInstance().addMessenger(mMessenger);

        sysActMgr = SystemActivityManager.getInstance();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, CLASSNAME + "onDestroy");
        // Unregisters every callback and makes later broadcasts on this list deliver nothing.
        mCallbacks.kill();
        SystemMsgListenerImpl.getInstance().removeMessenger(mMessenger);
        if (receiver != null) {
            // registered by this service, so a new one registers again
            unregisterReceiver(receiver);
            receiver = null;
        }
        spDispThread.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binds only when the intent action equals the fully qualified ISystemAppService name; any
        // other action gets null and no binder is returned.
        return ISystemAppService.class.getName().equals(intent.getAction()) ? mBinder : null;
    }

    private final ISystemAppService.Stub mBinder = new ISystemAppService.Stub() {
        /**
         * アプリからのownerリクエスト処理
         */
        @Override
        public boolean ownerReq(final int productId) throws RemoteException {
            // Returns true once the request has been sent, without waiting for the reply. The
            // reply is handled by the task below, which shows the error dialog and hides the wait
            // dialog on a timeout, a non-numeric id or a false result.
            Log.i(TAG, CLASSNAME + "mBinder ownerReq productId=" + productId);

            // Set before any notification, because notifyCallbacks only delivers to the owner;
            // without this the wait dialog just below would be dropped.
            ownerProductId = productId;

            notifyCallbacks(productId, DIALOG_PLEASE_WAIT, true);

            // 120秒Timeout付きでowner takeアプリからの返信を別スレッドで待ち受ける
            // The handler forwards res_panelowner replies only while a queue is set; it is set
            // before the request is sent, so a quick reply is not dropped.
            final LinkedBlockingQueue<SystemMessage> queue
                    = new LinkedBlockingQueue<SystemMessage>();
            handler.setOwnerResQueue(queue);
            Callable<Boolean> task = new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    boolean ret = false;
                    // Loops because replies for other product ids, and messages without
                    // product_id, arrive on the same queue. Those are skipped, and each new poll
                    // starts a fresh 120-second timeout.
                    while (true) {
                        try {
                            SystemMessage sm = queue.poll(120, TimeUnit.SECONDS);
                            if (sm == null) {
                                Log.w(TAG, CLASSNAME + "ownerRes TIMEOUT");
                                notifyCallbacks(productId, DIALOG_XLET_ERROR, true);
                                notifyCallbacks(productId, DIALOG_PLEASE_WAIT, false);
                                break;
                            }
                            Log.d(TAG, CLASSNAME + "queue get " + sm);
                            String productIdStr = sm.get("product_id");
                            if (productIdStr != null) {
                                int resId = 0;
                                try {
                                    resId = Integer.parseInt(productIdStr);
                                } catch (NumberFormatException e) {
                                    Log.d(TAG, CLASSNAME + "ownerRes return NOT number");
                                    notifyCallbacks(productId, DIALOG_XLET_ERROR, true);
                                    notifyCallbacks(productId, DIALOG_PLEASE_WAIT, false);
                                    break;
                                }
                                // Any reply for this product ends the wait. For product 12 with
                                // product_id "12" and result "false", the error dialog is shown
                                // and the wait dialog hidden, and reason is still examined
                                // afterwards.
                                if (productId == resId) {
                                    // このTaskが待つownerRes問い合わせを受信した
                                    String resStr = sm.get("result");
                                    if ((resStr != null) && resStr.equals("true")) {
                                        ret = true;
                                    } else {
                                        Log.w(TAG, CLASSNAME + "ownerRes return false");
                                        notifyCallbacks(productId, DIALOG_XLET_ERROR, true);
                                        notifyCallbacks(productId, DIALOG_PLEASE_WAIT, false);
                                    }
                                    String reason = sm.get("reason");
                                    if (reason != null) {
                                        // Expiration also shows the license dialog. Memoryshortage
                                        // or overmax switch to the matching system screen through
                                        // a generated display message.
                                        if (reason.equals("expiration")) {
                                            notifyCallbacks(productId, DIALOG_LICENSE_EXPIRE, true);
                                            break;
                                        } else if (reason.equals("memoryshortage")
                                                || reason.equals("overmax")) {
                                            changeSystemActivity(reason, productIdStr);
                                        }
                                    }
                                    break;
                                } else if (resId == -1) {
                                    // owner解放通知を受信したので待ち受けを終了
                                    break;
                                }
                            }
                        } catch (InterruptedException e) {
                            // タスクのキャンセルによる割り込み
                            break;
                        }
                    }
                    // Clears the queue so later replies are no longer forwarded to a task that has
                    // finished, unless a newer request has set its own.
                    if (handler.getOwnerResQueue() == queue) {
                        handler.setOwnerResQueue(null);
                    }
                    return ret;
                }
            };
            // Each request gets its own single-thread executor, so requests that overlap each wait
            // on a separate thread.
            ExecutorService service = Executors.newSingleThreadExecutor();
            Future<Boolean> future = null;
            try {
                future = service.submit(task);
                // no other task comes, so its thread ends with this one
                service.shutdown();
            } catch (RejectedExecutionException e) {
                Log.w(TAG, CLASSNAME + "ownerRes task rejected");
                notifyCallbacks(productId, DIALOG_XLET_ERROR, true);
                notifyCallbacks(productId, DIALOG_PLEASE_WAIT, false);
                return false;
            }

            // owner takeアプリへの問い合わせ
            MsgSender sender = DecoletManager.getInstance().getMsgSender();
            if (sender != null) {
                Log.d(TAG, CLASSNAME + "mBinder send");
                // For productId 12 this sends
                // {"command":"req_panelowner","param":{"product_id":"12"}}; productId is an int,
                // so it needs no escaping.
                String msg = "{\"command\":\"req_panelowner\",\"param\":{\"product_id\":\""
                        + productId + "\"}}";
                boolean sendRet = sender.send("gw_system", msg);
                // No reply can follow a failed send, so the waiting task is cancelled, which
                // interrupts its poll, and the handler's queue is cleared.
                if (sendRet == false) {
                    notifyCallbacks(productId, DIALOG_XLET_ERROR, true);
                    notifyCallbacks(productId, DIALOG_PLEASE_WAIT, false);
                    future.cancel(true);
                    handler.setOwnerResQueue(null);
                    return false;
                }
                // user limit骨表示チェック
                AuthWindowManager manager = AuthWindowManager.getInstance();
                // State is looked up by the decimal string of the product id; a state not listed
                // in the switch leads to no action.
                AuthWindowManager.State state = manager.getState(Integer.toString(productId));

                switch (state) {
                    case NONE:
                        // Not yet authenticated: the user limit dialog is hidden while the wait
                        // dialog sent above stays.
                        notifyCallbacks(productId, DIALOG_USER_LIMIT, false);
                        break;
                    case LOGIN_UC:
                    case LOGIN_CHARGE:
                    case LOGIN_CHARGE_UC:
                        // Any logged-in state switches straight to the legacy screen for this
                        // product.
                        changeLegacy(productId);
                        break;
                    case USAGELIMIT:
                        notifyCallbacks(productId, DIALOG_USER_LIMIT, true);
                        break;
                    case WAITING:
                        notifyCallbacks(productId, DIALOG_PLEASE_WAIT, true);
                        break;
                }
            } else {
                Log.d(TAG, CLASSNAME + "mBinder sender is null");
                notifyCallbacks(productId, DIALOG_XLET_ERROR, true);
                notifyCallbacks(productId, DIALOG_PLEASE_WAIT, false);
                future.cancel(true);
                handler.setOwnerResQueue(null);
                return false;
            }
            return true;
        }

        /**
         * アプリからのowner解放処理
         */
        @Override
        public void notifyOwnerRelease(int productId) throws RemoteException {
            Log.i(TAG, CLASSNAME + "mBinder notifyOwnerRelease productId=" + productId);
            // Clears ownership first. If an ownerReq task is waiting, a res_panelowner with
            // product_id -1 is put on its queue so the task stops without dialogs.
            ownerProductId = -1;
            LinkedBlockingQueue<SystemMessage> queue = handler.getOwnerResQueue();
            if (queue != null) {
                SystemMessage sm = new SystemMessage(
                        "{\"command\":\"res_panelowner\",\"param\":{\"product_id\":\"-1\",\"result\":true}}");
                try {
                    queue.put(sm);
                } catch (InterruptedException e1) {
                }
            }
        }

        /**
         * コールバックの登録
         */
        @Override
        public void registerCallback(ISystemAppServiceCallback cb)
                throws RemoteException {
            // Null callbacks are ignored, for registering and for unregistering alike.
            if (null != cb) {
                mCallbacks.register(cb);
            }
        }

        /**
         * コールバックの登録解除
         */
        @Override
        public void unregisterCallback(ISystemAppServiceCallback cb)
                throws RemoteException {
            if (null != cb) {
                mCallbacks.unregister(cb);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, CLASSNAME + "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, possibly
        // calling this again with a null intent.
        return START_STICKY;
    }

    private void registSystemBroadcastReceiver() {
        // The receiver is static, so it is registered once per process while a service lives;
        // onDestroy unregisters it.
        if (receiver == null) {
            // 定数抽出
            final String[] actions = SystemBroadcastReceiver.actions;

            // レシーバー作る
            receiver = new SystemBroadcastReceiver();

            // インテントフィルター作る
            IntentFilter filter = new IntentFilter();

            // G1/G2 共通のアクション
            for (int i = 0; i < actions.length; i++) {
                filter.addAction(actions[i]);
            }

            // G2のみのアクション
            if (!isG1()) {
                final String[] g2actions = SystemBroadcastReceiver.g2actions;
                for (int i = 0; i < g2actions.length; i++) {
                    filter.addAction(g2actions[i]);
                }
            }

            // レシーバー登録
            registerReceiver(receiver, filter);

            // ハンドラ登録
            stateInfoHandler = new StateInfoHandler(getApplicationContext());
            receiver.addPackageBroadcastListener(stateInfoHandler);
            receiver.addStateInfoListener(stateInfoHandler);

            IntentFilter stateInfoIntents = new IntentFilter();
            stateInfoIntents
                    .addAction("jp.co.velralio.advop.stateinfo.APL_STATE_SDKJ_ASK");
            stateInfoIntents
                    .addAction("jp.co.velralio.advop.stateinfo.APL_STATE_SDKJ_CONFIRM");
            registerReceiver(receiver, stateInfoIntents);

            // The same receiver is registered a third time; package added, removed and changed
            // intents match only when the filter has the "package" data scheme.
            IntentFilter packageIntents = new IntentFilter();
            packageIntents.addAction(Intent.ACTION_PACKAGE_ADDED);
            packageIntents.addAction(Intent.ACTION_PACKAGE_REMOVED);
            packageIntents.addAction(Intent.ACTION_PACKAGE_CHANGED);
            packageIntents.addDataScheme("package");
            registerReceiver(receiver, packageIntents);

            Log.i(TAG, CLASSNAME + "regist SystemBroadcastReceiver");
        }
    }

    /**
     * Handler behind mMessenger. It is created with the service and uses that thread's looper, the
     * main one. Each message carries a JSON string under "MSG", which SystemMessage parses.
     */
    class SysMsgHandler extends Handler {
        /**
         * Volatile because ownerReq and its task set and read it on binder and executor threads,
         * while handleMessage reads it on the looper thread.
         */
        volatile LinkedBlockingQueue<SystemMessage> ownerResQueue = null;

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            SystemMessage sm = new SystemMessage(data.getString("MSG"));
            String cmd = null;

            cmd = sm.get("command");

            Log.d(TAG, CLASSNAME + "receive:" + sm);
            if (cmd != null) {
                if (cmd.equals("res_panelowner")) {
                    /*
                     * owner take アプリへの問い合わせ返信
                     */
                    if (ownerResQueue != null) {
                        try {
                            ownerResQueue.put(sm);
                        } catch (InterruptedException e1) {
                        }
                    }
                } else if (cmd.equals("ntf_disp_restricted")) {
                    // user limit骨ダイアログ
                    String productIdStr = sm.get("product_id");
                    String showStr = sm.get("show");
                    // The string form of notifyCallbacks drops the message when product_id or show
                    // is missing or the id is not numeric.
                    notifyCallbacks(productIdStr, DIALOG_USER_LIMIT, showStr);
                } else if (cmd.equals("ntf_disp_expiration")) {
                    // ライセンス切れダイアログ
                    String productIdStr = sm.get("product_id");
                    String showStr = sm.get("show");
                    notifyCallbacks(productIdStr, DIALOG_LICENSE_EXPIRE, showStr);
                } else if (cmd.equals("ntf_disp_wait")) {
                    // 処理待ちダイアログ
                    String productIdStr = sm.get("product_id");
                    String showStr = sm.get("show");
                    notifyCallbacks(productIdStr, DIALOG_PLEASE_WAIT, showStr);
                } else if (cmd.equals("ntf_disp_app")) {
                    // xlet error表示時は処理待ちを消す
                    String productIdStr = sm.get("product_id");
                    String showStr = sm.get("show");
                    // A true show means the app screen is displayed, so both the error and the
                    // wait dialogs are hidden; false shows the error dialog and hides the wait
                    // dialog.
                    if (showStr != null) {
                        boolean flg = Boolean.valueOf(showStr);
                        if (flg) {
                            // xlet errorの表示解除
                            notifyCallbacks(productIdStr, DIALOG_XLET_ERROR, "false");
                            // 処理待ち表示解除
                            notifyCallbacks(productIdStr, DIALOG_PLEASE_WAIT, "false");
                        } else {
                            // xlet error表示
                            notifyCallbacks(productIdStr, DIALOG_XLET_ERROR, "true");
                            notifyCallbacks(productIdStr, DIALOG_PLEASE_WAIT, "false");
                        }
                    }
                } else if (cmd.equals("ntf_disp_system")) {
                    // system骨ダイアログ
                    String showStr = sm.get("show");
                    // The screen type is read from the raw map as a BigDecimal, first under
                    // system_scrn_disp and then under system_srcn_disp.
                    Map<String, Object> map = sm.getMap();
                    BigDecimal bd = (BigDecimal) map.get("system_scrn_disp");
                    if (bd == null) {
                        bd = (BigDecimal) map.get("system_srcn_disp");
                    }
                    int scrnType = bd.intValue();
                    boolean ignore = false;
                    // Type 5 (binary 101) has bit 0x4 set and is ignored; type 3 (binary 011)
                    // lacks it and is acted on.
                    if ((scrnType & 4) == 4) {
                        // user limit表示フラグ 0x4が見つかったのでignoreする
                        ignore = true;
                    }
                    if (ignore) {
                        Log.d(TAG, CLASSNAME + "ignore SDK_SYS_DISP_STAT_SYS_USRLIMIT");
                    } else {
                        if (showStr != null && Boolean.valueOf(showStr) == true) {
                            // With an owner, switch to legacy for it. With none, switch only when
                            // this package's own system screen is in front, passing -1.
                            if (ownerProductId != -1) {
                                changeLegacy(ownerProductId);
                            } else {
                                ActivityInfo topAI = getTopActivityInfo();
                                if (topAI.packageName != null
                                        && topAI.packageName.equals(SYSTEM_ACTIVITY_PACKAGE)) {
                                    // 前面アプリがSDKだったらLegacyに戻す
                                    changeLegacy(ownerProductId);
                                }
                            }
                        } else {
                            // system骨ダイアログ解除時の画面遷移
                            returnFromLegacy(ownerProductId);
                        }
                    }
                } else if (cmd.equals("ntf_disp_nearend")
                        || cmd.equals("ntf_disp_watchdog")
                        || cmd.equals("ntf_disp_memshortage")
                        || cmd.equals("ntf_disp_overmax")
                        || cmd.equals("ntf_disp_javalogo")
                        || cmd.equals("ntf_disp_esalogo")) {
                    // システム画面の表示切替
                    changeSystemActivity(sm);
                }
            }
        }

        public void setOwnerResQueue(LinkedBlockingQueue<SystemMessage> q) {
            ownerResQueue = q;
        }

        public LinkedBlockingQueue<SystemMessage> getOwnerResQueue() {
            return ownerResQueue;
        }
    }

    final SysMsgHandler handler = new SysMsgHandler();
    final Messenger mMessenger = new Messenger(handler);

    /**
     * Null when the top app has no product id or its value is not a whole number.
     */
    public Long getTopProductId() {
        return getProductId(getTopActivityInfo());
    }

    /**
     * Non-numeric ids are ignored. This mirrors ownerReq's switch, except that NONE also hides the
     * wait dialog and logged-in states switch to legacy only for the current owner.
     */
    public void updateAuthState(String productId, AuthWindowManager.State state) {
        int pId;
        try {
            pId = Integer.valueOf(productId);
        } catch (NumberFormatException e) {
            return;
        }

        switch (state) {
            case NONE:
                // user limit骨表示チェック
                notifyCallbacks(pId, DIALOG_USER_LIMIT, false);
                notifyCallbacks(pId, DIALOG_PLEASE_WAIT, false);
                break;
            case LOGIN_UC:
            case LOGIN_CHARGE:
            case LOGIN_CHARGE_UC:
                if (ownerProductId != -1 && ownerProductId == pId) {
                    changeLegacy(pId);
                }
                break;
            case USAGELIMIT:
                notifyCallbacks(pId, DIALOG_USER_LIMIT, true);
                break;
            case WAITING:
                notifyCallbacks(pId, DIALOG_PLEASE_WAIT, true);
                break;
        }
    }

    /**
     * True only while there is an owner, the top activity belongs to packageName, and its product
     * id equals the owner's. With owner 12, a top app in that package with id "12" gives true,
     * while id "13" or another package gives false.
     */
    public boolean isTopApliPackage(String packageName) {
        if (ownerProductId == -1) {
            Log.d(TAG, CLASSNAME + "SDK not owner,return false");
            return false;
        }
        int productId = 0;

        ActivityInfo acInfo = getTopActivityInfo();
        if (acInfo != null) {
            Long pidLong = getProductId(acInfo);
            if (pidLong != null) {
                productId = pidLong.intValue();
            } else {
                return false;
            }
        } else {
            return false;
        }
        Log.d(TAG, CLASSNAME + "top package=" + acInfo.packageName
                + ",productId=" + productId);
        if (packageName.equals(acInfo.packageName)
                && ownerProductId == productId) {
            return true;
        }
        return false;
    }

    /**
     * Takes the first entry of getRunningTasks, the most recent task, and returns null when the
     * package manager does not know its top component.
     */
    private ActivityInfo getTopActivityInfo() {
        ActivityManager am = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(5);

        ComponentName topComName = tasks.get(0).topActivity;
        ActivityInfo acInfo = null;
        try {
            acInfo = this.getPackageManager().getActivityInfo(topComName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return acInfo;
    }

    /**
     * Reads the id through ProductIdHelper from the application info; the result is null when the
     * id is absent or does not parse as a long.
     */
    private Long getProductId(ActivityInfo info) {
        Long l = null;
        String productIdString = ProductIdHelper.loadProductId(info.applicationInfo);
        if (productIdString != null)
            try {
                l = Long.valueOf(productIdString);
            } catch (NumberFormatException e) {
            }
        return l;
    }

    public boolean getSpecialtyDispState() {
        Intent intent = new Intent(INTENT_ACTION_GET_SPECIALTY_DISP_STATE);
        // The result comes back through mSpDispReceiver on spDispThread, which notifies the lock
        // once this thread waits on it. If no result arrives within 2000 ms, the last stored state
        // is returned.
        synchronized (lock) {
            sendOrderedBroadcast(intent, null, mSpDispReceiver,
                    new Handler(spDispThread.getLooper()), -1, null, null);
            try {
                // The broadcast is sent while this thread holds the lock, and wait releases it, so
                // the receiver's notify cannot run before this thread is waiting.
                lock.wait(2000);
            } catch (Exception e) {
            }
        }
        return spDispState;
    }

    /**
     * Broadcasts only while there is an owner or a saved return activity; otherwise the call does
     * nothing.
     */
    public void setMoveHomeAvailable(boolean moveHome) {
        if ((ownerProductId != -1) || (savedActivityInfo != null)) {
            Log.i(TAG, CLASSNAME + "sendOrderedBroadcast MOVE_HOME_AVAILABLE");
            Intent intent = new Intent(INTENT_ACTION_MOVE_HOME_AVAILABLE);
            intent.putExtra(INTENT_KEY_MOVE_HOME, moveHome);
            sendOrderedBroadcast(intent, null);
        }
    }

    /**
     * Drops ownership and both saved activities, so a later returnFromLegacy does nothing.
     */
    public void clearState() {
        Log.i(TAG, CLASSNAME + "clearState");
        ownerProductId = -1;
        savedActivityInfo = null;
        savedApliActivityInfo = null;
    }

    /**
     * True for API level 10 or lower.
     */
    public static boolean isG1() {
        return (Build.VERSION.SDK_INT <= 10);
    }

    private static final String EXTRA_KEY_LEGACY_APL_TYPE = "type";
    private static final String EXTRA_KEY_LEGACY_PRODUCT_ID = "info_0";
    private static final String EXTRA_KEY_LEGACY_ICON_CODE = "icon_code";
    private static final int EXTRA_VALUE_LEGACY_APL_TYPE_SDK_J = 5;
    private static final int EXTRA_VALUE_LEGACY_ICON_CODE_SDK_STD = 13;

    /**
     * Compares only the package of the top activity with the legacy package.
     */
    private boolean isTopLegacy() {
        ActivityInfo curAct = getTopActivityInfo();
        return (PACKAGE_NAME_LEGACY.equals(curAct.packageName));
    }

    /**
     * Does nothing when the legacy activity is already on top or the specialty display state is
     * true. Otherwise it remembers the current top for returnFromLegacy and starts the legacy
     * activity in a new task kept out of recents. The short-circuit means the blocking specialty
     * query only runs when legacy is not on top; productId is only logged.
     */
    private void changeLegacy(int productId) {
        Log.i(TAG, CLASSNAME + "changeLegacy productId=" + productId);

        homeDisplayed = false;

        if (isTopLegacy() == false && getSpecialtyDispState() == false) {
            savedActivityInfo = getTopActivityInfo();
            // When this package's system screen is in front and an app activity was saved when it
            // appeared, return to that app instead of the system screen.
            if (savedActivityInfo.packageName != null
                    && savedActivityInfo.packageName.equals(SYSTEM_ACTIVITY_PACKAGE)
                    && savedApliActivityInfo != null) {
                savedActivityInfo = savedApliActivityInfo;
            }

            Intent intent = new Intent();
            intent.setClassName(PACKAGE_NAME_LEGACY,CLASS_NAME_LEGACY);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, CLASSNAME + "ActivityNotFoundException:" + CLASS_NAME_LEGACY);
            }
        } else {
            Log.d(TAG, CLASSNAME + "changeLegacy do nothing");
        }
    }

    /**
     * Restarts the saved activity only when legacy is on top and homeDisplayed is false. Both
     * saved activities are cleared either way, so a second call does nothing.
     */
    private void returnFromLegacy(int productId) {
        Log.i(TAG, CLASSNAME + "returnFromLegacy productId=" + productId);

        if (savedActivityInfo != null) {
            if (isTopLegacy() && homeDisplayed == false) {
                Intent i = new Intent();
                i.setClassName(savedActivityInfo.packageName, savedActivityInfo.name);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Log.w(TAG, CLASSNAME + "ActivityNotFoundException:" + savedActivityInfo.name);
                } catch (SecurityException e) {
                    Log.w(TAG, CLASSNAME + "SecurityException: startActivity " + savedActivityInfo.name);
                }
                savedActivityInfo = null;
                savedApliActivityInfo = null;
            } else {
                savedActivityInfo = null;
                savedApliActivityInfo = null;
                Log.d(TAG, CLASSNAME + "returnFromLegacy do nothing");
            }
        }
    }

    /**
     * Passes every parameter except command to SystemActivityManager. Show requests without an
     * owner are acted on only for esalogo while the Java logo screen is in front. With an owner,
     * the current top is saved first, and hide requests always pass through.
     */
    private void changeSystemActivity(SystemMessage sm) {
        String cmd = sm.get("command");

        Log.i(TAG, CLASSNAME + "changeSystemActivity " + cmd);
        if (cmd != null) {
            String show = sm.get("show");

            // command以外のパラメータを渡す
            Map<String, Object> map = new HashMap<String, Object>(sm.getMap());
            map.remove("command");

            if (show != null && show.equals("true")) {
                if (ownerProductId == -1) {
                    // SDKが何も動かしていない時は、JavaLogo表示中だけ
                    if (cmd.equals("ntf_disp_esalogo")) {
                        ActivityInfo topAI = getTopActivityInfo();
                        if (topAI.packageName != null
                                && topAI.packageName.equals(SYSTEM_ACTIVITY_PACKAGE)
                                && topAI.name != null) {
                            if (topAI.name.equals(SYSTEM_ACTIVITY_JAVALOGO)) {
                                sysActMgr.executeDispCommand(this, cmd, map);
                            }
                        }
                    }
                } else {
                    // SDKがownerを持っている
                    savedApliActivityInfo = getTopActivityInfo();
                    sysActMgr.executeDispCommand(this, cmd, map);
                }
            } else {
                sysActMgr.executeDispCommand(this, cmd, map);
            }
        }
    }

    /*** ownerRes の reason からシステム画面表示メッセージを作る ***/
    private void changeSystemActivity(String reason, String pid) {
        if (reason != null) {
            String msg = null;
            if (reason.equals("memoryshortage")) {
                msg = "{\"command\":\"ntf_disp_memshortage\",\"param\":{\"show\":true,\"product_id\":\""
                        + pid + "\"}}";
            } else if (reason.equals("overmax")) {
                msg = "{\"command\":\"ntf_disp_overmax\",\"param\":{\"show\":true,\"product_id\":\""
                        + pid + "\"}}";
            }
            SystemMessage sm = new SystemMessage(msg);
            changeSystemActivity(sm);
        }
    }

    /*** Xletからproduct_idがStringで渡された時の対応 ***/
    private void notifyCallbacks(String productIdStr, int dialog, String showStr) {
        if (productIdStr != null) {
            int productId;
            boolean show;
            try {
                productId = Integer.parseInt(productIdStr);
                if (showStr == null) {
                    return; // Maybe invalid message
                }
                show = Boolean.valueOf(showStr);
                notifyCallbacks(productId, dialog, show);
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Synchronized because beginBroadcast and finishBroadcast must not overlap on one
     * RemoteCallbackList, and calls come from binder, looper and task threads. A RemoteException
     * from a dead client is skipped so the rest still receive the change.
     */
    private synchronized void notifyCallbacks(int productId, int dialog, boolean show) {
        if (ownerProductId == productId) {
            final int n = mCallbacks.beginBroadcast();
            for (int i = 0; i < n; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onDialogChanged(dialog, show);
                } catch (RemoteException e) {
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

}
