/*
 * Holds share result constants in nested holder classes, each with a private constructor and one
 * INSTANCE.
 */
package com.xd.sharing.mix.base;

import l2.l_2;

public final class ShareConstants {
    @l_2
    public final static ShareConstants INSTANCE=new ShareConstants();
    private ShareConstants(){

    }
    public final static class Action{
        public static final int ACTION_SHARE_CANCEL =-1;
        public static final int ACTION_SHARE_FAILED =-2;
        public static final int ACTION_SHARE_SUCCESS =0;

        @l_2
        public final static Action INSTANCE=new Action();
        private Action(){

        }
    }

    /**
     * -1, -3 and -4 match the codes WeiboShareImpl passes to onFail for bad input, a missing app
     * and rejected or failed shares.
     */
    public final static class Code{
        public static final int CODE_PARAM_INVALID =-1;
        public static final int CODE_TARGET_PLATFORM_NOT_INSTALL =-3;
        public static final int CODE_SHARE_FAILED =-4;
        @l_2
        public final static Code INSTANCE=new Code();
        private Code(){

        }
    }

}
