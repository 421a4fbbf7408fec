/*
 * Shows the watchdog detail dialog. The "detail" start parameter is a list of lines that the
 * watchdog screen forwards from its own parameters; it is written into a text area, one line per
 * row. The close button reports its click.
 */
package jp.co.velralio.dsdk.decolet.systemactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.decolet.R;

public class WatchDogDetailActivity extends AbstractSystemActivity {

    private Button mCloseButton;
    private TextView mTextArea;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_dog_detail);

        mTextArea = (TextView) findViewById(R.id.textArea);
        // Stays blank when the "detail" parameter is missing or is not a List.
        mTextArea.setText("");

        mCloseButton = (Button) findViewById(R.id.buttonClose);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendClickCommand("DIALOG_WATCHDOG2.WatchdogButton2");
            }
        });

        applyInitialAttributes();
    }

    @Override
    protected void onNotifyStartParameters(Map<String, Object> params) {
        Object detail = params.get("detail");
        if(detail instanceof List<?>){
            // The cast is unchecked, so a list holding a non-String element throws
            // ClassCastException in the loop below.
            List<String> stackTrace = (List<String>)detail;
            StringBuilder sb = new StringBuilder();
            for(String line : stackTrace){
                // Each line gets its own trailing newline, so ["at A", "at B"] becomes "at A\nat
                // B\n". An empty list gives empty text.
                sb.append(line).append("\n");
            }
            mTextArea.setText(sb.toString());
        }
    }

    @Override
    protected void onUpdateAttributes(String componentId, Map<String, String> attributes) {
        if("DIALOG_WATCHDOG2.WatchdogDetail".equals(componentId)){
            // do nothing.
        }else if("DIALOG_WATCHDOG2.WatchdogButton2".equals(componentId)){
            // do nothing.
        }
    }
}
