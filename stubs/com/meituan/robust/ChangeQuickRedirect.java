package com.meituan.robust;

/**
 * Stand-in for Meituan Robust's hot-fix redirect: a patch loaded at run time says which methods it
 * replaces and runs them. No patch is loaded here, so every redirect field stays null.
 */
public interface ChangeQuickRedirect {
    boolean isSupport(String methodHash, Object[] args);

    Object accessDispatch(String methodHash, Object[] args);
}
