/*
 * Stand-in for the city picker library (com.lljjcoder), which no registry here serves: only the
 * members this app calls. A picker is a dialog listing provinces, then the chosen province's cities.
 */
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CustomCityData;

public abstract class OnCustomCityPickerItemClickListener {
    public void onSelected(CustomCityData province, CustomCityData city, CustomCityData district) {
    }

    public void onCancel() {
    }
}
