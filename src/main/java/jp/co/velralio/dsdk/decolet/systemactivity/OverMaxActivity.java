/*
 * Shows the over-max dialog that SystemActivityManager starts for the "ntf_disp_overmax" command.
 * It inflates its layout, binds one label and applies its initial attributes; start parameters are
 * ignored.
 */
package jp.co.velralio.dsdk.decolet.systemactivity;

import android.os.Bundle;
import android.widget.TextView;

import java.util.Map;

import jp.co.velralio.dsdk.decolet.R;

public class OverMaxActivity extends AbstractSystemActivity {
    private TextView mOverMaxLabelArea;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_max);
        mOverMaxLabelArea = (TextView)findViewById(R.id.textOverMaxLabel);

        applyInitialAttributes();
    }

    @Override
    protected void onNotifyStartParameters(Map<String, Object> params) {
        // do nothing.
    }

    @Override
    protected void onUpdateAttributes(String componentId, Map<String, String> attributes) {
        if ("DIALOG_OVER_MAX_START.OverMax".equals(componentId)){
            // do nothing.
        }
    }
}
