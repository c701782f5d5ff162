package com.pellavo.androidstatshelper;

// Placeholder class without members
public final class EmptyHolderA {
}
