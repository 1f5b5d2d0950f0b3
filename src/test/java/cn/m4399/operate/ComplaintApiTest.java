package cn.m4399.operate;

import static org.junit.Assert.*;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import org.junit.Test;

public class ComplaintApiTest extends ServicesTest {
    @Test
    public void complaintInfoAndGamePageCarryTheGameAndTheUser() throws Exception {
        final Answer<String> info = new Answer<>(), page = new Answer<>();
        new ComplaintApi().fetchComplaintInfo(listener(info));
        new ComplaintApi().fetchGameUrl(ComplaintApi.COMPLAINT_LIST_TYPE, listener(page));
        String expected = "https://m.4399api.com/h5/complaintList.html?gamekey=demo4399key&state=state-1001";
        assertEquals(expected, await(info).data);
        assertEquals(expected, await(page).data);
    }

    private static AlListener<JSONModel> listener(final Answer<String> answer) {
        return new AlListener<JSONModel>() {
            @Override
            public void onFinished(AlResult<JSONModel> r) {
                answer.onFinished(r.code(), r.message(), r.data() == null ? null : r.data().json().optString("url"));
            }
        };
    }
}
