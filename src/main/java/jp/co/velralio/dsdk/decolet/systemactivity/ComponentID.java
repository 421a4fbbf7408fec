/*
 * Central registry of string IDs for the system windows and dialogs and for the labels and buttons
 * inside them, plus lookups between those IDs and the Activity classes that show them. Each child
 * ID is its root ID followed by a dot and a suffix, which is what lets getRootWindowId recover the
 * root by cutting at the first dot. The root IDs key three static tables built once at class load:
 * root to its component list, root to its Activity class, and Activity class back to the component
 * list. All members are static and every list handed out is unmodifiable.
 */
package jp.co.velralio.dsdk.decolet.systemactivity;

import android.app.Activity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All ID fields are compile-time constant strings, so Java inlines their values into the classes
 * that use them; changing one needs every such class recompiled.
 */
public final class ComponentID {

  /**
   * Root IDs like this one must not contain a dot, or getRootWindowId would cut them short and no
   * table lookup would match the result.
   */
  public static final String ID_ERROR_WINDOW = "WINDOW_ERROR";
  public static final String ID_ERROR_LABEL1 = ID_ERROR_WINDOW + ".Error1";
  public static final String ID_ERROR_LABEL2 = ID_ERROR_WINDOW + ".Error2";

  public static final String ID_JAVALOGO_WINDOW = "WINDOW_LOGO_JAVA";
  public static final String ID_JAVALOGO_LABEL1 = ID_JAVALOGO_WINDOW + ".Logo1";
  public static final String ID_JAVALOGO_LABEL2 = ID_JAVALOGO_WINDOW + ".Logo2";

  /**
   * The P and N logo roots are distinct IDs with parallel children, yet both are shown by the same
   * EsaLogoActivity (see ROOT_ACTIVITY_CLASS_MAPPER).
   */
  public static final String ID_ESALOGO_WINDOW_P = "WINDOW_LOGO_ESA1";
  public static final String ID_ESALOGO_P_LABEL1 = ID_ESALOGO_WINDOW_P + ".Logo1";
  public static final String ID_ESALOGO_P_LABEL2 = ID_ESALOGO_WINDOW_P + ".Logo2";

  public static final String ID_ESALOGO_WINDOW_N = "WINDOW_LOGO_ESA2";
  public static final String ID_ESALOGO_N_LABEL1 = ID_ESALOGO_WINDOW_N + ".Logo1";
  public static final String ID_ESALOGO_N_LABEL2 = ID_ESALOGO_WINDOW_N + ".Logo2";

  public static final String ID_OVERMAX_DIALOG = "DIALOG_OVER_MAX_START";
  public static final String ID_OVERMAX_LABEL1 = ID_OVERMAX_DIALOG + ".OverMax1";
  public static final String ID_OVERMAX_LABEL2 = ID_OVERMAX_DIALOG + ".OverMax2";
  public static final String ID_OVERMAX_LABEL3 = ID_OVERMAX_DIALOG + ".OverMax3";
  public static final String ID_OVERMAX_LABEL4 = ID_OVERMAX_DIALOG + ".OverMax4";
  public static final String ID_OVERMAX_LABEL5 = ID_OVERMAX_DIALOG + ".OverMax5";
  /**
   * The label area uses the bare suffix with no digit, DIALOG_OVER_MAX_START.OverMax, so it is a
   * separate ID from the numbered labels.
   */
  public static final String ID_OVERMAX_LABELAREA = ID_OVERMAX_DIALOG + ".OverMax";

  public static final String ID_EXPIRATION_DIALOG = "DIALOG_EXPIRATION";
  public static final String ID_EXPIRATION_LABEL1 = ID_EXPIRATION_DIALOG + ".Expiration1";
  public static final String ID_EXPIRATION_LABEL2 = ID_EXPIRATION_DIALOG + ".Expiration2";
  public static final String ID_EXPIRATION_LABEL3 = ID_EXPIRATION_DIALOG + ".Expiration3";
  public static final String ID_EXPIRATION_LABEL4 = ID_EXPIRATION_DIALOG + ".Expiration4";
  public static final String ID_EXPIRATION_LABELAREA = ID_EXPIRATION_DIALOG + ".Expiration";

