/*
 * Event with an id, a numeric code and a message; InstallManager posts it with code -1 on each
 * failure.
 */
package app.model;

public class TaskResult {
    public int id;
    public int code;
    public String msg;

    public TaskResult(int id, int code, String msg) {
        this.id = id;
        this.code = code;
        this.msg = msg;
    }
}
