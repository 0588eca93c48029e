// Stand-in for Baidu's com.baidu.location.LocationClientOption: how a LocationClient locates. The
// settings concern a real locator and are accepted and ignored (the app's scan span is 0, one fix
// per start, which is all the stand-in client gives).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean value) {
    }

    public void setIsNeedLocationDescribe(boolean value) {
    }

    public void setNeedDeviceDirect(boolean value) {
    }

    public void setLocationNotify(boolean value) {
    }

    public void setIgnoreKillProcess(boolean value) {
    }

    public void setIsNeedLocationPoiList(boolean value) {
    }

    public void SetIgnoreCacheException(boolean value) {
    }

    public void setIsNeedAltitude(boolean value) {
    }
}
