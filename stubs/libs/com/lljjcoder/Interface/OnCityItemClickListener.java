/*
 * Stand-in for the city picker library (com.lljjcoder), which no registry here serves: only the
 * members this app calls. A picker is a dialog listing provinces, then the chosen province's cities.
 */
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

public abstract class OnCityItemClickListener {
    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
    }

    public void onCancel() {
    }
}
