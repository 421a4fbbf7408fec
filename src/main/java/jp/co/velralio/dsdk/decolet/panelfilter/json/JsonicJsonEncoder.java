/*
 * Builds outgoing JSON messages with JSONIC. Each public method fills an ActionMessage envelope
 * with the product ID, a data type string and a payload bean, then encodes it. JSONIC names the
 * JSON keys after the beans' getters, so renaming a getter changes the output.
 * encodeComponentAction picks an input-response payload or an action-command payload by the action
 * name.
 */
package jp.co.velralio.dsdk.decolet.panelfilter.json;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;

/* package */class JsonicJsonEncoder implements JsonEncoder {
    
    private static final String DATA_TYPE_COMPONENT_REQUEST = "ComponentRequest";
    private static final String DATA_TYPE_ACTION_COMMAND = "ActionCommand";
    private static final String DATA_TYPE_INPUT_RESPONSE = "InputResponse";
    private static final String DATA_TYPE_OPTIONAL_MESSAGE_NOTIFICATION = "OptionalMessageNotification";
    
    /**
     * Same strings as Message.DATA_TYPE_CONNECT and DATA_TYPE_DISCONNECT on the decoding side.
     */
    private static final String DATA_TYPE_CONNECT = "Connect";
    private static final String DATA_TYPE_DISCONNECT = "Disconnect";
    
    /**
     * Envelope used by every message; the encode methods set its fields directly, and the getters
     * give JSONIC the values to write. additionalData stays null for connection and disconnection.
     */
    private static class ActionMessage {
        
        private String productId = "";
        private String additionalDataType = "";
        private Object additionalData = null;
        
        public ActionMessage() {
        }
        
        public String getProductId() {
            return productId;
        }
        
        public String getAdditionalDataType() {
            return additionalDataType;
        }
        
        public Object getAdditionalData() {
            return additionalData;
        }
        
    }
    
    private static class ActionCommand {
        
        private String componentId = "";
        private String commandType = "";
        private Map<String, String> optionalInformation = null;
        
        public ActionCommand() {
        }
        
        public String getComponentId() {
            return componentId;
        }
        
        public String getCommandType() {
            return commandType;
        }
        
        public Map<String, String> getOptionalInformation() {
            return optionalInformation;
        }
        
    }
    
    /**
     * Payload for a soft input response. JSONIC names the second property after its getter, so its
     * key is written as optionalInfomation.
     */
    private static class InputResponse {
        
        private String actionType = "";
        private String optionalInformation = null;
        
        public InputResponse() {
        }
        
        public String getActionType() {
            return actionType;
        }
        
        public String getOptionalInfomation() {
            return optionalInformation;
        }
        
    }
    
    private static class ComponentIdList {
        
        private List<String> componentIdList;
        
        public ComponentIdList() {
        }
        
        public List<String> getComponentIdList() {
            return componentIdList;
        }
        
    }
    
    private static class OptionalMessageNotification {

        private String requestId;
        private String optionalInformation;
        
        public OptionalMessageNotification() {
        }

        public String getRequestId() {
            return requestId;
        }
        
        public String getOptionalInformation() {
            return optionalInformation;
        }
        
    }
    
    @Override
    public String encodeConnection(String productId) {
        
        ActionMessage message = new ActionMessage();
        message.productId = productId;
        message.additionalDataType = DATA_TYPE_CONNECT;
        
        return JSON.encode(message);
        
    }
    
    @Override
    public String encodeDisconnection(String productId) {
        
        ActionMessage message = new ActionMessage();
        message.productId = productId;
        message.additionalDataType = DATA_TYPE_DISCONNECT;
        
        return JSON.encode(message);
        
    }
    
    @Override
    public String encodeComponentAction(String productId, String componentId, String action,
            Map<String, String> additional) {
        
        ActionMessage message = new ActionMessage();
        message.productId = productId;
        
        // Only the exact action "soft_input_res" produces an InputResponse; any other action, null
        // included, is sent as an ActionCommand with the action as its command type.
        if ("soft_input_res".equals(action)) {
            
            message.additionalDataType = DATA_TYPE_INPUT_RESPONSE;
            message.additionalData = createInputResponse(componentId, additional);
            
        } else {
            
            message.additionalDataType = DATA_TYPE_ACTION_COMMAND;
            message.additionalData = createActionCommand(componentId, action, additional);
            
        }
        
        return JSON.encode(message);
        
    }
    
    private ActionCommand createActionCommand(String componentId, String action,
            Map<String, String> additional) {
        ActionCommand command = new ActionCommand();
        command.componentId = componentId;
        command.commandType = action;
        // The caller's map is assigned, not copied, and is encoded as a nested object; a null map
        // is passed through as null.
        command.optionalInformation = additional;
        return command;
    }
    
    /**
     * additional must not be null here or Map.get throws NullPointerException; a missing "result"
     * or "response" key leaves the matching field null.
     */
    private InputResponse createInputResponse(String componentId, Map<String, String> additional) {
        InputResponse response = new InputResponse();
        response.actionType = additional.get("result");
        response.optionalInformation = additional.get("response");
        return response;
    }
    
    @Override
    public String encodeRequestAttributes(String productId, String[] componentIds) {
        
        ComponentIdList list = new ComponentIdList();
        // Arrays.asList wraps the array without copying and throws NullPointerException for a null
        // array; an empty array gives an empty list.
        list.componentIdList = Arrays.asList(componentIds);
        
        ActionMessage message = new ActionMessage();
        message.productId = productId;
        message.additionalDataType = DATA_TYPE_COMPONENT_REQUEST;
        message.additionalData = list;
        
        return JSON.encode(message);
        
    }
    
    @Override
    public String encodeOptionalMessage(String productId, String requestId,
            String optionalInformation) {

        // requestId and optionalInformation are stored as given, null included.
        OptionalMessageNotification notification = new OptionalMessageNotification();
        notification.requestId = requestId;
        notification.optionalInformation = optionalInformation;
        
        ActionMessage message = new ActionMessage();
        message.productId = productId;
        message.additionalDataType = DATA_TYPE_OPTIONAL_MESSAGE_NOTIFICATION;
        message.additionalData = notification;
        
        return JSON.encode(message);
        
    }
    
}
