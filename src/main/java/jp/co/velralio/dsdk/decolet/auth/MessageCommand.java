/*
 * Lists every outgoing message type with its wire name and whether a failed send is retried, and
 * builds the Message for each. Most commands send command, id and product id; LOGIN, LOGOUT, SETUP
 * and RELEASE instead send the shared command "notifyListenerProcEnd" with their own name as kind;
 * STARTED and LOGOUTEXTERNAL send command and id only. getCommand maps a wire name back to a
 * constant, which Message uses for its retry lookups.
 */
package jp.co.velralio.dsdk.decolet.auth;

enum MessageCommand {
    /**
     * Ignores the id it is given and always sends 0, so the Message id differs from the id putTask
     * returns.
     */
    STARTED("started", true) {
        @Override
        Message getMessage(long id, String productId) {
            final Message message = new Message(getName(), 0);
            Debugger.log(TAG + this.name(), "Message[message=" + message.getMessage() + "]", 3);
            return message;
        }
    },
    /**
     * Not retried: one failed send is final and SenderTask reports false to any processor.
     */
    ADDLISTENER("addAuthListener", false) {
        @Override
        Message getMessage(long id, String productId) {
            final Message message = new Message(getName(), id, productId);
            Debugger.log(TAG + this.name(), "Message[message=" + message.getMessage() + "]", 3);
            return message;
        }
    },
    REMOVELISTENER("removeAuthListener", false) {
        @Override
        Message getMessage(long id, String productId) {
            final Message message = new Message(getName(), id, productId);
            Debugger.log(TAG + this.name(), "Message[message=" + message.getMessage() + "]", 3);
            return message;
        }
    },
    LOGOUTUSERCODE("logoutUsercode", false) {
        @Override
        Message getMessage(long id, String productId) {
            final Message message = new Message(getName(), id, productId);
            Debugger.log(TAG + this.name(), "Message[message=" + message.getMessage() + "]", 3);
            return message;
        }
    },
    /**
     * The wire command is shared; the receiving side tells these four apart by kind, and Message
     * finds the retry flag through that kind.
     */
    LOGIN("login", true) {
        @Override
        Message getMessage(long id, String productId) {
            final Message message = new Message("notifyListenerProcEnd", id, productId, getName());
            Debugger.log(TAG + this.name(), "Message[message=" + message.getMessage() + "]", 3);
            return message;
        }

    },
    LOGOUT("logout", true) {
        @Override
        Message getMessage(long id, String productId) {
            final Message message = new Message("notifyListenerProcEnd", id, productId, getName());
            Debugger.log(TAG + this.name(), "Message[message=" + message.getMessage() + "]", 3);
            return message;
        }

    },
    SETUP("setup", true) {
        @Override
        Message getMessage(long id, String productId) {
            final Message message = new Message("notifyListenerProcEnd", id, productId, getName());
            Debugger.log(TAG + this.name(), "Message[message=" + message.getMessage() + "]", 3);
            return message;
        }

    },
    RELEASE("release", true) {
        @Override
        Message getMessage(long id, String productId) {
            final Message message = new Message("notifyListenerProcEnd", id, productId, getName());
            Debugger.log(TAG + this.name(), "Message[message=" + message.getMessage() + "]", 3);
            return message;
        }

    },
    /**
     * Answer to a DISPLAY task, carrying that task's id and product id.
     */
    DISPLAY("displayAns", false) {
        @Override
        Message getMessage(long id, String productId) {
            final Message message = new Message(getName(), id, productId);
            Debugger.log(TAG + this.name(), "Message[message=" + message.getMessage() + "]", 3);
            return message;
        }
    },
    CONTROL("controlAns", false) {
        @Override
        Message getMessage(long id, String productId) {
            final Message message = new Message(getName(), id, productId);
            Debugger.log(TAG + this.name(), "Message[message=" + message.getMessage() + "]", 3);
            return message;
        }
    },
    LOGOUTEXTERNAL("externalAuthLogoutReq", false) {
        @Override
        Message getMessage(long id, String productId) {
            // Sends no product id even though Sender passes "0".
            final Message message = new Message(getName(), id);
            Debugger.log(TAG + this.name(), "Message[message=" + message.getMessage() + "]", 3);
            return message;
        }
    };

    /**
     * Wire name; must be unique for getCommand to be unambiguous.
     */
    private final String name;

    /**
     * True for STARTED, LOGIN, LOGOUT, SETUP and RELEASE.
     */
    private final boolean retry;

    private static final String TAG = "MC.";

    MessageCommand(String name, boolean retry) {
        this.name = name;
        this.retry = retry;
    }

    String getName() {
        return name;
    }

    boolean isRetry() {
        return retry;
    }

    /**
     * Case-sensitive linear match; a null name matches nothing and also ends in
     * IllegalArgumentException.
     */
    static MessageCommand getCommand(String name) {
        for (MessageCommand command : values()) {
            if (command.name.equals(name)) {
                return command;
            }
        }
        throw new IllegalArgumentException(name + " is invalid value.");
    }

    /**
     * Implementations that send no product id ignore productId.
     */
    abstract Message getMessage(long id, String productId);
}
