// Stand-in for the PullToRefresh library (com.jingchen.pulltorefresh), which no registry serves: the
// content view of a PullToRefreshLayout says whether it stands at its top or at its end.
package com.jingchen.pulltorefresh;

public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
