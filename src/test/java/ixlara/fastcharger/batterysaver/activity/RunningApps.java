package ixlara.fastcharger.batterysaver.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test shadow: Robolectric's ActivityManager shadow, which keeps only the last package given to
 * killBackgroundProcesses and knows no process memory, here also records every kill and answers
 * getProcessMemoryInfo with the PSS given for each pid. It also holds the screens' AsyncTasks
 * until a test runs them.
 */
@Implements(ActivityManager.class)
public class RunningApps extends ShadowActivityManager {
    static final List<String> killed = new ArrayList<>();
    private static final Map<Integer, Integer> pssKb = new HashMap<>();
    private static final List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
    private static final List<Runnable> tasks = new ArrayList<>();

    @Implementation
    protected void killBackgroundProcesses(String packageName) {
        super.killBackgroundProcesses(packageName);
        killed.add(packageName);
    }

    @Implementation
    public Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].otherPss = pssKb.getOrDefault(pids[i], 0);
        }
        return infos;
    }

    static void clear() {
        killed.clear();
        pssKb.clear();
        services.clear();
        tasks.clear();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    /**
     * Gives a process a running service using pss kB; its package is installed with the label,
     * unless the label is null.
     */
    static void run(String process, int pid, String label, boolean system, int pss) {
        String pkg = process.split(":")[0];
        if (label != null) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.versionName = "1.0";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.nonLocalizedLabel = label;
            info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(pkg, pkg + ".Service");
        service.process = process;
        service.pid = pid;
        services.add(service);
        pssKb.put(pid, pss);
        setServices();
    }

    /** Ends the services of a package, as Force stop on the system's app details screen does. */
    static void stop(String pkg) {
        services.removeIf(s -> s.service.getPackageName().equals(pkg));
        setServices();
    }

    private static void setServices() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    /**
     * Runs the held tasks in order, each on a thread of its own. Whenever a task sleeps between its
     * steps, the main looper runs what it posted and poll sees the screen; at the first such pause
     * the user presses back on the screen, if one is given.
     */
    static void runTasks(Activity screen, Runnable poll) throws InterruptedException {
        while (!tasks.isEmpty()) {
            Thread worker = new Thread(tasks.remove(0));
            worker.start();
            while (worker.isAlive()) {
                worker.join(1);
                if (worker.getState() == Thread.State.TIMED_WAITING) {
                    if (screen != null) {
                        screen.onBackPressed();
                        screen = null;
                    }
                    shadowOf(Looper.getMainLooper()).idle();
                    poll.run();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void runTasks() throws InterruptedException {
        runTasks(null, () -> { });
    }

    /** Lets the screen's animations end. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Lays a list out on a screen and gives its rows. */
    static List<View> rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** MemTotal of /proc/meminfo in MB, as the screens read it. */
    static long totalRamMb() throws Exception {
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader("/proc/meminfo"))) {
            return Long.parseLong(reader.readLine().split("\\s+")[1]) / 1024;
        }
    }
}
