package com.ixnotix.jicengyisheng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.liaoinstan.springview.widget.SpringView;
import com.ixnotix.jicengyisheng.utils.GetMD5;
import com.ixnotix.jicengyisheng.utils.SPUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

/**
 * Plays the phone: starts the server replacement and an activity under Robolectric, then acts like the OS (starts,
 * finishes, results, back) while it does the user's steps, printing the screen after each one. Run through main:
 * JUnitCore runs the Robolectric part, the arguments travel in the system property phone.args.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    private static final String SEP = "\u001f";
    private static StubServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<IntentForResult> startedBy = new ArrayList<>(); // how each activity on the stack was started
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int toasts;
    private String toast;
    private boolean failed;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("phone.args", String.join(SEP, args));
        Result r = new JUnitCore().run(Phone.class);
        for (Failure f : r.getFailures()) {
            Throwable e = f.getException();
            boolean user = e instanceof AssertionError || e instanceof IllegalArgumentException;
            System.out.println("!! " + (user ? f.getMessage() : f.getTrace()));
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(); // before any class that reads UrlConstant
    }

    @Test
    public void run() throws Exception {
        // a phone on Wi-Fi with its storage mounted
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<String> args = new ArrayList<>(Arrays.asList(System.getProperty("phone.args", "").split(SEP)));
        args.remove("");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String first = args.isEmpty() ? "--" : args.get(0);
        if (!first.startsWith("--") && !first.contains(":") && !first.equals("back")) {
            intent = new Intent(app, activityClass(args.remove(0)));
        }
        while (!args.isEmpty() && args.get(0).startsWith("--")) {
            String opt = args.remove(0);
            String val = args.remove(0);
            String key = val.substring(0, Math.max(0, val.indexOf('=')));
            String v = val.substring(val.indexOf('=') + 1);
            if (opt.equals("--login")) {
                logIn(val.substring(0, val.indexOf(':')), val.substring(val.indexOf(':') + 1));
            } else if (opt.equals("--extra") && key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(v));
            } else if (opt.equals("--extra") && key.endsWith(":bool")) {
                intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(v));
            } else if (opt.equals("--extra")) {
                intent.putExtra(key, v);
            } else {
                throw new IllegalArgumentException("unknown option " + opt);
            }
        }
        IntentForResult launch = new IntentForResult(intent, -1);
        args.add(0, "start " + intent.getComponent().getClassName().replaceAll(".*\\.", ""));
        for (String s : args) {
            System.out.println("== " + s);
            try {
                act(s, launch);
            } catch (NoSuchElementException e) { // a step this screen cannot do
                failed = true;
                System.out.println("!! " + e.getMessage());
            } catch (Throwable e) {
                failed = true;
                System.out.print("!! ");
                e.printStackTrace(System.out);
            }
            printScreen();
        }
        if (failed) {
            throw new AssertionError("a step failed (see !! above)");
        }
    }

    /** Does one step, then lets time pass. */
    private void act(String s, IntentForResult launch) throws Exception {
        String kind = s.replaceAll(":.*", "");
        String arg = s.substring(Math.min(s.length(), kind.length() + 1));
        String before = arg.replaceAll("=.*", "");
        String after = arg.substring(Math.min(arg.length(), before.length() + 1));
        if (kind.startsWith("start ")) {
            startActivity(launch);
        } else if (kind.equals("code")) {
            System.out.println("code for " + arg + ": " + server.store.lastCode(arg));
        } else if (stack.isEmpty() && !kind.equals("wait")) {
            throw new NoSuchElementException("not done: no activity left, the app is closed");
        } else if (kind.equals("back") && focusedPopup() != null) { // as on a phone, a focusable popup takes the key
            AppTestBase.pressBack(focusedPopup());
        } else if (kind.equals("back")) {
            top().onBackPressed();
        } else if (kind.equals("type")) {
            ((TextView) view(before)).setText(after);
        } else if (kind.equals("typecode")) {
            ((TextView) view(before)).setText(server.store.lastCode(after));
        } else if (kind.equals("click")) {
            view(arg).performClick();
        } else if (kind.equals("tap")) {
            tap(arg);
        } else if (kind.equals("row")) {
            int i = arg.lastIndexOf(':');
            View list = i < 0 ? find(v -> v instanceof AdapterView) : view(arg.substring(0, i));
            if (list == null) {
                throw new NoSuchElementException("no list on screen");
            }
            clickRow((AdapterView<?>) list, Integer.parseInt(arg.substring(i + 1)));
        } else if (kind.equals("pull")) {
            pull(arg.equals("up") ? -1 : 1);
        } else if (kind.equals("touch")) {
            View v = view(arg);
            gesture(v, v.getHeight() / 2f, v.getHeight() / 2f);
        } else if (kind.equals("ime")) {
            TextView t = (TextView) view(arg);
            t.onEditorAction(t.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        } else if (kind.equals("png")) {
            savePng(arg);
            System.out.println("saved " + arg);
        } else if (!kind.equals("wait")) {
            throw new NoSuchElementException("unknown step " + s);
        }
        settle(kind.equals("wait") ? Long.parseLong(arg) : 1500);
    }

    // ---- the OS ----

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void startActivity(IntentForResult r) {
        String name = r.intent.getComponent() == null ? "" : r.intent.getComponent().getClassName();
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("(os) no activity here for " + r.intent);
            return;
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        String forResult = r.requestCode >= 0 ? " for result " + r.requestCode : "";
        System.out.println("(os) start " + cls.getSimpleName() + forResult);
        stack.add(Robolectric.buildActivity(cls, r.intent));
        startedBy.add(r);
        stack.get(stack.size() - 1).setup();
    }

    /** Creates a service once, then hands it each start. */
    private void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            System.out.println("(os) start service " + name.replaceAll(".*\\.", ""));
            c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, c);
        }
        c.withIntent(intent).startCommand(0, services.size());
    }

    /** Starts what was asked for, removes what finished (delivering results); says whether anything changed. */
    private boolean os() throws Exception {
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            startService(s);
        }
        // Robolectric keeps one list (newest last) of the activities started from activities, fragments, services,
        // receivers and the application; a start for result is taken to come from the top activity.
        List<IntentForResult> asked = new ArrayList<>();
        for (IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            asked.add(0, r);
        }
        shadowOf(app).clearNextStartedActivities();
        for (IntentForResult r : asked) {
            startActivity(r);
        }
        boolean changed = !asked.isEmpty();
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            System.out.println("(os) " + a.getClass().getSimpleName() + " finished");
            ActivityController<? extends Activity> c = stack.remove(i);
            IntentForResult how = startedBy.remove(i);
            (wasTop ? c.pause().stop() : c).destroy();
            if (wasTop && !stack.isEmpty()) {
                ActivityController<? extends Activity> prev = stack.get(stack.size() - 1);
                prev.restart();
                if (how.requestCode >= 0) {
                    Intent data = shadowOf(a).getResultIntent();
                    shadowOf(prev.get()).receiveResult(how.intent, shadowOf(a).getResultCode(), data);
                }
                prev.resume().postResume();
            }
            changed = true;
        }
        return changed;
    }

    /** Lets time pass as on a phone: main looper work and its clock, network answers posted back, starts, finishes. */
    private void settle(long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            while (os()) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    // ---- the user's hands ----

    private static Class<?> activityClass(String name) {
        for (String pkg : new String[]{"com.ixnotix.jicengyisheng.activity.", "com.ixnotix.weijiguancha.activity."}) {
            try {
                return Class.forName(name.contains(".") ? name : pkg + name);
            } catch (ClassNotFoundException e) {
                continue;
            }
        }
        throw new IllegalArgumentException("no activity " + name + " (or it is not in the build yet)");
    }

    /** Logs in through the server and stores what LoginActivity stores. */
    private void logIn(String phone, String password) throws Exception {
        Request req = new Request.Builder().url(server.baseUrl() + "auth/login")
                .post(new FormBody.Builder().add("username", phone).add("password", password).build()).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            String body = r.body().string();
            JsonObject o = StubServer.GSON.fromJson(body, JsonObject.class);
            if (!o.has("data")) {
                throw new IllegalStateException("login refused: " + body);
            }
            SPUtils.setToken(o.getAsJsonObject("data").get("token").getAsString(), app);
            SPUtils.setPassword(GetMD5.getMD5(password), app);
            System.out.println("(logged in as " + phone + ")");
        }
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The popup windows the top activity shows, the newest first. */
    private List<View> popups() {
        List<View> out = new ArrayList<>();
        ShadowWindowManagerImpl wm = Shadow.extract(top().getWindowManager());
        for (View v : wm.getViews()) {
            int type = ((WindowManager.LayoutParams) v.getLayoutParams()).type;
            if (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
                    && activityOf(v.getContext()) == top()) {
                out.add(0, v);
            }
        }
        return out;
    }

    /** The popup in front when it takes the keys (focusable), else null. */
    private View focusedPopup() {
        List<View> p = popups();
        int flags = p.isEmpty() ? 0 : ((WindowManager.LayoutParams) p.get(0).getLayoutParams()).flags;
        return p.isEmpty() || (flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0 ? null : p.get(0);
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The windows on screen, the one in front first: popups, the dialog, the activity. */
    private List<View> windows() {
        List<View> out = popups();
        if (dialog() != null) {
            out.add(dialog().getWindow().getDecorView());
        }
        out.add(top().getWindow().getDecorView());
        return out;
    }

    private View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        id = id != 0 ? id : app.getResources().getIdentifier(idName, "id", "android");
        for (View root : windows()) {
            View v = id == 0 ? null : root.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        throw new NoSuchElementException("no view with id " + idName + " on screen");
    }

    /** The first visible view that matches, front window first. */
    private View find(Predicate<View> p) {
        List<View> hit = new ArrayList<>();
        for (View root : windows()) {
            walk(root, v -> {
                if (hit.isEmpty() && p.test(v)) {
                    hit.add(v);
                }
                return hit.isEmpty();
            });
        }
        return hit.isEmpty() ? null : hit.get(0);
    }

    /** Visits the visible views under v, parents first; goes below a view only when visit answers true. */
    private static void walk(View v, Predicate<View> visit) {
        if (v.getVisibility() == View.VISIBLE && visit.test(v) && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                walk(((ViewGroup) v).getChildAt(i), visit);
            }
        }
    }

    /** Clicks the view showing this text, or its nearest clickable ancestor, or its list row. */
    private void tap(String text) {
        View v = find(x -> x instanceof TextView && text.equals(((TextView) x).getText().toString()));
        if (v == null) {
            throw new NoSuchElementException("no text \"" + text + "\" on screen");
        }
        for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
            if (x.getParent() instanceof AdapterView) {
                AdapterView<?> av = (AdapterView<?>) x.getParent();
                clickRow(av, av.getPositionForView(x));
                return;
            } else if (x.isClickable()) {
                x.performClick();
                return;
            }
        }
        v.performClick();
    }

    /** Drags the pull-to-refresh view on screen 150dp down (refresh) or up (load more) and lets go. */
    private void pull(int direction) {
        Rect r = new Rect();
        View v = find(x -> x instanceof SpringView && x.getGlobalVisibleRect(r));
        if (v == null) {
            throw new NoSuchElementException("nothing to pull on screen");
        }
        float y = v.getHeight() / 2f;
        float d = direction * 150 * v.getResources().getDisplayMetrics().density;
        gesture(v, y, y + d / 10, y + d, y + d);
    }

    /** A finger on v at its middle across the heights ys: down at the first, up at the last, moving between. */
    private static void gesture(View v, float... ys) {
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(0, i * 50, action, v.getWidth() / 2f, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static void clickRow(AdapterView<?> av, int n) {
        if (av instanceof AbsSpinner) {
            av.setSelection(n);
        } else if (row(av, n).hasOnClickListeners()) { // a row with a listener of its own takes the tap itself
            row(av, n).performClick();
        } else {
            av.performItemClick(row(av, n), n, av.getAdapter().getItemId(n));
        }
    }

    /** Row n: the one laid out on screen, else made by the adapter. */
    private static View row(AdapterView<?> av, int n) {
        int i = n - av.getFirstVisiblePosition();
        return i >= 0 && i < av.getChildCount() ? av.getChildAt(i) : av.getAdapter().getView(n, null, av);
    }

    private void savePng(String file) throws Exception {
        View d = top().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, d.getWidth()), Math.max(1, d.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.draw(c);
        if (dialog() != null) {
            View dv = dialog().getWindow().getDecorView();
            c.drawColor(0x99000000);
            c.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
            dv.draw(c);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ---- the screen ----

    private void printScreen() {
        if (stack.isEmpty()) {
            System.out.println("activity: (none: the app is closed)");
        } else {
            System.out.println("activity: " + top().getClass().getSimpleName());
            print(top().getWindow().getDecorView());
        }
        String t = ShadowToast.getTextOfLatestToast();
        if (t != null && (ShadowToast.shownToastCount() != toasts || !t.equals(toast))) {
            System.out.println("toast: " + t);
        }
        toasts = ShadowToast.shownToastCount();
        toast = t;
        if (dialog() != null) {
            System.out.println("dialog: " + dialog().getClass().getSimpleName());
            print(dialog().getWindow().getDecorView());
        }
        for (View p : stack.isEmpty() ? new ArrayList<View>() : popups()) {
            System.out.println("popup:");
            print(p);
        }
    }

    /** Each visible text with its id name, EditText hints, clickable images, and list rows. */
    private static void print(View root) {
        walk(root, v -> {
            if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
                AdapterView<?> av = (AdapterView<?>) v;
                System.out.println("  " + label(v) + "list of " + av.getCount());
                for (int n = 0; n < Math.min(av.getCount(), 40); n++) {
                    StringBuilder sb = new StringBuilder();
                    walk(row(av, n), x -> {
                        if (x instanceof TextView && ((TextView) x).length() > 0) {
                            sb.append(sb.length() > 0 ? " | " : " ").append(((TextView) x).getText());
                        }
                        return true;
                    });
                    System.out.println("    row " + n + ":" + sb);
                }
                return false;
            } else if (v instanceof TextView) {
                TextView t = (TextView) v;
                String on = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "(on) " : "(off) ") : "";
                if (t.length() > 0) {
                    System.out.println("  " + label(v) + on + t.getText());
                } else if (v instanceof EditText) {
                    System.out.println("  " + label(v) + "hint:" + (t.getHint() == null ? "" : t.getHint()));
                }
            } else if (v instanceof ImageView && v.isClickable() && v.getId() != View.NO_ID) {
                System.out.println("  " + label(v) + "<image>");
            }
            return true;
        });
    }

    /** "[id_name] ", or nothing for a view without a resource id. */
    private static String label(View v) {
        try {
            return v.getId() == View.NO_ID ? "" : "[" + v.getResources().getResourceEntryName(v.getId()) + "] ";
        } catch (RuntimeException e) {
            return "";
        }
    }
}
