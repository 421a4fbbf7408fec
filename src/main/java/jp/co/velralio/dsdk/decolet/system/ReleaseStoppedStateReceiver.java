/*
 * Registers a receiver whose onReceive does nothing, so the only effect of the broadcast is that
 * it can be delivered to this package.
 */
package jp.co.velralio.dsdk.decolet.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stopped状態解除ブロードキャストを受信するBroadcastReceiver.
 *
 * <p>サービス停止(強制停止を含む)時に、プロセス状態に問わらず、Stopped状態を解除するための空のBroadcastReceiver.</p>
 * <p>上記の通り、このクラスの実装に意味はないため、Javadocでの説明も不要です。</p>
 */
public class ReleaseStoppedStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// nothing to do.
	}

}
