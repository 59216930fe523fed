package com.cydero.storedownloadchecker;

public final class R {
    private R() {
    }
}
