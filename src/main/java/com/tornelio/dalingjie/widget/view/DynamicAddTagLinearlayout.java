/*
 * Lays out short text tags in wrapped rows: this vertical layout holds horizontal row layouts, and
 * each row fills left to right until the measured width would reach the available width. Two modes
 * share the row fields. After setListValues, a fixed list is rebuilt on every measure pass, with
 * no add button and no delete. Otherwise onMeasure appends an add button whose dialog calls
 * addChildView, and a long press on a tag removes it from saveValues and rebuilds all rows through
 * refresh. currentlayout and currentwidth track the row being filled; lastlayout and
 * lastlayoutwidth track the row before it.
 */
package com.tornelio.dalingjie.widget.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：动态往Linearlayout添加标签控件
 * 要注意使用这个的时候每一行为一个水平的linearlayout，而整体为一个竖直的linearlayout
 *
 */
@SuppressLint("NewApi")
public class DynamicAddTagLinearlayout extends LinearLayout {
    /**
     * Width available for tags: the measured width minus left and right padding, refreshed on each
     * onMeasure.
     */
    private float windowwidth;
    /**
     * Tags added through addChildView, minus those deleted by a long press; refresh rebuilds the
     * rows from this list.
     */
    private List<String> saveValues = new ArrayList<String>();
    /**
     * Tags last laid out by setChildVew. That method stores the very list passed in, so after
     * refresh this is saveValues itself.
     */
    private List<String> values = new ArrayList<String>();

    /**
     * When true, every onMeasure rebuilds all rows from values, no add button is placed, and tags
     * get no long-press delete.
     */
    private boolean isSetChildView = false; //标志是已经有内容而只是简单的修改视图

    private float currentwidth = 0;
    private LinearLayout currentlayout = null;

    private LinearLayout lastlayout = null;
    private float lastlayoutwidth = 0;

    /**
     * True while the add button sits at the end of currentlayout; addChildView takes it off, and
     * the next onMeasure puts it back.
     */
    private boolean haveAddButton = false;

    private Button addButton = null;

    private Context context;

    /**
     * UNSPECIFIED specs with size 0, used to measure tags and the button at their natural size
     * before choosing a row for them.
     */
    private int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    private int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    private int textSize;
    private int intervalSize;
    private DisplayMetrics metrics;

    /**
     * Sets up the view as the layout constructor does, with no attributes.
     */
    public DynamicAddTagLinearlayout(Context context) {
        this(context, null);
    }

