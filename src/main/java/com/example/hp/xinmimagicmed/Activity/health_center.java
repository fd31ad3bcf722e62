/*
 * Hosts the health portal in a WebView and bridges it to native scanning, photo upload, payment
 * apps and re-login. The stored session id is written into the CookieManager before the first load
 * and seeded into any request that has no cookie. The page calls methods on the "webkit" bridge:
 * ScanAction opens the barcode scanner, and the result is pushed back through a JavaScript call;
 * SessionException re-logs in through HttpMethod. Its ClientReturnMap callback saves the account
 * fields and posts to the handler, which re-syncs the cookie and reloads. File-chooser requests
 * open a camera/gallery chooser whose result is rotated, saved and handed to the pending upload
 * callback. A URL carrying redirect_url sets pay_flag and queues a result page that onResume loads
 * once.
 */
package com.example.hp.xinmimagicmed.Activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.CommonUtils.APKVersionUtil;
import com.example.hp.xinmimagicmed.CommonUtils.SystemUtil;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.HttpMethod;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.R;
import com.example.hp.xinmimagicmed.mqtt.MQTTService;
import com.orhanobut.logger.Logger;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class health_center extends BaseActivity implements ClientFeedback{
    private ImageView image_back, img_home;
    private TextView tv_title;
    private Context mContext;
//    扫码请求码
    private static final int REQUEST_CODE_SCAN = 1010;

    private WebView wvHealthCenter;
    private Uri imageUri;
    private String redirect_url;
    /**
     * Request code for the camera/gallery chooser started in takePhoto; onActivityResult matches
     * on it to run the rotation and upload path.
     */
    private int REQUEST_CODE = 1234;
    /**
     * True after a URL containing redirect_url was intercepted; while set, the back button and
     * back key reload the portal root with cleared history instead of stepping back.
     */
    private boolean pay_flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_center);
        mContext = this;
        // viewInit must run first because it creates progressDialog, which the page callbacks use;
        // webViewClient and webChromeClientInit must follow showHealthCenter, since that is where
        // wvHealthCenter is assigned.
        viewInit();
        showHealthCenter("http://mobile.health-portal.example");
        webViewClient();
        webChromeClientInit();   }
    private String curUrl;
    private void viewInit() {
        tv_title = (TextView)findViewById(R.id.tv_title);
        progressDialog = new ProgressDialog(this);
        image_back = (ImageView)findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A payment flow leaves payment pages in history, so the root is reloaded and
                // history cleared rather than walking back through them.
                if(pay_flag) {

                    wvHealthCenter.loadUrl("http://mobile.health-portal.example");
                    wvHealthCenter.clearHistory();
                    pay_flag = false;
                }
                else if (wvHealthCenter.canGoBack()) {
                    String url = wvHealthCenter.getUrl();
                    int size = wvHealthCenter.copyBackForwardList().getSize();
                    // Reaching the portal's root hash route closes the activity even if history
                    // remains, so back never leaves the root for an earlier page.
                    if(url.equals("http://mobile.health-portal.example/#/")){
                        Logger.i("onClick go back " + url + " size = " + size);
                        health_center.this.finish();
                        return;
                    }
                    wvHealthCenter.goBack();
                }
                else {
                    health_center.this.finish();
                }
    }
        });
        img_home = (ImageView)findViewById(R.id.img_home);
        img_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // onBackPressed does not pass through onKeyDown, so the home icon skips the WebView
            // history logic and goes straight to the activity's back handling.
            health_center.this.onBackPressed();
            }
        });
    }
    private ProgressDialog progressDialog;
    private void showHealthCenter(String url) {
        wvHealthCenter = (WebView)findViewById(R.id.wv_health_center);
        // This plain client is replaced by the one installed in webViewClient right after this
        // method returns.
        wvHealthCenter.setWebViewClient(new WebViewClient());
        wvHealthCenter.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvHealthCenter.getSettings().setJavaScriptEnabled(true);// 设置支持Javascript
        wvHealthCenter.getSettings().setSupportZoom(true);// 支持缩放
        wvHealthCenter.getSettings().setBuiltInZoomControls(true);
        wvHealthCenter.getSettings().setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        wvHealthCenter.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕大小

        wvHealthCenter.getSettings().setAppCacheEnabled(false);
        wvHealthCenter.getSettings().setDomStorageEnabled(true);
        wvHealthCenter.getSettings().setAllowFileAccessFromFileURLs(true);
        wvHealthCenter.setLayerType(View.LAYER_TYPE_HARDWARE, null);  //开启GPU功能
    // 注入js方法供H5调用
        wvHealthCenter.addJavascriptInterface(this, "webkit");
        jsessionId = sp_manager.getSession(this);
        Logger.i("sync jsessionid : " + jsessionId);
        syncCookie(url, jsessionId);
        wvHealthCenter.loadUrl(url);
    }
    /*User interaction*/
    @JavascriptInterface
    public void ScanAction() {
        Logger.i("***********scan");
        scan_isbn();
    }

    @JavascriptInterface
    public void PayAction(String payUrl) {
        Logger.i("***********pay" + payUrl );

    }
    @JavascriptInterface
    public void SessionException() {
        Logger.i("Session 异常");
        // Called on the WebView's bridge thread; the login result returns asynchronously through
        // ClientReturnMap, not here.
        reload();
    }
    private void reload() {
        // Re-login uses the stored account and psw preferences; passing this as the second
        // argument makes this activity the ClientFeedback that receives the login response.
        String mStrPhone = Utils.getStringSharedPreference(health_center.this, "account");
        String mStrPsw = Utils.getStringSharedPreference(health_center.this, "psw");
        // For example, version name 1.2.0 yields the stored prefix followed by 1.2.0, and the os
        // string joins model, the literal -Android- and the OS version.
        String browser = "MagitorCare-Version:" + APKVersionUtil.getVerName(health_center.this);
        String os = SystemUtil.getSystemModel() + "-Android-" + SystemUtil.getSystemVersion();
        HttpMethod httpMethod = HttpMethod.getHttpInstance(health_center.this,health_center.this);
        httpMethod.UserLogin( mStrPhone, mStrPsw, browser, os);
    }

    /*start the capture activity*/
    private void scan_isbn() {
        Intent intent = new Intent(this, CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);
        config.setShake(true);
        config.setDecodeBarCode(true);
        config.setReactColor(R.color.blue);
        config.setFrameLineColor(R.color.blue);
        config.setScanLineColor(R.color.blue);
        config.setFullScreenScan(false);
        intent.putExtra("zxingConfig", config);
        // The scanner's result arrives in onActivityResult under REQUEST_CODE_SCAN, with the
        // decoded text in the codedContent extra.
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }
    private String jsessionId;
    public void syncCookie(String url, String cookie) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(health_center.this);
        }
        CookieSyncManager.createInstance(health_center.this);
        CookieManager cookieManager = CookieManager.getInstance();//创建一个静态实例
        // Every stored cookie is dropped first, so after this call the WebView carries only the
        // session value set below for this URL.
        cookieManager.removeAllCookie(); //移除
        //Cookie 共有 9 个属性：NAME、VALUE、Secure、Domain、Path、Expires、Max-Age、HttpOnly、Version。
