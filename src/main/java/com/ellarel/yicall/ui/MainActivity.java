/*
 * Hosts a Tencent X5 WebView that runs a local HTML5 app and links it to native features. The page
 * calls native methods through the JsInterfaceUtil object registered as "JsInterFace", with this
 * activity as its callback. Native results go back to the page by loading javascript: URLs that
 * call page functions such as startLocationBack, takePhotoBack, startAlipayBack or getNewAppBack.
 * Work that finishes on other threads or after a delay (location, payment results, uploads,
 * version checks, guide downloads) is routed through one Handler keyed by message codes. Picture
 * capture is a chain of activity results: pick or camera, then crop, then a Base64 upload whose
 * returned id is reported to the page.
 */
package com.ellarel.yicall.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ellarel.android.framework.RemoteAccess;
import com.ellarel.android.framework.domain.RemoteAccessResult;
import com.ellarel.yicall.R;
import com.ellarel.yicall.domain.Alipay.AlipayInfo;
import com.ellarel.yicall.domain.Alipay.GlobalData;
import com.ellarel.yicall.domain.Alipay.GlobalFunc;
import com.ellarel.yicall.domain.Alipay.PayResult;
import com.ellarel.yicall.domain.Constant;
import com.ellarel.yicall.domain.Page;
import com.ellarel.yicall.jsinterface.JsInterfaceCallback;
import com.ellarel.yicall.jsinterface.JsInterfaceUtil;
import com.ellarel.yicall.ui.component.AsuiDialog;
import com.ellarel.yicall.ui.component.ShareBaseActivity;
import com.ellarel.yicall.util.DeleteUtils;
import com.ellarel.yicall.util.DownPicTask;
import com.ellarel.yicall.util.FileUtil;
import com.ellarel.yicall.util.GetPathUtils;
import com.ellarel.yicall.util.LogUtil;
import com.ellarel.yicall.util.bitmapBase64;
import com.ellarel.yicall.wxapi.CustomShareBoard;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class MainActivity  extends ShareBaseActivity implements JsInterfaceCallback {

    private final static String TAG = "MainActivityLog";
    /**
     * Message codes for handler. The other codes it handles (0x11, 0x12, 0x520, 0x566, 0x666,
     * 0x888, 0x889) are written inline where they are sent and handled.
     */
    private final int GoPanel = 0x100;
    private final int SDK_PAY_FLAG = 0x109;
    private final int ShareMes = 0x201;
    private final int ShowShareMes = 0x202;
    private final int locationWhat = 0x206;
    private final int ITEM_COUNT = 5;
    private Drawable[] drawable_c = new Drawable[ITEM_COUNT];
    private Drawable[] drawable_n = new Drawable[ITEM_COUNT];
    private int IMAGE_SIZE = 70;
    /**
     * Time of the last back-press warning shown by exitToast. A second call within 2000 ms of it
     * exits the app.
     */
    private long exitTime;
    /**
     * Static so the static goViewByTypeAndValue and gotoClientPage helpers can reach it. It refers
     * to the WebView assigned by the most recent onCreate.
     */
    private static X5WebView webview;
    private ImageView backBtn;
    private static TextView tv_title_name;
    private TextView[] navigationText = new TextView[ITEM_COUNT];
    private ProgressDialog progressDialog;
    /**
     * The push bundle's fields are copied here when the first local page finishes loading. Handler
     * codes 0x888 and 0x889 read them 500 ms later.
     */
    private String gotoType;
    private String gotoValue;
    private String gotoLinkType;
    private String messageType;
    /**
     * Extras from the launching intent under "pushBundle". It is null when there is no push
     * payload, and it is cleared after first use.
     */
    private Bundle bundle;
    private JsInterfaceUtil jsInterface;
    /**
     * Id returned by the upload service for the last cropped picture. Handler code 0x520 sends it
     * to the page.
     */
    private String pictureID = "";
    private LocationManager locationManager;
    private String locationProvider;
    private RemoteAccess remoteAccess;
    private AsuiDialog asuiDialog;
    private SharedPreferences sharedPreferencesHtml;
    private SharedPreferences sharedPreferences;
    /**
     * Last URL reported by onPageStarted or onPageFinished. Handler code 0x666 reads it to decide
     * whether the native title bar is shown.
     */
    private String currentUrl;
    /**
     * Last parsed version-check response, kept so installApk can read its "description".
     */
    private JSONObject json;
    /**
     * These are filled from the version-check response. A force update removes the "later" button.
     * versions names the downloaded APK and is saved as ignoreVersion.
     */
    private boolean isForceUpdate = false;
    private int versions = 0;
    private String apkUrl;
    private IWXAPI api;
    private Context mContext;
    private RelativeLayout titleParent;
    /**
     * Flag passed in by the page's getNewAppData call and echoed unchanged as the second argument
     * of getNewAppBack.
     */
    private int newAppFlag = 0;
    private Long assetsCopy;
    private SharedPreferences.Editor editor;
    /**
     * Size of the latest setGuidePic batch, plus a counter that is reset to zero whenever a new
     * non-empty batch starts.
     */
    private int totalGuideNum;
    private int sumGuideNum;
    private RxPermissions rxPermissions;
    /**
     * Listeners added through registerMyTouchListener. The contains check there keeps each
     * listener in the list once.
     */
    private List<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

    /**
     * Uri and path of the file the camera was asked to write. A CAMERA_INTENT_REQUEST result crops
     * imgUrl instead of reading a Uri from the returned intent.
     */
    private Uri imgUrl;
    private String imgPath;
    /**
     * Request codes that onActivityResult switches on. Each must stay distinct so results are
     * routed to the right step.
     */
    private final int SYS_INTENT_REQUEST = 0xFF01;
    private final int CAMERA_INTENT_REQUEST = 0xFF02;
    private final int REQUESTCODE_CUTTING = 0xFF03;
    private final int REQUESTCODE_QRCODE = 0xFF04;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        rxPermissions = new RxPermissions(this);

        // Two preference files are opened. "buyer_android" holds native keys such as buyerId and
        // the guide lists, and it is also handed to the JS bridge together with the single shared
        // editor. "buyer_androidh5" is passed only to the bridge.
        sharedPreferences = getSharedPreferences("buyer_android", mContext.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        sharedPreferencesHtml = getSharedPreferences("buyer_androidh5", mContext.MODE_PRIVATE);

        setContentView(R.layout.activity_main);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(true);

        asuiDialog = new AsuiDialog(this);

        // Null unless a push launched the activity. onPageFinished checks for null before using
        // it.
        bundle = this.getIntent().getBundleExtra("pushBundle");

        remoteAccess = new RemoteAccess(this);

        tv_title_name = (TextView) findViewById(R.id.tv_title_name);

        webview = (X5WebView) findViewById(R.id.webViewPage);
        titleParent = (RelativeLayout) findViewById(R.id.title_parent);

        backBtn = (ImageView) findViewById(R.id.btn_title_back);
        backBtn.setOnClickListener(onClickListener);

        // Settings are applied before the clients are attached. initWebViewSettings installs a
        // plain WebChromeClient, and the console-logging client set below then replaces it.
        initWebViewSettings();

        // The bridge gets this activity as its JsInterfaceCallback and the same preference objects
        // and editor used here, so both sides work on one store.
        jsInterface = new JsInterfaceUtil(MainActivity.this, this);
        jsInterface.initSharePreference(sharedPreferences, sharedPreferencesHtml, editor);
        webview.addJavascriptInterface(jsInterface, "JsInterFace");
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);

        // Copies page console output to logcat under androidConsoleTag and still runs the default
        // handling.
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                Log.i("androidConsoleTag", consoleMessage.message());

                return super.onConsoleMessage(consoleMessage);
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                LogUtil.info(TAG, "hahaha" + url);

                if(url.startsWith("file:///cs")){
                    view.loadUrl(GetPathUtils.getH5CoinShopPath(mContext)+"index.html");
                }else if(url.startsWith("file:///yicall")){
                    // A timestamp query makes each load a distinct URL, for example
                    // index.html?v=1500000000000, so it does not match an earlier cached URL.
                    view.loadUrl(GetPathUtils.getH5Path(mContext)+"index.html?v="+System.currentTimeMillis());
                }else if(url.startsWith("tel:")){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    MainActivity.this.startActivity(intent);
                }else if(url.startsWith("file:///android_asset/") || url.startsWith("file://" + getFilesDir() + "/")
                        || Uri.parse(Constant.rootUrl).getHost().equals(Uri.parse(url).getHost())){
                    view.loadUrl(url);
                }else{
                    //其他网站交给系统浏览器打开，不在带JsInterFace的WebView中加载
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }

            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                // Records the URL, then after 200 ms posts code 0x666 so the handler shows the
                // native title bar for remote pages and hides it for file pages.
                currentUrl = url;

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Message message = new Message();
                        message.what = 0x666;
                        MainActivity.this.handler.sendMessage(message);
                    }
                }, 200);

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                currentUrl = url;

                if(url!=null &&
                        url.startsWith("http://")&&
                        url.indexOf("index.html")>-1&&
                        url.indexOf("activity")>-1){
                    String buyerId = sharedPreferences.getString("buyerId", "");
                    if(buyerId!="") {
                        String call = "javascript:sendData(\"" + buyerId + ",Android_" + GlobalFunc.getVersionName( MainActivity.this) + "\")";
                        view.loadUrl(call);
                    }
                }else if(url!=null && url.startsWith("file://")&&bundle!=null){
                    messageType = bundle.getString("type");
                    gotoType = bundle.getString("gotoType");
                    gotoValue = bundle.getString("gotoValue");
                    gotoLinkType =  bundle.getString("linkMode");

                    Log.d("gotoType+gotoValue",gotoType+","+gotoValue);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Message message = new Message();
                            if(messageType!=null && messageType.equals("push")){
                                message.what = 0x889;
                            }else{
                                message.what = 0x888;
                            }
                            MainActivity.this.handler.sendMessage(message);
                        }
                    }, 500);

                    bundle = null;

                }

                //新手引导点击统计
                if(Constant.globeNewFileIdClick!=""&&
                        Constant.globeNewGuideItemIdClick!="") {
                        String locationCall = "javascript:clicksStatistics('" + Constant.globeNewGuideItemIdClick + "','" + Constant.globeNewFileIdClick + "')";
                        webview.loadUrl(locationCall);
                }
                //新手引导展示统计
                if(Constant.globeNewGuideItemIdShow!=""&&
                        Constant.globeNewFileIdShow!=""){
                    String locationCall = "javascript:displayNumbersStatistics('"+Constant.globeNewGuideItemIdShow+"','"+Constant.globeNewFileIdShow+"')";
                    webview.loadUrl(locationCall);
                }

            }
        });

        assetsCopy = sharedPreferences.getLong("assetsCopy", 0);

        // The first page is the local H5 index. Later navigation is driven by the page, the back
        // key and the bridge callbacks.
        webview.loadUrl(GetPathUtils.getH5Path(mContext)+"index.html");
    }

    /**
     * Enables JavaScript, DOM storage, file access and an 8 * 1024 * 1024 = 8,388,608-byte app
     * cache in the app cache directory. From API 16 it also allows universal access from file
     * URLs, so local pages can request any origin.
     */
    private void initWebViewSettings() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            webview.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        webview.getSettings().setAllowFileAccess(true);
        //启用或禁用WebView       JavaScript      的执行
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCacheDir = this.getApplicationContext().getCacheDir().getAbsolutePath();
        webview.getSettings().setAppCachePath(appCacheDir);
        webview.getSettings().setAppCacheEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Backdates exitTime by 2001 ms. The next exitToast then sees more than 2000 ms elapsed
        // and shows the warning instead of exiting at once.
        exitTime = System.currentTimeMillis()-2001;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a file: page, back is passed to the page's osBack(). On a remote page the WebView
        // goes back one entry. super.onKeyDown is never called, and every key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("onKeyDown", webview.getUrl());
            if(webview.getUrl().startsWith("file")) {
                sendBackInfoToJS();
            }else {
                webview.goBack();
            }
        }
        return false;
    }

    //塞进一个返回的JS方法给手机返回监听调用的
    public boolean sendBackInfoToJS() {
        String call = "javascript:osBack()";
        webview.loadUrl(call);
        return false;
    }

    //塞进一个微信支付回调结果给前台
    public boolean startWxPayBack(int code) {
        String call = "javascript:startWxPayBack('"+ code +"')";
        webview.loadUrl(call);
        return false;
    }

    @Override
    public boolean exitToast() {
            if(System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出一Call即发", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
        return false;
    }

    /**
     * Drives the page's gotoPageByTypeAndValue through the static webview, so it works only after
     * onCreate has assigned it. Both arguments go through jsEscape before being placed in single
     * quotes.
     */
    public static void goViewByTypeAndValue(String type,String value) {
        String call = "javascript:gotoPageByTypeAndValue('"+jsEscape(type)+"','"+jsEscape(value)+"')";
        webview.loadUrl(call);
    }

    /**
     * Three-argument form that adds linkMode as a third quoted argument. Handler code 0x888 uses
     * it with the push bundle's linkMode.
     */
    public static void goViewByTypeAndValue(String type,String value,String linkMode) {
        String call = "javascript:gotoPageByTypeAndValue('"+jsEscape(type)+"','"+jsEscape(value)+"'"+",'"+jsEscape(linkMode)+"')";
        webview.loadUrl(call);
    }

    /**
     * Calls the page's gotoClientPage. Handler code 0x889 uses it for push bundles whose type is
     * "push".
     */
    public static void gotoClientPage(String type,String value) {
        String call = "javascript:gotoClientPage('"+jsEscape(type)+"','"+jsEscape(value)+"')";
        webview.loadUrl(call);
    }

    //转义推送内容，避免拼接进JS时被当作代码执行
    private static String jsEscape(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r").replace("%", "\\x25");
    }

    @Override
    public void getLocationByGpsAndNet(){
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).
                subscribe(
                        new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if(aBoolean){
                                    startLocation();
                                }else{
                                    showLocationInError();
                                }
                            }
                        }
                );
    }

    /**
     * Among enabled providers, network is preferred over GPS. With neither enabled, the page gets
     * 0,0 and no listener is registered. Updates come at most every 3000 ms or 1 m and continue
     * until stopLocation removes the listener.
     */
    private void startLocation(){
            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                locationProvider = LocationManager.NETWORK_PROVIDER;
            } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                locationProvider = LocationManager.GPS_PROVIDER;
            } else {
                showLocationInError();
                return;
            }
            locationManager.requestLocationUpdates(locationProvider, 3000, 1, locationListener);
    }

    /**
     * 显示地理位置经度和纬度信息
     *
     * @param location
     */
    private void showLocation(final Location location) {
        // Runs on the UI thread because WebView calls must be made there. Longitude is passed
        // before latitude, the same order as the error path's '0','0'.
        runOnUiThread(new Runnable() {
            public void run() {
                String locationCall = "javascript:startLocationBack('"+location.getLongitude()+"','"+location.getLatitude()+"')";
                webview.loadUrl(locationCall);
                LogUtil.info(TAG, "get local" + "  " +locationCall);
            }
        });
    }

    //定位失败时回传经纬度 0,0
    private void showLocationInError() {
        String locationStr = "0,0";
        Message msg = new Message();
        msg.what = locationWhat;
        msg.obj = locationStr;
        handler.sendMessage(msg);
    }

    /**
     * LocationListener监听器
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle arg2) {
            //位置状态发生改变
            LogUtil.info(TAG, "get location onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            //位置提供器可用
            LogUtil.info(TAG, "get location onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            //位置提供器不可用
            LogUtil.info(TAG, "get location onProviderDisabled");
        }

        @Override
        public void onLocationChanged(Location location) {
            //位置发生该改变
            showLocation(location);
            LogUtil.info(TAG, "get location onLocationChanged");
        }
    };

    @Override
    public void stopLocation(){
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void isShareSuccess() {
        super.isShareSuccess();
            switch(GlobalData._shareStatus){
                case "fail":
                    mTimer.cancel();
                    GlobalData._shareStatus="start";
                    break;
                case "suc":
                    mTimer.cancel();
                    GlobalData._shareStatus="start";

                    Message message = new Message();
                    message.what = ShareMes;
                    handler.sendMessage(message);

                    break;
                case "start":
                    break;
                default:
                    break;
            }
    }

    @Override
    public void startShare() {
        Message message = new Message();
        message.what = ShowShareMes;
        handler.sendMessage(message);
    }

    @Override
    public void systemPhoto() {

        Intent intent = new Intent();
        intent.setType("image/*");//选择图片
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, SYS_INTENT_REQUEST);
    }

    @Override
    public void cameraPhoto() {
        rxPermissions.request(Manifest.permission.CAMERA).
                subscribe(
                        new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                Log.i("constatntlog","获取到权限:   "+aBoolean);
                                if(aBoolean){
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
                                    String pictureName = sdf.format(new Date())+"-"+System.currentTimeMillis()+".jpg";
                                    File mOutputImage = new File(getExternalCacheDir(), pictureName);
                                    imgPath = mOutputImage.getAbsolutePath();
                                        Uri imageUri;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            imageUri = FileProvider.getUriForFile(MainActivity.this,
                                                    "com.ellarel.yicall.fileprovider", mOutputImage);
                                        } else {
                                            imageUri = Uri.fromFile(mOutputImage);
                                        }
                                        imgUrl = imageUri;

                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                        intent.putExtra("return-data", false);
                                            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                                        intent.putExtra("noFaceDetection", true);
                                        startActivityForResult(intent, CAMERA_INTENT_REQUEST);
                                }else{
                                    Toast.makeText(MainActivity.this, "未获取拍照权限", Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.i("constatntlog",throwable.getMessage());
                                Toast.makeText(MainActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                );
    }

    //把相机返回的缩略图存到 /myImage/ 后裁剪
    private void cameraCamera(Intent data) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String name = formatter.format(System.currentTimeMillis()) + ".jpg";
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        FileOutputStream b = null;
        String path = Environment.getExternalStorageDirectory().getPath();
        File file = new File(path + "/myImage/");
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }
        String fileName = file.getPath() + "/" + name;
        try {
            b = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } finally {
            if (b != null) {
                try {
                    b.flush();
                    b.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        File imageFile = new File(fileName);
        if (!imageFile.getParentFile().exists()) {
            imageFile.getParentFile().mkdirs();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.ellarel.yicall.fileprovider", imageFile);
        } else {
            uri = Uri.fromFile(imageFile);
        }
        startPhotoZoom(uri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK && data != null){

            switch (requestCode) {
                case SYS_INTENT_REQUEST:
                    Uri uri = data.getData();
                    if (uri != null) {
                        // The picked Uri is resolved to a file path. From API 24 it is re-wrapped
                        // as a FileProvider Uri for the crop activity. Below that, the picker's
                        // own Uri is cropped.
                        imgPath = FileUtil.getFilePathByImageUri(mContext,uri);
                        File imageFile = new File(imgPath);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(this,
                                    "com.ellarel.yicall.fileprovider", imageFile);
                        }
                    }
                    startPhotoZoom(uri);
                    break;

                case CAMERA_INTENT_REQUEST:
                    startPhotoZoom(imgUrl);
                    break;

                case REQUESTCODE_CUTTING: {
                    // The cropped bitmap comes back inline because startPhotoZoom asks for
                    // return-data at 100x100. It is converted to Base64 and uploaded.
                    Bitmap bitmap = data.getParcelableExtra("data"); // 取裁剪返回的图片（return-data）
                    String base64string = bitmapBase64.bitmapToBase64(bitmap);

                    //将照片上传至服务器
                    savePicData(base64string);
                }
                    break;

                case REQUESTCODE_QRCODE:
                    // The scan text is escaped the same way jsEscape does it. A null result is
                    // inserted as the text null, giving scanQRCodeSuccess('null').
                    String result = data.getStringExtra("result");
                    if(webview != null){
                        //转义扫描内容，避免拼接进JS时被当作代码执行
                        String safeResult = result == null ? null : result.replace("\\", "\\\\")
                                .replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                                .replace("%", "\\x25");
                        String callOrder = "javascript:scanQRCodeSuccess('" + safeResult + "')";
                        webview.loadUrl(callOrder);
                    }
                    break;
            }

        }else if(requestCode == CAMERA_INTENT_REQUEST){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                startPhotoZoom(imgUrl);
            }else{
                startPhotoZoom(imgUrl);
            }
        }
    }

    /**
     * Decodes an image file at the given path. Returns null when the file is missing or the stream
     * cannot be decoded.
     */
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**图片保存及新版本查询的回调
     */
    @Override
    public void onRemoteAccessResult(String url, RemoteAccessResult remoteAccessResult) {
        if(url==Constant.saveBase64FileUrl){
            if (remoteAccessResult.getCode() == Constant.SUCCESS) {
                String result = remoteAccessResult.getData().toString();
                try {
                    JSONObject json = new JSONObject(result);
                    // On success pictureID takes the response's "id", and code 0x520 hands it to
                    // the page. If the JSON cannot be parsed, pictureID keeps its earlier value
                    // and is still sent.
                    pictureID = json.getString("id");
                    Log.d("saveBase64FileUrl",pictureID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(pictureID!=null) {
                    handler.sendEmptyMessage(0x520);
                }
            }
        }else if(url==Constant.getNewApp){
            // A server version above the installed version code posts 0x11. An equal or lower
            // version, a failed call or any parse exception posts 0x12. leastVersion above the
            // installed code sets isForceUpdate. Example: installed 5, versions 7, leastVersion 6
            // means a forced update; with leastVersion 4 the update is optional.
            if (remoteAccessResult.getCode()==Constant.SUCCESS){
                String result = remoteAccessResult.getData().toString();
                try {
                    json = new JSONObject(result);
                    apkUrl = json.getString("downloadUrl");
                    int currentVersion = GlobalFunc.getVersionCode(MainActivity.this);
                    versions = json.getInt("versions");

                    //低于最低版本时强制更新
                    int leastVersion = json.getInt("leastVersion");
                    if(leastVersion > currentVersion){
                        isForceUpdate = true;
                    }

                    Boolean bUpdate = false;
                    if(versions>currentVersion){
                        bUpdate = true;
                    }

                    if(bUpdate){
                        handler.sendEmptyMessage(0x11);
                    }else{
                        handler.sendEmptyMessage(0x12);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(0x12);
                }
            }else{
                handler.sendEmptyMessage(0x12);
            }
        }
    }

    @Override
    public void onRemoteAccessFile(String url, String fileId, String storagePath) {

    }

    //上传图片
    private void savePicData(String base64data){
        List<BasicNameValuePair> condition = new ArrayList<BasicNameValuePair>();
        condition.add(new BasicNameValuePair("picData", base64data));
        condition.add(new BasicNameValuePair("fileName", ".jpg"));
        remoteAccess.remoteGet(Constant.saveBase64FileUrl, condition, null, this);
    }

    //查询新版本
    private void getNewAppUrl(){
        List<BasicNameValuePair> condition = new ArrayList<BasicNameValuePair>();
        condition.add(new BasicNameValuePair("osType", "android"));
        condition.add(new BasicNameValuePair("appType", "Emall"));
        condition.add(new BasicNameValuePair("versions", "" + GlobalFunc.getVersionCode(this)));
        remoteAccess.remoteGet(Constant.getNewApp, condition, null, this);
    }

    /**
     * Built on the main thread together with the activity, so every case runs there and can touch
     * views and the WebView. Background threads, location errors and delayed runnables reach the
     * UI only by sending codes here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //有新版本
                case 0x11: {
                    // A first argument of 1 means an update is available, 0 means none. The second
                    // argument echoes newAppFlag.
                    String apkCall = "javascript:getNewAppBack('1','"+newAppFlag+"')";
                    webview.loadUrl(apkCall);
                }
                break;

                //没有新版本
                case 0x12: {
                    String apkCall = "javascript:getNewAppBack('0','"+newAppFlag+"')";
                    webview.loadUrl(apkCall);
                }
                break;

                // Shows the dialog and loads the Page's file from the local H5 folder. The sender
                // must put a Page in msg.obj.
                case GoPanel: {
                    asuiDialog.show();
                    Page page = (Page) msg.obj;
                    webview.loadUrl(GetPathUtils.getH5Path(mContext)+page.getFileName());
                }
                break;
                case SDK_PAY_FLAG: {
                    // 9000 is treated as paid, 8000 as awaiting confirmation and anything else as
                    // a failure. In every case the raw status is also passed to startAlipayBack.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(MainActivity.this, "支付完成", Toast.LENGTH_SHORT).show();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(MainActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(MainActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    String callOrder = "javascript:startAlipayBack('" + resultStatus + "')";
                    webview.loadUrl(callOrder);

                    break;
                }
                case ShareMes: {
                    // Reports GlobalData._shareType to the page and closes the board that a
                    // ShowShareMes message opened. A board must already exist.
                    String call = "javascript:startShareBack('" + GlobalData._shareType + "')";
                    webview.loadUrl(call);
                    _shareBoard.dismiss();
                }
                break;

                case ShowShareMes: {
                    // Each ShowShareMes builds a new CustomShareBoard and shows it at the bottom
                    // of the window's decor view.
                    _shareBoard = new CustomShareBoard(MainActivity.this);
                    _shareBoard.showAtLocation(MainActivity.this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

                }
                break;

                case locationWhat: {
                    String locaionStr = (String) msg.obj;
                    // msg.obj must be a "longitude,latitude" string with at least two
                    // comma-separated parts.
                    String[] locationArr = locaionStr.split(",");
                    String locationCall = "javascript:startLocationBack('"+locationArr[0]+"','"+locationArr[1]+"')";
                    webview.loadUrl(locationCall);
                }
                break;

                //图片上传成功，回传图片id
                case 0x520: {
                    String takePhotoCall = "javascript:takePhotoBack('" + pictureID + "')";
                    webview.loadUrl(takePhotoCall);
                }
                break;

                //记录已下载的新手引导图片id
                case 0x566: {
                    // Appends the downloaded file id plus a comma to newGuidePicIdList, so "a1,"
                    // becomes "a1,b2,". setGuideData checks this list before downloading again.
                    String picId = (String) msg.obj + ",";
                    String picIDList = sharedPreferences.getString("newGuidePicIdList", "");
                    editor.putString("newGuidePicIdList", picIDList + picId);
                    editor.commit();
                }
                break;

                case 0x666: {
                    // Remote pages show the native title bar and its back button. Local file pages
                    // hide it.
                    if (!currentUrl.startsWith("file")) {

                        titleParent.setVisibility(View.VISIBLE);
                    } else {
                        titleParent.setVisibility(View.GONE);
                    }
                }
                break;

                // gotoType, gotoValue and gotoLinkType were set from the push bundle in
                // onPageFinished.
                case 0x888:
                            MainActivity.goViewByTypeAndValue(gotoType, gotoValue,gotoLinkType);

                        break;
                case 0x889:
                            MainActivity.gotoClientPage(gotoType, gotoValue);
                        break;
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_title_back:
                    // The title-bar back button does not step back through history. It reloads the
                    // local index with a fresh ?v= timestamp.
                    webview.loadUrl(GetPathUtils.getH5Path(mContext)+"index.html"+"?v="+System.currentTimeMillis());
                    break;
            }
        }
    };

    //提示并下载安装新版本
    @Override
    public void installApk() {

        // Resets "updatazip" to "0". It then shows a dialog that cannot be cancelled, using the
        // description from the last version check. json must already hold that response.
        editor.putString("updatazip","0");
        editor.commit();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        try {
            builder.setCancelable(false);
            // Without a force update a "later" button appears, and it stores versions as
            // ignoreVersion. With a force update only the upgrade button remains.
            if (!isForceUpdate) {
                builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putInt("ignoreVersion",versions).commit();
                    }
                });
            }
            builder.setTitle("发现新版本").setMessage(json.getString("description"))
                    .setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The download runs only when external storage is mounted. The file
                            // goes to its root, named with versions and the .apk suffix. Otherwise
                            // a toast asks for an SD card.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                FinalHttp finalhttp = new FinalHttp();
                                finalhttp.download(apkUrl,Environment.getExternalStorageDirectory().getAbsolutePath() + "/yicallyifa"+versions+".apk", new AjaxCallBack<File>() {

                                    @Override

                                    public void onFailure(Throwable t, int errorNo, String strMsg) {

                                        t.printStackTrace();

                                        Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();

                                        super.onFailure(t, errorNo, strMsg);

                                    }

                                    @Override
                                    public void onLoading(long count, long current) {

                                        super.onLoading(count, current);

                                        int progress;

                                        // Percent of bytes received. For example, current
                                        // 2,500,000 of count 10,000,000 gives 25. A toast is shown
                                        // on each progress callback.
                                        progress = (int) (100 * current / count);

                                        Toast.makeText(getApplicationContext(), "下载进度：" + progress + "%", Toast.LENGTH_SHORT).show();

                                    }

                                    @Override
                                    public void onSuccess(File t) {

                                        super.onSuccess(t);

                                        // The finished file is handed to FileUtil.installApk
                                        // together with this activity.
                                        installAPK(t);

                                    }

                                    private void installAPK(File t) {
                                        FileUtil.installApk(MainActivity.this, t);
                                    }

                                });
                            } else {
                                Toast.makeText(getApplicationContext(), "没有sdcard，请安装上在试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).create().show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getNewAppData(int flag){
        // Stores the page's flag before the request so handler codes 0x11 and 0x12 can echo it in
        // getNewAppBack.
        newAppFlag = flag;
        getNewAppUrl();
    }

    //保存引导页信息并下载引导图片
    @Override
    public void setGuidePic(String guideContext) {
        try {

            JSONObject dataJson = new JSONObject(guideContext);
            editor.putString("guideVer",dataJson.getString("ver"));
            editor.commit();

            String guideListJson = dataJson.getString("guideList");
            JSONArray arr = new JSONArray(guideListJson);

            String savaPath = getFilesDir().getAbsolutePath()+"/yicall/guide/";

            String pictureIDStr = "";
            String gotoTypeStr = "";
            String gotoValueStr = "";
            String extNameStr = "";

            // With an empty list the old images and isShowGuid stay untouched, but the list keys
            // below are still overwritten with empty strings.
            if (arr.length() > 0) {
                totalGuideNum = arr.length();
                sumGuideNum = 0;

                //删除旧的引导图片
                DeleteUtils.deleteDirectory(savaPath);
                editor.putBoolean("isShowGuid", false);
                editor.commit();
            }

            for(int i=0;i<arr.length();i++){
                JSONObject temp = (JSONObject)arr.get(i);
                String fileId = temp.getString("fileId");
                String gotoType = temp.getString("gotoType");
                String gotoValue = temp.getString("gotoValue");
                String extName = temp.getString("extName");
                String endTime = temp.getString("endTime");

                // i never equals arr.length() inside the loop, so every entry gets a trailing
                // separator. For example, ids a and b give "a,b,".
                if(i!=arr.length()){
                    pictureIDStr = pictureIDStr + fileId + ",";
                    gotoTypeStr = gotoTypeStr + gotoType + ",";
                    gotoValueStr = gotoValueStr +gotoValue + "#";
                    extNameStr = extNameStr+extName+ ",";
                }else{
                    pictureIDStr = pictureIDStr + fileId;
                    gotoTypeStr = gotoTypeStr + gotoType;
                    gotoValueStr = gotoValueStr +gotoValue;
                    extNameStr = extNameStr+extName;
                }

                String picUrl = Constant.getImageUrl+fileId;
                DownPicTask task = new DownPicTask(picUrl,savaPath,fileId,extName,mContext,handler);
                task.execute();
            }

            editor.putString("guidePicIdList",pictureIDStr);
            editor.putString("gotoTypeList",gotoTypeStr);
            editor.putString("gotoValueList",gotoValueStr);
            editor.putString("extNameList",extNameStr);
            editor.commit();

            String showCount = dataJson.getString("showCount");
            editor.putInt("showCount",Integer.parseInt(showCount));
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //支付宝支付
    @Override
    public void startAlipay(String OrderInfo) {
        AlipayInfo alipayInfo = new AlipayInfo(mContext, this);
        try {
            JSONObject dataJson = new JSONObject(OrderInfo);
            String payId = dataJson.getString("payId");
            String orderType = dataJson.getString("orderType");
            String payMoney = dataJson.getString("payMoney");
            String buyerId = dataJson.getString("buyerId");
            AlipayInfo.PARTNER = dataJson.getString("partner");
            AlipayInfo.SELLER = dataJson.getString("seller_email");
            AlipayInfo.RSA_PRIVATE = dataJson.getString("private_key");
            // The order body joins payId, orderType and buyerId with commas. For example, P1, 2
            // and 9 give "P1,2,9".
            String orderInfo = alipayInfo.getOrderInfo(payId, payId+","+orderType+","+buyerId, payMoney);

            String sign = alipayInfo.sign(orderInfo);
            try {
                if (sign != null) {
                    sign = URLEncoder.encode(sign, "UTF-8");
                } else {
                    // A null signature stops the payment with a toast. The progress dialog is
                    // dismissed in case it is showing.
                    progressDialog.dismiss();
                    Toast.makeText(this,
                            R.string.alipay_sign_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }

            final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + alipayInfo.getSignType();

            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(MainActivity.this);
                    // pay() blocks until the payment SDK returns, which is why this runs off the
                    // main thread.
                    String result = alipay.pay(payInfo);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //微信支付
    @Override
    public void startWxPay(String payInfo) {
            PayReq req = new PayReq();
        try {
            JSONObject dataJson = new JSONObject(payInfo);
            req.appId = dataJson.getString("appId");
            req.partnerId = dataJson.getString("partnerId");
            req.prepayId = dataJson.getString("prepayId");
            req.nonceStr = dataJson.getString("nonceStr");
            req.timeStamp = dataJson.getString("timeStamp");
            req.packageValue = "Sign=WXPay";
            req.sign = dataJson.getString("paySign");
            req.extData = "app data";
            Toast.makeText(MainActivity.this, "正在启动支付", Toast.LENGTH_SHORT).show();
            api = WXAPIFactory.createWXAPI(this, null);
            api.registerApp(dataJson.getString("appId"));
            if (!api.sendReq(req)) {
                startWxPayBack(-1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //保存新手引导信息，内容为空时清除
    @Override
    public  void setGuideData(String guideContext) {
        try {
            String savaPath = getFilesDir().getAbsolutePath() +"/yicall/newguide/";

            if(guideContext.equals("")){

                editor.putString("newGuidePicIdList","");

                editor.putString("newGuideItemId","");
                editor.putString("newFileId","");
                editor.putString("newGotoType","");
                editor.putString("newGotoValue","");
                editor.putString("newGotoLinkMode","");
                editor.putString("newExtName","");
                editor.commit();

                DeleteUtils.deleteDirectory(savaPath);

            }else{
                JSONObject dataJson = new JSONObject(guideContext);

                String guideItemId = dataJson.getString("guideItemId");
                String fileId = dataJson.getString("fileId");
                String fileUrl = dataJson.getString("fileUrl");
                String gotoType = dataJson.getString("gotoType");
                String gotoValue = dataJson.getString("gotoValue");
                String endTime = dataJson.getString("endTime");
                String extName = dataJson.getString("extName");
                String linkMode = dataJson.getString("linkMode");

                String picIDList = sharedPreferences.getString("newGuidePicIdList", "");

                //图片未下载过时才下载
                if (fileId != null &&
                        fileUrl != null &&
                        !picIDList.contains(fileId)) {
                    DownPicTask task = new DownPicTask(fileUrl, savaPath, fileId, extName, mContext, handler);
                    task.execute();
                }

                editor.putString("newGuideItemId",guideItemId);
                editor.putString("newFileId",fileId);
                editor.putString("newGotoType",gotoType);
                editor.putString("newGotoValue",gotoValue);
                editor.putString("newGotoLinkMode",linkMode);
                editor.putString("newExtName",extName);
                editor.putString(fileId,endTime);
                editor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startScanQRCode() {

        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this, QRScanActivity.class);
                startActivityForResult(intent, REQUESTCODE_QRCODE);
            }
        });
    }

    /**
     * Asks a crop activity for a square 1:1 crop scaled to 100x100 and returned inline as the
     * "data" bitmap. The read and write grants let it open FileProvider content Uris.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUESTCODE_CUTTING);
    }

    /**
     * Touch hook that other components add through registerMyTouchListener.
     */
    public interface MyTouchListener {
        boolean onTouchEvent(MotionEvent event);
    }

    /**
     * Adds a listener once. Registering an object equal to one already in the list is ignored.
     */
    public void registerMyTouchListener(MyTouchListener listener) {
        if (!myTouchListeners.contains(listener)) {
            myTouchListeners.add(listener);
        }
    }

    /**
     * Removes the first equal listener. Removing one that was never added does nothing.
     */
    public void unRegisterMyTouchListener(MyTouchListener listener) {
        myTouchListeners.remove(listener);
    }
}
