// Stand-in for the SDK's request-stats recorder: packs one request's stats into a Bundle and hands it
// to the core service (ThemeManager.sendBundle).
package app.collect;

import android.os.Bundle;

public final class StatsRecorder {

    private StatsRecorder() {
    }

    public static void record(String source, String url, long size, long bodyLength, String logId,
            int resultCode, long sendTime, long firstByteLatency, long transferTime, long responseTime,
            long receiveTime, long totalTime, int resultType, long dnsDuration, String exception) {
        Bundle data = new Bundle();
        data.putString("source_s", source);
        data.putString("url_s", url);
        data.putLong("size_l", size);
        data.putLong("body_l", bodyLength);
        data.putString("log_id_s", logId);
        data.putInt("code_i", resultCode);
        data.putLong("send_l", sendTime);
        data.putLong("first_byte_l", firstByteLatency);
        data.putLong("transfer_l", transferTime);
        data.putLong("response_l", responseTime);
        data.putLong("receive_l", receiveTime);
        data.putLong("total_l", totalTime);
        data.putInt("result_type_i", resultType);
        data.putLong("dns_l", dnsDuration);
        data.putString("exception_s", exception);
        ThemeManager.sendBundle(data);
    }
}
