// Stand-in for the carrier's one-key sign-in service (the operator's SDK and its server). It signs
// in with the number of the device's SIM (TelephonyManager's line 1 number) and issues a one-time
// token that the operate server trades for that number (verify); without a number it refuses.
package cn.m4399.operate.account.onekey.carrier;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CarrierSignIn {
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    public static JSONObject authorize(Context context) {
        String number = null;
        String operator = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            number = tm.getLine1Number();
            operator = tm.getSimOperator();
        } catch (SecurityException ignored) {
        }
        Map<String, Object> r = new HashMap<>();
        if (TextUtils.isEmpty(number) || number.length() < 7) {
            r.put("resultCode", 1);
            r.put("desc", "no phone number");
            return new JSONObject(r);
        }
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, number);
        r.put("resultCode", 0);
        r.put("token", token);
        r.put("scrip", UUID.randomUUID().toString());
        r.put("operatorType", operator);
        r.put("traceId", UUID.randomUUID().toString());
        r.put("mobile", number.substring(0, 3) + "****" + number.substring(number.length() - 4));
        return new JSONObject(r);
    }

    // The server side: the number a token stands for, once.
    public static String verify(String token) {
        return token == null ? null : TOKENS.remove(token);
    }
}
