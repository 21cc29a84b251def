package org.everit.schema;

public final class R {
    private R() {}
}
