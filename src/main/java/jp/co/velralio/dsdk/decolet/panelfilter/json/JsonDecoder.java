/*
 * Declares how incoming JSON is read: decodeRootMessage parses the outer envelope, and
 * decodeComponent and decodeOptionalMessage parse the two payload shapes. The nested constants
 * name the data type strings getAdditionalDataType can be compared against, plus the OK and NG
 * answers.
 */
package jp.co.velralio.dsdk.decolet.panelfilter.json;

import java.util.Map;

public interface JsonDecoder {
    
    /**
     * Envelope of an incoming message; getAdditionalData returns the payload as text.
     */
    public interface Message {
        
        String DATA_TYPE_CONNECT = "Connect";
        String DATA_TYPE_DISCONNECT = "Disconnect";
        String DATA_TYPE_OPTIONAL_MESSAGE = "OptionalMessageNotification";
        String DATA_TYPE_COMPONENT = "Component";
        
        String ANSWER_OK = "OK";
        String ANSWER_NG = "NG";
        
        String getProductId();
        
        String getAdditionalDataType();
        
        String getAdditionalData();
        
    }
    
    public interface Component {
        
        String getComponentId();
        
        String getComponentType();
        
        String getEventType();
        
        Map<String, String> getInfo();
        
    }
    
    public interface OptionalMessage {
        
        String getRequestId();
        
        String getOptionalInformation();
        
    }
    
    public Message decodeRootMessage(String json);
    
    public Component decodeComponent(String json);
    
    public OptionalMessage decodeOptionalMessage(String json);
    
}
