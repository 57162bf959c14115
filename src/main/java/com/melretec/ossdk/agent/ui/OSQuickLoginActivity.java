/*
 * Shows the most recent saved quick-login account and lets the user log in with it, pick another
 * saved account from a drop-down list, or go to a different login screen. onCreate wires the
 * buttons, registers an account-change listener and builds the popup list, then reloadUsers makes
 * the first saved record currentUser. The login button checks currentUser's stored credentials
 * through ServerApi. If the check fails, the user is sent to the email or phone login screen based
 * on the nickname. The listener added here is removed again in onDestroy.
 */
package com.melretec.ossdk.agent.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melretec.ossdk.agent.FoyoOSSDK;
import com.melretec.ossdk.agent.account.EventReporter;
import com.melretec.ossdk.agent.account.ServerApi;
import com.melretec.ossdk.agent.account2.UserAccountAdapter;
import com.melretec.ossdk.agent.monitor.AccountListener;
import com.melretec.ossdk.agent.monitor.AccountMonitor;
import com.melretec.ossdk.agent.listener.OSCheckLoginListener;
import com.melretec.ossdk.agent.listener.OSLoginListener;
import com.melretec.ossdk.agent.manager.ActivityStack;
import com.melretec.ossdk.agent.model.LoginRequest;
import com.melretec.ossdk.agent.model.UserInfo;
import com.melretec.ossdk.agent.util.AccountUtil;
import com.melretec.ossdk.agent.util.Config;
import com.melretec.ossdk.agent.util.ErrorLogger;
import com.melretec.ossdk.agent.util.ResourceLib;
import com.melretec.ossdk.agent.util.ToastUtil;

import java.util.List;

public class OSQuickLoginActivity extends UiState {

    List<UserInfo> userList;
    ListView userListView;
    PopupWindow userPopup;
    UserAccountAdapter userAdapter;
    UserInfo currentUser;
    RelativeLayout accountLayout;
    /**
     * Time in ms of the last accepted login tap; starting at 0 lets the first tap pass the
     * 2-second guard.
     */
    long lastLoginClickTime = 0;
    /**
     * Read from the "isVisible" extra; reloadUsers uses it to show or hide the back button, and
     * start passes false.
     */
    private boolean backVisible;
    private TextView accountText;
    private ImageView backButton;
    private ImageView multiAccountButton;
    private AccountListener accountListener;

