/*
 * Routes display commands, attribute changes and progress notifications to the SDK's system dialog
 * activities through one shared instance. executeDispCommand maps a command to an activity class
 * and reads the Boolean "show" parameter. On TRUE it starts the activity with an intent; on FALSE
 * it closes it with a finish broadcast. It also pairs the watchdog screen with its detail screen.
 * Attributes are merged per component id into mAttributesCache, and startActivity copies the
 * cached entries for an activity's components into its start intent. notifyAttributes broadcasts
 * changes only to classes in visibleActivities, which holds only classes this manager started and
 * has not yet finished.
 */
package jp.co.velralio.dsdk.decolet.systemactivity.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.dsdk.decolet.panelfilter.intent.Intents;
import jp.co.velralio.dsdk.decolet.systemactivity.ComponentID;
import jp.co.velralio.dsdk.decolet.systemactivity.ErrorWindowActivity;
import jp.co.velralio.dsdk.decolet.systemactivity.EsaLogoActivity;
import jp.co.velralio.dsdk.decolet.systemactivity.JavaLogoActivity;
import jp.co.velralio.dsdk.decolet.systemactivity.MemoryShortageActivity;
import jp.co.velralio.dsdk.decolet.systemactivity.NearEndActivity;
import jp.co.velralio.dsdk.decolet.systemactivity.OverMaxActivity;
import jp.co.velralio.dsdk.decolet.systemactivity.WatchDogActivity;
import jp.co.velralio.dsdk.decolet.systemactivity.WatchDogDetailActivity;

public class SystemActivityManager {
    private static final String NTF_COMMAND_NEAREND = "ntf_disp_nearend";
    private static final String NTF_COMMAND_WATCHDOG = "ntf_disp_watchdog";
    private static final String NTF_COMMAND_MEMSHORTAGE = "ntf_disp_memshortage";
    private static final String NTF_COMMAND_ERROR = "ntf_disp_error";
    private static final String NTF_COMMAND_JAVALOGO = "ntf_disp_javalogo";
    private static final String NTF_COMMAND_ESALOGO = "ntf_disp_esalogo";
    private static final String NTF_COMMAND_OVERMAX = "ntf_disp_overmax";

    /**
     * Internal command outside the ntf_ series. WatchDogActivity's detail button issues it to open
     * WatchDogDetailActivity.
     */
    private static final String ORG_COMMAND_WATCHDOG_DETAIL = "_ntf_disp_watchdog_detail";

    private static final String REQUEST_ID_PLATFORM_PROGRESS = "PlatformProgress";

    // Activityの出力ログのプレフィックス
    private static final String MSG_HEAD = "[Manager]";

    /**
     * The value under this key must be a Boolean object. Boolean.TRUE starts the mapped screen,
     * Boolean.FALSE finishes it, and anything else, such as the string "true", is only logged.
     */
    private static final String COMMAND_KEY_SHOW = "show";

    private static final String TAG = "CSPF_ACT";

    // コンポーネントIDごとの属性キャッシュ
    private final HashMap<String, HashMap<String, String>> mAttributesCache = new HashMap<String, HashMap<String, String>>();

    private static final SystemActivityManager INSTANCE = new SystemActivityManager();

    /**
     * Changed only by startActivity and finishActivity. It therefore reflects this manager's own
     * calls, not an activity closing by itself.
     */
    private final Set<Class<? extends Activity>> visibleActivities = Collections.synchronizedSet(new HashSet<Class<? extends Activity>>());

    /**
     * Constant switches: debug logging is on and trace logging is off, so the per-parameter dump
     * in executeDispCommand never runs.
     */
    private static boolean isDebugLogEnabled(){
        return true;
    }

    private static boolean isTraceLogEnabled(){
        return false;
    }
    
