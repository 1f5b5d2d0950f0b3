package cn.m4399.operate.api;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * An achievement of the game: id, name, description and the steps it takes; for a role, its own
 * progress; and how many roles have reached it.
 */
public class AchievementDetail {
    public String id;
    public String name;
    public String description;
    public int steps;
    @Nullable
    public PersonalAchieve personalAchieve;
    @Nullable
    public RarityStatistics rarityStatistics;

    public AchievementDetail(JSONObject o) {
        id = o.optString("id");
        name = o.optString("name");
        description = o.optString("description");
        steps = o.optInt("steps");
        personalAchieve = PersonalAchieve.of(o.optJSONObject("personalAchieve"));
        rarityStatistics = RarityStatistics.of(o.optJSONObject("rarityStatistics"));
    }

    /**
     * A role's progress: steps made, and when it was reached (seconds, "0" while not reached).
     */
    public static class PersonalAchieve {
        public int step;
        public String achieveTime;

        @Nullable
        public static PersonalAchieve of(@Nullable JSONObject o) {
            if (o == null) return null;
            PersonalAchieve p = new PersonalAchieve();
            p.step = o.optInt("step");
            p.achieveTime = o.optString("achieveTime", "0");
            return p;
        }
    }

    /**
     * How many roles reached it, and their share of the roles that play.
     */
    public static class RarityStatistics {
        public int achieved;
        public double rate;

        @Nullable
        public static RarityStatistics of(@Nullable JSONObject o) {
            if (o == null) return null;
            RarityStatistics r = new RarityStatistics();
            r.achieved = o.optInt("achieved");
            r.rate = o.optDouble("rate");
            return r;
        }
    }
}
