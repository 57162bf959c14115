/*
 * Builds a dropdown list in a PopupWindow for one of two uses: picking a phone area code from the
 * login config, or picking or deleting a saved account. Each factory inflates the same popup
 * layout and calls a private constructor pair. The inner constructor sets the list adapter, and
 * the outer one makes the popup transparent, outside-touchable and focusable. Row clicks report to
 * an OnSelectListener and then close the popup. Account delete clicks report to an
 * OnDeleteListener and leave the popup open.
 */
package com.melretec.ossdk.agent.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melretec.ossdk.agent.manager.ConfigManager;
import com.melretec.ossdk.agent.manager.AreaCode;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.util.ResourceLib;

import java.util.ArrayList;
import java.util.List;

public final class AreaCodePopup extends PopupWindow {

    /**
     * The single ListView in the inflated layout; the adapter attached to it decides which kind of
     * popup this is.
     */
    private ListView listView;
    /**
     * Set only by the account constructor, so it stays null for an area-code popup and must not be
     * used there.
     */
    public AccountAdapter accountAdapter;
    /**
     * Holds the caller's list itself, not a copy, and the account adapter reads this same list.
     * Changes to it appear after notifyDataSetChanged is called on accountAdapter.
     */
    private List<UserInfo> accounts;
    /**
     * Overwritten by each factory call, so it refers to the most recently created popup of either
     * kind.
     */
    private static AreaCodePopup currentInstance;

    public static AreaCodePopup createAreaCodePopup(Context context, OnSelectListener listener) {
        // Both factories inflate this same layout; only the adapter set on its list differs.
        View contentView = LayoutInflater.from(context).inflate(ResourceLib.getLayoutId("fyos_pop_area_code"), null);
        currentInstance = new AreaCodePopup(contentView, listener);
        return currentInstance;
    }

    public static AreaCodePopup createAccountPopup(Context context, List<UserInfo> users, OnSelectListener listener, OnDeleteListener deleteListener) {
        View contentView = LayoutInflater.from(context).inflate(ResourceLib.getLayoutId("fyos_pop_area_code"), null);
        currentInstance = new AreaCodePopup(contentView, users, listener, deleteListener);
        return currentInstance;
    }

