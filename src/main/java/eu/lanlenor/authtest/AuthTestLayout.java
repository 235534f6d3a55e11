/*
 * Builds a full-screen login screen by hand: a cropped background image under a translucent black
 * scrim, text labels, an icon, a hidden code-entry form, a rounded action button and a version
 * footer. Children are added in the constructor and positioned by one shared computeLayout(),
 * which returns ten rectangles as {left, top, width, height} in the same order as the child arrays
 * in onMeasure and onLayout. onMeasure sizes each child exactly to its rectangle and derives text
 * size from the rectangle height, and onLayout places the children. Landscape puts the text in a
 * left column and the controls on the right; portrait stacks everything in one column.
 */
package eu.lanlenor.authtest;

import com.example.taxipro.R;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.taxipro.NotificationHelper;

public final class AuthTestLayout extends ViewGroup {

    /**
     * Shows the background image, cropped to fill the whole view, and hidden from accessibility
     * services.
     */
    public final ImageView logo;

    /**
     * Black at alpha 0x75, about 46% opaque, laid over the logo so the text above stays readable.
     */
    public final View scrim;

    public final EdgeIgnoringTextView welcomeLabel, titleLabel, hintLabel, messageLabel, footerLabel;

    public final ImageView icon;

    /**
     * Starts GONE but is still measured and laid out on every pass, because the child arrays
     * include it whatever its visibility.
     */
    public final CodeEntryView codeForm;

    public final EdgeIgnoringTextView actionButton;

    /**
     * Shared drawable for actionButton; its corner radius and stroke are set again on every
     * measure from the button's height.
     */
    public final GradientDrawable background = new GradientDrawable();

    public AuthTestLayout(AuthTestActivity context) {

        super(context);

        setBackgroundColor(Color.BLACK);

        logo = new ImageView(context);

        logo.setImageResource(R.drawable.auth_login_background);

        logo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        logo.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

        addView(logo);

        scrim = new View(context);

        scrim.setBackgroundColor(0x75000000);

        scrim.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

        addView(scrim);

        // createLabel adds each label as a child, so the order of these calls and of the addView
        // calls fixes the drawing order.
        welcomeLabel = createLabel(0xFFFFC400, "WELCOME");

        titleLabel = createLabel(Color.WHITE, "");

        hintLabel = createLabel(0xFF38BDF8, "");

        messageLabel = createLabel(Color.WHITE, "");

        icon = new ImageView(context);

        icon.setImageResource(R.drawable.auth_accessibility_icon);

        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        icon.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

        addView(icon);

        codeForm = new CodeEntryView(context);

        addView(codeForm);

        codeForm.setVisibility(GONE);

        actionButton = createLabel(Color.WHITE, "");

        background.setColor(0xFF064B2D);

        actionButton.setBackground(background);

        actionButton.setClickable(true);

        actionButton.setFocusable(true);

        // Added last, so the footer is drawn above everything else.
        footerLabel = createLabel(0xFFBBBBBB, ReminderManager.getAppVersionLabel(context));

    }

