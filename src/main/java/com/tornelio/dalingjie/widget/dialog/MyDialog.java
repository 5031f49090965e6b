package com.tornelio.dalingjie.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelio.dalingjie.R;

/**
 * 自定义样式的提示框：标题、消息（或自定义内容）、返回按钮和确认按钮。
 * 点击任一按钮先回调其监听（可为null），然后关闭对话框；确认按钮文字为null时不显示。
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context, R.style.Dialog);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String backText;
		private String confirmText;
		private DialogInterface.OnClickListener backListener;
		private DialogInterface.OnClickListener confirmListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setBackButton(String text, DialogInterface.OnClickListener listener) {
			this.backText = text;
			this.backListener = listener;
			return this;
		}

		public Builder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
			this.confirmText = text;
			this.confirmListener = listener;
			return this;
		}

		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.my_dialog, null);
			dialog.setContentView(layout);

			((TextView) layout.findViewById(R.id.dialog_title)).setText(title);

			// 有自定义内容时替换消息文字
			if (contentView != null) {
				LinearLayout content = (LinearLayout) layout.findViewById(R.id.dialog_content);
				content.removeAllViews();
				content.addView(contentView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			} else {
				((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
			}

			setButton(dialog, (Button) layout.findViewById(R.id.dialog_back), backText,
					backListener, DialogInterface.BUTTON_NEGATIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.dialog_confirm), confirmText,
					confirmListener, DialogInterface.BUTTON_POSITIVE);
			return dialog;
		}

		private void setButton(final MyDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}
	}
}
