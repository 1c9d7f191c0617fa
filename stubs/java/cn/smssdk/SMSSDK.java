// Stand-in for Mob's cn.smssdk.SMSSDK (Mob SMSSDK, which no registry serves). It sends no SMS:
// getVerificationCode makes a random 4-digit code, "sends" it by logging it (tag "SMSSDK", the
// line ends with the code) and remembers it per phone; submitVerificationCode accepts only that
// code. Every answer reaches the registered EventHandlers on a background thread.
package cn.smssdk;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final String TAG = "SMSSDK";
    private static final int RESULT_ERROR = 0;
    /** Status of a wrong (or never requested) code, as the callers' afterEvent handlers read it. */
    private static final int STATUS_WRONG_CODE = 468;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static void getVerificationCode(String zone, String phone) {
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(zone + " " + phone, code);
        Log.i(TAG, "SMS to +" + zone + " " + phone + ", verification code: " + code);
        answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    public static void submitVerificationCode(String zone, String phone, String code) {
        String key = zone + " " + phone;
        String sent = codes.get(key);
        if (sent != null && sent.equals(code)) {
            codes.remove(key);
            Map<String, Object> data = new HashMap<>();
            data.put("country", zone);
            data.put("phone", phone);
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable(
                    "{\"status\":" + STATUS_WRONG_CODE + ",\"detail\":\"验证码错误\"}"));
        }
    }

    private static void answer(final int event, final int result, final Object data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : handlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        }, TAG).start();
    }
}
