/*
 * Declares the encoding side: each method turns a product ID and its arguments into one JSON
 * message string.
 */
package jp.co.velralio.dsdk.decolet.panelfilter.json;

import java.util.Map;

public interface JsonEncoder {
    
    public String encodeConnection(String productId);
    
    public String encodeDisconnection(String productId);
    
    public String encodeComponentAction(String productId, String componentId, String action,
            Map<String, String> additional);
    
    public String encodeRequestAttributes(String productId, String[] componentIds);
    
    public String encodeOptionalMessage(String productId, String requestId,
            String optionalInformation);
    
}
