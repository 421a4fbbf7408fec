/*
 * Base activity that receives attribute, progress and finish broadcasts and hands them to subclass
 * hooks. onCreate registers a receiver whose action is the concrete subclass's fully qualified
 * class name. The receiver accepts an intent only when its "source_class_name" extra equals
 * SystemActivityManager's class name. Attribute and progress updates are posted onto a Handler
 * made in onCreate, while a matching finish request acts at once. applyInitialAttributes reads the
 * launch intent instead and calls the same hooks synchronously. Subclasses supply
 * onUpdateAttributes and onNotifyStartParameters, and may override onUpdateProgress.
 */
package jp.co.velralio.dsdk.decolet.systemactivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.velralio.dsdk.decolet.Manifest;
import jp.co.velralio.dsdk.decolet.panelfilter.intent.Intents;
import jp.co.velralio.dsdk.decolet.systemactivity.manager.SystemActivityManager;

/**
 * アプリ起動の基底クラス
 *
 */
abstract class AbstractSystemActivity extends Activity {
    /**
     * A compile-time false, so every isDebugMode branch is skipped. The logs in onDestroy, the
     * source check and the finish path are written regardless.
     */
    private static final boolean DEBUG = false;
    private static final String TAG = "CSPF_ACT";

    /**
     * The only value of the "source_class_name" extra that onReceive accepts.
     */
    private static final String EXPECTABLE_ATTRIBUTE_INTENT_SOURCE = SystemActivityManager.class.getName();

    /**
     * The no-argument Handler binds to the looper of the thread running onCreate, which is the
     * activity's main thread. Posted updates therefore run there.
     */
    private Handler mHandler;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as this
     * instance.
     */
    private AttributeReceiver mReceiver;

    /**
     * デバッグモードかどうかを返す。
     * 
     * @return true:デバッグモード false:通常モード
     */
    protected static boolean isDebugMode() {
        return DEBUG;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDebugMode()) {
            Log.d(TAG, this.getClass().getSimpleName() + ".onCreate");
        }
        super.onCreate(savedInstanceState);
        mHandler = new Handler();

