// Stand-in for the Pgyer SDK: information on a new app version (there never is one).
package com.pgyersdk.javabean;

public class AppBean {
    public String getDownloadURL() {
        return null;
    }
}
