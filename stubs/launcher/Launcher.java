/*
 * Launcher: the host's part for a person at a terminal, nothing more. It starts the server stand-in
 * (stubs/server/ServerStandIn, port from -Dstandin.port), does the process start (host.AppProcess),
 * gives the app one server profile for it (127.0.0.1 and that port) through the app's own
 * ServerProfileStore and the preferences ConfigWebServiceActivity writes, starts the launcher
 * activity (LoginActivity) under Robolectric and prints what each screen shows. It plays the system:
 * starts the activities the app asks for, answers permission requests with what is granted (the
 * runtime permissions are; WRITE_SETTINGS never is, as on a phone) and runs the app's clock with the
 * wall clock. Three lock stand-ins are in range (stubs/lock/LockStandIn); the padlock-like ones
 * start asleep. Commands, one per line on stdin, act on the top screen's topmost dialog, else on it:
 *   type <viewId> <text> | click <viewId or visible text> | menu <itemId> | back | wait <seconds>
 *   | wake <MAC> (the technician touches a padlock or closes its shackle) | quit
 * A click acts as a finger does: not on a hidden or disabled view; the view or its nearest clickable
 * ancestor takes it (a Switch or CheckBox toggles), or a list row takes an item click (a group of an
 * expandable list opens); a click on an entry of a shown Spinner picks it, as from its opened list,
 * and the printout lists a Spinner's entries, the picked one [x], and a clickable view without text
 * (an image button) as [id] with its description. When stdin is closed it prints the first screen
 * and stops. Start command: see README.md.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.view.menu.MenuBuilder;
import app.lock.status.LockEvent;
import app.protocol.NotificationParser;
import app.storage.ServerProfileStore;
import com.caldarex.candadoble.LoginActivity;
import com.caldarex.candadoble.objects.PerfilServidor;
import host.AppProcess;
import lock.LockStandIn;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, LockStandIn> locks = new HashMap<>();
    private Application app;
    private long clock = System.nanoTime();
    private String shown = "";

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        JUnitCore.runClasses(Launcher.class).getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppProcess.start(app);
        ServerStandIn server = ServerStandIn.start(ServerStandIn.configuredPort());
        System.out.println("server stand-in on 127.0.0.1:" + server.port());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
        PerfilServidor profile = new PerfilServidor("Local", "127.0.0.1", server.port(), false);
        profile.setId(System.currentTimeMillis());
        new ServerProfileStore(app.getFilesDir().getPath()).addProfile(profile, app.getResources());
        app.getSharedPreferences("MyPrefs", 0).edit().putLong("newIdProfile", profile.getId())
                .putString("newNameProfile", "Local").putString("newHost", "127.0.0.1")
                .putInt("newPort", server.port()).putBoolean("isSecureConnection", false).commit();
        // Locks in range: a padlock and an electric lock of the data file, and a new cylinder to
        // register; the padlock (holding its last closing, not yet uploaded) and the cylinder sleep
        // until touched (wake).
        LockStandIn.phoneBluetooth(true);
        locks.put("AA:BB:CC:00:00:01", LockStandIn.install("ICAT5B0-0001", "AA:BB:CC:00:00:01"));
        locks.put("AA:BB:CC:00:00:02", LockStandIn.install("ICAT5B6-0002", "AA:BB:CC:00:00:02"));
        locks.put("AA:BB:CC:00:00:09", LockStandIn.install("ICAT5B2-0009", "AA:BB:CC:00:00:09"));
        locks.get("AA:BB:CC:00:00:01").sleep();
        locks.get("AA:BB:CC:00:00:01").accessLogs().add(NotificationParser.build((byte) 0, LockEvent.EVT_ATHCLOSE.getCode(), 1,
                Calendar.getInstance(), "356938035643809"));
        locks.get("AA:BB:CC:00:00:09").sleep();
        app.startActivity(new Intent(app, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); settle()) {
            try {
                command(line.trim().split(" ", 3));
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
        server.stop();
    }

    private void command(String[] w) throws Exception {
        Activity top = stack.peek().get();
        Dialog dialog = topDialog();
        View root = (dialog != null ? dialog.getWindow() : top.getWindow()).getDecorView();
        switch (w[0]) {
            case "type" -> ((EditText) find(root, w[1])).setText(w.length > 2 ? w[2] : "");
            case "click" -> { String key = w.length > 2 ? w[1] + " " + w[2] : w[1]; if (!pick(root, key)) tap(find(root, key)); }
            case "menu" -> shadowOf(top).clickMenuItem(app.getResources().getIdentifier(w[1], "id", app.getPackageName()));
            case "back" -> { if (dialog != null) dialog.onBackPressed(); else top.onBackPressed(); }
            case "wait" -> Thread.sleep(Long.parseLong(w[1]) * 1000);
            case "wake" -> locks.get(w[1].toUpperCase()).wake();
            default -> System.out.println("? type <id> <text> | click <id|texto> | menu <id> | back | wait <s> | wake <MAC> | quit");
        }
    }

    /** Lets the app run, its clock in step with the wall clock, until it is quiet; then prints the screen. */
    private void settle() throws Exception {
        long end = System.currentTimeMillis() + 10_000, quietFrom = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietFrom < 600) {
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
            clock = now;
            follow();
            if (topDialog() instanceof ProgressDialog) quietFrom = System.currentTimeMillis();
            Thread.sleep(50);
        }
        print();
    }

    /** The system's part: starts what the app asked for, answers permission requests, drops finished screens. */
    private void follow() throws Exception {
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            // No permission dialog is shown, unlike on a phone; the results are whatever
            // checkSelfPermission says at that moment, and they reach the top screen at once.
            if (PERMISSIONS.equals(next.getAction())) {
                String[] names = next.getStringArrayExtra(NAMES);
                int[] results = new int[names.length];
                for (int i = 0; i < names.length; i++) results[i] = app.checkSelfPermission(names[i]);
                shadowOf(stack.peek().get()).receiveResult(next, Activity.RESULT_OK, new Intent()
                        .putExtra(NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
            } else if (next.getComponent() == null) {
                // Unlike Android, an intent without a component is never resolved to any activity,
                // not even one of the app's own; it is only printed.
                System.out.println("(sale de la app: " + next.getAction() + " " + next.getData() + ")");
            } else {
                // Only FLAG_ACTIVITY_CLEAR_TASK is honoured, and it takes effect even without the
                // FLAG_ACTIVITY_NEW_TASK that Android requires with it. Other flags such as
                // CLEAR_TOP or SINGLE_TOP are ignored, so every start pushes a new instance.
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
                } else if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
                    // The screen below is stopped before the new one is created, whereas Android
                    // stops it only after the new screen has resumed.
                    stack.peek().pause().stop();
                }
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next).create();
                if (c.get().isFinishing()) c.destroy();
                else stack.push(c.start().postCreate(null).resume().visible());
            }
        }
        boolean popped = false;
        // Finished screens are destroyed before the one below restarts, whereas Android restarts
        // the lower screen first. A result set with setResult never reaches the lower screen here,
        // although Android would deliver it through onActivityResult.
        for (; !stack.isEmpty() && stack.peek().get().isFinishing(); popped = true) stack.pop().pause().stop().destroy();
        if (popped && !stack.isEmpty()) stack.peek().restart().resume();
    }

    /** As a finger: the view, or its nearest clickable ancestor, or the list row it is in. */
    private void tap(View v) {
        View p = v;
        while (!p.isClickable() && !(p.getParent() instanceof AdapterView) && p.getParent() instanceof View parent) p = parent;
        AdapterView<?> list = !p.isClickable() && p.getParent() instanceof AdapterView<?> a ? a : null;
        if (!v.isShown() || !v.isEnabled() || !(list != null ? list : p).isEnabled()) {
            System.out.println("! " + (v.isShown() ? "desactivado" : "no se ve"));
        } else if (list != null) {
            int position = list.getPositionForView(p);
            list.performItemClick(p, position, list.getItemIdAtPosition(position));
        } else if (p.isClickable()) {
            // performClick calls the click listener directly without touch events, so touch
            // listeners and pressed states never run as they would for a finger.
            p.performClick();
        }
    }

    /** As a finger picking from a shown Spinner's opened list: selects the entry that reads key, if there is one. */
    private boolean pick(View v, String key) {
        for (int i = 0; v instanceof Spinner s && v.isShown() && i < s.getCount(); i++)
            if (key.equalsIgnoreCase(entry(s, i))) {
                // setSelection changes the choice without opening the Spinner's popup, which
                // therefore never shows.
                if (s.isEnabled()) s.setSelection(i); else System.out.println("! desactivado");
                return true;
            }
        for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++) if (pick(g.getChildAt(i), key)) return true;
        return false;
    }

    /** An entry of a Spinner as its opened list shows it. */
    private static String entry(Spinner s, int i) {
        return s.getAdapter().getDropDownView(i, null, s) instanceof TextView t ? t.getText().toString() : String.valueOf(s.getItemAtPosition(i));
    }

    /** The topmost dialog still showing that belongs to the top screen. */
    private Dialog topDialog() {
        List<Dialog> dialogs = dialogs();
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    private List<Dialog> dialogs() {
        Activity top = stack.isEmpty() ? null : stack.peek().get();
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && owner(d) == top).toList();
    }

    private static Activity owner(Dialog d) {
        Context c = d.getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper wrapper) c = wrapper.getBaseContext();
        return c instanceof Activity a ? a : null;
    }

    private View find(View root, String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        View v = id != 0 ? root.findViewById(id) : byText(root, key);
        if (v == null) throw new IllegalArgumentException("no hay vista " + key);
        return v;
    }

    private View byText(View v, String key) {
        if (v instanceof TextView t && t.isShown() && key.equalsIgnoreCase(t.getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++) {
            View f = byText(g.getChildAt(i), key);
            if (f != null) return f;
        }
        return null;
    }

    private void print() {
        StringBuilder sb = new StringBuilder();
        if (!stack.isEmpty()) {
            Activity top = stack.peek().get();
            sb.append("== ").append(top.getClass().getSimpleName()).append('\n');
            texts(top.getWindow().getDecorView(), sb);
            Menu menu = new MenuBuilder(top);
            // Only onCreateOptionsMenu runs, on a fresh menu each time. Android also calls
            // onPrepareOptionsMenu before showing a menu, so items changed there print as first
            // created.
            top.onCreateOptionsMenu(menu);
            String items = "";
            for (int i = 0; i < menu.size(); i++)
                if (menu.getItem(i).isVisible())
                    items += (items.isEmpty() ? "  menú: " : ", ") + app.getResources().getResourceEntryName(menu.getItem(i).getItemId())
                            + " (" + menu.getItem(i).getTitle() + ")";
            sb.append(items.isEmpty() ? "" : items + "\n");
        }
        for (Dialog d : dialogs()) { sb.append("-- diálogo\n"); texts(d.getWindow().getDecorView(), sb); }
        if (ShadowToast.getTextOfLatestToast() != null) sb.append("-- aviso: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        System.out.print(sb.toString().equals(shown) ? "(sin cambios)\n" : sb);
        shown = sb.toString();
    }

    private void texts(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof Spinner s) {
            for (int i = 0; i < s.getCount(); i++) sb.append("  ").append(entry(s, i)).append(i == s.getSelectedItemPosition() ? " [x]\n" : " [ ]\n");
            return;
        }
        boolean named = v.getId() > 0 && (v.getId() >>> 24) == 0x7f;
        String name = named ? "[" + v.getResources().getResourceEntryName(v.getId()) + "]" : "";
        if (v instanceof TextView t && (t.getText().length() > 0 || t instanceof EditText)) {
            sb.append("  ").append(named ? name + " " : "").append(t.getText());
            if (t instanceof EditText && t.getHint() != null) sb.append(" (").append(t.getHint()).append(')');
            if (t instanceof CompoundButton b) sb.append(b.isChecked() ? " [x]" : " [ ]");
            if (t.getError() != null) sb.append(" <").append(t.getError()).append('>');
            sb.append(t.isEnabled() ? "\n" : " (desactivado)\n");
        } else if (named && v.isClickable() && !(v instanceof ViewGroup)) {
            sb.append("  ").append(name);
            if (v.getContentDescription() != null) sb.append(" (").append(v.getContentDescription()).append(')');
            sb.append(v.isEnabled() ? "\n" : " (desactivado)\n");
        }
        for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
    }
}
