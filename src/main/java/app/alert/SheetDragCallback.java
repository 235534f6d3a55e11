/*
 * Serves as the drag callback for either a BottomSheetBehavior (mode 0) or a SideSheetBehavior
 * (any other mode), casting the shared owner field in every overridden method. During a drag, the
 * capture check decides whether the child may be grabbed. The two position methods lock one axis,
 * and position changes are forwarded to the owner. On release, L turns the release velocities and
 * the child's position into a state code and hands it back to the owner to settle. The codes 3, 4,
 * 5 and 6 are the values of the Material behaviors' public STATE_EXPANDED, STATE_COLLAPSED,
 * STATE_HIDDEN and STATE_HALF_EXPANDED constants.
 */
package app.alert;

import text.DensityUtils;

import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.e_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.util.Iterator;
import java.util.Set;

import u1.a_2;
import v.b_2;

public final class SheetDragCallback extends e_2 {
    public final int mode;
    public final b_2 owner;

    @Override
    public int C() {
        switch (mode) {
            case 0:
                return (((BottomSheetBehavior) owner).I ? ((BottomSheetBehavior) owner).T : ((BottomSheetBehavior) owner).G);
            default:
                return super.C();
        }
    }

    @Override
    public final void J(int i) {
        switch (mode) {
            case 0:
                // Only the argument 1 has an effect, and only while the owner's K_3 flag is set,
                // in which case C(1) is called on the owner.
                if (i != 1) {
                    return;
                }
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) owner;
                if (bottomSheetBehavior.K_3) {
                    bottomSheetBehavior.C(1);
                    return;
                }
                return;
            default:
                if (i == 1 && ((SideSheetBehavior) owner).g) {
                    ((SideSheetBehavior) owner).r(1);
                    return;
                }
                return;
        }
    }

    @Override
    public final void L(View child, float f, float f2) {
        int i;
        switch (mode) {
            case 0:
                // A negative f2 is an upward release, which settles at 3 or 6. When b is false, a
                // child whose top lies below E settles at 6 and any other child at 3. For example,
                // top 500 with E at 400 gives 6.
                if (f2 < 0.0f) {
                    if (((BottomSheetBehavior) owner).b) {
                        i = 3;
                    } else {
                        int top = child.getTop();
                        ((BottomSheetBehavior) owner).getClass();
                        System.currentTimeMillis();
                        if (top > ((BottomSheetBehavior) owner).E) {
                            ((BottomSheetBehavior) owner).getClass();
                            i = 6;
                        } else {
                            i = 3;
                        }
                    }
                } else if (((BottomSheetBehavior) owner).I && ((BottomSheetBehavior) owner).D(child, f2)) {
                    // A mostly vertical downward release faster than d gives 5. Otherwise a child
                    // whose top is at or above the midpoint between x() and T settles at 3 or 6,
                    // whichever of x() and E is closer, and a child below that midpoint settles at
                    // 5. For example, x() 0, T 2000 and top 800 lie above the midpoint 1000. With
                    // E at 1000 the distances are 800 and 200, so the result is 6.
                    if (!(Math.abs(f) < Math.abs(f2)) || !(f2 > ((BottomSheetBehavior) owner).d)) {
                        if (child.getTop() <= (((BottomSheetBehavior) owner).x() + ((BottomSheetBehavior) owner).T) / 2) {
                            int top3 = child.getTop();
                            if (((BottomSheetBehavior) owner).b || Math.abs(top3 - ((BottomSheetBehavior) owner).x()) < Math.abs(top3 - ((BottomSheetBehavior) owner).E)) {
                                i = 3;
                            } else {
                                i = 6;
                            }
                        } else {
                            i = 5;
                        }
                    } else {
                        i = 5;
                    }
                } else if (f2 != 0.0f && !(Math.abs(f) > Math.abs(f2))) {
                    int top2 = child.getTop();
                    if (((BottomSheetBehavior) owner).b || Math.abs(top2 - ((BottomSheetBehavior) owner).E) >= Math.abs(top2 - ((BottomSheetBehavior) owner).G)) {
                        i = 4;
                    } else {
                        ((BottomSheetBehavior) owner).getClass();
                        i = 6;
                    }
                } else {
                    // With no decisive velocity the sheet settles by position alone. With b set it
                    // goes to whichever of D and G is closer. Without b, a top above E compares
                    // its own distance from zero with its distance to G, and any other top
                    // compares its distances to E and G.
                    int top4 = child.getTop();
                    if (((BottomSheetBehavior) owner).b) {
                        if (Math.abs(top4 - ((BottomSheetBehavior) owner).D) < Math.abs(top4 - ((BottomSheetBehavior) owner).G)) {
                            i = 3;
                        } else {
                            i = 4;
                        }
                    } else {
                        int i4 = ((BottomSheetBehavior) owner).E;
                        if (top4 < i4) {
                            if (top4 < Math.abs(top4 - ((BottomSheetBehavior) owner).G)) {
                                i = 3;
                            } else {
                                ((BottomSheetBehavior) owner).getClass();
                                i = 6;
                            }
                        } else if (Math.abs(top4 - i4) < Math.abs(top4 - ((BottomSheetBehavior) owner).G)) {
                            ((BottomSheetBehavior) owner).getClass();
                            i = 6;
                        } else {
                            i = 4;
                        }
                    }
                }

                ((BottomSheetBehavior) owner).E(i, child, true);
                return;
            default:
                int state;
                // The side sheet asks its helper object a whether to expand (3) or hide (5). When
                // the helper gives no answer, a nonzero horizontally dominant velocity hides the
                // sheet. Otherwise the left edge goes to whichever of s() and t() is closer, with
                // ties going to 5.
                if (((SideSheetBehavior) owner).a.B(f)) {
                    state = 3;
                } else if (((SideSheetBehavior) owner).a.O(child, f)) {
                    if (((SideSheetBehavior) owner).a.F(f, f2) || ((SideSheetBehavior) owner).a.E(child)) {
                        state = 5;
                    } else {
                        state = 3;
                    }
                } else if (f != 0.0f && Math.abs(f) > Math.abs(f2)) {
                    state = 5;
                } else {
                    int left = child.getLeft();
                    if (Math.abs(left - ((SideSheetBehavior) owner).a.s()) < Math.abs(left - ((SideSheetBehavior) owner).a.t())) {
                        state = 3;
                    } else {
                        state = 5;
                    }
                }
                ((SideSheetBehavior) owner).t(state, child, true);
                return;
        }
    }

    @Override
    public final void K(View child, int i, int i2) {
        switch (mode) {
            case 0:
                ((BottomSheetBehavior) owner).u(i2);
                break;
            default:
                View sibling = null;
                Reference reference = ((SideSheetBehavior) owner).q;
                if (reference != null) {
                    sibling = (View) reference.get();
                }
                if (sibling != null) {
                    // The sibling view held in q has its margins recomputed from the child's new
                    // left and right edges, which keeps it beside the sheet while it moves.
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) sibling.getLayoutParams();
                    if (marginLayoutParams != null) {
                        ((SideSheetBehavior) owner).a.Q(marginLayoutParams, child.getLeft(), child.getRight());
                        sibling.setLayoutParams(marginLayoutParams);
                    }
                }
                Set set = ((SideSheetBehavior) owner).u;
                if (!set.isEmpty()) {
                    ((SideSheetBehavior) owner).a.d(i);
                    Iterator it = set.iterator();
                    if (it.hasNext()) {
                        throw DensityUtils.h(it);
                    }
                    break;
                }
                break;
        }
    }

    @Override
    public final boolean i0(View child, int i) {
        switch (mode) {
            case 0:
                boolean z = false;
                // The child cannot be captured while L_3 is 1 or a0 is set.
                if (((BottomSheetBehavior) owner).L_3 == 1 || ((BottomSheetBehavior) owner).a0) {
                    return false;
                }
                // When L_3 is 3 and Y equals the given argument, the view held in V keeps the
                // gesture for as long as it can still scroll up.
                if (((BottomSheetBehavior) owner).L_3 == 3 && ((BottomSheetBehavior) owner).Y == i) {
                    View view = null;
                    Reference reference = ((BottomSheetBehavior) owner).V;
                    if (reference != null) {
                        view = (View) reference.get();
                    }
                    if (view != null && view.canScrollVertically(-1)) {
                        return false;
                    }
                }
                System.currentTimeMillis();
                Reference reference2 = ((BottomSheetBehavior) owner).U;
                // Otherwise capture succeeds only when the child is the same view held in U. A
                // cleared or missing reference gives false.
                if (reference2 != null && reference2.get() == child) {
                    z = true;
                }
                return z;
            default:
                boolean z2 = false;

                if (((SideSheetBehavior) owner).h != 1) {
                    Reference reference3 = ((SideSheetBehavior) owner).p;
                    if (reference3 != null && reference3.get() == child) {
                        z2 = true;
                    }
                }
                return z2;

        }
    }

    @Override
    public final int c(View v, int left) {
        switch (mode) {
            case 0:
                // Mode 0 returns the child's current left, so a bottom sheet never moves sideways,
                // and mode 1 does the same for the vertical axis in d.
                return v.getLeft();
            default:
                Object source = owner;
                int f = a_2.f(left, ((SideSheetBehavior) source).a.w(), ((SideSheetBehavior) source).a.v());
                return f;
        }
    }

    @Override
    public final int d(View child, int i) {
        switch (mode) {
            case 0:
                return a_2.f(i, ((BottomSheetBehavior) owner).x(), C());
            default:
                return child.getTop();
        }
    }

    /**
     * Mode 0 requires a BottomSheetBehavior owner and every other mode a SideSheetBehavior,
     * because each method casts owner on that basis.
     */
    public SheetDragCallback(b_2 owner, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public int B(View child) {
        // Only mode 1 adds the side sheet's l and o fields. Every other mode uses the superclass
        // result.
        switch (mode) {
            case 1:
                SideSheetBehavior thisBehavior = (SideSheetBehavior) owner;
                return thisBehavior.l + thisBehavior.o;
            default:
                return super.B(child);
        }
    }
}
