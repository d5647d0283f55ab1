package com.cn.tc.client.nethospital.custom;

/**
 * State contract for a pull-to-refresh loading view.
 */
public interface ILoadingLayout {
    /**
     * NONE means not yet initialised. NO_MORE_DATA means no further data to load. LOADING is
     * deprecated and marked unused, so refresh progress is reported with REFRESHING.
     */
    public static enum State {

        /** 未初始化 */
        NONE,
        /**
         * When the UI is in a state which means that user is not interacting
         * with the Pull-to-Refresh function.
         */
        RESET,
        /**
         * When the UI is in a state which means that user is currently pulling.
         */
        PULL_TO_REFRESH,
        /**
         * When the UI is in a state which means that releasing motion will
         * trigger a refresh.
         */
        RELEASE_TO_REFRESH,
        /**
         * When the UI is currently refreshing, caused by a pull gesture.
         */
        REFRESHING,
        /**
         * this state not been used.
         */
        @Deprecated
        LOADING,
        /** 没有更多数据 */
        NO_MORE_DATA;
    }

    /**
     * 当前类注释: 设置loading状态
     *
     * @param state
     */
    public void setState(State state);

    /**
     * 当前类注释: 获取loadingview高度
     *
     * @return
     */
    public  int getContentSize();

    /**
     * 当前类注释: pulling
     *
     * @param pullOffset
     */
    public void onPull(float pullOffset);

    /**
     * 当前类注释: 当前状态
     *
     * @return
     */
    public State getState();

}
