/*
 * Data holders that incoming JSON messages are decoded into, one class per kind of message, all
 * sharing the Task view of command, product ID and ID. RootTask keeps only the command, so a first
 * decode can pick which concrete class the same text is decoded into a second time. The login,
 * logout, setup and release tasks build a service event from their fields on each getEvent call
 * and name a fixed MessageCommand as their answer. The listener answer tasks expose only an
 * integer result. Values are set and read through plain setters and getters with no checks.
 */
package jp.co.velralio.dsdk.decolet.auth;

import jp.co.velralio.dsdk.decolet.auth.service.AuthReleaseEvent;
import jp.co.velralio.dsdk.decolet.auth.service.AuthSetupEvent;
import jp.co.velralio.dsdk.decolet.auth.service.LoginEvent;
import jp.co.velralio.dsdk.decolet.auth.service.LogoutEvent;

/**
 * JSONのルート部分(共通部分)を表す型です。
 */
interface Task {
    /**
     * コマンドを返します。
     * @return コマンド部分。
     */
    public String getCommand();
    /**
     * プロダクトIDを返します。
     * @return プロダクトID。
     */
    public String getProductId();
    /**
     * IDを返します。
     * @return ID。
     */
    public long getId();
    
    
    /**
     * JSONの共通部分のみを抽出するためのタスク(type:MessageCommand) です。
     */
    static class RootTask {
        /**
         * The only value this class reads from a message; the command decides which concrete task
         * class the full message becomes.
         */
        private String command;

        public String getCommand() {
            return command;
        }

        public void setCommand(String command) {
            this.command = command;
        }
    }
    
    /**
     * APIリクエストに対して返答タスクを持つ通知タスクを表すインターフェースです。
     */
    interface ListenerNotifyTask extends Task {
        /**
         * このタスクに対する返答の MessageCommand値を取得します。
         * 
         * @return このタスクに対する返答の MessageCommand値
         */
        public MessageCommand getAnsCommand();

        /**
         * このタスク設定するID値です。
         * 
         * @param id このタスクに設定するID値
         */
        public void setId(long id);
    }

    /**
     * サービス層APIリクエストに対して返答を持つタスクを表すインターフェースです。
     */
    interface ListenerServiceTask extends Task {
        /**
         * このタスクの結果を取得します。
         * 
         * @return 結果
         */
        public int getResult();
    }

    /**
     * API 応答を処理するタスクです。
     */
    static class AddListenerTask implements ListenerServiceTask {
        /**
         * Fields mirror the values of an add-listener answer message; any that decoding never sets
         * stay at their Java defaults (null or 0).
         */
        private String command;
        private String productId;
        private long id;
        /**
         * Integer outcome of the listener request, read through getResult; what each value means
         * is not defined here.
         */
        private int result;

        public String getCommand() {
            return command;
        }

        public String getProductId() {
            return productId;
        }

        public long getId() {
            return id;
        }

        public int getResult() {
            return result;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setResult(int result) {
            this.result = result;
        }

    }

    /**
     * API 応答を処理するタスクです。
     */
    static class RemoveListenerTask implements ListenerServiceTask {
        /**
         * Same fields as AddListenerTask, filled from a remove-listener answer instead; being a
         * separate class gives that answer its own decode target and type.
         */
        private String command;
        private String productId;
        private long id;
        private int result;

        public String getCommand() {
            return command;
        }

        public String getProductId() {
            return productId;
        }

        public long getId() {
            return id;
        }

        public int getResult() {
            return result;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setResult(int result) {
            this.result = result;
        }
    }

    /**
     * 認証ログイン時の通知を処理するタスクです。
     */
    static class LoginTask implements ListenerNotifyTask {
        private String command;
        private String productId;
        private long id;
        private String userName;
        private String userId;
        private int result;
        private int authType;
        /**
         * Detail values for the auth type, stored as given; stays null if never set and is passed
         * to LoginEvent as the same reference, with no copy made here.
         */
        private int[] authType_detail;

        /**
         * Fixed to LOGIN whatever the command field holds, so a login notification is always
         * answered under the login command.
         */
        public MessageCommand getAnsCommand() {
            return MessageCommand.LOGIN;
        }

        public String getCommand() {
            return command;
        }

        public String getProductId() {
            return productId;
        }

        /**
         * Builds a new LoginEvent on every call from the current field values, so a setter called
         * afterwards does not change an event already returned.
         */
        public LoginEvent getEvent() {
            return new LoginEvent(userName, userId, result, authType, authType_detail);
        }

        public long getId() {
            return id;
        }

