/*
 * Binds each App to one cell of the app_view layout, putting its label into app_name and its icon
 * into app_icon.
 */
package app.zenvato.cn.search.appList;

import app.zenvato.cn.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class AppAdapter extends BaseQuickAdapter<App, BaseViewHolder> {
    AppAdapter(List<App> list) {
        super(R.layout.app_view,list);
    }

    @Override
    protected void convert(BaseViewHolder holder, App app) {
        holder.setText(R.id.app_name,app.getName());
        holder.setImageDrawable(R.id.app_icon,app.getAppIcon());
    }
}
