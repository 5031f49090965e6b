/*
 * Dialog that shows a single message TextView from the task_progress_dialog layout. The
 * constructors store the message, and onCreate writes it to the TextView. setMessage changes the
 * text only after onCreate has run, and only for non-blank text. The static show methods only
 * construct the dialog, so the caller still has to call show().
 */
package com.tornelio.dalingjie.widget.asynctask;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.util.StringUtil;

public class TaskProgressDialog  extends Dialog {


    private TextView message_textview = null;
    private String message;
    public TaskProgressDialog(Context context, int resid) {
        super(context, R.style.task_progress_dialog);
        // Unlike the String constructor, this one leaves the dialog cancelable.
        message = context.getString(resid);
    }

    public TaskProgressDialog(Context context, String message) {
        super(context, R.style.task_progress_dialog);
        this.message = message;
        setCancelable(false);
    }

    public TaskProgressDialog(Context context,String titleStr,String messageStr){
        // Uses the default dialog theme instead of the task_progress_dialog style, and the dialog
        // stays cancelable.
        super(context);


        //采用系统的dialog效果
        setTitle(titleStr);
        // The TextView does not exist yet, so this call has no effect; the stored message below is
        // what onCreate shows.
        setMessage(messageStr);
        this.message = messageStr;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置FLAG_ALT_FOCUSABLE_IM，改变窗口与输入法的交互方式
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        setContentView(R.layout.task_progress_dialog);
        message_textview = (TextView) findViewById(R.id.task_progress_dialog_message);
        // A blank message leaves the layout's own text in place.
        if (StringUtil.isNotBlank(message)) {
            message_textview.setText(message);
        }
    }

    /**
     * 更新提示信息
     *
     * @param message   提示信息
     */
    public void setMessage(String message) {
        if ( message_textview!=null && StringUtil.isNotBlank(message)) {
            message_textview.setText(message);
        }

    }

    /**
     * 显示进度对话框
     * @param context context
     * @param message 提示的内容
     * @return TaskProgressDialog
     */
    public static  TaskProgressDialog show(Context context, String message)   {
        // Returns a dialog that has not been shown, despite the method's name.
        return new TaskProgressDialog(context, message);

    }

    /**
     * 显示进度对话框
     * @param context   context
     * @param resid 资源id
     * @return  返回进度对话框
     */
    public static  TaskProgressDialog show(Context context, int resid) {
        return new TaskProgressDialog(context, context.getString(resid));

    }

    public static  TaskProgressDialog show(Context context, String titleStr, String message) {
        return new TaskProgressDialog(context,titleStr,message);

    }


}
