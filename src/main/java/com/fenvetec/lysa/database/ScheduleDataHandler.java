package com.fenvetec.lysa.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvetec.lysa.schedule.ScheduleEvent;
import com.fenvetec.lysa.teams.MyTeamsListHolder;
import com.fenvetec.lysa.teams.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store for the schedule table, filtered by the teams the user follows.
 */
public class ScheduleDataHandler extends DataHandler {

    public ScheduleDataHandler(Context ctx) {
        super(ctx);
    }

    private long insertScheduleEvent(ScheduleEvent scheduleEvent) {

        ContentValues values = new ContentValues();

        values.put("eventid", scheduleEvent.getEventId());
        values.put("dateTime", scheduleEvent.getLongDateTime());
        values.put("location", scheduleEvent.getLocation());
        values.put("locationAddress", scheduleEvent.getLocationAddress());
        values.put("homeTeamName", scheduleEvent.getHomeTeamName());
        values.put("awayTeamName",scheduleEvent.getAwayTeamName());
        values.put("notes", scheduleEvent.getNotes());

        // Inserting Row
        return db.insertOrThrow("schedule", null, values);
    }

    /**
     * Replaces every stored event that involves a followed team, then inserts all server events.
     * Events that involve only unfollowed teams are kept.
     */
    public void updateFollowedTeamEvents(List<ScheduleEvent> serverEvents){

        //Get the list of followed teams to know which rows to delete
        List<Team> followedTeams = MyTeamsListHolder.getDataHandler().getFollowedTeamList();

        //Delete old events from the schedule

        for (int i = 0; i < followedTeams.size(); i++){
            //Delete rows that have away team that is being followed
            //Delete rows case insensitive
            db.delete("schedule",
                    "awayTeamName" +
                            " = ? COLLATE NOCASE ",
                    new String[]{followedTeams.get(i).getName()});

            //Delete rows that have home team that is being followed
            //Delete rows case insensitive
            db.delete("schedule",
                    "homeTeamName" +
                            " =? COLLATE NOCASE ",
                    new String[]{followedTeams.get(i).getName()});

        }

        // Inserts must run after the deletes above, or the fresh events would be removed too. If
        // an insert throws, the exception reaches the caller and the events after it are not
        // inserted.
        for(int i = 0; i < serverEvents.size(); i++){
            insertScheduleEvent(serverEvents.get(i));
        }

    }

    /**
     * Builds one parenthesised group per followed team, with two placeholders each. For example,
     * two teams give "( home = ? OR away = ? ) OR ( home = ? OR away = ? )" and four whereArgs.
     * With no followed teams, nothing follows WHERE, the query fails, and returnFollowedTeamEvents
     * returns an empty list.
     */
    private Query buildSelectQuery(){
        StringBuilder selectQueryBuilder = new StringBuilder();

        selectQueryBuilder.append("SELECT ");
        // DISTINCT only collapses rows whose every column is identical.
        selectQueryBuilder.append("DISTINCT * FROM ");

        selectQueryBuilder.append("schedule");
        selectQueryBuilder.append(" WHERE ");

        //Grab all the teams we need to follow
        List<Team> followedTeams = MyTeamsListHolder.getDataHandler().getFollowedTeamList();

        int whereCounter = 0;
        // The array holds two entries per team, matching the two placeholders in each group.
        String[] arrayWhere = new String[followedTeams.size() * 2];

        //Loop through all the followed teams, will generate a dynamic query based off the following size
        for(int i = 0; i < followedTeams.size(); i++){

            if(i > 0) {
                //Chain on an OR to string together any where clauses past index 0
                selectQueryBuilder.append(" OR ");
            }

            //Checking both the home and away team columns against the passed in team in a case insensitive way
            selectQueryBuilder.append("( ");
            selectQueryBuilder.append("homeTeamName");
            selectQueryBuilder.append(" = ? ");
            selectQueryBuilder.append(" COLLATE NOCASE ");
            selectQueryBuilder.append("OR ");
            selectQueryBuilder.append("awayTeamName");
            selectQueryBuilder.append(" = ? ");
            selectQueryBuilder.append(" COLLATE NOCASE ");
            selectQueryBuilder.append(")");

            //The where args array will hold these values to be passed into the rawQuery in order
            //to check against the above strings
            arrayWhere[whereCounter++] = followedTeams.get(i).getName().toUpperCase();
            arrayWhere[whereCounter++] = followedTeams.get(i).getName().toUpperCase();
        }

        //Order the events soonest first 'ASC'
        selectQueryBuilder.append(" ORDER BY ");
        selectQueryBuilder.append("dateTime");
        selectQueryBuilder.append(" ASC");

        Query q = new Query();
        q.statement = selectQueryBuilder.toString();
        q.whereArgs = arrayWhere;
        return q;
    }

    /**
     * Returns an empty list when nothing matches or when the query throws.
     */
    public List<ScheduleEvent> returnFollowedTeamEvents(){
        List<ScheduleEvent> followedTeamEvents = new ArrayList<>();

        Query selectQuery = buildSelectQuery();
        Cursor c = null;

        try{
            c = db.rawQuery(selectQuery.statement, selectQuery.whereArgs);

            if(c != null && c.getCount() > 0)
                if (c.moveToFirst()) {
                    do {
                        int eventId = c.getInt(c.getColumnIndex("eventid"));
                        long dateTime = c.getLong(c.getColumnIndex("dateTime"));
                        String awayTeam = c.getString(c.getColumnIndex("awayTeamName"));
                        String homeTeam = c.getString(c.getColumnIndex("homeTeamName"));
                        String location = c.getString(c.getColumnIndex("location"));
                        String locationAddress = c.getString(c.getColumnIndex("locationAddress"));
                        String notes = c.getString(c.getColumnIndex("notes"));

                        ScheduleEvent se = new ScheduleEvent(eventId, dateTime, homeTeam, awayTeam, location, locationAddress, notes);
                        followedTeamEvents.add(se);

                    } while (c.moveToNext());
                }
        }catch(Exception e){
        }finally {
            if(c != null)
                c.close();
        }

        return followedTeamEvents;
    }

}
