/*
 * Pairs an event type with a JSON payload string. The constructor is package-private, so only code
 * in com.uu.model can create one, and the setters can later replace either value.
 */
package com.uu.model;

public class EventTrackingModel {
    private String eventType;
    private String dataJson;

    EventTrackingModel(String eventType, String dataJson) {
        this.eventType = eventType;
        this.dataJson = dataJson;
    }

    public String getDataJson() {
        return dataJson;
    }

    public String getEventType() {
        return eventType;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
}
