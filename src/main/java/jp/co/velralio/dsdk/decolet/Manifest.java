/*
 * Holds the custom permission names as string constants, grouped in a nested class so code can
 * refer to them without repeating the literal names.
 */
package jp.co.velralio.dsdk.decolet;

public final class Manifest { 
    public static final class permission { 
        public static final String AUTH_SERVICE="jp.co.velralio.dsdk.decolet.permission.AUTH_SERVICE";
        public static final String INTERNAL_BROADCAST="jp.co.velralio.dsdk.decolet.permission.INTERNAL_BROADCAST";
        public static final String PANEL_EVENT_FILTER_SERVICE="jp.co.velralio.dsdk.decolet.permission.PANEL_EVENT_FILTER_SERVICE";
    } 
}
