package jp.co.velralio.dsdk.decolet;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import jp.co.velralio.dsdk.decolet.system.SystemWrapperService;

/** What Android does around the app, done through Robolectric's shadows for tests. */
public final class Host {
    private static final long TIMEOUT_MS = 10000;

    private Host() {
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            idleMain();
            Thread.sleep(20);
        }
    }

    public static void idleMain() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Each test has a new application, so the receiver that SystemWrapperService registers once
     * a process (a static) and the panel owner are cleared for the service the test creates.
     */
    public static void resetProcessState() throws Exception {
        Field receiver = SystemWrapperService.class.getDeclaredField("receiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
        Field owner = SystemWrapperService.class.getDeclaredField("ownerProductId");
        owner.setAccessible(true);
        owner.set(null, -1);
    }

    /**
     * Installs an app with one launcher activity; a productId makes it a decolet app through its
     * RequiredFunction meta-data.
     */
    public static ComponentName install(String packageName, String activity, String productId) {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        if (productId != null) {
            app.metaData = new Bundle();
            app.metaData.putString("jp.co.velralio.advop.metadata.RequiredFunction",
                    "limit_func_sdkj," + productId);
        }
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(pkg);
        ComponentName component = new ComponentName(packageName, activity);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, launcher);
        return component;
    }

    /**
     * The binder as another process sees it: every call is marshalled through a Parcel into the
     * object's onTransact, since the wrapper holds no local interface.
     */
    public static IBinder remote(IBinder local) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    /** Makes the component the top activity of the foreground task. */
    public static void showOnTop(ComponentName component) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = component;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }
}
