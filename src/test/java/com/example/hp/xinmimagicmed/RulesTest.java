/*
 * Pins down, with Robolectric supplying an Android context, the exact outputs of static helpers
 * that other parts of the app call directly. Each test feeds fixed inputs to one helper group and
 * asserts exact results, so a changed format, rule or file name shows up here first. The tap
 * throttle keeps a last-tap time across calls, and the preference test writes into the file that
 * sp_manager reads back, so those two tests depend on state that outlives a single call.
 */
package com.example.hp.xinmimagicmed;

import android.content.Context;

import com.example.hp.xinmimagicmed.Common.DataConvert;
import com.example.hp.xinmimagicmed.Common.TimeUtils;
import com.example.hp.xinmimagicmed.Common.share_title;
import com.example.hp.xinmimagicmed.Common.sp_manager;
import com.example.hp.xinmimagicmed.CommonUtils.AuthResult;
import com.example.hp.xinmimagicmed.CommonUtils.Utils;
import com.example.hp.xinmimagicmed.Http.AESUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the helper classes carry that the jobs rest on: the AES scheme shared with the server,
 * the date forms of the records, the heart-rate text of the report XML, the input rules of the
 * account screens, the shared preference file and the Alipay result.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void aesRoundTripsAndGivesOneLineOfBase64() {
        AESUtils aes = AESUtils.getInstance();
        // The cases cover an ASCII login string, multi-byte Chinese text and the empty string;
        // even the empty string must give a non-empty cipher text, since the pattern needs at
        // least one character and allows no line breaks.
        for (String text : new String[]{"EcgApp_13800000000", "abc123", "张三，心悸", ""}) {
            String secret = aes.encrypt(text);
            assertNotEquals(text, secret);
            assertTrue(secret.matches("[A-Za-z0-9+/=]+"));
            assertEquals(text, aes.decrypt(secret));
        }
        // Encryption must be deterministic: the same input yields the same cipher text on every
        // call.
        assertEquals(aes.encrypt("abc123"), aes.encrypt("abc123"));
        // Input that is not valid cipher text must come back as null rather than throw.
        assertNull(aes.decrypt("not a cipher text"));
    }

    @Test
    public void recordDateFormsAgree() {
        long start = TimeUtils.dateToStamp("2021-03-04 05:06:07");
        String record = TimeUtils.getRealTime(start);
        assertEquals("2021-03-04-05-06-07", record);
        assertEquals(record, TimeUtils.getString(start, "yyyy-MM-dd-HH-mm-ss"));
        assertEquals("2021-03-04 05:06:07", TimeUtils.getNormalDate(record));
        assertEquals(String.valueOf(start), TimeUtils.dataOne(record));
        // Seconds since midnight of the record time: 5·3600 + 6·60 + 7 = 18367.
        assertEquals(5 * 3600 + 6 * 60 + 7, TimeUtils.getSeconds(record));
        // playback labels: start plus an offset, in the display form
        assertEquals("2021-03-04 05:07:07", TimeUtils.getRealTime(60 * 1000, start));
        // The two-argument form above takes its offset in milliseconds (60000 adds one minute),
        // while this form takes seconds: 68034 + 18367 = 86401, one second past midnight, so the
        // date must roll over to the 5th.
        assertEquals("2021-03-05 00:00:01",
                TimeUtils.getRealTime(68034, TimeUtils.getSeconds(record), record));
        // elapsed measuring time
        assertEquals("00:00:00", TimeUtils.getRealTime(0));
        // An int argument picks the elapsed-time overload, which counts seconds: 3665 = 1 h, 1
        // min, 5 s.
        assertEquals("01:01:05", TimeUtils.getRealTime(3665));
    }

    @Test
    public void heartRateTextAndPacketBytesParse() {
        // Heart-rate text may be split by commas or by runs of whitespace, with leading and
        // trailing whitespace ignored; empty text gives an empty array, not null.
        assertArrayEquals(new int[]{60, 72, 101}, DataConvert.StringToInt("60,72,101"));
        assertArrayEquals(new int[]{60, 72, 101}, DataConvert.StringToInt(" 60 72\n101 "));
        assertArrayEquals(new int[0], DataConvert.StringToInt(""));
        // Hex text is read two digits per value, 3C → 60, 48 → 72, 65 → 101, with spaces between
        // pairs allowed.
        assertArrayEquals(new int[]{60, 72, 101}, DataConvert.hexStringToInt("3C4865"));
        assertArrayEquals(new int[]{60, 72, 101}, DataConvert.hexStringToInt("3C 48 65"));
        // Only the first two bytes count, little-endian: 0x34 then 0x12 gives 0x1234.
        assertEquals(0x1234, DataConvert.BytestoShort(new byte[]{0x34, 0x12, 0, 0}));
        // The result is a signed 16-bit value, so 0xFFFE reads as -2, not 65534.
        assertEquals(-2, DataConvert.BytestoShort(new byte[]{(byte) 0xFE, (byte) 0xFF, 0, 0}));
    }

    @Test
    public void passwordAndNameRules() {
        // Passwords are 6 to 16 letters or digits: the 16-character case passes, 5 and 17
        // characters fail, and a space, an underscore or Chinese characters are refused.
        assertTrue(Utils.isPassWord("abc123"));
        assertTrue(Utils.isPassWord("ABCdef1234567890"));
        assertFalse(Utils.isPassWord("abc12"));
        assertFalse(Utils.isPassWord("abcdef12345678901"));
        assertFalse(Utils.isPassWord("abc 123"));
        assertFalse(Utils.isPassWord("abc_123"));
        assertFalse(Utils.isPassWord("密码123456"));

        // Names may mix Chinese and Latin letters; one character is too short, thirteen are too
        // many, and a digit is refused.
        assertTrue(Utils.isLegalName("张三"));
        assertTrue(Utils.isLegalName("Tom"));
        assertTrue(Utils.isLegalName("欧阳Anna"));
        assertFalse(Utils.isLegalName("张"));
        assertFalse(Utils.isLegalName("张三1"));
        assertFalse(Utils.isLegalName("abcdefghijklm"));
        // replaceBlank removes every space, tab and newline, inner ones included.
        assertEquals("张三", Utils.replaceBlank(" 张 三\t\n"));
    }

    @Test
    public void aSecondTapWithinASecondIsRefused() throws InterruptedException {
        // The last-tap time is static and survives across tests, so this wait first puts any
        // earlier tap over a second back; then the first tap passes (false), an immediate second
        // is refused (true), and after another 1.1 s a tap passes again.
        Thread.sleep(1100);
        assertFalse(Utils.isFastClick());
        assertTrue(Utils.isFastClick());
        Thread.sleep(1100);
        assertFalse(Utils.isFastClick());
    }

    @Test
    public void preferencesShareSpManagersFile() {
        Context context = RuntimeEnvironment.getApplication();
        // On a fresh application a missing key reads as the empty string, false or 0, never null.
        assertEquals("", Utils.getStringSharedPreference(context, "account"));
        assertFalse(Utils.getBooleanSharedPreference(context, "app_first_start"));
        assertEquals(0, Utils.getIntSharedPreference(context, "reconnect_time"));

        Utils.setStringSharedPreference(context, share_title.DEVICE_BIND, "AA:BB:CC:DD:EE:FF");
        Utils.setStringSharedPreference(context, share_title.USERID_LOGIN, "42");
        assertEquals("AA:BB:CC:DD:EE:FF", sp_manager.getDeviceMAC(context));
        assertEquals("42", sp_manager.getLoginUserID(context));
        // Reading the SYSTEM_SETTING file directly shows that Utils writes to the same file
        // sp_manager reads from.
        assertEquals("42", context.getSharedPreferences(share_title.SYSTEM_SETTING, Context.MODE_PRIVATE)
                .getString(share_title.USERID_LOGIN, null));

        // Storing null must leave the MAC reading back as the empty string.
        Utils.setStringSharedPreference(context, share_title.DEVICE_BIND, null);
        assertEquals("", sp_manager.getDeviceMAC(context));
    }

    @Test
    public void alipayResultIsParsed() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        raw.put("memo", "");
        // The result field is key="value" pairs joined by &; the getters must return the values
        // without their quotes.
        raw.put("result", "success=\"true\"&result_code=\"200\"&auth_code=\"c0de\"&user_id=\"2088123\"&alipay_open_id=\"0pen\"");
        AuthResult result = new AuthResult(raw, true);
        assertEquals("9000", result.getResultStatus());
        assertEquals("200", result.getResultCode());
        assertEquals("2088123", result.getAlipayUserId());
        assertEquals("0pen", result.getAlipayOpenId());

        raw.put("resultStatus", "6001");
        // With an empty result string the status still comes from resultStatus, while the result
        // code stays null.
        raw.put("result", "");
        result = new AuthResult(raw, true);
        assertEquals("6001", result.getResultStatus());
        assertNull(result.getResultCode());
    }
}
