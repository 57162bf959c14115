/*
 * Backs a popup list of saved email and phone accounts, each row showing an icon, the account text
 * and a delete button. The two constructors fix a mode that chooses which stored records a delete
 * removes. The popupWindow field must be set before any delete is clicked, since the click
 * dismisses it.
 */
package com.melretec.ossdk.agent.account2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.monitor.AccountMonitor;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.ResourceLib;

import java.util.List;

public final class UserAccountAdapter extends BaseAdapter {
    // 0 for the plain list, 3 when a user is excluded from the list
    private final int mode;
    public PopupWindow popupWindow;
    /**
     * Public and non-final, but only applied when setUsers runs, so a change must come before that
     * call.
     */
    public UserInfo excludedUser;
    private List<UserInfo> users;
    private LayoutInflater inflater;

    public UserAccountAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        mode = 0;
    }

    public UserAccountAdapter(Context context, UserInfo excludedUser) {
        inflater = LayoutInflater.from(context);
        mode = 3;
        this.excludedUser = excludedUser;
    }

    public final void setUsers(List<UserInfo> users) {
        if (excludedUser != null && users != null) {
            // Removes from the caller's list itself, matching by equals, so the caller's list
            // loses that user too.
            users.remove(excludedUser);
        }
        this.users = users;
    }

    @Override
    public final int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public final Object getItem(int position) {
        return users == null ? null : users.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The row position serves as the id, so ids follow positions rather than users.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final UserInfo user = users.get(position);
        ViewHolder holder = null;
        if (convertView == null) {
            // New rows get a ViewHolder that stores itself as the view's tag, which is what lets
            // recycled convertViews be cast back below.
            convertView = inflater.inflate(ResourceLib.getLayoutId("fyos_item_user"), null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Tag 0 marks an email account; any other tag is shown with the phone icon and text built
        // from the area code and phone number.
        holder.headIcon.setBackgroundResource(user.getTag() == 0 ? ResourceLib.getDrawableId("fyos_icon_email") : ResourceLib.getDrawableId("fyos_phone"));
        holder.accountText.setText(user.getTag() == 0 ? user.getEmail() : user.getAreaCode() + user.getPhoneNum());
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Both modes clear the quick record; mode 0 also removes the user record, while
                // mode 3 removes the phone record, before the monitor is cleared and refreshed.
                if (mode == 0) {
                    AccountUtil.removeUserRecord(user);
                    AccountUtil.removeQuickRecord(user);
                } else if (mode == 3) {
                    AccountUtil.removeQuickRecord(user);
                    AccountUtil.removePhoneRecord(user);
                }
                AccountMonitor.ClearHelper.clear();
                AccountMonitor.refresh();
                notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
        return convertView;
    }

    final class ViewHolder {
        RelativeLayout itemLayout;
        ImageView headIcon;
        TextView accountText;
        ImageView deleteIcon;

        public ViewHolder(View view) {
            itemLayout = view.findViewById(ResourceLib.getViewID("rela_item"));
            headIcon = view.findViewById(ResourceLib.getViewID("iv_head"));
            accountText = view.findViewById(ResourceLib.getViewID("tv_account"));
            deleteIcon = view.findViewById(ResourceLib.getViewID("iv_delete"));
            view.setTag(this);
        }
    }
}
