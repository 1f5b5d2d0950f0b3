package com.reyun.game.sdk;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.reyun.game.utils.DatabaseManager;
import com.reyun.game.utils.QueryResult;
import com.reyun.game.utils.RequestSender;

import org.json.JSONObject;

/**
 * what=1: resends the stored records in obj (a QueryResult) on the Tracking runner. Each record
 * is taken out of the store before it is sent, so two resend rounds never send it twice; one that
 * fails goes back under its own id and ends the round. After a full batch the next is asked for.
 */
class DbHandler extends Handler {
    DbHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        final QueryResult result = (QueryResult) msg.obj;
        final int priority = msg.arg1;
        TaskRunner.getRunner(ModuleName.Tracking).post(new Runnable() {
            @Override
            public void run() {
                DatabaseManager db = DatabaseManager.getDatabase(Tracking.getContext(), ModuleName.Tracking);
                for (ContentValues record : result.records) {
                    if (db.delete(record.getAsString("id")) == 0) {
                        continue;
                    }
                    String what = record.getAsString("what");
                    try {
                        JSONObject payload = new JSONObject(new String(record.getAsByteArray("value"), "utf-8"));
                        if (RequestSender.post(apiOf(what), payload) != null) {
                            continue;
                        }
                    } catch (Exception e) {
                        continue; // a record that is no JSON can never be sent
                    }
                    db.insert(record);
                    return;
                }
                Tracking.sendFailureRecord(priority);
            }
        });
    }

    /** The receiver path for a record type, as Tracking's sendOrSave calls name them. */
    static String apiOf(String what) {
        return "userEvent".equals(what) ? "receive/event" : "pageduration".equals(what) ? "receive/viewend" : "receive/" + what;
    }
}
