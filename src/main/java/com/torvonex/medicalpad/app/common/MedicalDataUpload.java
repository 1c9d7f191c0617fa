/*
 * Posts one measurement record per call to a server endpoint chosen by record type (BP, BS, BF,
 * BO, ECG), using TF02NetUtil's token-carrying requests. Each type has a blocking uploadSync that
 * checks the global login flag, builds a JSON body from member id, device Android id, formatted
 * timestamp and type-specific values, posts it, and reports the parsed outcome through
 * execListener. An upload overload runs that same work on ThreadPoolUtil's pool, and a
 * listener-less overload passes null. ECG takes two requests in order: the raw graph data goes
 * first, and the URL in its reply is embedded in the record posted second. A reported success only
 * ever comes from a reply whose code field parses to zero.
 */
package com.torvonex.medicalpad.app.common;

import android.content.Context;
import android.util.Log;

import com.torvonex.medicalpad.app.model.BF;
import com.torvonex.medicalpad.app.model.BO;
import com.torvonex.medicalpad.app.model.BP;
import com.torvonex.medicalpad.app.model.BS;
import com.torvonex.medicalpad.app.model.ECG;
import com.torvonex.medicalpad.app.model.Member;
import com.torvonex.medicalpad.app.util.DeviceInfo;
import com.torvonex.medicalpad.app.util.LogUtil;
import com.torvonex.medicalpad.app.util.NetUtil;
import com.torvonex.medicalpad.app.util.TF02.TF02NetUtil;
import com.torvonex.medicalpad.app.util.ThreadPoolUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MedicalDataUpload {

    private static final String TAG = "MedicalDataUpload";
    /**
     * A compile-time true, so every guarded Log.d call runs, including the ones that print member
     * id, device id and full request bodies.
     */
    private static final boolean DEBUG = true;

    /**
     * Endpoint paths are concatenated once at class load from whatever NetUtil.server returns, so
     * a later change to the host does not reach these constants.
     */
    private static final String HOST = NetUtil.server("https://upload-server.example:8070");
    private static final String PATH_UPLOAD_BP = HOST + "/TF02/V2/medicaldata/bloodpressure/create";
    private static final String PATH_UPLOAD_BF = HOST + "/TF02/V2/medicaldata/bodyfat/create";
    private static final String PATH_UPLOAD_BO = HOST + "/TF02/V2/medicaldata/bloodraise/create";
    private static final String PATH_UPLOAD_BS = HOST + "/TF02/V2/medicaldata/bloodsugar/create";
    private static final String PATH_UPLOAD_ECG = HOST + "/TF02/V2/medicaldata/heartrate/create";
    /**
     * The graphics endpoint takes the raw ECG graph data; its reply supplies the URL that the
     * record posted to PATH_UPLOAD_ECG then references.
     */
    private static final String PATH_UPLOAD_ECG_GRAPHICS = HOST + "/TF02/V2/medicaldata/upload";

    /**
     * Read at the start of every uploadSync; a false value stops the upload before any network
     * call and reports the only non-null error text in this class.
     */
    public static boolean isLogin() {
        return GlobalObject.getInstance().isLogin;
    }

    /**
     * Blocks on the network, so call it off the main thread or use upload instead; the listener
     * runs on the calling thread. Only TokenErrorException is caught around the request, so any
     * other exception it throws leaves this method without the listener being called.
     */
    public static void uploadSync(final Context context, final Member member, BP bp,
                                  UploadResultListener l) {
        if (!isLogin()) {
            execListener(l, false, "Must login first");
            return;
        }

        // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, out of shared
        // state when several pool threads upload at once; it renders timestamp milliseconds in the
        // device's default time zone.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        JSONObject object = new JSONObject();
        try {
            // Concatenating with an empty string makes the id a JSON string rather than a number;
            // meatime and createtime are both derived from the same timestamp.
            object.put("memberId", "" + member.id);
            object.put("pid", "" + DeviceInfo.getAndroidId(context));
            object.put("meatime", "" + format.format(new Date(bp.timestamp)));
            object.put("bpSp", bp.sp);
            object.put("bpDp", bp.dp);
            object.put("bpHr", bp.hr);
            object.put("createtime", "" + format.format(new Date(bp.timestamp)));
            object.put("delflag", "0");

            int state = 0; // Default: no any state.
            if (bp.state != null)
                state = bp.state.getCode();
            // The state code is translated through bpStateMap before sending. If the lookup or any
            // put throws, the catch below only prints it, and the request still goes out with the
            // fields added so far, without physicalstate and healthrecord.
            object.put("physicalstate", NetParamsStandard.bpStateMap.getValue(state).intValue());
            object.put("healthrecord", bp.state == null ? "" : bp.state.getMoreState());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This hand-built string is only written to the debug log; the request body is jsonStr,
        // and this string has no physicalstate or healthrecord.
        String paramsStr = "{\"memberId\":\"" + member.id + "\",\"pid\":\"" + DeviceInfo.getAndroidId
                (context) + "\",\"meatime\":\"" + format.format(new Date(bp.timestamp)) + "\",\"bpSp\":"
                + bp.sp + ",\"bpDp\":" + bp.dp + ",\"bpHr\":" + bp.hr + ",\"createtime\":\"" +
                format.format(new Date(bp.timestamp)) + "\",\"delflag\":\"0\"}";

        String jsonStr = object.toString();

        if (DEBUG)
            Log.d(TAG + "_bp", "Upload params: " + paramsStr);
        if (DEBUG)
            Log.d(TAG + "_bp", "Upload json params: " + jsonStr);
        try {
            String result = TF02NetUtil.postRequestWithToken(TF02NetUtil.createURL
                    (PATH_UPLOAD_BP, null), jsonStr, null);
            if (DEBUG)
                Log.d(TAG + "_bp", "Upload result: " + result);

            // The raw reply is judged by isUploadSuccess; a null listener is skipped inside
            // execListener.
            execListener(l, isUploadSuccess(result), null);
        } catch (TF02NetUtil.TokenErrorException e) {
            execListener(l, false, null);
            e.printStackTrace();
        }
    }

    /**
     * Queues uploadSync on the shared pool and returns at once; the listener is then called from
     * the pool thread, not from the caller's thread.
     */
    public static void upload(final Context context, final Member member, final BP bp,
                              final UploadResultListener l) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                uploadSync(context, member, bp, l);
            }
        });
    }

    /**
     * With a null listener the outcome of the upload is discarded.
     */
    public static void upload(final Context context, final Member member, final BP bp) {
        upload(context, member, bp, null);
    }

    /**
     * Same flow as the BP overload, sending bs.bs as gludata and mapping the state through
     * bsStateMap.
     */
    public static void uploadSync(final Context context, final Member member, BS bs,
                                  UploadResultListener l) {
        if (!isLogin()) {
            execListener(l, false, "Must login first");
            return;
        }

        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        JSONObject object = new JSONObject();
        try {
            object.put("memberId", "" + member.id);
            object.put("pid", "" + DeviceInfo.getAndroidId(context));
            object.put("meatime", "" + format.format(new Date(bs.timestamp)));
            object.put("gludata", bs.bs);
            object.put("createtime", "" + format.format(new Date(bs.timestamp)));
            object.put("delflag", "0");

            int state = 0; // Default: no any state.
            if (bs.state != null)
                state = bs.state.getCode();
            object.put("physicalstate", NetParamsStandard.bsStateMap.getValue(state).intValue());
            object.put("healthrecord", bs.state == null ? "" : bs.state.getMoreState());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Debug-only string in which gludata is scaled by 100 and rounded half up, e.g. 6.25 gives
        // (int)(625 + 0.5) = 625, and physicalstate is the raw code rather than the mapped value;
        // jsonStr, which is what is sent, carries bs.bs unscaled and the mapped state.
        String paramsStr = "{\"memberId\":\"" + member.id +
                "\",\"pid\":\"" + DeviceInfo.getAndroidId(context) +
                "\",\"meatime\":\"" + format.format(new Date(bs.timestamp)) + "\"," +
                "\"physicalstate\":" + (bs.state == null ? 0 : bs.state.getCode()) + ",\"gludata\":" + ((int)(bs.bs *
                100f + 0.5)) + ",\"createtime\":\"" + format.format(new Date(bs.timestamp)) +
                "\",\"delflag\":\"0\"}";
        String jsonStr = object.toString();

        if (DEBUG)
            Log.d(TAG + "_bs", "Upload params: " + paramsStr);
        if (DEBUG)
            Log.d(TAG + "_bs", "Upload json params: " + jsonStr);
        try {
            String result = TF02NetUtil.postRequestWithToken(TF02NetUtil.createURL
                    (PATH_UPLOAD_BS, null), jsonStr, null);
            if (DEBUG)
                Log.d(TAG + "_bs", "Upload result: " + result);

            execListener(l, isUploadSuccess(result), null);
        } catch (TF02NetUtil.TokenErrorException e) {
            execListener(l, false, null);
            e.printStackTrace();
        }
    }

    /**
     * Same pool hand-off as the BP overload.
     */
    public static void upload(final Context context, final Member member, final BS bs,
                              final UploadResultListener l) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                uploadSync(context, member, bs, l);
            }
        });
    }

    public static void upload(final Context context, final Member member, final BS bs ) {
        upload(context, member, bs, null);
    }

    /**
     * Same flow as the BP overload, sending weight and the fat, muscle and water rates and mapping
     * the state through bfStateMap; unlike the other kinds, the reply is not logged.
     */
    public static void uploadSync(final Context context, final Member member, BF bf,
                                  UploadResultListener l) {
        if (!isLogin()) {
            execListener(l, false, "Must login first");
            return;
        }

        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        JSONObject object = new JSONObject();
        try {
            object.put("memberId", "" + member.id);
            object.put("pid", "" + DeviceInfo.getAndroidId(context));
            object.put("meatime", "" + format.format(new Date(bf.timestamp)));
            object.put("bfWeight", bf.weight);
            object.put("bfFatRate", bf.fat);
            object.put("bfMuscleRate", bf.muscle);
            object.put("bfWaterRate", bf.water);
            object.put("createtime", "" + format.format(new Date(bf.timestamp)));
            object.put("delflag", "0");

            int state = 0; // Default: no any state.
            if (bf.state != null)
                state = bf.state.getCode();
            object.put("physicalstate", NetParamsStandard.bfStateMap.getValue(state).intValue());
            object.put("healthrecord", bf.state == null ? "" : bf.state.getMoreState());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String paramsStr = "{\"memberId\":\"" + member.id +
                "\",\"pid\":\"" + DeviceInfo.getAndroidId(context) + "\"," +
                "\"meatime\":\"" + format.format(new Date(bf.timestamp)) + "\"," +
                "\"bfWeight\":" + bf.weight + "," +
                "\"bfFatRate\":" + bf.fat + "," +
                "\"bfMuscleRate\":" + bf.muscle + "," +
                "\"bfWaterRate\":" + bf.water + "," +
                "\"createtime\":\"" + format.format(new Date(bf.timestamp)) + "\"," +
                "\"delflag\":\"0\"}";
        String jsonStr = object.toString();

        if (DEBUG) Log.d(TAG + "_bf", "Upload params: " + paramsStr);
        if (DEBUG) Log.d(TAG + "_bf", "Upload json params: " + jsonStr);

        try {
            String result = TF02NetUtil.postRequestWithToken(TF02NetUtil.createURL
                    (PATH_UPLOAD_BF, null), jsonStr, null);

            execListener(l, isUploadSuccess(result), null);
        } catch (TF02NetUtil.TokenErrorException e) {
            execListener(l, false, null);
            e.printStackTrace();
        }
    }

    public static void upload(final Context context, final Member member, final BF bf,
                              final UploadResultListener l) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                uploadSync(context, member, bf, l);
            }
        });
    }

    public static void upload(final Context context, final Member member, final BF bf) {
        upload(context, member, bf, null);
    }

    /**
     * Same flow as the BP overload, sending bo.bo as rsp02data and mapping the state through
     * boStateMap.
     */
    public static void uploadSync(final Context context, final Member member, BO bo,
                                  UploadResultListener l) {
        if (!isLogin()) {
            execListener(l, false, "Must login first");
            return;
        }

        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        JSONObject object = new JSONObject();
        try {
            object.put("memberId", "" + member.id);
            object.put("pid", "" + DeviceInfo.getAndroidId(context));
            object.put("meatime", "" + format.format(new Date(bo.timestamp)));
            object.put("rsp02data", bo.bo);
            object.put("createtime", "" + format.format(new Date(bo.timestamp)));
            object.put("delflag", "0");

            int state = 0; // Default: no any state.
            if (bo.state != null)
                state = bo.state.getCode();
            object.put("physicalstate", NetParamsStandard.boStateMap.getValue(state).intValue());
            object.put("healthrecord", bo.state == null ? "" : bo.state.getMoreState());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String paramsStr = "{\"memberId\":\"" + member.id +
                "\",\"pid\":\"" + DeviceInfo.getAndroidId(context) +
                "\",\"meatime\":\"" + format.format(new Date(bo.timestamp)) + "\"," +
                "\"rsp02data\":" + bo.bo + "," +
                "\"createtime\":\"" + format.format(new Date(bo.timestamp)) + "\"," +
                "\"delflag\":\"0\"}";
        String jsonStr = object.toString();

        if (DEBUG) Log.d(TAG + "_bo", "Upload params: " + paramsStr);
        if (DEBUG) Log.d(TAG + "_bo", "Upload json params: " + jsonStr);

        try {
            String result = TF02NetUtil.postRequestWithToken(TF02NetUtil.createURL
                    (PATH_UPLOAD_BO, null), jsonStr, null);

            execListener(l, isUploadSuccess(result), null);
        } catch (TF02NetUtil.TokenErrorException e) {
            execListener(l, false, null);
            e.printStackTrace();
        }
    }

    public static void upload(final Context context, final Member member, final BO bo,
                              final UploadResultListener l) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                uploadSync(context, member, bo, l);
            }
        });
    }

    public static void upload(final Context context, final Member member, final BO bo) {
        upload(context, member, bo, null);
    }

    /**
     * Two sequential requests: the graph data goes to the graphics endpoint, and only if that
     * reply passes is the record posted with the returned URL. Unlike the other overloads it
     * catches every Exception, reporting false instead of letting it escape.
     */
    @SuppressWarnings("unchecked")
    public static void uploadSync(final Context context, final Member member, ECG ecg,
                                  UploadResultListener l) {
        if (!isLogin()) {
            execListener(l, false, "Must login first");
            return;
        }

        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String eegUrl = null;

        try {
            // The int samples from getEcgGraphRawList are turned into bytes by ecg.int2byte and
            // passed along with the name "file"; the call blocks until the reply arrives.
            String result = TF02NetUtil.uploadFileWithToken(TF02NetUtil.createURL
                            (PATH_UPLOAD_ECG_GRAPHICS, null), null, "file",
                    ecg.int2byte(ecg.getEcgGraphRawList()));
            if (DEBUG)
                Log.d(TAG + "_ecg", "Upload ecg graphics result: " + result);

            JSONObject object = new JSONObject(result);
            // Compared as a string, so only exactly "0" passes; a non-JSON reply or a missing code
            // field throws and ends in the catch below with a false result.
            if (object.getString("code").equals("0")) {
                if (DEBUG)
                    Log.d(TAG + "_ecg", "Upload ecg graphics success");

                eegUrl = object.getString("data");
                // The returned data must pass NetUtil.isValidUrl before it is embedded in the
                // record; otherwise no record is posted and false is reported.
                if (eegUrl == null || !NetUtil.isValidUrl(eegUrl)) {
                    execListener(l, false, null);
                    return;
                }

                // This object is built only for the debug log. The request body is paramsStr.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("memberId", "" + member.id);
                    jsonObject.put("pid", "" + DeviceInfo.getAndroidId(context));
                    jsonObject.put("meatime", "" + format.format(new Date(ecg.timestamp)));
                    jsonObject.put("numberturns", ecg.lead);
                    jsonObject.put("ecgdata", ecg.hr);
                    jsonObject.put("eegdata", "" + eegUrl);
                    jsonObject.put("createtime", "" + format.format(new Date(ecg.timestamp)));
                    jsonObject.put("delflag", "0");

                    int state = 0; // Default: no any state.
                    if (ecg.state != null)
                        state = ecg.state.getCode();
                    jsonObject.put("physicalstate", NetParamsStandard.ecgStateMap.getValue(state).intValue());
                    jsonObject.put("healthrecord", ecg.state == null ? "" : ecg.state.getMoreState
                            ());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The state is mapped again outside the block above because that block swallows
                // its own exceptions. Here a failed lookup, or a null mapped value that cannot be
                // unboxed, throws into the outer catch, and the record is not sent.
                int state = 0; // Default: no any state.
                if (ecg.state != null)
                    state = ecg.state.getCode();

                state = NetParamsStandard.ecgStateMap.getValue(state);
                String stateText = ecg.state == null ? "" : ecg.state.getMoreState();
                // Unlike the other kinds, the ECG body also carries physicalstate and
                // healthrecord. The URL and the state text are quoted as JSON strings.
                String paramsStr = "{\"memberId\":\"" + member.id + "\"" +
                        ",\"pid\":\"" + DeviceInfo.getAndroidId(context) + "\"" +
                        ",\"meatime\":\"" + format.format(new Date(ecg.timestamp)) + "\"" +
                        ",\"numberturns\":" + ecg.lead +
                        ",\"ecgdata\":" + ecg.hr +
                        ",\"eegdata\":" + JSONObject.quote(eegUrl) +
                        ",\"createtime\":\"" + format.format(new Date(ecg.timestamp)) + "\"" +
                        ",\"delflag\":\"0\"" +
                        ",\"physicalstate\":" + state +
                        ",\"healthrecord\":" + JSONObject.quote(stateText) + "}";

                String jsonStr = jsonObject.toString();

                if (DEBUG)
                    Log.d(TAG + "_ecg", "Upload params: " + paramsStr);
                if (DEBUG)
                    Log.d(TAG + "_ecg", "Upload json params: " + jsonStr);

                // The hand-built parameter string is what gets sent for ECG data.
                String recordResult = TF02NetUtil.postRequestWithToken(TF02NetUtil.createURL
                        (PATH_UPLOAD_ECG, null), paramsStr, null);
                if (DEBUG)
                    Log.d(TAG + "_ecg", "Upload result: " + recordResult);

                execListener(l, isUploadSuccess(recordResult), null);
            } else {
                execListener(l, false, null);
            }
        } catch (TF02NetUtil.TokenErrorException e) {
            // Both catches report false; the exception text is logged through
            // LogUtil.parseException rather than printed as a stack trace.
            if (DEBUG)
                Log.d(TAG + "_ecg", LogUtil.parseException(e));
            execListener(l, false, null);
        } catch (Exception e) {
            if (DEBUG)
                Log.d(TAG + "_ecg", LogUtil.parseException(e));
            execListener(l, false, null);
        }
    }

    /**
     * Same pool hand-off as the BP overload; the listener runs on the pool thread.
     */
    public static void upload(final Context context, final Member member, final ECG ecg,
                              final UploadResultListener l) {
        ThreadPoolUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                uploadSync(context, member, ecg, l);
            }
        });
    }

    public static void upload(final Context context, final Member member, final ECG ecg) {
        upload(context, member, ecg, null);
    }

    /**
     * Parses the reply as JSON and reads code as a string, then as an int, so "0" and "00" both
     * count as success. A non-JSON reply, a missing code or a non-numeric one makes a step throw,
     * and the result stays false.
     */
    private static boolean isUploadSuccess(String response) {
        int code = -1;
        boolean result = false;
        try {
            JSONObject object = new JSONObject(response);
            code = Integer.parseInt(object.getString("code"));
            if (code == 0) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The single place listeners are invoked; a null listener, as passed by the three-argument
     * upload overloads, is skipped.
     */
    private static void execListener(UploadResultListener l, boolean success, String error) {
        if (l != null)
            l.onUploaded(success, error);
    }

    /**
     * error is non-null only when the login check fails; every network or parse failure reports
     * false with a null error.
     */
    public interface UploadResultListener {
        public void onUploaded(boolean success, String error);
    }
}