    /**
     * Filled once in the static block with eight command-to-activity entries and never changed
     * afterwards.
     */
    private static final HashMap<String, Class<? extends Activity>> NTFCOMMAND_ACTIVITY_MAPPER = new HashMap<String, Class<? extends Activity>>();
    static {
        NTFCOMMAND_ACTIVITY_MAPPER.put(NTF_COMMAND_NEAREND, NearEndActivity.class);
        NTFCOMMAND_ACTIVITY_MAPPER.put(NTF_COMMAND_WATCHDOG, WatchDogActivity.class);
        NTFCOMMAND_ACTIVITY_MAPPER.put(NTF_COMMAND_MEMSHORTAGE, MemoryShortageActivity.class);
        NTFCOMMAND_ACTIVITY_MAPPER.put(NTF_COMMAND_OVERMAX, OverMaxActivity.class);
        NTFCOMMAND_ACTIVITY_MAPPER.put(NTF_COMMAND_ERROR, ErrorWindowActivity.class);
        NTFCOMMAND_ACTIVITY_MAPPER.put(NTF_COMMAND_JAVALOGO, JavaLogoActivity.class);
        NTFCOMMAND_ACTIVITY_MAPPER.put(NTF_COMMAND_ESALOGO, EsaLogoActivity.class);
        NTFCOMMAND_ACTIVITY_MAPPER.put(ORG_COMMAND_WATCHDOG_DETAIL, WatchDogDetailActivity.class);
    }

    private SystemActivityManager(){
    }

    public static SystemActivityManager getInstance(){
        return INSTANCE;
    }

    public void executeDispCommand(Context context, String command, Map<String, ?> param){
        if(context == null){
            throw new NullPointerException("context must not be null.");
        }
        if(command == null){
            throw new NullPointerException("command must not be null.");
        }
        if(param == null){
            throw new NullPointerException("param must not be null.");
        }

        Object showValue = param.get(COMMAND_KEY_SHOW);

        if(isDebugLogEnabled()){
            Log.i(TAG, MSG_HEAD + "executeDispCommand " + command + "," + showValue);
        }

        if(isTraceLogEnabled()){
            int no = 1;
            for(Map.Entry<String, ?> entry : param.entrySet()){
                String key = entry.getKey();
                Object value = entry.getValue();
                Log.d(TAG, "  param" + (no++) + ":{" + key + "," + value + "(" + (value == null ? "null" : value.getClass().getSimpleName()) + ")}");
            }
        }

        Class<? extends Activity> targetActivity = NTFCOMMAND_ACTIVITY_MAPPER.get(command);
        if(targetActivity == null){
            if(isDebugLogEnabled()){
                Log.i(TAG, MSG_HEAD + "invalid command. [" + command + "]");
            }
            return;
        }

        // Example: "_ntf_disp_watchdog_detail" with show=TRUE starts WatchDogDetailActivity, then
        // finishes WatchDogActivity only if the set still lists it. "ntf_disp_watchdog" with
        // show=TRUE just starts its screen.
        if(Boolean.TRUE.equals(showValue)){
            startActivity(context, targetActivity, param);
            if(ORG_COMMAND_WATCHDOG_DETAIL.equals(command)){
                // ntf_disp_watchdog画面はDetailを表示開始時に表示終了させる
                targetActivity = NTFCOMMAND_ACTIVITY_MAPPER.get(NTF_COMMAND_WATCHDOG);
                if(isActivityVisible(targetActivity)){
                    finishActivity(context, targetActivity);
                }
            }
        }else if(Boolean.FALSE.equals(showValue)){
            // Not guarded by visibility: show=FALSE always sends the finish broadcast. For
            // "ntf_disp_watchdog" it also closes a visible detail screen, while show=FALSE for the
            // detail command closes only the detail.
            finishActivity(context, targetActivity);
            if(NTF_COMMAND_WATCHDOG.equals(command)){
                // ntf_disp_watchdog画面に関連するDetailを終了させる
                Class<? extends Activity> targetActivity2 = NTFCOMMAND_ACTIVITY_MAPPER.get(ORG_COMMAND_WATCHDOG_DETAIL);
                if(isActivityVisible(targetActivity2)){
                    finishActivity(context, targetActivity2);
                }
            }
        }else{
            if(isDebugLogEnabled()){
                Log.i(TAG, MSG_HEAD + "unknown show value. [" + command + "][" + showValue + "]");
            }
        }
    }

