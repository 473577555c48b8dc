/*
 * Splash screen that sets the layout, shows the app version, creates the external-storage
 * directories named in the configuration properties and then routes the user onward. initData
 * checks the SD card first; without one, a non-cancelable dialog only offers to kill the process.
 * With a card, the last user id from AppSettings loads a stored user, and if there is none the
 * user goes straight to SelectCityActivity. With a stored user and a network, a login request is
 * sent; otherwise, or on any failure, the stored record fills PageExtra and its stored batches
 * decide between SelectYearActivity and SelectCityActivity. The userInfo and batchList fields
 * carry state between these steps.
 */
package com.obdera.construcation.education.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.config.AppConstants;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.construcation.education.dao.CourseTableUpgrader;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.entity.RequestConfig;
import com.obdera.construcation.education.entity.ResourceInfo;
import com.obdera.construcation.education.entity.StringPair;
import com.obdera.construcation.education.util.RequestHelper;
import com.obdera.construcation.education.util.ToastUtil;
import com.obdera.frame.activity.BaseSplashActivity;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.cwarepackage.download.settings.DownloadSettings;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.CipherUtil;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.DirUtil;
import com.obdera.lib.util.FileUtil;
import com.obdera.lib.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SplashActivity extends BaseSplashActivity {
	/**
	 * Built on first need and reused, so repeated warnings show the same dialog instance.
	 */
	private AlertDialog sdcardDialog;
	private TextView versionView;
	/**
	 * Batches handed to SelectYearActivity as a serializable extra; filled either from the login
	 * response or from the database.
	 */
	private ArrayList<StringPair> batchList;
	/**
	 * User record loaded by loadUserInfo, with its id and name fields decrypted in place; every
	 * later login step reads it, so it must be loaded before requestLogin or loginWithCachedUser
	 * runs.
	 */
	private ResourceInfo userInfo;
	
	@Override
	protected void setLayout() {
		//设置界面布局
		setContentView(R.layout.splash_layout);
	}

	@Override
	protected void registerActivity() {
		//调用父类实现
		super.registerActivity();
		//创建sdcard目录，目录从properties文件中读取
		createSdcardDirs();
		//设置表的升级器
		setTableUpgrader(new CourseTableUpgrader(context));
	}

	@Override
	protected void findViews() {
		versionView = (TextView) findViewById(R.id.versionText);
	}

	@Override
	protected void bindListeners() {
	}

	@Override
	protected void setVersionText() {
		//从包信息中读取版本名称
		versionView.setText("版本：V" + getVersionName());
	}

	@Override
	protected void initData() {
		//检查sdcard和登录
		checkStorageAndLogin();
	}

	/**
	 * 检查SD卡，登录
	 */
	private void checkStorageAndLogin() {
		if (FileUtil.isSdcardAvailable()) {// 检查SDCard
			checkLogin();// 检查登录
		} else {
			showSdcardWarning();// 提示不存在SDCard的警告
		}
	}

	/**
	 * 检查登录
	 */
	private void checkLogin() {
				// 查看数据库是否有用户信息
		if (loadUserInfo() != null) {
						// 如果本地有用户信息
			if (NetworkUtil.isNetworkAvailable(context)) {// 网络可用
                //请求网络登录
				requestLogin();
			} else {// 网络不可用
                //使用数据库的用户信息进行登录
				loginWithCachedUser();
			}
		}else{
            // No stored user for the last user id, so no login is attempted and city selection
            // opens directly.
            goToSelectCity();
        }
	}


    /**
     * 加载数据库的用户信息
     */
    private ResourceInfo loadUserInfo(){
        // 查看数据库是否有用户信息
        userInfo = EducationDao.queryUserLogin(AppSettings.getInstance().getLastUserId());
        // A null result skips decryption and is returned unchanged, which checkLogin treats as
        // having no saved user.
        if(userInfo != null){
            try {
                // The string "1" in getResourceUrl marks getResourceId as stored encrypted, and
                // "1" in getResourceType does the same for getResourceName; each field is
                // decrypted only when its own flag is set.
                if ("1".equals(userInfo.getResourceUrl())) {
                    String userName = CipherUtil.decrypt(AppConstants.rootDir, userInfo.getResourceId());
                    userInfo.setResourceId(userName);
                }
                if ("1".equals(userInfo.getResourceType())) {
                    String idCardNumber = CipherUtil.decrypt(AppConstants.rootDir, userInfo.getResourceName());
                    userInfo.setResourceName(idCardNumber);
                }
            } catch (Exception e) {
                // A decryption exception is only printed, and the record is still returned with
                // whatever fields were already replaced.
                e.printStackTrace();
            }
        }
        return userInfo;
    }

    /**
     * 用网络请求登录
     */
    private void requestLogin() {
        // 查询url
        String url = EducationDao.getApiUrl(userInfo.getResourceOwner(), userInfo.getResourceDate(),"1",userInfo.getResourceHash());
        //在前台显示消息
        ToastUtil.show("查询到登录的URL==" + url);
        // A null or empty URL from the database skips the request and falls back to the stored
        // user.
        if (url != null && !"".equals(url)) {
            // 包装RequestConfig
            RequestConfig config = new RequestConfig();
            // Parameters are built from the decrypted fields, so this relies on loadUserInfo
            // having already replaced them.
            config.params = buildLoginParams(userInfo);
            config.url = url;
            config.context = context;

            // 进行请求登录
            RequestHelper.executeRequest(config, loginCallback, "1");
        } else {
            // 没有登录URL时，使用缓存的数据直接登录
            loginWithCachedUser();
        }
    }

    /**
     * Only a code equal to the string "0" counts as success; every other outcome ends in
     * loginWithCachedUser, so the splash always moves on to another screen.
     */
    private RequestHelper.ResultCallback<Map<String, Object>> loginCallback = new RequestHelper.ResultCallback<Map<String, Object>>() {
        // 请求回调
        @Override
        public void onResult(Map<String, Object> reslutMap, boolean fromCache) {
            if (reslutMap != null) {
                Object code = reslutMap.get("code");
                // The comparison is with the String "0"; a numeric 0 stored under "code" would not
                // be equal and is handled as a failure.
                if ("0".equals(code)) {// 登录成功
                    // 保存用户信息
                    saveUserData(reslutMap);
                    // 进入批次时间选择
                    goToSelectYear();
                } else {// 登录失败
                    // 如果失败，使用缓存的数据直接登录
                    loginWithCachedUser();
                }
            } else {// 结果为空
                // 如果返回结果失败，使用缓存的数据直接登录
                loginWithCachedUser();
            }
        }

        // The start and finish hooks need no UI work on this screen.
        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }
    };

    /**
     * 构建登录参数
     */
    static Map<String, String> buildLoginParams(ResourceInfo userInfo) {
        // The same loginTime string is hashed into Pkey and sent as LoginTime, so both come from
        // this one value.
        String loginTime = DateUtil.format(new Date());
        // The device id sent is AppConstants.rootDir, the same value passed first when decrypting
        // stored fields.
        String deviceId = AppConstants.rootDir;
        // 组装请求参数
        Map<String, String> paramMap = new HashMap<String, String>();
        // Pkey digests a fixed prefix followed by login type, area id, both user fields, login
        // time, device id and the device type "1", in exactly that order; changing the order or
        // any of these sent values changes the digest.
        paramMap.put(
                "Pkey",
                DigestUtil.digest("PKEY_SALT_PLACEHOLDER" + userInfo.getResourceSize()
                        + userInfo.getResourceOwner() + userInfo.getResourceId()
                        + userInfo.getResourceName() + loginTime + deviceId+"1"));
        paramMap.put("LoginType", userInfo.getResourceSize());
        paramMap.put("RegionalAreaID", userInfo.getResourceOwner());
        paramMap.put("LoginTime", loginTime);
        paramMap.put("UserField1", userInfo.getResourceId());
        paramMap.put("UserField2", userInfo.getResourceName());
        paramMap.put("DeviceID", deviceId);
        paramMap.put("DeviceType", "1");
        return paramMap;
    }

    @SuppressWarnings("unchecked")
    private void saveUserData(Map<String, Object> reslutMap) {
        // The unchecked cast trusts that the response holds a list of StringPair under
        // "batchList"; element types are not checked here.
        batchList = (ArrayList<StringPair>) reslutMap.get("batchList");

        // Server values (UserID, FullName, RegionalArea) are mixed with locally stored ones from
        // userInfo; the offline path fills the same setters except setSubtitle.
        PageExtra.setCourseId((String) reslutMap.get("UserID"));
        PageExtra.setPageId((String) reslutMap.get("FullName"));
        PageExtra.setPageName(userInfo.getResourceHash());
        PageExtra.setPageUrl(userInfo.getResourceDate());
        PageExtra.setTitle(userInfo.getResourceOwner());
        PageExtra.setSubtitle((String) reslutMap.get("RegionalArea"));
        // 更新全局参数
        AppSettings.getInstance().setLastUserId(PageExtra.getCourseId());
        for (int i = 0; i < batchList.size(); i++) {
            StringPair stringPair = batchList.get(i);
            // 如果没有该批次则插入
            if (!EducationDao.hasBatch(stringPair,userInfo)) {
                EducationDao.insertBatch(stringPair,userInfo);
            } else {// 如果有批次的话，要更新批次的名称
                EducationDao.updateBatchName(stringPair,userInfo);
            }
        }
    }

    /**
     * 使用缓存的用户数据登录
     */
    @SuppressWarnings("unchecked")
    private void loginWithCachedUser() {
        // Offline values differ in source: the course id comes from getUserId and the page id from
        // getResourceVersion, where the online path used the server's UserID and FullName.
        PageExtra.setCourseId(userInfo.getUserId());
        PageExtra.setPageId(userInfo.getResourceVersion());
        PageExtra.setPageName(userInfo.getResourceHash());
        PageExtra.setPageUrl(userInfo.getResourceDate());
        PageExtra.setTitle(userInfo.getResourceOwner());
        AppSettings.getInstance().setLastUserId(PageExtra.getCourseId());

        // At least one stored batch leads to year selection; a null or empty result leads to city
        // selection.
        batchList = (ArrayList<StringPair>) EducationDao.queryBatches(userInfo);
        if (batchList != null && batchList.size() > 0) {
            goToSelectYear();
        } else {
            goToSelectCity();
        }
    }


    private void goToSelectYear() {
        Intent intent = new Intent(this, SelectYearActivity.class);
        // 使用bundle传递batchList
        Bundle bundle = new Bundle();
        // The whole list is put as a single Serializable extra under the key "batchList".
        bundle.putSerializable("batchList", batchList);
        intent.putExtras(bundle);
        startActivity(intent);
        // finish removes the splash from the back stack, so Back does not return to it.
        finish();
    }


    public void goToSelectCity() {
        Intent intent = new Intent();
        intent.setClass(this, SelectCityActivity.class);
        startActivity(intent);
        finish();
        // The custom slide animation applies only to this city-selection switch, not to the
        // year-selection path.
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }



    /**
     * SD卡提示对话框
     */
    private void showSdcardWarning() {
        if (sdcardDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // 提示用户插入SDCARD
            builder.setTitle(R.string.sdcard_warning).setCancelable(false)
                    .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // The dialog cannot be dismissed with Back, so this button is the only
                            // way out, and it ends the whole process rather than just this
                            // activity.
                            dialog.cancel();
                            // 退出应用
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
            sdcardDialog = builder.create();
        }

        sdcardDialog.show();
    }

    /**
     * 创建Sdcard目录
     */
    private void createSdcardDirs() {
        // Without external storage no directories are made; checkStorageAndLogin then shows the
        // warning.
        if (FileUtil.isSdcardAvailable()) {
            // 获取文件目录
            String sdCard = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            // 读取配置文件
            Properties properties = ConfigManager.getInstance().getProperties();
            // 创建目录
            createDir(sdCard, properties.getProperty("imagepath"));
            createDir(sdCard, properties.getProperty("dbpath"));
            createDir(sdCard, properties.getProperty("logpath"));
            createDir(sdCard, properties.getProperty("downloadpath"));
            createDir(sdCard, properties.getProperty("zippath"));
            createDir(sdCard, properties.getProperty("imagenomediapath"));
            createDir(sdCard, properties.getProperty("downloadnomediapath"));

            // The download directory is derived by DownloadSettings from rootpath under the
            // storage root rather than read from its own property.
            String path = properties.getProperty("rootpath");
            String dsPath = sdCard + File.separator + path;
            DirUtil.mkdirs(DownloadSettings.getInstance().buildPath(dsPath));
        }
    }

    /**
     * 创建目录
     */
    private void createDir(String sdCard, String path) {
        String dir = sdCard + File.separator + path;
        // The info line is logged only when mkdirs returns true.
        if (DirUtil.mkdirs(dir)) {
            Logger.info(TAG, "成功创建SD卡目录" + path);
        }
    }

    /**
     * 获取当前版本名称
     */
    private String getVersionName() {
        // The empty default lets setVersionText still show its prefix if the package lookup
        // throws.
        String verName = "";
        try {
            // String.valueOf turns a null versionName into the text "null" instead of passing null
            // on.
            verName = String.valueOf(getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verName;
    }
}
