/*
 * Shows the memory-shortage dialog. onCreate inflates its layout, binds six labels and blanks the
 * app-name label before the initial attributes are applied. Of this dialog's component ids, only
 * the MemoryShortageName component changes anything on screen: its attributes are passed to
 * applyText for the app-name label. Start parameters from the display command are not used.
 */
package jp.co.velralio.dsdk.decolet.systemactivity;

import android.os.Bundle;
import android.widget.TextView;

import java.util.Map;

import jp.co.velralio.dsdk.decolet.R;

public class MemoryShortageActivity extends AbstractSystemActivity {
    private TextView mMessageLabel1;
    private TextView mMessageLabel2;
    private TextView mMessageLabel3;
    private TextView mMessageLabel4;
    private TextView mExtendedTitle;
    private TextView mExtendedAppName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_shortage);

        mMessageLabel1 = (TextView) findViewById(R.id.textWarnLabel1);
        mMessageLabel2 = (TextView) findViewById(R.id.textWarnLabel2);
        mMessageLabel3 = (TextView) findViewById(R.id.textWarnLabel3);
        mMessageLabel4 = (TextView) findViewById(R.id.textWarnLabel4);
        mExtendedTitle = (TextView)findViewById(R.id.textExpirationLabelTitle);
        mExtendedAppName = (TextView)findViewById(R.id.textExpirationLabelAppName);
        // Blanked so the label shows nothing until attributes for the MemoryShortageName component
        // supply a name.
        mExtendedAppName.setText("");

        applyInitialAttributes();
    }

    @Override
    protected void onNotifyStartParameters(Map<String, Object> params) {
    }

    @Override
    protected void onUpdateAttributes(String componentId, Map<String, String> attributes) {

        if ("DIALOG_MEMORY_SHORTAGE.MemoryShortage1".equals(componentId)) {
        } else if ("DIALOG_MEMORY_SHORTAGE.MemoryShortage2".equals(componentId)) {
        } else if ("DIALOG_MEMORY_SHORTAGE.MemoryShortage3".equals(componentId)) {
        } else if ("DIALOG_MEMORY_SHORTAGE.MemoryShortage4".equals(componentId)) {
        } else if ("DIALOG_MEMORY_SHORTAGE.MemoryShortageTitle".equals(componentId)) {
        } else if ("DIALOG_MEMORY_SHORTAGE.MemoryShortageName".equals(componentId)) {
            // The whole attribute map for this component goes to applyText, which writes it into
            // the app-name label.
            applyText(mExtendedAppName, attributes);
        }
    }
}
