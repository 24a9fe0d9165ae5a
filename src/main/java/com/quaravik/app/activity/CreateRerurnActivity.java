/*
 * Runs the screen for filing a return or refund request against one order. The order id and type
 * come from the launching intent; the order details fetched from the server fill the list of
 * returnable goods and gifts and fix the return type. Photos for the request are attached through
 * a grid of up to five slots: tapping a slot records its position in ImageSecIndex and sets
 * permissionNextStep, then the camera or gallery result is written back into that slot in
 * uploadBeens. On submit the checked goods are encoded, the refundable price is shown for
 * confirmation, pending photos are uploaded one at a time by checkImageUpdate, and
 * requestAddTicket then posts the request with the uploaded file names.
 */
package com.quaravik.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.adapter.ImgSecAdapter;
import com.quaravik.app.adapter.ReturnGoodAddpter;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.bean.ReturnGoodBean;
import com.quaravik.app.bean.newV.UploadBean;
import com.quaravik.app.dialog.CancelReasonDialog;
import com.quaravik.app.dialog.CreateReturnPriceDialog;
import com.quaravik.app.dialog.SingleDialog;
import com.quaravik.app.listener.IntResultListener;
import com.quaravik.app.listener.StringResultListener;
import com.quaravik.app.listener.ViewResultListener;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.AppUtils;
import com.quaravik.app.util.Constants;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.view.MyListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateRerurnActivity extends MyBaseActivity{
    private CheckBox mCheckView;
    private MyListView mListView;
    private TextView reasonTV;
    private TextView returenTypeTV;
    private EditText mEditText;
    private RecyclerView mRecyclerView;
    private ArrayList<ReturnGoodBean> returnGoods;
    private String orderID;
    private ReturnGoodAddpter addpter;
    private ImgSecAdapter imgSecAdapter;
    /**
     * returnType is sent with the request; initData overwrites the default of 1 with 2 unless the
     * order status is 2 and payment_type is non-zero.
     */
    private int orderType,returnType=1;
    private ArrayList<UploadBean> uploadBeens;
    /**
     * Grid position of the photo slot being edited; it selects the UploadBean that receives the
     * result and also names the camera temp file, so it must not change between launching the
     * camera and onActivityResult.
     */
    private int ImageSecIndex;
    /**
     * 1 means take a photo and 2 means pick from the gallery; it chooses both the permissions
     * checked and the action run once they are granted.
     */
    private int permissionNextStep;
    private final String[] permissionsSTORAGECAMERA = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
    private final String[] permissionsSTORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Rebuilt by checkRequiredPermission on each check to hold only the permissions not yet
     * granted.
     */
    private ArrayList<String> permissionsList = new ArrayList<>();

    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    protected static final int TAKE_PHOTO = 101;
    protected static final int SELECT_PHOTO = 102;

    @Override
    public int getBaseLayout() {
        return R.layout.act_create_return;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        setTitle("申请退款");
        addBackListener(clickListener);
        initView();
        Intent in=getIntent();
        orderID=in.getStringExtra("orderID");
        orderType=in.getIntExtra("type",0);
        requestData();
    }
    private void initView(){
        mCheckView=(CheckBox)findViewById(R.id.checkbox);
        mListView=(MyListView)findViewById(R.id.openList);
        reasonTV=(TextView)findViewById(R.id.tv00);
        returenTypeTV=(TextView)findViewById(R.id.tv03);
        mEditText=(EditText)findViewById(R.id.edit);
        reasonTV.setOnClickListener(clickListener);

        mRecyclerView=(RecyclerView)findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,5));

        findViewById(R.id.btn).setOnClickListener(clickListener);

        uploadBeens=new ArrayList<>();
        // Starts with one empty UploadBean so the grid shows a single blank slot to tap; showImage
        // appends a new blank slot whenever a blank one is filled.
        uploadBeens.add(new UploadBean());
        setAdapter();
    }

    /**
     * Builds the image adapter and registers the slot tap listener only on the first call; later
     * calls just refresh the grid.
     */
    public void setAdapter(){
        if (imgSecAdapter == null) {
            imgSecAdapter = new ImgSecAdapter(this,uploadBeens);
            mRecyclerView.setAdapter(imgSecAdapter);
            imgSecAdapter.addIntViewResultListener(resultListener);

        }else {
            imgSecAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Shared by the back control, the reason label and the submit button, told apart by view id.
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.left:
                    finish();
                    break;
                case R.id.tv00:
                    showrReasonDialog();
                    break;
                case R.id.btn:
                    submit();
                    break;
            }
        }
    };

    /**
     * Loads the order details; a failed or empty response closes the screen, since nothing can be
     * returned without the item list.
     */
    private void requestData(){
        String token= SPManager.getInstance().getUserToken();
        OKHttpUtils.getOrderDetails(token, orderID, orderType, new MyResultCallback<JSONObject>(CreateRerurnActivity.this,"获取订单信息",true) {
            @Override
            public void onFail(JSONObject response, int status, String msg) {
                ToastUtil.showShortText(msg);
                finish();
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response==null){
                    ToastUtil.showShortText("数据格式错误");
                    finish();
                }else {
                    initData(response);
                    // An order with no item or gift whose valid_number is above zero cannot be
                    // returned, so the user is told and the screen closes with RESULT_OK.
                    if (returnGoods==null || returnGoods.size()<=0){
                        final SingleDialog dialog=new SingleDialog(CreateRerurnActivity.this);
                        dialog.getLeftBtn("我知道了").setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                CreateRerurnActivity.this.setResult(RESULT_OK);
                                CreateRerurnActivity.this.finish();
                            }
                        });
                        dialog.getMsgTextView().setText("此订单暂无可退商品");
                        dialog.show();
                    }else {
                        serAdapter();
                    }
                }
            }
        });
    }

    /**
     * Fills returnGoods from item_list and the optional gift_list, keeping only entries with
     * valid_number above zero, and picks the return type.
     */
    private void initData(JSONObject response){
        JSONArray goodsArray=response.optJSONArray("item_list");
        if (goodsArray==null){
            ToastUtil.showShortText("商品信息丢失");
            finish();
            return;
        }

        // Only when part_return is non-zero does the select-all checkbox get its listener and
        // become enabled, and the same flag is passed to each bean.
        boolean part_return = response.optInt("part_return") != 0;
        if (part_return){
            mCheckView.setOnCheckedChangeListener(changeListener);
            mCheckView.setEnabled(true);
        }else {
            ToastUtil.showShortText("此单不允许部分退");
        }
        int statusNum=response.optInt("status");
        int payment_type=response.optInt("payment_type");
        // payment_type 0 always gives return goods only with type 2; otherwise status 2 gives
        // refund only with type 1 and any other status gives return and refund with type 2.
        if (payment_type==0){
            returenTypeTV.setText("仅退货");
            setTitle("申请退货");
            returnType=2;
        }else if (statusNum==2){
            returenTypeTV.setText("仅退款");
            returnType=1;
        }else {
            returenTypeTV.setText("退货退款");
            returnType=2;
        }
        // The list is reused and cleared rather than replaced, because the goods adapter holds
        // this same list instance.
        if (returnGoods==null){
            returnGoods=new ArrayList<>();
        }else {
            returnGoods.clear();
        }
        int goodsArraySize=goodsArray.length();
        for (int i=0;i<goodsArraySize;i++){
            JSONObject jsonObject=goodsArray.optJSONObject(i);
            if (jsonObject.optInt("valid_number")>0){
                ReturnGoodBean mGoodsBean=new ReturnGoodBean();
                mGoodsBean.handleGoodsJson(jsonObject,part_return);
                returnGoods.add(mGoodsBean);
            }
        }

        goodsArray=response.optJSONArray("gift_list");
        if (goodsArray!=null){
            int goodsArraySize1=goodsArray.length();
            for (int i=0;i<goodsArraySize1;i++){
                JSONObject jsonObject=goodsArray.optJSONObject(i);
                if (jsonObject.optInt("valid_number")>0){
                    ReturnGoodBean mGoodsBean=new ReturnGoodBean();
                    mGoodsBean.handleGiftJson(jsonObject,part_return);
                    returnGoods.add(mGoodsBean);
                }
            }
        }
    }
    /**
     * Select-all: sets isCheck on every returnable bean to the checkbox state and redraws the
     * goods list.
     */
    private CompoundButton.OnCheckedChangeListener changeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId()==R.id.checkbox){
                for (ReturnGoodBean bean:returnGoods){
                    bean.isCheck=isChecked;
                }
                addpter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Walks uploadBeens from index i by recursion, uploading each slot that has a local file but
     * no server path, then calls requestAddTicket with the index it stopped at. Index 5 is the
     * slot limit and always ends the walk. Example: slots [photo A, photo B, blank] upload A at 0
     * and B at 1, and at i=2 the trailing blank slot ends the walk with requestAddTicket(2).
     */
    private void checkImageUpdate(final int i, final String items, final String resaon){
        if (5==i){
            requestAddTicket(5,items,resaon);
        }else {
            int size=uploadBeens.size();
            final UploadBean bean=uploadBeens.get(i);
            // The trailing blank slot is the add placeholder, so reaching it means every real
            // photo has been visited.
            if (i==size-1 && TextUtils.isEmpty(bean.getServerPath()) && TextUtils.isEmpty(bean.getLocalPath())){
                requestAddTicket(i,items,resaon);
            }else{
                if (TextUtils.isEmpty(bean.getServerPath())&&!TextUtils.isEmpty(bean.getLocalPath())){
                    String token= SPManager.getInstance(this).getUserToken();
                    OKHttpUtils.uploadFile(token, bean.getLocalPath(), new MyResultCallback<JSONObject>(this,"上传图片…") {
                        @Override
                        public void onFail(JSONObject response, int error, String msg) {
                            ToastUtil.showShortText(msg);
                            // A failed upload does not stop the walk; requestAddTicket later finds
                            // the slot still without a server name and offers a retry.
                            checkImageUpdate(i+1,items,resaon);
                        }

                        @Override
                        public void onResponse(JSONObject response) {
                            JSONObject jsonObject=response.optJSONObject("file");
                            String fileName=jsonObject.optString("name");
                            if (!TextUtils.isEmpty(fileName)){
                                // The server's small path marks the slot as uploaded so a retry
                                // skips it, and the name is what the request sends.
                                bean.setServerPath(jsonObject.optString("small"));
                                bean.setServerName(fileName);
                                checkImageUpdate(i+1,items,resaon);
                            }else {
                                ToastUtil.showShortText("上传图片失败");
                                checkImageUpdate(i+1,items,resaon);
                            }
                        }
                    });
                }else {
                    // Slots already uploaded, or with no local file, are skipped.
                    checkImageUpdate(i+1,items,resaon);
                }
            }
        }
    }
    /**
     * Validates the reason and the checked goods, asks the server for the refundable price, and
     * after the user confirms in the price dialog starts the photo upload walk at slot 0.
     */
    private void submit(){
        final String resaon=reasonTV.getText().toString().trim();
        if (TextUtils.isEmpty(resaon)){
            ToastUtil.showShortText("请选择退款原因");
            return;
        }
        // The label still showing its default prompt text counts as no reason chosen.
        if ("请选择".equals(resaon)){
            ToastUtil.showShortText("请选择退款原因");
            return;
        }
        // Encodes each checked bean as order item id, colon, chosen count, comma; for example
        // items 11 with count 2 and 12 with count 1 give "11:2,12:1," before the trailing comma is
        // cut.
        StringBuffer itemsSb=new StringBuffer();
        for (ReturnGoodBean bean:returnGoods){
            if (bean.isCheck){
                itemsSb.append(bean.getOrder_item_id()+":"+bean.userNum);
                itemsSb.append(",");
            }
        }
        // Any checked entry adds at least four characters, so a length under 2 means nothing was
        // checked.
        if (itemsSb.length()<2){
            ToastUtil.showShortText("请选择要退的商品");
            return;
        }
        itemsSb.delete(itemsSb.length()-1,itemsSb.length());
        final String items=itemsSb.toString();
        String token= SPManager.getInstance(CreateRerurnActivity.this).getUserToken();
        OKHttpUtils.ticketPrice(token, orderID, items, new MyResultCallback<JSONObject>(CreateRerurnActivity.this,"获取可退金额") {
            @Override
            public void onFail(JSONObject response, int error, String msg) {
                ToastUtil.showShortText(msg);
            }

            @Override
            public void onResponse(JSONObject response) {
                final CreateReturnPriceDialog dialog=new CreateReturnPriceDialog(CreateRerurnActivity.this);
                dialog.showWithPrice(response.optInt("price"));
                dialog.addListener(new IntResultListener() {
                    @Override
                    public void result(int result) {
                        dialog.dismiss();
                        checkImageUpdate(0,items,resaon);
                    }
                });
            }
        });
    }
    /**
     * Joins the server names of slots 0 to imgIndex-1 with commas and posts the request; if any
     * slot in that range still has a local file but no server name, it asks to retry instead.
     */
    private void requestAddTicket(int imgIndex, final String items, final String resaon){
        boolean canNextRequest=true;
        StringBuffer sb=new StringBuffer();
        for (int i=0;i<imgIndex;i++){
            UploadBean bean=uploadBeens.get(i);
            if (!TextUtils.isEmpty(bean.getServerName())){
                sb.append(bean.getServerName());
                sb.append(",");
            }else if (!TextUtils.isEmpty(bean.getLocalPath())){
                canNextRequest=false;
                break;
            }
        }
        if (canNextRequest){
            // images stays null when no photo was uploaded, so no empty string is sent.
            String images=null;
            if (sb.length()>0){
                sb.delete(sb.length()-1,sb.length());
                images=sb.toString();
            }
            String des=mEditText.getText().toString().trim();
            String token=SPManager.getInstance(this).getUserToken();
            OKHttpUtils.ticketAdd(token, orderID, returnType, items, resaon, images, des, new MyResultCallback<String>(this,"申请退款中...") {
                @Override
                public void onFail(String response, int error, String msg) {
                    ToastUtil.showShortText(msg);
                }

                @Override
                public void onResponse(String response) {
                   showAlertDialog("退款工单创建成功，请等待系统审核", null, "我知道了", new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           // Sets the shared flag so the order detail screen reloads after this
                           // screen closes.
                           Constants.needRefreshOrderDetail=true;
                           finish();
                       }
                   });
                }
            });
        }else {
            showAlertDialog("部分图片上传失败，是否重试？", "取消", "重试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retrying restarts the walk at slot 0; slots uploaded earlier already have a
                    // server path and are skipped, so only the failed ones are sent again.
                    checkImageUpdate(0,items,resaon);
                }
            });
        }
    }
    /**
     * The chosen reason is stored only as the label text, which submit reads back and validates.
     */
    private void showrReasonDialog(){
        CancelReasonDialog dialog=new CancelReasonDialog(this);
        dialog.showWithCall(new StringResultListener() {
            @Override
            public void result(String text) {
                reasonTV.setText(text);
            }
        });
    }
    /**
     * Creates the goods adapter only once; later loads reuse it and refresh, since it wraps the
     * same returnGoods list.
     */
    private void serAdapter(){
        if (addpter==null){
            addpter=new ReturnGoodAddpter(this,returnGoods);
            mListView.setAdapter(addpter);
        }else {
            addpter.notifyDataSetChanged();
        }
    }

    /**
     * Turns the tapped grid cell into its adapter position so the chosen photo goes into the
     * matching UploadBean.
     */
    private ViewResultListener resultListener=new ViewResultListener() {
        @Override
        public void result(View view) {
            ImageSecIndex=mRecyclerView.getChildAdapterPosition(view);
            showImageSec(ImageSecIndex);
        }
    };

    /**
     * Shows a bottom sheet across the full display width offering camera, gallery or cancel; each
     * choice sets permissionNextStep before the permission check so the check and the follow-up
     * action match it.
     */
    private void showImageSec(int i){
        ImageSecIndex=i;
        final AlertDialog mDialog = new AlertDialog.Builder(this).create();
        mDialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(this).inflate(R.layout.select_photo_dialog, null);
        mDialog.show();
        mDialog.setContentView(view);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView tv_take_photo = (TextView) view.findViewById(R.id.tv_take_photo);
        TextView tv_phone_photo = (TextView) view.findViewById(R.id.tv_phone_photo);
        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();

            }
        });
        //拍照
        tv_take_photo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();
                permissionNextStep=1;
                checkPermission();
            }
        });
        //选择图片
        tv_phone_photo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();
                //本地相册
                permissionNextStep=2;
                checkPermission();
            }
        });
    }
    /**
     * Before Android 6.0 permissions are granted at install time, so the chosen action runs at
     * once; from 6.0 on only the missing ones are requested and the action waits for
     * onRequestPermissionsResult.
     */
    private void checkPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkRequiredPermission(CreateRerurnActivity.this);
            if (permissionsList.size() > 0) {
                ActivityCompat.requestPermissions(CreateRerurnActivity.this, permissionsList.toArray(new String[permissionsList.size()]),REQUEST_CODE_ASK_PERMISSIONS);
            }else {
                permissionNextStep();
            }
        }else {
            permissionNextStep();
        }
    }
    /**
     * The camera needs storage and camera permissions, the gallery only storage; only the ones not
     * yet granted are collected.
     */
    private void checkRequiredPermission(Activity activity){
        permissionsList.clear();
        String[] permissionsArray=null;
        if (1==permissionNextStep){
            permissionsArray=permissionsSTORAGECAMERA;
        }else if (2==permissionNextStep){
            permissionsArray=permissionsSTORAGE;
        }
        for (String permission : permissionsArray) {
            if (ContextCompat.checkSelfPermission(activity,permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Proceeds only when every requested permission was granted.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            if (grantResults.length > 0) {
                boolean requestResult=true;
                for (int grantResult:grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        requestResult=false;
                    }
                }
                if (requestResult){
                    permissionNextStep();
                }else {
                    // A denied permission for which no rationale should be shown has been refused
                    // permanently, so asking again would have no effect and the user is sent to
                    // the app settings page instead; otherwise the request is explained and
                    // retried.
                    boolean hintRequest=true;
                    for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[i])) {
                            hintRequest=false;
                        }
                    }
                    if (hintRequest){
                        showAlertDialog("为了使用相机,需要开启存储和相机权限", "取消", "开启授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkPermission();
                            }
                        });
                    }else {
                        showAlertDialog("请在-应用设置-权限-中，允许示例商城使用相机和存储权限", "取消", "手动授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("package:" + getPackageName());
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
        }
    }
    /**
     * Opens any app that can pick an image; the result arrives in onActivityResult as a content
     * Uri under SELECT_PHOTO.
     */
    private void sel_pictures()
    {
        Intent intent=new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_PHOTO);
    }

    /**
     * Prepares an empty temp file named after the slot, for example slot 2 gives "2temp.jpg" in
     * the app folder on external storage, and asks the camera to write the full-size photo there.
     * Nothing happens when external storage is not mounted.
     */
    private void take_pictures() {
        if ((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {

            String saveDir = Environment.getExternalStorageDirectory() + "/xingshui";
            String fileName=ImageSecIndex+"temp.jpg";
            File takePicFile = new File(saveDir, fileName);
            // An old file for the same slot is deleted so the camera writes into a fresh file;
            // when none exists, the folder is created first so createNewFile can succeed.
            if (takePicFile.exists()){
                takePicFile.delete();
            }else {
                takePicFile.getParentFile().mkdirs();
            }
            try {
                takePicFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.showShortText("创建图片文件失败");
                return;
            }
            Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri;
            // From API 24 a file Uri passed to another app throws FileUriExposedException, so a
            // FileProvider content Uri is used and the camera is granted read access to it.
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(this, "com.quaravik.app.fileprovider", takePicFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(takePicFile);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
            startActivityForResult(intent, TAKE_PHOTO);
        }
    }
    /**
     * Runs the action recorded in permissionNextStep; it is reached either directly or after the
     * permission dialog.
     */
    private void permissionNextStep(){
        if (1==permissionNextStep){
            take_pictures();
        }
        else if (2==permissionNextStep){
            sel_pictures();
        }
    }
    /**
     * Stores the path in the current slot. Filling a blank slot appends a new blank slot while
     * there are fewer than five, so the grid keeps one add cell until the limit; replacing an
     * existing photo adds nothing.
     */
    private void showImage(String picturePath){
        if (ImageSecIndex<=uploadBeens.size()){
            UploadBean bean=uploadBeens.get(ImageSecIndex);
            if (TextUtils.isEmpty(bean.getLocalPath()) && TextUtils.isEmpty(bean.getServerPath()) && uploadBeens.size()<5){
                uploadBeens.add(new UploadBean());
            }
            bean.setLocalPath(picturePath);
            imgSecAdapter.notifyDataSetChanged();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String picturePath=null;
            if ((SELECT_PHOTO==requestCode) && (data != null)) {
                Uri picture= data.getData();
                // The gallery returns a content Uri, which AppUtils.getPath turns into a file path
                // so it can be uploaded later.
                picturePath= AppUtils.getPath(this, picture);
            }
            if ((TAKE_PHOTO==requestCode)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                // The camera returns no path, so it is rebuilt from the same folder and
                // ImageSecIndex that take_pictures used.
                picturePath = Environment.getExternalStorageDirectory() + "/xingshui/"+ImageSecIndex+"temp.jpg";
            }
            // An empty path means the Uri could not be resolved or no data came back, so the slot
            // is left unchanged.
            if (TextUtils.isEmpty(picturePath)){
                ToastUtil.showShortText("选择或拍照失败");
            }else {
                showImage(picturePath);
            }
        }
    }
}
