/*
 * DEVICE STAND-IN (host side): the phone's session, run by Device through JUnitCore under
 * Robolectric (not a test of the suite: surefire's patterns skip it). It keeps an activity stack
 * as a phone does: an activity that the app starts is launched on top (the one below is paused
 * and stopped; FLAG_ACTIVITY_CLEAR_TOP drops the activities above an earlier one of the same
 * class, which is started anew); a finished activity is destroyed and its result is delivered to
 * the activity that started it for a result; a permission that the app asks for is allowed, as a
 * user taps "Allow" in the system's dialog; an activity whose launch mode is singleTop (on top) or
 * singleTask/singleInstance (in the stack) gets the intent in onNewIntent instead. A link tapped in
 * another app (`open`) is resolved through the manifest's intent filters and launched so. Services
 * that the app starts are run. Between
 * commands the main thread runs and the clock moves on with real time, so that the app's
 * background work (network calls to the backend stand-in) comes back; screen frames come as the
 * clock moves (Robolectric's choreographer paused), not all at once, so that an animation that
 * never ends (the story banner's progress bar) does not keep the main thread from ever idling.
 */
package com.obvizo.v2.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceSession.OsBack.class)
public class DeviceSession {

    /**
     * Back as the OS does it: when an activity's onBackPressed reaches Activity's own, the activity
     * is finished through its finish() (finishAfterTransition), which it may override; Robolectric's
     * shadow only marks it finished.
     */
    @Implements(Activity.class)
    public static class OsBack extends ShadowActivity {
        @RealObject private Activity realActivity;

        @Implementation
        protected void onBackPressed() {
            realActivity.finishAfterTransition();
        }
    }

    /** An activity of the stack, with who started it and for which request (-1: no result). */
    static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Entry caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, Entry caller, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private Application app;
    private int serviceStartId;
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        long t0 = Long.parseLong(System.getProperty("device.jvmStart", "0"));
        app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new IllegalStateException("no launcher activity in the manifest");
        launch(launch, null, -1);
        settle();
        System.out.printf("device: started %s in %d ms (since JVM start)%n",
                top().activity().getClass().getName(), System.currentTimeMillis() - t0);

