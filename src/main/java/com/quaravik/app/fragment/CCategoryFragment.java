/*
 * Shows product categories as tabs, the brands of the selected category in a side list, that
 * brand's series tags in a grid above the goods, and a paged goods list. getTypelists fetches
 * every category with its brands once, keeping categories in goodsTypeJsons and brand lists in
 * typeBrandsArray keyed by category id. Tab, brand and series selections update categoryName,
 * brandName and seriesName, which getGoods joins into its search string. A page with no goods sets
 * needToNext, so the next pull-up moves on to the following brand through toNextBrand. A
 * Constants.brandId set elsewhere makes the fragment jump to that brand on load or resume, and
 * setBrand then clears it.
 */
package com.quaravik.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quaravik.app.R;
import com.quaravik.app.activity.LoginActivity;
import com.quaravik.app.activity.SearchActivity;
import com.quaravik.app.activity.WebViewActivity;
import com.quaravik.app.adapter.CategoryBrandAdapter;
import com.quaravik.app.adapter.CategoryGoodsAdapter;
import com.quaravik.app.adapter.SeriesAdapter;
import com.quaravik.app.base.BTBaseFragment;
import com.quaravik.app.bean.BrandJson;
import com.quaravik.app.bean.GoodsTypeJson;
import com.quaravik.app.bean.newV.GoodsSpuBean;
import com.quaravik.app.bean.newV.TagBean;
import com.quaravik.app.okhttputil.MyResultCallback;
import com.quaravik.app.okhttputil.OKHttpUtils;
import com.quaravik.app.util.Constants;
import com.quaravik.app.util.SPManager;
import com.quaravik.app.util.ToastUtil;
import com.quaravik.app.view.MyGridView;
import com.quaravik.app.view.PagerSlidingTabStrip;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 品类列表
 */

public class CCategoryFragment extends BTBaseFragment implements View.OnClickListener {

    /**
     * Shown only when page 0 of a query returns no goods; getGoods hides it before every request.
     */
    private View nodataView;
    private PullToRefreshListView goodslistView; //商品列表
    private ListView brandListview;
    private MyGridView myGridView;
    private CategoryGoodsAdapter goodsAdapter;
    private PagerSlidingTabStrip topTabs;
    private ArrayList<GoodsTypeJson> goodsTypeJsons;
    /**
     * Brand lists keyed by category id, not by tab position; filled by getTypelists and read by
     * getBrandGoods with categoryId.
     */
    private SparseArray<ArrayList<BrandJson>> typeBrandsArray;
    private CategoryBrandAdapter brandAdapter;
    /**
     * Created lazily by the first setSeriesAdapter call and reused after that.
     */
    private SeriesAdapter<TagBean> seriesAdapter;
    /**
     * Page number sent to the server. Every selection path resets it to 0 before querying, and
     * each response with goods increments it, so the next pull-up asks for the following page.
     */
    private int page = 1;

    private String categoryName;
    private String brandName;
    private String seriesName;
    /**
     * Id of the selected category, used as the key into typeBrandsArray.
     */
    private int categoryId;

    /**
     * Grid position of the series tag currently marked selected (status 2), or -1 if none. It lets
     * the previous tag be unmarked when another tag, brand or category is picked.
     */
    private int preSeriesIndex=-1;

    /**
     * 品牌index
     */
    private int brandIndex;

