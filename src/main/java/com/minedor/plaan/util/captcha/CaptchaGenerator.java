/*
 * Picks five random digits and draws them, over coloured noise lines, into a new ARGB bitmap when
 * constructed. It keeps the digits so that verify can check a typed answer against them. Each
 * instance is one challenge; a new challenge needs a new generator.
 */
package com.minedor.plaan.util.captcha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Draws a short random number into a bitmap of the given size; verify checks a typed answer
 * against it. Nothing about it reaches the server.
 */
public class CaptchaGenerator {
    private static final int LENGTH = 5;
    private final Random random = new Random();
    private final String text;
    private final Bitmap bitmap;

    public CaptchaGenerator(int width, int height) {
        StringBuilder builder = new StringBuilder();
        // Each digit is 0 to 9, so leading zeros are possible, e.g. "04217".
        for (int i = 0; i < LENGTH; i++)
            builder.append(random.nextInt(10));
        text = builder.toString();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A few random lines behind the text.
        for (int i = 0; i < 6; i++) {
            paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            paint.setStrokeWidth(2);
            canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), paint);
        }
        paint.setTextSize(height / 2f);
        paint.setFakeBoldText(true);
        // The width is split into six steps for five digits; e.g. width 300 gives step 50 and left
        // edges at 25, 75, 125, 175 and 225.
        float step = width / (float) (LENGTH + 1);
        for (int i = 0; i < LENGTH; i++) {
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            canvas.save();
            float x = step * (i + 0.5f);
            float y = height * 0.65f;
            // Tilts each digit by -20 to 20 degrees around its own baseline point; save and
            // restore stop the tilt from adding up across digits.
            canvas.rotate(random.nextInt(41) - 20, x, y);
            canvas.drawText(String.valueOf(text.charAt(i)), x, y, paint);
            canvas.restore();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean verify(String answer) {
        // Spaces around the answer are ignored; a null answer or any other text fails.
        return answer != null && text.equals(answer.trim());
    }
}
