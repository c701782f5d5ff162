package com.bytedance.ttgame.tob.framework.service.annotation;

/**
 * Stand-in for the ByteDance game-SDK framework's service marker: every service that
 * ServiceManager hands out is one.
 */
public interface IService {
}
