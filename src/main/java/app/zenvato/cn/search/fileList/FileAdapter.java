/*
 * Binds each FileItem to a file_view row: its type icon, name and modification date, plus its size
 * string for plain files.
 */
package app.zenvato.cn.search.fileList;

import app.zenvato.cn.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class FileAdapter extends BaseQuickAdapter<FileItem, BaseViewHolder> {
    FileAdapter(List<FileItem> list){
        super(R.layout.file_view,list);
    }

    @Override
    protected void convert(BaseViewHolder holder, FileItem fileItem) {
        holder.setImageResource(R.id.icon_file,fileItem.getIcon());
        holder.setText(R.id.file_name,fileItem.getName());
        holder.setText(R.id.file_time,fileItem.getTime());
        // A folder's size column shows a fixed label instead, since FileItem's size comes from
        // File.length, which is not a measure of a folder's contents.
        if(fileItem.getType()== FileItem.FileType.DIRECTORY){//文件夹的大小栏显示为"文件夹"
            holder.setText(R.id.file_size,"文件夹");
        }else {
            holder.setText(R.id.file_size,fileItem.getSize());
        }
    }
}
