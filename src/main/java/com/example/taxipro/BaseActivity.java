/*
 * Base activity that sends each of the four start overrides through intent checks and then through
 * a ReentryGuard, which runs the launch as a task. The static launch methods reach the private raw
 * helpers and so the framework's own start methods, bypassing the overrides and their checks. The
 * guard's running and requeued flags are cleared when a result arrives, and on resume if a pause
 * came while a launch was running. Content changes post follow-up work, and new intents are
 * recorded with the usage tracker.
 */
package com.example.taxipro;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Its running and requeued flags are set by runGuarded and read and cleared by the lifecycle
     * callbacks below.
     */
    public final ReentryGuard resultTracker;

    public BaseActivity() {
        this.resultTracker = new ReentryGuard();
    }

    // Entry points for the deferred launch tasks; they skip the guarded overrides below
    public static void launchForResultWithOptions(BaseActivity activity, Intent intent, int requestCode, Bundle options) {
        activity.rawStartActivityForResultWithOptions(intent, requestCode, options);
    }

    public static void launchForResult(BaseActivity activity, Intent intent, int requestCode) {
        activity.rawStartActivityForResult(intent, requestCode);
    }

    public static void launchWithOptions(BaseActivity activity, Intent intent, Bundle options) {
        activity.rawStartActivityWithOptions(intent, options);
    }

    public static void launch(BaseActivity activity, Intent intent) {
        activity.rawStartActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ReentryGuard reentryGuard = this.resultTracker;
        // A delivered result clears both flags before the framework dispatches it.
        reentryGuard.running = false;
        reentryGuard.requeued = false;
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onContentChanged() {
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        if (viewGroup == null) {
            return;
        }
        // The work is posted to the content view, so it runs after this callback returns rather
        // than during it.
        viewGroup.post(new TaskRunnable(11, this, viewGroup));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Records this activity again each time it is reused with a new intent.
        UsageTracker.trackActivity(this, null);
    }

    @Override
    public void onPause() {
        ReentryGuard reentryGuard = this.resultTracker;
        if (reentryGuard.running) {
            // A pause while a guarded launch is running marks it as requeued; onResume uses that
            // mark to clear the guard.
            reentryGuard.requeued = true;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ReentryGuard reentryGuard = this.resultTracker;
        if (reentryGuard.requeued) {
            reentryGuard.running = false;
            reentryGuard.requeued = false;
        }
        // Only report dialog screens show the pause dialog again on resume while driver access is
        // paused.
        if ((this instanceof ReportDialogActivity) && DriverAccessGuard.isPaused(this)) {
            DriverAccessGuard.showPauseDialog(this, true);
        }
    }

    @Override
    public final void startActivity(Intent intent) {
        // Either check can drop the launch without starting anything; the plain starts also check
        // the paused state, while the for-result variants only check for disabled intents.
        if (DriverAccessGuard.blockIfPaused(this, intent) || CurrentActivityHolder.blockDisabledIntent(this, intent)) {
            return;
        }
        this.resultTracker.runGuarded(new TaskRunnable(12, this, intent));
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        if (CurrentActivityHolder.blockDisabledIntent(this, intent)) {
            return;
        }
        this.resultTracker.runGuarded(new androidx.activity.l_2(this, intent, requestCode, 6));
    }

    @Override
    public final void startActivity(Intent intent, Bundle bundle) {
        if (DriverAccessGuard.blockIfPaused(this, intent) || CurrentActivityHolder.blockDisabledIntent(this, intent)) {
            return;
        }
        this.resultTracker.runGuarded(new androidx.emoji2.text.k_2(this, intent, bundle, 8));
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode, Bundle bundle) {
        if (CurrentActivityHolder.blockDisabledIntent(this, intent)) {
            return;
        }
        this.resultTracker.runGuarded(new DeferredActionRunnable(this, intent, requestCode, bundle));
    }

    /**
     * These helpers call the framework through super, so they never re-enter the guarded overrides
     * above.
     */
    private void rawStartActivityForResultWithOptions(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
    }

    private void rawStartActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    private void rawStartActivityWithOptions(Intent intent, Bundle options) {
        super.startActivity(intent, options);
    }

    private void rawStartActivity(Intent intent) {
        super.startActivity(intent);
    }
}
