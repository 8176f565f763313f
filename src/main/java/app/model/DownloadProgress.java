/*
 * Plain data object for a progress report, with status starting at 0 and scale at 100.
 */
package app.model;

public class DownloadProgress {
    public int progress;
    public int total;
    public String title;
    public int status = 0;
    public float scale = 100.0f;
}
