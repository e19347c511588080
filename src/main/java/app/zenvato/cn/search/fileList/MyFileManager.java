/*
 * Keeps one list of FileItems that both listing methods append to and that FileFragment reads,
 * sorts and displays, so callers clear it before each new listing. getSubFiles lists a single
 * folder, searchFile walks a folder tree for name matches, and openFile hands a file to another
 * app chosen by MIME type.
 */
package app.zenvato.cn.search.fileList;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.zenvato.cn.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MyFileManager {
    private List<FileItem> fileList =new ArrayList<>();//当前目录的文件列表
    //搜索文件
    public void searchFile(String path,String name){
        // The cap is checked only on entry, so one folder's loop can push the list past 160 before
        // the later calls return at once.
        if(fileList.size()>160){
            return;
        }
        File directory=new File(path);
        File [] files=directory.listFiles();
        if(files==null){//非文件夹
            return;
        }
        for(File file:files){
            String fileName=file.getName().toLowerCase();//小写文件名
            // name must already be lowercase, as FileFragment passes it; a matching folder is
            // listed but not entered, and hidden entries are not skipped here.
            if(fileName.contains(name)){//返回包含时，不搜索其子文件夹
                fileList.add(new FileItem(file));
            }else {
                searchFile(file.getAbsolutePath(),name);
            }
        }
    }
    //获得某条路径下的文件列表
    public void getSubFiles(String path){
        File directory=new File(path);
        File [] files=directory.listFiles();
        if(files==null){//非文件夹
            return;
        }
        for(File file:files){
            // Skips names starting with ".", so ".nomedia" stays out of the list.
            if(  !file.getName().substring(0,1).equals(".")){//点开头的是隐藏文件，不加入列表里
                fileList.add(new FileItem(file));
            }
        }
    }
    //清空文件列表
    public void clear(){
        fileList.clear();
    }
    public List<FileItem> getFileList(){return fileList;}

    public void openFile(File file,Activity activity){//activity参数用于界定上下文
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String filePath= Uri.fromFile(file).toString();//file的路径
        String extension= MimeTypeMap.getFileExtensionFromUrl(filePath);//根据文件路径获取文件拓展名
        String mime=MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);//根据拓展名获取MIME类型
        Log.d("23333","~~extend~~"+extension+"~~mimetype~~"+mime+"~~file1~~"+file);
        if (mime==null){//无法识别文件类型
            Toast.makeText(MyApplication.getInstance(),"您的系统中没有打开此文件相应的App",Toast.LENGTH_SHORT).show();
            return;
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){//7.0以上模式
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//临时授予另一App访问该文件的权限
            Uri uriForFile=FileProvider.getUriForFile(Objects.requireNonNull(activity),"app.zenvato.cn.fileprovider",file);
            intent.setDataAndType(uriForFile, mime);
        }else {
            intent.setDataAndType(Uri.fromFile(file), mime);
        }
        try {
            Objects.requireNonNull(activity).startActivity(intent);
        }catch (ActivityNotFoundException e){//有MIME类型但没有能打开它的App
            Toast.makeText(MyApplication.getInstance(),"您的系统中没有打开此文件相应的App",Toast.LENGTH_SHORT).show();
        }
    }
}