  public static final String ID_SHORTAGE_DIALOG = "DIALOG_MEMORY_SHORTAGE";
  public static final String ID_SHORTAGE_LABEL1 = ID_SHORTAGE_DIALOG + ".MemoryShortage1";
  public static final String ID_SHORTAGE_LABEL2 = ID_SHORTAGE_DIALOG + ".MemoryShortage2";
  public static final String ID_SHORTAGE_LABEL3 = ID_SHORTAGE_DIALOG + ".MemoryShortage3";
  public static final String ID_SHORTAGE_LABEL4 = ID_SHORTAGE_DIALOG + ".MemoryShortage4";
  public static final String ID_SHORTAGE_TITLE_LABEL = ID_SHORTAGE_DIALOG + ".MemoryShortageTitle";
  public static final String ID_SHORTAGE_APPNAME_LABEL = ID_SHORTAGE_DIALOG
      + ".MemoryShortageName";

  public static final String ID_NEAREND_DIALOG = "DIALOG_NEAR_END";
  public static final String ID_NEAREND_LABEL1 = ID_NEAREND_DIALOG + ".NearEnd1";
  public static final String ID_NEAREND_LABEL2 = ID_NEAREND_DIALOG + ".NearEnd2";
  public static final String ID_NEAREND_LABEL3 = ID_NEAREND_DIALOG + ".NearEnd3";
  public static final String ID_NEAREND_LABEL4 = ID_NEAREND_DIALOG + ".NearEnd4";
  public static final String ID_NEAREND_LABEL5 = ID_NEAREND_DIALOG + ".NearEnd5";
  public static final String ID_NEAREND_LABELAREA = ID_NEAREND_DIALOG + ".NearEnd";

  public static final String ID_WATCHDOG_DIALOG = "DIALOG_WATCHDOG1";
  public static final String ID_WATCHDOG_LABEL1 = ID_WATCHDOG_DIALOG + ".Watchdog1";
  public static final String ID_WATCHDOG_LABEL2 = ID_WATCHDOG_DIALOG + ".Watchdog2";
  public static final String ID_WATCHDOG_LABEL3 = ID_WATCHDOG_DIALOG + ".Watchdog3";
  public static final String ID_WATCHDOG_LABELAREA = ID_WATCHDOG_DIALOG + ".Watchdog";
  public static final String ID_WATCHDOG_ERROR_LABEL = ID_WATCHDOG_DIALOG
      + ".WatchdogErrorDetail";
  public static final String ID_WATCHDOG_LOCATION_LABEL = ID_WATCHDOG_DIALOG
      + ".WatchdogLocationDetail";
  public static final String ID_WATCHDOG_DETAIL_BUTTON = ID_WATCHDOG_DIALOG + ".WatchdogButton1";
  public static final String ID_WATCHDOG_CLOSE_BUTTON = ID_WATCHDOG_DIALOG + ".WatchdogButton2";

  public static final String ID_WATCHDOG_DETAIL_DIALOG = "DIALOG_WATCHDOG2";
  public static final String ID_WATCHDOG_DETAIL_LABELAREA = ID_WATCHDOG_DETAIL_DIALOG
      + ".WatchdogDetail";
  public static final String ID_WATCHDOG_DETAIL_CLOSE_BUTTON = ID_WATCHDOG_DETAIL_DIALOG
      + ".WatchdogButton2";

  /**
   * Holds exactly the ten root IDs, and the same ten are the keys of CONTAIN_COMPONENTS_MAPPER and
   * ROOT_ACTIVITY_CLASS_MAPPER, so a new root must be added in all three places. Arrays.asList
   * wrapped in unmodifiableList gives a read-only view; add or set throws
   * UnsupportedOperationException.
   */
  static final List<String> ROOT_WINDOWS = Collections.unmodifiableList(Arrays.asList(new String[]{
      ID_ERROR_WINDOW,
      ID_JAVALOGO_WINDOW,
      ID_ESALOGO_WINDOW_P,
      ID_ESALOGO_WINDOW_N,
      ID_OVERMAX_DIALOG,
      ID_EXPIRATION_DIALOG,
      ID_SHORTAGE_DIALOG,
      ID_NEAREND_DIALOG,
      ID_WATCHDOG_DIALOG,
      ID_WATCHDOG_DETAIL_DIALOG
  }));

