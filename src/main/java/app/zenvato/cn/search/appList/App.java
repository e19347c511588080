/*
 * Holds the label, icon and package name of one installed package, read through the PackageManager
 * once when built, so the grid can draw and launch it without asking the system again.
 */
package app.zenvato.cn.search.appList;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class App {
    private String name;
    private Drawable appIcon;
    private String packName;

    App(PackageInfo packageInfo,PackageManager pm){
        ApplicationInfo applicationInfo=packageInfo.applicationInfo;
        name=applicationInfo.loadLabel(pm).toString();
        appIcon=applicationInfo.loadIcon(pm);
        packName=packageInfo.packageName;
    }
    public String getName(){
        return name;
    }
    public Drawable getAppIcon(){
        return appIcon;
    }
    public String getPackName(){return packName;}
}