        // getClass gives the runtime subclass, so each concrete activity hears only its own
        // action. For example, a subclass p.Foo listens for the action "p.Foo".
        IntentFilter filter = new IntentFilter(getClass().getName());
        mReceiver = new AttributeReceiver();
        // Only senders holding INTERNAL_BROADCAST can deliver to it. The null scheduler makes
        // onReceive run on the main thread.
        registerReceiver(mReceiver, filter, Manifest.permission.INTERNAL_BROADCAST, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStart() {
        if (isDebugMode()) {
            Log.d(TAG, this.getClass().getSimpleName() + ".onStart");
        }
        super.onStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        if (isDebugMode()) {
            Log.d(TAG, this.getClass().getSimpleName() + ".onResume");
        }
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        if (isDebugMode()) {
            Log.d(TAG, this.getClass().getSimpleName() + ".onPause");
        }
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        if (isDebugMode()) {
            Log.d(TAG, this.getClass().getSimpleName() + ".onStop");
        }
        super.onStop();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestart() {
        if (isDebugMode()) {
            Log.d(TAG, this.getClass().getSimpleName() + ".onRestart");
        }
        super.onRestart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        if (isDebugMode()) {
            Log.d(TAG, this.getClass().getSimpleName() + ".onDestroy");
        }
        // Pairs with the registration in onCreate. Without it the receiver would outlive the
        // activity, and Android would report a leaked receiver.
        unregisterReceiver(mReceiver);
        Log.d(TAG, this.getClass().getSimpleName() + " destroyed");
        super.onDestroy();
    }

    /**
     * プログレスバーを更新する。
     * 
     * @param progress 移動量
     */
    protected void onUpdateProgress(int progress) {
        // no op.
    }

    /**
     * Iterates the whole map inside one Runnable, so every component is updated in a single
     * main-thread pass, in the map's iteration order.
     */
    private void doUpdateAttributes(final Map<String, Map<String, String>> attributes) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<Entry<String, Map<String, String>>> i = attributes.entrySet().iterator();
                while (i.hasNext()) {
                    Entry<String, Map<String, String>> entry = i.next();
                    onUpdateAttributes(entry.getKey(), entry.getValue());
                }
            }
        });
    }

    /**
     * Uses the same handoff as the attribute updates. With the default onUpdateProgress the posted
     * call does nothing.
     */
    private void doUpdateProgress(final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onUpdateProgress(progress);
            }
        });
    }

    /**
     * 初回起動時に渡された属性を適用する。
     */
    protected final void applyInitialAttributes() {
        // Nothing in this class calls this method. Unlike the receiver path, it invokes the hooks
        // directly on the caller's thread, so the subclass must call it once its views are ready.
        Intent intent = getIntent();
        if (intent != null) {
            // Start parameters are delivered before attributes. A missing extra, or one that is
            // not a Map, is silently skipped.
            Object obj = intent.getSerializableExtra("start_activity_params");
            if (obj instanceof Map<?, ?>) {
                @SuppressWarnings("unchecked")
                Map<String, Object> startParams = (Map<String, Object>) obj;
                onNotifyStartParameters(startParams);
            }

            obj = intent.getSerializableExtra("attributes");
            if (obj instanceof Map<?, ?>) {
                @SuppressWarnings("unchecked")
                Map<String, Map<String, String>> attributes =
                        (Map<String, Map<String, String>>) obj;
                Iterator<Entry<String, Map<String, String>>> i = attributes.entrySet().iterator();
                while (i.hasNext()) {
                    Entry<String, Map<String, String>> entry = i.next();
                    onUpdateAttributes(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * {@link TextView} に Text 属性を適用する。
     * 
     * @param textView TextView
     * @param attributes 属性
     */
    protected final void applyText(TextView textView, Map<String, String> attributes) {
        // A missing "Text" key leaves the current text unchanged.
        String text = attributes.get("Text");
        if (text != null) {
            textView.setText(text);
        }
    }

    /**
     * {@link TextView} に TextList 属性を適用する。
     * 
     * @param textView TextView
     * @param attributes 属性
     */
    protected final void applyTextList(TextView textView, Map<String, String> attributes) {
        // A missing "TextList" key leaves the text unchanged. Otherwise the raw string is shown as
        // it is, without splitting.
        String textlist = attributes.get("TextList");
        if (textlist != null) {
            textView.setText(textlist);
        }
    }

    /**
     * 属性情報を LogCat に出力する。
     * 
     * @param componentId コンポーネント ID
     * @param attributes 属性情報
     */
    protected final void debugAttributes(String componentId, Map<String, String> attributes) {
        if (isDebugMode()) {
            Log.d(TAG, "debugAttributes start[" + getClass().getSimpleName() + "]");
            Log.d(TAG, "componentId=" + componentId);
            for (Entry<String, String> entry : attributes.entrySet()) {
                Log.d(TAG, "key=" + entry.getKey() + ",value=" + entry.getValue());
            }
            Log.d(TAG, "debugAttributes done");
        }
    }

    /**
     * click コマンドを送信する。
     * 
     * @param panelId click 送信先パネルID
     */
    protected final void sendClickCommand(String panelId) {
        // The target package is fixed as "Platform" and the command as "click". Null is passed as
        // the fourth argument of createRequestComponentAction.
        String packageName = "Platform";
        String commandName = "click";
        sendBroadcast(Intents.createRequestComponentAction(packageName, panelId, commandName, null));
    }

    /**
     * 受信 Intent 処理クラス
     */
    private class AttributeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both names come from the runtime subclass, so name equals the action registered in
            // onCreate.
            String simpleName = AbstractSystemActivity.this.getClass().getSimpleName();
            String name = AbstractSystemActivity.this.getClass().getName();
            if (intent.getAction().equals(name)) {
                String source = intent.getStringExtra("source_class_name");
                // Also rejects intents that lack the extra, because getStringExtra then yields
                // null and equals is false.
                if (!EXPECTABLE_ATTRIBUTE_INTENT_SOURCE.equals(source)) {
                    Log.i(TAG, "Invalid intent source.");
                    return;
                }

                // Extras cannot be null here, because the source extra was just read from them.
                Bundle bundle = intent.getExtras();

                // The attributes, progress and finish_request keys are checked independently, so
                // one intent may carry all three. Attributes and progress are queued, but a finish
                // happens during this call.
                if (bundle.containsKey("attributes")) {
                    Object attributes = bundle.get("attributes");
                    if (attributes instanceof Map<?, ?>) {
                        @SuppressWarnings("unchecked")
                        Map<String, Map<String, String>> attributesMap = (Map<String, Map<String, String>>)attributes;
                        doUpdateAttributes(attributesMap);
                    }
                }

                if (bundle.containsKey("progress")) {
                    // getInt returns 0 when the stored value is not an int.
                    int progress = bundle.getInt("progress");
                    doUpdateProgress(progress);
                }

                if (bundle.containsKey("finish_request")) {
                    String panelId = bundle.getString("finish_request");
                    if (isDebugMode()) {
                        Log.d(TAG, "received FINISH_REQUEST:" + panelId);
                    }
                    // Finishes only when the requested panel ID is this activity's fully qualified
                    // class name; any other ID is ignored. moveTaskToBack(true) first sends the
                    // whole task to the background, even if this activity is not its root.
                    if (name.equals(panelId)) {
                        // パネル削除メッセージがきたら
                        moveTaskToBack(true);
                        finish();
                        Log.i(TAG, simpleName + " finish requested");
                    }
                }
            }
        }
    }

    /**
     * 引数 Map を元に各属性の変更を行う抽象メソッド。
     * 
     * @param componentId Activity側が認識する component id
     * @param attributes 変更後の属性情報
     */
    protected abstract void onUpdateAttributes(String componentId, Map<String, String> attributes);

    /**
     * Activity 開始パラメータの通知される。
     * 
     * @param startParams 開始パラメータ
     */
    protected abstract void onNotifyStartParameters(Map<String, Object> startParams);
}
