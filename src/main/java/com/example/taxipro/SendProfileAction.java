/*
 * Reacts to layout changes by resizing views in one of three screens, chosen by kind. Kind 0 fits
 * the overlay in AdPlayerActivity, kind 1 scales the profile form of MainActivity to the host
 * width, and any other kind pads and frames the stand list in StandListActivity. The owner must be
 * the activity matching the kind, or the cast fails. Each branch compares the new values with the
 * current ones before calling setLayoutParams, because that call requests another layout pass,
 * which would fire this listener again.
 */
package com.example.taxipro;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class SendProfileAction implements View.OnLayoutChangeListener {
    public final int kind;
    public final BaseActivity owner;
    public final View target;

    public SendProfileAction(BaseActivity owner, View target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        View view = target;
        switch (kind) {
        case 0:
            // Kind 0 waits until the root has a non-zero size. The overlay height is 19% of the
            // root's shorter side, its width is limited to the root width minus both 8 dp margins,
            // and each dimension is at least 1 px.
            AdPlayerActivity activity = (AdPlayerActivity) owner;
            FrameLayout root = (FrameLayout) view;

            if (root.getWidth() > 0 && root.getHeight() > 0) {
                int margin = Math.round(8f * activity.getResources().getDisplayMetrics().density);
                // Example: a 1080 × 1920 root at density 2.75 gives a 22 px margin, size =
                // round(205.2) = 205, and width = min(1036, computeWidth(205)).
                int size = Math.round(Math.min(root.getWidth(), root.getHeight()) * 0.19f);
                int obtainedWidth = Math.min(root.getWidth() - margin * 2, activity.overlayView.computeWidth(size));

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activity.overlayView.getLayoutParams();

                if (lp.width != Math.max(1, obtainedWidth) || lp.height != Math.max(1, size)
                        || lp.rightMargin != margin || lp.bottomMargin != margin) {
                    lp.width = Math.max(1, obtainedWidth);
                    lp.height = Math.max(1, size);
                    lp.rightMargin = margin;
                    lp.bottomMargin = margin;

                    activity.overlayView.setLayoutParams(lp);
                }
            }
        break;
        case 1:
            MainActivity main = (MainActivity) owner;
            int orientation = main.getResources().getConfiguration().orientation;
            boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
            // Form units are scaled by the host width over 709 in portrait. In landscape the
            // smaller of width over 1536 and screen height over 709 is used. Example: a 1080 px
            // portrait width gives about 1.523, a form height of round(950 × 1.523) = 1447 and a
            // text size of about 64 px.
            float screenScaling = isLandscape
                    ? Math.min(v.getWidth() / 1536f, main.getResources().getDisplayMetrics().heightPixels / 709f)
                    : v.getWidth() / 709f;
            int cityButtonHeight = Math.round((isLandscape ? 600f : 950f) * screenScaling);
            FrameLayout.LayoutParams profileLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            // centre the form when it fits, otherwise pin it to the top
            int profileGravity = cityButtonHeight <= v.getHeight() ? Gravity.CENTER_VERTICAL : Gravity.TOP;


            if (profileLayoutParams.height != cityButtonHeight || profileLayoutParams.gravity != profileGravity) {
                profileLayoutParams.height = cityButtonHeight;
                profileLayoutParams.gravity = profileGravity;
                view.setLayoutParams(profileLayoutParams);
            }
            int[] ids = {R.id.editCityName, R.id.editCountName, R.id.editPoiName, R.id.tvLocationPrompt, R.id.tvMessage};
            for (int id : ids) {
                TextView textView = main.findViewById(id);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42f * screenScaling);
                // mutate() gives this view its own copy of the background, so changing the radius
                // and stroke does not change other views that share the drawable. The stroke stays
                // at least 1 px on small scales.
                Drawable drawable = textView.getBackground().mutate();
                if (drawable instanceof GradientDrawable textBackground) {
                    textBackground.setCornerRadius(28f * screenScaling);
                    textBackground.setStroke(Math.max(1, Math.round(4f * screenScaling)), 0xFF777777);
                }
            }
            int[] inputIds = {R.id.etRegistrationNumber, R.id.etPartnerNumber};
            for (int inputId : inputIds) {
                EditText input = main.findViewById(inputId);
                input.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36f * screenScaling);
                Drawable[] compoundDrawables = input.getCompoundDrawablesRelative();
                // Only the start icon is kept, sized to a square of 36 scaled units. The drawables
                // are reset only when the bounds differ or another slot is filled, which avoids
                // re-setting them on every pass.
                if (compoundDrawables[0] != null) {
                    int iconSize = Math.round(36f * screenScaling);
                    if (!compoundDrawables[0].getBounds().equals(new Rect(0, 0, iconSize, iconSize))
                            || compoundDrawables[1] != null || compoundDrawables[2] != null || compoundDrawables[3] != null) {
                        compoundDrawables[0].setBounds(0, 0, iconSize, iconSize);
                        input.setCompoundDrawablesRelative(compoundDrawables[0], null, null, null);
                    }
                }
                int drawablePadding = Math.round(16f * screenScaling);
                if (input.getCompoundDrawablePadding() != drawablePadding) {
                    input.setCompoundDrawablePadding(drawablePadding);
                }
                int startPadding = Math.round(20f * screenScaling);
                // The partner field reserves 88 scaled units at its end, the same size used below
                // for the save button. The other field uses 20.
                int endPadding = Math.round((inputId == R.id.etPartnerNumber ? 88f : 20f) * screenScaling);
                input.setPaddingRelative(startPadding, 0, endPadding, 0);
                Drawable drawable = input.getBackground().mutate();
                if (drawable instanceof GradientDrawable textBackground) {
                    textBackground.setCornerRadius(28f * screenScaling);
                    textBackground.setStroke(Math.max(1, Math.round(4f * screenScaling)), 0xFF777777);
                }
            }
            View saveButton = main.findViewById(R.id.btnSavePartner);
            ViewGroup.LayoutParams saveLayoutParams = saveButton.getLayoutParams();
            int saveSize = Math.round(88f * screenScaling);
            if (saveLayoutParams.width != saveSize || saveLayoutParams.height != saveSize) {
                saveLayoutParams.width = saveSize;
                saveLayoutParams.height = saveSize;
                saveButton.setLayoutParams(saveLayoutParams);
            }
            int savePadding = Math.round(26f * screenScaling);
            // Padding is set on every pass. Unlike the size, it does not go through
            // setLayoutParams.
            saveButton.setPadding(savePadding, savePadding, savePadding, savePadding);
            break;
        default:
            // The default kind pads both sides of the stand list by a width derived from the
            // anchor button's shorter side. The city and count texts get the same inset plus 16 dp
            // or 8 dp. Once the separator buttons have been measured, the list frame's margins are
            // fitted to the drawable bounds of the four separators.
            StandListActivity standListActivity = (StandListActivity) owner;
            ImageButton anchor = (ImageButton) view;
            int standContentWidth = FlightUtils.toScaledPx(Math.min(anchor.getWidth(), anchor.getHeight()));
            if (standListActivity.standList.getPaddingLeft() != standContentWidth
                    || standListActivity.standList.getPaddingRight() != standContentWidth) {
                standListActivity.standList.setPadding(standContentWidth, standListActivity.standList.getPaddingTop(), standContentWidth, standListActivity.standList.getPaddingBottom());
            }
            int textPaddingStart = Math.round(16f * standListActivity.getResources().getDisplayMetrics().density);
            int textPaddingEnd = Math.round(8f * standListActivity.getResources().getDisplayMetrics().density);
            int cityPaddingStart = standContentWidth + textPaddingStart;
            standListActivity.cityText.setPadding(cityPaddingStart, standListActivity.cityText.getPaddingTop(), textPaddingEnd, standListActivity.cityText.getPaddingBottom());
            // The count text mirrors the city text, with the small 8 dp padding at its start and
            // the wide inset at its end.
            standListActivity.countText.setPadding(textPaddingEnd, 0, cityPaddingStart, 0);
            View standRoot = standListActivity.findViewById(R.id.standListRoot);
            View listFrame = standListActivity.findViewById(R.id.standList);
            ImageButton leftSelected = standListActivity.findViewById(R.id.btnLeftSeparatorSelected);
            ImageButton leftNormal = standListActivity.findViewById(R.id.btnLeftSeparator);
            ImageButton rightSelected = standListActivity.findViewById(R.id.btnRightSeparatorSelected);
            ImageButton rightNormal = standListActivity.findViewById(R.id.btnRightSeparator);

            // Until the separators have been laid out, their sizes are zero and the drawable
            // bounds would be meaningless, so the margins are left unchanged.
            if (leftSelected.getWidth() != 0 && rightSelected.getHeight() != 0) {
                RectF selectedLeft = StandListActivity.getDrawableBounds(leftSelected);
                RectF normalLeft = StandListActivity.getDrawableBounds(leftNormal);
                RectF selectedRight = StandListActivity.getDrawableBounds(rightSelected);
                RectF normalRight = StandListActivity.getDrawableBounds(rightNormal);
                int marginLeft;
                int marginRight;
                int marginTop;
                int marginBottom;
                // A root wider than it is tall is treated as landscape, where the selected pair
                // sits one above the other. The vertical gap between them, never negative, widens
                // the left and right margins. Example: a selected left bottom of 400 and a
                // selected right top of 430 give a 30 px gap.
                if (standRoot.getWidth() > standRoot.getHeight()) {
                    float verticalGap = Math.max(0f, selectedRight.top - selectedLeft.bottom);
                    marginLeft = Math.round(Math.max(selectedLeft.right, selectedRight.right) + verticalGap - leftSelected.getRight());
                    marginRight = Math.round(leftNormal.getLeft() - Math.min(normalLeft.left, normalRight.left) + verticalGap);
                    marginTop = Math.round(Math.min(selectedLeft.top, normalLeft.top));
                    marginBottom = Math.round(standRoot.getHeight() - Math.max(selectedRight.bottom, normalRight.bottom));
                } else {
                    // In portrait the gap between the selected and normal left drawables is used
                    // in the same way, to widen the top and bottom margins.
                    float horizontalGap = Math.max(0f, normalLeft.left - selectedLeft.right);
                    marginLeft = Math.round(Math.min(selectedLeft.left, selectedRight.left));
                    marginRight = Math.round(standRoot.getWidth() - Math.max(normalLeft.right, normalRight.right));
                    marginTop = Math.round(Math.max(selectedLeft.bottom, normalLeft.bottom) + horizontalGap - leftSelected.getBottom());
                    marginBottom = Math.round(rightSelected.getTop() - Math.min(selectedRight.top, normalRight.top) + horizontalGap);
                }

                ViewGroup.MarginLayoutParams listLayoutParams = (ConstraintLayout.LayoutParams) listFrame.getLayoutParams();
                if (listLayoutParams.leftMargin != marginLeft || listLayoutParams.topMargin != marginTop || listLayoutParams.rightMargin != marginRight || listLayoutParams.bottomMargin != marginBottom) {
                    listLayoutParams.leftMargin = marginLeft;
                    listLayoutParams.topMargin = marginTop;
                    listLayoutParams.rightMargin = marginRight;
                    listLayoutParams.bottomMargin = marginBottom;
                    // When set, start and end margins override left and right, so they get the
                    // same values to keep the margins consistent.
                    listLayoutParams.setMarginStart(marginLeft);
                    listLayoutParams.setMarginEnd(marginRight);
                    listFrame.setLayoutParams(listLayoutParams);
                }
            }
        }
    }
}