    /**
     * 指定のコンポーネントの属性をキャッシュに保持する。
     * @param componentId コンポーネントID
     * @param eventType イベント種別
     * @param attributes キャッシュに保持する属性値
     *
     * @return 有効な属性マップ
     */
    private Map<String, String> putToAttributesCache(String componentId, String eventType,
            Map<String, String> attributes) {
        // Returns the merged cached map for updates and null for "paint" and "remove". A "paint"
        // event leaves the cache untouched.
        if("paint".equals(eventType)){
            // 処理なし
            return null;
        }
        synchronized (mAttributesCache) {
            if ("remove".equals(eventType)) {
                // Drops every cached attribute of the component, not only the keys passed in.
                mAttributesCache.remove(componentId);
            }else{
                HashMap<String, String> cmpAttributes = mAttributesCache.get(componentId);
                if (cmpAttributes == null) {
                    cmpAttributes = new HashMap<String, String>();
                    mAttributesCache.put(componentId, cmpAttributes);
                }
                // Merges rather than replaces: cached {text=A} plus {color=red} gives {text=A,
                // color=red}, and a repeated key takes the new value. The returned map is the
                // cached instance, not a copy.
                cmpAttributes.putAll(attributes);
                return cmpAttributes;
            }
        }
        return null;
    }

    /**
     * 指定の属性をキャッシュに保持し、
     * コンポーネントが画面に表示されている場合は、コンポーネントの状態を変更する。
     * @param context システムアクティビティを生成するためのコンテキスト
     * @param componentId 属性を変更するコンポーネントのID
     * @param eventType イベント種別
     * @param attributes 変更する属性
     */
    public void notifyAttributes(Context context, String componentId, String eventType, Map<String, String> attributes){
        if(context == null){
            throw new NullPointerException("context must not be null.");
        }
        if(componentId == null){
            throw new NullPointerException("componentId must not be null.");
        }
        if(eventType == null){
            throw new NullPointerException("eventType must not be null.");
        }
        if(attributes == null){
            throw new NullPointerException("attributes must not be null.");
        }

        // Caching happens for every event type except "paint" and before any visibility check. A
        // screen started later therefore still gets these values through startActivity.
        putToAttributesCache(componentId, eventType, attributes);
        // A "remove" with an empty map has already cleared the cache entry above.
        if(attributes.size() == 0){
            // 属性が空の場合は、画面への通知を行わない。
            return;
        }

        String targetWindowId = ComponentID.getRootWindowId(componentId);
        Class<? extends Activity> targetActivity = ComponentID.getActivityClass(targetWindowId);
        // Windows whose class is not in visibleActivities get no broadcast; they pick up the
        // cached values when next started.
        if (isActivityVisible(targetActivity)) {
            sendAttributeBroadcast(context, targetWindowId, componentId, attributes);
        }
    }

    /**
     * 指定の補助メッセージをProgressBarに設定する。
     * @param context システムアクティビティを生成するためのコンテキスト
     * @param requestId 対象のProgressBarを知らせるためのID
     * @param optionalInformation 画面IDと進捗率をカンマ区切りで指定した文字列
     */
    public void notifyOptionalMessage(Context context, String requestId, String optionalInformation){
        if(context == null){
            throw new NullPointerException("context must not be null.");
        }
        if(requestId == null){
            throw new NullPointerException("requestId must not be null.");
        }
        if(optionalInformation == null){
            throw new NullPointerException("optionalInformation must not be null.");
        }
        if(REQUEST_ID_PLATFORM_PROGRESS.equals(requestId)){
            // Example: "WIN,45" sends progress 45 to the activity for window "WIN". Fields after
            // the second are ignored, and a string without a comma does nothing.
            String[] optionalParams = optionalInformation.split(",");
            if(optionalParams.length >= 2){
                String targetWindowId = optionalParams[0];
                int progress = 0;
                try{
                    // parseInt does not trim, so " 45" or "45%" is rejected with a warning. Any
                    // int it accepts is forwarded unchanged.
                    progress =  Integer.parseInt(optionalParams[1]);
                }catch(NumberFormatException e){
                    if(isDebugLogEnabled()){
                        Log.w(TAG, MSG_HEAD + "invalid progress. [" + optionalInformation + "]");
                    }
                    return;
                }
                sendProgressBroadcast(context, targetWindowId, progress);
            }
        }
    }

