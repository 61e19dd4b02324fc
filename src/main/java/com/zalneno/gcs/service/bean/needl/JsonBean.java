/*
 * Models one province from the bundled province data, with its cities and each city's area names,
 * for a three-level picker.
 */
package com.zalneno.gcs.service.bean.needl;

import java.util.List;

/**
 * 省市区 from assets/province.json: a province, its cities and their areas.
 */
public class JsonBean implements iPickerViewData {
    private String name;
    private List<CityBean> cityList;

    /**
     * The picker shows the province by this name.
     */
    @Override
    public String getPickerViewText() {
        return name;
    }

    public String getName() {
        return name;
    }

    public List<CityBean> getCityList() {
        return cityList;
    }

    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