  /**
   * Each component list starts with its own root ID, so the root counts as one of its contained
   * components; this list has three entries.
   */
  static final List<String> ERROR_WINDOW_COMPONENTS = Collections.unmodifiableList(Arrays.asList(
      new String[]{
          ID_ERROR_WINDOW,
          ID_ERROR_LABEL1,
          ID_ERROR_LABEL2

      }));

  static final List<String> JAVALOGO_WINDOW_COMPONENTS = Collections
      .unmodifiableList(Arrays.asList(new String[]{
          ID_JAVALOGO_WINDOW,
          ID_JAVALOGO_LABEL1,
          ID_JAVALOGO_LABEL2

      }));

  /**
   * The trailing comma inside the array initializer is legal Java and adds no element, so this
   * list has three entries.
   */
  static final List<String> ESALOGO_WINDOW_P_COMPONENTS = Collections
      .unmodifiableList(Arrays.asList(new String[]{
          ID_ESALOGO_WINDOW_P,
          ID_ESALOGO_P_LABEL1,
          ID_ESALOGO_P_LABEL2,
      }));

  static final List<String> ESALOGO_WINDOW_N_COMPONENTS = Collections
      .unmodifiableList(Arrays.asList(new String[]{
          ID_ESALOGO_WINDOW_N,
          ID_ESALOGO_N_LABEL1,
          ID_ESALOGO_N_LABEL2,
      }));

  static final List<String> OVERMAX_DIALOG_COMPONENTS = Collections
      .unmodifiableList(Arrays.asList(new String[]{
          ID_OVERMAX_DIALOG,
          ID_OVERMAX_LABEL1,
          ID_OVERMAX_LABEL2,
          ID_OVERMAX_LABEL3,
          ID_OVERMAX_LABEL4,
          ID_OVERMAX_LABEL5,
          ID_OVERMAX_LABELAREA,
      }));

  static final List<String> EXPIRATION_DIALOG_COMPONENTS = Collections
      .unmodifiableList(Arrays.asList(new String[]{
          ID_EXPIRATION_DIALOG,
          ID_EXPIRATION_LABEL1,
          ID_EXPIRATION_LABEL2,
          ID_EXPIRATION_LABEL3,
          ID_EXPIRATION_LABEL4,
          ID_EXPIRATION_LABELAREA,
      }));

  static final List<String> SHORTAGE_DIALOG_COMPONENTS = Collections
      .unmodifiableList(Arrays.asList(new String[]{
          ID_SHORTAGE_DIALOG,
          ID_SHORTAGE_LABEL1,
          ID_SHORTAGE_LABEL2,
          ID_SHORTAGE_LABEL3,
          ID_SHORTAGE_LABEL4,
          ID_SHORTAGE_TITLE_LABEL,
          ID_SHORTAGE_APPNAME_LABEL,
      }));

  static final List<String> NEAREND_DIALOG_COMPONENTS = Collections
      .unmodifiableList(Arrays.asList(new String[]{
          ID_NEAREND_DIALOG,
          ID_NEAREND_LABEL1,
          ID_NEAREND_LABEL2,
          ID_NEAREND_LABEL3,
          ID_NEAREND_LABEL4,
          ID_NEAREND_LABEL5,
          ID_NEAREND_LABELAREA,
      }));

  static final List<String> WATCHDOG_DIALOG_COMPONENTS = Collections
      .unmodifiableList(Arrays.asList(new String[]{
          ID_WATCHDOG_DIALOG,
          ID_WATCHDOG_LABEL1,
          ID_WATCHDOG_LABEL2,
          ID_WATCHDOG_LABEL3,
          ID_WATCHDOG_LABELAREA,
          ID_WATCHDOG_ERROR_LABEL,
          ID_WATCHDOG_LOCATION_LABEL,
          ID_WATCHDOG_DETAIL_BUTTON,
          ID_WATCHDOG_CLOSE_BUTTON,
      }));

