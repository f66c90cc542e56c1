/*
 * A chat binder that always uses the image layout for the given teacher name.
 */
package site.cytelin.edu.ui.binders

class ChatImageItemBinder(teacherName: String) : ChatItemBinder(true, teacherName)
