/*
 * Builds the Android intents that carry a component action, start a system activity, and ask that
 * activity to finish or to update its attributes or progress. Every factory throws
 * NullPointerException for a null required argument before building anything, then stores values
 * under the EXTRA_NAME_* keys declared here, so a receiver must read them back with those same
 * keys. The start intent names the activity class directly, while the finish and update intents
 * use the target class's fully qualified name as their action string.
 */
package jp.co.velralio.dsdk.decolet.panelfilter.intent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

public class Intents {
    
    public static final String PLATFORM_PRODUCT_ID = "Platform";
    
    /**
     * Action of the intent built by createRequestComponentAction; the product, component, action
     * and additional extras travel with it.
     */
    public static final String ACTION_REQUEST_COMPONENT_ACTION =
            "jp.co.velralio.dsdk.decolet.panelfilter.intent.action.REQUEST_COMPONENT_ACTION";
    
    public static final String EXTRA_NAME_PRODUCT_ID = "product_id";
    public static final String EXTRA_NAME_COMPONENT_ID = "component_id";
    public static final String EXTRA_NAME_ACTION = "action";
    public static final String EXTRA_NAME_ADDITIONAL = "additional";
    
    /**
     * Each intent aimed at a target activity records the calling class's name under this key.
     */
    public static final String EXTRA_NAME_SOURCE_CLASS_NAME = "source_class_name";
    public static final String EXTRA_NAME_START_ACTIVITY_PARAMS = "start_activity_params";
    public static final String EXTRA_NAME_FINISH_REQUEST = "finish_request";
    
    public static final String EXTRA_NAME_ATTRIBUTES = "attributes";
    public static final String EXTRA_NAME_PROGRESS = "progress";
    
    /**
     * The bound makes the map Serializable too, so putExtra picks the Serializable overload and
     * the whole map travels as one extra. additional is not checked, so a null map is stored as a
     * null extra.
     */
    public static <T extends Map<String, String> & Serializable> Intent createRequestComponentAction(
            String productId, String componentId, String action, T additional) {
        
        if (productId == null) {
            throw new NullPointerException("productId must not be null.");
        }
        if (componentId == null) {
            throw new NullPointerException("componentId must not be null.");
        }
        if (action == null) {
            throw new NullPointerException("action must not be null.");
        }
        
        Intent intent = new Intent(ACTION_REQUEST_COMPONENT_ACTION);
        intent.putExtra(EXTRA_NAME_PRODUCT_ID, productId);
        intent.putExtra(EXTRA_NAME_COMPONENT_ID, componentId);
        intent.putExtra(EXTRA_NAME_ACTION, action);
        intent.putExtra(EXTRA_NAME_ADDITIONAL, additional);
        
        return intent;
    }
    
    public static Intent createSystemActivityStartIntent(Context context,
            Class<? extends Activity> targetClass, Class<?> sourceClass,
            Serializable startActivityParams, Serializable attributes) {
        
        if (context == null) {
            throw new NullPointerException("context must not be null.");
        }
        if (targetClass == null) {
            throw new NullPointerException("targetClass must not be null.");
        }
        if (sourceClass == null) {
            throw new NullPointerException("sourceClass must not be null.");
        }
        if (startActivityParams == null) {
            throw new NullPointerException("startActivityParams must not be null.");
        }
        if (attributes == null) {
            throw new NullPointerException("attributes must not be null.");
        }
        
        // setClass below sets an explicit component, so the intent goes to targetClass whatever
        // its action is.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context, targetClass);
        // NEW_TASK lets a non-Activity context start the activity, NO_HISTORY drops the activity
        // from the stack once the user leaves it, and EXCLUDE_FROM_RECENTS keeps it out of the
        // recent-tasks list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        
        // Only the class name is stored, not the Class object, so the receiver compares strings.
        intent.putExtra(EXTRA_NAME_SOURCE_CLASS_NAME, sourceClass.getName());
        intent.putExtra(EXTRA_NAME_START_ACTIVITY_PARAMS, startActivityParams);
        intent.putExtra(EXTRA_NAME_ATTRIBUTES, attributes);
        
        return intent;
    }
    
    public static Intent createSystemActivityFinishIntent(Class<? extends Activity> targetClass,
            Class<?> sourceClass) {
        
        if (targetClass == null) {
            throw new NullPointerException("targetClass must not be null.");
        }
        if (sourceClass == null) {
            throw new NullPointerException("sourceClass must not be null.");
        }
        
        // No component is set; the action is the target's class name, so a receiver must filter on
        // that exact string to get this intent.
        Intent intent = new Intent(targetClass.getName());
        
        intent.putExtra(EXTRA_NAME_SOURCE_CLASS_NAME, sourceClass.getName());
        // The finish flag's value is the target's own name: a target a.b.PanelActivity gives an
        // action and a finish_request extra both equal to that string.
        intent.putExtra(EXTRA_NAME_FINISH_REQUEST, targetClass.getName());
        
        return intent;
    }
    
    public static Intent createUpdateAttributesBroadcastIntent(Class<? extends Activity> targetClass,
            Class<?> sourceClass, Serializable attributes) {
        
        if (targetClass == null) {
            throw new NullPointerException("targetClass must not be null.");
        }
        if (sourceClass == null) {
            throw new NullPointerException("sourceClass must not be null.");
        }
        if (attributes == null) {
            throw new NullPointerException("attributes must not be null.");
        }
        
        Intent intent = new Intent(targetClass.getName());
        
        intent.putExtra(EXTRA_NAME_SOURCE_CLASS_NAME, sourceClass.getName());
        intent.putExtra(EXTRA_NAME_ATTRIBUTES, attributes);
        
        return intent;
    }
    
    public static Intent createUpdateProgressBroadcastIntent(Class<? extends Activity> targetClass,
            Class<?> sourceClass, int progress) {
        
        if (targetClass == null) {
            throw new NullPointerException("targetClass must not be null.");
        }
        if (sourceClass == null) {
            throw new NullPointerException("sourceClass must not be null.");
        }
        
        Intent intent = new Intent(targetClass.getName());
        
        intent.putExtra(EXTRA_NAME_SOURCE_CLASS_NAME, sourceClass.getName());
        // progress is stored as an int with no range check, so any value, negative included,
        // passes through unchanged.
        intent.putExtra(EXTRA_NAME_PROGRESS, progress);
        
        return intent;
    }
    
    /**
     * The private constructor blocks instantiation, leaving only the static factories.
     */
    private Intents() {
        /* no instances */
    }
}
