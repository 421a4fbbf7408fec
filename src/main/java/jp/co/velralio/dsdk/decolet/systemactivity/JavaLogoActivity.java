/*
 * Shows the Java logo screen with two labels and a progress image, and on each progress update
 * picks one of eleven drawable frames by rounding the percentage to the nearest tenth; the logic
 * matches EsaLogoActivity but uses its own layout.
 */
package jp.co.velralio.dsdk.decolet.systemactivity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import jp.co.velralio.dsdk.decolet.R;

public class JavaLogoActivity extends AbstractSystemActivity {
    private TextView mLogoLabel1;
    private TextView mLogoLabel2;
    private ImageView mIconProgress;
//    @formatter:off
    private static final int[] DRAWABLE_ID_PROGRESS = new int[] { R.drawable.c0_bf155, R.drawable.c0_bf156,
            R.drawable.c0_bf157, R.drawable.c0_bf158, R.drawable.c0_bf159, R.drawable.c0_bf15a, R.drawable.c0_bf15b,
            R.drawable.c0_bf15c, R.drawable.c0_bf15d, R.drawable.c0_bf15e, R.drawable.c0_bf15f, };
//  @formatter:on

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_java_logo);
        mLogoLabel1 = (TextView) findViewById(R.id.textLogoLabel1);
        mLogoLabel2 = (TextView) findViewById(R.id.textLogoLabel2);
        mIconProgress = (ImageView) findViewById(R.id.iconProgress);

        // 初期画像の設定
        mIconProgress.setImageResource(DRAWABLE_ID_PROGRESS[0]);

        // 初期属性の適用
        applyInitialAttributes();
    }

    @Override
    protected void onNotifyStartParameters(final Map<String, Object> params) {
        // NOP override
    }

    @Override
    protected void onUpdateProgress(final int progress) {
        // Clamping in getProgressIconIndex keeps pos within 0 to 10, so the array index stays in
        // range for any int progress.
        final int pos = getProgressIconIndex(progress);
        mIconProgress.setImageResource(DRAWABLE_ID_PROGRESS[pos]);
    }

    @Override
    protected void onUpdateAttributes(String componentId, Map<String, String> attributes) {
        if (ComponentID.ID_JAVALOGO_LABEL1.equals(componentId)) {
        } else if (ComponentID.ID_JAVALOGO_LABEL2.equals(componentId)) {
        }
    }

    private int getProgressIconIndex(int progress) {
        if (progress < 0) {
            return 0;
        } else if (progress > 100) {
            // Anything over 100 shows the last frame, index 10.
            return DRAWABLE_ID_PROGRESS.length - 1;
        }
        // For 0 to 100: 7 gives 0.7 and frame 1, 95 gives 9.5 and frame 10, and 100 gives frame
        // 10.
        return Math.round(progress / 10f);
    }
}
