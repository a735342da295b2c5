/*
 * Outcome of a task, coded 0 for success with data, 1 for error with a message and 2 for
 * cancelled. Instances come only from the builder, whose protected methods are reachable from this
 * package and from subclasses.
 */
package com.netease.mpay.server.task;

public class TaskResult {
    private int code;
    private String data;
    private String errorMessage;

    private TaskResult(int i) {
        this.code = i;
    }

    public boolean isSuccess() {
        return this.code == 0;
    }

    public boolean isError() {
        return 1 == this.code;
    }

    public boolean isCancelled() {
        return 2 == this.code;
    }

    public String getData() {
        return this.data;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Each method makes a new result, and the field that does not belong to that kind stays null.
     */
    public static class TaskResultBuilder {
        protected TaskResult cancelled() {
            return new TaskResult(2);
        }

        protected TaskResult success(String data) {
            TaskResult result = new TaskResult(0);
            result.data = data;
            return result;
        }

        protected TaskResult error(String errorMessage) {
            TaskResult result = new TaskResult(1);
            result.errorMessage = errorMessage;
            return result;
        }
    }
}