    /**
     * Set true by any empty response and false after a page with goods; onPullUpToRefresh reads it
     * to choose between toNextBrand and loading more.
     */
    private boolean needToNext = false; //是否需要进入下一个品牌


    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_category;
    }

    @Override
    protected void onCreatedData(Bundle savedInstanceState) {
        // initView must run first, because initListView and initSet use the views it looks up.
        initView();
        initListView();
        initSet();
        // The lists start empty; onResume and pull-down treat an empty goodsTypeJsons as
        // "categories not loaded yet".
        goodsTypeJsons = new ArrayList<>();
        typeBrandsArray = new SparseArray<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume, or one after a failed or empty load, fetches categories. Later resumes
        // keep the data, refresh cart numbers and honour a pending Constants.brandId.
        if(goodsTypeJsons==null||goodsTypeJsons.size()==0){
            getTypelists();
        }else{
            goodsAdapter.notifyCartNum();
            String brandId = Constants.brandId;
            if(!TextUtils.isEmpty(brandId)){
                // brandId must be numeric, or Integer.valueOf throws NumberFormatException.
                int bId = Integer.valueOf(brandId);
                // i serves as both the tab position and the index into goodsTypeJsons, since
                // getTypelists fills the tabs and the list in the same order.
                int catLength = typeBrandsArray.size();
                for (int i = 0; i < catLength; i++) {
                    GoodsTypeJson typeJson = goodsTypeJsons.get(i);
                    int cId = typeJson.getId();
                    ArrayList<BrandJson> brandJsons = typeBrandsArray.get(cId);
                    if(brandJsons!=null){
                        int brandLength = brandJsons.size();
                        for (int j = 0; j < brandLength; j++) {
                            BrandJson brandJson = brandJsons.get(j);
                            // setBrand clears Constants.brandId, so a requested brand is jumped to
                            // only once.
                            if(brandJson.getId()==bId){
                                setBrand(i,j,typeJson);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void initView(){
        nodataView = findViewById(R.id.no_data_view);
        findViewById(R.id.et_search).setOnClickListener(this);
        findViewById(R.id.right).setOnClickListener(this);
        brandListview = (ListView) findViewById(R.id.lv_brand);
        topTabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        goodslistView = (PullToRefreshListView)findViewById(R.id.listView);

        //直接设置头部状态栏的高度
        View mView = findViewById(R.id.head_view);
        // The head view takes the status bar height only when it is above 10 px; otherwise the
        // layout's own height stays.
        int statusHeight = getStatusBarHeight();
        if(statusHeight>10){
            // The cast requires the head view to sit in a RelativeLayout, or a ClassCastException
            // follows.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mView.getLayoutParams(); //取控件当前的布局参数
            params.height = statusHeight;
            mView.setLayoutParams(params);
        }
    }

    private void initSet(){
        topTabs.setOnTabChangeListener(new PagerSlidingTabStrip.OnTabChangeListener() {
            @Override
            public void tabChange(int position) {
                // Switching category drops the series filter, shows the new category's brands with
                // the first one selected, then starts a pull-down refresh whose listener loads
                // page 0 through getGoods(false).
                resetSeries();
                GoodsTypeJson typeJson = goodsTypeJsons.get(position);
                categoryId = typeJson.getId();
                categoryName = typeJson.getNAME();
                getBrandGoods();
                goodslistView.aotoPullDownoRefreshing();
                brandListview.setSelection(0);
            }
        });

        brandListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a brand clears the series filter and the goods, then starts a
                // pull-down refresh for the first page of the new brand. The series grid is
                // replaced with this brand's series.
                resetSeries();
                brandIndex = position;
                BrandJson brand = brandAdapter.getDatas().get(position);
                brandName = brand.getBrand_name();
                //刷新品牌
                brandAdapter.setBrand(brand.getId());
                brandAdapter.notifyDataSetChanged();
                //滚到顶部
                goodslistView.getRefreshableView().setSelection(0);
                goodsAdapter.setLists(null);
                page = 0;
                goodslistView.aotoPullDownoRefreshing();
                ArrayList<TagBean> series = brand.getSeries();
                setSeriesAdapter(series);
            }
        });
    }

    /**
     * Clears the series filter and sets the previously selected tag back from status 2 to 1. It
     * does not notify the adapter; every caller replaces the series list afterwards through
     * setSeriesAdapter.
     */
    private void resetSeries(){
        seriesName = null;
        if(preSeriesIndex>-1){
            // seriesAdapter is non-null here, because preSeriesIndex only rises above -1 after a
            // grid click, which needs the adapter.
            TagBean preBean = seriesAdapter.getTag(preSeriesIndex);
            if(preBean!=null&&preBean.status==2){
                preBean.status = 1;
            }
            preSeriesIndex = -1;
        }
    }

    /**
     * 主动选择品牌
     */
    private void setBrand(int i,int j,GoodsTypeJson typeJson){
        // i must be a tab position and index into goodsTypeJsons, and j an index into that
        // category's brand list. getBrandGoods first selects brand 0, and the lines after it
        // override that with brand j.
        topTabs.setTab(i);
        Constants.brandId = null;
        resetSeries();
        categoryId = typeJson.getId();
        categoryName = typeJson.getNAME();
        getBrandGoods();
        // getBrandGoods returns silently when detached, so the brand switch below is skipped too.
        if(getActivity()==null||!isAdded()){
            return;
        }
        brandIndex = j;
        BrandJson brand = brandAdapter.getDatas().get(j);
        brandName = brand.getBrand_name();
        //刷新品牌
        brandAdapter.setBrand(brand.getId());
        brandAdapter.notifyDataSetChanged();
        //滚到顶部
        goodslistView.getRefreshableView().setSelection(0);
        goodsAdapter.setLists(null);
        page = 0;
        goodslistView.aotoPullDownoRefreshing();
        ArrayList<TagBean> series = brand.getSeries();
        setSeriesAdapter(series);
    }

    /**
     * 获取所有品类及其对应的品牌
     */
    private void getTypelists(){
        // With no stored token, LoginActivity opens, the host activity finishes, and no request is
        // made.
        String token = SPManager.getInstance().getUserToken();
        if(TextUtils.isEmpty(token)){
            Activity activity = getActivity();
            startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
        }else{
            // The true flag here is the same flag getGoods passes as showDialog.
            OKHttpUtils.getTypeLists(token, new MyResultCallback<JSONArray>(getContext(),true) {
                @Override
                public void onResponse(JSONArray response) {
                    int length = response.length();
                    if(length==0){
                        ToastUtil.showShortText("暂无商品");
                        goodslistView.onRefreshComplete();
                    }else{
                        // A pending Constants.brandId is located while parsing, so it can be
                        // selected once the tabs exist. If several brands match, the last one
                        // parsed wins.
                        int brandIdint=-1; //之前有选过的
                        int bTypeIndex = -1;
                        int bBrandIndex = -1;
                        GoodsTypeJson bTypeJson = null;
                        String brandId = Constants.brandId;
                        if(!TextUtils.isEmpty(brandId)){
                            brandIdint = Integer.valueOf(brandId);
                        }
                        ArrayList<GoodsTypeJson> data = new ArrayList<>(length);
                        for (int i=0;i<length;i++){
                            JSONObject jsonObject = response.optJSONObject(i);
                            GoodsTypeJson typeJson = new GoodsTypeJson();
                            typeJson.handleData(jsonObject);
                            // Each category object is expected to carry a "brand" array; its
                            // entries become that category's brand list, in order.
                            JSONArray jsonArray = jsonObject.optJSONArray("brand");
                            int count = jsonArray.length();
                            ArrayList<BrandJson> brandList = new ArrayList<>(count);
                            for (int j=0;j<count;j++) {
                                JSONObject brandObject = jsonArray.optJSONObject(j);
                                BrandJson brandJson = new BrandJson();
                                brandJson.handleData(brandObject);
                                brandList.add(brandJson);
                                if(brandIdint==brandJson.getId()){
                                    bTypeIndex = i;
                                    bBrandIndex = j;
                                    bTypeJson = typeJson;
                                }
                            }
                            data.add(typeJson);
                            // A repeated category id replaces the earlier brand list in the
                            // SparseArray.
                            typeBrandsArray.put(typeJson.getId(),brandList);
                        }
                        if(data.size()>0){
                            goodsTypeJsons.clear();
                            goodsTypeJsons.addAll(data);
                            // The tabs must be set before setBrand, which switches to tab
                            // bTypeIndex.
                            topTabs.setGoodsTypeList(goodsTypeJsons);
                            if(bTypeIndex >-1&&bBrandIndex>-1&&bTypeJson!=null){
                                setBrand(bTypeIndex, bBrandIndex,bTypeJson);
                            }else{
                                // With no pending brand, the first category and its first brand
                                // are selected. getBrandGoods resets page to 0, so getGoods(false)
                                // loads page 0 directly.
                                GoodsTypeJson typeJson = goodsTypeJsons.get(0);
                                categoryId = typeJson.getId();
                                categoryName = typeJson.getNAME();
                                getBrandGoods();
                                getGoods(false);
                            }
                        }
                    }
                }
                @Override
                public void onFail(JSONArray response, int status, String msg) {
                    ToastUtil.showShortText(msg);
                    goodslistView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * 显示当前品类的品牌列表
     */
    private void getBrandGoods(){
        // A detached fragment has no context for adapters, so the brand list is left unchanged.
        Context mCon = getActivity();
        if(mCon==null||!isAdded()){
            return;
        }
        //显示品牌列表
        ArrayList<BrandJson> brandList = typeBrandsArray.get(categoryId);
        //默认第一个品牌
        brandIndex = 0;
        // A category without brands lists none, nor their series or goods, and has no next brand
        // to pull up to. An id missing from typeBrandsArray gives a null list.
        if (brandList.isEmpty()) {
            brandIndex = -1;
            brandName = null;
            if (brandAdapter != null) {
                brandAdapter.setDatas(brandList);
                brandAdapter.notifyDataSetChanged();
            }
            goodsAdapter.setLists(null);
            setSeriesAdapter(new ArrayList<TagBean>());
            return;
        }
        BrandJson brand = brandList.get(brandIndex);
        brandName = brand.getBrand_name();
        // The brand adapter is created on first use and reused with new data on later category
        // switches.
        if(brandAdapter==null){
            brandAdapter = new CategoryBrandAdapter(getActivity(),brandList);
            brandAdapter.setBrand(brand.getId());
            brandListview.setAdapter(brandAdapter);
        }else{
            brandAdapter.setDatas(brandList);
            brandAdapter.setBrand(brand.getId());
            brandAdapter.notifyDataSetChanged();
        }
        //滚到顶部
        goodslistView.getRefreshableView().setSelection(0);
        // Clearing the goods means getGoods will show its loading dialog, which it does only for
        // an empty list. This method does not fetch goods itself; its callers call getGoods or
        // start a refresh.
        goodsAdapter.setLists(null);
        page = 0;
        ArrayList<TagBean> series = brand.getSeries();
        setSeriesAdapter(series);
    }

    /**
     * Replaces the series tags with the given list, creating the adapter and attaching it to the
     * header grid the first time. requestLayout asks the grid to measure again for the new tag
     * count.
     */
    private void setSeriesAdapter(ArrayList<TagBean> series ){
        if(seriesAdapter==null){
            seriesAdapter = new SeriesAdapter<>(getContext());
            seriesAdapter.clearAndAddAll(series);
            myGridView.setAdapter(seriesAdapter);
        }else{
            seriesAdapter.clearAndAddAll(series);
            seriesAdapter.notifyDataSetChanged();
            myGridView.requestLayout();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void initListView(){
        goodsAdapter = new CategoryGoodsAdapter(getActivity());
        goodslistView.setAdapter(goodsAdapter);
        // The series grid is inflated as a header of the goods list, so it scrolls with the goods.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.head_category_goods_series, null);
        myGridView = (MyGridView) view.findViewById(R.id.gridView);
        goodslistView.getRefreshableView().addHeaderView(view);
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking the last tag switches the show-all state through revertShowAll and does
                // not fetch goods.
                if(seriesAdapter.isLastTagClick(position)){
                    seriesAdapter.revertShowAll();
                }else{
                    TagBean bean = seriesAdapter.getTag(position);
                    // Clicking the selected tag unmarks it and removes the series filter. Any
                    // other tag unmarks the previous one, becomes selected and adds its tagStr to
                    // the search. Either way the goods are cleared and page 0 is fetched again.
                    if(bean!=null&&bean.status==2){
                        bean.status = 1;
                        seriesName = null;
                        preSeriesIndex = -1;
                    }else{
                        //把上一个去掉
                        if(preSeriesIndex>-1){
                            TagBean preBean = seriesAdapter.getTag(preSeriesIndex);
                            if(preBean!=null&&preBean.status==2){
                                preBean.status = 1;
                            }
                        }
                        preSeriesIndex = position;
                        bean.status = 2;
                        seriesName = bean.tagStr;
                    }
                    seriesAdapter.notifyDataSetChanged();
                    page = 0;
                    goodsAdapter.clearList();
                    getGoods(false);
                }
            }
        });
        // BOTH allows pull-up paging. toNextBrand drops to PULL_FROM_START after the last brand,
        // and a page with goods in getGoods restores BOTH.
        goodslistView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = goodslistView.getLoadingLayoutProxy(
                true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = goodslistView.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

        goodslistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down before categories have loaded retries getTypelists instead of
                // loading goods.
                if(goodsTypeJsons==null||goodsTypeJsons.size()==0){
                    getTypelists();
                }else{
                    page = 0;
                    getGoods(false);
                }
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // After an empty page, pull-up advances to the next brand instead of asking for
                // another page of the current one.
                if(needToNext){
                    //下一个品牌
                    toNextBrand();
                }else{
                    getGoods(true);
                }
            }
        });
    }

    private void toNextBrand(){
        if(brandAdapter==null||brandAdapter.getDatas()==null){
            //没有品牌数据，不用更新品牌
            ToastUtil.showShortText("已经没有更多了");
        }else{
            // For example, with 3 brands and brandIndex 2, 2 == 3-1, so pull-up is disabled. A
            // category without brands has brandIndex -1 and size 0, and -1 == 0-1 also takes this
            // branch.
            if(brandIndex == (brandAdapter.getDatas().size()-1)){
                //最后一个品牌
                goodslistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                goodslistView.onRefreshComplete();
                ToastUtil.showShortText("已经没有更多了");
            }else{
                // Same reset as resetSeries, done inline before moving on to the next brand.
                seriesName = null;
                if(preSeriesIndex>-1){
                    TagBean preBean = seriesAdapter.getTag(preSeriesIndex);
                    if(preBean!=null&&preBean.status==2){
                        preBean.status = 1;
                    }
                    preSeriesIndex = -1;
                }
                brandIndex++;
                BrandJson brand = brandAdapter.getDatas().get(brandIndex);
                brandName = brand.getBrand_name();
                brandAdapter.setBrand(brand.getId());
                brandAdapter.notifyDataSetChanged();
                //滚到顶部
                goodslistView.getRefreshableView().setSelection(0);
                goodsAdapter.setLists(null);
                page = 0;
                // The next brand's page 0 is fetched as a load-more, so its results are appended
                // to the just-cleared list.
                getGoods(true);
                ArrayList<TagBean> series = brand.getSeries();
                setSeriesAdapter(series);
            }
        }
    }

    /**
     * 获取品类的商品
     * @param isOnload 是否为加载更多
     */
    private void getGoods(final boolean isOnload){
        // The search joins category, brand and optional series with commas. For example, "Tea",
        // "Acme" and series "Gold" give "Tea,Acme,Gold", and "Tea,Acme" with no series.
        String token = SPManager.getInstance().getUserToken();
        String search = categoryName+","+brandName;
        if(!TextUtils.isEmpty(seriesName)){
            search +=","+seriesName;
        }
        nodataView.setVisibility(View.GONE);
        boolean showDialog = false;
        ArrayList<GoodsSpuBean> lists = goodsAdapter.getLists();
        // The loading dialog shows only while the goods list is empty; pull-ups on a filled list
        // rely on the pull-to-refresh indicator.
        if(lists==null||lists.size()==0){
            showDialog = true;
        }
        OKHttpUtils.getGoodListsNew(token, search, String.valueOf(page), new MyResultCallback<JSONArray>(getActivity(),showDialog) {
            @Override
            public void onFail(JSONArray response, int status, String msg) {
                ToastUtil.showShortText(msg);
                goodslistView.onRefreshComplete();
            }
            @Override
            public void onResponse(JSONArray resultArray) {
                // A null and an empty result are handled alike: stop the refresh and set
                // needToNext. On page 0 the list is also cleared and the no-data view shown.
                if(resultArray==null){
                    goodslistView.onRefreshComplete();
                    needToNext = true;
                    if(page==0){
                        goodsAdapter.clearList();
                        nodataView.setVisibility(View.VISIBLE);
                    }
                }else{
                    int length = resultArray.length();
                    if(length==0){
                        goodslistView.onRefreshComplete();
                        needToNext = true;
                        if(page==0){
                            goodsAdapter.clearList();
                            nodataView.setVisibility(View.VISIBLE);
                        }
                    }else{
                        ArrayList<GoodsSpuBean> lists = handleGoodListData(resultArray);
                        // A load-more appends; otherwise the list is replaced and scrolled to the
                        // top.
                        if(isOnload){
                            goodsAdapter.addLists(lists);
                        }else{
                            goodsAdapter.setLists(lists);
                            goodslistView.getRefreshableView().setSelection(0);
                        }
                        goodslistView.onRefreshComplete();
                        if(length>0){
                            // Only a page with goods advances page and turns pull-up back on,
                            // clearing needToNext.
                            page++;
                            goodslistView.setMode(PullToRefreshBase.Mode.BOTH);
                            needToNext = false;
                        }else{
                            needToNext = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * Converts each JSON object into a GoodsSpuBean, keeping the server order.
     */
    private ArrayList<GoodsSpuBean> handleGoodListData(JSONArray jsonArray){
        int size = jsonArray.length();
        ArrayList<GoodsSpuBean> lists = new ArrayList<>(size);
        for (int i=0;i<size;i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            GoodsSpuBean bean = new GoodsSpuBean();
            bean.handleData(jsonObject);
            lists.add(bean);
        }
        return lists;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.right:
                Intent in = new Intent(getContext(), WebViewActivity.class);
                String token = SPManager.getInstance(getContext()).getUserToken();
                // OKHttpUtils.getHost() is prefixed directly to "app/index.html", so it is
                // expected to end with a slash. The token goes both into the URL's fragment query
                // and into an extra.
                String url = String.format("%sapp/index.html#/goodslistusually?token=%s", OKHttpUtils.getHost(),token);
                in.putExtra("token", token);
                in.putExtra("url", url);
                startActivity(in);
                break;
            case R.id.et_search:
                // The search field only opens SearchActivity; no text is passed to it.
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
        }
    }
}
