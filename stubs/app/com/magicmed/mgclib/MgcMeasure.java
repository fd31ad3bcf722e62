package com.magicmed.mgclib;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the maker's native ECG measuring library (com.magicmed.mgclib.MgcMeasure), which is
 * not served anywhere. A plain engine with only the members the app calls: it records the samples
 * (.dat, .ann, then .qrs and .hea on release), finds beats with a simple slope detector, reports the
 * heart rate, writes and edits the record XML in the version-2 layout, and reads a record back.
 */
public class MgcMeasure {
    private static final int QRS_SIZE = 40;
    private static final int HR_INTERVAL = 10; // seconds per heart-rate point in the XML

    private static MgcMeasure sInstance;

    // recording
    private String mPath;
    private OutputStream mDat;
    private OutputStream mAnn;
    private int mChannels = 1;
    private int mRate = 250;
    private float mGain = 81.24f;
    private int mCount;
    private Detector mDetector;
    private ArrayList<Integer> mBeats = new ArrayList<>();
    private double[] mOut;

    // record XML being edited
    private String mXmlPath;
    private LinkedHashMap<String, Object> mXml;

    // playback
    private RandomAccessFile mRcd;
    private byte[] mRcdQrs = new byte[0];

    private MgcMeasure() {
    }

    public static synchronized MgcMeasure getInstance() {
        if (sInstance == null) {
            sInstance = new MgcMeasure();
        }
        return sInstance;
    }

    // ---------------------------------------------------------------- recording

    public synchronized void init(String path, short type, int channels, int rate, int blockSize, float gain) {
        release();
        mPath = path;
        mChannels = channels;
        mRate = rate;
        mGain = gain;
        mCount = 0;
        mOut = null;
        mBeats = new ArrayList<>();
        mDetector = new Detector(rate, mBeats);
        try {
            mDat = new FileOutputStream(path + ".dat");
            mAnn = new FileOutputStream(path + ".ann");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Bit 0: heart rate updated (read it with getvitalsigns); bit 1: a beat was found. */
    public synchronized int pushdata(int[] ecg, int seqId, int accx, int accy, int accz) {
        if (mDat == null || ecg == null) {
            return 0;
        }
        byte[] buf = new byte[ecg.length * 2];
        double[] out = new double[ecg.length];
        int beats = mBeats.size();
        for (int i = 0; i < ecg.length; i++) {
            int s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, ecg[i]));
            buf[2 * i] = (byte) s;
            buf[2 * i + 1] = (byte) (s >> 8);
            out[i] = s / mGain;
            mDetector.push(s);
        }
        mCount += ecg.length;
        mOut = out;
        try {
            mDat.write(buf);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mBeats.size() == beats) {
            return 0;
        }
        return mBeats.size() >= 2 ? 3 : 2;
    }

    /** Heart rate in bpm from the last (up to 8) beat intervals. */
    public synchronized int getvitalsigns() {
        int n = Math.min(8, mBeats.size() - 1);
        if (n <= 0) {
            return 0;
        }
        int span = mBeats.get(mBeats.size() - 1) - mBeats.get(mBeats.size() - 1 - n);
        return Math.round(60f * mRate * n / span);
    }

    /** The last pushed block in mV, or null before the first one. */
    public synchronized double[] getOutDataPtr() {
        return mOut;
    }

    public synchronized int getCurSmpCounts() {
        return mCount;
    }

