/*
 * Tests a nullable member type id; null matches neither type.
 */
package site.cytelin.edu.user

fun Int?.isTeacherType(): Boolean {
    return this != null && this == 1
}

fun Int?.isStudentType(): Boolean {
    return this != null && this == 2
}
