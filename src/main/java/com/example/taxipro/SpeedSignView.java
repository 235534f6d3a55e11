/*
 * Draws a warning-sign card: a rounded, framed panel with an icon for the warning type, an
 * optional source label, and a red-ringed limit badge for camera types or the АПИ source. Below
 * these it shows a distance readout over a road graphic, inside a border whose colour depends on
 * that distance. Callers set content through setData, which normalizes the type, picks and decodes
 * the icon and then calls setSpeed. setSpeed refreshes the accessibility description and
 * invalidates the view. onMeasure keeps 1132 by 1492 proportions, and onDraw scales everything
 * into that design space. Static helpers size rows and icons from the real display metrics.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.Locale;


public final class SpeedSignView extends View
    {
        /**
         * Returns the full physical display size from the window manager's default display,
         * falling back to the resource metrics when no window manager service is available. A new
         * object is returned in both cases.
         */
        public static DisplayMetrics real(Context context)
        {
            DisplayMetrics metrics = new DisplayMetrics();

            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null)
            {
                windowManager.getDefaultDisplay().getRealMetrics(metrics);
                return metrics;
            }

            metrics.setTo(context.getResources().getDisplayMetrics());
            return metrics;
        }

        public static int getRowHeight(Context context)
        {
            DisplayMetrics metrics = real(context);
            // Row height is 9.5% of the real screen height, rounded; a screen 2400 px high gives
            // 228.
            return Math.max(0, Math.round(metrics.heightPixels * 0.095f));
        }

        public static int getIconSize(Context context, String type)
        {
            DisplayMetrics metrics = real(context);

            final int width = metrics.widthPixels;
            final int height = metrics.heightPixels;
            final int sticker = Math.round(24 * metrics.density);
            final int minSide = Math.min(width, height);
            final int max = Math.round(minSide * 0.64f);
            final int top = Math.max(0, Math.round(height * 0.095f));
            final int bottom = Math.max(1, height - top - Math.max(0, sticker));
            final int allowed = (int)Math.floor(bottom * 0.75f);
            // The result is the smaller of 64% of the short side and 75% of the height left after
            // the top row and a 24 dp sticker. Example: 1080 by 2400 at density 2.75 gives sticker
            // 66, max 691, top 228, bottom 2106 and allowed 1579, so the result is 691.
            final int result = Math.max(1, Math.min(max, allowed));

            final String normalized = TaxiUtils.normalizeType(type);

            // Camera signs get a slightly larger icon, still limited by the free height.
            if ("camera".equals(normalized) || "fixed_camera".equals(normalized))
            {
                final int cameraTop = Math.max(0, Math.round(height * 0.095f));
                final int cameraBottom = Math.max(1, height - cameraTop - Math.max(0, sticker));
                final int cameraAllowed = (int)Math.floor(cameraBottom * 0.75f);
                // In the 1080 by 2400 example, grown is round(691 * 1.10) = 760, which is below
                // both the width and the allowed 1579, so 760 is returned.
                final int grown = Math.round(result * 1.10f);
                return Math.max(1, Math.min(Math.min(width, grown), cameraAllowed));
            }

            return result;
        }

        /**
         * One Paint serves every step of onDraw, so each step sets the style, colour, typeface,
         * size and alignment it needs. Whatever is left set carries into the next step and the
         * next frame.
         */
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public final Typeface numberTypeface;
        public final Typeface unitTypeface;
        public final Rect textBounds = new Rect();

        /**
         * Icon target squares in the design space, all centred on (566, 566): 996 wide for
         * type-specific icons, 884 for generic ones and 740 for compact placeholders.
         */
        public final RectF bigIconRect = new RectF(68, 68, 1064, 1064);
        public final RectF iconRect = new RectF(124, 124, 1008, 1008);
        public final RectF compactRect = new RectF(196, 196, 936, 936);

        public String type = "camera";
        /**
         * When source equals АПИ, the alternate frame is used, the badge reads АПИ and the top
         * label is suppressed.
         */
        public String source = "";
        public int limitKm = 0;
        /**
         * Holds the distance shown, in metres, not a velocity; setSpeed keeps it finite and
         * non-negative.
         */
        public float speed = 0f;
        /**
         * When set, onDraw draws a cropped part of icon instead of the whole bitmap; setData
         * always turns it off.
         */
        public boolean showPhoto = false;
        public boolean compact = false;
        public boolean useTypeIcon = false;
        /**
         * Switches the readout to kilometres with one decimal instead of rounded metres.
         */
        public boolean kilometers = false;
        public Bitmap icon;
        public final Bitmap iconNormal;
        public final Bitmap iconAlt;

        public SpeedSignView(Context context)
        {
            super(context);

            numberTypeface = Typeface.createFromAsset(context.getAssets(),
                    "jetbrains_mono_extra_bold.ttf");

            unitTypeface = Typeface.createFromAsset(context.getAssets(),
                    "montserrat_semibold.ttf");

            // Both frame bitmaps are decoded once at full resolution, and onDraw chooses between
            // them on each frame.
            iconNormal = decodeIcon(R.drawable.sign_frame, 1);
            iconAlt = decodeIcon(R.drawable.sign_frame_camera, 1);
        }

        public final Bitmap decodeIcon(int resource, int sampleSize)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inScaled false keeps the bitmap at its pixel size regardless of screen density.
            // inSampleSize 2 halves each dimension, leaving a quarter of the pixels.
            options.inScaled = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeResource(getResources(), resource, options);
        }

        /**
         * Maps a normalized type to its generic icon. flood and floot share one icon, as do sos
         * and panic, and any unknown type falls back to the other icon.
         */
        public static int iconResourceFor(String type)
        {
            String normalized = TaxiUtils.normalizeType(type);

            switch (normalized)
            {
                case "strike":
                    return R.drawable.strike;
                case "repair":
                    return R.drawable.repairs;
                case "dai":
                    return R.drawable.da_i;
                case "daimov":
                    return R.drawable.dai_mobile;
                case "ptp":
                    return R.drawable.ptp;
                case "camera":
                    return R.drawable.speed_camera_generic;
                case "fixed_camera":
                    return R.drawable.speed_camera_fixed;
                case "police":
                    return R.drawable.police;
                case "closed":
                    return R.drawable.road_closed;
                case "flood":
                case "floot":
                    return R.drawable.floot;
                case "fire":
                    return R.drawable.fire;
                case "led":
                    return R.drawable.led;
                case "sos":
                case "panic":
                    return R.drawable.sos;
                case "test":
                    return R.drawable.test_type;
                case "hail":
                    return R.drawable.hail;
                default:
                    return R.drawable.other;
            }
        }

        public final void setData(String type, int limitKm, float speed, boolean compact)
        {
            this.compact = compact;

            showPhoto = false;

            this.type = TaxiUtils.normalizeType(type);
            this.limitKm = limitKm;

            int image = 0;

            String normalized = TaxiUtils.normalizeType(this.type);

            // Types listed here have a type-specific icon; any other type, such as police or led,
            // leaves image at 0. danger appears only in this list, so outside compact mode it gets
            // the test icon, while iconResourceFor would send it to the fallback.
            switch (normalized)
            {
                case "strike":
                    image = R.drawable.strike_alt;
                    break;
                case "repair":
                    image = R.drawable.repairs_alt;
                    break;
                case "dai":
                    image = R.drawable.da_i_alt;
                    break;
                case "ptp":
                    image = R.drawable.ptp_alt;
                    break;
                case "camera":
                    image = R.drawable.speed_camera_alt;
                    break;
                case "fixed_camera":
                    image = R.drawable.speed_camera_fixed_alt;
                    break;
                case "flood":
                case "floot":
                    image = R.drawable.floot_alt;
                    break;
                case "hail":
                    image = R.drawable.hail_alt;
                    break;
                case "test":
                case "danger":
                    image = R.drawable.test_type_alt;
                    break;
                case "closed":
                    image = R.drawable.road_closed_alt;
                    break;
            }

            // A type-specific icon is used only outside compact mode; compact mode always shows
            // the placeholder, whatever the type.
            useTypeIcon = !compact && image != 0;
            int resource;

            if (compact)
            {
                resource = R.drawable.camera_placeholder;
            }
            else if (useTypeIcon)
            {
                resource = image;
            }
            else
            {
                resource = iconResourceFor(this.type);
            }

            // Placeholder and type-specific icons are decoded at half size in each dimension and
            // generic icons at full size. The bitmap is replaced on every call.
            icon = decodeIcon(
                    resource,
                    compact || useTypeIcon ? 2 : 1
            );

            // setSpeed finishes the update, rebuilding the content description for the new type
            // and limit and invalidating the view.
            setSpeed(speed);
        }

        public final boolean isCamera()
        {
            return "camera".equals(type) || "fixed_camera".equals(type);
        }

        public final void setSpeed(float value)
        {
            // A NaN or infinite value is ignored, and the previous distance is kept.
            if (!Float.isFinite(value))
            {
                return;
            }

            speed = Math.max(0f, value);

            // The description gives the kind label, then the distance from TaxiUtils.roundUpTo20
            // in metres, then the source when one is set. For camera types it ends with either the
            // limit in km/h or a note that no limit is set.
            setContentDescription(
                    RoadSignalParser.getKindLabel(type, false)
                            + ", " + TaxiUtils.roundUpTo20(speed) + " метра"
                            + (source.isEmpty()
                            ? ""
                            : ", източник " + source)
                            + (isCamera()
                            ? (limitKm > 0
                            ? ", ограничение " + limitKm + " километра в час"
                            : ", ограничението не е зададено")
                            : "")
            );

            invalidate();
        }

        @Override
        public final void onMeasure(
                int widthMeasureSpec,
                int heightMeasureSpec)
        {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // Height comes from the width through DimensionUtils.computeHeight with the 1492
            // design height and 1132 design width, keeping the sign's proportions; the height spec
            // is not consulted.
            setMeasuredDimension(
                    width,
                    DimensionUtils.computeHeight(
                            width,
                            1492f,
                            1132f
                    )
            );
        }

        @Override
        public final void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            int restore = canvas.save();

            // All drawing below uses a fixed 1132 x 1492 design space.
            canvas.scale(
                    getWidth() / 1132f,
                    getHeight() / 1492f
            );

            Path background = new Path();
            background.addRoundRect(
                    new RectF(4, 4, 1128, 1488),
                    110,
                    110,
                    Path.Direction.CW
            );

            // The outer clip rounds the corners of everything drawn afterwards, including the
            // frame bitmap and the border.
            canvas.clipPath(background);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);

            // Camera types and the АПИ source use the alternate frame, which is stretched over the
            // whole design area.
            canvas.drawBitmap(
                    isCamera()
                     || "АПИ".equals(source)
                            ? iconAlt
                            : iconNormal,
                    null,
                    new RectF(
                            0,
                            0,
                            1132,
                            1492
                    ),
                    paint
            );

            // The inner clip applies only to the road band. restoreToCount(inner) removes it again
            // and leaves the outer clip and the scale in place.
            int inner = canvas.save();

            Path innerRoad = new Path();
            innerRoad.addRoundRect(
                    new RectF(28, 28, 1104, 1464),
                    84,
                    84,
                    Path.Direction.CW
            );

            canvas.clipPath(innerRoad);

            paint.setColor(0xFF041B2E);
            canvas.drawRect(28, 1070, 1104, 1464, paint);

            // The lane is a trapezoid 296 wide at y 1070 and 294 wide at y 1464, shifted about 130
            // to the left at the bottom, drawn in a slightly lighter shade over the road band.
            Path lane = new Path();

            lane.moveTo(442, 1070);
            lane.lineTo(738, 1070);
            lane.lineTo(608, 1464);
            lane.lineTo(314, 1464);
            lane.close();

            paint.setColor(0xFF06213A);
            canvas.drawPath(lane, paint);

            canvas.restoreToCount(inner);

            paint.setColor(Color.WHITE);

            if (icon != null)
            {
                if (showPhoto)
                {
                    // The crop window is derived through DimensionUtils.computeHeight from the
                    // bitmap's own width and height, so it follows the bitmap's resolution.
                    Rect crop = new Rect(
                            DimensionUtils.computeHeight(icon.getWidth(), 395, 1628),
                            DimensionUtils.computeHeight(icon.getHeight(), 250, 1628),
                            DimensionUtils.computeHeight(icon.getWidth(), 1280, 1628),
                            DimensionUtils.computeHeight(icon.getHeight(), 1385, 1628)
                    );

                    // The crop is drawn 660 units tall, from y 236 to 896. Its width keeps the
                    // crop's aspect ratio, and it is centred on x 566, the middle of the 1132
                    // design width.
                    float width =
                            crop.width() * 660f / crop.height();

                    canvas.drawBitmap(
                            icon,
                            crop,
                            new RectF(
                                    566 - width / 2,
                                    236,
                                    566 + width / 2,
                                    896
                            ),
                            paint
                    );
                }
                else
                {
                    RectF target =
                            compact
                                    ? compactRect
                                    : useTypeIcon
                                    ? bigIconRect
                                    : iconRect;

                    canvas.drawBitmap(
                            icon,
                            null,
                            target,
                            paint
                    );
                }
            }

            if (!source.isEmpty() && !"АПИ".equals(source))
            {
                paint.setTypeface(unitTypeface);
                paint.setTextSize(56f);

                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(Color.WHITE);

                canvas.drawText(
                        source,
                        566,
                        110,
                        paint
                );

                // Alignment goes back to LEFT because the speed and unit text below are placed by
                // left-edge coordinates with this same Paint.
                paint.setTextAlign(Paint.Align.LEFT);
            }

            if (isCamera() || "АПИ".equals(source))
            {
                paint.setStyle(Paint.Style.FILL);

                paint.setColor(Color.BLACK);

                // Three concentric circles at (852, 914) give a black outer ring 20 wide, a red
                // ring 32 wide and a white face of radius 174.
                canvas.drawCircle(
                        852,
                        914,
                        226,
                        paint
                );

                paint.setColor(0xFFD50000);

                canvas.drawCircle(
                        852,
                        914,
                        206,
                        paint
                );

                paint.setColor(Color.WHITE);

                canvas.drawCircle(
                        852,
                        914,
                        174,
                        paint
                );

                // The badge reads АПИ for that source, otherwise the limit when it is positive, or
                // a dash when the limit is zero or negative.
                String limitText =
                        "АПИ".equals(source)
                                ? "АПИ"
                                : limitKm > 0
                                ? Integer.toString(limitKm)
                                : "—";

                paint.setTypeface(numberTypeface);
                paint.setTextSize(1000f);

                paint.getTextBounds(
                        limitText,
                        0,
                        limitText.length(),
                        textBounds
                );

                // Fit the limit text into a 280 x 220 box inside the circle.
                float limitScale = Math.min(
                        280f / Math.max(1, textBounds.width()),
                        220f / Math.max(1, textBounds.height())
                );

                // Text is measured at size 1000 and then rescaled, relying on its bounds growing
                // in proportion to size. Example: bounds of 1200 by 730 at size 1000 give a scale
                // of min(0.233, 0.301) = 0.233, so the text is drawn at about 233.
                paint.setTextSize(1000f * limitScale);
                paint.getTextBounds(
                        limitText,
                        0,
                        limitText.length(),
                        textBounds
                );
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // FILL_AND_STROKE with a stroke 2.1% of the text size thickens the glyphs; the
                // style goes back to FILL after drawing.
                paint.setStrokeWidth(
                        paint.getTextSize() * 0.021f
                );
                paint.setStrokeJoin(Paint.Join.ROUND);

                // Subtracting the bounds centre from the circle centre puts the middle of the
                // text's ink, not its baseline, at the circle's centre.
                canvas.drawText(
                        limitText,
                        852 - textBounds.exactCenterX(),
                        914 - textBounds.exactCenterY(),
                        paint
                );

                paint.setStyle(Paint.Style.FILL);
            }

            // Locale.ROOT keeps a dot as the decimal separator whatever the device locale; in
            // kilometres mode a distance of 1840 shows as 1.8.
            String speedText = kilometers
                    ? String.format(Locale.ROOT, "%.1f", speed / 1000f)
                    : Integer.toString(TaxiUtils.roundUpTo20(speed));
            String unitText = kilometers ? "км" : "м";

            paint.setTypeface(numberTypeface);
            paint.setTextSize(1000f);
            paint.getTextBounds(
                    speedText,
                    0,
                    speedText.length(),
                    textBounds
            );
            // Chooses a size whose glyph height is about 260 design units: a height of 730 at size
            // 1000 gives 260000 / 730 ≈ 356.2. The max with 1 avoids dividing by zero when the
            // text has empty bounds.
            float speedNumberSize = 260000f / Math.max(1, textBounds.height());

            paint.setTextSize(speedNumberSize);
            float speedTextWidth = paint.measureText(speedText);
            paint.getTextBounds(
                    speedText,
                    0,
                    speedText.length(),
                    textBounds
            );
            // textBounds.top is negative, above the baseline, so drawing later at y = -top puts
            // the top of the tallest glyph at y 0 of the block.
            float speedTextTop = textBounds.top;

            paint.setTypeface(unitTypeface);
            paint.setTextSize(225f);
            paint.getTextBounds(
                    unitText,
                    0,
                    unitText.length(),
                    textBounds
            );
            float meterTextWidth = paint.measureText(unitText);
            float meterTextBottom = textBounds.bottom;
            // The unit starts 42 units after the number's advance width, and blockWidth spans both
            // number and unit.
            float meterLeft = speedTextWidth + 42f;
            float blockWidth = meterLeft + meterTextWidth;
            // The block is shrunk to at most 900 wide but never enlarged.
            float blockScale = Math.min(
                    1f,
                    900f / Math.max(1f, blockWidth)
            );

            int speechRestore = canvas.save();

            // Centres the scaled block horizontally and within a band 260 tall starting at y 1120.
            // Example: blockWidth 1200 gives a scale of 0.75, an x offset of (1132 - 900) / 2 =
            // 116 and a y of 1120 + 32.5 = 1152.5.
            canvas.translate(
                    (1132f - blockWidth * blockScale) / 2f,
                    1120f + (260f - 260f * blockScale) / 2f
            );

            canvas.scale(blockScale, blockScale);

            paint.setColor(Color.WHITE);

            paint.setTypeface(numberTypeface);
            paint.setTextSize(speedNumberSize);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(speedNumberSize * 0.021f);
            paint.setStrokeJoin(Paint.Join.ROUND);
            canvas.drawText(
                    speedText,
                    0f,
                    -speedTextTop,
                    paint
            );
            paint.setStyle(Paint.Style.FILL);

            paint.setTypeface(unitTypeface);
            paint.setTextSize(225f);
            // The unit's baseline is set so that its lowest ink sits at y 260, the bottom of the
            // number's band.
            canvas.drawText(
                    unitText,
                    meterLeft,
                    260f - meterTextBottom,
                    paint
            );

            canvas.restoreToCount(speechRestore);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(24f);

            // The border colour uses the distance rounded to a whole number, with negatives lifted
            // to 0 and non-finite values treated as 0.
            int roundedSpeed;
            if (Float.isFinite(speed))
            {
                roundedSpeed = Math.max(0, Math.round(speed));
            }
            else
            {
                roundedSpeed = 0;
            }

            paint.setColor(
                    getSpeedColor(roundedSpeed)
            );

            // The 24-wide border is drawn last, over the frame, icon and text, and is still
            // limited by the outer rounded clip.
            canvas.drawRoundRect(
                    new RectF(16, 16, 1116, 1476),
                    98,
                    98,
                    paint
            );

            paint.setStyle(Paint.Style.FILL);

            // Restoring to the first save undoes the outer clip and the scale, leaving the canvas
            // as it was passed in.
            canvas.restoreToCount(restore);
        }

        /**
         * Picks one of four colours by band: 300 and up, 200 to 299, 100 to 199, and below 100. A
         * distance of 250, for example, gets the second colour.
         */
        private static int getSpeedColor(int speed)
        {
            return speed >= 300
                    ? 0xFF615E60
                    : speed >= 200
                    ? 0xFF315D80
                    : speed >= 100
                    ? 0xFFA88B35
                    : 0xFF963740;
        }
    }
