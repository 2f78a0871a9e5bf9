/*
 * Lets the user pick an accident address on an AMap map and returns the chosen place's name and
 * address to the caller as a result. When the camera settles, a nearby-place search around the
 * centre refills the list. Typing in the search box instead fills the list with keyword
 * suggestions limited to the city passed in, and hides the confirm button. The list, the current
 * choice and a one-shot tap flag are shared by both searches and the adapter. Tapping a row moves
 * the camera there, and the search that follows keeps that row first and checked. The map panel
 * collapses while searching and grows back to its first measured height.
 */
package com.evsatro.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.example.runfastpeisong.R;
import com.evsatro.base.BaseActivity;
import com.evsatro.model.Address;
import com.evsatro.util.RecyclerViewNoBugLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InsuranceMapActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton btnBack;
    private TextView tvTitle;
    private MapView mapView;
    private ImageView ivMyLocation;
    private RelativeLayout rlMapView;
    private Button btnConfirm;
    private EditText etSearch;
    private LinearLayout llSearch;
    private TextView tvCancel;
    private RecyclerView recyclerView;
    private LinearLayout llNoAddress;
    private Adapter adapter;

    /**
     * Last settled camera centre. It stays null until the first camera move finishes, and cancel
     * uses it to search the surroundings again.
     */
    private LatLng latLng;
    private AMap aMap;
    private String city = "";
    /**
     * Current search text. The adapter also uses it to colour matching parts of each row's name.
     */
    private String keyword = "";
    /**
     * Backs the adapter. Both searches clear and refill this same list rather than replacing it,
     * so the adapter's view of it stays current.
     */
    private List<Address> addresses = new ArrayList<>();
    /**
     * Current choice. Rows compare against its name to show the check mark, and confirm returns
     * its name and address. A fresh Address means nothing has been chosen.
     */
    private Address addressSelect = new Address();
    /**
     * Set by a row tap and read and cleared by the next nearby-search result, so it affects
     * exactly one refresh.
     */
    private boolean isForceSelect = false;
    private int mapHeight = 0; // 地图控件的高度
    /**
     * Created on the first location fix and reused afterwards.
     */
    private Marker screenMarker = null; // 屏幕中心点Marker

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_map);
        // Runs before any view is bound. The BaseActivity hook is empty here, so all binding
        // happens below.
        initView();

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        mapView = findViewById(R.id.map_view);
        ivMyLocation = findViewById(R.id.iv_my_location);
        ivMyLocation.setOnClickListener(this);
        rlMapView = findViewById(R.id.rl_map_view);
        etSearch = findViewById(R.id.et_search);
        tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        llSearch = findViewById(R.id.ll_search);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        llNoAddress = findViewById(R.id.ll_no_address);

        // MapView must get the saved state through onCreate before initMap calls getMap.
        mapView.onCreate(savedInstanceState);

        tvTitle.setText("出险地址");
        // Limits keyword suggestions. This is null when the caller sent no "city" extra.
        city = getIntent().getStringExtra("city");

        initMap();
        initListener();

        adapter = new Adapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * 初始化Map
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        // 隐藏蓝色原点、隐藏精度圈
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.showMyLocation(false);
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        aMap.setMyLocationStyle(myLocationStyle);
        // Enabling the location layer requests a fix while the blue dot stays hidden. The camera
        // move is done by the listener below, not by the style.
        aMap.setMyLocationEnabled(true);

        // 定位成功回调
        aMap.setOnMyLocationChangeListener(location -> {
            // Each fix recentres at zoom 16 with no tilt or bearing. When that animation ends,
            // onCameraChangeFinish runs the nearby search.
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    new LatLng(location.getLatitude(), location.getLongitude()), 16, 0, 0)));
            addMarker();
        });

        // 隐藏缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);

        // 监听拖动地图事件监听
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Stored so cancel can repeat the search around the same spot.
                latLng = cameraPosition.target;
                getAddressFromCoordinate(cameraPosition.target);
            }
        });
    }

    /**
     * 初始化布局控制逻辑
     */
    private void initListener() {
        // 初始化地图高度
        new Handler().postDelayed(() -> {
            // Read after a delay so the layout has been measured. hideOrShowMap may already have
            // set it, and it is only taken once.
            if (mapHeight == 0) mapHeight = rlMapView.getHeight();
        }, 900);

        // 显示地址列表、隐藏地图
        etSearch.setOnClickListener(v -> hideOrShowMap(false));

        // 显示or隐藏地图
        etSearch.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                hideOrShowMap(false);
            } else {
                hideOrShowMap(true);
            }
        });

        // 输入地址监听
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                keyword = editable.toString();
                // An empty box starts no request. The existing list is only rebound with the new
                // keyword.
                if (!TextUtils.isEmpty(keyword)) {
                    searchAddress();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 根据坐标搜索周边地址
     */
    private void getAddressFromCoordinate(LatLng latLng) {
        // Empty keyword and type ask for any place. The 3000 m circle around the centre limits the
        // area, and only page 1 with up to 30 items is requested.
        PoiSearch.Query query = new PoiSearch.Query("", "", "");
        query.setPageSize(30);
        query.setPageNum(1);

        PoiSearch poiSearch = new PoiSearch(this, query);
        PoiSearch.SearchBound bound = new PoiSearch.SearchBound(new LatLonPoint(latLng.latitude, latLng.longitude), 3000);
        poiSearch.setBound(bound);
        poiSearch.searchPOIAsyn();
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode) {
                // Like the keyword search, a failed search keeps the previous results.
                if (rCode != 1000) {
                    return;
                }
                addresses.clear();
                for (PoiItem poiItem : poiResult.getPois()) {
                    // Places without coordinates are skipped, because a chosen row must give a
                    // LatLng to move the camera.
                    if (poiItem.getLatLonPoint() != null) {
                        // 排除列表中确定的选项
                        if (isForceSelect && poiItem.getTitle().equals(addressSelect.getName())) {
                            continue;
                        }

                        Address address = new Address();
                        address.setName(poiItem.getTitle());
                        address.setAddress(poiItem.getSnippet());
                        address.setLatLng(new LatLng(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude()));
                        addresses.add(address);
                    }
                }
                // After a tap, the tapped item stays first and the flag resets so later drags
                // behave normally. Otherwise the nearest place, if any, becomes the selection.
                if (isForceSelect) {
                    addresses.add(0, addressSelect);
                    isForceSelect = false;
                } else {
                    // The choice becomes the same object as row 0, so the adapter's name check
                    // marks the top row.
                    addressSelect = addresses.isEmpty() ? new Address() : addresses.get(0);
                }
                adapter.notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(0);
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int rCode) {
            }
        });
    }

    /**
     * 根据关键词搜索地址
     */
    private void searchAddress() {
        // The city limit keeps suggestions inside the given city instead of treating it only as a
        // hint.
        InputtipsQuery inputQuery = new InputtipsQuery(keyword, city);
        inputQuery.setCityLimit(true);
        Inputtips inputtips = new Inputtips(this, inputQuery);
        inputtips.setInputtipsListener((list, rCode) -> {
            if (rCode == 1000) {
                addresses.clear();
                for (int i = 0; i < list.size(); i++) {
                    Tip tip = list.get(i);
                    if (tip.getPoint() != null) {
                        Address address = new Address();
                        address.setName(tip.getName());
                        // District and address are joined with no separator. For example, "A
                        // District" and "B Road" become "A DistrictB Road".
                        address.setAddress(tip.getDistrict() + tip.getAddress());
                        address.setLatLng(new LatLng(tip.getPoint().getLatitude(), tip.getPoint().getLongitude()));
                        addresses.add(address);
                    }
                }
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);

                //高德地图接口请求完成，如果长度为0，代表没有符合条件的搜索提示地址
                if (addresses.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    llNoAddress.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    llNoAddress.setVisibility(View.GONE);
                }
            }
        });
        inputtips.requestInputtipsAsyn();

        // Runs as soon as the request is sent, before any result. Typing drops the selection and
        // hides confirm until an item is tapped. A new object, so the listed place stays as it is.
        addressSelect = new Address();
        btnConfirm.setVisibility(View.GONE);
    }

    /**
     * 添加屏幕中心点Marker
     */
    private void addMarker() {
        LatLng latLng = aMap.getCameraPosition().target;
        // The camera centre is turned into screen pixels. The marker is then fixed at that pixel
        // spot, so it stays at the screen centre while the map moves under it.
        Point point = aMap.getProjection().toScreenLocation(latLng);
        if (screenMarker == null) {
            MarkerOptions options = new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin));
            screenMarker = aMap.addMarker(options);
            screenMarker.setPositionByPixels(point.x, point.y);
        }
    }

    /**
     * 选择地址条目
     */
    private void selectAddress(Address address) {
        // The camera animation ends in onCameraChangeFinish. The nearby search it starts then
        // keeps this address first, because the adapter sets isForceSelect right after this call.
        addressSelect = address;
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(address.getLatLng(), 16, 0, 0)));
    }

    /**
     * 显示、隐藏地图
     */
    private void hideOrShowMap(boolean show) {
        // Hidden before the delayed read, the map's height is taken here first.
        if (mapHeight == 0) mapHeight = rlMapView.getHeight();
        // Both animators start from the current height, so a reversal half-way carries on from
        // where the panel is. Each frame writes the layout height directly.
        ValueAnimator collapseAnimator = ValueAnimator.ofInt(rlMapView.getHeight(), 0);
        ValueAnimator expandAnimator = ValueAnimator.ofInt(rlMapView.getHeight(), mapHeight);
        collapseAnimator.setDuration(500);
        expandAnimator.setDuration(500);

        expandAnimator.addUpdateListener(animation -> {
            int height = (int) animation.getAnimatedValue();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMapView.getLayoutParams();
            layoutParams.height = height;
            rlMapView.requestLayout();
        });

        collapseAnimator.addUpdateListener(animation -> {
            int height = (int) animation.getAnimatedValue();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlMapView.getLayoutParams();
            layoutParams.height = height;
            rlMapView.requestLayout();
        });

        if (show) {
            // A transparent strip shows the map behind the search bar. The list view further down
            // uses an opaque strip and a grey box.
            llSearch.setBackgroundColor(Color.parseColor("#00ffffff"));
            etSearch.setBackgroundResource(R.drawable.bg_corner_20dp_white);
            tvCancel.setVisibility(View.GONE);
            expandAnimator.start();
            // Confirm comes back only on expand. It was hidden by the keyword search.
            btnConfirm.setVisibility(View.VISIBLE);
        } else {
            llSearch.setBackgroundColor(Color.parseColor("#ffffffff"));
            etSearch.setBackgroundResource(R.drawable.bg_corner_20dp_grey);
            tvCancel.setVisibility(View.VISIBLE);
            collapseAnimator.start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_my_location:
                // Re-enabling the layer asks for a new fix, and the location listener then
                // recentres the camera and refreshes the list.
                MyLocationStyle myLocationStyle = new MyLocationStyle();
                myLocationStyle.showMyLocation(false);
                myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
                aMap.setMyLocationStyle(myLocationStyle);
                aMap.setMyLocationEnabled(true);
                break;
            case R.id.tv_cancel:
                // Clearing the text fires afterTextChanged with an empty keyword, which only
                // rebinds the rows.
                etSearch.setText("");
                hideOrShowMap(true);

                // 隐藏输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tvCancel.getWindowToken(), 0);

                // Before the first camera move there is no centre to search around.
                if (latLng != null) {
                    // Puts the nearby places back in place of the keyword suggestions.
                    getAddressFromCoordinate(latLng);
                }
                break;
            case R.id.btn_confirm:
                Intent intent = new Intent();
                // Sends whatever addressSelect holds at this moment. While the user types, confirm
                // is hidden until a row is tapped or the map is shown again.
                intent.putExtra("name", addressSelect.getName());
                intent.putExtra("address", addressSelect.getAddress());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Colours every literal occurrence of word in str and sets the result on tv. Pattern.quote
     * makes regex characters in the keyword match as plain text. For example, word "ab" in "abcab"
     * colours characters 0–2 and 3–5.
     */
    private void setTextColor(TextView tv, String word, String str) {
        SpannableString spannableString = new SpannableString(str);
        Pattern pattern = Pattern.compile(Pattern.quote(word));
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            spannableString.setSpan(new ForegroundColorSpan(0xFF228AFB), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(spannableString);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void fetchData() {
    }

    /**
     * MapView needs each lifecycle call forwarded from the activity to keep its rendering in step
     * with it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 地址列表适配器
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_insurance_address, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            Address address = addresses.get(i);
            setTextColor(viewHolder.tvName, keyword, address.getName());
            viewHolder.tvAddress.setText(TextUtils.isEmpty(address.getAddress()) ? "" : address.getAddress());

            // Rows are matched by name, so any row whose name equals the chosen one shows the
            // check mark.
            if (address.getName().equals(addressSelect.getName())) {
                viewHolder.ivCheck.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivCheck.setVisibility(View.GONE);
            }

            // A tap chooses the row, hides the keyboard and expands the map. The camera move that
            // follows refreshes the list with this row kept first.
            viewHolder.itemView.setOnClickListener(view -> {
                selectAddress(address);

                isForceSelect = true;

                // 隐藏输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tvCancel.getWindowToken(), 0);

                hideOrShowMap(true);
                // Rebinds now so the check mark moves at once, before the nearby search reorders
                // the list.
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private TextView tvName;
            private TextView tvAddress;
            private ImageView ivCheck;

            public ViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
                tvAddress = itemView.findViewById(R.id.tv_address);
                ivCheck = itemView.findViewById(R.id.iv_check);
            }
        }
    }
}