    /**
     * On older platform releases a PopupWindow without a background drawable does not close on
     * outside touch, hence the transparent drawable. Focusable lets the popup take key events such
     * as back.
     */
    private AreaCodePopup(final View contentView, OnSelectListener listener) {
        this(contentView, listener, (byte)0);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Same window setup as the area-code constructor, applied to the account list.
     */
    private AreaCodePopup(final View contentView, List<UserInfo> users, OnSelectListener listener, OnDeleteListener deleteListener) {
        this(contentView, users, listener, deleteListener,(byte)0);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Carries both callbacks, but each popup uses only one: an area-code popup calls only
     * onSelectAreaCode and an account popup calls only onSelect.
     */
    public static interface OnSelectListener {
        void onSelect(UserInfo ui);
        void onSelectAreaCode(String code);
    }

    /**
     * Called when a row's delete icon is tapped; the popup stays open and the list is not changed
     * here.
     */
    public static interface OnDeleteListener {
        void onDelete(UserInfo ui);
    }

    /**
     * The trailing byte only gives this constructor a signature distinct from the one above, and
     * its value is ignored. The width is a fixed 90 pixels and the height wraps the list.
     */
    private AreaCodePopup(View contentView, List<UserInfo> users, OnSelectListener listener, OnDeleteListener deleteListener, byte none) {
        super(contentView, 90, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Must be assigned before the adapter is built, because AccountAdapter copies this field
        // in its constructor and would otherwise hold null.
        this.accounts = users;
        this.listView = (ListView)contentView.findViewById(ResourceLib.getViewID("listView"));
        this.accountAdapter = new AccountAdapter(listView.getContext(), listener, deleteListener);
        this.listView.setAdapter(accountAdapter);

    }

    private AreaCodePopup(View contentView, OnSelectListener listener, byte none) {
        super(contentView, 90, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.listView = (ListView)contentView.findViewById(ResourceLib.getViewID("listView"));
        // The adapter is not kept in a field, so the area-code list cannot be reached from outside
        // after creation.
        this.listView.setAdapter(new AreaCodeAdapter(listView.getContext(), listener));
    }

    public final class AccountAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private final List<UserInfo> accounts;
        /**
         * Reassigned on every getView call and only meaningful within that call.
         */
        private AccountViewHolder holder;
        private final OnSelectListener selectListener;
        private final OnDeleteListener deleteListener;

        AccountAdapter(Context context, OnSelectListener listener, OnDeleteListener deleteListener) {
            this.inflater = LayoutInflater.from(context);
            this.accounts = AreaCodePopup.this.accounts;
            this.selectListener = listener;
            this.deleteListener = deleteListener;
        }

        public final int getCount() {
            return accounts.size();
        }

        public final Object getItem(int pos) {
            return accounts.get(pos);
        }

        public final long getItemId(int pos) {
            return pos;
        }

        public final View getView(int pos, View convertView, ViewGroup parent) {
            final UserInfo userInfo = accounts.get(pos);
            // A fresh row gets a new holder, which stores itself as the view tag. A recycled row
            // reuses that tag, so the id lookups happen once per row view.
            if (convertView == null) {
                convertView = inflater.inflate(ResourceLib.getLayoutId("fyos_pop_item_phone_num"), null);
                holder = new AccountViewHolder(convertView);
            } else {
                holder = (AccountViewHolder)convertView.getTag();

            }
            // The row label combines the user's area code and phone number.
            holder.accountText.setText(userInfo.getAreaCode() + userInfo.getPhoneNum());
            // Listeners are set again on every bind; otherwise a recycled row would keep the
            // previous position's UserInfo.
            convertView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // Without a select listener the click does nothing, and the popup is not
                    // dismissed either.
                    if (selectListener != null) {
                        selectListener.onSelect(userInfo);
                        dismiss();
                    }

                }
            });
            // Delete leaves the popup open; the listener owner decides whether to remove the
            // account and refresh the list.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    if(deleteListener!=null){
                        deleteListener.onDelete(userInfo);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Caches a row's views; the constructor stores the holder in the view's tag so getView can
     * reuse it.
     */
    static final class AccountViewHolder {
        RelativeLayout container;
        TextView accountText;
        ImageView deleteButton;

        AccountViewHolder(View view) {
            this.container = (RelativeLayout)view.findViewById(ResourceLib.getViewID("rl_item"));
            this.accountText = (TextView)view.findViewById(ResourceLib.getViewID("tv_email"));
            this.deleteButton = (ImageView)view.findViewById(ResourceLib.getViewID("iv_delete"));
            view.setTag(this);
        }
    }


    public final class AreaCodeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private final List<AreaCode> areaCodes;
        private AreaCodeViewHolder holder;
        private final OnSelectListener selectListener;

        public final int getCount() {
            return this.areaCodes.size();
        }

        public final Object getItem(int pos) {
            return this.getAreaCode(pos);
        }

        private AreaCode getAreaCode(int index) {
            return this.areaCodes.get(index);
        }

        public final long getItemId(int pos) {
            return pos;
        }


        AreaCodeAdapter(Context context, final OnSelectListener selectListener) {
            this.inflater = LayoutInflater.from(context);
            ConfigManager configManager = ConfigManager.getInstance();
            // Falls back to an empty list when the login config or its phonecode list is absent.
            // That gives an empty popup rather than a null failure in getCount.
            this.areaCodes = configManager.loginConfig != null && configManager.loginConfig.phonecode != null ? configManager.loginConfig.phonecode : new ArrayList<>();
            this.selectListener = selectListener;
        }

        public final View getView(int pos, View convertView, ViewGroup parent) {
            final AreaCode areaCode = this.getAreaCode(pos);
            if (convertView == null) {
                convertView = this.inflater.inflate(ResourceLib.getLayoutId("fyos_pop_item_area_code"), null);
                this.holder = new AreaCodeViewHolder(convertView);
            } else {
                this.holder = (AreaCodeViewHolder)convertView.getTag();


            }

            this.holder.areaName.setText(areaCode.name);
            // The code is shown in parentheses after the name; for example, a code of "44"
            // displays as "(44)".
            this.holder.areaCodeText.setText("(" + areaCode.code + ")");
            convertView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    if (selectListener != null) {
                        // Only the code string is reported, not the whole AreaCode entry.
                        selectListener.onSelectAreaCode(areaCode.code);
                        dismiss();
                    }

                }
            });
            return convertView;
        }
    }

    static final class AreaCodeViewHolder {
        TextView areaName;
        TextView areaCodeText;

        AreaCodeViewHolder(View view) {
            this.areaName = (TextView)view.findViewById(ResourceLib.getViewID("tv_area_name"));
            this.areaCodeText = (TextView)view.findViewById(ResourceLib.getViewID("tv_area_code"));
            view.setTag(this);
        }
    }
}
