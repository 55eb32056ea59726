// Stand-in for the Google Mobile Ads SDK's binder stub for amb: no network; see README.
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Unlike a generated AIDL stub, this adds no onTransact, so every incoming call falls to Binder's
 * default handling.
 */
public abstract class amc extends Binder implements amb {
    static final String DESCRIPTOR = "com.google.android.gms.internal.amb";

    public amc() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** null for null; the local amb behind the binder if any; else a proxy for the binder. */
    public static amb a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof amb) {
            return (amb) local;
        }
        return new Proxy(binder);
    }

    private static final class Proxy implements amb {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }
    }
}
