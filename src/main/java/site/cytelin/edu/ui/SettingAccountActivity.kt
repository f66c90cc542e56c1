/*
 * The account settings screen reuses SettingActivity's row rendering with three text rows. Each
 * row navigates to its route through ARouter when tapped.
 */
package site.cytelin.edu.ui

class SettingAccountActivity : SettingActivity() {

    private val uiList = arrayListOf(
        SettingUIData(SettingUIData.TYPE_TEXT, "修改手机号码", "", url = "/app/user/phone/edit"),
        SettingUIData(SettingUIData.TYPE_TEXT, "修改密码", "", url = "/app/user/password/edit"),
        SettingUIData(SettingUIData.TYPE_TEXT, "注销账号", "", url = "/app/user/account/written")
    )

    override fun getUIData(): List<SettingUIData> {
        return uiList
    }
}
