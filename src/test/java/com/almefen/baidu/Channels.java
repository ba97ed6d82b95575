package com.almefen.baidu;

import android.content.ContentValues;
import android.content.Context;

import com.brivelia.live.provider.VSTProvider;

/** Channel rows for the tests, through VSTProvider; its database outlives a test, so clear() after. */
final class Channels {

    static void add(Context context, int vid, String num, String name) {
        ContentValues v = new ContentValues();
        v.put("vid", vid);
        v.put("num", num);
        v.put("vname", name);
        context.getContentResolver().insert(VSTProvider.CHANNEL_RAW_BASE_URI, v);
    }

    static void clear(Context context) {
        context.getContentResolver().delete(VSTProvider.CHANNEL_RAW_BASE_URI, null, null);
    }
}
