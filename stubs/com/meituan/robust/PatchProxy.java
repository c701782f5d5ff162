package com.meituan.robust;

/**
 * Stand-in for Meituan Robust's patch entry: a method asks it first and runs its own body only
 * when it returns null, which it does unless a redirect is set and supports that method.
 */
public final class PatchProxy {

    private PatchProxy() {
    }

    public static PatchProxyResult proxy(Object[] args, Object current, ChangeQuickRedirect redirect,
                                         boolean isStatic, String methodHash) {
        if (redirect == null || !redirect.isSupport(methodHash, args)) return null;
        PatchProxyResult result = new PatchProxyResult();
        result.result = redirect.accessDispatch(methodHash, args);
        return result;
    }
}
