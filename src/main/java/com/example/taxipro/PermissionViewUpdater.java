/*
 * Before every draw pass, walks the whole view tree under rootView and, for views whose id is tied
 * to a feature name, disables them when CurrentActivityHolder.isFeatureAllowed returns false and
 * restores their earlier enabled flag once it returns true. In the same walk, image buttons,
 * buttons, clickable non-edit text views and RadioCheckView instances get their alpha set to 40%
 * of a remembered base while disabled, and image buttons get a settings-navigator tag and a
 * one-time LongPressTouchListener. Per-view state lives in two WeakHashMaps keyed by view, and
 * releaseTree is a separate static pass that resets those long-press listeners.
 */
package com.example.taxipro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

// Преди всяко изчертаване прилага правата за достъп до функциите върху цялото дърво от изгледи.
public final class PermissionViewUpdater implements ViewTreeObserver.OnPreDrawListener {
    /**
     * Maps a view to the enabled flag it had the first time its feature was denied; an entry
     * exists only while the view is held disabled, and the weak keys let dropped views be
     * collected.
     */
    public final WeakHashMap savedEnabledStates = new WeakHashMap<>();
    /**
     * Maps each dimmable view to its AlphaState, created lazily on the first pass that sees the
     * view.
     */
    public final WeakHashMap alphaStates = new WeakHashMap<>();
    public final Activity activity;
    public final View rootView;

