/*
 * Lets the user browse directories, starting at "/", and pick one as the download or import path.
 * A row click moves currentPath to that row's "info" path, rebuilds the rows with listFolders and
 * refreshes the path and free-space labels. Confirm accepts only a directory other than root that
 * exists, is readable and writable, and has enough free space. The path is then stored in
 * AppSettings according to the intent's "path" extra, and the screen finishes with result code 0
 * or 1. The back button and the back key close with an exit animation.
 */
package com.obdera.construcation.education.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.adapter.FolderAdapter;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.lib.util.FileUtil;
import com.obdera.lib.widget.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件夹路径选择界面
 */
public class PathActivity extends BaseActivity {
	/** 标题 */
	private TextView titleLabel;
	/** 选择文件夹路径列表 */
	private ListView folderList;
	/** 选择路径标签 */
	private TextView pathLabel;
	/** 剩余空间标签 */
	private TextView spaceLabel;
	/**
	 * Set in initPathData and used as the Context for toasts.
	 */
	private PathActivity pathActivity;
	/** 确定按钮 */
	private Button actionButton;
	/** 返回按钮 */
	private RelativeLayout backLayout;
	/** 选择文件列表项 */
	private List<Map<String, Object>> fileItems;
	/**
	 * The intent's "path" extra; finishWithPath acts only on "download" or "import".
	 */
	private String pathMode;
	/** 当前文件路径 */
	private String currentPath = "/";

	/**
	 * 列表项点击事件
	 */
	private OnItemClickListener folderClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Every row's info is a full path, including the parent row's, so the same click
			// handler moves both down and up the tree.
			currentPath = (String) fileItems.get(position).get("info");
			fileItems = listFolders();
			folderList.setAdapter(new FolderAdapter(getApplicationContext(),
					fileItems));
			pathLabel.setText(getString(R.string.setting_import_path,
					currentPath));
			spaceLabel.setText(getString(R.string.setting_download_free_space,
					FileUtil.getFreeSpace(currentPath)));
		}
	};
	/**
	 * 选择当前文件作为下载文件目录.
	 */
	private OnClickListener confirmClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 如果路径合法
			if (!currentPath.equals("/")) {
				// Root is refused; the path must exist and be a readable, writable directory.
				File file = new File(currentPath);
				if (file.canRead() && file.canWrite() && file.exists()
						&& file.isDirectory()) {
					// 如果空间足够，返回该路径
					if (FileUtil.getFreeSpace(currentPath) < 50) {
						// Free space below 50, as FileUtil.getFreeSpace reports it, is refused.
						ToastUtil.show(pathActivity, R.string.path_no_space);
					} else {
						finishWithPath(currentPath);
					}
				} else { // 路径不合法
					ToastUtil.show(pathActivity, R.string.path_invalid);
				}
			} else {
				ToastUtil.show(pathActivity, R.string.select_path);
			}
		}
	};
	private OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			goBack();
		}
	};
	@Override
	protected void initLayout() {
		setContentView(R.layout.path);
		
	}

	@Override
	protected void initVariables(){}
	
	@Override
	protected void findViews() {
		titleLabel = (TextView) findViewById(R.id.tabTextView);
		pathLabel = (TextView) findViewById(R.id.pathTextView);
		spaceLabel = (TextView) findViewById(R.id.storageTextView);
		folderList = (ListView) findViewById(R.id.folderListView);
		titleLabel = (TextView) findViewById(R.id.titlebarTextView);
		actionButton = (Button) findViewById(R.id.actionButton);
		actionButton.setBackgroundResource(R.drawable.ok_button);
		backLayout = (RelativeLayout) findViewById(R.id.backButton);
	}

	@Override
	protected void release() {

	}
	@Override
	protected void setListeners() {
		folderList.setOnItemClickListener(folderClickListener);
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(confirmClickListener);
		backLayout.setOnClickListener(backClickListener);
	}
	@Override
	protected void loadContent() {
		initPathData();
	}
	/**
	 * 初始化数据
	 * */
	private void initPathData() {
		titleLabel.setText("选择路径");
		pathActivity = this;
		// This extra must be present, because finishWithPath calls equals on it.
		pathMode = getIntent().getStringExtra("path");
		pathLabel.setText(getString(R.string.setting_import_path, currentPath));
		// The free space shows 0 until the first row is clicked.
		spaceLabel.setText(getString(R.string.setting_download_free_space,
				0));
		fileItems = listFolders();
		folderList.setAdapter(new FolderAdapter(this, fileItems));
	}

	/**
	 * 列出文件夹.
	 * 
	 */
	private List<Map<String, Object>> listFolders() {
		List<Map<String, Object>> fileItems = new ArrayList<Map<String, Object>>();
		File current = new File(currentPath);
		// listFiles returns null for a path it cannot list, which leaves only the parent row.
		File[] sub = current.listFiles();
		// 如果不是根路径
		if (!currentPath.equals("/")) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("title", "返回上级目录");
			// For "/sdcard" the parent row points at "/"; at root no parent row is added.
			item.put("info", current.getParent());
			item.put("img", R.drawable.folder);
			fileItems.add(item);
		}
		// 当前路径的所有子目录
		if (sub != null) {
			for (int i = 0; i < sub.length; i++) {
				// Only directories become rows; files are skipped.
				if (sub[i].isDirectory()) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("title", sub[i].getName());
					item.put("info", sub[i].getPath());
					item.put("img", R.drawable.folder);
					fileItems.add(item);
				}
			}
		}

		return fileItems;
	}

	/**
	 * 结束Activity.
	 * @param path 选择的路径
	 */
	private void finishWithPath(String path) {
		// Download gives result code 0 and import gives 1; any other mode finishes without saving
		// a path or setting a result.
		if (pathMode.equals("download")) {
			AppSettings.getInstance().setDownloadPath(path);
			setResult(0, new Intent());
		} else if (pathMode.equals("import")) {
			AppSettings.getInstance().setImportPath(path);
			setResult(1, new Intent());
		}
		finish();
	}
	/**
	 * 结束Activity，关闭自身界面
	 */
	private void goBack() {
		finish();
		// No enter animation is used; the closing screen leaves with anim_right_in.
		overridePendingTransition(0, R.anim.anim_right_in);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed and handled the same way as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}



}
