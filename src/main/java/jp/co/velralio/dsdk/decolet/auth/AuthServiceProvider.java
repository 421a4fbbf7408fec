/*
 * Runs an Android service that connects the external authentication app to the system message
 * layer. onCreate starts SystemWrapperService, then a Sender thread, the binder wrapping that
 * sender, a Receiver whose handler routes incoming tasks, and a broadcast receiver for the auth
 * button, and finally queues a STARTED message. Incoming tasks go from Receiver to
 * ReceiveHandlerImpl, which passes them to the binder, or answers them through the sender and
 * updates AuthWindowManager. onDestroy stops the broadcast receiver first, then the binder, the
 * sender and the receiver.
 */
package jp.co.velralio.dsdk.decolet.auth;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import jp.co.velralio.dsdk.decolet.system.SystemWrapperService;

/**
 * 外部認証機能AuthServiceProviderです。<br>
 * {@link #onBind(Intent intent)}にてバインダパターンでの接続をサポートします。<br>
 * メッセージ送受信等の実行は{@link #onCreate()}で準備されます。<br>
 */
public class AuthServiceProvider extends Service {
    private static final String TAG = "ASP";

    /**
     * Broadcast action watched by KeyEventBroadcastReceiver; its int extra "kind" selects the
     * request.
     */
    private static final String PRESSED_AUTH_BUTTON = "jp.co.velralio.advop.auth.PRESSED_AUTH_BUTTON";

    private AuthServiceBinder binder;

    private KeyEventBroadcastReceiver keyReceiver;

    private Sender sender;

    private Receiver receiver;

    /**
     * Called on the Receiver's single worker thread, so tasks are handled one at a time in arrival
     * order.
     */
    private class ReceiveHandlerImpl implements Receiver.ReceiveHandler {

        private final String TAG = ReceiveHandlerImpl.class.getSimpleName();

        @Override
        public void onReceive(Task task) {
            // Any TaskCommand not listed in a case below throws AssertionError out of the
            // Receiver's worker task.
            TaskCommand command = TaskCommand.getCommand(task.getCommand());
            Debugger.log(TAG, "onReceive[command=" + command.getName() + "]", 2);
            switch (command) {
                case LOGIN:
                case LOGOUT:
                case SETUP:
                case RELEASE:
                    // The four notification commands go to the binder unchanged.
                    notify((Task.ListenerNotifyTask) task);
                    break;
                case DISPLAY:
                    display((Task.DisplayTask) task);
                    break;
                case CONTROL:
                    control((Task.ControlTask) task);
                    break;
                case ADDLISTENER:
                case REMOVELISTENER:
                    listenerAns((Task.ListenerServiceTask) task);
                    break;
                default:
                    throw new AssertionError(command.getName() + " is invalid value.");
            }
        }

        private void notify(Task.ListenerNotifyTask task) {
            binder.dispatchTask(task);
        }

        private void display(Task.DisplayTask task) {
            Debugger.log(TAG, "display called.", 2);
            // send display_ans
            sender.putTask(MessageCommand.DISPLAY, task);
            AuthWindowManager.getInstance().updateState(task.getProductId(),
                    task.getDisplay());
        }

        private void control(Task.ControlTask task) {
            Debugger.log(TAG, "control called.", 2);
            // send control_ans
            sender.putTask(MessageCommand.CONTROL, task);
            // Same answer-then-apply order as display; unlocking or locking can move products
            // between NONE and WAITING.
            AuthWindowManager.getInstance().lockWindow(task.getControl());
        }

        private void listenerAns(Task.ListenerServiceTask task) {
            Debugger.log(TAG, "listenerAns called", 2);
            // Add and remove listener answers return to the binder, which takes the same task type
            // as ReceivedProcessor.
            binder.notifyReceived(task);
        }
    }

    /**
     * バインド時にコールされ、バインダを返します。<br>
     */
    @Override
    public IBinder onBind(Intent intent) {
        Debugger.log(TAG, "onBind called.", 1);
        // Every client gets the one binder built in onCreate.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Debugger.log(TAG, "onUnbind called.", 1);
        if (binder == null) {
            return false;
        }
        // Returning true asks Android to call onRebind for a later bind; onDestroy also calls
        // binder.shutdown.
        binder.shutdown();
        return true;
    }

    /**
     * サービスの初期化処理を行います。<br>
     *
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Debugger.log(TAG, "onCreate called.", 0);

        final Context context = getApplicationContext();

        final Intent intent = new Intent(context, SystemWrapperService.class);
        // Started before messaging, since AuthWindowManager reports each state change to
        // SystemWrapperService.
        context.startService(intent);

        sender = new Sender();
        // The sender must run before the binder, receiver handler or key receiver can queue
        // messages.
        sender.start();
        // Made before the receiver starts, which may hand it the gateway's tasks at once.
        binder = new AuthServiceBinder(sender);

        receiver = new Receiver(new ReceiveHandlerImpl());
        receiver.start();

        keyReceiver = new KeyEventBroadcastReceiver();

        // Registered only after the sender exists, because each matching broadcast queues into it.
        registerReceiver(keyReceiver,
                new IntentFilter(PRESSED_AUTH_BUTTON));

        //サービス起動通知
        sender.putTask(MessageCommand.STARTED);
        Debugger.log(TAG, "send STARTED.", 3);
    }

    /**
     * サービスの開始処理を行います。<br>
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Debugger.log(TAG, "onStartCommand called.", 1);
        // START_STICKY asks Android to recreate the service if its process is killed.
        return START_STICKY;
    }

    /**
     * サービスの破棄処理を行います。<br>
     *
     */
    @Override
    public void onDestroy() {
        Debugger.log(TAG, "onDestroy called.", 1);

        // Unregistered first so no button press queues onto a sender that is shutting down.
        unregisterReceiver(keyReceiver);

        binder.shutdown();
        sender.shutdown();
        receiver.shutdown();

        Debugger.log(TAG, "shutdown.", 3);
        super.onDestroy();
    }

    public class KeyEventBroadcastReceiver extends BroadcastReceiver {

        private final String TAG = "KEBR";

        @Override
        public void onReceive(Context context, Intent intent) {
            Debugger.log(TAG, "onReceive called.", 0);

            if (PRESSED_AUTH_BUTTON.equals(intent.getAction())) {
                final Bundle bundle = intent.getExtras();
                if (bundle == null) return;

                // getInt returns 0 for a missing extra, so only an explicit kind 1 sends the
                // logout request.
                if (bundle.getInt("kind") == 1) { // external auth logout request
                    sender.putTask(MessageCommand.LOGOUTEXTERNAL);
                }
            }
        }
    }

    /**
     * Callback shape for listener-service answers.
     */
    interface ReceivedProcessor {
        void notifyReceived(Task.ListenerServiceTask task);
    }
}
