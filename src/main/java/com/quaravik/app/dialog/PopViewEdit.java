/*
 * A full-screen popup that asks for one whole number. Callers set titles, hints and the upper
 * bound through the setters, show it over a parent view, and get the accepted value through
 * OnOkClickListener. OK trims the text and accepts it only if it parses as an int between 0 and
 * the bound inclusive; otherwise it shows a toast. Cancel and an accepted OK hide the popup. Its
 * views come from pop_edit and are bound by ButterKnife in the constructor.
 */
package com.quaravik.app.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quaravik.app.R;
import com.quaravik.app.util.StringUtils;

public class PopViewEdit extends PopViewBase implements View.OnClickListener {

    @Bind(R.id.btn_cancel) Button btn_cancel;
    @Bind(R.id.btn_ok) Button btn_ok;
    @Bind(R.id.et_title) EditText et_title;
    @Bind(R.id.et_title_two) EditText et_title_two;
    @Bind(R.id.tv_title_two) TextView tv_title_two;
    @Bind(R.id.tv_title) TextView tv_title;
    @Bind(R.id.tv_sub_title) TextView tv_sub_title;
    private String  notice = "";
    private boolean canBeNone;
    private Context context;
    /**
     * Upper bound for OK. It is 0 until setNumber is called, so only "0" is accepted then.
     */
    private int maxNum;
    private int minLength;


    /**
     * ButterKnife.bind must run before initViews, which uses the bound buttons. initPopView from
     * the base sizes and configures the window.
     */
    public PopViewEdit(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View conentView = inflater.inflate( R.layout.pop_edit,null);
        setContentView(conentView);
        ButterKnife.bind(this, conentView);

        initPopView();
        initViews();
    }

    private void initViews() {
        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    /**
     * Acts as a toggle: a second call while showing closes the popup. On show, the keyboard is
     * requested for the first field.
     */
    public void show(View parent){
        if (!isShowing()){
            //设置窗口显示的位置
            showAtLocation(parent, Gravity.FILL, 0, 0);
            StringUtils.showSoftInput(et_title);
        } else {
            this.dismiss();
        }
    }

    public void hide(){
        if (isShowing()){
            dismiss();
        }
    }

    public void setCanBeNone(boolean canBeNone) {
        this.canBeNone = canBeNone;
    }

    public void setTitle(String title){
        tv_title.setText(title);
    }

    public void setSubTitle(String subTitle){
        tv_sub_title.setText(subTitle);
    }

    public void setSubTitleVisible(boolean visible){
        tv_sub_title.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * Expects non-null text, because its length places the cursor at the end.
     */
    public void setEditText(String editText){
        et_title.setText(editText);
        et_title.setSelection(editText.length());
    }

    /**
     * Replaces any filters already on the field with a single length cap.
     */
    public void setEditTextMax(int editTextMax){
        et_title.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editTextMax)});
    }

    public void setMinText(int minText){
        minLength = minText;
    }

    public void showTowView(boolean is){
        et_title_two.setVisibility(is ? View.VISIBLE : View.GONE);
        tv_title_two.setVisibility(is ? View.VISIBLE : View.GONE);
    }

    public void setHintOne(String hintOne){
        et_title.setHint(hintOne);
    }

    public void setHintTwo(String hintTwo){
        et_title_two.setHint(hintTwo);
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setNumber(int number) {
        this.maxNum = number;
    }

    public void setPhoneInputType(int inputType){
        et_title.setInputType(inputType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancel:
                hide();
                break;
            case R.id.btn_ok:
                // Trimmed text is checked in order. Empty text gives the edit_none_error toast,
                // and a non-int gives a toast with the subtitle text, as does a value below 0 or
                // above maxNum. With maxNum 10, "10" passes and "11" is rejected, and the popup
                // stays open after every rejection.
                String content = et_title.getText().toString().trim();
                if("".equals(content)) {
                    showToast(context, context.getString(R.string.edit_none_error));
                    return;
                }
                int number;
                try {
                    number = Integer.parseInt(content);
                } catch (NumberFormatException e) {
                    showToast(context, tv_sub_title.getText().toString());
                    return;
                }
                if(number<0||number>maxNum){
                    showToast(context, tv_sub_title.getText().toString());
                    return;
                }
                // Exceptions from the listener are swallowed so the popup still hides.
                try {
                    if (onOkClickListener != null)onOkClickListener.onOkClick(number);
                } catch (Exception e) {}
                hide();
                break;
        }
    }

    public interface OnOkClickListener {
        void onOkClick(int num);
    }

    private OnOkClickListener onOkClickListener;
    /**
     * Holds one listener, and a new one replaces the old. Without one, a valid OK just hides the
     * popup.
     */
    public void setOnOkClickListener(OnOkClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
    }

    private OnTwoOkClickListener onTwoOkClickListener;
    public interface OnTwoOkClickListener {
        void onTwoOkClick(String[] strings);
    }

    public void setOnTwoOkClickListener(OnTwoOkClickListener l) {
        this.onTwoOkClickListener = l;
    }
}
