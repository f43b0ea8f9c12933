// Stand-in for the SDK's network layer: the timings and result of one finished request.
package app.collect;

public class RequestStats {
    public String source;
    public String url;
    public int requestSize;
    public long timestamp;
    public long bodyLength;
    public String logId;
    public int resultCode;
    public long sendTime;
    public long firstByteLatency;
    public long transferTime;
    public long responseTime;
    public long receiveTime;
    public long totalTime;
    public int resultType;
    public long dnsDuration;
    public Throwable exception;
}
