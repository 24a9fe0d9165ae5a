/*
 * Quantity picker for an item: a minus control, a number text and a plus control that keep
 * currentNum between minNum and maxNum. Taps on the left and right containers step the count, and
 * a tap on the number opens NumInputDialog so a value can be typed. Each of these user changes
 * pushes the new count to the single IntResultListener. After every change, each button image and
 * its container are enabled or disabled together, so the minus side is off at or below minNum and
 * the plus side is off at maxNum. The setters let the host set the count and the limits without
 * firing the listener.
 */
package com.quaravik.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.dialog.NumInputDialog;
import com.quaravik.app.listener.IntResultListener;

/**
 * 商品的数量选择
 */
public class GoodsNumLayout extends RelativeLayout {

    /**
     * Kept so the click handler can build NumInputDialog.
     */
    private Context mContext;
    private ImageButton leftBtn;
    private View leftView;
    private TextView numTv;
    private ImageButton rightBtn;
    private View rightView;
    /**
     * Starts at 1 and is changed by taps, by the dialog and by the setters.
     */
    private int currentNum;
    private IntResultListener listener;
    /**
     * Stays 0 until setMaxNum or setCategoryMaxNum runs; every plus-side check compares against
     * it.
     */
    private int maxNum;
    /**
     * Lower bound for the minus side; it is 1 unless setMinNum changes it.
     */
    private int minNum = 1;

