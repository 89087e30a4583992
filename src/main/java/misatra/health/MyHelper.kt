/*
 * Deletes every row of the named table through the helper's writable database, closes it, and
 * returns the number of rows removed.
 */
package misatra.health

import misatra.health.db.DBHelper

class MyHelper {

    companion object
    {
        fun deleteAllRowsInTable(dbHelper: DBHelper, tableName: String)
        : Int
        {
            val db = dbHelper.writableDatabase
            val n = db.delete(tableName,null,null)
            db.close()
            return n
        }
    }

}
