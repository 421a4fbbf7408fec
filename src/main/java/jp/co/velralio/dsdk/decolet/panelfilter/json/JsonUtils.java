/*
 * Hands out one shared encoder and decoder, both built when the class loads, so every call returns
 * the same instance.
 */
package jp.co.velralio.dsdk.decolet.panelfilter.json;

public final class JsonUtils {
    
    private static final JsonEncoder DEFAULT_ENCODER = new JsonicJsonEncoder();
    private static final JsonDecoder DEFAULT_DECODER = new JsonicJsonDecoder();
    
    public static JsonEncoder getDefaultEncoder() {
        return DEFAULT_ENCODER;
    }
    
    public static JsonDecoder getDefaultDecoder() {
        return DEFAULT_DECODER;
    }
    
    private JsonUtils() {
        /* no instances */
    }
    
}