        /**
         * Reachable through ListenerNotifyTask, so the ID can be replaced after decoding.
         */
        public void setId(long id) {
            this.id = id;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setAuthType(int authType) {
            this.authType = authType;
        }

        /**
         * The property this setter forms, authTypeDetail, differs from the field name
         * authType_detail.
         */
        public void setAuthTypeDetail(int[] authType_detail) {
            this.authType_detail = authType_detail;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setResult(int result) {
            this.result = result;
        }
    }

    /**
     * 認証ログアウト時の通知を処理するタスクです。
     */
    static class LogoutTask implements ListenerNotifyTask {
        private String command;
        private String productId;
        private long id;
        private int result;
        private int authType;
        private int[] authType_detail;

        /**
         * Fixed to LOGOUT, the answer command for a logout notification.
         */
        public MessageCommand getAnsCommand() {
            return MessageCommand.LOGOUT;
        }

        public String getCommand() {
            return command;
        }

        public String getProductId() {
            return productId;
        }

        /**
         * New LogoutEvent per call; the argument order here is type, detail, result, unlike
         * LoginEvent, which takes result before type.
         */
        public LogoutEvent getEvent() {
            return new LogoutEvent(authType, authType_detail, result);
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setAuthType(int authType) {
            this.authType = authType;
        }

        public void setAuthTypeDetail(int[] authType_detail) {
            this.authType_detail = authType_detail;
        }

        public void setResult(int result) {
            this.result = result;
        }
    }

    /**
     * セットアップ時の通知を処理するタスクです。
     */
    static class SetupTask implements ListenerNotifyTask {
        /**
         * Unlike login and logout, a setup notification has no result or user fields; only the
         * auth type and its detail reach the event.
         */
        private String command;
        private String productId;
        private long id;
       
        private int authType;
        private int[] authType_detail;

        /**
         * Fixed to SETUP, the answer command for a setup notification.
         */
        public MessageCommand getAnsCommand() {
            return MessageCommand.SETUP;
        }

        public String getCommand() {
            return command;
        }

        public String getProductId() {
            return productId;
        }

        /**
         * New AuthSetupEvent per call, given authType and the detail array reference.
         */
        public AuthSetupEvent getEvent() {
            return new AuthSetupEvent(authType, authType_detail);
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setAuthType(int authType) {
            this.authType = authType;
        }

        public void setAuthTypeDetail(int[] authType_detail) {
            this.authType_detail = authType_detail;
        }
    }

    /**
     * 解放時の通知を処理するタスクです。
     */
    static class ReleaseTask implements ListenerNotifyTask {
        /**
         * Carries only an auth type beyond the common fields: no detail array and no result.
         */
        private String command;
        private String productId;
        private long id;
        private int authType;

        public MessageCommand getAnsCommand() {
            return MessageCommand.RELEASE;
        }

        public String getCommand() {
            return command;
        }

        public String getProductId() {
            return productId;
        }

        /**
         * Each call wraps the single authType in a new AuthReleaseEvent.
         */
        public AuthReleaseEvent getEvent() {
            return new AuthReleaseEvent(authType);
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setAuthType(int authType) {
            this.authType = authType;
        }
    }

    /**
     * 表示の通知を処理するタスクです。
     */
    static class DisplayTask implements Task {
        /**
         * Implements plain Task rather than ListenerNotifyTask, so it has no answer command and no
         * getEvent; its one extra value is the display integer.
         */
        private String command;
        private String productId;
        private long id;
        private int display;

        /**
         * Same as the implicit no-argument constructor; every field keeps its default until a
         * setter runs.
         */
        public DisplayTask() {
            super();
        }

        public String getCommand() {
            return command;
        }

        public String getProductId() {
            return productId;
        }

        public long getId() {
            return id;
        }

        /**
         * Package-private; TaskCommand reads it for the display log line.
         */
        int getDisplay() {
            return display;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setDisplay(int display) {
            this.display = display;
        }

    }

    /**
     * 制御の通知を処理するタスクです。
     */
    static class ControlTask implements Task {
        /**
         * No productId field, unlike every other task class here.
         */
        private String command;
        private long id;
        private boolean control;

        public ControlTask() {
            super();
        }

        public String getCommand() {
            return command;
        }

        /**
         * Always null, so any caller of getProductId, including the control log line, sees null
         * for control messages.
         */
        public String getProductId() {
            return null;
        }

        public long getId() {
            return id;
        }

        /**
         * Package-private; TaskCommand reads it for its log line, and it is false if never set.
         */
        boolean getControl() {
            return control;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setControl(boolean control) {
            this.control = control;
        }

    }
    
}
