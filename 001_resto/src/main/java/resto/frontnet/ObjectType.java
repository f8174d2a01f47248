/*
 * Enum with two object kinds, marked as a data class.
 */
package resto.frontnet;

import resto.db.DataClass;

@DataClass
public enum ObjectType {
    EMPLOYEE_ATTENDANCE,
    BY_VALUE
}
