/*
 * Stores rubbers and their deals in an Android SQLite database and keeps an in-memory list of
 * rubbers in step with it. One shared instance opens the database through a helper that creates
 * two tables and a trigger that removes a rubber's deals when its row is deleted. getRubbers loads
 * every rubber and its deals once, inside one transaction, and caches them. After that, each write
 * updates the table row, then the matching model object and the cache, and then notifies the
 * mediator. Deals are ordered inside a rubber by a weight column: a new deal goes one step above
 * the current maximum, and a move places a deal between two neighbours by halving the gap.
 */
package com.syreto.bridgescore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.syreto.bridgescore.mediator.Mediator;
import com.syreto.bridgescore.model.Bonus;
import com.syreto.bridgescore.model.Deal;
import com.syreto.bridgescore.model.Doubled;
import com.syreto.bridgescore.model.Player;
import com.syreto.bridgescore.model.Rubber;
import com.syreto.bridgescore.model.Suit;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DatabaseSQLite implements Database {
	
	/**
	 * Reads columns by name rather than by index, looking up the index on every call; getFloat
	 * widens the cursor's float to double, so it carries only float precision.
	 */
	protected static class MyCursor {
		
		private final Cursor cursor;
		
		public MyCursor(Cursor cursor) {
			this.cursor = cursor;
		}
		
		public int getInt(String column) {
			return cursor.getInt(cursor.getColumnIndex(column));
		}
		
		public String getString(String column) {
			return cursor.getString(cursor.getColumnIndex(column));
		}
		
		public double getFloat(String column) {
			return cursor.getFloat(cursor.getColumnIndex(column));
		}
		
		public long getLong(String column) {
			return cursor.getLong(cursor.getColumnIndex(column));
		}
		
		public byte[] getBlob(String column) {
			return cursor.getBlob(cursor.getColumnIndex(column));
		}
		
		public double getDouble(String column) {
			return cursor.getDouble(cursor.getColumnIndex(column));
		}
		
		public boolean isNull(String column) {
			return cursor.isNull(cursor.getColumnIndex(column));
		}
		
		public void close() {
			cursor.close();
		}
		
		public boolean isAfterLast() {
			return cursor.isAfterLast();
		}
		
		public boolean moveToFirst() {
			return cursor.moveToFirst();
		}
		
		public boolean moveToNext() {
			return cursor.moveToNext();
		}
		
		public int getCount() {
			return cursor.getCount();
		}
	
	}
	
	/**
	 * Builds the schema the first time the database file is opened; DATABASE_VERSION is 1.
	 */
	protected static class OpenHelper extends SQLiteOpenHelper {
		
		protected static int DATABASE_VERSION = 1;
		protected static String DATABASE_NAME = "Bridge_Score.sqlitedb";
		
		/**
		 * The date column is declared DATE, but every value written to it is the text produced by
		 * Date.toGMTString.
		 */
		private static String RUBBER_CREATE_TABLE =
				"CREATE TABLE "+ RUBBER_TABLE + "("
				+ RUBBER_ID +" INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ RUBBER_NAME + " TEXT NOT NULL, "
				+ RUBBER_DESCRIPTION + " TEXT NOT NULL DEFAULT \"\", "
				+ RUBBER_DATE +" DATE NOT NULL)"
				;
		/**
		 * bonus_player is the only nullable column and holds NULL when a bonus has no player;
		 * weight falls back to 0 if an insert leaves it out.
		 */
		private static String DEAL_CREATE_TABLE =
				"CREATE TABLE "+ DEAL_TABLE + "("
				+ DEAL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DEAL_RUBBER +" INTEGER NOT NULL, "
				+ DEAL_PLAYER +" INTEGER NOT NULL, "
				+ DEAL_VALUE +" INTEGER NOT NULL, "
				+ DEAL_SUIT +" INTEGER NOT NULL, "
				+ DEAL_TRICKS +" INTEGER NOT NULL, "
				+ DEAL_DOUBLED +" INTEGER NOT NULL, "
				+ DEAL_BONUS_TYPE + " INTEGER NOT NULL, "
				+ DEAL_BONUS_PLAYER + " INTEGER NULL DEFAULT NULL, "
				+ DEAL_WEIGHT + " INTEGER NOT NULL DEFAULT 0)"
				;
		/**
		 * When a rubber row is deleted, this deletes every deal whose game column equals the old
		 * id, which is how deleteRubber clears deals with one statement.
		 */
		private static String RUBBER_CREATE_TRIGGER =
				"CREATE TRIGGER " + RUBBER_TABLE + "_trigger"
				+ " AFTER DELETE ON " + RUBBER_TABLE
				+ " FOR EACH ROW BEGIN DELETE FROM " + DEAL_TABLE
				+ " WHERE " + DEAL_RUBBER + " = OLD." + RUBBER_ID + "; END"
				;
		
		public OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
	
		/**
		 * The trigger is created last because it is attached to the rubber table, which must
		 * already exist.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(RUBBER_CREATE_TABLE);
			db.execSQL(DEAL_CREATE_TABLE);
			db.execSQL(RUBBER_CREATE_TRIGGER);
		}
	
		/**
		 * Empty, so raising DATABASE_VERSION runs this on existing databases and leaves their
		 * tables as they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	
	/**
	 * Gap between the weights of consecutive new deals, which is 2^16; for example, weights 65536
	 * and 131072 have the midpoint 98304, and about sixteen halvings of the same gap bring it down
	 * to 1.
	 */
	protected static final long DEAL_WEIGHT_STEP = 65536;
	
	/**
	 * Both tables use this _id column, so RUBBER_ID and DEAL_ID name the same column.
	 */
	private static String ID_COLUMN  = android.provider.BaseColumns._ID;
	
	/**
	 * Rubbers live in a table named Game, and a deal points to its rubber through the column named
	 * game.
	 */
	protected static String RUBBER_TABLE = "Game";
	protected static String RUBBER_ID = ID_COLUMN;
	protected static String RUBBER_NAME = "name";
	protected static String RUBBER_DESCRIPTION = "description";
	protected static String RUBBER_DATE = "date";
		
	protected static String DEAL_TABLE = "Deal";
	protected static String DEAL_ID = ID_COLUMN;
	protected static String DEAL_RUBBER = "game";
	protected static String DEAL_PLAYER = "player";
	protected static String DEAL_VALUE = "value";
	protected static String DEAL_SUIT = "suit";
	protected static String DEAL_TRICKS = "tricks";
	protected static String DEAL_DOUBLED = "doubled";
	protected static String DEAL_BONUS_TYPE = "bonus_type";
	protected static String DEAL_BONUS_PLAYER = "bonus_player";
	protected static String DEAL_WEIGHT = "weight";
	
	protected static DatabaseSQLite instance = null;
	
	protected final SQLiteDatabase database;
	/**
	 * Null until getRubbers first succeeds; after that, createRubber and deleteRubber add and
	 * remove entries so the cache matches the table.
	 */
	protected List<Rubber> rubbersList = null;
	protected Mediator mediator;
	
	/**
	 * Opening the writable database here runs OpenHelper.onCreate on a fresh install.
	 */
	protected DatabaseSQLite(final Context context, Mediator mediator) {
		final OpenHelper openHelper = new OpenHelper(context);
		this.mediator = mediator;
		database = openHelper.getWritableDatabase();
	}
	
	/**
	 * Only the context and mediator from the first call are used; later arguments are ignored once
	 * the instance exists.
	 */
	public static DatabaseSQLite getInstance(final Context context, Mediator mediator) {
		if (instance == null) {
			instance = new DatabaseSQLite(context, mediator);
		}
		return instance;
	}
	
	/**
	 * Appends the rubber's deals in table order, sorted by weight and then by _id, so deals with
	 * equal weight keep their insert order.
	 */
	protected void fetchDeals(Rubber rubber) {
		String columns[] = new String[] {
			DEAL_ID,
			DEAL_PLAYER,
			DEAL_VALUE,
			DEAL_SUIT,
			DEAL_TRICKS,
			DEAL_DOUBLED,
			DEAL_BONUS_TYPE,
			DEAL_BONUS_PLAYER,
			DEAL_WEIGHT
		};
		String whereCondition = DEAL_RUBBER + " = ?";
		String orderBy = DEAL_WEIGHT + " ASC, " + RUBBER_ID + " ASC";
		String[] whereValues = new String[] {
				Long.toString(rubber.getId())
		};
		MyCursor dealsCursor = new MyCursor(database.query(DEAL_TABLE, columns, whereCondition, whereValues, null, null, orderBy));
		try {
			dealsCursor.moveToFirst();
			while (dealsCursor.isAfterLast() == false) {
				long dealId = dealsCursor.getLong(DEAL_ID);
				// Enums are stored as ordinals, so reordering the constants of Player, Suit,
				// Doubled or Bonus.Type changes the meaning of rows already saved; an out-of-range
				// ordinal throws IndexOutOfBoundsException.
				Player player = Player.values()[dealsCursor.getInt(DEAL_PLAYER)];
				int value = dealsCursor.getInt(DEAL_VALUE);
				Suit suit = Suit.values()[dealsCursor.getInt(DEAL_SUIT)];
				int tricks = dealsCursor.getInt(DEAL_TRICKS);
				Doubled doubled = Doubled.values()[dealsCursor.getInt(DEAL_DOUBLED)];
				Bonus.Type bonusType = Bonus.Type.values()[dealsCursor.getInt(DEAL_BONUS_TYPE)];
				Player bonusPlayer;
				// A NULL bonus_player becomes a Bonus with a null player instead of ordinal 0.
				if (dealsCursor.isNull(DEAL_BONUS_PLAYER)) {
					bonusPlayer = null;
				} else {
					bonusPlayer = Player.values()[dealsCursor.getInt(DEAL_BONUS_PLAYER)];
				}
				Bonus bonus = new Bonus(bonusType, bonusPlayer);
				Deal d = new Deal(dealId, rubber, player, value, suit, tricks, doubled, bonus);
				rubber.addDeal(d);
				dealsCursor.moveToNext();
			}
		} catch (IndexOutOfBoundsException e) {
			throw new SQLiteException("Incorrect value for enum in database.");
		} finally {
			dealsCursor.close();
		}
	}
	
	@Override
	public List<Rubber> getRubbers() {
		if (rubbersList != null) {
			return Collections.unmodifiableList(rubbersList);
		} else {
			MyCursor cursor = null;
			database.beginTransaction();
			try {
				String columns[] = new String[] {
						RUBBER_ID,
						RUBBER_NAME,
						RUBBER_DATE
				};
				String orderBy = RUBBER_DATE + " DESC, " + RUBBER_ID + " DESC";
				cursor = new MyCursor(database.query(RUBBER_TABLE, columns, null, null, null, null, orderBy));
				List<Rubber> result = new LinkedList<Rubber>();
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					long rubberId = cursor.getLong(RUBBER_ID);
					String rubberName = cursor.getString(RUBBER_NAME);
					// Parses the toGMTString text written by createRubber or updateRubber back
					// into a Date.
					Date rubberDate = new Date(cursor.getString(RUBBER_DATE));
					Rubber r = new Rubber(rubberId, rubberName, rubberDate);
					result.add(r);
					fetchDeals(r);
			    	cursor.moveToNext();
			    }
				// The date column holds toGMTString text, so the SQL orders it as text; the stable
				// sort puts the newest first and keeps the id order within a date.
				Collections.sort(result, new Comparator<Rubber>() {
					@Override
					public int compare(Rubber a, Rubber b) {
						return b.getDate().compareTo(a.getDate());
					}
				});
				// The cache is assigned only after every row has been read, so if a read throws it
				// stays null and the next call queries again.
				rubbersList = result;
				database.setTransactionSuccessful();
				return Collections.unmodifiableList(rubbersList);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				database.endTransaction();
			}
		}
	}

	@Override
	public Rubber getRubber(long rubberId) {
		if (rubbersList == null) {
			getRubbers();
		}
		for (Rubber r : rubbersList) {
			if (r.getId() == rubberId) {
				return r;
			}
		}
		return null;
	}
	
	@Override
	public Rubber createRubber(String name, Date date) {
		Rubber r = new Rubber(name, date);
		ContentValues values = new ContentValues();
		values.put(RUBBER_NAME, name);
		values.put(RUBBER_DATE, date.toGMTString());
		long id = database.insert(RUBBER_TABLE, null, values);
		r.setId(id);
		if (rubbersList != null) {
			rubbersList.add(0, r);
		}
		mediator.notifyDataChanged();
		return r;
	}
	
	/**
	 * With no deals in the rubber, MAX returns NULL, which getLong reads as 0, so the first deal
	 * gets weight 65536.
	 */
	protected long getMaxWeight(Rubber rubber) {
		String[] columns = new String[] {
				"MAX("+DEAL_WEIGHT+")"
		};
		String whereCondition = DEAL_RUBBER + " = ?";
		String[] whereValues = new String[] {
				rubber.getId().toString()
		};
		Cursor cursor = database.query(DEAL_TABLE, columns, whereCondition, whereValues, null, null, null);
		
		cursor.moveToFirst();
		long weight = cursor.getLong(0);
		cursor.close();
		
		return weight;
	}

	@Override
	public Deal createDeal(Rubber rubber, Player player, int value, Suit suit, int tricks, Doubled doubled, Bonus bonus) {
		if (rubber.getId() == null) {
			throw new SQLiteException("Rubber is not saved into database.");
		}
		Deal d = new Deal(rubber, player, value, suit, tricks, doubled, bonus);
		ContentValues values = new ContentValues();
		values.put(DEAL_RUBBER, rubber.getId());
		values.put(DEAL_PLAYER, player.ordinal());
		values.put(DEAL_VALUE, value);
		values.put(DEAL_SUIT, suit.ordinal());
		values.put(DEAL_TRICKS, tricks);
		values.put(DEAL_DOUBLED, doubled.ordinal());
		values.put(DEAL_BONUS_TYPE, bonus.type.ordinal());
		// A bonus without a player is stored as SQL NULL, which fetchDeals reads back as null.
		values.put(DEAL_BONUS_PLAYER, bonus.player == null ? null : bonus.player.ordinal());
		values.put(DEAL_WEIGHT, getMaxWeight(rubber) + DEAL_WEIGHT_STEP);
		long id = database.insert(DEAL_TABLE, null, values);
		d.setId(id);
		rubber.addDeal(d);
		mediator.notifyDataChanged();
		return d;
	}
	
	@Override
	public void updateRubber(Rubber rubber, String name, Date date) {
		if (rubber.getId() == null) {
			throw new SQLiteException("Rubber is not saved into database.");
		}
		ContentValues values = new ContentValues();
		if (name != null) {
			values.put(RUBBER_NAME, name);
		}
		if (date != null) {
			values.put(RUBBER_DATE, date.toGMTString());
		}
		String whereCondition = RUBBER_ID + " = ?";
		String[] whereValues = new String[] {
			rubber.getId().toString()
		};
		database.update(RUBBER_TABLE, values, whereCondition, whereValues);
		if (name != null) {
			rubber.setName(name);
		}
		if (date != null) {
			rubber.setDate(date);
		}
		mediator.notifyDataChanged();
	}

	@Override
	public void updateDeal(Deal deal, Player player, Integer value, Suit suit, Integer tricks, Doubled doubled, Bonus bonus) {
		if (deal.getId() == null) {
			throw new SQLiteException("Deal is not saved into database.");
		}
		ContentValues values = new ContentValues();
		if (player != null) {
			values.put(DEAL_PLAYER, player.ordinal());
		}
		if (value != null) {
			values.put(DEAL_VALUE, value);
		}
		if (suit != null) {
			values.put(DEAL_SUIT, suit.ordinal());
		}
		if (tricks != null) {
			values.put(DEAL_TRICKS, tricks);
		}
		if (doubled != null) {
			values.put(DEAL_DOUBLED, doubled.ordinal());
		}
		if (bonus != null) {
			values.put(DEAL_BONUS_TYPE, bonus.type.ordinal());
			values.put(DEAL_BONUS_PLAYER, bonus.player == null ? null : bonus.player.ordinal());
		}
		String whereCondition = DEAL_ID + " = ?";
		String[] whereValues = new String[] {
			deal.getId().toString()
		};
		database.update(DEAL_TABLE, values, whereCondition, whereValues);
		if (player != null) {
			deal.setPlayer(player);
		}
		if (value != null) {
			deal.setValue(value);
		}
		if (suit != null) {
			deal.setSuit(suit);
		}
		if (tricks != null) {
			deal.setTricks(tricks);
		}
		if (doubled != null) {
			deal.setDoubled(doubled);
		}
		if (bonus != null) {
			deal.setBonus(bonus);
		}
		mediator.notifyDataChanged();
	}
	
	@Override
	public void deleteRubber(Rubber rubber) {
		if (rubber.getId() == null) {
			throw new SQLiteException("Rubber is not saved into database.");
		}
		String whereCondition = RUBBER_ID + " = ?";
		String[] whereValues = new String[] {
			rubber.getId().toString()
		};
		database.delete(RUBBER_TABLE, whereCondition, whereValues);
		rubber.setId(null);
		for (Deal deal : rubber.getDeals()) {
			deal.setId(null);
		}
		rubber.removeAllDeals();
		if (rubbersList != null) {
			rubbersList.remove(rubber);
		}
		mediator.notifyDataChanged();
	}
	
	@Override
	public void deleteDeal(Deal deal) {
		if (deal.getId() == null) {
			throw new SQLiteException("Deal is not saved into database.");
		}
		String whereCondition = DEAL_ID + " = ?";
		String[] whereValues = new String[] {
			deal.getId().toString()
		};
		database.delete(DEAL_TABLE, whereCondition, whereValues);
		deal.setId(null);
		deal.getRubber().removeDeal(deal);
		mediator.notifyDataChanged();
	}

	/**
	 * Weights live only in the table, not in Deal objects, so the current value is read back from
	 * the row.
	 */
	protected long getDealWeight(Deal deal) {
		String[] columns = new String[] {
				DEAL_WEIGHT
		};
		String whereCondition = DEAL_ID + " = ?";
		String[] whereValues = new String[] {
				deal.getId().toString()
		};
		Cursor cursor = database.query(DEAL_TABLE, columns, whereCondition, whereValues, null, null, null);

		cursor.moveToFirst();
		long weight = cursor.getLong(0);
		cursor.close();
		return weight;
	}
	
	protected void updateDealWeight(Deal deal, long weight) {
		ContentValues values = new ContentValues();
		values.put(DEAL_WEIGHT, weight);
		String whereCondition = DEAL_ID + " = ?";
		String[] whereValues = new String[] {
				deal.getId().toString()
		};
		database.update(DEAL_TABLE, values, whereCondition, whereValues);
	}
	
	protected void moveDeal(Deal deal, boolean up) {
		/*
		 * Moves the deal past its neighbour: the new weight lies halfway between
		 * the neighbour and the deal after it, or one step beyond the neighbour
		 * when the neighbour is at the end.
		 */
		String[] columns = new String[] {
				(up ? "MAX" : "MIN")+"("+DEAL_WEIGHT+")"
		};
		// The same condition serves both queries: the first finds the nearest neighbour beyond the
		// deal's weight, and the second, after whereValues[1] is replaced, finds the next deal
		// beyond that neighbour.
		String whereCondition = DEAL_RUBBER + " = ? AND " + DEAL_WEIGHT + " " + (up ? "<" : ">") + " ?";
		long dealWeight = getDealWeight(deal);
		String[] whereValues = new String[] {
				deal.getRubber().getId().toString(),
				Long.toString(dealWeight)
		};
		Cursor cursor = database.query(DEAL_TABLE, columns, whereCondition, whereValues, null, null, null);
		
		try {
			cursor.moveToFirst();
			
			// MAX or MIN over no rows yields NULL: the deal has no neighbour on that side and
			// nothing moves. A weight of 0 is a real neighbour.
			if (cursor.isNull(0)) {
				return;
			}
			
			// From here on, dealWeight holds the neighbour's weight, not the moved deal's.
			dealWeight = cursor.getLong(0);
			cursor.close();
			
			whereValues[1] = Long.toString(dealWeight);
			
			cursor = database.query(DEAL_TABLE, columns, whereCondition, whereValues, null, null, null);

			cursor.moveToFirst();
			long weight;
			if (cursor.isNull(0)) {
				weight = dealWeight + (up ? (-DEAL_WEIGHT_STEP) : DEAL_WEIGHT_STEP);
			} else {
				// Moving down from 65536 past 131072 with 196608 next gives (131072+196608)/2 =
				// 163840; if the neighbour is last, the result is 131072+65536 = 196608. Moving up
				// subtracts instead and can go below zero, which still sorts correctly.
				weight = (dealWeight + cursor.getLong(0))/2;
			}
			updateDealWeight(deal, weight);
		} finally {
			cursor.close();
		}
	}

	@Override
	public void moveDeal(Deal deal, int offset) {
		if (deal.getId() == null) {
			throw new SQLiteException("Deal is not saved into database.");
		}
		if (deal.getRubber().getId() == null) {
			throw new SQLiteException("Rubber is not saved into database.");
		}
		boolean up = false;
		int toMove = offset;
		if (toMove < 0) {
			toMove = -toMove;
			up = true;
		}
		database.beginTransaction();
		try {
			for (int i = 0; i < toMove; i++) {
				moveDeal(deal, up);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			deal.getRubber().moveDeal(deal, offset);
			mediator.notifyDataChanged();
		}
	}
	
	@Override
	public void close() {
		database.close();
	}

}