//        Secure:用来设置cookie能否以https协议的形式传送、为判断值
//        Domain：设置cookie的访问域名，必须属于当前的域名
//        Path:设置cookie的虚拟路径，例如：Path=/htmls/,那么/htmls/路径下的文件怎么对cookie操作某种情况下访问不到cookie
//        Max-Age：生命周期，默认为浏览器关闭。单调时间单位，设成0代表立即删除并且设置为负值的话，为浏览器关闭后才删除cookie
//        HttpOnly：设置cookie有效防止XSS攻击，这个属性为true，用document.cookie则取不到该cookie。
        cookie = "" + cookie;
        // The whole session string is used as the cookie text, so it must already be in name=value
        // form for the server to read it.
        cookieManager.setCookie(url, cookie);//指定要修改的cookies
        CookieSyncManager.getInstance().sync();//调用此方法来确保cookie更新
        String cookieStr = cookieManager.getCookie(url);
        Logger.i("read jsessionid : " + cookieStr);
    }

// Webview Client
    private void webViewClient() {
        wvHealthCenter.setWebViewClient(new WebViewClient() {
            private String startUrl;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Everything after the first redirect_url= is kept as the payment result URL; for
                // a?redirect_url=b the saved value is b, which onResume loads once the user
                // returns.
                if (url.contains("redirect_url")) {
                        String[] strs = url.split("redirect_url=");
                         url_pay_result = strs[1];
                        pay_flag = true;
                        Logger.i("redirect url"
                        );
                }
                // Payment URLs with this scheme are handed to an external app; if none can handle
                // them, a toast is shown and the WebView stays where it was.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(mContext, "未检测到微信", Toast.LENGTH_SHORT).show();
                    }
                    Logger.i("shouldOverrideUrlLoading  startActivity " + url);
                } else {
                    // Other URLs are reloaded here with a Referer header set to the portal root;
                    // returning true stops the WebView from also loading them itself.
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", "http://mobile.health-portal.example");
                    Logger.i("shouldOverrideUrlLoading  loadUrl "+ url);
                    view.loadUrl(url, extraHeaders);
                }
                return true;
            }
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                CookieSyncManager.createInstance(mContext);
                CookieManager cookieManager = CookieManager.getInstance();
                // This callback runs off the UI thread for every resource request, so it reads
                // cookies through the shared CookieManager instead of touching the WebView.
                String cookie = cookieManager.getCookie(request.getUrl().toString());
                Logger.i("H5 jsessionid : " + cookie + "   " + request.getUrl().toString());
                // //webView加载 ，每次用同一个cookie
                String url = request.getUrl().toString();

                // Only a URL with no cookie at all is seeded with the stored jsessionId; an
                // existing cookie, even a stale one, is left alone.
                if(cookie == null){
                    cookieManager.setCookie(url, jsessionId);
                    Logger.i("H51 jsessionid : " + cookie + "   " + url);
                }

                // Returning the default response lets the WebView fetch the resource normally;
                // only the cookie store is changed here.
                return super.shouldInterceptRequest(view, request);
                }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.i("开始加载网页 " + url);
                startUrl = url;
                // Each navigation shows the blocking dialog; onPageFinished or onReceivedError
                // dismisses it.
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CookieSyncManager.createInstance(mContext);
                CookieManager cookieManager = CookieManager.getInstance();
                String cookie = cookieManager.getCookie(url);
                Logger.i("H5 finish jsessionid : " + cookie);
                Logger.i("网页加载完成 " + url);

                curUrl = url;
                progressDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Logger.i("网页加载错误");
                // Dismissing here keeps a failed resource load from leaving the loading dialog on
                // screen.
                progressDialog.dismiss();
            }
            /**
             *处理https请求：证书校验失败时取消加载 */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                handler.cancel();
            }
        });

    }
    /**
     * Set when a redirect_url link is intercepted and cleared in onResume, so the result page
     * loads once per payment.
     */
    private String url_pay_result;
    private        static final int MSG_SESSION_EXCEPTION = 0;
    /**
     * Created on the main thread, so handleMessage runs there and may touch the WebView after the
     * network login callback posts to it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SESSION_EXCEPTION:
                    Logger.i("relogin success");
                    // Reads the session again from sp_manager because the successful re-login is
                    // expected to have stored a new one; the reload then replays the page with it.
                    health_center.this.syncCookie("http://mobile.health-portal.example", sp_manager.getSession(health_center.this));
                    wvHealthCenter.reload();
                    break;
            }
        }
    };
    /*图片上传*/
    // openFileChooser 回调
    private ValueCallback<Uri> mUploadCallbackBelow;
    // onShowFileChooser 回调
    private ValueCallback<Uri[]> mUploadCallbackAboveL;


    private void webChromeClientInit() {
        wvHealthCenter.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                Logger.i("Title = " + title);
                // The title is applied through runOnUiThread, so the TextView is only changed on
                // the UI thread.
                health_center.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_title.setText(title);
                    }
                });
                super.onReceivedTitle(view, title);
            }
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Logger.i("onJsAlert");
                return super.onJsAlert(view, url, message, result);
            }


            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Logger.i("onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                Logger.e("Uploader运行方法 onShowFileChooser");
                mUploadCallbackAboveL = valueCallback;
                takePhoto();
                return true;
            }

            // The three openFileChooser overloads are not overrides of the public WebChromeClient
            // API; the two public ones route here to store the callback and open the same chooser.
            private void openFileChooser(ValueCallback<Uri> uploadMsg) {
                Logger.e("Uploader运行方法 openFileChooser-1");
                mUploadCallbackBelow = uploadMsg;
                takePhoto();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                Logger.e("Uploader运行方法 openFileChooser-2 (acceptType: " + acceptType + ")");
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                Logger.e("Uploader运行方法 openFileChooser-3 (acceptType: " + acceptType + "; capture: " + capture + ")");
                openFileChooser(uploadMsg);
            }
        });
    }


 private void takePhoto() {
    // 指定拍照存储位置
    String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory() + File.separator
            + Environment.DIRECTORY_PICTURES + File.separator;
    // DateFormat's hh is 12-hour, so a photo taken at 15:04:05 gets 030405 as its time part, the
    // same as one taken at 03:04:05 that day.
    String imageFileName = "IMG_" + DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
    // imageUri is assigned before the chooser starts because onActivityResult, the choose methods
    // and updatePhotos all read it to find the camera output.
    imageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION + imageFileName));

    // 拍照或从相册选择
    Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

    Intent chooserIntent = Intent.createChooser(pickIntent, "Image Chooser");
    // The gallery pick is the chooser's main intent and the camera capture is added as an extra
    // initial entry, so both appear in one list.
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{imageCaptureIntent});
    startActivityForResult(chooserIntent, REQUEST_CODE);
}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {
        // 处理照片的旋转
            int degree = getBitmapDegree(imageUri.getPath());
            Logger.i("照片的旋转:" + degree);
            try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 uses 2 bytes per pixel instead of 4, so a 4000x3000 photo takes
                    // about 24 MB instead of 48 MB.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;

                    Bitmap takePhotoBitmap = BitmapFactory.decodeStream(health_center.this.getContentResolver()
                            .openInputStream(imageUri), null, options);
                    Bitmap rotateBitmapByDegreebitmap = rotateBitmapByDegree(takePhotoBitmap, degree);
        //        save this image to gallery after rotate
                    saveBitmap(imageUri.getPath(), rotateBitmapByDegreebitmap);

                    takePhotoBitmap.recycle();
                    rotateBitmapByDegreebitmap.recycle();
            } catch (FileNotFoundException | JSONException e) {
                e.printStackTrace();
            }
            // The pending upload callback is answered after the rotation step even when that step
            // threw a caught exception, so the page's request is still completed.
            if (mUploadCallbackBelow != null) {
                chooseBelow(resultCode, data);
            } else if (mUploadCallbackAboveL != null) {
                chooseAbove(resultCode, data);
            } else {
                Toast.makeText(health_center.this, "发生错误", Toast.LENGTH_SHORT).show();
            }
        }
        if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                String code = data.getStringExtra("codedContent");
                Logger.i("条形码信息" + code);
                // 以JS字符串字面量形式传入，避免扫码内容被当作脚本执行
                String call = "javascript:setScanCode(" + JSON.toJSONString(String.valueOf(code)) + ")";
                wvHealthCenter.loadUrl(call);
            }
        }
    }
