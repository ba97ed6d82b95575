package com.brivelia.live.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VSTProviderTest {

    @Test
    public void smoke() {
        Robolectric.setupContentProvider(VSTProvider.class, VSTProvider.AUTHORITY);
        android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put("vid", 5);
        v.put("num", "1");
        v.put("vname", "CCTV1");
        cr.insert(VSTProvider.CHANNEL_RAW_BASE_URI, v);
        Cursor c = cr.query(VSTProvider.CHANNEL_INFO_BASE_URI, null, null, null, null);
        assertEquals(1, c.getCount());
    }
}
