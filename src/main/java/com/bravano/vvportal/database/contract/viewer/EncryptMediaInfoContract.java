/*
 * Defines and creates the encrypt_media_info table, which maps a book id, a video id string, a
 * service id, a format and a definition to a local save path.
 */
package com.bravano.vvportal.database.contract.viewer;

import android.database.sqlite.SQLiteDatabase;

public class EncryptMediaInfoContract {
	
	public abstract static class Schema{
		public final static String TABLE_NAME = "encrypt_media_info";
		public final static String INDEX_NAME = "_bi_vi_fo_de";
		public final static String BOOK_ID = "book_id";
		public final static String VIDEO_ID = "video_id";
		public final static String SERVICE_ID = "service_id";
		public final static String FORMAT = "format";
		public final static String DEFINITION = "definition";
		public final static String LOCAL_SAVE_PATH = "local_save_path";
	}
	
	public static void createTable(SQLiteDatabase db){
		final String TABLE_ENCRYPT_MEDIA_INFO = 
			"CREATE TABLE " + Schema.TABLE_NAME + "("
			+ Schema.BOOK_ID + " INTEGER DEFAULT 0,"
			+ Schema.VIDEO_ID + " TEXT DEFAULT '',"
			+ Schema.SERVICE_ID + " INTEGER DEFAULT 0,"
			+ Schema.FORMAT + " INTEGER DEFAULT 0,"
			+ Schema.DEFINITION + " INTEGER DEFAULT 0,"
			+ Schema.LOCAL_SAVE_PATH + " TEXT DEFAULT ''"
			+ ")";
		
		db.execSQL(TABLE_ENCRYPT_MEDIA_INFO);
		
		// Column order in this index is format, book_id, definition, video_id; SQLite uses it only
		// from the left, so WHERE format=? AND book_id=? can use it, while WHERE book_id=? alone
		// cannot.
		db.execSQL("CREATE INDEX tbl_encrypt_media_info"+Schema.INDEX_NAME+
				" ON "+Schema.TABLE_NAME+"(" + Schema.FORMAT + ","+ Schema.BOOK_ID+","+Schema.DEFINITION+","+Schema.VIDEO_ID + ")"
		);
	}
	
}
