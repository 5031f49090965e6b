/*
 * Runs a subclass's doTask on an AsyncTask background thread. When the constructor created a
 * TaskProgressDialog, onPreExecute shows it and onPostExecute dismisses it. doInBackground stores
 * the task's status code in the shared result field, turning any exception into RESULT_ERROR after
 * reporting it through MobclickAgent. alert uses this task as its click listener, so a button
 * press reaches onButtonClicked together with the stored result. Message updates go through the
 * activity's post only when it is a BaseFragmentActivity.
 */
package com.tornelio.dalingjie.widget.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 有进度条的异步任务
 */
public abstract class ProgressAsyncTask extends AsyncTask<Void, Integer, Integer>  implements DialogInterface.OnClickListener {
    public static final int PROGRESS_BAR_TYPE_NONE = 0;
    // 显示进度框
    public static final int PROGRESS_BAR_TYPE_PROGRESS_DIALOG = -1;
    public static final int PROGRESS_BAR_USER_DEFINED = 2;
    // 任务执行结果RESULT_RUNNING为进行中,RESULT_OK为成功,RESULT_ERROR为失败
    public static final int RESULT_INIT = 0;
    public static final int RESULT_RUNNING = -1;
    public static final int RESULT_OK = 1;
    public static final int RESULT_ERROR = 2;
    public static final int RESULT_OTHER = 3;
    public static final int RESULT_SAVEDATE_ERROR = 4;
    /**
     * Only PROGRESS_BAR_TYPE_PROGRESS_DIALOG makes the pre and post hooks show and dismiss
     * progressDialog.
     */
    private int progress_bar_type = PROGRESS_BAR_TYPE_NONE;
    /**
     * Written on the background thread by doInBackground and read by onClick; it stays RESULT_INIT
     * until the task starts.
     */
    int result = RESULT_INIT;
    protected Activity activity;
    // 处理中的提示框
    protected TaskProgressDialog progressDialog;

    /**
     * 创建自定义对话框
     *
     * @param activity    activity
     * @param title       标题
     * @param message     提示文字
     * @param layoutId    布局id,-1表示默认progress dialog
     */
    public ProgressAsyncTask(Activity activity, String title, String message, int layoutId) {
        // Checked only when Java assertions are enabled.
        assert activity != null;

        this.activity = activity;

        // 创建progress dialog
        if (-1 == layoutId) {

            // layoutId -1 picks the untitled message dialog; any other layoutId only decides,
            // through title, between the titled dialog and no dialog.
            progressDialog = TaskProgressDialog.show(activity, message);
            progress_bar_type = PROGRESS_BAR_TYPE_PROGRESS_DIALOG;

        } else if(title!=null){
            progressDialog = TaskProgressDialog.show(activity,title, message);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            progress_bar_type = PROGRESS_BAR_TYPE_PROGRESS_DIALOG;
        }
        else {
            // progressDialog stays null here, and the show and dismiss hooks are skipped for this
            // type.
            progress_bar_type = PROGRESS_BAR_TYPE_NONE;
        }
    }

    /**
     * 创建默认的对话框
     *
     * @param activity activity
     */
    public ProgressAsyncTask(Activity activity) {
        // An empty message with -1 gives the untitled dialog, which keeps its layout's own text
        // because blank messages are not applied.
        this(activity, null, "", -1);
    }

    /**
     * 创建默认的对话框
     *
     * @param activity activity
     * @param layoutId 布局id
     */
    public ProgressAsyncTask(Activity activity, int layoutId) {
        // Title is null, so any layoutId except -1 yields no dialog; for example, layoutId 0 runs
        // the task without a progress dialog.
        this(activity, null, "", layoutId);
    }

    /**
     * 设置进度框的提示信息
     *
     * @param msg 提示文字
     */
    public void setProgressDlgMessage(final String msg) {
        assert activity != null;
        assert progressDialog != null;
        // For any other activity type the message is left unchanged.
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity ba = (BaseFragmentActivity) activity;

            ba.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage(msg);
                }
            });

        }
    }

    /**
     *
     * @param msg msg
     * @param waittingTime 要显示的等待时间
     */
    public void setProgressDlgMessage(final String msg,int waittingTime) {
        assert activity != null;
        assert progressDialog != null;
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity ba = (BaseFragmentActivity) activity;

            // Same as the one-argument version, but waittingTime is passed to the activity's post
            // along with the update.
            ba.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.setMessage(msg);

                }
            }, waittingTime);

        }
    }

    /**
     * 对话框上的按钮点击后的处理
     *
     */
    protected void onButtonClicked(DialogInterface dialog,
                                   int button, int result) {

    }

    /**
     * 显示进度对话框
     */
    protected void showProgress() {
        // progressDialog is not null-checked here; onPreExecute calls this only for the dialog
        // type, where the constructor created one.
        if (!activity.isFinishing())
            progressDialog.show();
    }

    /**
     * 取消进度对话框
     */
    protected void dismissProgress() {
        // Skipped while the activity is finishing, or when the dialog is missing or already
        // hidden.
        if (!activity.isFinishing() && progressDialog != null && progressDialog.isShowing())

            progressDialog.dismiss();

    }

    /**
     * 显示提示对话框
     *
     * @param title        标题
     * @param message      消息
     * @param buttonTitle  按钮文字
     */
    public void alert(String title, String message, String buttonTitle) {
        // Passing this as the listener routes the positive button to onClick.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(buttonTitle, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        onButtonClicked(dialog, which, result);
    }

    /**
     * 执行异步操作
     */
    public void execute() {
        // Calls AsyncTask.execute with no parameters; AsyncTask lets each instance run only once.
        super.execute();
    }

    /**
     * 在 doInBackground(Params...) 调用异步完成后，执行操作界面操作
     * @param result result
     */
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        if (progress_bar_type == PROGRESS_BAR_TYPE_PROGRESS_DIALOG)
            dismissProgress();
    }

    /**
     * 在 execute(Params...)被调用后立即执行， 该步骤是在 doInBackground(Params...)之前，是在UI Thread中运行的
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (progress_bar_type == PROGRESS_BAR_TYPE_PROGRESS_DIALOG)
            showProgress();
    }

    /**
     * 运行在后台线程中
     */
    @Override
    protected Integer doInBackground(Void... params) {
        // An alert clicked while doTask runs reports RESULT_RUNNING to onButtonClicked.
        result = RESULT_RUNNING;
        try {
            result = doTask();


        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(activity, e);
            // Any exception ends the task with RESULT_ERROR, which is returned and then passed to
            // onPostExecute.
            result = RESULT_ERROR;
        }
        return result;
    }


    /**
     * 在后台线程中执行的任务
     * @return 任务执行结果
     */
    protected abstract int doTask();

}
