/*
 * Parses JSON text with JSONIC into private bean classes behind the JsonDecoder interfaces. JSONIC
 * fills each bean through its setters, and each getter turns a missing value into an empty string
 * or empty map, so callers get no null from these objects. decodeRootMessage also strips quotes
 * from the payload of Connect and Disconnect messages before returning it.
 */
package jp.co.velralio.dsdk.decolet.panelfilter.json;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONHint;

/* package */class JsonicJsonDecoder implements JsonDecoder {
    
    /**
     * Returned in place of any null string field.
     */
    private static final String EMPTY_STRING = "";
    
    private static class MessageImpl implements Message {
        
        private String productId;
        private String additionalDataType;
        private String additionalData;
        
        @Override
        public String getProductId() {
            return (productId == null) ? EMPTY_STRING : productId;
        }
        
        public void setProductId(String productId) {
            this.productId = productId;
        }
        
        @Override
        public String getAdditionalDataType() {
            return (additionalDataType == null) ? EMPTY_STRING : additionalDataType;
        }
        
        public void setAdditionalDataType(String additionalDataType) {
            this.additionalDataType = additionalDataType;
        }
        
        /**
         * serialized = true makes JSONIC keep the additionalData value as raw JSON text instead of
         * mapping it, so an object payload arrives as a string that a second decode call can
         * parse.
         */
        @Override
        @JSONHint(serialized = true)
        public String getAdditionalData() {
            return (additionalData == null) ? EMPTY_STRING : additionalData;
        }
        
        @JSONHint(serialized = true)
        public void setAdditionalData(String additionalData) {
            this.additionalData = additionalData;
        }
        
    }
    
    private static class ComponentImpl implements Component {
        
        private String componentId;
        private String componentType;
        private String eventType;
        /**
         * Declared as LinkedHashMap so JSONIC builds that type and the entries keep the order they
         * had in the JSON object.
         */
        private LinkedHashMap<String, String> info;
        
        @Override
        public String getComponentId() {
            return (componentId == null) ? EMPTY_STRING : componentId;
        }
        
        public void setComponentId(String componentId) {
            this.componentId = componentId;
        }
        
        @Override
        public String getComponentType() {
            return (componentType == null) ? EMPTY_STRING : componentType;
        }
        
        public void setComponentType(String componentType) {
            this.componentType = componentType;
        }
        
        @Override
        public String getEventType() {
            return (eventType == null) ? EMPTY_STRING : eventType;
        }
        
        public void setEventType(String eventType) {
            this.eventType = eventType;
        }
        
        @Override
        public Map<String, String> getInfo() {
            // The empty map is immutable, so adding to it throws; a decoded map is returned as the
            // same instance, not a copy.
            return (info == null) ? Collections.<String,String>emptyMap() : info;
        }
        
        public void setInfo(LinkedHashMap<String, String> info) {
            this.info = info;
        }
        
    }
    
    private static class OptionalMessageImpl implements OptionalMessage {

        private String requestId;
        private String optionalInformation;

        @Override
        public String getRequestId() {
            return (requestId == null) ? EMPTY_STRING : requestId;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }
        
        @Override
        public String getOptionalInformation() {
            return (optionalInformation == null) ? EMPTY_STRING : optionalInformation;
        }

        public void setOptionalInformation(String optionalInformation) {
            this.optionalInformation = optionalInformation;
        }
        
    }
    
    @Override
    public Message decodeRootMessage(String json) {
        
        MessageImpl message = JSON.decode(json, MessageImpl.class);
        
        // A missing type reads as the empty string, so neither branch runs and the payload is left
        // as is.
        if (Message.DATA_TYPE_CONNECT.equals(message.getAdditionalDataType())) {
            
            // Because the payload is kept as raw JSON, a string value keeps its quotes:
            // "additionalData":"OK" yields the quoted text "OK", and removing every double quote
            // leaves OK to compare with ANSWER_OK. Quotes inside the value are removed as well.
            message.setAdditionalData(message.getAdditionalData().replaceAll("\"", EMPTY_STRING));
            
        } else if (Message.DATA_TYPE_DISCONNECT.equals(message.getAdditionalDataType())) {
            
            message.setAdditionalData(message.getAdditionalData().replaceAll("\"", EMPTY_STRING));
            
        }
        
        return message;
        
    }
    
    @Override
    public Component decodeComponent(String json) {
        
        // Fields absent from the JSON stay null and come back as empty values through the getters.
        return JSON.decode(json, ComponentImpl.class);
        
    }

    @Override
    public OptionalMessage decodeOptionalMessage(String json) {
        
        return JSON.decode(json, OptionalMessageImpl.class);
        
    }
    
}
