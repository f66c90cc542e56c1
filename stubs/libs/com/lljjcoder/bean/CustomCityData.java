/*
 * Stand-in for the city picker library (com.lljjcoder), which no registry here serves: only the
 * members this app calls. A province or city with its id, name and the cities under it.
 */
package com.lljjcoder.bean;

import java.util.ArrayList;
import java.util.List;

public class CustomCityData {
    private final String id;
    private final String name;
    private List<CustomCityData> list = new ArrayList<>();

    public CustomCityData(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public List<CustomCityData> getList() { return list; }

    public void setList(List<CustomCityData> list) { this.list = list; }
}
