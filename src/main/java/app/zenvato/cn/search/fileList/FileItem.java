/*
 * Wraps one File with everything a list row needs, all computed once in the constructor: the name,
 * the modification date as year/month/day, a readable size string, a FileType chosen from the
 * extension and the matching icon resource. The icon is looked up only after the type is set,
 * since it depends on it. compareTo supplies the order that FileFragment sorts its lists by.
 */
package app.zenvato.cn.search.fileList;

import app.zenvato.cn.R;

import java.io.File;
import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FileItem implements Comparable<FileItem>{
    private File file;
    private String name;
    private String time;
    private String size;
    private int icon;//图标的id
    private String path;
    public enum FileType{
        DIRECTORY,//文件夹
        DOCUMENT,//文档文件
        OTHER,//其他文件
        IMAGE,//照片
        MUSIC,//音乐
        VIDEO,//视频
        APK,//安卓安装包
        COMPRESSION,//压缩包
    }

    /**
     * Has an entry for each of the eight FileType values, so the unboxing in initFileIcon never
     * meets a missing key; any new FileType needs an entry here as well.
     */
    private static final Map<FileType,Integer>type2icon=new HashMap<FileType,Integer>(){{
        put(FileType.DIRECTORY, R.drawable.icon_directory);
        put(FileType.IMAGE, R.drawable.icon_img);
        put(FileType.VIDEO, R.drawable.icon_video);
        put(FileType.OTHER,R.drawable.icon_other);
        put(FileType.DOCUMENT,R.drawable.icon_document);
        put(FileType.MUSIC,R.drawable.icon_music);
        put(FileType.APK,R.drawable.icon_apk);
        put(FileType.COMPRESSION,R.drawable.icon_compression);
    }};
    private FileType type;
    /**
     * The lists are checked in initFileType's order, so an extension in two lists, such as "ram"
     * here and in video, resolves to the first one checked, MUSIC.
     */
    private static final List<String> music= Arrays.asList("mp3","flac","wma","ape","aac","wav","aif","au","ram","mmf","amr","aac");//音频文件拓展名
    private static final List<String> img= Arrays.asList("gif","jpg","png","jpeg","bmp","ps","webp","pic","raw","tif","heif");//图像文件拓展名
    private static final List<String> video=Arrays.asList("avi","mov","rmvb","rm","ram","flv","mp4","3gp","xv","mkv","wmv","mpeg","mpg");//视频文件拓展名
    private static final List<String> document=Arrays.asList("txt","xlsx","wps","xls","doc","docx","ppt","pptx","rtf","pdf","html","hlp","log");//文档文件拓展名
    private static final List<String> apk=Collections.singletonList("apk");
    private static final List<String> compression=Arrays.asList("rar","7z","zip","gz","arj","z","xz","tar","iso");

    public FileItem(File file){
        this.file=file;
        this.name=file.getName();
        this.time=initTime(file);
        size=initSize(file);
        type=initFileType(file);
        path=file.getAbsolutePath();//获取文件完整路径
        icon=initFileIcon(type);
    }
    public File getFile(){return file;}
    public String getName(){
        return name;
    }
    public FileType getType(){return type;}
    public String getTime(){return time;}
    public String getSize(){return size;}
    public int getIcon(){return icon;}
    public String getPath(){return path;}

    @Override
    public int compareTo(FileItem o) {//按小写文件名排序
        Collator.getInstance(Locale.CHINA);
        // Compares lowercased names by char value and narrows the result to -1, 0 or 1, with
        // folders and files mixed together; "apple" sorts before "Banana" because "apple" <
        // "banana".
        return (Integer.compare(name.toLowerCase().compareTo(o.getName().toLowerCase()), 0));

    }
    private FileType initFileType(File file) {//初始化类型
        if(file.isDirectory()){//文件夹
            return FileType.DIRECTORY;
        }
        String fileName=file.getName();
        int index=fileName.lastIndexOf(".");
        // A name with no dot, or one ending in a dot like "notes.", has no extension; a
        // leading-dot name such as ".profile" yields "profile" and ends up as OTHER.
        if(index==-1||index==fileName.length()-1){//无拓展名
            return FileType.OTHER;
        }else {
            // Only the text after the last dot counts, so "backup.tar.gz" gives "gz" and becomes
            // COMPRESSION.
            String extension=fileName.substring(index+1).toLowerCase();
            //判断文件种类
            if(music.contains(extension)){
                return FileType.MUSIC;
            }else if(img.contains(extension)){
                return FileType.IMAGE;
            }else if(video.contains(extension)){
                return FileType.VIDEO;
            }else if(document.contains(extension)){
                return FileType.DOCUMENT;
            }else if(apk.contains(extension)){
                return FileType.APK;
            }else if(compression.contains(extension)){
                return FileType.COMPRESSION;
            }
            return FileType.OTHER;
        }
    }
    private String  initTime(File file){
        String time;
        long modifyTime=file.lastModified();
        Date date=new Date(modifyTime);
        // Date's deprecated getters count years from 1900 and months from 0, hence the two
        // additions; month and day are not zero-padded.
        int year=1900+date.getYear();
        int month=date.getMonth()+1;
        int day=date.getDate();
        time=year+"/"+month+"/"+day;//文件最后一次修改时间
        return time;
    }
    private String initSize(File file){
        String size;
        long length=file.length();//单位：字节（Byte）
        if(length<1024){//小于1KB
            size=length+"B";
        }else if(length<1024*1024){
            // Integer division truncates before rounding, so 1536 bytes gives 1536/1024 = 1 and
            // shows "1KB".
            size=Math.round(length/1024)+"KB";
        }else if(length<1024*1024*1024){
            size=Math.round(length/(1024*1024))+"MB";
        }else if(length<1024*1024*1024*1024L){
            size=Math.round(length/(1024*1024*1024))+"GB";
        }else{
            size="文件过大！";
        }
        return size;
    }
    private int initFileIcon(FileType type) {
        return type2icon.get(type);
    }
}