        for (String raw : System.getProperty("device.script", "").split("\n")) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("device> " + line);
            if (stack.isEmpty() && !line.startsWith("open ")) {
                System.out.println("device: the app is closed");
                break;
            }
            try {
                run(line);
            } catch (IllegalArgumentException | IllegalStateException | ClassCastException e) {
                System.out.println("device: error: " + e.getMessage());
            }
            settle();
        }
    }

    /** One command; see Device for the list. */
    protected void run(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "texts": printTexts(); break;
            case "click": clickable(find(line.substring(w[0].length()).trim())).performClick(); break;
            case "tab": clickable(inTabBar(line.substring(w[0].length()).trim())).performClick(); break;
            case "type": field(find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
            case "enter": enter(field(find(w[1]))); break;
            case "pick": pick(find(w[1]), Integer.parseInt(w[2])); break;
            case "scroll": scroll(find(w[1]), Integer.parseInt(w[2])); break;
            case "open": open(w[1]); break;
            case "back": back(); break;
            case "wait": pass(Long.parseLong(w[1])); break;
            case "scan": System.setProperty("stripecardscan.number", line.substring(4).replaceAll("\\s", "")); break;
            case "follow": follow((WebView) find(w[1])); break;
            case "stack": for (Entry e : stack) System.out.println("  " + e.activity().getClass().getName()); break;
            case "screenshot": screenshot(w[1]); break;
            default: throw new IllegalArgumentException("unknown command: " + line);
        }
    }

    // region activity stack

    /** The number of activities on the stack (0 once the app is closed). */
    protected int stackSize() {
        return stack.size();
    }

    /** The activity on top of the stack. */
    protected Activity topActivity() {
        return top().activity();
    }

    private Entry top() {
        return stack.get(stack.size() - 1);
    }

    private void launch(Intent intent, Entry caller, int requestCode) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
            System.out.println("device: opened outside the app: " + intent);
            return;
        }
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // the activity that its launch mode reuses: the top one (singleTop), any in the stack (singleTask...)
        int mode = info.activityInfo.launchMode;
        // singleTask and singleInstance only reuse an activity from this one stack. No separate
        // task is made, so a singleInstance activity can have others put above it.
        int lowest = mode == ActivityInfo.LAUNCH_MULTIPLE ? stack.size() : mode == ActivityInfo.LAUNCH_SINGLE_TOP ? stack.size() - 1 : 0;
        for (int i = stack.size() - 1; i >= lowest; i--) {
            if (stack.get(i).activity().getClass() == cls) {
                boolean onTop = i == stack.size() - 1;
                while (stack.size() > i + 1) stack.remove(stack.size() - 1).controller.pause().stop().destroy();
                if (!onTop) top().controller.restart();
                // On a phone an activity is always paused before onNewIntent. Here the singleTop
                // activity already on top gets the intent while resumed, with no pause and no
                // resume around it.
                top().controller.newIntent(new Intent(intent).setClassName(app.getPackageName(), cls.getName()));
                if (!onTop) top().controller.resume().topActivityResumed(true);
                return;
            }
        }
        // FLAG_ACTIVITY_SINGLE_TOP is not looked at here. With CLEAR_TOP, a phone would hand that
        // flag's intent to the kept activity in onNewIntent. Here the activity is always destroyed
        // and built anew.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).activity().getClass() == cls) {
                    while (stack.size() > i) {
                        Entry gone = stack.remove(stack.size() - 1);
                        gone.controller.pause().stop().destroy();
                    }
                    if (caller != null && !stack.contains(caller)) caller = null;
                    break;
                }
            }
        }
        if (!stack.isEmpty()) {
            // The activity below is stopped before the new one is created. On a phone it is paused
            // first and stopped only once the new one shows, so its onStop comes after the new
            // activity's onResume.
            top().controller.pause().stop();
        }
        Intent started = new Intent(intent).setClassName(app.getPackageName(), cls.getName());
        stack.add(new Entry(Robolectric.buildActivity(cls, started).setup(), started, caller, requestCode));
    }

    /** Launches what the app started, runs its services, pops what finished; true if anything. */
    private boolean processStack() throws Exception {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        while (!stack.isEmpty() && (started = shadowOf(top().activity()).getNextStartedActivityForResult()) != null) {
            shadowOf(app).clearNextStartedActivities();
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) allow(started);
            else launch(started.intent, top(), started.requestCode);
            changed = true;
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            runService(service);
            changed = true;
        }
        while (!stack.isEmpty() && top().activity().isFinishing()) {
            Entry done = stack.remove(stack.size() - 1);
            ShadowActivity shadow = shadowOf(done.activity());
            // The finished activity is destroyed before the one below restarts. On a phone it is
            // paused first and stopped and destroyed only after the one below resumes.
            done.controller.pause().stop().destroy();
            if (!stack.isEmpty()) {
                Entry back = top();
                back.controller.restart();
                if (done.requestCode >= 0 && done.caller == back) {
                    shadowOf(back.activity()).receiveResult(done.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
                back.controller.resume().topActivityResumed(true);
            } else {
                System.out.println("device: " + done.activity().getClass().getSimpleName() + " finished (app closed)");
            }
            changed = true;
        }
        return changed;
    }

    /** A link tapped in another app: a VIEW intent that the package manager resolves, as the OS does. */
    private void open(String url) throws Exception {
        // launch never reads FLAG_ACTIVITY_NEW_TASK. The opened activity goes on top of this
        // single stack, as any other launch does.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1);
    }

    /** The system's permission dialog, answered as a user tapping "Allow". */
    private void allow(ShadowActivity.IntentForResult asked) {
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        System.out.println("device: permission asked, allowed: " + String.join(", ", names));
        shadowOf(app).grantPermissions(names);
        top().activity().onRequestPermissionsResult(asked.requestCode, names, new int[names.length]); // each PERMISSION_GRANTED (0)
    }

    private void runService(Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null || info.serviceInfo == null) {
            System.out.println("device: no such service: " + intent);
            return;
        }
        Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        // Each start builds a new service instance with its own onCreate. On a phone, a start
        // while the service is running gives onStartCommand to the same instance. A service that
        // does not stop itself here is never destroyed.
        Service service = Robolectric.buildService(cls, intent).create().startCommand(0, ++serviceStartId).get();
        if (shadowOf(service).isStoppedBySelf()) {
            service.onDestroy();
        }
    }

    // endregion

    // region time

    /** Runs the main thread until the app is quiet: nothing new for 300 ms (at most 10 s). */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 300) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            boolean busy = !looper.isIdle();
            looper.idleFor(Duration.ofMillis(20));
            busy |= processStack();
            if (busy) quietSince = System.currentTimeMillis();
            Thread.sleep(20);
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("device: toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void pass(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            processStack();
            Thread.sleep(20);
        }
    }

    // endregion

    // region screen

    /** The windows on screen, top first: the showing dialog, then the top activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        roots.add(top().activity().getWindow().getDecorView());
        return roots;
    }

    /** The shown view with that id name, else the one showing that text (or description). */
    private View find(String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        for (View root : roots()) {
            View v = id == 0 ? null : findShownById(root, id);
            if (v != null) return v;
        }
        for (View root : roots()) {
            View v = findShownByText(root, key);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("nothing on screen with id or text \"" + key + "\"");
    }

    /** The text field itself, or the first one inside the view (a form field with its label). */
    private EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                try {
                    return field(((ViewGroup) v).getChildAt(i));
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        throw new IllegalArgumentException("no text field in " + v);
    }

    /** The keyboard's action key (search, go, done...) on a field. */
    private void enter(EditText field) {
        int action = field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action == 0 ? android.view.inputmethod.EditorInfo.IME_ACTION_DONE : action);
    }

    /** The root screen's tab showing that text (a home widget may show the same text). */
    private View inTabBar(String text) {
        View tab = findShownByText(find("home_root_tabbar"), text);
        if (tab == null) throw new IllegalArgumentException("no tab \"" + text + "\"");
        return tab;
    }

    private View findShownById(View v, int id) {
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findShownById(g.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View findShownByText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView) {
            String shown = ((TextView) v).getText().toString().trim();
            if (text.equals(shown) || text.equals(shown.split("\n", 2)[0].trim())) return v;
        }
        if (v.getContentDescription() != null && text.contentEquals(v.getContentDescription())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findShownByText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view itself when it takes clicks, else its nearest parent that does. */
    private View clickable(View v) {
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable()) return c;
        }
        return v;
    }

    private void pick(View list, int row) {
        if (list instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) list;
            rv.scrollToPosition(row);
            shadowOf(Looper.getMainLooper()).idle();
            rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
            rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(row);
            if (holder == null) throw new IllegalArgumentException("no row " + row + " in the list");
            clickable(holder.itemView).performClick();
        } else if (list instanceof android.widget.AbsSpinner) {
            // A drop-down's row tapped: the spinner takes that row as its selection.
            ((android.widget.AbsSpinner) list).setSelection(row);
        } else if (list instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) list;
            View child = av.getChildAt(row - av.getFirstVisiblePosition());
            av.performItemClick(child, row, av.getItemIdAtPosition(row));
        } else {
            throw new IllegalArgumentException("not a list: " + list);
        }
    }

    /** Shows that row at the top of the list, without clicking it. */
    private void scroll(View list, int row) {
        if (list instanceof RecyclerView && ((RecyclerView) list).getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) ((RecyclerView) list).getLayoutManager()).scrollToPositionWithOffset(row, 0);
        } else if (list instanceof ListView) {
            ((ListView) list).setSelectionFromTop(row, 0);
        } else {
            throw new IllegalArgumentException("not a list: " + list);
        }
    }

    private void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
            return;
        }
        top().activity().onBackPressed();
    }

    /**
     * A web page's link, as a user tapping it: the page that the WebView loaded is fetched and
     * its first link is given to the WebView's client (and loaded if the client lets it).
     */
    private void follow(WebView webView) throws Exception {
        String page = shadowOf(webView).getLastLoadedUrl();
        if (page == null) throw new IllegalStateException("the web view has loaded no page");
        String html;
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        if (!m.find()) throw new IllegalStateException("no link on " + page);
        String link = new URL(new URL(page), m.group(1).replace("&amp;", "&")).toString();
        System.out.println("device: following " + link);
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(link); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request)) {
            webView.loadUrl(link);
        }
    }

    private void printTexts() {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) printTexts(roots.get(i));
    }

    private void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (text.length() > 0 || hint != null) {
                System.out.printf("  [%s] %s%s%n", idName(v), text,
                        text.length() == 0 && hint != null ? "(hint: " + hint + ")" : "");
            }
        } else if (v.getContentDescription() != null && v.isClickable()) {
            System.out.printf("  [%s] (%s)%n", idName(v), v.getContentDescription());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
        }
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID) return "";
        try {
            return app.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "0x" + Integer.toHexString(v.getId());
        }
    }

    private void screenshot(String path) throws Exception {
        View root = top().activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(path);
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("device: saved " + out.getPath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    // endregion
}
