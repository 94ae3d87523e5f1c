/*
 * Reads, inserts, checks and prunes rows of the banners table through the db field that the
 * inherited open() sets, so callers open the handler first and close it afterwards.
 * BannerListHolder's online path checks doesExistInDB for each hash, inserts new banners, trims
 * with removeOrphans, then reloads with getBannerList.
 */
package com.fenvetec.lysa.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenvetec.lysa.Banner.Banner;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class BannerDataHandler extends DataHandler {	
	public BannerDataHandler(Context ctx) {
		super(ctx);
	}

	/**
	 * Builds one Banner per row with the byte[] constructor, so no image is downloaded here.
	 * Columns are looked up by name, so their order in the table does not matter. If the query or
	 * a row read throws, the rows read so far are returned, which may be an empty list but never
	 * null.
	 */
	public List<Banner> getBannerList() {
		List<Banner> bannerList = new ArrayList<Banner>();
		String selectQuery = "SELECT * FROM " + TABLE_BANNERS;
		Cursor c = null;

		try {
			c = SQLiteInstrumentation.rawQuery(db, selectQuery, null);

			if (c.moveToFirst()) {
				do {
					int screen = c.getInt(c.getColumnIndex(BANNER_COLUMN_NAME_SCREEN));
					String url = c.getString(c.getColumnIndex(BANNER_COLUMN_NAME_LINK));
					byte[] image = c.getBlob(c.getColumnIndex(BANNER_COLUMN_NAME_IMG));
					int ID = c.getInt(c.getColumnIndex(BANNER_COLUMN_NAME_ID));
					String hash = c.getString(c.getColumnIndex(BANNER_COLUMN_NAME_HASH));

					bannerList.add(new Banner(ID, hash, screen, url, image));
				} while (c.moveToNext());
			}

		} catch (Exception ex) {

		}
		finally {
			if (c != null) {
				c.close();
			}
		}

		return bannerList;
	}

	/**
	 * Inserts each banner as its own row without checking its hash. insertOrThrow throws on a
	 * failed insert, for example a null image against the NOT NULL IMG column. Rows inserted
	 * before the failure stay, because no transaction wraps the loop.
	 */
	public void saveBannerList(List<Banner> bannersToSave) {
		for (int i = 0; i < bannersToSave.size(); i++) {
			Banner banner = bannersToSave.get(i);
			ContentValues values = new ContentValues();

			values.put(BANNER_COLUMN_NAME_SCREEN, banner.getScreen());
			values.put(BANNER_COLUMN_NAME_LINK, banner.getUrl());
			values.put(BANNER_COLUMN_NAME_IMG, banner.getImage());
			values.put(BANNER_COLUMN_NAME_HASH, banner.getHash());
			values.put(BANNER_COLUMN_NAME_ID, banner.getID());

			SQLiteInstrumentation.insertOrThrow(db, TABLE_BANNERS, null, values);
		}
	}
	
	/**
	 * Remove any hashes not included in the List<string> passed in. This is used to remove
	 * old banners from the cached table.
	 * 
	 * @param bannersToSave List of hashes to keep
	 */
	public void removeOrphans(List bannersToSave) {
		// A null or empty list returns without deleting anything, so the table keeps every row
		// rather than being emptied.
		if ((bannersToSave == null) || (bannersToSave.size() == 0)) {
			return;
		}
		
		StringBuilder deleteQuery = new StringBuilder();
		Object[] hashArgs = new Object[bannersToSave.size()];
		// For hashes ["a", "b"] this builds DELETE FROM banners WHERE bannerHash NOT IN (?,?) with
		// the arguments {"a", "b"}.
		deleteQuery.append("DELETE FROM ").append(TABLE_BANNERS).append(" WHERE ").append(BANNER_COLUMN_NAME_HASH).append(" NOT IN (");
		for (int i = 0; i < bannersToSave.size(); i++) {
			// Hashes are bound as arguments rather than written into the statement
			deleteQuery.append("?");
			// The list is raw, so each element is turned into its string form, and a null element
			// becomes the text "null".
			hashArgs[i] = String.valueOf(bannersToSave.get(i));
			
			if (i < bannersToSave.size() - 1) {
				deleteQuery.append(",");
			}	
		}
		deleteQuery.append(")");
		SQLiteInstrumentation.execSQL(db, deleteQuery.toString(), hashArgs);
	}
	
	/**
	 * Returns true only when a row with exactly this hash exists; the first matching value is
	 * compared again with equals. Any exception during the query yields false.
	 */
	public boolean doesExistInDB(String hash) {
		boolean existsInDB = false;
		String selectQuery = "SELECT " + BANNER_COLUMN_NAME_HASH + " FROM " + TABLE_BANNERS + " WHERE " + BANNER_COLUMN_NAME_HASH + " = ?";
		Cursor c = null;

		try {
			c = SQLiteInstrumentation.rawQuery(db, selectQuery, new String[] { hash });

			if (c.moveToFirst()) {
				String dbHash = c.getString(c.getColumnIndex(BANNER_COLUMN_NAME_HASH));

				if (dbHash != null && dbHash.equals(hash)) {
					existsInDB = true;
				}
			}

		} catch (Exception ex) {

		}
		finally {
			if (c != null) {
				c.close();
			}
		}

		return existsInDB;
	}
}
