/*
 * Lists the accounts saved on the device and lets the user switch to, remove or add one.
 * onCreateData brings the database in line with the current login held by SPManager, loads every
 * row into userModels and gives that list to AccountManageAdapter, so later edits to the list
 * appear after notifyDataSetChanged. Tapping another account checks its stored token through
 * checkToken. On success the SPManager login is rewritten, other activities are closed, the cart
 * is reloaded, and the app restarts at FirstPageActivity. An expired token deletes the row and
 * opens AccountAddActivity, whose result comes back through onActivityResult with request code 123
 * and is appended by addAccountSuccess.
 */
package com.quaravik.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaravik.app.R;
import com.quaravik.app.adapter.AccountManageAdapter;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.bean.UserModel;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppManager;
import com.quaravik.app.util.DataBaseHelper;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ShoppingManager;
import com.quaravik.app.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 账号管理页面
 */
public class AccountManageActivity extends MyBaseActivity implements View.OnClickListener {
    @Override
    public int getBaseLayout() {
        return R.layout.activity_account_manage;
    }

    private String currentPhone;
    private ArrayList<UserModel> userModels;
    private AccountManageAdapter adapter;

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        setTitle("切换账号");
        addBackListener(this);
        final SPManager mSPManager = SPManager.getInstance(this);
        final String phone = mSPManager.getLoginPhone();
        // The name passed by the caller takes priority, falling back to the name stored in
        // SPManager when the extra is missing or empty.
        String name = getIntent().getStringExtra("name");
        if (TextUtils.isEmpty(name)) {
            name = mSPManager.getUserName();
        }
        ListView listView = (ListView) findViewById(R.id.listView);
        findViewById(R.id.text).setOnClickListener(this);
        DataBaseHelper dbHelper = new DataBaseHelper(this);
        // Both database updates run before getAllUser, so the loaded list reflects them.
        dbHelper.deleteWhereTokenNull();
        dbHelper.addNewfromOld(phone, mSPManager.getUserToken(), name);
        // userModels is null on first creation; otherwise the existing list is cleared and
        // refilled in place instead of being replaced.
        if (userModels == null) {
            userModels = new ArrayList<>();
        } else {
            userModels.clear();
        }
        userModels.addAll(dbHelper.getAllUser());
        adapter = new AccountManageAdapter(this, userModels);
        // Highlights the row whose phone matches the current login.
        adapter.setSeclectedItem(phone);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserModel model = userModels.get(position);
                String secPhone = model.getPhone();
                // The login phone is read again at tap time rather than taken from creation, so it
                // reflects any change since then.
                String phone = mSPManager.getLoginPhone();
                // Tapping the current account does nothing; only a different account triggers the
                // token check.
                if (!phone.equals(secPhone)) {
                    checkToken(model);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AccountManageActivity.this);
                builder.setTitle("提醒");
                builder.setMessage("您确认删除该账号么？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The current login is checked again when the deletion is confirmed, so
                        // the active account can never be removed.
                        UserModel model = userModels.get(position);
                        String secPhone = model.getPhone();
                        String phone = mSPManager.getLoginPhone();
                        if (phone.equals(secPhone)) {
                            ToastUtil.showShortText("当前登录账户不允许删除");
                            return;
                        }
                        DataBaseHelper dataBaseHelper = new DataBaseHelper(AccountManageActivity.this);
                        // The row is removed from the list only when the database reports at least
                        // one deleted row, keeping the list and table in step.
                        if (dataBaseHelper.delete(secPhone) > 0) {
                            userModels.remove(position);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showShortText("删除失败");
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setCancelable(true);
                AlertDialog dialog = builder.create();
                dialog.show();
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * With newUser set, the account is appended directly instead of reloading from the database.
     * The highlight moves to the new phone, matching the login AccountAddActivity has just saved.
     */
    private void addAccountSuccess(String phone, String name, String token, boolean newUser) {
        DataBaseHelper dbHelper = new DataBaseHelper(this);
        dbHelper.addNewIfExcite(phone, token, name, true);
        if (newUser) {
            UserModel model = new UserModel();
            model.setPhone(phone);
            model.setName(name);
            model.setToken(token);
            userModels.add(model);
        }
        adapter.setSeclectedItem(phone);
        adapter.notifyDataSetChanged();
    }

    private void checkToken(final UserModel model) {
        OKHttpUtils.userinfocheck(model.getToken(), 0, new MyResultCallback<JSONObject>(this, "验证用户信息") {
            @Override
            public void onResponse(JSONObject result) {
                String check_status = result.optString("check_status");
                if ("check_fail".equals(check_status)) {
                    ToastUtil.showShortText("审核不通过");
                } else if ("check_black".equals(check_status)) {
                    ToastUtil.showShortText("您已被加入黑名单");
                } else {
                    ToastUtil.showShortText("登录成功");
                    SPManager spManager = SPManager.getInstance(AccountManageActivity.this);
                    JSONObject jsonObject = result.optJSONObject("address_default");
                    if (jsonObject != null) {
                        spManager.saveAddressInfo(jsonObject.toString());
                    } else {
                        // The stored address is cleared when the account has none, so the previous
                        // account's address does not carry over.
                        spManager.saveAddressInfo(null);
                    }
                    spManager.saveUserCheckPass(check_status);
                    spManager.saveLoginData(model.getToken(), model.getName(), model.getPhone());
                    // Closes every other activity before clearing the cart and requesting cart
                    // data for the new login, then restarts at FirstPageActivity and finishes this
                    // screen.
                    AppManager.getAppManager().finishAllActivityWithout(AccountManageActivity.this);
                    ShoppingManager.getInstance(AccountManageActivity.this).clearGouwuChe();
                    ShoppingManager.getInstance(AccountManageActivity.this).requestData();
                    Intent intent = new Intent(AccountManageActivity.this, FirstPageActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFail(JSONObject response, int status, String msg) {
                boolean result = false;
                // 1002: token expired
                if (status == 1002) {
                    result = true;
                }
                // Only the expiry status removes the account: the row is deleted, the list is
                // reloaded, the add screen opens, and the toast shows the expiry message. Any
                // other failure only shows the server's message.
                if (result) {
                    msg = "该账号已过期,请重新登录";
                    DataBaseHelper dbHelper = new DataBaseHelper(AccountManageActivity.this);
                    dbHelper.delete(model.getPhone());
                    // Refilling the same list object keeps it the one the adapter displays, so
                    // notifyDataSetChanged picks up the reload.
                    if (userModels == null) {
                        userModels = new ArrayList<UserModel>();
                    } else {
                        userModels.clear();
                    }
                    userModels.addAll(dbHelper.getAllUser());
                    adapter.notifyDataSetChanged();
                    toAddAccount();
                }
                ToastUtil.showShortText(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 matches the request code used in toAddAccount; the phone, name and token extras are
        // the ones AccountAddActivity.getUserInfo puts on its result intent.
        if (resultCode == RESULT_OK && requestCode == 123) {
            String phone = data.getStringExtra("phone");
            String name = data.getStringExtra("name");
            String token = data.getStringExtra("token");
            // newUser is always true here, because AccountAddActivity rejects phones already in
            // the database, so the returned account is not yet in the list.
            addAccountSuccess(phone, name, token, true);
        }
    }

    private void toAddAccount() {
        startActivityForResult(new Intent(AccountManageActivity.this, AccountAddActivity.class), 123);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text:
                toAddAccount();
                break;
            case R.id.left:
                finish();
                break;
        }
    }
}
