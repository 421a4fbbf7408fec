/*
 * Shows the error window layout and looks up its first label, then calls applyInitialAttributes
 * from the base class; the start-parameter hook does nothing.
 */
package jp.co.velralio.dsdk.decolet.systemactivity;

import android.os.Bundle;
import android.widget.TextView;

import java.util.Map;

import jp.co.velralio.dsdk.decolet.R;

public class ErrorWindowActivity extends AbstractSystemActivity {
  private TextView mErrorLabel1;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_error_window);
    mErrorLabel1 = (TextView) findViewById(R.id.errorLabel1);

    // Called last, once the layout and the label field are in place.
    applyInitialAttributes();
  }

  @Override
  protected void onNotifyStartParameters(Map<String, Object> params) {
  }

  @Override
  protected void onUpdateAttributes(String componentId, Map<String, String> attributes) {
    if (ComponentID.ID_ERROR_LABEL1.equals(componentId)) {
    }
  }
}