    public DynamicAddTagLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        metrics = new DisplayMetrics();
        // The context must be an Activity; any other context fails this cast with a
        // ClassCastException.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setOrientation(LinearLayout.VERTICAL);
        // getDimension returns pixels, and half of it is the tags' text size, set in pixels.
        textSize = (int) context.getResources().getDimension(R.dimen.text_size_9) / 2;
        // 由于textsize大小是按照字号,为了在不同的机器上保持一样大小,需要进行转换
        intervalSize = DisplayUtil.dipToPixelSize(1, context);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        windowwidth = specSize - this.getPaddingLeft() - this.getPaddingRight();
        if (isSetChildView) {
            // In this mode all rows are removed and recreated on every measure pass.
            this.setChildVew(values);
        } else if (!haveAddButton) {
            if (addButton == null) {
                createDefaultAddButton();
            }
            addButton.measure(width, height);
            float buttonWidth = addButton.getMeasuredWidth();
            // The button joins the current row if it still fits. For example, with 300 available,
            // 250 used plus a 40-wide button fits; with 270 used, the button gets a new row of its
            // own.
            if (currentwidth + buttonWidth <= windowwidth && currentlayout != null) { //没有增加新的linearlayout
                currentlayout.addView(addButton);
                currentwidth += buttonWidth;
            } else {
                initCurrentLayout();
                currentwidth = buttonWidth;
                currentlayout.addView(addButton);
                addView(currentlayout);
            }
            haveAddButton = true;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * 提供一组字符串item给linearlayout
     *
     */
    public void setListValues(List<String> items) {
        // items is copied, so later changes to the caller's list are not shown. The rebuild
        // happens on the next measure, which is requested here.
        values.clear();
        values.addAll(items);
        isSetChildView = true;
        requestLayout();
    }

    public List<String> getListValues() {
        return values;
    }

    public List<String> getAddListValues() {
        return saveValues;
    }

    /**
     * 传入一组字符串item初始化linearlayout
     *
     */
    @SuppressLint("NewApi")
    public void setChildVew(List<String> items) {
        // Keeps a reference to items rather than a copy, so values and the caller's list become
        // the same list.
        values = items;
        removeAllViews();
        int i = 0;
        while (i < values.size()) {
            LinearLayout childLayout = new LinearLayout(context);
            childLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            childLayout.setLayoutParams(Params);
            float totalwidth = 0;

            // Example with 300 px available, 2 px margins and three tags 100 px wide: the running
            // sums are 102 and 204, so both tags are added. The third makes 306 and is not added;
            // the loop ends with i unchanged, and that tag starts the next row at 102.
            while (totalwidth < windowwidth && i < values.size()) {
                TextView child = new TextView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = intervalSize;
                // The right margin is counted before the fit test, so each tag costs its margin
                // plus its measured width.
                totalwidth += layoutParams.rightMargin;
                child.setLayoutParams(layoutParams);
                child.setGravity(Gravity.CENTER);
                child.setPadding(intervalSize, intervalSize, intervalSize,
                        intervalSize);
                child.setText(values.get(i));
                child.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                //使用背景图片
                child.setBackground(getResources().getDrawable(R.drawable.ic_tag_background));

                // Only tags built in edit mode, including those rebuilt by refresh, get the
                // long-press delete.
                if (!isSetChildView) {
                    setChildViewLongClickListener(child);
                }

                child.measure(width, height); // 先测量高宽
                totalwidth += child.getMeasuredWidth(); // 得到子项宽
                // 一行中的第一个子项即使超宽也放入,避免死循环
                if (totalwidth < windowwidth || childLayout.getChildCount() == 0) {
                    childLayout.addView(child);
                    i++;
                }
                // After the last row, currentwidth holds that row's width, which onMeasure uses to
                // test whether the add button still fits.
                currentwidth = totalwidth; // 记录当前行宽度
            }
            // The last row built becomes currentlayout, so the add button and later tags continue
            // it.
            currentlayout = childLayout;
            addView(childLayout);
        }
    }

    /**
     * 将tag作为字符串加入到childvew中
     *
     */
    public void addChildView(String tag) {

        if (haveAddButton) {
            // While haveAddButton is true, the add button is always the last child of
            // currentlayout, so removing the last index takes it off and its width is freed.
            int index = currentlayout.getChildCount() - 1;
            currentlayout.removeViewAt(index);
            addButton.measure(width, height);
            currentwidth -= addButton.getMeasuredWidth();
            haveAddButton = false;
        }
        TextView child = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = intervalSize;
        child.setLayoutParams(layoutParams);

        child.setGravity(Gravity.CENTER);
        child.setPadding(intervalSize, intervalSize, intervalSize,
                intervalSize);
        child.setText(tag);
        child.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        child.setBackground(getResources().getDrawable(R.drawable.ic_tag_background));

        setChildViewLongClickListener(child);

        child.measure(width, height); // 预先测量高宽
        float w = child.getMeasuredWidth(); // 得到子项宽
        // A new tag first tries the previous row. On screen it can therefore land before tags
        // already in the current row, and the visible order can differ from saveValues until a
        // refresh.
        if (lastlayout != null && lastlayoutwidth + w <= windowwidth) { // 上一行还能放下,直接填充上一行

            lastlayout.addView(child);
            lastlayoutwidth += layoutParams.rightMargin + w;
        } else {

            // currentwidth is raised by the tag width before the test. On overflow,
            // initCurrentLayout copies that raised value into lastlayoutwidth, and the new row
            // restarts at margin plus tag width.
            currentwidth += w;
            if (currentlayout == null || currentwidth > windowwidth) { //currentlayout为空或者当前布局已经超过长度,就新建一个
                initCurrentLayout();
                currentwidth = layoutParams.rightMargin + w;
                currentlayout.addView(child);
                addView(currentlayout);

            } else {
                currentlayout.addView(child);
                currentwidth += layoutParams.rightMargin;
            }
        }
        // Recorded even when the tag went into the previous row; refresh rebuilds from this list,
        // not from the rows.
        saveValues.add(tag);
    }

    /**
     * 设置附加的增加按钮
     *
     */
    public void setAddButton(Button button) {
        // onMeasure creates the default button only when addButton is null, so set a button before
        // the first measure pass to use it instead.
        addButton = button;
        setAddButtonListener(); // 设置监听
    }

    /**
     * 设置附加button的动作
     *
     */
    protected void setAddButtonListener() {
        addButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                final EditText editText = new EditText(context);
                editText.setBackground(null);
                builder.setTitle("请添加关键字").setView(editText)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String tag = editText.getText().toString();
                                // Only an empty string is rejected; a tag made of spaces is
                                // accepted.
                                if (tag != null && !tag.isEmpty()) {
                                    addChildView(tag);
                                }

                            }
                        }).setNegativeButton("取消", null).show();

            }
        });
    }

    /**
     * 当填满一行后,创造一个新的水平layout
     *
     */
    protected void initCurrentLayout() {
        // The row being replaced becomes the previous row that addChildView tries first. The new
        // row is not attached here; each caller adds it with addView.
        lastlayout = currentlayout;
        lastlayoutwidth = currentwidth;

        currentlayout = new LinearLayout(context);
        currentlayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        currentlayout.setLayoutParams(Params);
    }

    /**
     * 创建一个默认的button的作为附加item
     *
     */
    protected void createDefaultAddButton() {
        // The button's height is fixed at 26 dp, and its text uses the same pixel size as the
        // tags.
        addButton = new Button(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtil.dipToPixelSize(26,context));
        layoutParams.gravity = Gravity.CENTER;
        addButton.setLayoutParams(layoutParams);
        addButton.setText("关键字");
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        addButton.setTextColor(getResources().getColor(R.color.font_white));
        addButton.setBackground(getResources().getDrawable(R.drawable.round_red_clickable_background));
        setAddButtonListener();
    }

    /**
     * 刷新界面
     *
     */
    protected void refresh() {
        // Clearing the current row detaches the add button, so the next measure can add it again;
        // a view that still has a parent cannot be added to another. removeAllViews in setChildVew
        // then drops the rows themselves.
        currentlayout.removeAllViews();
        currentlayout = null;
        currentwidth = 0;
        // setChildVew makes values refer to saveValues, and because isSetChildView is false, it
        // gives each rebuilt tag its long-press delete.
        setChildVew(saveValues);

        lastlayout = null;
        lastlayoutwidth = 0;

        // Lets the next onMeasure append the add button after the rebuilt rows.
        haveAddButton = false;
    }

    /**
     * 设置附加views长点击监听 用于删除功能
     *
     */
    protected void setChildViewLongClickListener(TextView textView) {
        // The text is captured once, so deletion matches on the tag's text when the view was
        // built.
        final String textString = textView.getText().toString();
        textView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(final View v) {
                new AlertDialog.Builder(context).setTitle("提示").setMessage("确定要删除关键字'" + textString + "'吗！")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // List.remove deletes only the first equal string, so with
                                // duplicate tags each confirmation removes one copy.
                                boolean removed = saveValues.remove(textString);
                                if (removed) {
                                    // 为了方便 选择了粗暴的刷新而不是移除改变的子view并且重新布局
                                    refresh();
                                } else {
                                    Toast.makeText(context, "删除出错", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton("取消", null).show();

                Vibrator vibrator = (Vibrator) context
                        .getSystemService(Context.VIBRATOR_SERVICE);
                // A 50 ms vibration as feedback when the delete dialog opens.
                vibrator.vibrate(50);

                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
    }

}
