package com.zalmevex.yb.hhxy.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.zalmevex.yb.hhxy.model.bean.TimeTableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程表
 * <p>A week grid: a header row with the day names (Monday to Sunday) across, a left column with the
 * class periods 1 to 12 down. Each course is a coloured block in its day column from its start to
 * its end period, with its text wrapped inside. The view measures its own height (header plus 12
 * rows), so it belongs in a vertical ScrollView.
 */
public class ScheduleTableView extends View {

    /**
     * Index 0 is Monday. A model's week 1..7 is drawn in column week - 1.
     */
    private static final String[] WEEK_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private static final int PERIODS = 12;
    private static final int DAYS = 7;

    /**
     * Block colours; a model's colour index picks one (modulo the size).
     */
    private static final int[] COLORS = {
            0xFF5AB9F0, 0xFFF08A5D, 0xFF7BC67E, 0xFFB38FE0, 0xFFF5B041, 0xFF4DB6AC, 0xFFEF7C8E,
            0xFF8D9EF2, 0xFFA1887F, 0xFF64B5F6, 0xFFE57373, 0xFF81C784, 0xFFFFB74D, 0xFF9575CD
    };

    private List<TimeTableModel> timeTable = new ArrayList<>();

    private float density;
    private int rowHeight; // 每节课的高度
    private int headerHeight; // 星期栏高度
    private int leftWidth; // 节次栏宽度

    private Paint linePaint;
    private Paint headerPaint;
    private Paint textPaint;
    private Paint blockPaint;
    private TextPaint blockTextPaint;
    private RectF rect = new RectF();

    public ScheduleTableView(Context context) {
        this(context, null);
    }

    public ScheduleTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // At density 2.0, rows are 100px and both the header and the left column are 60px. The
        // view is then 60 + 12 * 100 = 1260px tall.
        rowHeight = (int) (50 * density);
        headerHeight = (int) (30 * density);
        leftWidth = (int) (30 * density);

        linePaint = new Paint();
        linePaint.setColor(0xFFDDDDDD);
        // Stroke width 1 is one pixel, not 1dp.
        linePaint.setStrokeWidth(1);
        headerPaint = new Paint();
        headerPaint.setColor(0xFFF5F5F5);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blockTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        blockTextPaint.setColor(Color.WHITE);
        blockTextPaint.setTextSize(11 * density);
    }

    /**
     * Replaces the courses shown. The list is copied, so the caller may clear and reuse its own.
     */
    public void setTimeTable(List<TimeTableModel> list) {
        timeTable = new ArrayList<>();
        if (list != null) {
            timeTable.addAll(list);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        // Inside a horizontal scroller the width is unspecified, and the screen width is used
        // instead.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getResources().getDisplayMetrics().widthPixels;
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // The height is always header plus 12 rows, whatever the height spec asks.
        setMeasuredDimension(width, headerHeight + PERIODS * rowHeight);
    }

    private float columnWidth() {
        // For example, a 1080px wide view with a 60px left column gives 1020 / 7 ≈ 145.7px per
        // day.
        return (getWidth() - leftWidth) / (float) DAYS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = headerHeight + PERIODS * rowHeight;
        float colW = columnWidth();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moves from the vertical centre to the text baseline. Ascent is negative, so this offset
        // is positive.
        float textOffset = -(fm.ascent + fm.descent) / 2f;

        // 星期栏
        canvas.drawRect(0, 0, width, headerHeight, headerPaint);
        for (int i = 0; i < DAYS; i++) {
            float cx = leftWidth + colW * i + colW / 2f;
            canvas.drawText(WEEK_NAMES[i], cx, headerHeight / 2f + textOffset, textPaint);
        }
        // 节次栏
        canvas.drawRect(0, headerHeight, leftWidth, height, headerPaint);
        for (int i = 0; i < PERIODS; i++) {
            float cy = headerHeight + rowHeight * i + rowHeight / 2f;
            canvas.drawText(String.valueOf(i + 1), leftWidth / 2f, cy + textOffset, textPaint);
        }
        // 网格线
        for (int i = 0; i <= PERIODS; i++) {
            float y = headerHeight + rowHeight * i;
            canvas.drawLine(0, y, width, y, linePaint);
        }
        // 8 vertical lines for 7 days. The first separates the period column from Monday.
        for (int i = 0; i <= DAYS; i++) {
            float x = leftWidth + colW * i;
            canvas.drawLine(x, 0, x, height, linePaint);
        }

        for (int i = 0; i < timeTable.size(); i++) {
            drawCourse(canvas, timeTable.get(i), colW);
        }
    }

    private void drawCourse(Canvas canvas, TimeTableModel model, float colW) {
        int week = model.getWeek();
        // The start is raised to at least 1, and the end is kept between the start and 12. For
        // example, startnum 11 and endnum 14 draws periods 11 to 12. An endnum below startnum
        // gives a one-period block.
        int start = Math.max(1, model.getStartnum());
        int end = Math.min(PERIODS, Math.max(start, model.getEndnum()));
        // Courses outside the grid are skipped.
        if (week < 1 || week > DAYS || start > PERIODS) {
            return;
        }
        // A 1.5dp gap on every side keeps neighbouring blocks and the grid lines visible.
        float inset = 1.5f * density;
        float left = leftWidth + colW * (week - 1) + inset;
        float top = headerHeight + rowHeight * (start - 1) + inset;
        float right = leftWidth + colW * week - inset;
        // This uses end, not end - 1, so a course from period 3 to 4 spans two full rows.
        float bottom = headerHeight + rowHeight * end - inset;
        rect.set(left, top, right, bottom);
        blockPaint.setColor(COLORS[colorIndex(model.getColorIndex())]);
        canvas.drawRoundRect(rect, 4 * density, 4 * density, blockPaint);

        String text = model.getName();
        int padding = (int) (2 * density);
        // Leaves 2dp padding on each side. A block too narrow for any text gets none.
        int textWidth = (int) (right - left) - padding * 2;
        if (text == null || text.length() == 0 || textWidth <= 0) {
            return;
        }
        // The text is wrapped to the block width, centred in the block when it fits, and clipped
        // to the block when it does not.
        StaticLayout layout = new StaticLayout(text, blockTextPaint, textWidth,
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, false);
        // When the text is taller than the block, it starts at the padding instead of above the
        // block, and the clip cuts off the overflow at the bottom.
        float textTop = Math.max(padding, (bottom - top - layout.getHeight()) / 2f);
        // save/restore undoes both the clip and the translate, so the next course is drawn in view
        // coordinates.
        canvas.save();
        canvas.clipRect(rect);
        canvas.translate(left + padding, top + textTop);
        layout.draw(canvas);
        canvas.restore();
    }

    private int colorIndex(String index) {
        try {
            int i = Integer.parseInt(index);
            // Wraps the index into the 14 colours. For example, "17" and "-3" both pick index 3.
            return Math.abs(i) % COLORS.length;
        } catch (Exception e) {
            // A null, empty or non-numeric index falls back to the first colour.
            return 0;
        }
    }
}
