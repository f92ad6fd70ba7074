package com.info.mymessenger.model.realms;

import io.realm.RealmObject;

/** A change in a group: who (contextStart) did what (eventType) to whom (contextEnd). */
public class GroupEvent extends RealmObject {
    private String contextStart;
    private int eventType;
    private String contextEnd;

    public GroupEvent() {
    }

    public GroupEvent(String contextStart, int eventType, String contextEnd) {
        this.contextStart = contextStart;
        this.eventType = eventType;
        this.contextEnd = contextEnd;
    }

    public String getContextStart() {
        return contextStart;
    }

    public int getEventType() {
        return eventType;
    }

    public String getContextEnd() {
        return contextEnd;
    }
}
