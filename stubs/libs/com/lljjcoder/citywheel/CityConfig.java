/*
 * Stand-in for the city picker library (com.lljjcoder), which no registry here serves: only the
 * members this app calls. A picker is a dialog listing provinces, then the chosen province's cities.
 */
package com.lljjcoder.citywheel;

public class CityConfig {
    public enum WheelType { PRO_CITY }

    private final String province;
    private final String city;

    private CityConfig(Builder builder) {
        province = builder.province;
        city = builder.city;
    }

    /** The province shown as chosen when the picker opens. */
    public String getDefaultProvinceName() { return province; }

    public String getDefaultCityName() { return city; }

    public static class Builder {
        private String province;
        private String city;

        /**
         * Ignored here; in the library the type decides which wheels show.
         */
        public Builder setCityWheelType(WheelType type) { return this; }

        public Builder province(String province) { this.province = province; return this; }

        public Builder city(String city) { this.city = city; return this; }

        public CityConfig build() { return new CityConfig(this); }
    }
}
