package ixlara.fastcharger.batterysaver.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Static readers for CPU and memory facts, from /proc, /sys and ActivityManager. Temperatures are
 * in tenths of a degree Celsius (450 is 45.0°C), frequencies in MHz, memory in MB. Where a file
 * cannot be read the readers give a plain value: "N/A" for texts, one core, and 0 for the
 * temperature, which every caller takes as missing (under 10) and replaces by the battery's.
 */
public class DeviceInfo {
    private static final String CPU_DIR = "/sys/devices/system/cpu/";
    private static final String THERMAL_FILE = "/sys/class/thermal/thermal_zone0/temp";

    private static String cpuModel = "N/A";
    private static int coreCount = 1;
    private static String clockRange = "N/A";
    private static int cpuTemp = 0;
    private static float cpuUsage = 0;
    private static long lastTotalTime = 0, lastIdleTime = 0;

    // Reads the facts that do not change (model, cores, clock range) and the temperature
    public static void init() {
        String cpuInfo = readFile("/proc/cpuinfo");
        // "Hardware" names the chip; kernels without it give "model name" or "Processor"
        cpuModel = cpuInfoValue(cpuInfo, "Hardware");
        if (cpuModel == null) cpuModel = cpuInfoValue(cpuInfo, "model name");
        if (cpuModel == null) cpuModel = cpuInfoValue(cpuInfo, "Processor");
        if (cpuModel == null) cpuModel = "N/A";
        // The caller reads the model and the memory and shows its first two words
        cpuModel = cpuModel + " " + getTotalMemoryMb() + "MB";

        // Only entries like cpu0 and cpu7 are counted; cpufreq, cpuidle and the others do not
        // match.
        coreCount = 0;
        String[] names = new File(CPU_DIR).list();
        if (names != null) {
            for (String name : names) {
                if (name.matches("cpu[0-9]+")) coreCount++;
            }
        }
        // There is always at least one core, so callers can divide by the count.
        if (coreCount == 0) coreCount = 1;

        // Lowest minimum and highest maximum over all cores, in kHz in the files
        long min = Long.MAX_VALUE, max = 0;
        // The cores are taken to be numbered 0 to coreCount-1.
        for (int i = 0; i < coreCount; i++) {
            String minText = readFile(CPU_DIR + "cpu" + i + "/cpufreq/cpuinfo_min_freq");
            String maxText = readFile(CPU_DIR + "cpu" + i + "/cpufreq/cpuinfo_max_freq");
            // An empty text means an unreadable file, such as one for an offline core, and that
            // core is skipped.
            if (minText.length() > 0) min = Math.min(min, Long.parseLong(minText));
            if (maxText.length() > 0) max = Math.max(max, Long.parseLong(maxText));
        }
        // For example, 300000 and 2150400 kHz give "300 MHz - 2150 MHz", truncated by integer
        // division.
        clockRange = max == 0 ? "N/A" : (min / 1000) + " MHz - " + (max / 1000) + " MHz";

        refreshCpuTemp();
    }

    // The value after "key :" on the first line of /proc/cpuinfo that starts with key
    private static String cpuInfoValue(String cpuInfo, String key) {
        for (String line : cpuInfo.split("\n")) {
            // A limit of 2 keeps a value that itself contains colons whole.
            String[] parts = line.split(":", 2);
            if (parts.length == 2 && parts[0].trim().equals(key) && parts[1].trim().length() > 0) {
                return parts[1].trim();
            }
        }
        return null;
    }

    public static String getCpuModel() {
        return cpuModel;
    }

    public static int getCoreCount() {
        return coreCount;
    }

    public static String getClockRange() {
        return clockRange;
    }

    // Current clock of one core, or "N/A" while the core is offline
    private static String getCoreFrequency(int core) {
        String khz = readFile(CPU_DIR + "cpu" + core + "/cpufreq/scaling_cur_freq");
        if (khz.length() == 0) return "N/A";
        // For example, 1497600 kHz gives "1497 MHz".
        return (Long.parseLong(khz) / 1000) + " MHz";
    }

    public static String getCpu0Frequency() {
        return getCoreFrequency(0);
    }

