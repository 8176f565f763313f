/*
 * Mutable record of one download: DownloadTask updates its sizes, state and reason as it runs, and
 * TaskInfoDB persists every field except task.
 */
package com.valvavia.rocket.Downloader;

public class TaskInfo {
    public static class STATE{
        public static final int PAUSE = 0;
        public static final int DOWNLOADING = 1;
        public static final int COMPLETE = 2;
        public static final int ERROR = 3;
    }

    public int nID;
    public String sName;

    public String sURL;
    public String sPath;

    public long lTotalSize;
    public long lCurrentSize;

    public int nState;
    public String sReason;

    public DownloadTask task;
}
