/*
 * Wraps one OkHttp client and exposes one method per server endpoint; each builds a GET, form POST
 * or multipart request and enqueues it asynchronously. Most methods first check their arguments
 * and return false without sending anything when a required value is empty; returning true means
 * only that the call was queued, not that it succeeded. Authenticated calls attach the session
 * string held by sp_manager as a cookie header. That session is stored only by the login callback
 * from the Set-Cookie header, so login has to finish before those calls carry it. Replies go
 * either to a caller-supplied Callback or to the two internal callbacks, which parse the body as
 * JSON and report through the ClientFeedback given at construction.
 */
package com.example.hp.xinmimagicmed.Http;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Bean.MesureInfoBean;
import com.example.hp.xinmimagicmed.Bean.UserInfoBean;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.Configure.appConfigure;
import com.example.hp.xinmimagicmed.Interface.ClientFeedback;
import com.example.hp.xinmimagicmed.Interface.DownloadListener;
import com.example.hp.xinmimagicmed.Interface.FilePostListener;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpMethod
{
    /**
     * Used only by the failure log in LoginResponseCallback; every other log line goes through
     * Logger.
     */
    private static final String TAG = HttpMethod.class.getSimpleName();

    /**
     * In seconds, applied to both connecting and reading, so a server that takes longer than 5 s
     * to answer fails the call through onFailure.
     */
    private static final int TIME_OUT = 5;  //超时时间5S
    /**
     * The write phase gets up to 100 s so that large bodies, such as the four-file multipart
     * upload in PostECGFile, can finish streaming before the call is failed.
     */
    private static final int TIME_OUT_WRITE = 100;  //写入超时时间100S

    /**
     * Built once in the constructor and reused for every request this instance sends, so all calls
     * share its timeouts and connection pool.
     */
    private OkHttpClient client;

    private Context mContext;

    /**
     * Receives results only for requests routed through ResponseCallback or LoginResponseCallback;
     * methods that take their own Callback bypass it entirely.
     */
    private ClientFeedback mClientFeedback;

    MediaType TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Returns a new instance on every call rather than a cached one, so each caller gets its own
     * OkHttpClient and its own feedback target.
     */
    public static HttpMethod getHttpInstance(Context context, ClientFeedback mCFB)
    {
        return new HttpMethod(context, mCFB);
    }

    public HttpMethod(Context context, ClientFeedback clientFeedback)
    {
        mContext = context;
        mClientFeedback = clientFeedback;

        // newBuilder copies the default client's settings and the built result replaces it;
        // retryOnConnectionFailure lets OkHttp retry some connection-level failures itself before
        // onFailure is reported.
        client = new OkHttpClient();
        client = client.newBuilder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)         //设置超时时间
                .writeTimeout(TIME_OUT_WRITE, TimeUnit.SECONDS)     //设置写入通讯超时
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)            //设置读取通讯超时
                .retryOnConnectionFailure(true)                     //自动重连
                .build();
    }

    /**
     * The server's answer arrives later on a background thread through ResponseCallback to
     * mClientFeedback; the return value only says whether the request was sent.
     */
    public boolean getFirmwareVersion(String currentVersion)
    {
        if (TextUtils.isEmpty(currentVersion))
            return false;

        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .get()
                .url(appConfigure.SERVER_URL + "/EcgCloud/appuser_person/getFrameNewVersion?version=" + currentVersion)
                .build();

        client.newCall(request).enqueue(ResponseCallback);
        return true;
    }

    /**
     *
     * @param url :下载地址
     * @param saveDir  ： 保存地址
     * @param listener ： 下载接口回调
     */
    public void download(final String url, final String saveDir, final DownloadListener listener)
    {
        // Streams the response to a file under external storage, reporting progress through
        // listener; every listener call runs on OkHttp's background thread, not the UI thread.
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // 下载失败
                listener.DownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                String savePath = isExistDir(saveDir);

                try
                {
                    is = response.body().byteStream();
                    // A non-2xx status is turned into an exception so the catch below reports
                    // DownloadFailed instead of saving an error page as the file.
                    if (!response.isSuccessful())
                        throw new IOException("HTTP " + response.code());
                    long total = response.body().contentLength();
                    // The file name is the text after the last slash of url, so a url ending in
                    // /a/fw.bin saves fw.bin inside savePath; an existing file of that name is
                    // overwritten by FileOutputStream.
                    File file = new File(savePath, getNameFromUrl(url));
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1)
                    {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percentage of bytes received so far, computed in float and truncated:
                        // 1024 of 4096 bytes gives (int)(0.25 * 100) = 25, and the final chunk
                        // gives 100.
                        int progress = (int) (sum * 1.0f / total * 100);
                        // 下载中
                        listener.Downloading(progress);
                    }
                    // Flushed before DownloadSuccess so the listener sees the complete file
                    // contents on disk.
                    fos.flush();
                    // 下载完成
                    listener.DownloadSuccess();
                }
                catch (Exception e)
                {
                    // Any failure while reading the body or writing the file ends here, including
                    // the status check above, and the listener hears only DownloadFailed with no
                    // detail.
                    listener.DownloadFailed();
                }
                finally
                {
                    // Each stream is closed in its own try so that a failure closing the input
                    // still lets the output stream close, and close errors are ignored.
                    try
                    {
                        if (is != null)
                            is.close();
                    }
                    catch (IOException e)
                    {
                    }
                    try
                    {
                        if (fos != null)
                            fos.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        });
    }


    /**
     * 判断下载目录是否存在，返回其绝对路径
     */
    private String isExistDir(String saveDir) throws IOException
    {
        // 下载位置
        File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
        // mkdirs returns false both when the directory already exists and when it cannot be made;
        // in that case createNewFile is tried, which does nothing if the path already exists.
        if (!downloadFile.mkdirs())
        {
            downloadFile.createNewFile();
        }
        String savePath = downloadFile.getAbsolutePath();
        return savePath;
    }


    /**
     * 从下载连接中解析出文件名
     */
    @NonNull
    private String getNameFromUrl(String url)
    {
        // lastIndexOf gives -1 when there is no slash, so the whole url is returned; a url ending
        // in a slash yields an empty name.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Checks whether the phone number is already registered; this overload sends no session cookie
     * and reports through ResponseCallback to mClientFeedback.
     */
    public boolean RegisterDetection(String phone)
    {
        if (TextUtils.isEmpty(phone))
            return false;

        Request request = new Request.Builder()
                .get()
                .url(appConfigure.SERVER_URL + "/EcgCloud/appaccount_person/phoneNoWhetherRegist?phoneNo=" + phone)
                .build();

        client.newCall(request).enqueue(ResponseCallback);
        return true;
    }

    /**
     * Same query as the overload above, but it carries the session cookie and hands the reply to
     * the caller's callback instead of mClientFeedback.
     */
    public boolean RegisterDetection(String phone, Callback mcall)
    {
        if (TextUtils.isEmpty(phone))
            return false;

        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .get()
                .url(appConfigure.SERVER_URL + "/EcgCloud/appaccount_person/phoneNoWhetherRegist?phoneNo=" + phone)
                .build();

        client.newCall(request).enqueue(mcall);
        return true;
    }


    public boolean GetVericode(String phone, Callback mcall)
    {
        if (TextUtils.isEmpty(phone))
            return false;

        // The phone is prefixed and passed through AESUtils, and only that result is sent in
        // en_phoneNo; no session cookie is attached because the user is not logged in yet.
        String en_phone = AESUtils.getInstance().encrypt("EcgApp_" + phone);

        FormBody params = new FormBody.Builder()
                .add("en_phoneNo", en_phone)
                .build();

        Request request = new Request.Builder()
                .url(appConfigure.SERVER_URL + "/EcgCloud/appaccount_person/getVericode")
                .post(params)  //要传递的参数
                .build();

        client.newCall(request).enqueue(mcall);

        return true;
    }


    /**
     * All three values are required and are sent exactly as the caller gives them; the reply goes
     * to the caller's callback, and no session is stored from it.
     */
    public boolean UserRegister(String phone, String psw, String vri, Callback call)
    {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(psw) || TextUtils.isEmpty(vri))
            return false;

        FormBody params = new FormBody.Builder()
                .add("phoneNo", phone)
                .add("en_loginPassword", psw)
                .add("en_veriCode", vri)
                .build();

        Request request = new Request.Builder()
                .url(appConfigure.SERVER_URL + "/EcgCloud/appaccount_person/create")
                .post(params)  //要传递的参数
                .build();

        client.newCall(request).enqueue(call);

        return true;
    }

    /**
     * Queries an external IP lookup service instead of SERVER_URL, with no cookie, no argument and
     * no check, so it always enqueues.
     */
    public void getIpInfo(Callback mcall)
    {

        Request request = new Request.Builder()
                .get()
                .url("http://ip.taobao.com/service/getIpInfo.php?ip=myip")
                .build();

        client.newCall(request).enqueue(mcall);

    }

    /**
     * The only request routed to LoginResponseCallback, which stores the session cookie that later
     * requests attach; browser and os are not checked, so they must be non-null for FormBody.add.
     */
    public boolean UserLogin(String phone, String psw, String brow, String os)
    {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(psw))
            return false;

        FormBody params = new FormBody.Builder()
                .add("phoneNo", phone)
                .add("en_loginPassword", psw)
                .add("browser", brow)
                .add("os", os)
                .build();

        Request request = new Request.Builder()
                .url(appConfigure.SERVER_URL + "/EcgCloud/appaccount_person/login")
                .post(params)  //要传递的参数
                .build();

        client.newCall(request).enqueue(LoginResponseCallback);

        return true;
    }

    /**
     * Sends the stored session so the server can end it; the session kept in sp_manager is not
     * cleared here, and no argument is checked, so it always returns true.
     */
    public boolean UserLoginOut()
    {
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url(appConfigure.SERVER_URL + "/EcgCloud/appaccount_person/logout")
                .get()
                .build();

        client.newCall(request).enqueue(ResponseCallback);

        return true;
    }


    /**
     * All three values are required; the request carries the session cookie and the reply reaches
     * mClientFeedback through ResponseCallback.
     */
    public boolean ModifyPassword(String phone, String oldpsw, String newpsw)
    {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(oldpsw) || TextUtils.isEmpty(newpsw))
            return false;

        FormBody params = new FormBody.Builder()
                .add("phoneNo", phone)
                .add("en_oldPassword", oldpsw)
                .add("en_newPassword", newpsw)
                .build();

        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url(appConfigure.SERVER_URL + "/EcgCloud/appaccount_person/changePassword")
                .post(params)  //要传递的参数
                .build();

        client.newCall(request).enqueue(ResponseCallback);

        return true;
    }

    /**
     * Same form fields as UserRegister but sent to the reset endpoint with the session cookie,
     * reporting through ResponseCallback.
     */
    public boolean ResetPassword(String phone, String psw, String vri)
    {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(psw) || TextUtils.isEmpty(vri))
            return false;

        FormBody params = new FormBody.Builder()
                .add("phoneNo", phone)
                .add("en_loginPassword", psw)
                .add("en_veriCode", vri)
                .build();

        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url(appConfigure.SERVER_URL + "/EcgCloud/appaccount_person/resetPassword")
                .post(params)  //要传递的参数
                .build();

        client.newCall(request).enqueue(ResponseCallback);

        return true;
    }

    /**
     * An empty message is refused before any request is built; otherwise the text is posted with
     * the session cookie.
     */
    public boolean MsgFeedBack(String msg)
    {
        if (TextUtils.isEmpty(msg))
            return false;

        FormBody params = new FormBody.Builder()
                .add("feedbackText", msg)
                .build();

        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url(appConfigure.SERVER_URL + "/EcgCloud/appuser_person/saveFeedback")
                .post(params)  //要传递的参数
                .build();

        client.newCall(request).enqueue(ResponseCallback);

        return true;
    }

    /**
     * Only a null bean is rejected; every one of the nine getter values goes into the form, so
     * each field must be non-null for FormBody.add.
     */
    public boolean SetUserInfo(UserInfoBean bean)
    {
        if (bean == null)
            return false;

        FormBody params = new FormBody.Builder()
                .add("name", bean.getName())//姓名
                .add("gender", bean.getGender())//性别
                .add("birthday", bean.getBirthday())//生日
                .add("height", bean.getHeight())//身高
                .add("weight", bean.getWeight())//体重
                .add("smoke", bean.getSmoke())//吸烟
                .add("illness", bean.getIllness())//病史
                .add("emergencyName", bean.getEmergencyName())//紧急联系人姓名
                .add("emergencyPhone", bean.getEmergencyPhone())//紧急联系人电话
                .build();

        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url(appConfigure.SERVER_URL + "/EcgCloud/appuser_person/update")
                .post(params)
                .build();

        client.newCall(request).enqueue(ResponseCallback);

        return true;
    }

    /**
     * Both the user id and the start time are placed in the query string as given, so they must
     * already be URL-safe text.
     */
    public boolean getEcgDataId(String appUserId, String measureStartTime, Callback mcall)
    {

        if (TextUtils.isEmpty(appUserId) || TextUtils.isEmpty(measureStartTime))
            return false;

        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url(appConfigure.SERVER_URL + "/EcgCloud/appuser_person/getEcgDataId?appuserId=" + appUserId+"&measureStartTime="+measureStartTime)
                .get()
                .build();

        client.newCall(request).enqueue(mcall);

        return true;

    }

    /**
     * Posts the summary figures of one measurement as form fields; only a null bean is rejected,
     * and each getter value must be non-null for FormBody.add.
     */
    public boolean PostMeasureInfo(MesureInfoBean bean, Callback mcall)
    {

        if (bean == null)
            return false;

        FormBody params = new FormBody.Builder()
                .add("measureStartTime", bean.getMeasureStartTime())
                .add("measureSecondLength", bean.getMeasureSecondLength())
                .add("deviceMac", bean.getDeviceMac())
                .add("totalBeats", bean.getTotalBeats())
                .add("hrOverallMax", bean.getHrOverallMax())
                .add("hrOverallMin", bean.getHrOverallMin())
                .add("hrOverallAvg", bean.getHrOverallAvg())
                .add("afBurden", bean.getAfBurden())
                .add("afLongest", bean.getAfLongest())
                .add("pauseNeps", bean.getPauseNeps())
                .add("pauseShortest", bean.getPauseShortest())
                .add("pauseLongest", bean.getPauseLongest())
                .add("vtNeps", bean.getVtNeps())
                .add("svtNeps", bean.getSvtNeps())
                .add("veIsolatedRatio", bean.getVeIsolatedRatio())
                .add("veCoupletRatio", bean.getVeCoupletRatio())
                .add("veTripletRatio", bean.getVeTripletRatio())
                .add("sveBeats", bean.getSveBeats())
                .add("nUserTrigs", bean.getnUserTrigs())
                .add("chiefComplaint_symptom", bean.getChiefComplaint_symptom())
                .add("chiefComplaint_diet", bean.getChiefComplaint_diet())
                .add("chiefComplaint_activity", bean.getChiefComplaint_activity())
                .add("chiefComplaint_other", bean.getChiefComplaint_other())
                .build();

        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url(appConfigure.SERVER_URL + "/EcgCloud/appuser_person/saveMeasureInfo")
                .post(params)
                .build();

        client.newCall(request).enqueue(mcall);

        return true;
    }

    /**
     * Uploads four files sharing one base path, so path /x/rec sends /x/rec.hea, .dat, .xml and
     * .qrs under the same part name file with fixed names ecg.*; no argument is checked and the
     * files are read only when OkHttp writes the body.
     */
    public boolean PostECGFile(String id, int flag, String path, Callback mcall, final FilePostListener fileListener)
    {

        File[] f = new File[4];
        String[] fname = new String[]{".hea", ".dat", ".xml", ".qrs"};

        // The index of f matches fname, and the multipart parts below rely on that order: 0 is
        // .hea, 1 .dat, 2 .xml, 3 .qrs.
        for (int i = 0; i < f.length; i++)
        {
            f[i] = new File(path + fname[i]);
        }

        MultipartBody.Builder multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("ecgDataId", id)
                .addFormDataPart("file", "ecg.hea", RequestBody.create(MediaType.parse("application/octet-stream"), f[0]))
                .addFormDataPart("file", "ecg.dat", RequestBody.create(MediaType.parse("application/octet-stream"), f[1]))
                .addFormDataPart("file", "ecg.xml", RequestBody.create(MediaType.parse("application/octet-stream"), f[2]))
                .addFormDataPart("file", "ecg.qrs", RequestBody.create(MediaType.parse("application/octet-stream"), f[3]))
                .addFormDataPart("flag", "" + flag);

        // Wrapping the multipart body lets loading report bytes written; only intermediate updates
        // reach fileListener, since the final call with done set is dropped.
        Request request = new Request.Builder()
                .url(appConfigure.SERVER_URL + "/EcgCloud/appuser_person/ecgfile")
                .addHeader("cookie", sp_manager.getSession(mContext))
                .post(new ProgressRequestBody(multipartBody.build())
                {
                    @Override
                    public void loading(long current, long total, boolean done)
                    {
                        //上传进度回调
                        if (!done)
                        {
                            fileListener.RefreshProgress(current, total);
                        }
                    }
                })
                .build();

        client.newCall(request).enqueue(mcall);

        return true;

    }


    /**
     * The status integer is sent as decimal text, e.g. 2 becomes "2", alongside the measurement
     * id.
     */
    public boolean UpdateMeasureState(String id, int status, Callback mcall)
    {
        if (TextUtils.isEmpty(id))
            return false;

        FormBody params = new FormBody.Builder()
                .add("ecgDataId", id)
                .add("taskStatus", "" + status)
                .build();

        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url(appConfigure.SERVER_URL + "/EcgCloud/appuser_person/updateMeasureInfoStatus")
                .post(params)
                .build();

        client.newCall(request).enqueue(mcall);  //执行

        return true;
    }

    /**
     * Fetches the diagnosis for one measurement id, which is appended to the query string as
     * given.
     */
    public boolean GetDiagnoseResult(String id, Callback mcall)
    {
        if (TextUtils.isEmpty(id))
            return false;


        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url(appConfigure.SERVER_URL + "/EcgCloud/appuser_person/getdiagnos?ecgDataId=" + id)
                .get()
                .build();

        client.newCall(request).enqueue(mcall);

        return true;
    }

    /**
     * All three values must be non-empty before sending; the start and end dates are joined into
     * the query string as given.
     */
    public boolean GetHealthData(String id, String starttime, String endtime, Callback mcall)
    {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(starttime) || TextUtils.isEmpty(endtime))
            return false;


        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url(appConfigure.SERVER_URL + "/EcgCloud/appuser_person/healthyData?startDate=" + starttime + "&" + "endDate=" + endtime)
                .get()
                .build();

        client.newCall(request).enqueue(mcall);

        return true;
    }

    /**
     * Exchanges an authorization code for an access token at WEIXIN_URL rather than SERVER_URL;
     * the app id and secret travel in the query string and no session cookie is sent.
     */
    public boolean GetWeiChatToken(String appid, String appsecret, String code, Callback mCall)
    {
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(appsecret) || TextUtils.isEmpty(code))
            return false;

        String url = appConfigure.WEIXIN_URL + "/sns/oauth2/access_token?appid=" + appid
                + "&secret=" + appsecret + "&code=" + code + "&grant_type=authorization_code";

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        client.newCall(request).enqueue(mCall);

        return true;
    }

    /**
     * openid and unionid are required; browser and os are not checked and must be non-null for
     * FormBody.add, and no session cookie is sent.
     */
    public boolean WeichatLogin(String openid, String unionid, String browser, String os, Callback mcall)
    {
        if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(unionid))
            return false;

        FormBody params = new FormBody.Builder()
                .add("en_openId", openid)
                .add("en_unionId", unionid)
                .add("browser", browser)
                .add("os", os)
                .build();

        Request request = new Request.Builder()
                .url(appConfigure.SERVER_URL + "/EcgCloud/appaccount_person/weChatLogin")
                .post(params)
                .build();

        client.newCall(request).enqueue(mcall);

        return true;
    }

    /**
     * id and vericode are required; phone is not checked and must be non-null for FormBody.add.
     */
    public boolean BindPhone(String id, String phone, String pwd, String vericode, int type, Callback mcall)
    {

        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(vericode))
            return false;

        FormBody.Builder params = new FormBody.Builder();

        // An empty pwd selects the already-registered branch, which omits en_loginPassword; any
        // non-empty pwd adds it so the newly bound number gets a password.
        if (TextUtils.isEmpty(pwd))
        {
            //手机号已注册情况，绑定时不需要密码，所以pwd传NULL;
            params.add("id", id)
                    .add("phoneNo", phone)
                    .add("en_veriCode", vericode)
                    .add("type", "" + type);
            Logger.i("手机号已注册，绑定时不需要密码");
        }
        else
        {
            //手机号未注册情况，绑定时需要密码，所以pwd不能传NULL;
            params.add("id", id)
                    .add("phoneNo", phone)
                    .add("en_loginPassword", pwd)
                    .add("en_veriCode", vericode)
                    .add("type", "" + type);
            Logger.i("手机号未注册，设置密码");
        }

        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url(appConfigure.SERVER_URL + "/EcgCloud/appaccount_person/thirdPartyBindPhoneNo")
                .post(params.build())
                .build();

        client.newCall(request).enqueue(mcall);

        return true;
    }

    /**
     * Takes no arguments and performs no check, so it always enqueues and returns true.
     */
    public boolean listMeasureInfo(Callback mcall)
    {
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url(appConfigure.SERVER_URL + "/EcgCloud/appuser_person/listMeasureInfo")
                .get()
                .build();

        client.newCall(request).enqueue(mcall);

        return true;
    }

    /**
     * Sends only the session cookie; no argument is checked and nothing is returned.
     */
    public void aliPayLoginAuth(Callback mcall)
    {
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url(appConfigure.SERVER_URL + "/EcgCloud/appaccount_person/alipayloginAuth")
                .get()
                .build();

        client.newCall(request).enqueue(mcall);

    }

    /**
     * No value is checked here, so every argument must be non-null for FormBody.add; the session
     * cookie is not sent.
     */
    public void aliPayLogin(String alipaylogin_userid, String encodeOpenid, String browser, String os, String userip, Callback mcall)
    {

        FormBody.Builder params = new FormBody.Builder()
                .add("en_alipayUserid", alipaylogin_userid)
                .add("en_alipayOpenid", encodeOpenid)
                .add("browser", browser)
                .add("os", os)
                .add("userIp", userip);

        Request request = new Request.Builder()
                .url(appConfigure.SERVER_URL + "/EcgCloud/appaccount_person/alipayLogin")
                .post(params.build())
                .build();

        client.newCall(request).enqueue(mcall);

    }


    public boolean getDiagnosisCodeInfo(String uid, Callback callback)
    {
        // Unlike most methods here, a null callback is also refused, since enqueue needs one.
        if (TextUtils.isEmpty(uid) || null == callback)
            return false;
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .get()
                .url(appConfigure.SERVER_URL + "/EcgCloud/appuser_person/getDiagnosisCodeInfo?code=" + uid)
                .build();

        client.newCall(request).enqueue(callback);

        return true;
    }


    /**
     * Same endpoint and code value as getDiagnosisCodeInfo, but sent as a POST form field instead
     * of in the query string.
     */
    public boolean getDiagnosisCodeInfoPost(String uid, Callback callback)
    {
        if (TextUtils.isEmpty(uid) || null == callback)
            return false;
        FormBody params = new FormBody.Builder()
                .add("code", uid)
                .build();

        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url(appConfigure.SERVER_URL + "/EcgCloud/appuser_person/getDiagnosisCodeInfo")
                .post(params)
                .build();

        client.newCall(request).enqueue(callback);

        return true;
    }


    public boolean appuserRelateDoctor(String did, Callback callback)
    {

        // The did value is sent under the form field name code, the same field name the
        // diagnosis-code lookups use.
        if (TextUtils.isEmpty(did) || null == callback)
            return false;

        FormBody params = new FormBody.Builder()
                .add("code", did)
                .build();

        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url(appConfigure.SERVER_URL + "/EcgCloud/appuser_person/appuserRelateDoctor")
                .post(params)
                .build();

        client.newCall(request).enqueue(callback);

        return true;
    }


    public boolean getRelatedTimes(String item, Callback callback)
    {
        // item is not checked; Java string concatenation turns a null item into the text "null" in
        // the query.
        if (null == callback)
            return false;
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .get()
                .url(appConfigure.SERVER_URL + "/EcgCloud/appuser_person/getRelatedTimes?spItem=" + item)
                .build();

        client.newCall(request).enqueue(callback);

        return true;
    }


    public boolean getRelatedInfo(Callback callback)
    {
        // Only the callback is checked; the request carries just the session cookie.
        if (null == callback)
            return false;
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .get()
                .url(appConfigure.SERVER_URL + "/EcgCloud/appuser_person/getRelatedInfo")
                .build();

        client.newCall(request).enqueue(callback);

        return true;
    }

    public boolean getPurchaseLink(Callback callback)
    {
        // Same pattern as getRelatedInfo: a null callback is refused, otherwise a cookie-bearing
        // GET is queued.
        if (null == callback)
            return false;
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .get()
                .url(appConfigure.SERVER_URL + "/EcgCloud/appuser_person/getPurchaseLink")
                .build();

        client.newCall(request).enqueue(callback);

        return true;
    }


    public boolean isCanConsult(int type, Callback callback)
    {
        // The integer type is appended to the query string as decimal text, e.g. 3 gives
        // activityType=3.
        if (null == callback)
            return false;
        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .get()
                .url(appConfigure.SERVER_URL + "/EcgCloud/appuser_person/member/isCanConsult?activityType=" + type)
                .build();

        client.newCall(request).enqueue(callback);

        return true;
    }


    public boolean ExtendSession(String id, Callback callback)
    {
        // An empty id is logged and refused before any request is built.
        if (TextUtils.isEmpty(id))
        {
            Logger.i("参数为 NULL，请检查传入的参数");
            return false;
        }

        FormBody params = new FormBody.Builder()
                .add("appaccountId", id)
                .build();

        Request request = new Request.Builder()
                .addHeader("cookie", sp_manager.getSession(mContext))
                .url(appConfigure.SERVER_URL + "/EcgCloud/appaccount_person/extendSession")
                .post(params)  //要传递的参数
                .build();

        client.newCall(request).enqueue(callback);

        return true;
    }


    /**
     * 同步cookie到WebView
     */
    public void syncCookie(String url, List<String> cookies)
    {
        //先同步创建 CookieSyncManager 实例，保证后续同步设置 Cookie
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            CookieSyncManager.createInstance(mContext);
        }

        // Every WebView cookie, not only those for url, is removed before the new ones are set, so
        // only the given list remains afterwards.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        //先清除残留的数据
        cookieManager.removeAllCookie();

        // Each cookie string is set against the same url in list order, so a later entry with the
        // same name replaces an earlier one.
        for (int i = 0; i < cookies.size(); i++)
        {
            cookieManager.setCookie(url, cookies.get(i));
        }

        CookieSyncManager.getInstance().sync();
    }

    /**
     * Handles login replies: it stores the session first, then parses the body as JSON for
     * mClientFeedback, or reports one of three fixed message keys on network, status or parse
     * failure.
     */
    private Callback LoginResponseCallback = new Callback()
    {
        @Override
        public void onFailure(Call call, IOException e)
        {
            Log.d(TAG, "ResponseCallback = 失败" + e.getMessage());
            mClientFeedback.ClientReturnMsg("FEEDBACK_MESSAGE_NET_ERROR");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException
        {
            //保存服务器返回的cookie
            List<String> cookies = response.headers().values("Set-Cookie");

            // The session is stored whenever a Set-Cookie header is present, even if the status
            // check below then reports FEEDBACK_MESSAGE_SEND_FAIL.
            if (cookies.size() > 0)
            {
                //只保存第一个cookie中的session
                String session = cookies.get(0);
                Logger.i("login jsessionid received");
                // Only the name=value part before the first semicolon is kept, e.g.
                // "JSESSIONID=abc; Path=/" stores "JSESSIONID=abc", the form later cookie headers
                // need.
                sp_manager.storeSession(mContext, session.split(";")[0]);
            }

            if (response.isSuccessful())
            {
                // string() consumes the body, so it is read exactly once and the same text is
                // parsed below.
                String str = response.body().string();

                JSONObject FBStr;
                try
                {
                    FBStr = JSON.parseObject(str);
                }
                catch (Exception e)  //解析失败时返回错误信息
                {
                    mClientFeedback.ClientReturnMsg("FEEDBACK_MESSAGE_FEEDBACK_ERROE");
                    return;
                }

                mClientFeedback.ClientReturnMap(FBStr);
            }
            else
                mClientFeedback.ClientReturnMsg("FEEDBACK_MESSAGE_SEND_FAIL");
        }
    };

    /**
     * Shared by every method that takes no Callback, so mClientFeedback receives replies without
     * knowing which request produced them; callers must tell them apart by the JSON content.
     */
    private Callback ResponseCallback = new Callback()
    {
        @Override
        public void onFailure(Call call, IOException e)
        {
            Logger.i("ResponseCallback = 失败" + e.getMessage());
            mClientFeedback.ClientReturnMsg("FEEDBACK_MESSAGE_NET_ERROR");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException
        {
            if (response.isSuccessful())
            {
                // The body can be read only once, so the same text is both logged and parsed.
                String str = response.body().string();
                Logger.json(str);  //字符串格式化输出

                JSONObject FBStr;
                try
                {
                    FBStr = JSON.parseObject(str);
                }
                catch (Exception e)  //解析失败时返回错误信息
                {
                    mClientFeedback.ClientReturnMsg("FEEDBACK_MESSAGE_FEEDBACK_ERROE");
                    return;
                }

                Logger.i("ResponseCallback = 成功" + str);
                mClientFeedback.ClientReturnMap(FBStr);
            }
            else
            {
                // The error body is read only for the log; the feedback receives just the fixed
                // failure key.
                Logger.i("ResponseCallback = 不成功" + response.body().string());
                mClientFeedback.ClientReturnMsg("FEEDBACK_MESSAGE_SEND_FAIL");
            }
        }
    };
}