    /**
     * Creates a centred, single-line label in the bundled bold font, adds it to this layout and
     * returns it; the typeface is loaded from assets again on each call.
     */
    public final EdgeIgnoringTextView createLabel(int color, String text) {

        EdgeIgnoringTextView label = new EdgeIgnoringTextView(getContext());

        label.setText(text);

        label.setTextColor(color);

        label.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "montserrat_bold.ttf"));

        label.setGravity(Gravity.CENTER);

        label.setSingleLine(true);

        // Removes the extra font padding so the glyphs fit the exact-height box that onMeasure
        // assigns.
        label.setIncludeFontPadding(false);

        addView(label);

        return label;

    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {

        // Takes the size the parent offers and ignores the spec mode, so the layout always fills
        // the space it is given.
        int width = MeasureSpec.getSize(widthSpec);

        int height = MeasureSpec.getSize(heightSpec);

        setMeasuredDimension(width, height);

        // computeLayout reads getMeasuredWidth and getMeasuredHeight, so it has to run after
        // setMeasuredDimension above.
        int[][] bounds = computeLayout();

        // Must keep the same order as the rectangles from computeLayout and the array in onLayout;
        // a mismatch would give a child another child's box.
        View[] children = {

            logo, scrim, welcomeLabel, titleLabel, hintLabel, messageLabel, icon, codeForm, actionButton, footerLabel

        };

        for (int index = 0; index < children.length; index++) {

            int[] rect = bounds[index];

            if (children[index] instanceof TextView) {

                TextView textView = (TextView) children[index];

                // Text size is 75% of the box height with a floor of 10 px, so a 100 px box gives
                // 75.
                int textSize = Math.max(10, Math.round(rect[3] * 0.75F));

                // On API 26 and up the size goes to NotificationHelper.setAutoSizeUniform; older
                // versions get a fixed pixel size of 80% of it, e.g. 60 px for a 100 px box.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    NotificationHelper.setAutoSizeUniform(textView, textSize);

                } else {

                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.80F);

                }

            }

            // Sizes are clamped to at least 1 px and measured EXACTLY, so children never pick
            // their own size.
            children[index].measure(

                MeasureSpec.makeMeasureSpec(Math.max(1, rect[2]), MeasureSpec.EXACTLY),

                MeasureSpec.makeMeasureSpec(Math.max(1, rect[3]), MeasureSpec.EXACTLY));

        }

        // Index 8 is the action button: a 100 px tall button gets a 24 px corner radius and a 7 px
        // grey border (6.5 rounded), and never less than 2 px.
        background.setCornerRadius(bounds[8][3] * 0.24F);

        background.setStroke(Math.max(2, Math.round(bounds[8][3] * 0.065F)),

            0xFF666060);

    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // Recomputes the same rectangles from the measured size instead of keeping them from
        // onMeasure; coordinates are relative to this view, so the parent offsets are not used.
        int[][] bounds = computeLayout();

        View[] children = {

            logo, scrim, welcomeLabel, titleLabel, hintLabel, messageLabel, icon, codeForm, actionButton, footerLabel

        };

        for (int index = 0; index < children.length; index++) {

            int[] rect = bounds[index];

            // Rectangles hold width and height, so right and bottom are found by adding them to
            // left and top.
            children[index].layout(

                rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3]);

        }

    }

    /**
     * Returns the ten child rectangles as {left, top, width, height}, computed only from the
     * measured size. Landscape values are built first, and portrait overwrites them.
     */
    public final int[][] computeLayout() {

        int width = getMeasuredWidth();

        int height = getMeasuredHeight();

        // Horizontal margin is 5% of the width, e.g. 50 px at 1000 px.
        int margin = Math.round(width * 0.05F);

        int[] background = new int[] {

            0, 0, width, height

        };

        int[] scrim = new int[] {

            0, 0, width, height

        };

        // Landscape left column: each box is width / 2 - 2 * margin wide (400 px at width 1000),
        // and its top and height are fractions of the screen height.
        int[] welcome = new int[] {

            margin, Math.round(height * 0.08F), width / 2 - 2 * margin, Math.round(height * 0.14F)

        };

        int[] title = new int[] {

            margin, Math.round(height * 0.25F), width / 2 - 2 * margin, Math.round(height * 0.17F)

        };

        int[] hint = new int[] {

            margin, Math.round(height * 0.45F), width / 2 - 2 * margin, Math.round(height * 0.12F)

        };

        int[] message = new int[] {

            margin, Math.round(height * 0.65F), width / 2 - 2 * margin, Math.round(height * 0.16F)

        };

        int iconSize = Math.round(height * 0.14F);

        int[] iconBounds = new int[] {

            width - margin - iconSize, Math.round(height * 0.05F), iconSize, iconSize

        };

        // The right column starts just past the middle, at 500 + 25 = 525 for width 1000, and ends
        // one margin from the right edge, so it is 425 px wide.
        int codeMargin = width / 2 + margin / 2;

        int[] code = new int[] {

            codeMargin, Math.round(height * 0.42F), width - codeMargin - margin, Math.round(height * 0.16F)

        };

        int[] button = new int[] {

            codeMargin, Math.round(height * 0.65F), width - codeMargin - margin, Math.round(height * 0.19F)

        };

        int[] footer = new int[] {

            codeMargin, Math.round(height * 0.88F), width - codeMargin - margin, Math.round(height * 0.08F)

        };

        // Square and portrait screens replace every box except the background and scrim with one
        // full-width column of width - 2 * margin.
        if (width <= height) {

            welcome = new int[] {

                margin, Math.round(height * 0.09F), width - 2 * margin, Math.round(height * 0.09F)

            };

            title = new int[] {

                margin, Math.round(height * 0.21F), width - 2 * margin, Math.round(height * 0.10F)

            };

            hint = new int[] {

                margin, Math.round(height * 0.34F), width - 2 * margin, Math.round(height * 0.07F)

            };

            message = new int[] {

                margin, Math.round(height * 0.48F), width - 2 * margin, Math.round(height * 0.12F)

            };

            // In portrait the icon is sized from the width, not the height, and sits one margin
            // from the top-right corner.
            iconSize = Math.round(width * 0.12F);

            iconBounds = new int[] {

                width - margin - iconSize, margin, iconSize, iconSize

            };

            code = new int[] {

                margin, Math.round(height * 0.70F), width - 2 * margin, Math.round(height * 0.09F)

            };

            button = new int[] {

                margin, Math.round(height * 0.82F), width - 2 * margin, Math.round(height * 0.10F)

            };

            footer = new int[] {

                margin, Math.round(height * 0.94F), width - 2 * margin, Math.round(height * 0.04F)

            };

        }

        // These names feed the returned array in child order; index 8 must stay the button,
        // because onMeasure styles the shared drawable from it.
        int[] logoBounds = background;

        int[] scrimBounds = scrim;

        int[] welcomeBounds = welcome;

        int[] titleBounds = title;

        int[] hintBounds = hint;

        int[] messageBounds = message;

        int[] iconItemBounds = iconBounds;

        int[] codeFormBounds = code;

        int[] buttonBounds = button;

        int[] footerBounds = footer;

        return new int[][] {

            logoBounds, scrimBounds, welcomeBounds, titleBounds, hintBounds, messageBounds,

            iconItemBounds, codeFormBounds, buttonBounds, footerBounds

        };

    }

}
