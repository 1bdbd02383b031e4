/*
 * Runs the launch screen: it fades in the logo and version text, may show a three-page guide pager
 * and a time-limited promotional image, and uses a timer animation to decide when to move on to
 * the main screen. When that animation starts it asks the presenter for an app update check, and
 * the presenter answers through the view callbacks below. A declined or failed APK check leads on
 * to the HTML package check, and an HTML result with nothing new leads on to the shop package
 * check; new packages are downloaded and then unzipped. The flags isShowZip, isShowDialog and
 * isShowGuide stop the animation's end from opening the main screen while any of these flows is
 * still on screen.
 */
package com.ellarel.yicall.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellarel.yicall.R;
import com.ellarel.yicall.adapter.GuideAdapter;
import com.ellarel.yicall.domain.Alipay.GlobalFunc;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.domain.entities.NewApkResultEntity;
import com.ellarel.yicall.domain.entities.NewHtmlResultEntity;
import com.ellarel.yicall.ui.component.ZActivity;
import com.ellarel.yicall.util.DeleteUtils;
import com.ellarel.yicall.util.DeviceUtil;
import com.ellarel.yicall.util.DialogFactory;
import com.ellarel.yicall.util.FileUtil;
import com.ellarel.yicall.util.GetPathUtils;
import com.ellarel.yicall.util.IntentUtil;
import com.ellarel.yicall.util.LogUtil;
import com.ellarel.yicall.util.SharedpreferencesUtil;
import com.ellarel.yicall.util.ToastUtil;
import com.ellarel.yicall.viewpresenter.SplashActivityPresenterImpl;
import com.ellarel.yicall.vp.presenter.ISplashPresenter;
import com.ellarel.yicall.vp.view.ISplashActivityView;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class SplashActivity extends ZActivity implements ISplashActivityView, ViewPager.OnPageChangeListener {

    private final long SPLASH_LENGTH = 2000;
    private final String TAG = "SplashActivity";
    private ImageView splash_ImageView_Logo;
    private ImageView splash_imageView_Top;
    private TextView splash_btn_skip;
    private Context sContext;
    /**
     * True while an HTML or shop package flow is in progress; it blocks the automatic jump at the
     * end of the animation and stops the promotional image from reacting to clicks.
     */
    private Boolean isShowZip = false;
    /**
     * Set by initBaiduAdView to true only when a promotional image is still inside its stored end
     * time.
     */
    private Boolean companyGuieOpen = false;
    /**
     * Set once the update dialog is built, so the end of the animation leaves the choice to the
     * dialog buttons.
     */
    private boolean isShowDialog = false;
    /**
     * Set when the guide pager is shown; the user then leaves through the guide's start button,
     * not through the timer or an unzip success.
     */
    private boolean isShowGuide = false;
    private RelativeLayout bottomRl;
    private ISplashPresenter mPresenter;
    private RxPermissions rxPermissions;
    private TextView code;
    private ProgressDialog htmlDownloadDialog;
    private ProgressDialog unZipDialog;
    private String zipName;
    private TextView tv_update_info;
    /**
     * Directory for the downloaded APK, under the app's private files directory and ending in a
     * slash.
     */
    private String files_dir;
    /*引导页*/
    private ImageView guideViewDot1;
    private ImageView guideViewDot2;
    private ImageView guideViewDot3;
    private RelativeLayout guideView;
    private ViewPager guideViewPager;
    private TextView guideStartView;

    //显示的引导图片资源
    private static final int[] pics = {R.drawable.guide_1,
            R.drawable.guide_2, R.drawable.guide_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        rxPermissions = new RxPermissions(this);
        sContext = this;
        files_dir = getFilesDir().getAbsolutePath() + "/yicall/";
        // The presenter is created before initView because initView starts the animation whose
        // listener calls mPresenter.checkUpdate.
        mPresenter = new SplashActivityPresenterImpl(this);
        showGuidView();
        initView();
    }

    /**
     * Shows the guide in two cases: the stored guidePageVer differs from the current version code
     * (the first launch after an install or upgrade, with Constant.showGuide 0), or a positive
     * showCount together with isShowGuid (Constant.showGuide 1). In the second case showCount goes
     * down by one on each launch, so a stored count of 2 shows the guide on the next two launches.
     */
    private void showGuidView() {
        Integer guidePageVer = SharedpreferencesUtil.getInt(this, "guidePageVer", 0);
        int showCount = SharedpreferencesUtil.getInt(this, "showCount", 0);
        Boolean isShowGuid = SharedpreferencesUtil.getBoolean(this, "isShowGuid", false);
        if (guidePageVer != GlobalFunc.getVersionCode(this)) {
            Constant.showGuide = 0;
            initGuideView();
        } else if(showCount>0 && isShowGuid){
            Constant.showGuide = 1;
            showCount = showCount - 1;
            SharedpreferencesUtil.putInt(this, "showCount",showCount);
            initGuideView();
        }
    }

    private void initGuideView(){
        // Storing the current version code here makes the first branch of showGuidView false on
        // later launches of the same version.
        SharedpreferencesUtil.putInt(sContext, "guidePageVer", GlobalFunc.getVersionCode(sContext));
        isShowGuide = true;
        guideView = (RelativeLayout) findViewById(R.id.rl_splash_guide_view);
        guideView.setVisibility(View.VISIBLE);
        guideViewPager = (ViewPager) findViewById(R.id.vp_splash_guide);
        guideViewDot1 = (ImageView) findViewById(R.id.img_splash_guide_dot_1);
        guideViewDot2 = (ImageView) findViewById(R.id.img_splash_guide_dot_2);
        guideViewDot3 = (ImageView) findViewById(R.id.img_splash_guide_dot_3);
        guideStartView = (TextView) findViewById(R.id.tv_splash_guide_start);
        List<View> viewList = new ArrayList<>();
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Builds one full-screen page per entry in pics, so the pager has three pages, which is
        // the range that onPageSelected handles.
        for (int picture : pics) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(mParams);
            iv.setImageResource(picture);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            viewList.add(iv);
        }
        // Matches the dot states to page 0, the page the pager opens on, because onPageSelected is
        // not called for the starting page.
        guideViewDot1.setEnabled(true);
        guideViewDot2.setEnabled(false);
        guideViewDot3.setEnabled(false);
        GuideAdapter vpAdapter = new GuideAdapter(viewList);
        guideViewPager.setAdapter(vpAdapter);
        guideViewPager.addOnPageChangeListener(this);
        guideStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goMain();
            }
        });
    }

    /**
     * Shows an update dialog that cannot be cancelled. When forceUpdate is false, a "later" button
     * stores the offered version under ignoreVersion and goes to the main screen. When forceUpdate
     * is true, the only button starts the download, so the user stays on this screen.
     */
    private void showUpdateDDialog(
            String description, final String url,final int versions, boolean forceUpdate
    ){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        isShowDialog = true;
        if(!forceUpdate){
            builder.setNegativeButton("下次再说",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedpreferencesUtil.putInt(sContext, "ignoreVersion", versions);
                    goMain();
                }
            });
        }
        builder.setTitle("发现新版本")
                .setMessage(description)
                .setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        downloadUpdateApk(url,versions);
                    }
                })
                .create()
                .show();
    }

    /**
     * Downloads the new APK into files_dir under a name built from the version, for example
     * yicallyifa12.apk for version 12. mkdir creates only the last directory level, and if it
     * fails nothing happens. The progress text is made visible before the presenter starts,
     * because onDownloadApkProgress writes into it.
     */
    private void downloadUpdateApk(String downloadUrl,int versions){
        File downloadDir = new File(files_dir);
        if (downloadDir.exists() || downloadDir.mkdir()) {
            String desc = files_dir + "/yicallyifa" + versions + ".apk";
            tv_update_info.setVisibility(View.VISIBLE);
            mPresenter.downloadUpdateApk(downloadUrl, desc);
        }
    }

    /**
     * On Wi-Fi the download starts without asking. Otherwise a dialog that cannot be cancelled
     * shows the size from Constant.zipSize. For an optional update, "no" goes to the main screen.
     * For a forced update, "no" finishes the activity and ends the process with System.exit, so
     * the app cannot run without the package.
     */
    private void showDownloadZipDialog(boolean forceUpdate, final String zipFile, final String type){
        if (DeviceUtil.isWifi(sContext)){
            startDownload(zipFile,type);
        } else {
            if (forceUpdate==false){
                new AlertDialog.Builder(this).setTitle("当前不是wifi环境,有新的更新包("+ Constant.zipSize+"M),不升级会影响体验！")
                        .setMessage("是否下载？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startDownload(zipFile,type);
                            }
                        })
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goMain();
                            }
                        }).setCancelable(false).show();
            } else {
                new AlertDialog.Builder(this).setTitle("当前非wifi环境,有新的更新包("+ Constant.zipSize+"M),不升级无法使用！")
                        .setMessage("是否下载？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startDownload(zipFile,type);
                            }
                        })
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                System.exit(0);
                            }
                        }).setCancelable(false).show();
            }
        }
    }

    private void startDownload(String zipFile,String type) {
        // Keeps the text after the last slash as the local file name: "a/b/pack.zip" gives
        // "pack.zip", and a string with no slash is kept whole because lastIndexOf returns -1 and
        // the substring starts at 0.
        zipName = zipFile.substring(zipFile.lastIndexOf("/") + 1);
        // The progress dialog is created once and reused for later downloads, such as the shop
        // package after the HTML package.
        if (htmlDownloadDialog == null) {
            htmlDownloadDialog = DialogFactory.getSplashHtmlDownloadDialog(sContext);
        }
        htmlDownloadDialog.show();
        String path;
        // Only type "yicall" goes to /yicall/; every other type, including the "shop" passed from
        // onCheckHtmlShopUpdateSuccess, goes to /cs/.
        if (type.equals("yicall")){
            path = getFilesDir().getAbsolutePath() + "/yicall/";
        } else {
            path = getFilesDir().getAbsolutePath() + "/cs/";
        }
        File downloadDir = new File(path);
        if (downloadDir.exists() || downloadDir.mkdir()) {
            mPresenter.downloadUpdateHtml(zipFile, path + zipName);
        } else {
            // If the directory cannot be created, no download starts and the progress dialog is
            // closed.
            if (htmlDownloadDialog != null && htmlDownloadDialog.isShowing()) {
                htmlDownloadDialog.dismiss();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports resume and pause to the analytics agent in pairs with the activity lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MobclickAgent.onKillProcess(this);
    }

    /**
     * Finishing after the intent is started keeps the splash screen out of the back stack, so the
     * user cannot navigate back to it.
     */
    private void goMain() {
        IntentUtil.intentToMainActivity(this);
        this.finish();
    }

    private void initView() {
        // initSplashView has to run first because it looks up splash_imageView_Top, which
        // initBaiduAdView then shows or hides.
        initSplashView();
        initBaiduAdView();
    }

    private void initBaiduAdView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        double screenWidth = dm.widthPixels;
        // Sizes the bottom area in a 640:198 ratio of the screen width; a 1080-pixel-wide screen
        // gives 1080 / 640 * 198 = 334.125, which is cast down to 334 pixels.
        int logoHeight = (int) (screenWidth / 640 * 198);
        bottomRl = (RelativeLayout) findViewById(R.id.bottomRl);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, logoHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomRl.setLayoutParams(layoutParams);

        String newGuideItemId = SharedpreferencesUtil.getString(sContext, "newGuideItemId", "");
        String newFileId = SharedpreferencesUtil.getString(sContext, "newFileId", "");
        List<String> newGuidePicIdList = new ArrayList<String>();
        String newEndTimeStr = "";
        long newEndTimeInt = 0;
        // The promotion's end time is stored as a string of epoch milliseconds under the newFileId
        // value itself. If there is no id or no stored time, the end time stays 0, so the
        // promotion counts as expired. A stored value that is not a number makes Long.parseLong
        // throw.
        if (newFileId != "") {
            newEndTimeStr = SharedpreferencesUtil.getString(sContext, newFileId, "");
            if (newEndTimeStr != "") {
                newEndTimeInt = Long.parseLong(newEndTimeStr);
            }
        }
        String newExtName = SharedpreferencesUtil.getString(sContext, "newExtName", "");
        String myPicPath = getFilesDir().getAbsolutePath() + "/yicall/newguide/" + newFileId + "." + newExtName;
        // An expired or missing promotion clears every stored promotion key and the Constant
        // fields, hides the top image and deletes the cached picture. Otherwise the picture is
        // decoded from files/yicall/newguide/<fileId>.<ext> and shown.
        if (newEndTimeInt <= System.currentTimeMillis()) {
            Constant.globeNewGuideItemIdShow = "";
            Constant.globeNewFileIdShow = "";
            splash_imageView_Top.setVisibility(View.GONE);
            SharedpreferencesUtil.putString(sContext, "newGuidePicIdList", "");
            SharedpreferencesUtil.putString(sContext, "newGuideItemId", "");
            SharedpreferencesUtil.putString(sContext, "newFileId", "");
            SharedpreferencesUtil.putString(sContext, "newGotoType", "");
            SharedpreferencesUtil.putString(sContext, "newGotoValue", "");
            SharedpreferencesUtil.putString(sContext, "newExtName", "");
            companyGuieOpen = false;
            DeleteUtils.deleteFile(myPicPath);
        } else {
            companyGuieOpen = true;
            Constant.globeNewGuideItemIdShow = newGuideItemId;
            Constant.globeNewFileIdShow = newFileId;
            splash_imageView_Top.setVisibility(View.VISIBLE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bm = BitmapFactory.decodeFile(myPicPath, options);
            splash_imageView_Top.setImageBitmap(bm);
        }
    }

    private void initSplashView() {
        splash_ImageView_Logo = (ImageView) findViewById(R.id.splash_imageView_Logo);
        splash_imageView_Top = (ImageView) findViewById(R.id.splash_imageView_Top);
        // This local variable shadows the code field, which this method leaves null.
        TextView code = (TextView)findViewById(R.id.tv_code);
        code.setText("ver "+ GlobalFunc.getVersionName(this));

        tv_update_info = (TextView)findViewById(R.id.tv_update_info);
        tv_update_info.setVisibility(View.GONE);

        splash_btn_skip = (TextView) findViewById(R.id.splash_btn_skip);
        splash_btn_skip.setVisibility(View.VISIBLE);

        splash_btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMain();
            }
        });

        splash_imageView_Top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while an update package flow is running. Otherwise the main
                // screen gets a "pushBundle" with the stored goto type, value and link mode, but
                // only when the item id, file id, goto type and goto value are all non-empty. In
                // every other case this is a plain goMain.
                if (isShowZip == false) {
                    String newGuideItemId = SharedpreferencesUtil.getString(sContext, "newGuideItemId", "");
                    String newFileId = SharedpreferencesUtil.getString(sContext, "newFileId", "");
                    String newGotoType = SharedpreferencesUtil.getString(sContext, "newGotoType", "");
                    String newGotoValue = SharedpreferencesUtil.getString(sContext, "newGotoValue", "");
                    String newGotoLinkMode = SharedpreferencesUtil.getString(sContext, "newGotoLinkMode", "");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    if (newGuideItemId != "" && newFileId != "" && newGotoType != "" && newGotoValue != "") {
                        Constant.globeNewGuideItemIdClick = newGuideItemId;
                        Constant.globeNewFileIdClick = newFileId;
                        bundle.putString("gotoType", newGotoType);
                        bundle.putString("gotoValue", newGotoValue);
                        bundle.putString("linkMode", newGotoLinkMode);
                        intent.putExtra("pushBundle", bundle);
                        intent.setClass(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        SplashActivity.this.finish();
                    } else {
                        goMain();
                    }
                }
            }
        });

        // The logo fades from almost transparent to opaque over the first second.
        AlphaAnimation anima = new AlphaAnimation(0.01f, 1.0f);
        anima.setDuration(1000);
        splash_ImageView_Logo.setAnimation(anima);
        anima.start();

        AlphaAnimation animc = new AlphaAnimation(0.01f, 1.0f);
        animc.setStartOffset(1000);
        animc.setDuration(2000);
        animc.start();

        // This animation keeps full opacity from start to end, so nothing visible changes and it
        // works only as a timer. It starts after 1000 ms and runs 4000 ms when companyGuieOpen is
        // true, ending at about 5000 ms; otherwise it runs 500 ms, ending at about 1500 ms.
        AlphaAnimation animb = new AlphaAnimation(1.0f, 1.0f);
        if (companyGuieOpen) {
            animb.setDuration(4000);
            animb.setStartOffset(1000);
        } else {
            animb.setDuration(500);
            animb.setStartOffset(1000);
        }
        code.setAnimation(animb);
        animb.start();

        //网络请求版本更新或者资源更新
        animb.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The update check is started when the timer animation begins, so its results can
                // arrive before the end check below runs.
                mPresenter.checkUpdate("android", "Emall", GlobalFunc.getVersionCode(sContext));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The main screen opens on time only if no update dialog, package flow or guide
                // has taken control.
                if (isShowZip == false && isShowDialog == false && isShowGuide == false) {
                    goMain();
                }
            }
        });
    }

    /*解析版本升级*/
    @Override
    public void onRequestUpdateApkResult(final NewApkResultEntity result) {
            // Storage permission is requested before the dialog is shown. If it is denied, only a
            // toast appears and isShowDialog stays false, so the timer still leads to the main
            // screen.
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(
                    new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            if (granted) {
                                showUpdateDDialog(
                                        result.getDescription(),
                                        result.getDownloadUrl(),
                                        result.getVersions(),
                                        result.isIsForce()
                                );
                            }else {
                                Toast.makeText(SplashActivity.this, "未获取文件读写权限，无法下载", Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Toast.makeText(SplashActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
            );
    }
    @Override
    public void onRequestUpdateApkResultFail() {
        // When there is no APK update, or the APK check fails, the HTML package check runs
        // instead, using the locally recorded H5 version.
        mPresenter.checkHtmlUpdate(GetPathUtils.getH5Version(sContext));
    }
    @Override
    public void onDownloadApkProgress(String progress) {
        tv_update_info.setText(progress);
    }
    @Override
    public void onDownloadApkSuccess(File file) {
        // Hands the downloaded APK to FileUtil.installApk; the splash screen stays open.
        FileUtil.installApk(this,file);
    }
    @Override
    public void onDownloadFail(String message) {
        ToastUtil.showShort(sContext,"下载失败:"+message);
    }

    @Override
    public void onCheckHtmlUpdateSuccess(final NewHtmlResultEntity newHtmlResultEntity) {
        // isShowZip is set before the permission request is answered, so the timer cannot jump to
        // the main screen while the request is pending.
        isShowZip = true;
        LogUtil.info("checkversion", "onCheckHtmlUpdateSuccess  : " + newHtmlResultEntity.toString());
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(
                new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        LogUtil.info("checkversion", "call :  : " + newHtmlResultEntity.isIsHasNew());
                        if (granted) {
                            if (newHtmlResultEntity.isIsHasNew()) {
                                showDownloadZipDialog(newHtmlResultEntity.isIsForceUpdate(),newHtmlResultEntity.getZipFile(),"yicall");
                            } else{
                                // With no new HTML package, the flag is cleared and the shop
                                // package check runs next, so the two package checks happen one
                                // after the other.
                                isShowZip = false;
                                mPresenter.checkHtmlShopUpdate(GetPathUtils.getH5ShopVersion(sContext));
                            }
                        }else {
                            Toast.makeText(SplashActivity.this, "未获取文件读写权限，无法下载", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(SplashActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        LogUtil.info("SplashActivity", throwable.getMessage());
                    }
                }
        );
    }

    @Override
    public void onCheckHtmlShopUpdateSuccess(final NewHtmlResultEntity newHtmlResultEntity) {
        Log.i("shop version:",newHtmlResultEntity.toString());
        // Same flow as the HTML result, but a new package is saved under type "shop", and a result
        // with nothing new ends the chain.
        isShowZip = true;
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(
                new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        LogUtil.info("checkversion", "call :  : " + newHtmlResultEntity.isIsHasNew());
                        if (granted) {
                            if (newHtmlResultEntity.isIsHasNew()) {
                                showDownloadZipDialog(newHtmlResultEntity.isIsForceUpdate(),newHtmlResultEntity.getZipFile(),"shop");
                            } else{
                                isShowZip = false;
                               }
                        }else {
                            Toast.makeText(SplashActivity.this, "未获取文件读写权限，无法下载", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(SplashActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        LogUtil.info("SplashActivity", throwable.getMessage());
                    }
                }
        );
    }

    @Override
    public void onDownloadHtmlProgress(int progress) {
        // Progress updates are applied only while the dialog is open; after a dismissal or a
        // failure they are dropped.
        if (htmlDownloadDialog != null && htmlDownloadDialog.isShowing()) {
            htmlDownloadDialog.setProgress(progress);
        }
    }
    @Override
    public void onDownloadHtmlSuccess(File file) {
        if (htmlDownloadDialog != null && htmlDownloadDialog.isShowing()) {
            htmlDownloadDialog.dismiss();
        }
        if (unZipDialog == null) {
            unZipDialog = DialogFactory.getSplashHtmlUnzipDialog(sContext);
        }
        unZipDialog.show();
        LogUtil.info("checkversion", "checkUpdate  : " + file.getParent());
        // Unzips into the same directory the archive was downloaded to, which is /yicall/ or /cs/
        // depending on the type passed to startDownload.
        mPresenter.unZipHtmlFile(file,file.getParent());
    }
    @Override
    public void onDownloadHtmlFail() {
        if (htmlDownloadDialog != null && htmlDownloadDialog.isShowing()) {
            htmlDownloadDialog.dismiss();
        }
    }
    @Override
    public void onUnzipHtmlSuccess(String type) {
        if (unZipDialog != null && unZipDialog.isShowing()) {
            unZipDialog.dismiss();
        }
        // Records a successful unzip per package type: "1" under updatazip for yicall, or "2"
        // under updatacszip for cs. Any other type records nothing but still shows the success
        // toast.
        if("yicall".equals(type)){
            SharedpreferencesUtil.putString(sContext, "updatazip", "1");
        }else if ("cs".equals(type)){
            SharedpreferencesUtil.putString(sContext, "updatacszip", "2");
        }
        Toast.makeText(getApplicationContext(), "更新成功", Toast.LENGTH_LONG).show();
        // While the guide is visible, the user leaves through its start button, so the main screen
        // is opened here only when no guide is shown.
        if(!isShowGuide){
            goMain();
        }
    }
    @Override
    public void onUnzipHtmlFail() {
        if (unZipDialog != null && unZipDialog.isShowing()) {
            unZipDialog.dismiss();
        }
        // A failed unzip writes "0" to updatazip whatever the package type was, and then always
        // goes to the main screen, even while the guide is showing.
        SharedpreferencesUtil.putString(sContext, "updatazip", "0");
        Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_LONG).show();
        goMain();

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only the dot for the current page is enabled, and the start button appears only on the
        // last page (position 2); any other position changes nothing.
        switch (position){
            case 0:
                guideViewDot1.setEnabled(true);
                guideViewDot2.setEnabled(false);
                guideViewDot3.setEnabled(false);
                guideStartView.setVisibility(View.GONE);
                break;
            case 1:
                guideViewDot1.setEnabled(false);
                guideViewDot2.setEnabled(true);
                guideViewDot3.setEnabled(false);
                guideStartView.setVisibility(View.GONE);
                break;
            case 2:
                guideViewDot1.setEnabled(false);
                guideViewDot2.setEnabled(false);
                guideViewDot3.setEnabled(true);
                guideStartView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