/*get the rotate direction from the photo*/
    private int getBitmapDegree(String path) {
        int degree = 0;
        try {
        // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
        // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotation values map to degrees; normal, flipped, transposed or
            // unknown orientations all leave degree at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
    } catch (IOException e) {
        e.printStackTrace();
    }
    return degree;
}
//    rotate the image
    public Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        // Starts null so that an OutOfMemoryError during createBitmap falls back to returning the
        // unrotated input.
        Bitmap returnBm = null;
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
        // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            Logger.d("内存溢出");
        }
        if (returnBm == null) {
            returnBm = bm;
        }
        // When a new bitmap was produced, the input is recycled here, so the caller must not draw
        // from bm after this call.
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }
    //save the bitmap to specific file
    public static String saveBitmap(String path,Bitmap mBitmap) {
        File filePic;
        try {
            filePic = new File(path);
            // Missing parent folders and the file are created first; an existing file is
            // overwritten by the stream below.
            if (!filePic.exists()) {
                filePic.getParentFile().mkdirs();
                filePic.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(filePic);
            // Quality 100 keeps the re-encoded JPEG as close to the decoded pixels as the format
            // allows, at the cost of file size.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null on any IO failure and the absolute path on success; onActivityResult
            // ignores the return value.
            return null;
        }

        return filePic.getAbsolutePath();
    }

    private void chooseBelow(int resultCode, Intent data) {
        Logger.e("Uploader", "返回调用方法--chooseBelow");
        if (RESULT_OK == resultCode) {

        // The media scanner is told about the camera file before the result is delivered, so it
        // shows up in the gallery.
        updatePhotos();
        // A gallery pick returns an Intent with a URI, while a camera capture with EXTRA_OUTPUT
        // returns none, so a null Intent is treated as the camera case.
        if (data != null) {
            // 来自相册
            Uri uri = data.getData();
            if (uri != null) {
                Logger.e("Uploader", "系统返回URI：" + uri.toString());
                mUploadCallbackBelow.onReceiveValue(uri);
            } else {
                mUploadCallbackBelow.onReceiveValue(null);
            }
        } else {
            // 来自相机
            Logger.e("Uploader", "自定义结果：" + imageUri.toString());
            mUploadCallbackBelow.onReceiveValue(imageUri);
        }
    } else {
        // A cancelled or failed result answers with null so the page's pending file request is
        // closed.
        mUploadCallbackBelow.onReceiveValue(null);
    }
        mUploadCallbackBelow = null;

}
    private void chooseAbove(int resultCode, Intent data) {
        Logger.e("Uploader返回调用方法--chooseAbove");
        if (RESULT_OK == resultCode) {

        updatePhotos();
        if (data != null) {
            // 来自相册，单选时调用
            Uri uriData = data.getData();
            if (uriData != null) {
                Uri[] results = new Uri[]{uriData};
                // Only single selection is handled, so results holds exactly one URI and the loop
                // just logs it.
                for (Uri uri : results
                        ) {
                    Logger.e("Uploader系统返回URI：" + uri.toString());
                }
                mUploadCallbackAboveL.onReceiveValue(results);
            } else {
                mUploadCallbackAboveL.onReceiveValue(null);
            }
        } else {
            // 来自相机
            Logger.e("Uploader自定义结果：" + imageUri.toString());
            // The camera case returns the file URI chosen in takePhoto, wrapped in a one-element
            // array as onShowFileChooser expects.
            mUploadCallbackAboveL.onReceiveValue(new Uri[]{imageUri});
        }
    } else {
        mUploadCallbackAboveL.onReceiveValue(null);
    }

        mUploadCallbackAboveL = null;

}
    private void updatePhotos() {
                // 更新相册
         Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The URI points at the camera output path, so a gallery pick still triggers a
                // scan of that path rather than of the picked image.
                intent.setData(imageUri);
                sendBroadcast(intent);
             }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
            Logger.i("onBackPressed " );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but url_pay_result is nulled after use, so the payment result page
        // loads only on the first resume after the redirect was seen.
        if(url_pay_result != null) {
            String url = wvHealthCenter.getUrl();
            Logger.i("onResume, show pay result" + "  " +url);
            wvHealthCenter.loadUrl(url_pay_result);
            url_pay_result = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        // Removing the decor view's children detaches the WebView from the window as the activity
        // is torn down.
        view.removeAllViews();
        finish();
    }

    /*android 端处理返回*/
    @Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // At the root hash route, a history size of 2 or 5 rewinds that many entries and then
        // leaves the key to the activity; for example, size 3 falls through to the normal goBack
        // below.
        String url = wvHealthCenter.getUrl();
        int size = wvHealthCenter.copyBackForwardList().getSize();
        Logger.i("onKeyDown " + url + " size =  " + size);
        if("http://mobile.health-portal.example/#/".equals(url)){
            Logger.i("onKeyDown 2");
            if(size == 2){
                wvHealthCenter.goBackOrForward(-2);
                return super.onKeyDown(keyCode, event);

            }

            if(size == 5) {
                wvHealthCenter.goBackOrForward(-5);
                return super.onKeyDown(keyCode, event);
            }
            }

    // keyCode is already known to be back here, so the test reduces to history being available
    // while no payment flow is active.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && wvHealthCenter.canGoBack() && (pay_flag == false)) { //表示按返回键
                wvHealthCenter.goBack();   //后退
                return true;    //已处理
                }
    else if(pay_flag) {
        Logger.i("onKeyDown " + pay_flag);
        wvHealthCenter.loadUrl("http://mobile.health-portal.example");
        wvHealthCenter.clearHistory();
        pay_flag = false;
        return true;
    }

    return super.onKeyDown(keyCode, event);

}

    @Override
    public void ClientReturnMap(JSONObject jsonData) {
        if(jsonData != null) {
            // Only result 0 updates the stored account and triggers the reload; any other result
            // leaves the page as it was.
            if(jsonData.getInteger("result") == 0) { // success
                JSONObject dataJson = jsonData.getJSONObject("data");  // 用户信息都在data里面
                Logger.i("更新账户信息" + dataJson.getString("communityId"));
                Utils.setBooleanSharedPreference(this, "mqtt_transmit_flag", dataJson.getBoolean("isRtm"));
                Utils.setStringSharedPreference(this, "user_userid_login", dataJson.getString("appuserId"));
                Utils.setStringSharedPreference(this, "appaccountId", dataJson.getString("appaccountId"));
                Utils.setStringSharedPreference(this, "app_create_data", dataJson.getString("createTime"));
                Utils.setStringSharedPreference(this, "communityId", dataJson.getString("communityId"));
                Utils.setStringSharedPreference(this, "serial_num", dataJson.getString("serialNumber"));
                // The MQTT client id and topic are derived from the returned phone number and app
                // user id, and the push alias is set to the same user id with sequence 100.
                MQTTService.setClientIdAndTopic(dataJson.getString("phoneNo"), dataJson.getString("appuserId"));
                JPushInterface.setAlias(this, 100,dataJson.getString("appuserId"));
                // Posting to the handler moves the cookie re-sync and WebView reload onto the main
                // thread after the login response.
                handler.sendEmptyMessage(MSG_SESSION_EXCEPTION);
            }
        }
    }

    @Override
    public void ClientReturnMsg(String msg) {

    }
}
