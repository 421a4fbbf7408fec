/*
 * Maps the command string of an incoming JSON message to the task class it is decoded into.
 * getTask first decodes the text as RootTask to read the command and finds the constant whose wire
 * name equals it. That constant's getDetailTask then decodes the same text again into the concrete
 * task type and logs a one-line summary at level 3. An unknown or missing command throws
 * IllegalArgumentException before the second decode.
 */
package jp.co.velralio.dsdk.decolet.auth;

import jp.co.velralio.dsdk.decolet.auth.service.AuthReleaseEvent;
import jp.co.velralio.dsdk.decolet.auth.service.AuthSetupEvent;
import jp.co.velralio.dsdk.decolet.auth.service.LoginEvent;
import jp.co.velralio.dsdk.decolet.auth.service.LogoutEvent;

import net.arnx.jsonic.JSON;

enum TaskCommand {

    // 認証系
    LOGIN("login") {
        /*package*/Task getDetailTask(String msg) {
            // The task is what gets returned; the event built next only supplies values for the
            // log line.
            Task.LoginTask task = JSON.decode(msg, Task.LoginTask.class);
            LoginEvent event = task.getEvent();
            
            int[] detail = event.getAuthTypeDetail();
            StringBuilder d_log = new StringBuilder();
            // Detail rendering: null gives "null", {1,2} gives "[1][2]", and an empty array gives
            // an empty string.
            if (detail == null) {
                d_log.append("null");
            } else {
                for (int i = 0; i < detail.length; i++) {
                    d_log.append("[" + detail[i] + "]");
                }
            }
            
            // The tag is "TC." plus name(), the constant identifier (here "TC.LOGIN"), not the
            // wire name held in the name field.
            Debugger.log(TAG + name(), "Task[command=" + task.getCommand()
                    + ",id=" + task.getId()
                    + ",pid=" + task.getProductId()
                    + ",result=" + event.getResult()
                    + ",name=" + event.getUserName()
                    + ",uid=" + event.getUserId()
                    + ",type=" + event.getAuthType()
                    + ",detail=" + d_log
                    + "]", 3);
            return task;
        }
    },

    LOGOUT("logout") {
        /*package*/Task getDetailTask(String msg) {
            Task.LogoutTask task = JSON.decode(msg, Task.LogoutTask.class);
            LogoutEvent event = task.getEvent();
            
            int[] detail = event.getAuthTypeDetail();
            StringBuilder d_log = new StringBuilder();
            if (detail == null) {
                d_log.append("null");
            } else {
                for (int i = 0; i < detail.length; i++) {
                    d_log.append("[" + detail[i] + "]");
                }
            }
            
            // Logs result and type but no user fields, since a logout carries none.
            Debugger.log(TAG + name(), "Task[command=" + task.getCommand()
                    + ",id=" + task.getId()
                    + ",pid=" + task.getProductId()
                    + ",result=" + event.getResult()
                    + ",type=" + event.getAuthType()
                    + ",detail=" + d_log
                    + "]", 3);
            return task;
        }
    },

    SETUP("setup") {
        /*package*/Task getDetailTask(String msg) {
            Task.SetupTask task = JSON.decode(msg, Task.SetupTask.class);
            AuthSetupEvent event = task.getEvent();
            
            int[] detail = event.getAuthTypeDetail();
            StringBuilder d_log = new StringBuilder();
            if (detail == null) {
                d_log.append("null");
            } else {
                for (int i = 0; i < detail.length; i++) {
                    d_log.append("[" + detail[i] + "]");
                }
            }
            
            // No result entry, because SetupTask has no result.
            Debugger.log(TAG + name(), "Task[command=" + task.getCommand()
                    + ",id=" + task.getId()
                    + ",pid=" + task.getProductId()
                    + ",type=" + event.getAuthType()
                    + ",detail=" + d_log
                    + "]", 3);
            return task;
        }
    },
    
    RELEASE("release") {
        /*package*/Task getDetailTask(String msg) {
            Task.ReleaseTask task = JSON.decode(msg, Task.ReleaseTask.class);
            AuthReleaseEvent event = task.getEvent();
            
            // Release has no detail array, so beyond the common fields only the type is logged.
            Debugger.log(TAG + name(), "Task[command=" + task.getCommand()
                    + ",id=" + task.getId()
                    + ",pid=" + task.getProductId()
                    + ",type=" + event.getAuthType()
                    + "]", 3);
            return task;
        }
    },
    
