package cn.m4399.operate.support.network;

import org.json.JSONObject;

/**
 * A model of a JSON reply: judges the whole reply, then parses its "result" object (or the whole
 * reply when it has none).
 */
public interface ResponseModel {
    boolean isSuccess(int status, JSONObject json);

    void parse(JSONObject json);
}
