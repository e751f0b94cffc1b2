// Stand-in for JShare's platform handle, passed to PlatActionListener (JShare is not served by any
// registry).
package cn.jiguang.share.android.api;

public class Platform {
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
