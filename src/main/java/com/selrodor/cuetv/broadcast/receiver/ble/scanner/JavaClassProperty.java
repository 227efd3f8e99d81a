package com.selrodor.cuetv.broadcast.receiver.ble.scanner;

import kotlin.f.c.h;
import kotlin.f.c.j;

// Property reference to the javaClass extension.
final class JavaClassProperty extends h {
    /**
     * Passed as the receiver of the static parser method in LegacyBleScanner, where it is ignored.
     */
    public static final kotlin.h.d_2 INSTANCE = new JavaClassProperty();

    @Override
    public String d() {
        return "javaClass";
    }

    @Override
    public kotlin.h.c_2 e() {
        return j.a(kotlin.f.a_2.class, "receiver_release");
    }

    @Override
    public String f() {
        return "getJavaClass(Ljava/lang/Object;)Ljava/lang/Class;";
    }
}
