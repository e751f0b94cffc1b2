// Stand-in for HorizontalRefreshLayout's RefreshCallBack: the library is not served by any registry.
package xiao.free.horizontalrefreshlayout;

public interface RefreshCallBack {
    void onLeftRefreshing();

    void onRightRefreshing();
}
