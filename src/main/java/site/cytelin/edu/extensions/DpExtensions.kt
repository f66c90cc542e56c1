package site.cytelin.edu.extensions

/**
 * The call forms of [dp] that the screens use.
 */
@JvmName("dpOf")
fun getDp(value: Int): Int = value.dp

/**
 * Compiles to getDp(int) like the function above, which is why that one is named dpOf.
 */
fun Int.getDp(): Int = dp

fun Float.getDp(): Float = dp

fun Int?.getBool(): Boolean = bool
