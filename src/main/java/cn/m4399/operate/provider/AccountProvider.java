package cn.m4399.operate.provider;

import java.util.Observable;

/**
 * Holds the logged-in user and tells its observers of every change, with the new user (an empty
 * one when nobody is logged in).
 */
public class AccountProvider extends Observable {
    UserModel user;
    long loginTime;

    void saveUser(UserModel userModel) {
        user = userModel;
        loginTime = System.currentTimeMillis();
        changed(userModel);
    }

    // Drops the user only when it is the one held.
    void removeUser(UserModel userModel) {
        if (user != null && userModel != null && user.uid.equals(userModel.uid)) {
            clearUser();
        }
    }

    void clearUser() {
        user = null;
        loginTime = 0;
        changed(new UserModel());
    }

    private void changed(UserModel userModel) {
        setChanged();
        notifyObservers(userModel);
    }
}