    /**
     * 指定のActivityが表示されているかを判定する。
     * @param targetActivity 判断対象のActivity
     * @return 表示されていればtrue、それ以外はfalse
     */
    private boolean isActivityVisible(Class<? extends Activity> targetActivity) {
        // A null class is never added to the set, so checking null yields false.
        return this.visibleActivities.contains(targetActivity);
    }

    /**
     * 指定のActivityを表示させる。
     * @param context システムアクティビティを開始するためのコンテキスト
     * @param activityClass 表示させるActivityのクラス
     * @param startParams 通知コマンドからの引き継ぎパラメータ
     */
    private void startActivity(Context context, Class<? extends Activity> activityClass, Map<String, ?> startParams){
        if(isDebugLogEnabled()){
            Log.d(TAG, MSG_HEAD + activityClass.getSimpleName() + " starting...");
        }
        HashMap<String, Object> startActivityParams = new HashMap<String, Object>();
        startActivityParams.putAll(startParams);

        HashMap<String, HashMap<String, String>> allAttributes = new HashMap<String, HashMap<String, String>>();
        List<String> targetComponents = ComponentID.getContainComponents(activityClass);

        // Each cached map is copied while the lock is held, so a concurrent merge in
        // notifyAttributes cannot change what goes into the intent. Components with no cache entry
        // are left out rather than sent empty.
        synchronized (mAttributesCache) {
            for (String targetId : targetComponents) {
                HashMap<String, String> attributes = mAttributesCache.get(targetId);
                if (attributes != null) {
                    allAttributes.put(targetId, new HashMap<String, String>(attributes));
                }
            }
        }

        try {
            context.startActivity(Intents.createSystemActivityStartIntent(context, activityClass, getClass(),
                    startActivityParams, allAttributes));
            // Marked visible only after startActivity returns. When no activity matches, the
            // exception is logged and the class stays out of the set, so later attribute updates
            // are not broadcast to it.
            this.visibleActivities.add(activityClass);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "ActivityNotFoundException:" + activityClass.getSimpleName());
        }
    }

    /**
     * 指定のActivityを終了させる。
     * @param context システムアクティビティを開始するためのコンテキスト
     * @param activityClass 終了させるActivityのクラス
     */
    private void finishActivity(Context context, Class<? extends Activity> activityClass){
        if(isDebugLogEnabled()){
            Log.d(TAG, MSG_HEAD + activityClass.getSimpleName() + " finishing...");
        }
        // Removed before broadcasting, so the class counts as hidden even if no running activity
        // receives the finish intent.
        this.visibleActivities.remove(activityClass);
        context.sendBroadcast(Intents.createSystemActivityFinishIntent(activityClass, getClass()));
    }

    /**
     * Activityにコンポーネントの属性変更を通知する。
     * @param context コンテキスト
     * @param windowId 画面ID
     * @param componentId コンポーネントID
     * @param attributes 変更する属性
     */
    private void sendAttributeBroadcast(Context context, String windowId, String componentId,
            Map<String, String> attributes) {
        Class<? extends Activity> targetClass = ComponentID.getActivityClass(windowId);
        if(targetClass != null){
            HashMap<String, HashMap<String, String>> allAttributes = new HashMap<String, HashMap<String, String>>();
            // Only the changed attributes are sent, as a one-entry component map copied from the
            // caller's map.
            allAttributes.put(componentId, new HashMap<String,String>(attributes));
            context.sendBroadcast(Intents.createUpdateAttributesBroadcastIntent(targetClass, getClass(), allAttributes));
        }
    }

    /**
     * Activityに進行状況を通知する。
     * @param context コンテキスト
     * @param windowId 画面ID
     * @param progress 進捗率
     */
    private void sendProgressBroadcast(Context context, String windowId, int progress) {
        Class<? extends Activity> targetClass = ComponentID.getActivityClass(windowId);
        if(targetClass != null){
            context.sendBroadcast(Intents.createUpdateProgressBroadcastIntent(targetClass, getClass(), progress));
        }
    }
}
