/*
 * Holds one found name, its DB lookup state and its matched FoodAdditive entries; equals and
 * hashCode use only the name, so same-named entries are equal.
 */
package misatra.health.foodadditives

class OCRFound(name_: String, existsInDB_: DB) {

    val name: String = name_
    var existsInDB: DB = existsInDB_

    enum class DB {
        DB_EXISTS, DB_NOTEXISTS, DB_DONTSEARCH
    }

    override fun equals(other: Any?) : Boolean{
        return other is OCRFound && other.name == this.name
    }

    override fun hashCode() = 119 + this.name.hashCode()

    val foodAdditives: ArrayList<FoodAdditive> = ArrayList()
}