    public GoodsNumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.goods_num_layout, this, true);
        leftBtn = (ImageButton) findViewById(R.id.btn_left);
        leftView = findViewById(R.id.left);
        numTv = (TextView) findViewById(R.id.text);
        rightBtn = (ImageButton) findViewById(R.id.btn_right);
        rightView = findViewById(R.id.right);

        // The listener is set on the containers leftView and rightView, which is why every state
        // change toggles them along with the image buttons.
        numTv.setOnClickListener(clickListener);
        leftView.setOnClickListener(clickListener);
        rightView.setOnClickListener(clickListener);
        currentNum = 1;
        minNum = 1;
    }


    /**
     * Turns off every control; setCurNum, setMaxNum and setCategoryMaxNum can turn them back on.
     */
    public void setDisable(){
        leftBtn.setEnabled(false);
        leftView.setEnabled(false);

        rightBtn.setEnabled(false);
        rightView.setEnabled(false);
        numTv.setEnabled(false);
    }

    /**
     * Only stores the bound; no button state changes until the next tap or setter.
     */
    public void setMinNum(int minNum){
        this.minNum = minNum;
    }

    /**
     * One handler serves all three targets, which are told apart by view id.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.left:
                    // With minNum 1, stepping from 2 to 1 disables minus; the plus side is
                    // re-enabled once the count drops below maxNum.
                    currentNum--;
                    if(currentNum<=minNum){
                        leftBtn.setEnabled(false);
                        leftView.setEnabled(false);
                    }

                    if(currentNum<maxNum){
                        rightBtn.setEnabled(true);
                        rightView.setEnabled(true);
                    }

                    numTv.setText(String.valueOf(currentNum));
                    if (listener != null) {
                        listener.result(currentNum);
                    }
                    break;
                case R.id.right:

                    // With maxNum 5, stepping from 4 to 5 disables plus; only an exact match with
                    // maxNum turns it off.
                    currentNum++;
                    if(currentNum>minNum){

                        leftBtn.setEnabled(true);
                        leftView.setEnabled(true);
                    }
                    if(currentNum==maxNum){
                        rightBtn.setEnabled(false);
                        rightView.setEnabled(false);
                    }

                    numTv.setText(String.valueOf(currentNum));
                    if (listener != null) {
                        listener.result(currentNum);
                    }
                    break;
                case R.id.text:

                    // The dialog is seeded with the current count and maxNum. Its result is
                    // applied only when it differs, and then both sides are recomputed from
                    // scratch rather than stepped.
                    NumInputDialog dialog = new NumInputDialog(mContext);
                    dialog.showWithNum(currentNum,maxNum);
                    dialog.addListener(new IntResultListener() {
                        @Override
                        public void result(int result) {
                            if(result != currentNum){
                                currentNum = result;

                                if(currentNum>minNum){
                                    leftBtn.setEnabled(true);
                                    leftView.setEnabled(true);
                                }else{
                                    leftBtn.setEnabled(false);
                                    leftView.setEnabled(false);
                                }

                                if(currentNum==maxNum){
                                    rightBtn.setEnabled(false);
                                    rightView.setEnabled(false);
                                }else{
                                    rightBtn.setEnabled(true);
                                    rightView.setEnabled(true);
                                }
                                numTv.setText(String.valueOf(currentNum));
                                if (listener != null) {
                                    listener.result(currentNum);
                                }
                            }
                        }
                    });

                    break;
            }
        }
    };

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void addListener(IntResultListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the count without clamping it to the limits and without calling the listener, then
     * recomputes both sides.
     */
    public void setCurNum(int curNum){
        this.currentNum = curNum;
        numTv.setText(String.valueOf(currentNum));

        if(currentNum<=minNum){
            leftBtn.setEnabled(false);
            leftView.setEnabled(false);
        }else{
            leftBtn.setEnabled(true);
            leftView.setEnabled(true);
        }

        if(currentNum<maxNum){
            rightBtn.setEnabled(true);
            rightView.setEnabled(true);
        }else{
            rightBtn.setEnabled(false);
            rightView.setEnabled(false);
        }


    }

    /**
     * Same steps as setMaxNum, except that a 0 limit is kept as 0; that is at or below minNum, so
     * it disables all controls.
     */
    public void setCategoryMaxNum(int categoryMaxNum){
        this.maxNum = categoryMaxNum;
        if(categoryMaxNum<=minNum){
            leftBtn.setEnabled(false);
            leftView.setEnabled(false);
            rightBtn.setEnabled(false);
            rightView.setEnabled(false);
            numTv.setEnabled(false);
        }else{
            leftBtn.setEnabled(true);
            leftView.setEnabled(true);
            rightBtn.setEnabled(currentNum<categoryMaxNum);
            rightView.setEnabled(currentNum<categoryMaxNum);
            numTv.setEnabled(true);
        }
        // Clamps a count that is above the new limit; the listener is not told of this change.
        if(currentNum>categoryMaxNum){
        	currentNum = categoryMaxNum;
            numTv.setText(String.valueOf(currentNum));
        }
        // Minus is decided again here because the earlier branch enables it whenever the limit
        // exceeds minNum, even if the count sits at minNum.
        if(currentNum<=minNum){
            leftBtn.setEnabled(false);
            leftView.setEnabled(false);
        }else{
            leftBtn.setEnabled(true);
            leftView.setEnabled(true);
        }
    }


    public void setMaxNum(int value){
    	// A 0 limit is treated as 1; with minNum 1 this disables every control and clamps the
    	// count to 1.
    	if(value==0){
    		value =1;
    	}
        this.maxNum = value;
        if(value<=minNum){
            leftBtn.setEnabled(false);
            leftView.setEnabled(false);
            rightBtn.setEnabled(false);
            rightView.setEnabled(false);
            numTv.setEnabled(false);
        }else{
            leftBtn.setEnabled(true);
            leftView.setEnabled(true);
            // Uses the count before clamping: with current 8 and value 5, 8<5 is false, so plus is
            // off, and the clamp below then sets the count to 5.
            rightBtn.setEnabled(currentNum<value);
            rightView.setEnabled(currentNum<value);
            numTv.setEnabled(true);
        }
        if(currentNum>value){
            currentNum = value;
            numTv.setText(String.valueOf(currentNum));
        }
        if(currentNum<=minNum){
            leftBtn.setEnabled(false);
            leftView.setEnabled(false);
        }else{
            leftBtn.setEnabled(true);
            leftView.setEnabled(true);
        }
    }

    public int getCurrentNum(){
        return currentNum;
    }

}
