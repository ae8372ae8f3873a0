package com.drabero.client.protocol;

import com.drabero.client.GlobalConstants;

public class XxmdClientImageApi {
    public static String getHxImageUrl(String relativePath) {
        if (relativePath == null || relativePath.trim().length() == 0) {
            return null;
        }
        relativePath = relativePath.trim();
        if (!relativePath.startsWith("http://")) {
            relativePath = GlobalConstants.ServerHxImage + relativePath;
        }
        return relativePath;

    }
    
    public static String getHxImageUrlForHW(String relativePath) {
        if (relativePath == null || relativePath.trim().length() == 0) {
            return null;
        }
        relativePath = relativePath.trim();
        relativePath+="!iosw4";
        if (!relativePath.startsWith("http://")) {
            relativePath = GlobalConstants.ServerHxImage + relativePath;
        }
        return relativePath;

    }
    
    public static String getHxImageUrlForWeb10(String relativePath) {
        if (relativePath == null || relativePath.trim().length() == 0) {
            return null;
        }
        relativePath = relativePath.trim();
        // Same order as getHxImageUrlForHW, but with the suffix !ios6.
        relativePath+="!ios6";
        if (!relativePath.startsWith("http://")) {
            relativePath = GlobalConstants.ServerHxImage + relativePath;
        }
        return relativePath;

    }
    
    public static String getHxImageUrlForIOS(String relativePath) {
        if (relativePath == null || relativePath.trim().length() == 0) {
            return null;
        }
        relativePath = relativePath.trim();
        relativePath+="!ios5";
        if (!relativePath.startsWith("http://")) {
            relativePath = GlobalConstants.ServerHxImage + relativePath;
        }
        return relativePath;

    }
    
}
