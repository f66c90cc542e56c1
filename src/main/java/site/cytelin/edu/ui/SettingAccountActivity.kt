package site.cytelin.edu.ui

class SettingAccountActivity : SettingActivity() {

    private val uiList = arrayListOf(
        SettingUIData(0, "修改手机号码", "", url = "/app/user/phone/edit"),
        SettingUIData(0, "修改密码", "", url = "/app/user/password/edit"),
        SettingUIData(0, "注销账号", "", url = "/app/user/account/written")
    )

    /**
     * Returns the same list instance on every call for this activity.
     */
    override fun getUIData(): List<SettingUIData> {
        return uiList
    }
}
