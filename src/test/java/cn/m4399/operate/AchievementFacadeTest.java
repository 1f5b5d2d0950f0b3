package cn.m4399.operate;

import static org.junit.Assert.*;

import cn.m4399.operate.api.AchievementDetail;

import java.util.List;

import org.junit.Test;

public class AchievementFacadeTest extends ServicesTest {
    private final AchievementFacade achievements = AchievementFacade.getInstance();

    private AchievementDetail find(List<AchievementDetail> list, String id) {
        for (AchievementDetail detail : list) {
            if (detail.id.equals(id)) return detail;
        }
        throw new AssertionError(id);
    }

    @Test
    public void anUpdateIsSeenInTheList() throws Exception {
        achievements.setUserKey(stubserver.ServicesApi.publicKey());
        Answer<Void> init = new Answer<>();
        achievements.initAchievements("s1", "r1", init);
        assertEquals(0, await(init).code);
        assertTrue(achievements.isAchieved("s1", "r1"));

        Answer<List<AchievementDetail>> before = new Answer<>();
        achievements.listPlayerAchievements("s1", "r1", before);
        assertEquals(0, find(await(before).data, "collector").personalAchieve.step);

        Answer<Void> grown = new Answer<>();
        achievements.growSteps("s1", "r1", "collector", 3, grown);
        assertEquals(0, await(grown).code);
        Answer<Void> reached = new Answer<>();
        achievements.reachAchievement("s1", "r1", "first_win", 0, reached);
        assertEquals(0, await(reached).code);

        Answer<List<AchievementDetail>> after = new Answer<>();
        achievements.listPlayerAchievements("s1", "r1", after);
        assertEquals(3, find(await(after).data, "collector").personalAchieve.step);
        assertNotEquals("0", find(after.data, "first_win").personalAchieve.achieveTime);
        assertEquals(1, find(after.data, "first_win").rarityStatistics.achieved);

        // The catalogue, from the list address the facade sets.
        Answer<List<AchievementDetail>> catalogue = new Answer<>();
        achievements.listAchievements(new cn.m4399.operate.support.ChainedMap<String, Object>(), catalogue);
        assertEquals("Collector", find(await(catalogue).data, "collector").name);
    }

    @Test
    public void checksAnswerCode3() throws Exception {
        Answer<List<AchievementDetail>> emptyRole = new Answer<>();
        achievements.listPlayerAchievements("s1", "", emptyRole);
        assertEquals(3, emptyRole.code);
        // Without a listener a failed check is only logged.
        achievements.listPlayerAchievements("s1", "", null);

        // Updates need the role's init first.
        Answer<Void> notInited = new Answer<>();
        achievements.makeSteps("s9", "r9", "collector", 2, notInited);
        assertEquals(3, await(notInited).code);
        assertEquals("Achievements are not initialised for this role.", notInited.message);
    }
}
