package com.obmefen.pingfree.event;

/** Asks a history list to reload: 1 video, 2 image, 3 music. */
public class DataFreshEvent {
    public int type;

    public DataFreshEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
