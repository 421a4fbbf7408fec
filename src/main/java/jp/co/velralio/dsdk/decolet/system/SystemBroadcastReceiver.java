/*
 * Receives platform broadcasts and routes each one by its action string through the single if-else
 * chain in onReceive. On boot it starts SystemWrapperService and registers a repeating alarm that
 * broadcasts RUN_SERVICES every 30 seconds, and each RUN_SERVICES starts the service again.
 * Power-mode and offline questions are answered through the ordered-broadcast result: acceptance
 * only logs, while refusal writes this package name into the result extras and aborts the
 * broadcast, with refusal decided by LockMachineState. Other actions start or shut down
 * DecoletManager, update SystemWrapperService state, or pass package and state-confirm events to
 * listeners set through the synchronized add and remove methods.
 */
package jp.co.velralio.dsdk.decolet.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import jp.co.velralio.dsdk.decolet.system.receiver.PackageBroadcastListener;
import jp.co.velralio.dsdk.decolet.system.receiver.StateInfoListener;

public class SystemBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "CSPF_SWS";
	private static final String CLASSNAME = "[" + SystemBroadcastReceiver.class.getSimpleName() + "]";

	private static final String RUN_SERVICES = "jp.co.velralio.dsdk.decolet.action.RUN_SERVICES";

	// receiveable broadcast
	public static final String[] actions =
	{
		RUN_SERVICES,
		"jp.co.velralio.advop.monitorservice.POWER_MODE_ASK",
		"jp.co.velralio.advop.monitorservice.POWER_MODE_RESULT",
		"jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_ASK",
		"jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_RESULT",
		"jp.co.velralio.advop.monitorservice.SUPPRESS_ASK",
		"jp.co.velralio.advop.legacy.SUPPRESS_INFO",
		"jp.co.velralio.advop.legacy.PANEL_WAKEUP_INFO",
		"jp.co.velralio.advop.legacy.NETWORK_DISCONNECT_CONFIRM",
		"jp.co.velralio.advop.monitorservice.INT_SHIFT_REQ",
		"jp.co.velralio.advop.monitorservice.INT_MODE_STAT",
		"jp.co.velralio.advop.monitorservice.SYSTEM_RESET_INFO",
		"jp.co.velralio.advop.legacyappmanager.ALL_JOB_STOP_SCREEN_ASK",
		"jp.co.velralio.advop.monitorservice.ACTION_DISPLAY_HOME",
		"jp.co.rioch.advop.stateinfo.DISP_STATE_INFO"
	};

	// receiveable broadcast only on G2
	public static final String[] g2actions =
	{
		"jp.co.velralio.advop.monitorservice.PANEL_WAKEUP_INFO",
		"jp.co.velralio.advop.monitorservice.PREPARE_NETWORK_DISCONNECT",
		"jp.co.velralio.advop.monitorservice.NETWORK_DISCONNECT_CONFIRM",
		"jp.co.velralio.advop.monitorservice.CATS_CONNECTED"
	};

	// intent extra key
	private static final String INTENT_EXTRA_KEY_POWER_MODE = "POWER_MODE";
	/**
	 * A missing MODE or POWER_MODE extra reads as 0 through getInt, so it is answered as ONLINE or
	 * STBY.
	 */
	private static final String INTENT_EXTRA_KEY_MODE = "MODE";
	private static final String INTENT_EXTRA_KEY_RESULT = "RESULT";
	private static final String INTENT_EXTRA_KEY_RESPONSE_APPLI_NAME = "RESPONSE_APPLI_NAME";
	private static final String INTENT_EXTRA_KEY_SPECIALTY_DISP_STATE = "SPECIALTY_DISP_STATE";
	private static final String INTENT_EXTRA_KEY_APPLI_KIND = "APPLI_KIND";
	private static final String INTENT_EXTRA_KEY_ID = "ID";

	// for AlJobStopScreen
	private static final String INTENT_EXTRA_KEY_PLT_ENG_STAT = "PLT_ENG_STAT";
	private static final String INTENT_EXTRA_KEY_RAPI_COMM_STAT = "RAPI_COMM_STAT";
	private static final String INTENT_EXTRA_KEY_PROHIBIT_JOB = "PROHIBIT_JOB";
	private static final String INTENT_EXTRA_KEY_OP_PANEL = "OP_PANEL";

	// for AlJobStopScreen result
	private static final String INTENT_EXTRA_KEY_ALL_JOB_STOP_SCREEN_PACKAGE = "enable_screen_package_name";
	private static final String INTENT_EXTRA_KEY_ALL_JOB_STOP_SCREEN_RESULT = "result";

	private static final String INTENT_EXTRA_KEY_DISP_STATE_INFO_SHOW = "show";
	private static final String INTENT_EXTRA_KEY_DISP_STATE_INFO_KIND = "kind";

	// for DisplayHome
	private static final String INTENT_EXTRA_KEY_ACTION_DISPLAY_HOME_DISP = "disp";

	// response values, initially accepted
	private boolean lowOK = true;
	/**
	 * lowOK, heaterOffOK and nightOK are only read in this class, so LOW, HEATEROFF and NIGHT are
	 * accepted. cutOK and the three offline flags are recomputed from LockMachineState on each ask
	 * before they are used.
	 */
	private boolean heaterOffOK = true;
	private boolean nightOK = true;
	private boolean cutOK = true;
	private boolean offlineOK = true;
	private boolean condOfflineOK = true;
	private boolean rebootOfflineOK = true;


	/**
	 * When null, package add, change and remove events are only logged.
	 */
	private PackageBroadcastListener packageListener;


	private StateInfoListener stateListener;


	/**
	 * The framework creates the receiver through this public no-argument constructor.
	 */
	public SystemBroadcastReceiver() {
	}


	@Override
	public void onReceive(final Context context, final Intent intent) {

		final String action = intent.getAction();
		final Bundle extras = intent.getExtras();

		if(action.equals(Intent.ACTION_BOOT_COMPLETED))
		{
			Log.i(TAG, CLASSNAME + "BOOT COMPLETED receive");
			// SystemWrapperServiceの起動
			Intent serviceIntent = new Intent(context, SystemWrapperService.class);
			context.startService(serviceIntent);
			// ブロードキャスト送信用のAlarmを定期的に呼び出し登録する
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// The same 30000 ms is used as the delay to the first alarm and as the repeat
			// interval.
			long firstTrigger = 30 * 1000; // ms
			long interval = firstTrigger; // ms
			Intent intentRunService = new Intent(RUN_SERVICES);
			// Request code 0 with the same action yields the same PendingIntent on every boot, so
			// the cancel below removes an alarm registered earlier with it before the new one is
			// set.
			PendingIntent sender = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intentRunService, PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(sender);
			// ELAPSED_REALTIME counts from boot and does not wake the device. For example,
			// elapsedRealtime 5000 gives alarms at about 35000, 65000 and 95000 ms, which the
			// system may batch.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + firstTrigger, interval, sender);
		}
		else if (action.equals(RUN_SERVICES))
		{ 
			Log.d(TAG, CLASSNAME + RUN_SERVICES +" receive");

			// SystemWrapperServiceの起動
			Intent serviceIntent = new Intent(context, SystemWrapperService.class);
			// Runs on every alarm tick; startService on a running service delivers another start
			// command rather than creating a second instance.
			context.startService(serviceIntent);
		}
		else if (action.equals("jp.co.velralio.advop.monitorservice.POWER_MODE_ASK"))
		{
			int mode = extras.getInt(INTENT_EXTRA_KEY_POWER_MODE);

			Log.i(TAG, CLASSNAME + "POWER_MODE_ASK receive mode=" + mode);
			askPowerMode(context, mode);
		}
		else if (action.equals("jp.co.velralio.advop.monitorservice.POWER_MODE_RESULT"))
		{
			int mode = extras.getInt(INTENT_EXTRA_KEY_POWER_MODE);
			boolean result = extras.getBoolean(INTENT_EXTRA_KEY_RESULT);

			Log.i(TAG, CLASSNAME + "POWER_MODE_RESULT receive mode=" + mode + ",result=" + result);
			// mode 4: CUT
			if (mode == 4 && result)
			{
				// Shuts down DecoletManager only for a granted CUT (mode 4, result true) on a G1
				// device; on other models the result is only logged.
				if(SystemWrapperService.isG1()) {
					Log.d(TAG, "shutdown DSDK Connection");
					DecoletManager.getInstance().shutdown();
				}
			}
		}
		else if (action.equals("jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_ASK"))
		{
			int mode = extras.getInt(INTENT_EXTRA_KEY_MODE);

			Log.i(TAG, CLASSNAME + "OFFLINE_ASK receive mode=" + mode);
			askAppliOffline(context, mode);
		}
		else if (action.equals("jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_RESULT"))
		{
			int mode = extras.getInt(INTENT_EXTRA_KEY_MODE);

			Log.i(TAG, CLASSNAME + "OFFLINE_RESULTK receive mode=" + mode);
			// mode 3: REBOOT_OFFLINE
			if (mode == 3)
			{
				// Shuts down on mode 3 without reading any result extra.
				DecoletManager.getInstance().shutdown();
			}
		}
		else if (action.equals("jp.co.velralio.advop.monitorservice.SUPPRESS_ASK"))
		{
			Log.i(TAG, CLASSNAME + "SUPRESS_ASK receive");
			// Shuts down without writing result extras or aborting, so this receiver never refuses
			// the ask.
			DecoletManager.getInstance().shutdown();
		}
		else if (action.equals("jp.co.velralio.advop.legacy.SUPPRESS_INFO"))
		{
			Log.i(TAG, CLASSNAME + "SUPPRESS_INFO receive");
		}
		else if (action.equals("jp.co.velralio.advop.legacy.PANEL_WAKEUP_INFO"))
		{
			Log.i(TAG, CLASSNAME + "PANEL_WAKEUP_INFO receive");
			// The legacy wake-up starts DecoletManager on any model, whereas CATS_CONNECTED below
			// starts it only when isG1 is false.
			DecoletManager.getInstance().start();
		}
		else if (action.equals("jp.co.velralio.advop.monitorservice.CATS_CONNECTED")) {
			if(!SystemWrapperService.isG1()) {
				Log.i(TAG, CLASSNAME + "G2:CATS_CONNECTED receive");
				DecoletManager.getInstance().start();
			}
		}
		else if (action.equals("jp.co.velralio.advop.legacy.NETWORK_DISCONNECT_CONFIRM"))
		{
			Log.i(TAG, CLASSNAME + "NETWORK_DISCONNECT receive");
			DecoletManager.getInstance().shutdown();
		}
		else if (action.equals("jp.co.velralio.advop.monitorservice.PREPARE_NETWORK_DISCONNECT")) {
			Log.i(TAG, CLASSNAME + "G2:NETWORK_DISCONNECT receive");
			// On G2 the shutdown happens at this prepare step, and the later
			// NETWORK_DISCONNECT_CONFIRM is only logged.
			DecoletManager.getInstance().shutdown();
		}
		else if (action.equals("jp.co.velralio.advop.monitorservice.NETWORK_DISCONNECT_CONFIRM"))
		{
			Log.i(TAG, CLASSNAME + "G2:NETWORK_DISCONNECT_CONFIRM receive");
		}
		else if (action.equals("jp.co.velralio.advop.monitorservice.GET_SPECIALTY_DISP_INFO"))
		{
			// Reads the ordered broadcast's result extras, not the intent; getResultExtras(true)
			// creates an empty bundle when none exists, so a missing key reads as false.
			boolean state = getResultExtras(true).getBoolean(
					INTENT_EXTRA_KEY_SPECIALTY_DISP_STATE);
			Log.i(TAG, CLASSNAME + "SPECIALTY_DISP_INFO receive state=" + state);
		}
		else if (action.equals("jp.co.velralio.advop.monitorservice.INT_SHIFT_REQ"))
		{
			Log.i(TAG, CLASSNAME + "INT_SHIFT_REQ receive");
		}
		else if (action.equals("jp.co.velralio.advop.monitorservice.INT_MODE_STAT"))
		{
			Log.i(TAG, CLASSNAME + "INT_MODE_STAT receive");
		}
		else if (action.equals("jp.co.velralio.advop.monitorservice.SYSTEM_RESET_INFO"))
		{
			Log.i(TAG, CLASSNAME + "SYSTEM_RESET_INFO receive");
		}
		else if (action.equals("jp.co.velralio.advop.legacyappmanager.ALL_JOB_STOP_SCREEN_ASK"))
		{
			Log.i(TAG, CLASSNAME + "ALL_JOB_STOP_SCREEN_ASK receive");
			String appPackageName = extras.getString(INTENT_EXTRA_KEY_ALL_JOB_STOP_SCREEN_PACKAGE);

			SystemWrapperService service = SystemWrapperService.getInstance();
			// If the named package is the top application, the receiver sets result true and
			// aborts, so lower-priority receivers do not see the ask. Otherwise nothing is written
			// and delivery continues.
			if(service.isTopApliPackage(appPackageName)) {
				Log.i(TAG, CLASSNAME + "ALL_JOB_STOP_SCREEN_ASK return result=true");
				Bundle resultBundle = getResultExtras(true);
				resultBundle.putBoolean(INTENT_EXTRA_KEY_ALL_JOB_STOP_SCREEN_RESULT, true);
				abortBroadcast();
			}
		}
		else if (action.equals("jp.co.velralio.advop.monitorservice.ACTION_DISPLAY_HOME"))
		{
			Log.i(TAG, CLASSNAME + "ACTION_DISPLAY_HOME receive");
			String disp = extras.getString(INTENT_EXTRA_KEY_ACTION_DISPLAY_HOME_DISP);
			// Only the value "on" sets homeDisplayed; nothing in this branch sets it back to
			// false.
			if(disp != null && disp.equals("on")) {
				SystemWrapperService.getInstance().homeDisplayed = true;
			}
		}
		else if (action.equals("jp.co.rioch.advop.stateinfo.DISP_STATE_INFO"))
		{
			Log.i(TAG, CLASSNAME + "DISP_STATE_INFO receive");
			boolean show = extras.getBoolean(INTENT_EXTRA_KEY_DISP_STATE_INFO_SHOW);
			String kind = extras.getString(INTENT_EXTRA_KEY_DISP_STATE_INFO_KIND);
			// The state is cleared only when show is true and kind is "sys_state"; a missing show
			// extra reads as false.
			if(show && kind.equals("sys_state")) {
				Log.i(TAG, CLASSNAME + "sys_state show");
				SystemWrapperService.getInstance().clearState();
			}
			
		}


		else if ( action.equals("jp.co.velralio.advop.stateinfo.APL_STATE_SDKJ_ASK")) {
			// nothing to do
		}
		else if ( action.equals("jp.co.velralio.advop.stateinfo.APL_STATE_SDKJ_CONFIRM")) {
			// A missing product_id reads as 0 through getLong.
			long productId = extras.getLong("product_id");
			Log.i(TAG, CLASSNAME + "APL_STATE_SDKJ_CONFIRM["+productId+"]");

			// 送信通知 
			if(stateListener != null) {
				// If no listener is set, the confirm is only logged.
				stateListener.onReceiveAplStateConfirm(productId);
			}
		}
		
		// アプリパッケージの変更時にブロードキャストを受けます
		else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			//アプリの追加時処理
			Log.i(TAG, CLASSNAME + "ADDED:" + intent.getData().getSchemeSpecificPart());
			if(packageListener != null) {
				// For package broadcasts, the data URI has the form package:<name>, so the
				// scheme-specific part is the package name.
				packageListener.addedPackage(intent.getData().getSchemeSpecificPart());
			}
		}
		else if (action.equals(Intent.ACTION_PACKAGE_CHANGED)) {
			//アプリの変更時処理
			Log.i(TAG, CLASSNAME + "CHANGED:" + intent.getData().getSchemeSpecificPart());
			if(packageListener != null) {
				packageListener.changePackage(intent.getData().getSchemeSpecificPart());
			}
		}
		else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			//アプリ削除時処理
			Log.i(TAG, CLASSNAME + "REMOVED:" + intent.getData().getSchemeSpecificPart());
			if(packageListener != null) {
				packageListener.removePackage(intent.getData().getSchemeSpecificPart());
			}
		}
	}


	/**
	 * broadcast of system power mode
	 * @param context
	 * @param mode
	 */
	private void askPowerMode(final Context context, final int mode) {
		// Modes 0 (STBY) and 5 (STR), as well as any unlisted value, are accepted. Modes 1 to 3
		// use the fixed flags, and mode 4 depends on the power-off lock.
		switch (mode) {
			case 0: {
				responsePowerModeAsk(context, "STBY", true);
				break;
			}
			case 1: {
				responsePowerModeAsk(context, "LOW", lowOK);
				break;
			}
			case 2: {
				responsePowerModeAsk(context, "HEATEROFF", heaterOffOK);
				break;
			}
			case 3: {
				responsePowerModeAsk(context, "NIGHT", nightOK);
				break;
			}
			case 4: {
				// refuse power off while the machine is locked
				if (LockMachineState.getInstance().isLockedPowerOff()) cutOK = false;
				else cutOK = true;
				// For example, a locked machine sets cutOK to false, so the response logs "CUT
				// NG", writes this package name and aborts the broadcast.
				responsePowerModeAsk(context, "CUT", cutOK);

				break;
			}
			case 5: {
				responsePowerModeAsk(context, "STR", true);
				break;
			}
			default:{
				responsePowerModeAsk(context, "UNKNOWN", true);
				break;
			}    
		}
	}


	/**
	 * Acceptance leaves the result extras untouched, so a lower-priority receiver can still
	 * refuse. Refusal aborts delivery, so the package name written here is the one left in the
	 * result.
	 */
	private void responsePowerModeAsk(final Context context, final String name, final boolean result) {
		if (result) {
			Log.i(TAG, CLASSNAME + name + " OK");
		} else {
			Log.i(TAG, CLASSNAME + name + " NG");
			// report the refusing application
			getResultExtras(true).putString(INTENT_EXTRA_KEY_RESPONSE_APPLI_NAME,
					context.getPackageName());
			// 拒否時は配信をとめる
			abortBroadcast();
		}
	}

	/**
	 * broadcast of CATS offline
	 * @param context
	 * @param mode
	 */
	private void askAppliOffline(final Context context, final int mode) {

		// One lock check sets all three flags together, so OFFLINE, COND_OFFLINE and
		// REBOOT_OFFLINE are refused or accepted as a group. Mode 0 and unlisted modes ignore the
		// flags.
		if (LockMachineState.getInstance().isLockedOffline()) {
			offlineOK = false;
			condOfflineOK = false;
			rebootOfflineOK = false;
		} else {
			offlineOK = true;
			condOfflineOK = true;
			rebootOfflineOK = true;
		}

		switch (mode) {
			case 0: {
				// online mode, allow answer always
				responseAppliOfflineAsk(context, "ONLINE", true);
				break;
			}
			case 1: {
				responseAppliOfflineAsk(context, "OFFLINE", offlineOK);
				break;
			}
			case 2: {
				responseAppliOfflineAsk(context, "COND_OFFLINE", condOfflineOK);
				break;
			}
			case 3: {
				responseAppliOfflineAsk(context, "REBOOT_OFFLINE", rebootOfflineOK);
				break;
			}
			default:{
				responseAppliOfflineAsk(context, "UNKNOWN", true);
				break;
			}
		} 
	}

	/**
	 * Uses the same refusal path as responsePowerModeAsk: it writes RESPONSE_APPLI_NAME with this
	 * package name and aborts the broadcast.
	 */
	private void responseAppliOfflineAsk(final Context context, final String name, final boolean result) {
		if (result) {
			Log.i(TAG, CLASSNAME + name + " OK");
		} else {
			Log.i(TAG, CLASSNAME + name + " NG");
			// report the refusing application
			getResultExtras(true).putString(INTENT_EXTRA_KEY_RESPONSE_APPLI_NAME,
					context.getPackageName());
			// 拒否時は配信をとめる
			abortBroadcast();
		}
	}




	/**
	 * Replaces any earlier listener; only one state listener is held at a time.
	 */
	synchronized public void addStateInfoListener(StateInfoListener listener) {
		stateListener = listener;
	}


	synchronized public void removeStateInfoListener() {
		stateListener = null;
	}

	/**
	 * Replaces any earlier listener; only one package listener is held at a time.
	 */
	synchronized public void addPackageBroadcastListener(PackageBroadcastListener listener) {
		packageListener = listener;
	}


	synchronized public void removePackageBroadcastListener() {
		packageListener = null;
	}
}
