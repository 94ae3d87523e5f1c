package com.fenvetec.lysa.schedule;

import com.fenvetec.lysa.teams.MyTeamsListHolder;

import java.io.StringReader;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ScheduleEvent {
    // format like:  2013-10-26 20:00:00
    private static final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

    private static final DateTimeFormatter toDayOfWeek = DateTimeFormat.forPattern("E");
    private static final DateTimeFormatter toDayOfMonth = DateTimeFormat.forPattern("dd");
    private static final DateTimeFormatter toTimeOfDay = DateTimeFormat.forPattern("h:mm a");
    private static final DateTimeFormatter toMonthOfYear = DateTimeFormat.forPattern("MMMM");
    private static final DateTimeFormatter toGameDay = DateTimeFormat.forPattern("EEEE, MMMM d");
    private static final DateTimeFormatter toTabTitle = DateTimeFormat.forPattern("MMM d");

    private int eventId;
    private DateTime mDateTime;

    private String dayOWeek;
    private String dayOMonth;
    private String timeODay;
    private String monthOYear;

    private String homeTeamName;
    private String awayTeamName;
    private String notes;
    private String location;
    private String locationAddress;
    private boolean isFollowingHome;
    private boolean isFollowingAway;


    public ScheduleEvent(int eventId, String dateTime, String homeTeam, String awayTeam, String location, String notes) {
        // No address is passed, so the location string is always run through processLocation.
        this(eventId, formatter.parseDateTime(dateTime), homeTeam, awayTeam, location, null, notes);
    }


    public ScheduleEvent(int eventId, long dateTime, String homeTeam, String awayTeam, String location, String locationAddress, String notes) {
        this(eventId, new DateTime(new Date(dateTime)), homeTeam, awayTeam, location, locationAddress, notes);
    }

    public ScheduleEvent(int eventId, DateTime dateTime, String homeTeam, String awayTeam, String location, String locationAddress, String notes) {
        // Display parts are worked out once here, e.g. 2013-10-26 20:00 gives "Sat", "26", "8:00
        // PM" and "October".
        dayOWeek = toDayOfWeek.print(dateTime);
        dayOMonth = toDayOfMonth.print(dateTime);
        timeODay = toTimeOfDay.print(dateTime);
        monthOYear = toMonthOfYear.print(dateTime);
        this.eventId = eventId;
        this.homeTeamName = homeTeam;
        this.awayTeamName = awayTeam;
        this.notes = notes;
        mDateTime = dateTime;
        // With a non-empty address the location is kept as given and never parsed.
        if (locationAddress != null && !locationAddress.isEmpty()) {
            this.location = location;
            this.locationAddress = locationAddress;
        } else {
            processLocation(location);
        }
        setFollowingHome(isFollowing(homeTeamName));
        setFollowingAway(isFollowing(awayTeamName));
    }

    /**
     * Compares the name, case-insensitively, to each followed team name, so teamName must not be
     * null.
     */
    private boolean isFollowing(String teamName) {
        boolean isFollowing = false;
        List<String> followedTeamList = MyTeamsListHolder.getDataHandler().getFollowedTeamNames();
        for (int i = 0; i < followedTeamList.size(); i++) {
            if (teamName.equalsIgnoreCase(followedTeamList.get(i))){
                isFollowing = true;
                break;
            }
        }
        return isFollowing;
    }

    private void processLocation(String location) {
//        Possible structures:
//            1. text - store as location, null for locationAddress
//            2. <allink href="address">text</allink> - extract and store text as location and address as locationAddress
        if (!location.startsWith("<allink")) {
            this.location = location;
            this.locationAddress = null;
        } else {
            // The raw string is stored first, so if parsing fails the location keeps the full
            // markup and the address stays unset.
            this.location = location;
            try {
                // External entities and DTDs are turned off, so parsing reads only the given
                // string and fetches nothing.
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
                disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
                disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource is = new InputSource(new StringReader(location));
                Document root = builder.parse(is);
                Node node = root.getElementsByTagName("allink").item(0);
                // Only the first child's text is used, e.g. <allink href="x">Field 3</allink>
                // gives "Field 3" as the location.
                Node child = node.getFirstChild();
                this.location = child.getTextContent();
                // The address is set only when an href is present; otherwise it keeps its earlier
                // value.
                if (node.hasAttributes()) {
                    Attr attr = (Attr) node.getAttributes().getNamedItem("href");
                    if (attr != null) {
                        this.locationAddress = attr.getValue();
                    }
                }
            } catch (Exception e) {
                System.out.println("Uh OH");
            }

        }


    }

    /**
     * A parser that lacks the feature throws; ignoring it lets the factory still be built.
     */
    private static void disableFeature(DocumentBuilderFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser implementation
        }
    }

    /**
     * @return the event's DateTime
     */
    public DateTime getDateTime() {
        return mDateTime;
    }

    /**
     * @return Date in pretty format when individual event date is needed: Tuesday, July 15
     */
    public String getGameDay() {
        return toGameDay.print(mDateTime);
    }

    /**
     * @return Date in format: Jul 15
     */
    public String getTabTitle() {
        return toTabTitle.print(mDateTime);
    }

    public String getDayOWeek() {
        return dayOWeek;
    }

    public String getDayOMonth() {
        return dayOMonth;
    }

    public String getTimeODay() {
        return timeODay;
    }

    public String getMonthOYear() {
        return monthOYear;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public String getNotes() {
        // Both null and the literal text "null" come back as an empty string.
        return notes != null && !notes.equals("null") ? notes : "";
    }

    public String getLocation() {
        return location;
    }

    /**
     * @return the location address, e.g. the href of a location given as <allink href="address">text</allink>,
     * or null if there is none
     */
    public String getLocationAddress() {
        return locationAddress;
    }

    public int getEventId() {
        return eventId;
    }

    public long getLongDateTime() {
        return mDateTime.toDate().getTime();
    }

    public boolean isFollowingHome() {
        return isFollowingHome;
    }

    public void setFollowingHome(boolean isFollowingHome) {
        this.isFollowingHome = isFollowingHome;
    }

    public boolean isFollowingAway() {
        return isFollowingAway;
    }

    public void setFollowingAway(boolean isFollowingAway) {
        this.isFollowingAway = isFollowingAway;
    }


}
