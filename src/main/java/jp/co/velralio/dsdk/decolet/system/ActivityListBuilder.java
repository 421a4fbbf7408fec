/*
 * Lists launcher activities installed on the device, optionally keeping only those whose
 * application yields a product id. A caller builds it with a Context, may switch the filter with
 * setTarget, then calls build. build asks the PackageManager for MAIN/LAUNCHER activities with
 * metadata and keeps each ResolveInfo the current TARGET accepts. The filter starts as
 * DECOLET_ONLY, so without setTarget only apps with a product id are returned.
 */
package jp.co.velralio.dsdk.decolet.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.dsdk.decolet.common.ProductIdHelper;

/**
 * アプリ一覧取得
 */
public class ActivityListBuilder {
    private final Context mContext;
    /**
     * Default filter; build reads whatever value is set when it is called.
     */
    private TARGET mTarget = TARGET.DECOLET_ONLY;

    /**
     * デコレットアプリ判別対象
     */
    public enum TARGET {
        /**
         * すべてのアプリ
         */
        ALL {
            @Override
            boolean isMatch(ResolveInfo resolveInfo) {
                return true;
            }
        },
        /**
         * デコレットアプリのみ
         */
        DECOLET_ONLY {
            @Override
            boolean isMatch(ResolveInfo resolveInfo) {
                // The product id is looked up from the activity's ApplicationInfo; a null id
                // excludes the app.
                String productId = ProductIdHelper.loadProductId(resolveInfo.activityInfo.applicationInfo);
                return productId != null;
            }
        };

        abstract boolean isMatch(ResolveInfo resolveInfo);
    }

    /**
     * アプリ一覧取得
     */
    public ActivityListBuilder(Context context) {
        if (context == null) throw new NullPointerException("context must not be null.");
        mContext = context;
    }

    /**
     * デコレットアプリ判別対象
     */
    public ActivityListBuilder setTarget(TARGET target) {
        // Null is rejected so build can call isMatch without a check; returning this allows
        // chaining, e.g. new ActivityListBuilder(ctx).setTarget(TARGET.ALL).build().
        if (target == null) throw new NullPointerException("target must not be null.");
        mTarget = target;
        return this;
    }

    /**
     * アプリ一覧取得
     *
     * @return インストールされているアプリ一覧
     */
    public List<ActivityInfo> build() {
        List<ActivityInfo> list = new ArrayList<ActivityInfo>();
        // メニューに表示されるアプリ一覧を取得
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager packageManager = mContext.getPackageManager();
        // GET_META_DATA makes the returned infos carry their metadata bundles.
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.GET_META_DATA);
        // デコレットアプリであるか判定
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (mTarget.isMatch(resolveInfo)) {
                list.add(resolveInfo.activityInfo);
            }
        }
        // A new list on each call, empty when no launcher activity matches.
        return list;
    }
}