    public static String getCpu1Frequency() {
        return getCoreFrequency(1);
    }

    public static String getCpu2Frequency() {
        return getCoreFrequency(2);
    }

    public static String getCpu3Frequency() {
        return getCoreFrequency(3);
    }

    public static String getCpu4Frequency() {
        return getCoreFrequency(4);
    }

    public static String getCpu5Frequency() {
        return getCoreFrequency(5);
    }

    public static String getCpu6Frequency() {
        return getCoreFrequency(6);
    }

    public static String getCpu7Frequency() {
        return getCoreFrequency(7);
    }

    // Reads the thermal zone into the kept temperature, 0 when there is none
    public static synchronized void refreshCpuTemp() {
        String text = readFile(THERMAL_FILE);
        if (text.length() == 0) {
            cpuTemp = 0;
            return;
        }
        int value = Integer.parseInt(text);
        // Most kernels give millidegrees (45000), some whole degrees (45)
        cpuTemp = value >= 1000 ? value / 100 : value * 10;
    }

    // The temperature kept by the last refresh, in tenths of a degree
    public static int readCpuTemp() {
        return cpuTemp;
    }

    public static int getCpuTemperature() {
        return readCpuTemp();
    }

    /**
     * Refreshes the temperature and samples the first line of /proc/stat ("cpu user nice system
     * idle iowait ..."): the busy share of the time since the previous sample (since boot on the
     * first) becomes the CPU usage.
     */
    public static synchronized void refreshCpuStats() {
        refreshCpuTemp();
        // The line looks like "cpu  123 4 56 7890 12 ...". Runs of spaces split as one, so
        // fields[4] is idle and fields[5] is iowait.
        String[] fields = readFile("/proc/stat").split("\n")[0].split("\\s+");
        if (!fields[0].equals("cpu")) return;
        long total = 0;
        for (int i = 1; i < fields.length; i++) {
            total += Long.parseLong(fields[i]);
        }
        // Time spent waiting on I/O counts as idle.
        long idle = Long.parseLong(fields[4]) + Long.parseLong(fields[5]);
        // If no time has passed there is nothing to divide by, and the previous usage is kept.
        if (total > lastTotalTime) {
            // For example, if the total grew by 1000 and idle by 750, the usage is 25%.
            cpuUsage = 100f * ((total - lastTotalTime) - (idle - lastIdleTime)) / (total - lastTotalTime);
        }
        lastTotalTime = total;
        lastIdleTime = idle;
    }

    // CPU usage in percent (0..100) since the previous call
    public static float getCpuUsage() {
        // Each call starts a new interval, so several callers share and split the intervals
        // between them.
        refreshCpuStats();
        return cpuUsage;
    }

    // Used RAM in MB: the total in /proc/meminfo less what ActivityManager reports available
    public static int getUsedMemoryMb(Context context) {
        return (int) (getTotalMemoryMb() - getAvailableMemoryMb(context));
    }

    // Used RAM as a percentage of the total (0..100), 0 when the total cannot be read
    public static int getRamUsagePercent(Context context) {
        long total = getTotalMemoryMb();
        if (total <= 0) return 0;
        // For example, a total of 3748 MB with 1874 available gives 50.
        return (int) ((total - getAvailableMemoryMb(context)) * 100 / total);
    }

    public static int getMemoryPercent(Context context) {
        return getRamUsagePercent(context);
    }

    private static long getAvailableMemoryMb(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        // availMem is in bytes.
        return memoryInfo.availMem / (1024 * 1024);
    }

    // MemTotal, the first line of /proc/meminfo, is in kB
    private static long getTotalMemoryMb() {
        String[] fields = readFile("/proc/meminfo").split("\n")[0].split("\\s+");
        if (fields.length < 2) return 0;
        // "MemTotal:  3838000 kB" gives 3838000 / 1024, which is 3748 MB.
        return Long.parseLong(fields[1]) / 1024;
    }

    // The whole text of a file, trimmed, or "" when it cannot be read
    public static String readFile(String path) {
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            return "";
        }
        // The text is trimmed so that single-number files parse without a trailing newline.
        return text.toString().trim();
    }
}
