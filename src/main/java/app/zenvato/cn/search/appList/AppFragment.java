/*
 * Shows installed apps in a four-column grid, filtered by the activity's shared search box.
 * onStart reads the box and attaches a watcher, and each text change lowercases the query, refills
 * the apps list from the PackageManager through chooseMode and getAppList, then builds a new
 * adapter over that list. A tap looks up the tapped position in the same apps list and launches
 * that package. The watcher is detached again in onStop.
 */
package app.zenvato.cn.search.appList;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.zenvato.cn.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AppFragment extends Fragment {
    private AppAdapter adapter;
    /**
     * Filled by addApp and emptied by clearAppList; the adapter displays this list and the click
     * handler indexes into it, so both see the same positions.
     */
    private List<App> apps=new ArrayList<>();
    private String searchAppName="";//search栏中文字，与其小写对应
    /**
     * Set in getAppList before any addApp call, because App's constructor loads the label and icon
     * through it.
     */
    private PackageManager pm;
    /**
     * Added to the search box in onStart and removed in onStop, so a stopped or removed tab
     * neither searches nor stacks another watcher when it starts again.
     */
    private TextWatcher textWatcher;
    /**
     * DEFAULT lists only non-system apps, while SEARCH looks at every installed package.
     */
    private enum ListMode{
        DEFAULT,//默认
        SEARCH,//搜索
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        initData();
    }

    @Override
    public void onStop() {
        super.onStop();
        EditText editText=Objects.requireNonNull(getActivity()).findViewById(R.id.search_text);
        editText.removeTextChangedListener(textWatcher);
    }
    private void initData() {//初始化相关数据
        EditText editText=Objects.requireNonNull(getActivity()).findViewById(R.id.search_text);
        // Picks up text typed while the tab was stopped, so the first listing already matches the
        // box.
        searchAppName=editText.getText().toString().trim().toLowerCase();
        chooseMode();
        textWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                searchAppName=editable.toString().trim().toLowerCase();
                chooseMode();
            }
        };
        editText.addTextChangedListener(textWatcher);
    }
    private void chooseMode() {//根据搜索框文字变化，适配成对应的显示模式
        // An empty or all-space query becomes "" after trim and selects DEFAULT.
        if(searchAppName.equals("")){//显示默认情况
            getAppList(ListMode.DEFAULT);
        }else {//搜索
            getAppList(ListMode.SEARCH);
        }
        initAdapter();
    }
    private void initAdapter() {//创建或更新app列表
        RecyclerView recyclerView=Objects.requireNonNull(getActivity()).findViewById(R.id.recycler_view_app);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),4));
        // A fresh adapter over the apps list replaces the previous one on every listing.
        adapter =new AppAdapter(apps);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Position i is valid for apps because the adapter shows that same list.
                String packName=apps.get(i).getPackName();
                startPage(packName);
            }
        });
        adapter.setAnimationFirstOnly(false);//item每次出现都执行动画
        adapter.setAnimationEnable(true);//开启动画
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.ScaleIn);//设置item动画
        recyclerView.setAdapter(adapter);
    }
    private void getAppList(ListMode mode){//获取appList数据
        clearAppList();
        pm= Objects.requireNonNull(getActivity()).getPackageManager();
        List<PackageInfo> packages= pm.getInstalledPackages(0);
        for(PackageInfo packageInfo:packages){
            if(mode== ListMode.DEFAULT){
                // Keeps a package only when its FLAG_SYSTEM bit is clear, so preinstalled system
                // packages stay out of the default grid.
                if((packageInfo.applicationInfo.flags& ApplicationInfo.FLAG_SYSTEM)==0){
                    addApp(packageInfo);
                }
            }else if (mode== ListMode.SEARCH){
                // Matches against the lowercased label, so the query "cam" hits a label "Camera";
                // the label is loaded again when addApp builds the App.
                String appName=packageInfo.applicationInfo.loadLabel(pm).toString();
                if(appName.toLowerCase().contains(searchAppName)){
                    addApp(packageInfo);
                }
            }
        }
    }
    private void addApp(PackageInfo packageInfo){
        App app=new App(packageInfo,pm);
        apps.add(app);
    }
    private void startPage(String packName){
        // Null for a package with no launcher activity, which then has nothing to start.
        Intent intent= Objects.requireNonNull(getActivity()).getPackageManager().getLaunchIntentForPackage(packName);
        if(intent!=null){
            startActivity(intent);
        }
    }
    private void clearAppList(){
        apps.clear();
    }
}
