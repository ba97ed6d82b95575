package com.brivelia.live;

interface ILive {
    void putSearchJson(String action, String data);
    boolean isTop();
}