    DISPLAY("display") {
        /*package*/Task getDetailTask(String msg) {
            Task.DisplayTask task = JSON.decode(msg, Task.DisplayTask.class);
            
            Debugger.log(TAG + name(), "Task[command=" + task.getCommand()
                    + ",id=" + task.getId()
                    + ",pid=" + task.getProductId()
                    + ",display=" + task.getDisplay()
                    + "]", 3);
            return task;
        }
    },
    
    CONTROL("control") {
        /*package*/Task getDetailTask(String msg) {
            Task.ControlTask task = JSON.decode(msg, Task.ControlTask.class);
            
            // ControlTask fixes getProductId to null, so pid always prints as null here.
            Debugger.log(TAG + name(), "Task[command=" + task.getCommand()
                    + ",id=" + task.getId()
                    + ",pid=" + task.getProductId()
                    + ",control=" + task.getControl()
                    + "]", 3);
            return task;
        }
    },
    /**
     * AddListener応答(type:MessageCommand)です。
     */
    ADDLISTENER("addAuthListenerAns") {
        /*package*/Task getDetailTask(String msg) {
            // The wire name ends in Ans because this constant matches the answer to an
            // add-listener request; its task carries only the result.
            Task.AddListenerTask task = JSON.decode(msg, Task.AddListenerTask.class);

            Debugger.log(TAG + name(), "Task[command=" + task.getCommand()
                    + ",id=" + task.getId()
                    + ",pid=" + task.getProductId()
                    + ",result=" + task.getResult()
                    + "]", 3);
            return task;
        }
    },
    
    /**
     * RemoveListener応答(type:MessageCommand)です。
     */
    REMOVELISTENER("removeAuthListenerAns") {
        /*package*/Task getDetailTask(String msg) {
            Task.RemoveListenerTask task = JSON.decode(msg, Task.RemoveListenerTask.class);
            
            Debugger.log(TAG + name(), "Task[command=" + task.getCommand()
                    + ",id=" + task.getId()
                    + ",pid=" + task.getProductId()
                    + ",result=" + task.getResult()
                    + "]", 3);
            return task;
        }
    },
    
    /**
     * The semicolon closes the constant list and is required because fields and methods follow it.
     */
    ;

    private static final String TAG = "TC.";

    /**
     * Wire command string matched by getCommand, distinct from name(), which returns the constant
     * identifier.
     */
    private final String name;

    private TaskCommand(String name) {
        this.name = name;
    }

    /**
     * コマンド名を返します。
     * @return コマンド名。
     */
    /*package*/String getName() {
        return name;
    }

    /**
     * 文字列からTaskCommandを取得します。
     * @param name 文字列。
     * @return "name"と一致するCommand。存在しない場合は、例外。
     */
    /*package*/static TaskCommand getCommand(String name) {
        // Linear search over values(), which builds a new array on each call; wire names are
        // distinct, so at most one constant matches. Example: "addAuthListenerAns" returns
        // ADDLISTENER, while "ADDLISTENER" falls through.
        for (TaskCommand command : TaskCommand.values()) {
            if (command.name.equals(name)) {
                return command;
            }
        }
        // A null command also ends here, since equals(null) is false for each name, giving "null
        // is invalid value.".
        throw new IllegalArgumentException(name + " is invalid value.");
    }

    /**
     * 文字列を適切なTaskに変換します。
     * @param msg 変換する文字列。
     * @return 生成されるTask。
     */
    /*package*/static Task getTask(String msg) {
        // The first pass reads only the command, and the chosen constant parses msg again in full,
        // so each message is decoded twice.
        Task.RootTask task = JSON.decode(msg, Task.RootTask.class);
        TaskCommand command = getCommand(task.getCommand());
        return command.getDetailTask(msg);
    }

    /**
     * Task 詳細の変換を行います。
     * @param msg 変換する文字列。
     * @return 生成されるTask。
     */
    /*package*/abstract Task getDetailTask(String msg);

}
