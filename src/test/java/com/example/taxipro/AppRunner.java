/*
 * Runs the app's launcher activity under Robolectric and plays a script of text steps against it,
 * keeping its own stack of activity controllers whose last entry is the screen on top. runStep
 * carries out each step through perform, then settle drains the main looper and follows what the
 * app did: activities started or finished, services, the task sent back. report then prints the
 * visible texts, dialogs, drop-downs, notifications and overlays and writes a numbered PNG. Shared
 * state between steps holds the last GPS fix, an open picker, a waiting permission request and
 * errors thrown on other threads.
 */
package com.example.taxipro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app under Robolectric and drives it with steps; see tools/start. Not a test (its
 * name keeps it out of surefire's default includes): run it with
 * {@code mvn -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="..."}.
 *
 * <p>Steps, separated by ';' (write "\;" for a literal one) or newlines: click:TEXT, click:#id,
 * type:#id=TEXT (TEXT's {sms}: the last SMS code the backend logged), back, wait:MS, screen, open:ACTIVITY[?NAME=VALUE&...] (a screen of the app, by class name,
 * with extras: whole numbers as int, decimals as double, 12.5f as float, the rest as strings),
 * broadcast:ACTION[?NAME=VALUE&...] (a local broadcast of the app, extras as for open:),
 * location:LAT,LNG (a GPS fix, permission granted), install:PACKAGE=SCHEME (another app that opens
 * SCHEME: links), hold:TEXT (long press), focus (the window gets input focus), allow (grants the
 * waiting permission request), grant:PERMISSION, notification:TEXT (taps a posted notification; while an
 * overlay window shows, click: looks inside it), fix:LAT,LNG[,KMH] (a GPS fix with speed and bearing),
 * pick:FILE (answers the open system picker, e.g. ACTION_OPEN_DOCUMENT, with FILE's file:// URI; pick: alone
 * cancels it), tap (a touch in the middle of the screen), touch:TEXT[=MS] (a finger on the view with TEXT, in
 * an activity or an overlay window: down and up, or held MS), sysbroadcast:ACTION[?NAME=VALUE&...] (a system
 * broadcast, which also reaches the manifest's receivers). Started services are created and followed; wait:
 * fires the alarms that fall due in the waited time.
 * Properties: steps, stepsFile, screensDir (default
 * target/screens), logcat (true: print Log output), qualifiers (e.g. w411dp-h891dp-xhdpi).
 */
@RunWith(BackendTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

  /** One started activity; the stack's last entry is the current one. */
  private static final class Entry {
    /**
     * Built and at least created by start; every lifecycle call on the activity goes through it.
     */
    final ActivityController<? extends Activity> controller;
    /**
     * The request code of a start for result, else -1; removeFinished hands the finished
     * activity's result back only when it is 0 or more.
     */
    final int requestCode;
    /**
     * Mirrors the last pause or resume made here, so pause, stop and resume are not repeated; true
     * because start drives a new activity to resumed.
     */
    boolean resumed = true;
    boolean stopped;

    Entry(ActivityController<? extends Activity> controller, int requestCode) {
      this.controller = controller;
      this.requestCode = requestCode;
    }

    Activity activity() {
      return controller.get();
    }
  }

  /** A problem with a step itself (nothing to click...), not an app crash. */
  private static final class StepError extends RuntimeException {
    /**
     * Caught apart from other throwables in runStep, so the output says the step failed and not
     * that the app crashed.
     */
    StepError(String message) {
      super(message);
    }
  }

  /**
   * Only the first 5 s of a wait: step also sleep in real time: wait:12000 takes about 5 s on the
   * wall clock while the looper clock moves 12 s.
   */
  private static final long REAL_WAIT_LIMIT_MS = 5000;

  private final List<Entry> stack = new ArrayList<>();
  /**
   * Services followed in this process, by class name, in creation order; the map's size also
   * serves as start id.
   */
  private final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.LinkedHashMap<>();
  /**
   * The previous fix: step, from which the next one takes its bearing; location: steps leave it
   * alone.
   */
  private Location lastFix;
  /**
   * Synchronized because the default uncaught-exception handler adds to it from whichever thread
   * fails.
   */
  private final List<Throwable> backgroundErrors = Collections.synchronizedList(new ArrayList<>());
  private Application app;
  private File screens;
  /**
   * Number of reports written so far: it numbers the PNG files and appears in each step's label.
   */
  private int shots;
  /**
   * Toasts already printed, so report prints only new ones.
   */
  private int toastsSeen;
  /**
   * The latest start for result that no activity of the app runs, kept for pick:.
   */
  private IntentForResult picker;
  /**
   * A permission request intercepted by start, with its request code, kept for allow.
   */
  private Intent permissionRequest;
  private int permissionCode;

  @Test
  public void run() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // Qualifiers are applied before any activity is built, so the first screen already uses them.
    String qualifiers = System.getProperty("qualifiers", "");
    if (!qualifiers.isEmpty()) {
      RuntimeEnvironment.setQualifiers(qualifiers);
    }
    if (Boolean.getBoolean("logcat")) {
      ShadowLog.stream = System.out;
    }
    // Failures on other threads are only recorded here; runStep turns the first of them into a
    // crash of the step.
    Thread.setDefaultUncaughtExceptionHandler(
        (thread, e) -> backgroundErrors.add(new RuntimeException("in thread " + thread.getName(), e)));
    String googleAccount = System.getProperty("googleAccount", "");
    // When the account property is set, the AccountManager holds an account with that name.
    if (!googleAccount.isEmpty()) {
      shadowOf(android.accounts.AccountManager.get(app))
          .addAccount(new android.accounts.Account(googleAccount, "com.google"));
    }
    CaptchaProcess.start(app);
    screens = new File(System.getProperty("screensDir", "target/screens")).getAbsoluteFile();
    screens.mkdirs();
    // Only PNG files from an earlier run are removed; other files in the directory stay.
    File[] old = screens.listFiles((dir, name) -> name.endsWith(".png"));
    for (File f : old == null ? new File[0] : old) {
      f.delete();
    }
    List<String> steps = readSteps();
    System.out.println("=== app " + app.getPackageName() + " (" + app.getClass().getName() + "), "
        + steps.size() + " step(s)");

    // The launch counts as a step, so it is settled and reported like the others.
    runStep("start", this::launchApp);
    for (String step : steps) {
      // Once the last activity has finished, later steps have nothing to act on, so the run stops
      // there.
      if (stack.isEmpty()) {
        throw new AssertionError("Step '" + step + "': the app has no activity left");
      }
      runStep(step, () -> perform(step));
    }
    System.out.println("=== done; screens in " + screens);
  }

  // ---- steps

  private static List<String> readSteps() throws Exception {
    // The steps property comes first; the steps file, if any, is appended after a line break.
    StringBuilder text = new StringBuilder(System.getProperty("steps", ""));
    String file = System.getProperty("stepsFile", "");
    if (!file.isEmpty()) {
      text.append('\n').append(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8));
    }
    List<String> steps = new ArrayList<>();
    // A comment line is skipped whole, also where it has a ';'.
    for (String s : text.toString().replaceAll("(?m)^\\s*#.*$", "").split("(?<!\\\\);|\\r?\\n")) {
      s = s.replace("\\;", ";").trim();
      // Drops empty pieces, and pieces that start with # after a split on ';', such as the second
      // half of wait:100; # later.
      if (!s.isEmpty() && !s.startsWith("#")) {
        steps.add(s);
      }
    }
    return steps;
  }

  private void runStep(String step, Runnable action) {
    // The label carries the number the coming screenshot will get, since report raises it only
    // afterwards.
    String label = "[" + shots + "] " + step;
    System.out.println();
    System.out.println(">>> " + label);
    try {
      action.run();
      // Settling inside the try reports a crash in work the step set off as part of this step.
      settle();
    } catch (StepError e) {
      System.out.println("!!! step failed: " + e.getMessage());
      safeReport(step);
      throw new AssertionError("Step '" + step + "' failed: " + e.getMessage());
    } catch (Throwable t) {
      crash(step, t);
    }
    // Only the first error from another thread is reported; it counts as a crash even when the
    // step itself went through.
    if (!backgroundErrors.isEmpty()) {
      crash(step, backgroundErrors.get(0));
    }
    report(step);
  }

  private void crash(String step, Throwable t) {
    System.out.println("!!! the app crashed during step '" + step + "':");
    t.printStackTrace(System.out);
    // The screen is reported with a -crash suffix, so the PNG name marks the state at the failure.
    safeReport(step + "-crash");
    throw new AssertionError("App crashed during step '" + step + "': " + t + " (stack trace above)");
  }

  private void perform(String step) {
    // Everything before the first colon is the verb, lower-cased, and the trimmed rest its
    // argument: click:Time: 10 gives verb click and argument Time: 10. A step without a colon has
    // an empty argument.
    int colon = step.indexOf(':');
    String verb = (colon < 0 ? step : step.substring(0, colon)).trim().toLowerCase();
    String arg = colon < 0 ? "" : step.substring(colon + 1).trim();
    switch (verb) {
      case "click":
        click(arg);
        break;
      case "type": {
        int eq = arg.indexOf('=');
        if (eq < 0) {
          throw new StepError("use type:#id=TEXT");
        }
        // {sms}: the last SMS code the stand-in backend logged (it would go to the phone).
        type(arg.substring(0, eq).trim(), arg.substring(eq + 1).replace("{sms}", System.getProperty("backend.sms", "")));
        break;
      }
      case "back":
        back();
        break;
      case "wait":
        // A non-numeric argument throws NumberFormatException, which runStep reports through
        // crash.
        waitFor(Long.parseLong(arg));
        break;
      case "screen":
        // Nothing to do here: runStep settles and reports after every step anyway.
        break;
      case "hold":
        // A long press, as a finger held on the view.
        find(arg, false).performLongClick();
        break;
      case "focus":
        // The window gets input focus, as on a device once it shows.
        stack.get(stack.size() - 1).controller.windowFocusChanged(true);
        break;
      case "allow":
        allowPermissions();
        break;
      case "open":
        // A screen that the app opens from outside an activity (a service's overlay or notification).
        String screen = arg.split("\\?")[0];
        // A name without a dot is taken as a class in the app's package, so open:MainActivity gets
        // the package name plus .MainActivity. Request code -1 makes it an ordinary start.
        start(withExtras(arg, new Intent().setClassName(app, screen.contains(".") ? screen : app.getPackageName() + "." + screen))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
        break;
      case "broadcast":
        // A local broadcast of the app (as a service of the app would send it).
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app)
            .sendBroadcast(withExtras(arg, new Intent(arg.split("\\?")[0])));
        break;
      case "grant":
        grant(arg);
        break;
      case "location":
        location(arg);
        break;
      case "install":
        install(arg);
        break;
      case "pick":
        pick(arg);
        break;
      case "tap":
        tap();
        break;
      case "touch":
        touch(arg);
        break;
      case "sysbroadcast":
        // A system broadcast (as the system sends BOOT_COMPLETED): the manifest's receivers get it too.
        app.sendBroadcast(withExtras(arg, new Intent(arg.split("\\?")[0])));
        break;
      case "notification":
        notification(arg);
        break;
      case "fix":
        // LAT,LNG[,KMH] is split on commas; fix reads the optional third part.
        fix(arg.split(","));
        break;
      case "backend":
        // Talks to the backend directly, outside the app, and prints the reply.
        backend(arg);
        break;
      default:
        throw new StepError("unknown step '" + step + "' (click:, type:, back, wait:, screen, open:, location:, install:, broadcast:, hold:, focus, allow, grant:, notification:, fix:, pick:, tap, touch:, sysbroadcast:, backend:)");
    }
  }

  private void click(String target) {
    // A click goes to the nearest clickable view from the match upward, where a finger on it would
    // land.
    View view = find(target, false);
    View clickable = view;
    while (clickable != null && !clickable.isClickable()) {
      ViewParent parent = clickable.getParent();
      // Rows of an AdapterView such as a ListView are not clickable themselves: when the walk
      // reaches the list first, the row's position and id go to performItemClick instead.
      if (parent instanceof AdapterView) {
        AdapterView<?> list = (AdapterView<?>) parent;
        int position = list.getPositionForView(clickable);
        list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
        return;
      }
      clickable = parent instanceof View ? (View) parent : null;
    }
    // Nothing clickable up to the root: the matched view gets performClick anyway, which still
    // runs any click listener it has.
    if (clickable == null) {
      System.out.println("(nothing clickable there; calling performClick on the view itself)");
      clickable = view;
    }
    // A disabled view ignores the click, as on a device.
    if (!clickable.isEnabled()) {
      System.out.println("(the view is disabled; the click does nothing)");
      return;
    }
    clickable.performClick();
  }

  /** grant:PERMISSION (e.g. android.permission.ACCESS_FINE_LOCATION); SYSTEM_ALERT_WINDOW allows overlays. */
  private void grant(String permission) {
    // A bare name gets the android.permission. prefix: grant:CAMERA grants
    // android.permission.CAMERA.
    shadowOf(app).grantPermissions(permission.contains(".") ? permission : "android.permission." + permission);
    if (permission.endsWith("SYSTEM_ALERT_WINDOW")) {
      // Overlays also need Settings.canDrawOverlays to answer true, which the shadow settings
      // control.
      org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
    }
  }

  private List<android.app.Notification> notifications() {
    return shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
        .getAllNotifications();
  }

  private static String notificationText(android.app.Notification n) {
    // Title and text joined by ' / '; a missing part appears as null in the string.
    return n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " / "
        + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
  }

  /** notification:TEXT: taps the posted notification whose title or text contains TEXT. */
  private void notification(String text) {
    for (android.app.Notification n : notifications()) {
      // Case-insensitive substring match on that joined text; notifications without a content
      // intent are passed over, and the first match is tapped.
      if (notificationText(n).toLowerCase().contains(text.toLowerCase()) && n.contentIntent != null) {
        try {
          n.contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
          throw new StepError("the notification's intent is cancelled");
        }
        return;
      }
    }
    throw new StepError("no notification matches '" + text + "'");
  }

  /** A GPS fix (accuracy 5 m) at LAT,LNG moving at KMH, its bearing from the previous fix. */
  private void fix(String[] parts) {
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(Double.parseDouble(parts[0].trim()));
    fix.setLongitude(Double.parseDouble(parts[1].trim()));
    fix.setAccuracy(5f);
    // KMH is turned into metres per second, so 36 km/h gives 10 m/s; without it the speed is 0.
    fix.setSpeed(parts.length > 2 ? Float.parseFloat(parts[2].trim()) / 3.6f : 0f);
    fix.setSpeedAccuracyMetersPerSecond(0.5f);
    // The first fix, or one at the same spot as the previous, gets no bearing.
    if (lastFix != null && lastFix.distanceTo(fix) > 0) {
      fix.setBearing(lastFix.bearingTo(fix));
    }
    // Wall time and elapsed time are both set to now, so the fix is current when it arrives.
    fix.setTime(System.currentTimeMillis());
    fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    lastFix = fix;
    shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
  }

  private void type(String target, String text) {
    // editOnly restricts the match to EditText views, so the cast below holds.
    View view = find(target, true);
    EditText edit = (EditText) view;
    edit.requestFocus();
    edit.setText(text);
    // The cursor goes after the text, as after typing it.
    edit.setSelection(edit.length());
  }

  /** The intent with the extras of ...?NAME=VALUE&... */
  private static Intent withExtras(String arg, Intent intent) {
    // Part 0 is the action or class name; each later part must hold NAME=VALUE and is split at its
    // first '='. A value cannot contain ? or &.
    String[] parts = arg.split("[?&]");
    for (int i = 1; i < parts.length; i++) {
      String name = parts[i].substring(0, parts[i].indexOf('='));
      String value = parts[i].substring(parts[i].indexOf('=') + 1);
      // Types are tried in order: true or false gives a boolean, a whole number an int (n=3), a
      // number with f suffix a float (z=12.5f), a decimal a double (x=.5), anything else a string
      // (x=1e3). A whole number outside the int range throws NumberFormatException.
      if (value.equals("true") || value.equals("false")) {
        intent.putExtra(name, Boolean.parseBoolean(value));
      } else if (value.matches("-?\\d+")) {
        intent.putExtra(name, Integer.parseInt(value));
      } else if (value.matches("-?\\d*\\.?\\d+f")) {
        intent.putExtra(name, Float.parseFloat(value));
      } else if (value.matches("-?\\d*\\.\\d+")) {
        intent.putExtra(name, Double.parseDouble(value));
      } else {
        intent.putExtra(name, value);
      }
    }
    return intent;
  }

  /** location:LAT,LNG grants the location permissions and gives the GPS provider a fix there, now. */
  private void location(String latLng) {
    String[] parts = latLng.split(",");
    // Both location permissions are granted before the fix arrives, so they are already held when
    // the app reads it.
    shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.Manifest.permission.ACCESS_COARSE_LOCATION);
    // No speed or bearing here, and lastFix stays as it was, so a later fix: takes its bearing
    // from the previous fix: step only.
    android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
    fix.setLatitude(Double.parseDouble(parts[0].trim()));
    fix.setLongitude(Double.parseDouble(parts[1].trim()));
    fix.setAccuracy(5f);
    fix.setTime(System.currentTimeMillis());
    fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
    shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
        .simulateLocation(fix);
  }

  /** backend:FILE.php?FORM asks the stand-in backend as another party would (POST with a form, GET without) and prints its reply. */
  private void backend(String arg) {
    try {
      // Split at the first '?' only, so the form may contain further '?' characters.
      String[] parts = arg.split("\\?", 2);
      // The address is the taxipro.backend system property, then /taxi_api/ and the file name.
      java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
          System.getProperty("taxipro.backend") + "/taxi_api/" + parts[0]).openConnection();
      if (parts.length > 1) {
        // Writing a body turns the request into a POST; without a form it stays a GET.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(parts[1].getBytes(StandardCharsets.UTF_8));
      }
      // A status of 400 or more is read from the error stream, so a reply body is printed either
      // way.
      java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
      System.out.println("backend " + c.getResponseCode() + ": " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
    } catch (java.io.IOException e) {
      // A connection failure is a step error, not an app crash.
      throw new StepError("backend: " + e);
    }
  }

  /** pick:FILE answers the last picker that no activity of the app handles, as the system picker would. */
  private void pick(String file) {
    if (picker == null) {
      throw new StepError("no picker is open");
    }
    // An empty FILE answers RESULT_CANCELED with no data; otherwise the absolute file URI comes
    // back with RESULT_OK and the grant flags a document picker gives.
    Intent data = file.isEmpty() ? null : new Intent().setData(android.net.Uri.fromFile(new File(file).getAbsoluteFile()))
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    IntentForResult r = picker;
    // Cleared before delivery, so a picker opened again from the result handler is recorded by the
    // next settle and not lost.
    picker = null;
    // The result goes to whichever activity is current.
    shadowOf(current()).receiveResult(r.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
  }

  /** tap touches the middle of the current screen (down and up), as a finger would. */
  private void tap() {
    View root = current().getWindow().getDecorView();
    long t = android.os.SystemClock.uptimeMillis();
    // Down and up 50 ms apart in event time, at the middle of the activity's decor view; dialogs
    // and overlays are not hit.
    root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, root.getWidth() / 2f, root.getHeight() / 2f, 0));
    root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, root.getWidth() / 2f, root.getHeight() / 2f, 0));
  }

  /** touch:TEXT[=MS] puts a finger on the middle of the view with TEXT (down and up, or held MS), through its window. */
  private void touch(String arg) {
    // The last '=' counts as a hold time only when digits follow it and text precedes it:
    // touch:OK=800 holds 800 ms, touch:a=b touches the view with text a=b.
    int eq = arg.lastIndexOf('=');
    boolean held = eq > 0 && arg.substring(eq + 1).trim().matches("\\d+");
    View view = find(held ? arg.substring(0, eq).trim() : arg, false);
    View root = view.getRootView();
    int[] at = new int[2];
    // Coordinates are taken within the view's own window, because the events go to that window's
    // root, overlay or activity alike.
    view.getLocationInWindow(at);
    float x = at[0] + view.getWidth() / 2f;
    float y = at[1] + view.getHeight() / 2f;
    long t = android.os.SystemClock.uptimeMillis();
    root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
    if (held) {
      // While held, the wait advances looper time and fires alarms, so long-press handlers run
      // before the finger lifts.
      waitFor(Long.parseLong(arg.substring(eq + 1).trim()));
    }
    // The up event keeps the down time and is stamped with the current uptime.
    root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
  }

  /** install:PACKAGE=SCHEME puts another app on the device, whose one activity opens SCHEME: links. */
  private void install(String arg) {
    String[] parts = arg.split("=", 2);
    // The other app gets one activity named PACKAGE.Main: install:com.maps=geo adds com.maps.Main
    // with a VIEW filter for geo: links.
    ComponentName main = new ComponentName(parts[0].trim(), parts[0].trim() + ".Main");
    android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme(parts[1].trim());
    // Only the package manager learns of it; resolve finds no class for it in the app, so start
    // does not run it.
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
  }

  private void back() {
    Dialog dialog = topDialog();
    // Back goes first to a showing drop-down, then to the latest dialog, then to the activity.
    if (popup() != null) {
      popup().dismiss();
    } else if (dialog != null) {
      dialog.onBackPressed();
    } else {
      current().onBackPressed();
    }
  }

  /** Advances the main looper clock in slices; the first seconds also pass in real time. */
  private void waitFor(long ms) {
    long done = 0;
    while (done < ms) {
      // Slices of at most 100 ms: wait:250 runs 100, 100 and 50.
      long slice = Math.min(100, ms - done);
      // Real sleep stops once 5 s have been waited, so long waits run on the looper clock alone.
      if (done < REAL_WAIT_LIMIT_MS) {
        try {
          Thread.sleep(slice);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(slice));
      done += slice;
      // Alarms, started activities and services are followed after each slice, not only at the
      // end.
      fireDueAlarms();
      settle();
    }
  }

  /** Fires the alarms that are due, as the device would: ELAPSED_REALTIME ones by the looper clock, RTC ones by the wall clock. */
  private void fireDueAlarms() {
    ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE));
    List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
    // Sorted so that due alarms fire in the order of their trigger times.
    Collections.sort(scheduled);
    for (ShadowAlarmManager.ScheduledAlarm a : scheduled) {
      boolean rtc = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
      // The contains check skips alarms that an alarm fired earlier in this loop has cancelled.
      if (a.triggerAtTime <= (rtc ? System.currentTimeMillis() : SystemClock.elapsedRealtime())
          && alarms.getScheduledAlarms().contains(a)) {
        // Prints the alarm's intent, or its listener when it has no PendingIntent.
        System.out.println("alarm: " + (a.operation != null ? shadowOf(a.operation).getSavedIntent() : a.onAlarmListener));
        alarms.fireAlarm(a);
      }
    }
  }

  // ---- activities

  private Activity current() {
    // The top entry's activity; it throws on an empty stack, so callers check first.
    return stack.get(stack.size() - 1).activity();
  }

  private void launchApp() {
    PackageManager pm = app.getPackageManager();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    main.setPackage(app.getPackageName());
    // The first MAIN/LAUNCHER activity of the app's own package is started, as a home screen would
    // start it.
    List<ResolveInfo> found = pm.queryIntentActivities(main, 0);
    if (found.isEmpty()) {
      throw new StepError("no activity with MAIN/LAUNCHER for " + app.getPackageName() + " in the manifest");
    }
    ActivityInfo info = found.get(0).activityInfo;
    main.setComponent(new ComponentName(info.packageName, info.name));
    main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    start(main, -1);
  }

  /** Runs what is due on the main looper, then follows started and finished activities. */
  private void settle() {
    ShadowApplication shadowApp = shadowOf(app);
    // At most 50 rounds; a round in which nothing changed ends the loop.
    for (int round = 0; round < 50; round++) {
      // Refreshed before each idle, so code run by the looper sees whether the top activity is
      // resumed.
      processImportance();
      shadowOf(Looper.getMainLooper()).idle();
      List<IntentForResult> started = new ArrayList<>();
      // The shadow returns the latest start first; adding each at the front puts them back in the
      // order they were made.
      for (IntentForResult r; (r = shadowApp.getNextStartedActivityForResult()) != null; ) {
        started.add(0, r);
      }
      shadowApp.clearNextStartedActivities();
      boolean changed = false;
      for (IntentForResult r : started) {
        changed |= start(r.intent, r.requestCode);
        // A start for result that no activity of the app runs, such as an ACTION_OPEN_DOCUMENT
        // picker, is kept for pick:; start has already printed that it did not run.
        if (r.requestCode >= 0 && resolve(r.intent) == null) {
          picker = r;
        }
      }
      // Finished activities, a task moved back and service changes also count; any change asks for
      // another round, since each may post new work.
      changed |= removeFinished();
      changed |= followTaskToBack();
      changed |= followServices(shadowApp);
      if (!changed) {
        return;
      }
    }
    System.out.println("(activities still changing after 50 rounds; going on)");
  }

  @SuppressWarnings("unchecked")
  private Class<? extends Activity> resolve(Intent intent) {
    ComponentName component = intent.getComponent();
    if (component == null) {
      // An implicit intent is resolved with MATCH_DEFAULT_ONLY; null when nothing handles it.
      ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
      if (info == null || info.activityInfo == null) {
        return null;
      }
      component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }
    try {
      // Loaded through the app's class loader; a component of a package added by install: has no
      // class there, so the result is null.
      return (Class<? extends Activity>) Class.forName(component.getClassName(), true, app.getClassLoader());
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  private int launchMode(Class<?> cls) {
    try {
      // Falls back to the standard launch mode when the package manager does not know the
      // activity.
      return app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0).launchMode;
    } catch (Exception e) {
      return ActivityInfo.LAUNCH_MULTIPLE;
    }
  }

  /** Grants the permissions of the latest request and hands the result to the activity that asked. */
  private void allowPermissions() {
    if (permissionRequest == null) {
      throw new StepError("no permission request is waiting");
    }
    // The names come from the intercepted request intent's extra.
    String[] names = permissionRequest.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
    shadowOf(app).grantPermissions(names);
    // A new int array is all zeros, which is PERMISSION_GRANTED, so every name is reported as
    // granted.
    int[] results = new int[names.length];
    Activity asker = current();
    // Cleared before the callback, so a new request made from it is kept.
    permissionRequest = null;
    asker.onRequestPermissionsResult(permissionCode, names, results);
  }

  private boolean start(Intent intent, int requestCode) {
    // Permission requests are held until allow instead of running as activities; returning false
    // tells settle the stack did not change.
    if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
      permissionRequest = intent;
      permissionCode = requestCode;
      System.out.println("(permission request " + java.util.Arrays.toString(intent.getStringArrayExtra(
          "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")) + "; the step 'allow' grants it)");
      return false;
    }
    Class<? extends Activity> cls = resolve(intent);
    if (cls == null) {
      System.out.println("(not started, no activity of the app handles it: " + intent + ")");
      return false;
    }
    int flags = intent.getFlags();
    int mode = launchMode(cls);
    boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TOP;
    boolean singleTask = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
    // The last entry of the same class that is not finishing, or -1.
    int existing = -1;
    for (int i = 0; i < stack.size(); i++) {
      if (stack.get(i).activity().getClass() == cls && !stack.get(i).activity().isFinishing()) {
        existing = i;
      }
    }
    // NEW_TASK together with CLEAR_TASK closes the whole stack, top first, before the new
    // activity.
    if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
      while (!stack.isEmpty()) {
        close(stack.remove(stack.size() - 1));
      }
    } else if (existing >= 0 && ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask)) {
      // CLEAR_TOP, or a singleTask or singleInstance launch mode, closes everything above an
      // existing instance.
      while (stack.size() > existing + 1) {
        close(stack.remove(stack.size() - 1));
      }
      // A singleTop or singleTask instance is reused and gets onNewIntent; a standard one is
      // closed too and built anew below.
      if (singleTop || singleTask) {
        Entry top = stack.get(existing);
        bringToFront(top);
        top.controller.newIntent(intent);
        System.out.println("-> back to " + cls.getName() + " (onNewIntent)");
        return true;
      }
      close(stack.remove(existing));
    } else if (existing == stack.size() - 1 && existing >= 0 && singleTop) {
      stack.get(existing).controller.newIntent(intent);
      System.out.println("-> " + cls.getName() + " got onNewIntent");
      return true;
    }
    // Order as on Android: pause the entry below, create and resume the new one, then stop the one
    // below.
    Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
    if (below != null && below.resumed) {
      below.controller.pause();
      below.resumed = false;
    }
    System.out.println("-> starting " + cls.getName() + (requestCode >= 0 ? " (for result " + requestCode + ")" : ""));
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
    Entry entry = new Entry(controller, requestCode);
    if (controller.get().isFinishing()) {
      // finish() in onCreate skips the rest of the lifecycle, as on Android.
      entry.resumed = false;
      entry.stopped = true;
    } else {
      // visible() shows the window, so its views can be found and drawn.
      controller.start().postCreate(null).resume().visible().topActivityResumed(true);
    }
    stack.add(entry);
    // The entry below is stopped even when the new activity finished in onCreate; removeFinished
    // restarts it in the same settle.
    if (below != null && !below.stopped) {
      below.controller.stop();
      below.stopped = true;
    }
    return true;
  }

  /** Creates and starts the services the app starts, and destroys those it stops. */
  @SuppressWarnings("unchecked")
  private boolean followServices(ShadowApplication shadowApp) {
    boolean changed = false;
    // Each started-service record is consumed once here.
    for (Intent i; (i = shadowApp.getNextStartedService()) != null; ) {
      try {
        String name = i.getComponent().getClassName();
        String process = app.getPackageManager().getServiceInfo(i.getComponent(), 0).processName;
        if (!app.getPackageName().equals(process)) {
          // A service of another process (ColdCaptchaService) runs there: see CaptchaProcess.
          System.out.println("-> service " + name + " bound in its process " + process);
          // Counts as a change though nothing runs here, so settle takes another round.
          changed = true;
          continue;
        }
        // A service is created once; later starts reuse its controller with the new intent.
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
          System.out.println("-> service " + name + " created");
          c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create();
          services.put(name, c);
        }
        // The start id passed is the number of services followed at that moment.
        c.withIntent(i).startCommand(0, services.size());
      } catch (ClassNotFoundException | android.content.pm.PackageManager.NameNotFoundException e) {
        // A start for a service class the app lacks is printed and still counts as a change.
        System.out.println("(service not found: " + i + ")");
      }
      changed = true;
    }
    for (Intent i; (i = shadowApp.getNextStoppedService()) != null; ) {
      // Only services followed here can be destroyed; stops for any others are ignored.
      ServiceController<? extends Service> c = i.getComponent() == null ? null : services.remove(i.getComponent().getClassName());
      if (c != null) {
        System.out.println("<- service " + i.getComponent().getClassName() + " stopped");
        c.destroy();
        changed = true;
      }
    }
    // A service that called stopSelf is destroyed too; the iterator removes it from the map during
    // the loop.
    for (java.util.Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
      ServiceController<? extends Service> c = it.next();
      if (shadowOf(c.get()).isStoppedBySelf()) {
        System.out.println("<- service " + c.get().getClass().getName() + " stopped itself");
        it.remove();
        c.destroy();
        changed = true;
      }
    }
    return changed;
  }

  /** moveTaskToBack: the task goes behind the home screen, its top activity stops. */
  private boolean followTaskToBack() {
    Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
    if (top == null || !shadowOf(top.activity()).isTaskMovedToBack()) {
      return false;
    }
    // The shadow's flag is reset through reflection so the same move is not followed again in the
    // next round.
    ReflectionHelpers.setField(shadowOf(top.activity()), "isTaskMovedToBack", false);
    // Pause, then stop, as when the home screen comes up.
    if (top.resumed) {
      top.controller.pause();
      top.resumed = false;
    }
    if (!top.stopped) {
      top.controller.stop();
      top.stopped = true;
    }
    System.out.println("<- the app's task moved to the back (the home screen shows)");
    return true;
  }

  /** The app's process is in the foreground while its top activity is resumed, as ActivityManager tells. */
  private void processImportance() {
    ActivityManager.RunningAppProcessInfo process =
        new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
    // IMPORTANCE_FOREGROUND while the top entry is resumed, IMPORTANCE_SERVICE otherwise, also
    // when no activity is left.
    process.importance = !stack.isEmpty() && stack.get(stack.size() - 1).resumed
        ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        : ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
    shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
  }

  private boolean removeFinished() {
    boolean changed = false;
    // Walks from the top down, so a removal does not shift the indices still to be visited.
    for (int i = stack.size() - 1; i >= 0; i--) {
      Entry e = stack.get(i);
      // Entries that are neither finishing nor destroyed stay.
      if (!e.activity().isFinishing() && !e.activity().isDestroyed()) {
        continue;
      }
      boolean wasTop = i == stack.size() - 1;
      // Result code and data are read before close destroys the activity.
      int resultCode = shadowOf(e.activity()).getResultCode();
      Intent data = shadowOf(e.activity()).getResultIntent();
      stack.remove(i);
      close(e);
      changed = true;
      System.out.println("<- finished " + e.activity().getClass().getName());
      // Only removing the top entry brings the one below back; a finished entry lower in the stack
      // just drops out.
      if (wasTop && !stack.isEmpty()) {
        Entry top = stack.get(stack.size() - 1);
        if (top.stopped) {
          top.controller.restart();
          top.stopped = false;
        }
        // The result reaches the new top after restart and before resume, where a device calls
        // onActivityResult; request code -1 means no result.
        if (e.requestCode >= 0) {
          System.out.println("   result " + resultCode + " for request " + e.requestCode
              + " -> " + top.activity().getClass().getName());
          shadowOf(top.activity()).internalCallDispatchActivityResult(null, e.requestCode, resultCode, data);
        }
        bringToFront(top);
      }
    }
    return changed;
  }

  private void bringToFront(Entry e) {
    // Restart before resume, each only when needed, so a resumed entry gets no calls.
    if (e.stopped) {
      e.controller.restart();
      e.stopped = false;
    }
    if (!e.resumed) {
      e.controller.resume().topActivityResumed(true);
      e.resumed = true;
    }
  }

  private void close(Entry e) {
    // An activity already destroyed gets no further lifecycle calls.
    if (e.activity().isDestroyed()) {
      return;
    }
    // Pause and stop run only when this runner has not already made them.
    if (e.resumed) {
      e.controller.pause();
    }
    if (!e.stopped) {
      e.controller.stop();
    }
    e.controller.destroy();
    e.resumed = false;
    e.stopped = true;
  }

  // ---- views

  /** Showing dialogs of the current activity, latest last. */
  private List<Dialog> dialogs() {
    List<Dialog> result = new ArrayList<>();
    // ShadowDialog lists dialogs ever shown; only those still showing with a window are kept, each
    // once, in the order shown.
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      if (d.isShowing() && d.getWindow() != null && !result.contains(d)) {
        result.add(d);
      }
    }
    return result;
  }

  private Dialog topDialog() {
    List<Dialog> d = dialogs();
    // The dialog shown last counts as the top one.
    return d.isEmpty() ? null : d.get(d.size() - 1);
  }

  /**
   * A showing drop-down list (a Spinner's: the framework's ListPopupWindow or AppCompatSpinner's, both in a
   * focusable PopupWindow; an EditText's error popup takes no input), or null.
   */
  private android.widget.PopupWindow popup() {
    android.widget.PopupWindow p = shadowOf(app).getLatestPopupWindow();
    return p != null && p.isShowing() && p.isFocusable() && p.getContentView() != null ? p : null;
  }

  /** The window that takes input: a drop-down list, else the latest dialog if one shows, else the activity. */
  private View inputRoot() {
    if (popup() != null) {
      return popup().getContentView();
    }
    Dialog dialog = topDialog();
    // A dialog takes the input before the activity while it shows.
    return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
  }

  private static String idName(View v) {
    // Views without an id have no name; an id of 0 is treated the same.
    if (v.getId() == View.NO_ID || v.getId() == 0) {
      return null;
    }
    try {
      // An id not in the resources, such as one generated at run time, throws and gives null.
      return v.getResources().getResourceEntryName(v.getId());
    } catch (RuntimeException e) {
      return null;
    }
  }

  private static CharSequence label(View v) {
    // Non-empty text wins; otherwise the content description, which may be null.
    if (v instanceof TextView && ((TextView) v).getText() != null && ((TextView) v).getText().length() > 0) {
      return ((TextView) v).getText();
    }
    return v.getContentDescription();
  }

  private static void collect(View v, List<View> out) {
    // An INVISIBLE or GONE view is skipped with its whole subtree; the rest are added parent
    // first, children in order.
    if (v.getVisibility() != View.VISIBLE) {
      return;
    }
    out.add(v);
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        collect(g.getChildAt(i), out);
      }
    }
  }

  private View find(String target, boolean editOnly) {
    List<View> views = new ArrayList<>();
    // Overlay windows are searched before the input window, so when both match, the overlay's view
    // is used.
    for (View v : overlays()) {
      collect(v, views);
    }
    collect(inputRoot(), views);
    List<View> matches = new ArrayList<>();
    // #id matches a view's resource entry name exactly.
    if (target.startsWith("#")) {
      String id = target.substring(1);
      for (View v : views) {
        if (id.equals(idName(v)) && (!editOnly || v instanceof EditText)) {
          matches.add(v);
        }
      }
    } else {
      // Pass 0 wants an exact trimmed match of label or hint; pass 1 runs only if that found
      // nothing and matches case-insensitive substrings. So click:OK picks a button labelled OK
      // over a text Look.
      for (int pass = 0; pass < 2 && matches.isEmpty(); pass++) {
        for (View v : views) {
          if (editOnly && !(v instanceof EditText)) {
            continue;
          }
          List<CharSequence> texts = new ArrayList<>();
          // The hint counts for TextViews, so an empty field can be found by its hint.
          texts.add(label(v));
          if (v instanceof TextView) {
            texts.add(((TextView) v).getHint());
          }
          for (CharSequence t : texts) {
            if (t == null) {
              continue;
            }
            String s = t.toString().trim();
            if (pass == 0 ? s.equals(target) : s.toLowerCase().contains(target.toLowerCase())) {
              matches.add(v);
              break;
            }
          }
        }
      }
    }
    if (matches.isEmpty()) {
      throw new StepError("no visible " + (editOnly ? "EditText" : "view") + " matches '" + target + "'"
          + (topDialog() != null ? " in the dialog that is showing" : ""));
    }
    // Several matches are reported, and the first in search order is used.
    if (matches.size() > 1) {
      System.out.println("(" + matches.size() + " views match '" + target + "'; using the first)");
    }
    return matches.get(0);
  }

  private static String describe(View v) {
    String id = idName(v);
    String tag = id == null ? "" : " #" + id;
    // EditTexts are always listed, with text, hint and error, even when empty.
    if (v instanceof EditText) {
      EditText e = (EditText) v;
      return "[" + v.getClass().getSimpleName() + tag + "] \"" + oneLine(e.getText())
          + "\"" + (e.getHint() != null ? " (hint: " + oneLine(e.getHint()) + ")" : "")
          + (e.getError() != null ? " (error: " + oneLine(e.getError()) + ")" : "");
    }
    CharSequence text = label(v);
    // Other views without a label are left out of the listing.
    if (text == null || text.toString().trim().isEmpty()) {
      return null;
    }
    if (v instanceof CompoundButton) {
      return "[" + v.getClass().getSimpleName() + tag + (((CompoundButton) v).isChecked() ? " on" : " off")
          + "] " + oneLine(text);
    }
    // Clickable views and non-TextViews show their class and whether they are disabled; plain
    // texts print alone.
    if (v.isClickable() || !(v instanceof TextView)) {
      return "[" + v.getClass().getSimpleName() + tag + (v.isEnabled() ? "" : " disabled") + "] " + oneLine(text);
    }
    return oneLine(text);
  }

  private static String oneLine(CharSequence s) {
    // Newlines shown as \n so each view takes one output line.
    return s == null ? "" : s.toString().replace("\n", "\\n");
  }

  private static void printTexts(View root, String indent) {
    List<View> views = new ArrayList<>();
    collect(root, views);
    for (View v : views) {
      String line = describe(v);
      if (line != null) {
        System.out.println(indent + line);
      }
    }
  }

  private void safeReport(String step) {
    // Used on failure paths: any error while reporting is printed and swallowed, so the step's own
    // failure is what gets thrown.
    try {
      if (!stack.isEmpty()) {
        report(step);
      }
    } catch (Throwable t) {
      System.out.println("(could not show the screen: " + t + ")");
    }
  }

  /** The app's overlay windows (TYPE_APPLICATION_OVERLAY and other system types), as the service adds them. */
  private List<View> overlays() {
    List<View> out = new ArrayList<>();
    for (View v : ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(android.content.Context.WINDOW_SERVICE))).getViews()) {
      // Types 2000 and above are system window types (FIRST_SYSTEM_WINDOW onward), so activity and
      // dialog windows are left out.
      if (v.getLayoutParams() instanceof WindowManager.LayoutParams && ((WindowManager.LayoutParams) v.getLayoutParams()).type >= 2000) {
        out.add(v);
      }
    }
    return out;
  }

  /** Prints the current activity and its texts, dialogs and new toasts, and writes a PNG. */
  private void report(String step) {
    int toasts = ShadowToast.shownToastCount();
    // Prints the latest new toast and how many others came since the last report.
    if (toasts > toastsSeen) {
      System.out.println("toast: " + ShadowToast.getTextOfLatestToast()
          + (toasts - toastsSeen > 1 ? "  (+" + (toasts - toastsSeen - 1) + " earlier)" : ""));
      toastsSeen = toasts;
    }
    // Any started-service record still unread after settle is printed and thereby consumed.
    for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
      System.out.println("service started: " + (service.getComponent() != null ? service.getComponent().getClassName() : service));
    }
    if (stack.isEmpty()) {
      System.out.println("--- no activity left (the app closed)");
      return;
    }
    Activity activity = current();
    System.out.println("--- " + activity.getClass().getName());
    View decor = activity.getWindow().getDecorView();
    printTexts(decor, "  ");
    List<Dialog> dialogs = dialogs();
    for (Dialog d : dialogs) {
      System.out.println("  --- dialog " + d.getClass().getName());
      printTexts(d.getWindow().getDecorView(), "    ");
    }
    if (popup() != null) {
      System.out.println("  --- drop-down list");
      printTexts(popup().getContentView(), "    ");
    }
    for (android.app.Notification n : notifications()) {
      System.out.println("  notification: " + notificationText(n));
    }
    for (View v : overlays()) {
      System.out.println("  --- overlay " + v.getClass().getSimpleName());
      printTexts(v, "    ");
    }
    // Named from the report count and the step with other characters turned into _: click:OK as
    // report 3 gives 03-click_OK.png.
    String name = String.format("%02d-%s.png", shots++, step.replaceAll("[^A-Za-z0-9._-]+", "_"));
    // Long names are cut to 56 characters plus .png, 60 in all.
    if (name.length() > 60) {
      name = name.substring(0, 56) + ".png";
    }
    File file = new File(screens, name);
    try (OutputStream out = new FileOutputStream(file)) {
      draw(decor, dialogs).compress(Bitmap.CompressFormat.PNG, 100, out);
      System.out.println("png: " + file);
    } catch (Exception e) {
      // A failure to draw or write is printed and does not fail the step.
      System.out.println("(no png: " + e + ")");
    }
  }

  private static void layoutIfNeeded(View v, int w, int h) {
    // A view never laid out, or asking for layout, is measured exactly to the given size and
    // placed at 0,0.
    if (v.getWidth() == 0 || v.getHeight() == 0 || v.isLayoutRequested()) {
      v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
      v.layout(0, 0, w, h);
    }
  }

  private Bitmap draw(View decor, List<Dialog> dialogs) {
    DisplayMetrics dm = app.getResources().getDisplayMetrics();
    // The screenshot has the display's pixel size.
    layoutIfNeeded(decor, dm.widthPixels, dm.heightPixels);
    int w = decor.getWidth();
    int h = decor.getHeight();
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(Color.WHITE);
    decor.draw(canvas);
    for (Dialog d : dialogs) {
      // A translucent black layer under each dialog, so stacked dialogs darken what lies below
      // them more each time.
      canvas.drawColor(0x99000000);
      View dv = d.getWindow().getDecorView();
      // A dialog never laid out is measured to at most the screen size.
      if (dv.getWidth() == 0 || dv.getHeight() == 0) {
        dv.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
      }
      WindowManager.LayoutParams lp = d.getWindow().getAttributes();
      int vertical = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
      // Placed by its vertical gravity: top, bottom, else centred; horizontally always centred.
      int y = vertical == Gravity.TOP ? 0 : vertical == Gravity.BOTTOM ? h - dv.getHeight() : (h - dv.getHeight()) / 2;
      canvas.save();
      canvas.translate((w - dv.getWidth()) / 2f, y);
      dv.draw(canvas);
      canvas.restore();
    }
    // Overlays are drawn last, above any dialogs.
    for (View v : overlays()) {
      WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
      if (v.getWidth() == 0 || v.getHeight() == 0) {
        // For each dimension a positive layout size is exact, MATCH_PARENT (-1) takes exactly the
        // screen, and anything else (WRAP_CONTENT) at most the screen.
        v.measure(lp.width > 0 ? View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(w, lp.width == -1 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
            lp.height > 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(h, lp.height == -1 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
      }
      int horizontal = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
      // Horizontally lp.x from the left edge, or from the centred position under
      // CENTER_HORIZONTAL; vertically lp.y from the top.
      int x = horizontal == Gravity.CENTER_HORIZONTAL ? (w - v.getWidth()) / 2 + lp.x : lp.x;
      canvas.save();
      canvas.translate(x, lp.y);
      v.draw(canvas);
      canvas.restore();
    }
    return bitmap;
  }
}
