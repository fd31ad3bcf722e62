// Stand-in for the app's cloud server (the EcgCloud endpoints HttpMethod calls), its version server
// (EcgService/.../getAndroidNewVersion that start_page asks) and WeChat's OAuth token endpoint
// (/sns/oauth2/access_token). A small HTTP server on 127.0.0.1 that tests and the start run in-process;
// it serves the paths as they are after the host part, so a base URL of url() replaces each host.
// Its state (accounts, sessions, verification codes, measure infos and files, doctor requests and
// diagnoses, service cards, feedback) comes only from what the app sent and from the doctor/test
// methods below. The en_ fields are decrypted with the app's own Http/AESUtils (same JVM).
//
// Rules the app-side stand-ins rely on:
// - WeChat: the user behind a code is the part before its last '-' ("<user>-<random>"); a code without
//   '-' belongs to the server's current WeChat user (one per server; nextWeChatUser() switches).
//   openid = "o" + hash(appid/user), unionid = "u" + hash(user); each code is accepted once.
// - Alipay: every authInfo carries the server's current target_id (one per server; nextAlipayUser()
//   switches); the AuthTask stand-in derives user_id and alipay_open_id from it, so sign-ins of the
//   same user map to the same account.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.hp.xinmimagicmed.Activity.measure_result;
import com.example.hp.xinmimagicmed.Http.AESUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudServer
{
    /** The account keys of a WeChat and an Alipay link: the user's id, then the open id. */
    private static final String[] WECHAT_LINK = {"wxUnionId", "wxOpenId"}, ALIPAY_LINK = {"alipayUserId", "alipayOpenId"};

    private static final String CLOUD = "/EcgCloud/";
    private static final String FIRMWARE = CLOUD + "firmware/";
    private static final long CODE_LIFE = 5 * 60 * 1000L;     // 验证码有效期 5 分钟
    private static final String[] USER_FIELDS = {"appaccountId", "appuserId", "phoneNo", "name", "gender",
            "birthday", "height", "weight", "smoke", "illness", "emergencyName", "emergencyPhone",
            "serialNumber", "type", "createTime", "communityId", "isRtm"};
    private static final String[] PROFILE_FIELDS = {"name", "gender", "birthday", "height", "weight", "smoke",
            "illness", "emergencyName", "emergencyPhone"};
    private static final String[] MEASURE_FIELDS = {"measureSecondLength", "deviceMac", "totalBeats",
            "hrOverallMax", "hrOverallMin", "hrOverallAvg", "afBurden", "afLongest", "pauseNeps", "pauseShortest",
            "pauseLongest", "vtNeps", "svtNeps", "veIsolatedRatio", "veCoupletRatio", "veTripletRatio", "sveBeats",
            "nUserTrigs", "chiefComplaint_symptom", "chiefComplaint_diet", "chiefComplaint_activity",
            "chiefComplaint_other"};
    private static final String[] CARD_TOTALS = {"totalEcgTimes", "totalDirectTimes", "totalTelCounselTimes",
            "totalOutpatientTimes", "totalOperationTimes", "totalHeartEvalueTimes"};
    // taskStatus of a measure info: 1 info only, 2 files uploaded, 4 doctor requested, 0 diagnosed, 3 deleted
    private static final int TASK_INFO = 1, TASK_FILES = 2, TASK_DELETED = 3, TASK_DOCTOR = 4, TASK_DIAGNOSED = 0;

    private interface Api
    {
        Object call(Req r);
    }

    private static class Req
    {
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        String sid;         // JSESSIONID the app sent
        String newSid;      // session to hand out with Set-Cookie
    }

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Api> mApis = new HashMap<>();
    private final List<JSONObject> mAccounts = new ArrayList<>();
    private final Map<String, String> mSessions = new HashMap<>();          // JSESSIONID -> appaccountId
    private final Set<String> mExpired = new HashSet<>();
    private final Map<String, String[]> mCodes = new HashMap<>();           // phone -> {code, expiry ms}
    private final Map<String, JSONObject> mMeasures = new LinkedHashMap<>(); // ecgDataId -> measure info
    private final Map<String, Map<String, byte[]>> mFiles = new HashMap<>(); // ecgDataId -> file name -> bytes
    private final Map<String, JSONObject> mCards = new HashMap<>();
    private final List<String> mFeedbacks = new ArrayList<>();
    private final Set<String> mUsedWeChatCodes = new HashSet<>();
    private String mWeChatUser = hex(16);
    private String mAlipayTarget = hex(16);
    private JSONObject mAppVersion;
    private String mFirmwareVersion;
    private volatile String mCookieAttributes = "; Path=/; HttpOnly";
    private byte[] mFirmware;
    private int mSerial = 10000000;
    private HttpServer mServer;
    private ExecutorService mExecutor;

    /** Binds a free port of 127.0.0.1 and serves. */
    public static CloudServer start() throws IOException
    {
        CloudServer s = new CloudServer();
        s.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-server");
            t.setDaemon(true);
            return t;
        });
        s.mServer.setExecutor(s.mExecutor);
        s.mServer.createContext("/", s::handle);
        s.mServer.start();
        return s;
    }

    public String url()
    {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop()
    {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    private CloudServer()
    {
        String acc = CLOUD + "appaccount_person/", usr = CLOUD + "appuser_person/";
        mApis.put(acc + "phoneNoWhetherRegist", this::phoneNoWhetherRegist);
        mApis.put(acc + "getVericode", this::getVericode);
        mApis.put(acc + "create", this::create);
        mApis.put(acc + "login", this::login);
        mApis.put(acc + "logout", this::logout);
        mApis.put(acc + "changePassword", this::changePassword);
        mApis.put(acc + "resetPassword", this::resetPassword);
        mApis.put(acc + "extendSession", this::extendSession);
        mApis.put(acc + "weChatLogin", this::weChatLogin);
        mApis.put(acc + "alipayloginAuth", this::alipayloginAuth);
        mApis.put(acc + "alipayLogin", this::alipayLogin);
        mApis.put(acc + "thirdPartyBindPhoneNo", this::thirdPartyBindPhoneNo);
        mApis.put(usr + "saveFeedback", this::saveFeedback);
        mApis.put(usr + "update", this::update);
        mApis.put(usr + "saveMeasureInfo", this::saveMeasureInfo);
        mApis.put(usr + "getEcgDataId", this::getEcgDataId);
        mApis.put(usr + "ecgfile", this::ecgfile);
        mApis.put(usr + "updateMeasureInfoStatus", this::updateMeasureInfoStatus);
        mApis.put(usr + "getdiagnos", this::getdiagnos);
        mApis.put(usr + "healthyData", this::healthyData);
        mApis.put(usr + "listMeasureInfo", this::listMeasureInfo);
        mApis.put(usr + "getDiagnosisCodeInfo", this::getDiagnosisCodeInfo);
        mApis.put(usr + "appuserRelateDoctor", this::appuserRelateDoctor);
        mApis.put(usr + "getRelatedTimes", this::getRelatedTimes);
        mApis.put(usr + "getRelatedInfo", this::getRelatedInfo);
        mApis.put(usr + "getPurchaseLink", this::getPurchaseLink);
        mApis.put(usr + "member/isCanConsult", this::isCanConsult);
        mApis.put(usr + "getFrameNewVersion", this::getFrameNewVersion);
        mApis.put("/EcgService/appuser_person/getAndroidNewVersion", r -> mAppVersion == null ? null
                : reply(0, "", mAppVersion));
        mApis.put("/sns/oauth2/access_token", this::weChatToken);
    }

    // ---------------------------------------------------------------- doctor / test side

    /** The version the version server offers, and its download url. */
    public synchronized void setAppVersion(String version, String url)
    {
        mAppVersion = new JSONObject();
        mAppVersion.put("version", version);
        mAppVersion.put("url", url);
    }

    /** The newest firmware; it is downloaded from url()/EcgCloud/firmware/<version>.cyacd. */
    public synchronized void setFirmware(String version, byte[] bytes)
    {
        mFirmwareVersion = version;
        mFirmware = bytes;
    }

    /** A service card: its code, validity end (ms), the community it joins, and the six service totals
     * in the order ecg, direct, tel counsel, outpatient, operation, heart evaluation (missing = 0). */
    public synchronized JSONObject addServiceCard(String code, long disabledTime, String communityId, int... totals)
    {
        JSONObject card = new JSONObject();
        card.put("code", code);
        card.put("disabledTime", disabledTime);
        card.put("communityId", communityId == null ? "" : communityId);
        for (int i = 0; i < CARD_TOTALS.length; i++)
            card.put(CARD_TOTALS[i], i < totals.length ? totals[i] : 0);
        mCards.put(code, card);
        return card;
    }

    /** The doctor diagnoses a record for which a doctor report was requested. */
    public synchronized boolean diagnose(String ecgDataId, String text)
    {
        JSONObject m = mMeasures.get(ecgDataId);
        if (m == null || m.getIntValue("taskStatus") != TASK_DOCTOR)
            return false;
        m.put("taskStatus", TASK_DIAGNOSED);
        m.put("diagnosis", text);
        m.put("diagnoseTime", System.currentTimeMillis());
        return true;
    }

    /** From now on a new session's Set-Cookie is the bare "JSESSIONID=...", with no attributes. */
    public void plainCookies()
    {
        mCookieAttributes = "";
    }

    /** Expires a session ("JSESSIONID=..." or the bare id); the app's next call gets result 2. */
    public synchronized boolean expireSession(String session)
    {
        String sid = session.startsWith("JSESSIONID=") ? session.substring(11) : session;
        return mSessions.containsKey(sid) && mExpired.add(sid);
    }

    /** The verification code last sent "by SMS" to the phone, or null. */
    public synchronized String codeFor(String phone)
    {
        String[] c = mCodes.get(phone);
        return c == null ? null : c[0];
    }

    public synchronized void expireCode(String phone)
    {
        String[] c = mCodes.get(phone);
        if (c != null)
            c[1] = "0";
    }

    /** A registered account, as if made through the register screen. */
    public synchronized JSONObject addAccount(String phone, String password)
    {
        return newAccount(phone, password);
    }

    /** The account of a phone (live: changes show in later replies), or null. */
    public synchronized JSONObject account(String phone)
    {
        return find("phoneNo", phone);
    }

    public synchronized List<JSONObject> accounts()
    {
        return new ArrayList<>(mAccounts);
    }

    public synchronized List<String> feedbacks()
    {
        return new ArrayList<>(mFeedbacks);
    }

    public synchronized JSONObject measureInfo(String ecgDataId)
    {
        return mMeasures.get(ecgDataId);
    }

    public synchronized List<JSONObject> measureInfos()
    {
        return new ArrayList<>(mMeasures.values());
    }

    /** The files uploaded for a record (file name -> bytes), or null. */
    public synchronized Map<String, byte[]> files(String ecgDataId)
    {
        return mFiles.get(ecgDataId);
    }

    /** Another person signs in to WeChat on the phone. */
    public synchronized void nextWeChatUser()
    {
        mWeChatUser = hex(16);
    }

    /** Another person signs in to Alipay on the phone. */
    public synchronized void nextAlipayUser()
    {
        mAlipayTarget = hex(16);
    }

    // ---------------------------------------------------------------- accounts

    private Object phoneNoWhetherRegist(Req r)
    {
        String phone = r.p.get("phoneNo");
        if (!isPhone(phone))
            return reply(1, "手机号格式错误", null);
        JSONObject a = find("phoneNo", phone);
        JSONObject d = new JSONObject();
        d.put("isRegistered", a != null);
        d.put("isWeChat", a != null && !empty(a.getString("wxUnionId")));
        d.put("isAliPay", a != null && !empty(a.getString("alipayUserId")));
        return reply(0, a != null ? "手机号已注册" : "手机号未注册", d);
    }

    private Object getVericode(Req r)
    {
        String s = dec(r.p.get("en_phoneNo"));
        if (s == null || !s.startsWith("EcgApp_") || !isPhone(s.substring(7)))
            return reply(1, "手机号格式错误", null);
        String phone = s.substring(7);
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_LIFE)});
        System.out.println("[cloud-server] SMS to " + phone + ": verification code " + code);
        return reply(0, "验证码已发送", AESUtils.getInstance().encrypt(code));
    }

    private Object create(Req r)
    {
        String phone = r.p.get("phoneNo"), psw = dec(r.p.get("en_loginPassword"));
        if (!isPhone(phone))
            return reply(1, "手机号格式错误", null);
        if (find("phoneNo", phone) != null)
            return reply(1, "手机号已注册", null);
        if (empty(psw))
            return reply(1, "密码不能为空", null);
        JSONObject err = codeError(phone, dec(r.p.get("en_veriCode")), 3, 4);
        if (err != null)
            return err;
        mCodes.remove(phone);
        newAccount(phone, psw);
        return reply(0, "注册成功", null);
    }

    private Object login(Req r)
    {
        JSONObject a = empty(r.p.get("phoneNo")) ? null : find("phoneNo", r.p.get("phoneNo"));
        if (a == null)
            return reply(1, "该手机号未注册", null);
        if (!a.getString("password").equals(dec(r.p.get("en_loginPassword"))))
            return reply(1, "密码错误", null);
        newSession(r, a);
        return reply(0, "登录成功", userData(a));
    }

    private Object logout(Req r)
    {
        if (user(r) == null)
            return expired();
        mSessions.remove(r.sid);
        return reply(0, "退出登录成功", null);
    }

    private Object changePassword(Req r)
    {
        JSONObject a = user(r);
        if (a == null)
            return expired();
        String psw = dec(r.p.get("en_newPassword"));
        if (!a.getString("phoneNo").equals(r.p.get("phoneNo")))
            return reply(1, "手机号与登录账号不符", null);
        if (!a.getString("password").equals(dec(r.p.get("en_oldPassword"))))
            return reply(1, "原密码错误", null);
        if (empty(psw))
            return reply(1, "新密码不能为空", null);
        a.put("password", psw);
        return reply(0, "密码修改成功", null);
    }

    private Object resetPassword(Req r)
    {
        String phone = r.p.get("phoneNo"), psw = dec(r.p.get("en_loginPassword"));
        JSONObject a = empty(phone) ? null : find("phoneNo", phone);
        if (a == null)
            return reply(1, "该手机号未注册", null);
        if (empty(psw))
            return reply(1, "密码不能为空", null);
        JSONObject err = codeError(phone, dec(r.p.get("en_veriCode")), 3, 4);
        if (err != null)
            return err;
        mCodes.remove(phone);
        a.put("password", psw);
        return reply(0, "密码重置成功", null);
    }

    /** A known session (live or expired) of the account named gets a fresh one. */
    private Object extendSession(Req r)
    {
        String id = r.sid == null ? null : mSessions.get(r.sid);
        JSONObject a = id == null ? null : find("appaccountId", id);
        if (a == null || !id.equals(r.p.get("appaccountId")))
            return expired();
        if (mExpired.remove(r.sid))
            mSessions.remove(r.sid);
        newSession(r, a);
        return reply(0, "session延时成功", null);
    }

    private Object weChatToken(Req r)
    {
        // The grant_type parameter is never read in this stub, whereas WeChat's token endpoint
        // requires grant_type=authorization_code.
        String code = r.p.get("code"), appid = r.p.get("appid");
        JSONObject j = new JSONObject();
        // Any non-empty secret passes in this stub, unlike WeChat, which checks the secret against
        // the appid and answers with an error for a wrong one.
        if (empty(code) || empty(appid) || empty(r.p.get("secret"))) {
            j.put("errcode", 40029);
            j.put("errmsg", "invalid code");
            return j;
        }
        // In this stub a code stays usable until its first use, with no time limit, while WeChat's
        // codes also lapse a few minutes after they are issued.
        if (!mUsedWeChatCodes.add(code)) {
            j.put("errcode", 40163);
            j.put("errmsg", "code been used");
            return j;
        }
        String user = code.lastIndexOf('-') > 0 ? code.substring(0, code.lastIndexOf('-')) : mWeChatUser;
        j.put("access_token", hex(32));
        j.put("expires_in", 7200);
        j.put("refresh_token", hex(32));
        j.put("openid", "o" + sha256(appid + "/" + user).substring(0, 27));
        j.put("scope", "snsapi_userinfo");
        j.put("unionid", "u" + sha256(user).substring(0, 27));
        return j;
    }

    private Object weChatLogin(Req r)
    {
        String openId = dec(r.p.get("en_openId")), unionId = dec(r.p.get("en_unionId"));
        if (empty(openId) || empty(unionId))
            return reply(1, "微信授权信息错误", null);
        return reply(0, "登录成功", userData(linkedAccount(r, WECHAT_LINK, unionId, openId)));
    }

    /** The account linked to a third-party user (a new one with no phone yet), signed in. */
    private JSONObject linkedAccount(Req r, String[] link, String userId, String openId)
    {
        JSONObject a = find(link[0], userId);
        if (a == null) {
            a = newAccount("", "");
            a.put(link[0], userId);
            a.put(link[1], openId);
        }
        newSession(r, a);
        return a;
    }

    private Object alipayloginAuth(Req r)
    {
        return reply(0, "", "apiname=com.alipay.account.auth&app_id=2021000000000001&app_name=mc"
                + "&auth_type=AUTHACCOUNT&biz_type=openservice&method=alipay.open.auth.sdk.code.get"
                + "&pid=2088000000000001&product_id=APP_FAST_LOGIN&scope=kuaijie&sign_type=RSA2"
                + "&target_id=" + mAlipayTarget);
    }

    private Object alipayLogin(Req r)
    {
        String userId = dec(r.p.get("en_alipayUserid")), openId = dec(r.p.get("en_alipayOpenid"));
        if (empty(userId) || empty(openId))
            return reply(1, "支付宝授权信息错误", null);
        JSONObject a = linkedAccount(r, ALIPAY_LINK, userId, openId);
        JSONObject j = reply(0, "登录成功", userData(a));
        j.put("appuserId", a.getString("appuserId"));
        return j;
    }

    /** Binds a phone to the signed-in WeChat (type 0) or Alipay (type 1) account: a registered phone's
     * account takes over the link (and the session), a new phone becomes this account's with the password. */
    private Object thirdPartyBindPhoneNo(Req r)
    {
        JSONObject a = user(r);
        if (a == null || !a.getString("appaccountId").equals(r.p.get("id")))
            return expired();
        boolean weChat = "0".equals(r.p.get("type"));
        String[] link = weChat ? WECHAT_LINK : ALIPAY_LINK;
        String phone = r.p.get("phoneNo");
        if (empty(a.getString(link[0])) || !empty(a.getString("phoneNo")))
            return reply(11, "账号状态错误", null);
        if (!isPhone(phone))
            return reply(1, "手机号格式错误", null);
        JSONObject err = codeError(phone, dec(r.p.get("en_veriCode")), 1, 1);
        if (err != null)
            return err;
        JSONObject owner = find("phoneNo", phone);
        if (owner != null) {
            if (!empty(owner.getString(link[0])))
                return reply(11, weChat ? "该手机号已绑定其他微信" : "该手机号已绑定其他支付宝", null);
            for (String k : link)
                owner.put(k, a.get(k));
            mAccounts.remove(a);
            mSessions.put(r.sid, owner.getString("appaccountId"));
            a = owner;
        } else {
            String psw = dec(r.p.get("en_loginPassword"));
            if (empty(psw))
                return reply(1, "请设置登录密码", null);
            a.put("phoneNo", phone);
            a.put("password", psw);
        }
        mCodes.remove(phone);
        return reply(0, "绑定成功", userData(a));
    }

    private Object saveFeedback(Req r)
    {
        if (user(r) == null)
            return expired();
        String text = r.p.get("feedbackText");
        if (empty(text))
            return reply(1, "反馈内容不能为空", null);
        mFeedbacks.add(text);
        return reply(0, "感谢您的反馈！", null);
    }

    private Object update(Req r)
    {
        JSONObject a = user(r);
        if (a == null)
            return expired();
        for (String k : PROFILE_FIELDS)
            if (r.p.containsKey(k))
                a.put(k, r.p.get(k));
        return reply(0, "保存成功", null);
    }

    // ---------------------------------------------------------------- measure infos, files, doctor

    private Object saveMeasureInfo(Req r)
    {
        JSONObject a = user(r);
        if (a == null)
            return expired();
        long start = time(r.p.get("measureStartTime"));
        if (start < 0)
            return reply(1, "测量时间格式错误", null);
        JSONObject old = record(a, start);
        if (old != null)
            return reply(0, "测量信息已存在", old.getString("ecgDataId"));
        JSONObject m = new JSONObject();
        String id = hex(32);
        m.put("ecgDataId", id);
        m.put("appuserId", a.getString("appuserId"));
        m.put("measureStartTime", start);
        for (String k : MEASURE_FIELDS)
            m.put(k, r.p.containsKey(k) ? r.p.get(k) : "");
        m.put("taskStatus", TASK_INFO);
        mMeasures.put(id, m);
        return reply(0, "上传成功", id);
    }

    private Object getEcgDataId(Req r)
    {
        JSONObject a = user(r);
        if (a == null)
            return expired();
        JSONObject m = a.getString("appuserId").equals(r.p.get("appuserId"))
                ? record(a, time(r.p.get("measureStartTime"))) : null;
        return m == null ? reply(1, "未找到测量信息", null) : reply(0, "", m.getString("ecgDataId"));
    }

    private Object ecgfile(Req r)
    {
        JSONObject a = user(r);
        if (a == null)
            return expired();
        JSONObject m = own(a, r.p.get("ecgDataId"));
        if (m == null)
            return reply(1, "测量信息不存在", null);
        if (r.files.isEmpty())
            return reply(1, "没有测量文件", null);
        if (mFiles.containsKey(m.getString("ecgDataId")))
            return reply(6, "测量文件已上传", null);
        // flag 0 asks for the doctor with the files, except for the maker's own community: its users
        // ask with updateMeasureInfoStatus 4 once the files are up (the app keeps diagdoc 0 for them)
        if ("0".equals(r.p.get("flag")) && !measure_result.COMMUNITY_ID_MAGICMED.equals(a.getString("communityId"))) {
            JSONObject err = requestDoctor(a, m);
            if (err != null)
                return err;
        } else {
            m.put("taskStatus", TASK_FILES);
        }
        mFiles.put(m.getString("ecgDataId"), r.files);
        return reply(0, "上传成功", null);
    }

    private Object updateMeasureInfoStatus(Req r)
    {
        JSONObject a = user(r);
        if (a == null)
            return expired();
        JSONObject m = own(a, r.p.get("ecgDataId"));
        if (m == null)
            return reply(1, "测量信息不存在", null);
        String status = r.p.get("taskStatus");
        if (String.valueOf(TASK_DELETED).equals(status)) {
            m.put("taskStatus", TASK_DELETED);
            return reply(0, "删除成功", null);
        }
        if (!String.valueOf(TASK_DOCTOR).equals(status))
            return reply(1, "状态错误", null);
        if (!mFiles.containsKey(m.getString("ecgDataId")))
            return reply(1, "测量文件未上传", null);
        JSONObject err = requestDoctor(a, m);
        return err != null ? err : reply(0, "已提交医生诊断", null);
    }

    /** null when the record now waits for (or has) a doctor's diagnosis; one consult is used up. */
    private JSONObject requestDoctor(JSONObject a, JSONObject m)
    {
        int status = m.getIntValue("taskStatus");
        if (status == TASK_DOCTOR || status == TASK_DIAGNOSED)
            return null;
        int left = leftTimes(a);
        if (left == 0)
            return reply(4, "积分不足，请充值", null);
        if (left > 0)
            a.put("leftTimes", left - 1);
        m.put("taskStatus", TASK_DOCTOR);
        return null;
    }

    private Object getdiagnos(Req r)
    {
        JSONObject a = user(r);
        if (a == null)
            return expired();
        JSONObject m = own(a, r.p.get("ecgDataId"));
        if (m == null)
            return reply(1, "测量信息不存在", null);
        if (m.getIntValue("taskStatus") != TASK_DIAGNOSED)
            return reply(1, "医生还未诊断", null);
        JSONObject d = new JSONObject();
        d.put("ecgDataId", m.getString("ecgDataId"));
        d.put("diagnosis", m.getString("diagnosis"));
        d.put("diagnoseTime", m.getLongValue("diagnoseTime"));
        return reply(0, "诊断完成", d);
    }

    /** One object per day from startDate to endDate: {"<day start ms>": [the day's measure infos]}. */
    private Object healthyData(Req r)
    {
        JSONObject a = user(r);
        if (a == null)
            return expired();
        long start = time(r.p.get("startDate")), end = time(r.p.get("endDate"));
        if (start < 0 || end < start)
            return reply(1, "日期错误", null);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        JSONArray days = new JSONArray();
        while (c.getTimeInMillis() <= end) {
            long day = c.getTimeInMillis();
            c.add(Calendar.DAY_OF_MONTH, 1);
            JSONArray records = new JSONArray();
            for (JSONObject m : records(a)) {
                long t = m.getLongValue("measureStartTime");
                if (t >= day && t < c.getTimeInMillis() && t >= start && t <= end) {
                    JSONObject h = new JSONObject();
                    h.put("hrOverallAvg", number(m.getString("hrOverallAvg")));
                    h.put("measureSecondLength", number(m.getString("measureSecondLength")));
                    h.put("chiefComplaint_activity", m.getString("chiefComplaint_activity"));
                    h.put("chiefComplaint_diet", m.getString("chiefComplaint_diet"));
                    h.put("chiefComplaint_symptom", m.getString("chiefComplaint_symptom"));
                    records.add(h);
                }
            }
            JSONObject o = new JSONObject();
            o.put(String.valueOf(day), records);
            days.add(o);
        }
        return reply(0, "", days);
    }

    private Object listMeasureInfo(Req r)
    {
        JSONObject a = user(r);
        if (a == null)
            return expired();
        JSONArray list = new JSONArray();
        for (JSONObject m : records(a)) {
            JSONObject o = new JSONObject();
            for (String k : new String[]{"ecgDataId", "measureStartTime", "taskStatus", "measureSecondLength", "hrOverallAvg"})
                o.put(k, m.get(k));
            list.add(0, o);     // newest first: the app walks the list backwards into its oldest-first table
        }
        return reply(0, "", list);
    }

    // ---------------------------------------------------------------- service cards, doctor relation

    private Object getDiagnosisCodeInfo(Req r)
    {
        JSONObject a = user(r);
        if (a == null)
            return expired();
        JSONObject card = mCards.get(r.p.get("code"));
        JSONObject err = cardError(a, card);
        if (err != null)
            return err;
        JSONObject d = (JSONObject) card.clone();
        d.remove("appuserId");
        return reply(0, "", d);
    }

    private Object appuserRelateDoctor(Req r)
    {
        JSONObject a = user(r);
        if (a == null)
            return expired();
        String code = r.p.get("code");
        JSONObject card = mCards.get(code);
        JSONObject err = cardError(a, card);
        if (err != null)
            return err;
        if (code.equals(a.getString("relateCode")))
            return reply(1, "已关联，不能重复关联", null);
        card.put("appuserId", a.getString("appuserId"));
        a.put("relateCode", code);
        a.put("leftTimes", card.getIntValue("totalEcgTimes"));
        if (!empty(card.getString("communityId")))
            a.put("communityId", card.getString("communityId"));
        return reply(0, "关联成功", null);
    }

    private Object getRelatedTimes(Req r)
    {
        JSONObject a = user(r);
        if (a == null)
            return expired();
        if (!"servicePackage_ecg".equals(r.p.get("spItem")))
            return reply(1, "未知服务项", null);
        JSONObject d = new JSONObject();
        d.put("leftTimes", leftTimes(a));
        return reply(0, "", d);
    }

    private Object getRelatedInfo(Req r)
    {
        JSONObject a = user(r);
        if (a == null)
            return expired();
        JSONObject card = mCards.get(a.getString("relateCode"));
        JSONObject d = new JSONObject();
        d.put("relateStatus", card != null && card.getLongValue("disabledTime") >= System.currentTimeMillis() ? 1 : 0);
        if (card != null) {
            JSONObject code = new JSONObject();
            code.put("code", card.getString("code"));
            code.put("disabledTime", card.getLongValue("disabledTime"));
            code.put("leftTimes", leftTimes(a));
            d.put("diagnosisCode", code);
        }
        return reply(0, "", d);
    }

    private Object isCanConsult(Req r)
    {
        JSONObject a = user(r);
        if (a == null)
            return expired();
        return leftTimes(a) != 0 ? reply(0, "可以咨询", null) : reply(4, "积分不足，请充值", null);
    }

    private Object getPurchaseLink(Req r)
    {
        JSONObject a = user(r);
        if (a == null)
            return expired();
        JSONObject d = new JSONObject();
        d.put("purchaseLink", url() + CLOUD + "purchase?appuserId=" + a.getString("appuserId"));
        return reply(0, "", d);
    }

    private Object getFrameNewVersion(Req r)
    {
        String v = r.p.get("version");
        if (mFirmwareVersion == null || (v != null && mFirmwareVersion.compareTo(v) <= 0))
            return reply(1, "暂无新固件", null);
        JSONObject d = new JSONObject();
        d.put("version", mFirmwareVersion);
        d.put("url", url() + FIRMWARE + mFirmwareVersion + ".cyacd");
        return reply(0, "", d);
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject newAccount(String phone, String password)
    {
        JSONObject a = new JSONObject();
        a.put("appaccountId", hex(32));
        a.put("appuserId", hex(32));
        a.put("phoneNo", phone == null ? "" : phone);
        a.put("password", password == null ? "" : password);
        for (String k : PROFILE_FIELDS)
            a.put(k, "");
        a.put("gender", "0");
        a.put("smoke", "0");
        a.put("type", "0");
        a.put("serialNumber", String.valueOf(++mSerial));
        a.put("createTime", String.valueOf(System.currentTimeMillis()));
        a.put("communityId", measure_result.COMMUNITY_ID_MAGICMED);   // 厂商社区
        a.put("isRtm", false);
        a.put("leftTimes", 0);
        mAccounts.add(a);
        return a;
    }

    private JSONObject userData(JSONObject a)
    {
        JSONObject d = new JSONObject();
        for (String k : USER_FIELDS)
            d.put(k, a.get(k));
        return d;
    }

    private JSONObject find(String key, String value)
    {
        for (JSONObject a : mAccounts)
            if (value != null && value.equals(a.getString(key)))
                return a;
        return null;
    }

    /** The account of the live session the request carries, or null. */
    private JSONObject user(Req r)
    {
        String id = r.sid == null || mExpired.contains(r.sid) ? null : mSessions.get(r.sid);
        return id == null ? null : find("appaccountId", id);
    }

    private void newSession(Req r, JSONObject a)
    {
        r.newSid = hex(32);
        mSessions.put(r.newSid, a.getString("appaccountId"));
    }

    private JSONObject codeError(String phone, String code, int wrong, int expired)
    {
        String[] c = mCodes.get(phone);
        if (c == null || !c[0].equals(code))
            return reply(wrong, "验证码错误", null);
        if (Long.parseLong(c[1]) < System.currentTimeMillis())
            return reply(expired, "验证码已过期", null);
        return null;
    }

    /** The consults left: the related card's (while valid), -1 unlimited. */
    private int leftTimes(JSONObject a)
    {
        JSONObject card = mCards.get(a.getString("relateCode"));
        return card == null || card.getLongValue("disabledTime") < System.currentTimeMillis() ? 0 : a.getIntValue("leftTimes");
    }

    private JSONObject cardError(JSONObject a, JSONObject card)
    {
        if (card == null)
            return reply(3, "服务码无效", null);
        if (card.getLongValue("disabledTime") < System.currentTimeMillis())
            return reply(4, "服务码已过期", null);
        String owner = card.getString("appuserId");
        if (owner != null && !owner.equals(a.getString("appuserId")))
            return reply(5, "服务码已被使用", null);
        return null;
    }

    /** The account's records not deleted, oldest first. */
    private List<JSONObject> records(JSONObject a)
    {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : mMeasures.values())
            if (m.getString("appuserId").equals(a.getString("appuserId")) && m.getIntValue("taskStatus") != TASK_DELETED)
                list.add(m);
        list.sort((x, y) -> Long.compare(x.getLongValue("measureStartTime"), y.getLongValue("measureStartTime")));
        return list;
    }

    private JSONObject record(JSONObject a, long start)
    {
        for (JSONObject m : records(a))
            if (m.getLongValue("measureStartTime") == start)
                return m;
        return null;
    }

    private JSONObject own(JSONObject a, String ecgDataId)
    {
        JSONObject m = ecgDataId == null ? null : mMeasures.get(ecgDataId);
        return m != null && m.getString("appuserId").equals(a.getString("appuserId"))
                && m.getIntValue("taskStatus") != TASK_DELETED ? m : null;
    }

    /** epoch ms, or "yyyy-MM-dd HH:mm:ss" local time; -1 when neither. */
    private static long time(String s)
    {
        try {
            return s.matches("\\d+") ? Long.parseLong(s) : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    private static Object number(String s)
    {
        try {
            return (int) Math.round(Double.parseDouble(s));
        } catch (Exception e) {
            return "";
        }
    }

    private static JSONObject reply(int result, String msg, Object data)
    {
        JSONObject j = new JSONObject();
        j.put("result", result);
        j.put("msg", msg);
        if (data != null)
            j.put("data", data);
        return j;
    }

    private static JSONObject expired()
    {
        return reply(2, "登录已过期，请重新登录", null);
    }

    private static String dec(String s)
    {
        try {
            return s == null ? null : AESUtils.getInstance().decrypt(s);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean empty(String s)
    {
        return s == null || s.isEmpty();
    }

    private static boolean isPhone(String s)
    {
        return s != null && s.matches("\\d{11}");
    }

    private String hex(int n)
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++)
            b.append(Character.forDigit(mRandom.nextInt(16), 16));
        return b.toString();
    }

    private static String sha256(String s)
    {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException
    {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] out;
        try {
            Req r = parse(ex);
            String path = ex.getRequestURI().getPath();
            Object reply;
            synchronized (this) {
                Api api = mApis.get(path);
                if (api != null)
                    reply = api.call(r);
                else if (path.equals(FIRMWARE + mFirmwareVersion + ".cyacd"))
                    reply = mFirmware;
                else
                    reply = null;
            }
            if (reply == null) {
                status = 404;
                out = ("no such resource: " + path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else if (reply instanceof byte[]) {
                out = (byte[]) reply;
                type = "application/octet-stream";
            } else {
                out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
            }
            if (r.newSid != null)
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.newSid + mCookieAttributes);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Query, form (x-www-form-urlencoded) and multipart fields, uploaded files, and the session cookie. */
    private static Req parse(HttpExchange ex) throws IOException
    {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null)
            for (String c : cookie.split(";"))
                if (c.trim().startsWith("JSESSIONID="))
                    r.sid = c.trim().substring(11);
        byte[] body = readAll(ex.getRequestBody());
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String boundary = null;
        if (ct.contains("boundary="))
            boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").trim();
        else if (body.length > 2 && body[0] == '-' && body[1] == '-')    // multipart without a content type
            boundary = new String(body, 2, indexOf(body, "\r\n".getBytes(), 0) - 2, StandardCharsets.ISO_8859_1);
        if (boundary != null)
            multipart(body, boundary, r);
        else if (body.length > 0)
            form(new String(body, StandardCharsets.UTF_8), r.p);
        return r;
    }

    private static void form(String s, Map<String, String> p) throws IOException
    {
        if (s == null || s.isEmpty())
            return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(byte[] body, String boundary, Req r)
    {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-'))
                break;
            start += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
            int next = indexOf(body, delim, headEnd + 4);
            if (headEnd < 0 || next < 0)
                break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            Matcher name = NAME.matcher(head), file = FILENAME.matcher(head);
            if (file.find())
                r.files.put(file.group(1), content);
            else if (name.find())
                r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            pos = next + 2;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from)
    {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++)
                if (a[i + j] != b[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
