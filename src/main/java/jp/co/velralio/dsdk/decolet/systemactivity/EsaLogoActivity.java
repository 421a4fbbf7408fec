/*
 * Shows a logo screen with two labels and a progress image, stepping the image through eleven
 * drawable frames as progress updates arrive from the base class. Both logo roots,
 * WINDOW_LOGO_ESA1 and WINDOW_LOGO_ESA2, are displayed by this class.
 */
package jp.co.velralio.dsdk.decolet.systemactivity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import jp.co.velralio.dsdk.decolet.R;

public class EsaLogoActivity extends AbstractSystemActivity {
  private TextView mLogoLabel1;
  private TextView mLogoLabel2;
  private ImageView mIconProgress;
  /**
   * Eleven frames indexed 0 to 10 by getProgressIconIndex; order matters, because index i is shown
   * for progress near i times 10.
   */
  private static final int[] DRAWABLE_ID_PROGRESS = new int[] {
      R.drawable.c0_bf155,
      R.drawable.c0_bf156,
      R.drawable.c0_bf157,
      R.drawable.c0_bf158,
      R.drawable.c0_bf159,
      R.drawable.c0_bf15a,
      R.drawable.c0_bf15b,
      R.drawable.c0_bf15c,
      R.drawable.c0_bf15d,
      R.drawable.c0_bf15e,
      R.drawable.c0_bf15f,
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_esa_logo);
    mLogoLabel1 = (TextView) findViewById(R.id.textLogoLabel1);
    mLogoLabel2 = (TextView) findViewById(R.id.textLogoLabel2);
    mIconProgress = (ImageView) findViewById(R.id.iconProgress);

    // Starts on frame 0, the frame also chosen for progress 0 or below, before any update arrives.
    mIconProgress.setImageResource(DRAWABLE_ID_PROGRESS[0]);

    applyInitialAttributes();
  }

  @Override
  protected void onNotifyStartParameters(Map<String, Object> params) {
  }

  @Override
  protected void onUpdateProgress(int progress) {
    int pos = getProgressIconIndex(progress);
    mIconProgress.setImageResource(DRAWABLE_ID_PROGRESS[pos]);
  }

  @Override
  protected void onUpdateAttributes(String componentId, Map<String, String> attributes) {
    if (ComponentID.ID_ESALOGO_P_LABEL1.equals(componentId)) {
    } else if (ComponentID.ID_ESALOGO_P_LABEL2.equals(componentId)) {
    }
  }

  private int getProgressIconIndex(int progress) {
    if (progress < 0) {
      return 0;
    } else if (progress > 100) {
      return DRAWABLE_ID_PROGRESS.length - 1;
    }
    // Rounds to the nearest tenth: 34 gives 3.4 and frame 3, 35 gives 3.5 and frame 4 because
    // Math.round rounds halves up, and 100 gives frame 10.
    return Math.round(progress / 10.0f);
  }
}
