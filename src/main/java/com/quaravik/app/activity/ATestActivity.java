package com.quaravik.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaravik.app.R;
import com.quaravik.app.base.MyBaseActivity;
import com.quaravik.app.bean.newV.GoodsSpuBean;
import com.quaravik.app.dialog.SkuSelectDialog;
import com.quaravik.app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ATestActivity extends MyBaseActivity {
    @Override
    public int getBaseLayout() {
        // Reuses the about-us layout, which is why the tv00 and tv01 text views below exist.
        return R.layout.act_about_us;
    }

    @Override
    public void onCreateData(Bundle savedInstanceState) {
        setTitle("关于我们");
        TextView tv = (TextView) findViewById(R.id.tv00);
        // The version name gets a "V" prefix, so a version name of 1.2 displays as V1.2.
        tv.setText("V" + AppUtils.getVersionName(this));
        TextView tvCopy = (TextView) findViewById(R.id.tv01);
        tvCopy.setText("©示例商城");
        // Fixed sample record: name, image and alias maps keyed "1" to "4", sku_info with two
        // option groups whose entries list numeric ids under values, and items mapping each key to
        // three entries carrying item_id, stock and price.
        final String json="{\"package_id\":1,\"name\":{\"1\":\"蒙牛蒂兰圣雪冰淇淋\",\"2\":\"蒙牛蒂兰圣雪冰淇淋\",\"3\":\"蒙牛蒂兰圣雪冰淇淋\",\"4\":\"蒙牛蒂兰圣雪冰淇淋\"},\"default_item_id\":4,\"thumb\":\"https://cdn.example/img/MS5qcGc=_1542697014?x-oss-process=style/small\",\"standard\":\"这是一个测试规格\",\"sku_info\":[{\"key\":\"包装\",\"values\":[{\"standard_value\":\"1盒装\",\"values\":[1,2,3]},{\"standard_value\":\"1箱装\",\"values\":[4]}]},{\"key\":\"口味\",\"values\":[{\"standard_value\":\"绿茶\",\"values\":[1]},{\"standard_value\":\"红茶\",\"values\":[2]},{\"standard_value\":\"香草\",\"values\":[3,4]}]}],\"items\":{\"1\":[{\"item_id\":1,\"stock\":765,\"price\":\"101\"},{\"item_id\":2,\"stock\":153,\"price\":\"501\"},{\"item_id\":3,\"stock\":76,\"price\":\"1001\"}],\"2\":[{\"item_id\":4,\"stock\":2012,\"price\":\"401\"},{\"item_id\":5,\"stock\":402,\"price\":\"2011\"},{\"item_id\":6,\"stock\":201,\"price\":999999}],\"3\":[{\"item_id\":7,\"stock\":3113,\"price\":\"311\"},{\"item_id\":8,\"stock\":622,\"price\":\"411\"},{\"item_id\":9,\"stock\":311,\"price\":\"101\"}],\"4\":[{\"item_id\":10,\"stock\":4391,\"price\":\"201\"},{\"item_id\":11,\"stock\":878,\"price\":\"301\"},{\"item_id\":12,\"stock\":439,\"price\":\"401\"}]},\"image\":{\"1\":\"https://cdn.example/img/MS5qcGc=_1542697014?x-oss-process=style/small\",\"2\":\"https://cdn.example/img/MS5qcGc=_1542697014?x-oss-process=style/small\",\"3\":\"https://cdn.example/img/MS5qcGc=_1542697014?x-oss-process=style/small\",\"4\":\"https://cdn.example/img/MS5qcGc=_1542697014?x-oss-process=style/small\"},\"alias\":{\"1\":\"蒂兰圣雪\",\"2\":\"蒂兰圣雪\",\"3\":\"蒂兰圣雪\",\"4\":\"蒂兰圣雪\"}}";
        // Declared final so the anonymous click listener below can capture it.
        final GoodsSpuBean spuBean = new GoodsSpuBean();
        try {
            JSONObject object=new JSONObject(json);
            // If parsing throws, the exception is only printed, and spuBean is left with whatever
            // handleData filled before the failure; the dialog is still opened with it.
            spuBean.handleData(object);
        }catch (JSONException e){
            e.printStackTrace();
        }
        addBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is created on every tap; none is kept between taps.
                SkuSelectDialog dialog=new SkuSelectDialog(ATestActivity.this);
                dialog.showWithSpu(spuBean);
            }
        });
    }
}
