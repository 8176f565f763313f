/*
 * Runs the system ping binary with the count and deadline held in a PingResult, copying every
 * output line into its buffer and filling avgLatency and lossRate from the summary lines. Each
 * line goes through three parsers in order: reply lines containing "time=" are passed over, then
 * the rtt summary is tried, then the packet-loss summary, and the first match ends that line's
 * handling. The parsers take a string, split it on newlines and return -1 or null when nothing
 * matches. A separate helper looks up an installed package's version name.
 */
package app.core2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingRunner {



    /**
     * Mutates and returns the same PingResult; if output is null, appendLine drops all text but
     * the parsed fields are still filled.
     */
    public static PingResult ping(PingResult result) {
        // This text form is only echoed in the success message, while the array below is what
        // actually runs; -i 0.2 spaces probes 200 ms apart and -w bounds the whole run in seconds.
        StringBuilder command = new StringBuilder("/system/bin/ping -c ");
        command.append(result.count).append(" -i 0.2 -w ").append(result.timeout).append(" ").append(result.host);
        String cmd = command.toString();
        // Separate arguments avoid shell word splitting, and "--" makes a host that begins with a
        // dash an operand rather than an option.
        String[] cmdArgs = {
                "/system/bin/ping",
                "-c", String.valueOf(result.count),
                "-i", "0.2",
                "-w", String.valueOf(result.timeout),
                "--", String.valueOf(result.host)
        };
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec(cmdArgs);
            if (process == null) {
                appendLine(result.output, "ping fail:process is null.");
                return result;
            } else {
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    appendLine(result.output, line);

                    // Reply lines stop here, so they never reach the summary parsers below.
                    Object timeLatency = parseTimeMs(line);
                    if (timeLatency != null) {
                        continue;
                    }
                    int pingAvgLatency = parseAvgLatency(line);
                    if (pingAvgLatency != -1) {
                        result.avgLatency = pingAvgLatency;
                        continue;
                    }
                    float pingLossPercent = parseLossPercent(line);
                    // Loss is kept as a percent, e.g. 25.0 for "25% packet loss", not as a
                    // fraction.
                    if (pingLossPercent != -1) {
                        result.lossRate = pingLossPercent;
                    }
                }
                // Blocks until ping exits; only exit status 0 is reported as success.
                if (process.waitFor() == 0) {
                    appendLine(result.output, "exec cmd success:" + cmd);
                } else {
                    appendLine(result.output, "exec cmd fail.");
                }
                appendLine(result.output, "exec finished.");
            }
        } catch (IOException e) {
            appendLine(result.output, "ping fail:" + e);
        } catch (InterruptedException e) {
            appendLine(result.output, "ping fail:" + e);
        } finally {
            // Runs on every path, including exceptions, so the child process and its stream are
            // released.
            if (process != null) {
                process.destroy();
            }
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                String.valueOf(e);
            }
        }
        result.output.toString();
        return result;
    }

    public static void appendLine(StringBuffer sb, String text) {
        if (sb != null) {
            sb.append(text + "\n");
        }
    }


    /**
     * Returns null for a null or empty name or for a package that is not installed; in the
     * not-installed case the stack trace is printed.
     */
    public static String getVersionName(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return null;
        }

        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }

        if (packageInfo == null) {
            return null;
        }
        return packageInfo.versionName;
    }


    /**
     * For "rtt min/avg/max/mdev = 10.1/12.6/15.0/2.1 ms", the offset 19 skips the label plus " =
     * ", leaving "10.1/12.6/15.0/2.1 ms"; element 1, "12.6", rounds to 13.
     */
    public static int parseAvgLatency(String line) {
        String[] lines = line.split("\n");
        for (String l : lines) {
            // skip past "min/avg/max/mdev = " and take the avg value
            if (l.contains("min/avg/max/mdev"))
                return Math.round
                        (
                                Float.valueOf(l.substring(l.indexOf("min/avg/max/mdev") + 19)
                                        .split("/")[1])
                        );
        }
        return -1;
    }

    /**
     * For "4 packets transmitted, 3 received, 25% packet loss", the start falls just after the
     * comma before " 25%" and the end drops the space before "packet loss"; " 25" then parses to
     * 25.0 because Float.valueOf trims whitespace. Returns -1 when no line contains "received".
     */
    public static float parseLossPercent(String line) {
        String[] lines = line.split("\n");
        for (String l : lines) {
            if (l.contains("received")) {
                AppLogger.getInstance().enqueueLog("I", l);
                int packetLostEndIndex = l.indexOf("packet loss");
                int packetLostStartIndex = l.lastIndexOf(',', packetLostEndIndex) + 1;
                String lossStr = l.substring(packetLostStartIndex, packetLostEndIndex - 1);
                AppLogger.getInstance().enqueueLog("I", lossStr);
                return Float.valueOf(lossStr.replace("%", ""));
            }
        }
        return -1;
    }

    /**
     * Returns the number from the last line containing "time=", e.g. "12.3" from "time=12.3 ms",
     * or null when none matches.
     */
    public static String parseTimeMs(String line) {
        String lines[] = line.split("\n");
        Pattern pattern = null;
        Matcher matcher = null;
        String delay = null;
        for (String l : lines) {
            if (l.contains("time=")) {
                pattern = Pattern.compile("time=([0-9]\\d*.?\\d*)\\s?ms");
                matcher = pattern.matcher(l);
                if (matcher.find()) {
                    delay = matcher.group(1);
                }
            }
        }
        return delay;
    }
}
