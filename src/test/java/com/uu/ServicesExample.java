package com.uu;

import cn.m4399.operate.AchievementFacade;
import cn.m4399.operate.Archive;
import cn.m4399.operate.ChartService;
import cn.m4399.operate.ComplaintApi;
import cn.m4399.operate.FriendshipFacade;
import cn.m4399.operate.OperateFacade;
import cn.m4399.operate.StringTriple;
import cn.m4399.operate.User;
import cn.m4399.operate.api.OpeDataListener;
import cn.m4399.operate.service.archive.ApiCloudArchive;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import com.google.gson.Gson;

import stubserver.ServicesApi;

/**
 * The README's game-service example as start steps (call:com.uu.ServicesExample.METHOD:ARGS), the
 * calls a game makes after a login. Each answer prints as "== example NAME ...".
 */
public class ServicesExample {
    private static final String CHART = "score";
    private static ApiCloudArchive archive;

    private static <T> OpeDataListener<T> print(final String name) {
        return (code, message, data) -> System.out.println("== example " + name + " " + code + " " + message + " " + new Gson().toJson(data));
    }

    private static final ApiCloudArchive.OnFailureListener FAIL =
            (code, message) -> System.out.println("== example archive failed " + code + " " + message);

    private static StringTriple user() {
        User u = OperateFacade.getCurrentUser();
        return new StringTriple(u.getUid(), u.getState(), "1");
    }

    /** The archive service, inited with the game's key on first use. */
    private static void archive(Runnable then) {
        if (archive != null) {
            then.run();
            return;
        }
        archive = new ApiCloudArchive();
        archive.init(ServicesApi.publicKey(), then::run, FAIL, null);
    }

    public static void saveArchive(int index, String title, String data) {
        archive(() -> archive.saveArchive(user(), new Archive(index, title, 0, data),
                () -> System.out.println("== example saved " + index), FAIL));
    }

    public static void listArchives() {
        archive(() -> archive.listArchives(user(), list -> {
            for (Archive a : list) System.out.println("== example archive " + a.index + " " + a.title + " " + a.data);
        }, FAIL));
    }

    public static void loadArchive(int index) {
        archive(() -> archive.getArchive(user(), index,
                a -> System.out.println("== example loaded " + a.index + " " + a.title + " " + a.data), FAIL));
    }

    /** The game's key, for the rankings and achievements. */
    public static void setKey() {
        AchievementFacade.getInstance().setUserKey(ServicesApi.publicKey());
    }

    public static void score(String roleId, String name, int score) {
        ChartService.getInstance().updateChartScore(CHART, 1, roleId, "", name, score, print("score"));
    }

    public static void listScores(int from, int to) {
        ChartService.getInstance().listChartItems(CHART, 1, from, to, print("range"));
    }

    public static void scoresAround(String roleId, int ahead, int behind) {
        ChartService.getInstance().listChartItemsByKey(CHART, 1, roleId, ahead, behind, print("around"));
    }

    public static void growAchievement(String roleId, String id, int steps) {
        AchievementFacade ach = AchievementFacade.getInstance();
        ach.initAchievements("1", roleId, (c, m, d) -> ach.growSteps("1", roleId, id, steps, print("grow")));
    }

    public static void listAchievements(String roleId) {
        AchievementFacade.getInstance().listPlayerAchievements("1", roleId, print("achievements"));
    }

    public static void follow(String uid) {
        FriendshipFacade.getInstance().add(uid, print("follow"));
    }

    public static void listFriends(int type) {
        FriendshipFacade.getInstance().fetchFriends(type, 1, print("friends"));
    }

    /** The complaint page's info and the game's page of a type. */
    public static void complaint(String type) {
        AlListener<JSONModel> out = r -> System.out.println("== example complaint " + r.code() + " " + (r.data() == null ? null : r.data().json()));
        new ComplaintApi().fetchComplaintInfo(out);
        new ComplaintApi().fetchGameUrl(type, out);
    }

    /** Arguments the services refuse: an empty save title (5), role id (3); friends drop an empty uid. */
    public static void checks() {
        archive(() -> archive.saveArchive(user(), new Archive(3, "", 0, "x"), null, FAIL));
        listAchievements("");
        follow("");
    }
}
