/*
 * Lists the batches passed in the "batchList" extra, and a tap stores the chosen pair in PageExtra
 * before opening MainActivity. Each instance joins PageExtra.activityStack while alive, so the
 * exit in SettingActivity can finish it. Back must be pressed twice within two seconds to leave;
 * that finishes the region pages and stops DownloadService.
 */
package com.obdera.construcation.education.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.adapter.SelectYearAdapter;
import com.obdera.construcation.education.download.DownloadService;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.entity.StringPair;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.lib.widget.ToastUtil;

import java.util.ArrayList;

public class SelectYearActivity extends BaseActivity {

	private TextView titleView;
	private RelativeLayout backButton;
	private ListView yearList;
	private SelectYearAdapter adapter;
	private ArrayList<StringPair> batchList;
	private long lastBackTime;

	@Override
	protected void setLayout() {
		setContentView(R.layout.select_year);
	}

	@Override
	protected void initVariables() {
		// The extra is read before the views are found, so batchList is never null by the time
		// initData runs.
		readBatchExtra();
		PageExtra.activityStack.add(this);
	}

	@Override
	protected void findViews() {
		titleView = (TextView) findViewById(R.id.titlebarTextView);
		backButton = (RelativeLayout) findViewById(R.id.backButton);
		yearList = (ListView) findViewById(R.id.selectList);
	}

	@Override
	protected void bindListeners() {
		yearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 设置当前选中的批次
				PageExtra.setPageType(batchList.get(position).getFirst());
				// A pair's first value becomes the page type and its second the page status.
				PageExtra.setPageStatus(batchList.get(position).getSecond());
				openMain();
			}
		});
	}

	@Override
	protected void initData() {
		setTitle();
		showBatchList();
	}

	private void readBatchExtra() {
		batchList = (ArrayList<StringPair>) getIntent().getSerializableExtra(
				"batchList");
		// A missing extra becomes an empty list, which makes showBatchList show the "未获取到批次列表"
		// toast rather than fail.
		if (batchList == null) {
			batchList = new ArrayList<StringPair>();
		}
	}

	private void setTitle() {
		titleView.setText("请选择");
		backButton.setVisibility(View.GONE);
	}

	private void showBatchList() {
		if (batchList != null && batchList.size() > 0) {
			adapter = new SelectYearAdapter(batchList, this);
			yearList.setAdapter(adapter);
		} else {
			ToastUtil.show(this, "未获取到批次列表");
		}
	}

	private void openMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_up, R.anim.anim_up_out);
	}

	@Override
	protected void onReleaseData() {
		PageExtra.activityStack.remove(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only ACTION_DOWN back events run the two-press check; other back actions go to the
			// base class.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (System.currentTimeMillis() - lastBackTime > 2000) {
					ToastUtil.show(this, "再次点击，退出程序");
					lastBackTime = System.currentTimeMillis();
				} else {
					// A second press within 2000 ms finishes every recorded SelectCityActivity,
					// stops DownloadService and then closes this page.
					for (Activity item : SelectCityActivity.activities) {
						item.finish();
					}
					Intent downServiceIntent = new Intent(context,
							DownloadService.class);
					context.stopService(downServiceIntent);
					finish();
				}
				return true;
			}
			return super.onKeyDown(keyCode, event);
		// Keys other than back return false without reaching super.onKeyDown.
		default:
			return false;
		}
	}
}
