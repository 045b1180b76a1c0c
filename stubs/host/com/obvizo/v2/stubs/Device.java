/*
 * DEVICE STAND-IN (host side, compiled with the tests): a phone for the app, played by Robolectric.
 * It starts the backend stand-in when there is one, boots the app from its launcher activity and
 * plays commands from a script file, from -e arguments, or from standard input:
 *
 *   java ... com.obvizo.v2.stubs.Device [script.txt] [-e 'command'...]   (stdin when neither)
 *
 * Commands, one a line (# starts a comment):
 *   texts                      list the texts on screen, with their view id names
 *   click <id name | text>     click the view with that id name, else the one showing that text
 *                              (or whose first line it is)
 *   tab <text>                 click the root screen's tab showing that text
 *   type <id name> <text...>   set the text of a field
 *   enter <id name>            press the keyboard's action key (search, done...) on a field
 *   pick <id name> <row>       pick the row (0 = first) of a list (RecyclerView or AdapterView;
 *                              a Spinner's row is selected as a tap on it does)
 *   scroll <id name> <row>     show that row at the top of the list, without clicking it
 *   back                       press back (the dialog's, else the top activity's onBackPressed)
 *   open <url>                 a link tapped in another app, resolved through the manifest's
 *                              intent filters and delivered to the app as the OS does
 *   wait <ms>                  let that much time pass (the app's background work goes on)
 *   scan <card number>         the next card scan reads that number, spaces and all (canceled
 *                              when never set); the camera permission is allowed when asked
 *   follow <id name>           follow the first link of the page loaded in that WebView
 *   stack                      list the activity stack, top last
 *   screenshot <file.png>      save the screen as a PNG (only then is native graphics used)
 * Toasts are printed as they show.
 */
package com.obvizo.v2.stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class Device {
    public static void main(String[] args) throws Exception {
        StringBuilder script = new StringBuilder();
        boolean given = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-e") && i + 1 < args.length) {
                script.append(args[++i]).append('\n');
            } else {
                script.append(String.join("\n", Files.readAllLines(Path.of(args[i])))).append('\n');
            }
            given = true;
        }
        if (!given) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) script.append(line).append('\n');
        }
        startBackendStandIn();
        System.setProperty("device.script", script.toString());
        System.setProperty("device.jvmStart", Long.toString(ManagementFactory.getRuntimeMXBean().getStartTime()));
        boolean screenshots = script.toString().lines().anyMatch(l -> l.trim().startsWith("screenshot"));
        Class<?> session = screenshots ? DeviceSessionNative.class : DeviceSession.class;
        Result result = new JUnitCore().run(Request.method(session, "run"));
        for (Failure f : result.getFailures()) {
            System.err.println("device: FAILED: " + f.getMessage());
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts com.obvizo.v2.stubs.StandInServer when that class is in the build. */
    static void startBackendStandIn() throws Exception {
        Class<?> server;
        try {
            server = Class.forName("com.obvizo.v2.stubs.StandInServer");
        } catch (ClassNotFoundException e) {
            System.out.println("device: no backend stand-in in the build");
            return;
        }
        server.getMethod("ensureStarted").invoke(null);
    }
}
