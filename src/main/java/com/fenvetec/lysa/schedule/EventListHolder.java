package com.fenvetec.lysa.schedule;

import java.util.List;

/**
 * Process-wide holder, created on the first call to getDataHandler. It keeps the given list by
 * reference, not as a copy.
 */
public class EventListHolder {

    private static EventListHolder dh;
    private List<ScheduleEvent> mScheduleEventList;

    private EventListHolder() {
    }

    public static EventListHolder getDataHandler() {
        if (dh == null) {
            dh = new EventListHolder();
        }
        return dh;
    }

    public void setEventList(List<ScheduleEvent> eventList) {
        this.mScheduleEventList = eventList;
    }

    public List<ScheduleEvent> getEventsList() {
        return mScheduleEventList;
    }

}
