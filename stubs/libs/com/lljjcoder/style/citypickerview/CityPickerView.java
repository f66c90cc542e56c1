/*
 * Stand-in for the city picker library (com.lljjcoder), which no registry here serves: only the
 * members this app calls. A picker is a dialog listing provinces, then the chosen province's cities.
 */
package com.lljjcoder.style.citypickerview;

import android.app.AlertDialog;
import android.content.Context;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

/**
 * Without city data of its own, this picker offers the configured province and city.
 */
public class CityPickerView {
    private Context context;
    private CityConfig config;
    private OnCityItemClickListener listener;

    public void init(Context context) { this.context = context; }

    public void setConfig(CityConfig config) { this.config = config; }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) { this.listener = listener; }

    public void showCityPicker() {
        final String province = config == null ? null : config.getDefaultProvinceName();
        final String city = config == null ? null : config.getDefaultCityName();
        String[] items = city == null ? new String[0] : new String[]{province + " " + city};
        new AlertDialog.Builder(context).setItems(items, (d, which) -> {
            if (listener != null) listener.onSelected(new ProvinceBean("", province), new CityBean("", city), null);
        }).show();
    }
}
