/*
 * Shows the device's external storage as a browsable, searchable file list, backed by one static
 * fileList that every fill step appends to. On start, once the storage permissions are held,
 * initEvent attaches a watcher to the activity's search box. It then fills the list either from
 * the current directory through initFileData or, for non-blank text, from a recursive name search
 * through getAllFiles. Each fill clears the list, adds FileItem rows typed by FileTypeJudgment,
 * sorts them by name and rebuilds the RecyclerView adapter. The back key and clickFile on a
 * directory row change currentDirectory and refill the list, while clickFile on a file row asks
 * another app to open it.
 */
package app.zenvato.cn.search;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.zenvato.cn.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

public class FileFragment extends Fragment {

    /**
     * Static, so every instance of this fragment shares one list; each fill must clear it first,
     * which initFileData and both search paths do through clearList.
     */
    private static List<FileItem> fileList = new ArrayList<FileItem>();

    /**
     * 当前路径
     */
    private String currentDirectory = "";

    /**
     * Added to the search box in onStart and removed in onStop, so a stopped fragment neither
     * searches nor stacks another watcher when it starts again.
     */
    private TextWatcher textWatcher;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getInstance returns null until a view has been created, then the most recently created
        // instance while it is alive. The reference is weak, so it keeps no destroyed fragment.
        mFileFragment = new WeakReference<Fragment>(this);
        return inflater.inflate(R.layout.file_fragment, container, false);
    }

    @Override
    public void onStart() {
        // The list is built from onStart, so it is rebuilt each time the fragment starts again,
        // not only when it is first created.
        super.onStart();
        /**
         * 检测是否有读写权限
         */
        methodRequiresTwoPermission();
    }

    @Override
    public void onStop() {
        super.onStop();
        EditText searchText = Objects.requireNonNull(getActivity()).findViewById(R.id.search_text);
        searchText.removeTextChangedListener(textWatcher);
    }

    private static WeakReference<Fragment> mFileFragment = new WeakReference<Fragment>(null);

    public static Fragment getInstance() {
        return mFileFragment.get();
    }

    /**
     * 创建列表并渲染页面
     *
     * @param filePath 文件目录
     */
    private void initFileData(String filePath) {
        // Clear first because getSubFiles appends to the list.
        clearList();

        getSubFiles(filePath);
        /**
         * 初始化文件列表控件
         */
        createAdapter();
    }

    /**
     * Builds a new layout manager and FileAdapter over the shared fileList on each call, so the
     * view shows whatever the list holds at that moment; it must run after the list has been
     * filled.
     */
    private void createAdapter() {
        /**
         * 初始化文件列表控件
         */
        RecyclerView recyclerViewFile = Objects.requireNonNull(getActivity()).findViewById(R.id.recycler_view_file);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerViewFile.setLayoutManager(layoutManager);
        FileAdapter adapter = new FileAdapter(fileList);
        recyclerViewFile.setAdapter(adapter);
        Log.d("23333","当前目录"+currentDirectory);
    }

    //需要请求的读写权限
    private void methodRequiresTwoPermission() {
        // Both storage permissions are checked together, and hasPermissions is true only if all of
        // them are held; otherwise the request goes out with code 10001 and nothing in this method
        // builds the list.
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(
                Objects.requireNonNull(getActivity()), perms)) {
            // Already have permission, do the thing

            initEvent();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(getActivity(), "请授予权限，否则影响部分使用功能",
                    10001, perms);
        }
    }

    private void getSubFiles(String filePath) {

        /**
         * 用于存放文件的数组
         */
        File[] files;

        File file = new File(filePath);

        files = file.listFiles();//获取路径的所有文件

        // listFiles returns null when the path is not a readable directory; the list then stays
        // empty and the view shows no rows.
        if (files == null) {
            return;
        }
        //判断根据文件类型选择显示图片
        for (int i = 0; i < files.length; i++) {
            File thisFile = files[i];
            /**
             * 返回文件的最后修改时间
             */
            String time = getTime(thisFile);

            /**
             * 返回文件大小
             */
            String size = getFileSize(thisFile);

            FileItem fileItem;
            String name = thisFile.getName();
            thisFile.getAbsolutePath();

            // A new judge is made for each entry; its result picks both the icon and whether the
            // size column shows a byte size or the folder label.
            FileTypeJudgment fileTypeJudgment = new FileTypeJudgment();
            FileType fileType = fileTypeJudgment.getFileType(thisFile);
            /**
             * 文件名对应的静态图片
             */
            Map<FileType, Integer> fileMap = new HashMap<FileType, Integer>();
            // Every FileType value gets an entry, so fileMap.get never yields null for FileItem's
            // int icon parameter.
            fileMap.put(FileType.DIRECTORY, R.drawable.icon_directory);
            fileMap.put(FileType.IMAGE, R.drawable.icon_img);
            fileMap.put(FileType.VIDEO, R.drawable.icon_video);
            fileMap.put(FileType.OTHER, R.drawable.icon_other);
            fileMap.put(FileType.DOCUMENT, R.drawable.icon_document);
            fileMap.put(FileType.MUSIC, R.drawable.icon_music);
            fileMap.put(FileType.APK, R.drawable.icon_apk);
            fileMap.put(FileType.COMPRESSION, R.drawable.icon_compression);

            // Directories show the folder label instead of a size, since File.length gives no
            // content size for a directory.
            if (fileType == FileType.DIRECTORY) {
                // The listed directory, not the entry, is passed as file; FileItem joins it with
                // name to form the entry's path, e.g. directory /sdcard/Music and name a.mp3 give
                // /sdcard/Music/a.mp3.
                fileItem = new FileItem(name, time, "文件夹", fileMap.get(fileType), file);
            } else {
                fileItem = new FileItem(name, time, size, fileMap.get(fileType), file);
            }
            /**
             * 不加入隐藏文件
             */
            if (!fileItem.getName().subSequence(0, 1).equals(".")) {
                fileList.add(fileItem);
            }
        }
        // Sorts by FileItem.compareTo, a case-insensitive name order, so folders and files are
        // mixed together rather than grouped.
        Collections.sort(fileList);
    }

    /**
     * 拿到某个文件的大致大小
     * 1.文件超过了1TB，返回 “文件过大”
     *
     * @param f
     * @return
     */
    private static String getFileSize(File f) {
        String fileSize = "";
        // Each unit is reached by integer division, which truncates: 1536 bytes gives 1536/1024 =
        // 1, shown as 1KB; 5,000,000 bytes gives 4882 and then 4, shown as 4MB.
        long size = f.length();
        if (size < 1024) {
            fileSize = size + "B";
        } else if (size < 1024 * 1024) {
            size = size / 1024;
            fileSize = size + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            size = size / 1024 / 1024;
            fileSize = size + "MB";
        } else if (size < 1024L * 1024 * 1024 * 1024) {
            size = size / 1024 / 1024 / 1024;
            fileSize = size + "GB";
        } else {
            fileSize = "文件过大！";
        }
        return fileSize;
    }

    /**
     * 返回文件的最后修改时间
     */
    private static String getTime(File file) {
        String time = "";
        long modifiedTime = file.lastModified();
        //单位：ms
        Date date = new Date(modifiedTime);
        // Date's deprecated getters count years from 1900 and months from 0 and use the default
        // time zone, hence the +1900 and +1; no field is zero-padded, so month 7 prints as 7, not
        // 07.
        int year = date.getYear() + 1900;
        int month = date.getMonth() + 1;
        int day = date.getDate();
        time = year + "/" + month + "/" + day;
        return time;
    }

    /**
     * 用于清除集合中文件的数据
     */
    private static void clearList() {//清空filelist列表
        fileList.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        getFocus();
    }

    /**
     * 获取焦点以监听返回键
     */
    private void getFocus() {
        // A view receives key events only while it has focus; making it focusable in touch mode
        // lets requestFocus succeed even while the user is touching the screen.
        Objects.requireNonNull(getView()).setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both the down and the up event of one press arrive here; acting only on the up
                // event moves exactly one level per press.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // Drops the last path segment, e.g. "/storage/emulated/0/Download" becomes
                        // "/storage/emulated/0". At the storage root, or with no "/" left, it
                        // returns false and the back press goes on to the activity.
                        int index = currentDirectory.lastIndexOf("/");
                        if (index < 0 || currentDirectory.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                            return false;
                        }
                        currentDirectory = currentDirectory.substring(0, index);
                        initFileData(currentDirectory);
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }


    private void initEvent() {
        /**
         * 处理搜索事件
         */
        EditText searchText = Objects.requireNonNull(getActivity()).findViewById(R.id.search_text);
        // Read before the watcher is attached: text left in the box from before a stop decides
        // whether this start shows a listing or repeats the search.
        String text = searchText.getText().toString().trim();

        /**
         * 外部存储根目录
         */
        final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        /**
         * 设置当前默认目录，再次启动时留在已打开的目录
         */
        if (currentDirectory.equals("")) {
            // Only the first start sets the root; later starts keep the directory browsed before,
            // since this field survives onStop.
            currentDirectory = rootPath;
        }


        /**
         * 监听搜索框的变化
         */
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank text and searches both start from the root, so back starts there too.
                currentDirectory = rootPath;
                String text = s.toString().trim();
                if (text.equals("")) {
                    /**
                     * 当前根目录
                     */
                    initFileData(rootPath);
                    return;
                }
                // Non-blank text runs a full recursive search from the root synchronously inside
                // this callback, so each edit walks the whole tree before the callback returns.
                clearList();
                /**
                 * 获取rootPath下的所有文件
                 * 当前目录为根目录
                 */
                getAllFiles(rootPath, text);
                createAdapter();
            }
        };
        searchText.addTextChangedListener(textWatcher);
        // Same two cases as the watcher, except that a blank box lists currentDirectory instead of
        // the root, so a restart returns to the folder that was open.
        if (text.equals("")) {
            /**
             * 当前目录
             */
            initFileData(currentDirectory);
            return;
        }
        clearList();
        /**
         * 获取rootPath下的所有文件
         * 当前目录为根目录
         */
        getAllFiles(rootPath, text);
        createAdapter();
    }

    /**
     * 获取当前目录下的全部含有文件名关键词的文件
     * 类似tree的文件遍历
     */

    private void getAllFiles(String filePath, String keyWord) {
        /**
         * 用于存放文件的数组
         */
        File[] files;

        // Depth-first walk: each entry is matched against keyWord and then recursed into; for a
        // plain file listFiles yields null and that call returns at once.
        File file = new File(filePath);

        files = file.listFiles();//获取路径的所有文件

        if (files == null) {
            return;
        }
        //判断根据文件类型选择显示图片

        /**
         * 文件名对应的静态图片
         */
        FileItem fileItem;
        // Built once per directory level here, and it covers all FileType values, so no icon
        // lookup returns null.
        Map<FileType, Integer> fileMap = new HashMap<FileType, Integer>();
        fileMap.put(FileType.DIRECTORY, R.drawable.icon_directory);
        fileMap.put(FileType.IMAGE, R.drawable.icon_img);
        fileMap.put(FileType.VIDEO, R.drawable.icon_video);
        fileMap.put(FileType.OTHER, R.drawable.icon_other);
        fileMap.put(FileType.DOCUMENT, R.drawable.icon_document);
        fileMap.put(FileType.MUSIC, R.drawable.icon_music);
        fileMap.put(FileType.APK, R.drawable.icon_apk);
        fileMap.put(FileType.COMPRESSION, R.drawable.icon_compression);
        for (int i = 0; i < files.length; i++) {
            File thisFile = files[i];
            /**
             * 返回文件的最后修改时间
             */
            String time = getTime(thisFile);

            /**
             * 返回文件大小
             */
            String size = getFileSize(thisFile);
            String name = thisFile.getName();
            thisFile.getAbsolutePath();

            FileTypeJudgment fileTypeJudgment = new FileTypeJudgment();
            FileType fileType = fileTypeJudgment.getFileType(thisFile);

            if (fileType == FileType.DIRECTORY) {
                fileItem = new FileItem(name, time, "文件夹", fileMap.get(fileType), file);
            } else {
                fileItem = new FileItem(name, time, size, fileMap.get(fileType), file);
            }

            // The match is a case-sensitive substring test on the name, e.g. keyWord rep finds
            // report.pdf but not Report.pdf; unlike getSubFiles, names starting with a dot are
            // included too.
            if (thisFile.getName().contains(keyWord)) {
                fileList.add(fileItem);
                Log.d("10011", "" + fileItem.getName());
            }

            /**
             * 递归调用
             */
            getAllFiles(thisFile.getAbsolutePath(), keyWord);
        }
        // Runs at every level of the recursion over the whole shared list; the outermost call
        // sorts last, and that sort sets the final order.
        Collections.sort(fileList);//文件列表排序
    }

    private enum ListMethod {
        /**
         * 默认是展示文件目录
         */
        DEFAULT,
        /**
         * 模糊查询的时候调用
         */
        SEARCH
    }

    /**
     * Values returned by FileTypeJudgment.getFileType; each one keys an icon in the maps built by
     * getSubFiles and getAllFiles.
     */
    public enum FileType {
        /**
         * 文件夹
         */
        DIRECTORY,
        /**
         * 文档
         */
        DOCUMENT,
        /**
         * 其它
         */
        OTHER,
        /**
         * 图片
         */
        IMAGE,
        /**
         * 音乐
         */
        MUSIC,
        /**
         * 视频
         */
        VIDEO,
        /**
         * android安装包
         */
        APK,
        /**
         * 压缩包
         */
        COMPRESSION
    }

    /**
     * 文件操作类
     */
    public class FileItem implements Comparable<FileItem> {
        private String name;
        private String time;
        private String size;
        private int icon;
        /**
         * Full path of the entry, built from the containing directory and the name; clickFile
         * rebuilds the File from this string.
         */
        private String thispath;
        /**
         * Holds the containing directory, not the entry itself.
         */
        private File file;

        public FileItem(String name, String time, String size, int icon, File file) {
            this.name = name;
            this.time = time;
            this.size = size;
            this.icon = icon;
            this.thispath = file.getAbsolutePath() + "/" + name;
            this.file = file;
        }

        public String getName() {
            return name;
        }

        public String getTime() {
            return time;
        }

        public String getSize() {
            return size;
        }

        public int getIcon() {
            return icon;
        }

        public String getPath() {
            return thispath;
        }

        /**
         * 根据扩展名调用外部相应app打开
         *
         * @param fileItem
         */
        public void clickFile(FileItem fileItem) {
            String filePath = fileItem.getPath();
            File file = new File(filePath);
            // As an inner class, FileItem can change the fragment's currentDirectory; a directory
            // becomes the new current one and is listed in place, so back from it returns to its
            // parent.
            if (file.isDirectory()) {//判断选择的是否文件夹，如果是，则进入文件夹
                clearList();
                Log.d("10086cc", "" + filePath);

                /**
                 * 修改当前文件目录
                 */
                currentDirectory = filePath;
                initFileData(filePath);
            } else {//否则调用外部程序
                Intent intent = new Intent(Intent.ACTION_VIEW);
                /**
                 * 表示该 Intent 过滤器目前是从开始位置启动一个新的任务
                 */
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //获取文件file的MIME类型
                /**
                 * 提供一个与文件扩展名匹配的 MIME 类型。
                 * 扩展名必须使用标准化尽可能提供；也就是说，没有点和小写。
                 *
                 * 返回的 MIME 类型。如果没有已知的 MIME 类型与该文件的扩展一致返回 null
                 */
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                // An unknown extension gives a null type, which is passed on to the intent
                // unchanged.
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断安卓的版本是否高于7.0
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    /**
                     * 用于安卓新版本要求检测文件的MIME类型
                     * 区分File和content URI
                     */
                    Uri contentUri = FileProvider.getUriForFile(Objects.requireNonNull(getActivity()), "app.zenvato.cn.fileprovider", file);
                    intent.setDataAndType(contentUri, type);

                } else {//否则正常工作
                    intent.setDataAndType(Uri.fromFile(file), type);
                }
                try {
                    // If no installed app handles the intent, startActivity throws
                    // ActivityNotFoundException, which is shown below as a toast.
                    Objects.requireNonNull(getActivity()).startActivity(intent);
                } catch (ActivityNotFoundException e) {//没有能打开此文件的App
                    Toast.makeText(getActivity(), "您的系统中没有打开此文件相应的App", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /*
         * 用于设置文件的排序
         */
        @Override
        public int compareTo(FileItem another) {
            int value = 0;
            Collator.getInstance(Locale.CHINA);
            // Lower-cases both names and compares them by character code, returning only -1, 0 or
            // 1; e.g. Zoo against apple becomes zoo against apple, so apple sorts first. Non-Latin
            // names follow code order, not locale rules.
            String str1 = name.toLowerCase();
            String str2 = another.getName().toLowerCase();
            if (str1.compareTo(str2) < 0) {
                value = -1;
            } else if (str1.compareTo(str2) > 0) {
                value = 1;
            }
            return value;
        }
    }

    /**
     * 辅助工具类，根据文件名获取文件类别
     */
    public class FileTypeJudgment {
        /**
         * Extensions are all lower case and matched against a lower-cased extension; ram appears
         * in both music and video, and since music is checked first in getFileType, a .ram file is
         * typed MUSIC.
         */
        final List<String> music = Arrays.asList("mp3", "flac", "wma", "ape", "aac", "wav", "aif", "au", "ram", "mmf", "amr", "aac");
        final List<String> img = Arrays.asList("gif", "jpg", "png", "jpeg", "bmp", "ps", "webp", "pic", "raw", "tif", "heif");
        final List<String> video = Arrays.asList("avi", "mov", "rmvb", "rm", "ram", "flv", "mp4", "3gp", "xv", "mkv", "wmv", "mpeg", "mpg");
        final List<String> document = Arrays.asList("txt", "xlsx", "wps", "xls", "doc", "docx", "ppt", "pptx", "rtf", "pdf", "html", "hlp");
        final List<String> apk = Arrays.asList("apk");
        final List<String> compression = Arrays.asList("rar", "7z", "zip", "gz", "arj", "z", "xz", "tar", "iso");


        /**
         * Exact, case-sensitive match; the caller passes an already lower-cased extension.
         */
        private boolean isSomeType(List<String> listType, String extension) {
            for (String wordInList : listType) {
                if (wordInList.equals(extension)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * 根据文件类型获取枚举类型
         *
         * @param file
         * @return
         */
        private FileType getFileType(File file) {
            if (file.isDirectory()) {
                return FileType.DIRECTORY;
            }
            String fileName = file.getName();
            int index = fileName.lastIndexOf(".");
            // No dot, or a dot as the last character, means no extension, so README and notes. are
            // both OTHER; a leading dot still counts, so .nomedia has the extension nomedia.
            if (index == -1 || index == fileName.length() - 1) {
                return FileType.OTHER;
            }
            // Only the part after the last dot counts: backup.tar.gz gives gz and is typed
            // COMPRESSION, and Photo.JPG gives jpg and is typed IMAGE.
            String extension = fileName.substring(index + 1).toLowerCase();
            if (isSomeType(this.music, extension)) {
                return FileType.MUSIC;
            }
            if (isSomeType(this.img, extension)) {
                return FileType.IMAGE;
            }
            if (isSomeType(this.video, extension)) {
                return FileType.VIDEO;
            }
            if (isSomeType(this.document, extension)) {
                return FileType.DOCUMENT;
            }
            if (isSomeType(this.apk, extension)) {
                return FileType.APK;
            }
            if (isSomeType(this.compression, extension)) {
                return FileType.COMPRESSION;
            }
            return FileType.OTHER;
        }
    }

}
