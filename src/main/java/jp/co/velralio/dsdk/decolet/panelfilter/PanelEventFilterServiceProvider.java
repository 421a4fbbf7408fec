/*
 * Runs as an Android service that carries JSON messages between a message channel and bound
 * clients. onCreate starts the system wrapper service, a Receiver and a Sender, and builds a
 * binder that shares the Sender and the JSON codec. It also registers a permission-guarded
 * broadcast receiver. Decoded incoming messages with product id "Platform" go to the activity
 * manager, and all others go to the binder. Component-action broadcasts go the other way: they are
 * encoded and queued on the Sender. onDestroy stops the broadcast receiver first, then clears
 * clients and shuts down the Sender and then the Receiver.
 */
package jp.co.velralio.dsdk.decolet.panelfilter;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import java.io.Serializable;
import java.util.Map;

import jp.co.velralio.dsdk.decolet.Manifest;
import jp.co.velralio.dsdk.decolet.panelfilter.json.JsonDecoder;
import jp.co.velralio.dsdk.decolet.panelfilter.json.JsonEncoder;
import jp.co.velralio.dsdk.decolet.panelfilter.json.JsonUtils;
import jp.co.velralio.dsdk.decolet.system.SystemWrapperService;
import jp.co.velralio.dsdk.decolet.systemactivity.manager.SystemActivityManager;

/**
 * パネルフィルタサービス(Provider)
 * 
 * 
 */
public class PanelEventFilterServiceProvider extends Service implements Receiver.ReceiveHandler {
    private static final String TAG = "CSPF_PFS";
    private static final String MSG_HEAD = "[Provider]";
    private static final String PLATFORM_PRODUCT_ID = "Platform";

    /**
     * Returns true, so every lifecycle callback below writes a debug log line.
     */
    private static boolean isDebugLogEnabled() {
        return true;
    }

    /**
     * The encoder and decoder are also handed to the binder, so incoming and outgoing messages use
     * the same codec instances.
     */
    private final JsonEncoder mEncoder = JsonUtils.getDefaultEncoder();
    private final JsonDecoder mDecoder = JsonUtils.getDefaultDecoder();
    private Sender mSender;
    private Receiver mReceiver;
    private PanelEventFilterBinder mBinder;
    private SystemActivityManager mActivityManager;
    private PlatformCommandBroadcastReceiver mPlatformCommandReceiver;

    @Override
    public void onCreate() {
        if (PanelEventFilterServiceProvider.isDebugLogEnabled()) {
            Log.d(TAG, MSG_HEAD + "onCreate");
        }
        super.onCreate();

        Context context = getApplicationContext();

        // Starts the wrapper service as a started service before the Receiver and Sender threads
        // begin.
        Intent intent = new Intent(context, SystemWrapperService.class);
        context.startService(intent);

        mActivityManager = SystemActivityManager.getInstance();
        // The Receiver calls back into onReceiveEvent on its own worker thread, not on the main
        // thread.
        mReceiver = new Receiver(this);
        mReceiver.start();
        mSender = new Sender();
        mSender.start();
        // The binder gets the same Sender that the broadcast receiver uses, so both feed one
        // outgoing command queue.
        mBinder = new PanelEventFilterBinder(this, mSender, mEncoder, mDecoder);

        mPlatformCommandReceiver = new PlatformCommandBroadcastReceiver();
        IntentFilter filter = new IntentFilter("jp.co.velralio.dsdk.decolet.panelfilter.intent.action.REQUEST_COMPONENT_ACTION");
        // Only senders holding INTERNAL_BROADCAST can deliver this action, and the null scheduler
        // means onReceive runs on the main thread.
        registerReceiver(mPlatformCommandReceiver, filter, Manifest.permission.INTERNAL_BROADCAST, null);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (PanelEventFilterServiceProvider.isDebugLogEnabled()) {
            Log.d(TAG, MSG_HEAD + "onStartCommand");
        }
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (PanelEventFilterServiceProvider.isDebugLogEnabled()) {
            Log.d(TAG, MSG_HEAD + "onBind");
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (PanelEventFilterServiceProvider.isDebugLogEnabled()) {
            Log.d(TAG, MSG_HEAD + "onUnbind");
        }
        // Returning true makes the system call onRebind, rather than onBind, when clients bind
        // again later.
        mBinder.clearClients();
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        if (PanelEventFilterServiceProvider.isDebugLogEnabled()) {
            Log.d(TAG, MSG_HEAD + "onRebind");
        }
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        if (PanelEventFilterServiceProvider.isDebugLogEnabled()) {
            Log.d(TAG, MSG_HEAD + "onDestroy");
        }

        // Unregistered before the Sender stops, so no broadcast can queue a command while it is
        // shutting down.
        unregisterReceiver(mPlatformCommandReceiver);

        mBinder.clearClients();
        // Each shutdown throws IllegalStateException if called twice, and each waits up to 1 s for
        // its thread.
        mSender.shutdown();
        mReceiver.shutdown();

        super.onDestroy();
    }

    @Override
    public void onReceiveEvent(String json) {
        // Called on the Receiver's executor thread, once per queued message, in arrival order.
        JsonDecoder.Message message = mDecoder.decodeRootMessage(json);

        // The constant sits on the left of equals, so a null product id takes the application
        // path.
        if (PLATFORM_PRODUCT_ID.equals(message.getProductId())) {
            dispatchPlatformEvent(message);
        } else {
            dispatchApplicationEvent(message);
        }
    }

    private void dispatchPlatformEvent(JsonDecoder.Message message) {
        // Only these two data types are handled, and platform messages of any other type are
        // dropped.
        if ("Component".equals(message.getAdditionalDataType())) {
            JsonDecoder.Component componentInfo = mDecoder.decodeComponent(message.getAdditionalData());
            mActivityManager.notifyAttributes(getApplicationContext(), componentInfo.getComponentId(), componentInfo.getEventType(), componentInfo.getInfo());
        } else if ("OptionalMessageNotification".equals(message.getAdditionalDataType())) {
            JsonDecoder.OptionalMessage optionalInfo = mDecoder.decodeOptionalMessage(message.getAdditionalData());
            mActivityManager.notifyOptionalMessage(getApplicationContext(), optionalInfo.getRequestId(), optionalInfo.getOptionalInformation());
        }
    }

    private void dispatchApplicationEvent(JsonDecoder.Message message) {
        mBinder.dispatchEvent(message);
    }

    private class PlatformCommandBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("jp.co.velralio.dsdk.decolet.panelfilter.intent.action.REQUEST_COMPONENT_ACTION".equals(intent.getAction())) {

                String productId = intent.getStringExtra("product_id");
                String componentId = intent.getStringExtra("component_id");
                String action = intent.getStringExtra("action");
                // Only the Map type is checked, and its entries are taken as strings. A missing
                // extra, or one of any other type, leaves additional null.
                Serializable additionalObj = intent.getSerializableExtra("additional");
                Map<String, String> additional = null;
                if (additionalObj instanceof Map<?, ?>) {
                    additional = (Map<String, String>) additionalObj;
                }

                if (PanelEventFilterServiceProvider.isDebugLogEnabled()) {
                    Log.d(TAG, String.format("%ssendPlatformCommand:%s,%s,%s", MSG_HEAD, productId, componentId, action));
                }

                String json = mEncoder.encodeComponentAction(productId, componentId, action, additional);

                // Queued here, and the Sender thread delivers it in order, retrying until the send
                // succeeds.
                mSender.putCommand(json);
            }
        }
    }

}
