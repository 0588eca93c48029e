// Stand-in for Baidu's com.baidu.location.BDLocation: a location fix, with its address.
package com.baidu.location;

/**
 * Unlike Baidu's class, it holds only the address parts, no coordinates.
 */
public class BDLocation {
    private String province;
    private String city;
    private String district;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
