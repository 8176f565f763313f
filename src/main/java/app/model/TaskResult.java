package app.model;

public class TaskResult {
    /**
     * Takes a task id, a result code and a message; install failures use code -1.
     */
    public TaskResult(int t, int code, String msg) {
    }
}
