/*
 * Browses external storage from its root as a sorted file list and searches it through the
 * activity's shared search box. onStart checks storage permission; once it is granted, a new
 * MyFileManager is created and initData lists the open folder and attaches a watcher. Every
 * listing clears the manager's list or starts with a new manager, fills it, sorts it and builds a
 * new adapter over it. Tapping a folder opens it, tapping a file hands it to
 * MyFileManager.openFile, and back goes up one folder at a time until the root, where it finishes
 * the activity.
 */
package app.zenvato.cn.search.fileList;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.zenvato.cn.R;
import app.zenvato.cn.search.tool.FragmentBackHandler;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

public class FileFragment extends Fragment implements FragmentBackHandler {
    private MyFileManager myFileManager;
    private FileAdapter adapter;
    /**
     * Read once when the class loads; it is both the start folder and the point where back stops
     * walking up.
     */
    private final static String rootPath= Environment.getExternalStorageDirectory().getAbsolutePath();//手机文件系统根目录
    /**
     * Static, so one value is shared by every FileFragment instance; onCreate resets it to the
     * root.
     */
    private static String currentPath;//当前目录访问路径
    private String searchFileName="";//search栏中文字，与其小写对应
    /**
     * Added to the search box in onStart and removed in onStop, so a stopped or removed tab
     * neither searches nor stacks another watcher when it starts again.
     */
    private TextWatcher textWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set once per fragment, not on every start, so coming back from a viewer keeps the folder.
        currentPath=rootPath;//初始打开根目录
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.file_fragment, container, false);
    }
    @Override
    public void onStart() {
        super.onStart();
        permissionApply();
    }
    @Override
    public void onStop() {
        super.onStop();
        EditText editText=Objects.requireNonNull(getActivity()).findViewById(R.id.search_text);
        editText.removeTextChangedListener(textWatcher);
    }
    private void initData() {//初始化相关数据
        EditText editText=Objects.requireNonNull(getActivity()).findViewById(R.id.search_text);
        searchFileName=editText.getText().toString().trim().toLowerCase();
        getFileList();
        textWatcher=new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The manager only appends, so its list must be cleared before getFileList fills
                // it again.
                myFileManager.clear();
                currentPath=rootPath;//清空或搜索都从根目录开始
                searchFileName=editable.toString().trim().toLowerCase();
                getFileList();
            }
        };
        editText.addTextChangedListener(textWatcher);
    }
    private void getFileList() {//根据搜索框搜索文字，获取FileLists并保持适配
        // An empty search shows the open folder's children; a change of the search text first
        // goes back to the root.
        if(searchFileName.equals("")){//显示默认情况
            myFileManager.getSubFiles(currentPath);
        }else {//搜索
            // Search ignores currentPath and walks down from the root every time.
            myFileManager.searchFile(rootPath,searchFileName);
        }
        // Sorting the manager's list in place also orders what the adapter shows, because
        // initAdapter wraps that same list.
        Collections.sort(myFileManager.getFileList());
        initAdapter(myFileManager.getFileList());
    }
    private void initAdapter(List<FileItem> list) {//创建或更新文件列表
        RecyclerView recyclerView=Objects.requireNonNull(getActivity()).findViewById(R.id.recycler_view_file);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter =new FileAdapter(list);
        adapter.setAnimationFirstOnly(false);//item每次出现都执行动画
        adapter.setAnimationEnable(true);//开启动画
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.ScaleIn);//设置item动画
        initAdapterEvent(adapter);
        recyclerView.setAdapter(adapter);
        // The tip appears only when the listing came back empty, such as an empty folder or a
        // search with no match.
        TextView tip=getActivity().findViewById(R.id.tip_text);
        if(myFileManager.getFileList().size()==0){
            tip.setVisibility(View.VISIBLE);
        }else {
            tip.setVisibility(View.GONE);
        }
    }
    private void initAdapterEvent(FileAdapter adapter) {//设置监听器
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // i indexes the manager's list, which is the list this adapter was built over.
                File file=myFileManager.getFileList().get(i).getFile();//所选文件，但暂时还不知道是文件还是文件夹
                //判断是文件夹还是文件
                if(file.isDirectory()){//文件夹
                    // From a search result this can be several levels below the root; back then
                    // climbs one level per press.
                    currentPath=file.getAbsolutePath();
                    myFileManager.clear();
                    myFileManager.getSubFiles(currentPath);
                    Collections.sort(myFileManager.getFileList());
                    initAdapter(myFileManager.getFileList());
                }else {//文件
                    myFileManager.openFile(file,getActivity());
                }
            }
        });
    }
    private void permissionApply() {//动态权限申请
        String[] permissions={Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // Without permission no manager is created, nothing is listed and no watcher is attached
        // during this start.
        if(EasyPermissions.hasPermissions(Objects.requireNonNull(getActivity()),permissions)){//有权限
            myFileManager=new MyFileManager();
            initData();
        }else {//申请权限
            EasyPermissions.requestPermissions(getActivity(),"请授予权限，否则影响部分使用功能",10001,permissions);
        }
    }
    @Override
    public boolean onBackPressed() {
        Log.d("searchActivity","子窗口返回键*");
        // Both branches return true, so the back press is always consumed; at the root, which
        // onCreate sets before permission lets anything load, it finishes the activity.
        if(currentPath.equals(rootPath)){//在根目录下返回就直接退出当前APP
            Log.d("searchActivity","子窗口返回键*根目录下");
            Objects.requireNonNull(getActivity()).finish();
        }else {
            Log.d("searchActivity","子窗口返回键*not根目录下");
            // Drops the last path segment: rootPath + "/Music/Live" becomes rootPath + "/Music",
            // and one more press reaches rootPath itself.
            int last=currentPath.lastIndexOf("/");
            currentPath=currentPath.substring(0,last);
            myFileManager.clear();
            myFileManager.getSubFiles(currentPath);
            Collections.sort(myFileManager.getFileList());
            initAdapter(myFileManager.getFileList());
        }
        Log.d("searchActivity","子窗口返回键*final");
        return true;
    }
}
