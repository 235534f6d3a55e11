/*
 * Cancels a touch once the finger slides horizontally outside the view it started on.
 * findTouchTarget hit-tests raw screen coordinates through the view tree, trying the topmost
 * children first. On ACTION_DOWN, dispatchTouch picks the pressed view and decides which edges get
 * a 5% inner margin. On a later move or up past those bounds it sends one ACTION_CANCEL through
 * the normal listener and then swallows the rest of the gesture. The four fields hold this
 * per-gesture state, shared by dispatchTouch and isWithinHorizontalBounds, and are reset on up or
 * cancel. installCallback wraps a window's callback with WindowTouchCallback.
 */
package com.example.taxipro;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Comparator;

public final class TouchRouter {
        public View pressedView;
        public boolean leftEdgeSwipe;
        public boolean rightEdgeSwipe;
        public boolean cancelled;

        public static boolean isPointInView(View view, float rx, float ry) {
            Rect hitRect = new Rect();
            // Hidden or fully clipped views never match. The test uses the local visible rect
            // shifted to screen coordinates, with the right and bottom edges exclusive.
            if (!view.isShown() || !view.getLocalVisibleRect(hitRect)) return false;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            return rx >= location[0] + hitRect.left
                    && rx < location[0] + hitRect.right
                    && ry >= location[1] + hitRect.top
                    && ry < location[1] + hitRect.bottom;
        }

        public static View findTouchTarget(View root, float rx, float ry) {
            if (!isPointInView(root, rx, ry)) return null;
            if (root instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) root;
                ArrayList<View> children = new ArrayList<>();
                for (int i = 0; i < group.getChildCount(); i++) children.add(group.getChildAt(i));
                // Children are sorted ascending by the ViewZFunction value and walked from the
                // end, so the highest child is tried first.
                children.sort(Comparator.comparingDouble(new ViewZFunction()));
                for (int i = children.size() - 1; i >= 0; i--) {
                    View child = children.get(i);
                    View descendant = findTouchTarget(child, rx, ry);
                    if (descendant != null) return descendant;
                    // Inside an AdapterView, an item under the point is the target even when
                    // nothing in it is clickable.
                    if (root instanceof AdapterView && isPointInView(child, rx, ry)) return child;
                }
            }
            // Reached only when no child returned a target. A non-interactive view returns null,
            // so the parent's loop goes on to its remaining children.
            if (root.isClickable() || root.isLongClickable()
                    || root instanceof EditText
                    || root instanceof Spinner) return root;
            if (root instanceof SeekBar) return root;
            return null;
        }

        // Дали има друг видим ImageButton на същия ред вляво/вдясно от натиснатия изглед.
        public static boolean hasImageButtonBeside(View v, View pressed, boolean left) {
            if (v != pressed && v instanceof ImageButton && v.isShown()) {
                int[] vl = new int[2]; int[] pl = new int[2];
                v.getLocationOnScreen(vl); pressed.getLocationOnScreen(pl);
                int overlap = Math.min(vl[1] + v.getHeight(), pl[1] + pressed.getHeight())
                        - Math.max(vl[1], pl[1]);
                // Two views share a row when their vertical overlap exceeds half the shorter
                // height. For example, heights 100 and 80 with an overlap of 50: 50 > 40, so they
                // share a row.
                boolean sameRow = overlap > Math.min(v.getHeight(), pressed.getHeight()) * 0.50f;
                float vc = vl[0] + v.getWidth() / 2f, pc = pl[0] + pressed.getWidth() / 2f;
                if (sameRow && (left ? vc < pc : vc > pc)) return true;
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++)
                    if (hasImageButtonBeside(g.getChildAt(i), pressed, left)) return true;
            }
            return false;
        }

        public static void installCallback(Window window) {
            // Skips a missing window or callback, and one already wrapped, so wrappers never nest.
            if (window == null || window.getCallback() == null
                    || window.getCallback() instanceof WindowTouchCallback) return;
            window.setCallback(new WindowTouchCallback(window));
        }

        // Праща ACTION_CANCEL, щом пръстът излезе хоризонтално от натиснатия изглед;
        // след това събитията се смятат за обработени, без да се подават нататък.
        public final boolean dispatchTouch(View decor, MotionEvent event,
                ActionListener normal) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                cancelled = false;
                pressedView = findTouchTarget(decor, event.getRawX(), event.getRawY());
                // Other targets get both edge margins by default.
                rightEdgeSwipe = leftEdgeSwipe = true;
                if (pressedView instanceof ImageButton) {
                    int[] decorLocation = new int[2], pressedLocation = new int[2];
                    decor.getLocationOnScreen(decorLocation);
                    pressedView.getLocationOnScreen(pressedLocation);
                    float pressedCenter = pressedLocation[0] + pressedView.getWidth() / 2f;
                    float rootCenter = decorLocation[0] + decor.getWidth() / 2f;
                    // An ImageButton gets a margin only on the side of the screen half it sits in,
                    // and only if no other ImageButton on its row lies further toward that side.
                    // With neither margin it is not tracked.
                    leftEdgeSwipe = pressedCenter < rootCenter
                            && !hasImageButtonBeside(decor, pressedView, true);
                    rightEdgeSwipe = pressedCenter > rootCenter
                            && !hasImageButtonBeside(decor, pressedView, false);
                    if (!leftEdgeSwipe && !rightEdgeSwipe) pressedView = null;
                } else if (pressedView != null && pressedView.getWidth() <= pressedView.getHeight()) {
                    pressedView = null;
                }
                // If the down itself already falls outside the margins, the gesture is cancelled
                // at once. No ACTION_CANCEL is sent, because the down is never forwarded.
                cancelled = pressedView != null
                        && !isWithinHorizontalBounds(pressedView, event.getRawX());
            } else if (!cancelled && pressedView != null && (action == MotionEvent.ACTION_MOVE
                    || action == MotionEvent.ACTION_UP)
                    && !isWithinHorizontalBounds(pressedView, event.getRawX())) {
                // Copies the event so the original is untouched. The copy is recycled even if
                // dispatch throws.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                try { normal.dispatchTouch(cancel); } finally { cancel.recycle(); }
                cancelled = true;
            }
            // Once cancelled, events are reported as handled without reaching the normal listener.
            boolean handled = cancelled || normal.dispatchTouch(event);
            // Resets after the down or after the cancel.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                cancelled = false;
                pressedView = null;
            }
            return handled;
        }

        public final boolean isWithinHorizontalBounds(View target, float rawX) {
            int[] location = new int[2];
            target.getLocationOnScreen(location);
            float x = rawX - location[0];
            // With both margins on and a width of 400, x must lie in [20, 380). A side without a
            // margin uses the full edge, 0 or the width. Float.isFinite rejects NaN and infinite
            // offsets.
            float minX = leftEdgeSwipe ? target.getWidth() * .05f : 0f;
            float maxX = rightEdgeSwipe ? target.getWidth() * .95f : target.getWidth();
            return Float.isFinite(x) && x >= minX && x < maxX;
        }
    }
