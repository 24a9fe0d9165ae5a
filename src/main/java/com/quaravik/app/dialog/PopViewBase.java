/*
 * A full-screen PopupWindow base that subclasses set up with initPopView, and that can trim the
 * text of a number field. setNumberLimit cuts the characters before the last '.' to one limit and
 * those after it to another. It writes back to the EditText only when something was cut. The
 * isNumChanged flag turns nested calls into no-ops while it is rewriting.
 */
package com.quaravik.app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.quaravik.app.util.ColorUtils;

public class PopViewBase extends PopupWindow {
    protected int type = -1;

    protected int txtLenghLimit;
    protected int limit;



    /**
     * Set while setNumberLimit runs. setText can fire text watchers synchronously, and a watcher
     * that calls back in then returns at once.
     */
    protected boolean isNumChanged = false;

    /**
     * 设置数字输入限制
     * @param str
     * @param lIMIT 点之后输入限制
     * @param et
     * @param TXT_LENGH_LIMIT 点之前输入限制
     */
    public void setNumberLimit(String str, int lIMIT,EditText et,int TXT_LENGH_LIMIT){
        if(!isNumChanged){
            isNumChanged = true;
        String rtnStr = str;
        //如果包含小数点
        if(str.contains(".")){
            String dongTai = "";
            // Splits at the last '.'. For example, "12.3456" with lIMIT 2 becomes "12.34". With a
            // '.', the part before it is cut to TXT_LENGH_LIMIT.
            for(int i=str.length()-1;i>=0;i--){
                char bt = str.charAt(i);

                if('.'==bt){
                    rtnStr = str.substring(0,i);
                    dongTai = str.substring(i+1);

                    break;
                }
            }
            // The text is rewritten only when a part was trimmed, so an unchanged value keeps its
            // cursor position.
            boolean cut = false;
            if(rtnStr.length()>TXT_LENGH_LIMIT){
                rtnStr = rtnStr.substring(0,TXT_LENGH_LIMIT);
                cut = true;
            }
            // With TXT_LENGH_LIMIT 3 and lIMIT 2, "12345.6" becomes "123.6".
            if(dongTai.length()>lIMIT){
                dongTai = dongTai.substring(0,lIMIT);
                cut = true;
            }
            if(cut){
                rtnStr+="."+dongTai;
                et.setText(rtnStr);
                et.setSelection(et.length());
            }

        }else{
            // Without a '.', only the length limit applies: with limit 4, "123456" becomes "1234".
            if(rtnStr.length()>TXT_LENGH_LIMIT){
                rtnStr = rtnStr.substring(0,TXT_LENGH_LIMIT);
                et.setText(rtnStr);
                et.setSelection(et.length());
            }
        }
        isNumChanged = false;
        }
    }

    /**
     * Fills the parent, takes focus so its fields accept input, closes on outside touches and
     * resizes for the keyboard. The background color comes from ColorUtils.
     */
    protected void initPopView(){
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        ColorDrawable dw = new ColorDrawable(ColorUtils.getpopWindowBg());
        this.setBackgroundDrawable(dw);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    protected void showToast(Context context, String msg){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
