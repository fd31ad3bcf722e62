/*
 * Holds one rhythm block type and the events appended to it. The event list is created along with
 * the object and getEVENT hands it out live, so it is never null and changes made through the
 * getter alter the bean.
 */
package com.example.hp.xinmimagicmed.Bean;

import java.util.ArrayList;

/**
 * 心律异常事件块：事件类型及其各次事件（开始时间、持续时间）
 */
public class RhyBlockBean {
    private String Type;
    private String Abbreviate;
    private ArrayList<Event> EVENT = new ArrayList<>();

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setAbbreviate(String abbreviate) {
        Abbreviate = abbreviate;
    }

    public ArrayList<Event> getEVENT() {
        return EVENT;
    }

    /**
     * Appends in call order; duplicates are kept.
     */
    public void addEVENT(Event event) {
        EVENT.add(event);
    }

    @Override
    public String toString() {
        // Includes each event through Event.toString, for logging.
        return "RhyBlockBean{Type=" + Type + ", Abbreviate=" + Abbreviate + ", EVENT=" + EVENT + "}";
    }

    /**
     * 单次事件
     */
    public static class Event {
        /**
         * Both values are kept as text; the class does not parse them.
         */
        private String Time;
        private String Duration;

        public String getTime() {
            return Time;
        }

        public void setTime(String time) {
            Time = time;
        }

        public String getDuration() {
            return Duration;
        }

        public void setDuration(String duration) {
            Duration = duration;
        }

        @Override
        public String toString() {
            return "Event{Time=" + Time + ", Duration=" + Duration + "}";
        }
    }
}
