/*
 * Keeps the running Application in a static field once it is created, so getInstance returns null
 * before onCreate has run.
 */
package app.zenvato.cn;

import android.app.Application;

public class MyApplication extends Application {
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }
}
