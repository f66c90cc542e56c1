/*
 * Stand-in for the city picker library (com.lljjcoder), which no registry here serves: only the
 * members this app calls. A picker is a dialog listing provinces, then the chosen province's cities.
 */
package com.lljjcoder.citywheel;

import com.lljjcoder.bean.CustomCityData;
import java.util.ArrayList;
import java.util.List;

public class CustomConfig {
    public enum WheelType { PRO_CITY }

    private final String title;
    private final List<CustomCityData> cityData;

    private CustomConfig(Builder builder) {
        title = builder.title;
        cityData = builder.cityData;
    }

    public String getTitle() { return title; }

    public List<CustomCityData> getCityDataList() { return cityData; }

    /** Wheel looks (cyclic, shadows, visible rows) don't apply to a list dialog; they are taken and kept for nothing. */
    public static class Builder {
        private String title = "";
        private List<CustomCityData> cityData = new ArrayList<>();

        public Builder title(String title) { this.title = title; return this; }

        public Builder setCityData(List<CustomCityData> data) { this.cityData = data; return this; }

        public Builder cityCyclic(boolean cyclic) { return this; }

        public Builder provinceCyclic(boolean cyclic) { return this; }

        public Builder districtCyclic(boolean cyclic) { return this; }

        public Builder visibleItemsCount(int count) { return this; }

        public Builder drawShadows(boolean draw) { return this; }

        /**
         * Ignored too; in the library the type decides which wheels appear.
         */
        public Builder setCityWheelType(WheelType type) { return this; }

        public CustomConfig build() { return new CustomConfig(this); }
    }
}
