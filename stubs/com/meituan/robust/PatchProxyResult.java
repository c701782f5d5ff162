package com.meituan.robust;

/** Stand-in for Meituan Robust's result of a patched method. */
public class PatchProxyResult {
    public Object result;
}
