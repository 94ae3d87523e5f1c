package com.fenvetec.lysa.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvetec.lysa.teams.Team;

import java.util.ArrayList;
import java.util.List;

public class TeamsDataHandler extends DataHandler {

    public TeamsDataHandler(Context ctx) {
        super(ctx);
    }

    private long insertTeam(Team newTeam) {

        ContentValues values = new ContentValues();

        values.put("teamid", newTeam.getTeamid());

        values.put("teamName", newTeam.getName());

        values.put("isFollowing", newTeam.isFollowing()?1:0);

        // Inserting Row
        return db.insertOrThrow("team", null, values);
    }

    //Retrieve a team by name if it exists
    public Team returnTeam(String teamName){
        String selectQuery = "SELECT * FROM team WHERE teamName = ? COLLATE NOCASE ";
        Cursor c = null;

        Team returnedTeam = null;

        try {
            c = db.rawQuery(selectQuery, new String[]{teamName});

            if(c != null && c.getCount() > 0) {
                c.moveToFirst();
                returnedTeam = new Team();
                returnedTeam.setTeamid(
                        c.getInt(c.getColumnIndex("teamid")));

                returnedTeam.setName(
                        c.getString(c.getColumnIndex("teamName")));

                boolean isFollowing = (c.getInt(c.getColumnIndex("isFollowing")) == 1);

                returnedTeam.setFollowing(isFollowing);
            }
        }catch (Exception e){
            return null;
        }finally {
            if(c != null){
                c.close();
            }
        }

        return returnedTeam;
    }

    //Return whether we are following a team or not
    public boolean returnTeamFollow(String teamName) {
        //Query for a team with the matching name
        String selectQuery = "SELECT * FROM team WHERE teamName = ? COLLATE NOCASE ";
        Cursor c = null;

        boolean isFollowing = false;

        try {
            //Pass in the team name as the where arg
            c = db.rawQuery(selectQuery, new String[]{teamName});

            //Only continue on if we actually find the team in that local list
            if(c != null && c.getCount() > 0) {
                c.moveToFirst();

                isFollowing = (c.getInt(c.getColumnIndex("isFollowing")) == 1);

            }
        } catch (Exception e){
            return isFollowing;
        } finally {
            if(c != null){
                c.close();
            }
        }
        return isFollowing;
    }

    //Retrieves all the teams from the local team table
    public List<Team> returnAllTeams(){
        List<Team> allTeams = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + "team";
        Cursor c = null;

        try {
            c = db.rawQuery(selectQuery, null);
            if (c.moveToFirst()) {
                do {
                    Team t = new Team();
                    t.setTeamid(c.getInt(c.getColumnIndex("teamid")));
                    t.setName(c.getString(c.getColumnIndex("teamName")));
                    //Converting SQLite int to proper Java boolean
                    t.setFollowing(c.getInt(c.getColumnIndex("isFollowing")) == 1);
                    allTeams.add(t);
                } while (c.moveToNext());
            }
        } catch (Exception e){
        }finally {
            if(c != null)
                c.close();
        }

        return allTeams;
    }

    /**
     * Unlike the lookups, this match on teamName is case-sensitive. It returns the number of rows
     * changed, which is 0 when the stored name differs in case.
     */
    public int updateTeam(Team team) {

        ContentValues values = new ContentValues();

        values.put("teamid", team.getTeamid());

        values.put("teamName", team.getName());

        values.put("isFollowing", team.isFollowing()?1:0);

        // updating row
        return db.update("team", values, "teamName" + " = ?",
                new String[] { team.getName() });
    }

    //This will get passed in a list of all teams
    //It will set their 'isFollowing' status correctly
    //It will then recreate the local team table and insert
    //the passed in teams to keep the team table synced with the server
    public List<Team> updateAllTeams(List<Team> serverTeams) {

        // Follow flags must be read before the table is rebuilt below; after that every team would
        // read as not followed.
        for(int i = 0; i < serverTeams.size(); i++){
            Team currentServerTeam = serverTeams.get(i);
            currentServerTeam.setFollowing(returnTeamFollow(currentServerTeam.getName()));
        }

        // The notes column is never written by insertTeam, so it stays null.
        String createCommand = "CREATE TABLE " + "team" + " (" +
                "teamid" + " INTEGER NOT NULL," +
                "teamName" + " TEXT NOT NULL," +
                "isFollowing" + " INTEGER NOT NULL," +
                "notes" + " TEXT NULL" +  " )";


        truncateTable("team", createCommand);

        for(int i = 0; i < serverTeams.size(); i++) {
            insertTeam(serverTeams.get(i));
        }

        // Returns the same list that was passed in, now carrying the follow flags.
        return serverTeams;

    }
}
