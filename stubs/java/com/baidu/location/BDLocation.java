// Stand-in for Baidu location's BDLocation: one fix, taken from stub.location.* system properties.
package com.baidu.location;

public class BDLocation {
    /**
     * Every fix reads these same properties, so it stays put unless a test changes them, unlike a
     * fix from Baidu's location service.
     */
    private final String province = System.getProperty("stub.location.province", "北京市");
    private final String city = System.getProperty("stub.location.city", "北京市");
    private final String district = System.getProperty("stub.location.district", "海淀区");
    private final double latitude = Double.parseDouble(System.getProperty("stub.location.lat", "39.96"));
    private final double longitude = Double.parseDouble(System.getProperty("stub.location.lng", "116.30"));

    BDLocation() {
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
