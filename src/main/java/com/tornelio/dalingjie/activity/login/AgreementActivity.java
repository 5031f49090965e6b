/*
 * Shows a fixed agreement text in a WebView under a title bar whose left button closes the screen.
 * onCreate sets the layout, then calls findViews, setViews and setListeners in that order, because
 * the later steps use the views the first one looks up.
 */
package com.tornelio.dalingjie.activity.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.tornelio.dalingjie.R;
import com.tornelio.dalingjie.common.baseActivity.BaseFragmentActivity;
import com.tornelio.dalingjie.widget.view.TitleBarView;

/**
 * 许可及服务协议（注册页和“关于”页的链接打开）。
 */
public class AgreementActivity extends BaseFragmentActivity {

	/**
	 * Inline HTML with a UTF-8 meta tag. It is loaded directly, so showing it needs no network
	 * request.
	 */
	private static final String AGREEMENT_HTML = "<html><head><meta charset=\"utf-8\"/></head>"
			+ "<body style=\"padding:8px;line-height:1.6;color:#333333\">"
			+ "<h3>大领结许可及服务协议</h3>"
			+ "<p>欢迎使用大领结名片服务。注册或使用本软件即表示您已阅读并同意本协议。</p>"
			+ "<h4>一、服务内容</h4>"
			+ "<p>本软件提供电子名片的制作、交换、管理以及圈子交流等服务。</p>"
			+ "<h4>二、账号</h4>"
			+ "<p>您应使用本人手机号注册，并妥善保管账号和密码；因账号保管不当造成的损失由您自行承担。</p>"
			+ "<h4>三、隐私</h4>"
			+ "<p>我们只为提供服务而使用您填写的名片信息。您可以在“设置-隐私”中决定谁能看到您的手机号和社交账号，以及能否被搜索到。"
			+ "未经您同意，我们不会向第三方提供您的个人信息，法律另有规定的除外。</p>"
			+ "<h4>四、使用规范</h4>"
			+ "<p>您不得利用本服务发布违法、侵权或骚扰他人的内容，否则我们有权暂停或终止对您的服务。</p>"
			+ "<h4>五、许可</h4>"
			+ "<p>我们授予您个人、非商业使用本软件的许可，您不得对本软件进行反向工程、出租或转售。</p>"
			+ "<h4>六、协议变更</h4>"
			+ "<p>本协议更新后将在软件内公布，您继续使用即视为接受更新后的协议。</p>"
			+ "</body></html>";

	private TitleBarView mTitleBarView;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		findViews();
		setViews();
		setListeners();
	}

	@Override
	protected void findViews() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mWebView = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void setViews() {
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		mTitleBarView.setTitleText("许可及服务协议");
		// Uses a null base URL and a null history URL; the encoding argument matches the page's
		// meta charset so the Chinese text decodes correctly.
		mWebView.loadDataWithBaseURL(null, AGREEMENT_HTML, "text/html", "utf-8", null);
	}

	@Override
	protected void setListeners() {
		// The title bar's left button is the only way out besides the system back key.
		mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
