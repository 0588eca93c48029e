// Stand-in for LiteOrm's com.litesuits.orm.db.enums.AssignType (LiteOrm is not served).
package com.litesuits.orm.db.enums;

public enum AssignType {
    /** The bean sets its key itself. */
    BY_MYSELF,
    /** SQLite assigns the key on insert and it is written back into the bean. */
    AUTO_INCREMENT
}
