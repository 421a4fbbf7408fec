/*
 * Wraps one outgoing message: the constructor chosen picks the source shape, JSONIC encodes that
 * source once at construction, and the source is kept for id and retry lookups. Sender queues
 * these objects, sends the getMessage() text, and uses retry() to decide whether a failed send is
 * repeated.
 */
package jp.co.velralio.dsdk.decolet.auth;

import net.arnx.jsonic.JSON;

class Message {

    /**
     * JSON.encode reads the source object, so its public getters decide the fields sent.
     */
    private Source source;

    private String message;

    /**
     * Command and id only, used by STARTED and LOGOUTEXTERNAL.
     */
    Message(String command, long id){
        this.source = new StartedSource(command, id);
        this.message = JSON.encode(source);
    }

    Message(String command, long id, String productId) {
        this.source = new SourceImpl(command, id, productId);
        this.message = JSON.encode(source);
    }

    /**
     * command is the wire command, while kind is a MessageCommand name used for retry.
     */
    Message(String command, long id, String productId, String kind) {
        this.source = new NotifySourceImpl(command, id, productId, kind);
        this.message = JSON.encode(source);
    }

    long getId() {
        return source.getId();
    }

    /**
     * Resolved through MessageCommand.getCommand, which throws IllegalArgumentException for a name
     * it does not know.
     */
    boolean retry() {
        return source.retry();
    }

    String getMessage() {
        return message;
    }

    interface Source {

        public long getId();

        public boolean retry();
    }

    /**
     * Inner classes, so each source is created only through a Message instance.
     */
    class SourceImpl implements Source {

        private String command;
        private long id;
        private String productId;

        SourceImpl(String command, long id, String productId) {
            this.command = command;
            this.id = id;
            this.productId = productId;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public boolean retry() {
            return MessageCommand.getCommand(command).isRetry();
        }

        public String getCommand() {
            return command;
        }

        public String getProductId() {
            return productId;
        }

    }

    class NotifySourceImpl implements Source {
        private String command;
        private long id;
        private String productId;
        private String kind;

        NotifySourceImpl(String command, long id, String productId, String kind) {
            this.command = command;
            this.id = id;
            this.productId = productId;
            this.kind = kind;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public boolean retry() {
            // Looked up by kind, because command here is "notifyListenerProcEnd", which matches no
            // MessageCommand name; kind "login" resolves to LOGIN, giving true.
            return MessageCommand.getCommand(kind).isRetry();
        }

        public String getCommand() {
            return command;
        }

        public String getProductId() {
            return productId;
        }

        public String getKind() {
            return kind;
        }
    }

    class StartedSource implements Source {

        private String command;
        private long id;

        StartedSource(String command, long id) {
            this.command = command;
            this.id = id;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public boolean retry() {
            return MessageCommand.getCommand(command).isRetry();
        }

        public String getCommand() {
            return command;
        }
    }
}
