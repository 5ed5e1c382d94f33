// Stand-in for the camera platform SDK (a device that can't be had): the callback of its calls.
package com.hikvision.sdk.net.business;

public class OnVMSNetSDKBusiness {

    public void onSuccess(Object result) {
    }

    public void onFailure() {
    }

    public void onStatusCallback(int status) {
    }
}
