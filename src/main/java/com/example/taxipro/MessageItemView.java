/*
 * Renders one message from a JSON object as a bordered card with two centred lines: the sender,
 * with the recipient when present, and the creation time, marked personal for some audiences. The
 * constructor fixes labels, colours, padding and background from the read flag. onMeasure
 * ellipsizes both labels to the width and records their ink heights, and onDraw spaces the two
 * lines evenly using those heights.
 */
package com.example.taxipro;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONObject;

public final class MessageItemView extends View {
    public float detailSize;
    public final int detailColor;
    public int detailHeight;
    public final float padding;
    public final Paint paint = new Paint(1);
    public final String senderLabel;
    public String displaySender;
    public final String dateLabel;

    public String displayDetail;
    public final int titleColor;
    public float titleSize;
    public final Rect textBounds = new Rect();
    public int titleHeight;

    public MessageItemView(MessagesActivity messagesActivity, JSONObject jSONObject) {
        super(messagesActivity);
        boolean zOptBoolean = jSONObject.optBoolean("read");
        StringBuilder sb = new StringBuilder();
        sb.append(jSONObject.optString("sender_name"));
        // A missing or empty recipient_name adds nothing to the sender label.
        sb.append(jSONObject.optString("recipient_name").isEmpty() ? "" : " → " + jSONObject.optString("recipient_name"));
        this.senderLabel = sb.toString();
        // An audience of "user" or "dabg" prefixes the date with the personal marker.
        this.dateLabel = ("user".equals(jSONObject.optString("audience")) || "dabg".equals(jSONObject.optString("audience")) ? "ЛИЧНО · " : "") + jSONObject.optString("created_at");
        int i2;
        // Read state wins over ApiSecrets.isDabgSender, which wins over the default blue.
        if (zOptBoolean) {
            i2 = -5592406;
        } else if (ApiSecrets.isDabgSender(jSONObject)) {
            i2 = -15360;
        } else {
            i2 = -13393944;
        }
        this.titleColor = i2;
        // Read messages draw both lines in one colour and get thinner padding and border (4
        // instead of 6); unread borders match the title colour.
        this.detailColor = zOptBoolean ? -5592406 : -1;
        this.padding = getResources().getDisplayMetrics().density * (zOptBoolean ? 4 : 6);
        this.paint.setTypeface(Typeface.createFromAsset(messagesActivity.getAssets(), "montserrat_bold.ttf"));
        RoundedStrokeDrawable roundedStrokeDrawable = new RoundedStrokeDrawable();
        roundedStrokeDrawable.setScale(getResources().getDisplayMetrics().density);
        roundedStrokeDrawable.strokeColor = zOptBoolean ? -10066330 : i2;
        roundedStrokeDrawable.strokeWidth = zOptBoolean ? 4.0f : 6.0f;
        roundedStrokeDrawable.invalidateSelf();
        setBackground(roundedStrokeDrawable);
        // The content description and focusability let a screen reader announce the card as one
        // item, starting with its read state.
        setContentDescription((zOptBoolean ? "Прочетено, " : "Непрочетено, ") + this.senderLabel + ", " + this.dateLabel);
        setFocusable(true);
    }

    public final void drawCenteredText(float f, float f2, int i, Canvas canvas, String displayDetail) {
        // displaySender and displayDetail stay null until the first onMeasure, so nothing is drawn
        // before then.
        if (displayDetail == null || displayDetail.isEmpty()) {
            return;
        }
        this.paint.setTextSize(f);
        this.paint.setColor(i);
        this.paint.getTextBounds(displayDetail, 0, displayDetail.length(), this.textBounds);
        // Subtracting the bounds' left and top places the glyphs' ink box, not the baseline,
        // centred horizontally with its top at f2.
        canvas.drawText(displayDetail, ((getWidth() - this.textBounds.width()) / 2.0f) - this.textBounds.left, f2 - this.textBounds.top, this.paint);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Splits the spare height into three equal gaps: above, between and below the lines.
        // Height 200, padding 12 and heights 40 and 30 give 106/3 ≈ 35.3, so the title top sits at
        // 47.3 and the detail top at 122.7. Too little space gives zero gaps.
        float fMax = Math.max(0.0f, ((getHeight() - (this.padding * 2.0f)) - this.titleHeight) - this.detailHeight) / 3.0f;
        drawCenteredText(this.titleSize, this.padding + fMax, this.titleColor, canvas, this.displaySender);
        drawCenteredText(this.detailSize, this.padding + (2.0f * fMax) + this.titleHeight, this.detailColor, canvas, this.displayDetail);
    }

    @Override
    public final void onMeasure(int i, int i2) {
        int size = View.MeasureSpec.getSize(i);
        // Text may use the width minus 32dp, but never less than 1px.
        float fMax = Math.max(1, size - Math.round(32 * getResources().getDisplayMetrics().density));
        this.titleSize = getResources().getDisplayMetrics().scaledDensity * 19.0f;
        this.detailSize = getResources().getDisplayMetrics().scaledDensity * 16.0f;
        this.paint.setTextSize(this.titleSize);
        this.displaySender = TextUtils.ellipsize(this.senderLabel, new TextPaint(this.paint), fMax, TextUtils.TruncateAt.END).toString();
        this.paint.setTextSize(this.titleSize);
        this.paint.getTextBounds(this.displaySender, 0, this.displaySender.length(), this.textBounds);
        this.titleHeight = this.textBounds.height();
        this.paint.setTextSize(this.detailSize);
        this.displayDetail = TextUtils.ellipsize(this.dateLabel, new TextPaint(this.paint), fMax, TextUtils.TruncateAt.END).toString();
        this.paint.setTextSize(this.detailSize);
        this.paint.getTextBounds(this.displayDetail, 0, this.displayDetail.length(), this.textBounds);
        this.detailHeight = this.textBounds.height();
        int iRound = Math.round(64 * getResources().getDisplayMetrics().density);
        int i3 = this.titleHeight + this.detailHeight;
        // The wanted height is the two ink heights plus 36dp, but at least 64dp, resolved against
        // the parent's height spec.
        setMeasuredDimension(size, View.resolveSize(Math.max(iRound, i3 + Math.round(36 * getResources().getDisplayMetrics().density)), i2));
    }
}
