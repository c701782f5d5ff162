/*
 * Declares the actions a user dashboard can dispatch; LoadData has a private constructor, so
 * INSTANCE is its only value.
 */
package com.xd.intl.account.v2.ui.userdashboard;

import l2.l_2;

/**
 * The defined user action.
 */
public interface UserDashboardAction {

    /**
     * 加载数据动作
     */
    final class LoadData implements UserDashboardAction {
        @l_2
        public static final LoadData INSTANCE = new LoadData();

        private LoadData() {
        }
    }
}
