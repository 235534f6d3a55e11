/*
 * Sizes and places the login form's fields, buttons, toggles and message line by hand, scaling
 * every dimension from a reference width. onMeasure runs first: it derives scale, textOffset,
 * buttonsHeight and contentHeight, measures each child of the owning AuthScreenView at exact
 * sizes, and restyles text sizes, paddings and borders. onLayout then reads those same fields
 * through layoutTextAt to put each child at a fraction of textOffset, with the whole block
 * vertically centred when the view is taller than its content. Portrait and landscape use separate
 * constants and ratio tables, so a child moved in one orientation needs its numbers checked in
 * both.
 */
package eu.lanlenor.authtest;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public final class AuthFormLayout extends ViewGroup {

    /**
     * The screen that owns every child placed here; its child fields, windowHeight and
     * bottomPadding are read while measuring.
     */
    public final AuthScreenView owner;
    /**
     * Vertical span in pixels that the per-child ratios in onLayout are multiplied by: 1070
     * reference units in portrait, 720 in landscape, times scale.
     */
    public int textOffset;
    /**
     * Height the content needs; the measured height never drops below it, and layoutTextAt centres
     * this block in any extra height.
     */
    public int contentHeight;
    /**
     * Extra height of the message line beyond its 56-unit minimum, added to the top of every
     * Button; always zero in landscape.
     */
    public int buttonsHeight;
    public boolean landscape;
    /**
     * Pixels per reference unit, set in onMeasure before any other size is derived from it.
     */
    public float scale;

    public AuthFormLayout(AuthScreenView owner, AuthTestActivity activity) {
        super(activity);
        this.owner = owner;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        int referenceWidth = landscape ? 1536 : 709;
        // Portrait scales by width alone, e.g. a 1080 px parent gives 1080 / 709 ≈ 1.523.
        // Landscape takes the smaller of the width ratio and the screen-height ratio, e.g. 2400 /
        // 1536 ≈ 1.5625 against 1080 / 709 ≈ 1.523 picks 1.523, so the form still fits a short
        // screen.
        scale = landscape
                ? Math.min(parentWidth / (float) referenceWidth, getResources().getDisplayMetrics().heightPixels / 709f)
                : parentWidth / (float) referenceWidth;
        textOffset = Math.round((landscape ? 720 : 1070) * scale);
        // Fields and buttons share one width taken from the parent rather than from scale: 71.4%
        // in portrait and 36% in landscape, e.g. 1080 * 0.714 ≈ 771 px.
        int width = Math.round(parentWidth * (landscape ? 0.36f : 0.714f));
        int height = Math.round((landscape ? 88 : 87) * scale);
        int buttonHeight = Math.round(104 * scale);
        for (EditText editText : new EditText[]{owner.phoneField, owner.passwordField}) {
            editText.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36f * scale);
            // Index 0 is the start slot, which createField always fills; the icon is rebounded to
            // the scaled size and set back on every measure pass.
            Drawable icon = editText.getCompoundDrawablesRelative()[0];
            int iconSize = Math.round(36 * scale);
            icon.setBounds(0, 0, iconSize, iconSize);
            editText.setCompoundDrawablesRelative(icon, null, null, null);
            editText.setCompoundDrawablePadding(Math.round(16 * scale));
            // The password field leaves room on the right for its toggle views.
            editText.setPaddingRelative(Math.round(20 * scale), 0, Math.round((editText == owner.passwordField ? 166 : 20) * scale), 0);
            styleField(editText);
        }
        // Every button gets the field width; forgotButton's text size is then overridden below.
        for (Button button : new Button[]{owner.loginButton, owner.registerButton, owner.forgotButton,
                owner.googleButton, owner.contactButton, owner.exitButton}) {
            button.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42f * scale);
            int padding = Math.round(8 * scale);
            button.setPadding(padding, padding, padding, padding);
            styleField(button);
        }
        owner.forgotButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32f * scale);
        float forgotTextWidth = owner.forgotButton.getPaint().measureText(owner.forgotButton.getText().toString());
        // If the text measures 900 px and 760 px are free, the size becomes 32 * scale * 760 /
        // 900; the check against zero keeps the division defined.
        float forgotMaxWidth = width - owner.forgotButton.getPaddingLeft() - owner.forgotButton.getPaddingRight();
        // Shrinks the text so that it fits on one line.
        if (forgotTextWidth > forgotMaxWidth && forgotTextWidth > 0f) {
            owner.forgotButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32f * scale * forgotMaxWidth / forgotTextWidth);
        }
        owner.togglePasswordButton.measure(
                MeasureSpec.makeMeasureSpec(Math.round(88 * scale), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.round(88 * scale), MeasureSpec.EXACTLY));
        owner.keyboardToggle.measure(
                MeasureSpec.makeMeasureSpec(Math.round(78 * scale), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.round(88 * scale), MeasureSpec.EXACTLY));
        owner.keyboardToggle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24f * scale);
        int toggleTouchPad = Math.round(26 * scale);
        owner.togglePasswordButton.setPadding(toggleTouchPad, toggleTouchPad, toggleTouchPad, toggleTouchPad);
        owner.errorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28f * scale);
        owner.errorText.setMinHeight(Math.round(56 * scale));
        owner.errorText.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // In portrait, a message taller than its 56-unit minimum, such as one wrapped to two
        // lines, pushes the buttons down by the excess; landscape keeps the message in the field
        // column, away from the buttons, so they do not move.
        buttonsHeight = landscape
                ? 0
                : Math.max(0, owner.errorText.getMeasuredHeight() - Math.round(56 * scale));
        int errorTop = Math.round(textOffset * (landscape ? 0.5f : 0.236f));
        // Content ends at the lower of two points: the end of the reference span plus the button
        // shift, or the bottom of the message line.
        contentHeight = Math.max(textOffset + buttonsHeight, errorTop + owner.errorText.getMeasuredHeight());

        // Height is at least the visible area the owner last measured minus the scroll view's
        // bottom padding, so short content can be centred while taller content makes the scroll
        // view scroll.
        setMeasuredDimension(
                parentWidth,
                Math.max(contentHeight, Math.max(0, owner.windowHeight - owner.bottomPadding)));
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int position;
        int width = getWidth();
        // Fields and the message share one left edge, centred in portrait and at 10% of the spare
        // width in landscape; buttons sit at 90% in landscape, giving two columns.
        position = Math.round((width - owner.phoneField.getMeasuredWidth()) * (landscape ? 0.10f : 0.50f));
        int centerX = Math.round((width - owner.loginButton.getMeasuredWidth()) * (landscape ? 0.90f : 0.50f));
        layoutTextAt(owner.phoneField, position, landscape ? 0.192f : 0.044f);
        layoutTextAt(owner.passwordField, position, landscape ? 0.338f : 0.140f);
        layoutTextAt(owner.forgotButton, centerX, landscape ? 0.33f : 0.517f);
        layoutTextAt(owner.loginButton, centerX, landscape ? 0.02f : 0.292f);
        layoutTextAt(owner.registerButton, centerX, landscape ? 0.175f : 0.404f);
        layoutTextAt(owner.errorText, position, landscape ? 0.500f : 0.236f);
        layoutTextAt(owner.googleButton, centerX, landscape ? 0.485f : 0.630f);
        layoutTextAt(owner.contactButton, centerX, landscape ? 0.64f : 0.743f);
        layoutTextAt(owner.exitButton, centerX, landscape ? 0.795f : 0.856f);

        // The password toggle and the keyboard toggle sit inside the right end of the password field.
        int right = owner.passwordField.getRight();
        // Centres the toggle vertically on the password field, so the field must already be laid
        // out, as it is above.
        int top = owner.passwordField.getTop()
                + (owner.passwordField.getHeight() - owner.togglePasswordButton.getMeasuredHeight()) / 2;
        owner.togglePasswordButton.layout(
                right - owner.togglePasswordButton.getMeasuredWidth(),
                top,
                owner.passwordField.getRight(),
                top + owner.togglePasswordButton.getMeasuredHeight());
        // The keyboard toggle sits directly left of the password toggle; their widths, 88 + 78 =
        // 166 units, match the end padding given to the password field in onMeasure.
        owner.keyboardToggle.layout(
                right - owner.togglePasswordButton.getMeasuredWidth() - owner.keyboardToggle.getMeasuredWidth(),
                top,
                right - owner.togglePasswordButton.getMeasuredWidth(),
                top + owner.keyboardToggle.getMeasuredHeight());
    }

    /**
     * Gives a field or button rounded corners and a grey border scaled with the form. The cast
     * requires a GradientDrawable background, and mutate() keeps the change off other views that
     * share the same drawable resource.
     */
    public final void styleField(TextView view) {
        GradientDrawable background = (GradientDrawable) view.getBackground().mutate();
        background.setCornerRadius(28 * scale);
        // The stroke stays at least 1 px so the border cannot vanish at a small scale.
        background.setStroke(Math.max(1, Math.round(4 * scale)), 0xFF777777);
    }

    public final void layoutTextAt(TextView view, int left, float offsetRatio) {
        // Spare height is split evenly above and below the content, and never goes negative when
        // the content is taller than the view.
        int safeTop = Math.max(0, (getHeight() - contentHeight) / 2);
        // With textOffset 1630 and ratio 0.292, a button's base top is round(1630 * 0.292) = 476
        // px, then safeTop is added, plus buttonsHeight for buttons.
        int top = Math.round(textOffset * offsetRatio) + safeTop;
        // Buttons move down by the extra height of a multi-line error text.
        if (view instanceof Button) {
            top += buttonsHeight;
        }
        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }
}
