package com.xd.example;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The example host: it plays the game's part under Robolectric. It runs one job, named by the
 * system property "job", with the input in "args", and prints every result that reaches the game.
 * Jobs are the public static methods (String args) of each area's jobs class in JOBS; an area's
 * class joins when its folder is in the build.
 *
 * mvn -q test -Pexample -Djob=list
 */
@RunWith(ExampleRunner.class)
public class ExampleHost {

    static final String[] JOBS = {
            "com.xd.example.CoreJobs",
            "com.xd.example.CommonJobs",
            "com.xd.example.WebJobs",
            "com.xd.example.AccountJobs",
            "com.xd.example.PaymentJobs",
            "com.xd.example.SharingJobs",
            "com.xd.example.PushJobs",
            "com.xd.example.AnnouncementJobs",
            "com.xd.example.TapTapJobs",
            "com.xd.example.AdsJobs",
            "com.xd.example.ByteDanceJobs",
            "com.xd.example.PerfJobs",
            "com.xd.example.DownloadJobs",
            "com.xd.example.CommonUEJobs",
    };

    private static List<Class<?>> jobClasses() {
        List<Class<?>> found = new ArrayList<>();
        for (String name : JOBS) {
            try {
                found.add(Class.forName(name));
            } catch (ClassNotFoundException e) {
                // that area is not in the build yet
            }
        }
        return found;
    }

    @Test
    public void run() throws Exception {
        String job = System.getProperty("job", "list");
        String args = System.getProperty("args", "");
        if (job.equals("list")) {
            for (Class<?> jobs : jobClasses()) {
                for (Method m : jobs.getDeclaredMethods()) {
                    if (isJob(m)) Host.print("job " + m.getName() + "  (" + jobs.getSimpleName() + ")");
                }
            }
            return;
        }
        for (Class<?> jobs : jobClasses()) {
            for (Method m : jobs.getDeclaredMethods()) {
                if (isJob(m) && m.getName().equals(job)) {
                    Host.print("job " + job + " args " + args);
                    m.invoke(null, args);
                    Host.print("job " + job + " done");
                    return;
                }
            }
        }
        Host.print("no job named " + job + "; -Djob=list lists them");
    }

    private static boolean isJob(Method m) {
        return Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers())
                && m.getParameterCount() == 1 && m.getParameterTypes()[0] == String.class;
    }
}