    /**
     * Opens this screen with loginType 0 and the back button hidden.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, OSQuickLoginActivity.class);
        intent.putExtra("loginType", 0);
        intent.putExtra("isVisible", false);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceLib.getLayoutId("fyos_activity_quick_login"));
        backVisible = (Boolean) getIntent().getExtras().get("isVisible");
        backButton = (ImageView) findViewById(ResourceLib.getViewID("iv_back"));
        multiAccountButton = (ImageView) findViewById(ResourceLib.getViewID("iv_multi_account"));
        accountText = (TextView) findViewById(ResourceLib.getViewID("tv_account"));
        accountLayout = (RelativeLayout) findViewById(ResourceLib.getViewID("rela_account"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(ResourceLib.getViewID("iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close tells the SDK login listener, if set, that login was cancelled, then
                // clears and pops the activity stack.
                OSLoginListener listener = FoyoOSSDK.getInstance().getLoginListener();
                if (listener != null) {
                    listener.osLoginCancel();
                } else {
                    Log.e("OSSDK", "osLoginListener is null");
                }
                ActivityStack.clear();
                ActivityStack.popAll();
            }
        });
        findViewById(ResourceLib.getViewID("btn_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentUser == null) {
                    return;
                }
                // A tap is acted on only when more than 2000 ms have passed since the last
                // accepted one; e.g. accepted at 10,000 ms, a tap at 11,500 is ignored (1,500 is
                // not > 2,000), one at 12,100 goes through and resets the time.
                if (System.currentTimeMillis() - lastLoginClickTime > 2000) {
                    lastLoginClickTime = System.currentTimeMillis();
                    if (currentUser != null) {
                        ServerApi.getInstance().requestCheckLogin(activity, currentUser.getUserId(), currentUser.getToken(), currentUser.getPassword(), currentUser.getTag(), new OSCheckLoginListener() {
                            @Override
                            public void checkSuccess(LoginRequest response) {
                                // A passed check records the login via ErrorLogger and reports
                                // statistic "105".
                                ErrorLogger.loginOrUpgrade(activity);
                                EventReporter.getInstance().reportStatistic("105", null, 0);
                            }

                            @Override
                            public void checkFailed() {
                                // A failed check means the saved session is expired. A nickname
                                // containing "@" opens email login with fromType 1, anything else
                                // phone login with fromType 0. Both routes set Config.loginType to
                                // 49 and pass currentUser as "currUserInfo".
                                ToastUtil.showCustomToast(ResourceLib.getStringFormResouse("fyos_login_expired"));
                                if (currentUser.getNickName().contains("@")) {
                                    Config.loginType = 49;
                                    Intent intent = new Intent(activity, OSEmailLoginActivity.class);
                                    intent.putExtra("loginType", loginType);
                                    intent.putExtra("fromType", 1);
                                    intent.putExtra("currUserInfo", currentUser);
                                    startActivity(intent);
                                } else {
                                    Config.loginType = 49;
                                    Intent intent = new Intent(activity, OSPhoneLoginActivity.class);
                                    intent.putExtra("loginType", loginType);
                                    intent.putExtra("fromType", 0);
                                    intent.putExtra("currUserInfo", currentUser);
                                    startActivity(intent);
                                }
                                // Once the re-login screen is started, this activity is taken off
                                // the activity stack.
                                ActivityStack.clear();
                                ActivityStack.remove(activity);
                            }
                        });
                    }
                    // Reported on every accepted tap, whatever the check's outcome.
                    EventReporter.getInstance().reportStatistic("104", null, 0);
                }
            }
        });
        findViewById(ResourceLib.getViewID("rela_other_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with request code 1000; onActivityResult closes this screen when it
                // returns result code 2000.
                Intent intent = new Intent(activity, OS3LoginActivity.class);
                intent.putExtra("isVisible", true);
                intent.putExtra("loginType", 0);
                startActivityForResult(intent, 1000);
            }
        });
        multiAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button toggles the list, so a tap while it is showing only dismisses
                // it.
                if (userPopup.isShowing()) {
                    userPopup.dismiss();
                    return;
                }
                // Records are re-read on each open, and the list appears only with more than one
                // account, since a single record is already the one shown.
                userList = AccountUtil.getQuickRecords();
                if (userList.size() > 1) {
                    // The adapter is built once and reused; later opens update its excludedUser to
                    // the current selection and refresh its data.
                    if (userAdapter == null) {
                        userAdapter = new UserAccountAdapter(activity, currentUser);
                        userAdapter.popupWindow = userPopup;
                        userAdapter.setUsers(userList);
                        userListView.setAdapter(userAdapter);
                    } else {
                        userAdapter.excludedUser = currentUser;
                        userAdapter.setUsers(userList);
                        userAdapter.notifyDataSetChanged();
                    }
                    // Sized to the account row's width, replacing the 90 px set at creation, and
                    // dropped down beneath it.
                    userPopup.setWidth(accountLayout.getWidth());
                    userPopup.setFocusable(true);
                    userPopup.showAsDropDown(accountLayout);
                    userPopup.update();
                }
            }
        });

        // Account Monitor
        {
            accountListener = new AccountListener() {
                @Override
                public void onAccountChanged() {
                    // If accounts change elsewhere and no saved record remains, this screen
                    // closes; otherwise the list reloads and the selection resets to the first
                    // record.
                    if (AccountUtil.getQuickRecords().isEmpty()) {
                        activity.finish();
                    } else {
                        reloadUsers();
                    }
                }
            };
            AccountMonitor.clearHelper.clear();
            AccountMonitor.addListener(accountListener);
        }

        View userLayout = LayoutInflater.from(this).inflate(ResourceLib.getLayoutId("fyos_list_user"), null);
        userListView = (ListView) userLayout.findViewById(ResourceLib.getViewID("lv_userlist"));
        // The transparent background with outside-touchable and focusable set lets a touch outside
        // the list dismiss it.
        userPopup = new PopupWindow(userLayout, 90, WindowManager.LayoutParams.WRAP_CONTENT);
        userPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        userPopup.setOutsideTouchable(true);
        userPopup.setFocusable(true);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (userListView == null) {
                    return;
                }
                // The tapped row's position indexes userList; that record becomes current, its
                // icon and text are shown, and the list closes.
                currentUser = userList.get(position);
                showAccountIcon();
                showAccountName();
                userPopup.dismiss();
            }
        });
        userPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // Fills in the first account only after all views and the popup exist.
        reloadUsers();
    }

    /**
     * With no records, currentUser keeps its previous value (null on first load); showAccountName
     * is skipped and showAccountIcon returns early on null.
     */
    final void reloadUsers() {
        backButton.setVisibility(backVisible ? View.VISIBLE : View.INVISIBLE);
        userList = AccountUtil.getQuickRecords();
        if (!userList.isEmpty()) {
            currentUser = userList.get(0);
            showAccountName();
        }
        showAccountIcon();
        accountText.setHint("");
    }

    /**
     * Tag 0 shows the email and tag 1 area code plus phone number with no separator, e.g. "44" and
     * "7000" give "447000"; other tags leave the text unchanged. Callers must ensure currentUser
     * is non-null.
     */
    final void showAccountName() {
        if (currentUser.getTag() == 0) {
            accountText.setText(currentUser.getEmail());
        } else if (currentUser.getTag() == 1) {
            accountText.setText(currentUser.getAreaCode() + currentUser.getPhoneNum());
        }
    }

    /**
     * Tag 0 gets the email icon, every other tag the phone icon. setCompoundDrawables draws with
     * the drawable's bounds, so they are set to its minimum size first.
     */
    final void showAccountIcon() {
        if (currentUser == null)
            return;
        Drawable leftDrawable = getResources().getDrawable(currentUser.getTag() == 0 ? ResourceLib.getDrawableId("fyos_icon_email") : ResourceLib.getDrawableId("fyos_phone"));
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        accountText.setCompoundDrawables(leftDrawable, null, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request or result code leaves this screen open.
        if (requestCode == 1000 && resultCode == 2000) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps account changes from calling finish or reloadUsers on a destroyed
        // activity.
        if (accountListener != null) {
            AccountMonitor.clearHelper.clear();
            AccountMonitor.removeListener(accountListener);
        }
    }
}
