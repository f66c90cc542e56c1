/*
 * Stand-in for the city picker library (com.lljjcoder), which no registry here serves: only the
 * members this app calls. A picker is a dialog listing provinces, then the chosen province's cities.
 */
package com.lljjcoder.style.citycustome;

import android.app.AlertDialog;
import android.content.Context;
import com.lljjcoder.Interface.OnCustomCityPickerItemClickListener;
import com.lljjcoder.bean.CustomCityData;
import com.lljjcoder.citywheel.CustomConfig;
import java.util.List;

public class CustomCityPicker {
    private final Context context;
    private CustomConfig config;
    private OnCustomCityPickerItemClickListener listener;
    private AlertDialog dialog;

    public CustomCityPicker(Context context) { this.context = context; }

    public void setCustomConfig(CustomConfig config) { this.config = config; }

    public void setOnCustomCityPickerItemClickListener(OnCustomCityPickerItemClickListener listener) {
        this.listener = listener;
    }

    /** Lists the provinces; the current choice (any object) is only shown in the title. */
    public void showCityPicker(Object current) {
        final List<CustomCityData> provinces = config.getCityDataList();
        dialog = new AlertDialog.Builder(context).setTitle(config.getTitle())
                .setItems(names(provinces), (d, which) -> showCities(provinces.get(which)))
                .setOnCancelListener(d -> { if (listener != null) listener.onCancel(); })
                .show();
    }

    private void showCities(final CustomCityData province) {
        final List<CustomCityData> cities = province.getList();
        // Cancelling this city list calls no onCancel here. The library's picker reports a cancel.
        dialog = new AlertDialog.Builder(context).setTitle(province.getName())
                .setItems(names(cities), (d, which) -> {
                    if (listener != null) listener.onSelected(province, cities.get(which), null);
                })
                .show();
    }

    private static String[] names(List<CustomCityData> list) {
        String[] names = new String[list == null ? 0 : list.size()];
        for (int i = 0; i < names.length; i++) names[i] = list.get(i).getName();
        return names;
    }
}
