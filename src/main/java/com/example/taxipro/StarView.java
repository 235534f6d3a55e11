/*
 * Draws a five-pointed star for its owning arrival card: filled when the card's flight is a
 * favourite and outlined otherwise. Its colour comes from the card's favourite button: grey when
 * disabled, light yellow when pressed, yellow otherwise. It borrows the owner's Paint and
 * overwrites its colour, stroke and style on every draw.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public final class StarView extends View
{
    public final ArrivalCardView owner;

    public StarView(ArrivalCardView owner, Context context)
    {
        super(context);
        this.owner = owner;
    }

    @Override
    public final void drawableStateChanged()
    {
        super.drawableStateChanged();
        // Any change of drawable state triggers a redraw, so the colour follows the current state.
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        float cx = getWidth() * 0.475f;
        float cy = getHeight() * 0.5f;
        float outer = getWidth() * 0.18f;
        ArrivalCardView owner = this.owner;
        float inner = outer * 0.43f;
        // Петолъчна звезда: редуват се външни и вътрешни върхове
        Path path = new Path();
        for (int i = 0; i < 10; i++)
        {
            // Ten vertices at 36° steps, starting straight up at -90°. Even vertices use the outer
            // radius and odd ones the inner radius, which is 43% of the outer.
            double angle = -Math.PI / 2.0 + i * Math.PI / 5.0;
            float r = (i % 2 == 0) ? outer : inner;
            float x = cx + (float) Math.cos(angle) * r;
            float y = cy + (float) Math.sin(angle) * r;
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        path.close();
        Paint paint = owner.paint;
        View button = owner.favoriteButton;
        int color;
        if (!button.isEnabled()) color = 0xFF777777;
        else if (button.isPressed()) color = 0xFFFFED8C;
        else color = 0xFFFFCE19;
        paint.setColor(color);
        // The stroke width follows the owning card's width, not this view's.
        paint.setStrokeWidth(owner.getWidth() * 0.006f);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (owner.isFavorite) paint.setStyle(Paint.Style.FILL);
        else paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
    }
}
