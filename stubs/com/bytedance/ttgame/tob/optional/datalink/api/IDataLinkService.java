package com.bytedance.ttgame.tob.optional.datalink.api;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

/**
 * Stand-in for the public API of the ByteDance game SDK's datalink (Douyin attribution) module.
 * Each report returns whether it was accepted.
 */
public interface IDataLinkService extends IService {
    boolean onAccountLogin(String gameUserId, long gameUserLastLoginTime);

    boolean onAccountRegister(String gameUserId);

    boolean onGameActive();
}
