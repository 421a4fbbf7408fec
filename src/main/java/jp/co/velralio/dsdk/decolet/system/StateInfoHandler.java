/*
 * Maps product IDs to activities found by ActivityListBuilder and, on a confirm request, starts
 * the matching activity or, if none matches, the legacy app manager activity with that product ID.
 * The map is rebuilt on a single background executor at construction and after every package add,
 * remove or change, and each build replaces the whole map. Readers block only until the first
 * build is published; after that they read the current map without locking, so a rebuild under way
 * leaves them on the previous map.
 */
package jp.co.velralio.dsdk.decolet.system;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.velralio.dsdk.decolet.common.ProductIdHelper;
import jp.co.velralio.dsdk.decolet.system.receiver.PackageBroadcastListener;
import jp.co.velralio.dsdk.decolet.system.receiver.StateInfoListener;

public class StateInfoHandler implements StateInfoListener, PackageBroadcastListener {

	/*
	 * コンテキスト
	 */
	private final Context mContext;

	/**
	 * DecoletActivity 一覧
	 * 
	 * productId（Key）と ActivityInfo（Value）を持つ。
	 */
	private volatile Map<Long, ActivityInfo> mDecolets;

	/**
	 * 排他のためのオブジェクト.
	 * 
	 * この値自体は意味を持たないが、大きく見ればMapが保持する情報である。
	 * 安全なように独自のオブジェクトを排他とする。
	 */
	private final Object lock = new Object();

	/**
	 * Runs the builds one at a time in the order they are asked for, so the last map kept is the
	 * newest.
	 */
	private final ExecutorService mBuilder = Executors.newSingleThreadExecutor();

	/**
	 * デバッグ用のLog出力を可能にするならtrueとする.
	 */
	private static final boolean DEBUG = false;

	private static final String TAG = "CSPF_SWS";

	/*
	 * コンストラクタ
	 * 
	 * @param context コンテキスト
	 */
	public StateInfoHandler(Context context) {
		if (context == null) {
			throw new NullPointerException("context must not be null.");
		}
		mContext = context;
		mDecolets = null;

		// The first build is queued here, so a confirm that arrives before it finishes waits in
		// getDecoletActivities.
		asyncBuildDecoletActivities();
	}

	/**
	 * 非同期でDecoletActivity一覧を構築する
	 */
	private void asyncBuildDecoletActivities() {
		mBuilder.execute(new BuildDecoletActivitiesTask());
	}

	private Map<Long, ActivityInfo> getDecoletActivities() {
		// Fast path: once any build has been published the field is never set back to null, so no
		// lock is needed.
		if (mDecolets != null) {
			return mDecolets;
		}

		Map<Long, ActivityInfo> map;
		synchronized (lock) {
			try {
				while (mDecolets == null) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				// An interrupt while waiting yields an empty map, so the lookup misses and the
				// caller falls back to changeToXlet.
				return new HashMap<Long, ActivityInfo>();
			}
			map = mDecolets;
		}
		return map;
	}

	private void setDecoletActivities(Map<Long, ActivityInfo> decolets) {
		synchronized (lock) {
			this.mDecolets = decolets;
			// Wakes every thread waiting in getDecoletActivities for the first map.
			lock.notifyAll();
		}
	}

	// StateInfoListener

	@Override
	public StateInfo onReceiveAplStateAsk(long productId) {
		return null;
	}

	@Override
	public void onReceiveAplStateConfirm(long productId) {
		// Each confirm runs on its own thread so the caller is not held while the first build is
		// pending or while the activity is started.
		new Thread(new ChangeApplicationTask(productId)).start();
	}

	// PackageBroadcastListener

	@Override
	public void addedPackage(String packageName) {
		// The package name is not used: any package event queues a full rebuild, and the
		// single-thread executor runs the rebuilds in order.
		asyncBuildDecoletActivities();
	}

	@Override
	public void removePackage(String packageName) {
		asyncBuildDecoletActivities();
	}

	@Override
	public void changePackage(String packageName) {
		asyncBuildDecoletActivities();
	}

	private class BuildDecoletActivitiesTask implements Runnable {

		@Override
		public void run() {
			HashMap<Long, ActivityInfo> map = new HashMap<Long, ActivityInfo>();
			List<ActivityInfo> activities = new ActivityListBuilder(mContext).setTarget(ActivityListBuilder.TARGET.DECOLET_ONLY).build();

			for (ActivityInfo info : activities) {
				Long id = getProductId(info);
				// Activities without a numeric product ID are skipped; if two share an ID, the one
				// later in the list replaces the earlier one.
				if (id != null) {
					map.put(id, info);
					if (DEBUG) {
						debugDumpDecoletInfo(id, info);
					}
				}
			}
			setDecoletActivities(map);
		}

