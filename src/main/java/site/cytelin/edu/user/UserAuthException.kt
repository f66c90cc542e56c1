/*
 * Unchecked exception with a fixed not-logged-in message.
 */
package site.cytelin.edu.user

class UserAuthException : RuntimeException("未登录")
