// Stands in for the FancyShowCaseView library, which no registry here serves: a view over the
// activity's window that dims the screen but for the focused view, shows a title and goes away on
// a tap.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FancyShowCaseView extends FrameLayout {
    private final Activity activity;
    private final View focusView;
    private final double radiusFactor;
    private final TextView titleView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Runnable onDismiss;

    FancyShowCaseView(Activity activity, View focusView, double radiusFactor, String title) {
        super(activity);
        this.activity = activity;
        this.focusView = focusView;
        this.radiusFactor = radiusFactor;
        setWillNotDraw(false);
        paint.setColor(0xB0000000);

        titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(32, 32, 32, 32);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    void show() {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void hide() {
        ((ViewGroup) getParent()).removeView(this);
        if (onDismiss != null) {
            onDismiss.run();
        }
    }

    /** The focused view's bounds in this view, scaled about their centre by the radius factor. */
    RectF focusBounds() {
        int[] focus = new int[2];
        int[] own = new int[2];
        focusView.getLocationInWindow(focus);
        getLocationInWindow(own);
        float halfWidth = (float) (focusView.getWidth() * radiusFactor / 2);
        float halfHeight = (float) (focusView.getHeight() * radiusFactor / 2);
        float centerX = focus[0] - own[0] + focusView.getWidth() / 2f;
        float centerY = focus[1] - own[1] + focusView.getHeight() / 2f;
        return new RectF(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The title goes below the focus when it is in the upper half, else above it.
        RectF focus = focusBounds();
        titleView.setY(focus.centerY() < getHeight() / 2f
                ? focus.bottom : focus.top - titleView.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addRoundRect(focusBounds(), 16, 16, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

    public static class Builder {
        private final Activity activity;
        private View focusView;
        private double radiusFactor = 1;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusOn(View view) {
            focusView = view;
            return this;
        }

        /** The one shape there is, a rounded rectangle, so there is nothing to keep. */
        public Builder focusShape(FocusShape shape) {
            return this;
        }

        public Builder focusCircleRadiusFactor(double factor) {
            radiusFactor = factor;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(activity, focusView, radiusFactor, title);
        }
    }
}
