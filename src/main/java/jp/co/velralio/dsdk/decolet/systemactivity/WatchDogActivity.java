/*
 * Shows the watchdog warning dialog. Its start parameters carry an exception and a location, which
 * are formatted into one text area and kept in mHoldParams. The detail button reports its click,
 * then asks SystemActivityManager to show the detail screen with a copy of those parameters plus
 * show=TRUE. After starting the detail screen, the manager finishes this one. The close button
 * only reports its click.
 */
package jp.co.velralio.dsdk.decolet.systemactivity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.dsdk.decolet.R;
import jp.co.velralio.dsdk.decolet.systemactivity.manager.SystemActivityManager;

public class WatchDogActivity extends AbstractSystemActivity {

    private Button mDetailButton;
    private Button mCloseButton;
    private TextView mTextArea;
    /**
     * Holds the latest start parameters, replaced whole on each notification. These are the source
     * of the detail screen's parameters, including any "detail" entry it reads.
     */
    private HashMap<String, Object> mHoldParams = new HashMap<String, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_dog);

        mTextArea = (TextView) findViewById(R.id.textArea);

        mDetailButton = (Button) findViewById(R.id.buttonDetail);
        mDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClickCommand("DIALOG_WATCHDOG1.WatchdogButton1");
                SystemActivityManager manager = SystemActivityManager.getInstance();
                // Copied so that putting "show" below leaves mHoldParams unchanged. A second press
                // builds its parameters from the same held values.
                HashMap<String, Object> param = new HashMap<String, Object>(mHoldParams);
                param.put("show", Boolean.TRUE);
                manager.executeDispCommand(WatchDogActivity.this,
                        "_ntf_disp_watchdog_detail", param);
            }
        });

        mCloseButton = (Button) findViewById(R.id.buttonClose);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the click is reported; nothing here finishes the activity.
                sendClickCommand("DIALOG_WATCHDOG1.WatchdogButton2");

            }
        });

        applyInitialAttributes();
    }

    @Override
    protected void onNotifyStartParameters(Map<String, Object> params) {
        // Cleared before putAll so that keys from an earlier notification that are now absent do
        // not carry into the next detail request.
        mHoldParams.clear();
        mHoldParams.putAll(params);
        // Both values are cast to String, so a non-String value throws ClassCastException. A
        // missing value prints as the text "null".
        String exception = (String) params.get("exception");
        String location = (String) params.get("location");
        Resources resources = getResources();
        StringBuilder sb = new StringBuilder();
        sb.append(resources.getString(R.string.systemactivity_watchdog_warning));
        sb.append(resources.getString(R.string.systemactivity_watchdog_error));
        sb.append(exception == null ? "null" : exception);
        sb.append("\n");
        sb.append(resources.getString(R.string.systemactivity_watchdog_location));
        sb.append(location == null ? "null" : location);
        // Example: for exception "IOException" and a missing location, the text is the warning and
        // error labels, "IOException", a line break, the location label and "null".
        mTextArea.setText(sb.toString());
    }

    @Override
    protected void onUpdateAttributes(String componentId, Map<String, String> attributes) {
        if ("DIALOG_WATCHDOG1.Watchdog".equals(componentId)) {
            // do nothing.
        } else if ("DIALOG_WATCHDOG1.WatchdogButton1".equals(componentId)) {
            // do nothing.
        } else if ("DIALOG_WATCHDOG1.WatchdogButton2".equals(componentId)) {
            // do nothing.
        }
    }
}
