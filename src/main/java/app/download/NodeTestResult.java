/*
 * Plain mutable record with no logic. Downloader and TaskManager read and write its public fields
 * directly, so every state change happens outside this class.
 */
package app.download;

/**
 * One game download: the entry TaskManager keeps in its list and in TaskDatabase, and the task a
 * Downloader fills in. state: 0 none or paused, 1 downloading, 2 complete, 3 failed.
 */
public class NodeTestResult {
    public int id;
    public String name;
    /**
     * The address the file is fetched from.
     */
    public String url;
    /**
     * The local file under the app's external files dir.
     */
    public String path;
    /**
     * The file size from content-length; 0 until known.
     */
    public long totalSize;
    /**
     * The bytes already on disk, which is where the next download resumes.
     */
    public long currentSize;
    /**
     * AppHelpers.refreshGameState maps 1, 2 and 3 to row states 2, 4 and 3. Any other value leaves
     * the row at 0.
     */
    public int state;
    public String errorMessage;
    /**
     * The downloader running this task, whose handler takes the pause message.
     */
    public Downloader downloader;
}
