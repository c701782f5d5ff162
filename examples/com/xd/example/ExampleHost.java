package com.xd.example;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The example host: it plays the game's part under Robolectric. It runs one job, named by the
 * system property "job", with the input in "args", and prints every result that reaches the game.
 * Jobs are the public static void methods (String args) of each area's jobs class in JOBS.
 *
 * mvn -q test -Pexample -Djob=list
 */
@RunWith(ExampleRunner.class)
public class ExampleHost {

    static final Class<?>[] JOBS = {
            CoreJobs.class,
            CommonJobs.class,
            CommonUEJobs.class,
            WebJobs.class,
            AccountJobs.class,
            PaymentJobs.class,
            SharingJobs.class,
            PushJobs.class,
            AnnouncementJobs.class,
            TapTapJobs.class,
            AdsJobs.class,
            ByteDanceJobs.class,
            PerfJobs.class,
            DownloadJobs.class,
    };

    @Test
    public void run() throws Exception {
        String job = System.getProperty("job", "list");
        String args = System.getProperty("args", "");
        if (job.equals("list")) {
            for (Class<?> jobs : JOBS) {
                for (Method m : jobs.getDeclaredMethods()) {
                    if (isJob(m)) Host.print("job " + m.getName() + "  (" + jobs.getSimpleName() + ")");
                }
            }
            return;
        }
        for (Class<?> jobs : JOBS) {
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
        return Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers()) && m.getReturnType() == void.class
                && m.getParameterCount() == 1 && m.getParameterTypes()[0] == String.class;
    }
}
