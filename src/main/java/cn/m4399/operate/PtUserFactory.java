package cn.m4399.operate;

import androidx.annotation.NonNull;

import cn.m4399.operate.api.PtUser;
import cn.m4399.operate.provider.ProviderConfig;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;

public class PtUserFactory {

    /**
     * @return 当前用户信息对象
     */
    @NonNull
    public static PtUser getCurrentUser() {
        if (SdkProvider.getInstance().isLoggedIn()) {
            // 获取头像等规则
            ProviderConfig.AvatarRule rule = SdkProvider.getInstance().getConfig2().avatarRule;
            //获取当前登录用户信息
            UserModel userModel = SdkProvider.getInstance().getUserOrEmpty();
            // 按规则替换头像地址
            String url = userModel.avatar.replace(rule.pattern, rule.replacement);
            return new PtUser(userModel.uid, userModel.nick, url);
        } else {
            // 如果用户未登录，该方法返回一个空用户对象
            return new PtUser();
        }
    }
}
