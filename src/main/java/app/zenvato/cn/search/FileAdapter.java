/*
 * Binds each FileFragment.FileItem to one row of the file_view layout by copying its icon
 * resource, name, time and size into that row's views. The adapter does no formatting of its own:
 * the item already supplies display strings, so a change to how size or time looks is made where
 * the items are built.
 */
package app.zenvato.cn.search;

import app.zenvato.cn.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class FileAdapter extends BaseQuickAdapter<FileFragment.FileItem, BaseViewHolder> {
    FileAdapter(List<FileFragment.FileItem> list){
        super(R.layout.file_view,list);
    }

    @Override
    protected void convert(BaseViewHolder holder, FileFragment.FileItem fileItem) {
        // FileFragment already puts "文件夹" in a folder's size.
        holder.setImageResource(R.id.icon_file,fileItem.getIcon());
        holder.setText(R.id.file_name,fileItem.getName());
        holder.setText(R.id.file_time,fileItem.getTime());
        holder.setText(R.id.file_size,fileItem.getSize());
    }
}
