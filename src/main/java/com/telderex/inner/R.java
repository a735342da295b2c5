package com.telderex.inner;

public final class R {
    private R() {}
}
