/*
 * Pings a host by running the system ping binary and fills the given PingNetEntity with what it
 * finds. Each output line is logged, added to the entity's result buffer, then parsed in a fixed
 * order: first a per-reply time, else the summary average round-trip time, else the packet loss
 * percentage. The exit status of ping sets the result flag. On IOException or InterruptedException
 * the result flag is not set. The process and reader are always released in finally.
 */
package com.valvavia.rocket.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingNet {
    private static final String TAG = "PingNet";

    public static PingNetEntity ping(PingNetEntity entity) {
        // Example: count 4 and deadline 5 give "/system/bin/ping -c 4 -i 0.2 -w 5 " followed by
        // the IP, with probes sent 0.2 seconds apart.
        String cmd = "/system/bin/ping -c " + entity.getPingCount() + " -i 0.2 -w " + entity.getPingWtime() + " " + entity.getIp();
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            //执行命令，并返回Process对象,通过ping主机方式检测网络状态
            //这里是同步，需要一定时间
            process = Runtime.getRuntime().exec(cmd);
            if (process == null) {
                MLog.e(TAG, "ping fail:process is null.");
                append(entity.getResultBuffer(), "ping fail:process is null.");
                entity.setPingTime(null);
                entity.setResult(false);
                return entity;
            }
            //获取返回值,逐行解析输出
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                MLog.i(TAG, line);
                append(entity.getResultBuffer(), line);
                // A reply line sets the ping time. Only lines with no "time=" are checked for the
                // summary and the loss figures, so each line updates at most one field.
                String strRTT = getTime(line);
                if (strRTT != null) {
                    entity.setPingTime(strRTT);
                }else{
                    int intRttAvg =  PingNet.getAvgRTT(line);
                    if(intRttAvg != -1){
                        entity.setPingAvgRTT(intRttAvg);
                    }else{
                        float packetLoss = PingNet.getPacketLoss(line);
                        if(packetLoss!=-1.0f){
                            entity.setPacketLoss(packetLoss);
                        }
                    }
                }
            }
            // Called after the output is fully read, so the exit code reflects the finished run.
            int status = process.waitFor();
            //返回值为0时，认为ping正常
            if (status == 0) {
                MLog.i(TAG, "exec cmd success:" + cmd);
                append(entity.getResultBuffer(), "exec cmd success:" + cmd);
                entity.setResult(true);
            } else {
                MLog.e(TAG, "exec cmd fail.");
                append(entity.getResultBuffer(), "exec cmd fail.");
                // A nonzero exit clears the last reply time even if some replies came back, but
                // keeps any average RTT and packet loss already parsed.
                entity.setPingTime(null);
                entity.setResult(false);
            }
            MLog.i(TAG, "exec finished.");
            append(entity.getResultBuffer(), "exec finished.");

        } catch (IOException e) {
            MLog.e(TAG, String.valueOf(e));
        } catch (InterruptedException e) {
            MLog.e(TAG,String.valueOf(e));
        } finally {
            MLog.i(TAG, "ping exit.");
            if (process != null) {
                process.destroy();
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    MLog.e(TAG, String.valueOf(e));
                }
            }
        }
        MLog.i(TAG,entity.getResultBuffer().toString());
        return entity;
    }


    /**
     * A null buffer turns off the transcript without affecting parsing.
     */
    private static void append(StringBuffer resultBuffer,String str){
        if(resultBuffer!=null){
            resultBuffer.append(str+"\n");
        }
    }

    // byte=32 time=26 ms
    private static String getTime(String str){
        String time = null;
        String[] array = str.split("\n");
        for(String text : array){
            if (text.contains("time=")) {
                // "time=26 ms" yields "26" and "time=0.555 ms" yields "0.555"; the ".?" accepts
                // any single character, not only a dot.
                String patternTxt = "time=([0-9]\\d*.?\\d*)\\s?ms";
                Pattern p = Pattern.compile(patternTxt);
                Matcher m = p.matcher(text);
                if (m.find()) time = m.group(1);
                MLog.i(TAG,time);
            }
        }
        return time;
    }

    // min/avg/max/mdev = 0.555/0.902/1.385/0.295 ms
    private static int getAvgRTT(String str){
        String[] array = str.split("\n");
        for(String text : array){
            if (text.contains("min/avg/max/mdev")) {
                int split_flag_index = text.indexOf("min/avg/max/mdev");
                // 19 is the length of "min/avg/max/mdev = ", so the substring starts at the
                // numbers; "0.555/0.902/1.385/0.295 ms" splits on "/" and index 1 is "0.902".
                String min_avg_max_mdev_str = text.substring(split_flag_index+19);
                String[] numbers = min_avg_max_mdev_str.split("/");
                String avgRTT = numbers[1];
                // Rounded to a whole millisecond: 0.902 becomes 1 and 26.686 becomes 27.
                return Math.round(Float.valueOf(avgRTT));
            }
        }
        return -1;
    }

    // PING 203.0.113.10 (203.0.113.10): 56 data bytes
    //
    //--- 203.0.113.10 ping statistics ---
    //4 packets transmitted, 4 packets received, 0% packet loss
    //round-trip min/avg/max/stddev = 23.512/26.686/30.292/2.352 ms
    private static float getPacketLoss(String str){
        String[] array = str.split("\n");
        for(String text : array){
            // For "4 packets transmitted, 4 packets received, 0% packet loss" the text between the
            // last comma before "packet loss" and the space before it is " 0%"; Float.valueOf
            // ignores the surrounding spaces, giving 0.0.
            if (text.contains("received")) {
                AsyncLogger.getInstance().Log("I",text);
                int split_flag_index = text.indexOf("packet loss");
                int lastIndex = text.lastIndexOf(',',split_flag_index);
                String packetLostStr = text.substring(lastIndex+1,split_flag_index-1);
                AsyncLogger.getInstance().Log("I",packetLostStr);
                return Float.valueOf(packetLostStr.replace("%",""));
            }
        }
        // -1 is the no-match marker that ping compares against exactly.
        return -1f;
    }
}