		/**
		 * 引数で与えられたApplicationのマニフェストメタデータから必要な値を抜き出してProductIDを返す。
		 * 
		 * @param info 対象予定の本体
		 * @return マニフェストメタデータに定義されたProductID。取得できなければ null を返す。
		 */
		private Long getProductId(ActivityInfo info) {
			Long id = null;
			String idStr = ProductIdHelper.loadProductId(info.applicationInfo);
			if (idStr != null) {
				try {
					// Long.valueOf rejects non-numeric text such as "12a" with
					// NumberFormatException, which leaves id null.
					id = Long.valueOf(idStr);
				} catch (NumberFormatException e) {
					// nothing to do.
				}
			}
			return id;
		}

		/**
		 * 見つかったアクティビティ情報をDumpする。
		 * 
		 * @param productId
		 * @param info
		 */
		private void debugDumpDecoletInfo(Long productId, ActivityInfo info) {
			PackageManager pm = mContext.getPackageManager();
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("DecoletInfo:[");
			strBuilder.append(productId);
			strBuilder.append(", ");
			strBuilder.append(pm.getApplicationLabel(info.applicationInfo));
			strBuilder.append(", ");
			strBuilder.append(info.applicationInfo.packageName);
			strBuilder.append(", ");
			strBuilder.append(info.name);
			strBuilder.append("]");
			Log.d(TAG, strBuilder.toString());
		}
	}

	/**
	 * decoletのアプリケーション切替あるいはXletアプリケーション切替を実現する。
	 * <p>
	 * 転送されたProductIdを元に、Decolet一覧から対象decoletを抜き出して起動する。対象Decoletがなければ、LegacyApplicationManagerを直接呼んで {@link LegacyAppActivity} をStartActivityする。
	 * </p>
	 */
	private class ChangeApplicationTask implements Runnable {

		public static final String LEGACY_SERVICE_PACKAGE = "jp.co.velralio.advop.legacyappmanager";

		private static final String LEGACY_SERVICE_CLASS = "jp.co.velralio.advop.legacyappmanager.LegacyAppActivity";

		private static final String EXTRA_KEY_LEGACY_APL_TYPE = "type";

		private static final int EXTRA_VALUE_LEGACY_APL_TYPE_SDK_J = 5;

		private static final String EXTRA_KEY_LEGACY_ICON_CODE = "icon_code";

		private static final int EXTRA_VALUE_LEGACY_ICON_CODE_SDK_STD = 13;

		private static final String EXTRA_KEY_LEGACY_PRODUCT_ID = "info_0";

		private final long productId;

		ChangeApplicationTask(long productId) {
			this.productId = productId;
		}

		@Override
		public void run() {
			Map<Long, ActivityInfo> map = getDecoletActivities();
			// productId is boxed to Long to match the map's keys; a product not in the map gives
			// null and selects the legacy path.
			ActivityInfo target = map.get(productId);
			if (target != null) {
				changeToDecolet(target);
			} else {
				changeToXlet();
			}
		}

		/**
		 * マッチングしたアクティビティを起動する。
		 * 
		 * @param info 起動予定のアクティビティ
		 */
		private void changeToDecolet(ActivityInfo info) {
			Log.i(TAG, "changeToDecolet:" + productId);
			Intent intent = new Intent();
			intent.setClassName(info.applicationInfo.packageName, info.name);
			// NEW_TASK lets startActivity work from a non-Activity context such as a service.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			mContext.startActivity(intent);
		}

		private void changeToXlet() {
			Log.i(TAG, "changeToXlet:" + productId);
			Intent intent = new Intent();
			intent.setClassName(LEGACY_SERVICE_PACKAGE, LEGACY_SERVICE_CLASS);
			intent.putExtra(EXTRA_KEY_LEGACY_APL_TYPE, EXTRA_VALUE_LEGACY_APL_TYPE_SDK_J);
			intent.putExtra(EXTRA_KEY_LEGACY_ICON_CODE, EXTRA_VALUE_LEGACY_ICON_CODE_SDK_STD);
			// The cast keeps only the low 32 bits, so a product ID of 4294967297 is sent as 1.
			intent.putExtra(EXTRA_KEY_LEGACY_PRODUCT_ID, (int) productId);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// A missing legacy app manager activity is only logged, and the confirm then
				// starts nothing.
				Log.w(TAG, "ActivityNotFoundException:" + LEGACY_SERVICE_CLASS);
			}
		}
	}

}
