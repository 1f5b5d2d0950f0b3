// Stand-in for the carrier's one-key sign-in service (the operator's SDK and its server). The
// carrier's network knows the SIM's number: here the setting carrier.number, else the device's
// line 1 number (TelephonyManager). preLogin says whether a number can sign in and for how long
// the answer holds; authorize issues a one-time token that the operate server trades for that
// number (verify). Without a number both refuse.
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

    private static String number(Context context) {
        String number = System.getProperty("carrier.number");
        if (TextUtils.isEmpty(number)) {
            try {
                number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            } catch (SecurityException ignored) {
            }
        }
        return TextUtils.isEmpty(number) || number.length() < 7 ? null : number;
    }

    private static String operator(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
    }

    private static Map<String, Object> answer(String number) {
        Map<String, Object> r = new HashMap<>();
        r.put("resultCode", number == null ? 1 : 0);
        r.put("desc", number == null ? "no phone number" : "ok");
        r.put("traceId", UUID.randomUUID().toString());
        return r;
    }

    // The prefetch: whether this SIM can sign in, valid for scripExpiresIn ms.
    public static JSONObject preLogin(Context context) {
        Map<String, Object> r = answer(number(context));
        r.put("operatorType", operator(context));
        if ((int) r.get("resultCode") == 0) {
            r.put("scripExpiresIn", 120000);
        }
        return new JSONObject(r);
    }

    public static JSONObject authorize(Context context) {
        String number = number(context);
        Map<String, Object> r = answer(number);
        if (number == null) {
            return new JSONObject(r);
        }
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, number);
        r.put("token", token);
        r.put("scrip", UUID.randomUUID().toString());
        r.put("operatorType", operator(context));
        r.put("mobile", number.substring(0, 3) + "****" + number.substring(number.length() - 4));
        return new JSONObject(r);
    }

    // The server side: the number a token stands for, once.
    public static String verify(String token) {
        return token == null ? null : TOKENS.remove(token);
    }
}
