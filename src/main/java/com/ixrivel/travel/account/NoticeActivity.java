/*
 * Shows the agreement text from the bundled asset notice.txt as a column of rounded white text
 * cards, one card per line of the file. Tapping the title bar's back icon closes the screen.
 */
package com.ixrivel.travel.account;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.util.FileTools;
import elmevan.widget.HSZTextView;
import elmevan.widget.TitleBar;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class NoticeActivity extends BaseActivity implements View.OnClickListener {

	private TitleBar barTitle;
	private LinearLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		this.barTitle = (TitleBar) this.findViewById(R.id.title_bar);
		this.barTitle.getLeftImageView().setOnClickListener(this);
		this.container = (LinearLayout) this.findViewById(R.id.container);
		
		String[] strs = getFromAssets("notice.txt");
		createItem(strs);
	}
	
	/**
	 * Builds one styled text view per entry. All the cards share one LayoutParams with large side
	 * and top margins, so they stack with equal gaps. Their padding is padding_large plus
	 * padding_small on every side except the bottom, which gets padding_large alone.
	 */
	private void createItem(String[] data) {
		int padding_large = this.getResources().getDimensionPixelSize(R.dimen.padding_large);
		int padding_small = this.getResources().getDimensionPixelSize(R.dimen.padding_small);
		int textSize      = this.getResources().getDimensionPixelSize(R.dimen.text_pretty);
		int textColor     = this.getResources().getColor(R.color.text_black_lv1);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin  = padding_large;
		params.rightMargin = padding_large;
		params.topMargin   = padding_large;
		
		TextView txt;
		for (int index = 0; index < data.length; index++) {
			txt = new HSZTextView(this);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			txt.setTextColor(textColor);
			txt.setBackgroundResource(R.drawable.round_rect_white_bg);
			txt.setLineSpacing(0.0f, 1.4f);
			txt.setPadding(padding_large + padding_small, padding_large + padding_small, padding_large + padding_small, padding_large);
			txt.setText(data[index]);
			this.container.addView(txt, params);
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
    	if (v == barTitle.getLeftImageView()) {
            this.finish();
            
        }
	}
	
	/**
	 * 读取assets的文件
	 * 
	 * @param name
	 * @return
	 */
	public String[] getFromAssets(String name) {
		// Reads the asset into a buffer sized from available(), decodes it as UTF-8 and splits it
		// into lines. The result stays null if opening or reading throws an IOException, and the
		// stream is closed in finally.
		String[] result = null;
		InputStream in = null;
		try {
			in = getResources().getAssets().open(name);
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			
			String str = EncodingUtils.getString(buffer, "UTF-8");
			// Java's split drops trailing empty strings, so "a\nb\n" gives two entries. A "\r"
			// before each newline would stay in the text.
			result = str.split("\n");
			ELog.e("");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileTools.closeSilently(in);
		}
		return result;
	}

}
