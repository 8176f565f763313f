package app.core2;

public class PingResult {
    public String host;
    public int count;
    public int timeout;
    public StringBuffer output;
    public float lossRate;
    public int avgLatency = -1;

    /**
     * lossRate stays 0 and avgLatency -1 until a ping fills them.
     */
    public PingResult(String host, int count, int timeout, StringBuffer output) {
        this.host = host;
        this.timeout = timeout;
        this.count = count;
        this.output = output;
    }
}