    public PermissionViewUpdater(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    @Override
    public final boolean onPreDraw() {
        // Everything is reapplied on every frame, so a permission change, or a view re-enabled
        // elsewhere, is corrected before it is drawn; returning true lets the draw continue.
        applyPermissions(rootView);
        return true;
    }

    /**
     * Handles one view and then recurses into its children, so a single call on the root covers
     * the whole tree depth-first.
     */
    public final void applyPermissions(View view) {
        int id = view.getId();
        WeakReference currentActivity = CurrentActivityHolder.lastActivity;

        // Функцията, от чието право зависи изгледът
        String feature = null;
        // Only the ids listed here are gated; any other id leaves feature null and skips the
        // enable/disable step, but the dimming and image-button steps below still run.
        if (id == R.id.btnFriends) {
            feature = "friends";
        } else if (id == R.id.btnPanic) {
            feature = "panic";
        } else if (id == R.id.btnShift) {
            // The shift button's feature name comes from CurrentActivityHolder.featureForRole for
            // this activity rather than a fixed string.
            feature = CurrentActivityHolder.featureForRole(activity);
        } else if (id == R.id.save) {
            SharedPreferences prefs = activity.getSharedPreferences("driver_prefs", Activity.MODE_PRIVATE);
            // The role is read from driver_prefs and defaults to TAXI when unset: TAXI gates the
            // save button on price_list, and any other stored role gates it on route_check.
            feature = "TAXI".equals(prefs.getString("driving_role", "TAXI"))
                    ? "price_list"
                    : "route_check";
        } else if (id == R.id.btnFlightInfo) {
            feature = "arrivals_flight";
        } else if (id == R.id.shortcutsButton) {
            feature = "right.admin_menu";
        } else if (id == R.id.button1 || id == R.id.button2 || id == R.id.button3
                || id == R.id.button4 || id == R.id.button5 || id == R.id.button6) {
            feature = "signals_1";
        } else if (id == R.id.button7 || id == R.id.button8 || id == R.id.button9
                || id == R.id.button10 || id == R.id.button11
                || id == R.id.button13 || id == R.id.button14) {
            feature = "signals_2";
        }

        if (feature != null) {
            boolean allowed = CurrentActivityHolder.isFeatureAllowed(activity, feature);
            if (!allowed) {
                // The original flag is recorded only once; on later passes the view is already
                // disabled, so overwriting would store false and lose the value to restore.
                if (!savedEnabledStates.containsKey(view)) {
                    savedEnabledStates.put(view, view.isEnabled());
                }
                view.setEnabled(false);
            } else {
                // Removing the entry restores the view only if this class disabled it; a view that
                // was never denied keeps whatever enabled state it already has.
                Boolean prevEnabled = (Boolean) savedEnabledStates.remove(view);
                if (prevEnabled != null) {
                    view.setEnabled(prevEnabled);
                }
            }
        }

        boolean isImageButton = view instanceof ImageButton;

        // Неактивните бутони и кликаемите текстове се затъмняват до 40% от основната им прозрачност
        if (isImageButton || view instanceof Button
                || (view instanceof TextView && !(view instanceof EditText) && view.hasOnClickListeners())
                || view instanceof RadioCheckView) {
            AlphaState st = (AlphaState) alphaStates.get(view);
            if (st == null) {
                boolean wasEnabled = view.isEnabled();
                float curAlpha = view.getAlpha();
                st = new AlphaState();
                // A view first seen disabled may already be dimmed, so its base starts at 1
                // instead of its current alpha; lastAlpha starts as NaN, meaning nothing has been
                // applied yet.
                st.baseAlpha = wasEnabled ? curAlpha : 1f;
                st.lastAlpha = Float.NaN;
                alphaStates.put(view, st);
            }
            boolean enabled = view.isEnabled();
            boolean wasDisabled = st.dimmed;
            float alpha = view.getAlpha();

            float target;
            if (enabled) {
                // Прозрачност, сменена отвън, става новата основна
                boolean curAlphaStolen = Math.abs(alpha - st.lastAlpha) > 0.001f;
                // While the view stays enabled, the base follows its current alpha on each pass.
                // After dimming, the base is kept unless the alpha differs from what this class
                // last set. Example: with base 1.0 the view is dimmed to 0.4; if it is re-enabled
                // with its alpha still at 0.4, the target is 1.0, but if its alpha had been set to
                // 0.7 in the meantime, 0.7 becomes the new base.
                if (!wasDisabled || curAlphaStolen) {
                    st.baseAlpha = alpha;
                }
                st.dimmed = false;
                target = st.baseAlpha;
                st.lastAlpha = target;
            } else {
                st.dimmed = true;
                // Dimming is always computed from the remembered base, so repeated passes while
                // disabled stay at 0.4 × base instead of compounding (1.0 gives 0.4, never 0.16).
                target = st.baseAlpha * 0.4f;
                st.lastAlpha = target;
            }
            // setAlpha is skipped when the current value is within 0.001 of the target, so passes
            // over an unchanged view leave its alpha alone.
            if (Math.abs(view.getAlpha() - target) > 0.001f) {
                view.setAlpha(target);
            }
        }

        if (isImageButton) {
            ImageButton imageButton = (ImageButton) view;
            int buttonId = imageButton.getId();
            // A navigator is built only for btnFriends (0), save (1) and lokBtn (2); the tag below
            // is written on every pass for those ids and for minutesTextView, which gets null
            // here.
            SettingsNavigator navigator = null;
            if (buttonId == R.id.btnFriends) {
                navigator = new SettingsNavigator(this, 0);
            } else if (buttonId == R.id.save) {
                navigator = new SettingsNavigator(this, 1);
            } else if (buttonId == R.id.lokBtn) {
                navigator = new SettingsNavigator(this, 2);
            }

            if (buttonId == R.id.btnFriends
                    || buttonId == R.id.save
                    || buttonId == R.id.lokBtn
                    || buttonId == R.id.minutesTextView) {
                imageButton.setTag(R.id.cp_settings_navigator, navigator);
            }

            // Обработка на дълго натискане, закачена еднократно
            if (imageButton.getTag(R.id.cp_long_press_handler) == null
                    && !LongPressTouchListener.isExcluded(imageButton)) {
                // The same listener object is stored as the tag, set as the touch listener and
                // registered for attach/detach callbacks; releaseTree later finds it through this
                // tag.
                LongPressTouchListener listener = new LongPressTouchListener(activity, imageButton);
                imageButton.setTag(R.id.cp_long_press_handler, listener);
                imageButton.setOnTouchListener(listener);
                imageButton.addOnAttachStateChangeListener(listener);
            }
        }

        View parent = view;
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyPermissions(group.getChildAt(i));
            }
        }
    }

    // Нулира обработчиците на дълго натискане в цялото дърво
    public static void releaseTree(View view) {
        // Listeners are found through the cp_long_press_handler tag set in applyPermissions; views
        // without one are only descended into.
        Object listenerTag = view.getTag(R.id.cp_long_press_handler);
        if (listenerTag instanceof LongPressTouchListener) {
            ((LongPressTouchListener) listenerTag).reset();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseTree(group.getChildAt(i));
            }
        }
    }

    /** The alpha a view had before it was dimmed, and whether it is dimmed now. */
    public static final class AlphaState {
        /**
         * The alpha the view returns to when enabled, and the base of the 40% dimmed value.
         */
        public float baseAlpha;
        /**
         * The alpha this class last applied; a different current alpha means some other caller
         * changed it.
         */
        public float lastAlpha;
        public boolean dimmed;
    }
}
