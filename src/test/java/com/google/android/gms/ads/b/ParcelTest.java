/*
 * Writes an l into a Parcel, rewinds and reads it back with l.CREATOR, then asserts that a() keeps
 * the flag and b() returns the very same amc object, or null when none was given.
 */
package com.google.android.gms.ads.b;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.android.gms.internal.amc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** l through a Parcel and its CREATOR (l's constructor is package-private, hence this package). */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    @Test
    public void flagAndListenerComeBackAndANullListenerStaysNull() {
        amc listener = new amc() { };
        l back = roundTrip(new l(true, listener));
        assertTrue(back.a());
        assertSame(listener, back.b());

        l none = roundTrip(new l(false, null));
        assertFalse(none.a());
        assertNull(none.b());
    }

    private static l roundTrip(l in) {
        Parcel parcel = Parcel.obtain();
        try {
            in.writeToParcel(parcel, 0);
            // Without rewinding to 0 the read would start past the written data.
            parcel.setDataPosition(0);
            return l.CREATOR.createFromParcel(parcel);
        } finally {
            // recycle in finally returns the Parcel even if writing or reading throws.
            parcel.recycle();
        }
    }
}