    public synchronized void writeannot(byte[] annot) {
        if (mAnn == null || annot == null) {
            return;
        }
        try {
            mAnn.write(annot, 0, Math.min(QRS_SIZE, annot.length));
            for (int i = annot.length; i < QRS_SIZE; i++) {
                mAnn.write(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Closes the record and writes its .qrs and .hea. */
    public synchronized void release() {
        if (mDat == null) {
            return;
        }
        try {
            mDat.close();
            if (mAnn != null) {
                mAnn.close();
            }
            writeQrs(mPath, mBeats);
            String name = new File(mPath).getName();
            FileOutputStream hea = new FileOutputStream(mPath + ".hea");
            hea.write((name + " " + mChannels + "  " + mRate + " " + mCount + "\n"
                    + name + ".dat 16 " + String.format(Locale.US, "%f", mGain) + " 16 0 0 0 0 ECG_II\n").getBytes("UTF-8"));
            hea.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mDat = null;
        mAnn = null;
    }

    // ---------------------------------------------------------------- record XML

    /**
     * Analyses the record at path (its .dat, and its .qrs; a record without .qrs, left by a stopped
     * recording, is scanned for beats and gets one) and writes path.xml with the computed sections.
     * Returns 1 when the record exists.
     */
    public synchronized int creatxml(String path) {
        File dat = new File(path + ".dat");
        if (!dat.exists()) {
            return 0;
        }
        int n = (int) (dat.length() / 2);
        List<Integer> beats = new ArrayList<>();
        try {
            if (new File(path + ".qrs").exists()) {
                byte[] q = readAll(path + ".qrs");
                for (int i = 0; i + QRS_SIZE <= q.length; i += QRS_SIZE) {
                    beats.add(le32(q, i));
                }
            } else {
                Detector d = new Detector(mRate, beats);
                byte[] b = readAll(path + ".dat");
                for (int i = 0; i + 1 < b.length; i += 2) {
                    d.push((short) ((b[i] & 0xFF) | (b[i + 1] << 8)));
                }
                writeQrs(path, beats);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        int userTrigs = (int) (new File(path + ".ann").length() / QRS_SIZE);

        LinkedHashMap<String, Object> root = new LinkedHashMap<>();
        root.put("XMLInfo", map("Version", "2.0"));
        root.put("DataInfo", "");
        root.put("PatientInfo", "");
        root.put("DeviceInfo", "");
        root.put("ChiefComplaint", "");
        analyse(root, beats, n, userTrigs);
        mXmlPath = path;
        mXml = root;
        return mgcxml_OnSave();
    }

    /** Opens path.xml for editing; the Add* calls then change their sections. */
    public synchronized int mgcxml_InitEdit(String path) {
        mXmlPath = path;
        mXml = new LinkedHashMap<>();
        File f = new File(path + ".xml");
        if (!f.exists()) {
            return 0;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
            p.setInput(in, "UTF-8");
            while (p.next() != XmlPullParser.START_TAG) {
            }
            Object root = readNode(p);
            if (root instanceof LinkedHashMap) {
                mXml = (LinkedHashMap<String, Object>) root;
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public synchronized void mgcxml_AddDataInfo(String start, String end, String gain, String rate) {
        put("DataInfo", map("MeasureStartTime", start, "MeasureEndTime", end, "Gain", gain, "SamplingRate", rate));
    }

    public synchronized void mgcxml_AddPatientInfo(String name, String gender, String height, String weight, String birthday,
                                                   String smoke, String phone, String card, String age, String history) {
        put("PatientInfo", map("Name", name, "Gender", gender, "Height", height, "Weight", weight, "Birthday", birthday,
                "Smoke", smoke, "Phone", phone, "IDCard", card, "Age", age, "History", history));
    }

    public synchronized void mgcxml_AddDeviceInfo(String model, String mac) {
        put("DeviceInfo", map("Model", model, "MAC", mac));
    }

    public synchronized void mgcxml_AddChiefComplaint(String symptom, String diet, String activity, String other) {
        put("ChiefComplaint", map("Symptom", symptom, "Diet", diet, "Activity", activity, "Other", other));
    }

    /** Writes the edited XML to path.xml; 1 on success. */
    public synchronized int mgcxml_OnSave() {
        if (mXmlPath == null || mXml == null) {
            return 0;
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        writeNode(sb, "MAGICMED", mXml, "");
        try (FileOutputStream out = new FileOutputStream(mXmlPath + ".xml")) {
            out.write(sb.toString().getBytes("UTF-8"));
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    // ---------------------------------------------------------------- playback

    public synchronized int rcdOpen(String path) {
        try {
            if (mRcd != null) {
                mRcd.close();
            }
            mRcd = new RandomAccessFile(path + ".dat", "r");
            mRcdQrs = new File(path + ".qrs").exists() ? readAll(path + ".qrs") : new byte[0];
            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            mRcd = null;
            mRcdQrs = new byte[0];
            return 0;
        }
    }

    public synchronized int rcdGetSampleCount() {
        try {
            return mRcd == null ? 0 : (int) (mRcd.length() / 2);
        } catch (IOException e) {
            return 0;
        }
    }

    /** Samples [start, start + count) in ADC units, cut at the end of the record. */
    public synchronized short[] rcdReadData(int start, int count) {
        int n = Math.max(0, Math.min(count, rcdGetSampleCount() - Math.max(0, start)));
        short[] data = new short[n];
        if (n == 0) {
            return data;
        }
        byte[] b = new byte[n * 2];
        try {
            mRcd.seek(Math.max(0, start) * 2L);
            mRcd.readFully(b);
        } catch (IOException e) {
            e.printStackTrace();
            return new short[0];
        }
        for (int i = 0; i < n; i++) {
            data[i] = (short) ((b[2 * i] & 0xFF) | (b[2 * i + 1] << 8));
        }
        return data;
    }

    /** The 40-byte .qrs records whose sample index lies in [start, start + count). */
    public synchronized byte[] rcdGetQRS(int start, int count) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i + QRS_SIZE <= mRcdQrs.length; i += QRS_SIZE) {
            int idx = le32(mRcdQrs, i);
            if (idx >= start && idx < start + count) {
                out.write(mRcdQrs, i, QRS_SIZE);
            }
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    /** MeasureInfo, HeartRate and RhythmEvent from the beats of a record of n samples. */
    private void analyse(Map<String, Object> root, List<Integer> beats, int n, int userTrigs) {
        int fs = mRate;
        int win = HR_INTERVAL * fs;
        int points = (n + win - 1) / win;
        long[] sum = new long[points];
        int[] cnt = new int[points];
        long rrSum = 0;
        int pauses = 0;
        int shortest = Integer.MAX_VALUE, longest = 0;
        List<String[]> pauseEvents = new ArrayList<>();
        for (int i = 1; i < beats.size(); i++) {
            int rr = beats.get(i) - beats.get(i - 1);
            rrSum += rr;
            int w = Math.min(points - 1, beats.get(i) / win);
            sum[w] += rr;
            cnt[w]++;
            if (rr > 2 * fs) {
                pauses++;
                shortest = Math.min(shortest, rr);
                longest = Math.max(longest, rr);
                pauseEvents.add(new String[]{sec(beats.get(i - 1), fs), sec(rr, fs)});
            }
        }
        int[] hr = new int[points];
        int max = 0, min = 0;
        StringBuilder data = new StringBuilder();
        List<String[]> tachy = new ArrayList<>(), brady = new ArrayList<>();
        for (int w = 0; w < points; w++) {
            hr[w] = cnt[w] == 0 ? 0 : Math.round(60f * fs * cnt[w] / sum[w]);
            data.append(w == 0 ? "" : ",").append(hr[w]);
            if (hr[w] > 0) {
                max = Math.max(max, hr[w]);
                min = min == 0 ? hr[w] : Math.min(min, hr[w]);
            }
        }
        // runs of heart-rate points above 100 (1) or below 60 (-1) bpm
        for (int w = 0; w < points; w++) {
            int c = rateClass(hr[w]);
            if (c != 0 && (w == 0 || rateClass(hr[w - 1]) != c)) {
                int e = w;
                while (e + 1 < points && rateClass(hr[e + 1]) == c) {
                    e++;
                }
                (c > 0 ? tachy : brady).add(new String[]{sec(w * win, fs), sec((e - w + 1) * win, fs)});
            }
        }
        int avg = beats.size() < 2 ? 0 : Math.round(60f * fs * (beats.size() - 1) / rrSum);

        LinkedHashMap<String, Object> info = new LinkedHashMap<>();
        for (String k : new String[]{"MeasureTime", "TotalBeats", "HR_Overall_Max", "HR_Overall_Min", "HR_Overall_Avg",
                "HR_Sinus_Max", "HR_Sinus_Min", "HR_Sinus_Avg", "VT_nEps", "VT_HR_Low", "VT_HR_High", "VT_HR_Avg",
                "AF_Burden", "AF_Longest", "AF_HR_Low", "AF_HR_High", "AF_HR_Avg", "Pause_nEps", "Pause_Longest",
                "Pause_Shortest", "AVBlock_nEps", "SVT_nEps", "SVT_HR_Low", "SVT_HR_High", "SVT_HR_Avg", "SVE_Ratio",
                "SVE_Beats", "VE_Isolated_Ratio", "VE_Isolated_Beats", "VE_Couplet_Ratio", "VE_Couplet_Beats",
                "VE_Triplet_Ratio", "VE_Triplet_Beats", "VE_Bigeminy_nEps", "VE_Bigeminy_Longest", "VE_Trigeminy_nEps",
                "VE_Trigeminy_Longest", "nUserTrigs"}) {
            info.put(k, "0");
        }
        info.put("MeasureTime", String.valueOf(n / fs));
        info.put("TotalBeats", String.valueOf(beats.size()));
        info.put("HR_Overall_Max", String.valueOf(max));
        info.put("HR_Overall_Min", String.valueOf(min));
        info.put("HR_Overall_Avg", String.valueOf(avg));
        info.put("Pause_nEps", String.valueOf(pauses));
        info.put("Pause_Longest", pauses == 0 ? "0" : sec(longest, fs));
        info.put("Pause_Shortest", pauses == 0 ? "0" : sec(shortest, fs));
        info.put("nUserTrigs", String.valueOf(userTrigs));
        root.put("MeasureInfo", info);
        root.put("HeartRate", map("Data", data.toString(), "DataLen", String.valueOf(points),
                "Interval", String.valueOf(HR_INTERVAL)));

        LinkedHashMap<String, Object> events = new LinkedHashMap<>();
        addEvents(events, "Bradycardia", "心动过缓", brady);
        addEvents(events, "Tachycardia", "心动过速", tachy);
        addEvents(events, "Pause", "停搏", pauseEvents);
        root.put("RhythmEvent", events.isEmpty() ? "" : events);
    }

    private static void addEvents(Map<String, Object> events, String key, String type, List<String[]> list) {
        if (list.isEmpty()) {
            return;
        }
        LinkedHashMap<String, Object> block = map("Type", type);
        for (int i = 0; i < list.size(); i++) {
            block.put("EVENT" + i, map("Time", list.get(i)[0], "Duration", list.get(i)[1]));
        }
        events.put(key, block);
    }

    private static int rateClass(int hr) {
        return hr > 100 ? 1 : hr > 0 && hr < 60 ? -1 : 0;
    }

    private static String sec(long samples, int fs) {
        return String.format(Locale.US, "%.1f", samples / (double) fs);
    }

    private void put(String section, Object value) {
        if (mXml == null) {
            mXml = new LinkedHashMap<>();
        }
        mXml.put(section, value);
    }

    private static LinkedHashMap<String, Object> map(String... kv) {
        LinkedHashMap<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return m;
    }

    /** An element with child elements becomes a map of them, a leaf its text. */
    private static Object readNode(XmlPullParser p) throws Exception {
        LinkedHashMap<String, Object> kids = null;
        StringBuilder text = new StringBuilder();
        while (true) {
            int t = p.next();
            if (t == XmlPullParser.START_TAG) {
                if (kids == null) {
                    kids = new LinkedHashMap<>();
                }
                String name = p.getName();
                kids.put(name, readNode(p));
            } else if (t == XmlPullParser.TEXT) {
                text.append(p.getText());
            } else if (t == XmlPullParser.END_TAG || t == XmlPullParser.END_DOCUMENT) {
                return kids != null ? kids : text.toString();
            }
        }
    }

    private static void writeNode(StringBuilder sb, String name, Object value, String indent) {
        sb.append(indent).append('<').append(name).append('>');
        if (value instanceof Map) {
            sb.append('\n');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                writeNode(sb, (String) e.getKey(), e.getValue(), indent + "  ");
            }
            sb.append(indent);
        } else {
            sb.append(String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        sb.append("</").append(name).append(">\n");
    }

    private static void writeQrs(String path, List<Integer> beats) throws IOException {
        byte[] q = new byte[beats.size() * QRS_SIZE];
        for (int i = 0; i < beats.size(); i++) {
            int idx = beats.get(i);
            for (int k = 0; k < 4; k++) {
                q[i * QRS_SIZE + k] = (byte) (idx >> (8 * k));
            }
            q[i * QRS_SIZE + 4] = 1; // N
        }
        try (FileOutputStream out = new FileOutputStream(path + ".qrs")) {
            out.write(q);
        }
    }

    private static byte[] readAll(String file) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            byte[] b = new byte[(int) f.length()];
            f.readFully(b);
            return b;
        }
    }

    private static int le32(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8 | (b[i + 2] & 0xFF) << 16 | (b[i + 3] & 0xFF) << 24;
    }

    /**
     * Beat detector: the slope over two samples is compared with half of a slowly decaying peak of
     * past slopes; after a crossing the R peak is the highest sample of the next 100 ms, and no new
     * beat is looked for within 200 ms of the last. The first second only learns the slope level.
     */
    private static class Detector {
        private final int mFs;
        private final List<Integer> mOut;
        private int mN, mX1, mX2, mLast = Integer.MIN_VALUE / 2;
        private float mPeak;
        private boolean mSearching;
        private int mStart, mIdx, mVal;

        Detector(int fs, List<Integer> out) {
            mFs = fs;
            mOut = out;
        }

        void push(int x) {
            int i = mN++;
            int slope = i < 2 ? 0 : x - mX2;
            mX2 = mX1;
            mX1 = x;
            mPeak = Math.max(mPeak * 0.9995f, slope);
            if (mSearching) {
                if (x > mVal) {
                    mVal = x;
                    mIdx = i;
                }
                if (i - mStart >= mFs / 10) {
                    mSearching = false;
                    mLast = mIdx;
                    mOut.add(mIdx);
                }
            } else if (i >= mFs && slope > Math.max(0.5f * mPeak, 4) && i - mLast > mFs / 5) {
                mSearching = true;
                mStart = i;
                mIdx = i;
                mVal = x;
            }
        }
    }
}