  static final List<String> WATCHDOG_DETAIL_DIALOG_COMPONENTS = Collections
      .unmodifiableList(Arrays.asList(new String[]{
          ID_WATCHDOG_DETAIL_DIALOG,
          ID_WATCHDOG_DETAIL_LABELAREA,
          ID_WATCHDOG_DETAIL_CLOSE_BUTTON,
      }));

  /**
   * Root ID to its component list; filled once in the static block below, and no method writes to
   * it afterwards.
   */
  private static final Map<String, List<String>> CONTAIN_COMPONENTS_MAPPER;
  static {
    CONTAIN_COMPONENTS_MAPPER = new HashMap<String, List<String>>();
    CONTAIN_COMPONENTS_MAPPER.put(ID_ERROR_WINDOW, ERROR_WINDOW_COMPONENTS);
    CONTAIN_COMPONENTS_MAPPER.put(ID_JAVALOGO_WINDOW, JAVALOGO_WINDOW_COMPONENTS);
    CONTAIN_COMPONENTS_MAPPER.put(ID_ESALOGO_WINDOW_P, ESALOGO_WINDOW_P_COMPONENTS);
    CONTAIN_COMPONENTS_MAPPER.put(ID_ESALOGO_WINDOW_N, ESALOGO_WINDOW_N_COMPONENTS);
    CONTAIN_COMPONENTS_MAPPER.put(ID_OVERMAX_DIALOG, OVERMAX_DIALOG_COMPONENTS);
    CONTAIN_COMPONENTS_MAPPER.put(ID_EXPIRATION_DIALOG, EXPIRATION_DIALOG_COMPONENTS);
    CONTAIN_COMPONENTS_MAPPER.put(ID_SHORTAGE_DIALOG, SHORTAGE_DIALOG_COMPONENTS);
    CONTAIN_COMPONENTS_MAPPER.put(ID_NEAREND_DIALOG, NEAREND_DIALOG_COMPONENTS);
    CONTAIN_COMPONENTS_MAPPER.put(ID_WATCHDOG_DIALOG, WATCHDOG_DIALOG_COMPONENTS);
    CONTAIN_COMPONENTS_MAPPER.put(ID_WATCHDOG_DETAIL_DIALOG, WATCHDOG_DETAIL_DIALOG_COMPONENTS);
  }

  /**
   * Root ID to the Activity class that displays it; ten keys but nine distinct classes, since both
   * the P and N logo roots map to EsaLogoActivity.
   */
  private static final Map<String, Class<? extends Activity>> ROOT_ACTIVITY_CLASS_MAPPER;
  static {
    ROOT_ACTIVITY_CLASS_MAPPER = new HashMap<String, Class<? extends Activity>>();
    ROOT_ACTIVITY_CLASS_MAPPER.put(ID_ERROR_WINDOW, ErrorWindowActivity.class);
    ROOT_ACTIVITY_CLASS_MAPPER.put(ID_JAVALOGO_WINDOW, JavaLogoActivity.class);
    ROOT_ACTIVITY_CLASS_MAPPER.put(ID_ESALOGO_WINDOW_P, EsaLogoActivity.class);
    ROOT_ACTIVITY_CLASS_MAPPER.put(ID_ESALOGO_WINDOW_N, EsaLogoActivity.class);
    ROOT_ACTIVITY_CLASS_MAPPER.put(ID_OVERMAX_DIALOG, OverMaxActivity.class);
    ROOT_ACTIVITY_CLASS_MAPPER.put(ID_EXPIRATION_DIALOG, ExpirationActivity.class);
    ROOT_ACTIVITY_CLASS_MAPPER.put(ID_SHORTAGE_DIALOG, MemoryShortageActivity.class);
    ROOT_ACTIVITY_CLASS_MAPPER.put(ID_NEAREND_DIALOG, NearEndActivity.class);
    ROOT_ACTIVITY_CLASS_MAPPER.put(ID_WATCHDOG_DIALOG, WatchDogActivity.class);
    ROOT_ACTIVITY_CLASS_MAPPER.put(ID_WATCHDOG_DETAIL_DIALOG, WatchDogDetailActivity.class);
  }

