/*
 * Defines and creates the transcode_info table, which stores for each service, book and video id
 * the audio flag, format, size, definition, duration, width, height, status and encrypt value of
 * an entry.
 */
package com.bravano.vvportal.database.contract.viewer;

import android.database.sqlite.SQLiteDatabase;

public class TranscodeInfoContract {
	
	public abstract static class Schema{
		public final static String TABLE_NAME = "transcode_info";
		public final static String INDEX_NAME = "_si_bi_vi";
		public final static String SERVICE_ID = "service_id";
		
		public final static String BOOK_ID = "book_id";
		public final static String VIDEO_ID = "video_id";
		/**
		 * In the table this is the last column, after status, though it is listed fourth here.
		 */
		public final static String ENCRYPT = "encrypt";
		
		public final static String IS_AUDIO = "is_audio";
		public final static String FORMAT = "format";
		public final static String SIZE = "size";
		public final static String DEFINITION = "definition";
		public final static String DURATION = "duration";
		public final static String WIDTH = "width";
		public final static String HEIGHT = "height";
		public final static String STATUS = "status";
	}
	
	public static void createTable(SQLiteDatabase db){
		final String TABLE_TRANSCODE_INFO = 
			"CREATE TABLE " + Schema.TABLE_NAME + "("
			+ Schema.SERVICE_ID + " INTEGER DEFAULT 0,"
			+ Schema.BOOK_ID + " INTEGER DEFAULT 0,"
			+ Schema.VIDEO_ID + " TEXT DEFAULT '',"
			+ Schema.IS_AUDIO + " INTEGER DEFAULT 0,"
			+ Schema.FORMAT + " INTEGER DEFAULT 0,"
			+ Schema.SIZE + " INTEGER DEFAULT 0,"
			+ Schema.DEFINITION + " INTEGER DEFAULT 0,"
			+ Schema.DURATION + " INTEGER DEFAULT 0,"
			+ Schema.WIDTH + " INTEGER DEFAULT 0,"
			+ Schema.HEIGHT + " INTEGER DEFAULT 0,"
			+ Schema.STATUS + " INTEGER DEFAULT 0,"
			+ Schema.ENCRYPT + " INTEGER DEFAULT 0"
			+ ")";
		
		// Fails with SQLException if transcode_info already exists.
		db.execSQL(TABLE_TRANSCODE_INFO);
		
		// Index tbl_transcode_info_si_bi_vi over service_id, book_id, video_id and encrypt; a
		// filter must start with service_id to use it, as WHERE service_id=? AND book_id=? does.
		db.execSQL("CREATE INDEX tbl_transcode_info" + Schema.INDEX_NAME +
			" ON " + Schema.TABLE_NAME + 
			"(" + Schema.SERVICE_ID + "," + Schema.BOOK_ID + "," + Schema.VIDEO_ID + "," + Schema.ENCRYPT + ")"
		);
	}
	
}
