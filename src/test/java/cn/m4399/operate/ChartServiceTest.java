package cn.m4399.operate;

import static org.junit.Assert.*;

import cn.m4399.operate.api.ChartDescriptor;
import cn.m4399.operate.api.ChartItem;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

import java.util.List;

import org.junit.Test;

public class ChartServiceTest extends ServicesTest {
    private final ChartService charts = ChartService.getInstance();

    private void score(String uid, String roleId, float score) throws InterruptedException {
        login(uid);
        Answer<Boolean> updated = new Answer<>();
        charts.updateChartScore("score", 1, roleId, "avatar-" + roleId, "name-" + roleId, score, updated);
        assertEquals(Boolean.TRUE, await(updated).data);
    }

    @Test
    public void scoresOfTwoUsersReadBackAsListRangeAndAround() throws Exception {
        score("1001", "a1", 120);
        score("1002", "b1", 300);

        Answer<List<ChartDescriptor>> list = new Answer<>();
        charts.listChartDescriptors(list);
        assertEquals("High score", await(list).data.get(0).name);

        Answer<List<ChartItem>> range = new Answer<>();
        charts.listChartItems("score", 1, 1, 2, range);
        assertEquals(2, await(range).data.size());
        assertEquals("b1", range.data.get(0).roleId);
        assertEquals("name-a1", range.data.get(1).roleName);
        assertEquals(120, range.data.get(1).score, 0);

        Answer<List<ChartItem>> around = new Answer<>();
        charts.listChartItemsByKey("score", 1, "a1", 1, 0, around);
        assertEquals(2, await(around).data.get(1).rank);
        assertEquals("b1", around.data.get(0).roleId);

        // The current account's roles in the ranking.
        final Answer<List<RoleInfo>> roles = new Answer<>();
        new RankingApi().fetchRoleList("score", new AlListener<List<RoleInfo>>() {
            @Override
            public void onFinished(AlResult<List<RoleInfo>> result) {
                roles.onFinished(result.code(), result.message(), result.data());
            }
        });
        assertEquals("b1", await(roles).data.get(0).roleId);
    }

    @Test
    public void gatesAnswerCode3WithAnEmptyDefault() throws Exception {
        SdkProvider.getInstance().clearUser();
        Answer<List<ChartItem>> loggedOut = new Answer<>();
        charts.listChartItems("score", 1, 1, 10, loggedOut);
        assertEquals(3, loggedOut.code);
        assertTrue(loggedOut.data.isEmpty());

        login("1001");
        Answer<Boolean> unknown = new Answer<>();
        charts.updateChartScore("nope", 1, "a1", "", "", 1, unknown);
        assertEquals(3, await(unknown).code);
        assertFalse(unknown.data);
    }
}
