/*
 * Shows the expiration dialog layout, looks up its text area and then calls applyInitialAttributes
 * from the base class; the start-parameter hook does nothing.
 */
package jp.co.velralio.dsdk.decolet.systemactivity;

import android.os.Bundle;
import android.widget.TextView;

import java.util.Map;

import jp.co.velralio.dsdk.decolet.R;

public class ExpirationActivity extends AbstractSystemActivity {
  private TextView mExpirationLabelArea;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_expiration);
    mExpirationLabelArea = (TextView) findViewById(R.id.textExpirationLabel);

    // Called only after the layout and the text view are set up.
    applyInitialAttributes();
  }

  @Override
  protected void onNotifyStartParameters(Map<String, Object> params) {
  }

  @Override
  protected void onUpdateAttributes(String componentId, Map<String, String> attributes) {
    if (ComponentID.ID_EXPIRATION_LABELAREA.equals(componentId)) {
    }
  }
}