  /**
   * Reverse lookup keyed by class with nine entries; EsaLogoActivity maps only to the P component
   * list, so a lookup by that class returns the WINDOW_LOGO_ESA1 IDs even when the N root started
   * it.
   */
  private static final Map<Class<? extends Activity>, List<String>> ACTIVITY_COMPONENTS_MAPPER;
  static {
    ACTIVITY_COMPONENTS_MAPPER = new HashMap<Class<? extends Activity>, List<String>>();
    ACTIVITY_COMPONENTS_MAPPER.put(ErrorWindowActivity.class, ERROR_WINDOW_COMPONENTS);
    ACTIVITY_COMPONENTS_MAPPER.put(JavaLogoActivity.class, JAVALOGO_WINDOW_COMPONENTS);
    ACTIVITY_COMPONENTS_MAPPER.put(EsaLogoActivity.class, ESALOGO_WINDOW_P_COMPONENTS);
    ACTIVITY_COMPONENTS_MAPPER.put(OverMaxActivity.class, OVERMAX_DIALOG_COMPONENTS);
    ACTIVITY_COMPONENTS_MAPPER.put(ExpirationActivity.class, EXPIRATION_DIALOG_COMPONENTS);
    ACTIVITY_COMPONENTS_MAPPER.put(MemoryShortageActivity.class, SHORTAGE_DIALOG_COMPONENTS);
    ACTIVITY_COMPONENTS_MAPPER.put(NearEndActivity.class, NEAREND_DIALOG_COMPONENTS);
    ACTIVITY_COMPONENTS_MAPPER.put(WatchDogActivity.class, WATCHDOG_DIALOG_COMPONENTS);
    ACTIVITY_COMPONENTS_MAPPER.put(WatchDogDetailActivity.class, WATCHDOG_DETAIL_DIALOG_COMPONENTS);
  }

  /**
   * Is root window component ID
   * 
   * @param componentId
   * @return isRoot
   */
  public static boolean isRootWindow(String componentId) {
    // List.contains compares with equals, so null or a child ID such as WINDOW_ERROR.Error1 gives
    // false; only the ten exact root IDs give true.
    return ROOT_WINDOWS.contains(componentId);
  }

  /**
   * Looking up root window component ID
   * 
   * @param componentId
   * @return rootComponentId
   */
  public static String getRootWindowId(String componentId) {
    // The explicit check gives a null input a NullPointerException with a message before indexOf
    // is reached.
    if (componentId == null) {
      throw new NullPointerException("componentId must not be null.");
    }
    // Cuts at the first dot: WINDOW_ERROR.Error1 has its dot at index 12, so substring(0, 12)
    // yields WINDOW_ERROR. With no dot the input comes back unchanged, and the result is not
    // checked against ROOT_WINDOWS, so an unknown ID is returned as is.
    int pos = componentId.indexOf(".");
    return pos >= 0 ? componentId.substring(0, pos) : componentId;
  }

  /**
   * Get contain component IDs of root window.
   * 
   * @param rootWindowId
   * @return containIds
   */
  public static List<String> getContainComponents(String rootWindowId) {
    // An unknown root or a child ID finds no entry; HashMap accepts a null key here and also finds
    // none.
    List<String> list = CONTAIN_COMPONENTS_MAPPER.get(rootWindowId);
    // An immutable empty list is returned instead of null, so callers can iterate without a null
    // check.
    if (list == null) {
      list = Collections.emptyList();
    }
    return list;
  }

  /**
   * Same lookup keyed by Activity class through ACTIVITY_COMPONENTS_MAPPER; a class not registered
   * there, or null, yields an empty list.
   */
  public static List<String> getContainComponents(Class<? extends Activity> activityClass) {
    List<String> list = ACTIVITY_COMPONENTS_MAPPER.get(activityClass);
    if (list == null) {
      list = Collections.emptyList();
    }
    return list;
  }

  /**
   * System Activityのクラスを取得する
   * 
   * @param rootWindowId ID
   * @return System Activityクラス
   */
  public static Class<? extends Activity> getActivityClass(String rootWindowId) {
    // Unlike getContainComponents, an unknown or child ID returns null here, so pass a root ID,
    // for example one obtained from getRootWindowId.
    return ROOT_ACTIVITY_CLASS_MAPPER.get(rootWindowId);
  }

  /**
   * The private constructor blocks instantiation; the class only holds static IDs and lookups.
   */
  private ComponentID() {
  }
}
